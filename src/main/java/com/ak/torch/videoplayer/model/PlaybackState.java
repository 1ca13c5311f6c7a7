/*
 * Plain mutable record of the player view's size, the video's size and the full-screen flag. Every
 * field starts at zero or false, and the setters store values without checks, so callers must keep
 * ratios and sizes consistent themselves.
 */
package com.ak.torch.videoplayer.model;

/**
 * 播放器与视频的尺寸及全屏状态
 */
public final class PlaybackState {
    private boolean fullScreen = false;
    /**
     * 播放器宽高比
     */
    private float playerRatio = 0;
    /**
     * Width, height and ratio are independent fields: setting the width and height does not
     * recompute playerRatio, and the same holds for the video fields.
     */
    private int playerWidth = 0;
    private int playerHeight = 0;
    /**
     * 视频宽高比，0 表示未知
     */
    private float videoRatio = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public float getPlayerRatio() {
        return playerRatio;
    }

    /**
     * No validation here, so a zero or negative ratio is stored as given.
     */
    public void setPlayerRatio(float playerRatio) {
        this.playerRatio = playerRatio;
    }

    public int getPlayerWidth() {
        return playerWidth;
    }

    public void setPlayerWidth(int playerWidth) {
        this.playerWidth = playerWidth;
    }

    public int getPlayerHeight() {
        return playerHeight;
    }

    public void setPlayerHeight(int playerHeight) {
        this.playerHeight = playerHeight;
    }

    public float getVideoRatio() {
        return videoRatio;
    }

    public void setVideoRatio(float videoRatio) {
        this.videoRatio = videoRatio;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }
}
