/*
 * Keeps one DownloadNotification per id and posts it after each state change; synchronizing on
 * this object orders calls from different threads. The last reported percentage is remembered so
 * that running can redraw the bar where it stopped. The first call for an id fixes the title,
 * because later names are ignored once the entry exists.
 */
package com.ak.torch.base.notify;

import android.app.NotificationManager;
import android.content.Context;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 按通知 id 管理下载通知栏；name 为应用名。
 */
public final class DownloadNotificationManager {

    private final Map<Integer, DownloadNotification> notifications = new HashMap<>();
    private final Map<Integer, Integer> progresses = new HashMap<>();

    public synchronized void cancel(int id) {
        notifications.remove(id);
        NotificationManager manager = getManager();
        if (manager != null) {
            manager.cancel(id);
        }
    }

    /**
     * 等待下载
     */
    public synchronized void getOrCreate(int id, String name) {
        show(get(id, name).waiting());
    }

    /**
     * 下载中，点击暂停
     */
    public synchronized void running(int id, String name) {
        // For example, after updateProgress(id, 40, n) and then pause, running redraws at 40%;
        // with no stored value it shows 0%.
        Integer progress = progresses.get(id);
        show(get(id, name).setProgress(progress == null ? 0 : progress));
    }

    /**
     * 已暂停，点击继续
     */
    public synchronized void pause(int id, String name) {
        show(get(id, name).pause());
    }

    public synchronized void updateProgress(int id, int progress, String name) {
        progresses.put(id, progress);
        show(get(id, name).setProgress(progress));
    }

    /**
     * 下载完成，点击安装
     */
    public synchronized void finish(int id, String name) {
        // Clearing the stored percentage means a later running call starts again at 0%.
        progresses.remove(id);
        show(get(id, name).finish());
    }

    /**
     * 下载失败，点击重试
     */
    public synchronized void error(int id, String name) {
        show(get(id, name).error());
    }

    /**
     * 已下载未安装，点击安装
     */
    public synchronized void complete(int id, String text) {
        // The text serves as the notice and, when no entry exists yet, also as the title.
        progresses.remove(id);
        show(get(id, text).notInstalled(text));
    }

    private DownloadNotification get(int id, String name) {
        DownloadNotification notification = notifications.get(id);
        if (notification == null) {
            notification = new DownloadNotification(id, name);
            notifications.put(id, notification);
        }
        return notification;
    }

    private void show(DownloadNotification notification) {
        NotificationManager manager = getManager();
        if (manager == null) {
            return;
        }
        // Build or notify failures are logged rather than thrown, so a notification problem does
        // not reach the caller.
        try {
            manager.notify(notification.getNotificationId(), notification.getBuilder().build());
        } catch (Throwable e) {
            AkLogger.error(e);
        }
    }

    private static NotificationManager getManager() {
        return (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
