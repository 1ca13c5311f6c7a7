/*
 * Relays player progress and user touches to the AdInteractionCallback held by the controller.
 * Video changes are reported with fixed numeric event codes. Clicks go either to an installed
 * AdClickForwarder or to the callback itself. Touch handlers record the down and up points that
 * dispatchAdClick sends along with each click. triggerTime is set from the full duration when the
 * video is prepared, and checkThreshold uses it to report a release before that position.
 */
package com.ak.torch.videoplayer.ui;

import android.app.Activity;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.ak.base.log.AkLogger;
import com.ak.torch.base.a.AdInteractionCallback;
import com.ak.torch.videoplayer.AdClickForwarder;
import com.ak.torch.videoplayer.model.BeanComponent;
import com.ak.torch.videoplayer.controls.TouchOverlayLayout;

/**
 * 插屏宣传视图
 */
public class InterstitialAdView {

    private PlayerController controller = null;

    /**
     * Set by the last ACTION_DOWN and ACTION_UP seen; both stay null until such an event arrives
     * and are sent with every click as they stand.
     */
    private Point downPoint = null;
    private Point upPoint = null;

    public InterstitialAdView(PlayerController controller) {
        this.controller = controller;
    }

    /**
     * Every notify method reads the callback from the controller at call time and returns quietly
     * when it is null, as it is after PlayerController.destroy().
     */
    public final void notifyAdShown() {
        AdInteractionCallback adCallback = controller.getAdCallback();
        if (null == adCallback) return;
        adCallback.onAdShowed(getBottomBarView(), false, 0);
    }

    private View getBottomBarView() {
        BeanComponent component = controller.getBeanComponent();
        TouchOverlayLayout layout = component.getBottomBar();
        return (null == layout) ? null : layout;
    }

    private void notifyVideoEvent83(int currPos) {
        AdInteractionCallback adCallback = controller.getAdCallback();
        if (null == adCallback) return;
        adCallback.onVideoChanged(83, currPos, 0);
    }

    private void notifyVideoEvent84(int currPos) {
        AdInteractionCallback adCallback = controller.getAdCallback();
        if (null == adCallback) return;
        adCallback.onVideoChanged(84, currPos, 0);
    }

    /**
     * Starts at 0, so before setTriggerTime runs only a negative position passes checkThreshold.
     */
    private int triggerTime = 0;

    public final void setTriggerTime(int triggerTime) {
        this.triggerTime = triggerTime;
    }

    public void onVideoStateChanged(int state) {
        // State 0 reports event 81 with the bottom bar view attached; any other value is sent as
        // the position of event 83. PlayerController passes the rendering-start position here, so
        // a start at 0 gives 81 and a start at 3000 gives 83 with 3000.
        if (state == 0) {
            AdInteractionCallback adCallback = controller.getAdCallback();
            if (null == adCallback) return;
            adCallback.onVideoChanged(getBottomBarView(), 81, 0, 0);
        } else {
            notifyVideoEvent83(state);
        }

    }

    public final void updateProgress(int currPos) {
        AdInteractionCallback adCallback = controller.getAdCallback();
        if (null == adCallback) return;
        adCallback.updateVideoProgress(currPos);
    }

    public final void notifyVideoEvent82(int currPos) {
        AdInteractionCallback adCallback = controller.getAdCallback();
        if (null == adCallback) return;
        adCallback.onVideoChanged(82, currPos, 0);
    }

    public final void onVideoEvent83(int currPos) {
        notifyVideoEvent83(currPos);
    }

    public final void onVideoEvent84(int currPos) {
        notifyVideoEvent84(currPos);
    }

    public final void notifyVideoEvent85(int currPos) {
        AdInteractionCallback adCallback = controller.getAdCallback();
        if (null == adCallback) return;
        adCallback.onVideoChanged(getBottomBarView(), 85, currPos, 0);
    }

    /**
     * With triggerTime 30000, a release at 12000 sends event 84 with 12000, while a release at
     * 30000 or later sends nothing.
     */
    public final void checkThreshold(int currPos) {
        if (currPos < triggerTime) {
            notifyVideoEvent84(currPos);
        }
    }

    /**
     * Only DOWN and UP update a point, so MOVE events routed here by onTouchMove leave both
     * unchanged; no caller here uses the false result.
     */
    private boolean recordTouchPoint(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint = new Point((int) event.getX(), (int) event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upPoint = new Point((int) event.getX(), (int) event.getY());
        }
        return false;
    }

    private void dispatchAdClick(View view) {
        Activity activity = controller.getActivity();
        if (null == activity) {
            return;
        }
        AdInteractionCallback adCallback = controller.getAdCallback();
        if (null == adCallback) {
            return;
        }
        // The click source is set to 0 on the callback before either dispatch path runs.
        adCallback.setClickTkFrom(0);
        AdClickForwarder forwarder = controller.getAdClickForwarder();
        // When a forwarder is installed it takes the click instead of the callback, receiving the
        // callback's key with the activity, view and touch points, and the method returns after
        // logging.
        if (null != forwarder) {
            forwarder.onAdClick(adCallback.getKey(), activity, view, downPoint,
                    upPoint);
            AkLogger
                    .debug("Player ad click:hooked\nkey:" +
                            adCallback.getKey() +
                            "\nactivity:" +
                            activity +
                            "\nview:" +
                            view +
                            "\ndownPoint:" +
                            downPoint +
                            "\nupPoint:" +
                            upPoint);
            return;
        }
        // The callback is read again from the controller rather than reusing adCallback, while the
        // log below still uses the first reference.
        AdInteractionCallback callback = controller.getAdCallback();
        if (null != callback) {
            callback.onAdClick(activity, view, downPoint, upPoint);
        }
        AkLogger
                .debug("Player ad click:unhooked\nkey:" +
                        adCallback.getKey() +
                        "\nactivity:" +
                        activity +
                        "\nview:" +
                        view +
                        "\ndownPoint:" +
                        downPoint +
                        "\nupPoint:" +
                        upPoint);
    }

    public void onDestroy() {

    }

    public final void onTouchDown(MotionEvent event) {
        recordTouchPoint(event);
    }

    public final void onTouchUp(MotionEvent event) {
        recordTouchPoint(event);
    }

    public final void onTouchMove(MotionEvent event) {
        recordTouchPoint(event);
    }

    /**
     * Click, long click and touch all dispatch the same ad click, each with the last recorded
     * points.
     */
    public final void onViewClick(View view) {
        dispatchAdClick(view);
    }

    public final void onViewLongClick(View view) {
        dispatchAdClick(view);
    }

    public final void onViewTouch(View view) {
        dispatchAdClick(view);
    }
}
