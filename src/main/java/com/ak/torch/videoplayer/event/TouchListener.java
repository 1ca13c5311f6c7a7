package com.ak.torch.videoplayer.event;

import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸接口监听
 */

public interface TouchListener {
    /*
     * 组件点击
     */
    void onViewClick(final View v);

    /*
     * 播放view长按
     */
    void onViewLongClick(View view);

    /*
     * 组件被选择
     */
    void onViewSelected(final View v);

    /*
     * 播放准备
     */
    void onPlayRequested();

    /*
     * 播放暂停
     */
    void onPauseRequested();

    /*
     * 播放继续
     */
    void onResumeRequested();

    /*
     * 播放双击
     */
    void onDoubleTapPlayback();

    /*
     * 播放单击
     */
    void onTap();

    /*
     * 播放view双击
     */
    void onViewDoubleClick(View view);

    /*
     * 点按
     */
    void onTouchDown(final MotionEvent motionEvent);

    /*
     * 移动
     */
    void onTouchMove(final MotionEvent motionEvent);

    /*
     * 停止
     */
    void onTouchUp(final MotionEvent motionEvent);

    /*
     * 长按
     */
    void onHold();
}
