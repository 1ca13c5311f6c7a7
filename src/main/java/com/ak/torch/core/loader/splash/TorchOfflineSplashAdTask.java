package com.ak.torch.core.loader.splash;

/**
 * 离线开屏广告拉取任务
 */
public interface TorchOfflineSplashAdTask {

    /**
     * 设置非wifi下是否下载图片
     */
    TorchOfflineSplashAdTask setMobileDownPic(boolean mobileDownPic);

    /**
     * 开始拉取
     */
    TorchOfflineSplashAdTask startTask();
}
