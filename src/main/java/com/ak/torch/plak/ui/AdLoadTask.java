/*
 * Runs on a background executor and starts two native ad loads for InstalledActivity, each with
 * its own AdLoadListener sharing one latch of count 2, then blocks until both have reported.
 * Results reach the activity through adResults at indexes 0 and 1, not through the return value,
 * which is always null.
 */
package com.ak.torch.plak.ui;

import com.ak.torch.base.config.AdConfig;
import com.ak.torch.core.loader.nati.MultiNativeAdLoader;
import com.ak.torch.core.loader.nati.TorchNativeAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

final class AdLoadTask implements Callable {

    private InstalledActivity activity;

    AdLoadTask(InstalledActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object call() throws InterruptedException {
        TorchNativeAdLoader torchNativeAdLoader;
        CountDownLatch countDownLatch = new CountDownLatch(2);

        torchNativeAdLoader =
            new MultiNativeAdLoader(activity.getActivity(),
                new AdLoadListener(activity, countDownLatch, 0),
                new TorchAdSpace(AdConfig.allowedHosts[0]).addAdSize(200, 200))
                .setAdType(12);
        torchNativeAdLoader.loadAds();

        // The second load uses host index 1, falling back to index 0 when only one host is
        // configured, so a single-entry array loads both lists from the same host.
        torchNativeAdLoader =
            new MultiNativeAdLoader(activity.getActivity(),
                new AdLoadListener(activity, countDownLatch, 1),
                new TorchAdSpace(
                    AdConfig.allowedHosts[AdConfig.allowedHosts.length == 1 ? 0 : 1])
                    .addAdSize(200, 200))
                .setAdType(12);
        torchNativeAdLoader.setRecomApp(activity.appInfo.getAppName(), null);
        torchNativeAdLoader.loadAds();

        // blocks until both loads have reported back
        countDownLatch.await();
        return null;
    }
}
