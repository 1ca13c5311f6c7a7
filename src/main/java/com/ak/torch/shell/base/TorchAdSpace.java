/*
 * Holds the parameters of one ad space request. The constructor stores the prefixed ID, and each
 * setter or adder returns this so calls can be chained. The list setters append to JSONArray
 * fields that stay null until first used, and the getm getters return those arrays directly.
 */
package com.ak.torch.shell.base;

import com.ak.torch.base.util.PrefixUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告位请求参数
 */
public class TorchAdSpace {

    /**
     * 广告位id
     */
    private String adSpaceId;

    /**
     * The prefix is added once here, so getmAdSpaceId returns the prefixed ID, which TorchAd uses
     * for its ConfigManager lookup.
     */
    public TorchAdSpace(String adSpaceId) {
        this.adSpaceId = PrefixUtil.addPrefix(adSpaceId);
    }

    /**
     * 广告请求返回广告数量
     */
    private int adNum = -1;

    /**
     * 测试广告ID
     */
    private JSONArray testIds;

    /**
     * 关键词
     */
    private JSONArray keyWords;

    /**
     * 页面渠道
     */
    private String pageChannel;

    /**
     * 自定义尺寸
     */
    private JSONArray sizes;

    /**
     * Overwrites the count; without this call adNum keeps its default of -1.
     */
    public TorchAdSpace setAdNum(int adNum) {
        this.adNum = adNum;
        return this;
    }

    /**
     * Appends rather than replaces: setABTest(1, 2) followed by setABTest(3) leaves [1,2,3]. A
     * null array changes nothing, and duplicates are kept.
     */
    public TorchAdSpace setABTest(int... testIds) {
        if (testIds != null) {
            if (null == this.testIds) {
                this.testIds = new JSONArray();
            }
            for (int testId : testIds) {
                this.testIds.put(testId);
            }
        }
        return this;
    }

    /**
     * Follows the same append rules as setABTest.
     */
    public TorchAdSpace setKeyWords(String... keyWords) {
        if (keyWords != null) {
            if (null == this.keyWords) {
                this.keyWords = new JSONArray();
            }
            for (String keyWord : keyWords) {
                this.keyWords.put(keyWord);
            }
        }
        return this;
    }

    public TorchAdSpace setPageChannel(String pageChannel) {
        this.pageChannel = pageChannel;
        return this;
    }

    /**
     * Each call adds one object, so addAdSize(640, 100) yields [{"w":640,"h":100}]. A
     * JSONException is swallowed and that size is not added.
     */
    public TorchAdSpace addAdSize(int w, int h) {
        if (null == sizes) {
            sizes = new JSONArray();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("w", w);
            jsonObject.put("h", h);
            sizes.put(jsonObject);
        } catch (JSONException e) {
        }
        return this;
    }

    public String getmAdSpaceId() {
        return adSpaceId;
    }

    public int getmAdNum() {
        return adNum;
    }

    /**
     * The getters return the live arrays, so changes a caller makes show up in this space. Each
     * array is null until its first setter call.
     */
    public JSONArray getmTestIds() {
        return testIds;
    }

    public JSONArray getmKeyWorkds() {
        return keyWords;
    }

    public String getmPageChannel() {
        return pageChannel;
    }

    public JSONArray getmSizes() {
        return sizes;
    }

    public JSONArray getmAdInfoTypes() {
        return adInfoTypes;
    }

    /**
     * Values for addAdInfoType; these fields are static but not final.
     */
    public static int INFO_SINGLE_IMG = 0x01;
    public static int INFO_LINKAGE_IMG = 0x02;
    public static int INFO_MULTI_IMG = 0x03;
    public static int INFO_VIDEO = 0x04;

    /**
     * 广告类型
     */
    private JSONArray adInfoTypes;

    /**
     * Appends like setABTest, so repeated calls accumulate types.
     */
    public TorchAdSpace addAdInfoType(int... adInfoTypes) {
        if (adInfoTypes != null) {
            if (null == this.adInfoTypes) {
                this.adInfoTypes = new JSONArray();
            }
            for (int adInfoType : adInfoTypes) {
                this.adInfoTypes.put(adInfoType);
            }
        }
        return this;
    }

    @Override
    public String toString() {
        return "TorchAdSpace{" +
                "mAdSpaceId='" + adSpaceId + '\'' +
                ", mAdNum=" + adNum +
                ", mTestIds=" + testIds +
                ", mKeyWorkds=" + keyWords +
                ", mPageChannel='" + pageChannel + '\'' +
                ", mSizes=" + sizes +
                ", mAdInfoTypes=" + adInfoTypes +
                '}';
    }
}
