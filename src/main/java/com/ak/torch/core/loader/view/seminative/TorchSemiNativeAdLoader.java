package com.ak.torch.core.loader.view.seminative;

import com.ak.torch.core.loader.IAdLoader;

/**
 * 半原生广告加载器
 */
public interface TorchSemiNativeAdLoader extends IAdLoader {
}
