// Stand-in for the vivo SDK splash adapter; the vendor's ad network and SDK are not available.
package com.ak.torch.plvivosdk.adapter.req;

import android.app.Activity;

import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.plstub.NoFillLoader;

public final class VivoSplashRequestAdapter extends NoFillLoader {
    public VivoSplashRequestAdapter(AdRequestBuilder builder, Activity activity, String title, String desc, AdCallback callback, TorchAdViewLoaderListener listener) {
        super(7, "vivo", callback);
    }
}
