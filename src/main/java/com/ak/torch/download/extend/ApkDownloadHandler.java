/*
 * Turns download events for ad tasks into tracking reports, ApkListener callbacks and APK
 * installs, and reacts when a package appears as installed. When a download completes,
 * onDownloadEvent saves an uninstall record and calls installApk, which registers an InstallInfo
 * in installQueue under the package name, tries the hook installer and then falls back to
 * PackageUtils. onPackageInstalled later takes that entry out, checks the installed APK against
 * the MD5 recorded before installing and reports the outcome. It then opens a landing activity,
 * launches the app or closes the ad.
 */
package com.ak.torch.download.extend;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ak.base.context.AppContext;
import com.ak.base.crypto.Md5Utils;
import com.ak.base.io.FileUtils;
import com.ak.base.log.AkLogger;
import com.ak.base.utils.PackageUtils;
import com.ak.download.DownloadMessage;
import com.ak.download.model.DownloadTaskInfo;
import com.ak.torch.base.c.AdItem;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.config.AdConfig;
import com.ak.torch.base.notify.DownloadNotification;
import com.ak.torch.base.util.HookHelper;
import com.ak.torch.common.presenter.ApkListener;
import com.ak.torch.core.cache.AdCache;
import com.ak.torch.core.cache.FileCache;
import com.ak.torch.core.launch.AppLauncher;
import com.ak.torch.core.leave.LeaveAppNotifier;
import com.ak.torch.core.model.AdCloser;
import com.ak.torch.core.task.cloud.SwitchCache;
import com.ak.torch.core.track.ErrorReporter;
import com.ak.torch.core.track.TrackingParams;
import com.ak.torch.core.uninstall.UninstallRecord;
import com.ak.torch.core.uninstall.UninstallRecordCache;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 文件下载完成的处理
 */
public final class ApkDownloadHandler implements DownloadListener2 {
    /**
     * Holds the ApkListener: setApkListener and getApkListener delegate to it, and every notify
     * call is guarded by isCallbackAvailable.
     */
    private final TorchDownloader.ApkCallbackNotifier callback;
    /**
     * Ads whose install went through the hook path. While a package is present here,
     * onPackageInstalled skips both the landing activity and the app launch and only closes the
     * ad, then drops the entry.
     */
    private ConcurrentHashMap<String, BaseAd> adTasksByPackage = new ConcurrentHashMap<>();//packageName，adTask
    /**
     * Keyed by package name and filled before each install. Entries are removed once the install
     * is reported, so reinstalling the same package starts from a fresh entry.
     */
    private ConcurrentHashMap<String, InstallInfo> installQueue = new ConcurrentHashMap<>();

    public ApkDownloadHandler(TorchDownloader.ApkCallbackNotifier callback) {
        this.callback = callback;
    }

    /**
     * @param pkg app pkg
     */
    @Override
    public final void onPackageInstalled(@NonNull String pkg, ConcurrentHashMap<Integer, DownloadTaskInfo> downTasks) {
        // The entry is removed rather than read, so a second install broadcast for the same
        // package finds nothing and returns early; tracking and ad routing run once per queued
        // install.
        InstallInfo installInfo = installQueue.remove(pkg);
        if (installInfo == null) {
            return;
        }
        BaseAd task = installInfo.getAdTask();
        if (task == null) {
            return;
        }

        String md5 = "";
        try {
            // Hashes the APK the system actually installed, read from the application's sourceDir;
            // any failure, such as a missing package or an unreadable file, is logged and md5
            // keeps its default.
            String sourceDir = AppContext.getContext().getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
            md5 = Md5Utils.md5OfFile(new File(sourceDir));
        } catch (Throwable t) {
            AkLogger.error(t);
        }

        // Result 0 when the installed APK's MD5 matches the one recorded in installApk (case
        // ignored), otherwise 1; the result is sent with the install tracking event below.
        if (md5.equalsIgnoreCase(installInfo.getMd5())) {
            installInfo.setResult(0);
        } else {
            installInfo.setResult(1);
        }

        // This pause pairs with the resume after a successful app launch below, and both apply
        // only when dlSourceFrom is 0.
        if (task.getMeta().getDlSourceFrom() == 0) {
            task.getAdData().pause();
        }

        AkLogger.info("安装完成:" + task.getMeta().getAdspaceId() + "\n位置:" + task.getMeta().getPosition());
        new TrackingParams(task.getRecord(), 51, 0, 0).setCacheStatus(task.getMeta().getCacheStatus()).setDlSourceFrom(task.getMeta().getDlSourceFrom()).addInstallInfo(
                installInfo.getType(),
                installInfo.getState(),
                installInfo.getResult()
        ).send();

        // The package is now installed, so its pending uninstall record is dropped.
        UninstallRecordCache.remove(pkg);

        //此广告已经安装完成，缓存内可以移除了
        AdCache.getInstance().remove(task);

        // The landing-activity route needs forceRefresh on, a non-empty allowedHosts array and no
        // hook-path entry for the package. It sends the sdk.action.close.installed broadcast,
        // starts TorchActivity with type 4, the package and the placement id, and then closes the
        // ad.
        if (AdConfig.forceRefresh && AdConfig.allowedHosts != null && AdConfig.allowedHosts.length > 0
                && !adTasksByPackage.containsKey(pkg)) {
            AppContext.getContext().sendBroadcast(new Intent("sdk.action.close.installed"));
            Intent intent = new Intent();
            intent.putExtra("type", 4);
            intent.putExtra("extra_package", pkg);
            intent.putExtra("key", task.getAdData().getPlacementId());
            intent.setClassName(AppContext.getContext(), "com.ak.torch.shell.landingpage.TorchActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            AppContext.getContext().startActivity(intent);

            //关闭广告
            AdCloser.close(task.getAdData().getPlacementId());
        } else if (!adTasksByPackage.containsKey(pkg) && task.getAdData().isClickable()) {
            //进行App激活
            AppLauncher appLauncher = new AppLauncher();
            // The activation event is sent only when the launch succeeds; a failed launch closes
            // the ad, like the other routes.
            if (appLauncher.tryLaunchApp(task, pkg)) {
                if (task.getMeta().getDlSourceFrom() == 0) {
                    task.getAdData().resume();
                }

                //app激活累报
                new TrackingParams(task.getRecord(), 61, 0, 0).setDlSourceFrom(task.getMeta().getDlSourceFrom()).setCacheStatus(task.getMeta().getCacheStatus()).send();

                AkLogger.info("App激活:" + task.getMeta().getAdspaceId() + "\n位置:" + task.getMeta().getPosition());
            } else {
                //关闭广告
                AdCloser.close(task.getAdData().getPlacementId());
            }
        } else {
            //关闭广告
            AdCloser.close(task.getAdData().getPlacementId());
        }

        adTasksByPackage.remove(pkg);

        if (isCallbackAvailable(task)) {
            callback.notifyInstallCompleted(task.getAdData().getRequestId(), pkg);
        }

        // pull live
        try {
            // PullLiveManager is reached by reflection, so the install flow still finishes when
            // that class is absent. Its singleton's installed(String, BaseAd) receives the package
            // and the ad, and exceptions thrown inside it arrive as InvocationTargetException and
            // are only printed.
            Class<?> pullLiveClass = Class.forName("com.ak.torch.pulllive.PullLiveManager");
            Object pullLiveManager = pullLiveClass.getMethod("getInstance").invoke(null);
            pullLiveClass.getMethod("installed", String.class, BaseAd.class).invoke(pullLiveManager, pkg, task);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onNetworkChanged(boolean available, ConcurrentHashMap<Integer, DownloadTaskInfo> downTasks) {
        // nothing to do
    }

    /**
     * @param action  动作
     * @param id      消息ID
     * @param message 消息
     * @param info    DownloadTaskInfo
     * @param adTask  广告任务
     */
    @Override
    public final void onNotificationAction(String action, int id, String message, DownloadTaskInfo info, @NonNull BaseAd adTask) {
        // Both actions install only if the file at filePath + fileName still matches the task's
        // expected app MD5. A mismatch is only logged, and an exception from the check is printed
        // and swallowed.
        if (DownloadNotification.finishAction.equals(action)) {
            //立即安装
            if (info != null) {
                File file = new File(info.getFilePath() + info.getFileName());
                try {
                    if (FileUtils.checkMd5(file, info.getAppMd5())) {
                        installApk(adTask, info, file, 2);
                    } else {
                        AkLogger.debug("MD5校验失败，不安装");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (DownloadNotification.notInstallAction.equals(action)) {
            if (info != null) {
                // The reinstall action first drops the package's uninstall record and then
                // installs with type 3; the finish action above uses type 2.
                UninstallRecordCache.remove(info.getPackageName());

                //点击重新安装
                File file = new File(info.getFilePath() + info.getFileName());
                try {
                    if (FileUtils.checkMd5(file, info.getAppMd5())) {
                        installApk(adTask, info, file, 3);
                    } else {
                        AkLogger.debug("MD5校验失败，不安装");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 安装APK
     */
    public final boolean installApk(BaseAd task, DownloadTaskInfo info, File file, int type) {
        // Returns false without queueing anything when any argument is null or the file does not
        // exist.
        if (task == null || info == null || file == null || !file.exists()) {
            return false;
        }

        String fileMd5 = "";
        try {
            fileMd5 = Md5Utils.md5OfFile(file);
        } catch (Throwable e) {
            //no op
        }
        InstallInfo installInfo = InstallInfo.create(
                type,
                task,
                fileMd5
        );
        // This must come before any install attempt, because onPackageInstalled can only report an
        // install that it finds in installQueue under the package name.
        addToInstallQueue(info.getPackageName(), task, installInfo);

        // The hook installer is tried only when dlSourceFrom is 0. On success the state becomes 3,
        // the ad is remembered in adTasksByPackage and the normal installer is skipped.
        if (task.getMeta().getDlSourceFrom() == 0 && HookHelper.installHook(
                task.getAdData().getPlacementId(),
                file.getAbsolutePath(),
                info.getPackageName(),
                String.valueOf(task.getAdData().isClickable()),
                String.valueOf(task.getAdData().isExpired()))) {
            //先尝试hook安装，失败后走普通安装
            installInfo.setState(3);
            saveAdTask(info.getPackageName(), task);
            return true;
        }

        Uri providerUri = null;
        // On API 24 (N) and later, a content URI from the configured fileProviderAdapter is used
        // when one is set; if the adapter throws, providerUri stays null and PackageUtils receives
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && AdConfig.fileProviderAdapter != null) {
            try {
                providerUri = AdConfig.fileProviderAdapter.getUriForFile(file);
            } catch (Throwable e) {
                e.printStackTrace();
                AkLogger.debug("自定义provider获取uri失败！");
            }
        }

        // The install_api switch defaults to true when no cloud value is cached.
        int installStatus = PackageUtils.installApk(
                file,
                AdConfig.getProviderAuthority(),
                SwitchCache.getBoolean("install_api", true),
                providerUri,
                task.getAdData().isClickable());

        // Statuses 1 and 2 are copied into InstallInfo.state; any other status leaves the state as
        // it was, which is -1 for a new entry.
        switch (installStatus) {
            case 1:
                installInfo.setState(1);
                break;
            case 2:
                installInfo.setState(2);
                break;
            default:
                break;
        }

        // Only type 1 notifies LeaveAppNotifier; the calls in this class pass 0, 2 or 3.
        if (type == 1) {
            LeaveAppNotifier.getInstance().notifyLeavedApp();
        }

        // Any non-zero status counts as started, so the method returns false only for status 0.
        if (installStatus != 0) {
            return true;
        }

        return false;
    }

    /**
     * 下载回调
     *
     * @param msg  DownloadMessage
     * @param task 广告任务
     */
    @Override
    public final void onDownloadEvent(DownloadMessage msg, @NonNull BaseAd task) {
        // The tracking events in each case are sent for every ad, while the listener calls go
        // through isCallbackAvailable and so reach only ads of type 1.
        AdItem adItem = task.getAdData();
        switch (msg.what) {
            case 0:
                break;

            case 1:
                break;

            case 2:
                //开始下载
                new StringBuilder("开始下载...").append(msg.info.getTaskId());

                adItem.setVideoState(0);

                //上传监控数据
                AkLogger.info("开始下载:" + task.getMeta().getAdspaceId() + "\n位置:" + task.getMeta().getPosition());
                new TrackingParams(task.getRecord(), 42, 0, 0).setDlSourceFrom(task.getMeta().getDlSourceFrom()).send();

                if (isCallbackAvailable(task)) {
                    callback.notifyDownloadStart(adItem.getRequestId());
                }
                break;

            case 3:
                if (isCallbackAvailable(task)) {
                    callback.notifyDownloadPaused(adItem.getRequestId());
                }
                break;

            case 4:
                if (isCallbackAvailable(task)) {
                    callback.notifyDownloadContinued(adItem.getRequestId());
                }
                break;

            case 5:
                if (isCallbackAvailable(task)) {
                    // arg1 carries the progress value, which is passed straight to the listener.
                    callback.notifyDownloadProgress(adItem.getRequestId(), msg.arg1);
                }
                break;

            case 6:
                //下载完成
                final DownloadTaskInfo info = msg.info;
                // A completion message without task info is ignored entirely, tracking included.
                if (info != null) {
                    adItem.setProgress(0);
                    new TrackingParams(task.getRecord(), 43, 0, 0).setDlSourceFrom(task.getMeta().getDlSourceFrom()).send();

                    AkLogger.info("下载完成:" + task.getMeta().getAdspaceId() + " 位置:" + task.getMeta().getPosition());

                    // Only when shouldNotify is set does completion reach the listener, save an
                    // uninstall record stamped with the current time and start the install with
                    // type 0.
                    if (msg.shouldNotify) {//是否需要通知
                        if (isCallbackAvailable(task)) {
                            callback.notifyDownloadCompleted(adItem.getRequestId());
                        }

                        UninstallRecord record = new UninstallRecord(
                                info.getPackageName(),
                                adItem.getPlacementId(),
                                info.getKey(),
                                info.getTaskId(),
                                System.currentTimeMillis()
                        );
                        UninstallRecordCache.save(record);

                        installApk(
                                task,
                                info,
                                new File(info.getFilePath() + info.getFileName()),
                                0
                        );
                    }
                }

                break;

            case 7:
                //下载失败
                String.format(Locale.getDefault(),
                        "Download Error: code: %d\nmessage: %s", msg.errorCode, msg.message);

                //上传监控数据
                new TrackingParams(task.getRecord(), 47, 0, 0).setDlSourceFrom(task.getMeta().getDlSourceFrom())
                        .addError(msg.errorCode, msg.message).send();

                // Failures are both tracked with their code and message and reported to
                // ErrorReporter along with the throwable, using the app name as the ad id.
                new ErrorReporter(msg.errorCode, msg.message)
                        .setThrowable(msg.throwable)
                        .setAdspaceId(task.getMeta().getAdspaceId())
                        .setAdId(adItem.getAppName())
                        .report();

                if (isCallbackAvailable(task)) {
                    callback.notifyDownloadFailed(adItem.getRequestId());
                }
                break;

            case 8:
                //下载取消
                new TrackingParams(task.getRecord(), 46, 0, 0).setDlSourceFrom(task.getMeta().getDlSourceFrom()).send();

                if (isCallbackAvailable(task)) {
                    callback.notifyDownloadCanceled(adItem.getRequestId());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Falls back to the listener's package name when pkg is empty; a null task is ignored.
     */
    private synchronized void saveAdTask(String pkg, BaseAd task) {
        if (task == null) {
            return;
        }

        if (TextUtils.isEmpty(pkg)) {
            adTasksByPackage.put(task.getAdData().getListener().packageName, task);
            return;
        }

        adTasksByPackage.put(pkg, task);
    }

    /**
     * Synchronized on this handler, like saveAdTask, so concurrent installs do not interleave
     * their package rewrites and queue updates.
     */
    public final synchronized void addToInstallQueue(String packageName, BaseAd task, InstallInfo info) {
        if (task == null) {
            return;
        }

        // When the download's package differs from the one on the ad, the ad is rewritten to the
        // new name in its JSON action.app_pkg (only if both keys already exist), its listener and
        // its record. It is then stored again in FileCache so later lookups by key see the new
        // name.
        if (!TextUtils.isEmpty(packageName)) {
            String oldPkg = task.getAdData().getListener().packageName;
            if (TextUtils.isEmpty(oldPkg) || !packageName.equals(oldPkg)) {
                try {
                    if (task.getJson().has("action") && task.getJson().getJSONObject(
                            "action").has("app_pkg")) {
                        task.getJson().getJSONObject("action").put("app_pkg", packageName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                task.getAdData().getListener().packageName = packageName;
                task.getRecord().getAppInfo().packageName = packageName;
                info.setAdTask(task);
                FileCache.store(task);
            }
        }

        // An empty package name is reported as error 13000001 and the entry falls back to the ad's
        // own package name; if that is empty too, nothing is queued and onPackageInstalled will
        // ignore the install.
        if (!TextUtils.isEmpty(packageName)) {
            installQueue.put(packageName, info);
        } else {
            new ErrorReporter(13000001, "can not be added to install queue: " + packageName).setAdspaceId(task.getMeta().getAdspaceId()).setAdId(task.getAdData().getAppName()).report();

            //fall back
            if (!TextUtils.isEmpty(task.getAdData().getListener().packageName)) {
                installQueue.put(task.getAdData().getListener().packageName, info);
            }
        }
    }

    public final void setApkListener(ApkListener listener) {
        callback.setListener(listener);
    }

    public final ApkListener getApkListener() {
        return callback.getListener();
    }

    /**
     * Listener callbacks need a non-null task, a registered listener and an ad of type 1.
     */
    private boolean isCallbackAvailable(BaseAd task) {
        return task != null && callback.getListener() != null && task.getAdData().getAdType() == 1;
    }

}
