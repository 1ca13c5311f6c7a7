/*
 * A wrap-sized RelativeLayout centered in its parent that serves as a container, forwarding clicks
 * and touches to the PlayerEventListener; its only state is the expanded flag, which is stored and
 * returned.
 */
package com.ak.torch.videoplayer.controls;

import android.content.Context;
import android.widget.RelativeLayout;

import com.ak.torch.videoplayer.PlayerEventListener;
import com.ak.torch.videoplayer.util.DisplayUtils;

/**
 * 播放器中心布局
 *
 */
public final class CenterLayout extends RelativeLayout implements ControlView {
    public CenterLayout(PlayerEventListener listener, Context context) {
        super(context);
        RelativeLayout.LayoutParams params = DisplayUtils.createWrapParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
        setOnClickListener(listener);
        setOnTouchListener(listener);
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
