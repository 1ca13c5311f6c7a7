package com.ak.torch.core.loader.view.reward;

import com.ak.torch.core.loader.IAdLoader;

/**
 * 激励视频广告加载器
 */
public interface TorchRenderRewardAdLoader extends IAdLoader {

    /**
     * 广告是否已加载完成
     */
    boolean isReady();

    /**
     * 展示激励视频
     */
    void show();
}
