/*
 * Loads one native ad for interstitial display and leaves the moment of showing to the caller.
 * request() runs a NativeAdLoader. On success or backup it hands loaderCallback a
 * TorchAdCallbackHolder that wraps the first ad together with a show callback. The
 * InterstitialAdView is built only when that callback fires.
 */
package com.ak.torch.plak.loader;

import android.app.Activity;

import com.ak.torch.base.callback.AdShowCallback;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.ad.TorchAdCallbackHolder;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.view.interstitial.InterstitialAdView;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.core.request2.AdLoader;

import java.util.List;

public final class InterstitialAdLoader implements AdLoader {

    private AdRequestBuilder adParams;
    AdCallback loaderCallback;
    TorchAdViewLoaderListener listener;
    Activity activity;
    public InterstitialAdLoader(AdRequestBuilder adParams, AdCallback loaderCallback, Activity activity, TorchAdViewLoaderListener listener) {
        this.adParams = adParams;
        this.loaderCallback = loaderCallback;
        this.activity = activity;
        this.listener = listener;
        // Tags requests from this loader as source 2.
        this.adParams.setSourceFrom(2);

    }

    @Override
    public void request() {
        new NativeAdLoader(adParams, new AdCallback<List<TorchNativeAd>>() {

            @Override
            public void onBackup(AdCallback.Result<List<TorchNativeAd>> result) {
                onSuccess(result);
            }

            @Override
            public void onSuccess(AdCallback.Result<List<TorchNativeAd>> result) {
                // Each time the show callback fires, it casts the object it receives to
                // TorchNativeAd and builds a new InterstitialAdView with the stored activity and
                // listener.
                TorchAdCallbackHolder waitForShow = new TorchAdCallbackHolder(new AdShowCallback() {
                    @Override
                    public void onShow(Object obj) {
                        new InterstitialAdView(activity, (TorchNativeAd) obj, listener).show();
                    }
                });
                // Only the first ad is kept, so the list must hold at least one.
                waitForShow.original = result.data.get(0);
                loaderCallback.onSuccess(new AdCallback.Result(result.plId, result.shouldShow, waitForShow));
            }

            @Override
            public void onFailure(int plId, boolean shouldShow, int errorCode, String errorMsg) {
                // Failures pass through unchanged, keeping the original plId and shouldShow.
                loaderCallback.onFailure(plId, shouldShow, errorCode, errorMsg);
            }

            // onBackup is delivered as a success and onError is ignored, so only success and failure
            // reach loaderCallback.
            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        }).request();
    }

}
