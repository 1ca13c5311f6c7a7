/*
 * Builds the bottom-anchored ad card: a 60dp icon, a one-line title, a two-line description and a
 * 240x50dp action button, placed with RelativeLayout rules that point at sibling ids. alignMode
 * picks one of two arrangements once, at construction. Each child's id comes from its own hashCode
 * and is set before any rule refers to it.
 */
package com.ak.torch.core.loader.view.reward;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.base.image.ImageManager;
import com.ak.torch.images.IconBitmaps;

import static com.ak.base.utils.ImageUtils.dpToPx;

public final class RewardCardLayout extends RelativeLayout {

    /**
     * Only read by isRightAligned; 0 and 11 select the side-by-side arrangement, every other value
     * the stacked one.
     */
    private int alignMode;
    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    private Button actionButton;

    public RewardCardLayout(Context context, int alignMode, String iconUrl, String title, String desc, String btnText) {
        super(context);
        this.alignMode = alignMode;

        iconView = new ImageView(getContext());
        iconView.setId(iconView.hashCode());
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams params0 = new LayoutParams(dpToPx(60), dpToPx(60));
        iconView.setLayoutParams(params0);
        ImageManager.display(iconUrl, iconView);
        addView(iconView);

        setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));
        setBackgroundColor(Color.parseColor("#B2000000"));

        actionButton = new Button(getContext());
        actionButton.setText(btnText);
        actionButton.setBackgroundDrawable(IconBitmaps.actionButton);
        // Not clickable, so the button does not consume touches and taps on it pass to the card.
        actionButton.setClickable(false);
        actionButton.setId(actionButton.hashCode());
        LayoutParams params4 = new LayoutParams(dpToPx(240), dpToPx(50));
        actionButton.setTextColor(Color.WHITE);
        actionButton.setTextSize(22);
        // Side-by-side puts the button at the right edge, vertically centered. Stacked centers it
        // horizontally below the icon with 30dp above and 15dp below.
        if (isRightAligned()) {
            params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params4.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params4.setMargins(0, dpToPx(30), 0, dpToPx(15));
            params4.addRule(RelativeLayout.BELOW, iconView.getId());
        }

        actionButton.setLayoutParams(params4);
        addView(actionButton);

        titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(22);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setId(titleView.hashCode());
        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        if (isRightAligned()) {
            // The button's id is already set, so this LEFT_OF rule resolves; it bounds the title's
            // width so the ellipsis appears before the text reaches the button.
            params1.addRule(RelativeLayout.LEFT_OF, actionButton.getId());
        }
        params1.setMargins(dpToPx(8), 0, dpToPx(8), 0);
        titleView.setLayoutParams(params1);
        addView(titleView);

        descView = new TextView(getContext());
        descView.setText(desc);
        descView.setTextColor(Color.WHITE);
        descView.setTextSize(15);
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        // Sits under the title and beside the icon; in the stacked arrangement only the card's
        // padding bounds it on the right.
        params2.addRule(RelativeLayout.BELOW, titleView.getId());
        if (isRightAligned()) {
            params2.addRule(RelativeLayout.LEFT_OF, actionButton.getId());
        }
        params2.setMargins(dpToPx(8), dpToPx(2), dpToPx(8), 0);
        descView.setLayoutParams(params2);
        addView(descView);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(params);
    }

    /**
     * For example, alignMode 11 returns true and 1 returns false.
     */
    private boolean isRightAligned() {
        return this.alignMode == 0 || this.alignMode == 11;
    }
}
