/*
 * Builds, once per class load, the shared background pool and an inline executor that Task reads
 * through the static getters. The constructor picks a cached thread pool on a standard JVM, and
 * the bounded pool from ExecutorProvider when the runtime name contains "android". The inline
 * executor runs commands on the calling thread. Once nesting on one thread passes 15, it hands
 * commands to that same background pool, so both executors end up sharing one pool.
 */
package com.ak.executor2;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 创建线程池
 */
final class ExecutorHolder {

    /**
     * 唯一实例,最终会获取ThreadPoolExecutor实例
     */
    private static final ExecutorHolder instance = new ExecutorHolder();
    /**
     * 线程池实例
     */
    private final ExecutorService executorService;
    /**
     * 在当前线程直接执行的执行器
     */
    private final Executor serialExecutor;

    /**
     * 构造方法
     */
    private ExecutorHolder() {
        // 是否为Android SDK
        boolean isAndroidRuntime = false;
        // The property can be absent; a null value leaves isAndroidRuntime false, so the cached
        // pool is used.
        String runtime = System.getProperty("java.runtime.name");
        if (runtime != null) {
            isAndroidRuntime = runtime.toLowerCase(Locale.US).contains("android");
        }
        executorService = !isAndroidRuntime ? Executors.newCachedThreadPool() : ExecutorProvider.newBackgroundExecutor();

        // 可延迟或者定时的线程池
        Executors.newSingleThreadScheduledExecutor();
        serialExecutor = new SerialExecutor();
    }

    public static ExecutorService getExecutorService() {
        return instance.executorService;
    }

    static Executor getSerialExecutor() {
        return instance.serialExecutor;
    }

    /**
     * 在当前线程直接执行任务，嵌套过深时交给线程池
     */
    private static final class SerialExecutor implements Executor {

        /**
         * Per-thread count of execute calls currently on this thread's stack; a missing entry
         * means zero.
         */
        private ThreadLocal<Integer> depth;

        private SerialExecutor() {
            depth = new ThreadLocal<Integer>();
        }

        /**
         * Removing the entry at zero, rather than storing 0, leaves nothing behind in the
         * ThreadLocal of pooled threads.
         */
        private int decrementDepth() {
            Integer value = depth.get();
            if (value == null) {
                value = 0;
            }
            value--;
            if (value == 0) {
                depth.remove();
            } else {
                depth.set(value);
            }
            return value;
        }

        @Override
        public final void execute(Runnable command) {
            Integer value = depth.get();
            if (value == null) {
                value = 0;
            }
            // Example: the 16th nested execute on one thread sees value 16 and goes to the pool,
            // which runs it on another thread's fresh stack instead of growing this one.
            value++;
            depth.set(value);
            try {
                // 线程执行深度不能超过 15 ，超过 15 采用线程池调度
                if (value <= 15) {
                    command.run();
                } else {
                    ExecutorHolder.getExecutorService().execute(command);
                }
            } finally {
                // In finally so the count drops even when the command throws or the pool rejects
                // it.
                decrementDepth();
            }
        }
    }

}
