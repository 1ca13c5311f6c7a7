/*
 * Shows the centered 16sp loading text. LoadingView reads this view's id to sit on its left, so
 * this view must be created before LoadingView for the two to line up.
 */
package com.ak.torch.videoplayer.controls;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.torch.videoplayer.PlayerEventListener;
import com.ak.torch.videoplayer.util.DisplayUtils;

/**
 * “正在加载”控件
 *
 */
public final class LoadingTextView extends TextView implements ControlView {
    public LoadingTextView(PlayerEventListener listener, Context context) {
        super(context);
        RelativeLayout.LayoutParams params = DisplayUtils.createWrapParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
        // LoadingView passes this id to its LEFT_OF rule.
        setId(hashCode());
        setText("正在加载中");
        setTextSize(16);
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
