package com.ak.download;

/**
 * 下载错误码
 */
public final class DownloadErrorCodes {

    /**
     * 非2xx的HTTP状态码加上此值为下载错误码
     */
    public static final int HTTP_ERROR_BASE = 13061000;
}
