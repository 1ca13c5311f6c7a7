/*
 * Holds the settings of one HTTP call, which HttpTask and its subclasses read when they open,
 * configure and retry a connection. Each setter returns this so calls can be chained, and
 * HttpTask.run itself rewrites url and body when it follows a redirect. Connection,
 * Accept-Encoding and doInput keep their defaults because this class has only getters for them.
 */
package com.ak.base.http;

import com.ak.base.log.AkLogger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * <pre>
 * HTTP请求基础类。
 * </pre>
 */
public final class HttpRequest {

    public HttpRequest(String url, String body) {
        this.url = url;
        try {
            // A null body stays null, which getBody reports as an empty array. UTF-8 is always
            // supported by Java, so the catch only logs.
            if (body != null) {
                this.body = body.getBytes("UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            AkLogger.error(e);
        }
    }

    public HttpRequest(String url, byte[] body) {
        this.url = url;
        this.body = body;
    }

    /**
     * 目标URL
     */
    private String url;

    public final String getUrl() {
        return url;
    }

    public final HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * 连接超时，单位毫秒.
     */
    private int connectTimeout = 15000;

    /**
     * Defaults to 15000 ms. HttpTask passes it to setConnectTimeout, where 0 means wait without
     * limit.
     */
    public final int getConnectTimeout() {
        return connectTimeout;
    }

    public final HttpRequest setConnectTimeout(int value) {
        this.connectTimeout = value;
        return this;
    }

    /**
     * 读取超时，单位毫秒.
     */
    private int readTimeout = 15000;

    public final int getReadTimeout() {
        return readTimeout;
    }

    public final HttpRequest setReadTimeout(int value) {
        this.readTimeout = value;
        return this;
    }

    /**
     * user-agent标识.
     */
    private String userAgent;

    public final String getUserAgent() {
        return userAgent;
    }

    public final HttpRequest setUserAgent(String value) {
        this.userAgent = value;
        return this;
    }

    /**
     * 连接模式.
     */
    private String connection = "Keep-Alive";

    public final String getConnection() {
        return connection;
    }

    /**
     * Cookie请求头.
     */
    private String cookie;

    public final String getCookie() {
        return cookie;
    }

    public final HttpRequest setCookie(String value) {
        this.cookie = value;
        return this;
    }

    /**
     * 请求正文.
     */
    private byte[] body;

    /**
     * Never returns null: an unset body comes back as a new empty array, so callers test the
     * length instead of null.
     */
    public final byte[] getBody() {
        return body == null ? new byte[0] : body;
    }

    public final HttpRequest setBody(byte[] value) {
        this.body = value;
        return this;
    }

    /**
     * 是否读取输入.
     */
    private boolean doInput = true;    

    public final boolean isDoInput() {
        return doInput;
    }

    /**
     * “重试”计数的值。
     *
     */
    private int retryCount = 0;
    
    /**
     * 用来获取“重试”计数的值。
     *
     */
    public final int getRetryCount() {
        // 0 means a single attempt. HttpTask.run keeps looping while this value is at least the
        // number of failed attempts, so 1 allows one retry.
        return retryCount;
    }

    /**
     * 请求未成功时，重试一次。
     */
    public final HttpRequest enableRetry() {
        // Gives at most two attempts, with getRetryDelay milliseconds (5000 by default) slept
        // before the second.
        this.retryCount = 1;
        return this;
    }

    /**
     * “重新执行延迟”的值，单位毫秒。
     *
     */
    private long retryDelay = 5000;
    
    /**
     * 用来获取“重新执行延迟”的值。
     *
     */
    public final long getRetryDelay() {
        return retryDelay;
    }

    /**
     * 压缩标记.
     */
    private String acceptEncoding = "gzip";

    /**
     * Defaults to gzip, so HttpTask sends Accept-Encoding: gzip and getDecodedStream unwraps
     * gzip-encoded responses.
     */
    public final String getAcceptEncoding() {
        return acceptEncoding;
    }

    /**
     * Gzip格式压缩.
     */
    private boolean gzipBody = false;

    public final boolean isGzipBody() {
        return gzipBody;
    }

    public final HttpRequest setGzipBody(boolean value) {
        this.gzipBody = value;
        return this;
    }

    /**
     * ContentType定义.
     */
    private String contentType = "";

    /**
     * Defaults to empty, in which case HttpTask sends no Content-Type header.
     */
    public final String getContentType() {
        return contentType;
    }

    public final HttpRequest setContentType(String value) {
        this.contentType = value;
        return this;
    }

    /**
     * 自定义请求头.
     */
    private HashMap<String, String> headers = new HashMap<String, String>();

    /**
     * Returns the map itself, so changes made through it reach the request. addHeader replaces an
     * earlier value for the same key.
     */
    public final HashMap<String, String> getHeaders() {
        return headers;
    }
    
    public final HttpRequest addHeader(String key, String value) {
        this.headers.put(key, value);
        return this;
    }

    /**
     * 指定线程名字.
     */
    private String threadName = "";

    /**
     * When this is empty, HttpTask.run names its worker thread "ak_http" instead.
     */
    public final String getThreadName() {
        return threadName;
    }

    public final HttpRequest setThreadName(String value) {
        this.threadName = value;
        return this;
    }

    /**
     * 是否允许重定向.
     */
    private boolean followRedirects = true;

    /**
     * When false, the connection does not follow 3xx responses itself, and HttpTask.run follows
     * 301, 302 and 303 by hand.
     */
    public final boolean isFollowRedirects() {
        return followRedirects;
    }

    /**
     * 禁止重定向.
     */
    public final HttpRequest disableRedirects() {
        this.followRedirects = false;
        return this;
    }

}
