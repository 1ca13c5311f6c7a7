// Stand-in for the vivo SDK native adapter; the vendor's ad network and SDK are not available.
package com.ak.torch.plvivosdk.adapter.req;

import android.content.Context;

import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.plstub.NoFillLoader;

public final class VivoNativeRequestAdapter extends NoFillLoader {
    public VivoNativeRequestAdapter(Context context, AdRequestBuilder builder, AdCallback callback) {
        super(7, "vivo", callback);
    }
}
