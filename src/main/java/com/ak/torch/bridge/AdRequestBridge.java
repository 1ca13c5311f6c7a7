/*
 * Routes numbered bridge calls to ad loaders, config hooks and ad-data factories, chosen by
 * request code and then by the platform code in the AdRequestBuilder. Most request codes build the
 * matching loader and start it with request(); if no loader matches, they report error 1104002 to
 * the AdCallback instead. Splash (102009) and contained (102010) requests return their loader
 * object to the caller; 102014 and 102007 return ad objects. The other handled codes and any
 * unknown code return null. Arguments arrive as an untyped Object array whose order and types
 * differ for each code.
 */
package com.ak.torch.bridge;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.ak.base.log.AkLogger;
import com.ak.torch.base.listener.RwdVdViewListener;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.module.ModuleLoader;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.core.request2.AdLoader;
import com.ak.torch.core.request2.IndexedAdRequester;
import com.ak.torch.plak.ad.impl.LinkedImageAd;
import com.ak.torch.plak.loader.BannerAdLoader;
import com.ak.torch.plak.loader.InterstitialAdLoader;
import com.ak.torch.plak.loader.NativeAdLoader;
import com.ak.torch.plak.loader.RewardVideoAdLoader;
import com.ak.torch.plak.loader.SemiNativeAdFetcher;
import com.ak.torch.plak.loader.SemiNativeAdLoader;
import com.ak.torch.plak.loader.SplashAdLoader;
import com.ak.torch.plak.loader.SplashAdLoader2;
import com.ak.torch.plak.offline.AkAdSpaceManager;
import com.ak.torch.plak.url.AdData;
import com.ak.torch.plcsjsdk.CSJConfig;
import com.ak.torch.plcsjsdk.adapter.req.CSJDrawFeedRequestAdapter;
import com.ak.torch.plcsjsdk.adapter.req.CSJInterstitialRequestAdapter;
import com.ak.torch.plcsjsdk.adapter.req.CSJNativeRequestAdapter;
import com.ak.torch.plcsjsdk.adapter.req.CSJNativeSemiRequesterAdapter;
import com.ak.torch.plcsjsdk.adapter.req.CSJRenderSplashRequestAdapter;
import com.ak.torch.plcsjsdk.adapter.req.CSJRewardVideoRequestAdapter;
import com.ak.torch.plgdtapi.ad.request.GdtIndexedRequester;
import com.ak.torch.plgdtapi.ad.request.GdtNativeRequester;
import com.ak.torch.plgdtapi.ad.request.GdtNativeSemiRequester;
import com.ak.torch.plgdtapi.ad.request.GdtRewardVideoRequester;
import com.ak.torch.plgdtapi.ad.request.GdtSplashRequester;
import com.ak.torch.plgdtapi.bean.GdtNativeAdBean;
import com.ak.torch.plgdtsdk.adapter.req.GdtSdkNativeRequestAdapter;
import com.ak.torch.plgdtsdk.adapter.req.GdtSdkSemiNativeRequestAdapter;
import com.ak.torch.plgdtsdk.adapter.req.GdtSdkSplashRequestAdapter;
import com.ak.torch.plhuaweisdk.HuaWeiConfig;
import com.ak.torch.plhuaweisdk.adapter.req.HuaWeiNativeRequesterAdapter;
import com.ak.torch.plhuaweisdk.adapter.req.HuaWeiSplashRequestAdapter;
import com.ak.torch.plinmobiapi.ad.request.InMobiIndexedRequester;
import com.ak.torch.plinmobiapi.ad.request.InMobiNativeRequester;
import com.ak.torch.plinmobiapi.ad.request.InMobiSemiNativeRequester;
import com.ak.torch.plinmobiapi.ad.request.InMobiSplashRequester;
import com.ak.torch.plinmobiapi.bean.InMobiNativeAdBean;
import com.ak.torch.plopposdk.OppoConfig;
import com.ak.torch.plopposdk.adapter.req.OppoNativeRequestAdapter;
import com.ak.torch.plopposdk.adapter.req.OppoSplashRequestAdapter;
import com.ak.torch.plvivosdk.VivoConfig;
import com.ak.torch.plvivosdk.adapter.req.VivoNativeRequestAdapter;
import com.ak.torch.plvivosdk.adapter.req.VivoSplashRequestAdapter;
import com.ak.torch.plxiaomisdk.MiConfig;
import com.ak.torch.plxiaomisdk.adapter.req.MiSplashRequestAdapter;
import com.ak.torch.shell.base.TorchAdSpace;

import org.json.JSONObject;

/**
 * function：广告请求API
 */
public class AdRequestBridge implements BridgeObject {

    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance never
     * publishes a half-built instance to another thread.
     */
    private static volatile AdRequestBridge instance;

    private AdRequestBridge() {
    }

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two racing threads from each creating an instance.
     */
    public static AdRequestBridge getInstance() {
        if (instance == null) {
            synchronized (AdRequestBridge.class) {
                if (instance == null) {
                    instance = new AdRequestBridge();
                }
            }
        }
        return instance;
    }

    /**
     * Each case casts positional args itself, so a caller must pass exactly the order that case
     * reads, or a ClassCastException or ArrayIndexOutOfBoundsException is thrown.
     */
    @Override
    public Object invoke(int code, Object... args) {
        switch (code) {
            // Native request: args are Context, AdRequestBuilder, AdCallback; platform codes 1, 2,
            // 3, 4, 6, 7 and 9 are supported.
            case 102008:
                //normal requester
                final Context context = (Context) args[0];
                final AdRequestBuilder adRequestBuilder3 = (AdRequestBuilder) args[1];
                final AdCallback adCallback3 = (AdCallback) args[2];
                AdLoader requester = null;
                switch (adRequestBuilder3.getPlatformCode()) {
                    case 1:
                        requester = new NativeAdLoader(adRequestBuilder3, adCallback3);
                        break;
                    case 2:
                        requester = new GdtNativeRequester(adRequestBuilder3, adCallback3);
                        break;
                    case 3:
                        requester = new InMobiNativeRequester(adRequestBuilder3, adCallback3);
                        break;
                    case 4:
                        requester = new OppoNativeRequestAdapter(adRequestBuilder3, adCallback3);
                        break;
                    case 6:
                        requester = new GdtSdkNativeRequestAdapter(adRequestBuilder3, adCallback3);
                        break;
                    case 7:
                        // Only the platform 7 adapter takes the Context from args[0]; the other
                        // loaders in this case are built from the builder and callback alone.
                        requester = new VivoNativeRequestAdapter(context, adRequestBuilder3, adCallback3);
                        break;
                    case 9:
                        requester = new CSJNativeRequestAdapter(adRequestBuilder3, adCallback3);
                        break;
                }
                if (requester != null) {
                    requester.request();
                } else {
                    // An unmatched platform code, for example 5 or 10 here, creates no loader; the
                    // callback gets onFailure with that platform code, false and error 1104002
                    // instead.
                    adCallback3.onFailure(adRequestBuilder3.getPlatformCode(), false, 1104002, "not support the ad type.");
                }
                break;
            case 102009:
                // splash requester
                if (args[1] == null) {
                    // Args are builder, optional Activity, two strings, callback and listener; a
                    // null Activity is passed on as null.
                    return createSplashRequester((AdRequestBuilder) args[0], null, (String) args[2], (String) args[3], (AdCallback) args[4], (TorchAdViewLoaderListener) args[5]);
                } else {
                    return createSplashRequester((AdRequestBuilder) args[0], (Activity) args[1], (String) args[2], (String) args[3], (AdCallback) args[4], (TorchAdViewLoaderListener) args[5]);
                }
            // Contained request: args are builder, Integer mode and callback. For platforms 2 and
            // 3, mode 1 yields no requester, so platform 2 with mode 1 fails with 1104002.
            case 102010:
                // contained requester
                final AdRequestBuilder adRequestBuilder5 = (AdRequestBuilder) args[0];
                final int containedMode = (Integer) args[1];
                final AdCallback adCallback5 = (AdCallback) args[2];
                IndexedAdRequester indexedAdRequester = null;
                switch (adRequestBuilder5.getPlatformCode()) {
                    case 1:
                        indexedAdRequester = new SplashAdLoader(adRequestBuilder5, containedMode, adCallback5);
                        break;
                    case 2:
                        if (containedMode != 1) {
                            indexedAdRequester = new GdtIndexedRequester(adRequestBuilder5, adCallback5);
                        }
                        break;
                    case 3:
                        if (containedMode != 1) {
                            indexedAdRequester = new InMobiIndexedRequester(adRequestBuilder5, adCallback5);
                        }
                        break;
                }
                if (indexedAdRequester != null) {
                    indexedAdRequester.request();
                } else {
                    adCallback5.onFailure(adRequestBuilder5.getPlatformCode(), false, 1104002, "not support the ad type.");
                }
                // Returns the started requester, or null after the failure callback has been sent.
                return indexedAdRequester;
            // Passes a TorchAdSpace and a Boolean flag straight to AkAdSpaceManager, which stores
            // the clear-cache status; nothing is returned.
            case 102011:
                final TorchAdSpace fileAdSpace = (TorchAdSpace) args[0];
                final boolean clearStatus = (Boolean) args[1];
                AkAdSpaceManager.getInstance().changeClearCacheStatus(fileAdSpace, clearStatus);
                break;
            // Applies a manifest string to one SDK config, picked by sdkId; each call runs only
            // when the matching ModuleLoader readiness check passes.
            case 102013:
                final int sdkId = (Integer) args[0];
                final String manifest = (String) args[1];
                switch (sdkId) {
                    case 9:
                        if (ModuleLoader.isTtReady()) {
                            CSJConfig.a(manifest);
                        }
                        break;
                    case 4:
                        if (ModuleLoader.isOppoReady()) {
                            OppoConfig.a(manifest, null);
                        }
                        break;
                    case 10:
                        if (ModuleLoader.isHuaweiReady()) {
                            // sdkId 10 ignores the manifest argument entirely; any sdkId other
                            // than 4, 5, 7, 9 or 10 does nothing.
                            HuaWeiConfig.d();
                        }
                        break;
                    case 5:
                        if (ModuleLoader.isMimoReady()) {
                            MiConfig.a(manifest);
                        }
                        break;
                    case 7:
                        if (ModuleLoader.isVivoReady()) {
                            VivoConfig.a(manifest);
                        }
                        break;
                }
                break;
            // Wraps an existing BaseAd and its Integer id in a LinkedImageAd and returns it as a
            // TorchNativeSplashAd; no network request is made.
            case 102014:
                final int adId = (Integer) args[0];
                final BaseAd adData = (BaseAd) args[1];
                return new TorchNativeSplashAd(new LinkedImageAd(adData, adId, (byte) 0));
            // Banner request: args are builder, Activity, parent FrameLayout, callback, listener
            // and height; only platform code 1 is supported.
            case 102015:
                final AdRequestBuilder adRequestBuilder2 = (AdRequestBuilder) args[0];
                final Activity activity2 = (Activity) args[1];
                final FrameLayout parent = (FrameLayout) args[2];
                final AdCallback adCallback2 = (AdCallback) args[3];
                final TorchAdViewLoaderListener adLoadListener = (TorchAdViewLoaderListener) args[4];
                // The cast to int unboxes an Integer, so a null or non-Integer value here throws
                // before any loader exists.
                final int height = (int) args[5];
                AdLoader inter2 = null;
                switch (adRequestBuilder2.getPlatformCode()) {
                    case 1:
                        inter2 = new BannerAdLoader(adRequestBuilder2, activity2, parent, adCallback2, adLoadListener, height);
                        break;
                }
                if (inter2 != null) {
                    inter2.request();
                } else {
                    adCallback2.onFailure(adRequestBuilder2.getPlatformCode(), false, 1104002, "not support the ad type.");
                }
                break;
            // Interstitial request supports platforms 1 and 9; note the two constructors take the
            // Activity and callback in different positions.
            case 102016:
                final AdRequestBuilder adRequestBuilder6 = (AdRequestBuilder) args[0];
                final Activity activity6 = (Activity) args[1];
                final AdCallback adCallback6 = (AdCallback) args[2];
                final TorchAdViewLoaderListener listener = (TorchAdViewLoaderListener) args[3];
                AdLoader interstitialAdLoader = null;
                switch (adRequestBuilder6.getPlatformCode()) {
                    case 1:
                        interstitialAdLoader = new InterstitialAdLoader(adRequestBuilder6, adCallback6, activity6, listener);
                        break;
                    case 9:
                        interstitialAdLoader = new CSJInterstitialRequestAdapter(activity6, adRequestBuilder6, adCallback6, listener);
                        break;
                }
                if (interstitialAdLoader != null) {
                    interstitialAdLoader.request();
                } else {
                    adCallback6.onFailure(adRequestBuilder6.getPlatformCode(), false, 1104002, "not support the ad type.");
                }
                break;
            // Reward video request supports platforms 1, 2 and 9; the Boolean in args[4] reaches
            // the platform 1 and 2 loaders but not the platform 9 adapter.
            case 102017:
                final AdRequestBuilder adRequestBuilder7 = (AdRequestBuilder) args[0];
                final Activity activity7 = (Activity) args[1];
                final AdCallback adCallback7 = (AdCallback) args[2];
                final RwdVdViewListener adLoadListener2 = (RwdVdViewListener) args[3];
                final boolean serverOptions7 = (boolean) args[4];
                AdLoader interstitialAdLoader7 = null;
                switch (adRequestBuilder7.getPlatformCode()) {
                    case 1:
                        interstitialAdLoader7 = new RewardVideoAdLoader(adRequestBuilder7, activity7, adCallback7, adLoadListener2, serverOptions7);
                        break;
                    case 9:
                        interstitialAdLoader7 = new CSJRewardVideoRequestAdapter(adRequestBuilder7, activity7, adCallback7, adLoadListener2);
                        break;
                    case 2:
                        interstitialAdLoader7 = new GdtRewardVideoRequester(adRequestBuilder7, activity7, adCallback7, adLoadListener2, serverOptions7);
                        break;
                }
                if (interstitialAdLoader7 != null) {
                    interstitialAdLoader7.request();
                } else {
                    adCallback7.onFailure(adRequestBuilder7.getPlatformCode(), false, 1104002, "not support the ad type.");
                }
                break;
            // Semi-native request reads the builder from args[0] and the callback from args[2];
            // platforms 1 and 9 are supported.
            case 102018:
                AdLoader semiNativeAdLoader = null;
                // request semi native ad
                final AdRequestBuilder adRequestBuilder8 = (AdRequestBuilder) args[0];

                final AdCallback adCallback8 = (AdCallback) args[2];
                switch (adRequestBuilder8.getPlatformCode()) {
                    case 1:
                        semiNativeAdLoader = new SemiNativeAdLoader(adRequestBuilder8, adCallback8);
                        break;
                    case 9:
                        semiNativeAdLoader = new CSJDrawFeedRequestAdapter(adRequestBuilder8, adCallback8);
                        break;
                }
                if (semiNativeAdLoader != null) {
                    semiNativeAdLoader.request();
                } else {
                    // This is the only case that checks the callback for null before reporting
                    // failure, so a null callback with an unsupported platform ends with no loader
                    // and no callback.
                    if (adCallback8 != null) {
                        adCallback8.onFailure(adRequestBuilder8.getPlatformCode(), false, 1104002, "not support the ad type.");
                    }
                }
                break;
            // Semi-native fetch: args are builder and callback; supports platforms 1, 2, 3, 6, 9
            // and 10.
            case 102019:
                final AdRequestBuilder adRequestBuilder9 = (AdRequestBuilder) args[0];
                final AdCallback adCallback9 = (AdCallback) args[1];
                AdLoader requester9 = null;
                switch (adRequestBuilder9.getPlatformCode()) {
                    case 1:
                        requester9 = new SemiNativeAdFetcher(adRequestBuilder9, adCallback9);
                        break;
                    case 2:
                        requester9 = new GdtNativeSemiRequester(adRequestBuilder9, adCallback9);
                        break;
                    case 6:
                        requester9 = new GdtSdkSemiNativeRequestAdapter(adRequestBuilder9, adCallback9);
                        break;
                    case 3:
                        requester9 = new InMobiSemiNativeRequester(adRequestBuilder9, adCallback9);
                        break;
                    case 9:
                        requester9 = new CSJNativeSemiRequesterAdapter(adRequestBuilder9, adCallback9);
                        break;
                    case 10:
                        requester9 = new HuaWeiNativeRequesterAdapter(adRequestBuilder9, adCallback9);
                        break;
                }
                if (requester9 != null) {
                    requester9.request();
                } else {
                    adCallback9.onFailure(adRequestBuilder9.getPlatformCode(), false, 1104002, "not support the ad type.");
                }
                break;
            // Builds a BaseAd from JSON for an SDK id; may return null, see createAdData.
            case 102007:
                final int sdk1 = (Integer) args[0];
                final JSONObject json2 = (JSONObject) args[1];
                return createAdData(sdk1, json2);
        }
        // Reached by every case that uses break and by any unknown code, so those calls always
        // return null.
        return null;
    }

    /**
     * Only selects a loader and never calls request() on it. An unknown platform code, such as 8,
     * returns null without calling onFailure. The two string arguments reach only the platform 4
     * and 7 adapters.
     */
    private static AdLoader createSplashRequester(AdRequestBuilder builder, Activity activity, String csjSplashAppId, String csjSplashAppName, AdCallback callback, TorchAdViewLoaderListener listener2) {
        AdLoader requester = null;
        switch (builder.getPlatformCode()) {
            case 1:
                requester = new SplashAdLoader2(builder, callback);
                break;
            case 2:
                requester = new GdtSplashRequester(builder, callback);
                break;
            case 3:
                requester = new InMobiSplashRequester(builder, callback);
                break;
            case 4:
                requester = new OppoSplashRequestAdapter(builder, activity, csjSplashAppId, csjSplashAppName, callback, listener2);
                break;
            case 5:
                requester = new MiSplashRequestAdapter(builder, activity, callback, listener2);
                break;
            case 6:
                requester = new GdtSdkSplashRequestAdapter(builder, activity, callback, listener2);
                break;
            case 7:
                requester = new VivoSplashRequestAdapter(builder, activity, csjSplashAppId, csjSplashAppName, callback, listener2);
                break;
            case 9:
                requester = new CSJRenderSplashRequestAdapter(builder, activity, callback, listener2);
                break;
            case 10:
                requester = new HuaWeiSplashRequestAdapter(builder, activity, callback, listener2);
                break;
        }
        return requester;
    }

    /**
     * Returns null when the type id is not 1, 2 or 3, when the matching ModuleLoader check fails,
     * or when the constructor throws; any Throwable is logged rather than rethrown.
     */
    private static BaseAd createAdData(int adTypeId, JSONObject jsonData) {
        BaseAd adData = null;
        try {
            switch (adTypeId) {
                case 1:
                    if (ModuleLoader.isReady2()) {
                        adData = new AdData(jsonData);
                    }
                    break;
                case 2:
                    if (ModuleLoader.isReady4()) {
                        adData = new GdtNativeAdBean(jsonData);
                    }
                    break;
                case 3:
                    if (ModuleLoader.isReady8()) {
                        adData = new InMobiNativeAdBean(jsonData);
                    }
                    break;
            }
        } catch (Throwable e) {
            AkLogger.error(e);
        }
        return adData;
    }

}
