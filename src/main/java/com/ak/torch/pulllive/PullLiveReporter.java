package com.ak.torch.pulllive;

import com.ak.torch.base.c.BaseAd;
import com.ak.torch.core.track.TrackingParams;

/**
 * des: pull live report.
 */

public final class PullLiveReporter {

    /**
     * track foreground pull result.
     *
     * @param ad     expose ad [title and desc].
     * @param result true for success.
     */
    static void reportForegroundPull(BaseAd ad, boolean result, int ext) {
        new TrackingParams(ad.getRecord(), 110, 0, 0) //
                .setMetaInfo(ad.getMeta().getMetaInfo()) //
                .addResult(result, ext)//
                .send();
    }

    /**
     * report notification click result.
     *
     * @param ad           expose ad [title and desc].
     * @param result       true for success.
     * @param deepLinkInfo true if opened by deep link.
     * @param schemeUrl    deep link.
     */
    static void reportNotifyClick(BaseAd ad, boolean result, boolean deepLinkInfo, String schemeUrl) {
        TrackingParams trackParams = new TrackingParams(ad.getRecord(), 111, 0, 0);
        trackParams.addResult(result, 1);
        trackParams.setMetaInfo(ad.getMeta().getMetaInfo());
        if (result) {
            trackParams.setOpenMode(deepLinkInfo ? 0x01 : 0x02, schemeUrl);
        }
        trackParams.send();
    }

    /**
     * track background pull result.
     *
     * @param ad     expose ad [title and desc].
     * @param result true for success.
     */
    static void reportBackgroundPull(BaseAd ad, boolean result, int ext) {
        new TrackingParams(ad.getRecord(), 112, 0, 0) //
                .addResult(result, ext)//
                .setMetaInfo(ad.getMeta().getMetaInfo()) //
                .send();
    }
}
