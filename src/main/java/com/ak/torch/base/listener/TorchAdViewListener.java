/*
 * Two argument-free events for an ad view: shown and clicked.
 */
package com.ak.torch.base.listener;

public interface TorchAdViewListener {

    void onAdShow();

    void onAdClick();
}
