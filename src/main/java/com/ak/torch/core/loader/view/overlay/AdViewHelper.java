/*
 * Static helpers that add overlay controls to a RelativeLayout ad view: a top-right rounded button
 * inside a larger tappable wrapper, a bottom-left single-line title label, and a 20dp bottom-right
 * corner icon. styleTextView gives both text views the same translucent dark background and
 * returns its GradientDrawable so each caller can set its own corner shape. Sizes are turned from
 * dp into pixels with the display metrics of the AppContext context, so results depend on device
 * density.
 */
package com.ak.torch.core.loader.view.overlay;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.base.context.AppContext;
import com.ak.base.utils.ScreenUtils;

public final class AdViewHelper {

    public static TextView attachTextButton(RelativeLayout rl, final TextView textView, boolean readMore) {
        int buttonWidth;
        int buttonHeight;
        int textSize;
        int textMargin;
        // readMore gives an 18x18dp button with 4dp margins, otherwise 50x18dp with 8dp. textSize
        // works as a margin and padding floor, not a font size.
        if (readMore) {
            buttonWidth = dpToPx(18.0f);
            buttonHeight = dpToPx(18.0f);
            textSize = dpToPx(4.0f);
            textMargin = dpToPx(4.0f);
        } else {
            buttonWidth = dpToPx(50.0f);
            buttonHeight = dpToPx(18.0f);
            textSize = dpToPx(8.0f);
            textMargin = dpToPx(8.0f);
        }
        double buttonY;
        // 按屏幕尺寸扩大按钮外层的可点击区域
        if (ScreenUtils.getOrientation() == 1) {
            // In orientation 1 the 14px padding scales with the short side over 720, otherwise
            // with the long side over 1080. At density 3 with a 1080 short side: max(24, 21) = 24.
            buttonY = Math.max(textSize, 14 * (ScreenUtils.getShortSide() / 720.0));
        } else {
            buttonY = Math.max(textSize, 14 * (ScreenUtils.getLongSide() / 1080.0));
        }

        // The wrapper adds buttonY on every side, truncated to int. Example: 150px + 2*24 = 198px
        // wide.
        int buttonNewWidth = (int) (buttonWidth + 2 * buttonY);
        int buttonNewHeight = (int) (buttonHeight + 2 * buttonY);


        RelativeLayout readMoreLayout = new RelativeLayout(AppContext.getContext());
        RelativeLayout.LayoutParams lpReadButton = new RelativeLayout.LayoutParams(buttonNewWidth, buttonNewHeight);
        lpReadButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpReadButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rl.addView(readMoreLayout, lpReadButton);

        // A tap anywhere in the larger wrapper is forwarded through performClick, so the click
        // handler stays on textView itself.
        readMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView.performClick();
            }
        });

        GradientDrawable gd = styleTextView(textView, true);
        // A 9dp radius is half the 18dp button height, which gives rounded pill ends.
        gd.setCornerRadius(dpToPx(9));

        RelativeLayout.LayoutParams lpReadMore = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        lpReadMore.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpReadMore.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // buttonY is at least textSize, and textMargin equals textSize in both branches. So the
        // button plus its margins always fits inside the wrapper.
        lpReadMore.setMargins(textSize, textMargin, textSize, textMargin);
        readMoreLayout.addView(textView, lpReadMore);

        return textView;
    }

    public static TextView attachTitleLabel(RelativeLayout rl, final TextView titleLabel) {
        GradientDrawable gd = styleTextView(titleLabel, false);

        titleLabel.setSingleLine(true);
        titleLabel.setGravity(Gravity.LEFT);
        titleLabel.setEllipsize(TextUtils.TruncateAt.END);

        // GradientDrawable takes x,y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so only the top-right corner is rounded, by 6dp.
        gd.setCornerRadii(new float[]{
                0.0f, 0.0f,
                dpToPx(6.0f), dpToPx(6.0f),
                0.0f, 0.0f,
                0.0f, 0.0f});

        RelativeLayout.LayoutParams lpTitleLabel = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpTitleLabel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lpTitleLabel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl.addView(titleLabel, lpTitleLabel);

        return titleLabel;
    }

    public static ImageView attachCornerIcon(RelativeLayout rl, ImageView cornerIcon) {
        RelativeLayout.LayoutParams lpCornerIcon = new RelativeLayout.LayoutParams(
                dpToPx(20.0f),
                dpToPx(20.0f));
        lpCornerIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpCornerIcon.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // These margins are raw pixels, unlike the dp-based icon size, so the gap shrinks visually
        // on denser screens.
        lpCornerIcon.rightMargin = 20;
        lpCornerIcon.bottomMargin = 20;
        rl.addView(cornerIcon, lpCornerIcon);

        return cornerIcon;
    }

    private static GradientDrawable styleTextView(TextView textView, boolean white) {
        GradientDrawable gd = new GradientDrawable();
        // A zero-width stroke draws no visible border. The background is #333333 at 0x66 alpha,
        // which is about 40% opaque.
        gd.setStroke(0, Color.parseColor("#66333333"));
        gd.setColor(Color.parseColor("#66333333"));
        // setBackground exists from API 16. Older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackground(gd);
        } else {
            textView.setBackgroundDrawable(gd);
        }
        textView.setGravity(Gravity.CENTER);

        if (white) {
            // setTextSize with one argument is in sp. The padding below is in raw pixels.
            textView.setTextSize(12);
            textView.setTextColor(Color.parseColor("#fdfeff"));
        } else {
            textView.setTextSize(7);
            textView.setTextColor(Color.parseColor("#B5FFFFFF"));
        }
        textView.setPadding(15, 2, 15, 2);
        return gd;
    }

    /**
     * 安卓dp转px
     *
     * @param dp dp值大小
     * @return px值大小
     */
    private static int dpToPx(float dp) {
        // The cast truncates: 18dp at density 2.75 gives 49.5, which becomes 49.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                AppContext.getContext().getResources().getDisplayMetrics());
    }
}
