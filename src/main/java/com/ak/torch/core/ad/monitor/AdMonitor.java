/*
 * Thin wrapper that forwards view lifecycle and visibility events to one AdExposureMonitor; init
 * starts that monitor and returns this so calls can be chained.
 */
package com.ak.torch.core.ad.monitor;

import android.view.View;

import com.ak.torch.base.listener.OnNativeAdListener;

/**
 * 广告曝光监测，由 AdExposureMonitor 完成计算
 */
public class AdMonitor {
    private final AdExposureMonitor monitor;

    public AdMonitor(View adView, OnNativeAdListener listener) {
        monitor = new AdExposureMonitor(adView, listener);
    }

    public AdMonitor init() {
        monitor.start();
        return this;
    }

    /**
     * checkVisibility and onVisibilityChanged run the same exposure check.
     */
    public void checkVisibility() {
        monitor.checkExposure();
    }

    public void onVisibilityChanged() {
        monitor.checkExposure();
    }

    public void onAttached() {
        monitor.attach();
    }

    public void onDetached() {
        monitor.detach();
    }

    /**
     * 曝光状态，reset 后可重新曝光
     */
    public AdExposureMonitor getState() {
        // Returns the underlying monitor itself, not a snapshot of its state.
        return monitor;
    }
}
