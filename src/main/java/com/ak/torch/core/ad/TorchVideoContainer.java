package com.ak.torch.core.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ak.base.log.AkLogger;
import com.ak.torch.player.PlaybackCallback;
import com.ak.torch.player.VideoPlayerView;
import com.ak.torch.overlay.BaseOverlay;

/**
 * Frame layout that hosts a VideoPlayerView, with an overlay chosen by the ad's display type. Once
 * a video is loaded, it asks the player to start when the view is attached and pauses it when the
 * view is detached. It relays overlay clicks to the ad's listener and adapter. loadVideo must run
 * with a non-empty URI before the attach and detach handlers do anything.
 */
public final class TorchVideoContainer extends FrameLayout implements View.OnClickListener {

    private TorchSemiNativeAd nativeAd;
    private VideoPlayerView videoView;
    private boolean videoLoaded;

    public TorchVideoContainer(Context context, TorchSemiNativeAd ad) {
        super(context);
        nativeAd = ad;
        videoView = new VideoPlayerView(getContext());
        // The player is created even without an ad, but it is added to the layout only when an ad
        // is present.
        if (null == nativeAd) {
            AkLogger.debug("无广告对象，无法添加VideoView");
            return;
        }
        LayoutParams params;
        BaseOverlay overlay;
        int plid = nativeAd.getINativeAdapter().getDisplayType();
        if (plid == 10) {// 样式1
            params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            overlay = BaseOverlay.create(getContext(), 1);
        } else {// 样式2
            params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            overlay = BaseOverlay.create(getContext(), 2);
            // Only the style used for types other than 10 sends overlay clicks to onClick; type 10
            // sets no click listener here.
            overlay.setClickListener(this);
        }
        videoView.setController(overlay);
        params.gravity = Gravity.CENTER;
        addView(videoView, params);
    }

    /**
     * 重新添加到窗口时恢复播放
     */
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (videoLoaded && videoView.getVisibility() == VISIBLE
                && (videoView.getDisplayState() != 0 || videoView.getDisplayState() != -1)) {
            videoView.startIfReady();
        }
    }

    /**
     * 从窗口移除时暂停播放
     */
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (videoLoaded && videoView.getVisibility() == VISIBLE) {
            videoView.pause();
        }
    }

    public final void loadVideo(String uri, PlaybackCallback listener) {
        // An empty or null URI leaves videoLoaded false, so attach and detach then leave playback
        // alone.
        if (!TextUtils.isEmpty(uri)) {
            videoView.setDataSourceQuietly(uri);
        } else {
            return;
        }
        videoLoaded = true;
        if (null != listener) {
            videoView.setListener(listener);
        }
    }

    @Override
    public final void onClick(View v) {
        if (nativeAd.getNativeAdListener() != null) {
            nativeAd.getNativeAdListener().onAdClick(v);
        }

        // The adapter hears of the click with a null Activity even when no app listener is set.
        nativeAd.getINativeAdapter().onAdClick(null, v);
    }

}
