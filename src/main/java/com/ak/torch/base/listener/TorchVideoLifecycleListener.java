package com.ak.torch.base.listener;

/**
 * 原生视频生命周期回调，由 NativeAdRender.getVideoListener 提供。
 */
public interface TorchVideoLifecycleListener {
}
