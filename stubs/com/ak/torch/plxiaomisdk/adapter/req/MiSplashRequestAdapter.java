// Stand-in for the Xiaomi Mimo SDK splash adapter; the vendor's ad network and SDK are not available.
package com.ak.torch.plxiaomisdk.adapter.req;

import android.app.Activity;

import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.plstub.NoFillLoader;

public final class MiSplashRequestAdapter extends NoFillLoader {
    public MiSplashRequestAdapter(AdRequestBuilder builder, Activity activity, AdCallback callback, TorchAdViewLoaderListener listener) {
        super(5, "Mimo", callback);
    }
}
