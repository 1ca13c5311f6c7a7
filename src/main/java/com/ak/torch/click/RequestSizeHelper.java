/*
 * Reads the current display metrics on each call, so the size follows rotation; in portrait the
 * width is smaller than the height.
 */
package com.ak.torch.click;

import android.util.DisplayMetrics;

import com.ak.base.context.AppContext;

/**
 * 请求尺寸：非原生广告按屏幕宽高请求
 */
final class RequestSizeHelper {

    /**
     * @return {宽, 高}，单位像素
     */
    static int[] getRequestSize() {
        DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
