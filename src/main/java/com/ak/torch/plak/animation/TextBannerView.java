/*
 * Lays out a text banner from ad material on a half-transparent black background. An optional
 * square logo sits on the left and an optional one-line button on the right. A vertical column
 * with title and description sits between them. The constructor reads title, logo, desc and
 * btntext from the material's JSON and adds a view only for each non-empty value. loadLogo must be
 * called afterwards to fetch the image into the logo view.
 */
package com.ak.torch.plak.animation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.base.image.ImageManager;
import com.ak.base.utils.ImageUtils;
import com.ak.torch.base.c.AdMaterial;

public final class TextBannerView extends RelativeLayout {

    private String title;
    private String logoUrl;
    private String desc;
    private String buttonText;
    private AdMaterial info;

    private TextView titleView;
    private TextView descView;
    private TextView buttonView;
    private ImageView logoView;

    public TextBannerView(Context context, AdMaterial info, int showHeight) {
        super(context);
        this.info = info;

        // 标题
        title = this.info.toJson(true).optString("title");
        // 图标地址
        logoUrl = this.info.toJson(true).optString("logo");
        // 描述
        desc = this.info.toJson(true).optString("desc");
        // 按钮文字
        buttonText = this.info.toJson(true).optString("btntext");

        // 创建控件
        if (info != null) {
            setBackgroundColor(Color.parseColor("#7F000000"));// 设置半透明

            if (!TextUtils.isEmpty(logoUrl)) {
                // The logo square's side is showHeight minus 10 px; with the 133 px height
                // BannerAdView passes for width 1080, it is 123 px.
                RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(showHeight - 10, showHeight - 10);
                logoLayoutParams.leftMargin = ImageUtils.dpToPx(15);
                logoLayoutParams.topMargin = ImageUtils.dpToPx(15);
                logoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                logoView = new ImageView(context);
                // hashCode serves as the view id so the text column can be placed against the logo
                // and button with RIGHT_OF and LEFT_OF.
                logoView.setId(logoView.hashCode());
                logoView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                logoView.setLayoutParams(logoLayoutParams);
                addView(logoView);
            }

            if (!TextUtils.isEmpty(buttonText)) {
                // Button text is cut to its first four characters, so "Download" becomes "Down".
                if (buttonText.length() > 4) {
                    buttonText = buttonText.substring(0, 4);
                }
                RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(ImageUtils.dpToPx(65), ImageUtils.dpToPx(25));
                buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // This margin is 70 raw pixels, while the other sizes here go through dpToPx.
                buttonLayoutParams.rightMargin = 70;
                GradientDrawable drawable = new GradientDrawable();
                // With a zero-width stroke and the same fill colour, the button is a solid block
                // with 2 dp rounded corners.
                drawable.setStroke(0, Color.parseColor("#4B8DE0"));
                drawable.setColor(Color.parseColor("#4B8DE0"));
                buttonView = new TextView(context);
                drawable.setCornerRadius(ImageUtils.dpToPx(2));
                buttonView.setText(buttonText);
                buttonView.setSingleLine();
                buttonView.setTextSize(13);
                buttonView.setGravity(Gravity.CENTER);
                buttonView.setId(buttonView.hashCode());
                buttonView.setTextColor(Color.WHITE);
                buttonView.setBackgroundDrawable(drawable);
                buttonView.setLayoutParams(buttonLayoutParams);
                addView(buttonView);
            }

            // The text column fills the space between logo and button. RIGHT_OF and LEFT_OF are
            // added only for views that exist, so without one the column stretches to that edge of
            // the banner.
            RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if (logoView != null) {
                textLayoutParams.addRule(RelativeLayout.RIGHT_OF, logoView.getId());
            }
            if (buttonView != null) {
                textLayoutParams.addRule(RelativeLayout.LEFT_OF, buttonView.getId());
            }
            // The column is centred vertically, like the logo and button, so all three line up on
            // the banner's middle.
            textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            textLayoutParams.leftMargin = ImageUtils.dpToPx(20);
            textLayoutParams.rightMargin = ImageUtils.dpToPx(10);
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(textLayoutParams);//文字区域

            if (!TextUtils.isEmpty(title)) {
                RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                titleView = new TextView(context);
                titleView.setText(title);
                titleView.setId(titleView.hashCode());
                titleView.setTextSize(15);
                titleView.setTextColor(Color.WHITE);
                titleView.setSingleLine();
                titleView.setEllipsize(TextUtils.TruncateAt.END);//文本多以省略号显示
                titleView.setLayoutParams(titleLayoutParams);//标题
                linearLayout.addView(titleView);
            }

            if (!TextUtils.isEmpty(desc)) {
                RelativeLayout.LayoutParams descLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (titleView != null) {
                    descLayoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
                }
                descView = new TextView(context);
                descView.setText(desc);
                descView.setTextColor(Color.WHITE);
                descView.setTextSize(13);
                descView.setSingleLine();
                descView.setEllipsize(TextUtils.TruncateAt.END);//文本多以省略号显示
                descView.setLayoutParams(descLayoutParams);//描述
                linearLayout.addView(descView);
            }

            addView(linearLayout);
        }
    }

    /**
     * This loads only when a logo URL was read, the same condition under which logoView was
     * created, so logoView is non-null here.
     */
    public void loadLogo() {
        if (!TextUtils.isEmpty(logoUrl)) {
            ImageManager.display(logoUrl, logoView);
        }
    }
}
