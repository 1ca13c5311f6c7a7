/*
 * Shared scheduler that runs ScheduledTask instances on a four-thread ScheduledThreadPoolExecutor
 * and keeps each task's future by task id for later cancelling. schedule2 picks one-shot or
 * fixed-rate scheduling from the repeat count, and cancel2 is also called by tasks themselves when
 * their count is used up.
 */
package com.ak.base.schedule;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务调度器
 */
public class TaskScheduler {
    private static TaskScheduler instance;
    private ScheduledThreadPoolExecutor executor;
    private ConcurrentHashMap<String, ScheduledFuture<?>> pendingFutures;

    public static TaskScheduler getInstance() {
        if (instance == null) {
            synchronized (TaskScheduler.class) {
                if (instance == null) {
                    instance = new TaskScheduler();
                }
            }
        }
        return instance;

    }

    @SuppressWarnings("NullableProblems")
    private TaskScheduler() {
        try {
            // If the pool cannot be built here, getExecutor builds it on first use.
            executor = new ScheduledThreadPoolExecutor(4);
        } catch (Throwable e) {
        }
        pendingFutures = new ConcurrentHashMap<>(8);

    }

    /**
     * 周期执行函数
     *
     * @param task 需要进行周期处理的任务
     */
    public final void schedule2(ScheduledTask task) {
        if (task == null) {
            return;
        }
        try {
            ScheduledFuture<?> future;

            // Any repeat count other than 1, including unlimited ones, uses fixed-rate scheduling;
            // a period of 0 or less makes scheduleAtFixedRate throw, which the catch swallows,
            // leaving the task unscheduled.
            if (task.getRepeatCount() == 1) {
                future = getExecutor().schedule(task, task.getDelay(),
                        TimeUnit.MILLISECONDS);
            } else {
                future = getExecutor().scheduleAtFixedRate(task, task.getDelay(), task.getPeriod(),
                        TimeUnit.MILLISECONDS);
            }
            // Scheduling the same task again replaces its entry and cancels the previous future,
            // so cancel2 reaches the only one left.
            ScheduledFuture<?> previous = pendingFutures.put(task.getTaskId(), future);
            if (previous != null) {
                previous.cancel(false);
            }
        } catch (Throwable e) {
        }
    }

    private ScheduledThreadPoolExecutor getExecutor() {
        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(4);
        }
        return executor;
    }

    /**
     * 取消周期调度
     */
    public final void cancel2(ScheduledTask task) {
        // cancel(true) may interrupt a run in progress, including the task's own run when it
        // cancels itself.
        if (task == null || !pendingFutures.containsKey(task.getTaskId())) {
            return;
        }
        pendingFutures.get(task.getTaskId()).cancel(true);
        pendingFutures.remove(task.getTaskId());
    }
}
