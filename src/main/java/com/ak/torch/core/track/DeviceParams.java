/*
 * JSONObject that putChannelFields fills with the fields every tracking event carries: protocol
 * and SDK versions, OS, device ids, model, network, carrier, and the host app's package, version
 * and app id. It is sent as its JSON string.
 */
package com.ak.torch.core.track;

import com.ak.base.context.AppContext;
import com.ak.base.utils.DeviceInfo;
import com.ak.base.utils.NetworkUtils;
import com.ak.base.utils.PackageUtils;
import com.ak.torch.base.config.AdConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打点参数：每个事件都带的设备、应用与渠道字段
 */
public final class DeviceParams extends JSONObject {

    public DeviceParams() {
        super();
    }

    /**
     * Returns this for chaining; calling it again overwrites the same keys, because JSONObject.put
     * replaces existing values.
     */
    public DeviceParams putChannelFields() throws JSONException {
        String pkg = AppContext.getContext().getPackageName();
        put("pver", 1);
        put("sdkv", AdConfig.getSdkVersion());
        put("sdkcorev", "3107");
        put("os", 1);
        put("osv", DeviceInfo.getOsVersion());
        put("m2id", DeviceInfo.getUniqueId());
        put("imei", DeviceInfo.getDeviceId2());
        put("model", DeviceInfo.getModel());
        put("brand", DeviceInfo.getBrand());
        put("net", NetworkUtils.getNetworkType());
        put("carrier", DeviceInfo.getOperator());
        put("apppkg", pkg);
        put("appv", PackageUtils.getVersionName(pkg));
        put("appvc", PackageUtils.getVersionCode(pkg));
        put("appchannel", AdConfig.appId);
        return this;
    }
}
