/*
 * Builds the SDK's directory paths by string concatenation; every returned path ends in a
 * separator so callers can append file names directly. Cache-like folders (reward, apk, precache,
 * adres) sit under getRootDir, which prefers external storage; the rest sit under
 * StorageUtils.getFilesPath inside the "torch" folder. getCoreDir adds a version folder depending
 * on AdConfig.getSdkVersion.
 */
package com.ak.torch.base.config;

import android.os.Environment;
import android.text.TextUtils;

import com.ak.base.utils.StorageUtils;

import java.io.File;

public final class StoragePaths {

    /**
     * Carries its own trailing separator, so callers append child names without adding one.
     */
    private static String sdkDirName = "torch" + File.separator;

    /**
     * Falls back to the cache path only when the external path is empty or null; the base path is
     * assumed to end in a separator, since nothing is inserted before "torch".
     */
    public static String getRootDir() {
        String baseDir = StorageUtils.getExternalPath();
        if (TextUtils.isEmpty(baseDir)) {
            baseDir = StorageUtils.getCachePath();
        }
        return baseDir + sdkDirName;
    }

    public static String getRewardDir() {
        return getRootDir() + "reward" + File.separator;
    }

    public static String getApkDir() {
        return getRootDir() + "apk" + File.separator;
    }

    public static String getPrecacheDir() {
        return getRootDir() + "precache" + File.separator;
    }

    /**
     * Unlike getPrecacheDir, this one is not nested under the "torch" folder.
     */
    public static String getInternalPrecacheDir() {
        return StorageUtils.getFilesPath() + "precache" + File.separator;
    }

    /**
     * Always points at external storage and skips getRootDir's fallback to the cache path.
     */
    public static String getExternalApkDir() {
        return Environment.getExternalStorageDirectory() + File.separator + sdkDirName + "apk" + File.separator;
    }

    public static String getAdResDir() {
        return getRootDir() + "adres" + File.separator + "pic" + File.separator;
    }

    public static String getSharedDir() {
        return StorageUtils.getFilesPath() + sdkDirName + "shared" + File.separator;
    }

    public static String getChildDir(String key) {
        return StorageUtils.getFilesPath() + sdkDirName + "ol" + File.separator + key + File.separator;
    }

    public static String getCoreDir() {
        // compareVersions returns the larger string, so the flat "core" folder is chosen only when
        // the SDK version is below 1.11. With "5.4" it returns "5.4", giving
        // files/torch/core/5.4/.
        if (VersionComparer.compareVersions("1.11", AdConfig.getSdkVersion()).equals("1.11")) {
            return StorageUtils.getFilesPath() + sdkDirName + "core" + File.separator;
        } else {
            return StorageUtils.getFilesPath() + sdkDirName + "core" + File.separator + AdConfig.getSdkVersion() + File.separator;
        }
    }

    public static String getSingleDir() {
        return StorageUtils.getFilesPath() + sdkDirName + "single" + File.separator;
    }

    public static String getLogCacheDir() {
        return StorageUtils.getFilesPath() + sdkDirName + "logcache" + File.separator;
    }

    public static String getCarLogDir() {
        return StorageUtils.getFilesPath() + sdkDirName + "carshlog" + File.separator;
    }

    public static String getAdBeanDir() {
        return StorageUtils.getFilesPath() + sdkDirName + "adbean" + File.separator;
    }

    public static String getUnactiveTokenDir() {
        return StorageUtils.getFilesPath() + sdkDirName + "unactivetk" + File.separator;
    }
}
