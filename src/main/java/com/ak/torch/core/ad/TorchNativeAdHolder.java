/*
 * A banner ad whose renderer's destroy runs the given close callback; setKey stores the ad key in
 * the inherited adId field.
 */
package com.ak.torch.core.ad;

import com.ak.torch.base.callback.AdCloseCallback;

/**
 * 保存横幅广告的 key，销毁时回调关闭
 */
public final class TorchNativeAdHolder extends BannerAd {

    public TorchNativeAdHolder(final AdCloseCallback callback) {
        renderer = new Renderer() {
            @Override
            public void destroy() {
                // A null callback makes destroy do nothing.
                if (callback != null) {
                    callback.onClose();
                }
            }
        };
    }

    public void setKey(String key) {
        adId = key;
    }
}
