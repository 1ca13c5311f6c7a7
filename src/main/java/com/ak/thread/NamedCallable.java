/*
 * Callable base with a name and an integer priority. Task.call and the logging executor use
 * resolveName to name worker threads, and compareTo orders by ascending priority. call returns
 * null unless a subclass overrides it.
 */
package com.ak.thread;

import android.text.TextUtils;

import java.util.concurrent.Callable;

public class NamedCallable<T> implements Comparable, Callable<T> {

    private String name;

    private int priority;

    public NamedCallable(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    public final String resolveName() {
        // TextUtils.isEmpty treats null and empty alike; the fallback embeds the name of whichever
        // thread calls this method.
        if (TextUtils.isEmpty(name)) {
            return "cr_by_" + Thread.currentThread().getName();
        }
        return name;
    }

    @Override
    public T call() {
        return null;
    }

    @Override
    public int compareTo(Object another) {
        return priority - ((NamedCallable) another).priority;
    }
}
