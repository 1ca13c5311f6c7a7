/*
 * Sends an HTTP POST whose body is written during configureConnection, so the body is already sent
 * when HttpTask.run asks for the response code. openConnection only builds the connection from the
 * request URL.
 */
package com.ak.base.http;

import com.ak.base.io.IoUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * <pre>
 * HTTP-POST请求。
 * </pre>
 */

public final class HttpPostTask extends HttpTask {

    public HttpPostTask(HttpRequest value) {
        super(value);
    }
    
    /**
     * 配置连接并写入请求正文.
     */
    @Override
    protected final HttpURLConnection configureConnection(HttpURLConnection connection) throws IOException {
        
        connection.setRequestMethod("POST");
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        // A chunk length of 0 lets the connection pick its default chunk size, so the body length
        // need not be known in advance.
        connection.setChunkedStreamingMode(0);
        
        // Request properties, including Content-Encoding below, must be set before
        // getOutputStream, since they cannot be changed once the connection is opened.
        super.configureConnection(connection);
        
        if(request.getBody() != null && request.getBody().length > 0) {

            OutputStream outputStream;
            
            if(request.isGzipBody()) {
                connection.setRequestProperty("Content-Encoding", "gzip");
                outputStream = new GZIPOutputStream(connection.getOutputStream());
            } else {
                outputStream = new BufferedOutputStream(connection.getOutputStream());
            }

            outputStream.write(request.getBody());
            outputStream.flush();
            // GZIPOutputStream writes its trailer only on finish or close, so flush alone does not
            // complete a gzip body.
            IoUtils.closeQuietly(outputStream);
        }
        
        return connection;
    }

    /**
     * 打开构造连接.
     */
    @Override
    protected final HttpURLConnection openConnection() throws IOException {
        
        HttpURLConnection urlConnection;
            URL connectionUrl = new URL(request.getUrl());
            if(connectionUrl.getProtocol().equalsIgnoreCase("HTTPS"))
            {
                urlConnection = (HttpsURLConnection)connectionUrl.openConnection();
            }
            else
            {
                urlConnection = (HttpURLConnection)connectionUrl.openConnection();
            }
        return urlConnection;
    }
    
}
