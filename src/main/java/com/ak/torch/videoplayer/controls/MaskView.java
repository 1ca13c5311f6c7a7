/*
 * A transparent view sized to fill its parent that catches clicks and touches over that area and
 * hands them to the PlayerEventListener.
 */
package com.ak.torch.videoplayer.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ak.torch.videoplayer.PlayerEventListener;
import com.ak.torch.videoplayer.util.DisplayUtils;

/**
 * 透明遮罩层控件
 */
public final class MaskView extends View implements ControlView {
    public MaskView(PlayerEventListener listener, Context context) {
        super(context);
        RelativeLayout.LayoutParams params = DisplayUtils.createWrapParams();
        // The wrap params are overridden to MATCH_PARENT in both directions, so the mask spans the
        // whole parent.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
        setId(hashCode());
        setBackgroundColor(Color.TRANSPARENT);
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
