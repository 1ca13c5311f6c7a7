/*
 * Keeps executors under names: a pool is added from a config, then looked up by name.
 */
package com.ak.pool;

import java.util.concurrent.ExecutorService;

/**
 * 命名线程池注册表
 */
public interface PoolRegistry {

    /**
     * 名称已存在或创建失败时返回false
     */
    boolean addPool(PoolConfig config);

    ExecutorService getExecutor(String name);
}
