/*
 * Loads semi-native ads but returns only those with video. Each returned ad is wrapped as a
 * DisplayTypeAd with the builder's source value, and non-video wrappers are dropped. The remaining
 * ads are stored in the file cache, registered with the player registry by key and sent to
 * onSuccess. A null or empty response, or one with no video ads, becomes failure 11000005 "no
 * data".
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
 * 类说明：加载半原生广告
 */
public final class SemiNativeAdLoader implements AdLoadCallback, AdLoader {
    private AdRequestBuilder request;
    private AdCallback<List<TorchSemiNativeAd>> listener;

    public SemiNativeAdLoader(AdRequestBuilder request, AdCallback<List<TorchSemiNativeAd>> listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public final void request() {
        // 发送广告请求
        new AdRequestHandler(new AdRequest(request), this).send();
    }

    @Override
    public final void onAdsLoaded(List<BaseAd> ads) {
        if (null == ads || ads.isEmpty()) {
            onAdFailed(11000005, "no data");
            return;
        }
        if (null != listener) {
            List<TorchSemiNativeAd> ads1 = new ArrayList<>();
            for (BaseAd adInfo : ads) {
                // A wrapper is built for every ad because hasVideo is asked of the wrapper.
                // Wrappers without video are discarded without being stored or registered.
                AdInteractionCallback ad = new DisplayTypeAd(adInfo, request.getSourceFrom());
                // 只返回视频广告
                if (ad.hasVideo()) {
                    FileCache.store(adInfo);
                    PlayerRegistry.register(ad.getKey(), ad);
                    TorchSemiNativeAd t = new TorchSemiNativeAd(ad);
                    ads1.add(t);
                }
            }
            // Reached when ads arrived but none had video. For example, three image-only ads give
            // an empty list and a "no data" failure instead of an empty success.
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
        // Without a listener, both server errors and the internal "no data" cases are ignored.
        if (null != listener) {
            listener.onFailure(1, true, errorCode, message);
        }
    }
}
