/*
 * Shows a sound toggle at the parent's bottom-left whose picture follows the view's own selected
 * state: unselected shows soundOnIcon and selected shows soundOffIcon. A click flips the selected
 * state first and then forwards the same view to the PlayerEventListener, so the listener already
 * sees the new state. Touches go straight to the listener. The expanded flag is a separate field
 * and never drives the image.
 */
package com.ak.torch.videoplayer.controls;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ak.torch.images.IconBitmaps;
import com.ak.torch.videoplayer.PlayerEventListener;
import com.ak.torch.videoplayer.util.DisplayUtils;

/**
 * 声音开关
 */

public final class SoundToggleView extends ImageView implements View.OnClickListener, ControlView {
    /**
     * Separate from View.isSelected, which the click toggle and the icon use.
     */
    private boolean selected = false;
    /**
     * Stays null only if null was passed in; onClick checks it before forwarding.
     */
    private PlayerEventListener clickListener = null;

    public SoundToggleView(PlayerEventListener eventListener, Context context) {
        super(context);
        this.clickListener = eventListener;
        RelativeLayout.LayoutParams params = DisplayUtils.createSizedParams(31, 45);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.leftMargin = DisplayUtils.dpToPx(16);

        setLayoutParams(params);
        setId(hashCode());
        // Padding on the left, top and bottom but not the right shrinks the image inside the 31 by
        // 45 box, and FIT_XY stretches it over what remains.
        setPadding(DisplayUtils.dpToPx(11), DisplayUtils.dpToPx(11), 0, DisplayUtils.dpToPx(11));
        setScaleType(ScaleType.FIT_XY);
        StateListDrawable drawable = new StateListDrawable();
        // The minus sign means the state must be absent, so this entry matches any unselected
        // view. The two entries exclude each other, so their order does not change which icon
        // shows.
        drawable.addState(new int[]{-android.R.attr.state_selected}, IconBitmaps.soundOnIcon);
        drawable.addState(new int[]{android.R.attr.state_selected}, IconBitmaps.soundOffIcon);
        setImageDrawable(drawable);
        // The view handles its own clicks so it can flip the icon before passing the event on; the
        // event listener still gets touches directly.
        setOnClickListener(this);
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

    @Override
    public void onClick(final View v) {
        // Toggling before forwarding means a listener reading isSelected gets the new value. For
        // example, an unselected view becomes selected, shows soundOffIcon, and then reports the
        // click.
        setSelected(!isSelected());
        if (this.clickListener != null) {
            this.clickListener.onClick(v);
        }
    }
}
