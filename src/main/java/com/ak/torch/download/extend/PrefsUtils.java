/*
 * Stores write-once boolean flags in the private torch_dl_recorder preferences, fronted by an
 * in-memory map guarded by lock; only true is ever written.
 */
package com.ak.torch.download.extend;

import android.content.Context;
import android.content.SharedPreferences;

import com.ak.base.log.AkLogger;

import java.util.HashMap;
import java.util.Map;

public final class PrefsUtils {
    /**
     * Holds only keys set to true in this process; reads that fall through to the preferences do
     * not fill it.
     */
    private static Map<String, Object> cache = new HashMap<>();
    private static final Object lock = new Object();

    public static void setBoolean(Context context, String key) {
        synchronized (lock) {
            // A key already cached as true returns without touching the preferences, so repeated
            // calls cost one map lookup.
            if (cache.containsKey(key)) {
                Object v = cache.get(key);
                if (v instanceof Boolean) {
                    if ((boolean) v) {
                        return;
                    }
                }
            }
        }

        if (context == null) {
            AkLogger.error(new Exception("context is nul in SharedPreferencesUtils.setBoolean!"));
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("torch_dl_recorder", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // The cache is updated before the asynchronous apply() finishes, so reads in this
            // process see true at once.
            synchronized (lock) {
                cache.put(key, true);
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, true);
            editor.apply();
        }
    }

    public static boolean getBoolean(Context context, String key) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object v = cache.get(key);
                if (v instanceof Boolean) {
                    return (boolean) v;
                }
            }
        }

        if (context == null) {
            AkLogger.error(new Exception("context is nul in SharedPreferencesUtils.getBoolean2!"));
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("torch_dl_recorder", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // A key missing from the preferences, a null context and missing preferences all read
            // as false.
            if (!sharedPreferences.contains(key)) {
                return false;
            }
            return sharedPreferences.getBoolean(key, false);
        }
        return false;
    }
}
