/*
 * Static helpers that take the user out of the app for an ad: deep links, installed apps, the app
 * detail page, APK downloads and external browsers. Ads are looked up in FileCache by key, and
 * tracking events are sent through TrackingParams. Every path that actually leaves the app
 * notifies LeaveAppNotifier.
 */
package com.ak.torch.core.launch;

import android.content.Intent;
import android.text.TextUtils;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;
import com.ak.base.utils.PackageUtils;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.c.Resource;
import com.ak.torch.base.model.ActionListener;
import com.ak.torch.base.util.IntentUtil;
import com.ak.torch.core.Core;
import com.ak.torch.core.cache.FileCache;
import com.ak.torch.core.leave.LeaveAppNotifier;
import com.ak.torch.core.model.AdCloser;
import com.ak.torch.core.track.TrackingParams;
import com.ak.torch.download.extend.TorchDownloader;

import org.json.JSONObject;

/**
 * 打开应用相关的动作：深度链接、已安装应用、应用详情页、下载与外部打开
 */
public class AppLauncher {

    /**
     * 打开深度链接并上报结果（71 成功，72 失败）
     *
     * @param key          广告 key
     * @param dpSourceFrom 来源：1 广告点击，3 落地页
     * @param fromLanding  是否由落地页发起（仅标记来源，处理相同）
     * @return 是否已打开
     */
    public static boolean reportLaunch(String key, String deepLink, String pkg, int dpSourceFrom, boolean fromLanding) {
        if (TextUtils.isEmpty(deepLink)) {
            return false;
        }
        Resource result = IntentUtil.openDeepLink(deepLink, pkg);
        // Only an IDLE status from openDeepLink counts as opened; any other status is reported as
        // a failure with its code and message.
        boolean opened = result.status == Resource.Status.IDLE;
        BaseAd ad = FileCache.get(key);
        // Tracking and the ad-data callback need the cached ad; if it is gone, the link is still
        // opened and the result is still returned.
        if (ad != null) {
            TrackingParams params = new TrackingParams(ad.getRecord(), opened ? 71 : 72, 0, 0).setDpSourceFrom(dpSourceFrom);
            if (!opened) {
                params.addError(result.code, result.message);
            }
            params.send();
            ad.getAdData().onResult(opened, result.code, result.message);
        }
        if (opened) {
            LeaveAppNotifier.getInstance().notifyLeavedApp();
        }
        return opened;
    }

    /**
     * 打开已安装的应用
     */
    public static boolean tryLaunchApp(BaseAd ad, String pkg) {
        // The ad only has to be non-null; the launch itself uses only the package name.
        return ad != null && PackageUtils.launchApp(pkg);
    }

    /**
     * 应用被打开后上报激活，每个广告只上报一次
     */
    public static void onAppActivated(BaseAd ad) {
        // ad must be non-null, because it is dereferenced directly here.
        String key = ad.getAdData().getPlacementId();
        // isClosable gates the report, and markClosed runs after it, so later calls for the same
        // placement id do not send event 61 again.
        if (AdCloser.isClosable(key)) {
            new TrackingParams(ad.getRecord(), 61, 0, 0).setCacheStatus(ad.getMeta().getCacheType()).send();
            ad.getAdData().resume();
            AdCloser.markClosed(key);
        }
    }

    /**
     * 打开应用详情页（TorchActivity type 3）
     */
    public static boolean startLandingPage(BaseAd ad) {
        if (ad == null) {
            return false;
        }
        try {
            // The ad goes into the in-memory cache first, so the started activity can find it by
            // the placement id passed as "key".
            FileCache.putInMemory(ad);
            Intent intent = new Intent();
            intent.putExtra("type", 3);
            intent.putExtra("packageName", ad.getAdData().getListener().packageName);
            intent.putExtra("key", ad.getAdData().getPlacementId());
            intent.putExtra("cacheType", ad.getMeta().getCacheType());
            intent.setClassName(AppContext.getContext(), "com.ak.torch.shell.landingpage.TorchActivity");
            // NEW_TASK is required because the application context, not an Activity, starts the
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            AppContext.getContext().startActivity(intent);
            return true;
        } catch (Throwable e) {
            AkLogger.error(e);
            return false;
        }
    }

    /**
     * 下载广告的应用，已安装时直接打开
     */
    public static void launchApp(String key) {
        // Delegates to core method 21 with the key; launch below is a plain alias for this method.
        Core.invokeCoreMethod(21, null, key);
    }

    public static void launch(String key) {
        launchApp(key);
    }

    /**
     * 落地页中的下载链接：以该地址下载
     *
     * @param params {"path": 下载地址}
     */
    public static void launchAppWithPath(String key, JSONObject params) {
        BaseAd ad = FileCache.get(key);
        if (ad == null) {
            return;
        }
        ActionListener listener = new ActionListener();
        // params must be non-null. The new listener replaces the ad's current one, so later reads
        // of it see this path, with the full params as extraJson.
        listener.path = params.optString("path");
        listener.extraJson = params;
        ad.getAdData().setListener(listener);
        TorchDownloader.getInstance().startApkDownload(key, listener.path, 1);
    }

    /**
     * 用外部浏览器（指定的浏览器优先）打开广告地址
     */
    public static void handleLeave(JSONObject extraJson) {
        if (extraJson == null) {
            return;
        }
        String url = extraJson.optString("path");
        String browser = extraJson.optString("browser_pkg");
        // The named browser package is tried first, and only when one is given; if it is absent or
        // fails to open, the URL opens in the default browser.
        boolean opened = !TextUtils.isEmpty(browser) && IntentUtil.openActivityInPackage(browser, url);
        if (!opened) {
            opened = IntentUtil.openInBrowser(url);
        }
        // Only a successful open counts as leaving the app.
        if (opened) {
            LeaveAppNotifier.getInstance().notifyLeavedApp();
        }
    }
}
