package com.ak.torch.videoplayer.splash;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.MotionEvent;
import android.view.View;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;
import com.ak.torch.base.a.AdInteractionCallback;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.videoplayer.PlayerEventListener;
import com.ak.torch.videoplayer.SkipClickForwarder;
import com.ak.torch.videoplayer.model.BeanComponent;
import com.ak.torch.videoplayer.model.PlaybackState;
import com.ak.torch.videoplayer.ui.PlayerController;
import com.ak.torch.videoplayer.ui.PlayerControls;

@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class SplashPlayer extends PlayerController {

    /**
     * Splash playback with fixed controls; full, restore, isFull, buffer, play, pause,
     * continuePlay and stop only log the ad key.
     */
    public SplashPlayer(@NonNull final Activity activity, @NonNull AdInteractionCallback callback, @NonNull boolean out) {
        super(activity, callback, out);
    }

    @Override
    public final void createComponents() {
        // All components are created here; onViewsReady relies on splashLayouter already existing.
        eventListener = new PlayerEventListener(this);
        beanComponent = new BeanComponent(this);
        touchListener = new TouchListener(this);
        playbackState = new PlaybackState();
        controls = new PlayerControls(this);
        splashLayouter = new SplashLayouter(this);
    }

    @Override
    public final void initViews() {
        videoView.setScaleMode(1);
        videoView.setVideoUrl(adInfo.getVideoUrl());
        // The listener is set before prepare() so preparation callbacks reach this controller.
        videoView.setPlayerListener(this);
        videoView.prepare();

        // The video is added first, so the bean view, added later, is drawn above it.
        addView(videoView);
        addView(beanComponent.getView());
    }

    @Override
    public final void onViewsReady() {
        splashLayouter.onInit();
    }

    @Override
    public final void full() {
        AkLogger.debug(new StringBuilder().append("invalid oparation:full\nkey:").append(adInfo.getKey()).toString());
    }

    @Override
    public final void restore() {
        AkLogger.debug(new StringBuilder().append("invalid oparation:restore\nkey:").append(adInfo.getKey()).toString());
    }

    @Override
    public final boolean isFull() {
        AkLogger.debug(new StringBuilder().append("invalid oparation:isFull\nkey:").append(adInfo.getKey()).toString());
        return false;
    }

    @Override
    public final void buffer() {
        AkLogger.debug(new StringBuilder().append("invalid oparation:buffer\nkey:").append(adInfo.getKey()).toString());
    }

    @Override
    public final void play(boolean internal) {
        AkLogger.debug(new StringBuilder().append("invalid oparation:play\nkey:").append(adInfo.getKey()).toString());
    }

    @Override
    public final void pause() {
        AkLogger.debug(new StringBuilder().append("invalid oparation:pause\nkey:").append(adInfo.getKey()).toString());
    }

    @Override
    public final void continuePlay(boolean forcePause) {
        AkLogger.debug(new StringBuilder().append("invalid oparation:continuePlay\nkey:").append(adInfo.getKey()).toString());
    }

    @Override
    public final void stop() {
        AkLogger.debug(new StringBuilder().append("invalid oparation:stop\nkey:").append(adInfo.getKey()).toString());
    }

    @Override
    public final void setMute(boolean mute) {
        videoView.setMute(mute);
    }

    @Override
    public final boolean isMute() {
        return videoView.isMute();
    }

    @Override
    public final int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public final void setBridgeObject(BridgeObject bridgeVisitor) {
        // Each call replaces any previous forwarder.
        forwarder = new BridgeForwarder(bridgeVisitor);
    }

    @Override
    public final void onCloseClick() {

        // Close is ignored when there is no video view.
        if (videoView == null) {
            return;
        }

        videoView.stop();
    }

    @Override
    public final void onPlayClick() {
    }

    @Override
    public final void onPauseClick() {

    }

    @Override
    public final void onVideoClick(View view) {
        touchListener.handleClick(view);
    }

    @Override
    public final void onDetailClick(View view) {
    }

    @Override
    public final void onIconClick(View view) {
    }

    @Override
    public final void onMuteClick(View view) {
    }

    @Override
    public final void onReplayClick() {
    }

    @Override
    public final void onFullScreenClick() {
    }

    @Override
    public final void onRestoreClick() {
    }

    @Override
    public final void onSkipClick() {
        // The skip forwarder is notified before the video is stopped, and is notified even when
        // videoView is null.
        SkipClickForwarder skipClickForwarder = getSkipClickForwarder();
        if (skipClickForwarder != null) {
            skipClickForwarder.onSkipClick();
        }

        if (videoView == null) {
            return;
        }

        videoView.stop();
    }

    @Override
    public final void onOrientationChanged(boolean isLandscape) {
    }

    @Override
    public final void onVideoTouch(MotionEvent event) {
        touchListener.handleTouch(event);
    }

    @Override
    public final void onDetailTouch(MotionEvent event) {
    }

    @Override
    public final void onIconTouch(MotionEvent event) {
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public final void destroy() {

        // Makes destroy idempotent: only the first call removes views and calls super.destroy().
        if (destroyed) {
            return;
        }
        destroyed = true;

        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                // removeAllViewsInLayout removes the children without requesting a new layout
                // pass.
                removeAllViewsInLayout();
            }
        });
        super.destroy();
        AkLogger.debug("SplashPlayer has destroyed");
    }
}
