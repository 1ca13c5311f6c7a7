/*
 * Starts an offline splash fetch for one ad space by passing the space and the picture-download
 * flag to AdInvoker. setMobileDownPic must be called before startTask, which can be chained after
 * construction.
 */
package com.ak.torch.core.loader.splash;

import com.ak.torch.core.bridge.AdInvoker;
import com.ak.torch.shell.base.TorchAdSpace;

/**
 * 离线开屏广告拉取任务
 */
public final class OfflineSplashAdTask implements TorchOfflineSplashAdTask {
    private TorchAdSpace adSpace;
    //是否在非wifi下，也下载图片，默认下载。
    private boolean mobileDownPic=true;

    public OfflineSplashAdTask(TorchAdSpace adSpace) {
        this.adSpace = adSpace;
    }

    @Override
    public final TorchOfflineSplashAdTask setMobileDownPic(boolean mobileDownPic) {
        this.mobileDownPic = mobileDownPic;
        return this;
    }

    @Override
    public final TorchOfflineSplashAdTask startTask() {
        AdInvoker.getInstance().invoke(102011, adSpace, mobileDownPic);
        return this;
    }

}
