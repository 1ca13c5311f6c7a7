/*
 * A full-size RelativeLayout whose background can be swapped at runtime through applyBackground.
 * Clicks and touches go to the PlayerEventListener, and expanded is a plain stored flag.
 */
package com.ak.torch.videoplayer.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.ak.base.context.AppContext;
import com.ak.torch.videoplayer.PlayerEventListener;
import com.ak.torch.videoplayer.util.DisplayUtils;

/**
 * 显示指定背景图片的布局
 *
 */
public final class BackgroundLayout extends RelativeLayout implements ControlView {
    public BackgroundLayout(PlayerEventListener listener, Context context) {
        super(context);
        setLayoutParams(DisplayUtils.createMatchParentParams());
        setOnClickListener(listener);
        setOnTouchListener(listener);
    }

    public void applyBackground(final Drawable background) {
        // The drawable is applied inside a Runnable handed to AppContext.runOnUiOrBackground, so
        // it takes effect whenever that helper runs it; background is final so that the Runnable
        // can capture it.
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                setBackgroundDrawable(background);
            }
        });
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
}
