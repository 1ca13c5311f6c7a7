/*
 * Offers a key-value preferences store backed by one JSON object in a single file. It uses
 * JsonCache mode 1, with the file name serving as both the file and the cache key. The put methods
 * change only the in-memory object; commit writes it to disk and clear deletes the file.
 */
package com.ak.base.io;

import android.text.TextUtils;

import com.ak.base.utils.StorageUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * json 格式的sharePreference
 */
public class JsonPrefs extends JsonCache<JSONObject> {

    private final String directory;
    private final String fileName;
    private JSONObject json;

    public JsonPrefs(String dir, String name) {
        if (TextUtils.isEmpty(dir)) {
            dir = StorageUtils.getCachePath();
        }
        // The separator is required because JsonCache builds file paths by concatenating the
        // directory and the file name.
        if (!dir.endsWith(File.separator)) {
            dir += File.separator;
        }
        this.directory = dir;
        this.fileName = name;
    }

    private String resolveFileName() {
        // An empty name falls back to the lower-cased simple class name, so unnamed instances in
        // the same directory share one file.
        return TextUtils.isEmpty(fileName) ? JsonPrefs.class.getSimpleName().toLowerCase() : fileName;
    }

    @Override
    protected final int getStorageMode() {
        return 1;
    }

    @Override
    protected final String getDirectory() {
        return directory;
    }

    @Override
    protected final String getFileName() {
        return resolveFileName();
    }

    @Override
    protected final String keyOf(JSONObject object) {
        return resolveFileName();
    }

    @Override
    protected final JSONObject fromJson(JSONObject content) {
        return content;
    }

    @Override
    protected final JSONObject toJson(JSONObject object) {
        return object;
    }

    public final JSONObject getJson() {
        if (json == null) {
            // The first call loads the stored object, or starts an empty one when nothing is
            // stored. Later calls return that same instance, which after a load is also the one
            // held in the cache.
            json = get(resolveFileName());
            if (json == null) {
                json = new JSONObject();
            }
        }
        return json;
    }

    public final void putString(String key, String value) {
        try {
            // Any exception from put is swallowed, leaving the object unchanged; the change
            // reaches disk only on commit.
            getJson().put(key, value);
        } catch (Throwable t) {
        }
    }

    public final String getString(String key, String defaultValue) {
        return getJson().optString(key, defaultValue);
    }

    public final void putLong(String key, long value) {
        try {
            getJson().put(key, value);
        } catch (Throwable t) {
        }
    }

    public final long getLong(String key) {
        return getJson().optLong(key, 0);
    }

    public final void putInt(String key, int value) {
        try {
            getJson().put(key, value);
        } catch (Throwable t) {
        }
    }

    public final int getInt(String key, int defaultValue) {
        return getJson().optInt(key, defaultValue);
    }

    public final synchronized void commit() {
        super.update(getJson());
    }

    public final synchronized void clear() {
        // Resetting json makes the next getJson look again; the file was just deleted, so it
        // starts over from an empty object.
        super.remove(getJson());
        json = null;
    }
}
