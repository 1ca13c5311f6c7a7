/*
 * Builds the play/pause button in the bottom-right corner, whose icon follows the view's selected
 * state: unselected shows IconBitmaps.unselectedStateIcon and selected shows selectedStateIcon.
 * DurationView anchors itself to this view's id.
 */
package com.ak.torch.videoplayer.controls;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ak.torch.images.IconBitmaps;
import com.ak.torch.videoplayer.PlayerEventListener;
import com.ak.torch.videoplayer.util.DisplayUtils;

/**
 * 视频播放/暂停按钮
 */
public final class PlayPauseView extends ImageView implements ControlView {
    public PlayPauseView(PlayerEventListener listener, Context context) {
        super(context);
        // 右下角，上、右、下内边距11dp
        RelativeLayout.LayoutParams params = DisplayUtils.createSizedParams(31, 45);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(params);
        setId(hashCode());
        // There is no left padding and 11dp on the top, right and bottom, so with FIT_XY the icon
        // is stretched over the remaining area.
        setPadding(0, DisplayUtils.dpToPx(11.0F), DisplayUtils.dpToPx(11.0F), DisplayUtils.dpToPx(11.0F));
        setScaleType(ScaleType.FIT_XY);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The two state sets are mutually exclusive, so calling setSelected on this view switches
        // the icon.
        stateListDrawable.addState(new int[]{-android.R.attr.state_selected}, IconBitmaps.unselectedStateIcon);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, IconBitmaps.selectedStateIcon);
        setImageDrawable(stateListDrawable);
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
