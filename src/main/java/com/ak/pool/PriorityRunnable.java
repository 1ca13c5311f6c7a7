/*
 * Runnable base with a name and an integer priority; compareTo orders by ascending priority, and
 * LoggingThreadPoolExecutor renames the worker thread from resolveName.
 */
package com.ak.pool;

public class PriorityRunnable implements Comparable, Runnable {

    private String name;
    private int priority;

    public PriorityRunnable(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    @Override
    public void run() {
    }

    public final String resolveName() {
        if (name == null || name.isEmpty()) {
            // A null or empty name falls back to the name of the thread calling this method.
            return "cr_by_" + Thread.currentThread().getName();
        }
        return name;
    }

    @Override
    public int compareTo(Object another) {
        return priority - ((PriorityRunnable) another).priority;
    }
}
