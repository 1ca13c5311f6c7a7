/*
 * Hands out ids from one shared atomic counter starting at 1, retrying compare-and-set until it
 * wins and wrapping past 0xFFFFFF back to 1.
 */
package com.ak.base.utils;

import java.util.concurrent.atomic.AtomicInteger;

public final class IdGenerator {
    private static final AtomicInteger counter = new AtomicInteger(1);

    public static int nextId() {
        int id, nextId;

        do {
            id = counter.get();
            nextId = id + 1;
            if (nextId > 0xFFFFFF) {
                nextId = 1;
            }
        } while (!counter.compareAndSet(id, nextId));

        return id;
    }
}
