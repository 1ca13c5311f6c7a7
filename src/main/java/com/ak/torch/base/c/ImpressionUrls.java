/*
 * Parses one impression entry: type from "t" (-1 if absent) and URL strings from the "url" array;
 * the "url" array is optional.
 */
package com.ak.torch.base.c;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ImpressionUrls {

    public ImpressionUrls(JSONObject json) {
        this.type = json.optInt("t", -1);
        try {
            JSONArray array = json.getJSONArray("url");
            for(int i = 0; i < array.length(); ++i) {
                this.urls.add(array.getString(i));
            }
        } catch (JSONException e) {
            // missing or malformed url list: keep the urls read so far
        }
    }

    public int type = -1;
    public List<String> urls = new ArrayList<>();
}
