/*
 * Wraps org.json lookups and puts so that callers get an empty object or array instead of null,
 * and a boolean instead of an exception.
 */
package com.ak.base.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils {
    public static JSONObject getJsonObject(JSONObject jSONObject, String str) {
        JSONObject optJSONObject = jSONObject.optJSONObject(str);
        // The new empty object is not attached to the parent, so values put into it do not reach
        // jSONObject.
        return optJSONObject == null ? new JSONObject() : optJSONObject;
    }

    public static JSONObject getJsonObjectAt(JSONArray jSONArray, int i) {
        JSONObject optJSONObject = jSONArray.optJSONObject(i);
        // An index out of range, or an element that is not an object, also gives a new detached
        // empty object.
        return optJSONObject == null ? new JSONObject() : optJSONObject;
    }

    public static JSONArray getJsonArray(JSONObject jSONObject, String str) {
        JSONArray optJSONArray = jSONObject.optJSONArray(str);
        return optJSONArray == null ? new JSONArray() : optJSONArray;
    }

    /**
     * Returns false instead of throwing when put fails, for example on a null key or a non-finite
     * number.
     */
    public static boolean putSafely(JSONObject jSONObject, String str, Object obj) {
        boolean z;
        try {
            jSONObject.put(str, obj);
            z = true;
        } catch (Throwable unused) {
            z = false;
        }
        return z;
    }
}
