/*
 * Request side of DrawAdLoader. doRequest sends the builder through AdInvoker without an activity,
 * and the invoked code reports back through onSuccess or onFailure. Both results are forwarded
 * with AppContext.runOnUiOrBackground, and only if outer.listener is still set when the task runs.
 */
package com.ak.torch.core.loader.view.draw;

import com.ak.base.context.AppContext;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.bridge.AdInvoker;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.core.request2.AdRequester;

import java.util.List;

final class DrawAdRequester extends AdRequester<List<TorchSemiNativeAd>> {
    final DrawAdLoader outer;

    DrawAdRequester(DrawAdLoader outer, AdRequestBuilder builder) {
        super(builder);
        this.outer = outer;
    }

    @Override
    public void onSuccess(final AdCallback.Result<List<TorchSemiNativeAd>> result) {
        // An empty list never reaches super.onSuccess. It is turned into failure 11040005, so
        // listeners get either a non-empty list or an error.
        if (result.data.size() > 0) {
            super.onSuccess(result);
            AppContext.runOnUiOrBackground(new Runnable() {
                AdCallback.Result<List<TorchSemiNativeAd>> copy = result;

                @Override
                public void run() {
                    if (outer.listener != null) {
                        outer.listener.onAdLoadSuccess(copy.data);
                    }
                }
            });
        } else {
            // The error code goes into the priority parameter, which onFailure then reports as the
            // code.
            onFailure(result.plId, result.shouldShow, 11040005, "all ads are disliked.");
        }
    }

    @Override
    protected void doRequest(AdRequestBuilder builder) {
        AdInvoker.getInstance().invoke(102018, builder, null, this);
    }

    @Override
    public void onFailure(int fromPlId, boolean shouldShow, final int priority, String fullMsg) {
        // The superclass handles the failure first, so getErrorLog() reflects it when the task
        // later runs.
        super.onFailure(fromPlId, shouldShow, priority, fullMsg);
        AppContext.runOnUiOrBackground(new Runnable() {
            int errorCodeCopy = priority;

            @Override
            public void run() {
                if (outer.listener != null) {
                    // Reports getErrorLog() rather than fullMsg. The code is the value that came
                    // in as priority.
                    outer.listener.onAdLoadFailed(errorCodeCopy, getErrorLog());
                }
            }
        });
    }
}
