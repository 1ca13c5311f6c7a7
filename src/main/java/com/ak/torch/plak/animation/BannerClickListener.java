/*
 * Handles a tap on the image banner: it reports the click to the ad adapter with the activity, the
 * switcher and the touch points BannerAdView recorded, then notifies the loader listener.
 */
package com.ak.torch.plak.animation;

import android.view.View;

import com.ak.executor2.Task;

import java.util.concurrent.Callable;

final class BannerClickListener implements View.OnClickListener {

    private final BannerAdView banner;

    BannerClickListener(BannerAdView banner) {
        this.banner = banner;
    }

    @Override
    public void onClick(View view) {
        banner.nativeAd.getINativeAdapter().setClickTkFrom(0);
        banner.nativeAd.getINativeAdapter().onAdClick(banner.activity, banner.flipper, banner.downPoint, banner.upPoint);//广告点击
        // The loader callback is queued through Task.callSerial instead of being called inline.
        Task.callSerial(new Callable() {
            @Override
            public Object call() {
                banner.listener.onAdClick();//广告点击
                return null;
            }
        });
    }
}
