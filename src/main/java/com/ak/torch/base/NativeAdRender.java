package com.ak.torch.base;

import android.view.View;
import android.view.ViewGroup;

import com.ak.torch.base.listener.OnNativeAdListener;
import com.ak.torch.base.listener.TorchVideoLifecycleListener;

import java.util.List;

/**
 * 原生广告&横幅广告展示
 */
public interface NativeAdRender {

    /**
     * 获取广告View
     *
     * @return 广告 view
     */
    View getAdView();

    /**
     * 获取广告容器
     */
    ViewGroup getAdContainer();

    /**
     * 注册广告事件
     *
     * @param clickableViews    可交互View
     * @param container          广告容器
     * @param nativeAdListener 事件
     */
    void register(List<View> clickableViews, View container, OnNativeAdListener nativeAdListener);

    /**
     * 停止广告
     */
    void destroy();

    /**
     * 暂停广告
     */
    void pause();

    /**
     * 获取视频广告生命周期监听
     *
     * @return 视频广告生命周期监听
     */
    TorchVideoLifecycleListener getVideoListener();
}
