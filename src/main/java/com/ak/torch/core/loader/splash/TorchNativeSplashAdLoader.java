package com.ak.torch.core.loader.splash;

import com.ak.torch.core.loader.IAdLoader;

/**
 * 原生闪屏广告加载器，设置方法返回加载器本身以便链式调用
 */
public interface TorchNativeSplashAdLoader extends IAdLoader {

    /**
     * @param type 0 请求普通平台，1 只请求缓存平台
     */
    TorchNativeSplashAdLoader setLoadType(int type);

    /**
     * 设置最长等待时间
     */
    TorchNativeSplashAdLoader setMaxWaitTime(long timeInMilliSecond);
}
