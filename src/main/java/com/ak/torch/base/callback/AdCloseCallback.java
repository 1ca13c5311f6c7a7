/*
 * Single argument-free notification that an ad was closed.
 */
package com.ak.torch.base.callback;

public interface AdCloseCallback {

    void onClose();
}
