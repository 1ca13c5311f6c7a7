/*
 * Wraps a BaseAd with a display type fixed at construction and a click-tracking source of 0. It
 * narrows click handling to process id "0": it caches the ad, sends tracking event 21 and, for
 * cache type 0, a click macro report, then passes the click to handleClick.
 */
package com.ak.torch.plak.ad.impl;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import com.ak.base.log.AkLogger;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.cache.FileCache;
import com.ak.torch.core.track.TrackingParams;
import com.ak.torch.plak.url.AdItem;
import com.ak.torch.plak.url.ReportMacroUrl;

public final class DisplayTypeAd extends PlakBaseAd {
    private final int displayType;

    @Override
    public int getDisplayType() {
        return displayType;
    }

    public DisplayTypeAd(BaseAd ad, int displayType) {
        super(ad, 0);
        this.displayType = displayType;
    }

    @Override
    public void onAdClick(Activity act, View view, int processResult, ActionCallBack callBack, Point touchOrigin, Point touchOffset) {
        if (adResponse == null) return;

        // Clicks with any other process id, including "203", which PlakBaseAd handles, are ignored
        // here.
        if (((AdItem) adResponse.getAdData()).getProcessId().equals("0")) {
            switch (adResponse.getAdData().getAdType()) {
                // Only ad types 0 and 1 are stored to the file cache. An ad with a non-empty
                // creative id is also kept in memory, whatever its type.
                case 0:
                case 1:
                    FileCache.store(adResponse);
                    break;
            }
            if (!TextUtils.isEmpty(adResponse.getAdData().getCreativeId())) {
                FileCache.putInMemory(adResponse);
            }

            AkLogger.info(new StringBuilder("广告点击:").append(adResponse.getMeta().getAdSpaceId())
                    .append("\n位置:").append(adResponse.getMeta().getIndex()).toString());

            TrackingParams trackingParams = new TrackingParams(adResponse.getRecord(), 21,
                    getClickFlag(processResult), clickTkFrom).addTouchPoints(view, touchOrigin, touchOffset)
                    .setCacheType(cacheType).setCacheStatus(adResponse.getMeta().getCacheType());
            // For video ads, the play position last stored by onVideoChanged or
            // updateVideoProgress is attached as view time.
            if (hasVideo()) {
                trackingParams.addViewTime(currentPosition);
            }
            trackingParams.send();

            // Click macro urls are sent only for cache type 0, while the tracking above is sent
            // for every cache type.
            if (adResponse.getMeta().getCacheType() == 0) {
                ReportMacroUrl reportMacroUrl = new ReportMacroUrl(21, adParams, adResponse.getAdData(), processResult);
                reportMacroUrl.setComponentType(0);
                if (touchOffset != null) {
                    reportMacroUrl.setOffset(touchOffset.x, touchOffset.y);
                }
                reportMacroUrl.send();
            }

            handleClick(act, processResult, callBack);
        }
    }
}
