/*
 * Builds a vertical tile showing one ad: a 60dp icon, a single-line title and a small outlined
 * download label, all created in the constructor and filled by bindAd. bindAd also attaches touch
 * listeners that record where the latest press and release happened, and the two getters expose
 * those points.
 */
package com.ak.torch.plak.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ak.base.image.ImageManager;
import com.ak.base.utils.ImageUtils;
import com.ak.base.utils.IdGenerator;
import com.ak.torch.core.ad.TorchNativeAd;

import org.json.JSONObject;

public final class AppItemView extends LinearLayout {
    /**
     * Coordinates of the latest ACTION_DOWN on any of the three child views, relative to that
     * view; null until the first touch.
     */
    private Point downPoint;
    public ImageView icon;

    public TextView downloadButton;

    public TextView title;
    private Point upPoint;

    public AppItemView(Context context) {
        super(context);

        setPadding(
            ImageUtils.dpToPx(8),
            ImageUtils.dpToPx(10),
            ImageUtils.dpToPx(8),
            0);

        // icon
        icon = new ImageView(getContext());
        icon.setId(IdGenerator.nextId());
        icon.setTag("item_icon");
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams lp = new LayoutParams(
            ImageUtils.dpToPx(60), ImageUtils.dpToPx(60));
        addView(icon, lp);

        // title
        title = new TextView(getContext());
        title.setId(IdGenerator.nextId());
        title.setTag("item_name");
        title.setTextColor(0xff2a2a2a);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setPadding(
            0, ImageUtils.dpToPx(4), 0, ImageUtils.dpToPx(4));
        title.setSingleLine();
        title.setGravity(Gravity.CENTER);
        title.setEllipsize(TextUtils.TruncateAt.END);
        // Fixed 70dp width, slightly wider than the 60dp icon, so a long name is cut with an
        // ellipsis on one line instead of widening the tile.
        LayoutParams lpTitle = new LayoutParams(ImageUtils.dpToPx(70),
            LayoutParams.WRAP_CONTENT);
        addView(title, lpTitle);

        downloadButton = new TextView(getContext());
        downloadButton.setId(IdGenerator.nextId());
        downloadButton.setTag("item_dlbtn");
        downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        downloadButton.setGravity(Gravity.CENTER);
        downloadButton.setTextColor(0xff6ab9f6);
        GradientDrawable gdDownload = new GradientDrawable();
        gdDownload.setCornerRadius(ImageUtils.dpToPx(5));
        // Stroke width is 1 pixel, not dp, and uses the same colour as the text, so the label
        // looks like an outlined button.
        gdDownload.setStroke(1, 0xff6ab9f6);
        downloadButton.setBackgroundDrawable(gdDownload);
        LayoutParams download_lp = new LayoutParams(
            ImageUtils.dpToPx(48), ImageUtils.dpToPx(24));
        addView(downloadButton, download_lp);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
    }

    public final void bindAd(TorchNativeAd ad) {
        String title;
        String icon;
        JSONObject content = ad.getContent();
        // The icon URL comes from the content's logo field; optString yields an empty string when
        // the field is absent.
        icon = content.optString("logo");

        title = ad.getAPPInfo().optString("app_name");
        // Prefers the advertised app's name and falls back to the content title when that name is
        // missing or empty.
        if (TextUtils.isEmpty(title)) {
            title = content.optString("title");
        }
        this.title.setText(title);
        downloadButton.setText("下载");

        ImageManager.display(icon, this.icon);
        // Each view gets its own listener, but all of them write the same two fields, so the last
        // view touched decides the stored points.
        this.icon.setOnTouchListener(
            createTouchListener());
        this.title.setOnTouchListener(
            createTouchListener());
        downloadButton.setOnTouchListener(
            createTouchListener());
    }

    private OnTouchListener createTouchListener() {
        return new OnTouchListener()  {

            public final boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downPoint =
                        new Point((int) event.getX(), (int) event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    upPoint =
                        new Point((int) event.getX(), (int) event.getY());
                }
                // Returning false leaves the event unconsumed, so click handling on the view still
                // runs.
                return false;
            }
        };
    }

    public final Point getDownPoint() {
        return downPoint;
    }

    public final Point getUpPoint() {
        return upPoint;
    }

}
