package com.ak.executor.thread;

/**
 * ThreadPoolManager 的配置，目前没有配置项
 */
public class ThreadConfig {
}
