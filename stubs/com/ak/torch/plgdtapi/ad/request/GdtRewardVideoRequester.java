// Stand-in for the GDT HTTP API reward video requester; the vendor's ad network and SDK are not available.
package com.ak.torch.plgdtapi.ad.request;

import android.app.Activity;

import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.listener.RwdVdViewListener;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.plstub.NoFillLoader;

public final class GdtRewardVideoRequester extends NoFillLoader {
    public GdtRewardVideoRequester(AdRequestBuilder builder, Activity activity, AdCallback callback, RwdVdViewListener listener, boolean serverOptions) {
        super(2, "GDT API", callback);
    }
}
