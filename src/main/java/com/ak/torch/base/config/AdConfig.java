/*
 * Holds process-wide SDK settings in static fields that other code reads and writes directly, plus
 * a few lazily filled values. getFingerPrint reads a stored fingerprint from the
 * "torch_sdk_config" preferences, generating and persisting one only when none is stored.
 * getProviderAuthority resolves the provider authority on first use and reuses it afterwards. The
 * timeouts, flags, keys and listeners are plain public statics with no validation, so later
 * assignments are seen by every later reader.
 */
package com.ak.torch.base.config;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ak.base.context.AppContext;
import com.ak.base.utils.FingerprintUtils;
import com.ak.base.utils.PackageUtils;
import com.ak.torch.base.listener.FileProviderAdapter;
import com.ak.torch.base.listener.OnAdProxyUrlListener;

/**
 * sdk配置管理类
 *
 */
public final class AdConfig {

    /**
     * Null means "not yet loaded"; after the first getFingerPrint call it is non-null, even when
     * empty.
     */
    private static String fingerPrint = null;

    /**
     * Millisecond values shared across the SDK; being public and non-final, callers may overwrite
     * them at runtime.
     */
    public static int retryIntervalMs = 1500,
            readTimeoutMs = 1500, requestTimeoutMs = 5000, loadTimeoutMs = 5000, pollIntervalMs = 2000;

    public static String getSdkVersion() {
        return "5.4";
    }

    /**
     * Lookup order is memory, then preferences, then generation; only a non-empty generated value
     * is written back with commit, which writes synchronously.
     */
    public static String getFingerPrint() {
        if (fingerPrint == null) {
            SharedPreferences preferences = AppContext.getSharedPreferences2("torch_sdk_config");
            String value = preferences.getString("finger_print", "");
            if (TextUtils.isEmpty(value)) {
                FingerprintUtils.initFingerprint();
                value = FingerprintUtils.getFingerprint();
                if (!TextUtils.isEmpty(value)) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("finger_print", value);
                    editor.commit();
                } else {
                    // An empty result is cached as "", so generation is not retried for the rest
                    // of the process.
                    value = "";
                }
            }
            fingerPrint = value;
        }
        return fingerPrint;
    }

    /**
     * 广告请求加密AES秘钥用的RSA公钥（X.509，Base64）
     */
    public static String adPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDJql9RDKI6l3SjNoaUE+kSSk3coPtctLovJXjzBehFicHbJgLqiT25HTl7HLJE6ZjcEOxlcDLhrGIuJwjRAGkJr++yc6Xc1VQxuJDKq1T6mr9ptUq2HnegffXLZLYi/mh1/1f+KR5deNVkMnji5apqs/PmWYav09HEkVPZCpmpqwIDAQAB";

    public static String providerAuthority = "";

    /**
     * The lookup repeats on every call while the field is empty; a non-empty value, whether set by
     * a caller or resolved here, is returned as is.
     */
    public static String getProviderAuthority() {
        if (TextUtils.isEmpty(providerAuthority)) {
            providerAuthority = PackageUtils.getProviderAuthority("com.ak.torch.shell.provider.TorchProvider", ".torchadsdkprovider");
        }
        return providerAuthority;
    }

    public static String appId = "";

    public static String channelId = "";

    public static FileProviderAdapter fileProviderAdapter;

    public static OnAdProxyUrlListener adProxyUrlListener;

    /**
     * Only cacheEnabled starts true; the other flags default to false.
     */
    public static boolean logEnabled, debugEnabled, cacheEnabled = true, forceRefresh = false;

    public static String[] allowedHosts;
}
