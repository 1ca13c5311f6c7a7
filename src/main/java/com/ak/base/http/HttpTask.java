/*
 * Base for the runnable HTTP tasks submitted to HttpExecutor. run gets a connection from the
 * subclass, applies the request settings, reads the status code and hands 2xx bodies to the
 * listener. Retries, delays and manual redirects are handled in run. A successful run returns
 * right after readResponse; otherwise a set listener gets exactly one onFailure or onComplete at
 * the end. Subclasses choose the HTTP method and may write a body in configureConnection or
 * replace readResponse.
 */
package com.ak.base.http;

import android.text.TextUtils;

import com.ak.base.io.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * <pre>
 * HTTP任务基础类。
 * </pre>
 */
public abstract class HttpTask implements Runnable {

    /**
     * HTTP请求.
     */
    protected HttpRequest request;

    public HttpTask(HttpRequest value) {
        this.request = value;
    }

    public final HttpRequest getRequest() {
        return this.request;
    }

    /**
     * 事件监听者.
     */
    protected HttpCallback listener;
    
    /**
     * 设置监听.
     */
    public final HttpTask setListener(HttpCallback value) {
        this.listener = value;
        return this;
    }

    /**
     * 打开连接.
     */
    protected abstract HttpURLConnection openConnection() throws IOException;
    
    /**
     * 配置连接.
     */
    protected HttpURLConnection configureConnection(HttpURLConnection connection) throws IOException {
        
        connection.setDoInput(request.isDoInput());
        connection.setReadTimeout(request.getReadTimeout());
        connection.setConnectTimeout(request.getConnectTimeout());
        connection.setInstanceFollowRedirects(request.isFollowRedirects());
        if(!TextUtils.isEmpty(request.getUserAgent())) {
            connection.setRequestProperty("User-Agent", request.getUserAgent());
        }
        if(!TextUtils.isEmpty(request.getCookie())) {
            connection.setRequestProperty("Cookie", request.getCookie());
        }
        if(!TextUtils.isEmpty(request.getConnection())) {
            connection.setRequestProperty("Connection", request.getConnection());
        }
        if(!TextUtils.isEmpty(request.getAcceptEncoding())) {
            connection.setRequestProperty("Accept-Encoding", request.getAcceptEncoding());
        }
        if(!TextUtils.isEmpty(request.getContentType())) {
            connection.setRequestProperty("Content-Type", request.getContentType());
        }
        
        // Custom headers are applied last, so a key matching one set above, such as "Cookie",
        // replaces that value.
        HashMap<String, String> headers = request.getHeaders();
        Set<String> keys = headers.keySet();
        for(String key : keys) {
            connection.setRequestProperty(key, headers.get(key));
        }

        return connection;
    }

    /**
     * 读取响应.
     */
    protected byte[] readResponse(HttpURLConnection connection, int statusCode) throws IOException {
        
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int length;
        // run calls this only for 2xx statuses. Reading uses a 1024-byte buffer until the end of
        // the stream.
        InputStream inStream = getDecodedStream(connection);
        if(inStream != null) {
            while ((length = inStream.read(buff)) != -1) {
                outputStream.write(buff, 0, length);
            }
            IoUtils.closeQuietly(inStream, outputStream);
        }

        byte[] responseData = outputStream.toByteArray();
        if(listener != null) {
            // onData receives the whole decoded body, for example 2500 bytes gathered over three
            // reads of up to 1024 bytes each.
            listener.onData(statusCode, responseData);
        }
        
        return responseData;
    }

    private HttpURLConnection connection = null;

    @Override
    public void run() {

        if(TextUtils.isEmpty(request.getThreadName())) {
            Thread.currentThread().setName("ak_http");
        } else {
            Thread.currentThread().setName(request.getThreadName());
        }

        // Stays -1 until some attempt obtains a status code.
        int statusCode = -1;
        Throwable throwable;
        boolean success;
        int currentRetryCount = 0;
        // Holds URLs already left by a redirect. It is kept across attempts so that a cycle such
        // as A to B to A is noticed.
        HashSet<String> visitedUrls = new HashSet<String>();

        do {
            throwable = null;

            // Only later attempts wait. An interrupt cuts the delay short, and the retry still
            // goes ahead.
            if (currentRetryCount > 0) {
                // Sleep before retrying
                try {
                    Thread.sleep(request.getRetryDelay());
                } catch (InterruptedException ignored) {
                }

                if(listener != null) {
                    listener.onRetry(this);
                }

            }

            success = false;
            try {

                connection = configureConnection(openConnection());
                statusCode = connection.getResponseCode();
                // Any status outside 200..299, including 3xx and 4xx, leaves success false, and no
                // body is read.
                if (statusCode < 200 || statusCode >= 300) {
                } else {
                    readResponse(connection, statusCode);
                    success = true;
                }
                
                if(statusCode == 302 || statusCode == 301 || statusCode == 303) {
                    // The body is dropped, so a GET follow-up has no query string and a POST
                    // follow-up sends no body. The continue still checks the loop condition, but
                    // currentRetryCount is not raised, so redirects use up no retries.
                    // A redirect back to a URL already visited is not followed; it counts as a
                    // failed attempt.
                    String location = new URL(connection.getURL(), connection.getHeaderField("Location")).toString();
                    visitedUrls.add(connection.getURL().toString());
                    if(!visitedUrls.contains(location)) {
                        request.setUrl(location);
                        request.setBody(null);
                        // 重定向不计入重试次数
                        continue;
                    }
                }
                
            } catch (Throwable t) {
                throwable = t;
            }

            if (success) {
                return;
            } else {
                // With retryCount 0, the first failure makes this 1 and the condition 0 >= 1 ends
                // the loop. With retryCount 1, a second attempt follows.
                currentRetryCount++;
            }
        } while (request.getRetryCount() >= currentRetryCount);

        // Only the last attempt decides the outcome: its exception goes to onFailure, otherwise
        // its status, such as 404, goes to onComplete.
        if (throwable != null) {
            if(listener != null) {
                listener.onFailure(this, throwable, throwable.toString());
            }
        } else if(listener != null) {
            listener.onComplete(this, statusCode);
        }
    }
    
    /**
     * 解码数据流.
     */
    protected static InputStream getDecodedStream(HttpURLConnection connection) throws IOException {
        
        InputStream inputStream = connection.getInputStream();

        String ce = connection.getHeaderField("Content-Encoding");
        // A missing or empty header returns the raw stream. Only gzip, in any letter case, is
        // unwrapped; other encodings pass through unchanged.
        if(TextUtils.isEmpty(ce)) {
            return inputStream;
        }
        
        if(ce.equalsIgnoreCase("gzip")) {
            inputStream = new GZIPInputStream(inputStream);
        }
        
        return inputStream;
    }
};
