/*
 * Holds one download task as a plain mutable object whose fields match the downloadTask columns
 * one to one. needRestart is the only field without a setter. The constructor sets every string to
 * "", numbers to 0 and taskId to -1, so a fresh object carries no nulls until a setter stores one.
 * Setters return the same object so a row can be mapped in one chained expression. setFileName is
 * the only setter that changes the value it is given.
 */
package com.ak.download.model;

import com.ak.base.utils.StringUtils;

/**
 * 下载实体类
 */
public final class DownloadTaskInfo {

    /**
     * Stays -1 until setTaskId stores the SQLite-assigned id. The dao never writes this field, so
     * it is only filled through queryTask.
     */
    private int taskId;//主键
    private String markId;
    private String url;
    private String mimeType;
    private String fileName;
    private String filePath;
    private long fileSize;
    private long startTime;
    private long finishTime;
    private int status;
    /**
     * Defaults to true and has no setter, so the dao's mapper always writes 1 for need_restart.
     */
    private boolean needRestart;
    private String packageName;
    private String extra;
    private String extra2;
    private String extra3;
    private String extra4;
    private String extra5;
    /**
     * The dao finds and updates rows by this value, so two tasks with the same key collide: the
     * second saveTask is refused.
     */
    private String key;
    private String tag;
    /**
     * Stored as given; no format check is made here.
     */
    private String appMd5;//应用的Md5码

    /**
     * Empty strings instead of null mean ContentValues writes "" rather than NULL for fields a
     * caller never set.
     */
    public DownloadTaskInfo() {
        url = "";
        markId = "";
        taskId = -1;
        mimeType = "";
        fileName = "";
        filePath = "";
        fileSize = 0;
        startTime = 0;
        finishTime = 0;
        status = 0;
        needRestart = true;
        packageName = "";
        extra = "";
        extra2 = "";
        extra3 = "";
        extra4 = "";
        extra5 = "";
        key = "";
        tag = "";
        appMd5 = "";
    }

    public final DownloadTaskInfo setTaskId(int taskId) {
        this.taskId = taskId;
        return this;
    }

    public final DownloadTaskInfo setMarkId(String markId) {
        this.markId = markId;
        return this;
    }

    public final DownloadTaskInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    public final DownloadTaskInfo setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public final DownloadTaskInfo setFileName(String fileName) {
        // The .apk test runs on the output of replaceIllegalChars, not on the raw argument. Only
        // names ending in .apk after that step go through urlDecodeRecursive; all others are
        // stored as that first step returns them.
        String cleanedFileName = StringUtils.replaceIllegalChars(fileName);
        if (cleanedFileName.endsWith(".apk")) {
            cleanedFileName = StringUtils.urlDecodeRecursive(cleanedFileName);
        }
        // The decoded result is stored without another replaceIllegalChars pass.
        this.fileName = cleanedFileName;
        return this;
    }

    public final DownloadTaskInfo setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public final DownloadTaskInfo setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public final DownloadTaskInfo setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public final DownloadTaskInfo setFinishTime(long finishTime) {
        this.finishTime = finishTime;
        return this;
    }

    public final DownloadTaskInfo setStatus(int status) {
        this.status = status;
        return this;
    }

    public final DownloadTaskInfo setPackageName(String mPackageName) {
        this.packageName = mPackageName;
        return this;
    }

    public final DownloadTaskInfo setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public final int getTaskId() {
        return taskId;
    }

    public final String getMarkId() {
        return markId;
    }

    public final String getUrl() {
        return url;
    }

    public final String getMimeType() {
        return mimeType;
    }

    public final String getFileName() {
        return fileName;
    }

    public final String getFilePath() {
        return filePath;
    }

    public final long getFileSize() {
        return fileSize;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final long getFinishTime() {
        return finishTime;
    }

    public final int getStatus() {
        return status;
    }

    /**
     * Read by the dao's column mapper for the need_restart column.
     */
    public final boolean isNeedRestart() {
        return needRestart;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getExtra() {
        return extra;
    }

    public final String getTag() {
        return tag;
    }

    public final DownloadTaskInfo setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public final String getExtra2() {
        return extra2;
    }

    public final DownloadTaskInfo setExtra2(String extra2) {
        this.extra2 = extra2;
        return this;
    }

    public final String getExtra3() {
        return extra3;
    }

    public final DownloadTaskInfo setExtra3(String extra3) {
        this.extra3 = extra3;
        return this;
    }

    public final String getExtra4() {
        return extra4;
    }

    public final DownloadTaskInfo setExtra4(String extra4) {
        this.extra4 = extra4;
        return this;
    }

    public final String getExtra5() {
        return extra5;
    }

    public final DownloadTaskInfo setExtra5(String extra5) {
        this.extra5 = extra5;
        return this;
    }

    /**
     * Read by saveTask and updateTask for the key lookup, and written as the key column.
     */
    public final String getKey() {
        return key;
    }

    public final DownloadTaskInfo setKey(String key) {
        this.key = key;
        return this;
    }

    public final String getAppMd5() {
        return appMd5;
    }

    public final DownloadTaskInfo setAppMd5(String md5) {
        this.appMd5 = md5;
        return this;
    }

    @Override
    public final String toString() {
        // Lists every field for logging. The labels use an m prefix and mReStart for needRestart,
        // so they differ from the field and column names.
        return "AKDownloadTaskInfo{"
                + "mTaskId=" + taskId
                + ", mMarkId='" + markId + '\''
                + ", mUrl='" + url + '\''
                + ", mMimeType='" + mimeType + '\''
                + ", mFileName='" + fileName + '\''
                + ", mFilePath='" + filePath + '\''
                + ", mFileSize=" + fileSize
                + ", mStartTime=" + startTime
                + ", mFinishTime=" + finishTime
                + ", mStatus=" + status
                + ", mReStart=" + needRestart
                + ", mPackageName='" + packageName + '\''
                + ", mExtra='" + extra + '\''
                + ", mExtra2='" + extra2 + '\''
                + ", mExtra3='" + extra3 + '\''
                + ", mExtra4='" + extra4 + '\''
                + ", mExtra5='" + extra5 + '\''
                + ", mKey='" + key + '\''
                + ", mTag='" + tag + '\''
                + ", mAppMD5='" + appMd5 + '\''
                + '}';
    }
}
