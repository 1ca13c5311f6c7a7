/*
 * Abstract RelativeLayout that owns a video player view and the helpers around it, and fans each
 * PlayerCallback event out to them. The page controller receives every event, the interstitial ad
 * view most of them, and the progress listener only when one is set. The constructor builds the
 * VideoPlayerView, then calls initComponents, initViews and onViewsReady in that order. The
 * protected helper fields are not assigned here, so those subclass hooks have to fill them.
 * destroy releases the helpers and clears the Activity and ad callback, after which getActivity
 * and getAdCallback return null. The helper classes read shared state back through the getters.
 */
package com.ak.torch.videoplayer.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.widget.RelativeLayout;

import com.ak.base.log.AkLogger;
import com.ak.base.receiver.ConnectivityObserver;
import com.ak.torch.base.a.AdInteractionCallback;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.player.PlayerCallback;
import com.ak.torch.player.VideoPlayerView;
import com.ak.torch.videoplayer.AdClickForwarder;
import com.ak.torch.videoplayer.BackgroundUpdater;
import com.ak.torch.videoplayer.CoverLoader;
import com.ak.torch.videoplayer.PlayerEventListener;
import com.ak.torch.videoplayer.SkipClickForwarder;
import com.ak.torch.videoplayer.model.BeanComponent;
import com.ak.torch.videoplayer.model.PlaybackState;
import com.ak.torch.videoplayer.nativeplayer.NativePlayer;
import com.ak.torch.videoplayer.listener.ProgressListener;
import com.ak.torch.videoplayer.listener.StateListener;
import com.ak.torch.videoplayer.event.TouchListener;

/**
 * 视频控制单元
 */
public abstract class PlayerController extends RelativeLayout implements
        PlayerCallback, TouchListener {

    /**
     * Built from the Activity itself, unlike this layout, which uses the application context.
     */
    protected VideoPlayerView playerView = null;
    protected AdInteractionCallback adCallback = null;
    /**
     * The player callbacks below call it without a null check, so it has to be created before the
     * first player event arrives.
     */
    protected InterstitialAdView adView = null;

    private Activity activity = null;

    protected PlayerEventListener eventListener = null;

    protected BeanComponent beanComponent = null;
    protected PlaybackState playbackState = null;
    protected StateListener stateListener = null;
    protected BackgroundUpdater backgroundUpdater = null;
    protected CoverLoader coverLoader = null;

    protected ControlsVisibilityController visibilityController = null;
    protected BaseLayouter pageController = null;
    protected FullScreenManager fullScreenManager = null;

    protected ProgressListener progressListener = null;

    private AdClickForwarder adClickForwarder = null;
    private SkipClickForwarder skipClickForwarder = null;

    protected boolean paused = false;

    /**
     * Read by ControlsVisibilityController; false keeps the top bar and seek bar from being
     * attached.
     */
    private boolean controlsEnabled = true;

    public PlayerController(@NonNull Activity activity,
                            @NonNull AdInteractionCallback adCallback,
                            @NonNull boolean controlsEnabled) {
        // The view is built on the application context. The Activity is held separately, and
        // destroy() clears it.
        super(activity.getApplicationContext());
        this.activity = activity;
        this.adCallback = adCallback;
        this.controlsEnabled = controlsEnabled;
        // The player view exists before the hooks run, so initComponents can already use
        // getPlayerView.
        this.playerView = new VideoPlayerView(activity);
        // These abstract hooks run before any subclass constructor body or subclass field
        // initializer, so a subclass field declared with an initial value is reset after the hooks
        // assign it.
        initComponents();
        initViews();
        onViewsReady();
    }

    public abstract void pause();

    public abstract void continuePlay(boolean withSound);

    public abstract void buffer();

    public abstract void play(boolean withSound);

    public abstract void stop();

    public abstract void setSound(boolean sound);

    public abstract boolean getSound();

    public abstract void full();

    public abstract void restore();

    public abstract int getStatus();

    public abstract boolean isFull();

    /**
     * Only a NativePlayer subclass forwards to backgroundUpdater; for any other subclass the call
     * does nothing.
     */
    public final void setBackground(int playState, Drawable drawable) {
        if (this instanceof NativePlayer) {
            backgroundUpdater.updateBackground(playState, drawable);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void destroy() {
        // Each helper is released only if it exists, so destroy also copes with a partly
        // initialized player. The full-screen manager is destroyed before the Activity is cleared,
        // because it reads the Activity to restore orientation.
        if (null != coverLoader) {
            coverLoader.release();
        }
        if (null != this.stateListener) {
            this.stateListener.destroy();
        }
        if (null != this.fullScreenManager) {
            this.fullScreenManager.destroy();
        }
        if (null != this.pageController) {
            this.pageController.destroy();
        }
        if (null != this.eventListener) {
            PlayerEventListener listener = this.eventListener;
            // Unregistering from the ConnectivityObserver instance stops network change
            // notifications to this listener after destroy.
            ConnectivityObserver.getInstance().unregister(listener);
            AkLogger.debug("EventListener has destroyed");
        }
        if (null != this.beanComponent) {
            this.beanComponent.release();
        }
        if (null != this.adView) {
            this.adView.onDestroy();
        }
        if (null != this.playerView) {
            this.playerView.release();
        }
        // Cleared last; from now on the ad view's notifications and the full-screen manager see
        // null for these.
        this.activity = null;
        this.adCallback = null;
    }

    public abstract void initComponents();

    public abstract void initViews();

    public abstract void onViewsReady();

    public final AdInteractionCallback getAdCallback() {
        return adCallback;
    }

    public final Activity getActivity() {
        return activity;
    }

    public final PlayerEventListener getEventListener() {
        return eventListener;
    }

    public final BeanComponent getBeanComponent() {
        return beanComponent;
    }

    public final VideoPlayerView getPlayerView() {
        return playerView;
    }

    public final PlaybackState getPlaybackState() {
        return playbackState;
    }

    public final ControlsVisibilityController getVisibilityController() {
        return visibilityController;
    }

    public final BaseLayouter getPageController() {
        return pageController;
    }

    public final FullScreenManager getFullScreenManager() {
        return fullScreenManager;
    }

    public abstract void setCallback(BridgeObject bridge);

    /**
     * The cast is unchecked: the caller chooses T and gets a ClassCastException at the call site
     * if the stored listener is a different StateListener type.
     */
    @SuppressWarnings("unchecked")
    public final <T extends StateListener> T getStateListener() {
        return (T) this.stateListener;
    }

    public final void setAdClickForwarder(AdClickForwarder adClickForwarder) {
        this.adClickForwarder = adClickForwarder;
    }

    public final AdClickForwarder getAdClickForwarder() {
        return adClickForwarder;
    }

    public final void setSkipClickForwarder(SkipClickForwarder skipClickForwarder) {
        this.skipClickForwarder = skipClickForwarder;
    }

    public final SkipClickForwarder getSkipClickForwarder() {
        return skipClickForwarder;
    }

    public final boolean isControlsEnabled() {
        return controlsEnabled;
    }

    @Override
    public final void onPrepared(int videoFullDuration, int videoCurrWidth,
                                 int videoCurrHeight) {
        pageController.onPrepared(videoFullDuration, videoCurrWidth, videoCurrHeight);
        // The full duration becomes the ad view's trigger time, so a later release before that
        // position is reported through checkThreshold.
        adView.setTriggerTime(videoFullDuration);
        if (null != stateListener) {
            stateListener.updateRatio(videoCurrWidth, videoCurrHeight);
        }
        if (null != progressListener) {
            progressListener.onPlayPrepared(videoFullDuration);
        }
    }

    @Override
    public final void onVideoSizeChanged(int videoCurrWidth, int videoCurrHeight) {
        pageController.onVideoSizeChanged(videoCurrWidth, videoCurrHeight);
    }

    @Override
    public final void onRenderingStart(int currPos) {
        pageController.onRenderingStart(currPos);
        // The rendering-start position goes to the ad view as a state: 0 reports the start event,
        // and any other value is treated as a resumed position.
        adView.onVideoStateChanged(currPos);
        if (null != progressListener) {
            progressListener.onPlayStarted(currPos);
        }
    }

    @Override
    public final void onCompletion(int videoFullDuration) {
        pageController.onCompletion(videoFullDuration);
        // Completion sends event 85 with the full duration attached.
        adView.notifyVideoEvent85(videoFullDuration);
        if (null != progressListener) {
            progressListener.onPlayCompleted();
        }
    }

    @Override
    public final void onReleased(int stopPos) {
        pageController.onReleased(stopPos);
        adView.checkThreshold(stopPos);
    }

    @Override
    public final void onPreparing() {
        pageController.onPreparing();
    }

    @Override
    public final void onStopped(int currPos) {
        pageController.onStopped(currPos);
        // A stop reports event 84 every time, unlike onReleased, which does so only before the
        // trigger time.
        adView.onVideoEvent84(currPos);
        if (null != progressListener) {
            progressListener.onPlayStopped(currPos);
        }
    }

    @Override
    public final void onResumed(int currPos) {
        pageController.onResumed(currPos);
        adView.onVideoEvent83(currPos);
        if (null != progressListener) {
            progressListener.onPlayResumed(currPos);
        }
    }

    @Override
    public final void onPaused(int currPos) {
        pageController.onPaused(currPos);
        adView.notifyVideoEvent82(currPos);
        if (null != progressListener) {
            progressListener.onPlayPaused(currPos);
        }
    }

    @Override
    public final void onError(String message, int errorCode) {
        // Errors reach the page controller and progress listener but not the ad view.
        pageController.onError(message, errorCode);
        if (null != progressListener) {
            progressListener.onPlayError(errorCode);
        }
    }

    @Override
    public final void onProgress(int currPos, int duration) {
        // Progress and buffering updates go only to the page controller; the ad callback gets its
        // progress from onPositionChanged instead.
        pageController.onProgress(currPos, duration);
    }

    @Override
    public final void onBufferingUpdate(int percent) {
        pageController.onBufferingUpdate(percent);
    }

    @Override
    public final void onPositionChanged(int currPos, int lastPos) {
        pageController.onPositionChanged(currPos, lastPos);
        // Every position change is passed to the ad callback through updateVideoProgress.
        adView.updateProgress(currPos);
    }

    /**
     * Called when the landing page of the current ad is closed (INNER_CLOSED broadcast).
     */
    public void onInnerClosed() {
    }

    /**
     * Empty here and not called from this class; subclasses may override it.
     */
    public void onAfterRelease() {

    }
}
