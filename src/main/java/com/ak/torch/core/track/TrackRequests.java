/*
 * Builds one HttpRequest from the given options and hands it to the shared HttpExecutor; the
 * callback receives the outcome.
 */
package com.ak.torch.core.track;

import com.ak.base.http.HttpCallback;
import com.ak.base.http.HttpExecutor;
import com.ak.base.http.HttpGetTask;
import com.ak.base.http.HttpPostTask;
import com.ak.base.http.HttpRequest;
import com.ak.base.http.HttpTask;

/**
 * 发送打点请求
 */
public final class TrackRequests {

    /**
     * @param post    true 用 POST 发送 params，否则 GET
     * @param gzip    是否压缩请求体
     * @param retry   失败时是否重试一次
     * @param tag     线程名，空串用默认名
     */
    public static void buildAndSend(String url, String params, boolean post, boolean gzip, boolean retry, String tag, HttpCallback callback) {
        HttpRequest request = new HttpRequest(url, params);
        request.setThreadName(tag);
        request.setGzipBody(gzip);
        if (retry) {
            request.enableRetry();
        }
        // Both task kinds get the same request, so params is passed for a GET as well.
        HttpTask task = post ? new HttpPostTask(request) : new HttpGetTask(request);
        task.setListener(callback);
        // Returns at once; the request runs on the executor.
        HttpExecutor.getInstance().execute(task);
    }
}
