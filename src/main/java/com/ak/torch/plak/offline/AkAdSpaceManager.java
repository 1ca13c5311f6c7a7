/*
 * Process-wide singleton that maps each ad space to one OfflineSplashManager; both methods are
 * synchronized on the instance, so creation and lookup cannot race.
 */
package com.ak.torch.plak.offline;

import com.ak.torch.base.util.PrefixUtil;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.HashMap;
import java.util.Map;

/**
 * 离线开屏管理器注册表：每个广告位一个 OfflineSplashManager。
 * Keys drop a leading "ag", so the raw torch id and the meta's ad space id find the same manager.
 */
public final class AkAdSpaceManager {
    private static final AkAdSpaceManager instance = new AkAdSpaceManager();

    private final Map<String, OfflineSplashManager> managers = new HashMap<>();

    public static AkAdSpaceManager getInstance() {
        return instance;
    }

    private AkAdSpaceManager() {
    }

    /**
     * Creates the ad space's manager on first use and starts it; flag allows resource downloads
     * off wifi.
     */
    public final synchronized void changeClearCacheStatus(TorchAdSpace adSpace, boolean flag) {
        String key = PrefixUtil.removePrefix(adSpace.getmAdSpaceId());
        // The adSpace from the first call is kept; later calls with a different TorchAdSpace for
        // the same id reuse that manager.
        OfflineSplashManager manager = managers.get(key);
        if (manager == null) {
            manager = new OfflineSplashManager(adSpace);
            managers.put(key, manager);
        }
        // start runs on every call, whether the manager was just created or was already in the
        // map.
        manager.start(flag);
    }

    /**
     * May return null when no offline splash was started for the ad space.
     */
    public final synchronized OfflineSplashManager getSplashManager(String posId) {
        return managers.get(PrefixUtil.removePrefix(posId));
    }
}
