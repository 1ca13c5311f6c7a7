/*
 * Lists running processes or service packages, and finds a process name by pid, using the
 * ActivityManager obtained from AppContext.
 */
package com.ak.base.io;

import android.app.ActivityManager;
import android.os.Build;

import com.ak.base.context.AppContext;

import java.util.ArrayList;
import java.util.List;

public final class ProcessUtils {

    // 当前运行中进程
    public static List<String> getRunningProcessNames() {
        // On API 23 and above this returns the deduplicated package names of running services
        // rather than process names.
        if (AppContext.isSdkAtLeast(Build.VERSION_CODES.M)) {
            return getRunningServicePackages();
        }
        List<ActivityManager.RunningAppProcessInfo> processes = AppContext.getActivityManager().getRunningAppProcesses();
        List<String> names = new ArrayList<>();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                names.add(process.processName);
            }
        }
        return names;
    }

    public static List<String> getRunningServicePackages() {
        List<String> processNames = new ArrayList<>();
        // 9999 is the maximum number of services requested. The contains check keeps each package
        // name once, in the order first seen.
        for (ActivityManager.RunningServiceInfo info : AppContext.getActivityManager().getRunningServices(9999)) {
            if (!processNames.contains(info.service.getPackageName())) {
                processNames.add(info.service.getPackageName());
            }
        }
        return processNames;
    }

    // 获取进程名称
    public static String getProcessName(int pid) {
        List<ActivityManager.RunningAppProcessInfo> infos = AppContext.getActivityManager().getRunningAppProcesses();
        // Null is returned both when the process list is unavailable and when no process has the
        // given pid.
        if (infos == null) return null;
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
