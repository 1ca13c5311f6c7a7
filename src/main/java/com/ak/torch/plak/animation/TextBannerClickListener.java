/*
 * Handles a tap on the text-and-logo banner: it reports the click with textBanner as the clicked
 * view and the touch points BannerAdView recorded, then notifies the loader listener.
 */
package com.ak.torch.plak.animation;

import android.view.View;

import com.ak.executor2.Task;

import java.util.concurrent.Callable;

final class TextBannerClickListener implements View.OnClickListener {

    private final BannerAdView banner;

    TextBannerClickListener(BannerAdView banner) {
        this.banner = banner;
    }

    @Override
    public void onClick(View view) {
        banner.nativeAd.getINativeAdapter().setClickTkFrom(0);
        banner.nativeAd.getINativeAdapter().onAdClick(banner.activity, banner.textBanner, banner.downPoint, banner.upPoint);//广告点击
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
