/*
 * Builds a small single-line ad label whose maximum width is derived from a SoundToggleLayout, so
 * the two can share a row; text longer than that width is cut with an ellipsis at the end.
 */
package com.ak.torch.core.loader.view.reward;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import static com.ak.base.utils.ImageUtils.dpToPx;

@SuppressLint("AppCompatCustomView")
public final class AdLabelView extends TextView {
    public AdLabelView(Context context, SoundToggleLayout layout) {
        super(context);

        setTextSize(11);
        setTextColor(Color.WHITE);
        setPadding(dpToPx(5), dpToPx(3), dpToPx(5), dpToPx(3));
        setGravity(Gravity.LEFT);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The toggle is measured with UNSPECIFIED specs to get its natural width, which is
        // subtracted along with 30dp from the screen width; e.g. a 1080px screen, a 300px toggle
        // and density 3 give 1080 - (300 + 90) = 690px.
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setMaxWidth(screenWidth - (layout.getMeasuredWidth() + dpToPx(30)));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
        setLayoutParams(params);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#66818181"));
        gd.setCornerRadius(10);
        setBackgroundDrawable(gd);
    }

}
