/*
 * Static factory that turns an activity and a key into a TorchVideoAdPlayer wrapping the
 * BridgeObject that Core creates, returning null on every failure, including a thrown exception.
 */
package com.ak.torch.shell.player;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ak.base.log.AkLogger;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.Core;

/**
 * desc: 视频广告播放器实例化工厂类
 */
public final class TorchPlayer {
    @Nullable
    public static TorchVideoAdPlayer getVideoAdPlayer(@NonNull Activity activity, String key) {
        // Sound defaults to enabled.
        return getVideoAdPlayer(activity, key, true);
    }

    @Nullable
    public static TorchVideoAdPlayer getVideoAdPlayer(@NonNull Activity activity, String key, boolean sound) {
        // A null activity, a null bridge from Core and any Throwable all end in null, so callers
        // must check the result before use.
        try {
            if (null == activity) {
                AkLogger.debug("activity is null...");
                return null;
            }

            Core.getInstance();
            BridgeObject bridgeObject = Core.createVideoBridge(activity, key, sound);
            if (null == bridgeObject) {
                return null;
            }

            return new TorchVideoAdPlayer(bridgeObject);
        } catch (Throwable throwable) {
            return null;
        }
    }
}
