/*
 * Posts device and SDK parameters as a JSON body and leaves the response entirely to the given
 * HttpCallback.
 */
package com.ak.torch.config;

import com.ak.base.http.HttpCallback;
import com.ak.base.http.HttpExecutor;
import com.ak.base.http.HttpPostTask;
import com.ak.base.http.HttpRequest;
import com.ak.base.log.AkLogger;

import org.json.JSONObject;

public final class ConfigFetcher {

    private HttpCallback listener;

    public ConfigFetcher(HttpCallback listener) {
        this.listener = listener;
    }

    public final void fetch() {
        HttpPostTask task = new HttpPostTask(new HttpRequest("https://api-ext.example/external/app/info", buildRequestBody()));
        task.setListener(listener);
        // The request runs through HttpExecutor, so fetch returns without waiting for a result.
        HttpExecutor.getInstance().execute(task);
        AkLogger.debug("配置文件：去服务端获取配置文件");
    }

    private static byte[] buildRequestBody() {
        JSONObject jsonObject = new JSONObject();
        byte[] bytes;
        // The body has the form {"data": params, "authName": ...} and is encoded as UTF-8.
        // fillParams must run before params is added.
        try {
            RequestParams params = new RequestParams();
            params.fillParams();
            jsonObject.put("data", params);
            jsonObject.put("authName", "juhe1");
            bytes = jsonObject.toString().getBytes("UTF-8");
        } catch (Exception ignore) {
            // Any failure while building the body still sends the request, with an empty body.
            bytes = new byte[0];
        }
        return bytes;
    }
}
