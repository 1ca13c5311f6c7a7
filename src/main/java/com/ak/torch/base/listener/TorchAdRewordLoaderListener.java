/*
 * Load success carries only the ad key and failure a code and message; the click and playback
 * events carry no data.
 */
package com.ak.torch.base.listener;

/**
 * 激励视频广告回调；onAdClose 的参数表示视频是否播放完成。
 */
public interface TorchAdRewordLoaderListener {

    void onAdLoadSuccess(String adKey);

    void onAdLoadFailed(int code, String msg);

    void onAdClick();

    void onAdVideoPlay();

    void onAdVideoStop();

    void onAdClose(boolean completed);
}
