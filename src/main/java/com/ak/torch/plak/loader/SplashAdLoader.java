/*
 * Loads one splash ad from a locally stored offline ad, an online request run as a background
 * task, or both. Mode 0 delivers a usable offline ad at once and goes online otherwise; mode 1
 * reads only the offline store. The offline lookup is kept in splashResult and shared by
 * request(), the online callbacks, notifyFailure and cancel(), so every failure path first tries
 * the offline ad. An online ad counts only if its source type is empty or today's date, and one
 * carrying a remote video is held back while that video is queued for download.
 */
package com.ak.torch.plak.loader;

import android.text.TextUtils;

import com.ak.base.log.AkLogger;
import com.ak.base.utils.DateUtils;
import com.ak.base.utils.NetworkUtils;
import com.ak.executor.ThreadPoolManager;
import com.ak.pool.PriorityRunnable;
import com.ak.torch.base.a.AdInteractionCallback;
import com.ak.torch.base.b.AdLoadCallback;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.c.Resource;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.cache.FileCache;
import com.ak.torch.core.loader.splash.WifiDownloadScheduler;
import com.ak.torch.core.request.AdRequestHandler;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.core.request2.IndexedAdRequester;
import com.ak.torch.plak.SplashOfflineCache;
import com.ak.torch.plak.ad.impl.LinkedImageAd;
import com.ak.torch.plak.request.AdRequest;
import com.ak.torch.plak.url.AdItem;
import com.ak.torch.videoplayer.PlayerRegistry;

import java.util.List;

import org.json.JSONObject;

/**
 * 类说明：开屏广告加载器
 */
public final class SplashAdLoader implements IndexedAdRequester {
    private static final int LT_OFFLINE_CACHE_FIRST = 0;
    private static final int LT_OFFLINE_CACHE_ONLY = 1;
    private AdRequestBuilder request;
    private AdCallback<TorchNativeSplashAd> listener;
    /**
     * Chooses the branch in request(). Values other than the two constants match no case, so
     * request() then returns without calling the listener.
     */
    private int mode;
    /**
     * Null until request() reads the offline store. The code reads its data whenever the status is
     * IDLE, and a LOADING status is what lets online failures reach onFailure.
     */
    private Resource<TorchNativeSplashAd> splashResult;

    public SplashAdLoader(AdRequestBuilder request, int mode, AdCallback<TorchNativeSplashAd> listener) {
        this.request = request;
        this.mode = mode;
        this.listener = listener;
    }


    @Override
    public final void request() {
        // The connectivity check comes before both modes, so even the offline-only mode fails with
        // 11000004 when there is no network.
        if (!NetworkUtils.isNetworkAvailable()) {
            listener.onFailure(1, true, 11000004, "network not connected");
            return;
        }
        switch (mode) {
            case LT_OFFLINE_CACHE_FIRST:
                // 有可用的本地缓存直接返回，否则启动后台任务
                if (SplashOfflineCache.hasOfflineFiles(request.getAdSpace().getmAdSpaceId())) {
                    splashResult = SplashOfflineCache.loadOffline(request.getAdSpace().getmAdSpaceId());
                    if (!deliverCachedResult()) {
                        // 后台任务在线请求广告
                        ThreadPoolManager.getInstance().execute2(new PriorityRunnable("online_splash", 1) {
                            @Override
                            public void run() {
                                // 请求广告数据
                                new AdRequestHandler(new AdRequest(request), new AdLoadCallback() {
                                    @Override
                                    public void onAdsLoaded(List<BaseAd> ads) {
                                        // Starts as LOADING with 11000015. A response with no ad
                                        // valid today, including an empty list, therefore ends in
                                        // that failure.
                                        Resource<TorchNativeSplashAd> ad = new Resource<>();
                                        // 没有当天有效的广告时返回失败
                                        ad.status = Resource.Status.LOADING;
                                        ad.message = "online splash validDate not today";
                                        ad.code = 11000015;
                                        // Only the first ad whose source type is empty or equals
                                        // today's yyyy-MM-dd date is used, and the loop stops
                                        // there. For example, with ads dated yesterday, today and
                                        // today, only the second ad is examined.
                                        for (BaseAd baseAd : ads) {
                                            String sourceType = baseAd.getAdData().getSourceType();
                                            if (TextUtils.isEmpty(sourceType) || DateUtils.formatDate("yyyy-MM-dd", 0).equals(sourceType)) {
                                                AdInteractionCallback interactionCallback = new LinkedImageAd(baseAd, 0);
                                                String videoUrl = interactionCallback.getContent().optString("video", "");
                                                if (!videoUrl.equals("") && !videoUrl.startsWith("file://")) {  //视频文件未下载暂不返回广告
                                                    AkLogger.debug("online splash video downloading..");
                                                    ad.status = Resource.Status.LOADING;
                                                    ad.message = "online splash video not offline file";
                                                    ad.code = 11000014;
                                                    String md5 = interactionCallback.getContent().optString("video_md5", "");
                                                    WifiDownloadScheduler.getInstance()
                                                            .addDownloadTask(new WifiDownloadScheduler.DownloadTask(videoUrl, StoragePaths.getAdResDir(), "", "", md5), null);
                                                } else {
                                                    AkLogger.debug("online splash return");
                                                    ad.status = Resource.Status.IDLE;
                                                    ad.data = new TorchNativeSplashAd(interactionCallback);
                                                    if (interactionCallback.hasVideo()) {
                                                        FileCache.store(baseAd);
                                                        PlayerRegistry.register(interactionCallback.getKey(), interactionCallback);
                                                    }
                                                }
                                                break;
                                            }
                                        }

                                        // A deliverable online ad goes to onBackup with -1 if
                                        // skippable and to onSuccess otherwise. Both calls pass
                                        // true as the flag where the offline deliveries pass
                                        // false.
                                        if (ad.status == Resource.Status.IDLE) {
                                            // 响应广告数据
                                            boolean skippable = ((AdItem) ad.data.getINativeAdapter().getAdBean().getAdData()).isSkippable();
                                            if (skippable) {
                                                listener.onBackup(new AdCallback.Result<>(true, -1, ad.data));
                                            } else {
                                                listener.onSuccess(new AdCallback.Result<>(1, true, ad.data));
                                            }
                                        } else {
                                            // The timeout flag is false, so this error reaches
                                            // onFailure only while the offline result is LOADING;
                                            // a deliverable offline ad is sent instead.
                                            notifyFailure(ad.code, ad.message, false);
                                        }
                                    }

                                    @Override
                                    public void onAdLoaded(JSONObject adData) {

                                    }

                                    @Override
                                    public void onAdFailed(int errorCode, String message) {
                                        // Request errors take the same cache-first failure path as
                                        // a rejected response.
                                        notifyFailure(errorCode, message, false);
                                    }
                                }).send();
                            }
                        });
                    }
                } else { // 如果无本地缓存，则请求在线广告，并等待应答
                    // 后台任务在线请求广告
                    ThreadPoolManager.getInstance().execute2(new PriorityRunnable("online_splash", 1) {
                        @Override
                        public void run() {
                            // 请求广告数据
                            new AdRequestHandler(new AdRequest(request), new AdLoadCallback() {
                                @Override
                                public void onAdsLoaded(List<BaseAd> ads) {
                                    Resource<TorchNativeSplashAd> ad = new Resource<>();
                                    // 没有当天有效的广告时返回失败
                                    ad.status = Resource.Status.LOADING;
                                    ad.message = "online splash validDate not today";
                                    ad.code = 11000015;
                                    for (BaseAd baseAd : ads) {
                                        String sourceType = baseAd.getAdData().getSourceType();
                                        // Same rule as above: the first ad that is undated or
                                        // dated today decides the outcome, even if its video is
                                        // still remote.
                                        if (TextUtils.isEmpty(sourceType) || DateUtils.formatDate("yyyy-MM-dd", 0).equals(sourceType)) {
                                            AdInteractionCallback interactionCallback = new LinkedImageAd(baseAd, 0);
                                            String videoUrl = interactionCallback.getContent().optString("video", "");
                                            if (!videoUrl.equals("") && !videoUrl.startsWith("file://")) {  //视频文件未下载暂不返回广告
                                                AkLogger.debug("online splash video downloading..");
                                                ad.status = Resource.Status.LOADING;
                                                ad.message = "online splash video not offline file";
                                                ad.code = 11000014;
                                                String md5 = interactionCallback.getContent().optString("video_md5", "");
                                                WifiDownloadScheduler.getInstance()
                                                        .addDownloadTask(new WifiDownloadScheduler.DownloadTask(videoUrl, StoragePaths.getAdResDir(), "", "", md5), null);
                                            } else {
                                                AkLogger.debug("online splash return");
                                                ad.status = Resource.Status.IDLE;
                                                ad.data = new TorchNativeSplashAd(interactionCallback);
                                                if (interactionCallback.hasVideo()) {
                                                    FileCache.store(baseAd);
                                                    PlayerRegistry.register(interactionCallback.getKey(), interactionCallback);
                                                }
                                            }
                                            break;
                                        }
                                    }

                                    if (ad.status == Resource.Status.IDLE) {
                                        // 响应广告数据
                                        boolean skippable = ((AdItem) ad.data.getINativeAdapter().getAdBean().getAdData()).isSkippable();
                                        if (skippable) {
                                            listener.onBackup(new AdCallback.Result<>(true, -1, ad.data));
                                        } else {
                                            listener.onSuccess(new AdCallback.Result<>(1, true, ad.data));
                                        }
                                    } else {
                                        // Falls back to the offline result, or reports this error
                                        // while the offline result is LOADING.
                                        notifyFailure(ad.code, ad.message, false);
                                    }
                                }

                                @Override
                                public void onAdLoaded(JSONObject adData) {
                                }

                                @Override
                                public void onAdFailed(int errorCode, String message) {
                                    notifyFailure(errorCode, message, false);
                                }
                            }).send();
                        }
                    });
                    // 读取本地缓存结果
                    splashResult = SplashOfflineCache.loadOffline(request.getAdSpace().getmAdSpaceId());
                }
                break;
            // Offline-only mode makes no network request. An IDLE result is delivered with the
            // flag false, and anything else is reported to onFailure with the stored code and
            // message.
            case LT_OFFLINE_CACHE_ONLY:
                // 只请求本地广告
                splashResult = SplashOfflineCache.loadOffline(request.getAdSpace().getmAdSpaceId());
                if (splashResult.status == Resource.Status.IDLE) {
                    boolean skippable = ((AdItem) splashResult.data.getINativeAdapter().getAdBean().getAdData()).isSkippable();
                    if (skippable) {
                        listener.onBackup(new AdCallback.Result<>(false, -1, splashResult.data));
                    } else {
                        listener.onSuccess(new AdCallback.Result<>(1, false, splashResult.data));
                    }
                } else {
                    listener.onFailure(1, false, splashResult.code, splashResult.message);
                }
                break;
        }
    }

    /**
     * Shared failure path for online errors and timeouts, and a usable offline ad always wins.
     * Otherwise a timeout goes to onError. A non-timeout error goes to onFailure only when
     * splashResult exists and is LOADING; with a null or any other status it is not reported.
     */
    private void notifyFailure(int errorCode, String message, boolean timeout) {
        // 优先返回本地缓存
        if (!deliverCachedResult()) {
            if (timeout) {
                listener.onError(errorCode, message);
            } else {
                if (splashResult != null && splashResult.status == Resource.Status.LOADING) {
                    listener.onFailure(1, true, errorCode, message);
                }
            }
        }
    }

    /**
     * Returns true once the IDLE offline ad has been sent, skippable ads to onBackup and others to
     * onSuccess, both with the flag false. Returns false when nothing was sent, leaving the caller
     * to report an error. The ad data is cast to AdItem.
     */
    private boolean deliverCachedResult() {
        if (splashResult != null && splashResult.status == Resource.Status.IDLE) {
            boolean skippable = ((AdItem) splashResult.data.getINativeAdapter().getAdBean().getAdData()).isSkippable();
            if (skippable) {
                // 可跳过广告用于补单
                listener.onBackup(new AdCallback.Result<>(false, -1, splashResult.data));
            } else {
                // 不可跳过广告用于应答
                listener.onSuccess(new AdCallback.Result<>(1, false, splashResult.data));
            }
            return true;
        }
        return false;
    }

    /**
     * Called by the caller's timer: a timeout reports 11000013 through the same cache-first path.
     */
    @Override
    public final void cancel() {
        // The true flag is what sends the error to onError instead of onFailure, whatever the
        // offline status is.
        notifyFailure(11000013, "splash_time_out", true);
    }
}
