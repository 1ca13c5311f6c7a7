/*
 * Builds a floating ad banner as its own window at the top of the host activity, shows it, and
 * later slides it away. create makes the view and returns it only when parseContent succeeds.
 * isValidContent picks one of five fixed layouts from the ad's image size, fills mediaContainer
 * with image and text views, hides it, and queues the whole view onto the activity's
 * WindowManager. Once the window is attached, onAttachedToWindow slides the container in and
 * starts a 10-second timer on RemoveHandler. A click, that timer, or removeImmediately then closes
 * the ad: each notifies the listener, cancels the timer and removes the window.
 */
package com.ak.torch.core.loader.view.floatad;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.ak.base.context.AppContext;
import com.ak.base.image.ImageManager;
import com.ak.base.utils.ScreenUtils;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.view.AdCornerLogoView;
import com.ak.torch.core.loader.view.AdImageView;
import com.ak.torch.core.loader.view.AdLayoutSpecs;
import com.ak.torch.core.loader.view.AdSubTextView;
import com.ak.torch.core.loader.view.AdTextView;
import com.ak.torch.core.loader.view.BaseNativeAdView;
import com.ak.torch.core.loader.view.SizeInfo;

import java.lang.ref.WeakReference;

public final class FloatAdContentView extends BaseNativeAdView {

    /**
     * Pixel sizes and switches chosen for the ad's image size in isValidContent. It stays null
     * when the size matches none of the five layouts, and renderContent dereferences it, so
     * renderContent must only run after isValidContent has returned true.
     */
    private AdLayoutSpecs.LayoutState layoutConfig;

    private FloatAdContentView(Context context, WeakReference<Activity> activityReference, TorchNativeAd nativeAd, TorchAdViewLoaderListener adViewLoaderListener) {
        super(context, activityReference, nativeAd, adViewLoaderListener);
    }

    /**
     * The constructor is private, so every instance passes through this check. It returns null
     * rather than a half-built view when parseContent reports false, and ImageLoadCallback treats
     * that null as a parse failure.
     */
    public static FloatAdContentView create(Context context, WeakReference<Activity> activityReference, TorchNativeAd nativeAd, TorchAdViewLoaderListener adViewLoaderListener) {
        FloatAdContentView floatAdContentView = new FloatAdContentView(context, activityReference, nativeAd, adViewLoaderListener);
        if (floatAdContentView.parseContent()) {
            return floatAdContentView;
        }
        return null;
    }

    @Override
    protected final boolean needsOrientationListener() {
        return false;
    }

    /**
     * One handler per view. Message 0 is the auto-close timer set in onAttachedToWindow, and
     * onContentClick, removeImmediately and onDetachedFromWindow each cancel it.
     */
    private RemoveHandler removeHandler = new RemoveHandler(this);

    /**
     * Runs on the main looper and holds the view only through a weak reference, so a pending
     * delayed message does not keep a closed view alive. If the view has been collected, the
     * message is dropped.
     */
    private static class RemoveHandler extends Handler {

        private WeakReference<FloatAdContentView> weakReference;

        private RemoveHandler(FloatAdContentView floatAdContentView) {
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(floatAdContentView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 is the 10-second timeout, and it closes the ad through the same path as a
            // click.
            if (msg.what == 0) {
                if (weakReference.get() != null) {
                    weakReference.get().onContentClick();
                }
            }
        }

    }

    @Override
    protected final boolean isValidContent() {
        final FloatAdContentView content = this;
        content.mediaContainer = new FrameLayout(getContext());
        // ARGB colour with a partial alpha, so the activity stays faintly visible behind every
        // child.
        content.mediaContainer.setBackgroundColor(0xB3F0F0F0);
        SizeInfo sizeInfo = content.imageSize;
        AdLayoutSpecs.LayoutState layoutConfig = new AdLayoutSpecs.LayoutState();
        // Example at density 2.0: top = 276, bottom = 240, gravity = 12, and textSize = 276 - 240
        // + 12 = 48. The ad tag that renderContent places therefore sits 48 px up, which is 12 px
        // above the bottom edge of the 240 px image and clear of the 36 px text strip below it.
        if (sizeInfo.equals(FloatAdSize.LARGE_IMAGE)) {
            layoutConfig.left = 0;
            layoutConfig.top = (int) (138.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.bottom = (int) (120.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.gravity = (int) (6.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.textSize = layoutConfig.top - layoutConfig.bottom + layoutConfig.gravity;
        } else if (sizeInfo.equals(FloatAdSize.SQUARE_IMAGE)) {
            layoutConfig.left = 1;
            layoutConfig.top = (int) (93.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.right = (int) (66.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.bottom = (int) (66.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.gravity = (layoutConfig.top - layoutConfig.bottom) / 2;
            layoutConfig.textSize = (layoutConfig.top - layoutConfig.bottom) / 2;
            layoutConfig.width = 2;
        } else if (sizeInfo.equals(FloatAdSize.WIDE_IMAGE)) {
            layoutConfig.left = 1;
            layoutConfig.top = (int) (77.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.right = (int) (66.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.bottom = (int) (50.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.gravity = (int) (1.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.textSize = (int) (2.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.width = 2;
        } else if (sizeInfo.equals(FloatAdSize.TALL_IMAGE)) {
            layoutConfig.left = 1;
            layoutConfig.top = (int) (93.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.right = (int) (50.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.bottom = (int) (66.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.gravity = (layoutConfig.top - layoutConfig.bottom) / 2;
            layoutConfig.textSize = (layoutConfig.top - layoutConfig.bottom) / 2;
            layoutConfig.width = 2;
        } else if (sizeInfo.equals(FloatAdSize.THREE_IMAGES)) {
            layoutConfig.left = 2;
            layoutConfig.top = (int) (122.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.right = (int) (108.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.bottom = (int) (70.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.height = (int) (12.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.marginStart = (int) (10.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.gravity = (int) (12.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.textSize = (int) (10.0 * ScreenUtils.getDeviceDensity());
            layoutConfig.width = 1;
        } else {
            // An unknown size nulls the config, so the method returns false before any child view
            // is built.
            layoutConfig = null;
        }
        this.layoutConfig = layoutConfig;
        if (this.layoutConfig == null) {
            return false;
        }
        // the layout type decides how images and texts are arranged
        switch (this.layoutConfig.left) {
            // Case 0 stacks a full-width image of height bottom over a one-line description that
            // fills the remaining top - bottom strip.
            case 0:
                // center image
                AdImageView centerImage = new AdImageView(content.getContext());
                ImageManager.display(content.imageUrl, centerImage);
                FrameLayout.LayoutParams centerImageParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, content.layoutConfig.bottom);
                content.mediaContainer.addView(centerImage, centerImageParam);
                // center text
                AdTextView centerLongText = new AdTextView(content.getContext());
                centerLongText.setMaxLines(1);
                centerLongText.setGravity(Gravity.CENTER_VERTICAL);
                centerLongText.setText(content.description);
                FrameLayout.LayoutParams centerLongTextParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, content.layoutConfig.top - content.layoutConfig.bottom);
                // Pushes the text below the image. Because its height is top - bottom, image and
                // text together exactly fill the window height top.
                centerLongTextParam.topMargin = content.layoutConfig.bottom;
                centerLongTextParam.leftMargin = content.layoutConfig.paddingTop;
                centerLongTextParam.rightMargin = content.layoutConfig.paddingTop;
                content.mediaContainer.addView(centerLongText, centerLongTextParam);
                break;
            // Case 1 puts the image on the left, vertically centred, with a left margin of half
            // the height difference. The title and description follow to its right.
            case 1:
                //left image
                AdImageView leftImage = new AdImageView(content.getContext());
                ImageManager.display(content.imageUrl, leftImage);
                FrameLayout.LayoutParams leftImageParam = new FrameLayout.LayoutParams(content.layoutConfig.right, content.layoutConfig.bottom);
                leftImageParam.gravity = Gravity.CENTER_VERTICAL;
                leftImageParam.leftMargin = (content.layoutConfig.top - content.layoutConfig.bottom) / 2;
                content.mediaContainer.addView(leftImage, leftImageParam);
                // left title
                AdSubTextView leftTitle = new AdSubTextView(content.getContext());
                leftTitle.setText(content.title);
                FrameLayout.LayoutParams leftTitleParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                leftTitleParam.topMargin = (content.layoutConfig.top - content.layoutConfig.bottom) / 2;
                // The title starts at margin + image width + the same margin again. For the square
                // layout at density 2.0 that is 27 + 132 + 27 = 186, which equals top - bottom +
                // right.
                leftTitleParam.leftMargin = content.layoutConfig.top - content.layoutConfig.bottom + content.layoutConfig.right;
                leftTitleParam.rightMargin = content.layoutConfig.paddingTop;
                content.mediaContainer.addView(leftTitle, leftTitleParam);
                // left desc
                AdTextView leftText = new AdTextView(content.getContext());
                leftText.setMaxLines(content.layoutConfig.width);
                leftText.setText(content.description);
                FrameLayout.LayoutParams leftTextParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Places the description under the title by adding the title's text size in
                // pixels, not its measured height, plus paddingTop.
                leftTextParam.topMargin = (int) ((content.layoutConfig.top - content.layoutConfig.bottom) / 2 + leftTitle.getTextSize() + content.layoutConfig.paddingTop);
                leftTextParam.leftMargin = content.layoutConfig.top - content.layoutConfig.bottom + content.layoutConfig.right;
                leftTextParam.rightMargin = content.layoutConfig.paddingTop;
                content.mediaContainer.addView(leftText, leftTextParam);
                break;
            // Case 2 puts the title and description at the top and three thumbnails along the
            // bottom at left, centre and right. It needs imageUrls to hold at least three entries,
            // because get(0) to get(2) are read without a size check.
            case 2:
                // title
                AdSubTextView topTitle = new AdSubTextView(content.getContext());
                topTitle.setText(content.title);
                FrameLayout.LayoutParams topTitleParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                topTitleParam.topMargin = content.layoutConfig.marginStart;
                topTitleParam.leftMargin = content.layoutConfig.height;
                topTitleParam.rightMargin = content.layoutConfig.height;
                content.mediaContainer.addView(topTitle, topTitleParam);
                // text
                AdTextView topText = new AdTextView(content.getContext());
                topText.setMaxLines(content.layoutConfig.width);
                topText.setText(content.description);
                FrameLayout.LayoutParams topTextParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                topTextParam.topMargin = (int) (content.layoutConfig.marginStart + topTitle.getTextSize() + content.layoutConfig.paddingTop);
                topTextParam.leftMargin = content.layoutConfig.height;
                topTextParam.rightMargin = content.layoutConfig.height;
                content.mediaContainer.addView(topText, topTextParam);
                // image 1
                AdImageView topImage = new AdImageView(content.getContext());
                ImageManager.display(content.imageUrls.get(0), topImage);
                FrameLayout.LayoutParams topImageParam = new FrameLayout.LayoutParams(content.layoutConfig.right, content.layoutConfig.bottom);
                topImageParam.gravity = Gravity.BOTTOM;
                topImageParam.bottomMargin = content.layoutConfig.marginStart;
                topImageParam.leftMargin = content.layoutConfig.height;
                content.mediaContainer.addView(topImage, topImageParam);
                // image 2
                AdImageView topImageMiddle = new AdImageView(content.getContext());
                ImageManager.display(content.imageUrls.get(1), topImageMiddle);
                FrameLayout.LayoutParams topImageMiddleParam = new FrameLayout.LayoutParams(content.layoutConfig.right, content.layoutConfig.bottom);
                topImageMiddleParam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                topImageMiddleParam.bottomMargin = content.layoutConfig.marginStart;
                content.mediaContainer.addView(topImageMiddle, topImageMiddleParam);
                // image 3
                AdImageView topImageEnd = new AdImageView(content.getContext());
                ImageManager.display(content.imageUrls.get(2), topImageEnd);
                FrameLayout.LayoutParams topImageEndParam = new FrameLayout.LayoutParams(content.layoutConfig.right, content.layoutConfig.bottom);
                topImageEndParam.rightMargin = content.layoutConfig.height;
                topImageEndParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                topImageEndParam.bottomMargin = content.layoutConfig.marginStart;
                content.mediaContainer.addView(topImageEnd, topImageEndParam);
                break;
        }
        // Makes the whole view the click target through the inherited bindClickView. onAfterClick
        // turns a handled click into onContentClick.
        content.bindClickView(content);

        // Added after the layout children, so the logo draws above them in the top right corner.
        // It shares the view's click listener.
        AdCornerLogoView cornerLogoView = new AdCornerLogoView(content.getContext());
        cornerLogoView.setOnClickListener(content.clickListener);
        FrameLayout.LayoutParams cornerLogoViewLp = new FrameLayout.LayoutParams(AdCornerLogoView.getIconSize(), AdCornerLogoView.getIconPadding());
        cornerLogoViewLp.gravity = Gravity.RIGHT;
        content.mediaContainer.addView(cornerLogoView, cornerLogoViewLp);

        // Stays hidden until onAttachedToWindow starts the slide-in. Otherwise the container would
        // appear in its final position before the animation begins.
        content.mediaContainer.setVisibility(View.GONE);
        content.addView(content.mediaContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // With no live activity, no window is added, but the method still returns true.
        if (content.activityRef.get() != null) {
            final WindowManager windowManager = (WindowManager) content.activityRef.get().getSystemService(Context.WINDOW_SERVICE);
            final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // An application-level window that does not take focus and is not touch-modal, so key
            // input and touches outside the banner reach the activity underneath.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.format = PixelFormat.TRANSPARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.TOP;
            // The window spans the full width, is pinned to the top, and takes the layout's top as
            // its height, for example 276 px for the large layout at density 2.0.
            layoutParams.height = content.layoutConfig.top;
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public final void run() {
                    // Re-checked when the runnable actually runs, because the activity may have
                    // finished or been collected after the task was queued. Adding a window to a
                    // finishing activity is skipped.
                    if (windowManager != null && getContext() != null && content.activityRef.get() != null && !content.activityRef.get().isFinishing()) {
                        windowManager.addView(content, layoutParams);
                    }
                }
            });
        }
        return true;
    }

    @Override
    protected final void onAfterClick() {
        // Any click on the ad closes it once the base click handling has run.
        onContentClick();
    }

    /**
     * Set once the close animation starts, so a second click during the 500 ms slide-out does not
     * start it again.
     */
    private boolean removed = false;

    @Override
    protected final void onContentClick() {
        // Closes at most once, and only while the inherited attached flag is true. It notifies the
        // listener, cancels the timer, slides the container up by its own height over 500 ms, and
        // removes the window when the slide ends.
        if (!removed && attached) {
            notifyAdClosed();
            removeHandler.removeMessages(0);
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
            animation.setDuration(500);
            animation.setAnimationListener(new TranslateAnimation.AnimationListener() {
                @Override
                public final void onAnimationStart(Animation animation) {
                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    if (windowManager != null) {
                        // Removing the window detaches this view synchronously, which triggers
                        // onDetachedFromWindow and destroy.
                        windowManager.removeViewImmediate(FloatAdContentView.this);
                    }
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }
            });
            mediaContainer.startAnimation(animation);
            removed = true;
        }
    }

    /**
     * Closes without animation, as FloatAdLoader.destroy needs. It does nothing unless attached.
     * Unlike onContentClick, it neither checks nor sets removed.
     */
    protected final void removeImmediately() {
        if (!attached) {
            return;
        }
        notifyAdClosed();
        removeHandler.removeMessages(0);
        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public final void run() {
                if (windowManager != null) {
                    windowManager.removeViewImmediate(FloatAdContentView.this);
                }
            }
        });
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(500);
        mediaContainer.startAnimation(animation);
        mediaContainer.setVisibility(View.VISIBLE);
        removeHandler.sendEmptyMessageDelayed(0, 10000);
    }

    @Override
    protected final void onDetachedFromWindow() {
        // However the window was removed, the pending timer is cancelled before destroy, so
        // RemoveHandler cannot fire on a destroyed view.
        super.onDetachedFromWindow();
        removeHandler.removeMessages(0);
        destroy();
    }

    @Override
    protected final void renderContent() {
        FrameLayout.LayoutParams tagViewLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getTagSize());
        tagViewLp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        tagViewLp.leftMargin = layoutConfig.gravity;
        tagViewLp.rightMargin = layoutConfig.gravity;
        tagViewLp.bottomMargin = layoutConfig.textSize;
        mediaContainer.addView(createAdTagView(), tagViewLp);
    }

}
