// Stand-in base for the third-party platform adapters, whose ad networks and SDKs are not available.
package com.ak.torch.plstub;

import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.core.request2.AdLoader;

/**
 * Answers every request with no fill for its platform. The code is not 1104002, so the strategy
 * counts the attempt and moves on instead of retrying.
 */
public abstract class NoFillLoader implements AdLoader {
    public static final int ERROR_NOT_AVAILABLE = 11040006;

    private final int plId;
    private final String name;
    private final AdCallback callback;

    protected NoFillLoader(int plId, String name, AdCallback callback) {
        this.plId = plId;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public void request() {
        if (callback != null) {
            callback.onFailure(plId, false, ERROR_NOT_AVAILABLE, name + " not available");
        }
    }
}
