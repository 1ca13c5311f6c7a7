/*
 * Wraps one NotificationCompat.Builder per download. Whenever the state changes, it rewrites the
 * builder's icon, text, progress bar, ongoing flag, auto-cancel flag and tap intent. Each state
 * method returns this, and callers build and post the result. The action and channel strings are
 * static and mutable, so they must be set before a notification is created for the new values to
 * apply.
 */
package com.ak.torch.base.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ak.base.context.AppContext;

/**
 * 一个下载任务的通知栏。点击通知发出本应用内的广播（action 见下，附带 "notificationId" 与 "name"），
 * 由 TorchDownloader 处理。
 */
public final class DownloadNotification {

    /** 下载失败，点击重试 */
    public static String errorAction = "torch.download.notification.error";
    /** 下载完成，点击安装 */
    public static String finishAction = "torch.download.notification.finish";
    /** 已暂停，点击继续 */
    public static String pauseAction = "torch.download.notification.pause";
    /** 下载中，点击暂停 */
    public static String runningAction = "torch.download.notification.running";
    /** 已下载未安装，点击安装 */
    public static String notInstallAction = "torch.download.notification.notinstall";

    /**
     * Read once in the constructor, so changing it later affects only notifications built
     * afterwards.
     */
    static String channelId = "torch_download";

    private final int notificationId;
    private final String appName;
    private final NotificationCompat.Builder builder;

    public DownloadNotification(int notificationId, String appName) {
        this.notificationId = notificationId;
        // A null app name becomes empty, so the title and the broadcast extra are never null.
        this.appName = appName == null ? "" : appName;
        this.builder = new NotificationCompat.Builder(AppContext.getContext(), channelId)
                .setContentTitle(this.appName)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis());
        // Starts in the running state at 0%, so the builder has an icon, text and tap intent
        // before first use.
        setProgress(0);
    }

    public int getNotificationId() {
        return notificationId;
    }

    public NotificationCompat.Builder getBuilder() {
        return builder;
    }

    /**
     * 下载中，点击暂停
     */
    public DownloadNotification setProgress(int percent) {
        // Clamps to 0..100; for example, 130 shows 100% and -5 shows 0%.
        percent = Math.max(0, Math.min(100, percent));
        builder.setProgress(100, percent, false);
        return update(android.R.drawable.stat_sys_download, "正在下载 " + percent + "%，点击暂停", true, false, runningAction);
    }

    /**
     * 等待下载
     */
    DownloadNotification waiting() {
        // Shows an indeterminate bar while waiting; ongoing stays false, so the user can dismiss
        // it.
        builder.setProgress(100, 0, true);
        return update(android.R.drawable.stat_sys_download, "等待下载", false, false, runningAction);
    }

    /**
     * 已暂停，点击继续
     */
    DownloadNotification pause() {
        // A max of 0 removes the progress bar.
        builder.setProgress(0, 0, false);
        return update(android.R.drawable.stat_sys_download_done, "已暂停，点击继续下载", false, false, pauseAction);
    }

    /**
     * 下载完成，点击安装
     */
    public DownloadNotification finish() {
        builder.setProgress(0, 0, false);
        return update(android.R.drawable.stat_sys_download_done, "下载完成，点击安装", false, true, finishAction);
    }

    /**
     * 下载失败，点击重试
     */
    DownloadNotification error() {
        builder.setProgress(0, 0, false);
        // With auto-cancel set, tapping to retry also clears the notification.
        return update(android.R.drawable.stat_notify_error, "下载失败，点击重试", false, true, errorAction);
    }

    /**
     * 已下载未安装，点击安装；text 为调用方给出的整句提示
     */
    DownloadNotification notInstalled(String text) {
        builder.setProgress(0, 0, false);
        return update(android.R.drawable.stat_sys_download_done, text, false, true, notInstallAction);
    }

    /**
     * Only setProgress passes ongoing as true, so only a running download cannot be swiped away.
     */
    private DownloadNotification update(int icon, String text, boolean ongoing, boolean autoCancel, String action) {
        builder.setSmallIcon(icon)
                .setContentText(text)
                .setOngoing(ongoing)
                .setAutoCancel(autoCancel)
                .setContentIntent(actionIntent(action));
        return this;
    }

    private PendingIntent actionIntent(String action) {
        Context context = AppContext.getContext();
        Intent intent = new Intent(action);
        // Limiting the broadcast to this app's package means only receivers inside the app get the
        // tap.
        intent.setPackage(context.getPackageName());
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("name", appName);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching intent; FLAG_IMMUTABLE
        // exists from API 23 and is added there.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The notification id doubles as the request code, so each download gets its own
        // PendingIntent; two downloads sharing an id would overwrite each other's extras.
        return PendingIntent.getBroadcast(context, notificationId, intent, flags);
    }
}
