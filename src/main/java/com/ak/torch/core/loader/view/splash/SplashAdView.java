/*
 * Builds the view shown for a splash ad in one of three modes held in the static
 * SplashMode.backupMode: 1 is a single stretched image, 2 a video player, and 3 a template with
 * headline, title, image, button and background. Each constructor sets the mode and then calls
 * renderAd, which switches on it, sizes this layout and adds a bottom ad label. Because backupMode
 * is static, the last view constructed decides its value for every later read. Template mode
 * places its parts at fixed offsets from a 720-pixel-wide design, scaled by the screen's short
 * side.
 */
package com.ak.torch.core.loader.view.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.base.context.AppContext;
import com.ak.base.image.ImageLoader;
import com.ak.base.image.ImageManager;
import com.ak.base.log.AkLogger;
import com.ak.base.utils.ScreenUtils;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.task.cloud.SwitchCache;
import com.ak.torch.player.PlaybackCallback;
import com.ak.torch.player.VideoPlayerView;

import java.io.File;
import java.net.URI;

import org.json.JSONObject;

/**
 * 开屏广告bannerView
 */
public final class SplashAdView extends RelativeLayout {

    /**
     * Created only in mode 2; the media methods below do nothing when it is null.
     */
    private VideoPlayerView mediaView;

    private ImageView bannerView;
    /**
     * The start value -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so wherever no branch
     * computes a height, the layout params built from it fill the parent.
     */
    private int contentHeight = -1;

    private TorchNativeSplashAd ad;
    private String headline;

    /**
     * Stays empty unless initTemplateLayout runs, so getTemplateType returns "" for image and
     * video ads.
     */
    private String templateType = "";
    private TextView headlineView;
    private TextView titleView;
    private ImageView contentImageView;
    private TextView buttonView;
    private ImageView backgroundView;
    /**
     * These template offsets and sizes are already scaled pixel values. They stay 0 until
     * setTemplateMetrics runs.
     */
    private int headlineTop = 0;
    private int imageTop = 0;
    private int imageLeft = 0;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int titleTop = 0;
    private int titleMaxWidth = 0;
    private int buttonTop = 0;
    /**
     * Screen short side divided by 720; set only in template mode.
     */
    private float scale = 0.0F;
    private String backgroundUrl = "";
    /**
     * Default template text colours, which only the "news" template overrides.
     */
    private int headlineColor = Color.parseColor("#252525");
    private int titleColor = Color.parseColor("#191919");
    private int buttonColor = Color.parseColor("#171717");

    /**
     * banner ad.
     *
     * @param adBanner adBanner.
     */
    public SplashAdView(Context context, TorchNativeSplashAd adBanner) {
        super(context);
        this.ad = adBanner;
        // Acts as a flag: it is 1 only when the ad type and material size checks below all match.
        int isTemplate = 0;
        // A template is used only for non-video ads whose action type is 122 and whose material
        // is 720x360, 720x405 or 720x480. Everything else renders as a large image.
        if (ad.getINativeAdapter().getAdBean().getAdData().getAdType() == 122 && !ad.getINativeAdapter().hasVideo()) {
            JSONObject material = ad.getContent();
            int w = material.optInt("w");
            int h = material.optInt("h");
            if (w == 720 && h == 360) {
                isTemplate = 1;
            } else if (w == 720 && h == 405) {
                isTemplate = 1;
            } else if (w == 720 && h == 480) {
                isTemplate = 1;
            }
        }
        if (isTemplate == 1) {
            AkLogger.debug("这是一条模版广告");
            // In template mode the headline comes from the app info's app_name;
            // renderTemplateViews falls back to fixed text when it is empty.
            SplashMode.backupMode = 3;
            headline = ad.getAPPInfo().optString("app_name");
        } else {
            AkLogger.debug("这是一条大图广告");
            SplashMode.backupMode = 1;
        }
        // In mode 3, renderAd ignores url, w and h and reads ad.getContent() again itself.
        JSONObject material = adBanner.getContent();
        String url = material.optString("contentimg");
        int w = material.optInt("w");
        int h = material.optInt("h");
        String adLabel = material.optString("ext_text");
        renderAd(url, w, h, adLabel, null, null, false);
    }

    /**
     * media ad.
     *
     * @param adLabel       adLabel.
     * @param data          data.
     * @param listener      listener.
     * @param sound         sound.
     */
    public SplashAdView(Context context, String adLabel, String data, PlaybackCallback listener, boolean sound) {
        super(context);
        // The ad field stays null here; the mode 2 branch of renderAd never reads it.
        SplashMode.backupMode = 2;
        renderAd("", 0, 0, adLabel, data, listener, sound);
    }

    /**
     * render views.
     */
    @SuppressWarnings("deprecation")
    private void renderAd(String url, int w, int h, String adLabel, String data, PlaybackCallback listener, boolean sound) {
        // Mode 3 reads the ad field, so it relies on the banner constructor having run.
        switch (SplashMode.backupMode) {
            case 1: {
                bannerView = new ImageView(getContext());
                bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageManager.display(url, bannerView);
                // The image height is set from its width only when SplashMode.mode is 2 and the
                // width is non-zero; otherwise the image fills the parent.
                if (SplashMode.mode == 2 && w != 0) {
                    AkLogger.debug("渲染开屏非Activity w：" + w + "  h:" + h);
                    // Example: a short side of 1080 and material of 720x1280 give scale 1.5 and
                    // contentHeight 1920.
                    float scale = (float) ScreenUtils.getShortSide() / w;
                    contentHeight = (int) (h * scale);
                    addView(bannerView, ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);
                } else {
                    addView(bannerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                break;
            }
            case 2: {
                mediaView = new VideoPlayerView(getContext());
                mediaView.setScaleMode(1);
                mediaView.setAudioEnabled(sound);
                addView(mediaView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mediaView.setListener(listener);
                mediaView.setDataSource(data);
                break;
            }
            case 3: {
                // Must come first: renderTemplateViews reads the metrics, colours and
                // backgroundUrl that initTemplateLayout sets.
                initTemplateLayout(ad.getContent());
                renderTemplateViews(ad.getContent());
                break;
            }
            default:
                break;
        }

        LayoutParams lp = null;
        // Full size only for non-template views while SplashMode.mode is 1. Otherwise
        // contentHeight is used: the scaled height from mode 1 or 3, or -1, which means match
        // parent, for video and unscaled images.
        if (SplashMode.backupMode != 3 && SplashMode.mode == 1) {
            lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);
        }
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setLayoutParams(lp);
        // The id is derived from this view's identity hash.
        setId(this.hashCode());
        TextView labelView = new TextView(AppContext.getContext());
        // An empty or null label shows just "广告"; otherwise the label is appended after "广告-".
        adLabel = !TextUtils.isEmpty(adLabel) ? "广告-" + adLabel : "广告";
        labelView.setText(adLabel);
        labelView.setTextColor(Color.parseColor("#FFFFFF"));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        labelView.setMaxLines(1);
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        int padding = 5;
        int rightPadding = 10;
        labelView.setPadding(rightPadding, padding, rightPadding, padding);
        lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = 10;
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(margin, margin, margin, margin);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#B1858585"));
        background.setCornerRadius(5);
        labelView.setBackgroundDrawable(background);
        addView(labelView, lp);
    }

    /**
     * Picks the template type and background, and computes the template metrics
     * scaled from a 720 pixel wide design.
     */
    private void initTemplateLayout(JSONObject material) {
        // The template name comes from SwitchCache under "template" and falls back to "tool" when
        // empty.
        templateType = SwitchCache.getString("template", "");
        if (TextUtils.isEmpty(templateType)) {
            templateType = "tool";
        }
        int w = material.optInt("w");
        int h = material.optInt("h");
        // Example: a short side of 1080 gives scale 1.5 and contentHeight 1620, the 1080-pixel
        // design height scaled.
        scale = ScreenUtils.getShortSide() / 720.0F;
        contentHeight = (int) (1080.0F * scale);
        // The three size checks are separate ifs but exclusive, since each needs a different h;
        // backgroundUrl falls back to a built-in image when SwitchCache has none.
        if (w == 720 && h == 360) {
            backgroundUrl = SwitchCache.getString("720-360", "");
            if (TextUtils.isEmpty(backgroundUrl)) {
                backgroundUrl = "http://img.example/t013f063705485ddf4a.png";
            }
            switch (templateType) {
                case "desktop":
                    setTemplateMetrics(140, 286, 640, 838, 58, 606, 548);
                    // Half the scaled width, matching the 2:1 material.
                    imageHeight = imageWidth / 2;
                    break;
                case "news":
                    setTemplateMetrics(180, 311, 665, 810, 40, 640, 540);
                    imageHeight = imageWidth / 2;
                    headlineColor = Color.parseColor("#f68429");
                    titleColor = Color.parseColor("#e97a22");
                    buttonColor = Color.parseColor("#171717");
                    break;
                case "tool":
                    setTemplateMetrics(170, 281, 600, 875, 72, 584, 548);
                    imageHeight = imageWidth / 2;
                    break;
                // An unknown template name leaves all metrics at 0 and the default colours, but
                // the background URL is still set.
                default:
                    break;
            }
        }
        if (w == 720 && h == 405) {
            backgroundUrl = SwitchCache.getString("720-405", "");
            if (TextUtils.isEmpty(backgroundUrl)) {
                backgroundUrl = "http://img.example/t01ac551f91e028c75a.png";
            }
            switch (templateType) {
                case "desktop":
                    setTemplateMetrics(140, 283, 667, 835, 60, 605, 569);
                    // At this size the image height is a fixed design value, scaled separately
                    // from the width.
                    imageHeight = (int) (382.0F * scale);
                    break;
                case "news":
                    setTemplateMetrics(170, 280, 670, 815, 50, 620, 540);
                    imageHeight = (int) (350.0F * scale);
                    headlineColor = Color.parseColor("#f68429");
                    titleColor = Color.parseColor("#e97a22");
                    buttonColor = Color.parseColor("#171717");
                    break;
                case "tool":
                    setTemplateMetrics(170, 254, 615, 875, 72, 584, 548);
                    imageHeight = (int) (329.0F * scale);
                    break;
                default:
                    break;
            }
        }
        if (w == 720 && h == 480) {
            backgroundUrl = SwitchCache.getString("720-480", "");
            if (TextUtils.isEmpty(backgroundUrl)) {
                backgroundUrl = "http://img.example/t01b9ee1e05aabc0c66.png";
            }
            switch (templateType) {
                case "desktop":
                    setTemplateMetrics(126, 254, 685, 843, 60, 604, 568);
                    // Division binds tighter than the shift, so this is (imageWidth / 3) * 2.
                    // Example: 604 * 1.5 = 906 gives 302, then 604.
                    imageHeight = imageWidth / 3 << 1;
                    break;
                case "news":
                    setTemplateMetrics(158, 255, 670, 815, 78, 570, 540);
                    imageHeight = imageWidth / 3 << 1;
                    headlineColor = Color.parseColor("#f68429");
                    titleColor = Color.parseColor("#e97a22");
                    buttonColor = Color.parseColor("#171717");
                    break;
                case "tool":
                    setTemplateMetrics(155, 234, 631, 875, 71, 586, 550);
                    imageHeight = imageWidth / 3 << 1;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the headline, title, image, button and background views of the template.
     */
    private void renderTemplateViews(JSONObject material) {
        // Fallback used when app_name is missing or the view is not built from the banner
        // constructor.
        if (TextUtils.isEmpty(headline)) {
            headline = "今日热推";
        }
        String title = material.optString("title");
        String imgUrl = material.optString("contentimg");
        String btnText = material.optString("btntext");
        headlineView = new TextView(AppContext.getContext());
        headlineView.setMaxEms(6);
        headlineView.setSingleLine();
        headlineView.setPadding(15, 0, 15, 0);
        headlineView.setTextColor(headlineColor);
        headlineView.setTextSize(28.0F);
        headlineView.setGravity(Gravity.CENTER);
        headlineView.setEllipsize(TextUtils.TruncateAt.END);
        headlineView.setText(headline);
        LayoutParams headlineLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headlineLp.topMargin = headlineTop;
        headlineLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        headlineView.setLayoutParams(headlineLp);
        titleView = new TextView(AppContext.getContext());
        titleView.setMaxEms(16);
        titleView.setMaxLines(2);
        titleView.setMaxWidth(titleMaxWidth);
        titleView.setTextColor(titleColor);
        titleView.setTextSize(24.0F);
        titleView.setGravity(Gravity.LEFT);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(title);
        LayoutParams titleLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.topMargin = titleTop;
        titleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleView.setLayoutParams(titleLp);
        contentImageView = new ImageView(AppContext.getContext());
        // Local files are decoded straight to a bitmap from the path of the file URI; any other
        // URL goes through ImageManager.
        if (imgUrl.startsWith("file://")) {
            Bitmap bitmap = ImageLoader.decodeFile(new File(URI.create(imgUrl)).getAbsolutePath());
            contentImageView.setImageBitmap(bitmap);
        } else {
            ImageManager.display(imgUrl, contentImageView);
        }
        contentImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Uses the absolute scaled size and offsets, unlike the other parts, which are
        // horizontally centred with only a top margin.
        LayoutParams imageLp = new LayoutParams(imageWidth, imageHeight);
        imageLp.topMargin = imageTop;
        imageLp.leftMargin = imageLeft;
        contentImageView.setLayoutParams(imageLp);
        buttonView = new TextView(AppContext.getContext());
        buttonView.setMaxEms(4);
        buttonView.setMaxLines(1);
        buttonView.setTextColor(buttonColor);
        buttonView.setTextSize(26.0F);
        buttonView.setGravity(Gravity.CENTER);
        buttonView.setText(TextTruncator.truncate(btnText));
        LayoutParams buttonLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLp.topMargin = buttonTop;
        buttonLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonView.setLayoutParams(buttonLp);
        backgroundView = new ImageView(AppContext.getContext());
        backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Same height as contentHeight, so the background covers the whole template area.
        backgroundView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (1080.0F * scale)));
        ImageManager.display(backgroundUrl, backgroundView);
        // The background is added after the content image, so it is drawn above it; the text views
        // are drawn on top of both.
        addView(contentImageView);
        addView(backgroundView);
        addView(headlineView);
        addView(titleView);
        addView(buttonView);
        setBackgroundColor(Color.parseColor("#B2E2FC"));
        // renderAd replaces these params with RelativeLayout params right after this returns.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));
    }

    /**
     * Scales the template metrics given for a 720 pixel wide design.
     */
    private void setTemplateMetrics(int headlineTop, int imageTop, int titleTop, int buttonTop, int imageLeft, int imageWidth, int titleMaxWidth) {
        // Each value is truncated after scaling. Example: at scale 1.5, a headline top of 140
        // becomes 210.
        this.headlineTop = (int) (headlineTop * scale);
        this.imageTop = (int) (imageTop * scale);
        this.titleTop = (int) (titleTop * scale);
        this.buttonTop = (int) (buttonTop * scale);
        this.imageLeft = (int) (imageLeft * scale);
        this.imageWidth = (int) (imageWidth * scale);
        this.titleMaxWidth = (int) (titleMaxWidth * scale);
    }

    /**
     * Pause media.
     */
    public final void pauseMedia() {
        if (null != mediaView) {
            mediaView.resume();
        }
    }

    /**
     * Resume media.
     */
    public final void resumeMedia() {
        if (null != mediaView) {
            mediaView.pause();
        }
    }

    /**
     * Stop media.
     */
    public final void stopMedia() {
        if (null != mediaView) {
            mediaView.restoreAudio();
        }
    }

    /**
     * whether media playing or not.
     *
     * @return true when the media view reports state 1
     */
    public final boolean isMediaPlaying() {
        // Always false in modes 1 and 3, where no media view exists.
        if (null != mediaView && mediaView.getDisplayState() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns "" for non-template views, or else the resolved name, which is "tool" when
     * SwitchCache gave none.
     */
    public final String getTemplateType() {
        return templateType;
    }

}
