/*
 * Runs HttpTask objects on a shared thread pool that has no core threads, no upper bound and a
 * SynchronousQueue. Each submission either reuses an idle thread or starts a new one, and idle
 * threads end after 10 seconds. Submissions are serialized by a lock, and null tasks or rejected
 * submissions are silently dropped.
 */
package com.ak.base.http;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <pre>
 * Http请求线程池。
 * </pre>
 */
public final class HttpExecutor {

    private static HttpExecutor instance;
    private static ThreadPoolExecutor executor;

    public static HttpExecutor getInstance() {
        if(instance == null) {
            instance = new HttpExecutor();
        }
        return instance;
    }    
    private HttpExecutor() {
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 10L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * 提交任务时使用的锁.
     */
    private Object lock = new Object();
    
    /**
     * 将任务提交到线程池中，提交失败时忽略.
     */
    public final void execute(HttpTask task) {
        synchronized (lock) {
            try {
                if(task != null) {
                    executor.execute(task);   
                }
            } catch (Throwable e) {
            }
        }
    } 
}
