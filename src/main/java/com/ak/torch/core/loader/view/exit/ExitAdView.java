/*
 * Builds and shows a full-screen exit popup around one native ad: a heading, the ad content in one
 * of three layouts, and exit and cancel buttons. create fills in the texts and the loader, runs
 * parseContent, and returns null when that fails. isValidContent picks the layout from the ad's
 * image size and builds every child view. attachToWindow adds the view to an activity's window,
 * and onContentClick removes it again. The ad click goes to AdClickListener and the buttons go to
 * ExitClickListener and an inner cancel listener; the ad click and cancel also reload through the
 * owning loader.
 */
package com.ak.torch.core.loader.view.exit;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ak.base.context.AppContext;
import com.ak.base.image.ImageManager;
import com.ak.base.utils.ScreenUtils;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.view.AdImageView;
import com.ak.torch.core.loader.view.AdLayoutSpecs;
import com.ak.torch.core.loader.view.AdSubTextView;
import com.ak.torch.core.loader.view.AdTextView;
import com.ak.torch.core.loader.view.BaseNativeAdView;
import com.ak.torch.core.loader.view.RoundCornerLayout;
import com.ak.torch.core.loader.view.SizeInfo;

import java.lang.ref.WeakReference;

public final class ExitAdView extends BaseNativeAdView {

    /**
     * 弹窗标题
     */
    private String title2;
    /**
     * 退出文案
     */
    private String exitText;
    /**
     * 继续观看文案
     */
    private String cancelText;
    /**
     * 所属的广告加载器
     */
    ExitAdLoaderImpl adLoader;
    /**
     * 广告内容区布局参数
     */
    private AdLayoutSpecs.LayoutConfig layoutConfig;

    /**
     * Private, so every instance comes through create, which sets the texts and loader before
     * parsing.
     */
    private ExitAdView(Context context, TorchNativeAd nativeAd, TorchAdViewLoaderListener listener) {
        super(context, null, nativeAd, listener);
    }

    @Override
    protected final boolean needsOrientationListener() {
        return true;
    }

    /**
     * Closes the popup only when it is attached to an activity: it notifies that the ad closed and
     * posts removal of this view from that activity's window manager. The ad click, both buttons
     * and the loader's destroy all use this method.
     */
    @Override
    protected final void onContentClick() {
        if (activityRef != null && isAttached()) {
            notifyAdClosed();
            if (activityRef.get() != null) {
                final WindowManager windowManager = (WindowManager) activityRef.get().getSystemService(Context.WINDOW_SERVICE);
                AppContext.runOnUiOrBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (windowManager != null)
                            windowManager.removeViewImmediate(ExitAdView.this);
                    }
                });
            }
        }
    }

    /**
     * The texts and loader are set before parseContent runs. A false result yields null, which
     * ExitImageListener reports as a parse failure.
     */
    public static ExitAdView create(Context context, TorchNativeAd nativeAd, String title, String exitText, String cancelText, ExitAdLoaderImpl adLoader, TorchAdViewLoaderListener listener) {
        ExitAdView exitAdView = new ExitAdView(context, nativeAd, listener);
        exitAdView.title2 = title;
        exitAdView.exitText = exitText;
        exitAdView.cancelText = cancelText;
        exitAdView.adLoader = adLoader;
        if (exitAdView.parseContent()) {
            return exitAdView;
        }
        return null;
    }

    /**
     * 将弹窗添加到Window
     */
    public final boolean attachToWindow(WeakReference<Activity> screenContext) {
        // A destroyed view is never re-added. attached is set before the add is posted, so a
        // second show returns false at once even though the view reaches the window later.
        if (destroyed) {
            return false;
        }
        activityRef = screenContext;
        attached = true;
        final WindowManager windowManager = (WindowManager) activityRef.get().getSystemService(Context.WINDOW_SERVICE);
        // The window covers the whole activity. FLAG_NOT_TOUCH_MODAL lets touches outside the
        // window's bounds pass to windows behind it.
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        if (windowManager != null) {
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public void run() {
                    // Re-checked inside the runnable because the view may be destroyed, or the
                    // activity finishing or collected, by the time it runs.
                    if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing())
                        windowManager.addView(ExitAdView.this, windowParams);
                }
            });
            // True means the add was posted, not that it happened. The runnable skips the add when
            // the activity is gone or finishing.
            return true;
        }
        return false;
    }

    /**
     * Builds the whole popup and returns false only when the ad's image size matches none of the
     * seven styles. Sizes are dp values scaled by device density and truncated to int; at density
     * 2.0, a 267 dp width gives a 534-pixel-wide popup.
     */
    @Override
    protected final boolean isValidContent() {
        mediaContainer = new FrameLayout(getContext());
        // Translucent black fills the full-screen window behind the centred card.
        setBackgroundColor(0x99000000);
        SizeInfo size = imageSize;
        layoutConfig = null;
        // Left image and right text with up to two description lines; the ad tag sits bottom right
        // with 1 dp margins.
        if (size.equals(ExitAdSizes.STYLE_1)) {
            layoutConfig = new AdLayoutSpecs.LayoutConfig();
            layoutConfig.leftMargin = 0;
            layoutConfig.topMargin = (int) (267.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.rightMargin = (int) (91.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.bottomMargin = (int) (50.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.width = (int) (66.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.gravity = (int) (20.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.endMargin = 2;
            layoutConfig.height = (int) (1.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.startMargin = (int) (1.0 * ScreenUtils.getDeviceDensity());
        } else if (size.equals(ExitAdSizes.STYLE_2)) {
            layoutConfig = new AdLayoutSpecs.LayoutConfig();
            layoutConfig.leftMargin = 0;
            layoutConfig.topMargin = (int) (267.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.rightMargin = (int) (117.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.bottomMargin = (int) (100.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.width = (int) (83.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.gravity = (int) (12.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.endMargin = 2;
            layoutConfig.height = layoutConfig.gravity;
            layoutConfig.startMargin = (layoutConfig.rightMargin - layoutConfig.width) / 2;
        } else if (size.equals(ExitAdSizes.STYLE_3)) {
            layoutConfig = new AdLayoutSpecs.LayoutConfig();
            layoutConfig.leftMargin = 2;
            layoutConfig.topMargin = (int) (267.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.rightMargin = (int) (181.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.bottomMargin = (int) (240.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.width = (int) (120.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.textSize = (int) (10.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.gravity = (int) (14.0 * ScreenUtils.getDeviceDensity());
        } else if (size.equals(ExitAdSizes.STYLE_4)) {
            layoutConfig = new AdLayoutSpecs.LayoutConfig();
            layoutConfig.leftMargin = 2;
            layoutConfig.topMargin = (int) (267.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.rightMargin = (int) (193.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.bottomMargin = (int) (240.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.width = (int) (135.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.textSize = (int) (10.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.gravity = (int) (14.0 * ScreenUtils.getDeviceDensity());
        } else if (size.equals(ExitAdSizes.STYLE_5)) {
            layoutConfig = new AdLayoutSpecs.LayoutConfig();
            layoutConfig.leftMargin = 2;
            layoutConfig.topMargin = (int) (267.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.rightMargin = (int) (217.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.bottomMargin = (int) (240.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.width = (int) (160.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.textSize = (int) (10.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.gravity = (int) (14.0 * ScreenUtils.getDeviceDensity());
        } else if (size.equals(ExitAdSizes.STYLE_6)) {
            layoutConfig = new AdLayoutSpecs.LayoutConfig();
            layoutConfig.leftMargin = 0;
            layoutConfig.topMargin = (int) (267.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.rightMargin = (int) (76.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.bottomMargin = (int) (67.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.width = (int) (50.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.gravity = (int) (10.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.endMargin = 1;
            layoutConfig.hidden = true;
        } else if (size.equals(ExitAdSizes.STYLE_7)) {
            layoutConfig = new AdLayoutSpecs.LayoutConfig();
            layoutConfig.leftMargin = 1;
            layoutConfig.endMargin = 1;
            layoutConfig.paddingTop = (int) (4.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.topMargin = (int) (345.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.rightMargin = (int) (137.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.bottomMargin = (int) (108.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.width = (int) (70.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.textSize = (int) (17.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.gravity = (int) (8.0 * ScreenUtils.getDeviceDensity());
        }
        if (layoutConfig == null) {
            return false;
        }
        // leftMargin chooses the layout: 0 for styles 1, 2 and 6, 1 for style 7, and 2 for styles
        // 3 to 5.
        switch (layoutConfig.leftMargin) {
            case 0:
                // 左图右文
                AdImageView adImageView = new AdImageView(getContext());
                ImageManager.display(imageUrl, adImageView);
                // The image is bottomMargin wide and width tall, inset by gravity on the left and
                // centred vertically in the rightMargin-high area. For style 1 at density 3.0 the
                // offset is (273 - 198) / 2 = 37 pixels.
                FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(layoutConfig.bottomMargin, layoutConfig.width);
                imgParams.leftMargin = layoutConfig.gravity;
                imgParams.topMargin = (layoutConfig.rightMargin - layoutConfig.width) / 2;
                mediaContainer.addView(adImageView, imgParams);
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                AdSubTextView titleView = new AdSubTextView(getContext());
                titleView.setMaxLines(2);
                titleView.setText(title);
                linearLayout.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                AdTextView descView = new AdTextView(getContext());
                descView.setMaxLines(layoutConfig.endMargin);
                descView.setText(description);
                FrameLayout.LayoutParams descParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                descParam.topMargin = layoutConfig.paddingTop;
                linearLayout.addView(descView, descParam);
                // The text column starts after the image plus an inset on each side. It shares the
                // image's top and bottom offsets so text and image line up.
                FrameLayout.LayoutParams adViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                adViewParams.topMargin = (layoutConfig.rightMargin - layoutConfig.width) / 2;
                adViewParams.bottomMargin = (layoutConfig.rightMargin - layoutConfig.width) / 2;
                adViewParams.leftMargin = layoutConfig.bottomMargin + 2 * layoutConfig.gravity;
                adViewParams.rightMargin = layoutConfig.gravity;
                mediaContainer.addView(linearLayout, adViewParams);
                FrameLayout.LayoutParams tagParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getTagSize());
                // Style 6 sets hidden and places the tag at the image's bottom-left corner. The
                // other styles put it bottom right using height and startMargin.
                if (layoutConfig.hidden) {
                    tagParams.gravity = Gravity.BOTTOM;
                    tagParams.leftMargin = layoutConfig.gravity;
                    tagParams.rightMargin = layoutConfig.gravity;
                    tagParams.bottomMargin = (layoutConfig.rightMargin - layoutConfig.width) / 2;
                } else {
                    tagParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    tagParams.leftMargin = layoutConfig.height;
                    tagParams.rightMargin = layoutConfig.height;
                    tagParams.bottomMargin = layoutConfig.startMargin;
                }
                mediaContainer.addView(createAdTagView(), tagParams);
                break;
            case 1:
                // 标题、描述加三张小图
                AdSubTextView titleView1 = new AdSubTextView(getContext());
                titleView1.setText(title);
                FrameLayout.LayoutParams titleParam1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The title sits textSize minus 3 dp from the top (14 dp for style 7) and is inset
                // by gravity on both sides.
                titleParam1.topMargin = layoutConfig.textSize - (int) (3.0 * ScreenUtils.getDeviceDensity());
                titleParam1.leftMargin = layoutConfig.gravity;
                titleParam1.rightMargin = layoutConfig.gravity;
                mediaContainer.addView(titleView1, titleParam1);
                AdTextView adTextView1 = new AdTextView(getContext());
                adTextView1.setMaxLines(layoutConfig.endMargin);
                adTextView1.setText(description);
                FrameLayout.LayoutParams descParam1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The description goes below the title by the title's pixel text size plus
                // paddingTop. At density 2.0 with a 32-pixel title size, that is 34 + 32 + 8 = 74
                // pixels.
                descParam1.topMargin = (int) (layoutConfig.textSize + titleView1.getTextSize() + layoutConfig.paddingTop);
                descParam1.leftMargin = layoutConfig.gravity;
                descParam1.rightMargin = layoutConfig.gravity;
                mediaContainer.addView(adTextView1, descParam1);
                AdImageView imageView1 = new AdImageView(getContext());
                // Three equal images are bottom-aligned textSize above the bottom edge, at left,
                // centre and right. Because indices 0 to 2 are read, the ad must supply at least
                // three image URLs.
                FrameLayout.LayoutParams imageParam1 = new FrameLayout.LayoutParams(layoutConfig.bottomMargin, layoutConfig.width);
                imageParam1.gravity = Gravity.BOTTOM;
                imageParam1.bottomMargin = layoutConfig.textSize;
                imageParam1.leftMargin = layoutConfig.gravity;
                mediaContainer.addView(imageView1, imageParam1);
                ImageManager.display(imageUrls.get(0), imageView1);
                AdImageView imageView2 = new AdImageView(getContext());
                FrameLayout.LayoutParams imageParam2 = new FrameLayout.LayoutParams(layoutConfig.bottomMargin, layoutConfig.width);
                imageParam2.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                imageParam2.bottomMargin = layoutConfig.textSize;
                mediaContainer.addView(imageView2, imageParam2);
                ImageManager.display(imageUrls.get(1), imageView2);
                AdImageView imageView3 = new AdImageView(getContext());
                FrameLayout.LayoutParams imageParam3 = new FrameLayout.LayoutParams(layoutConfig.bottomMargin, layoutConfig.width);
                imageParam3.rightMargin = layoutConfig.gravity;
                imageParam3.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                imageParam3.bottomMargin = layoutConfig.textSize;
                mediaContainer.addView(imageView3, imageParam3);
                ImageManager.display(imageUrls.get(2), imageView3);
                // The tag shares the right image's margins, so it overlaps that image's
                // bottom-right corner.
                FrameLayout.LayoutParams tagParams1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getTagSize());
                tagParams1.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                tagParams1.leftMargin = layoutConfig.gravity;
                tagParams1.rightMargin = layoutConfig.gravity;
                tagParams1.bottomMargin = layoutConfig.textSize;
                mediaContainer.addView(createAdTagView(), tagParams1);
                break;
            case 2:
                // 标题、描述加一张大图
                AdSubTextView titleView2 = new AdSubTextView(getContext());
                titleView2.setText(title);
                // The title and description are as wide as the image (bottomMargin) and are
                // stacked by IconSpec offsets from the top.
                FrameLayout.LayoutParams titleParams2 = new FrameLayout.LayoutParams(layoutConfig.bottomMargin, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleParams2.topMargin = layoutConfig.textSize;
                titleParams2.leftMargin = layoutConfig.gravity;
                titleParams2.rightMargin = layoutConfig.gravity;
                mediaContainer.addView(titleView2, titleParams2);
                AdTextView adTextView2 = new AdTextView(getContext());
                adTextView2.setMaxLines(1);
                adTextView2.setGravity(Gravity.CENTER_VERTICAL);
                adTextView2.setText(description);
                FrameLayout.LayoutParams descParams2 = new FrameLayout.LayoutParams(layoutConfig.bottomMargin, ViewGroup.LayoutParams.WRAP_CONTENT);
                descParams2.topMargin = layoutConfig.paddingTop + layoutConfig.textSize + AdLayoutSpecs.IconSpec.size;
                descParams2.leftMargin = layoutConfig.gravity;
                descParams2.rightMargin = layoutConfig.gravity;
                mediaContainer.addView(adTextView2, descParams2);
                AdImageView adImageView3 = new AdImageView(getContext());
                FrameLayout.LayoutParams imageView3Params = new FrameLayout.LayoutParams(layoutConfig.bottomMargin, layoutConfig.width);
                // The image starts below the description, at twice paddingTop plus textSize, icon
                // size and spacing.
                imageView3Params.topMargin = 2 * layoutConfig.paddingTop + layoutConfig.textSize + AdLayoutSpecs.IconSpec.size + AdLayoutSpecs.IconSpec.spacing;
                imageView3Params.leftMargin = layoutConfig.gravity;
                imageView3Params.rightMargin = layoutConfig.gravity;
                ImageManager.display(imageUrl, adImageView3);
                mediaContainer.addView(adImageView3, imageView3Params);
                FrameLayout.LayoutParams tagParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getTagSize());
                tagParams2.gravity = Gravity.RIGHT;
                tagParams2.rightMargin = layoutConfig.gravity;
                tagParams2.leftMargin = layoutConfig.gravity;
                // The tag uses the image's top offset with gravity RIGHT, so it sits at the
                // image's top-right corner.
                tagParams2.topMargin = 2 * layoutConfig.paddingTop + layoutConfig.textSize + AdLayoutSpecs.IconSpec.size + AdLayoutSpecs.IconSpec.spacing;
                mediaContainer.addView(createAdTagView(), tagParams2);
                break;
        }
        // mediaContainer is handed to bindClickView. The heading and buttons lie outside it and
        // carry their own listeners.
        bindClickView(mediaContainer);
        RoundCornerLayout contentContainer = new RoundCornerLayout(getContext());
        // The card has 4 dp rounded corners and a translucent white background, and stacks the
        // heading, a divider, the ad area, a divider and the button row vertically.
        contentContainer.setCornerRadius((int) (ScreenUtils.getDeviceDensity() * 4));
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(0xa6ffffff);

        final AdSubTextView popupTitle = new AdSubTextView(getContext());
        popupTitle.setGravity(Gravity.CENTER);
        popupTitle.setText(title2);
        // The heading is popup-wide (topMargin) and ButtonSpec.width tall; the ad area below it is
        // topMargin by rightMargin.
        contentContainer.addView(popupTitle, layoutConfig.topMargin, AdLayoutSpecs.ButtonSpec.width);

        contentContainer.addView(AdLayoutSpecs.createDivider(getContext()), AdLayoutSpecs.createDividerLayoutParams());
        contentContainer.addView(mediaContainer, layoutConfig.topMargin, layoutConfig.rightMargin);

        final TextView leftText = new AdSubTextView(getContext());
        leftText.setGravity(Gravity.CENTER);
        leftText.setTextColor(0xff999999);
        leftText.setText(exitText);
        // The grey left button carries exitText and ExitClickListener; the blue right button
        // carries cancelText and the cancel listener.
        leftText.setOnClickListener(exitClickListener);
        final TextView rightText = new AdSubTextView(getContext());
        rightText.setGravity(Gravity.CENTER);
        rightText.setTextColor(0xff158dfe);
        rightText.setText(cancelText);
        rightText.setOnClickListener(cancelClickListener);
        LinearLayout buttonContainer = new LinearLayout(getContext());
        // Both buttons get zero width and weight 1, so they split the row equally around a 1 dp
        // divider.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, AdLayoutSpecs.ButtonSpec.height);
        buttonParams.weight = 1;
        buttonContainer.addView(leftText, buttonParams);

        View divider2 = new View(getContext());
        divider2.setBackgroundColor(0xffdddddd);
        LinearLayout.LayoutParams dividerParams2 = new LinearLayout.LayoutParams((int) (1 * ScreenUtils.getDeviceDensity()), AdLayoutSpecs.ButtonSpec.height);
        buttonContainer.addView(divider2, dividerParams2);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, AdLayoutSpecs.ButtonSpec.height);
        titleParams.weight = 1;
        buttonContainer.addView(rightText, titleParams);
        contentContainer.addView(AdLayoutSpecs.createDivider(getContext()), AdLayoutSpecs.createDividerLayoutParams());
        contentContainer.addView(buttonContainer);

        // The card is popup-wide and centred in the full-screen view, leaving the translucent
        // background visible around it.
        FrameLayout.LayoutParams contentContainerParams = new FrameLayout.LayoutParams(layoutConfig.topMargin, FrameLayout.LayoutParams.WRAP_CONTENT);
        contentContainerParams.gravity = Gravity.CENTER;
        addView(contentContainer, contentContainerParams);
        return true;
    }

    /**
     * Nothing is left to render here, because isValidContent has already built and added every
     * child view.
     */
    @Override
    protected final void renderContent() {
    }

    private View.OnClickListener exitClickListener = new ExitClickListener(this);

    /**
     * Cancel closes the popup and, while a loader is still set, requests a new ad, which
     * ExitImageListener later swaps in as the loader's view.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            onContentClick();
            if (adLoader != null) {
                adLoader.loadAds();
            }
        }
    };

    /**
     * Supplies AdClickListener as the ad-click handler; it reports the click and then closes the
     * popup through onAfterClick.
     */
    @Override
    protected final View.OnClickListener getClickListener() {
        return adClickListener;
    }

    private View.OnClickListener adClickListener = new AdClickListener(this);

    /**
     * Clearing adLoader turns off the reload and release steps in the click listeners, which check
     * it for null. activityRef is cleared after the base class tears down.
     */
    @Override
    public final void destroy() {
        super.destroy();
        activityRef = null;
        adLoader = null;
    }

    /**
     * AdClickListener calls this last, after the click is reported and a reload is requested, so
     * the popup closes only then.
     */
    @Override
    protected final void onAfterClick() {
        onContentClick();
    }
    
}
