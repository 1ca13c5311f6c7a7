/*
 * Shows a fixed-size countdown label in the player's top-right corner, starting with the text 3s
 * in white, 12sp and centered. PreloadHintView anchors itself to this view's id, so this view must
 * be built first for that rule to apply.
 */
package com.ak.torch.videoplayer.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.torch.videoplayer.PlayerEventListener;
import com.ak.torch.videoplayer.util.DisplayUtils;

/**
 * 右上角倒计时控件
 */
public final class CountdownView extends TextView implements ControlView {
    public CountdownView(PlayerEventListener listener, Context context) {
        super(context);
        // 右侧10dp,距顶10dp
        RelativeLayout.LayoutParams params = DisplayUtils.createSizedParams(39, 23);
        // Only ALIGN_PARENT_RIGHT is set: RelativeLayout puts a child with no vertical rule at the
        // top edge, and the top margin keeps it 10dp down.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(DisplayUtils.dpToPx(10.0F), DisplayUtils.dpToPx(10.0F),
                DisplayUtils.dpToPx(10.0F), 0);
        setLayoutParams(params);
        // PreloadHintView reads this id to place itself to the left of the label.
        setId(hashCode());
        setText("3s");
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
