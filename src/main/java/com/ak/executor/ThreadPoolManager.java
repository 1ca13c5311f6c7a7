/*
 * Gives the application one shared background executor, registered under the name
 * "executor_background_lib". The singleton's constructor builds a pool config with no core
 * threads, an unbounded maximum, a SynchronousQueue and the default thread factory, then adds it
 * to a registry. execute2 later looks that pool up by the same name and hands it the task.
 */
package com.ak.executor;

import com.ak.pool.DefaultPoolRegistry;
import com.ak.pool.PoolConfig;
import com.ak.pool.PoolRegistry;
import com.ak.pool.PriorityRunnable;
import com.ak.executor.thread.DefaultThreadFactory;
import com.ak.executor.thread.ThreadConfig;

import java.util.concurrent.SynchronousQueue;

/**
 * 一个应用共用一套线程池
 */
public class ThreadPoolManager {

    private ThreadConfig config;

    /**
     * Initialized before the constructor body runs, so the registry already exists when
     * ExecutorSetup adds the pool.
     */
    private PoolRegistry executorProvider = new DefaultPoolRegistry();  // 线程池管理器

    private ExecutorSetup initializer; // 线程池创建管理

    private static ThreadPoolManager instance;

    /**
     * 单例对象
     *
     * @return 返回单例对象
     */
    public static ThreadPoolManager getInstance() {
        // Double-checked: only a caller that still sees null inside the class lock creates the
        // instance.
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    private ThreadPoolManager() {
        initializer = new ExecutorSetup();
        initializer.configure();
    }

    public final void execute2(PriorityRunnable task) {
        // The name must match the one registered in configure.
        executorProvider.getExecutor("executor_background_lib").execute(task);
    }

    public final void setConfig(ThreadConfig config) {
        this.config = config;
    }

    public final ThreadConfig getConfig() {
        return config;
    }

    private final class ExecutorSetup {

        public final void configure() {
            try {
                PoolConfig config = new PoolConfig();
                config.setName("executor_background_lib");
                config.clearCoreSize();
                config.useUnboundedMaxSize();
                config.resetKeepAlive();
                config.setThreadFactory(new DefaultThreadFactory());
                // A SynchronousQueue holds no tasks; each submitted task must be taken by a thread
                // at once.
                config.setWorkQueue(new SynchronousQueue<Runnable>());
                executorProvider.addPool(config);
            } catch (Throwable ignore) {
                // Silently fail, will leave an unconfigured ExecutorService.
            }
        }
    }

}
