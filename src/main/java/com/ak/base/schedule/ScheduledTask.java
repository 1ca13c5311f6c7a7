/*
 * Base for runnables that TaskScheduler runs, carrying the delay, period and repeat count it
 * schedules by and the id it keys the future under; run counts executions and cancels itself once
 * the count is used up.
 */
package com.ak.base.schedule;

import com.ak.base.utils.DeviceInfo;

/**
 * 任务
 */

public abstract class ScheduledTask implements Runnable {

    /**
     * 任务ID
     */
    private String taskId;
    /**
     * 任务执行周期
     */
    private long period = 0;

    public final long getPeriod() {
        return period;
    }

    public final String getTaskId() {
        return taskId;
    }

    public final long getDelay() {
        return delay;
    }

    public final int getRepeatCount() {
        return repeatCount;
    }

    /**
     * 执行任务
     */
    protected abstract void execute();

    protected int repeatCount = 1;// 执行次数  1执行1次 >1执行指定次数 <=0无限次

    public ScheduledTask() {
        taskId = DeviceInfo.getUuid();
    }

    public final void setPeriod(long period) {
        this.period = period;
    }

    private long delay = 0;

    public final void setDelay(long delay) {
        this.delay = delay;
    }

    public final void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    @Override
    public void run() {
        // With repeatCount 3, runs one to three call execute; the fourth finds runCount 4 above 3,
        // cancels and resets. Counts of 0 or less skip this and run until cancelled.
        if (repeatCount > 0) {
            runCount++;
            if (runCount > repeatCount) {// 已经达到重复执行次数 移除任务
                TaskScheduler.getInstance().cancel2(this);
                runCount = 0;
                return;
            }
        }

        execute();

        // A single-run task is scheduled one-shot, so cancelling after execute only drops its
        // scheduler entry.
        if (repeatCount == 1) {// 只执行一次 执行后移除任务
            TaskScheduler.getInstance().cancel2(this);
        }
    }

    private int runCount = 0; // 已执行次数
}
