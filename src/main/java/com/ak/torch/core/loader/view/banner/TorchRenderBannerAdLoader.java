package com.ak.torch.core.loader.view.banner;

import com.ak.torch.core.loader.IAdLoader;

/**
 * 横幅广告加载器
 */
public interface TorchRenderBannerAdLoader extends IAdLoader {

    /**
     * 设置横幅切换动画
     * @param animation BannerAnimation 中的取值
     */
    void selectAnimation(int animation);
}
