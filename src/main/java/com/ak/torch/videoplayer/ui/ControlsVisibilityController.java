/*
 * Shows and hides the player's control views, all of which live inside the bottom-bar
 * TouchOverlayLayout taken from the controller's BeanComponent. Each attach method fetches one
 * control and hands it to attachControl. That method expands the control, then either adds it to
 * the bottom bar or makes it visible and raises it to the front. The hide methods only collapse.
 * View work is posted through AppContext.runOnUiOrBackground, so a call may return before the
 * change is applied. The controller and its BeanComponent must already be set, because every
 * method reads them without a null check.
 */
package com.ak.torch.videoplayer.ui;

import android.view.View;
import android.view.ViewGroup;

import com.ak.base.context.AppContext;
import com.ak.torch.videoplayer.model.BeanComponent;
import com.ak.torch.videoplayer.controls.ControlView;
import com.ak.torch.videoplayer.controls.TouchOverlayLayout;

/**
 * 播放控制状态控制器
 */
public final class ControlsVisibilityController {

    /**
     * Supplies the BeanComponent and the controls-enabled flag. Both are read again on every call,
     * so a component replaced in the controller is picked up by the next attach or hide.
     */
    private PlayerController controller = null;

    public ControlsVisibilityController(PlayerController controller) {
        this.controller = controller;
    }

    public final void attachTimeView() {
        BeanComponent component = controller.getBeanComponent();
        // Every attach method uses the bottom bar as the parent, including for the top bar,
        // surface view and cover; a missing bottom bar or a null control makes the call do
        // nothing.
        attachControl(component.getBottomBar(), component.getTimeView());
    }

    public final void attachTitleBar() {
        BeanComponent component = controller.getBeanComponent();
        attachControl(component.getBottomBar(), component.getTitleBar());
    }

    public final void attachReplayButton() {
        BeanComponent component = controller.getBeanComponent();
        attachControl(component.getBottomBar(), component.getReplayButton());
    }

    public final void attachFullscreenButton() {
        BeanComponent component = controller.getBeanComponent();
        attachControl(component.getBottomBar(), component.getFullscreenButton());
    }

    public final void attachPauseButton() {
        BeanComponent component = controller.getBeanComponent();
        attachControl(component.getBottomBar(), component.getPauseButton());
    }

    public final void attachCover() {
        BeanComponent component = controller.getBeanComponent();
        attachControl(component.getBottomBar(), component.getCover());
    }

    public final void attachLoadingView() {
        BeanComponent component = controller.getBeanComponent();
        attachControl(component.getBottomBar(), component.getLoadingView());
    }

    public final void attachErrorView() {
        BeanComponent component = controller.getBeanComponent();
        attachControl(component.getBottomBar(), component.getErrorView());
    }

    public final void attachProgressBar() {
        BeanComponent component = controller.getBeanComponent();
        attachControl(component.getBottomBar(), component.getProgressBar());
    }

    public final void attachEndCover() {
        BeanComponent component = controller.getBeanComponent();
        attachControl(component.getBottomBar(), component.getEndCover());
    }

    public final void attachTipView() {
        BeanComponent component = controller.getBeanComponent();
        attachControl(component.getBottomBar(), component.getTipView());
    }

    public final void attachTopBar() {
        // The top bar and seek bar are the only controls gated by the controls-enabled flag given
        // to PlayerController; when it is false they are never attached.
        if (!controller.isControlsEnabled()) {
            return;
        }
        BeanComponent component = controller.getBeanComponent();
        attachControl(component.getBottomBar(), component.getTopBar());
    }

    public final void attachSeekBar() {
        if (!controller.isControlsEnabled()) {
            return;
        }
        BeanComponent component = controller.getBeanComponent();
        attachControl(component.getBottomBar(), component.getSeekBar());
    }

    public final void attachNetTip() {
        BeanComponent component = controller.getBeanComponent();
        attachControl(component.getBottomBar(), component.getNetTip());
    }

    public final void attachBufferView() {
        BeanComponent component = controller.getBeanComponent();
        attachControl(component.getBottomBar(), component.getBufferView());
    }

    public final void attachVolumeView() {
        BeanComponent component = controller.getBeanComponent();
        attachControl(component.getBottomBar(), component.getVolumeView());
    }

    public final void attachClickArea() {
        BeanComponent component = controller.getBeanComponent();
        attachControl(component.getBottomBar(), component.getClickArea());
    }

    public final void attachSurfaceView() {
        BeanComponent component = controller.getBeanComponent();
        attachControl(component.getBottomBar(), component.getSurfaceView());
    }

    public final void attachDanmuView() {
        BeanComponent component = controller.getBeanComponent();
        attachControl(component.getBottomBar(), component.getDanmuView());
    }

    public final void attachControlPanel() {
        BeanComponent component = controller.getBeanComponent();
        attachControl(component.getBottomBar(), component.getControlPanel());
    }

    public final void attachAdView() {
        BeanComponent component = controller.getBeanComponent();
        attachControl(component.getBottomBar(), component.getAdView());
    }

    /**
     * The hide methods only collapse the control; the next hideAllControls then sets it GONE.
     */
    public final void hideTopBar() {
        collapseControl(controller.getBeanComponent().getTopBar());
    }

    /**
     * What this method collapses is the net tip control, the same one attachNetTip adds.
     */
    public final void hideCenterView() {
        collapseControl(controller.getBeanComponent().getNetTip());
    }

    public final void hideProgressBar() {
        collapseControl(controller.getBeanComponent().getProgressBar());
    }

    public final void hideLoading() {
        collapseControl(controller.getBeanComponent().getLoadingView());
    }

    public final void hideAllControls() {
        BeanComponent component = controller.getBeanComponent();
        TouchOverlayLayout bottomBar = component.getBottomBar();
        // Without a bottom bar there are no attached controls to hide, so nothing is posted.
        if (null == bottomBar) return;
        AppContext.runOnUiOrBackground(new HideControlsRunnable(bottomBar));
    }

    /**
     * parent and child are final so the posted Runnable can use them; both null checks run before
     * posting, so a null control is ignored silently.
     */
    private static void attachControl(final ViewGroup parent,
                                      final ControlView child) {
        if (null == parent) return;
        if (null == child) return;
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                // The child is expanded before it is shown, so the next hideAllControls first
                // collapses it rather than setting it GONE.
                child.setExpanded(true);
                // indexOfChild returns -1 when the view is not yet a child, so a first attach adds
                // it. A repeat attach only restores VISIBLE, undoing a GONE from hideAllControls,
                // and moves the control to the top of the z-order, so it is never added twice.
                if (-1 == parent.indexOfChild((View) child)) {
                    parent.addView((View) child);
                } else {
                    child.setVisibility(View.VISIBLE);
                    parent.bringChildToFront((View) child);
                }
            }
        });
    }

    /**
     * The view stays in the bottom bar and keeps its visibility; a later attach expands it again.
     */
    private static void collapseControl(final ControlView child) {
        if (null == child) return;
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                child.setExpanded(false);
            }
        });
    }
}
