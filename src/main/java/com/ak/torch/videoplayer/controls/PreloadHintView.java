/*
 * Shows the white 12sp preload hint to the left of the CountdownView from getDanmuView, matched to
 * its top and bottom. The CountdownView must already have its id set when this constructor runs.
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
 * “WIFI下预加载”提示信息控件
 */
public final class PreloadHintView extends TextView implements ControlView {
    public PreloadHintView(BeanComponent beanComponent, PlayerEventListener listener, Context context) {
        super(context);
        RelativeLayout.LayoutParams params = DisplayUtils.createWrapParams();
        CountdownView danmu = beanComponent.getDanmuView();
        // With no CountdownView, no rules apply, and the hint sits at the parent's top-left
        // corner.
        if (danmu != null) {
            params.addRule(RelativeLayout.LEFT_OF, danmu.getId());
            // Matching the top and bottom gives the hint the countdown's height, so CENTER gravity
            // lines the two texts up vertically.
            params.addRule(RelativeLayout.ALIGN_TOP, danmu.getId());
            params.addRule(RelativeLayout.ALIGN_BOTTOM, danmu.getId());
        }
        setLayoutParams(params);
        setText("WIFI下预加载");
        setTextSize(12);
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
