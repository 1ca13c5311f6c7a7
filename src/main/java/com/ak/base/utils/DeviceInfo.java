/*
 * Collects device, hardware, telephony and network details through static methods, mostly for use
 * as identifiers and descriptive fields. Identity and build strings are read once into static
 * fields and reused until refresh clears them, and most of these getters normalize null to "". The
 * hashed getters build on the raw getters, and getUniqueId combines the device id, Android id and
 * serial into one MD5. Telephony and location calls first go through AppContext.checkPermissions,
 * and most failures become "", 0, 1, null or a constant instead of an exception.
 */
package com.ak.base.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;

import com.ak.base.context.AppContext;
import com.ak.base.crypto.Md5Utils;
import com.ak.base.io.IoUtils;
import com.ak.base.log.AkLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public final class DeviceInfo {
    private static String osVersion = null;
    private static String brand = null;
    private static String manufacturer = null;
    private static String model = null;
    private static String uniqueId = null;
    private static String androidId = null;
    private static String hashedAndroidId = null;
    private static String deviceId = null;
    private static String subscriberId = null;
    private static String hashedDeviceId = null;
    private static String serial = null;
    private static String hashedSerial = null;
    /**
     * Starts as "" rather than null, refresh does not reset it, and getMmcDevicePath reprobes on
     * every call while it is still empty.
     */
    private static String mmcDevicePath = "";
    private static String userAgent = null;

    /**
     * 清除缓存的设备信息，下次读取时重新获取
     */
    public static void refresh() {
        // mmcDevicePath is left untouched, so an SD path already found survives a refresh.
        osVersion = null;
        brand = null;
        manufacturer = null;
        model = null;
        uniqueId = null;
        androidId = null;
        hashedAndroidId = null;
        deviceId = null;
        subscriberId = null;
        hashedDeviceId = null;
        serial = null;
        hashedSerial = null;
        userAgent = null;
    }

    /**
     * Returns the total size of the data partition in MiB (block count times block size), not the
     * free space. Example: 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, divided by
     * 1024 twice is 3906.
     */
    public static long getStorageSize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize;
        long blockCount;
        // From API 18 the long getters are used; below it the int results are widened into the
        // long locals before multiplying, so the product is done in long arithmetic.
        if (AppContext.isSdkAtLeast(18)) {
            blockSize = statFs.getBlockSizeLong();
            blockCount = statFs.getBlockCountLong();
        } else {
            blockSize = statFs.getBlockSize();
            blockCount = statFs.getBlockCount();
        }
        return (blockCount * blockSize) / 1024 / 1024;
    }

    /**
     * Reads only the first line of /proc/meminfo and takes its second whitespace-separated token,
     * read as kB, then divides by 1024 to get MiB. Example: "MemTotal:  2048000 kB" gives 2048000
     * / 1024 = 2000; an IOException gives 0.
     */
    public static long getTotalMemory() {
        String str = "/proc/meminfo";
        long j = 0;
        try {
            FileReader fileReader = new FileReader(str);
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            j = Long.valueOf(bufferedReader.readLine().split("\\s+")[1]).longValue();
            bufferedReader.close();
        } catch (IOException e) {
        }
        return j / 1024;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) AppContext.getContext().getSystemService("input_method");
        // A null view, or one with no window token (not attached to a window), is left alone.
        if (view == null) {
            return;
        }
        IBinder windowToken = view.getWindowToken();
        if (windowToken != null) {
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public static CellLocation getCellLocation() {
        TelephonyManager telephonyManager = AppContext.getTelephonyManager();
        try {
            // Returns null when the permission check fails or when the telephony call throws.
            if (AppContext.checkPermissions("getCellLocation", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")) {
                return telephonyManager.getCellLocation();
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    public static List<CellInfo> getAllCellInfo() {
        TelephonyManager telephonyManager = AppContext.getTelephonyManager();
        try {
            // getAllCellInfo is only called on API 17 and above; older devices get null.
            if (Build.VERSION.SDK_INT >= 17 && AppContext.checkPermissions("getAllCellInfo", "android.permission.ACCESS_COARSE_LOCATION")) {
                return telephonyManager.getAllCellInfo();
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    public static List<NeighboringCellInfo> getNeighboringCellInfo() {
        TelephonyManager telephonyManager = AppContext.getTelephonyManager();
        try {
            if (AppContext.checkPermissions("getNeighboringCellInfo", "android.permission.ACCESS_COARSE_LOCATION")) {
                return telephonyManager.getNeighboringCellInfo();
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Returns the operator code string, or "" when the SIM is not ready or a call throws.
     */
    public static String getOperator() {
        String str = "";
        try {
            TelephonyManager telephonyManager = AppContext.getTelephonyManager();
            // Phone type 2 is CDMA and SIM state 5 is ready: CDMA phones with a ready SIM report
            // the network operator, any other phone with a ready SIM reports the SIM operator.
            if (telephonyManager.getPhoneType() == 2 && telephonyManager.getSimState() == 5) {
                str = telephonyManager.getNetworkOperator();
            } else if (telephonyManager.getSimState() == 5) {
                str = telephonyManager.getSimOperator();
            }
        } catch (Throwable unused) {
            str = "";
        }
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str;
    }

    /**
     * Maps the numeric operator code to a small type number. Example: "46001" parses to 46001 and
     * gives 2; 46000 or 46002 give 1, 46003 gives 3, and any other code gives 0.
     */
    public static int getOperatorType() {
        int i;
        int i2 = 0;
        try {
            // An empty or non-numeric operator string throws here, is logged, and ends up as type
            // 0.
            i = Integer.valueOf(getOperator()).intValue();
        } catch (Throwable th) {
            AkLogger.error(th);
            i = 0;
        }
        if (i == 46000 || i == 46002) {
            i2 = 1;
        } else if (i == 46001) {
            i2 = 2;
        } else if (i == 46003) {
            i2 = 3;
        }
        return i2;
    }

    public static String getSubscriberId2() {
        // Once a non-empty id is cached, the permission check and the telephony call are skipped.
        if (TextUtils.isEmpty(subscriberId) && AppContext.checkPermissions("getSubscriberId", "android.permission.READ_PHONE_STATE")) {
            try {
                subscriberId = AppContext.getTelephonyManager().getSubscriberId();
            } catch (Throwable unused) {
            }
        }
        subscriberId = subscriberId == null ? "" : subscriberId;
        return subscriberId;
    }

    public static int getCellId() {
        TelephonyManager telephonyManager = AppContext.getTelephonyManager();
        int i = 0;
        // Returns the GSM cell id or the CDMA base station id, and 0 without permission, without a
        // location, or for any other location type.
        CellLocation cellLocation = AppContext.checkPermissions("getCellId", "android.permission.ACCESS_COARSE_LOCATION") ? telephonyManager.getCellLocation() : null;
        if (cellLocation == null) {
            return 0;
        }
        if (cellLocation instanceof GsmCellLocation) {
            i = ((GsmCellLocation) cellLocation).getCid();
        } else if (cellLocation instanceof CdmaCellLocation) {
            i = ((CdmaCellLocation) cellLocation).getBaseStationId();
        }
        return i;
    }

    public static int getCpuCount() {
        try {
            final class CpuFilter implements FileFilter {
                CpuFilter() {
                }

                @Override // java.io.FileFilter
                public final boolean accept(File file) {
                    // Pattern.matches needs the whole file name to match, so entries such as
                    // "cpufreq" or "cpuidle" in the same directory are not counted.
                    return Pattern.matches("cpu[0-9]", file.getName());
                }
            }
            File[] listFiles = new File("/sys/devices/system/cpu/").listFiles(new CpuFilter());
            // An unreadable directory gives null from listFiles, which is reported as one CPU, as
            // is any exception.
            if (listFiles == null) {
                return 1;
            }
            return listFiles.length;
        } catch (Exception e) {
            AkLogger.error(e);
            return 1;
        }
    }

    public static String getCpuModel() {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader("/proc/cpuinfo");
            bufferedReader = new BufferedReader(fileReader);
            // Takes the text after the first colon and its following whitespace on the first line;
            // the limit of 2 keeps later colons in the value. Example: "Processor\t: AArch64
            // Processor rev 4" gives "AArch64 Processor rev 4". An IOException gives "".
            return bufferedReader.readLine().split(":\\s+", 2)[1];
        } catch (IOException e) {
            AkLogger.error(e);
            return "";
        } finally {
            IoUtils.closeQuietly(fileReader);
            IoUtils.closeQuietly(bufferedReader);
        }
    }

    public static String getCpuMaxFreq() {
        String str = "";
        Process process = null;
        InputStream inputStream = null;
        try {
            // Reads the frequency file by running cat as a separate process and collecting its
            // standard output.
            String[] strArr = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            process = new ProcessBuilder(strArr).start();
            inputStream = process.getInputStream();
            // Output is read in 24-byte chunks and appended, and the final trim removes the
            // trailing newline and padding.
            byte[] bArr = new byte[24];
            while (inputStream.read(bArr) != -1) {
                str = str + new String(bArr);
            }
        } catch (IOException e) {
            AkLogger.error(e);
            str = "N/A";
        } finally {
            // The process is destroyed and its stream closed on both the success and the failure
            // path; a failure returns "N/A".
            if (process != null) {
                process.destroy();
            }
            IoUtils.closeQuietly(inputStream);
        }
        return str.trim();
    }

    public static String getMmcCid() {
        // Reads the "cid" file in the SD device directory chosen by getMmcDevicePath, returning ""
        // if it cannot be read.
        String mmcDevicePath2 = getMmcDevicePath();
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(mmcDevicePath2 + "cid"));
            String str = bufferedReader.readLine();
            bufferedReader.close();
            return str;
        } catch (FileNotFoundException e) {
            AkLogger.error(e);
        } catch (IOException e2) {
            AkLogger.error(e2);
        }
        return "";
    }

    public static String getMmcName() {
        // Same lookup as getMmcCid, but reads the device's "name" file.
        String mmcDevicePath2 = getMmcDevicePath();
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(mmcDevicePath2 + "name"));
            String str = bufferedReader.readLine();
            bufferedReader.close();
            return str;
        } catch (FileNotFoundException e) {
            AkLogger.error(e);
        } catch (IOException e2) {
            AkLogger.error(e2);
        }
        return "";
    }

    // Only a device whose type file reads "sd" is selected.
    private static String getMmcDevicePath() {
        // mmcblk0, mmcblk1 and mmcblk2 are probed in that order, and each match overwrites the
        // previous one, so the highest-numbered SD device wins. A missing or unreadable type file
        // just skips that device.
        if (TextUtils.isEmpty(mmcDevicePath)) {
            String path = "";
            try {
                FileReader fileReader = new FileReader("/sys/block/mmcblk0/device/type");
                if (new BufferedReader(fileReader).readLine().toLowerCase().contentEquals("sd")) {
                    path = "/sys/block/mmcblk0/device/";
                }
            } catch (Exception unused) {
            }
            try {
                FileReader fileReader2 = new FileReader("/sys/block/mmcblk1/device/type");
                if (new BufferedReader(fileReader2).readLine().toLowerCase().contentEquals("sd")) {
                    path = "/sys/block/mmcblk1/device/";
                }
            } catch (Exception unused2) {
            }
            try {
                FileReader fileReader3 = new FileReader("/sys/block/mmcblk2/device/type");
                if (new BufferedReader(fileReader3).readLine().toLowerCase().contentEquals("sd")) {
                    path = "/sys/block/mmcblk2/device/";
                }
            } catch (Exception unused3) {
            }
            // Only a non-empty result stops later calls from probing again.
            mmcDevicePath = path;
        }
        return mmcDevicePath;
    }

    public static String getDeviceId2() {
        try {
            // The id is fetched only while the cache is empty and READ_PHONE_STATE passes the
            // check; a thrown error leaves the cache as it was.
            if (TextUtils.isEmpty(deviceId)) {
                if (AppContext.checkPermissions("getDeviceId", "android.permission.READ_PHONE_STATE")) {
                    deviceId = AppContext.getTelephonyManager().getDeviceId();
                }
            }
        } catch (Throwable unused) {
        }
        deviceId = deviceId == null ? "" : deviceId;
        return deviceId;
    }

    public static String getHashedDeviceId() {
        if (TextUtils.isEmpty(hashedDeviceId)) {
            // The device id is hashed even when it is "", and that hash is then cached like any
            // other.
            hashedDeviceId = Md5Utils.md5(getDeviceId2());
        }
        hashedDeviceId = hashedDeviceId == null ? "" : hashedDeviceId;
        return hashedDeviceId;
    }

    public static String getAndroidId() {
        try {
            if (TextUtils.isEmpty(androidId)) {
                // Reads the secure "android_id" setting; an error is logged and the result falls
                // back to "".
                androidId = Settings.Secure.getString(AppContext.getContext().getContentResolver(), "android_id");
            }
        } catch (Throwable th) {
            AkLogger.error(th);
        }
        androidId = androidId == null ? "" : androidId;
        return androidId;
    }

    public static String getHashedAndroidId() {
        try {
            if (TextUtils.isEmpty(hashedAndroidId)) {
                // Hashes whatever getAndroidId returns, so an empty Android id still produces and
                // caches a hash.
                hashedAndroidId = Md5Utils.md5(getAndroidId());
            }
        } catch (Throwable th) {
            AkLogger.error(th);
        }
        hashedAndroidId = hashedAndroidId == null ? "" : hashedAndroidId;
        return hashedAndroidId;
    }

    public static String getHashedSerial() {
        if (TextUtils.isEmpty(hashedSerial)) {
            // Hashes the result of getSerial, including "" when no serial could be found.
            hashedSerial = Md5Utils.md5(getSerial());
        }
        hashedSerial = hashedSerial == null ? "" : hashedSerial;
        return hashedSerial;
    }

    public static String getSerial() {
        if (TextUtils.isEmpty(serial)) {
            try {
                // First reads the "ro.serialno" system property through reflection on
                // SystemProperties.get.
                Class<?> cls = Class.forName("android.os.SystemProperties");
                serial = (String) cls.getMethod("get", String.class).invoke(cls, "ro.serialno");
            } catch (Throwable unused) {
            }
            // Only if that gave nothing, on API 26 and above, Build.getSerial is called through
            // reflection; errors in either step are swallowed and leave "".
            if (TextUtils.isEmpty(serial) && Build.VERSION.SDK_INT >= 26) {
                try {
                    Class<?> cls2 = Class.forName("android.os.Build");
                    if (cls2 != null) {
                        Method method = cls2.getMethod("getSerial");
                        if (method != null) {
                            method.setAccessible(true);
                            serial = (String) method.invoke(null, new Object[0]);
                        }
                    }
                } catch (Throwable unused2) {
                }
            }
        }
        serial = serial == null ? "" : serial;
        return serial;
    }

    public static String getUniqueId() {
        if (TextUtils.isEmpty(uniqueId)) {
            // The three values are joined without separators before hashing, so the hash changes
            // when any of them changes, and it is not normalized to "".
            uniqueId = Md5Utils.md5(getDeviceId2() + getAndroidId() + getSerial());
        }
        return uniqueId;
    }

    public static String getModel() {
        if (TextUtils.isEmpty(model)) {
            model = Build.MODEL;
        }
        return model;
    }

    public static String getOsVersion() {
        // Build.VERSION.RELEASE is read once into the cache; an empty value returns "" and is read
        // again on the next call.
        if (TextUtils.isEmpty(osVersion)) {
            osVersion = Build.VERSION.RELEASE;
        }
        if (TextUtils.isEmpty(osVersion)) {
            return "";
        }
        return osVersion;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getBrand() {
        if (TextUtils.isEmpty(brand)) {
            brand = Build.BRAND;
        }
        if (TextUtils.isEmpty(brand)) {
            return "";
        }
        return brand;
    }

    public static String getManufacturer() {
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = Build.MANUFACTURER;
        }
        if (TextUtils.isEmpty(manufacturer)) {
            return "";
        }
        return manufacturer;
    }

    /**
     * Not cached: follows the current default locale on each call.
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            String property;
            // Uses the WebView default user agent on API 17 and above, and the "http.agent" system
            // property below it or when the WebView call throws.
            if (Build.VERSION.SDK_INT >= 17) {
                try {
                    property = WebSettings.getDefaultUserAgent(AppContext.getContext());
                } catch (Exception unused) {
                    property = System.getProperty("http.agent");
                }
            } else {
                property = System.getProperty("http.agent");
            }
            StringBuffer stringBuffer = new StringBuffer();
            int length = property.length();
            for (int i = 0; i < length; i++) {
                char charAt = property.charAt(i);
                if (charAt <= 31 || charAt >= 127) {
                    stringBuffer.append(String.format("\\u%04x", Integer.valueOf(charAt)));
                } else {
                    stringBuffer.append(charAt);
                }
            }
            userAgent = stringBuffer.toString();
            // An empty result returns "" and is cached as "", so the next call builds it again.
            if (TextUtils.isEmpty(userAgent)) {
                return "";
            }
        }
        return userAgent;
    }

    public static boolean isTablet(Context context) {
        // screenLayout & 15 takes the screen size class; 3 and above are the large and xlarge
        // classes.
        return (context.getResources().getConfiguration().screenLayout & 15) >= 3;
    }

    public static String getUuid() {
        String str;
        try {
            str = UUID.randomUUID().toString();
        } catch (Throwable th) {
            // If UUID generation throws, the throwable's hash code followed by the current time in
            // milliseconds is used instead.
            str = String.valueOf(th.hashCode()) + String.valueOf(DateUtils.currentTimeMillisOrZero());
        }
        return str;
    }

    public static String getMacAddress(Context context) {
        // The source depends on the API level: below 23 WifiManager, exactly 23 the wlan0 sysfs
        // file, and 24 and above the wlan0 network interface.
        if (Build.VERSION.SDK_INT < 23) {
            return getWifiMacAddress(context);
        }
        if (Build.VERSION.SDK_INT < 24) {
            return getMacFromFile();
        }
        return getMacFromInterface();
    }

    private static String getWifiMacAddress(Context context) {
        String str = "02:00:00:00:00:00";
        // A null context or WifiManager gives the constant 02:00:00:00:00:00, but a null
        // connection info gives null.
        if (context == null) {
            return "02:00:00:00:00:00";
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
        if (wifiManager == null) {
            return str;
        }
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception unused) {
        }
        if (wifiInfo == null) {
            return null;
        }
        str = wifiInfo.getMacAddress();
        if (!TextUtils.isEmpty(str)) {
            // A non-empty address is upper-cased with the English locale so the result does not
            // depend on the device locale.
            str = str.toUpperCase(Locale.ENGLISH);
        }
        return str;
    }

    private static String getMacFromFile() {
        String str = "02:00:00:00:00:00";
        try {
            // Reads the first line of the wlan0 address file; on an IOException the constant
            // 02:00:00:00:00:00 is returned.
            str = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address"))).readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    private static String getMacFromInterface() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 is used, matched without regard to case; if none
                // exists the constant 02:00:00:00:00:00 is returned.
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    // An interface with no hardware address returns "" rather than the constant.
                    if (hardwareAddress == null) {
                        return "";
                    }
                    StringBuilder sb = new StringBuilder();
                    for (byte b : hardwareAddress) {
                        // Each byte becomes two upper-case hex digits and a colon, and the last
                        // colon is then removed. Example: bytes 0x0A and -1 give "0A:FF:" and then
                        // "0A:FF".
                        sb.append(String.format("%02X:", Byte.valueOf(b)));
                    }
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    return sb.toString();
                }
            }
            return "02:00:00:00:00:00";
        } catch (Exception e) {
            e.printStackTrace();
            return "02:00:00:00:00:00";
        }
    }
}
