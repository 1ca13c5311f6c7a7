/*
 * Scheduled with a five-second delay to drop expired entries from AdCache; the name and 24-hour
 * interval passed to SingleRunTask decide how often onRun actually runs.
 */
package com.ak.torch.core.task;

import com.ak.base.schedule.SingleRunTask;
import com.ak.base.schedule.TaskScheduler;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.core.cache.AdCache;

/**
 * 每天清理一次过期的广告缓存，未过期的载入缓存池
 */
public final class CacheCleanTask extends SingleRunTask {

    private CacheCleanTask() {
        super("cache_clean", 24 * 60 * 60 * 1000L);
        setDelay(5 * 1000L);
    }

    public static void schedule() {
        TaskScheduler.getInstance().schedule2(new CacheCleanTask());
    }

    @Override
    protected void onRun() {
        AdCache.getInstance().cleanExpired();
    }

    @Override
    protected String getBaseDir() {
        return StoragePaths.getSingleDir();
    }
}
