/*
 * Builds a rounded, semi-transparent text button labelled 查看更多, centred horizontally and, when the
 * bean has a volume view, placed just below it. Clicks and touches go to the shared
 * PlayerEventListener, and the expanded flag is only stored for ControlView.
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
 * 查看更多按钮
 */

public final class MoreButton extends TextView implements ControlView {
    private boolean selected = false;

    public MoreButton(final BeanComponent bean, final PlayerEventListener eventListener, Context context) {
        super(context);
        RelativeLayout.LayoutParams params = DisplayUtils.createWrapParams();
        CenterFocusView volumeView;
        // The BELOW rule relies on the CenterFocusView already having its id, which it sets from
        // hashCode in its constructor. With no volume view there is no vertical rule, so the
        // button sits at the parent's top plus the 10 dp margin.
        if ((volumeView = bean.getVolumeView()) != null) params.addRule(RelativeLayout.BELOW, volumeView.getId());
        params.setMargins(0, DisplayUtils.dpToPx(10), 0, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        setLayoutParams(params);
        // Padding is passed as raw pixels, while the top margin above goes through dpToPx.
        setPadding(15, 10, 15, 10);
        setText("查看更多");
        setTextSize(14);
        setTextColor(Color.WHITE);
        GradientDrawable drawable = new GradientDrawable();
        // The colour string is ARGB: alpha 0x99 over a dark grey, so the video stays partly
        // visible behind the label.
        drawable.setColor(Color.parseColor("#99373737"));
        drawable.setCornerRadius(10);
        setBackgroundDrawable(drawable);
        setOnClickListener(eventListener);
        setOnTouchListener(eventListener);
    }

    @Override
    public boolean isExpanded() {
        return this.selected;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.selected = expanded;
    }
}
