/*
 * Carries the request info and the pieces gathered while an ad is built. getAdKey falls back to
 * the key field only when no native ad is set, so its result can be null.
 */
package com.ak.torch.core.ad;

import com.ak.torch.base.a.AdInteractionCallback;
import com.ak.torch.base.adapter.AdRequestInfo;

/**
 * 保存广告构建过程中的信息
 */
public final class TorchAdInfoHolder {
    public AdInteractionCallback adapter;
    public TorchNativeAd nativeAd;
    public AdRequestInfo info;
    public Object extra;
    public String key;

    public TorchAdInfoHolder(AdRequestInfo info) {
        this.info = info;
    }

    /**
     * 优先返回广告对象的key
     */
    public final String getAdKey() {
        if (nativeAd != null) {
            return nativeAd.getKey();
        }

        return key;
    }
}
