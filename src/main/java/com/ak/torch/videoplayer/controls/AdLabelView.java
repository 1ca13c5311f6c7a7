/*
 * Builds the small ad label for the player's bottom-right corner: a half-transparent, rounded
 * black box with white 9sp text. It forwards clicks and touches to the shared PlayerEventListener.
 * The expanded flag is only stored and returned, and the visibility methods of ControlView are met
 * by those inherited from View.
 */
package com.ak.torch.videoplayer.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.torch.videoplayer.PlayerEventListener;
import com.ak.torch.videoplayer.util.DisplayUtils;

/**
 * 右下角“广告”标签控件
 *
 */
public final class AdLabelView extends TextView implements ControlView {
    public AdLabelView(PlayerEventListener listener, Context context) {
        super(context);
        // 右下角，距右、下10dp
        RelativeLayout.LayoutParams params = DisplayUtils.createWrapParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(0, 0,
                DisplayUtils.dpToPx(10.0F), DisplayUtils.dpToPx(10.0F));
        setLayoutParams(params);
        // Gives the label a view id so that sibling views in the same RelativeLayout can be
        // positioned relative to it.
        setId(hashCode());
        // These padding values are raw pixels, unlike the margins above, which are converted from
        // dp.
        setPadding(10, 4, 10, 4);
        setText("广告");
        setTextColor(Color.WHITE);
        setTextSize(9);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(10);
        gradientDrawable.setColor(Color.BLACK);
        // An alpha of 128 out of 255 makes the black background about half opaque.
        gradientDrawable.setAlpha(128);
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
