/*
 * Classifies urls met on a landing page and acts on the ones it takes over. Apk links are launched
 * as downloads, tel: links dial the number, and any scheme other than http, https or file is
 * reported as an app open. Each action looks up the cached ad by key, sends tracking event 91 with
 * a link-action type (0 for download, 1 for app open, 2 for phone) and sets the ad's process type.
 */
package com.ak.torch.landingpage;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ak.base.log.AkLogger;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.util.IntentUtil;
import com.ak.torch.core.cache.FileCache;
import com.ak.torch.core.launch.AppLauncher;
import com.ak.torch.core.track.TrackingParams;

import org.json.JSONException;
import org.json.JSONObject;

public final class UrlHandler {

    /**
     * Returns true when the url is non-empty and any one of three tests passes: the url looks like
     * an apk link, the mime type contains the apk package type, or a non-empty userAgent passes
     * the same apk test. mimeType is expected to be non-null because contains is called on it.
     */
    public static boolean isApkDownload(String url, String userAgent, String mimeType) {
        if (!TextUtils.isEmpty(url) && (isApkUrl(url) //如果链接是apk结尾
                || mimeType.contains("application/vnd.android.package-archive") //如果是mine type
                || (!TextUtils.isEmpty(userAgent) && isApkUrl(userAgent)))) {
            return true;
        }
        return false;
    }

    private static boolean isApkUrl(@NonNull String url) {
        // Matches a trailing ".apk" or ".apk?" anywhere in the url, so "x.apk?v=2" counts while
        // "x.apk#a" does not.
        if (url.endsWith(".apk") || url.contains(".apk?")) {
            return true;
        }
        return false;
    }

    public static boolean handleUrl(String key, String url) {
        if (isApkUrl(url)) {
            downloadApk(key, url);
            return true;
        }

        if (url.startsWith("tel:")) {
            return handleTel(key, url);
        }

        if (url.startsWith("file:")) {
            return false;
        }

        if (url.startsWith("https:") || url.startsWith("http:")) {
            return false;
        } else {
            return handleOpenApp(key, url);
        }
    }

    public static void downloadApk(String key, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        try {
            BaseAd ad = FileCache.get(key);
            if (ad != null) {
                JSONObject params = new JSONObject().put("path", url);
                // The action mark is set before the ad is stored, so the cached copy carries it.
                ad.getMeta().markAction();
                FileCache.store(ad);
                new AppLauncher().launchAppWithPath(key, params);

                // record
                TrackingParams trackingParams = new TrackingParams(ad.getRecord(), 91, 0, 0).addAdLinkAction(url, 0);
                trackingParams.send();
                ad.getAdData().setProcessType(0);
            } else {
                AkLogger.debug("");
            }
        } catch (JSONException e) {
            AkLogger.error(e);
        }
    }

    private static boolean handleTel(String key, String url) {
        // replaceFirst takes a regex, but "tel:" has no special characters, so "tel:123" becomes
        // "123". A bare "tel:" gives an empty number and returns false.
        String phone = url.replaceFirst("tel:", "");
        if (TextUtils.isEmpty(phone)) {
            return false;
        }

        BaseAd ad = null;
        ad = FileCache.get(key);
        if (ad != null) {
            ad.getMeta().markAction();
            FileCache.store(ad);
            TrackingParams trackingParams = new TrackingParams(ad.getRecord(), 91, 0, 0).addAdLinkAction(phone, 2);
            trackingParams.send();
            ad.getAdData().setProcessType(0);
            return IntentUtil.dialPhone(phone);
        }

        AkLogger.debug("");
        return false;
    }

    private static boolean handleOpenApp(String key, String url) {
        BaseAd ad = null;
        ad = FileCache.get(key);
        if (ad != null) {
            new AppLauncher().reportLaunch(key, url, null, 3, true);
            TrackingParams trackingParams = new TrackingParams(ad.getRecord(), 91, 0, 0).addAdLinkAction(url, 1);
            trackingParams.send();
            ad.getAdData().setProcessType(1);
        }

        // Returns true even when no ad is cached for the key; in that case nothing is reported.
        return true;
    }
}
