/*
 * Answers ad-config queries from the JSON stored by ConfigStorage and falls back to empty lists or
 * 0 when no usable config is stored.
 */
package com.ak.torch.config;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public final class ConfigManager {

    private ConfigStorage storage;

    public ConfigManager() {
        storage = new ConfigStorage();
    }

    public final void save(String data) {
        storage.saveContent(data);
    }

    public final List<AdPlacement> getAdList(@NonNull String spaceKey) {
        AdConfig config = storage.loadConfig();
        if (config == null) {
            return new ArrayList<>();
        }

        HashMap<String, List<AdPlacement>> spaces;
        if ((spaces = config.getAdSpaces()) == null) {
            return new ArrayList<>();
        }

        List<AdPlacement> temp;
        // The list returned is the config's own list rather than a copy, so changing it changes
        // the cached config.
        if ((temp = spaces.get(spaceKey)) == null) {
            temp = new ArrayList<>();
        }

        for (AdPlacement ad : temp) {
            ad.setSpaceKey(spaceKey);
        }
        return temp;
    }

    public final List<AppKey> getAppKeys() {
        AdConfig config = storage.loadConfig();
        if (config == null) {
            return new ArrayList<>();
        }
        // This can be null when the stored root was null, because AdConfig then never fills
        // appKeys.
        return config.getAppKeys();
    }

    public final int getPosition(String spaceKey) {
        AdConfig config = storage.loadConfig();
        if (config == null) {
            return 0;
        }

        int position = 0;
        try {
            // A missing adspaces section or missing position field is printed and gives 0, and a
            // non-numeric value also gives 0. For example, "2" gives 2 and "top" gives 0.
            position = Integer.parseInt(config.getPosition(spaceKey));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException ignore) {
        }
        return position;
    }
}
