/*
 * A transparent layer over the whole player that sends touches, clicks and key events to the
 * PlayerEventListener. Unlike the other controls, it does not implement ControlView.
 */
package com.ak.torch.videoplayer.controls;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.ak.base.context.AppContext;
import com.ak.torch.videoplayer.PlayerEventListener;
import com.ak.torch.videoplayer.util.DisplayUtils;

/**
 * 覆盖整个播放器，以捕获全部触屏事件的布局
 */
public final class TouchOverlayLayout extends RelativeLayout {
    public TouchOverlayLayout(PlayerEventListener listener, Context context) {
        super(context);
        setLayoutParams(DisplayUtils.createMatchParentParams());
        setBackgroundColor(Color.TRANSPARENT);
        setOnTouchListener(listener);
        setOnClickListener(listener);
        // Key events are delivered to the focused view, so the layout must be focusable, in touch
        // mode as well, for its key listener to receive them.
        setFocusableInTouchMode(true);
        setFocusable(true);
        setOnKeyListener(listener);
    }

    public void release() {
        // Clears the listeners and touch-mode focusability, then removes any children through
        // AppContext.runOnUiOrBackground.
        setOnClickListener(null);
        setOnTouchListener(null);
        setFocusableInTouchMode(false);
        setOnKeyListener(null);
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                removeAllViewsInLayout();
            }
        });
    }
}
