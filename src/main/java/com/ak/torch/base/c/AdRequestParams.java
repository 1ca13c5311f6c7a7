/*
 * Mutable bag of per-request options. applyDefaults puts empty collections and strings in place,
 * the setters replace whole collections by reference, and release drops those references
 * afterwards. Getters return the stored objects themselves, so changes made through a returned set
 * or map show up here. Setter and getter names differ for the same field; for example, setKeyWords
 * stores what getUtags returns.
 */
package com.ak.torch.base.c;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 请求的附加参数：请求类型（刷新类型）、用户标签、扩展参数、推荐请求参数。
 */
public final class AdRequestParams {

    private int requestType;
    private HashSet<String> utags;
    private HashMap<String, String> extras;
    private HashSet<String> recommendTagIds;
    private String recommendAppName;
    private String recommendAppPackage;
    /**
     * Integer.MIN_VALUE 表示未设置
     */
    private int requestTimes = Integer.MIN_VALUE;
    private String extraInfo;

    /**
     * Resets requestType to 0 and requestTimes to the unset marker. Each call allocates new empty
     * collections, dropping any that were set before; without it the collections stay null.
     */
    public final void applyDefaults() {
        this.requestType = 0;
        this.utags = new HashSet<>();
        this.extras = new HashMap<>();
        this.recommendTagIds = new HashSet<>();
        this.recommendAppName = "";
        this.recommendAppPackage = "";
        this.requestTimes = Integer.MIN_VALUE;
    }

    public final void setRefreshType(int requestType) {
        this.requestType = requestType;
    }

    public final int getRequestType() {
        return this.requestType;
    }

    public final void setKeyWords(HashSet<String> utags) {
        this.utags = utags;
    }

    public final HashSet<String> getUtags() {
        return this.utags;
    }

    public final void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    public final HashMap<String, String> getExtras() {
        return this.extras;
    }

    public final void setRecomTagIds(HashSet<String> recommendTagIds) {
        this.recommendTagIds = recommendTagIds;
    }

    public final HashSet<String> getRecommendTagIds() {
        return this.recommendTagIds;
    }

    public final void setRecomAppId(String recommendAppName) {
        this.recommendAppName = recommendAppName;
    }

    public final String getRecommendAppName() {
        return this.recommendAppName;
    }

    public final void setRecomAppPackage(String recommendAppPackage) {
        this.recommendAppPackage = recommendAppPackage;
    }

    public final String getRecommendAppPackage() {
        return this.recommendAppPackage;
    }

    public final int getRequestTimes() {
        return this.requestTimes;
    }

    public final String getExtraInfo() {
        return this.extraInfo;
    }

    /**
     * After this the collection getters and the two recommend strings return null, so they must
     * not be read until applyDefaults or the setters run again; requestType and requestTimes keep
     * their values.
     */
    public final void release() {
        this.utags = null;
        this.extras = null;
        this.recommendTagIds = null;
        this.recommendAppName = null;
        this.recommendAppPackage = null;
    }
}
