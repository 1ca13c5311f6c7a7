/*
 * Loads a single banner ad into a caller-supplied FrameLayout and passes the result and later
 * show, click and close events on to a TorchAdViewLoaderListener. The constructor registers a
 * fixed set of accepted ad sizes on the ad space. loadAds builds an anonymous AdRequester whose
 * doRequest passes the builder, activity, container, animation, the requester and this loader to
 * AdInvoker. Results can therefore come back through the requester or through this class's own
 * listener methods. Success and failure are posted to the UI thread with Task.callOnUi before the
 * listener sees them. While loader is non-null it blocks further loadAds calls; destroy and
 * onAdClose clear it.
 */
package com.ak.torch.core.loader.view.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ak.executor2.Task;
import com.ak.torch.base.config.AdPlatformLists;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.core.ad.BannerAd;
import com.ak.torch.core.bridge.AdInvoker;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.core.request2.AdRequester;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.concurrent.Callable;

public final class AdBannerLoader implements TorchAdViewLoaderListener, TorchRenderBannerAdLoader {
    private TorchAdSpace adSpace;
    Activity activity;
    FrameLayout container;
    /**
     * Held without a null check in onAdLoadSuccess and onAdLoadFailed, so it must be non-null
     * whenever those run.
     */
    TorchAdViewLoaderListener listener;
    private AdRequester<BannerAd> loader;
    /**
     * Read when doRequest runs, so selectAnimation must be called before loadAds to take effect.
     */
    int animation;
    BannerAd adResult;

    public AdBannerLoader(Activity activity, TorchAdSpace space, TorchAdViewLoaderListener listener, FrameLayout container) {
        this.activity = activity;
        this.adSpace = space;
        this.container = container;
        this.listener = listener;
        // Each call adds one width-height pair, twelve in all. space is dereferenced here, so it
        // must be non-null at construction.
        adSpace.addAdSize(720, 1080);
        adSpace.addAdSize(1200, 627);
        adSpace.addAdSize(480, 800);
        adSpace.addAdSize(728, 90);
        adSpace.addAdSize(720, 480);
        adSpace.addAdSize(720, 360);
        adSpace.addAdSize(720, 240);

        adSpace.addAdSize(300, 250);
        adSpace.addAdSize(720, 1280);
        adSpace.addAdSize(720, 405);
        adSpace.addAdSize(150, 200);
        adSpace.addAdSize(200, 200);
    }

    @Override
    public void selectAnimation(int animation) {
        this.animation = animation;
    }

    @Override
    public void loadAds() {
        // A request already started, or a result still held, makes repeated calls do nothing until
        // destroy or onAdClose clears loader.
        if (loader != null) {
            return;
        }
        // adSpace can only be null here after destroy. If no listener is set, the code goes on and
        // builds the request with a null space.
        if (adSpace == null && listener != null) {
            listener.onAdLoadFailed(11000016, "请添加广告位ID");
            return;
        }
        loader = new AdRequester<BannerAd>(new AdRequestBuilder(3).setAdSpace(adSpace)
                .setSourceFrom(1)
                .setAdTypes(AdPlatformLists.getDefaultPlatforms())) {
            @Override
            public void onSuccess(AdCallback.Result<BannerAd> result) {
                super.onSuccess(result);
                // Stored before the UI post, so the posted callback and a later destroy both see
                // the loaded ad.
                adResult = result.data;
                Task.callOnUi(new Callable<Void>() {
                    @Override
                    public Void call() {
                        listener.onAdLoadSuccess(adResult.getAdId());
                        return null;
                    }
                });
            }

            @Override
            protected void doRequest(AdRequestBuilder builder) {
                // Passing both this requester and the outer loader lets the invoked code report
                // request results and view events on separate paths.
                AdInvoker.getInstance().invoke(102015, builder, activity, container, this, AdBannerLoader.this, animation);
            }

            @Override
            public void onError(final int error, String fullMsg) {
                super.onError(error, fullMsg);
                Task.callOnUi(new Callable<Void>() {
                    @Override
                    public Void call() {
                        // Reports the requester's getErrorLog() text rather than fullMsg.
                        listener.onAdLoadFailed(error, getErrorLog());
                        return null;
                    }
                });
            }
        };
        loader.start();
    }

    @Override
    public void destroy() {
        if (adResult != null) {
            // The renderer is destroyed before the reference is dropped, so its views are released
            // while still reachable.
            adResult.renderer.destroy();
            adResult = null;
        }
        if (container != null) {
            // Detaches any banner views left in the caller's container. Nulling the field stops
            // this loader from using it again.
            container.removeAllViews();
            container = null;
        }
        adSpace = null;
        loader = null;
    }

    @Override
    public void onAdShow() {
        if (hasListener()) {
            listener.onAdShow();
        }
    }

    @Override
    public void onAdClose() {
        if (hasListener()) {
            listener.onAdClose();
            // Clearing loader lets loadAds run again after a close, but only when a listener
            // exists.
            loader = null;
        }
    }

    @Override
    public void onAdClick() {
        if (hasListener()) {
            listener.onAdClick();
        }
    }

    @Override
    public void onAdLoadSuccess(final String adId) {
        Task.callOnUi(new Callable<Void>() {
            @Override
            public Void call() {
                listener.onAdLoadSuccess(adId);
                return null;
            }
        });
    }

    @Override
    public void onAdLoadFailed(final int code, final String message) {
        Task.callOnUi(new Callable<Void>() {
            @Override
            public Void call() {
                listener.onAdLoadFailed(code, message);
                return null;
            }
        });
    }

    private boolean hasListener() {
        return listener != null;
    }
}
