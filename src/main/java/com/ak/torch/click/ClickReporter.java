/*
 * Sends a single GET to the first click url of an ad and acts on the response according to the ad
 * type read at construction. Type 0 treats the response body as the resolved click url, stores it
 * on the ad data and calls onClick. Type 1 parses the body as JSON, fills the click id into the
 * download and install tracking urls, then calls onRedirect with the destination link. Non-200
 * statuses, JSON errors, failures and every onComplete call are filed through ErrorReporter under
 * one error code. setCallback must run before the response arrives for the callback to fire.
 */
package com.ak.torch.click;

import android.text.TextUtils;

import com.ak.base.http.HttpCallback;
import com.ak.base.http.HttpExecutor;
import com.ak.base.http.HttpGetTask;
import com.ak.base.http.HttpGetUrlTask;
import com.ak.base.http.HttpRequest;
import com.ak.base.http.HttpTask;
import com.ak.base.log.AkLogger;
import com.ak.base.utils.DeviceInfo;
import com.ak.base.utils.JsonUtils;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.model.ActionListener;
import com.ak.torch.core.track.ErrorReporter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广点通上报管理类
 */
public final class ClickReporter {
    private BaseAd config;
    private List<String> clickUrls;
    /**
     * Read once in the constructor: 0 and 1 choose the request style and the response handling,
     * and any other value sends nothing.
     */
    private int actionType;
    /**
     * Optional; every call through it is null-checked.
     */
    private ClickCallback callback;

    /**
     * The ad type is read immediately, so config and its ad data must be non-null at construction.
     */
    public ClickReporter(BaseAd config, List<String> clickUrls) {
        this.config = config;
        this.clickUrls = clickUrls;
        this.actionType = this.config.getAdData().getAdType();
    }

    /**
     * 上报
     */
    public final void reportClick() {
        HttpGetTask task = null;
        HttpRequest request = null;

        /** 拼装上报参数 */
        if(clickUrls != null && clickUrls.size() > 0) {
            // Only the first url is sent; later entries are ignored.
            String clickUrl = clickUrls.get(0);
            request = new HttpRequest(clickUrl, "");
            request.disableRedirects();
            request.enableRetry();
            request.setUserAgent(DeviceInfo.getUserAgent());
        } else {
            AkLogger.debug("clickUp Property null");
        }
        // 如果参数为空
        if(request == null) {
            return;
        }

        /** 判断是否重定向 */
        switch (actionType) {
            // The response body from type 0 is read in onData as the real click url, while the
            // body from type 1 is parsed as JSON.
            case 0:
                task = new HttpGetUrlTask(request);
                break;
            case 1:
                task = new HttpGetTask(request);
                break;
            default:
                break;
        }

        if(task != null) {
            task.setListener(responseListener);
            HttpExecutor.getInstance().execute(task);
        }
    }

    public final ClickReporter setCallback(ClickCallback callback) {
        this.callback = callback;
        return this;
    }

    private HttpCallback responseListener = new HttpCallback() {

        @Override
        public final void onData(int stateCode, byte[] data) {
            // SDK上报，200为服务器成功接收上报信息
            if(stateCode == 200) {
                try {
                    if(actionType == 1) {
						// The body is decoded with the platform default charset. Malformed JSON or
						// a missing data object throws JSONException, which is caught below.
						JSONObject json = new JSONObject(new String(data));
						// ret字段为0表示为接口调用成功
						String ret = json.optString("ret");
						// Only a ret of "0" continues; any other value ends quietly, with neither
						// a callback nor an error report.
						if(!TextUtils.isEmpty(ret) && ret.equals("0")) {
							JSONObject options = json.getJSONObject("data");
							String clickId = options.optString("clickid");
							// actionId:5/6/7
							replaceIds(config.getAdData().getExtraData().getDownloadStartUrls(), "5", clickId);
							replaceIds(config.getAdData().getExtraData().getDownloadDoneUrls(), "7", clickId);
							replaceIds(config.getAdData().getExtraData().getInstallUrls(), "6", clickId);
							// optString yields "" for a missing dstlink, so onRedirect may receive
							// an empty url.
							String url = options.optString("dstlink");
							if(callback != null) {
								callback.onRedirect(url, clickId);
							}
						}
                    } else if(actionType == 0) { // Redirect
                        // The whole body is taken as the resolved url and stored on the ad data as
                        // its listener, with the same path copied into extraJson.
                        String realClickUrl = new String(data);
                        JSONObject errJson = new JSONObject();
                        JsonUtils.putSafely(errJson, "path", realClickUrl);
                        ActionListener clickInfo = new ActionListener();
                        clickInfo.path = realClickUrl;
                        clickInfo.extraJson = errJson;
                        config.getAdData().setListener(clickInfo);

                        if(callback != null) {
                            callback.onClick();
                        }
                    } else {
                        // 不处理的中转类型
                        new ErrorReporter(12010005, "广点通点击上报错误：actionType=" + actionType)
                            .setAdId(config.getAdData().getPlacementId())
                            .setAdspaceId(config.getMeta().getAdSpaceId())
                            .report();
                    }
                } catch (JSONException e) {
                    // 拼装最终url异常
                    new ErrorReporter(12010005, "广点通点击上报错误,拼装最终url异常")
                        .setAdId(config.getAdData().getPlacementId())
                        .setAdspaceId(config.getMeta().getAdSpaceId())
                        .setThrowable(e)
                        .report();
                }
            } else {
                // http接口状态异常
                new ErrorReporter(12010005, "广点通点击上报错误:stateCode=" + stateCode)
                    .setAdId(config.getAdData().getPlacementId())
                    .setAdspaceId(config.getMeta().getAdSpaceId())
                    .report();
            }
        }

        @Override
        public final void onFailure(HttpTask task, Throwable t, String strMsg) {
            new ErrorReporter(12010005, "广点通点击上报错误,errMsg=" + strMsg)
                .setAdId(config.getAdData().getPlacementId())
                .setAdspaceId(config.getMeta().getAdSpaceId())
                .setThrowable(t)
                .report();
        }

        @Override
        public final void onComplete(HttpTask task, int stateCode) {
            new ErrorReporter(12010005, "广点通点击上报错误,stateCode=" + stateCode)
                .setAdId(config.getAdData().getPlacementId())
                .setAdspaceId(config.getMeta().getAdSpaceId())
                .report();
        }

        @Override
        public final void onRetry(HttpTask task) {
        }
    };

    /**
     * 替换链接中的 __ACTION_ID__ 和 __CLICK_ID__ 占位符
     */
    private static void replaceIds(List<String> list, String actionIdStr, String clickIdStr) {
        String ACTION_ID = "__ACTION_ID__";
        String CLICK_ID = "__CLICK_ID__";
        for(int i = 0; i < list.size(); i ++) {
            // Entries are replaced in place, so the list must be mutable; String.replace swaps
            // every occurrence of each placeholder.
            list.set(i, list.get(i).replace(ACTION_ID, actionIdStr).replace(CLICK_ID, clickIdStr));
        }
    }

    /**
     * One onData run calls at most one of these methods: onRedirect for type 1 or onClick for type
     * 0.
     */
    public interface ClickCallback {

        /**
         * 广点通中转
         * dstlink
         */
        void onRedirect(String dstlink, String clickId);

        /**
         * 点击上报完成
         */
        void onClick();

    }
}
