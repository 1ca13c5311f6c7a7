/*
 * Plays the native ad video. It creates the collaborating components, adds the video view and the
 * bottom bar, and maps player commands and touch callbacks onto the VideoPlayerView, the
 * NativeLayouter and the InterstitialAdView. initViews adds beanComponent's bottom bar, so
 * initComponents must have created the components first. Each layout pass gives the size manager
 * the parent's width, and the first pass with a non-zero size loads the cover once. destroy is
 * guarded so its work runs only once.
 */
package com.ak.torch.videoplayer.nativeplayer;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;
import com.ak.torch.base.a.AdInteractionCallback;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.videoplayer.BackgroundUpdater;
import com.ak.torch.videoplayer.CoverLoader;
import com.ak.torch.videoplayer.PlayerEventListener;
import com.ak.torch.videoplayer.model.BeanComponent;
import com.ak.torch.videoplayer.model.PlaybackState;
import com.ak.torch.videoplayer.ui.BaseSizeManager;
import com.ak.torch.videoplayer.ui.BridgeEventListener;
import com.ak.torch.videoplayer.ui.ControlsVisibilityController;
import com.ak.torch.videoplayer.ui.FullScreenManager;
import com.ak.torch.videoplayer.ui.InterstitialAdView;
import com.ak.torch.videoplayer.ui.PlayerController;

public final class NativePlayer extends PlayerController implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Set once the cover has been requested, so later layout passes skip loading it again.
     */
    private boolean layoutDone = false;
    private boolean destroyed = false;

    public NativePlayer(@NonNull Activity activity, @NonNull AdInteractionCallback v, @NonNull boolean isCyclePlay) {
        super(activity, v, isCyclePlay);
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void initComponents() {
        // Each component is given this player and reaches the others through its getters.
        eventListener = new PlayerEventListener(this);
        beanComponent = new BeanComponent(this);
        adView = new InterstitialAdView(this);
        playbackState = new PlaybackState();
        stateListener = new BaseSizeManager(this);
        visibilityController = new ControlsVisibilityController(this);
        // NativeLayouter acts as the page controller, and onViewClick below casts
        // getPageController back to it.
        pageController = new NativeLayouter(this);
        fullScreenManager = new FullScreenManager(this);
        coverLoader = new CoverLoader(this);
        backgroundUpdater = new BackgroundUpdater(this);
    }

    @Override
    public void initViews() {
        playerView.setScaleMode(0);
        playerView.setDataSourceQuietly(adCallback.getVideoUrl());
        playerView.setCallback(this);
        // The bottom bar is added afterwards, so it draws above the video.
        addView(playerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(beanComponent.getBottomBar());
        // Layout passes keep calling onGlobalLayout until destroy removes the listener.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onViewsReady() {
        pageController.hideControls();
    }

    @Override
    public void full() {
        fullScreenManager.enterFullScreen();
    }

    @Override
    public void restore() {
        fullScreenManager.exitFullScreen();
    }

    @Override
    public boolean isFull() {
        return playbackState.isFullScreen();
    }

    @Override
    public void buffer() {
        // Stops playback, then has the layouter switch to its preparing layout.
        playerView.stopPlayer();
        pageController.onPreparing();
    }

    @Override
    public void play(boolean isAudioEnabled) {
        playerView.setAudioFlag(isAudioEnabled);
    }

    @Override
    public void pause() {
        playerView.pause();
    }

    @Override
    public void continuePlay(boolean isMuted) {
        playerView.setMuted(isMuted);
    }

    @Override
    public void stop() {
        playerView.stopPlayer();
    }

    @Override
    public void setSound(boolean isAudioEnabled) {
        playerView.setAudioEnabled(isAudioEnabled);
    }

    @Override
    public boolean getSound() {
        return playerView.isAudioEnabled();
    }

    @Override
    public int getStatus() {
        return playerView.getDisplayState();
    }

    @Override
    public void onMuteChanged(boolean isClick) {
        // true shows the sound-on icon and false the sound-off icon through the layouter.
        if (isClick)
            getPageController().showSoundOnIcon();
        else
            getPageController().showSoundOffIcon();
    }

    @Override
    public void onGlobalLayout() {
        //如果没有全屏 并且有父容器 就以父容器的宽度视为全屏宽度
        if (!playbackState.isFullScreen()) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                int parentWidth = parent.getWidth();
                // A width of 0, as before the parent is measured, is skipped, so the size manager
                // never receives 0.
                if (parentWidth > 0)
                    stateListener.setWidth(parentWidth);
            }
        }
        // The cover is loaded on the first pass where both sides are positive; passes with a zero
        // side return and wait for the next layout. For example, a pass at 0x0 returns, and a
        // later one at 720x405 loads the cover at that size.
        if (layoutDone) return;
        int width = getWidth();
        int height = getHeight();
        if (width <= 0) return;
        if (height <= 0) return;
        layoutDone = true;
        coverLoader.loadCover(width, height);
    }

    @Override
    public void setCallback(BridgeObject videoCallback) {
        // Progress events reach the bridge object through a BridgeEventListener wrapper; each call
        // replaces the previous wrapper.
        this.progressListener = new BridgeEventListener(videoCallback);
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void destroy() {
        // The flag turns repeated destroy calls into no-ops and also removes the layout listener
        // only once.
        if (destroyed) return;
        destroyed = true;
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                // Child views are removed through runOnUiOrBackground because changes to the view
                // tree belong on the UI thread.
                removeAllViewsInLayout();
            }
        });
        super.destroy();
        AkLogger.debug("NativePlayer has destroyed");
    }

    @Override
    public void onTap() {
        togglePlayer();
    }

    @Override
    public void onViewDoubleClick(View view) {
        adView.onViewLongClick(view);
    }

    @Override
    public void onTouchDown(MotionEvent motionEvent) {}

    @Override
    public void onPlayRequested() {
        playerView.startPlayback();
    }

    @Override
    public void onDoubleTapPlayback() {
        togglePlayer();
    }

    @Override
    public void onTouchMove(MotionEvent motionEvent) {
        adView.onTouchDown(motionEvent);
    }

    @Override
    public void onTouchUp(MotionEvent motionEvent) {
        adView.onTouchMove(motionEvent);
    }

    @Override
    public void onPauseRequested() {
        playerView.pause();
    }

    @Override
    public void onResumeRequested() {
        playerView.startIfReady();
    }

    @Override
    public void onHold() {}

    @Override
    public void onViewClick(View v) {
        ((NativeLayouter) getPageController()).onViewClick(v);
    }

    @Override
    public void onViewLongClick(View view) {
        adView.onViewClick(view);
    }

    @Override
    public void onViewSelected(View v) {
        // Selected maps to sound off and unselected to sound on, matching the sound toggle, where
        // selected shows soundOffIcon.
        if (v.isSelected())
            setSound(false);
        else
            setSound(true);
    }

    /**
     * 播放开关
     */
    private void togglePlayer() {
        // Display state 2 calls restoreAudio, and any other state, including unknown ones, starts
        // playback. Tap and double tap both end here.
        switch (playerView.getDisplayState()) {
            case 2:
                playerView.restoreAudio();
                break;
            default:
                playerView.startPlayback();
        }
    }
}
