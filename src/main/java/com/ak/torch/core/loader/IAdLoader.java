package com.ak.torch.core.loader;

/**
 * 广告加载器，内部持有参数对象和listener
 */
public interface IAdLoader {

    /**
     * 加载广告
     */
    void loadAds();

    /**
     * 销毁广告加载器
     */
    void destroy();
}
