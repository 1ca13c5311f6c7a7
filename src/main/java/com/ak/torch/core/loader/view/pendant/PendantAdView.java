/*
 * Floating image ad placed directly into the Activity's WindowManager instead of a layout. create
 * stores position, image file and callback, then keeps the view only if the inherited parseContent
 * succeeds. isValidContent builds a FrameLayout with the downloaded bitmap and a corner logo whose
 * click closes the ad. show computes window coordinates from position and adds the view on the UI
 * thread; onContentClick, shared by close and the logo, notifies closing and removes it, and
 * detaching from the window destroys the view. onAfterClick calls the loader's load() to start a
 * new ad request.
 */
package com.ak.torch.core.loader.view.pendant;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ak.base.context.AppContext;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.view.AdCornerLogoView;
import com.ak.torch.core.loader.view.AdImageView;
import com.ak.torch.core.loader.view.AdLayoutSpecs;
import com.ak.torch.core.loader.view.BaseNativeAdView;

import java.io.File;
import java.lang.ref.WeakReference;

public final class PendantAdView extends BaseNativeAdView
{
    /**
     * 挂件广告 生成方法
     *
     * @param context    context数据
     * @param actRef     activity数据
     * @param nativeAd   ad数据
     * @param image      图片文件
     * @param position   位置
     * @param callback   回调接口
     * @param listener   事件监听接口
     */
    public static PendantAdView create(Context context, WeakReference<Activity> actRef, TorchNativeAd nativeAd, File image, int position, PendantCallback callback, TorchAdViewLoaderListener listener)
    {
        PendantAdView pendantAdView = new PendantAdView(context, actRef, nativeAd, listener);
        pendantAdView.position = position;
        // Set before parseContent runs, since building the content decodes imageFile.
        pendantAdView.imageFile = image;
        pendantAdView.callback = callback;

        if (pendantAdView.parseContent())
        {
            return pendantAdView;
        }
        else
        {
            return null;
        }
    }

    /**
     * 关闭挂件广告方法
     */
    public final void close()
    {
        // Closing reuses the logo-click path, so an explicit close and a logo tap behave
        // identically.
        onContentClick();
    }

    private PendantAdView(Context context, WeakReference<Activity> actRef, TorchNativeAd nativeAd, TorchAdViewLoaderListener listener)
    {
        super(context, actRef, nativeAd, listener);
    }

    ////////////////////////////////继承自BaseNativeAdView//////////////////////////////////////////
    @Override
    protected boolean needsOrientationListener()
    {
        return false;
    }

    @Override
    protected void onContentClick()
    {
        // The attachment check prevents a second closed notification and removal when close and a
        // logo tap both happen.
        if(isAttached())
        {
            notifyAdClosed();

            // If the Activity is already gone, wm is null and only the closed notification is
            // sent.
            final WindowManager wm = (WindowManager) (activityRef.get() != null ? activityRef.get().getSystemService(Activity.WINDOW_SERVICE) : null);

            if (wm != null)
            {
                AppContext.runOnUiOrBackground(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Immediate removal dispatches onDetachedFromWindow right away, which
                        // destroys this view.
                        wm.removeViewImmediate(PendantAdView.this);
                    }
                });
            }
        }
    }

    @Override
    protected void onAfterClick()
    {
        callback.load();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Removal from the window ends the view's life: it is destroyed and drops its callback to
        // the loader.
        destroy();
    }

    @Override
    public void destroy()
    {
        super.destroy();
        callback = null;
    }

    @Override
    protected boolean isValidContent()
    {
        // Only an image whose size equals PendantConstants.size (200 by 200) is accepted; anything
        // else returns false and create yields null.
        if (imageSize.equals(PendantConstants.size))
        {
            mediaContainer = new FrameLayout(getContext());
            // The container is square, titleSpan on each side.
            addView(mediaContainer, AdLayoutSpecs.TitleSpec.titleSpan, AdLayoutSpecs.TitleSpec.titleSpan);

            AdCornerLogoView logoView = new AdCornerLogoView(getContext());
            logoView.setOnClickListener(clickListener2);
            logoView.setCentered();

            FrameLayout.LayoutParams adIconParams = new FrameLayout.LayoutParams(AdCornerLogoView.getIconSize(), AdCornerLogoView.getIconSize());
            // The logo sits in the top-right corner; the image is offset from the top and right by
            // titleMargin and, being added later, is drawn over any overlap.
            adIconParams.gravity = Gravity.RIGHT;
            mediaContainer.addView(logoView, adIconParams);

            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(AdLayoutSpecs.TitleSpec.titleWidth, AdLayoutSpecs.TitleSpec.titleWidth);
            imageParams.rightMargin = imageParams.topMargin = AdLayoutSpecs.TitleSpec.titleMargin;
            AdImageView imageView = new AdImageView(getContext());
            imageView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
            mediaContainer.addView(imageView, imageParams);
            // Registers the image with the base class as the ad's clickable area, unlike the logo,
            // which only closes.
            bindClickView(imageView);

            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    protected void renderContent()
    {
        //do nothing
    }
    ////////////////////////////////继承自BaseNativeAdView//////////////////////////////////////////

    final void show()
    {
        // Returning when already attached keeps the same view from being added to the window
        // twice.
        if (isAttached())
        {
            return;
        }

        if (activityRef.get() != null)
        {
            final WindowManager wm = (WindowManager) activityRef.get().getSystemService(Activity.WINDOW_SERVICE);
            final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            // Without focus or touch-modal flags, key input and touches outside the pendant keep
            // going to the Activity window beneath it.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.format = PixelFormat.TRANSPARENT;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // With LEFT|TOP gravity, x and y are offsets from the top-left corner; cases 2 and 5
            // switch to vertical centering and leave y at 0.
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

            if (wm != null)
            {
                // Position codes: 1 top-left, 4 top-right, 2 middle-left, 5 middle-right, 3
                // bottom-left, and any other value bottom-right.
                if (position == 1)// 左上角
                {
                    layoutParams.x = AdLayoutSpecs.TitleSpec.gap;
                    layoutParams.y = AdLayoutSpecs.TitleSpec.bodyHeight;
                }
                else if (position == 4)// 右上角
                {
                    // Right-side x is the display width minus titleSpan minus dividerHeight; if
                    // these were 1080, 200 and 20, x would be 860.
                    layoutParams.x = wm.getDefaultDisplay().getWidth() - AdLayoutSpecs.TitleSpec.titleSpan - AdLayoutSpecs.TitleSpec.dividerHeight;
                    layoutParams.y = AdLayoutSpecs.TitleSpec.bodyHeight;
                }
                else if (position == 2)// 左中
                {
                    layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    layoutParams.x = AdLayoutSpecs.TitleSpec.gap;
                }
                else if (position == 5)// 右中
                {
                    layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    layoutParams.x = wm.getDefaultDisplay().getWidth() - AdLayoutSpecs.TitleSpec.titleSpan - AdLayoutSpecs.TitleSpec.dividerHeight;
                }
                else if (position == 3)// 左下角
                {
                    layoutParams.x = AdLayoutSpecs.TitleSpec.gap;
                    // Bottom y is the display height minus titleSpan minus footerHeight, so the
                    // pendant ends footerHeight above the bottom edge.
                    layoutParams.y = wm.getDefaultDisplay().getHeight() - AdLayoutSpecs.TitleSpec.titleSpan - AdLayoutSpecs.TitleSpec.footerHeight;
                }
                else//右下角
                {
                    layoutParams.x = wm.getDefaultDisplay().getWidth() - AdLayoutSpecs.TitleSpec.titleSpan - AdLayoutSpecs.TitleSpec.dividerHeight;
                    layoutParams.y = wm.getDefaultDisplay().getHeight() - AdLayoutSpecs.TitleSpec.titleSpan - AdLayoutSpecs.TitleSpec.footerHeight;
                }

            }

            AppContext.runOnUiOrBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    if (wm != null)
                    {
                        Activity activity = activityRef.get();
                        // Rechecked when the runnable executes, because the Activity may finish
                        // between scheduling and running.
                        if (getContext() != null && activity != null && !activity.isFinishing())
                        {
                            wm.addView(PendantAdView.this, layoutParams);
                        }
                    }
                }
            });
        }
    }

    /**
     * The logo closes the pendant instead of going through the ad click handling.
     */
    private OnClickListener clickListener2 = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onContentClick();
        }
    };

    /**
     * One of the position codes listed in show.
     */
    private int position;
    private File imageFile;

    private PendantCallback callback;
}
