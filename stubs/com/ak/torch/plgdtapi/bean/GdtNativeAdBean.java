// Stand-in for the GDT HTTP API cached ad bean; the vendor's ad format is not available.
package com.ak.torch.plgdtapi.bean;

import com.ak.torch.base.c.AdItem;
import com.ak.torch.base.c.BaseAd;

import org.json.JSONObject;

public final class GdtNativeAdBean extends BaseAd {
    public GdtNativeAdBean(JSONObject json) {
        super(json);
    }

    // refuses to rebuild the ad; the bridge then returns null
    @Override
    protected AdItem createAdData(JSONObject json) {
        throw new UnsupportedOperationException("GDT API not available");
    }
}
