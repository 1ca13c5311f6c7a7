/*
 * Lazily creates and caches one instance of each player control view for a PlayerController, so
 * every caller shares the same view objects. Each getter returns null while the controller reports
 * no activity; otherwise it builds its view once, from the controller's event listener and the
 * activity's application context, under a lock on this object, and returns the cached instance
 * afterwards. Some views also receive this component in their constructor. release() clears
 * handlers or calls the views' own release on those views that were actually created, and leaves
 * the cached references in place.
 */
package com.ak.torch.videoplayer.model;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.ak.base.log.AkLogger;
import com.ak.torch.videoplayer.PlayerEventListener;
import com.ak.torch.videoplayer.controls.AdLabelView;
import com.ak.torch.videoplayer.controls.BackgroundLayout;
import com.ak.torch.videoplayer.controls.CenterFocusView;
import com.ak.torch.videoplayer.controls.CenterHighlightView;
import com.ak.torch.videoplayer.controls.CenterIconView;
import com.ak.torch.videoplayer.controls.CenterLayout;
import com.ak.torch.videoplayer.controls.CountdownView;
import com.ak.torch.videoplayer.controls.CurrentTimeView;
import com.ak.torch.videoplayer.controls.DurationView;
import com.ak.torch.videoplayer.controls.LoadFailedView;
import com.ak.torch.videoplayer.controls.LoadingTextView;
import com.ak.torch.videoplayer.controls.LoadingView;
import com.ak.torch.videoplayer.controls.MaskView;
import com.ak.torch.videoplayer.controls.MoreButton;
import com.ak.torch.videoplayer.controls.MoreView;
import com.ak.torch.videoplayer.controls.PlayPauseView;
import com.ak.torch.videoplayer.controls.PreloadHintView;
import com.ak.torch.videoplayer.controls.ProgressBarView;
import com.ak.torch.videoplayer.controls.RetryView;
import com.ak.torch.videoplayer.controls.SkipButton;
import com.ak.torch.videoplayer.controls.SoundToggleView;
import com.ak.torch.videoplayer.controls.TouchOverlayLayout;
import com.ak.torch.videoplayer.ui.PlayerController;

/**
 * 控件管理类
 * 统一初始化View对象
 */

public final class BeanComponent {
    /**
     * Source of the activity and event listener used to build every view; it is assigned only in
     * the constructor and dereferenced on every getter call.
     */
    private PlayerController playerView = null;
    
    /**
     * The controller must not be null, because each getter calls getActivity on it before any
     * other check.
     */
    public BeanComponent(PlayerController baseVideoView) {
        this.playerView = baseVideoView;
    }
    
    private TouchOverlayLayout bottomBar = null;
    
    /**
     * Same pattern for every getter below: return null without an activity, otherwise build on
     * first call and return the cached view afterwards.
     */
    public final TouchOverlayLayout getBottomBar() {
        final Activity activity = playerView.getActivity();
        // This check runs before the cache check, so a view that already exists is still reported
        // as null whenever the controller has no activity; callers must handle null on every call,
        // not only the first.
        if (null == activity) return null;
        // The unlocked check avoids taking the lock once the view exists, and the repeated check
        // inside the lock stops two threads that both saw null from each building a view.
        if (null == bottomBar) {
            synchronized (this) {
                if (null == bottomBar) {
                    // The listener is read only at build time, so a listener set on the controller
                    // later is not passed by this class to a view it already built.
                    PlayerEventListener listener = playerView.getEventListener();
                    // Built with the application context rather than with the activity object
                    // itself.
                    bottomBar = new TouchOverlayLayout(listener, activity.getApplicationContext());
                }
            }
        }
        return bottomBar;
    }
    
    private MaskView timeView = null;
    
    /**
     * BaseSizeManager.fitVideo reads this MaskView through the controller and sets its layout size
     * to the fitted video box, skipping that step when this returns null.
     */
    public final MaskView getTimeView() {
        final Activity activity = playerView.getActivity();
        if (null == activity) return null;
        if (null == timeView) {
            synchronized (this) {
                if (null == timeView) {
                    PlayerEventListener listener = playerView.getEventListener();
                    timeView = new MaskView(listener, activity.getApplicationContext());
                }
            }
        }
        return timeView;
    }
    
    private BackgroundLayout titleBar = null;
    
    /**
     * Built from listener and context only; every later call with an activity returns the same
     * BackgroundLayout.
     */
    public final BackgroundLayout getTitleBar() {
        final Activity activity = playerView.getActivity();
        if (null == activity) return null;
        if (null == titleBar) {
            synchronized (this) {
                if (null == titleBar) {
                    PlayerEventListener listener = playerView.getEventListener();
                    titleBar = new BackgroundLayout(listener, activity.getApplicationContext());
                }
            }
        }
        return titleBar;
    }
    
    private CenterIconView netTip = null;
    
    public final CenterIconView getNetTip() {
        final Activity activity = playerView.getActivity();
        if (null == activity) return null;
        if (null == netTip) {
            synchronized (this) {
                if (null == netTip) {
                    PlayerEventListener listener = playerView.getEventListener();
                    netTip = new CenterIconView(listener, activity.getApplicationContext());
                }
            }
        }
        return netTip;
    }
    
    private CenterHighlightView bufferView = null;
    
    public final CenterHighlightView getBufferView() {
        final Activity activity = playerView.getActivity();
        if (null == activity) return null;
        if (null == bufferView) {
            synchronized (this) {
                if (null == bufferView) {
                    PlayerEventListener listener = playerView.getEventListener();
                    bufferView = new CenterHighlightView(listener, activity.getApplicationContext());
                }
            }
        }
        return bufferView;
    }
    
    private LoadFailedView replayButton = null;
    
    /**
     * Same lazy pattern; this LoadFailedView is one of the views whose listeners release() clears.
     */
    public final LoadFailedView getReplayButton() {
        final Activity activity = playerView.getActivity();
        if (null == activity) return null;
        if (null == replayButton) {
            synchronized (this) {
                if (null == replayButton) {
                    PlayerEventListener listener = playerView.getEventListener();
                    replayButton = new LoadFailedView(listener, activity.getApplicationContext());
                }
            }
        }
        return replayButton;
    }
    
    private CurrentTimeView fullscreenButton = null;
    
    public final CurrentTimeView getFullscreenButton() {
        final Activity activity = playerView.getActivity();
        if (null == activity) return null;
        if (null == fullscreenButton) {
            synchronized (this) {
                if (null == fullscreenButton) {
                    PlayerEventListener listener = playerView.getEventListener();
                    // This view also receives this component. The constructor runs while this
                    // object's lock is held, and because Java monitors are reentrant, a call back
                    // into another getter from the same thread does not block.
                    fullscreenButton = new CurrentTimeView(this, listener, activity.getApplicationContext());
                }
            }
        }
        return fullscreenButton;
    }
    
    private LoadingView pauseButton = null;
    
    /**
     * The LoadingView built here is finished in release() through its own release method rather
     * than by clearing listeners.
     */
    public final LoadingView getPauseButton() {
        final Activity activity = playerView.getActivity();
        if (null == activity) return null;
        if (null == pauseButton) {
            synchronized (this) {
                if (null == pauseButton) {
                    PlayerEventListener listener = playerView.getEventListener();
                    // Also given this component, like the CurrentTimeView built in
                    // getFullscreenButton.
                    pauseButton = new LoadingView(this, listener, activity.getApplicationContext());
                }
            }
        }
        return pauseButton;
    }
    
    private LoadingTextView cover = null;
    
    public final LoadingTextView getCover() {
        final Activity activity = playerView.getActivity();
        if (null == activity) return null;
        if (null == cover) {
            synchronized (this) {
                if (null == cover) {
                    PlayerEventListener listener = playerView.getEventListener();
                    cover = new LoadingTextView(listener, activity.getApplicationContext());
                }
            }
        }
        return cover;
    }
    
    private CenterLayout loadingView = null;
    
    /**
     * BaseSizeManager.fitVideo gives this CenterLayout the same fitted width and height as the
     * MaskView from getTimeView.
     */
    public final CenterLayout getLoadingView() {
        final Activity activity = playerView.getActivity();
        if (null == activity) return null;
        if (null == loadingView) {
            synchronized (this) {
                if (null == loadingView) {
                    PlayerEventListener listener = playerView.getEventListener();
                    loadingView = new CenterLayout(listener, activity.getApplicationContext());
                }
            }
        }
        return loadingView;
    }
    
    private ProgressBarView errorView = null;
    
    /**
     * Like getPauseButton, this ProgressBarView is handed to its own release method in release().
     */
    public final ProgressBarView getErrorView() {
        final Activity activity = playerView.getActivity();
        if (null == activity) return null;
        if (null == errorView) {
            synchronized (this) {
                if (null == errorView) {
                    PlayerEventListener listener = playerView.getEventListener();
                    // Receives this component along with the listener and application context.
                    errorView = new ProgressBarView(this, listener, activity.getApplicationContext());
                }
            }
        }
        return errorView;
    }
    
    private DurationView progressBar = null;
    
    public final DurationView getProgressBar() {
        final Activity activity = playerView.getActivity();
        if (null == activity) return null;
        if (null == progressBar) {
            synchronized (this) {
                if (null == progressBar) {
                    PlayerEventListener listener = playerView.getEventListener();
                    // The DurationView also receives this component; release() only clears its
                    // click and touch listeners.
                    progressBar = new DurationView(this, listener, activity.getApplicationContext());
                }
            }
        }
        return progressBar;
    }
    
    private RetryView endCover = null;
    
    public final RetryView getEndCover() {
        final Activity activity = playerView.getActivity();
        if (null == activity) return null;
        if (null == endCover) {
            synchronized (this) {
                if (null == endCover) {
                    PlayerEventListener listener = playerView.getEventListener();
                    // Built with this component as its first constructor argument.
                    endCover = new RetryView(this, listener, activity.getApplicationContext());
                }
            }
        }
        return endCover;
    }
    
    private PlayPauseView tipView = null;
    
    /**
     * Built from listener and context only.
     */
    public final PlayPauseView getTipView() {
        final Activity activity = playerView.getActivity();
        if (null == activity) return null;
        if (null == tipView) {
            synchronized (this) {
                if (null == tipView) {
                    PlayerEventListener listener = playerView.getEventListener();
                    tipView = new PlayPauseView(listener, activity.getApplicationContext());
                }
            }
        }
        return tipView;
    }
    
    private MoreView topBar = null;
    
    public final MoreView getTopBar() {
        final Activity activity = playerView.getActivity();
        if (null == activity) return null;
        if (null == topBar) {
            synchronized (this) {
                if (null == topBar) {
                    PlayerEventListener listener = playerView.getEventListener();
                    topBar = new MoreView(listener, activity.getApplicationContext());
                }
            }
        }
        return topBar;
    }
    
    private MoreButton seekBar = null;
    
    /**
     * The MoreButton is among the views that take this component in their constructor.
     */
    public final MoreButton getSeekBar() {
        final Activity activity = playerView.getActivity();
        if (null == activity) return null;
        if (null == seekBar) {
            synchronized (this) {
                if (null == seekBar) {
                    PlayerEventListener listener = playerView.getEventListener();
                    // Passing this before the assignment completes means the field is still null
                    // while the constructor runs, so a nested call to this same getter on the same
                    // thread would build a second instance.
                    seekBar = new MoreButton(this, listener, activity.getApplicationContext());
                }
            }
        }
        return seekBar;
    }
    
    private CenterFocusView volumeView = null;
    
    /**
     * Built from listener and context only, cached after the first call that finds an activity.
     */
    public final CenterFocusView getVolumeView() {
        final Activity activity = playerView.getActivity();
        if (null == activity) return null;
        if (null == volumeView) {
            synchronized (this) {
                if (null == volumeView) {
                    PlayerEventListener listener = playerView.getEventListener();
                    volumeView = new CenterFocusView(listener, activity.getApplicationContext());
                }
            }
        }
        return volumeView;
    }
    
    private SoundToggleView clickArea = null;
    
    public final SoundToggleView getClickArea() {
        final Activity activity = playerView.getActivity();
        if (null == activity) return null;
        if (null == clickArea) {
            synchronized (this) {
                if (null == clickArea) {
                    PlayerEventListener listener = playerView.getEventListener();
                    clickArea = new SoundToggleView(listener, activity.getApplicationContext());
                }
            }
        }
        return clickArea;
    }
    
    private SkipButton surfaceView = null;
    
    /**
     * Same lazy pattern; no reference to this component is passed.
     */
    public final SkipButton getSurfaceView() {
        final Activity activity = playerView.getActivity();
        if (null == activity) return null;
        if (null == surfaceView) {
            synchronized (this) {
                if (null == surfaceView) {
                    PlayerEventListener listener = playerView.getEventListener();
                    surfaceView = new SkipButton(listener, activity.getApplicationContext());
                }
            }
        }
        return surfaceView;
    }
    
    private CountdownView danmuView = null;
    
    /**
     * Same lazy pattern; no reference to this component is passed.
     */
    public final CountdownView getDanmuView() {
        final Activity activity = playerView.getActivity();
        if (null == activity) return null;
        if (null == danmuView) {
            synchronized (this) {
                if (null == danmuView) {
                    PlayerEventListener listener = playerView.getEventListener();
                    danmuView = new CountdownView(listener, activity.getApplicationContext());
                }
            }
        }
        return danmuView;
    }
    
    private PreloadHintView controlPanel = null;
    
    /**
     * Last of the views that receive this component in their constructor.
     */
    public final PreloadHintView getControlPanel() {
        final Activity activity = playerView.getActivity();
        if (null == activity) return null;
        if (null == controlPanel) {
            synchronized (this) {
                if (null == controlPanel) {
                    PlayerEventListener listener = playerView.getEventListener();
                    controlPanel = new PreloadHintView(this, listener, activity.getApplicationContext());
                }
            }
        }
        return controlPanel;
    }
    
    private AdLabelView adView = null;
    
    /**
     * Built from listener and context only; release() clears its click and touch listeners last.
     */
    public final AdLabelView getAdView() {
        final Activity activity = playerView.getActivity();
        if (null == activity) return null;
        if (null == adView) {
            synchronized (this) {
                if (null == adView) {
                    PlayerEventListener listener = playerView.getEventListener();
                    adView = new AdLabelView(listener, activity.getApplicationContext());
                }
            }
        }
        return adView;
    }
    
    /**
     * Reads the fields directly instead of calling the getters, so it never creates a view and
     * works even when the controller no longer has an activity. It does not reset the fields, so a
     * getter called afterwards returns the same instance, now without the handlers removed here.
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public final void release() {
        // This TouchOverlayLayout, the LoadingView and the ProgressBarView go through their own
        // release method; the other views handled here only have click and touch listeners set to
        // null.
        if (null != bottomBar) {
            bottomBar.release();
        }
        if (null != titleBar) {
            // Setting both listeners to null makes the view drop its click and touch handlers, so
            // touches after release trigger none of them.
            titleBar.setOnClickListener(null);
            titleBar.setOnTouchListener(null);
        }
        if (null != replayButton) {
            replayButton.setOnClickListener(null);
            replayButton.setOnTouchListener(null);
        }
        if (null != fullscreenButton) {
            fullscreenButton.setOnClickListener(null);
            fullscreenButton.setOnTouchListener(null);
        }
        if (null != pauseButton) {
            // Delegates teardown to the LoadingView itself.
            pauseButton.release();
        }
        if (null != cover) {
            cover.setOnClickListener(null);
            cover.setOnTouchListener(null);
        }
        if (null != loadingView) {
            loadingView.setOnClickListener(null);
            loadingView.setOnTouchListener(null);
        }
        if (null != errorView) {
            // Delegates teardown to the ProgressBarView itself.
            errorView.release();
        }
        if (null != progressBar) {
            progressBar.setOnClickListener(null);
            progressBar.setOnTouchListener(null);
        }
        if (null != endCover) {
            endCover.setOnClickListener(null);
            endCover.setOnTouchListener(null);
        }
        if (null != tipView) {
            tipView.setOnClickListener(null);
            tipView.setOnTouchListener(null);
        }
        if (null != topBar) {
            topBar.setOnClickListener(null);
            topBar.setOnTouchListener(null);
        }
        if (null != seekBar) {
            seekBar.setOnClickListener(null);
            seekBar.setOnTouchListener(null);
        }
        if (null != netTip) {
            netTip.setOnClickListener(null);
            netTip.setOnTouchListener(null);
        }
        if (null != bufferView) {
            bufferView.setOnClickListener(null);
            bufferView.setOnTouchListener(null);
        }
        if (null != volumeView) {
            volumeView.setOnClickListener(null);
            volumeView.setOnTouchListener(null);
        }
        if (null != clickArea) {
            clickArea.setOnClickListener(null);
            clickArea.setOnTouchListener(null);
        }
        if (null != surfaceView) {
            surfaceView.setOnClickListener(null);
            surfaceView.setOnTouchListener(null);
        }
        if (null != danmuView) {
            danmuView.setOnClickListener(null);
            danmuView.setOnTouchListener(null);
        }
        if (null != controlPanel) {
            controlPanel.setOnClickListener(null);
            controlPanel.setOnTouchListener(null);
        }
        if (null != adView) {
            adView.setOnClickListener(null);
            adView.setOnTouchListener(null);
        }
        // Logged once every created view has been handled.
        AkLogger.debug("BeanComponent has destroyed");
    }
}
