package com.ak.torch.pulllive;

import android.text.TextUtils;

import com.ak.base.utils.DateUtils;

/**
 * des: pull live target.
 */

final class PullLiveTarget {
    private String packageName;
    private String componentName;

    boolean backgroundEnabled;
    int checkDays = 1;
    int backgroundIntervalHours;
    int foregroundIntervalHours;
    private boolean foreground;

    PullLiveTarget(String packageName, String componentName) {
        this.packageName = packageName;
        this.componentName = componentName;
        backgroundEnabled = !TextUtils.isEmpty(componentName);
    }

    final boolean canWakeBackground() {
        return backgroundEnabled && !TextUtils.isEmpty(componentName);
    }

    final boolean shouldWakeForeground() {
        return foreground && !isAwakeRecently();
    }

    final boolean isAwakeRecently() {
        return DateUtils.isSameTimeOfDay(System.currentTimeMillis(), PullLiveStore.getInstance().getClickNotifyTime(packageName));
    }

    public final void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    final String getPackageName() {
        return packageName;
    }

    final String getComponentName() {
        return componentName;
    }
}
