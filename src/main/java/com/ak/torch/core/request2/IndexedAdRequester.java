/*
 * An AdLoader whose in-flight request can be stopped through cancel.
 */
package com.ak.torch.core.request2;

/**
 * 可取消的广告请求，取消后不再回调结果
 */
public interface IndexedAdRequester extends AdLoader {
    void cancel();
}
