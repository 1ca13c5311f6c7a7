/*
 * Combines the manager's running tasks, the stored record and installed packages into one status
 * code. It returns 1 while the key is in taskMap and 6 when a matching package is installed, and
 * with no record it returns 0 otherwise. For a stored status of 1 it returns 2, and for 3 it
 * returns 3 only if the file still exists and 0 if not. Any other stored status is returned as it
 * is.
 */
package com.ak.download;

import android.text.TextUtils;

import com.ak.base.utils.PackageUtils;
import com.ak.download.model.DownloadTaskInfo;

import java.io.File;

public final class DownloadStatus {
    public static int getStatus(String key, String packageName) {
        DownloadManager dm = DownloadManager.getInstance();
        boolean isDoing = dm.isDownloading(key);

        if (isDoing) {
            return 1;
        }

        DownloadTaskInfo info = dm.getTaskByKey(key);

        if (info == null) {
            if (PackageUtils.isPackageInstalled(packageName)) {
                return 6;
            } else {
                return 0;
            }
        }

        // Both names are trimmed and lowercased, and a record with no package name falls back to
        // the caller's, so the two comparisons below compare matching forms.
        packageName = TextUtils.isEmpty(packageName) ? null : packageName.trim().toLowerCase();
        String targetPackageName = info.getPackageName();
        targetPackageName = TextUtils.isEmpty(targetPackageName) ? packageName : targetPackageName.trim().toLowerCase();

        int status = info.getStatus();
        // When the names differ, either package being installed counts as installed.
        if (!TextUtils.isEmpty(targetPackageName) && !targetPackageName.equals(packageName)) {
            if (PackageUtils.isPackageInstalled(targetPackageName) || PackageUtils.isPackageInstalled(packageName)) {
                return 6;
            }
        }

        if (!TextUtils.isEmpty(targetPackageName) && targetPackageName.equals(packageName) && PackageUtils.isPackageInstalled(targetPackageName)) {
            return 6;
        }

        if (status == 1) {
            return 2;
        }

        if (status == 3) {
            File localFile = new File(info.getFilePath() + info.getFileName());
            if (localFile.exists()) {
                return 3;
            }
        }

        // A finished record whose file has been removed reads as not downloaded.
        if (status == 3) {
            return 0;
        }

        return status;
    }
}
