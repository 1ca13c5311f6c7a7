/*
 * Shows a fixed 43 by 43 centerIcon block centred in its parent RelativeLayout, and sends every
 * click and touch to the shared PlayerEventListener. The expanded flag is only stored and read
 * back through ControlView, and changing it does not change what the view draws.
 */
package com.ak.torch.videoplayer.controls;

import android.content.Context;
import android.widget.RelativeLayout;

import com.ak.torch.images.IconBitmaps;
import com.ak.torch.videoplayer.PlayerEventListener;
import com.ak.torch.videoplayer.util.DisplayUtils;

public final class CenterFocusView extends RelativeLayout implements ControlView {
    private boolean selected = false;

    public CenterFocusView(PlayerEventListener eventListener, Context context) {
        super(context);
        LayoutParams params = DisplayUtils.createSizedParams(43, 43);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        setLayoutParams(params);
        // The id is taken from hashCode so sibling views can anchor to it with RelativeLayout
        // rules; MoreButton places itself BELOW this view's id.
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
