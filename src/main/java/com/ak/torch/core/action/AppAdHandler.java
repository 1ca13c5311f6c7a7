/*
 * Handles user actions on a BaseAd: on a click it decides whether to open a deep link, launch an
 * installed app, hand the choice to the caller's ActionCallBack or show a landing page, and
 * reports events through TrackingParams. handleClick is the main path; it reads bit flags from
 * clickType and calls openDeepLink, handleInstalledApp, openLanding or runCallback, where the
 * callback route passes an Action whose doAction performs the deferred step. The adBean from the
 * constructor is the shared state, and handleInstalledApp may rewrite its tracker package name and
 * refresh FileCache. Status and launch methods override BaseAdHandler's defaults.
 */
package com.ak.torch.core.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;
import com.ak.base.utils.PackageUtils;
import com.ak.download.DownloadManager;
import com.ak.download.DownloadStatus;
import com.ak.download.model.DownloadTaskInfo;
import com.ak.torch.base.model.ActionListener;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.config.AdConfig;
import com.ak.torch.base.util.IntentUtil;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.cache.FileCache;
import com.ak.torch.core.launch.AppLauncher;
import com.ak.torch.core.leave.LeaveAppNotifier;
import com.ak.torch.core.model.AdCloser;
import com.ak.torch.core.track.TrackingParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAdHandler extends BaseAdHandler {
    /**
     * Assigned once in the constructor; its record is also handed to the base class, so both
     * describe the same ad.
     */
    BaseAd adBean;

    /**
     * This class has a loose connection with Ad.
     * Working as a portal for operations on Ad
     *
     * @param adBean Ad Bean
     */
    public AppAdHandler(BaseAd adBean, int cacheType) {
        // adBean must be non-null, because getRecord() is called before the field is assigned.
        super(adBean.getRecord(), cacheType);
        this.adBean = adBean;
    }

    @Override
    public boolean hasComponent() {
        return adBean.getAdData().hasComponent();
    }

    @Override
    public String getComponentName() {
        return adBean.getAdData().getComponentName();
    }


    @Override
    public void onComClick(Point point, int index) {
    }

    protected final void applyAction(TrackingParams params) {
        // Only componentType 1 acts, marking params as an action click and dialling the action's
        // phoneNum; for every type params is then sent exactly once here.
        switch (this.adBean.getAdData().getAction().componentType) {
            case 1://拨打电话
                //发送上报，然后执行跳转
                params.setActionClick();
                IntentUtil.dialPhone(this.adBean.getAdData().getAction().phoneNum);
                break;
            default:
                break;
        }
        params.send();
    }


    /**
     * @param type 视频事件类型
     */
    @Override
    @Deprecated
    public void onVideoChanged(int type, int gloaAdPos, int decFrom) {
        // The view is not used by the override, so both overloads report the same event.
        onVideoChanged(null, type, gloaAdPos, decFrom);
    }

    /**
     * @param type 视频事件类型
     */
    @Override
    public void onVideoChanged(View view, int type, int gloaAdPos, int decFrom) {
        // type becomes the tracking event code, decFrom its source and gloaAdPos the view time.
        new TrackingParams(adBean.getRecord(), type, 0, decFrom)
                .addViewTime(gloaAdPos).send();
    }

    @Override
    public void updateVideoProgress(int pos) {
    }

    @Override
    public boolean isPreCache() {
        return false;
    }

    /**
     * Posts the callback through AppContext.runOnUiOrBackground, and a null callback makes it a
     * no-op. extra is copied through toString so the receiver can change it without touching the
     * tracker's JSON; a null extra, or any exception in the first call including one from
     * onAction, leads to a call with an empty JSONObject.
     */
    private static void runCallback(final int code,
                                    final JSONObject extra,
                                    final ActionCallBack callback,
                                    final ActionCallBack.Action action) {

        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        callback.onAction(code, new JSONObject(extra.toString()), action);
                    } catch (Exception e) {
                        callback.onAction(code, new JSONObject(), action);
                    }
                }
            }
        });

    }

    @Override
    public int getAPPStatus() {
        // Only action type 2 (record status 1) has a status; otherwise, or when the ad, tracker,
        // path or tracker package is missing, the result is -1, else DownloadStatus for the ad's
        // package name and the tracker package.
        if (getActionType() == 2) {
            if (adBean == null) return -1;
            ActionListener adTracker = adBean.getAdData().getTracker();
            if (adTracker == null) return -1;
            String url = adTracker.path;
            String pkg = adTracker.packageName;
            String key = adBean.getAdData().getPackageName();
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pkg)) {
                return -1;
            } else {
                return DownloadStatus.getStatus(key, pkg);
            }
        } else return -1;
    }

    /**
     * clickType 0 means default handling: try the deep link, else openLanding. A non-zero
     * clickType is a bit set: bit 3 lets the caller confirm a deep link, bit 0 hands over ads of
     * click type 0, bit 2 those of type 2, and bit 1 sends type 1 to handleInstalledApp. Example:
     * clickType 9 (bits 3 and 0) with a handleable deep link gives the callback code 8; if
     * openDeepLink then fails in doAction on a type 0 ad, bit 0 sends the action type back.
     */
    protected final void handleClick(Activity activity, final int clickType,
                                     final ActionCallBack callback) {
        AkLogger.debug("type：" + clickType);
        if (clickType != 0) {
            // Read before the deep link branch and reused by the checks further down after a
            // failed or absent deep link.
            int type = adBean.getAdData().getClickType();
            // Bit 3 (value 8) set and a deep link present.
            if (!TextUtils.isEmpty(adBean.getAdData().getDeepLink()) && (clickType >> 3 & 0x1) == 1) {
                if (IntentUtil.canHandleUri(adBean.getAdData().getDeepLink())) {
                    // extra is copied before deep_link is added, so the tracker's own JSON is not
                    // changed.
                    JSONObject extra = adBean.getAdData().getTracker().extraJson;
                    try {
                        extra = new JSONObject(extra.toString());
                        extra.put("deep_link", true);
                    } catch (JSONException e) {
                        AkLogger.error(e);
                    }
                    runCallback(8,
                            extra, callback,
                            new ActionCallBack.Action() {
                                @Override
                                public boolean doAction() {
                                    // doAction returns true only when the deep link opened; every
                                    // fallback path returns false even when it acts.
                                    if (openDeepLink()) {
                                        AkLogger.debug("deeplink is opened");
                                        if (AdCloser.isClosable(adBean.getAdData().getKey())) {
                                            new TrackingParams(adBean.getRecord(), 61, 0, 0)
                                                    .setCacheStatus(adBean.getMeta().getCacheStatus()).send();
                                            adBean.getAdData().markOpened();
                                            AdCloser.markClosed(adBean.getAdData().getKey());
                                        }
                                        return true;
                                    } else {
                                        // Repeats the fallback choice made after the deep link
                                        // branch, but inside the deferred action.
                                        if (clickType != 0) {
                                            int type = adBean.getAdData().getClickType();
                                            if ((type == 0 && (clickType & 0x1) == 1) || (type == 2 && (clickType >> 2 & 0x1) == 1)) {
                                                runCallback(getActionType(),
                                                        adBean.getAdData().getTracker().extraJson, callback, null);
                                            } else if (type == 1 && (clickType >> 1 & 0x1) == 1) {
                                                handleInstalledApp(clickType, callback);
                                            } else {
                                                openLanding(activity);
                                            }
                                        } else {
                                            openLanding(activity);
                                        }
                                    }
                                    return false;
                                }
                            });
                    // Returns right after posting; the deep link is attempted only inside
                    // doAction.
                    return;
                } else {
                    // No app can handle the URI: event 72 with error 22 no_app is tracked and
                    // reported, then control falls through to the click-type checks below.
                    new TrackingParams(adBean.getRecord(), 72, 0, 0)
                            .addError(22, "no_app")
                            .setDpSourceFrom(1).send();
                    adBean.getAdData().reportFailure(false, 22, "no_app");
                }
            } else if (!TextUtils.isEmpty(adBean.getAdData().getDeepLink()) && openDeepLink()) {
                // Event 61 and markOpened happen only when AdCloser.isClosable is true for the
                // key, and markClosed on that key follows them.
                if (AdCloser.isClosable(adBean.getAdData().getKey())) {
                    AkLogger.info("App激活:" + adBean.getMeta().getTitle() + "\n位置:" + adBean.getMeta().getPosition());
                    //send track for deep link event
                    new TrackingParams(adBean.getRecord(), 61,
                            0, clickTkFrom).setCacheStatus(adBean.getMeta().getCacheStatus()).send();
                    adBean.getAdData().markOpened();
                    AdCloser.markClosed(adBean.getAdData().getKey());
                }
                return;
            }

            // Example: an ad of click type 2 with clickType 4 goes to runCallback, while type 2
            // with clickType 1 ends in openLanding.
            if ((type == 0 && (clickType & 0x1) == 1) || (type == 2 && (clickType >> 2 & 0x1) == 1)) {
                runCallback(getActionType(),
                        adBean.getAdData().getTracker().extraJson, callback, null);
            } else if (type == 1 && (clickType >> 1 & 0x1) == 1) {
                handleInstalledApp(clickType, callback);
            } else {
                openLanding(activity);
            }
            return;

        }

        //尝试 deep link
        if (openDeepLink()) {
            //确保 deep link 尝试一次,
            if (AdCloser.isClosable(adBean.getAdData().getKey())) {
                AkLogger.info("App激活:" + adBean.getMeta().getTitle() + "\n位置:" + adBean.getMeta().getPosition());
                //send track for deep link event
                new TrackingParams(adBean.getRecord(), 61,
                        0, clickTkFrom).setCacheStatus(adBean.getMeta().getCacheStatus()).send();
                adBean.getAdData().markOpened();
                AdCloser.markClosed(adBean.getAdData().getKey());
            }
            return;
        }
        openLanding(activity);
    }

    /**
     * Only DownloadStatus 6 leads to opening the app; any other status sends the action type to
     * the callback.
     */
    private void handleInstalledApp(final int flag, final ActionCallBack callback) {
        String apkName = adBean.getAdData().getTracker().packageName;
        String pkg = adBean.getAdData().getPackageName();
        int status = DownloadStatus.getStatus(pkg, apkName);
        if (status == 6) {
            DownloadTaskInfo info = DownloadManager.getInstance().getTaskByKey(pkg);
            if (info != null && !TextUtils.isEmpty(info.getPackageName())) {
                // When the download task for this ad names a different package, or the tracker
                // names none, both the ad data and record trackers take the task's name and
                // FileCache is refreshed to match.
                if (TextUtils.isEmpty(apkName) || !info.getPackageName().equals(apkName)) {
                    adBean.getAdData().getTracker().packageName = info.getPackageName();
                    adBean.getRecord().getTracker().packageName = info.getPackageName();
                    //表的修改
                    FileCache.refresh(adBean);
                }
                apkName = info.getPackageName();
            }
            // Example: installed version code 3 against minVersion 5 sends the action type to the
            // callback and launches nothing.
            int cv = PackageUtils.getVersionCode(apkName);
            if (cv < adBean.getAdData().getTracker().minVersion) {
                runCallback(getActionType(),
                        adBean.getAdData().getTracker().extraJson, callback, null);
                AkLogger.info("已安装版本过低：cv: " + cv + " sv: " + adBean.getAdData().getTracker().minVersion);
                return;
            }
            // Bit 4 (value 16) lets the caller decide: code 16 with installed: true in a copy of
            // extraJson, and doAction launches the app.
            if ((flag >> 4 & 0x1) == 1) {
                JSONObject obj = adBean.getAdData().getTracker().extraJson;
                try {
                    obj = new JSONObject(obj.toString());
                    obj.put("installed", true);
                } catch (JSONException e) {
                    AkLogger.error(e);
                }
                AkLogger.debug("接管打开了");
                runCallback(16,
                        obj, callback,
                        new ActionCallBack.Action() {
                            @Override
                            public boolean doAction() {
                                return openInstalledApk();
                            }
                        });
            } else {
                openInstalledApk();
            }

        } else {
            runCallback(getActionType(),
                    adBean.getAdData().getTracker().extraJson, callback, null);
            AkLogger.info("未安装: " + status);
        }
    }

    /**
     * Chooses by the ad data click type; values other than 0, 1 and 2 do nothing.
     */
    private void openLanding(Activity activity) {
        switch (adBean.getAdData().getClickType()) {
            case 0:
                //如果代理处理
                if (AdConfig.adProxyUrlListener != null && !TextUtils.isEmpty(adBean.getAdData().getTracker().path)) {
                    AdConfig.adProxyUrlListener.onOpenUrl(adBean.getAdData().getKey(), adBean.getAdData().getTracker().path);
                } else {
                    String key = adBean.getAdData().getKey();
                    // The URL comes from the FileCache entry for the key rather than from adBean,
                    // so a cached entry is needed; an empty URL opens nothing.
                    String url = FileCache.get(key).getAdData().getTracker().path;
                    if (!TextUtils.isEmpty(url)) {
                        //打开落地页
                        Intent intent = new Intent();
                        intent.putExtra("type", 1);
                        intent.putExtra("url", url);
                        intent.putExtra("key", key);
                        intent.setClassName(AppContext.getContext(), "com.ak.torch.shell.landingpage.TorchActivity");
                        // The landing page copies the calling activity's window flags, or uses the
                        // fixed value 1024 without one.
                        if (activity != null) {
                            intent.putExtra("WindowFlags", activity.getWindow().getAttributes().flags);
                        } else {
                            intent.putExtra("WindowFlags", 1024);
                        }
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // the application context, not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        AppContext.getContext().startActivity(intent);
                    }
                }
                break;
            case 1:
                AppLauncher.launchApp(adBean.getAdData().getKey());
                break;
            case 2:
                AppLauncher.handleLeave(adBean.getAdData().getTracker().extraJson);
                break;
        }
    }

    @Override
    public boolean openDeepLink() {
        // Key, deep link, tracker package, then the fixed values 1 and false are forwarded;
        // handleClick treats true as opened.
        return AppLauncher.reportLaunch(this.adBean.getAdData().getKey(),
                this.adBean.getAdData().getDeepLink(),
                this.adBean.getAdData().getTracker().packageName, 1, false);
    }

    @Override
    public boolean openInstalledApk() {
        // After a successful launch the activation is recorded and LeaveAppNotifier is told before
        // returning true.
        if (AppLauncher.tryLaunchApp(this.adBean, this.adBean.getAdData().getTracker().packageName)) {
            AppLauncher.onAppActivated(this.adBean);
            LeaveAppNotifier.getInstance().notifyLeavedApp();
            return true;
        }
        return false;
    }

    @Override
    public BaseAd getAdBean() {
        return adBean;
    }
}
