/*
 * Hourly task, first run one minute after start, that asks TorchDownloader to restore
 * notifications for apps downloaded but not yet installed.
 */
package com.ak.torch.core.uninstall;

import com.ak.base.schedule.ScheduledTask;
import com.ak.base.schedule.TaskScheduler;
import com.ak.torch.download.extend.TorchDownloader;

/**
 * 每小时检查已下载未安装的应用，超过设定时长的重新提醒安装
 */
public final class UninstallMonitor extends ScheduledTask {

    private UninstallMonitor() {
        setPeriod(60 * 60 * 1000L);
        setDelay(60 * 1000L);
        setRepeatCount(0);
    }

    public static void start() {
        // 创建下载器，开始监听安装事件
        TorchDownloader.getInstance();
        // Each call schedules another task; nothing here prevents duplicates.
        TaskScheduler.getInstance().schedule2(new UninstallMonitor());
    }

    @Override
    protected void execute() {
        TorchDownloader.getInstance().restorePendingNotifications();
    }
}
