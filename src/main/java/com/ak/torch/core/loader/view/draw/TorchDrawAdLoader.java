package com.ak.torch.core.loader.view.draw;

import com.ak.torch.core.loader.IAdLoader;

/**
 * Draw全屏广告加载器
 */
public interface TorchDrawAdLoader extends IAdLoader {
}
