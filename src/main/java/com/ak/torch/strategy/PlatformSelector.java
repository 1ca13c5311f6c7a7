/*
 * Builds the list of platforms that have app keys in ConfigManager, each as a SpaceConfig holding
 * only the app key and platform id. Platform ids 4, 5, 7 and 10 are kept only when the device
 * brand from DeviceInfo matches a brand name checked for that id. Keys with any other id are
 * always included, and the result keeps getAppKeys order.
 */
package com.ak.torch.strategy;

import com.ak.base.utils.DeviceInfo;
import com.ak.torch.base.c.SpaceConfig;
import com.ak.torch.core.report.PlatformProvider;
import com.ak.torch.config.AppKey;
import com.ak.torch.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

public final class PlatformSelector implements PlatformProvider {
    private ConfigManager store;

    public PlatformSelector() {
        // Each selector creates and owns its own ConfigManager.
        store = new ConfigManager();
    }

    @Override
    public List<SpaceConfig> getPlatforms() {
        List<SpaceConfig> infos = new ArrayList<SpaceConfig>();
        List<AppKey> appKeys = store.getAppKeys();
        for (AppKey key : appKeys) {
            // The four listed cases differ only in the id passed to matchesVendor, and the brand
            // is read again for each such key.
            switch (key.getPlId()) {
                case 4:
                    if (matchesVendor(4)) {
                        infos.add(toPlatform(key));
                    }
                    break;

                case 5:
                    if (matchesVendor(5)) {
                        infos.add(toPlatform(key));
                    }
                    break;

                case 7:
                    if (matchesVendor(7)) {
                        infos.add(toPlatform(key));
                    }
                    break;

                case 10:
                    if (matchesVendor(10)) {
                        infos.add(toPlatform(key));
                    }
                    break;
                default:
                    // Keys with unlisted ids skip the brand test entirely.
                    infos.add(toPlatform(key));
                    break;
            }
        }
        return infos;
    }

    private static SpaceConfig toPlatform(AppKey key) {
        SpaceConfig info = new SpaceConfig();
        info.setAppKey(key.getAppKey());
        info.setPlId(key.getPlId());
        return info;
    }

    private static boolean matchesVendor(int platformId) {
        // brand must be non-null for the comparisons below. They ignore case, so a brand reported
        // in different capitalisation still matches.
        String brand = DeviceInfo.getBrand();
        boolean result = false;
        switch (platformId) {
            case 4:
                result = brand.equalsIgnoreCase("OPPO");
                break;

            case 5:
                result = brand.equalsIgnoreCase("xiaomi");
                break;

            case 7:
                result = brand.equalsIgnoreCase("vivo");
                break;

            case 10:
                // Id 10 accepts either of two brand names.
                result = brand.equalsIgnoreCase("HUAWEI") || brand.equalsIgnoreCase("HONOR");
                break;

            // Unlisted ids give false, but getPlatforms never passes them here.
            default:
                break;
        }
        return result;
    }
}
