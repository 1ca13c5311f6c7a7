// Stand-in for the InMobi HTTP API contained splash requester; the vendor's ad network is not available.
package com.ak.torch.plinmobiapi.ad.request;

import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.core.request2.IndexedAdRequester;
import com.ak.torch.plstub.NoFillLoader;

public final class InMobiIndexedRequester extends NoFillLoader implements IndexedAdRequester {
    public InMobiIndexedRequester(AdRequestBuilder builder, AdCallback callback) {
        super(3, "InMobi API", callback);
    }

    // the failure is reported at once, so there is nothing left to stop
    @Override
    public void cancel() {
    }
}
