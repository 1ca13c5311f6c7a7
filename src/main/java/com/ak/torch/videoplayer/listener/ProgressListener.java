package com.ak.torch.videoplayer.listener;

/**
 * 播放过程监听
 */

public interface ProgressListener {
    /**
     * 准备完成
     */
    void onPlayPrepared(int duration);

    /**
     * 开始渲染
     */
    void onPlayStarted(int currPos);

    /**
     * 播放pause
     */
    void onPlayPaused(int currPos);

    /**
     * 播放resume
     */
    void onPlayResumed(int currPos);

    /**
     * 播放stop
     */
    void onPlayStopped(int currPos);

    /**
     * 播放结束
     */
    void onPlayCompleted();

    /**
     * 播放出错
     */
    void onPlayError(int errorCode);
}
