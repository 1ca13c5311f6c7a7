/*
 * ThreadPoolExecutor that renames each worker thread from the task it is about to run. When the
 * TORCH tag is loggable at DEBUG, it also logs each task's start and end with its duration.
 * beforeExecute stores a start time in a per-thread slot; afterExecute runs on the same worker
 * thread, reads that slot and clears it. terminated reports the mean duration over the tasks
 * counted. The counters are atomic because afterExecute runs at the same time on many workers.
 */
package com.ak.thread;

import android.text.TextUtils;
import android.util.Log;

import com.ak.pool.PriorityRunnable;

import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

/**
 * 线程池
 */
public final class LoggingThreadPoolExecutor extends ThreadPoolExecutor {

    private final ThreadLocal<Long> startTimes = new ThreadLocal<>();

    private final Logger logger = Logger.getLogger("TORCH");

    private final AtomicLong completedCount = new AtomicLong();

    private final AtomicLong totalElapsedMillis = new AtomicLong();

    public LoggingThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                     TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    @Override
    protected final void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        // Naming follows this order: PriorityRunnable, then NamedCallable, then a NamedRunnable
        // with a non-empty name. Any other task keeps the thread's current name, which may be one
        // set by an earlier task.
        if (r instanceof PriorityRunnable) {
            // 线程命名
            String name = ((PriorityRunnable) r).resolveName();
            t.setName(name);
        } else if (r instanceof NamedCallable) {
            // Callable类
            String name = ((NamedCallable) r).resolveName();
            t.setName(name);
            // Runnable类
        } else if (r instanceof NamedRunnable && !TextUtils.isEmpty(((NamedRunnable) r).getThreadName())) {
            t.setName(((NamedRunnable) r).getThreadName());
        }
        // 是否可记录
        if (Log.isLoggable("TORCH", Log.DEBUG)) {
            logger.info(String.format(Locale.getDefault(),
                    "Thread %s: start %s p: %s", t, r, t.getPriority()));
            // The start time is stored only when debug logging is on, matching the check in
            // afterExecute.
            startTimes.set(System.currentTimeMillis());
        }
    }

    @Override
    protected final void afterExecute(Runnable r, Throwable t) {
        try {
            // 日志操作
            if (Log.isLoggable("TORCH", Log.DEBUG)) {
                // Wall-clock milliseconds: for example, start 1000 and end 1250 add 250 to the
                // total and 1 to the count.
                long elapsed = System.currentTimeMillis() - startTimes.get();
                completedCount.incrementAndGet();
                totalElapsedMillis.addAndGet(elapsed);
                logger.info(String.format(Locale.getDefault(),
                        "Thread %s: end %s, time=%dms", Thread.currentThread(), r, elapsed)
                );
                startTimes.remove();
            }
        } finally {
            // Calling super in finally keeps the base hook running even if logging throws.
            super.afterExecute(r, t);
        }
    }

    @Override
    protected final void terminated() {
        try {
            if (Log.isLoggable("TORCH", Log.DEBUG)) {
                long count = completedCount.get();
                // With no counted tasks the mean is 0 instead of a division by zero; a 900 total
                // over 3 tasks gives 300.
                logger.info(String.format(Locale.getDefault(), "Terminated: avg time=%dns",
                        count == 0 ? 0L : totalElapsedMillis.get() / count));
            }
        } finally {
            super.terminated();
        }
    }
}
