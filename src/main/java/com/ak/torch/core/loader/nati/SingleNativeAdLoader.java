/*
 * Runs one request for one ad space and reports its outcome to one listener. Targeting values
 * collect in an AdRequestParams object through the apply and set methods. loadAds adds the refresh
 * type, builds an AdRequestBuilder whose platform list depends on adType, and starts an
 * AdRequester that dispatches through AdInvoker with itself as callback. Disliked ads are filtered
 * out before the listener sees them, and the requester is stopped on the first delivered result.
 */
package com.ak.torch.core.loader.nati;

import android.content.Context;

import com.ak.torch.base.c.AdRecord;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.c.AdRequestParams;
import com.ak.torch.base.config.AdPlatformLists;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.bridge.AdInvoker;
import com.ak.torch.core.dislike.DislikeManager;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.core.request2.AdRequester;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 单条信息流加载器
 */
public final class SingleNativeAdLoader implements TorchNativeAdLoader {

    private Context context;
    private TorchAdLoaderListener<List<TorchNativeAd>> listener;
    /**
     * Holds every value set through the apply methods; loadAds only adds the refresh type, so
     * targeting must be applied before loading.
     */
    private AdRequestParams adRequestParams;
    private TorchAdSpace adSpace;
    private AdRequester loadTask;
    //设置广告请求类型
    private int adType = 4;

    public SingleNativeAdLoader(Context context, TorchAdSpace space,
                                TorchAdLoaderListener<List<TorchNativeAd>> listener) {
        this.adRequestParams = new AdRequestParams();
        this.adSpace = space;
        this.listener = listener;
        this.context = context;
    }

    /**
     * 加载信息流
     */
    @Override
    public final void loadAds(int refreshType) {
        // The refresh number computed by the caller, Integer.MIN_VALUE for no refresh, travels
        // with the params object.
        adRequestParams.setRefreshType(refreshType);
        AdRequestBuilder builder = new AdRequestBuilder(3)
                .setConfig(adRequestParams)
                .setAdSpace(adSpace)
                //设置请求类型
                .setSourceFrom(adType);
        // Each listed adType picks its own platform list; any other value leaves the builder's
        // platform list as built.
        switch (adType) {
            case 4:
                builder.setAdTypes(AdPlatformLists.getPreviewPlatforms());
                break;
            case 7:
                builder.setAdTypes(AdPlatformLists.getVideoPlatforms());
                break;
            case 8:
                builder.setAdTypes(AdPlatformLists.getSplashPlatforms());
                break;
            case 9:
                builder.setAdTypes(AdPlatformLists.getDrawPlatforms());
                break;
            case 12:
                builder.setAdTypes(AdPlatformLists.getRewardPlatforms());
                break;
        }

        loadTask = new AdRequester<List<TorchNativeAd>>(builder) {

            @Override
            protected void doRequest(AdRequestBuilder newBuilder) {
                // Passes this requester as the callback, so results come back to onSuccess and
                // onError below.
                AdInvoker.getInstance().invoke(102008, context, newBuilder, this);
            }

            @Override
            public final void onSuccess(AdCallback.Result<List<TorchNativeAd>> result) {
                if (!isRunning()) {
                    return;
                }
                List<TorchNativeAd> list = new ArrayList<TorchNativeAd>();
                // An ad is kept only if DislikeManager does not report its id, type, space id and
                // status as disliked. With three ads of which one is disliked, the listener gets
                // two ads while super.onSuccess still receives the full result.
                for (int i = 0; i < result.data.size(); i++) {
                    AdRecord tkBean = result.data.get(i).getINativeAdapter().getTkBean();
                    boolean isDislike = DislikeManager.getInstance().isDisliked(tkBean.getAdId(),
                            tkBean.getAdType(), tkBean.getAdSpaceId(), tkBean.getAdStatus());
                    if (!isDislike) {
                        list.add(result.data.get(i));
                    }
                }
                if (list.size() > 0) {
                    // Stopping before notifying makes a later callback to this requester fail the
                    // isRunning checks.
                    stop();
                    super.onSuccess(result);
                    if (listener != null) {
                        listener.onAdLoadSuccess(list);
                    }
                } else {
                    // When every ad was disliked, the request goes to onFailure with its own code
                    // and message instead of reporting an empty list.
                    onFailure(result.plId, result.shouldShow,
                            11040005, "all ads are disliked.");
                }
            }

            @Override
            public final void onError(int error, String msg) {
                // super.onError runs before the running check, so it sees every error. The
                // listener hears only the first and receives getErrorLog() rather than msg.
                super.onError(error, msg);
                if (!isRunning()) {
                    return;
                }
                stop();
                if (listener != null) {
                    String errorMsg = getErrorLog();
                    listener.onAdLoadFailed(error, errorMsg);
                }
            }

        };
        loadTask.start();
    }

    @Override
    public final void loadAds() {
        loadAds(TorchNativeAdLoader.REFRESH_NON);
    }

    @Override
    public final void destroy() {
        // adRequestParams is null afterwards, so no apply method or loadAds may follow destroy.
        adSpace = null;
        listener = null;
        adRequestParams.release();
        adRequestParams = null;
        loadTask = null;
    }

    public final SingleNativeAdLoader applyExtras(HashMap<String, String> map) {
        adRequestParams.setExtras(map);
        return this;
    }

    public final SingleNativeAdLoader applyKeyWords(HashSet<String> set) {
        adRequestParams.setKeyWords(set);
        return this;
    }

    public final SingleNativeAdLoader applyRecomTagIds(HashSet<String> set) {
        adRequestParams.setRecomTagIds(set);
        return this;
    }

    public final SingleNativeAdLoader applyRecomApp(String recomAppPackage, String recomAppName) {
        adRequestParams.setRecomAppPackage(recomAppPackage);
        adRequestParams.setRecomAppId(recomAppName);
        return this;
    }

    @Override
    public final TorchNativeAdLoader updateSpace(TorchAdSpace[] space) {
        return null;
    }

    /**
     * Not chainable; read only when loadAds builds the request.
     */
    public final void setAdType(int adType) {
        this.adType = adType;
    }

    @Override
    public final TorchNativeAdLoader setRecomApp(String pkg, String aid) {
        return applyRecomApp(pkg,aid);
    }

    @Override
    public final TorchNativeAdLoader setRecomTagIds(HashSet ids) {
        return applyRecomTagIds(ids);
    }

    @Override
    public final TorchNativeAdLoader setKeyWords(HashSet words) {
        return applyKeyWords(words);
    }

    @Override
    public final TorchNativeAdLoader setExtras(HashMap map) {
        return applyExtras(map);
    }
}
