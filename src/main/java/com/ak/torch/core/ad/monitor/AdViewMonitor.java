/*
 * Exposure monitor whose constructor calls init, so monitoring starts as soon as the object
 * exists.
 */
package com.ak.torch.core.ad.monitor;

import android.view.View;

import com.ak.torch.base.listener.OnNativeAdListener;

/**
 * 自渲染广告布局的曝光监测，创建即开始
 */
public class AdViewMonitor extends AdMonitor {

    public AdViewMonitor(View adView, OnNativeAdListener listener) {
        super(adView, listener);
        init();
    }
}
