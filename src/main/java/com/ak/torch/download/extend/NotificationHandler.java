/*
 * Keeps the notification bar in step with ad APK downloads and acts on notification taps and
 * network changes. onDownloadEvent maps each download state onto DownloadNotificationManager, and
 * onNotificationAction pauses, resumes, retries or dismisses from the notification.
 * onNetworkChanged pauses running tasks when the network drops and resumes paused ones when it
 * returns. pausedTasks, keyed by task id, is what keeps a user-paused task from being resumed by a
 * reconnect.
 */
package com.ak.torch.download.extend;

import android.app.NotificationManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ak.base.context.AppContext;
import com.ak.download.DownloadManager;
import com.ak.download.DownloadMessage;
import com.ak.download.model.DownloadTaskInfo;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.notify.DownloadNotification;
import com.ak.torch.base.notify.DownloadNotificationManager;
import com.ak.torch.core.track.TrackingParams;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 通知栏通知处理
 */
public final class NotificationHandler implements DownloadListener2 {
    private DownloadNotificationManager notifier = new DownloadNotificationManager();
    /**
     * Tracks tasks paused from the notification or by a pause event; network recovery skips any id
     * present here.
     */
    private ConcurrentHashMap<Integer, Boolean> pausedTasks = new ConcurrentHashMap<>();
    /**
     * Supplies ad lookups by mark id and the downloading and failed URL sets used when retrying.
     */
    private final TorchDownloader host;

    public NotificationHandler(TorchDownloader host) {
        this.host = host;
    }

    @Override
    public final void onPackageInstalled(@NonNull String pkg, ConcurrentHashMap<Integer, DownloadTaskInfo> downTasks) {
        // Cancels the notification of the first completed task (status 3) whose package matches
        // pkg and stops there, so other completed tasks for the same package keep their
        // notifications.
        for (DownloadTaskInfo dti : downTasks.values()) {
            //状态3：已下载完成
            if (dti != null && dti.getStatus() == 3) {
                if (pkg.equals(dti.getPackageName())) {
                    notifier.cancel(dti.getTaskId());
                    pausedTasks.remove(dti.getTaskId());
                    break;
                }
            }
        }
    }

    @Override
    public final void onNetworkChanged(boolean connected, ConcurrentHashMap<Integer, DownloadTaskInfo> downTasks) {
        boolean paused = false;
        // The paused flag only records whether any task was touched, so the toast appears once per
        // network change and only when something was resumed or paused.
        if (connected) {
            for (DownloadTaskInfo dti : downTasks.values()) {
                //状态2：已暂停
                if (dti.getStatus() == 2) {
                    // Paused tasks found in pausedTasks are skipped; neither this branch nor the
                    // disconnect branch below adds ids to pausedTasks.
                    if (pausedTasks.containsKey(dti.getTaskId())) {
                        //用户主动暂停任务，网络切换回来也不继续下载
                        continue;
                    }
                    paused = true;

                    //恢复下载任务
                    boolean status = DownloadManager.getInstance().resume(dti);
                    notifier.running(dti.getTaskId(), dti.getExtra());

                    // The resume tracking event is sent only when the ad is found and resume
                    // returned true.
                    BaseAd adTask = host.findApkInfo(dti.getMarkId());
                    if (adTask != null && status) {
                        //恢复应用下载
                        new TrackingParams(adTask.getRecord(), 45, 0, 0).setDlSourceFrom(adTask.getMeta().getDlSourceFrom()).setDlStatusType(1).send();
                    }
                }
            }

            if (paused) {
                AppContext.showToast("网络环境变化，应用下载继续");
            }
            return;
        }

        // With the network gone, every running task (status 1) is paused and its notification
        // switched to the paused view.
        for (DownloadTaskInfo dti : downTasks.values()) {
            //状态1：下载中
            if (dti.getStatus() == 1) {
                paused = true;

                //暂停下载任务
                boolean status = DownloadManager.getInstance().pause(dti);
                notifier.pause(dti.getTaskId(), dti.getExtra());

                BaseAd adTask = host.findApkInfo(dti.getMarkId());
                if (adTask != null && status) {
                    //暂停应用下载
                    new TrackingParams(adTask.getRecord(), 44, 0, 0).setDlSourceFrom(adTask.getMeta().getDlSourceFrom()).setDlStatusType(1).send();
                }
            }
        }

        if (paused) {
            AppContext.showToast("网络环境变化，应用下载暂停");
        }
    }

    /**
     * @param action  动作
     * @param id      消息ID
     * @param message 消息
     * @param info    DownloadTaskInfo
     */
    @Override
    public final void onNotificationAction(String action, int id, String message, DownloadTaskInfo info, @NonNull BaseAd adTask) {
        if (DownloadNotification.errorAction.equals(action)) {
            //删除主动创建的通知栏
            notifier.cancel(id);

            //继续下载
            if (info != null) {
                AppContext.showToast("下载继续");
                String taskId = info.getKey();
                // Before retrying, the task's failed URLs are copied back into the downloading
                // set's dependencies, unless that set already has an entry for the key.
                if (!host.getDownloadingSet().getDependencyMap().containsKey(taskId)) {
                    Set<String> failedSet = (Set<String>) (Set) host.getFailedSets().get(taskId);
                    for (String url : failedSet) {
                        host.getDownloadingSet().addDependency(taskId, url);
                    }
                }
                DownloadManager.getInstance().resume(info);

                //恢复应用下载
                new TrackingParams(adTask.getRecord(), 45, 0, 0).setDlStatusType(3).setDlSourceFrom(adTask.getMeta().getDlSourceFrom()).send();

                // Clearing the pause mark lets a later reconnect resume this task automatically.
                pausedTasks.remove(id);
            }
        } else if (DownloadNotification.finishAction.equals(action)) {
            //删除主动创建的通知栏
            notifier.cancel(id);
            pausedTasks.remove(id);

            if (info != null) {
                // When extra2 is non-empty, the system notification with id + 10000 is cancelled
                // as well.
                if (!TextUtils.isEmpty(info.getExtra2())) {
                    NotificationManager nm = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(id + 10000);
                }
            }
        } else if (DownloadNotification.pauseAction.equals(action)) {
            //恢复通知
            notifier.running(id, message);
            // The pause action switches the notification back to running, clears the pause mark
            // and resumes the download; the running action below does the reverse and sets the
            // mark, so network recovery leaves that task paused.
            pausedTasks.remove(id);
            //继续下载
            AppContext.showToast("下载继续");
            DownloadManager.getInstance().resume(info);

            //恢复应用下载
            new TrackingParams(adTask.getRecord(), 45, 0, 0).setDlStatusType(0).setDlSourceFrom(adTask.getMeta().getDlSourceFrom()).send();

        } else if (DownloadNotification.runningAction.equals(action)) {
            //暂停
            AppContext.showToast("下载暂停");
            //更新为暂停通知
            notifier.pause(id, message);
            DownloadManager.getInstance().pause(info);
            pausedTasks.put(id, true);

            //暂停应用下载
            new TrackingParams(adTask.getRecord(), 44, 0, 0).setDlStatusType(0).setDlSourceFrom(adTask.getMeta().getDlSourceFrom()).send();

        } else if (DownloadNotification.notInstallAction.equals(action)) {
            //删除主动创建的通知栏
            notifier.cancel(id);
            pausedTasks.remove(id);
        }
    }

    /**
     * 下载回调
     *
     * @param msg  DownloadMessage
     * @param task 广告任务
     */
    @Override
    public final void onDownloadEvent(DownloadMessage msg, @NonNull BaseAd task) {
        // Every case that reads msg.info expects it to be non-null.
        switch (msg.what) {
            case 0:
                notifier.getOrCreate(msg.info.getTaskId(), msg.info.getExtra());
                break;

            case 1:
                break;

            case 2:
                //开始下载
                break;

            case 3:
                //暂停
                notifier.pause(msg.info.getTaskId(), msg.info.getExtra());
                // A pause event marks the task, so onNetworkChanged will not resume it on
                // reconnect until a continue event, a resume from the notification or a cancel
                // clears the mark.
                pausedTasks.put(msg.info.getTaskId(), true);
                break;

            case 4:
                //继续
                onTaskRunning(msg.info.getTaskId(), msg.info.getExtra());
                break;

            case 5:
                //下载中
                new StringBuilder().append(msg.info.getTaskId()).append("   progress...").append(msg.arg1);
                notifier.updateProgress(msg.info.getTaskId(), msg.arg1, msg.info.getExtra());
                break;

            case 6:
                //下载完成
                notifier.finish(msg.info.getTaskId(), msg.info.getExtra());
                break;

            case 7:
                //下载失败
                notifier.error(msg.info.getTaskId(), msg.info.getExtra());
                break;

            case 8:
                //下载取消
                onTaskCancelled(msg.info.getTaskId());
                break;

            default:
                break;
        }
    }

    /**
     * Replaces the task's notification: it cancels the notification first, then calls complete
     * with the same id and extra.
     */
    public final void onTaskFailed(int id, String extra) {
        notifier.cancel(id);
        notifier.complete(id, extra);
    }

    public final void onTaskPaused(int id, String extra) {
        notifier.getOrCreate(id, extra);
    }

    /**
     * Resuming always clears the pause mark, so a later reconnect may resume this task again.
     */
    public final void onTaskRunning(int id, String extra) {
        notifier.running(id, extra);
        pausedTasks.remove(id);
    }

    /**
     * 下载取消
     */
    public final void onTaskCancelled(int id) {
        // Cancelling drops both the notification and the pause mark, so no stale entry is left for
        // the id.
        notifier.cancel(id);
        pausedTasks.remove(id);
    }
}
