/*
 * Runnable base carrying an optional thread name that LoggingThreadPoolExecutor applies to the
 * worker before running the task.
 */
package com.ak.thread;

import android.text.TextUtils;

/**
 * Runnable类
 */
public class NamedRunnable implements Runnable {

    private String threadName;

    public NamedRunnable(String name) {
        // Example: the name io gives aksdk-io-thread, while a null or empty name leaves threadName
        // null, so the executor keeps the thread's name.
        if (!TextUtils.isEmpty(name)) {
            threadName = "aksdk-" + name + "-thread";
        }
    }

    public final String getThreadName() {
        return threadName;
    }

    @Override
    public void run() {
        // This executable is empty.
    }
}
