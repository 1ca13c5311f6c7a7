package com.ak.torch.videoplayer.listener;

/**
 * 播放过程监听
 */

public interface ProgressListener {
    /**
     * 获取进度
     */
    void onProgressChange(int currentTimeMs);

    /**
     * 播放缓冲
     */
    void onBuffering(int percent);

    /**
     * 播放结束
     */
    void onComplete(int mTimeSpend);

    /**
     * 播放重置
     */
    void onReset();

    /**
     * 播放stop
     */
    void onStop(int duration);

    /**
     * 播放resume
     */
    void onResume(int duration);

    /**
     * 播放pause
     */
    void onPause(int duration);
}
