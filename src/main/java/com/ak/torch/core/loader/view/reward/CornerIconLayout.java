/*
 * Builds a rounded dark badge pinned to the parent's top-left corner with a 15dp margin, holding
 * one 15dp corner icon inside 8dp of padding.
 */
package com.ak.torch.core.loader.view.reward;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ak.torch.images.IconBitmaps;

import static com.ak.base.utils.ImageUtils.dpToPx;

public final class CornerIconLayout extends RelativeLayout {

    public CornerIconLayout(Context context) {
        super(context);

        ImageView cornerIcon = new ImageView(getContext());
        cornerIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        cornerIcon.setLayoutParams(new LayoutParams(dpToPx(15), dpToPx(15)));
        cornerIcon.setImageDrawable(IconBitmaps.cornerIcon);
        addView(cornerIcon);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.setMargins(dpToPx(15), dpToPx(15), 0, 0);
        setLayoutParams(params);
        setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#B2000000"));
        // The radius is in pixels; at density 3 the badge is 31dp = 93px across, so a 100px radius
        // is clamped and the badge draws as a circle.
        gd.setCornerRadius(100);
        setBackgroundDrawable(gd);
        // Starts GONE, so it takes no layout space until it is set visible.
        setVisibility(View.GONE);
    }

}
