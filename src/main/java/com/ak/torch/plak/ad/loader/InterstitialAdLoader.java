package com.ak.torch.plak.ad.loader;

import android.app.Activity;

import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.core.request2.AdLoader;

/**
 * The bridge's name for {@link com.ak.torch.plak.loader.InterstitialAdLoader}.
 */
public final class InterstitialAdLoader implements AdLoader {
    private final AdLoader loader;

    public InterstitialAdLoader(AdRequestBuilder adParams, AdCallback loaderCallback, Activity activity, TorchAdViewLoaderListener listener) {
        loader = new com.ak.torch.plak.loader.InterstitialAdLoader(adParams, loaderCallback, activity, listener);
    }

    @Override
    public void request() {
        loader.request();
    }
}
