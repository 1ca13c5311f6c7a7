/*
 * Shows the elapsed play time, starting at 00:00, to the right of the SoundToggleView returned by
 * getClickArea and matched to its height. Its id in turn anchors ProgressBarView, so the
 * SoundToggleView, then this view, must exist before the progress bar is built.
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
 * 视频当前时间控件
 */
public final class CurrentTimeView extends TextView implements ControlView {
    public CurrentTimeView(BeanComponent beanComponent, PlayerEventListener listener, Context context) {
        super(context);
        // 左侧10dp，右侧8dp，竖直居中
        RelativeLayout.LayoutParams params = DisplayUtils.createWrapParams();
        SoundToggleView sound = beanComponent.getClickArea();
        // When getClickArea returns null, no relative rules are added, and the label falls to the
        // parent's top-left corner with only its margins applied.
        if (sound != null) {
            // The id is read here, at construction, so the SoundToggleView must already have its
            // id set before this constructor runs.
            params.addRule(RelativeLayout.RIGHT_OF, sound.getId());
            params.addRule(RelativeLayout.ALIGN_TOP, sound.getId());
            params.addRule(RelativeLayout.ALIGN_BOTTOM, sound.getId());
        }
        params.setMargins(DisplayUtils.dpToPx(10.0F), 0,
                DisplayUtils.dpToPx(8.0F), 0);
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
