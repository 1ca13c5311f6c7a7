/*
 * Keeps named thread pools built from PoolConfig values and returns them by name. addPool and
 * getExecutor both synchronize on the class object, so the check-then-put in addPool is atomic
 * across every registry instance, not just one. Each pool is a LoggingThreadPoolExecutor with
 * keep-alive in milliseconds and core-thread timeout enabled, so idle pools shrink to zero
 * threads.
 */
package com.ak.pool;

import android.text.TextUtils;

import com.ak.thread.LoggingThreadPoolExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DefaultPoolRegistry implements PoolRegistry {

    /**
     * Keyed by pool name; entries are only ever added, never replaced or removed.
     */
    private Map<String, ThreadPoolExecutor> pools;

    public DefaultPoolRegistry() {
        pools = new ConcurrentHashMap<>();
    }

    @Override
    public final boolean addPool(PoolConfig config) {
        synchronized (DefaultPoolRegistry.class) {
            ThreadPoolExecutor pool;
            try {
                // A duplicate name returns false and keeps the existing pool untouched.
                if (pools.containsKey(config.getName())) {
                    return false;
                }
                // Bad settings are swallowed and reported as false. Examples are negative sizes, a
                // maximum below the core size, a null queue or factory, or a null name (the
                // containsKey lookup throws).
                pool = new LoggingThreadPoolExecutor(config.getCoreSize(), config.getMaxSize(), config.getKeepAliveMillis(),
                        TimeUnit.MILLISECONDS, config.getWorkQueue(), config.getThreadFactory());

                // With core timeout on, keep-alive must be positive or ThreadPoolExecutor throws;
                // the catch below also turns that into false.
                pool.allowCoreThreadTimeOut(true);
                pools.put(config.getName(), pool);
                return true;
            } catch (Throwable e) {
                return false;
            }
        }
    }

    @Override
    public final ExecutorService getExecutor(String name) {
        synchronized (DefaultPoolRegistry.class) {
            // A null, empty or unknown name throws IllegalArgumentException instead of returning
            // null.
            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("线程池名字为空");
            }
            ThreadPoolExecutor threadPoolExecutor = pools.get(name);
            if (threadPoolExecutor == null) {
                throw new IllegalArgumentException("线程池：" + name + ",不存在");
            }
            return threadPoolExecutor;
        }
    }
}
