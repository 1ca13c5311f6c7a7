/*
 * Finds a cover image for the current ad and shows it as the background of the component's title
 * bar. loadCover picks the source from the ad's content JSON: a file URL is decoded at once, while
 * an http or https URL is downloaded and decoded in onCompleted. An empty URL makes FrameExtractor
 * take a frame from the video, which arrives in onFrame. coverBitmap is shared by all paths: once
 * it is set, a later download is not decoded, and release recycles it.
 */
package com.ak.torch.videoplayer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;

import com.ak.base.log.AkLogger;
import com.ak.torch.base.a.AdInteractionCallback;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.download.DownloadListener2;
import com.ak.torch.base.download.FileDownloader;
import com.ak.torch.videoplayer.controls.BackgroundLayout;
import com.ak.torch.videoplayer.event.FrameExtractor;
import com.ak.torch.videoplayer.ui.PlayerController;
import com.ak.torch.videoplayer.util.BitmapHelper;

import java.io.File;

import org.json.JSONObject;

/**
 * Description: 预览图提取
 */
public final class CoverLoader implements DownloadListener2, FrameExtractor.Callback {
    /**
     * Supplies the current ad callback, used to read the content and to match download keys, and
     * the component that holds the title bar.
     */
    private PlayerController player;
    private Bitmap coverBitmap = null;

    private int width = 0;
    private int height = 0;

    public CoverLoader(PlayerController player) {
        this.player = player;
    }

    public final void loadCover(int width, int height) {
        // Stored so a later onCompleted decodes at the same target size.
        this.width = width;
        this.height = height;

        // Without an ad callback there is no content to read, so nothing loads.
        AdInteractionCallback bean = player.getAdCallback();
        if (null == bean) {
            return;
        }

        // getContent must be non-null; optString gives "" for a missing key, which sends the flow
        // to frame extraction.
        JSONObject json = bean.getContent();
        String coverUrl = json.optString(VideoPlayerConstants.KEY_COVER_URL);

        // A non-empty URL that has neither the file nor the http or https prefix returns without
        // loading anything.
        if (!TextUtils.isEmpty(coverUrl)) {
            //解码本地封面文件
            if (coverUrl.startsWith(VideoPlayerConstants.FILE_PREFIX)) {
                BitmapHelper.getInstance();
                // Decoded on the calling thread at the stored width and height; a null result is
                // dropped later by showCover.
                coverBitmap = BitmapHelper.decodeSampledBitmap(new File(Uri.parse(coverUrl).getPath()), this.width, this.height);
                showCover(coverBitmap);
                return;
            }//下载网络封面
            else if (coverUrl.startsWith(VideoPlayerConstants.HTTP_PREFIX)
                    || coverUrl.startsWith(VideoPlayerConstants.HTTPS_PREFIX)) {
                // The result arrives in onCompleted or onFailed, tagged with
                // bean.getKey().
                FileDownloader.getInstance().download(
                        coverUrl, StoragePaths.getAdResDir(), "", bean.getKey(), this);
                return;
            }
        } else {
            FrameExtractor.extractFrame(json.optString(VideoPlayerConstants.KEY_VIDEO_URL), this);
        }
    }

    @Override
    public final void onCompleted(String bean, File file) {
        AdInteractionCallback callback = player.getAdCallback();
        if (null == callback) {
            return;
        }

        // Results for a download started for another ad are dropped; only a key equal to the
        // current callback's key is decoded.
        if (callback.getKey().equals(bean)) {
            // A cover that is already set, for example from an earlier completion, is not decoded
            // again.
            if (null == coverBitmap) {
                BitmapHelper.getInstance();
                coverBitmap = BitmapHelper.decodeSampledBitmap(file, width, height);
                showCover(coverBitmap);
            }
        }
    }

    @Override
    public final void onFailed(String bean, String errMsg) {
        AdInteractionCallback callback = player.getAdCallback();
        if (null == callback) {
            return;
        }

        // Failures for other keys are ignored without logging; nothing retries the download.
        if (callback.getKey().equals(bean)) {
            AkLogger.debug("cover download fail.\n" + "key:" + callback.getKey());
        }
    }

    @Override
    public final void onFrame(Bitmap bitmap) {
        // Unlike onCompleted, no current-ad check is made. The extracted frame replaces
        // coverBitmap unconditionally.
        coverBitmap = bitmap;
        showCover(coverBitmap);
    }

    @Override
    public final void onFailed() {
        AdInteractionCallback callback = player.getAdCallback();
        if (null == callback) {
            return;
        }
        // Only logged; no other source is tried after a failed frame capture.
        AkLogger.debug("cover capture fail.\n" + "key:" + callback.getKey());
    }

    /**
     * Null or recycled bitmaps and a missing title bar all end quietly; otherwise each call wraps
     * the bitmap in a new BitmapDrawable.
     */
    private void showCover(Bitmap cover) {
        if (null == cover) {
            return;
        }
        if (cover.isRecycled()) {
            return;
        }
        // getBeanComponent must be non-null here.
        BackgroundLayout root = player.getBeanComponent().getTitleBar();

        if (null == root) {
            return;
        }
        root.applyBackground(new BitmapDrawable(cover));
    }

    public final void release() {
        // coverBitmap stays non-null after recycling. showCover then skips it, and onCompleted
        // will not decode again.
        if (null != coverBitmap) {
            coverBitmap.recycle();
        }
    }
}
