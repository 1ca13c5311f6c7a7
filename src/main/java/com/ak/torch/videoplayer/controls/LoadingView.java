/*
 * Shows the loading spinner next to the loading text and keeps its animation tied to the view's
 * lifecycle. Attaching to a window while VISIBLE, or becoming VISIBLE, starts the animation;
 * becoming GONE stops it, and release stops it and drops the listeners. When the background is an
 * AnimationDrawable its frames are started and stopped; any other background is spun by one shared
 * RotateAnimation.
 */
package com.ak.torch.videoplayer.controls;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.ak.base.context.AppContext;
import com.ak.torch.images.IconBitmaps;
import com.ak.torch.videoplayer.PlayerEventListener;
import com.ak.torch.videoplayer.model.BeanComponent;
import com.ak.torch.videoplayer.util.DisplayUtils;

/**
 * 加载中图标控件
 *
 */
public final class LoadingView extends RelativeLayout implements ControlView {
    /**
     * Created once in the constructor and reused by every start and stop, so startRotation and
     * stopRotation never see it null.
     */
    private RotateAnimation rotateAnimation = null;

    public LoadingView(BeanComponent beanComponent, PlayerEventListener listener, Context context) {
        super(context);
        // 大小21 x 21
        // 位于“正在加载”左侧，间距4dp，竖直居中
        RelativeLayout.LayoutParams params = DisplayUtils.createSizedParams(21, 21);
        LoadingTextView text = beanComponent.getCover();
        // With no LoadingTextView, the icon has no horizontal rule and sits at the left edge,
        // still vertically centered.
        if (text != null) {
            params.addRule(RelativeLayout.LEFT_OF, text.getId());
        }
        params.setMargins(0, 0, DisplayUtils.dpToPx(4.0F), 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        setLayoutParams(params);
        rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // Makes one full turn every 1500 ms, at a constant speed because of the linear
        // interpolator.
        rotateAnimation.setDuration(1500);
        rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
        rotateAnimation.setStartOffset(0L);
        setBackgroundDrawable(IconBitmaps.loadingIcon);
        setOnClickListener(listener);
        setOnTouchListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the spin for a view that is already VISIBLE when it is attached.
        if (getVisibility() == VISIBLE) {
            startRotation();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This callback also fires when an ancestor's visibility changes; those calls are ignored,
        // so only this view's own visibility drives the spin.
        if (changedView != this) {
            return;
        }
        if (visibility == VISIBLE) {
            startRotation();
            return;
        }
        // INVISIBLE matches neither branch, so the animation keeps whatever state it had.
        if (visibility == GONE) {
            stopRotation();
        }
    }

    private void startRotation() {
        // The branch is chosen on each call from the current background, so swapping the
        // background between a start and a stop changes which animation is touched.
        Drawable drawable = getBackground();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        } else {
            setAnimation(rotateAnimation);
            rotateAnimation.start();
        }
    }

    private void stopRotation() {
        Drawable drawable = getBackground();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        } else {
            rotateAnimation.cancel();
            clearAnimation();
        }
    }

    private boolean expanded = false;

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void release() {
        setOnClickListener(null);
        setOnTouchListener(null);
        // The listeners are cleared directly, while stopping the animation is handed to
        // AppContext.runOnUiOrBackground.
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                stopRotation();
            }
        });
    }
}
