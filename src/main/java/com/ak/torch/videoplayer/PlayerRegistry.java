/*
 * Keeps a process-wide map from string keys to ad interaction callbacks, held through weak
 * references so the map itself does not keep a callback reachable once nothing else does.
 */
package com.ak.torch.videoplayer;

import android.support.annotation.Nullable;

import com.ak.torch.base.a.AdInteractionCallback;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 播放器广告对象存储
 */
public final class PlayerRegistry {

    /**
     * ConcurrentHashMap lets register and get run from different threads; registering an existing
     * key replaces the earlier entry.
     */
    private static Map<String, WeakReference<AdInteractionCallback>> cache = new ConcurrentHashMap<>();

    public static void register(String key, AdInteractionCallback callback) {
        cache.put(key, new WeakReference<>(callback));
    }

    @Nullable
    public static AdInteractionCallback get(String key) {
        WeakReference<AdInteractionCallback> reference = cache.get(key);
        if (reference != null) {
            AdInteractionCallback callback = reference.get();
            if (callback != null) {
                return callback;
            } else {
                // An entry whose callback has been collected is dropped here, on first lookup, so
                // later gets for that key return null until it is registered again.
                cache.remove(key);
            }
        }
        return null;
    }
}
