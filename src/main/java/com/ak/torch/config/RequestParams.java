/*
 * Gathers the request parameters into a JSONObject that ConfigFetcher places under "data".
 */
package com.ak.torch.config;

import com.ak.base.utils.DeviceInfo;
import com.ak.base.utils.NetworkUtils;
import com.ak.torch.base.config.AdConfig;

import org.json.JSONException;
import org.json.JSONObject;

final class RequestParams extends JSONObject {

    RequestParams() {
        super();
    }

    /**
     * Every put here replaces any earlier value for the same key, so calling this again only
     * refreshes the values.
     */
    final void fillParams() throws JSONException {
        put("pver", "1");
        put("agappkey", AdConfig.channelId);
        put("sdkv", AdConfig.getSdkVersion());
        put("sdkcorev", "3107");
        put("os", 1);
        put("m2id", DeviceInfo.getUniqueId());
        put("net", NetworkUtils.getNetworkType());
        put("carrier", DeviceInfo.getOperator());
    }
}
