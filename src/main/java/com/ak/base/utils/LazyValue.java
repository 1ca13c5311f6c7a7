/*
 * Builds its value on the first get using double-checked locking on a volatile field; a null
 * result is built again on the next call.
 */
package com.ak.base.utils;

public abstract class LazyValue<T> {
    private volatile T value;

    protected abstract T create();

    public final T get() {
        if(value == null) {
            synchronized(this) {
                if(value == null) {
                    value = create();
                }
            }
        }
        return value;
    }
}
