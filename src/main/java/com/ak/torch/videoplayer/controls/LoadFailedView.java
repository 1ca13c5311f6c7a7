/*
 * Shows the centered white 14sp load-failure message, and forwards clicks and touches to the
 * PlayerEventListener; RetryView places itself below this view's id.
 */
package com.ak.torch.videoplayer.controls;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.torch.videoplayer.PlayerEventListener;
import com.ak.torch.videoplayer.util.DisplayUtils;

/**
 * 视频加载失败控件
 */
public final class LoadFailedView extends TextView implements ControlView {
    public LoadFailedView(PlayerEventListener listener, Context context) {
        super(context);
        setLayoutParams(DisplayUtils.createMatchParentParams());
        // The match-parent params set just above are replaced here, so only these centered wrap
        // params take effect.
        RelativeLayout.LayoutParams params = DisplayUtils.createWrapParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
        setId(hashCode());
        setText("视频加载失败");
        setTextSize(14);
        setTextColor(Color.WHITE);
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
