/*
 * Stores the raw config text in JsonPrefs and lazily builds one AdConfig from it.
 */
package com.ak.torch.config;

import android.text.TextUtils;

import com.ak.base.io.JsonPrefs;
import com.ak.base.utils.DateUtils;

import org.json.JSONObject;

final class ConfigStorage {

    /**
     * Once built, this cached value is returned on every later call; saveContent leaves it
     * unchanged.
     */
    private AdConfig configCache;
    private JsonPrefs profile;

    public final void saveContent(String content) {
        getProfile().putString("key_file_content", content);
        // A timestamp is stored next to the content, and commit persists both values.
        getProfile().putLong("key_last_updatetime", DateUtils.currentTimeMillisOrZero());
        getProfile().commit();
    }

    public final AdConfig loadConfig() {
        if (configCache == null) {

            String content = getProfile().getString("key_file_content", "");
            // Empty or missing content returns null. A parse failure also returns null and leaves
            // the cache empty, so the next call tries again.
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject json = new JSONObject(content);
                    configCache = new AdConfig(json);
                } catch (Throwable ignore) {
                    return null;
                }
            }
        }

        return configCache;
    }

    /**
     * This is synchronized so that concurrent first calls create only one JsonPrefs.
     */
    private synchronized JsonPrefs getProfile() {
        if (this.profile == null) {
            this.profile = new JsonPrefs("", "profile_torch_platform");
        }

        return this.profile;
    }
}
