/*
 * Adapts a generic code-and-arguments bridge call to the app's typed ad-click listener. Only code
 * 77601 with at least five arguments reaches onAdClick, and every call returns null.
 */
package com.ak.torch.shell.player;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.torch.common.bridge.BridgeObject;

/**
 * 将广告点击事件码 77601 转给应用的 {@link TorchVideoAdPlayer.OnAdClickListener}
 */
final class AdClickAdapter implements BridgeObject {
    private final TorchVideoAdPlayer.OnAdClickListener listener;

    AdClickAdapter(TorchVideoAdPlayer.OnAdClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Object invoke(int code, Object... args) {
        // 参数顺序：url, activity, view, down, up
        if (code == 77601 && null != args && args.length >= 5) {
            // Arguments are cast by position, so a wrong type in any of the five slots throws
            // ClassCastException here.
            listener.onAdClick((String) args[0], (Activity) args[1], (View) args[2], (Point) args[3], (Point) args[4]);
        }
        return null;
    }
}
