/*
 * Schedules repeated offline splash fetches for one ad space. start() schedules the first task
 * once, each run reschedules itself through schedule(), and cancel() replaces the pending task
 * with one due in 30 seconds. The polling interval and the delay come from the space's
 * SplashConfig, which is kept in config and also read by the running task.
 */
package com.ak.torch.plak.offline;

import com.ak.base.log.AkLogger;
import com.ak.base.schedule.SingleRunTask;
import com.ak.base.schedule.TaskScheduler;
import com.ak.torch.base.util.SpaceParams;
import com.ak.torch.shell.base.TorchAdSpace;

/**
 * 离线开屏管理器
 */
public final class OfflineSplashManager {

    TorchAdSpace adSpace;
    private SingleRunTask task;
    SplashConfigStore.SplashConfig config;
    private boolean started = false;
    /**
     * Checked when an offline ad is saved, to decide whether resources are downloaded. It is
     * updated on every start() call, including the later ones.
     */
    public boolean offlineEnabled = true;

    public OfflineSplashManager(TorchAdSpace adSpace) {
        this.adSpace = adSpace;
    }

    public final void start(boolean offlineEnabled) {
        this.offlineEnabled = offlineEnabled;
        // Only the first call schedules a task; later calls just change offlineEnabled.
        if (!started) {
            started = true;
            schedule(false, false);
        }
    }

    /**
     * 取消当前离线开屏任务，并立即重新调度
     */
    public final void cancel() {
        // Does nothing before start(). After it, the pending task is cancelled and replaced by one
        // created with lastRequestEnabled true.
        if (started) {
            // 取消老任务
            if (null != task) {
                TaskScheduler.getInstance().cancel2(task);
            }
            // 启动新任务
            schedule(true, true);
            AkLogger.debug("immediateOffline");
        }
    }

    final void schedule(boolean immediate, boolean lastRequestEnabled) {
        // The store returns one shared instance per formatted id, so settings saved by earlier
        // runs are seen here.
        config = SplashConfigStore.getInstance().getConfig(SpaceParams.format(adSpace.getmAdSpaceId(), "^ag{1}"));
        long interval = config.resolveFileName();
        task = new OfflineSplashTask(this, "offlineSplash_" + adSpace.getmAdSpaceId(), interval, lastRequestEnabled);
        if (immediate) {
            // An immediate reschedule waits 30 seconds; otherwise the delay comes from the last
            // request time and the polling start.
            task.setDelay(30 * 1000);
        } else {
            task.setDelay(config.getNextRequestDelay());
        }
        AkLogger.debug("of_task_" + adSpace.getmAdSpaceId() + "_interval:" + interval + "  delat:" + task.getDelay());
        TaskScheduler.getInstance().schedule2(task);
    }
}
