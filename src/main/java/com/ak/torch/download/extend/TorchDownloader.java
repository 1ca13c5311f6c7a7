/*
 * Coordinates ad app-package downloads through a singleton that observes both broadcast intents
 * from ConnectivityObserver and messages from DownloadManager, remembers every task by id in
 * taskMap, and fans events out to a notification handler and an APK callback handler.
 * startApkDownload is the entry point for an ad key; from the current download status it enqueues,
 * re-attaches a running task, installs a verified file or launches the installed app. Ads bound to
 * a download sit in pendingApks keyed by the task's mark id (the request id), while pre-cached
 * installs sit in pendingInstallApks keyed by request id. Three string-set maps link each request
 * id to the keys waiting on it, and the inner notifier reads and clears them as callbacks arrive.
 */
package com.ak.torch.download.extend;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Looper;
import android.text.TextUtils;

import com.ak.base.context.AppContext;
import com.ak.base.crypto.Md5Utils;
import com.ak.base.io.FileUtils;
import com.ak.base.log.AkLogger;
import com.ak.base.observer.Event;
import com.ak.base.observer.Observable;
import com.ak.base.observer.Observer;
import com.ak.base.receiver.ConnectivityObserver;
import com.ak.base.utils.NetworkUtils;
import com.ak.base.utils.PackageUtils;
import com.ak.download.DownloadConfig;
import com.ak.download.DownloadManager;
import com.ak.download.DownloadMessage;
import com.ak.download.DownloadStatus;
import com.ak.download.model.DownloadTaskInfo;
import com.ak.thread.executor.Continuation;
import com.ak.executor2.Task;
import com.ak.torch.base.c.AdItem;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.config.AdConfig;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.notify.DownloadNotification;
import com.ak.torch.common.presenter.ApkListener;
import com.ak.torch.core.cache.AdCache;
import com.ak.torch.core.cache.FileCache;
import com.ak.torch.core.leave.LeaveAppNotifier;
import com.ak.torch.core.model.AdCloser;
import com.ak.torch.core.task.cloud.SwitchCache;
import com.ak.torch.core.track.ErrorReporter;
import com.ak.torch.core.track.TrackingParams;
import com.ak.torch.core.uninstall.UninstallRecord;
import com.ak.torch.core.uninstall.UninstallRecordCache;
import com.lucan.ajtools.annotations.AJDebug;
import com.lucan.ajtools.tag.AJTag;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class TorchDownloader implements Observer
{
    /**
     * volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private static volatile TorchDownloader instance;

    /**
     * Keyed by task id; refreshed by every download-manager message and by notification lookups,
     * and handed whole to listeners on package installs and network changes.
     */
    private ConcurrentHashMap<Integer, DownloadTaskInfo> taskMap= new ConcurrentHashMap();

    /**
     * Keyed by mark id, which createDownloadTask sets to the request id; non-finish messages for
     * tasks without an entry here are dropped.
     */
    private ConcurrentHashMap<String, BaseAd> pendingApks =new ConcurrentHashMap();

    //noinspection WeakerAccess
    ConcurrentHashMap<String, BaseAd> pendingInstallApks=new ConcurrentHashMap();

    /**
     * Receives events only while AdConfig.cacheEnabled is true, except notInstallAction
     * notification actions, which reach it always.
     */
    private final NotificationHandler notificationHelper;

    /**
     * Always receives events, and is also called directly for installs and for the MD5-failure
     * path.
     */
    final ApkDownloadHandler listenerHolder;

    /**
     * Filled once in the constructor, notification handler first, so every dispatch loop calls it
     * before the APK handler.
     */
    private ArrayList<DownloadListener2> listeners=new ArrayList();

    /**
     * Base unit for the install reminder age: 60*60*1000 = 3,600,000 ms, multiplied in
     * restorePendingNotifications by the notification_time switch (default 6), giving 21,600,000
     * ms.
     */
    @AJDebug(value = "60000", type = AJTag.INT)

    private static  long expireMillis=60*60*1000;

    /**
     * Request id to the keys waiting on that download; startApkDownload adds ad keys while
     * createDownloadTask adds the placement id, and ApkCallbackNotifier reads and clears entries.
     */
    private final StringSetMap downloadingSets = new StringSetMap();

    /**
     * Request id to the dependents captured when a download fails; written only by
     * notifyDownloadFailed and exposed through getFailedSets.
     */
    private final Map<String,Set<String>> failedSets=new ConcurrentHashMap<>();

    /**
     * Request id to the keys waiting for the install; it outlives a completed download and is
     * cleared on failure, cancel or install completion.
     */
    private final StringSetMap installingSets=new StringSetMap();

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the second
     * check stops two racing threads from each building one.
     */
    public static TorchDownloader getInstance()
    {
        if (instance == null)
        {
            synchronized (TorchDownloader.class)
            {
                if (instance == null)
                {
                    instance = new TorchDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Both listeners are added before registering with ConnectivityObserver and DownloadManager,
     * so any event delivered afterwards finds the full list.
     */
    private TorchDownloader()
    {
        this.notificationHelper=new NotificationHandler(this);

        this.listenerHolder=new ApkDownloadHandler(new ApkCallbackNotifier());

        listeners.add(this.notificationHelper);

        listeners.add(this.listenerHolder);

        ConnectivityObserver.getInstance().register(this);

        // Sets the shared maxConcurrent to 5, which applies to every DownloadManager user, not
        // only ads.
        DownloadConfig.maxConcurrent=5;

        DownloadManager.getInstance().addTags(this, DownloadConfig.defaultTag);
    }

    /**
     * 设置ApkListener
     */
    public final void setApkListener(ApkListener listener) {
        listenerHolder.setApkListener(listener);
    }

    /**
     * 获取 ApkListener
     */
    public final ApkListener getApkListener() {
        return listenerHolder.getApkListener();
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    //监听接收
    @Override
    public final void onEvent(Observable paramObservable, Event paramE)
    {
        // Connectivity events carry an Intent in Event.data, and its action picks the branch;
        // actions not listed are ignored.
        if (paramObservable instanceof ConnectivityObserver)
        {
            Intent intent=(Intent)paramE.data;

            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
            {
                // The data URI looks like "package:com.example.app", so the scheme-specific part
                // yields "com.example.app".
                String pkg=intent.getData().getSchemeSpecificPart();

                for (DownloadListener2 listener:listeners)
                {
                    // The same filter recurs in each dispatch helper: the notification handler is
                    // skipped unless AdConfig.cacheEnabled is true.
                    if (listener != null&&(AdConfig.cacheEnabled ||!(listener instanceof NotificationHandler)))
                    {
                        listener.onPackageInstalled(pkg, taskMap);
                    }
                }
            }
            else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                // Only an available network is dispatched: Wi-Fi passes true, mobile passes false,
                // and any other type or a missing network dispatches nothing.
                NetworkInfo info=AppContext.getConnectivityManager().getActiveNetworkInfo();

                if (info != null&&info.isAvailable())
                {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI)
                    {
                        dispatchNetworkChange(true);
                    }
                    else
                    if (info.getType() ==ConnectivityManager.TYPE_MOBILE)
                    {
                        dispatchNetworkChange(false);
                    }
                }
            }
            else if (intent.getAction().equals(DownloadNotification.errorAction))
            {
                // All five notification actions share one handler; the action string travels on so
                // listeners tell them apart.
                handleNotificationAction(intent);
            }
            else if (intent.getAction().equals(DownloadNotification.finishAction))
            {
                handleNotificationAction(intent);
            }
            else if (intent.getAction().equals(DownloadNotification.runningAction))
            {
                handleNotificationAction(intent);
            }
            else if (intent.getAction().equals(DownloadNotification.pauseAction))
            {
                handleNotificationAction(intent);
            }
            else if (intent.getAction().equals(DownloadNotification.notInstallAction))
            {
                handleNotificationAction(intent);
            }
        }
        else if (paramObservable instanceof DownloadManager)
        {
            // DownloadManager events carry a DownloadMessage; a message without task info is
            // ignored before anything is recorded.
            final DownloadMessage message=(DownloadMessage)paramE.data;

            final DownloadTaskInfo taskInfo=message.info;

            if(taskInfo==null) return;

            // Every message refreshes taskMap first, so handleNotificationAction later finds the
            // latest task state by id.
            taskMap.put(Integer.valueOf(taskInfo.getTaskId()), taskInfo);

            // A message with what == 6 is not dispatched at once: the file is MD5-checked in the
            // background and the result decides the path on the UI executor.
            if (message.what==6)
            {
                // The path is plain concatenation, so getFilePath must end with a separator, e.g.
                // "/dir/apk/" + "a.apk".
                final File file=new File(taskInfo.getFilePath() + taskInfo.getFileName());

                // Read before the background work; it is null for pre-cache downloads started by
                // registerPendingInstall, which live only in pendingInstallApks.
                final BaseAd baseAd=this.pendingApks.get(taskInfo.getMarkId());

                //md5校验
                Task.callInBackground(new DownloadFinishTask("download_finish_1", file, taskInfo))
                        .continueWith(new Continuation()
                {
                    @Override
                    public final Object then(Task paramTask)
                    {
                        // shouldNotify is set from the check before any listener sees the message,
                        // so handlers can tell a verified file from a rejected one.
                        message.shouldNotify=((Boolean)paramTask.getResult()).booleanValue();

                        if (((Boolean)paramTask.getResult()).booleanValue())
                        {
                            // On success, an ad-bound download is dispatched to all listeners,
                            // then the ad is cached to disk, taking the pre-cache entry when no
                            // pendingApks ad exists.
                            if (baseAd!= null) dispatchDownloadStatus(message, baseAd);

                            String key=taskInfo.getMarkId();

                            if (!TextUtils.isEmpty(key))
                            {
                                BaseAd cacheAd=baseAd;

                                if (cacheAd== null&&pendingInstallApks != null) cacheAd= pendingInstallApks.get(key);

                                AdCache.getInstance().cacheToDisk(cacheAd);
                            }
                        }
                        else
                        {
                            // On failure the file is deleted and the APK handler alone gets the
                            // untouched message; the message is then rewritten as what 7 with
                            // error code and text and fed back into onEvent.
                            file.delete();

                            if (baseAd != null&&listenerHolder!= null)
                            {
                                listenerHolder.onDownloadEvent(message, baseAd);
                            }

                            message.what = 7;

                            message.errorCode = 13060012;

                            message.message = (taskInfo.getUrl() + "__MD5校验失败");

                            paramE.data = message;

                            // The rewritten message takes the non-6 branch, so the re-entry
                            // dispatches once to all listeners and cannot loop.
                            onEvent(paramObservable, paramE);
                        }
                        return null;
                    }
                }, Task.UI_EXECUTOR);
            }
            else
            {
                BaseAd baseAd;

                // Other messages reach listeners only when an ad is bound to the mark id in
                // pendingApks.
                if ((baseAd=this.pendingApks.get(taskInfo.getMarkId())) != null)
                {
                    dispatchDownloadStatus(message, baseAd);//分发状态
                }
            }
        }
    }

    private void dispatchDownloadStatus(DownloadMessage message, BaseAd ad)
    {
        for (DownloadListener2 listener: listeners)
        {
            if (listener != null&&(AdConfig.cacheEnabled || !(listener instanceof NotificationHandler)))
            {
                listener.onDownloadEvent(message, ad);
            }
        }
    }

    /**
     * Only intents addressed to this app's package are handled; the notificationId extra is used
     * as the task id and defaults to 0.
     */
    private void handleNotificationAction(Intent intent)
    {
        if (AppContext.getContext().getPackageName().equals(intent.getPackage()))
        {
            int notificationId=intent.getIntExtra("notificationId", 0);

            String name="";

            if (intent.hasExtra("name")) name=intent.getStringExtra("name");

            // taskMap is checked first; on a miss the task is fetched from DownloadManager and
            // cached so the next action skips that lookup.
            DownloadTaskInfo taskInfo=taskMap.get(notificationId);

            if (taskInfo== null)
            {
                taskInfo=DownloadManager.getInstance().getTaskById(notificationId);

                if (taskInfo != null) taskMap.put(notificationId, taskInfo);
            }
            if (taskInfo!= null)
            {
                BaseAd ad;

                // The ad is looked up in pendingApks, then FileCache, then pendingInstallApks;
                // with no ad the action is dropped.
                if ((ad=findApkInfo(taskInfo.getMarkId())) != null)
                {
                    dispatchNotificationAction(intent.getAction(), notificationId, name, taskInfo, ad);
                }
                else if (this.pendingInstallApks != null&&this.pendingInstallApks.size()>0&&(ad=pendingInstallApks.get(taskInfo.getMarkId())) != null)
                {
                    dispatchNotificationAction(intent.getAction(), notificationId, name, taskInfo, ad);
                }
            }
        }
    }

    /**
     * On a pendingApks miss the FileCache hit is stored back into pendingApks, so later download
     * messages for that mark id are dispatched too.
     */
    final BaseAd findApkInfo(String key)
    {
        BaseAd baseAd;

        if ((baseAd=this.pendingApks.get(key)) == null&&(baseAd= FileCache.get(key)) != null) this.pendingApks.put(key, baseAd);

        return baseAd;
    }

    private void dispatchNotificationAction(String action, int id, String name, DownloadTaskInfo info, BaseAd ad)
    {
        for (DownloadListener2 listener:listeners)
        {
            // Unlike the other dispatchers, notInstallAction reaches the notification handler even
            // while AdConfig.cacheEnabled is false.
            if (listener != null && ((
                    AdConfig.cacheEnabled
                            || !(
                            listener instanceof NotificationHandler)) || DownloadNotification.notInstallAction.equals(action)))
            {
                listener.onNotificationAction(action, id, name, info, ad);
            }
        }
    }

    private void dispatchNetworkChange(boolean paramBoolean)
    {
        for (DownloadListener2 listener: listeners)
        {
            if ((listener != null&&(AdConfig.cacheEnabled ||!(listener instanceof NotificationHandler))))
            {
                listener.onNetworkChanged(paramBoolean, this.taskMap);
            }
        }
    }

    /**
     * 删除任务
     */
    public final synchronized void removeTask(BaseAd ad) {
        // Looks the task up by the ad's request id; delete and the tracking event happen only when
        // such a task exists.
        DownloadTaskInfo info = DownloadManager.getInstance().getTaskByKey(ad.getAdData().getRequestId());
        if (info != null) {
            DownloadManager.getInstance().delete(info);
            new TrackingParams(ad.getRecord(), 44,  0, 0).setDlSourceFrom(ad.getMeta().getAdKey()).setDlStatusType(2).send();
        }
    }

    /**
     * 暂停 task
     */
    public final synchronized void pauseTask(BaseAd ad)
    {
        // Pauses only an existing task for the ad's request id; otherwise nothing happens.
        DownloadTaskInfo info = DownloadManager.getInstance().getTaskByKey(ad.getAdData().getRequestId());
        if (info != null)
        {
            DownloadManager.getInstance().pause(info);
        }
    }

    /**
     * key is the FileCache key; an unknown key returns at once, and an empty url falls back to the
     * ad's listener path.
     */
    public final synchronized void startApkDownload(String key, String url,int slot)
    {
        BaseAd ad;

        if ((ad = FileCache.get(key)) == null) {
            return;
        }

        AdItem adData = ad.getAdData();

        url = (TextUtils.isEmpty(url) ? adData.getListener().path : url);

        String pkg = adData.getListener().packageName;

        String appName = adData.getListener().appName;

        String appMd5 = adData.getListener().appMd5;

        String requestId = adData.getRequestId();

        int status = DownloadStatus.getStatus(requestId, pkg);

        // Status comes from the request id and package; 0, 4 and 5 start a fresh download, and any
        // status not listed does nothing.
        switch (status)
        {
            case 0:
            case 4:
            case 5:
                beginDownload(ad, url, pkg, appName, appMd5,slot);
                //加载完 安装
                this.installingSets.addDependency(requestId, key);
                return;
            case 1:

                // A running task with non-empty extra2 (registerPendingInstall sets "true") is a
                // pre-cache task; it is bound to this ad only if no ad is bound yet.
                DownloadTaskInfo info = DownloadManager.getInstance().getTaskByKey(requestId);

                if (info != null&&!TextUtils.isEmpty(info.getExtra2())) {
                    final BaseAd finalAd = ad;
                    final DownloadTaskInfo finalTask = info;
                    if (!this.pendingApks.containsKey(info.getMarkId())) {

                        // The PrefsUtils flag keyed by request id makes the two tracking events
                        // fire once per request id, however often the user taps.
                        if (!PrefsUtils.getBoolean(AppContext.getContext(),finalAd.getAdData().getRequestId()))
                        {
                            new TrackingParams(finalAd.getRecord(), 41, 0, 0).
                                    setDlSourceFrom(finalAd.getMeta().getAdKey()).send();
                            new TrackingParams(finalAd.getRecord(), 42, 0, 0).
                                    setDlSourceFrom(finalAd.getMeta().getAdKey()).send();
                            PrefsUtils.setBoolean(AppContext.getContext(),finalAd.getAdData().getRequestId());
                        }

                        // Binding the ad to the mark id is what lets later messages for this task
                        // reach the listeners.
                        this.pendingApks.put(finalTask.getMarkId(), finalAd);

                        // A task id of -1 never gets a notification; otherwise the bar shows the
                        // task as paused with the task's extra text.
                        if((finalTask.getTaskId()!=-1)&&AdConfig.cacheEnabled)

                        notificationHelper.onTaskPaused(finalTask.getTaskId(),finalTask.getExtra());

                    }
                }
                // Every status-1 path ends here, linking the key to both sets so it receives the
                // download and install callbacks.
                AppContext.showToast("正在下载" + (TextUtils.isEmpty(appName) ? "" : ":" + appName));
                this.downloadingSets.addDependency(requestId, key);
                this.installingSets.addDependency(requestId, key);
                return;
            case 2:
                // Status 2 sends its tracking event and then downloads again through
                // beginDownload.
                new TrackingParams(ad.getRecord(), 45, 0, 0).setDlStatusType(4).setDlSourceFrom(ad.getMeta().getAdKey()).send();
                beginDownload(ad, url, pkg, appName, appMd5,slot);

                //加载完 安装
                this.installingSets.addDependency(requestId, key);

                return;
            case 3:
                try
                {
                    // Status 3 expects a finished file; without a task for the request id the call
                    // does nothing.
                    info = DownloadManager.getInstance().getTaskByKey(requestId);

                    if (info != null)
                    {
                        // Aligns the ad's package name with the task's before installing.
                        updateApkInfo(pkg, info.getPackageName(), ad);

                        final File apkFile = new File(info.getFilePath() + info.getFileName());

                        // The install dependency is added before verification, so even the
                        // re-download path keeps the key waiting for the install.
                        installingSets.addDependency(requestId, key);

                        // Unlike the message path, this MD5 check runs synchronously on the
                        // calling thread.
                        if (FileUtils.checkMd5(apkFile,info.getAppMd5()))
                        {
                            if (!TextUtils.isEmpty(info.getExtra2()))
                            {
                                // First tap on a pre-cached download with cache status 0 sends the
                                // tracking events and sets the flag; later taps go straight to
                                // installApk.
                                if (!PrefsUtils.getBoolean(AppContext.getContext(), ad.getAdData().getRequestId()) && ad.getMeta().getCacheStatus() == 0) {
                                    new TrackingParams(ad.getRecord(), 41, 0, 0).
                                            setDlSourceFrom(ad.getMeta().getAdKey()).send();
                                    new TrackingParams(ad.getRecord(), 42, 0, 0).
                                            setDlSourceFrom(ad.getMeta().getAdKey()).send();
                                    PrefsUtils.setBoolean(AppContext.getContext(), ad.getAdData().getRequestId());
                                    if (AdConfig.cacheEnabled) {
                                        final int infoID = info.getTaskId();
                                        final BaseAd apk = ad;
                                        final DownloadTaskInfo task = info;
                                        final String appname = appName;
                                        // Runs once, after the simulated progress or immediately
                                        // when no notification can be shown: it installs, tracks,
                                        // and binds the ad so install events are dispatched.
                                        final CompleteCallback callback = new CompleteCallback() {
                                            @Override
                                            public void onComplete() {
                                                if (TorchDownloader.this.listenerHolder != null)
                                                {
                                                    listenerHolder.installApk(apk, task, apkFile, 1);
                                                }

                                                new TrackingParams(apk.getRecord(),  43, 0, 0).setDlSourceFrom(apk.getMeta().getAdKey()).send();

                                                pendingApks.put(task.getMarkId(), apk);
                                            }
                                        };
                                        //模拟下载进度通知
                                        if (NetworkUtils.isNetworkAvailable() && PackageUtils.hasSupportNotification()) {
                                            final NotificationManager mNotificationManager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                            final DownloadNotification downloadNotification = new DownloadNotification(infoID, appname);
                                            mNotificationManager.notify(downloadNotification.getNotificationId(), downloadNotification.getBuilder().build());
                                            // The timer lasts 1050 ms with 100 ms ticks, about ten
                                            // ticks, so progress climbs 10, 20, … up to about 100
                                            // before onFinish.
                                            CountDownTimer timer = new CountDownTimer(1050, 100) {
                                                int precent = 0;

                                                public void onTick(long millisUntilFinished) {
                                                    ++precent;
                                                    downloadNotification.setProgress(10 * precent);
                                                    mNotificationManager.notify(downloadNotification.getNotificationId(), downloadNotification.getBuilder().build());
                                                }

                                                public void onFinish() {
                                                    // The finishing notification is guarded so a failure
                                                    // there still lets the install callback run.
                                                    try {
                                                        downloadNotification.finish();
                                                        mNotificationManager.notify(downloadNotification.getNotificationId(), downloadNotification.getBuilder().build());
                                                    } catch (Exception mE) {
                                                        mE.printStackTrace();
                                                    }
                                                    callback.onComplete();
                                                }
                                            };
                                            timer.start();
                                        } else {
                                            callback.onComplete();
                                        }
                                    } else {
                                        // Without cacheEnabled the simulation is skipped and the
                                        // install and tracking run at once.
                                        listenerHolder.installApk(ad, info, apkFile, 1);
                                        new TrackingParams(ad.getRecord(),  43, 0, 0).setDlSourceFrom(ad.getMeta().getAdKey()).send();
                                    }
                                }else{
                                    listenerHolder.installApk(ad, info, apkFile, 1);
                                }

                                // Pre-cache installs are recorded with the current time;
                                // restorePendingNotifications later reads these records to remind
                                // about files still not installed.
                                UninstallRecordCache.save(new UninstallRecord(info.getPackageName(), ad.getAdData().getPlacementId(), info.getKey(), info.getTaskId(), System.currentTimeMillis()));

                                return;
                            }

                            // A verified file that is not a pre-cache download is installed with
                            // no record or tracking.
                            listenerHolder.installApk(ad, info, apkFile, 1);
                        }
                        //md5校验失败
                            else
                        {
                            // A checksum mismatch is reported with the ad's names and the APK is
                            // downloaded again.
                            new ErrorReporter(13060012,"MD5校验失败").setAdId(ad.getAdData().getAppName()).setAdspaceId(ad.getMeta().getAppName()).report();
                            beginDownload(ad, url, pkg, appName, appMd5,slot);
                        }
                    }
                } catch (Exception exp) {
                    // Any exception in the status-3 path is logged and swallowed, leaving the
                    // dependencies already added.
                    AkLogger.error(exp);
                }

                return;
            case 6:
                // Status 6 tries the package name recorded by DownloadManager first, then the ad's
                // own package.
                info = DownloadManager.getInstance().getTaskByKey(requestId);

                if (info != null&&PackageUtils.launchApp(info.getPackageName()))
                {
                    // Only when the recorded name launched is the ad updated to that name.
                    updateApkInfo(pkg, info.getPackageName(), ad);
                    launchApp(key, ad,slot);
                    LeaveAppNotifier.getInstance().notifyLeavedApp();
                    return;
                }

                if (PackageUtils.launchApp(pkg))
                {
                    launchApp(key, ad,slot);
                    LeaveAppNotifier.getInstance().notifyLeavedApp();
                    return;
                }
                // Neither launch worked; a disabled app gets a toast, anything else is downloaded
                // again.
                if ((info != null&&PackageUtils.isAppDisabled(info.getPackageName())) ||PackageUtils.isAppDisabled(pkg))
                {
                    AppContext.showToast("应用已被禁止启动");
                    return;
                }
                beginDownload(ad, url, pkg, appName, appMd5,slot);
                return;
        }
    }
    /**
     * apk is the package name from the task, pkg the ad's; e.g. pkg "a.b" and apk "a.c" set both
     * ad fields to "a.c" and refresh the FileCache entry, while an empty apk changes nothing.
     */
    private static void updateApkInfo(String pkg, String apk, BaseAd ad)
    {
        if (!TextUtils.isEmpty(apk) && ad != null)
        {
            if ((TextUtils.isEmpty(pkg)) || (!apk.equals(pkg)))
            {
                ad.getAdData().getListener().packageName=(apk);
                ad.getRecord().getRecordInfo().packageName=(apk);
                FileCache.refresh(ad);
            }
        }
    }

    //统计App打开
    private static void launchApp(String key, BaseAd ad,int slot)
    {
        // A pending activation for the key sends event 61, resumes the ad data and consumes the
        // activation; otherwise the ad data is stopped and event 65 is sent.
        if (AdCloser.hasActivation(key))
        {
            AkLogger.info("App激活:" + ad.getMeta().getAppName() + "\n位置:" + ad.getMeta().getPosition());

            new TrackingParams(ad.getRecord(),  61, 0, slot).setDlSourceFrom(ad.getMeta().getAdKey()).setCacheStatus(ad.getMeta().getCacheStatus()).send();

            ad.getAdData().resume();

            AdCloser.consumeActivation(key);
        }
        else
        {
            ad.getAdData().stop();
            new TrackingParams(ad.getRecord(), 65, 0, slot).setDlSourceFrom(ad.getMeta().getAdKey()).setCacheStatus(ad.getMeta().getCacheStatus()).send();
        }
    }

    /**
     * A null ad does nothing; the tracking event and status reset happen before the network check,
     * so they are sent even when offline.
     */
    private void beginDownload(BaseAd ad, String url, String pkg, String appName, String appMd5,int slot)
    {
        if (ad != null)
        {
            new TrackingParams(ad.getRecord(),  41, 0, slot).setDlSourceFrom(ad.getMeta().getAdKey()).send();

            ad.getAdData().setAdStatus(0);

            if (NetworkUtils.isNetworkAvailable()) {
                AppContext.showToast("应用开始下载");
                // The URL goes through the ad data's getParam before enqueueing, and the request
                // id becomes the task's mark id.
                createDownloadTask(ad, ad.getAdData().getParam(url), pkg, appName, ad.getAdData().getRequestId(), appMd5);
            } else {
                AppContext.showToast("网络未链接");
            }
        }
    }

    private synchronized void createDownloadTask(BaseAd ad, String url, String pkg, String name, String mark, String md5)
    {
        // An empty URL is reported and no task is created, so nothing is bound in pendingApks.
        if (TextUtils.isEmpty(url))
        {
            new ErrorReporter(13060008,"download url empty").setAdspaceId(ad.getMeta().getAppName()).setAdId(ad.getAdData().getAppName()).report();

            return;
        }

        // Enqueued into the APK directory under the default tag, so this singleton receives its
        // messages through the tag registered in the constructor.
        DownloadTaskInfo taskInfo = DownloadManager.getInstance().enqueue(url, ad.getAdData().getPlacementId(), StoragePaths.getApkDir(), "", pkg, name, DownloadConfig.defaultTag, mark, md5, null);

        this.pendingApks.put(taskInfo.getMarkId(), ad);

        // Here the placement id, not the FileCache key, is what gets linked to the request id.
        this.downloadingSets.addDependency(ad.getAdData().getRequestId(), ad.getAdData().getPlacementId());

        // A task id of -1 never gets a notification; otherwise it shows as running with the task's
        // extra text.
        if(taskInfo.getTaskId()!=-1&&AdConfig.cacheEnabled)

        this.notificationHelper.onTaskRunning(taskInfo.getTaskId(), taskInfo.getExtra());
    }

    /**
     * Pre-caches the ad's APK: with no task it enqueues one in the pre-cache directory with extra
     * "true"; with an unfinished task (status not 3) it marks extra2 "true" and detaches it from
     * visible tracking; a status-3 task is left alone.
     */
    public final void registerPendingInstall(BaseAd ad)
    {
        String url = ad.getAdData().getListener().path;
        String pkg = ad.getAdData().getListener().packageName;
        String appName = ad.getAdData().getListener().appName;
        String apkMd5 = ad.getAdData().getListener().appMd5;
        String requestId = ad.getAdData().getRequestId();

        DownloadTaskInfo taskInfo = DownloadManager.getInstance().getTaskByKey(requestId);

        if (taskInfo == null)
        {
            // Mark id and key are both the request id, which is how later lookups in
            // pendingInstallApks match this task.
            DownloadManager.getInstance().enqueue(url, requestId, StoragePaths.getPrecacheDir(), "", pkg, appName, DownloadConfig.defaultTag, requestId, apkMd5, "true");

            if ((!this.pendingInstallApks.containsKey(requestId)))
            {
                this.pendingInstallApks.put(requestId, ad);
            }
        }else if(taskInfo.getStatus()!=3)
        {
            taskInfo.setExtra2("true");
            // The change is pushed to the manager first and then persisted.
            DownloadManager.getInstance().update(taskInfo);
            DownloadManager.getInstance().save(taskInfo);

            // Removing the pendingApks binding stops further messages reaching listeners, and the
            // sets and notification for the request are cleared with it.
            if (this.pendingApks.containsKey(taskInfo.getMarkId()))
            {
                this.pendingApks.remove(taskInfo.getMarkId());

                this.downloadingSets.removeDependencies(ad.getAdData().getRequestId());

                this.installingSets.removeDependencies(ad.getAdData().getRequestId());

                if((taskInfo.getTaskId()!=-1)&&AdConfig.cacheEnabled)

                this.notificationHelper.onTaskCancelled(taskInfo.getTaskId());
            }
            if ((!this.pendingInstallApks.containsKey(requestId)))
            {
                this.pendingInstallApks.put(requestId, ad);
            }
        }
    }

    /**
     * Re-posts install reminders for recorded pre-cache installs older than expireMillis times
     * notification_time whose file still passes the MD5 check, and queues each for install again.
     */
    public final void restorePendingNotifications()
    {
        try
        {
            HashSet<String> pkgSet = new HashSet();

            for (JSONObject object : UninstallRecordCache.getAll().values())
            {
                UninstallRecord record = UninstallRecord.fromJson(object);

                //超过设定时长仍未安装
                int time = SwitchCache.getInt("notification_time", 6);

                // With defaults the threshold is 3,600,000 × 6 = 21,600,000 ms; newer records are
                // skipped and kept for a later call.
                if (System.currentTimeMillis() - record.time> expireMillis * time)
                {
                    DownloadTaskInfo info=DownloadManager.getInstance().getTaskByKey(record.downloadKey);

                    if (info != null)
                    {
                        File file=new File(info.getFilePath() + info.getFileName());

                        //md5校验
                        if (file.exists() && FileUtils.checkMd5(file, info.getAppMd5()))
                        {
                            // Caching the task lets a tap on the reminder resolve the task id
                            // through taskMap.
                            taskMap.put(info.getTaskId(), info);

                            String apkParam2Md5;

                            try
                            {
                                // The MD5 is recomputed for InstallInfo; a failure there falls
                                // back to an empty string instead of dropping the record.
                                apkParam2Md5 = Md5Utils.md5OfFile(file);
                            }
                            catch (Throwable mE)
                            {
                                apkParam2Md5 = "";
                            }

                            BaseAd ad = FileCache.get(record.key);

                            InstallInfo installInfo = InstallInfo.create(3, ad, apkParam2Md5);

                            listenerHolder.addToInstallQueue(record.pkgName, ad, installInfo);

                            // A pre-cache ad is put back into pendingInstallApks so
                            // handleNotificationAction can find it for this task.
                            if (!TextUtils.isEmpty(info.getExtra2()) && ad != null)
                            {
                                if (!this.pendingInstallApks.containsKey(ad.getAdData().getRequestId()))
                                {
                                    this.pendingInstallApks.put(ad.getAdData().getRequestId(), ad);
                                }
                            }
                            String mExtra = (TextUtils.isEmpty(info.getExtra()) ? "应用" : info.getExtra()) + "未安装，已下载完成，点击安装";

                            // The reminder reuses the record's notification id, so it replaces any
                            // notification already under that id.
                            this.notificationHelper.onTaskFailed(record.notificationId, mExtra);

                            pkgSet.add(record.pkgName);}
                    }
                }
            }
            // Only packages that produced a reminder are removed; records whose file is missing or
            // fails the check stay for the next call.
            UninstallRecordCache.removeAll(pkgSet);

        }
        catch (Throwable mE) {}
    }

    /**
     * Returns the live map shared with ApkCallbackNotifier, so callers see its later changes.
     */
    public final StringSetMap getDownloadingSet()
    {
        return downloadingSets;
    }

    public final StringSetMap getInstallingSet()
    {
        return installingSets;
    }

    public final Map<String, Set<String>> getFailedSets()
    {
        return failedSets;
    }

    /**
     * Turns download and install callbacks keyed by request id into the set of dependent keys and
     * hands it to the ApkListener; with no listener set, nothing is read or cleared.
     */
    final class ApkCallbackNotifier
    {
        private ApkListener listener;

        private TorchDownloader outer;

        ApkCallbackNotifier() {outer= TorchDownloader.this;}

        public final void setListener(ApkListener listener)
        {
            this.listener=listener;
        }

        public final ApkListener getListener()
        {
            return this.listener;
        }

        /**
         * The dependency set is read on the calling thread and then passed to the listener through
         * AppContext.runOnUiOrBackground.
         */
        public final void notifyDownloadStart(String key)
        {
            if(listener!=null)
            {
                final  Set set = outer.downloadingSets.getDependencies(key);

                AppContext.runOnUiOrBackground(new Runnable() {
                    @Override
                    public void run() {
                        listener.onApkDownloadStart(set);
                    }
                });
            }
        }

        public final void notifyDownloadProgress(String key, final int progress)
        {
            if(listener!=null){
                final  Set<String> set = outer.downloadingSets.getDependencies(key);

                // Progress, which arrives often, is delivered directly when already on the main
                // looper and posted otherwise.
                if(Looper.myLooper() == Looper.getMainLooper())
                {
                    listener.onApkDownloadProgress(set, progress);
                }else {
                    AppContext.runOnUiOrBackground(new Runnable() {
                        @Override
                        public void run() {
                            listener.onApkDownloadProgress(set, progress);
                        }
                    });
                }
            }
        }

        /**
         * Completion clears only the download set; the install set is kept so
         * notifyInstallCompleted can still find the keys.
         */
        public final void notifyDownloadCompleted(String key)
        {
            if (listener!=null){
                final Set<String> set = outer.downloadingSets.getDependencies(key);

                outer.downloadingSets.removeDependencies(key);

                AppContext.runOnUiOrBackground(new Runnable() {
                    @Override
                    public void run() {
                        listener.onApkDownloadCompleted(set);
                    }
                });
            }
        }

        /**
         * Failure clears both sets and keeps the lost dependents in failedSets under the same key.
         */
        public final void notifyDownloadFailed(String key)
        {
            if (listener!=null){

                final Set<String> set = outer.downloadingSets.getDependencies(key);

                outer.downloadingSets.removeDependencies(key);

                outer.installingSets.removeDependencies(key);

                outer.failedSets.put(key, set);

                AppContext.runOnUiOrBackground(new Runnable() {
                    @Override
                    public void run() {
                        listener.onApkDownloadFailed(set);
                    }
                });
            }
        }

        /**
         * Cancel clears both sets like failure but records nothing in failedSets.
         */
        public final void notifyDownloadCanceled(String key)
        {
            if (listener!=null)
            {
                final Set<String> set = outer.downloadingSets.getDependencies(key);

                outer.downloadingSets.removeDependencies(key);

                outer.installingSets.removeDependencies(key);

                AppContext.runOnUiOrBackground(new Runnable() {
                    @Override
                    public void run() {
                        listener.onApkDownloadCanceled(set);
                    }
                });
            }
        }

        /**
         * Pause and continue leave the sets intact, since the same keys keep waiting.
         */
        public final void notifyDownloadPaused(String key)
        {
            if (listener!=null){
                final  Set<String> set = outer.downloadingSets.getDependencies(key);

                AppContext.runOnUiOrBackground(new Runnable() {
                    @Override
                    public void run() {
                        listener.onApkDownloadPaused(set);
                    }
                });
            }
        }

        public final void notifyDownloadContinued(String key)
        {
            if (listener!=null){
                final Set<String> set = outer.downloadingSets.getDependencies(key);

                AppContext.runOnUiOrBackground(new Runnable() {
                    @Override
                    public void run() {
                        listener.onApkDownloadContinued(set);
                    }
                });
            }
        }

        /**
         * Reads the install dependents and then clears them, so each install is reported once per
         * set of keys.
         */
        public final void notifyInstallCompleted(final String key,final String packageName)
        {
            if (listener!=null)
            {
                final Set<String> set = outer.getInstallingSet().getDependencies(key);

                outer.installingSets.removeDependencies(key);

                AppContext.runOnUiOrBackground(new Runnable() {
                    @Override
                    public void run() {
                        listener.onApkInstallCompleted(set, packageName);
                    }
                });
            }
        }
    }
}
