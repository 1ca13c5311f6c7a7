/*
 * Signals that one step has finished, with no result or error passed.
 */
package com.ak.torch.download.extend;

/**
 * 一个步骤完成时回调
 */
interface CompleteCallback {
    void onComplete();
}
