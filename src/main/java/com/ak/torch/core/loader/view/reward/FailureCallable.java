/*
 * Callable, posted to the UI thread by the loader's onAdLoadFailed, that reports the stored error
 * code and message to the loader's listener, skipping the call when the listener is null.
 */
package com.ak.torch.core.loader.view.reward;

import java.util.concurrent.Callable;

final class FailureCallable implements Callable {

    private TorchRewardAdLoader loader;
    private int errorCode;
    private String message;

    FailureCallable(TorchRewardAdLoader listener, int errorCode, String message) {
        loader = listener;
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public Object call() {
        if (null != loader.listener) {
            loader.listener.onAdLoadFailed(errorCode, message);
        }
        return null;
    }
}
