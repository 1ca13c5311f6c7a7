/*
 * Fills macro placeholders in the inherited mUrls list through replaceParams. The constructor
 * fills the caller macro. The setters fill click-related values and return this for chaining.
 * report fills the time, network and device macros. Completed requests and some failed ones are
 * marked as retries and saved to the log cache.
 */
package com.ak.torch.plak.url;

import android.net.Uri;
import android.text.TextUtils;

import com.ak.base.context.AppContext;
import com.ak.base.crypto.Md5Utils;
import com.ak.base.http.HttpTask;
import com.ak.base.utils.DateUtils;
import com.ak.base.utils.DeviceInfo;
import com.ak.base.utils.NetworkUtils;
import com.ak.base.utils.PackageUtils;
import com.ak.torch.base.config.AdConfig;
import com.ak.torch.base.c.AdItem;
import com.ak.torch.base.model.ExtraData;
import com.ak.torch.core.task.cloud.SwitchCache;
import com.ak.torch.core.track.BaseTracker;
import com.ak.torch.core.track.reupload.LogCacheManager;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public final class ReportMacroUrl extends BaseTracker {

    public ReportMacroUrl(int adId, ExtraData config, AdItem adInfo) {
        // The caller value defaults to 0.
        this(adId, config, adInfo, 0);
    }

    /**
     * @param caller 调用者
     */
    public ReportMacroUrl(int adId, ExtraData config, AdItem adInfo, int caller) {
        super(adId, config, adInfo);
        Map<String, Object> map = new HashMap<>();
        map.put("__CALLER__", caller);
        replaceParams(mUrls, map);
    }

    @Override
    public final BaseTracker addUrls(List<String> urls) {
        if (null != urls) {
            // When the config asks for view-sequence filtering, empty URLs and any containing
            // vx=__VIEWSEQ__ are dropped. Otherwise the whole list goes to the base class
            // unfiltered. A null list adds nothing.
            if (null != mConfig && mConfig.isViewSeqFiltered()) {
                for (String url : urls) {
                    if (TextUtils.isEmpty(url) || url.contains("vx=__VIEWSEQ__")) {// 当url为空或包含曝光索引时不处理
                        continue;
                    }
                    mUrls.add(url);
                }
            } else {
                return super.addUrls(urls);
            }
        }
        return this;
    }

    @Override
    public final void report() {
        Map<String, Object> map = new HashMap<>();
        // Start and end both read the current time, so they are equal or a few milliseconds apart.
        map.put("__EVENT_TIME_START__", DateUtils.currentTimeMillisOrZero());// 事件开始时间
        map.put("__EVENT_TIME_END__", DateUtils.currentTimeMillisOrZero());// 事件结束时间
        map.put("__NET_STATE__", NetworkUtils.getNetworkType());// 网络类型
        map.put("__FINGER_PRINT__", AdConfig.getFingerPrint());
        map.put("__RETRY_FLAG__", false);// 是否为重试请求的标识
        // The device id and Android id go in as MD5 hashes, not raw values.
        map.put("__MAX_IMEI__", Md5Utils.md5(DeviceInfo.getDeviceId2()));
        map.put("__MAX_ANDROIDID__", Md5Utils.md5(DeviceInfo.getAndroidId()));
        try {
            // Java platforms always support UTF-8, so the catch is not expected to run; if it did,
            // the app name macro would be left out.
            map.put("__MAX_APP__", URLEncoder.encode(PackageUtils.getAppName(AppContext.getContext().getPackageName()), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // ignored
        }
        // This method only substitutes macros into mUrls; it sends nothing itself.
        replaceParams(mUrls, map);
    }

    /**
     * 设置DP返回码及信息
     */
    public final ReportMacroUrl setDpInfo(int dpCode, String dpMsg) {
        Map<String, Object> map = new HashMap<>();
        map.put("__DP_CODE__", dpCode);
        // An empty message leaves __DP_MSG__ out of the map, and a non-empty one is encoded with
        // Uri.encode.
        if (!TextUtils.isEmpty(dpMsg)) {
            map.put("__DP_MSG__", Uri.encode(dpMsg));
        }
        replaceParams(mUrls, map);
        return this;
    }

    /**
     * 设置偏移值
     */
    public final ReportMacroUrl setOffset(int left, int top) {
        Map<String, Object> map = new HashMap<>();
        map.put("__OFFSET_X__", left);
        map.put("__OFFSET_Y__", top);
        replaceParams(mUrls, map);
        return this;
    }

    /**
     * 设置组件类型
     */
    public final ReportMacroUrl setComponentType(int componentType) {
        Map<String, Object> map = new HashMap<>();
        map.put("__COMPONENT_TYPE__", componentType);
        replaceParams(mUrls, map);
        return this;
    }

    /**
     * 设置H5动作类型
     */
    public final ReportMacroUrl setH5ActType(int h5ActType) {
        Map<String, Object> map = new HashMap<>();
        map.put("__H5_ACT_TYPE__", h5ActType);
        replaceParams(mUrls, map);
        return this;
    }

    /**
     * 设置dislike规则id与标签
     */
    public final ReportMacroUrl setDislike(int dislikeRuleId, String dislikeTag) {
        Map<String, Object> map = new HashMap<>();
        map.put("__DISLIKE_RULE_ID__", dislikeRuleId);
        try {
            map.put("__DISLIKE_TAG__", URLEncoder.encode(dislikeTag, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // ignored
        }
        replaceParams(mUrls, map);
        return this;
    }

    @Override
    public final void onComplete(HttpTask task, int statusCode) {
        // Every completion, whatever the status code, goes through retryRequest.
        retryRequest(task);
    }

    @Override
    public final void onFailure(HttpTask task, Throwable error, String content) {
        // A failed request is saved only in two cases. One is network type 5 together with a
        // socket or connect timeout. The other is no network being available. All other failures
        // are dropped.
        if ((NetworkUtils.getNetworkType() == 5 && ((error instanceof SocketTimeoutException) || (error instanceof ConnectTimeoutException)))
                || !NetworkUtils.isNetworkAvailable()) {
            retryRequest(task);
        }
    }

    /**
     * 标记为重试请求并存入日志缓存
     */
    private static void retryRequest(HttpTask task) {
        // This runs only when the log_retry switch is on, with true passed as the fallback. Every
        // re=false in the URL becomes re=true before the task is saved, so the cached record is
        // marked as a retry.
        if (SwitchCache.getBoolean("log_retry", true)) {
            task.getRequest().setUrl(task.getRequest().getUrl().replaceAll("re=false", "re=true"));
            LogCacheManager.getInstance().saveRecord(task);
        }
    }
}
