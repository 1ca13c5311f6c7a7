/*
 * Carries per-ad metadata: app key, space ids, request id, creation time, index, ad type, display
 * type, cache type and download source. It keeps the same data as JSON so BaseAd can store it
 * under "torchext" and rebuild it later. It can be built from that JSON, or from explicit values,
 * which are then written into a fresh JSON object. The aliases below each return one existing
 * getter or call one existing marker method.
 */
package com.ak.torch.base.c;

import com.ak.base.utils.JsonUtils;

import org.json.JSONObject;

public final class AdMeta {

    public AdMeta(JSONObject json) {
        // With a null argument the strings stay null, the numbers stay 0 and json stays null.
        if (json != null) {
            this.appKey = json.optString("appkey", "");
            this.torchSpaceId = json.optString("torchspaceid", "");
            this.adSpaceId = json.optString("adspaceid", "");
            this.reqId = json.optString("reqid", "");
            this.createTime = json.optLong("createtime", 0L);
            this.index = json.optInt("index", 0);
            // A missing ad type reads as 3 and a missing display type as 4.
            this.adType = json.optInt("adtype", 3);
            this.displayType = json.optInt("displaytype", 4);
            this.cacheType = json.optInt("cacheType", 0);
            this.dlSourceFrom = json.optInt("dl_source_from", 0);
            // The caller's object is kept by reference, so markDlSource writes into it too.
            this.json = json;
        }
    }

    public AdMeta(
            String appKey, String torchSpaceId,
            String adSpaceId, String reqId,
            long createTime, int index,
            int adType, int displayType) {
        this.appKey = appKey;
        this.torchSpaceId = torchSpaceId;
        this.adSpaceId = adSpaceId;
        this.reqId = reqId;
        this.createTime = createTime;
        this.adType = adType;
        this.index = index;
        // Cache type and download source both start at 0 here and are written into the JSON as 0.
        this.cacheType = 0;
        this.displayType = displayType;

        this.json = new JSONObject();
        JsonUtils.putSafely(this.json, "appkey", this.appKey);
        JsonUtils.putSafely(this.json, "torchspaceid", this.torchSpaceId);
        JsonUtils.putSafely(this.json, "adspaceid", this.adSpaceId);
        JsonUtils.putSafely(this.json, "reqid", this.reqId);
        JsonUtils.putSafely(this.json, "createtime", Long.valueOf(this.createTime));
        JsonUtils.putSafely(this.json, "index", Integer.valueOf(this.index));
        JsonUtils.putSafely(this.json, "adtype", Integer.valueOf(this.adType));
        JsonUtils.putSafely(this.json, "displaytype", Integer.valueOf(this.displayType));
        JsonUtils.putSafely(this.json, "cacheType", Integer.valueOf(this.cacheType));
        JsonUtils.putSafely(this.json, "dl_source_from", Integer.valueOf(this.dlSourceFrom));
    }

    public final String getAppKey() {
        return this.appKey;
    }

    public final String getTorchSpaceId() {
        return this.torchSpaceId;
    }

    public final String getReqId() {
        return this.reqId;
    }

    public final long getCreateTime() {
        return this.createTime;
    }

    public final int getIndex() {
        return this.index;
    }

    public final String getAdSpaceId() {
        return this.adSpaceId;
    }

    public final int getAdType() {
        return this.adType;
    }

    public final int getCacheType() {
        return this.cacheType;
    }

    /**
     * Only the field changes: the "cacheType" entry in getJson keeps its earlier value.
     */
    public final void markCached() {
        this.cacheType = 1;
    }

    public final int getDisplayType() {
        return this.displayType;
    }

    public final int getDlSourceFrom() {
        return this.dlSourceFrom;
    }

    public final void markDlSource() {
        this.dlSourceFrom = 1;
        // Field and JSON are both updated, so a BaseAd rebuilt from this JSON later reads
        // dl_source_from as 1.
        JsonUtils.putSafely(this.json, "dl_source_from", Integer.valueOf(1));
    }

    public final JSONObject getJson() {
        // json is null only after construction from a null object; each such call then returns a
        // new empty object, so writes to it are not kept.
        return this.json == null ? new JSONObject() : this.json;
    }

    // 调用方使用的别名

    public final String getAdspaceId() {
        return getAdSpaceId();
    }

    public final String getSlotId() {
        return getTorchSpaceId();
    }

    /**
     * 日志用的广告名称
     */
    public final String getTitle() {
        return getAdSpaceId();
    }

    public final String getAppName() {
        return getAdSpaceId();
    }

    public final int getPosition() {
        return getIndex();
    }

    public final int getCacheStatus() {
        return getCacheType();
    }

    /**
     * Returns the download-source flag: 0, or 1 after markDlSource or markAction.
     */
    public final int getAdKey() {
        return getDlSourceFrom();
    }

    public final void markAction() {
        markDlSource();
    }

    /**
     * 从缓存写入或读出时标记为缓存广告
     */
    public final void updateCacheTime() {
        // createTime is not touched; only cacheType becomes 1, and the JSON is not updated.
        markCached();
    }

    public final JSONObject getMetaInfo() {
        return getJson();
    }

    private String appKey;
    private String torchSpaceId;
    private String reqId;
    private long createTime;
    private String adSpaceId;
    private int index;
    private int adType;
    private int cacheType;
    private int displayType;
    private int dlSourceFrom;
    private JSONObject json;
}
