package com.ak.torch.core.builder.view.splash;

import android.view.View;

/**
 * 闪屏关联广告视图构建器
 */
public interface TorchRenderSplashLinkAdBuilder {

    /**
     * @return 闪屏视图，没有缓存时为null
     */
    View build();
}
