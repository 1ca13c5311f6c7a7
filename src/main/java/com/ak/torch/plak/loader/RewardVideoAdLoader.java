/*
 * Loads a reward-video ad, hands the caller a TorchAdInfoHolder and starts caching the video.
 * request() runs a NativeAdLoader, and a result whose first ad has no video is turned into a
 * failure. For a video ad, the holder is built with an adapter callback that opens a
 * LandingPageLauncher registered with the listener, and is then reported to loaderCallback. After
 * that, a RewardVideoLoader caches the material, honouring autoPlay, and is stored as the holder's
 * extra.
 */
package com.ak.torch.plak.loader;

import android.app.Activity;

import com.ak.torch.base.callback.AdAdapterCallback;
import com.ak.torch.base.a.AdInteractionCallback;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.listener.RwdVdViewListener;
import com.ak.torch.core.ad.TorchAdInfoHolder;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.view.reward.LandingPageLauncher;
import com.ak.torch.core.loader.view.reward.RewardVideoLoader;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.core.request2.AdLoader;

import java.util.List;

public final class RewardVideoAdLoader implements AdLoader {

    private AdRequestBuilder adParams;
    AdCallback loaderCallback;
    RwdVdViewListener listener;
    Activity activity;
    boolean autoPlay;
    public RewardVideoAdLoader(AdRequestBuilder adParams, Activity activity, AdCallback loaderCallback, RwdVdViewListener listener, boolean autoPlay) {
        this.activity = activity;
        this.adParams = adParams;
        this.loaderCallback = loaderCallback;
        this.listener = listener;
        this.autoPlay = autoPlay;
        // Tags requests from this loader as source 3.
        this.adParams.setSourceFrom(3);
    }

    @Override
    public void request() {
        new NativeAdLoader(adParams, new AdCallback<List<TorchNativeAd>>() {

            @Override
            public void onBackup(AdCallback.Result<List<TorchNativeAd>> result) {
                onSuccess(result);
            }

            @Override
            public void onSuccess(AdCallback.Result<List<TorchNativeAd>> result) {
                // Only the first ad is checked, so the list must be non-empty.
                if (result.data.get(0).hasVideo()) {
                    final TorchAdInfoHolder torchAdInfoHolder = new TorchAdInfoHolder(new AdAdapterCallback() {
                        @Override
                        public void onAdapterReady(AdInteractionCallback baseNativeAdapter) {
                            new LandingPageLauncher(activity, baseNativeAdapter)
                                    .registerListener(listener);
                        }
                        @Override
                        public boolean isLoaded(Object obj) {
                            // The object passed in must be a RewardVideoLoader; the loaded state
                            // comes from it.
                            return ((RewardVideoLoader) obj).isLoaded();
                        }
                    });
                    torchAdInfoHolder.nativeAd = result.data.get(0);
                    // The holder reaches loaderCallback before adapter and extra are assigned
                    // below.
                    loaderCallback.onSuccess(new AdCallback.Result(result.plId, result.shouldShow, torchAdInfoHolder));
                    AdInteractionCallback nativeAdapter = torchAdInfoHolder.nativeAd.getINativeAdapter();
                    RewardVideoLoader rewardVideoLoader = new RewardVideoLoader(torchAdInfoHolder, listener);
                    // When there is no native adapter, cacheVideo is called with a null material.
                    rewardVideoLoader.cacheVideo(
                            nativeAdapter == null ? null : nativeAdapter.getAdBean().getAdData().getMaterial(),
                            autoPlay);
                    torchAdInfoHolder.adapter = nativeAdapter;
                    torchAdInfoHolder.extra = rewardVideoLoader;
                } else {
                    // A result without video reports plId 1 and shouldShow true instead of the
                    // values carried in result.
                    onFailure(1, true, 11000005, "no data");
                }
            }

            @Override
            public void onFailure(int plId, boolean shouldShow, int errorCode, String errorMsg) {
                loaderCallback.onFailure(plId, shouldShow, errorCode, errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        }).request();
    }

}
