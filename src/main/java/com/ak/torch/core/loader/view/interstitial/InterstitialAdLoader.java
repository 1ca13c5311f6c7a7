/*
 * Requests interstitial ads through an AdRequester whose doRequest hands the builder to AdInvoker,
 * and reports outcomes to a TorchAdViewLoaderListener. loadAds queues each received holder in
 * adList for later use. show plays the oldest queued holder through dispatchToAdapter; when none
 * is queued, it issues a fresh request whose result is dispatched at once instead of queued.
 * Listener callbacks from request results run inside Callables submitted to TaskRunner, and they
 * re-read the listener field when they run. destroy nulls the shared fields, so isReady afterwards
 * returns false and late results from loadAds are dropped.
 */
package com.ak.torch.core.loader.view.interstitial;

import android.app.Activity;

import com.ak.executor.task.TaskRunner;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.config.AdPlatformLists;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.ad.TorchAdCallbackHolder;
import com.ak.torch.core.bridge.AdInvoker;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.core.request2.AdRequester;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class InterstitialAdLoader implements TorchRenderInterstitialAdLoader {

    /**
     * Each loadAds call and each uncached show call replaces this, so only the newest requester is
     * referenced; destroy drops it.
     */
    private AdRequester<TorchAdCallbackHolder> loader;
    /**
     * Holds ads that have loaded but not been shown yet; loadAds appends to it and show consumes
     * from index 0. It is null after destroy.
     */
    List<TorchAdCallbackHolder> adList = new ArrayList<>();
    Activity activity;
    private TorchAdSpace adSpace;
    TorchAdViewLoaderListener listener;

    public InterstitialAdLoader(Activity activity, TorchAdSpace adSpace, TorchAdViewLoaderListener listener) {
        this.activity = activity;
        this.adSpace = adSpace;
        this.listener = listener;
    }

    @Override
    public final void loadAds() {
        // Without an ad space no request is built, and the listener gets the fixed failure code
        // and message instead.
        if (null == adSpace) {
            listener.onAdLoadFailed(11000016, "请添加广告位ID");
            return;
        }
        // These builder settings match the request built in show, so queued and on-demand ads use
        // the same configuration.
        loader = new AdRequester<TorchAdCallbackHolder>(new AdRequestBuilder(3)
                .setAdSpace(adSpace)
                .setSourceFrom(2)
                .setAdTypes(AdPlatformLists.getNativePlatforms())) {

            @Override
            protected void doRequest(AdRequestBuilder builder) {
                // Passes this requester as the callback target, so results come back through
                // onSuccess and onError below.
                AdInvoker.getInstance().request(builder, activity, this, listener);
            }

            @Override
            public void onSuccess(final AdCallback.Result<TorchAdCallbackHolder> result) {
                super.onSuccess(result);
                // The adList null check discards ads that arrive after destroy.
                if (null != result.data && null != adList) {
                    adList.add(result.data);
                    // The listener is read when the task runs, so a destroy before then suppresses
                    // the success callback.
                    TaskRunner.submit(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            if (listener != null) {
                                listener.onAdLoadSuccess(result.data.resolveKey());
                            }
                            return null;
                        }
                    });

                }
            }

            @Override
            public void onError(final int err, final String msg) {
                super.onError(err, msg);
                TaskRunner.submit(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        if (listener != null) {
                            // The listener receives getErrorLog(), not msg; msg is only passed to
                            // super.
                            listener.onAdLoadFailed(err, getErrorLog());
                        }
                        return null;
                    }
                });
            }
        };

        loader.start();
    }

    @Override
    public final void destroy() {
        activity = null;
        listener = null;
        loader = null;
        // The list is cleared before it is nulled. Afterwards isReady returns false and onSuccess
        // skips queueing.
        adList.clear();
        adList = null;
        adSpace = null;
    }


    @Override
    public final boolean isReady() {
        // True when at least one holder is queued. It is false after destroy because adList is
        // null.
        if (null != adList && adList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void show() {
        if (isReady()) {
            // The oldest ad is dispatched and then removed, so each queued holder is shown at most
            // once.
            adList.get(0).dispatchToAdapter();
            adList.remove(0);
        } else {
            // The fixed failure is reported only when a listener is present; with no listener,
            // execution continues to the request below.
            if (null == adSpace && listener != null) {
                listener.onAdLoadFailed(11000016, "请添加广告位ID");
                return;
            }

            loader = new AdRequester<TorchAdCallbackHolder>(new AdRequestBuilder(3)
                    .setAdSpace(adSpace)
                    .setSourceFrom(2)
                    .setAdTypes(AdPlatformLists.getNativePlatforms())) {

                @Override
                protected void doRequest(AdRequestBuilder builder) {
                    AdInvoker.getInstance().request(builder, activity, this, listener);
                }

                @Override
                public void onSuccess(final AdCallback.Result<TorchAdCallbackHolder> result) {
                    super.onSuccess(result);
                    if (null != result.data) {
                        // On this path the result is dispatched as soon as it arrives and never
                        // enters adList, so isReady is unaffected.
                        result.data.dispatchToAdapter();
                        TaskRunner.submit(new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                if (listener != null) {
                                    listener.onAdLoadSuccess(result.data.resolveKey());
                                }
                                return null;
                            }
                        });
                    }
                }

                @Override
                public void onError(final int err, final String msg) {
                    super.onError(err, msg);
                    TaskRunner.submit(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            if (listener != null) {
                                listener.onAdLoadFailed(err, getErrorLog());
                            }
                            return null;
                        }
                    });
                }
            };
            loader.start();

        }

    }

}
