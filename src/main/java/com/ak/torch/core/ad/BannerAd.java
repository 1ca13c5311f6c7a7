/*
 * Holds a public renderer for teardown and an id that subclasses set through the protected field.
 */
package com.ak.torch.core.ad;

/**
 * 横幅广告请求的结果
 */
public class BannerAd {
    /**
     * 销毁横幅广告时调用
     */
    public Renderer renderer;
    protected String adId;

    public String getAdId() {
        return adId;
    }

    public interface Renderer {
        void destroy();
    }
}
