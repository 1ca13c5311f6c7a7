/*
 * Issues an HTTP GET and sends the request body as the URL query string. HttpTask.run calls
 * openConnection and then configureConnection, which sets the method before the shared headers and
 * timeouts are applied.
 */
package com.ak.base.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * <pre>
 * HTTP-GET请求。
 * </pre>
 */

public class HttpGetTask extends HttpTask {

    public HttpGetTask(HttpRequest value) {
        super(value);
    }
    
    /**
     * 配置连接.
     */
    @Override
    protected final HttpURLConnection configureConnection(HttpURLConnection connection) throws IOException {
        connection.setRequestMethod("GET");
        return super.configureConnection(connection);
    }

    /**
     * 打开连接，请求正文作为查询串附加到URL.
     */
    @Override
    protected final HttpURLConnection openConnection() throws IOException {

        HttpURLConnection urlConnection;

            URL connectionUrl;

            if(request.getBody() != null && request.getBody().length > 0) {
                connectionUrl = new URL(request.getUrl() + "?" + new String(request.getBody()));
            } else {
                connectionUrl = new URL(request.getUrl());
            }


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
