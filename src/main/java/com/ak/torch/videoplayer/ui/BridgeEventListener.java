/*
 * Translates player progress events into numeric codes sent through a bridge object, each send
 * wrapped in a Runnable handed to AppContext.runOnUiOrBackground. Every send is skipped when the
 * bridge given to the constructor is null, and errors are not forwarded at all. Preparation maps
 * to 77501 and a start at position 0 to 77502. Stop maps to 77503 and pause to 77504. Resume and
 * any start at a nonzero position map to 77505, and completion to 77506 with no argument.
 */
package com.ak.torch.videoplayer.ui;

import com.ak.base.context.AppContext;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.videoplayer.listener.ProgressListener;

/**
 * 将播放事件转发给桥接对象
 */
public class BridgeEventListener implements ProgressListener {

    private BridgeObject bridge = null;

    public BridgeEventListener(BridgeObject bridge) {
        this.bridge = bridge;
    }

    /**
     * currPos is captured as a final copy, so the Runnable sends the value as it was at the time
     * of the call.
     */
    public final void sendCode77503(final int currPos) {
        if (null == this.bridge) return;

        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                bridge.invoke(77503, currPos);
            }
        });
    }

    public final void sendCode77504(final int currPos) {
        if (null == this.bridge) return;

        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                bridge.invoke(77504, currPos);
            }
        });
    }

    private void sendCode77505(final int currPos) {
        if (null == this.bridge) return;

        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                bridge.invoke(77505, currPos);
            }
        });
    }

    /**
     * 播放器准备完成时触发
     */
    @Override
    public final void onPlayPrepared(final int duration) {
        if (null == this.bridge) return;

        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                bridge.invoke(77501, duration);
            }
        });
    }

    /**
     * 开始渲染时回调，位置不为 0 时按恢复处理
     */
    @Override
    public final void onPlayStarted(final int currPos) {
        // A nonzero start position is reported as a resume: onPlayStarted(4200) sends 77505 with
        // 4200, while onPlayStarted(0) sends 77502 with 0.
        if (0 != currPos) {
            sendCode77505(currPos);
            return;
        }
        if (null == this.bridge) return;

        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                bridge.invoke(77502, currPos);
            }
        });
    }

    /**
     * 暂停播放时回调
     */
    @Override
    public final void onPlayPaused(int currPos) {
        sendCode77504(currPos);
    }

    /**
     * 恢复播放时回调
     */
    @Override
    public final void onPlayResumed(int currPos) {
        sendCode77505(currPos);
    }

    /**
     * 停止播放时回调
     */
    @Override
    public final void onPlayStopped(int duration) {
        // Whatever value the caller passes for the stop is sent unchanged as the 77503 payload.
        sendCode77503(duration);
    }

    /**
     * 播放完成时回调
     */
    @Override
    public final void onPlayCompleted() {
        if (null == this.bridge) return;

        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                bridge.invoke(77506);
            }
        });
    }

    /**
     * 桥接协议没有错误码，错误不转发
     */
    @Override
    public final void onPlayError(int errorCode) {
    }
}
