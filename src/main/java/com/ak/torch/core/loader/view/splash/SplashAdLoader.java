/*
 * Loads one splash ad for an ad space and shows it in one of two modes chosen by the constructor:
 * open mode over an activity, or banner mode as a SplashAdView2 handed to the banner listener.
 * loadAds writes the shared static SplashMode.mode, builds a request with the platform list for
 * that mode, and starts a SplashLoadTask. The task writes nativeAd, countdown and videoUrl
 * directly into this object's package-private fields and calls showAd. The chained setters and
 * setSelfRenderCountdownView store values that the task and showAd read later, so they take effect
 * only if called before those steps. As a SplashViewReceiver, the loader receives the content view
 * built by NativeSplashController.
 */
package com.ak.torch.core.loader.view.splash;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.config.AdPlatformLists;
import com.ak.torch.base.listener.TorchAdSplashLoaderListener;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.request2.AdRequester;
import com.ak.torch.shell.base.TorchAdSpace;

import java.lang.ref.WeakReference;

/**
 * 此类为闪屏广告  View操作类   对应负责两种模式，
 * 闪屏开屏   条幅闪屏
 * 1.加载
 * 2.展示 NativeSplashController SplashAdView2
 *
 */
public final class SplashAdLoader implements TorchRenderSplashAdLoader, SplashViewReceiver {

    /**
     * 加载任务
     */
    private AdRequester loadTask;

    /**
     * The open-mode listener; it is null for a loader built with the banner constructor, where
     * splashListener is used instead.
     */
    TorchAdViewLoaderListener viewListener;

    TorchAdSpace adSpace;

    Activity activity;

    /**
     * Written by SplashLoadTask when a load succeeds.
     */
    TorchNativeSplashAd nativeAd;

    /**
     * 条幅模式的回调
     */
    TorchAdSplashLoaderListener splashListener;

    String title;

    String desc;

    /**
     * Passed unchanged as the isMute argument of NativeSplashController and of the video
     * SplashAdView2 constructor.
     */
    private boolean isSound = false;

    /**
     * When set, NativeSplashController places this view in the top-right layout instead of
     * creating its own skip view.
     */
    private View customView;
    /**
     * 开屏的倒计时
     */
    int countdown = 0;

    String videoUrl;

    /**
     * 条幅广告的控制view
     */
    SplashAdView2 adView;

    private WeakReference<Activity> activityRef;

    /**
     * True only for a loader built with the activity constructor; it decides the mode every time
     * loadAds and showAd run.
     */
    private boolean openMode;

    private View contentView;

    //开屏
    public SplashAdLoader(Activity mActivity, TorchAdSpace mAdSpace, TorchAdViewLoaderListener mOpenViewListener) {
        this.activity = mActivity;
        this.viewListener = mOpenViewListener;
        this.adSpace = mAdSpace;

        // The mode is a shared static, so loadAds and showAd write it again from openMode, and the
        // loader that last ran one of those calls decides what the task callbacks read.
        SplashMode.mode = SplashMode.MODE_OPEN;
        this.openMode = true;
    }

    //条幅
    public SplashAdLoader(TorchAdSpace mAdSpace, TorchAdSplashLoaderListener mBarViewListener) {
        this.splashListener = mBarViewListener;
        this.adSpace = mAdSpace;

        SplashMode.mode = SplashMode.MODE_BANNER;
    }

    @Override
    public final void loadAds() {
        SplashMode.mode = openMode ? SplashMode.MODE_OPEN : SplashMode.MODE_BANNER;
        // The request codes 7 and 6 are passed through as they stand.
        AdRequestBuilder builder = new AdRequestBuilder(7).setAdSpace(adSpace).setSourceFrom(6);

        // Open mode asks for the interstitial platform list and banner mode for the fullscreen
        // list; only one branch applies because the mode was just set.
        if (SplashMode.mode == SplashMode.MODE_OPEN) {
            builder.setAdTypes(AdPlatformLists.getInterstitialPlatforms());
        }
        if (SplashMode.mode == SplashMode.MODE_BANNER) {
            builder.setAdTypes(AdPlatformLists.getFullscreenPlatforms());
        }

        // Each call creates a new task, and the reference to any earlier task is replaced.
        loadTask = new SplashLoadTask(this, builder);
        loadTask.start();
    }

    @Override
    public final void destroy() {
        // Drops the listeners, ad space, activity, task and ad. title, desc, adView and
        // contentView are kept.
        viewListener = null;
        splashListener = null;
        adSpace = null;
        activity = null;
        loadTask = null;
        nativeAd = null;
    }

    @Override
    public final TorchRenderSplashAdLoader setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public final TorchRenderSplashAdLoader setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    @Override
    public final TorchRenderSplashAdLoader setSound(boolean isSound) {
        this.isSound = isSound;
        return this;
    }

    @Override
    public final boolean isLinked() {
        // False before any ad has loaded and after destroy.
        return nativeAd != null && nativeAd.isLinked();
    }

    @Override
    public final int getCountdownTime() {
        // Falls back to 5 and stores it: a duration of 0 gives 5; 8 with no video URL gives 5; 8
        // with a video URL gives 8.
        if (countdown == 0 || TextUtils.isEmpty(videoUrl)) {
            countdown = 5;
        }

        return countdown;
    }

    @Override
    public final void setSelfRenderCountdownView(View view) {
        this.customView = view;
    }

    @Override
    public final View getSplashView() {
        // The content view is returned only while the ad is linked.
        return isLinked() ? contentView : null;
    }

    @Override
    public final void setSplashView(View view) {
        contentView = view;
    }

    public final void showAd(TorchNativeSplashAd ad) {
        // Open mode renders the ad that was passed in, while banner mode reads the nativeAd field,
        // which SplashLoadTask sets to the same object before calling.
        SplashMode.mode = openMode ? SplashMode.MODE_OPEN : SplashMode.MODE_BANNER;

        switch (SplashMode.mode) {

            case SplashMode.MODE_OPEN:

                /**
                 * 用来承载闪屏广告渲染的Activity
                 */
                activityRef = new WeakReference<>(activity);

                // The controller is not stored; once it has posted its view work, it is reached
                // only through its listeners and the helper it registers.
                new NativeSplashController(activityRef, ad, title, desc, customView, viewListener, isSound, this);

                break;

            case SplashMode.MODE_BANNER:
                // Video ads use the constructor that takes the sound flag; every other ad uses the
                // image constructor.
                if (nativeAd.hasVideo()) {
                    AkLogger.debug("这是一条视频广告");
                    adView = new SplashAdView2(AppContext.getContext(), nativeAd, splashListener, isSound);
                } else {
                    adView = new SplashAdView2(AppContext.getContext(), nativeAd, splashListener);
                }
                break;
        }
    }
}
