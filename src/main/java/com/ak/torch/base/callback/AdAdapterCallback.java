/*
 * Implementers supply isLoaded and onAdapterReady. The default methods forward AdRequestInfo calls
 * to them, so code holding an AdRequestInfo reaches these two methods.
 */
package com.ak.torch.base.callback;

import com.ak.torch.base.a.AdInteractionCallback;
import com.ak.torch.base.adapter.AdRequestInfo;

/**
 * AdRequestInfo 的另一写法：isAvailable 即 isLoaded，show 即 onAdapterReady。
 */
public interface AdAdapterCallback extends AdRequestInfo {

    boolean isLoaded(Object extra);

    void onAdapterReady(AdInteractionCallback adapter);

    @Override
    default boolean isAvailable(Object extra) {
        return isLoaded(extra);
    }

    @Override
    default void show(AdInteractionCallback adapter) {
        onAdapterReady(adapter);
    }
}
