/*
 * Keeps the latest cloud switch JSON in a static field and mirrors it to a file under the core
 * storage directory. save replaces both the field and the file contents. The getters load the file
 * into the field on first use if nothing has been saved in this process. They return the caller's
 * default when the file is missing, empty or unreadable, or when the key is absent.
 */
package com.ak.torch.core.task.cloud;

import android.text.TextUtils;

import com.ak.base.io.FileUtils;
import com.ak.torch.base.config.StoragePaths;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class SwitchCache {

    private static JSONObject cache = null;
    /**
     * The file name is appended directly to getCoreDir's result with no separator added, once at
     * class load.
     */
    private static final String cachePath = (StoragePaths.getCoreDir() + "cloud_switch_cache");

    public static void save(JSONObject json) {
        try {
            File cacheFile = getCacheFile();
            // A null argument changes nothing. If the write throws, the error is swallowed after
            // cache has already been replaced.
            if (json != null) {
                cache = json;
                if (cacheFile != null) {
                    FileUtils.writeFile(cacheFile, json.toString());
                }
            }
        } catch (Throwable ignore) {
        }
    }

    private static File getCacheFile() {
        try {
            File file = new File(cachePath);
            // A missing file is created empty after its parent directory is ensured; an empty file
            // later reads as no cache.
            if (!file.exists()) {
                if (FileUtils.ensureDir(file.getParentFile())) {
                    if (!FileUtils.isExistingFile(file)) {
                        file.createNewFile();
                    }
                }
            }
            // The File is returned even if creation did not succeed; null comes back only when
            // something throws.
            return file;
        } catch (Throwable ignore) {
            return null;
        }
    }

    public static int getInt(String key, int defaultValue) {
        try {
            // This is the same lazy load as loadCache, written inline.
            if (cache == null) {
                File cacheFile = getCacheFile();
                if (cacheFile != null) {
                    String cacheData = FileUtils.readFile(cacheFile);
                    if (!TextUtils.isEmpty(cacheData)) {
                        cache = new JSONObject(cacheData);
                    }
                }
            }
            if (cache == null) {
                return defaultValue;
            }
            // optInt also converts numeric strings; values that are not numbers give the default.
            return cache.optInt(key, defaultValue);
        } catch (Throwable ignore) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        try {
            // After the first successful load, loadCache just returns the field. A parse error is
            // caught, the default is returned, and cache stays null, so the next call reads the
            // file again.
            cache = loadCache();
            if (cache == null) {
                return defaultValue;
            }
            return cache.optBoolean(key, defaultValue);
        } catch (Throwable ignore) {
            return defaultValue;
        }
    }

    public static String getString(String key, String defaultValue) {
        try {
            cache = loadCache();
            if (cache == null) {
                return defaultValue;
            }
            return cache.optString(key, defaultValue);
        } catch (Throwable ignore) {
            return defaultValue;
        }
    }

    private static JSONObject loadCache() throws JSONException, IOException {
        if (cache == null) {
            File cacheFile = getCacheFile();
            if (cacheFile != null) {
                String cacheData = FileUtils.readFile(cacheFile);
                if (!TextUtils.isEmpty(cacheData)) {
                    cache = new JSONObject(cacheData);
                }
            }
        }
        return cache;
    }
}
