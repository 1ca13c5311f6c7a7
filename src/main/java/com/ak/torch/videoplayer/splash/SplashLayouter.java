/*
 * Lays out the controls of a splash video and runs its three-second countdown. On init and again
 * when rendering starts it hides all controls and attaches the danmu view, click area, ad view and
 * control panel. As playback position updates arrive, it shows the remaining whole seconds on the
 * view from getDanmuView. When less than one second is left, it switches once to the surface view,
 * click area and ad view and hides the countdown. The countdownDone flag ties those steps
 * together, and most other player callbacks are left empty.
 */
package com.ak.torch.videoplayer.splash;

import android.text.TextUtils;
import android.view.View;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;
import com.ak.torch.videoplayer.controls.CountdownView;
import com.ak.torch.videoplayer.ui.BaseLayouter;
import com.ak.torch.videoplayer.ui.ControlsVisibilityController;
import com.ak.torch.videoplayer.ui.PlayerController;

/**
 * Description : 开屏video控制器
 */

public final class SplashLayouter extends BaseLayouter {
    /**
     * Set when the countdown ends so the layout switch in onPositionChanged runs one time only;
     * this class never clears it.
     */
    private boolean countdownDone = false;

    public SplashLayouter(PlayerController controller) {
        super(controller);
    }

    @Override
    public final void onPreparing() {
    }

    @Override
    public final void onPrepared(int skipSecond, int volume, int autoCloseSecond) {
    }

    @Override
    public final void onProgress(final int currentTime, final int durationTime) {

    }

    @Override
    public final void onCompletion(int state) {
    }

    @Override
    public final void onReleased(int state) {
    }

    @Override
    public final void onPaused(int state) {
    }

    @Override
    public final void onStopped(int state) {
    }

    @Override
    public final void onResumed(int state) {
    }

    @Override
    public final void onError(String msg, int code) {
    }

    @Override
    public final void onInit() {
        // Same reset as onRenderingStart, in the same order: every control is hidden first, then
        // each listed view is attached.
        ControlsVisibilityController controls = controller.getVisibilityController();
        controls.hideAllControls();
        controls.attachDanmuView();
        controls.attachClickArea();
        controls.attachAdView();
        controls.attachControlPanel();
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onBufferingStart() {
    }

    @Override
    public final void onBufferingEnd() {
    }

    @Override
    public final void onFullScreen() {
    }

    @Override
    public final void onRestoreScreen() {
    }

    @Override
    public final void onRenderingStart(int renderType) {
        // Shows "3s" as soon as the first frame renders, before any position update arrives.
        setCountdownText(3 + "");

        ControlsVisibilityController controls = controller.getVisibilityController();
        controls.hideAllControls();
        controls.attachDanmuView();
        controls.attachClickArea();
        controls.attachAdView();
        controls.attachControlPanel();
    }

    @Override
    public final void onVideoSizeChanged(int videoWidth, int videoHeight) {
    }

    @Override
    public final void onBufferingUpdate(int percent) {
    }

    @Override
    public final void onPositionChanged(int currentTime, int durationTime) {
        // counts down the first three seconds, then switches to the end controls once
        int countdown = 3 * 1000 - currentTime;

        // Worked numbers: currentTime 0 gives 3000 and shows "3s"; 1500 gives 1500 and shows "1s",
        // because integer division drops the rest; 2001 gives 999, which falls through to the
        // switch below.
        if (countdown >= 1000) {
            setCountdownText(String.valueOf((countdown / 1000)));
        } else {
            // Position updates keep arriving after the countdown ends; this guard keeps them from
            // laying the controls out again.
            if (!countdownDone) {
                countdownDone = true;

                ControlsVisibilityController controls = controller.getVisibilityController();
                controls.hideAllControls();
                controls.attachSurfaceView();
                controls.attachClickArea();
                controls.attachAdView();

                // Empty text makes the posted runnable hide the countdown view instead of setting
                // its text.
                setCountdownText("");
            }
        }
    }


    /**
     * Fetches the countdown view from the bean component and does nothing if it is null. Otherwise
     * the update is posted through AppContext.runOnUiOrBackground: empty text makes the view
     * INVISIBLE, and any other text is shown with "s" appended, leaving visibility as it is.
     */
    private void setCountdownText(final String text) {
        final CountdownView countdownView = controller.getBeanComponent().getDanmuView();
        if (countdownView != null) {
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public void run() {

                    if (TextUtils.isEmpty(text)) {
                        countdownView.setVisibility(View.INVISIBLE);
                        return;
                    }

                    countdownView.setText(text + "s");
                }
            });
        }
    }

    @Override
    public final void destroy() {
        // The base class is torn down first, and the log line follows.
        super.destroy();
        AkLogger.debug("SplashLayouter has destroyed");
    }
}
