package com.ak.torch.core.loader.view.reward;

import com.ak.torch.landingpage.AbstractActivityBridge;

/**
 * 由 TorchActivity 承载的页面代理，生命周期由宿主 Activity 转发
 */
public abstract class ActivityDelegate extends AbstractActivityBridge {
}
