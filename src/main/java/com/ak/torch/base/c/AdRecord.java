/*
 * Holds the tracking state of one ad. Identity fields are fixed by the constructor, and chained
 * setters that each return this let BaseAd fill the rest in one expression. Tracker, extra info,
 * extra JSON and slot name are created on first read so callers never get null. The ad id is
 * derived from the material unless a value was set directly. Content is read from the attached
 * AdMaterial, so setMaterial must come before getContent or the hashed getAdId path.
 */
package com.ak.torch.base.c;

import android.text.TextUtils;

import com.ak.base.crypto.Md5Utils;
import com.ak.torch.base.model.ActionListener;
import com.ak.torch.base.model.ComponentInfo;

import org.json.JSONObject;

public final class AdRecord {

    public AdRecord(String key, String spaceId, String componentName, int AdType, int cacheType, boolean isPreCache, int source) {
        this.key = key;
        this.adSpaceId = spaceId;
        this.componentName = componentName;
        this.adType = AdType;
        this.cacheType = cacheType;
        this.preCache = isPreCache;
        this.sourceFrom = source;
    }

    public final boolean isPreCache() {
        return this.preCache;
    }

    public final int getCacheType() {
        return this.cacheType;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getAdSpaceId() {
        return this.adSpaceId;
    }

    public final String getComponentName() {
        return this.componentName;
    }

    public final int getAdType() {
        return this.adType;
    }

    public final String getTemplate() {
        return this.template;
    }

    public final String getVideoUrl() {
        return this.videoUrl;
    }

    /**
     * Computed once and then kept. The material title is used, or the content image if the title
     * is empty, and the value is MD5-hashed. If both are empty the result is "". This path needs
     * setMaterial first. A non-null value from setAdId is returned as given, without
     * hashing.
     */
    public final String getAdId() {
        if (this.adId == null) {
            if (!TextUtils.isEmpty(this.material.getTitle())) {
                this.adId = this.material.getTitle();
            } else if (!TextUtils.isEmpty(this.material.getContentImg())) {
                this.adId = this.material.getContentImg();
            }
            if (this.adId == null) {
                this.adId = "";
            } else {
                this.adId = Md5Utils.md5(this.adId);
            }
        }
        return this.adId;
    }

    public final int getAdStatus() {
        return this.adStatus;
    }

    public final ActionListener getTracker() {
        // Lazy creation also replaces a null passed to setTracker on the next read.
        if (this.tracker == null)
            this.tracker = new ActionListener();
        return this.tracker;
    }

    public final ComponentInfo getExtraInfo() {
        if (this.extraInfo == null)
            this.extraInfo = new ComponentInfo();
        return this.extraInfo;
    }

    public final JSONObject getExtraJson() {
        if (this.extraJson == null)
            this.extraJson = new JSONObject();
        return this.extraJson;
    }

    public final String getSlotName() {
        // A null slot name reads as "", and that "" is then stored.
        if (this.slotName == null)
            this.slotName = "";
        return this.slotName;
    }

    public final String getCacheHint() {
        return this.cacheHint;
    }

    public final int getRetryCount() {
        return this.retryCount;
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Overwrites the source given to the constructor with 6; the earlier value is lost.
     */
    public final void markExpired() {
        this.sourceFrom = 6;
    }

    public final int getSourceFrom() {
        return this.sourceFrom;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final AdRecord setTracker(ActionListener param) {
        this.tracker = param;
        return this;
    }

    public final AdRecord setExtraJson(JSONObject param) {
        this.extraJson = param;
        return this;
    }

    public final AdRecord setTemplate(String param) {
        this.template = param;
        return this;
    }

    public final AdRecord setMaterial(AdMaterial param) {
        this.material = param;
        return this;
    }

    public final JSONObject getContent(boolean param) {
        // true gives the material as supplied; false gives the copy with local file paths.
        return this.material.toJson(param);
    }

    public final ActionListener getAppInfo() {
        // Both this alias and getRecordInfo return the same lazily created tracker as getTracker.
        return getTracker();
    }

    public final ActionListener getRecordInfo() {
        return getTracker();
    }

    public final AdRecord setExtraInfo(ComponentInfo param) {
        this.extraInfo = param;
        return this;
    }

    /**
     * Builds a minimal record from a request. The platform code becomes the ad type, the cache
     * type is 0 and precache is false. No material is set, so getContent and getAdId need
     * setMaterial first.
     */
    public static AdRecord createFrom(AdRequestBuilder param) {
        String key = param.getLoaderConfig().getKey();
        String spaceId = param.getAdSpaceId();
        String componentName = param.getLoaderConfig().getComponentName();
        // getLoaderConfig returns a new default SpaceConfig when none is set, so key and component
        // name may come from defaults. getAdSpaceId and getPlatformCode read the space and config
        // directly.
        AdRecord record = new AdRecord(key, spaceId, componentName, param.getPlatformCode(), 0, false, param.getSourceFrom());
        return record;
    }

    public final AdRecord setAdStatus(int param) {
        this.adStatus = param;
        return this;
    }

    public final AdRecord setVideoUrl(String param) {
        this.videoUrl = param;
        return this;
    }

    public final AdRecord setLoaded(boolean param) {
        this.loaded = param;
        return this;
    }

    public final AdRecord setRetryCount(int param) {
        this.retryCount = param;
        return this;
    }

    public final AdRecord setAdId(String param) {
        this.adId = param;
        return this;
    }

    public final AdRecord setPriority(int param) {
        this.priority = param;
        return this;
    }

    public final AdRecord setSlotName(String param) {
        this.slotName = param;
        return this;
    }

    public final void setCacheHint(String param) {
        this.cacheHint = param;
    }

    private String key;
    private String adSpaceId;
    private String componentName;
    private AdMaterial material;
    private ActionListener tracker;
    private int adType;
    private JSONObject extraJson;
    private ComponentInfo extraInfo;
    /**
     * -1 until setAdStatus runs.
     */
    private int adStatus = -1;
    private String videoUrl;
    private boolean preCache;
    private int retryCount = 0;
    private boolean loaded = false;
    private int priority = 0;
    private int cacheType;
    /**
     * Stays null until getAdId computes it or setAdId supplies it.
     */
    private String adId;
    private String slotName;
    /**
     * Set by the constructor and overwritten with 6 by markExpired.
     */
    private int sourceFrom;
    private String template;
    /**
     * Only set and read here; nothing in this class uses the value.
     */
    private String cacheHint;
}
