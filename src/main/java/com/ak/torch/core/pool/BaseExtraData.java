/*
 * Holds the ad's raw JSON so subclasses can read the per-event tracking URL lists from it.
 */
package com.ak.torch.core.pool;

import com.ak.torch.base.model.ExtraData;

import org.json.JSONObject;

/**
 * 广告 json 中各事件的监测链接，由子类按 tk_* 字段解析
 */
public abstract class BaseExtraData implements ExtraData {
    protected JSONObject json;

    public BaseExtraData(JSONObject json) {
        this.json = json;
    }
}
