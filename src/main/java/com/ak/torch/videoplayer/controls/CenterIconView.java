/*
 * Shows a 43 by 43 centerIcon block centred in its parent RelativeLayout, and forwards its clicks
 * and touches to the shared PlayerEventListener. The expanded flag is stored for ControlView and
 * has no effect on drawing.
 */
package com.ak.torch.videoplayer.controls;

import android.content.Context;
import android.widget.RelativeLayout;

import com.ak.torch.images.IconBitmaps;
import com.ak.torch.videoplayer.PlayerEventListener;
import com.ak.torch.videoplayer.util.DisplayUtils;

public final class CenterIconView extends RelativeLayout implements ControlView {
    private boolean selected = false;

    public CenterIconView(PlayerEventListener eventListener, Context context) {
        super(context);
        LayoutParams params = DisplayUtils.createSizedParams(43, 43);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        setLayoutParams(params);
        // Using hashCode as the id lets sibling views refer to this one in RelativeLayout rules.
        setId(hashCode());
        setBackgroundDrawable(IconBitmaps.centerIcon);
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
