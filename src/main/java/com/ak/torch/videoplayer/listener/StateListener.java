package com.ak.torch.videoplayer.listener;

/**
 * 播放器尺寸监听
 */

public interface StateListener {
    /**
     * 按宽度设置播放器尺寸
     */
    void setWidth(int width);

    /**
     * 在给定区域内按视频比例适配
     */
    void fitVideo(int videoWidth, int videoHeight);

    /**
     * 记录视频宽高比
     */
    void updateRatio(int videoWidth, int videoHeight);

    /**
     * 销毁
     */
    void destroy();
}
