/*
 * Sends one ad request and turns the HTTP callbacks into AdLoadCallback events. The parser's type
 * picks GET (2) or POST (1), and the parser also supplies the request config. On a response, the
 * body is parsed, the raw JSON is passed on first, and then either the ad list or a failure
 * follows.
 */
package com.ak.torch.core.request;

import com.ak.base.http.HttpCallback;
import com.ak.base.http.HttpExecutor;
import com.ak.base.http.HttpGetTask;
import com.ak.base.http.HttpPostTask;
import com.ak.base.http.HttpTask;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.c.Resource;
import com.ak.torch.base.b.AdLoadCallback;
import com.ak.torch.base.b.AdResponseParser;
import com.ak.torch.base.b.ResponseData;

import java.util.List;

public final class AdRequestHandler implements HttpCallback {

    private AdResponseParser source;
    private AdLoadCallback listener;

    public AdRequestHandler(AdResponseParser source, AdLoadCallback listener) {
        this.source = source;
        this.listener = listener;
    }

    public void send() {
        HttpTask task = null;

        //请求对象
        if (source.getType() == 2) {
            task = new HttpGetTask(source.getConfig());
        } else if (source.getType() == 1) {
            task = new HttpPostTask(source.getConfig());
        }
        // For any type other than 1 or 2, no task is sent and the listener is never called.
        if (task != null) {
            task.setListener(this);
            HttpExecutor.getInstance().execute(task);
        }
    }

    @Override
    public void onRetry(HttpTask task) {
    }

    @Override
    public void onData(int statusCode, byte[] responseCache) {
        ResponseData data = source.parse(responseCache);
        listener.onAdLoaded(data.json);
        Resource<List<BaseAd>> resource = data.result;
        // Only the IDLE status counts as success. The error results built by BaseAdRequest use
        // LOADING, so they go to onAdFailed.
        if (resource.status == Resource.Status.IDLE) {
            listener.onAdsLoaded(resource.data);
        } else {
            listener.onAdFailed(resource.code, resource.message);
        }
    }

    @Override
    public void onComplete(HttpTask task, int stateCode) {
        // The failure code is 11041000 plus the HTTP state code. For example, 404 gives 11041404.
        listener.onAdFailed(stateCode + 11041000,
                "http request stateCode:" + stateCode);
    }

    @Override
    public void onFailure(HttpTask task, Throwable error, String msg) {
        listener.onAdFailed(11040000, msg);
    }
}
