/*
 * Replaces the background drawable of one player control chosen by an integer type, finding the
 * control in the controller's BeanComponent. The component is read on the calling thread, while
 * the view work runs in a Runnable handed to AppContext.runOnUiOrBackground. Types 1 to 4 first
 * reset the view's size to wrap its content and request a layout; type 5 only swaps the drawable,
 * and any other type does nothing. A control the component returns as null is skipped.
 */
package com.ak.torch.videoplayer;

import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.ak.base.context.AppContext;
import com.ak.torch.videoplayer.model.BeanComponent;
import com.ak.torch.videoplayer.controls.CenterFocusView;
import com.ak.torch.videoplayer.controls.CenterHighlightView;
import com.ak.torch.videoplayer.controls.CenterIconView;
import com.ak.torch.videoplayer.controls.LoadingView;
import com.ak.torch.videoplayer.controls.MoreButton;
import com.ak.torch.videoplayer.ui.PlayerController;

/**
 * Description: 按类型替换播放器控件背景
 */
public final class BackgroundUpdater {
    /**
     * Must be non-null, since updateBackground reads the component from it right away.
     */
    private PlayerController player = null;

    public BackgroundUpdater(PlayerController player) {
        this.player = player;
    }

    @SuppressWarnings("all")
    public final void updateBackground(final int type, final Drawable drawable) {
        // Read when updateBackground is called, not when the Runnable runs, so the Runnable works
        // on this component even if the controller's component changes in between.
        final BeanComponent component = player.getBeanComponent();
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case 4: {
                        LoadingView view = component.getPauseButton();

                        if (null != view) {
                            // The cast assumes the view's parent is a RelativeLayout; other layout
                            // params throw ClassCastException inside the Runnable. -2 is
                            // ViewGroup.LayoutParams.WRAP_CONTENT for both dimensions, and
                            // requestLayout makes the new size take effect.
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            params.width = -2;
                            params.height = -2;
                            view.requestLayout();
                            // Only this type also clears a running animation before the drawable
                            // is swapped.
                            view.clearAnimation();
                            view.setBackgroundDrawable(drawable);
                        }
                        break;
                    }

                    case 2: {
                        CenterHighlightView view = component.getBufferView();

                        if (null != view) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            params.width = -2;
                            params.height = -2;
                            view.requestLayout();
                            view.setBackgroundDrawable(drawable);
                        }
                        break;
                    }

                    case 5: {
                        // Unlike the other types, this control keeps its layout size; only the
                        // drawable changes.
                        MoreButton view = component.getSeekBar();

                        if (null != view) {
                            view.setBackgroundDrawable(drawable);
                        }
                        break;
                    }

                    case 3: {
                        CenterFocusView view = component.getVolumeView();

                        if (null != view) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            params.width = -2;
                            params.height = -2;
                            view.requestLayout();
                            view.setBackgroundDrawable(drawable);
                        }
                        break;
                    }

                    case 1: {
                        CenterIconView view = component.getNetTip();

                        if (null != view) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            params.width = -2;
                            params.height = -2;
                            view.requestLayout();
                            view.setBackgroundDrawable(drawable);
                        }
                        break;
                    }

                    // Unknown types, such as 0 or negatives, are ignored without logging.
                    default:
                        break;
                }
            }
        });
    }
}
