package com.ak.base.http;

/**
 * <pre>
 * HTTP回调接口。
 * </pre>
 */
public interface HttpCallback {

    /**
     * 响应数据回调.
     */
    void onData(int statusCode, byte[] data);
    
    /**
     * 请求未成功且无异常时回调；statusCode：HTTP状态码.
     */
    void onComplete(HttpTask httpTask, int statusCode);
    
    /**
     * 错误回调.
     */
    void onFailure(HttpTask httpTask, Throwable throwable, String message);
    
    /**
     * 重试回调.
     */
    void onRetry(HttpTask httpTask);
}
