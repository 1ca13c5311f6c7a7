/*
 * Keeps a device fingerprint string in two places, the "sfp" system setting and a hidden .sfp/.sfp
 * file under the external storage path, and caches it in a static field. initFingerprint
 * reconciles the two: a value found in only one place is copied to the other, and a new value is
 * made and written to both when neither has one. getFingerprint then serves the cached value,
 * falling back to reading the setting first and the file second.
 */
package com.ak.base.utils;

import android.provider.Settings;
import android.text.TextUtils;

import com.ak.base.context.AppContext;
import com.ak.base.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public final class FingerprintUtils {
    private static String cachedFingerprint = null;

    public static void initFingerprint() {
        String readSettingsFingerprint = readSettingsFingerprint();
        String readFileFingerprint = readFileFingerprint();
        // Only the setting holds a value: it is cached and copied into the file.
        if (!TextUtils.isEmpty(readSettingsFingerprint) && TextUtils.isEmpty(readFileFingerprint)) {
            cachedFingerprint = readSettingsFingerprint;
            writeFileFingerprint(readSettingsFingerprint);
        } else if (TextUtils.isEmpty(readSettingsFingerprint) && !TextUtils.isEmpty(readFileFingerprint)) {
            cachedFingerprint = readFileFingerprint;
            writeSettingsFingerprint(readFileFingerprint);
        } else if (!TextUtils.isEmpty(readSettingsFingerprint) || !TextUtils.isEmpty(readFileFingerprint)) {
        } else {
            // Neither holds a value: a new fingerprint is built from getUniqueId, a random UUID
            // and the current time in milliseconds, joined by underscores, and written to both.
            cachedFingerprint = DeviceInfo.getUniqueId() + "_" + UUID.randomUUID().toString() + "_" + System.currentTimeMillis();
            writeFileFingerprint(cachedFingerprint);
            writeSettingsFingerprint(cachedFingerprint);
        }
    }

    public static String getFingerprint() {
        // Once set, even to "", the cache is never reread, so later changes to the setting or the
        // file are not seen.
        if (cachedFingerprint == null) {
            String readSettingsFingerprint = readSettingsFingerprint();
            String readFileFingerprint = readFileFingerprint();
            if (!TextUtils.isEmpty(readSettingsFingerprint)) {
                cachedFingerprint = readSettingsFingerprint;
            } else if (!TextUtils.isEmpty(readFileFingerprint)) {
                cachedFingerprint = readFileFingerprint;
            } else {
                cachedFingerprint = "";
            }
        }
        return cachedFingerprint;
    }

    private static String readSettingsFingerprint() {
        String str = "";
        try {
            return Settings.System.getString(AppContext.getContext().getContentResolver(), "sfp");
        } catch (Throwable unused) {
            return str;
        }
    }

    private static void writeSettingsFingerprint(String str) {
        try {
            // The setting is written only when WRITE_SETTINGS passes the check and the SDK is
            // below 23; otherwise, or on any error, only the file keeps the value.
            if (AppContext.checkPermissions("saveSettingsFp", "android.permission.WRITE_SETTINGS") && DeviceInfo.getSdkInt() < 23) {
                Settings.System.putString(AppContext.getContext().getContentResolver(), "sfp", str);
            }
        } catch (Throwable unused) {
        }
    }

    private static void writeFileFingerprint(String str) {
        // The directory and the file are created first if missing; failures in creating or writing
        // are ignored.
        File file = new File(StorageUtils.getExternalPath() + ".sfp/");
        if (!file.exists()) {
            file.mkdirs();
        }
        File file2 = new File(StorageUtils.getExternalPath() + ".sfp/.sfp");
        if (!file2.exists()) {
            try {
                file2.createNewFile();
            } catch (IOException unused) {
            }
        }
        try {
            FileUtils.writeFile(file2, str);
        } catch (IOException unused2) {
        }
    }

    private static String readFileFingerprint() {
        try {
            // A missing or unreadable file gives "", which initFingerprint treats as no value.
            return FileUtils.readFile(new File(StorageUtils.getExternalPath() + ".sfp/.sfp"));
        } catch (IOException unused) {
            return "";
        }
    }
}
