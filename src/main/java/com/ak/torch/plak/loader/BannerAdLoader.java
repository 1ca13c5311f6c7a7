/*
 * Loads a banner ad and keeps it refreshing inside a container. request() asks a NativeAdLoader
 * for ads. The first outcome goes to loaderCallback and sets adLoaded; every later outcome is
 * recorded through TrackingParams and reported to the TorchAdViewLoaderListener.
 * BannerAdController handles display and refresh: it is started before the first request, stopped
 * if that request fails, released when the returned holder's close callback fires, and handed the
 * loader after each request. Every success, first or later, shows the first returned ad on the UI
 * thread.
 */
package com.ak.torch.plak.loader;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ak.base.utils.DateUtils;
import com.ak.executor2.Task;
import com.ak.torch.base.callback.AdCloseCallback;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.ad.TorchNativeAdHolder;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.core.request2.AdLoader;
import com.ak.torch.core.track.TrackingParams;
import com.ak.torch.plak.banner.BannerAdController;

import java.util.List;
import java.util.concurrent.Callable;

public final class BannerAdLoader implements AdLoader {

    TorchAdViewLoaderListener listener;
    AdCallback loaderCallback;
    private Activity activity;
    AdRequestBuilder adParams;
    private FrameLayout container;
    private int adStyle;
    /**
     * Becomes true on the first success and is never reset; both callbacks use it to choose
     * between the first-load path and the refresh path. A failed first load leaves it false.
     */
    boolean adLoaded = false;
    /**
     * Stamped just before each NativeAdLoader request and sent with the tracking event for refresh
     * outcomes.
     */
    long requestTime;
    /**
     * Built once in the constructor and shared by every call to request(), so refreshes reuse the
     * same controller and container.
     */
    final BannerAdController adViewController;
    public BannerAdLoader(AdRequestBuilder adParams, Activity activity, FrameLayout container, AdCallback loaderCallback, TorchAdViewLoaderListener listener, int adStyle) {
        this.activity = activity;
        this.adParams = adParams;
        this.container = container;
        this.loaderCallback = loaderCallback;
        this.listener = listener;
        this.adStyle = adStyle;
        // Tags requests from this loader as source 1; the interstitial and reward-video loaders
        // use 2 and 3.
        this.adParams.setSourceFrom(1);
        adViewController = new BannerAdController(this.activity, this.container, this.listener, this.adStyle);
    }

    @Override
    public void request() {
        // Refresh is started only while no ad has loaded, so calling request() again after a
        // success does not start it again.
        if (!adLoaded) {
            adViewController.startRefresh();
        }

        final NativeAdLoader loader = new NativeAdLoader(adParams, new AdCallback<List<TorchNativeAd>>() {

            @Override
            public void onBackup(AdCallback.Result<List<TorchNativeAd>> result) {
                // Backup results take exactly the same path as primary successes.
                onSuccess(result);
            }

            @Override
            public void onSuccess(final AdCallback.Result<List<TorchNativeAd>> result) {
                // The first load is reported through the loader callback, later refreshes go to the listener
                if (!adLoaded) {
                    // The close hook on the holder handed to the caller releases the shared
                    // controller, so closing the ad tears down its display.
                    TorchNativeAdHolder itemInteractionListener = new TorchNativeAdHolder(new AdCloseCallback() {
                        @Override
                        public void onClose() {
                            if (adViewController != null) {
                                adViewController.release();
                            }
                        }
                    });
                    // Requires result.data to hold at least one ad; this same first element is the
                    // one shown below.
                    itemInteractionListener.setKey(result.data.get(0).getKey());
                    loaderCallback.onSuccess(new AdCallback.Result(result.plId, result.shouldShow, itemInteractionListener));
                    // Set only after loaderCallback returns, so any later result takes the refresh
                    // path.
                    adLoaded = true;
                } else {
                    if (!adLoaded) {
                        requestTime = adViewController.getLastRequestTime();
                    }

                    // Refresh successes are reported with the success variant of addRequestInfo.
                    // The failure branch below passes errorCode and errorMsg in the same
                    // positions. Both use the requestTime stamped in request().
                    new TrackingParams(
                                    adParams.getAdSpaceId(),
                                    adParams.getLoaderConfig().getPlatformSpaceId(),
                                    adParams.getLoaderConfig().getPlatformId(),
                                    adParams.getPlatformCode(),
                                    adParams.getRequestId(),
                                    1
                            )
                            .addRequestInfo(
                                    adParams.getConfig().getRequestType(),
                                    adParams.getAdCountLimit(100),
                                    1,
                                    0,
                                    0,
                                    "",
                                    requestTime,
                                    adParams.getConfig().getExtraInfo()
                            )
                            .setCacheStatus(0)
                            .send();
                    // Refresh successes report the key of the newly shown ad, which is the same
                    // first element displayed below.
                    listener.onAdLoadSuccess(result.data.get(0).getKey());
                }
                // Display is posted to the UI thread through Task.callOnUi and runs for first
                // loads and refreshes alike.
                Task.callOnUi(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        adViewController.showAd(result.data.get(0));
                        return null;
                    }
                });
            }

            @Override
            public void onFailure(int plId, boolean shouldShow, int errorCode, String errorMsg) {
                if (!adLoaded) {
                    // A failed first load stops the refresh started in request() and sends no
                    // tracking event; the caller sees only the failure.
                    adViewController.stopRefresh();
                    loaderCallback.onFailure(plId, shouldShow, errorCode, errorMsg);
                } else {
                    if (!adLoaded) {
                        requestTime = adViewController.getLastRequestTime();
                    }

                    new TrackingParams(
                                    adParams.getAdSpaceId(),
                                    adParams.getLoaderConfig().getPlatformSpaceId(),
                                    adParams.getLoaderConfig().getPlatformId(),
                                    adParams.getPlatformCode(),
                                    adParams.getRequestId(),
                                    1
                            )
                            .addRequestInfo(
                                    adParams.getConfig().getRequestType(),
                                    adParams.getAdCountLimit(100),
                                    0,
                                    1,
                                    errorCode,
                                    errorMsg,
                                    requestTime,
                                    adParams.getConfig().getExtraInfo()
                            )
                            .setCacheStatus(0)
                            .send();
                    // Later failures do not stop refresh and are reported only to the listener.
                    listener.onAdLoadFailed(errorCode, errorMsg);
                }
            }

            // Errors are dropped: neither loaderCallback nor the listener hears of them, and
            // refresh state is left unchanged.
            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
        // Stamped before loader.request(), so the value is already set if a callback fires during
        // that call.
        requestTime = DateUtils.currentTimeMillisOrZero();
        loader.request();
        // The controller receives the loader only after that loader's request has been issued.
        adViewController.setAdRequest(loader);
    }

}
