/*
 * Static entry point of the ad SDK. initSdk stores the prefixed AppKey and the log and debug flags
 * in AdConfig and then initializes the Core singleton. The other setters write further global
 * options into AdConfig or hand them to Core. Because these settings live in static fields, every
 * loader shares them and a later call overwrites an earlier one. Each get/create method builds a
 * new loader, builder or task for one ad form from a TorchAdSpace and a listener, and returns it.
 */
package com.ak.torch.shell;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.ak.base.log.AkLogger;
import com.ak.executor2.Task;
import com.ak.torch.base.config.AdConfig;
import com.ak.torch.base.listener.FileProviderAdapter;
import com.ak.torch.base.listener.OnAdProxyUrlListener;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.base.listener.TorchAdSplashLoaderListener;
import com.ak.torch.base.listener.TorchAdViewListener;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.base.listener.TorchExitAdViewLoaderListener;
import com.ak.torch.base.util.PrefixUtil;
import com.ak.torch.config.ConfigManager;
import com.ak.torch.core.Core;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.builder.view.splash.SplashAdBuilder;
import com.ak.torch.core.builder.view.splash.TorchRenderSplashLinkAdBuilder;
import com.ak.torch.core.loader.nati.MultiNativeAdLoader;
import com.ak.torch.core.loader.nati.TorchNativeAdLoader;
import com.ak.torch.core.loader.splash.OfflineSplashAdTask;
import com.ak.torch.core.loader.splash.SplashNativeAdLoader;
import com.ak.torch.core.loader.splash.TorchNativeSplashAdLoader;
import com.ak.torch.core.loader.splash.TorchOfflineSplashAdTask;
import com.ak.torch.core.loader.view.banner.AdBannerLoader;
import com.ak.torch.core.loader.view.banner.TorchRenderBannerAdLoader;
import com.ak.torch.core.loader.view.draw.DrawAdLoader;
import com.ak.torch.core.loader.view.draw.TorchDrawAdLoader;
import com.ak.torch.core.loader.view.exit.ExitAdLoaderImpl;
import com.ak.torch.core.loader.view.exit.TorchExitAdLoader;
import com.ak.torch.core.loader.view.floatad.FloatAdLoader;
import com.ak.torch.core.loader.view.floatad.TorchFloatAdLoader;
import com.ak.torch.core.loader.view.interstitial.InterstitialAdLoader;
import com.ak.torch.core.loader.view.interstitial.TorchRenderInterstitialAdLoader;
import com.ak.torch.core.loader.view.pendant.PendantAdLoader;
import com.ak.torch.core.loader.view.pendant.TorchPendantAdLoader;
import com.ak.torch.core.loader.view.reward.TorchRenderRewardAdLoader;
import com.ak.torch.core.loader.view.reward.TorchRewardAdLoader;
import com.ak.torch.core.loader.view.seminative.SemiNativeAdLoader;
import com.ak.torch.core.loader.view.seminative.TorchSemiNativeAdLoader;
import com.ak.torch.core.loader.view.splash.SplashAdLoader;
import com.ak.torch.core.loader.view.splash.TorchRenderSplashAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.leave.LeaveAppListener;
import com.lucan.ajtools.annotations.AJDelete;
import com.lucan.ajtools.tag.Indate;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 广告SDK对外接口
 */
@AJDelete
public class TorchAd {

    /**
     * 错误广告
     */
    public static final int TYPE_ERROR = -1;

    /**
     * 内部广告类型
     */
    @AJDelete(indate = {Indate.GAME, Indate.JIAGU})
    @Deprecated
    public static final int TYPE_INNER = 1;

    /**
     * 下载广告类型
     */
    @AJDelete(indate  = {Indate.GAME,Indate.OUTER,Indate.JIAGU})
    public static final int TYPE_DOWNLOAD = 2;

    /**
     * 外链广告类型
     */
    @AJDelete(indate  = {Indate.GAME,Indate.OUTER,Indate.JIAGU})
    public final static int TYPE_OUTER = 4;

    /**
     * deeplink广告类型
     */
    @AJDelete(indate  = {Indate.GAME,Indate.OUTER,Indate.JIAGU})
    public final static int TYPE_DEEPLINK= 8;

    /**
     * 打开类广告类型
     */
    @AJDelete(indate  = {Indate.GAME,Indate.OUTER,Indate.JIAGU})
    public final static int TYPE_OPEN = 16;


    /**
     * Private, so the class is never instantiated; every member is called statically.
     */
    private TorchAd() {
    }

    /**
     * 初始化SDK
     * @param context 上下文
     * @param channelId AppKey，不能为空
     * @param logEnabled 是否开启日志
     * @param debugEnabled 是否开启调试模式
     */
    public static void initSdk(@NonNull Context context, @NonNull String channelId, boolean logEnabled, boolean debugEnabled) {
        // An empty or null channelId ends the call after one log line. AdConfig is left unchanged,
        // Core is not initialized, and the log and debug flags passed in this call are dropped as
        // well.
        if (TextUtils.isEmpty(channelId)) {
            AkLogger.info("\u521d\u59cb\u5316\u5931\u8d25\uff0cAppKey\u4e3a\u7a7a");
            return;
        }
        //保存加前缀后的AppKey为全局变量
        AdConfig.channelId = PrefixUtil.addPrefix(channelId);
        // The flags are written before Core.getInstance().init(context) runs, so they are already
        // in AdConfig when init starts.
        AdConfig.logEnabled = logEnabled;
        AdConfig.debugEnabled = debugEnabled;
        Core.getInstance().init(context);
    }

    /**
     * 设置FileProvider适配器
     */
    @AJDelete(indate = {Indate.GAME,Indate.OUTER,Indate.JIAGU})
    public static void setFileProviderAdapter(FileProviderAdapter fileProviderAdapter ){
        // Stored as given, null included; a later call replaces the earlier adapter.
        AdConfig.fileProviderAdapter =  fileProviderAdapter;
    }

    /**
     * 设置是否校验已安装应用的广告
     * @param forceRefresh  是否开启，未传入广告位ID时不生效
     * @param allowedHosts 广告位ID
     */
    public static void setInstalledAdsConfig(boolean forceRefresh, String... allowedHosts) {
        // forceRefresh is written first and then forced back to false when no ad space IDs are
        // given. For example, setInstalledAdsConfig(true) with no IDs ends with forceRefresh
        // false.
        AdConfig.forceRefresh = forceRefresh;
        if (allowedHosts != null && allowedHosts.length > 0) {
            AdConfig.allowedHosts = allowedHosts;
        } else {
            // In this branch allowedHosts keeps whatever an earlier call stored; only the flag is
            // cleared, and a log line is written.
            AdConfig.forceRefresh = false;
            AkLogger.info("\u5e7f\u544a\u4f4dID\u975e\u6cd5\uff0c\u8be5\u8bbe\u7f6e\u5c06\u4e0d\u4f1a\u751f\u6548");
        }
    }

    /**
     * 设置是否开启下载通知
     * @param cacheEnabled  是否开启
     */
    @AJDelete(indate = {Indate.GAME,Indate.OUTER,Indate.JIAGU})
    public static void setIsOpenDownloadNotification(boolean cacheEnabled) {
        // The download notification switch is kept in the field AdConfig.cacheEnabled.
        AdConfig.cacheEnabled = cacheEnabled;
    }

    /**
     * 设置广告代理链接监听
     * @param adProxyUrlListener  广告代理链接监听
     */
    @AJDelete(indate = {Indate.GAME,Indate.JIAGU})
    public static void setOnAdProxyUrlListener(OnAdProxyUrlListener adProxyUrlListener) {
        // Replaces any listener set before; passing null stores null.
        AdConfig.adProxyUrlListener = adProxyUrlListener;
    }

    /**
     * 获取原生广告加载器，可同时传入多个广告位
     */
    @AJDelete(indate = {Indate.GAME,Indate.JIAGU})
    public static TorchNativeAdLoader getNativeAdLoader(Context context, TorchAdLoaderListener<List<TorchNativeAd>> adNativeLoaderListener, TorchAdSpace... torchAdSpaces) {
        // All varargs spaces go to one MultiNativeAdLoader as a single array, and its listener
        // receives a List of TorchNativeAd. Called with no spaces, the array is empty rather than
        // null. Each call builds a fresh loader; nothing is cached between calls.
        return new MultiNativeAdLoader(context, adNativeLoaderListener, torchAdSpaces);
    }


    /**
     * 获取Draw全屏广告加载器
     */
    @AJDelete(indate = {Indate.GAME,Indate.OUTER,Indate.JIAGU})
    public static TorchDrawAdLoader getNativeDrawAdLoader(Context context, TorchAdSpace torchAdSpace, TorchAdLoaderListener<List<TorchSemiNativeAd>> adDrawLoaderListener) {
        return new DrawAdLoader(adDrawLoaderListener, torchAdSpace);
    }

    /**
     * 创建离线闪屏广告任务
     */
    @AJDelete(indate = {Indate.JIAGU})
    public static TorchOfflineSplashAdTask createOfflineSplashAdTask(Context context, TorchAdSpace torchAdSpace) {
        return new OfflineSplashAdTask(torchAdSpace);
    }

    /**
     * 原生广告闪屏
     */
    @AJDelete(indate = {Indate.GAME,Indate.JIAGU})
    public static TorchNativeSplashAdLoader getNativeSplashAd(Context context, TorchAdSpace torchAdSpace, TorchAdLoaderListener<TorchNativeSplashAd> torchSplashAdLoaderListener) {
        return new SplashNativeAdLoader(torchAdSpace, torchSplashAdLoaderListener);
    }

    /**
     * 渲染闪屏广告
     */
    @AJDelete(indate = {Indate.JIAGU})
    public static TorchRenderSplashAdLoader getRenderSplashAdLoader(Activity activity, TorchAdSpace torchAdSpace, TorchAdViewLoaderListener torchAdViewLoaderListener) {
        // This overload binds the loader to an Activity and reports through a
        // TorchAdViewLoaderListener. The overload below takes no Activity and reports through a
        // TorchAdSplashLoaderListener instead.
        return new SplashAdLoader(activity, torchAdSpace, torchAdViewLoaderListener);
    }

    /**
     * 渲染闪屏广告
     */
    @AJDelete(indate = {Indate.JIAGU})
    public static TorchRenderSplashAdLoader getRenderSplashAdLoader(TorchAdSpace torchAdSpace, TorchAdSplashLoaderListener torchAdSplashLoaderListener) {
        return new SplashAdLoader(torchAdSpace, torchAdSplashLoaderListener);
    }

    /**
     * 设置渠道号
     */
    public static void setChannel(Context context, String channelId){
        // The channel ID goes to Core as given, without the prefix that initSdk adds to the
        // AppKey.
        Core.getInstance().setChannel(channelId);
    }

    /**
     * 设置离开应用监听
     * @param leaveAppListener  离开应用监听
     */
    @AJDelete(indate = {Indate.JIAGU})
    public static void setLeaveAppListener(final Context context, final LeaveAppListener leaveAppListener) {
        // Registration runs on a background thread through Task.callInBackground, so this method
        // returns before Core holds the listener. The parameters are final because the anonymous
        // Callable captures them.
        Task.callInBackground(new Callable() {
            @Override
            public final Object call() {
                Core.getInstance().setLeaveAppListener(leaveAppListener);
                // The Callable has no result to deliver, so it returns null.
                return null;
            }
        });
    }


    /**
     * 闪屏关联广告
     */
    @AJDelete(indate = {Indate.JIAGU})
    public static TorchRenderSplashLinkAdBuilder getRenderSplashLinkedAdBuilder(Activity activity, TorchAdSpace torchAdSpace, TorchAdViewListener torchAdViewListener) {
        // Returns a builder rather than a loader; the Activity, space and listener are all handed
        // to SplashAdBuilder.
        return new SplashAdBuilder(activity, torchAdSpace, torchAdViewListener);
    }

    /**
     * 横幅广告
     */
    @Nullable
    @AJDelete(indate = {Indate.JIAGU})
    public static TorchRenderBannerAdLoader getRenderBannerAdLoader(@NonNull Activity activity, @NonNull TorchAdSpace torchAdSpace, @NonNull FrameLayout layout, TorchAdViewLoaderListener torchAdViewLoaderListener) {
        // The container layout is passed as the last constructor argument, after the listener,
        // which is the only parameter not marked NonNull.
        return new AdBannerLoader(activity, torchAdSpace, torchAdViewLoaderListener, layout);
    }

    /**
     * 插屏广告
     */
    @Nullable
    @AJDelete(indate = {Indate.JIAGU})
    public static TorchRenderInterstitialAdLoader getRenderInterstitialAdLoader(Activity activity, TorchAdSpace torchAdSpace, TorchAdViewLoaderListener torchAdViewLoaderListener) {
        // Built the same way as the banner loader, but without a container layout.
        return new InterstitialAdLoader(activity, torchAdSpace, torchAdViewLoaderListener);
    }

    /**
     * 半原生广告
     */
    @Nullable
    @AJDelete(indate = {Indate.GAME,Indate.OUTER,Indate.JIAGU})
    public static TorchSemiNativeAdLoader getSemiNativeAdLoader(TorchAdSpace torchAdSpace, TorchAdLoaderListener<List<TorchSemiNativeAd>> torchSemiNativeAdAdLoaderListener) {
        return new SemiNativeAdLoader(torchAdSpace, torchSemiNativeAdAdLoaderListener);
    }


    /**
     * 激励视频
     */
    @Nullable
    @AJDelete(indate = {Indate.JIAGU})
    public static TorchRenderRewardAdLoader getRenderRewardAdLoader(Activity activity, TorchAdSpace torchAdSpace, TorchAdRewordLoaderListener listener) {
        // Delegates with isEndShow set to true, so this overload behaves exactly like the
        // four-argument one called with true.
        return getRenderRewardAdLoader(activity, torchAdSpace, listener, true);
    }

    /**
     * 激励视频
     */
    @Nullable
    @AJDelete(indate = {Indate.JIAGU})
    public static TorchRenderRewardAdLoader getRenderRewardAdLoader(Activity activity, TorchAdSpace torchAdSpace, TorchAdRewordLoaderListener listener, boolean isEndShow) {
        // isEndShow is passed through to TorchRewardAdLoader unchanged.
        return new TorchRewardAdLoader(activity, torchAdSpace, listener, isEndShow);
    }

    /**
     * 浮动广告
     */
    @Nullable
    public static TorchFloatAdLoader getFloatAdLoader(Activity activity, TorchAdSpace torchAdSpace, TorchAdViewLoaderListener torchAdViewLoaderListener) {
        return new FloatAdLoader(activity, torchAdSpace, torchAdViewLoaderListener);
    }


    /**
     * 退出广告
     */
    @Nullable
    public static TorchExitAdLoader getExitAdLoader(Context context, TorchAdSpace torchAdSpace, TorchExitAdViewLoaderListener torchExitAdViewLoaderListener) {
        return new ExitAdLoaderImpl(context, torchAdSpace, torchExitAdViewLoaderListener);
    }

    /**
     * 挂件广告
     */
    @Nullable
    public static TorchPendantAdLoader getPendantAdLoader(Activity activity, TorchAdSpace torchAdSpace, TorchAdViewLoaderListener torchAdViewLoaderListener ){
        // The position is read from ConfigManager using the space's already prefixed ID, so
        // torchAdSpace must not be null here. The loader then receives this position alongside the
        // space.
        int position = new ConfigManager().getPosition(torchAdSpace.getmAdSpaceId());
        return new PendantAdLoader( activity, torchAdSpace, position, torchAdViewLoaderListener);
    }
}
