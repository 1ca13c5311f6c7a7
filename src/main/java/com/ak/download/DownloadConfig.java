/*
 * Holds download settings in static fields. init sets the database name and default tag, which
 * stay null until it runs, while maxConcurrent can be changed directly.
 */
package com.ak.download;

/**
 * 下载模块配置，init需在第一次DownloadManager.getInstance()之前调用
 */
public final class DownloadConfig {

    /**
     * 临时文件后缀
     */
    public static final String TEMP_FILE_SUFFIX = ".tmp";
    /**
     * 两次进度通知之间的最小百分比
     */
    public static final int PROGRESS_STEP = 1;
    /**
     * 同时下载的任务数
     */
    public static int maxConcurrent = 3;
    public static String databaseName;
    public static String defaultTag;

    public static void init(String databaseName, String defaultTag) {
        DownloadConfig.databaseName = databaseName;
        DownloadConfig.defaultTag = defaultTag;
    }
}
