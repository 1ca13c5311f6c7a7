/*
 * Callback contract for download, notification, network and install events on ad tasks.
 * ApkDownloadHandler implements it for tracking, listener callbacks and installs, and
 * NotificationHandler implements it for the notification bar and for pausing and resuming on
 * network changes.
 */
package com.ak.torch.download.extend;

import android.support.annotation.NonNull;

import com.ak.download.DownloadMessage;
import com.ak.download.model.DownloadTaskInfo;
import com.ak.torch.base.c.BaseAd;

import java.util.concurrent.ConcurrentHashMap;

public interface DownloadListener2 {

    /**
     * 下载事件，比如下载中，下载完成
     */
    void onDownloadEvent(DownloadMessage msg, @NonNull BaseAd adTask);

    /**
     * 通知类事件处理回调
     */
    void onNotificationAction(String action, int id, String message, DownloadTaskInfo dti, @NonNull BaseAd adTask);

    /**
     * 网络变化回调
     */
    void onNetworkChanged(boolean available, ConcurrentHashMap<Integer, DownloadTaskInfo> downTasks);

    /**
     * 安装完成回调
     */
    void onPackageInstalled(@NonNull String packageName, ConcurrentHashMap<Integer, DownloadTaskInfo> downTasks);

}
