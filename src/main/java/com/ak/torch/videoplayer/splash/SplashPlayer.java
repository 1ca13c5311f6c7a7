/*
 * Plays a splash video ad. initComponents builds the listener, bean component, interstitial ad
 * view, playback state, visibility controller and a SplashLayouter. initViews configures the
 * player view, loads the ad callback's video URL, starts playback and adds the views; onViewsReady
 * then hands control to the layouter's onInit. Full screen, buffer, play, pause, continuePlay and
 * stop are not supported here and only log the ad key. Sound and status go straight to the player
 * view, clicks and touch-downs go to the ad view, and closing or holding releases the player.
 * destroy runs its teardown once, guarded by a flag.
 */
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
import com.ak.torch.videoplayer.ui.BridgeEventListener;
import com.ak.torch.videoplayer.ui.ControlsVisibilityController;
import com.ak.torch.videoplayer.ui.InterstitialAdView;
import com.ak.torch.videoplayer.ui.PlayerController;

@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class SplashPlayer extends PlayerController {
    /**
     * Makes destroy run its teardown once; a second call returns at once.
     */
    private boolean destroyed = false;

    public SplashPlayer(@NonNull final Activity activity, @NonNull AdInteractionCallback callback, @NonNull boolean out) {
        super(activity, callback, out);
    }

    @Override
    public final void initComponents() {
        // initViews and onViewsReady read the fields set here (beanComponent for the bottom bar,
        // pageController for onInit), so this method has to run before them.
        eventListener = new PlayerEventListener(this);
        beanComponent = new BeanComponent(this);
        adView = new InterstitialAdView(this);
        playbackState = new PlaybackState();
        visibilityController = new ControlsVisibilityController(this);
        pageController = new SplashLayouter(this);
    }

    @Override
    public final void initViews() {
        playerView.setScaleMode(1);
        playerView.setDataSourceQuietly(adCallback.getVideoUrl());
        // The listener is set before startPlayback() so preparation callbacks reach this controller.
        playerView.setCallback(this);
        // Playback starts before the player view is added to this layout.
        playerView.startPlayback();

        // The bottom bar is added after the player view, so by default child drawing order it is
        // drawn over the video.
        addView(playerView);
        addView(beanComponent.getBottomBar());
    }

    @Override
    public final void onViewsReady() {
        // Hands off to SplashLayouter.onInit, which hides all controls and attaches the splash
        // set.
        pageController.onInit();
    }

    @Override
    public final void full() {
        // Unsupported in a splash player: like the other operations below, this only logs "invalid
        // oparation" with the ad callback's key and changes no state.
        AkLogger.debug(new StringBuilder().append("invalid oparation:full\nkey:").append(adCallback.getKey()).toString());
    }

    @Override
    public final void restore() {
        AkLogger.debug(new StringBuilder().append("invalid oparation:restore\nkey:").append(adCallback.getKey()).toString());
    }

    @Override
    public final boolean isFull() {
        AkLogger.debug(new StringBuilder().append("invalid oparation:isFull\nkey:").append(adCallback.getKey()).toString());
        // Always false, since full screen is never entered here.
        return false;
    }

    @Override
    public final void buffer() {
        AkLogger.debug(new StringBuilder().append("invalid oparation:buffer\nkey:").append(adCallback.getKey()).toString());
    }

    @Override
    public final void play(boolean internal) {
        // The internal flag is ignored; nothing plays.
        AkLogger.debug(new StringBuilder().append("invalid oparation:play\nkey:").append(adCallback.getKey()).toString());
    }

    @Override
    public final void pause() {
        AkLogger.debug(new StringBuilder().append("invalid oparation:pause\nkey:").append(adCallback.getKey()).toString());
    }

    @Override
    public final void continuePlay(boolean forcePause) {
        AkLogger.debug(new StringBuilder().append("invalid oparation:continuePlay\nkey:").append(adCallback.getKey()).toString());
    }

    @Override
    public final void stop() {
        AkLogger.debug(new StringBuilder().append("invalid oparation:stop\nkey:").append(adCallback.getKey()).toString());
    }

    @Override
    public final void setSound(boolean sound) {
        // true turns the player view's audio on and false turns it off; nothing is cached here.
        playerView.setAudioEnabled(sound);
    }

    @Override
    public final boolean getSound() {
        return playerView.isAudioEnabled();
    }

    @Override
    public final int getStatus() {
        // Reported straight from the player view's display state, not from the playbackState
        // field.
        return playerView.getDisplayState();
    }

    @Override
    public final void setCallback(BridgeObject bridgeVisitor) {
        // Each call replaces progressListener, and the previous listener is dropped.
        progressListener = new BridgeEventListener(bridgeVisitor);
    }

    @Override
    public final void onInnerClosed() {

        // Closing releases the player without telling the skip forwarder, unlike onHold.
        if (playerView == null) {
            return;
        }

        playerView.release();
    }

    @Override
    public final void onTap() {
    }

    @Override
    public final void onPauseRequested() {

    }

    @Override
    public final void onViewClick(View view) {
        // Plain clicks go to the interstitial ad view; long, double and selection clicks are
        // ignored below.
        adView.onViewClick(view);
    }

    @Override
    public final void onViewLongClick(View view) {
    }

    @Override
    public final void onViewDoubleClick(View view) {
    }

    @Override
    public final void onViewSelected(View view) {
    }

    @Override
    public final void onPlayRequested() {
    }

    @Override
    public final void onDoubleTapPlayback() {
    }

    @Override
    public final void onResumeRequested() {
    }

    @Override
    public final void onHold() {
        // The skip forwarder is notified before the video is stopped, and is notified even when
        // playerView is null.
        SkipClickForwarder skipClickForwarder = getSkipClickForwarder();
        // The forwarder may be absent; the player is still released after this check.
        if (skipClickForwarder != null) {
            skipClickForwarder.onSkipClick();
        }

        if (playerView == null) {
            return;
        }

        playerView.release();
    }

    @Override
    public final void onMuteChanged(boolean mute) {
    }

    @Override
    public final void onTouchDown(MotionEvent event) {
        // Only touch-down is forwarded to the ad view; move and up are ignored.
        adView.onTouchDown(event);
    }

    @Override
    public final void onTouchMove(MotionEvent event) {
    }

    @Override
    public final void onTouchUp(MotionEvent event) {
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public final void destroy() {

        if (destroyed) {
            return;
        }
        // Set before any teardown work, so a re-entrant call during destroy also returns early.
        destroyed = true;

        // View removal is handed to AppContext.runOnUiOrBackground instead of running inline, and
        // super.destroy is called right after it is handed off.
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                removeAllViewsInLayout();
            }
        });
        super.destroy();
        AkLogger.debug("SplashPlayer has destroyed");
    }
}
