/*
 * Loads semi-native ads and keeps every returned ad. request() sends an AdRequest with this object
 * as the callback. onAdsLoaded wraps each ad as a DisplayTypeAd using the builder's source value
 * and reports the list through onSuccess. A null or empty response becomes failure 11000005 "no
 * data", and both outcomes are ignored when no listener was given.
 */
package com.ak.torch.plak.loader;

import com.ak.torch.base.a.AdInteractionCallback;
import com.ak.torch.base.b.AdLoadCallback;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.cache.FileCache;
import com.ak.torch.core.request.AdRequestHandler;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.core.request2.AdLoader;
import com.ak.torch.plak.ad.impl.DisplayTypeAd;
import com.ak.torch.plak.request.AdRequest;
import com.ak.torch.videoplayer.PlayerRegistry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 类说明：半原生广告加载器
 */
public final class SemiNativeAdFetcher implements AdLoadCallback, AdLoader {
    private AdRequestBuilder request;
    private AdCallback<List<TorchSemiNativeAd>> listener;

    public SemiNativeAdFetcher(AdRequestBuilder request, AdCallback<List<TorchSemiNativeAd>> listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public final void onAdsLoaded(List<BaseAd> ads) {
        // The empty case is handled before the listener check and routed through onAdFailed, so
        // the listener never receives an empty success.
        if (null == ads || ads.isEmpty()) {
            onAdFailed(11000005, "no data");
            return;
        }
        if (null != listener) {
            List<TorchSemiNativeAd> ads1 = new ArrayList<>();
            for (BaseAd adInfo : ads) {
                AdInteractionCallback ad = new DisplayTypeAd(adInfo, request.getSourceFrom());
                TorchSemiNativeAd dt = new TorchSemiNativeAd(ad);
                ads1.add(dt);
                // Unlike SemiNativeAdLoader, non-video ads are kept. Video ads are additionally
                // stored in the file cache and registered under their key.
                if (ad.hasVideo()) {
                    FileCache.store(adInfo);
                    PlayerRegistry.register(ad.getKey(), ad);
                }
            }
            if (ads1.size() == 0) {
                onAdFailed(11000005, "no data");
                return;
            }
            listener.onSuccess(new AdCallback.Result<>(1, true, ads1));
        }
    }

    @Override
    public final void onAdLoaded(JSONObject adData) {
    }

    @Override
    public final void onAdFailed(int errorCode, String message) {
        // Server errors and the internal "no data" case both reach the listener through this one
        // call, with the code unchanged.
        if (null != listener) {
            listener.onFailure(1, true, errorCode, message);
        }
    }

    @Override
    public final void request() {
        new AdRequestHandler(new AdRequest(request), this).send();
    }
}
