/*
 * Shows the total video length, starting at 00:00, just left of the PlayPauseView returned by
 * getTipView and matched to its height. ProgressBarView uses this view's id as its right bound, so
 * this label has to exist before the bar is built.
 */
package com.ak.torch.videoplayer.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.torch.videoplayer.PlayerEventListener;
import com.ak.torch.videoplayer.model.BeanComponent;
import com.ak.torch.videoplayer.util.DisplayUtils;

/**
 * 视频时长控件
 */
public final class DurationView extends TextView implements ControlView {
    public DurationView(BeanComponent beanComponent, PlayerEventListener listener, Context context) {
        super(context);
        // 位于播放/暂停按钮左侧，左侧8dp，右侧10dp
        RelativeLayout.LayoutParams params = DisplayUtils.createWrapParams();
        PlayPauseView view = beanComponent.getTipView();
        // With a null PlayPauseView, no rules are added, and the label falls to the parent's
        // top-left corner.
        if (view != null) {
            // LEFT_OF together with ALIGN_TOP and ALIGN_BOTTOM gives the label the button's full
            // height, and gravity CENTER then centers the text vertically within it.
            params.addRule(RelativeLayout.LEFT_OF, view.getId());
            params.addRule(RelativeLayout.ALIGN_TOP, view.getId());
            params.addRule(RelativeLayout.ALIGN_BOTTOM, view.getId());
        }
        params.setMargins(DisplayUtils.dpToPx(8.0F), 0,
                DisplayUtils.dpToPx(10.0F), 0);
        setLayoutParams(params);
        setId(hashCode());
        setText("00:00");
        setTextSize(10);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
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
