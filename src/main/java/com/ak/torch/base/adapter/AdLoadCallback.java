/*
 * Single callback that receives the loaded ad as a plain Object.
 */
package com.ak.torch.base.adapter;

/**
 * 展示时机到达时交出已加载的广告。
 */
public interface AdLoadCallback {

    void onAdLoaded(Object ad);
}
