/*
 * Base for player control layouts that receive playback and full-screen events. Every hook is an
 * empty method, so a subclass overrides only the events it reacts to and the rest do nothing. The
 * controller is set once in the constructor and exposed to subclasses through a protected field.
 */
package com.ak.torch.videoplayer.ui;

/**
 * 播放器控件布局基类。PlayerController 把播放事件转发到这里，FullScreenManager 通知全屏切换；
 * 子类只覆写关心的事件。
 */
public abstract class BaseLayouter {

    /**
     * Holds whatever the constructor receives, which may be null, and subclasses read it directly.
     */
    protected PlayerController controller = null;

    /**
     * 为 true 时每次时间更新都隐藏顶部栏与进度条
     */
    protected boolean autoHideControls = false;

    public BaseLayouter(PlayerController controller) {
        this.controller = controller;
    }

    public void onPreparing() {
    }

    public void onPrepared(int duration, int videoWidth, int videoHeight) {
    }

    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
    }

    public void onRenderingStart(int position) {
    }

    public void onCompletion(int position) {
    }

    public void onReleased(int position) {
    }

    public void onStopped(int position) {
    }

    public void onResumed(int position) {
    }

    public void onPaused(int position) {
    }

    public void onError(String message, int type) {
    }

    public void onProgress(int position, int duration) {
    }

    public void onBufferingUpdate(int percent) {
    }

    public void onPositionChanged(int position, int duration) {
    }

    public void onInit() {
    }

    public void onStart() {
    }

    public void onBufferingStart() {
    }

    public void onBufferingEnd() {
    }

    /**
     * 进入全屏后调用
     */
    public void onFullScreen() {
    }

    /**
     * 退出全屏后调用
     */
    public void onRestoreScreen() {
    }

    /**
     * The icon and sound hooks are empty here as well; only a subclass that draws those controls
     * gives them behaviour.
     */
    public void setFullScreenIconSelected() {
    }

    public void setFullScreenIconUnselected() {
    }

    public void showSoundOnIcon() {
    }

    public void showSoundOffIcon() {
    }

    public void updateSoundIcon() {
    }

    public void hideControls() {
    }

    /**
     * Empty by default, so destroy on a layouter that overrides nothing has no effect.
     */
    public void destroy() {
    }
}
