/*
 * Pairs a load callback with the loaded ad object and gives that object to the callback through
 * Task.callOnUi. It also reports a key for the ad. The Callable reads adapter and original from
 * the holder when call() runs, not when dispatchToAdapter is called.
 */
package com.ak.torch.core.ad;

import com.ak.executor2.Task;
import com.ak.torch.base.adapter.AdLoadCallback;

import java.util.concurrent.Callable;

/**
 * 持有广告回调与广告对象
 */
public final class TorchAdCallbackHolder {
    public AdLoadCallback adapter;
    public Object original;
    private String key;

    public TorchAdCallbackHolder(AdLoadCallback adapter) {
        this.adapter = adapter;
    }

    public final void dispatchToAdapter() {
        Task.callOnUi(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // 将广告对象回调给接入方
                adapter.onAdLoaded(original);
                return null;
            }
        });
    }

    public final String resolveKey() {
        // The instanceof test already rejects null. A native ad's own key wins over any key passed
        // to setKey.
        if (original != null && (original instanceof TorchNativeAd)) {
            return ((TorchNativeAd) original).getKey();
        }

        return key;
    }

    public final void setKey(String key) {
        this.key = key;
    }
}
