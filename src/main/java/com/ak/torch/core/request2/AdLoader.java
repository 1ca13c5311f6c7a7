/*
 * Single entry point that starts a platform ad request.
 */
package com.ak.torch.core.request2;

/**
 * 平台广告请求
 */
public interface AdLoader {
    void request();
}
