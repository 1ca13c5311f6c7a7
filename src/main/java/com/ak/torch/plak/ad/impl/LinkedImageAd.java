/*
 * Exposes the content's "linkedimg" field as the ad's linked image. On a showing with cache type 2
 * that is not yet exposed, it cancels the offline splash manager for the ad space and may clear
 * today's offline directory, then lets the base class report the showing.
 */
package com.ak.torch.plak.ad.impl;

import android.text.TextUtils;
import android.view.View;

import com.ak.base.io.FileUtils;
import com.ak.base.utils.DateUtils;
import com.ak.torch.base.api.LinkedImageProvider;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.plak.offline.AkAdSpaceManager;
import com.ak.torch.plak.offline.OfflineSplashManager;

import java.io.File;

import org.json.JSONObject;

public final class LinkedImageAd extends PlakBaseAd implements LinkedImageProvider {
    public LinkedImageAd(BaseAd ad, int clickTkFrom) {
        super(ad, clickTkFrom);
    }

    public LinkedImageAd(BaseAd ad, int clickTkFrom, byte forNotices) {
        super(ad, clickTkFrom);
        // Marking the ad exposed up front skips the cache type 2 cleanup in onAdShowed and makes
        // the base class report event 11 instead of 10.
        exposed = true;
    }

    @Override
    public boolean hasLinkedImage() {
        return !TextUtils.isEmpty(getContent().optString("linkedimg", ""));
    }

    @Override
    public String getLinkedImage() {
        return getContent().optString("linkedimg", "");
    }

    @Override
    public void onAdShowed(View view, boolean byActive, int soundStatus) {
        if (cacheType == 2 && !exposed) {
            OfflineSplashManager offlineSplashManager = AkAdSpaceManager.getInstance().getSplashManager(adResponse.getMeta().getAdSpaceId());
            if (offlineSplashManager != null) {
                offlineSplashManager.cancel();
            }

            // Today's offline files for the torch space id are deleted only when the ad data is
            // not marked loaded.
            if (!adResponse.getAdData().isLoaded()) {
                FileUtils.deleteRecursively(new File(StoragePaths.getChildDir(adResponse.getMeta().getTorchSpaceId()) + DateUtils.formatDate("yyyy-MM-dd", 0)));
            }
        }
        super.onAdShowed(view, byActive, soundStatus);
    }

    @Override
    public JSONObject getContent() {
        return super.getContent();
    }
}
