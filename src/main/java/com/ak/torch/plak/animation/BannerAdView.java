/*
 * Builds one banner ad inside a host FrameLayout and removes it on close. The constructor does all
 * view building inside a Runnable given to AppContext.runOnUiOrBackground. That Runnable sizes the
 * banner from the screen and parent widths. It uses an image layout for 728x90 material and a
 * text-and-logo layout for anything else. showContent then adds the banner to the parent and
 * reports the show. Touch points recorded on the image switcher reach the click listeners through
 * package-visible fields.
 */
package com.ak.torch.plak.animation;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.base.context.AppContext;
import com.ak.base.image.ImageManager;
import com.ak.base.log.AkLogger;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.base.c.AdMaterial;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.view.overlay.AdViewHelper;
import com.ak.torch.core.loader.view.overlay.BaseGestureLayout;
import com.ak.torch.core.loader.view.splash.ClickGestureListener;
import com.ak.torch.plak.ui.listener.BannerContainerListener;

public final class BannerAdView extends BaseGestureLayout implements View.OnKeyListener {

    /**
     * These fields are package-visible so the click listeners can read them when reporting a
     * click: the switcher, activity, touch points, listener, text view and ad.
     */
    AnimatedImageSwitcher flipper;
    Activity activity;
    Point downPoint;
    Point upPoint;
    TorchAdViewLoaderListener listener;
    TextBannerView textBanner;
    TorchNativeAd nativeAd;

    private int adSlot;
    /**
     * Width of the screen not covered by the parent, cached once computed; -1 means not computed
     * yet.
     */
    private int widthOffset = -1;
    /**
     * Set on a back key down so that only the matching up closes the banner.
     */
    private boolean backPressed = false;
    private TextView adLabel;
    private CloseIconView closeButton;
    private AdMaterial adInfo;
    private FrameLayout parentLayout;
    private GestureDetector gestureDetector2;
    private BannerContainerListener containerListener;

    public BannerAdView(final Activity activity, FrameLayout parentLayout, TorchNativeAd info,
                        TorchAdViewLoaderListener listener, int adSlot, BannerContainerListener baListener) {
        super(activity);
        this.activity = activity;
        this.nativeAd = info;
        this.parentLayout = parentLayout;
        this.listener = listener;
        this.adSlot = adSlot;
        this.containerListener = baListener;
        // Focus in touch mode lets this view receive the key events that onKey handles.
        super.setFocusableInTouchMode(true);
        super.setOnKeyListener(this);
        // Any exception inside the Runnable is only printed, which leaves the banner partly built
        // and not shown.
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    flipper = new AnimatedImageSwitcher(BannerAdView.this.activity);
                    flipper.applyAnimation(BannerAdView.this.adSlot);// 设置视图切换动画
                    flipper.setClickable(true);
                    adLabel = new TextView(BannerAdView.this.activity);
                    adLabel.setTextSize(6);
                    adLabel.setTextColor(Color.parseColor("#3F000000"));
                    closeButton = new CloseIconView(BannerAdView.this.activity);
                    gestureDetector2 = new GestureDetector(AppContext.getContext(), new ClickGestureListener(flipper));
                    setVisibility(VISIBLE);

                    adInfo = new AdMaterial(nativeAd.getContent());
                    int screenWidth = AppContext.getContext().getResources().getDisplayMetrics().widthPixels;
                    if (BannerAdView.this.parentLayout != null) {
                        // A full-width parent gives an offset of 0. A parent not yet measured
                        // reports 0, so the offset becomes the whole screen width. With no parent
                        // the value stays -1.
                        widthOffset = widthOffset == -1 ? screenWidth - BannerAdView.this.parentLayout.getMeasuredWidth() : widthOffset;
                    }
                    // The width is 728 scaled by at most 2x, then capped by the screen and by the
                    // space left after the offset. On a 1080 px screen with offset 0, the scale is
                    // about 1.48 and every bound gives 1080. On a 2000 px screen the scale is
                    // capped at 2, giving 1456.
                    int bannerWidth = (int) Math.min(Math.min(728 * Math.min(screenWidth / 728.0, 2.0), screenWidth), screenWidth - widthOffset); // 一般banner广告位的宽
                    // Integer division keeps the 90:728 and 130:728 ratios; for width 1080 the
                    // heights are 133 and 192.
                    int bannerHeight = bannerWidth * 90 / 728;
                    int bannerH2 = bannerWidth * 130 / 728;
                    int[] bannerShowWH = new int[]{bannerWidth, bannerHeight, bannerH2};

                    // 设置广告label
                    String labelExt = adInfo.toJson(true).optString("ext_text").trim();
                    // The middle dot and ext_text are appended only when ext_text is non-empty
                    // after trimming.
                    adLabel.setText("广告" + (TextUtils.isEmpty(labelExt) ? "" : "·" + labelExt));

                    // 设置内容
                    int width = adInfo.toJson(true).optInt("w");
                    int height = adInfo.toJson(true).optInt("h");
                    FrameLayout.LayoutParams layoutParams2;
                    // Only material of exactly 728x90 gets the image layout; any other size,
                    // including w or h missing and read as 0, uses the text layout.
                    if (width == 728 && height == 90) {// 显示图片，宽高比90/728
                        layoutParams2 = new FrameLayout.LayoutParams(bannerShowWH[0], bannerShowWH[1]);
                        layoutParams2.gravity = Gravity.CENTER;
                        setLayoutParams(layoutParams2);//Gravity居中显示
                        String url = adInfo.getContentImg();//获取图片地址
                        // The image is loaded into the switcher's hidden view and then flipped in,
                        // which plays the animation set by applyAnimation.
                        ImageManager.display(url, (ImageView) flipper.getNextView());// 加载到下一个视图
                        flipper.showNext();// 显示下一张
                        showContent(flipper);
                    } else {// 显示广告标题和logo，宽高比130/728
                        layoutParams2 = new FrameLayout.LayoutParams(bannerShowWH[0], bannerShowWH[2]);
                        layoutParams2.gravity = Gravity.CENTER;
                        setLayoutParams(layoutParams2);
                        textBanner = new TextBannerView(getContext(), adInfo, bannerShowWH[1]);
                        textBanner.loadLogo();
                        showContent(textBanner);
                    }

                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            close(true);
                        }
                    });
                    flipper.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Points are stored before the gesture detector sees the event, so
                            // they are in place when a click is reported.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                downPoint = new Point((int) event.getX(), (int) event.getY());
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                upPoint = new Point((int) event.getX(), (int) event.getY());
                            }
                            return gestureDetector2.onTouchEvent(event);
                        }
                    });

                    flipper.setOnClickListener(new BannerClickListener(BannerAdView.this));
                    if (textBanner != null) {
                        textBanner.setOnClickListener(new TextBannerClickListener(BannerAdView.this));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 关闭
     *
     * @param clicked 是否对关闭按钮点击后关闭界面
     */
    public void close(boolean clicked) {
        // Only a close by the user reaches the container listener, which stops the controller's
        // refresh. Each reference is cleared after use, so a second call fires nothing.
        if (clicked && (containerListener != null)) {
            containerListener.onUserClosed();
        }
        containerListener = null;
        adInfo = null;
        if (listener != null) {
            listener.onAdClose();
            listener = null;
        }
        if (nativeAd != null) {
            nativeAd.getINativeAdapter().onAdClosed(0);
            nativeAd = null;
        }
        if (parentLayout != null) {
            // This removes every child of the parent, not only this banner.
            parentLayout.removeAllViews();
            parentLayout = null;
        }
    }

    /**
     * Any failure is only logged. If close has already cleared the parent or listener, nothing is
     * added and no show is reported.
     */
    private void showContent(View view) {
        try {
            parentLayout.addView(BannerAdView.this);
            setBackgroundColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            addView(view, layoutParams);
            // The close button and label are added after the content, so they draw on top of it.
            AdViewHelper.attachTextButton(this, closeButton, true);
            AdViewHelper.attachTitleLabel(this, adLabel);
            listener.onAdShow();// 广告展示
            nativeAd.getINativeAdapter().onAdShowed(BannerAdView.this, false, 0);// 广告曝光
        } catch (Throwable t) {
            AkLogger.debug("banner渲染过程出现异常：" + t);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            close(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int keyCode2 = event.getKeyCode();
        if (keyCode2 == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) { // 按下
                backPressed = true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (backPressed) { // 抬起
                    backPressed = false;
                    close(true);
                }
            }
        }
        // Returns true for every key, so all key events reaching this listener are consumed, not
        // only back.
        return true;
    }
}
