/*
 * Mutable settings read by DefaultPoolRegistry.addPool to build a pool. Defaults are 5 core
 * threads, 30 maximum and 1000 ms keep-alive. The name, work queue and thread factory start null
 * and must be set first, because the registry's map lookup rejects a null name and the pool
 * constructor rejects a null queue or factory.
 */
package com.ak.pool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;

/**
 * 自定义线程池配置
 */
public final class PoolConfig {

    /**
     * 线程池名字
     */
    private String name;

    /**
     * 核心线程数
     */
    private int coreSize = 5;

    /**
     * 最大线程数
     */
    private int maxSize = 30;

    /**
     * 线程池中一个空闲线程的存活时间为1s
     */
    private long keepAliveMillis = 1000;

    /**
     * BlockingQueue可以安全地将对象从一个任务传到另一个任务
     * 常用于生产者-消费者场景，往往只能容纳有限数量的元素
     */
    private BlockingQueue<Runnable> workQueue;

    /**
     * Creates each worker thread for the pool; there is no default.
     */
    private ThreadFactory threadFactory;

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final int getCoreSize() {
        return coreSize;
    }

    /**
     * With zero core threads the pool starts threads only when the queue refuses a task, or one
     * when the pool has none.
     */
    public final void clearCoreSize() {
        this.coreSize = 0;
    }

    public final int getMaxSize() {
        return maxSize;
    }

    /**
     * Integer.MAX_VALUE removes the thread cap; with a queue that refuses tasks, every busy moment
     * can add a thread.
     */
    public final void useUnboundedMaxSize() {
        this.maxSize = Integer.MAX_VALUE;
    }

    public final long getKeepAliveMillis() {
        return keepAliveMillis;
    }

    /**
     * Sets keep-alive to 60000 ms, one minute, not back to the 1000 ms default.
     */
    public final void resetKeepAlive() {
        this.keepAliveMillis = 60000;
    }

    public final BlockingQueue<Runnable> getWorkQueue() {
        return workQueue;
    }

    public final void setWorkQueue(BlockingQueue<Runnable> workQueue) {
        this.workQueue = workQueue;
    }

    public final ThreadFactory getThreadFactory() {
        return threadFactory;
    }

    public final void setThreadFactory(ThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
    }

}
