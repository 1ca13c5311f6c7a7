// Stand-in for the InMobi HTTP API splash requester; the vendor's ad network and SDK are not available.
package com.ak.torch.plinmobiapi.ad.request;

import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.plstub.NoFillLoader;

public final class InMobiSplashRequester extends NoFillLoader {
    public InMobiSplashRequester(AdRequestBuilder builder, AdCallback callback) {
        super(3, "InMobi API", callback);
    }
}
