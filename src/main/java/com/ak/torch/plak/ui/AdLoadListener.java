/*
 * Receives the outcome of one native ad load for InstalledActivity. A successful list is stored in
 * the activity's adResults under this listener's index. Success or failure both count the shared
 * latch down, so the AdLoadTask waiting on it can continue.
 */
package com.ak.torch.plak.ui;

import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;

import java.util.List;
import java.util.concurrent.CountDownLatch;

final class AdLoadListener implements TorchAdLoaderListener {

    private InstalledActivity activity;
    private CountDownLatch latch;
    /**
     * Slot in adResults, 0 or 1 as assigned by AdLoadTask.
     */
    private int index;

    AdLoadListener(InstalledActivity activity, CountDownLatch latch,
        int index) {
        this.activity = activity;
        this.latch = latch;
        this.index = index;
    }


    @Override
    public final void onAdLoadFailed(int errorCode, String errorMsg) {
        // A failed load only counts down, so its slot in adResults stays empty.
        if (latch != null) {
            latch.countDown();
        }
    }

    @Override
    public final void onAdLoadSuccess(Object obj) {
        List<TorchNativeAd> list = (List<TorchNativeAd>) obj;
        AdLoadListener adLoadListener = this;
        if (adLoadListener.activity.adResults != null && adLoadListener.latch != null) {
            adLoadListener.activity.adResults.put(adLoadListener.index, list);
            adLoadListener.latch.countDown();
        }
    }
}
