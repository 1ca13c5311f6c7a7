/*
 * Wraps SplashAdLoader so that each splash request also asks for three 720-wide sizes. The
 * constructor adds 720x360, 720x405 and 720x480 to the ad space only when hasAdSize finds them
 * missing, so building again with the same params adds no duplicates. request() then forwards
 * results to loaderCallback and keeps the latest ad in splashAd.
 */
package com.ak.torch.plak.loader;

import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.core.request2.AdLoader;
import com.ak.torch.plak.url.AdItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SplashAdLoader2 implements AdLoader {

    private AdRequestBuilder adParams;
    private AdCallback loaderCallback;
    private TorchNativeSplashAd splashAd;
    public SplashAdLoader2(AdRequestBuilder adParams, AdCallback loaderCallback) {
        this.adParams = adParams;
        this.loaderCallback = loaderCallback;
        if (!hasAdSize(360)) {
            adParams.getAdSpace().addAdSize(720, 360);
        }
        if (!hasAdSize(405)) {
            adParams.getAdSpace().addAdSize(720, 405);
        }
        if (!hasAdSize(480)) {
            adParams.getAdSpace().addAdSize(720, 480);
        }
    }

    // Checks whether the ad space already requests a 720-wide size with the given height
    private boolean hasAdSize(int height) {
        JSONArray mSizes = adParams.getAdSpace().getmSizes();
        // A null or empty size list counts as missing, so all three sizes get added.
        if (mSizes != null && mSizes.length() > 0) {
            for (int i = 0; i < mSizes.length(); i++) {
                try {
                    JSONObject json = mSizes.getJSONObject(i);
                    // A missing w or h reads as 0 and never matches.
                    int w = json.optInt("w");
                    int h = json.optInt("h");
                    if (w == 720 && h == height) {
                        return true;
                    }
                } catch (JSONException e) {
                    // An entry that is not a JSON object is logged and skipped, and the search
                    // continues.
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    public void request() {
        new SplashAdLoader(adParams, 0, new AdCallback<TorchNativeSplashAd>() {

            @Override
            public void onBackup(AdCallback.Result<TorchNativeSplashAd> result) {
                splashAd = result.data;
                // Backup ads are forwarded without being marked as loaded.
                loaderCallback.onBackup(result);
            }

            @Override
            public void onSuccess(AdCallback.Result<TorchNativeSplashAd> result) {
                splashAd = result.data;
                ((AdItem) splashAd.getINativeAdapter().getAdBean().getAdData()).markLoaded();
                loaderCallback.onSuccess(result);
            }

            @Override
            public void onFailure(int plId, boolean shouldShow,int errorCode, String errorMsg) {
                loaderCallback.onFailure(plId, shouldShow, errorCode, errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        }).request();
    }

}
