/*
 * Success passes just the ad key and failure a code and message; show, click and close carry
 * nothing.
 */
package com.ak.torch.base.listener;

/**
 * 渲染类广告（开屏、横幅、插屏、悬浮、挂件）的加载与交互回调。
 */
public interface TorchAdViewLoaderListener {

    void onAdLoadSuccess(String adKey);

    void onAdLoadFailed(int code, String msg);

    void onAdShow();

    void onAdClick();

    void onAdClose();
}
