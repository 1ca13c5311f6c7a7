/*
 * Reads one platform's pl_id and appkey from an appkeys entry.
 */
package com.ak.torch.config;

import org.json.JSONObject;

public final class AppKey {

    private JSONObject json;
    private int plId;
    private String appKey;

    public AppKey(JSONObject json) {
        this.json = json;
        // A null object leaves plId at 0 and appKey null.
        if (this.json != null) {
            plId = this.json.optInt("pl_id");
            appKey = this.json.optString("appkey");
            this.json.optString("channelId");
        }
    }

    public final int getPlId() {
        return plId;
    }

    public final String getAppKey() {
        return appKey;
    }
}
