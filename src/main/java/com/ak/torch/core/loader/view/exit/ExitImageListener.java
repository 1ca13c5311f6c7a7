/*
 * Finishes a load once its images are preloaded. It builds the ExitAdView for the loader's current
 * ad and reports either a first load or a refresh, or else a parse or image failure. Each report
 * is posted through AppContext and skipped once the loader's listener is cleared.
 */
package com.ak.torch.core.loader.view.exit;

import com.ak.base.context.AppContext;
import com.ak.base.image.ImageLoadListener;

import java.util.ArrayList;

final class ExitImageListener implements ImageLoadListener {
    final ExitAdLoaderImpl loader;

    ExitImageListener(ExitAdLoaderImpl loader) {
        this.loader = loader;
    }

    @Override
    public final void onLoadSuccess(ArrayList<String> urls) {
        if (loader.destroyed) {
            return;
        }
        // Only the list the loader currently holds is accepted. loadAds nulls that list and
        // ExitLoaderListener replaces it, so results for an older request fail this identity check
        // and are dropped.
        if (loader.imageUrls != null && loader.imageUrls == urls) {
            ExitAdView exitAdView = ExitAdView.create(loader.context, loader.nativeAd, loader.title, loader.exitText,
                    loader.cancelText, loader, loader.listener);
            if (exitAdView == null) {
                AppContext.runOnUiOrBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (loader.listener != null) {
                            loader.listener.onAdLoadFailed(11000006, "广告解析失败");
                        }
                    }
                });
                return;
            }
            // No earlier view means a first load; otherwise the old view is replaced and a refresh
            // is reported.
            if (loader.exitAdView == null) {
                AppContext.runOnUiOrBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (loader.listener != null) {
                            loader.listener.onAdLoadSuccess(loader.nativeAd.getKey());
                        }
                    }
                });
            } else {
                // A view that is on screen is left alone and only loses the loader's reference; an
                // off-screen one is destroyed.
                if (!loader.exitAdView.isAttached()) {
                    loader.exitAdView.destroy();
                }
                AppContext.runOnUiOrBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (loader.listener != null) {
                            loader.listener.onAdRefreshSuccess(loader.nativeAd.getKey());
                        }
                    }
                });
            }
            loader.exitAdView = exitAdView;
        }
    }

    @Override
    public final void onLoadFailed() {
        if (loader.destroyed) {
            return;
        }
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                if (loader.listener != null) {
                    loader.listener.onAdLoadFailed(11000010, "广告图片下载失败");
                }
            }
        });
    }
}
