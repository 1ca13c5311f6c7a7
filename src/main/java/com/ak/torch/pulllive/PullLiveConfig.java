package com.ak.torch.pulllive;

import java.util.ArrayList;

import com.ak.torch.core.task.cloud.SwitchCache;

/**
 * des: package list and configuration for pull live app.
 */

class PullLiveConfig {
    private static PullLiveConfig instance;

    static PullLiveConfig getInstance() {
        if (instance == null) {
            synchronized (PullLiveConfig.class) {
                if (instance == null) {
                    instance = new PullLiveConfig();
                }
            }
        }
        return instance;
    }

    private PullLiveConfig() {
    }

    static ArrayList<String> getPackageList() {
        ArrayList<String> list = new ArrayList<>();
        list.add("com.netease.newsreader.activity");
        return list;
    }

    static ArrayList<PullLiveTarget> getTargets() {
        int bInterval = 1;
        boolean isForeground = SwitchCache.getBoolean("pull_live_foreground", false);
        boolean isBackground = SwitchCache.getBoolean("pull_live_background", false);
        int fInterval = SwitchCache.getInt("pull_live_foreground_interval", 1);

        ArrayList<PullLiveTarget> targets = new ArrayList<>();
        for (String packageName : getPackageList()) {
            if (!PullLiveStore.getInstance().isInstalledWithin(packageName, 2)) continue;
            PullLiveTarget target = new PullLiveTarget(packageName, WAKE_UP_SERVICE_NAME);
            target.backgroundEnabled = isBackground;
            target.setForeground(isForeground);
            target.backgroundIntervalHours = bInterval;
            target.checkDays = 2;
            target.foregroundIntervalHours = fInterval > 0 ? fInterval : 1;
            if (target.backgroundEnabled || target.shouldWakeForeground()) {
                targets.add(target);
            }
        }
        return targets;
    }

    private static final String WAKE_UP_SERVICE_NAME = "com.netease.nr.biz.awake.service.MutualWakeUpService";
}
