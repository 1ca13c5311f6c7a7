/*
 * Implement only onShow; the default onAdLoaded forwards each loaded ad to it.
 */
package com.ak.torch.base.callback;

import com.ak.torch.base.adapter.AdLoadCallback;

/**
 * AdLoadCallback 的展示写法：onAdLoaded 即 onShow。
 */
public interface AdShowCallback extends AdLoadCallback {

    void onShow(Object ad);

    @Override
    default void onAdLoaded(Object ad) {
        onShow(ad);
    }
}
