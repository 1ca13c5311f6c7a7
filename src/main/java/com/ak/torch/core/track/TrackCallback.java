/*
 * HTTP listener for tracking requests that hands a request to LogCacheManager for later reupload,
 * unless the cloud switch log_retry is off; the switch counts as on when it is unset.
 */
package com.ak.torch.core.track;

import com.ak.base.http.HttpCallback;
import com.ak.base.http.HttpTask;
import com.ak.base.utils.NetworkUtils;
import com.ak.torch.core.task.cloud.SwitchCache;
import com.ak.torch.core.track.reupload.LogCacheManager;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 打点请求的回调：未成功的请求存入日志缓存，由 LogReuploadTask 重新上传
 */
public class TrackCallback implements HttpCallback {

    @Override
    public void onData(int statusCode, byte[] data) {
    }

    @Override
    public void onComplete(HttpTask task, int statusCode) {
        saveForRetry(task);
    }

    @Override
    public void onFailure(HttpTask task, Throwable error, String message) {
        // 只缓存超时或无网络导致的失败
        if ((NetworkUtils.getNetworkType() == 5 && ((error instanceof SocketTimeoutException) || (error instanceof ConnectTimeoutException)))
                || !NetworkUtils.isNetworkAvailable()) {
            // Reached for a timeout while the network type is 5, or for any error while no network
            // is available; every other failure is dropped.
            saveForRetry(task);
        }
    }

    @Override
    public void onRetry(HttpTask task) {
    }

    private static void saveForRetry(HttpTask task) {
        if (SwitchCache.getBoolean("log_retry", true)) {
            LogCacheManager.getInstance().saveRecord(task);
        }
    }
}
