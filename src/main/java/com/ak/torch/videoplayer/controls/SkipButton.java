/*
 * Builds a 39 by 23 outlined text button labelled 跳过, pinned to the parent's right edge with 10 dp
 * margins on the left, top and right. Clicks and touches go to the shared PlayerEventListener. Its
 * id, taken from hashCode, lets other views be placed against it.
 */
package com.ak.torch.videoplayer.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.torch.videoplayer.PlayerEventListener;
import com.ak.torch.videoplayer.util.DisplayUtils;

/**
 * 跳过按钮
 */

public final class SkipButton extends TextView implements ControlView {
    /**
     * Kept only for ControlView callers; it never affects how the button is drawn.
     */
    private boolean selected = false;

    public SkipButton(PlayerEventListener eventListener, Context context) {
        super(context);
        RelativeLayout.LayoutParams params = DisplayUtils.createSizedParams(39, 23);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The bottom margin stays 0 because the button is aligned only by its top and right edges.
        params.setMargins(DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(10), 0);

        setLayoutParams(params);
        setId(hashCode());
        setText("跳过");
        setTextSize(12);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // No fill colour is set, so only the 2 pixel white stroke and the rounded outline are
        // drawn over the video.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(10);
        drawable.setStroke(2, Color.WHITE);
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
