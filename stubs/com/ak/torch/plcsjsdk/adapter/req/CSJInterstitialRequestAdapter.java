// Stand-in for the CSJ interstitial adapter; the vendor's ad network and SDK are not available.
package com.ak.torch.plcsjsdk.adapter.req;

import android.app.Activity;

import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.plstub.NoFillLoader;

public final class CSJInterstitialRequestAdapter extends NoFillLoader {
    public CSJInterstitialRequestAdapter(Activity activity, AdRequestBuilder builder, AdCallback callback, TorchAdViewLoaderListener listener) {
        super(9, "CSJ", callback);
    }
}
