/*
 * Loads semi-native ads for one ad space and hands them to a listener. loadAds builds a request
 * and wraps it in an anonymous AdRequester. Its doRequest passes the builder to AdInvoker, and its
 * success and error callbacks post delivery through AppContext.runOnUiOrBackground. Each posted
 * runnable reads the listener only when it runs, so once destroy has cleared the listener, results
 * that arrive later are dropped without a call.
 */
package com.ak.torch.core.loader.view.seminative;

import com.ak.base.context.AppContext;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.config.AdPlatformLists;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.bridge.AdInvoker;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.core.request2.AdRequester;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.List;

public final class SemiNativeAdLoader implements TorchSemiNativeAdLoader {

    private TorchAdSpace adSpace;
    /**
     * Read afresh inside every posted runnable rather than captured, so nulling it in destroy
     * silences deliveries that are still pending.
     */
    TorchAdLoaderListener<List<TorchSemiNativeAd>> listener;

    /**
     * Replaced on each loadAds call, so only the most recent request is referenced here.
     */
    private AdRequester<List<TorchSemiNativeAd>> loadTask;

    public SemiNativeAdLoader(TorchAdSpace adSpace, TorchAdLoaderListener<List<TorchSemiNativeAd>> l) {
        this.adSpace = adSpace;
        this.listener = l;
    }

    @Override
    public final void loadAds() {
        AdRequestBuilder builder = new AdRequestBuilder(3).setAdSpace(adSpace).setSourceFrom(11);
        // Only the platforms returned by AdPlatformLists.getExpressPlatforms are set as ad types
        // for this request.
        builder.setAdTypes(AdPlatformLists.getExpressPlatforms());
        this.loadTask = new AdRequester<List<TorchSemiNativeAd>>(builder) {
            /**
             * Delivers the loaded ads, or a failure when every ad was disliked.
             *
             * @param result request result.
             */
            @Override
            public final void onSuccess(final AdCallback.Result<List<TorchSemiNativeAd>> result) {
                super.onSuccess(result);
                AppContext.runOnUiOrBackground(new Runnable() {
                    @Override
                    public final void run() {
                        TorchAdLoaderListener<List<TorchSemiNativeAd>> l = SemiNativeAdLoader.this.listener;
                        if (l == null) {
                            return;
                        }
                        // An empty list is never passed to onAdLoadSuccess. It goes to onFailure
                        // with code 11040005 and the "all ads are disliked." message instead.
                        if (result.data.size() > 0) {
                            l.onAdLoadSuccess(result.data);
                        } else {
                            onFailure(result.plId, result.shouldShow, 11040005, "all ads are disliked.");
                        }
                    }
                });
            }

            /**
             * Forwards a load failure to the listener.
             *
             * @param errorCode error code
             * @param errorMessage error message
             */
            @Override
            public final void onError(final int errorCode, final String errorMessage) {
                super.onError(errorCode, errorMessage);
                AppContext.runOnUiOrBackground(new Runnable() {
                    @Override
                    public final void run() {
                        TorchAdLoaderListener<List<TorchSemiNativeAd>> l = SemiNativeAdLoader.this.listener;
                        if (l != null) {
                            l.onAdLoadFailed(errorCode, errorMessage);
                        }
                    }
                });
            }

            @Override
            protected final void doRequest(AdRequestBuilder builder) {
                // The request itself is carried out by AdInvoker. This requester is passed in as
                // the callback target, which is how onSuccess and onError above get reached.
                AdInvoker.getInstance().invoke(102019, builder, this);
            }
        };
        // start is called only after loadTask is assigned, so destroy can clear the reference even
        // while the request is running.
        loadTask.start();
    }

    @Override
    public final void destroy() {
        // Only drops references and does not stop a started request; its callbacks then find
        // listener null and return without notifying.
        adSpace = null;
        listener = null;
        loadTask = null;
    }

}
