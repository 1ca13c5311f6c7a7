/*
 * Base class for ad requests. Subclasses supply the request body, and getConfig wraps it with the
 * name from getName() in an HttpRequest with timeouts chosen by slot. The static helpers build
 * Resource error results that carry a code and message and have their status set to LOADING.
 * logError sends an ErrorReporter built from a code, message and throwable.
 */
package com.ak.torch.core.request;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ak.base.http.HttpRequest;
import com.ak.torch.base.config.AdConfig;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.c.Resource;
import com.ak.torch.base.b.AdResponseParser;
import com.ak.torch.core.track.ErrorReporter;

import java.util.List;

public abstract class BaseAdRequest implements AdResponseParser {
    protected AdRequestBuilder config;

    /**
     * 添加请求参数
     *
     * @return 请求参数
     */
    public abstract byte[] buildBody();

    public BaseAdRequest(AdRequestBuilder config) {
        this.config = config;
    }

    @Override
    public HttpRequest getConfig() {
        HttpRequest requestConfig = new HttpRequest(getName(), buildBody());
        byte[] body = requestConfig.getBody();
        new String(body);
        //设置开屏超时与重试
        if (config.getSlot() == 7) {
            requestConfig.setReadTimeout(AdConfig.retryIntervalMs);
            requestConfig.setConnectTimeout(AdConfig.readTimeoutMs);
        } else {
            requestConfig.setReadTimeout(AdConfig.requestTimeoutMs);
            requestConfig.setConnectTimeout(AdConfig.loadTimeoutMs);
        }
        return requestConfig;
    }

    /**
     * 填充结果字段
     */
    @SuppressWarnings("Duplicates")
    protected static Resource<List<BaseAd>> fillResponse(
            Resource<List<BaseAd>> wrapper, int code, String message, List<BaseAd> data) {
        // Overwrites the given wrapper in place and returns the same object, so callers can create
        // and fill it in one expression.
        wrapper.code = code;
        wrapper.message = message;
        wrapper.data = data;
        return wrapper;
    }

    /**
     * 构建错误结果
     *
     * @return 错误结果
     */
    protected static Resource<List<BaseAd>> newErrorResponse(int code, String message) {
        Resource<List<BaseAd>> rs = new Resource<>();
        rs.status = Resource.Status.LOADING;
        return fillResponse(rs, code, message, null);
    }

    /**
     * 构建JSON解析错误结果
     *
     * @return 错误结果
     */
    protected static Resource<List<BaseAd>> jsonErrorResponse(int code) {
        Resource<List<BaseAd>> rs = new Resource<>();
        rs.status = Resource.Status.LOADING;
        return fillResponse(rs, code, "JSON解析错误", null);
    }

    /**
     * 构建广告数据为空的错误结果
     *
     * @return 错误结果
     */
    protected static Resource<List<BaseAd>> emptyResponse(int code) {
        Resource<List<BaseAd>> rs = new Resource<>();
        rs.status = Resource.Status.LOADING;
        return fillResponse(rs, code, "广告数据为空", null);
    }

    /**
     * 构建解密失败的错误结果
     */
    protected static Resource<List<BaseAd>> decryptErrorResponse(Throwable throwable) {

        Resource<List<BaseAd>> rs = new Resource<>();
        rs.status = Resource.Status.LOADING;
        // The throwable must be non-null, because its message is read to build the text.
        return fillResponse(rs, 11000003,
                "decrypt failed: " + throwable.getMessage(), null);
    }

    /**
     * 上报错误
     */
    public static void logError(@NonNull int code, @NonNull String message, Throwable throwable) {
        //上报错误信息
        ErrorReporter errorReporter = new ErrorReporter(code, message);
        errorReporter.setThrowable(throwable);
        String appid = null;
        if (!TextUtils.isEmpty(appid)) {
            errorReporter.setAdspaceId(appid);
        }
        String unitid = null;
        if (!TextUtils.isEmpty(unitid)) {
            errorReporter.setAdId(unitid);
        }
        // Sends a report that holds the code, message and throwable.
        errorReporter.report();
    }
}
