/*
 * Builds an 80dp-wide pill-shaped text badge pinned to the parent's top-right corner, and lets
 * text be set through a runnable instead of directly on the caller's thread.
 */
package com.ak.torch.core.loader.view.reward;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.base.context.AppContext;

import static com.ak.base.utils.ImageUtils.dpToPx;

public final class RewardTextView extends TextView {

    public RewardTextView(Context context) {
        super(context);

        setTextColor(Color.WHITE);
        setPadding(dpToPx(15), dpToPx(5), dpToPx(15), dpToPx(5));
        setTextSize(15);
        setGravity(Gravity.CENTER);

        // Width is fixed at 80dp, so longer text wraps inside it rather than widening the badge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(80), RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, dpToPx(15), dpToPx(15), 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(params);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#B2000000"));
        gd.setCornerRadius(50);
        setBackgroundDrawable(gd);
    }

    /**
     * 设置显示的文本
     */
    public final void setTextOnUiThread(final String text) {
        // The text parameter is final so the runnable can capture it; setText runs whenever
        // AppContext.runOnUiOrBackground runs the runnable.
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                RewardTextView.this.setText(text);
            }
        });
    }

}
