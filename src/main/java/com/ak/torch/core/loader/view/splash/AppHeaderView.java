/*
 * Builds, entirely in code, a white header strip that shows the running app's own icon beside a
 * one-line title and an optional one-line description, with the whole row centred in the header.
 * Every child view is created with the context from AppContext, not the constructor's context,
 * which is used only for the layout itself. The view sets its own id so that sibling views in a
 * RelativeLayout can be positioned against it.
 */
package com.ak.torch.core.loader.view.splash;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.base.context.AppContext;
import com.ak.base.utils.ImageUtils;
import com.ak.base.utils.PackageUtils;

/**
 * 创建APP头视图
 * 采用纯编码方式，一共两个TextView，一个ImageView
 */
public final class AppHeaderView extends RelativeLayout {
    public AppHeaderView(Context context, String title, String desc) {
        super(context);
        try {
            this.setBackgroundColor(Color.parseColor("#ffffff"));
            // The view's hashCode becomes its id so that NativeSplashController can place the ad
            // content ABOVE this header by id.
            this.setId(this.hashCode());
            LinearLayout wrapLayout = new LinearLayout(AppContext.getContext());
            wrapLayout.setOrientation(LinearLayout.HORIZONTAL);
            wrapLayout.setGravity(Gravity.CENTER_VERTICAL);

            // Looks up the icon of the app's own package. If NameNotFoundException is thrown, the
            // catch below ends construction silently, leaving only the white background and the
            // id, with no children added.
            Drawable appIcon = AppContext.getContext().getPackageManager().getApplicationIcon(AppContext.getContext().getPackageName());

            ImageView appIconView = new ImageView(AppContext.getContext());
            appIconView.setScaleType(ImageView.ScaleType.FIT_XY);
            appIconView.setImageDrawable(appIcon);
            // The icon is a fixed 60dp square, and FIT_XY stretches the drawable to fill that box
            // whatever its aspect ratio.
            wrapLayout.addView(appIconView, new LayoutParams(ImageUtils.dpToPx(60.0F), ImageUtils.dpToPx(60.0F)));

            LinearLayout infoLayout = new LinearLayout(AppContext.getContext());
            infoLayout.setOrientation(LinearLayout.VERTICAL);
            infoLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            TextView titleTV = new TextView(AppContext.getContext());
            // A null or empty title falls back to the app name from PackageUtils for this package,
            // so the title row is always present.
            titleTV.setText(TextUtils.isEmpty(title)
                    ? PackageUtils.getAppName(AppContext.getContext().getPackageName())
                    : title);
            titleTV.setTextColor(Color.parseColor("#333333"));
            titleTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            // The title is held to one line and long text is cut with an ellipsis at the end; the
            // description below follows the same rule.
            titleTV.setMaxLines(1);
            titleTV.setEllipsize(TextUtils.TruncateAt.END);
            infoLayout.addView(titleTV);

            // The description row is created only for non-empty text, so without a desc the info
            // column holds just the title.
            if (!TextUtils.isEmpty(desc)) {
                TextView descTV = new TextView(AppContext.getContext());
                descTV.setText(desc);
                descTV.setTextColor(Color.parseColor("#A8A8A8"));
                descTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                descTV.setMaxLines(1);
                descTV.setEllipsize(TextUtils.TruncateAt.END);
                infoLayout.addView(descTV);
            }

            LayoutParams infoRLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 20 is raw pixels, unlike the icon size, which is converted from dp.
            infoRLP.leftMargin = 20;
            wrapLayout.addView(infoLayout, infoRLP);

            LayoutParams wrapRLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // CENTER_IN_PARENT centres the icon-and-text row both ways; the header's own size
            // comes from the layout params its parent passes when adding it.
            wrapRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            wrapRLP.setMargins(20, 0, 20, 0);
            this.addView(wrapLayout, wrapRLP);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }
}
