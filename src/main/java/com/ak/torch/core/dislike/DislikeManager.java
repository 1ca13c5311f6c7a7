/*
 * Stores the user's dislike feedback as a JSON array in SharedPreferences and checks ads against
 * it. The array is loaded lazily once and then kept in memory. Every recordEvent appends to it and
 * rewrites the whole array. Both public methods are synchronized on the singleton, so the cached
 * array is never read while another thread is changing it.
 */
package com.ak.torch.core.dislike;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 记录用户的“不感兴趣”反馈，过滤之后的广告
 * level: 1 该广告，2 同类广告，3 该广告位的下载类广告，4 该平台在该广告位的全部广告
 */
public final class DislikeManager {
    private static final DislikeManager instance = new DislikeManager();
    private static final String PREFS = "torch_dislike";
    private static final String KEY = "records";

    /**
     * In-memory copy of the stored array; it stays null until getRecords first loads it.
     */
    private JSONArray records;

    private DislikeManager() {
    }

    public static DislikeManager getInstance() {
        return instance;
    }

    public synchronized void recordEvent(int level, String adId, int plId, String spaceId) {
        try {
            JSONObject record = new JSONObject();
            record.put("level", level);
            record.put("adid", adId == null ? "" : adId);
            record.put("plid", plId);
            record.put("spaceid", spaceId == null ? "" : spaceId);
            // Duplicates are not filtered, so repeated feedback adds another entry each time.
            getRecords().put(record);
            // apply writes in the background, but the in-memory array already holds the record, so
            // isDisliked sees it at once.
            getPrefs().edit().putString(KEY, getRecords().toString()).apply();
        } catch (Throwable e) {
            AkLogger.error(e);
        }
    }

    /**
     * @param clkType 广告点击类型，1 为下载类；-1 表示只按平台和广告位判断
     */
    public synchronized boolean isDisliked(String adId, int plId, String spaceId, int clkType) {
        JSONArray list = getRecords();
        for (int i = 0; i < list.length(); i++) {
            JSONObject record = list.optJSONObject(i);
            if (record == null) {
                continue;
            }
            // Example: a record with plid 5 and spaceid "s1" matches a query with plId 5 and
            // spaceId "s1". At level 3 it then also needs clkType 1, while level 4 matches any
            // click type, including -1.
            boolean samePlace = record.optInt("plid") == plId
                    && TextUtils.equals(record.optString("spaceid"), spaceId);
            switch (record.optInt("level")) {
                case 1:
                case 2:
                    // Levels 1 and 2 both match on ad id alone; an empty adId in the query never
                    // matches them.
                    if (!TextUtils.isEmpty(adId) && adId.equals(record.optString("adid"))) {
                        return true;
                    }
                    break;
                case 3:
                    if (samePlace && clkType == 1) {
                        return true;
                    }
                    break;
                case 4:
                    if (samePlace) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    private JSONArray getRecords() {
        if (records == null) {
            try {
                // A missing key falls back to "[]", and stored text that cannot be parsed gives an
                // empty array instead of an error.
                records = new JSONArray(getPrefs().getString(KEY, "[]"));
            } catch (Throwable e) {
                records = new JSONArray();
            }
        }
        return records;
    }

    private static SharedPreferences getPrefs() {
        return AppContext.getSharedPreferences2(PREFS);
    }
}
