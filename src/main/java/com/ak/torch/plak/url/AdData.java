/*
 * Wraps one ad's JSON as a BaseAd: createAdData builds the AdItem view over that JSON and keeps
 * the same object, so getNext can reparse it into a new AdData, or return null if reparsing fails.
 */
package com.ak.torch.plak.url;

import android.support.annotation.NonNull;

import com.ak.torch.base.c.AdMeta;
import com.ak.torch.base.c.BaseAd;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdData extends BaseAd {
    public AdData(JSONObject json) {
        super(json);
    }

    public AdData(JSONObject data, @NonNull AdMeta requestParams) {
        super(requestParams, data);
    }

    @NonNull
    @Override
    protected com.ak.torch.base.c.AdItem createAdData(JSONObject data) {
        AdItem item = new AdItem(data, meta);
        this.json = data;
        return item;
    }

    @Override
    public BaseAd getNext() {
        try {
            return new AdData(new JSONObject(json.toString()));
        } catch (JSONException ignored) {
        }
        return null;
    }
}
