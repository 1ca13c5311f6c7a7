/*
 * Submits a Callable through Task.callOnUi and returns the resulting Task.
 */
package com.ak.executor.task;

import com.ak.executor2.Task;

import java.util.concurrent.Callable;

/**
 * 在UI线程执行回调，即 Task.callOnUi
 */
public final class TaskRunner {

    public static <T> Task<T> submit(Callable<T> callable) {
        return Task.callOnUi(callable);
    }
}
