/*
 * Builds the white 14sp view-more button pinned to the parent's right edge, forwarding clicks and
 * touches to the PlayerEventListener.
 */
package com.ak.torch.videoplayer.controls;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.torch.videoplayer.PlayerEventListener;
import com.ak.torch.videoplayer.util.DisplayUtils;

/**
 * “查看更多”按钮
 */
public final class MoreView extends TextView implements ControlView {
    public MoreView(PlayerEventListener listener, Context context) {
        super(context);
        RelativeLayout.LayoutParams params = DisplayUtils.createWrapParams();
        // With no vertical rule, RelativeLayout keeps the button at the top edge.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(params);
        // 8dp of padding on every side enlarges the tappable area around the text.
        setPadding(DisplayUtils.dpToPx(8.0F), DisplayUtils.dpToPx(8.0F),
                DisplayUtils.dpToPx(8.0F), DisplayUtils.dpToPx(8.0F));
        setText("查看更多");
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
