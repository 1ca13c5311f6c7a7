/*
 * Turns bridge calls into the app's playback Callback. invoke switches on the event code, reads an
 * optional int position from the first argument, and calls the matching method; unknown codes are
 * ignored and the return value is always null.
 */
package com.ak.torch.shell.player;

import com.ak.torch.common.bridge.BridgeObject;

/**
 * 将播放器回传的事件码转给应用的 {@link TorchVideoAdPlayer.Callback}
 */
final class CallbackAdapter implements BridgeObject {
    private final TorchVideoAdPlayer.Callback callback;

    CallbackAdapter(TorchVideoAdPlayer.Callback callback) {
        this.callback = callback;
    }

    @Override
    public Object invoke(int code, Object... args) {
        switch (code) {
            case 77501:
                // 准备完成即缓冲就绪
                callback.onBufferReady(intArg(args));
                break;
            case 77502:
                callback.onVideoPlayed();
                break;
            case 77503:
                callback.onVideoStopped(intArg(args));
                break;
            case 77504:
                callback.onVideoPaused(intArg(args));
                break;
            case 77505:
                callback.onVideoContinue(intArg(args));
                break;
            case 77506:
                callback.onVideoCompleted();
                break;
            // Codes outside 77501 to 77506 do nothing.
            default:
                break;
        }
        return null;
    }

    /**
     * A null or empty array, or a first argument that is not an Integer, gives 0 instead of an
     * exception, so an event without a position still reaches the callback.
     */
    private static int intArg(Object[] args) {
        if (null != args && args.length > 0 && args[0] instanceof Integer) {
            return (Integer) args[0];
        }
        return 0;
    }
}
