/*
 * Receives the outcome of ImageManager.preload: the full url list on success, or a single failure
 * call.
 */
package com.ak.base.image;

import java.util.ArrayList;

/**
 * ImageManager.preload 的结果回调，在主线程调用
 */
public interface ImageLoadListener {

    /**
     * 全部图片已加载到缓存，urls 为传给 preload 的同一个列表
     */
    void onLoadSuccess(ArrayList<String> urls);

    void onLoadFailed();
}
