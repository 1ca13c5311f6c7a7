/*
 * A requester that fetches one splash ad and writes the result straight into its SplashAdLoader.
 * doRequest asks AdInvoker for a platform loader and reports code 1104002 when none is returned.
 * Once either onSuccess or onError has passed its isRunning check, it calls stop, so only that
 * first outcome goes on to be handled. On success the task records the ad's duration and video
 * URL, caches or deletes files for the ad space, may show the ad, and then posts the load-success
 * callback to whichever listener SplashMode.mode selects.
 */
package com.ak.torch.core.loader.view.splash;

import com.ak.base.context.AppContext;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.util.DeviceUtil;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.bridge.AdInvoker;
import com.ak.torch.core.cache.FileCache;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.core.request2.AdLoader;
import com.ak.torch.core.request2.AdRequester;

import java.io.IOException;

/**
 * 闪屏广告的加载任务
 */
final class SplashLoadTask extends AdRequester<TorchNativeSplashAd> {
    /**
     * Its package-private fields nativeAd, countdown and videoUrl are written directly, and
     * activity, title, desc, adSpace, viewListener and splashListener are read from it.
     */
    final SplashAdLoader outer;

    SplashLoadTask(SplashAdLoader parent, AdRequestBuilder builder) {
        super(builder);
        outer = parent;
    }

    @Override
    public final void onSuccess(AdCallback.Result<TorchNativeSplashAd> result) {
        // The task stops before anything else, so a later onSuccess or onError from the same task
        // returns at its running check.
        if (!isRunning()) return;
        stop();
        super.onSuccess(result);
        outer.nativeAd = result.data;

        if (outer.nativeAd != null) {
            // optInt gives 0 when "duration" is missing, which getCountdownTime then turns into 5.
            outer.countdown = outer.nativeAd.getContent().optInt("duration");
            outer.videoUrl = outer.nativeAd.getContent().optString("video");
        }
        //----------------------------缓存
        if (outer.isLinked()) {
            if (outer.nativeAd != null && outer.nativeAd.getINativeAdapter() != null && null != outer.nativeAd.getINativeAdapter().getAdBean()) {
                BaseAd bean = outer.nativeAd.getINativeAdapter().getAdBean();
                try {
                    FileCache.saveWithCount(outer.adSpace.getmAdSpaceId(), bean, outer.nativeAd.getINativeAdapter().getCacheType());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else{
            FileCache.deleteFiles(outer.adSpace.getmAdSpaceId());
        }

        // Only plId 1, 2 or 3 shows the ad; for any other plId, load success is still reported but
        // nothing is rendered.
        if (result.plId == 1 ||
                result.plId == 2 ||
                result.plId == 3) {
            outer.showAd(outer.nativeAd);
        }

        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                // The key is the device key when no ad was returned, and the ad's own key
                // otherwise.
                String key;
                if (null == outer.nativeAd) {
                    key = DeviceUtil.getDeviceKey();
                } else {
                    key = outer.nativeAd.getKey();
                }
                // The mode is read from the shared static when the posted runnable runs. In banner
                // mode the listener receives adView, which is null if showAd did not run.
                if (SplashMode.mode == SplashMode.MODE_OPEN) {
                    if (null != outer.viewListener) {
                        outer.viewListener.onAdLoadSuccess(key);
                    }
                } else {
                    if (null != outer.splashListener) {
                        outer.splashListener.onAdLoadSuccess(outer.adView,key);
                    }
                }

            }
        });
    }

    @Override
    public final void onError(final int errorCode, String msg) {
        super.onError(errorCode, msg);
        // super.onError runs before the running check, so it is called even for a task that has
        // already stopped.
        if (!isRunning()) return;
        stop();
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                if (SplashMode.mode == SplashMode.MODE_OPEN) {
                    if (null != outer.viewListener) {
                        outer.viewListener.onAdLoadFailed(errorCode, getErrorLog());
                    }
                } else {
                    if (null != outer.splashListener) {
                        outer.splashListener.onAdLoadFailed(errorCode, getErrorLog());
                    }
                }
            }
        });
    }

    @Override
    protected final void doRequest(AdRequestBuilder builder) {
        AdInvoker invoker = AdInvoker.getInstance();
        AdRequestBuilder sourceBuilder = builder.setSourceFrom(6);

        // The invoker receives code 102009, the request builder, the loader's activity, title and
        // desc, this task as the callback, and the view listener. A null result is reported
        // through onFailure with the builder's platform code, false, 1104002 and a message.
        Object instance = invoker.invoke(102009, sourceBuilder, outer.activity, outer.title, outer.desc, this, outer.viewListener);
        AdLoader adLoader = (AdLoader) instance;
        if (null != adLoader) {
            adLoader.request();
        } else {
            onFailure(builder.getPlatformCode(), false, 1104002, "not support the ad type.");
        }
    }

}
