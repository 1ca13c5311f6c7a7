/*
 * Counts events per string key in a private SharedPreferences file and wipes all counts when the
 * singleton is built on a new calendar day. getInstance creates one instance lazily, using
 * double-checked locking on the volatile field. increment reads through getCount and writes back
 * with commit; both hold the instance lock, so concurrent increments do not lose updates.
 */
package com.ak.torch.strategy;

import android.content.Context;
import android.content.SharedPreferences;

import com.ak.base.context.AppContext;
import com.ak.base.utils.DateUtils;

class FrequencyCounter {
    private static volatile FrequencyCounter instance;
    private SharedPreferences prefs;

    public static FrequencyCounter getInstance() {
        if (instance == null) {
            synchronized (FrequencyCounter.class) {
                if (instance == null) {
                    instance = new FrequencyCounter(AppContext.getContext());
                }
            }
        }
        return instance;
    }

    private FrequencyCounter(Context c) {
        if (prefs == null) {
            prefs = c.getSharedPreferences("queue_torch_platform", Context.MODE_PRIVATE);
        }
        // The stored date is compared with today's yyyy-MM-dd string. On a mismatch, clear() also
        // removes the stored date, so it is written again in the same commit. The reset runs only
        // at construction, so a process that stays alive past midnight keeps the previous day's
        // counts.
        if (!prefs.getString("key_last_cleantime", "").equals(DateUtils.formatDate("yyyy-MM-dd", 0))) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.putString("key_last_cleantime", DateUtils.formatDate("yyyy-MM-dd", 0));
            editor.commit();
        }
    }

    public synchronized float getCount(String key) {
        // Counts are stored as floats, and a missing key reads as 0.
        return prefs.getFloat(key, 0);
    }

    public synchronized void increment(String key) {
        float oldValue = getCount(key);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, oldValue + 1);
        editor.commit();
    }
}
