package com.ak.torch.core.loader.view.pendant;

import com.ak.torch.core.loader.IAdLoader;

/**
 * 挂件广告加载器
 */
public interface TorchPendantAdLoader extends IAdLoader {

    /**
     * 关闭挂件广告
     */
    void closeAd();
}
