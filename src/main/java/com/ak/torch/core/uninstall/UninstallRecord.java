/*
 * One downloaded-but-not-installed app. toJson stores it as JSON under the short keys pkg, key,
 * dlkey, nid and time, and fromJson reads it back.
 */
package com.ak.torch.core.uninstall;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已下载完成但尚未安装的应用
 */
public class UninstallRecord {
    public String pkgName;
    /**
     * 广告缓存 key
     */
    public String key;
    /**
     * 下载任务 key
     */
    public String downloadKey;
    public int notificationId;
    public long time;

    public UninstallRecord(String pkgName, String key, String downloadKey, int notificationId, long time) {
        this.pkgName = pkgName;
        this.key = key;
        this.downloadKey = downloadKey;
        this.notificationId = notificationId;
        this.time = time;
    }

    public static UninstallRecord fromJson(JSONObject json) {
        // Missing fields become empty strings or 0 instead of failing, so a partial record still
        // loads.
        return new UninstallRecord(json.optString("pkg"), json.optString("key"), json.optString("dlkey"),
                json.optInt("nid"), json.optLong("time"));
    }

    /**
     * put with a null String removes the key, so a null field is left out and reads back as an
     * empty string.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("pkg", pkgName);
        json.put("key", key);
        json.put("dlkey", downloadKey);
        json.put("nid", notificationId);
        json.put("time", time);
        return json;
    }
}
