/*
 * Wraps one ad's JSON together with its AdMeta and builds the matching AdItem and AdRecord.
 * Subclasses supply createAdData to turn the JSON into an item. A new ad is built from explicit
 * metadata, which is written into the JSON under "torchext", and its record gets cache type 0. An
 * ad restored from stored JSON reads its metadata back from "torchext", and its record gets cache
 * type 2. Both constructors run createAdData before initRecord, because the record is filled from
 * the item.
 */
package com.ak.torch.base.c;

import android.support.annotation.NonNull;

import com.ak.base.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAd {

    public BaseAd(@NonNull AdMeta meta, JSONObject json) {
        this.meta = meta;
        this.json = json;
        try {
            // Storing the metadata in the JSON lets the JSON-only constructor rebuild the same
            // AdMeta later.
            this.json.put("torchext", this.meta.getJson());
        } catch (JSONException e) {
            // cannot happen: the key is constant and the value is a JSONObject
        }
        // This runs inside the base constructor, before the subclass constructor body, so subclass
        // fields are still at their defaults when createAdData reads them.
        this.adData = createAdData(this.json);
        initRecord(0);
    }

    @NonNull
    protected abstract AdItem createAdData(JSONObject json);

    public BaseAd getNext() {
        // Returns null unless a subclass overrides it.
        return null;
    }

    public BaseAd(JSONObject json) {
        // A missing "torchext" entry leads to AdMeta's defaults.
        this.meta = new AdMeta(JsonUtils.getJsonObject(json, "torchext"));
        this.json = json;
        this.adData = createAdData(this.json);
        initRecord(2);
    }


    /**
     * 获取广告数据
     *
     * @return 广告数据
     */
    public final AdItem getAdData() {
        return this.adData;
    }

    public final JSONObject getJson() {
        return this.json;
    }

    public final AdMeta getMeta() {
        return this.meta;
    }

    private void initRecord(int cacheType) {
        // Record fields come from these sources: key is the app key, space id is the torch space
        // id, component name is the ad space id, ad type is the item's app status, precache is
        // isSkippable and the source is the display type.
        this.record = new AdRecord(this.meta.getAppKey(), this.meta.getTorchSpaceId(), this.meta.getAdSpaceId(),
                this.adData.getAppStatus(), cacheType, this.adData.isSkippable(), this.meta.getDisplayType());
        this.record.setTracker(this.adData.getListener())
                .setVideoUrl(this.adData.getPlacementId())
                .setAdStatus(this.adData.getAdType())
                .setMaterial(this.adData.getMaterial())
                .setAdId(this.adData.getAppName())
                .setExtraJson(this.adData.getRawJson())
                .setPriority(this.meta.getCacheType())
                .setExtraInfo(this.adData.getComponent())
                .setSlotName(this.adData.getLandingUrl())
                .setLoaded(this.adData.isCached())
                .setRetryCount(this.meta.getIndex())
                .setTemplate(this.meta.getReqId());
    }

    public final AdRecord getRecord() {
        // Both constructors set the record; if it is missing here it is rebuilt with cache type 0.
        if ( this.record == null) {
            initRecord(0);
        }
        return this.record;
    }

    protected JSONObject json;
    private AdRecord record;
    protected AdMeta meta;
    private AdItem adData;

}
