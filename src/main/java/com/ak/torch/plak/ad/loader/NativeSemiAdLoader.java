package com.ak.torch.plak.ad.loader;

import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.core.request2.AdLoader;
import com.ak.torch.plak.loader.SemiNativeAdFetcher;

import java.util.List;

/**
 * The bridge's name for {@link SemiNativeAdFetcher}: semi-native ads with or without video.
 */
public final class NativeSemiAdLoader implements AdLoader {
    private final AdLoader loader;

    public NativeSemiAdLoader(AdRequestBuilder request, AdCallback<List<TorchSemiNativeAd>> listener) {
        loader = new SemiNativeAdFetcher(request, listener);
    }

    @Override
    public void request() {
        loader.request();
    }
}
