/*
 * Handles the ad request started by FloatAdLoader.loadAds. Failures are forwarded unchanged to the
 * loader's listener. A success stores the first ad and its image URLs on the loader and starts
 * preloading them.
 */
package com.ak.torch.core.loader.view.floatad;

import com.ak.base.context.AppContext;
import com.ak.base.image.ImageManager;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.view.BaseNativeAdView;

import java.util.List;

final class NativeLoadListener implements TorchAdLoaderListener {

    final FloatAdLoader loader;

    NativeLoadListener(FloatAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onAdLoadFailed(final int errorCode, final String message) {
        if (loader.destroyed) {
            return;
        }
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public final void run() {
                if (loader.adListener != null) {
                    loader.adListener.onAdLoadFailed(errorCode, message);
                }
            }
        });
    }

    @Override
    public final void onAdLoadSuccess(Object result) {
        // The result is cast to a list before the destroyed check. Only its first element is used,
        // which matches setAdNum(1) in the loader.
        List ads = (List) result;
        if (loader.destroyed) {
            return;
        }
        loader.nativeAd = (TorchNativeAd) ads.get(0);
        // This list becomes the identity token that ImageLoadCallback compares against.
        loader.imageUrls = BaseNativeAdView.parseImageUrls(loader.nativeAd);
        if (loader.imageUrls.size() > 0) {
            ImageManager.preload(loader.imageUrls, loader.imageCallback);
        } else {
            // An ad with no images fails with 11000007 and nothing is preloaded.
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public final void run() {
                    if (loader.adListener != null) {
                        loader.adListener.onAdLoadFailed(11000007, "没有广告图片");
                    }
                }
            });
        }
    }

}
