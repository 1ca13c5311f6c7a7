// Stand-in for the Huawei HiAd native adapter; the vendor's ad network and SDK are not available.
package com.ak.torch.plhuaweisdk.adapter.req;

import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.plstub.NoFillLoader;

public final class HuaWeiNativeRequesterAdapter extends NoFillLoader {
    public HuaWeiNativeRequesterAdapter(AdRequestBuilder builder, AdCallback callback) {
        super(10, "HiAd", callback);
    }
}
