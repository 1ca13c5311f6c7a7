/*
 * Single-method callback for reporting that the user dismissed the banner.
 */
package com.ak.torch.plak.ui.listener;

/**
 * Told by a BannerAdView when the user closes the banner.
 */
public interface BannerContainerListener {
    void onUserClosed();
}
