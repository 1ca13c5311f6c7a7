/*
 * Builds a full-size ad image with a close button, a title label and a corner image, and presents
 * it in a Dialog centred on the screen. The constructor only builds the views. show then sizes the
 * view from the material's w and h, attaches it to a dialog, starts image loading and wires the
 * touch and click handlers. Show is reported once the image loader says the bitmap reached the
 * view. A click forwards the press and release points recorded by the touch listener to the
 * adapter and then closes. closeAd, reached from the close button, an ad click or a released back
 * key, notifies the adapter and the listener and dismisses the dialog.
 */
package com.ak.torch.core.loader.view.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.base.context.AppContext;
import com.ak.base.image.ImageManager;
import com.ak.base.image.ImageWorker;
import com.ak.base.log.AkLogger;
import com.ak.torch.base.c.AdMaterial;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.view.overlay.AdViewHelper;
import com.ak.torch.core.loader.view.overlay.BaseGestureLayout;
import com.ak.torch.core.loader.view.overlay.CloseTextView;

/**
 * Interstitial ad view that shows a native ad in a Dialog over the activity.
 */
@SuppressWarnings("ConstantConditions")
public final class InterstitialAdView extends BaseGestureLayout implements View.OnKeyListener {

    private Activity activity;
    ImageView adImage;
    TextView adLabel;
    private CloseTextView closeButton;
    private ImageView backgroundImage;
    /**
     * Wraps nativeAd.getContent(). It supplies w, h and ext_text through toJson(true), and the
     * image URL through getContentImg.
     */
    AdMaterial adContent;
    /**
     * Both are set by the adImage touch listener on ACTION_DOWN and ACTION_UP and passed to the
     * adapter on click. They stay null until such a touch has been seen.
     */
    private Point pressPoint, releasePoint;
    /**
     * This is created in attachIntoDialog, and closeAd dismisses it and nulls it.
     */
    private Dialog dialog;
    TorchNativeAd nativeAd;
    TorchAdViewLoaderListener listener;

    public InterstitialAdView(Activity activity, TorchNativeAd nativeAd,
                              TorchAdViewLoaderListener listener) {
        super(activity);
        this.activity = activity;
        this.nativeAd = nativeAd;
        this.listener = listener;
        this.backgroundImage = new ImageView(this.activity);
        adContent = new AdMaterial(nativeAd.getContent());

        //捕获回退键
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        // Focusable in touch mode lets this view take key events, which the listener set below
        // routes to onKey.
        setFocusableInTouchMode(true);
        setOnKeyListener(this);

        initView();
    }

    /**
     * 弹窗展示广告并绑定点击
     */
    public final void show() {
        // A null size means the material lacks w or h; nothing is attached, loaded or reported in
        // that case.
        int[] size = getAdSize();
        if (size == null) {
            AkLogger.debug("TORCH 插屏渲染过程出现异常,无宽高");
            return;
        }
        // If the activity is finishing, no dialog is created, but image loading and listener
        // binding below still run.
        attachIntoDialog(size[0], size[1]);

        inflateImgAndRegister();
        bindListeners();
    }

    private void initView() {
        adImage = new ImageView(activity);
        adImage.setBackgroundColor(Color.parseColor("#ffffff"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(adImage, params);
        closeButton = new CloseTextView(activity);
        adLabel = new TextView(activity);
        AdViewHelper.attachTextButton(this, closeButton, false);
        AdViewHelper.attachTitleLabel(this, adLabel);
        AdViewHelper.attachCornerIcon(this, backgroundImage);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
    }

    /**
     * Scales the ad size from its material to the screen: at most twice the
     * original size and at most 80% of the screen's shorter side.
     *
     * @return width and height, or null if the material has no size
     */
    private int[] getAdSize() {
        DisplayMetrics displayMetrics = AppContext.getContext().getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // optInt yields 0 for a missing key, which the zero check below treats as no size.
        int adWidth = adContent.toJson(true).optInt("w");
        int adHeight = adContent.toJson(true).optInt("h");
        if (adWidth == 0 || adHeight == 0) {
            return null;
        }
        int width;
        int height;
        // In portrait, width drives the size. Example: a 1080x1920 screen and a 600x500 ad give a
        // scale of min(1080/600, 2) = 1.8, so 1080, capped at 864. Height is then 864*500/600 =
        // 720.
        if (screenWidth < screenHeight) {
            width = (int) Math.min(adWidth * (adWidth != 0 ? Math.min((double) screenWidth / adWidth, 2.0) : 2.0),
                    screenWidth * 0.8F);
            // Deriving the other side from the capped one keeps the aspect ratio; integer division
            // truncates.
            height = width * adHeight / adWidth;
        } else {
            // In landscape, height drives the size. Example: a 1920x1080 screen and a 300x250 ad
            // give a scale of min(4.32, 2) = 2, so 500, below the 864 cap. Width is then
            // 500*300/250 = 600.
            height = (int) Math.min(adHeight * (adHeight != 0 ? Math.min((double) screenHeight / adHeight, 2.0) : 2.0),
                    screenHeight * 0.8F);
            width = height * adWidth / adHeight;
        }
        return new int[]{width, height};
    }

    private void attachIntoDialog(int width, int height) {
        if (activity != null && !activity.isFinishing()) {
            dialog = new Dialog(activity, 16973839);
            // Outside touches don't close the ad; only the close button, an ad click or the back
            // key do.
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // If parent isn't null, remove all subviews from it to reset it
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            lp.gravity = Gravity.CENTER;
            AkLogger.debug("Interstitial size:" + lp.width + " " + lp.height);
            // Passing lp makes the view exactly width by height, centred in the dialog window.
            dialog.setContentView(InterstitialAdView.this, lp);
            dialog.show();
        }
    }

    private void inflateImgAndRegister() {

        final String contentImg = adContent.getContentImg();
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                ImageManager.displayWithPlaceholder(contentImg, adImage, true,
                        new ImageWorker.OnImageLoadedListener() {
                            @Override
                            public void onImageLoaded(Bitmap bitmap, boolean shown) {
                                // Show is reported only when the bitmap reached the view, from
                                // memory, disk or network. Adapter or listener exceptions are
                                // logged and swallowed.
                                if (shown) {
                                    try {
                                        nativeAd.getINativeAdapter().onAdShowed(adImage, false, 0);
                                        // The adapter is told first, so an exception there skips
                                        // listener.onAdShow.
                                        listener.onAdShow();
                                    } catch (Throwable throwable) {
                                        AkLogger.debug("插屏渲染过程出现异常" + throwable);
                                    }
                                }
                            }
                        });

                String tt = adContent.toJson(true).optString("ext_text").trim();
                // The label is a fixed prefix; a separator and ext_text are appended only when
                // ext_text is non-empty after trimming.
                adLabel.setText("广告" + (TextUtils.isEmpty(tt) ? "" : ("·" + tt)));
            }
        });
    }

    @Override
    public final void bindListeners() {
        adImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    pressPoint = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    releasePoint = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
                }
                // The points are recorded for every touch, and the event is then handed to the
                // base class gesture detector, whose result decides consumption.
                return getGestureDetector(adImage).onTouchEvent(motionEvent);
            }
        });
        adImage.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            @Override
            public void onClick(View view) {
                // The click is reported before closing, because closeAd may null nativeAd and
                // handleAdClick needs it.
                handleAdClick(view);
                closeAd();
            }
        });
    }

    public final void handleAdClick(View view) {
        if (nativeAd != null) {
            if (nativeAd.getINativeAdapter() != null) {
                nativeAd.getINativeAdapter().setClickTkFrom(0);
                // pressPoint and releasePoint may be null if no touch was recorded before the
                // click.
                nativeAd.getINativeAdapter().onAdClick(activity, view, pressPoint, releasePoint);
            }
        }
        if (listener != null) {
            listener.onAdClick();
        }
    }

    public final void closeAd() {
        if (nativeAd != null) {
            if (nativeAd.getINativeAdapter() != null) {
                nativeAd.getINativeAdapter().onAdClosed(0);
                // nativeAd is nulled only when an adapter exists, so a repeated closeAd skips the
                // adapter but still calls listener.onAdClose each time.
                nativeAd = null;
            }
        }
        if (listener != null) {
            listener.onAdClose();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Nulling the dialog makes later closeAd calls skip the dismissal.
            dialog = null;
        }
    }

    /**
     * Set the bitmap of the background image.
     *
     * @param bitmap the bitmap to show
     */
    public final void setBackgroundBitmap(Bitmap bitmap) {
        // backgroundImage is attached as the corner icon in initView, so this sets that icon's
        // bitmap.
        if (bitmap != null && backgroundImage != null) {
            backgroundImage.setImageBitmap(bitmap);
        }
    }

    /**
     * The view records a back key press so that a close happens only on an ACTION_UP that follows
     * an ACTION_DOWN this view received.
     */
    private boolean keyPressed = false;

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                keyPressed = true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyPressed) {
                    keyPressed = false;
                    closeAd();
                }
            }
        }
        // Returning true consumes every key event, back or not, whatever its action.
        return true;
    }
}
