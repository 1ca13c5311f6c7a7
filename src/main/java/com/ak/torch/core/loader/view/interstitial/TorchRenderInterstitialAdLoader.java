package com.ak.torch.core.loader.view.interstitial;

import com.ak.torch.core.loader.IAdLoader;

/**
 * 插屏广告加载器
 */
public interface TorchRenderInterstitialAdLoader extends IAdLoader {

    /**
     * 广告是否已加载完成
     */
    boolean isReady();

    /**
     * 展示插屏广告
     */
    void show();
}
