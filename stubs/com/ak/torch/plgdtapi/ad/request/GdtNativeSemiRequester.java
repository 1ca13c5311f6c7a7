// Stand-in for the GDT HTTP API semi-native requester; the vendor's ad network and SDK are not available.
package com.ak.torch.plgdtapi.ad.request;

import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.plstub.NoFillLoader;

public final class GdtNativeSemiRequester extends NoFillLoader {
    public GdtNativeSemiRequester(AdRequestBuilder builder, AdCallback callback) {
        super(2, "GDT API", callback);
    }
}
