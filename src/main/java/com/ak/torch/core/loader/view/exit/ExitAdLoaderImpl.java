/*
 * Loads one native ad for an exit-confirmation popup and keeps the view built from it until the
 * host shows it. loadAds starts a MultiNativeAdLoader. Its ExitLoaderListener stores the ad and
 * its image URLs and preloads the images. ExitImageListener then builds an ExitAdView and stores
 * it here, and show attaches that view to an activity's window. The listeners read this object's
 * package-private fields directly, and the destroyed flag makes them return early.
 */
package com.ak.torch.core.loader.view.exit;

import android.app.Activity;
import android.content.Context;

import com.ak.base.context.AppContext;
import com.ak.base.image.ImageLoadListener;
import com.ak.torch.base.listener.TorchExitAdViewLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.nati.MultiNativeAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ExitAdLoaderImpl implements TorchExitAdLoader {

    private TorchAdSpace adSpace;

    /**
     * 已加载的原生广告
     */
    TorchNativeAd nativeAd;

    /**
     * 上下文
     */
    Context context;

    /**
     * 退出广告弹窗视图
     */
    ExitAdView exitAdView;

    /**
     * 广告加载监听回调
     */
    TorchExitAdViewLoaderListener listener;

    /**
     * 弹窗标题
     */
    String title = "确定要退出吗？";

    /**
     * 退出文案
     */
    String exitText = "确定退出";

    /**
     * 继续观看文案
     */
    String cancelText = "继续观看";

    /**
     * 图片链接
     */
    ArrayList<String> imageUrls;

    /**
     * Stores the application context rather than the one passed in. Configures the ad space with
     * the popup's image sizes, single- and multi-image info types, and a request for one ad;
     * ExitLoaderListener relies on that by taking only the first result.
     */
    public ExitAdLoaderImpl(Context context, TorchAdSpace adSpace, TorchExitAdViewLoaderListener listener) {
        super();
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.adSpace = adSpace;
        this.adSpace.addAdSize(ExitAdSizes.STYLE_1.width, ExitAdSizes.STYLE_1.height);
        this.adSpace.addAdSize(ExitAdSizes.STYLE_2.width, ExitAdSizes.STYLE_2.height);
        this.adSpace.addAdSize(ExitAdSizes.STYLE_3.width, ExitAdSizes.STYLE_3.height);
        this.adSpace.addAdSize(ExitAdSizes.STYLE_3.width, ExitAdSizes.STYLE_3.height);
        this.adSpace.addAdSize(ExitAdSizes.STYLE_4.width, ExitAdSizes.STYLE_4.height);
        this.adSpace.addAdSize(ExitAdSizes.STYLE_5.width, ExitAdSizes.STYLE_5.height);
        this.adSpace.addAdSize(ExitAdSizes.STYLE_6.width, ExitAdSizes.STYLE_6.height);
        this.adSpace.addAdSize(ExitAdSizes.STYLE_7.width, ExitAdSizes.STYLE_7.height);
        this.adSpace.addAdInfoType(TorchAdSpace.INFO_SINGLE_IMG);
        this.adSpace.addAdInfoType(TorchAdSpace.INFO_MULTI_IMG);
        this.adSpace.setAdNum(1);
    }

    @Override
    public final boolean show(Activity screenContext) {
        // Returns false when no view has been built yet or it is already attached; otherwise the
        // result comes from attachToWindow, which holds the activity only weakly.
        if (exitAdView != null && !exitAdView.isAttached()) {
            return exitAdView.attachToWindow(new WeakReference<>(screenContext));
        }
        return false;
    }

    @Override
    public final void setTitle(String title) {
        this.title = title;
    }

    @Override
    public final void setExitText(String exit) {
        this.exitText = exit;
    }

    @Override
    public final void setCancelText(String cancel) {
        this.cancelText = cancel;
    }

    /**
     * 是否已经销毁
     */
    boolean destroyed;

    @Override
    public final void loadAds() {
        if (destroyed) {
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdLoadFailed(31000001, "loader已经被销毁");
                    }
                }
            });
            return;
        }
        // 先将之前的图片地址清空
        imageUrls = null;
        // Clearing imageUrls first means image callbacks from an earlier request no longer match
        // by identity in ExitImageListener and are dropped. Each call builds a fresh
        // MultiNativeAdLoader bound to this loader.
        MultiNativeAdLoader adLoader = new MultiNativeAdLoader(context, new ExitLoaderListener(this), adSpace);
        adLoader.setAdType(8).loadAds();
    }

    /**
     * 广告图片加载监听回调
     */
    ImageLoadListener imageListener = new ExitImageListener(this);

    /**
     * Drops the reference without destroying the view, so the next completed load reports
     * onAdLoadSuccess instead of a refresh. ExitClickListener calls this before closing the popup.
     */
    public final void releaseExitAdView() {
        exitAdView = null;
    }

    @Override
    public final void destroy() {
        // Setting the flag first makes in-flight load and image callbacks return early. An
        // attached popup is closed through onContentClick before its view is destroyed.
        destroyed = true;
        if (exitAdView != null) {
            exitAdView.onContentClick();
            exitAdView.destroy();
            exitAdView = null;
        }
        if (imageUrls != null) {
            imageUrls.clear();
            imageUrls = null;
        }
        adSpace = null;
        listener = null;
        nativeAd = null;
    }

}
