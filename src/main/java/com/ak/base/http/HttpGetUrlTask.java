/*
 * Performs the same GET as HttpGetTask but reports only the URL the connection ended on, not the
 * response body.
 */
package com.ak.base.http;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <pre>
 * HTTP-GET请求。读取URL
 * </pre>
 */

public final class HttpGetUrlTask extends HttpGetTask {

    public HttpGetUrlTask(HttpRequest value) {
        super(value);
    }
    
    /**
     * 读取响应：将连接最终的URL回调给监听者.
     */
    @Override
    protected final byte[] readResponse(HttpURLConnection connection, int statusCode) throws UnsupportedEncodingException {
        
        // connection.getURL() reflects redirects the connection followed itself, so onData
        // receives the final URL as UTF-8 bytes. The empty array that is returned carries no data.
        URL requestUrl = connection.getURL();
        if(requestUrl != null) {
            byte[] responseData = requestUrl.toString().getBytes("UTF-8");
            if(listener != null) {
                listener.onData(statusCode, responseData);
            }
        }
        
        return new byte[0];
    }
}
