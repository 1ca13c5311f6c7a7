/*
 * Relays an ad click to its BridgeObject as code 77601 with url, activity, view and the two touch
 * points in that order, posted through AppContext.runOnUiOrBackground; with a null bridge the
 * click is dropped.
 */
package com.ak.torch.videoplayer;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.base.context.AppContext;
import com.ak.torch.common.bridge.BridgeObject;

/**
 * Description: 将广告点击事件转发给 BridgeObject
 */
public final class AdClickForwarder {
    private BridgeObject bridge;

    public AdClickForwarder(BridgeObject bridge) {
        this.bridge = bridge;
    }

    @SuppressWarnings("all")
    public final void onAdClick(final String url, final Activity context, final View view, final Point down, final Point up) {
        // The bridge is checked before posting, and the final parameters are what the Runnable
        // captures.
        if (null != bridge) {
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public void run() {
                    bridge.invoke(77601, url, context, view, down, up);
                }
            });
        }
    }
}
