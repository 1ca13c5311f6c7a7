/*
 * Builds a PlayerProxy for a cached ad, found by key. Lookups run in order: PlayerRegistry for the
 * interaction callback, its content JSON for a video path, the file on disk for file URIs, then
 * FileCache for the ad bean. Any missing step logs a message and returns null.
 */
package com.ak.torch.bridge;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.ak.base.log.AkLogger;
import com.ak.torch.base.a.AdInteractionCallback;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.cache.FileCache;
import com.ak.torch.videoplayer.PlayerProxy;
import com.ak.torch.videoplayer.PlayerRegistry;
import com.ak.torch.videoplayer.VideoPlayerConstants;

import java.io.File;
import java.net.URI;

/**
 * function：播放器API
 */

public class VideoPlayerBridge implements BridgeObject {

    /**
     * Singleton; volatile so the double-checked locking in getInstance publishes only a fully
     * built instance.
     */
    private static volatile VideoPlayerBridge mInstance;

    private VideoPlayerBridge() {
    }

    public static VideoPlayerBridge getInstance() {
        if (mInstance == null) {
            synchronized (VideoPlayerBridge.class) {
                if (mInstance == null) {
                    mInstance = new VideoPlayerBridge();
                }
            }
        }
        return mInstance;
    }


    /**
     * Args are Activity, String key and Boolean loop; only code 103004 builds a player, so any
     * other code returns null.
     */
    @Override
    public Object invoke(int code, Object... objects) {
        final String key = (String) objects[1];
        final boolean loop = (Boolean) objects[2];
        Object result = null;
        switch (code) {
            case 103004:
                try {
                    AdInteractionCallback adInteractionCallback;
                    if ((adInteractionCallback = PlayerRegistry.get(key)) == null) {
                        AkLogger.debug("the key:" + key + " no ad cache");
                        return null;
                    }

                    // A missing video path becomes an empty string, which the isEmpty check then
                    // rejects.
                    final String videoPath = adInteractionCallback.getContent().optString(VideoPlayerConstants.VIDEO_PATH_KEY, "");
                    if (TextUtils.isEmpty(videoPath)) {
                        AkLogger.debug("the key:" + key + " no video");
                        return null;
                    }
                    // Only file-scheme paths are checked on disk; any other scheme goes straight
                    // on to the bean lookup.
                    if (videoPath.startsWith(VideoPlayerConstants.FILE_SCHEME)) {
                        File videoFile = new File(URI.create(videoPath));
                        if (!videoFile.exists()) {
                            AkLogger.debug("the key:" + key + "no video file\n" + videoPath);
                            return null;
                        }
                    }
                    BaseAd adCache;
                    if ((adCache = FileCache.get(key)) == null) {
                        AkLogger.debug("the key:" + key + " no bean cache");
                        return null;
                    }
                    // 创建并初始化播放器
                    result = new PlayerProxy((Activity) objects[0], adInteractionCallback, loop, adCache.getAdData().getIndex());
                } catch (Throwable e) {
                    // Any Throwable, such as a malformed URI, is logged with its stack trace and
                    // leaves the result null.
                    AkLogger.debug("the key:" + key + " exception\n" + Log.getStackTraceString(e));
                }
                break;

        }
        return result;
    }

}
