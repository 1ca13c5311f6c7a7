/*
 * Holds one placement entry of an adspace, checked when it is built. pl_id, pl_spaceid, priority,
 * proportion and pl_pkg come from the JSON, while adCount and spaceKey are set afterwards by
 * AdConfig or ConfigManager.
 */
package com.ak.torch.config;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdPlacement {

    private JSONObject json;

    private int plId;
    private String spaceId;
    private int proportion;
    private int priority;
    private String pkg;

    private int adCount;
    private String spaceKey;

    public AdPlacement(JSONObject json) throws JSONException {
        this.json = json;
        if (this.json == null || !this.json.keys().hasNext()) {
            throw new JSONException("广告位配置文件格式异常");
        }

        // optInt gives 0 for a missing pl_id, so the plId <= 0 check below rejects both a missing
        // id and a non-positive one.
        plId = this.json.optInt("pl_id");
        spaceId = this.json.optString("pl_spaceid");
        if (TextUtils.isEmpty(spaceId) || plId <= 0) {
            throw new JSONException("广告位配置文件格式异常");
        }

        priority = this.json.optInt("priority");
        proportion = this.json.optInt("proportion", 0);
        pkg = this.json.optString("pl_pkg");
    }

    public final int getAdCount() {
        return adCount;
    }

    public final void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public final int getPlId() {
        return plId;
    }

    public final String getSpaceId() {
        return spaceId;
    }

    /**
     * Negative proportions are clamped, so a stored -5 reads as 0.
     */
    public final int getProportion() {
        if (proportion < 0) {
            return 0;
        }
        return proportion;
    }

    public final int getPriority() {
        return priority;
    }

    /**
     * The adspace id this placement was grouped under, which is separate from spaceId (the entry's
     * own pl_spaceid).
     */
    public final String getSpaceKey() {
        return spaceKey;
    }

    public final void setSpaceKey(String spaceKey) {
        this.spaceKey = spaceKey;
    }

    public final String getPkg() {
        return pkg;
    }
}
