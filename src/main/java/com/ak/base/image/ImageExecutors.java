/*
 * Hands image tasks to AsyncTask's shared thread pool, so they share its threads with other
 * AsyncTask work.
 */
package com.ak.base.image;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * 图片下载任务的执行器
 */
final class ImageExecutors {

    static final Executor EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
}
