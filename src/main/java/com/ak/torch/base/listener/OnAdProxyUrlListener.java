/*
 * Receives the ad key and URL so the app opens the link itself.
 */
package com.ak.torch.base.listener;

/**
 * 落地页链接交给应用自己打开。
 */
public interface OnAdProxyUrlListener {

    void onOpenUrl(String adKey, String url);
}
