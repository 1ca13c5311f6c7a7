// Stand-in for the Huawei HiAd splash adapter; the vendor's ad network and SDK are not available.
package com.ak.torch.plhuaweisdk.adapter.req;

import android.app.Activity;

import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.plstub.NoFillLoader;

public final class HuaWeiSplashRequestAdapter extends NoFillLoader {
    public HuaWeiSplashRequestAdapter(AdRequestBuilder builder, Activity activity, AdCallback callback, TorchAdViewLoaderListener listener) {
        super(10, "HiAd", callback);
    }
}
