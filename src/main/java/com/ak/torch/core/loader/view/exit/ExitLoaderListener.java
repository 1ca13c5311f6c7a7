/*
 * Receives the native-ad result for the exit loader. It stores the first ad, collects its image
 * URLs and starts preloading them with the loader's shared image listener. Failures are forwarded
 * unless the loader is destroyed.
 */
package com.ak.torch.core.loader.view.exit;

import com.ak.base.context.AppContext;
import com.ak.base.image.ImageManager;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.view.BaseNativeAdView;

import java.util.List;

final class ExitLoaderListener implements TorchAdLoaderListener {
    final ExitAdLoaderImpl loader;

    ExitLoaderListener(ExitAdLoaderImpl loader) {
        this.loader = loader;
    }

    @Override
    public final void onAdLoadFailed(final int errorCode, final String errorMessage) {
        if (loader.destroyed) {
            return;
        }
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                if (loader.listener != null) {
                    loader.listener.onAdLoadFailed(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public final void onAdLoadSuccess(Object ad) {
        List<TorchNativeAd> nativeAds = (List<TorchNativeAd>) ad;
        if (loader.destroyed) {
            return;
        }
        // Only the first ad is used, matching the loader's request for one; an empty list would
        // make get(0) throw.
        loader.nativeAd = nativeAds.get(0);
        // 找出所有图片地址
        loader.imageUrls = BaseNativeAdView.parseImageUrls(loader.nativeAd);
        // Storing the new list before preloading gives ExitImageListener the identity it checks.
        // With no images, no popup can be drawn, so a failure is reported instead.
        if (loader.imageUrls.size() > 0) {
            ImageManager.preload(loader.imageUrls, loader.imageListener);
        } else {
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public void run() {
                    if (loader.listener != null) {
                        loader.listener.onAdLoadFailed(11000007, "没有广告图片");
                    }
                }
            });
        }
    }
}
