/*
 * Success delivers the generic result; failure delivers a code and message.
 */
package com.ak.torch.base.listener;

/**
 * 原生广告加载结果回调，T 为加载到的广告（列表）。
 */
public interface TorchAdLoaderListener<T> {

    void onAdLoadSuccess(T ads);

    void onAdLoadFailed(int code, String msg);
}
