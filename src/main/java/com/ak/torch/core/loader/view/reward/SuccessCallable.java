/*
 * Callable, posted to the UI thread by the loader's onAdLoadSuccess, that passes the stored ad id
 * to the loader's listener when one is set.
 */
package com.ak.torch.core.loader.view.reward;

import java.util.concurrent.Callable;

final class SuccessCallable implements Callable {

    private TorchRewardAdLoader loader;
    private String adId;
    SuccessCallable(TorchRewardAdLoader loader, String adId) {
        this.loader = loader;
        this.adId = adId;
    }

    @Override
    public Object call() {
        if (null != loader.listener) {
            loader.listener.onAdLoadSuccess(adId);
        }
        return null;
    }
}
