// Stand-in for the InMobi HTTP API cached ad bean; the vendor's ad format is not available.
package com.ak.torch.plinmobiapi.bean;

import com.ak.torch.base.c.AdItem;
import com.ak.torch.base.c.BaseAd;

import org.json.JSONObject;

public final class InMobiNativeAdBean extends BaseAd {
    public InMobiNativeAdBean(JSONObject json) {
        super(json);
    }

    // refuses to rebuild the ad; the bridge then returns null
    @Override
    protected AdItem createAdData(JSONObject json) {
        throw new UnsupportedOperationException("InMobi API not available");
    }
}
