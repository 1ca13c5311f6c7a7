/*
 * Supplies the Android-side executors: a pool factory that ExecutorHolder uses on Android
 * runtimes, and a singleton executor that posts work to the main thread's Looper. Pool sizes
 * derive from the processor count. The pool hands tasks straight to threads through a
 * SynchronousQueue and buffers nothing, so once maximumPoolSize threads are busy a further
 * submission is refused by the default abort policy.
 */
package com.ak.executor2;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ak.thread.LoggingThreadPoolExecutor;
import com.ak.threading.thread.WorkerThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 提供线程池
 */
public final class ExecutorProvider {

    private static final ExecutorProvider instance = new ExecutorProvider();
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Example: with 4 processors the pool keeps up to 5 core threads and grows to at most 9.
     */
    private static final int corePoolSize = cpuCount + 1;
    private static final int maximumPoolSize = cpuCount * 2 + 1;
    private final Executor mainExecutor;

    private ExecutorProvider() {
        mainExecutor = new MainThreadExecutor();
    }

    /**
     * 创建线程池
     */
    public static ExecutorService newBackgroundExecutor() {
        // Threads above the core size end after 1 second idle; each call returns a new, separate
        // pool.
        ExecutorService executorService = new LoggingThreadPoolExecutor(corePoolSize, maximumPoolSize, 1, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new WorkerThreadFactory());
        // allowCoreThreadTimeOut exists from API 9 on; with it even core threads end after 1
        // second idle, so an idle pool can shrink to zero threads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            ((ThreadPoolExecutor) executorService).allowCoreThreadTimeOut(true);
        }
        return executorService;
    }

    public static Executor getMainExecutor() {
        return instance.mainExecutor;
    }

    private static final class MainThreadExecutor implements Executor {

        private final Handler handler = new Handler(Looper.getMainLooper());

        private MainThreadExecutor() {
        }

        @Override
        public final void execute(Runnable command) {
            // post only queues the command on the main Looper and returns at once; it runs later,
            // after messages already queued.
            handler.post(command);
        }
    }

}
