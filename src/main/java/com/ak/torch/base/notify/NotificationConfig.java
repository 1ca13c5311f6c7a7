/*
 * Rewrites the shared action and channel strings in DownloadNotification from a prefix, creates
 * the channel on Android 8 and later, and registers the actions with the observer. Run it before
 * any DownloadNotification is constructed, since each builder reads the channel id only once.
 */
package com.ak.torch.base.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;
import com.ak.base.receiver.ConnectivityObserver;

/**
 * 下载通知栏配置：按前缀定下按钮广播的 action 与通知渠道，并把这些 action 注册到 ConnectivityObserver，
 * 使 TorchDownloader 能收到通知栏的点击。
 */
public final class NotificationConfig {

    public static void configure(String prefix) {
        Context context = AppContext.getContext();
        // For example, package a.b with prefix p gives actions such as
        // a.b.p.download.notification.error and the channel p_download.
        String base = context.getPackageName() + "." + prefix + ".download.notification.";
        DownloadNotification.errorAction = base + "error";
        DownloadNotification.finishAction = base + "finish";
        DownloadNotification.pauseAction = base + "pause";
        DownloadNotification.runningAction = base + "running";
        DownloadNotification.notInstallAction = base + "notinstall";
        DownloadNotification.channelId = prefix + "_download";

        if (Build.VERSION.SDK_INT >= 26) {
            try {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Low importance so download updates appear without sound; a failure here is
                // logged and action registration still runs.
                NotificationChannel channel = new NotificationChannel(DownloadNotification.channelId, "下载", NotificationManager.IMPORTANCE_LOW);
                manager.createNotificationChannel(channel);
            } catch (Throwable e) {
                AkLogger.error(e);
            }
        }

        ConnectivityObserver observer = ConnectivityObserver.getInstance();
        observer.registerAction(DownloadNotification.errorAction);
        observer.registerAction(DownloadNotification.finishAction);
        observer.registerAction(DownloadNotification.pauseAction);
        observer.registerAction(DownloadNotification.runningAction);
        observer.registerAction(DownloadNotification.notInstallAction);
    }
}
