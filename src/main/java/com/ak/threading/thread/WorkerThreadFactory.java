/*
 * Creates daemon worker threads whose names carry a number that rises with each thread made.
 */
package com.ak.threading.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台线程池的线程工厂
 */
public class WorkerThreadFactory implements ThreadFactory {

    /**
     * The atomic counter keeps names unique when threads are created concurrently; the first
     * thread gets suffix 1.
     */
    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "aksdk-worker-" + count.getAndIncrement());
        // Daemon threads do not keep the JVM alive on their own.
        thread.setDaemon(true);
        return thread;
    }
}
