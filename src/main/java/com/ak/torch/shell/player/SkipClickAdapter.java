/*
 * Forwards only code 77602 from the bridge to the app's skip-click listener, ignoring its
 * arguments and every other code; invoke always returns null.
 */
package com.ak.torch.shell.player;

import com.ak.torch.common.bridge.BridgeObject;

/**
 * 将跳过点击事件码 77602 转给应用的 {@link TorchVideoAdPlayer.OnSkipClickListener}
 */
final class SkipClickAdapter implements BridgeObject {
    private final TorchVideoAdPlayer.OnSkipClickListener listener;

    SkipClickAdapter(TorchVideoAdPlayer.OnSkipClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Object invoke(int code, Object... args) {
        if (code == 77602) {
            listener.onSkipClick();
        }
        return null;
    }
}
