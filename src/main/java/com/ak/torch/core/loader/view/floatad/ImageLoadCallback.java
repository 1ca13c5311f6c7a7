/*
 * Receives the result of preloading the ad's images. Only for the current load of a live loader
 * does it build the float view, record the show time for the ad space, and report success or
 * failure to the loader's listener.
 */
package com.ak.torch.core.loader.view.floatad;

import com.ak.base.context.AppContext;
import com.ak.base.image.ImageLoadListener;

import java.util.ArrayList;

final class ImageLoadCallback implements ImageLoadListener {

    final FloatAdLoader loader;

    ImageLoadCallback(FloatAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onLoadSuccess(ArrayList<String> urls) {
        if (loader.destroyed) {
            return;
        }
        // Reference comparison: only the exact list that NativeLoadListener stored for the latest
        // load passes. A list replaced or nulled by a later loadAds is ignored.
        if (loader.imageUrls != null && loader.imageUrls == urls) {
            loader.contentView = FloatAdContentView.create(AppContext.getContext(), loader.activityRef, loader.nativeAd, loader.adListener);
            if (loader.contentView != null) {
                String spaceId = loader.adSpace.getmAdSpaceId();
                // The time is saved only when a view was created, so a parse failure does not
                // block another attempt on the same day.
                AppContext.getSharedPreferences2("torch_sdk_config").edit().putLong("float_show_time_" + spaceId, System.currentTimeMillis()).apply();
                AppContext.runOnUiOrBackground(new Runnable() {
                    @Override
                    public final void run() {
                        if (loader.adListener != null) {
                            loader.adListener.onAdLoadSuccess(loader.nativeAd.getKey());
                        }
                    }
                });
            } else {
                AppContext.runOnUiOrBackground(new Runnable() {
                    @Override
                    public final void run() {
                        if (loader.adListener != null) {
                            loader.adListener.onAdLoadFailed(11000006, "广告解析失败");
                        }
                    }
                });
            }
        }
    }

    @Override
    public final void onLoadFailed() {
        if (loader.destroyed) {
            return;
        }
        // An image download failure is reported as 11000010, and no view is built.
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public final void run() {
                if (loader.adListener != null) {
                    loader.adListener.onAdLoadFailed(11000010, "广告图片下载失败");
                }
            }
        });
    }

}
