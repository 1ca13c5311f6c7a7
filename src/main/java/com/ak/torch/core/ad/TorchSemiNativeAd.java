/*
 * Semi-native ad that exposes its adapter, builds a video adapter for rendering the media area,
 * and holds an optional listener set by the app.
 */
package com.ak.torch.core.ad;

import android.content.Context;

import com.ak.torch.base.NativeAdRender;
import com.ak.torch.base.a.AdInteractionCallback;
import com.ak.torch.base.listener.OnNativeAdListener;

/**
 * 半原生广告：由 SDK 渲染媒体部分，其余由 app 布局
 */
public class TorchSemiNativeAd extends TorchBaseNativeAd {
    /**
     * Stays null until setNativeAdListener is called; the getter returns whatever was set last.
     */
    private OnNativeAdListener nativeAdListener;

    public TorchSemiNativeAd(AdInteractionCallback nativeAdapter) {
        super(nativeAdapter);
    }

    /**
     * 获取原生广告适配器
     */
    public AdInteractionCallback getINativeAdapter() {
        return mNativeAdapter;
    }

    /**
     * 获取广告的媒体渲染器
     */
    public NativeAdRender getMedia(Context context) {
        // Each call builds a new TorchNativeVideoAdapter bound to this ad, so callers should keep
        // and reuse the one they attach.
        return new TorchNativeVideoAdapter(context, this);
    }

    public OnNativeAdListener getNativeAdListener() {
        return nativeAdListener;
    }

    public void setNativeAdListener(OnNativeAdListener listener) {
        this.nativeAdListener = listener;
    }
}
