package com.ak.torch.core.loader.view.floatad;

import com.ak.torch.core.loader.IAdLoader;

/**
 * 浮动广告加载器
 */
public interface TorchFloatAdLoader extends IAdLoader {
}
