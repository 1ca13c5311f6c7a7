/*
 * Holds five plain values with no validation. Several setter and getter names map onto the same
 * field, so a value set under one name is read back under any of its aliases. For example,
 * setType(3) makes getPlId and getPlatformCode return 3 and getPlatformName return pl3.
 */
package com.ak.torch.base.c;

/**
 * 一次请求选中的平台广告位：平台 id、平台上的广告位 id、平台 app key、广告数量、平台应用包名。
 * 策略、默认请求和离线请求各用一套名字设置同一组值。
 */
public final class SpaceConfig {

    private int plId;
    private String spaceId;
    private String appKey;
    private int adCount;
    private String pkg;

    public final void setPlId(int plId) {
        this.plId = plId;
    }

    public final void setPlatformId(int plId) {
        this.plId = plId;
    }

    public final void setType(int plId) {
        this.plId = plId;
    }

    public final int getPlId() {
        return this.plId;
    }

    public final int getPlatformCode() {
        return this.plId;
    }

    /**
     * Built on each call from plId; for example, plId 7 gives pl7, and an unset plId gives pl0.
     */
    public final String getPlatformName() {
        return "pl" + this.plId;
    }

    public final void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public final void setPlatformSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public final void setAdSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public final String getSpaceId() {
        return this.spaceId;
    }

    public final String getPlatformSpaceId() {
        return this.spaceId;
    }

    /**
     * Returns the space id, not a separate component value.
     */
    public final String getComponentName() {
        return this.spaceId;
    }

    public final void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public final void setChannelCode(String appKey) {
        this.appKey = appKey;
    }

    public final void setChannelId(String appKey) {
        this.appKey = appKey;
    }

    /**
     * getConfigId, getKey and getPlatformId all return the same app key field.
     */
    public final String getConfigId() {
        return this.appKey;
    }

    public final String getKey() {
        return this.appKey;
    }

    /**
     * 平台 app key（上报字段 adappkey）
     */
    public final String getPlatformId() {
        return this.appKey;
    }

    public final void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    /**
     * Stays 0 until setAdCount is called.
     */
    public final int getAdNum() {
        return this.adCount;
    }

    public final void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public final String getPkg() {
        return this.pkg;
    }
}
