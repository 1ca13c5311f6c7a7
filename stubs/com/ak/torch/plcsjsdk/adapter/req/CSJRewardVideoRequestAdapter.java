// Stand-in for the CSJ reward video adapter; the vendor's ad network and SDK are not available.
package com.ak.torch.plcsjsdk.adapter.req;

import android.app.Activity;

import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.listener.RwdVdViewListener;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.plstub.NoFillLoader;

public final class CSJRewardVideoRequestAdapter extends NoFillLoader {
    public CSJRewardVideoRequestAdapter(AdRequestBuilder builder, Activity activity, AdCallback callback, RwdVdViewListener listener) {
        super(9, "CSJ", callback);
    }
}
