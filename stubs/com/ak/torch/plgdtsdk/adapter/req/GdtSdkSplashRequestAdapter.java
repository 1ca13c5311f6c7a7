// Stand-in for the GDT SDK splash adapter; the vendor's ad network and SDK are not available.
package com.ak.torch.plgdtsdk.adapter.req;

import android.app.Activity;

import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.plstub.NoFillLoader;

public final class GdtSdkSplashRequestAdapter extends NoFillLoader {
    public GdtSdkSplashRequestAdapter(AdRequestBuilder builder, Activity activity, AdCallback callback, TorchAdViewLoaderListener listener) {
        super(6, "GDT SDK", callback);
    }
}
