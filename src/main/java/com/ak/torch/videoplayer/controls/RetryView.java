/*
 * Builds the rounded retry button shown under the load-failure message, horizontally centered with
 * a 10dp gap. It relies on the LoadFailedView from getReplayButton already having its id, and
 * forwards clicks and touches to the PlayerEventListener.
 */
package com.ak.torch.videoplayer.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.torch.videoplayer.PlayerEventListener;
import com.ak.torch.videoplayer.model.BeanComponent;
import com.ak.torch.videoplayer.util.DisplayUtils;

/**
 * 重试按钮控件
 */
public final class RetryView extends TextView implements ControlView {
    public RetryView(BeanComponent beanComponent, PlayerEventListener listener, Context context) {
        super(context);
        RelativeLayout.LayoutParams params = DisplayUtils.createWrapParams();
        LoadFailedView error = beanComponent.getReplayButton();
        // With no LoadFailedView, the button is only centered horizontally and sits at the top of
        // the parent, 10dp down.
        if (error != null) {
            params.addRule(RelativeLayout.BELOW, error.getId());
        }
        // 水平居中
        // 距“视频加载失败”10dp, 水平居中
        params.setMargins(0, DisplayUtils.dpToPx(10.0F), 0, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        setLayoutParams(params);
        // The padding here and the corner radius below are raw pixels, not dp.
        setPadding(15, 10, 15, 10);
        setText("点击重试");
        setTextSize(14);
        setTextColor(Color.WHITE);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#99373737"));
        gradientDrawable.setCornerRadius(10);
        setBackgroundDrawable(gradientDrawable);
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
