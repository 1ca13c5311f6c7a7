// Stand-in for the OPPO SDK native adapter; the vendor's ad network and SDK are not available.
package com.ak.torch.plopposdk.adapter.req;

import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.plstub.NoFillLoader;

public final class OppoNativeRequestAdapter extends NoFillLoader {
    public OppoNativeRequestAdapter(AdRequestBuilder builder, AdCallback callback) {
        super(4, "OPPO", callback);
    }
}
