/*
 * Relays a skip click to its BridgeObject as code 77602 with no arguments, posted through
 * AppContext.runOnUiOrBackground; with a null bridge the click is dropped.
 */
package com.ak.torch.videoplayer;

import com.ak.base.context.AppContext;
import com.ak.torch.common.bridge.BridgeObject;

/**
 * Description: 将跳过点击事件转发给 BridgeObject
 */
public final class SkipClickForwarder {
    private BridgeObject bridge;

    public SkipClickForwarder(BridgeObject bridge) {
        this.bridge = bridge;
    }

    @SuppressWarnings("all")
    public final void onSkipClick() {
        if (null != bridge) {
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public void run() {
                    bridge.invoke(77602);
                }
            });
        }
    }
}
