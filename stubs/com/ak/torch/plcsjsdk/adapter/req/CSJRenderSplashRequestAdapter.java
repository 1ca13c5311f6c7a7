// Stand-in for the CSJ SDK-rendered splash adapter; the vendor's ad network and SDK are not available.
package com.ak.torch.plcsjsdk.adapter.req;

import android.app.Activity;

import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.plstub.NoFillLoader;

public final class CSJRenderSplashRequestAdapter extends NoFillLoader {
    public CSJRenderSplashRequestAdapter(AdRequestBuilder builder, Activity activity, AdCallback callback, TorchAdViewLoaderListener listener) {
        super(9, "CSJ", callback);
    }
}
