/*
 * Loads native ads, wraps each returned ad for the caller and routes the batch by whether the ads
 * can be skipped. request() sends an AdRequest with this loader as the callback. onAdsLoaded
 * converts the ads, notifies the listener and then runs the pre-download check. onAdFailed first
 * falls back to one ad cached for the same ad space and reports failure only when none exists.
 */
package com.ak.torch.plak.loader;

import android.text.TextUtils;

import com.ak.base.utils.NetworkUtils;
import com.ak.base.utils.PackageUtils;
import com.ak.torch.base.a.AdInteractionCallback;
import com.ak.torch.base.b.AdLoadCallback;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.bridge.AdInvoker;
import com.ak.torch.core.cache.AdCache;
import com.ak.torch.core.cache.FileCache;
import com.ak.torch.core.request.AdRequestHandler;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.core.request2.AdLoader;
import com.ak.torch.core.task.cloud.SwitchCache;
import com.ak.torch.plak.ad.impl.PlakBaseAd;
import com.ak.torch.plak.request.AdRequest;
import com.ak.torch.videoplayer.PlayerRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 类说明：加载原生广告
 */
public final class NativeAdLoader implements AdLoadCallback, AdLoader {
    private AdRequestBuilder request;
    private AdCallback<List<TorchNativeAd>> listener;

    public NativeAdLoader(AdRequestBuilder request, AdCallback<List<TorchNativeAd>> listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public final void request() {
        // 请求原生广告
        new AdRequestHandler(new AdRequest(request), this).send();
    }

    /**
     * Invokes action 8002 only for ads that pass every check: network type 1, app status 1, a
     * non-empty listener package name, ad type 1, download source 0, the package listed in the
     * comma-separated "pre_dl_list" switch, and not yet installed. For example, the list "a.b,c.d"
     * and an uninstalled "c.d" ad trigger the call, while an empty switch value skips every ad.
     */
    private static void preDownload(List<BaseAd> adInfos) {
        //网络环境判断
        if (NetworkUtils.getNetworkType() == 1) {
            for (BaseAd ad : adInfos) {
                if (ad != null
                        && ad.getAdData().getAppStatus() == 1
                        && !TextUtils.isEmpty(ad.getAdData().getListener().packageName)
                        && ad.getAdData().getAdType() == 1
                        && ad.getMeta().getDlSourceFrom() == 0) {
                    // 解析预加载name
                    List<String> preList = null;
                    // The switch is re-read and re-split for each qualifying ad; split(",") does
                    // not trim, so list entries must match the package name exactly.
                    String preListStr = SwitchCache.getString("pre_dl_list", "");
                    if (!TextUtils.isEmpty(preListStr)) {
                        preList = new ArrayList<>();
                        preList.addAll(Arrays.asList(preListStr.split(",")));
                    }
                    if (preList != null && preList.size() > 0) {
                        //媒体开关是否支持
                        if (preList.contains(ad.getAdData().getListener().packageName)
                                //应用未安装
                                && !PackageUtils.isPackageInstalled(ad.getAdData().getListener().packageName)
                                ) {
                            AdInvoker.getInstance().invoke(8002, ad);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onAdsLoaded(List<BaseAd> adInfos) {
        List<TorchNativeAd> ads = toNativeAds(adInfos);
        // One non-skippable ad sends the whole batch to onSuccess. Only when all ads are skippable
        // does it go to onBackup with code -1, and an empty list also ends there because the loop
        // never clears the flag.
        boolean skippable = true;
        for (TorchNativeAd ad : ads) {
            if (!ad.getINativeAdapter().getAdBean().getAdData().isSkippable()) {
                skippable = false;
                break;
            }
        }
        if (skippable) {
            listener.onBackup(new AdCallback.Result<>(true, -1, ads));
        } else {
            listener.onSuccess(new AdCallback.Result<>(1, true, ads));
        }
        // Runs only after the listener call has returned, and takes the raw ads rather than the
        // wrappers.
        preDownload(adInfos);
    }

    @Override
    public final void onAdLoaded(JSONObject adData) {
    }

    /**
     * On failure, one ad cached under this request's ad space id is delivered through onBackup
     * with code -2 and passed to pre-download. Without a cached ad, the original code and message
     * go to onFailure unchanged.
     */
    @Override
    public final void onAdFailed(int errorCode, String message) {
        // 请求缓存的原生广告
        BaseAd ad;
        boolean handled = false;
        List<BaseAd> backupAds = new ArrayList<>();
        if ((ad = AdCache.getInstance().get(request.getAdSpace().getmAdSpaceId())) != null) { // 是否有缓存
            backupAds.add(ad);
            List<TorchNativeAd> nativeAds = toNativeAds(backupAds);
            listener.onBackup(new AdCallback.Result<>(true, -2, nativeAds));
            preDownload(backupAds);
            handled = true;
        }

        if (!handled) {
            listener.onFailure(1, true, errorCode, message);
        }
    }

    /**
     * Keeps input order. Each ad is wrapped as a PlakBaseAd with 0 and then as a TorchNativeAd;
     * video ads are first stored in FileCache and registered under their key.
     */
    private static List<TorchNativeAd> toNativeAds(List<BaseAd> adInfos) {
        List<TorchNativeAd> ads1 = new ArrayList<>();
        for (BaseAd adInfo : adInfos) {
            AdInteractionCallback ad = new PlakBaseAd(adInfo, 0);
            if (ad.hasVideo()) {
                FileCache.store(adInfo);
                PlayerRegistry.register(ad.getKey(), ad);
            }
            TorchNativeAd t = new TorchNativeAd(ad);
            ads1.add(t);
        }
        return ads1;
    }
}
