package com.ak.torch.core.loader.view.reward;

/**
 * 由 TorchActivity 承载的页面代理，同 ActivityDelegate
 */
public abstract class BaseActivityDelegate extends ActivityDelegate {
}
