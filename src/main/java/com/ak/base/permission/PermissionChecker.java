/*
 * Reports whether the app holds a permission, choosing the check by device API level and the app's
 * target SDK, both read through AppContext. Any throwable during a check is logged and reported as
 * not granted.
 */
package com.ak.base.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;

/**
 * 权限校验类
 */

public final class PermissionChecker {

    /**
     * A cached value of 0 means not yet read; if the package lookup fails the field stays 0, so
     * this call returns 0 and the next call tries again.
     */
    public static int getTargetSdkVersion() {
        if (targetSdkVersion != 0) {
            return targetSdkVersion;
        }
        PackageInfo info;

        try {
            info = AppContext.getContext().getPackageManager().getPackageInfo(
                    AppContext.getContext().getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }

    private static int targetSdkVersion = 0;

    /**
     * 检查权限
     * @param permission 权限名称
     * @return true 权限正常，false 权限未授予
     */
    public static boolean checkPermission2(String permission) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                boolean bRes;
                // With a target of 23 or more the platform tracks runtime grants itself, so
                // checkSelfPermission alone decides.
                if (PermissionChecker.getTargetSdkVersion() >= 23) {
                    bRes = AppContext.getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                    return bRes;
                } else {
                    Context context = AppContext.getContext();
                    int pid = Process.myPid();
                    int uid = Process.myUid();
                    String packageName = context.getPackageName();
                    // For older targets a pass here (anything but -1, PERMISSION_DENIED) is
                    // confirmed against the app op mapped from the permission, if one exists.
                    int res = context.checkPermission(permission, pid, uid) == -1 ? -1 : 0;
                    if (res == 0) {
                        String op = Build.VERSION.SDK_INT >= 23 ? AppOpsManager.permissionToOp(permission) : null;
                        if (op != null) {
                            if (packageName == null) {
                                String[] mode = context.getPackageManager()
                                        .getPackagesForUid(uid);
                                // Without a package name the first package for this uid is used; a
                                // uid with no packages is reported as not granted.
                                if (mode == null || mode.length <= 0) {
                                    res = -1;
                                    bRes = res == 0;
                                    return bRes;
                                }

                                packageName = mode[0];
                            }

                            int mode1 = Build.VERSION.SDK_INT >= 23 ? ((AppOpsManager) context.getSystemService(AppOpsManager.class)).noteProxyOp(op, packageName) : 1;
                            // noteProxyOp returns 0 (MODE_ALLOWED) when the op is allowed; any
                            // other mode sets the result to -2, reported as not granted.
                            if (mode1 != 0) {
                                res = -2;
                            } else {
                                res = 0;
                            }
                        }
                    }

                    bRes = res == 0;
                    return bRes;
                }
            } else if (-1 == AppContext.getContext().getPackageManager().checkPermission(permission,
                    AppContext.getContext().getPackageName())) {
                // Below API 23, PackageManager.checkPermission against the app's own package name
                // decides; -1 means denied.
                return false;
            } else {
                return true;
            }
        } catch (Throwable e) {
            AkLogger.error(e);
            return false;
        }
    }
}
