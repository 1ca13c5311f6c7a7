package com.ak.executor.thread;

import com.ak.threading.thread.WorkerThreadFactory;

/**
 * ThreadPoolManager 线程池的线程工厂
 */
public class DefaultThreadFactory extends WorkerThreadFactory {
}
