/*
 * Fetches ads for offline use together with preload settings. request() sends an AdRequest through
 * AdRequestHandler. Parsed ads arrive in onAdsLoaded, which reports them to loaderCallback and
 * then stores, through OfflineAdSaver, those whose date check passes. The raw response arrives in
 * onAdLoaded, which queues preload videos on the WifiDownloadScheduler and updates
 * SplashConfigStore polling settings. Success and failure are both reported with plId 1 and
 * shouldShow true.
 */
package com.ak.torch.plak.loader;

import com.ak.base.log.AkLogger;
import com.ak.base.utils.DateUtils;
import com.ak.base.utils.JsonUtils;
import com.ak.torch.base.b.AdLoadCallback;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.core.loader.splash.WifiDownloadScheduler;
import com.ak.torch.core.request.AdRequestHandler;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.core.request2.AdLoader;
import com.ak.torch.plak.request.AdRequest;
import com.ak.torch.plak.offline.OfflineAdSaver;
import com.ak.torch.plak.offline.SplashConfigStore;

import java.text.ParseException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PreloadAdLoader implements AdLoader {

    private AdRequestBuilder adParams;
    private AdCallback<List<BaseAd>> loaderCallback;
    public PreloadAdLoader(AdRequestBuilder adParams, AdCallback<List<BaseAd>> loaderCallback) {
        this.adParams = adParams;
        this.loaderCallback = loaderCallback;
    }

    @Override
    public void request() {
        new AdRequestHandler(new AdRequest(adParams), new AdLoadCallback() {
            @Override
            public void onAdsLoaded(List<BaseAd> baseAds) {
                // The caller hears of success before any ad is saved, so the saving loop does not
                // delay that report.
                loaderCallback.onSuccess(new AdCallback.Result<>(1, true, baseAds));
                for(BaseAd ad : baseAds) {
                    AkLogger.debug("offline ad save start");
                    try {
                        // Dates are compared as yyyy-MM-dd strings, and the value from
                        // getSourceType is treated as the ad's expiry date.
                        String now = DateUtils.formatDate("yyyy-MM-dd", 0);
                        String expired = ad.getAdData().getSourceType();
                        // Any compareDates result other than 1 saves the ad. The OfflineAdSaver is
                        // built and then discarded, so its constructor does the work.
                        if (DateUtils.compareDates(now, expired, "yyyy-MM-dd") != 1) {
                            new OfflineAdSaver(ad);
                        }
                    } catch (ParseException e) {
                        AkLogger.error(e);
                    }
                }
            }

            @Override
            public void onAdLoaded(JSONObject d) {
                // A null response skips both video preloading and the polling updates.
                if (null != d) {
                    JSONArray msArray = JsonUtils.getJsonArray(d, "preload_videos");
                    String adResPath = StoragePaths.getAdResDir();
                    for (int i = 0; i < msArray.length(); i++) {
                        String url = msArray.optJSONObject(i).optString("url");
                        String md5 = msArray.optJSONObject(i).optString("md5");
                        // Each video is queued with its md5 into the shared ad resource directory,
                        // with no completion callback.
                        WifiDownloadScheduler.getInstance().addDownloadTask(new WifiDownloadScheduler.DownloadTask(url, adResPath, "", "", md5), null);
                    }

                    JSONArray pcArray = JsonUtils.getJsonArray(d, "polling_conf");
                    for (int i = 0; i < pcArray.length(); i++) {
                        JSONObject pcobj = JsonUtils.getJsonObjectAt(pcArray, i);
                        // An entry without spaceid looks up the config stored under the empty key,
                        // and a missing interval or start becomes 0.
                        SplashConfigStore.SplashConfig config = SplashConfigStore.getInstance().getConfig(pcobj.optString("spaceid", ""));
                        config.setPollingInterval(pcobj.optInt("interval", 0));
                        config.setPollingStart(pcobj.optInt("start", 0));
                    }
                }
            }

            @Override
            public void onAdFailed(int errorCode, String errorMsg) {
                // plId 1 and shouldShow true are fixed values, matching the success path.
                loaderCallback.onFailure(1, true, errorCode, errorMsg);
            }
        }).send();
    }

}
