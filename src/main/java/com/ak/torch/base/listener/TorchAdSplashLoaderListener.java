/*
 * Failure gives a code and message; show and click carry no arguments.
 */
package com.ak.torch.base.listener;

import android.view.View;

/**
 * 开屏广告回调，加载成功时交出广告 View。
 */
public interface TorchAdSplashLoaderListener {

    void onAdLoadSuccess(View adView, String adKey);

    void onAdLoadFailed(int code, String msg);

    void onAdShow();

    void onAdClick();
}
