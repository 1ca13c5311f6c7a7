// Stand-in for the CSJ semi-native adapter; the vendor's ad network and SDK are not available.
package com.ak.torch.plcsjsdk.adapter.req;

import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.plstub.NoFillLoader;

public final class CSJNativeSemiRequesterAdapter extends NoFillLoader {
    public CSJNativeSemiRequesterAdapter(AdRequestBuilder builder, AdCallback callback) {
        super(9, "CSJ", callback);
    }
}
