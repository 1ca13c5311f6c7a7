/*
 * Requester that fetches reward ads for a TorchRewardAdLoader and sorts each successful result
 * into the loader's collections. A result either goes straight into readyAds, with the listener
 * told on the UI thread, or is parked in pendingAds until the loader's onAdLoadSuccess moves it
 * across. Errors reach the listener on the UI thread together with this requester's error log.
 */
package com.ak.torch.core.loader.view.reward;

import android.text.TextUtils;

import com.ak.executor2.Task;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.core.ad.TorchAdInfoHolder;
import com.ak.torch.core.bridge.AdInvoker;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.core.request2.AdRequester;

import java.util.concurrent.Callable;

final class RewardAdRequester extends AdRequester<TorchAdInfoHolder> {
    final TorchRewardAdLoader outer;

    RewardAdRequester(TorchRewardAdLoader outer, AdRequestBuilder instance) {
        super(instance);
        this.outer = outer;
    }

    @Override
    public void onSuccess(AdCallback.Result<TorchAdInfoHolder> outcome) {
        super.onSuccess(outcome);
        // Results of type 9 with a key are ready at once; the rest wait for onAdLoadSuccess
        if (outcome.plId == 9 && !TextUtils.isEmpty(outcome.data.key)) {
            outer.readyAds.offer(outcome.data);
            // The anonymous callable copies outcome and this into fields for the later UI-thread
            // run; the listener is checked again there because destroy may have nulled it by then.
            Task.callOnUi(new Callable() {

                private AdCallback.Result result;
                private RewardAdRequester requester;
                {
                    requester = RewardAdRequester.this;
                    result = outcome;
                }

                @Override
                public Object call() {
                    if (null != requester.outer.listener) {
                        requester.outer.listener
                                .onAdLoadSuccess(((TorchAdInfoHolder) result.data).getAdKey());
                    }
                    return null;
                }
            });
        } else {
            // Keyed by getAdKey so the loader's onAdLoadSuccess and onAdLoadFailed can later find
            // the holder by ad id and move or drop it.
            outer.pendingAds.put(outcome.data.getAdKey(), outcome.data);
        }
    }

    @Override
    public void onError(final int code, String errorLog) {
        super.onError(code, errorLog);
        Task.callOnUi(new Callable() {

            private int errorCode;
            private RewardAdRequester requester;
            {
                requester = RewardAdRequester.this;
                errorCode = code;
            }

            @Override
            public Object call() {
                if (null != requester.outer.listener) {
                    requester.outer.listener.onAdLoadFailed(errorCode,
                            requester.getErrorLog());
                }
                return null;
            }
        });
    }

    @Override
    protected void doRequest(AdRequestBuilder builder) {
        // Hands the invoker this requester to receive results, along with the outer loader, its
        // activity and its enabled flag.
        AdInvoker.getInstance().invoke(102017, builder, outer.activity, this,
                outer, outer.enabled);
    }
}
