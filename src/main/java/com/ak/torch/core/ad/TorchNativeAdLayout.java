/*
 * Inner layout that TorchNativeContentAdView fills with the app's ad views. It passes attach,
 * detach and visibility changes on to an AdViewMonitor, and binds a TorchSemiNativeAd to a
 * NativeAdRender. bindNativeAd picks the render, may move children into it, and registers the
 * interaction views, so registerViewForInteraction has to run first. As the OnNativeAdListener, it
 * relays click, show and error events to the ad's own listener when one is set, and click and show
 * events also to the ad's adapter.
 */
package com.ak.torch.core.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ak.base.log.AkLogger;
import com.ak.base.utils.ViewUtils;
import com.ak.torch.base.NativeAdRender;
import com.ak.torch.base.listener.OnNativeAdListener;

import java.util.List;

/**
 * 自渲染广告布局
 */
public final class TorchNativeAdLayout extends FrameLayout implements OnNativeAdListener {

    private com.ak.torch.core.ad.monitor.AdViewMonitor monitor;
    private TorchSemiNativeAd nativeAd;
    private List<android.view.View> interactionViews;
    private android.view.View interactionView;
    private NativeAdRender media;

    protected TorchNativeAdLayout(Context context, TorchNativeContentAdView view) {
        super(context);
        monitor = new com.ak.torch.core.ad.monitor.AdViewMonitor(view, this);
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        monitor.onAttached();
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        monitor.onDetached();
    }

    @Override
    protected final void onVisibilityChanged(@NonNull android.view.View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        monitor.onVisibilityChanged();
    }

    /**
     * 注册交互view
     */
    public final void registerViewForInteraction(List<android.view.View> interactionViews, android.view.View clickView) {
        this.interactionViews = interactionViews;
        this.interactionView = clickView;
    }

    /**
     * 绑定广告
     */
    public final void bindNativeAd(TorchSemiNativeAd ad, ViewGroup rootView) {
        // Binding the same ad again does nothing, so the media is not registered twice.
        if (nativeAd == ad) {
            return;
        }

        nativeAd = ad;

        monitor.getState().reset();

        // An AdMediaView in the app's tree takes priority; the ad is asked for media only when
        // media is still null. media is cleared for each new ad.
        media = null;
        findMediaView(rootView);

        if (null == media) {
            media = nativeAd.getMedia(getContext());
        }

        // optInt returns 0 when plid is absent, so the children move only for an explicit 10 and a
        // non-null media.
        int plid = nativeAd.getINativeAdapter().getContent().optInt("plid");
        if (plid == 10 && media != null) {
            // 将本布局的子view移动到广告容器中
            ViewUtils.moveChildren(TorchNativeAdLayout.this, media.getAdContainer());
        }

        if (null != media) {
            // Registration runs only when a render was found or created; with null media, the
            // views get no click handling from this layout.
            media.register(interactionViews, interactionView, this);
        }
    }

    /**
     * Depth-first search of the tree: each AdMediaView found is given the ad and supplies media. A
     * match stops the scan only at its own level, and the search does not look inside an
     * AdMediaView.
     */
    private void findMediaView(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            android.view.View v = parent.getChildAt(i);
            if (v instanceof ViewGroup) {
                if (v instanceof AdMediaView) {
                    ((AdMediaView) v).setNativeAd(nativeAd);
                    media = ((AdMediaView) v).getMedia();
                    break;
                } else {
                    findMediaView((ViewGroup) v);
                }
            }
        }
    }

    @Override
    public final void onAdClick(android.view.View clickView) {
        AkLogger.debug("广告点击");
        if (hasListener()) {
            nativeAd.getNativeAdListener().onAdClick(clickView);
        }

        // The adapter always hears of the click with a null Activity, after the app's listener if
        // there is one.
        nativeAd.getINativeAdapter().onAdClick(null, clickView);
    }

    @Override
    public final void onAdShow(android.view.View view) {
        AkLogger.debug("广告展示");
        if (hasListener()) {
            nativeAd.getNativeAdListener().onAdShow(view);
        }

        nativeAd.getINativeAdapter().onAdShowed(view, false, 0);
    }

    @Override
    public final void onAdError(int code, String tips) {
        AkLogger.debug("广告错误");
        if (hasListener()) {
            nativeAd.getNativeAdListener().onAdError(code, tips);
        }
    }

    private boolean hasListener() {
        // An ad must be bound before any of these callbacks fire, or this throws a
        // NullPointerException.
        return nativeAd.getNativeAdListener() != null;
    }

}
