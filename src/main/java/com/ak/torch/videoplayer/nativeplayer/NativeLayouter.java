/*
 * Decides which player controls are attached or hidden for the native video player, reacting both
 * to playback events from the PlayerController and to clicks routed through TouchListener. Each
 * playback event, such as preparing, rendering start, pause, stop, error or completion, maps to a
 * fixed run of ControlsVisibilityController calls. Icon and text changes are posted through
 * AppContext.runOnUiOrBackground or the activity's UI thread. A click in display state 1 reveals
 * the controls and schedules a Timer task that hides them after hideDelay. controlsShown, the
 * lazily created hideTimer and the pending hideTask tie these steps together, and stop, pause,
 * error and completion each cancel the pending task.
 */
package com.ak.torch.videoplayer.nativeplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.RequiresApi;
import android.view.MotionEvent;
import android.view.View;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;
import com.ak.torch.player.VideoPlayerView;
import com.ak.torch.videoplayer.controls.BackgroundLayout;
import com.ak.torch.videoplayer.controls.CountdownView;
import com.ak.torch.videoplayer.controls.CurrentTimeView;
import com.ak.torch.videoplayer.controls.PlayPauseView;
import com.ak.torch.videoplayer.controls.ProgressBarView;
import com.ak.torch.videoplayer.controls.SoundToggleView;
import com.ak.torch.videoplayer.event.TouchListener;
import com.ak.torch.videoplayer.model.BeanComponent;
import com.ak.torch.videoplayer.model.PlaybackState;
import com.ak.torch.videoplayer.ui.BaseLayouter;
import com.ak.torch.videoplayer.ui.ControlsVisibilityController;
import com.ak.torch.videoplayer.ui.FullScreenManager;
import com.ak.torch.videoplayer.ui.PlayerController;
import com.ak.torch.videoplayer.util.DisplayUtils;

import java.util.Timer;
import java.util.TimerTask;

public final class NativeLayouter extends BaseLayouter implements TouchListener {

    /**
     * True from the click that reveals the controls until the next hide, pause, stop, error or
     * completion; it decides whether the next click reveals or hides.
     */
    private boolean controlsShown = false;
    /**
     * Created on the first revealing click and reused for later tasks; only destroy cancels and
     * drops it.
     */
    private Timer hideTimer = null;
    /**
     * The one pending hide. A new task replaces it on each reveal, and cancelHideTimer cancels it.
     */
    private TimerTask hideTask = null;
    /**
     * Delay in milliseconds before revealed controls are hidden again; 2000 gives two seconds.
     */
    private long hideDelay = 2000L;

    public NativeLayouter(PlayerController controller) {
        super(controller);
    }

    @Override
    public void onPreparing() {
        // Called from NativePlayer.buffer right after the player is stopped, so this is the layout
        // shown while loading.
        ControlsVisibilityController playerControls = controller.getVisibilityController();
        playerControls.attachClickArea();
        playerControls.hideTopBar();
        playerControls.hideCenterView();
        playerControls.attachClickArea();
        playerControls.attachNetTip();
        playerControls.hideAllControls();
    }

    @Override
    public void showSoundOffIcon() {
        final SoundToggleView soundToggle;
        // getClickArea holds the sound toggle here. Selected shows the sound-off icon in that
        // toggle's StateListDrawable. When the toggle is absent the call does nothing.
        if ((soundToggle = controller.getBeanComponent().getClickArea()) != null) {
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public void run() {
                    soundToggle.setSelected(true);
                }
            });
        }
    }

    @Override
    public void showSoundOnIcon() {
        final SoundToggleView soundToggle;
        // Clearing selected switches the toggle back to soundOnIcon; there is the same null check
        // and the same UI hop as for the off icon.
        if ((soundToggle = controller.getBeanComponent().getClickArea()) != null) {
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public void run() {
                    soundToggle.setSelected(false);
                }
            });
        }
    }

    @Override
    public void hideControls() {
        ControlsVisibilityController playerControls = controller.getVisibilityController();
        playerControls.hideTopBar();
        playerControls.hideProgressBar();
        playerControls.hideAllControls();
    }

    @Override
    public void updateSoundIcon() {
        // Full screen always shows the sound-on icon, whatever the audio flag is; otherwise the
        // icon follows isAudioEnabled. For example, normal size with audio disabled shows the off
        // icon.
        PlaybackState playbackState = controller.getPlaybackState();
        VideoPlayerView player = controller.getPlayerView();
        if (playbackState.isFullScreen() || player.isAudioEnabled()) {
            showSoundOnIcon();
        } else {
            showSoundOffIcon();
        }
    }

    @Override
    public void setFullScreenIconSelected() {
        final PlayPauseView fullScreenButton;
        // getTipView holds the full-screen button here; its selected state marks full screen and
        // is set through the same UI hop as the sound icon.
        if ((fullScreenButton = controller.getBeanComponent().getTipView()) != null) {
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public void run() {
                    fullScreenButton.setSelected(true);
                }
            });
        }
    }

    @Override
    public void setFullScreenIconUnselected() {
        final PlayPauseView fullScreenButton;
        if ((fullScreenButton = controller.getBeanComponent().getTipView()) != null) {
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public void run() {
                    fullScreenButton.setSelected(false);
                }
            });
        }
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {}

    @Override
    public void onPrepared(final int duration, final int videoWidth, final int videoHeight) {
        ProgressBarView progressBar;
        if ((progressBar = controller.getBeanComponent().getErrorView()) != null) {
            // The progress bar gets the duration here, and the current time through
            // updateProgress in onPositionChanged.
            progressBar.setDuration(duration);
        }
        // The same formatTime used for the position text turns the total duration into the label
        // of getDanmuView's countdown view. That label is set here once and not updated afterwards
        // in this class.
        String time = DisplayUtils.formatTime(duration);
        CountdownView countdownView;
        if ((countdownView = controller.getBeanComponent().getDanmuView()) != null) {
            countdownView.setText(time);
        }
        // autoHideControls is inherited. When it is set, preparing also hides the top and
        // progress bars.
        if (autoHideControls) hideControls();
    }

    @Override
    public void onReleased(int state) {
        controller.getBeanComponent().getErrorView();
    }

    @Override
    public void onRenderingStart(int state) {
        // Once frames render, the sound and full-screen icons are brought in line with the current
        // state before the controls are reset.
        updateSoundIcon();
        if (controller.getPlaybackState().isFullScreen())
            setFullScreenIconSelected();
        else
            setFullScreenIconUnselected();
        showControls();
    }

    @Override
    public void onStopped(int state) {
        PlaybackState playbackState = controller.getPlaybackState();
        FullScreenManager control = controller.getFullScreenManager();

        // A stop while in full screen first returns the player to normal size, then resets the
        // controls.
        if (playbackState.isFullScreen())
            control.exitFullScreen();

        // Clearing the pending hide and controlsShown means the next click in state 1 reveals the
        // controls again rather than hiding them.
        cancelHideTimer();
        controlsShown = false;
        showPlayingControls();
    }

    @Override
    public void onError(String message, int type) {
        // An error drops any scheduled hide, then attaches the replay button and end cover in
        // place of the playing controls.
        cancelHideTimer();
        controlsShown = false;
        ControlsVisibilityController playerControls = controller.getVisibilityController();
        playerControls.hideTopBar();
        playerControls.attachReplayButton();
        playerControls.attachEndCover();
        playerControls.hideAllControls();
    }

    @Override
    public void onBufferingUpdate(int state) {}

    @Override
    public void onPaused(int state) {
        // Pause ends the pending hide so the timer cannot change the paused layout.
        cancelHideTimer();
        controlsShown = false;
        showPlayingControls();
    }

    @Override
    public void onResumed(int state) {
        // Resume refreshes the sound icon and returns to the click-area layout. It does not touch
        // controlsShown or the timer, which pause has already cleared.
        updateSoundIcon();
        ControlsVisibilityController playerControls = controller.getVisibilityController();
        playerControls.attachClickArea();
        playerControls.hideCenterView();
        playerControls.hideAllControls();
    }

    @Override
    public void onPositionChanged(int currentTimeMs, int totalTimeMs) {
        ProgressBarView progressBar;
        // getErrorView holds the progress bar here. It receives the raw millisecond position,
        // while the text below goes through formatTime.
        if ((progressBar = controller.getBeanComponent().getErrorView()) != null) {
            progressBar.updateProgress(currentTimeMs);
        }
        final BeanComponent bean = controller.getBeanComponent();
        final String time = DisplayUtils.formatTime(currentTimeMs);

        final CurrentTimeView currentTimeText;
        Activity activity;
        // The text is updated only when both the view and the activity exist. It is posted to the
        // activity's UI thread whichever thread delivers the position tick.
        if ((currentTimeText = bean.getFullscreenButton()) != null && (activity = controller.getActivity()) != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentTimeText.setText(time);
                }
            });
        }
    }

    @Override
    @RequiresApi(api = 14)
    public void onCompletion(int state) {
        BeanComponent bean = controller.getBeanComponent();
        final VideoPlayerView player = controller.getPlayerView();
        final BackgroundLayout coverView = bean.getTitleBar();
        if (player != null && coverView != null) {
            // show the player's frame bitmap as the cover once playback has finished
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap;
                    // When no frame is available the cover keeps whatever background it already
                    // had.
                    if ((bitmap = player.getCurrentFrame()) == null) {
                        return;
                    }
                    coverView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
            });
        }
        // Completion clears any pending hide and controlsShown in the same way as stop and pause,
        // then attaches the seek bar.
        cancelHideTimer();
        controlsShown = false;
        ControlsVisibilityController playerControls = controller.getVisibilityController();
        playerControls.attachSeekBar();
        playerControls.hideCenterView();
        playerControls.hideProgressBar();
        playerControls.hideAllControls();
    }

    @Override
    public void onProgress(int state, int totalTimeMs) {}

    @Override
    public void onResumeRequested() {}

    @Override
    public void onHold() {}

    @Override
    public void onTap() {}

    @Override
    public void onViewDoubleClick(View view) {}

    @Override
    public void onTouchDown(MotionEvent motionEvent) {}

    @Override
    public void onPlayRequested() {}

    @Override
    public void onDoubleTapPlayback() {}

    @Override
    public void onTouchMove(MotionEvent motionEvent) {}

    @Override
    public void onTouchUp(MotionEvent motionEvent) {}

    @Override
    public void onPauseRequested() {}

    @Override
    public void onViewClick(final View v) {
        final NativeLayouter self = this;
        final VideoPlayerView mPlayerView = controller.getPlayerView();
        // Only display state 1 reacts to a click; clicks in any other state are ignored.
        switch (mPlayerView.getDisplayState()) {
            case 1:
                if (!controlsShown) {
                    //延迟2秒隐藏
                    if (hideTimer == null)
                        synchronized (self) {
                            // Checked again while holding the lock on this layouter, so two
                            // threads cannot both create a Timer.
                            if (hideTimer == null) hideTimer = new Timer();
                        }
                    // A new TimerTask is needed for each reveal because java.util.Timer rejects a
                    // task that was already scheduled or cancelled.
                    hideTask = new TimerTask() {
                        @Override
                        public void run() {
                            hideControlsDelayed();
                        }
                    };
                    // After hideDelay the Timer thread runs hideControlsDelayed. For example, a
                    // click at t=0 hides the controls at about t=2000 ms unless a second click,
                    // pause, stop, error or completion cancels the task first.
                    hideTimer.schedule(hideTask, hideDelay);
                    controlsShown = true;
                    AkLogger.debug("Player Layouter bottom");
                    ControlsVisibilityController playerControls = controller.getVisibilityController();
                    playerControls.attachClickArea();
                    playerControls.hideCenterView();
                    playerControls.attachTipView();
                    playerControls.attachTopBar();
                    playerControls.attachSurfaceView();
                    playerControls.attachErrorView();
                    playerControls.attachFullscreenButton();
                    playerControls.attachDanmuView();
                    playerControls.hideAllControls();
                } else {
                    // A second click while the controls are shown hides them at once and cancels
                    // the scheduled task.
                    hideControlsDelayed();
                }
                break;
        }
    }

    @Override
    public void onViewLongClick(View view) {}

    @Override
    public void onViewSelected(View view) {}

    @Override
    public void destroy() {
        // The pending task is cancelled before the Timer. purge removes cancelled tasks and cancel
        // ends the Timer thread; a cancelled Timer cannot schedule again, so the field is nulled
        // and a later click would create a new one.
        cancelHideTimer();
        if (hideTimer != null) {
            hideTimer.purge();
            hideTimer.cancel();
            hideTimer = null;
        }
        super.destroy();
        AkLogger.debug("NativeLayouter has destroyed");
    }

    /**
     * Shared by the timer and the second click. In the timer case it runs on the Timer's own
     * thread, not the UI thread.
     */
    private void hideControlsDelayed() {
        cancelHideTimer();
        controlsShown = false;
        showControls();
    }

    /**
     * Cancels only the task; the Timer stays alive for the next schedule.
     */
    private void cancelHideTimer() {
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }

    /**
     * Puts back the click area and hides the center view and all controls; used after rendering
     * starts and when a hide happens.
     */
    private void showControls() {
        ControlsVisibilityController playerControls = controller.getVisibilityController();
        playerControls.attachClickArea();
        playerControls.hideCenterView();
        playerControls.hideAllControls();
    }

    /**
     * The layout used after pause and stop: the top bar and loading indicator are hidden and the
     * net tip is attached.
     */
    private void showPlayingControls() {
        ControlsVisibilityController playerControls = controller.getVisibilityController();
        playerControls.hideTopBar();
        playerControls.hideLoading();
        playerControls.attachNetTip();
        playerControls.hideAllControls();
    }
}
