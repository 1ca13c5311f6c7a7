package com.ak.torch.videoplayer.listener;

/**
 * 播放状态监听
 */

public interface StateListener {
    /**
     * 大小变化
     */
    void onSizeChanged(int width, int height);

    /**
     * 播放状态变化
     */
    void onStateChanged(int displayStateCode);

    /**
     * 播放进度
     */
    void onProgressChanged(int currentTimeMs, int totalTimeMs);

    /**
     * 播放重置
     */
    void onReset();
}
