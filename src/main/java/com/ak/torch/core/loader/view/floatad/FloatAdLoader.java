/*
 * Loads at most one floating ad per ad space per day, in portrait only, and hands it to
 * FloatAdContentView. loadAds checks the stored last-show time and the orientation, then asks
 * MultiNativeAdLoader for one ad with NativeLoadListener as the callback. That listener preloads
 * the images through ImageLoadCallback, which builds the view and stores the show time. Both
 * callbacks read and write this loader's package-private fields and return early once destroyed is
 * set. Destroying the host activity tears everything down through destroy.
 */
package com.ak.torch.core.loader.view.floatad;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ak.base.context.AppContext;
import com.ak.base.image.ImageLoadListener;
import com.ak.base.utils.DateUtils;
import com.ak.base.utils.ScreenUtils;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.nati.MultiNativeAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class FloatAdLoader implements TorchFloatAdLoader {

    /**
     * These fields are package-private so that NativeLoadListener and ImageLoadCallback can use
     * them directly. destroy nulls most of them.
     */
    TorchAdViewLoaderListener adListener;
    TorchAdSpace adSpace;
    WeakReference<Activity> activityRef;

    TorchNativeAd nativeAd;
    ArrayList<String> imageUrls;

    FloatAdContentView contentView;

    /**
     * Once true, loadAds fails at once and both callbacks drop their results. Nothing resets it.
     */
    boolean destroyed;

    /**
     * Declares the five float image sizes and both single- and multi-image info types on the ad
     * space, asks for exactly one ad, and starts watching the application's activity lifecycle.
     */
    public FloatAdLoader(Activity activity, TorchAdSpace adSpace, TorchAdViewLoaderListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.adListener = listener;
        this.adSpace = adSpace;
        this.adSpace.addAdSize(FloatAdSize.LARGE_IMAGE.width, FloatAdSize.LARGE_IMAGE.height);
        this.adSpace.addAdSize(FloatAdSize.SQUARE_IMAGE.width, FloatAdSize.SQUARE_IMAGE.height);
        this.adSpace.addAdSize(FloatAdSize.WIDE_IMAGE.width, FloatAdSize.WIDE_IMAGE.height);
        this.adSpace.addAdSize(FloatAdSize.TALL_IMAGE.width, FloatAdSize.TALL_IMAGE.height);
        this.adSpace.addAdSize(FloatAdSize.THREE_IMAGES.width, FloatAdSize.THREE_IMAGES.height);
        this.adSpace.addAdInfoType(TorchAdSpace.INFO_SINGLE_IMG);
        this.adSpace.addAdInfoType(TorchAdSpace.INFO_MULTI_IMG);
        this.adSpace.setAdNum(1);
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity act) {
            // Only the activity that created this loader triggers teardown. The callbacks are then
            // unregistered, so the application no longer holds this loader.
            if (act == activityRef.get()) {
                FloatAdLoader.this.destroy();
                act.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                activityRef.clear();
            }
        }
    };

    @Override
    public final void loadAds() {
        // A destroyed loader reports failure 31000001 through the listener instead of loading.
        if (destroyed) {
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public final void run() {
                    if (adListener != null) {
                        adListener.onAdLoadFailed(31000001, "loader已经被销毁");
                    }
                }
            });
            return;
        }
        String spaceId = adSpace.getmAdSpaceId();
        // Last show time, stored per ad space. It is 0 when the ad has never been shown, and
        // ImageLoadCallback writes it after a view is created.
        long lastShowTime = AppContext.getSharedPreferences2("torch_sdk_config").getLong("float_show_time_" + spaceId, 0L);
        if (!DateUtils.isSameTimeOfDay(lastShowTime, System.currentTimeMillis())) {
            if (ScreenUtils.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                // Clears the URL list before the new request, so ImageLoadCallback's identity
                // check ignores any preload still pending from an earlier load.
                imageUrls = null;
                new MultiNativeAdLoader(AppContext.getContext(), new NativeLoadListener(this), adSpace).setAdType(7).loadAds();
            } else {
                AppContext.runOnUiOrBackground(new Runnable() {
                    @Override
                    public final void run() {
                        if (adListener != null) {
                            adListener.onAdLoadFailed(31000002, "悬浮广告只在竖屏展示!");
                        }
                    }
                });
            }
        } else {
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public final void run() {
                    if (adListener != null) {
                        adListener.onAdLoadFailed(31000000, "float has showed today!");
                    }
                }
            });
        }
    }

    /**
     * One callback shared by all loads. It tells current results from stale ones by comparing the
     * list it receives with imageUrls.
     */
    ImageLoadListener imageCallback = new ImageLoadCallback(this);

    @Override
    public final void destroy() {
        // Marks destroyed first so callbacks arriving during teardown return early. It then
        // removes any shown window without animation and drops the references.
        destroyed = true;
        if (contentView != null) {
            contentView.removeImmediately();
        }
        if (imageUrls != null) {
            imageUrls.clear();
            imageUrls = null;
        }
        contentView = null;
        adSpace = null;
        adListener = null;
        nativeAd = null;
    }

}
