/*
 * Fetches splash ads for offline storage on behalf of an OfflineSplashTask. It builds its own
 * request for the owner's ad space and hands itself to a PreloadAdLoader as the receiver of the
 * result.
 */
package com.ak.torch.plak.offline;

import com.ak.base.utils.DeviceInfo;
import com.ak.torch.base.config.AdConfig;
import com.ak.torch.base.config.AdPlatformLists;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.c.AdRequestParams;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.c.SpaceConfig;
import com.ak.torch.base.util.SpaceParams;
import com.ak.torch.core.request2.AdRequester;
import com.ak.torch.plak.loader.PreloadAdLoader;

import java.util.List;

/**
 * The owner gives access to the manager's ad space. The byte 0 is passed unchanged to AdRequester.
 */
final class OfflineSplashFetchTask extends AdRequester<List<BaseAd>> {
    private OfflineSplashTask owner;

    OfflineSplashFetchTask(OfflineSplashTask task, AdRequestBuilder request) {
        super(request, (byte) 0);
        owner = task;
    }

    /**
     * Builds a new request: type 7, source 5, the cache platforms, default params, and a type-1
     * space config whose channel and space ids are formatted with "^ag{1}". The request argument
     * is not read, and device info is refreshed before loading starts.
     */
    @Override
    protected final void doRequest(AdRequestBuilder request) {
        AdRequestBuilder req = new AdRequestBuilder(7);
        req.setSourceFrom(5);
        req.setAdTypes(AdPlatformLists.getCachePlatforms());
        req.setAdSpace(owner.manager.adSpace);
        AdRequestParams conf = new AdRequestParams();
        conf.applyDefaults();
        req.setConfig(conf);
        SpaceConfig sconf = new SpaceConfig();
        sconf.setType(1);
        sconf.setChannelId(SpaceParams.format(AdConfig.channelId, "^ag{1}"));
        sconf.setAdSpaceId(SpaceParams.format(owner.manager.adSpace.getmAdSpaceId(), "^ag{1}"));
        req.setLoaderConfig(sconf);
        DeviceInfo.refresh();
        new PreloadAdLoader(req, this).request();
    }
}
