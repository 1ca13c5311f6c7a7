// Stand-in for the GDT SDK native adapter; the vendor's ad network and SDK are not available.
package com.ak.torch.plgdtsdk.adapter.req;

import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.plstub.NoFillLoader;

public final class GdtSdkNativeRequestAdapter extends NoFillLoader {
    public GdtSdkNativeRequestAdapter(AdRequestBuilder builder, AdCallback callback) {
        super(6, "GDT SDK", callback);
    }
}
