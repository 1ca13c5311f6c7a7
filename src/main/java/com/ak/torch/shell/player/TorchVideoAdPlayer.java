/*
 * Typed facade over a BridgeObject: each method sends one fixed integer code plus its arguments
 * through the inherited invoke, and getters pass the raw answer through check with a fallback
 * value. Listener setters wrap the caller's interface in an adapter before sending it, and a null
 * listener sends the bare code. PlayerProxy in this document answers the same codes in its invoke
 * switch.
 */
package com.ak.torch.shell.player;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.common.bridge.BridgeObjectProxy;

/**
 * desc: 视频广告代理对象
 */
public final class TorchVideoAdPlayer extends BridgeObjectProxy {

    public TorchVideoAdPlayer(BridgeObject bridge) {
        super(bridge);
    }

    /**
     * Description: 获取UI对象 {@link android.view.View}
     */
    public final View getUI() {
        // The fallback given to check is null, so the cast yields null when no UI view is
        // available.
        return (View) check(invoke(77001), null);
    }


    /**
     * Description: 获取视频播放状态
     */
    public final int getStatus() {
        // -1 is the fallback status; the cast unboxes, so whatever check returns must be an
        // Integer.
        return (int) check(invoke(77002), -1);
    }

    /**
     * Description: 缓冲视频
     */
    public final void buffer() {
        invoke(77003);
    }

    /**
     * Description: 播放视频
     */
    public final void play(boolean resume) {
        // The flag travels boxed as arg[0]; PlayerProxy reads it back as a Boolean.
        invoke(77004, resume);
    }

    /**
     * Description:继续播放
     */
    public final void continuePlay(boolean continuePlay) {
        invoke(77005, continuePlay);
    }

    /**
     * Description: 暂停视频
     */
    public final void pause() {
        invoke(77006);
    }

    /**
     * Description: 停止播放
     */
    public final void stop() {
        invoke(77007);
    }

    /**
     * Description: 设置播放是否有声音
     */
    public final void setSound(boolean enabled) {
        invoke(77016, enabled);
    }

    /**
     * Description:获取是否有声音
     */
    public final boolean getSound() {
        return (boolean) check(invoke(77017), false);
    }

    /**
     * Description: 全屏
     */
    public final void full() {
        invoke(77008);
    }

    /**
     * Description:重置
     */
    public final void restore() {
        invoke(77009);
    }

    /**
     * Description: 销毁
     */
    public final void destroy() {
        invoke(77010);
    }

    /**
     * Description: 是否全屏
     */
    public final boolean isFull() {
        return (boolean) check(invoke(77012), false);
    }

    /**
     * Description:设置播放事件接口
     */
    public final void setCallback(Callback callback) {
        if (null != callback) {
            // A new adapter is built on every call, so setting the same callback twice sends two
            // different objects.
            invoke(77011, new CallbackAdapter(callback));
        } else {
            // Sending the code with no arguments is how the callback is cleared; PlayerProxy
            // treats an empty argument array as null.
            invoke(77011);
        }
    }

    /**
     * Description: 设置播放器内部图片资源接口
     */
    public final void replaceCompnent(int index, Drawable drawable) {
        // index and drawable travel as arg[0] and arg[1]; PlayerProxy reads them as Integer and
        // Drawable.
        invoke(77013, index, drawable);
    }

    /**
     * Description: 设置广告点击接口
     */
    public final void setOnAdClickListener(OnAdClickListener listener) {
        if (null != listener) {
            invoke(77014, new AdClickAdapter(listener));
        } else {
            invoke(77014);
        }
    }

    /**
     * Description: 设置跳过点击事件接口
     */
    public final void setOnSkipClickListener(OnSkipClickListener listener) {
        if (null != listener) {
            invoke(77015, new SkipClickAdapter(listener));
        } else {
            invoke(77015);
        }
    }

    /**
     * Playback events reported by the player; setCallback wraps an implementation in
     * CallbackAdapter before it crosses the bridge, and the int arguments carry the playback
     * position or the buffered percentage.
     */
    public interface Callback {
        /**
         * Description:视频播放
         */
        void onVideoPlayed();

        /**
         * Description:视频暂停
         *
         * @param currentPos 当前进度
         */
        void onVideoPaused(int currentPos);

        /**
         * Description:视频播放继续
         *
         * @param currentPos 当前进度
         */
        void onVideoContinue(int currentPos);

        /**
         * Description:视频播放停止
         *
         * @param currentPos 当前进度
         */
        void onVideoStopped(int currentPos);

        /**
         * Description:视频播放结束
         */
        void onVideoCompleted();

        /**
         * Description: 缓冲节点
         *
         * @param percent 当前缓冲百分比
         */
        void onBufferReady(int percent);
    }

    /**
     * Receives an ad click with the URL, the activity, the clicked view and the touch-down and
     * touch-up points; AdClickForwarder relays the same parameter list, in the same order, as code
     * 77601.
     */
    public interface OnAdClickListener {
        /**
         * Description:广告点击事件
         *
         * @param url      广告点击链接
         * @param activity 点击时的上下文
         * @param view     点击View
         * @param down     手指按下点
         * @param up       手指抬起点
         */
        void onAdClick(String url, Activity activity, View view, Point down, Point up);
    }

    /**
     * Wrapped in SkipClickAdapter by setOnSkipClickListener; SkipClickForwarder relays skip clicks
     * as code 77602 with no arguments.
     */
    public interface OnSkipClickListener {
        void onSkipClick();
    }
}
