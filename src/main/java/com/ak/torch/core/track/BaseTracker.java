/*
 * Collects an ad's tracking URLs for one event code and fires them as HTTP GETs. The constructor
 * picks the URL list from ExtraData through loadUrls, addUrls and setUrls adjust it, report lets a
 * subclass fill macros in place, and send then issues one request per non-empty URL with this
 * object as listener, so TrackCallback's retry caching applies.
 */
package com.ak.torch.core.track;

import android.text.TextUtils;

import com.ak.base.http.HttpExecutor;
import com.ak.base.http.HttpGetTask;
import com.ak.base.http.HttpRequest;
import com.ak.torch.base.c.AdItem;
import com.ak.torch.base.model.ExtraData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 广告自带的监测链接：按事件取出链接，替换宏后逐个发送
 */
public abstract class BaseTracker extends TrackCallback {
    /**
     * 事件编号
     */
    protected int what;
    protected ExtraData mConfig;
    /**
     * 监测链接；urls 与 mUrls 是同一个列表
     */
    protected final List<String> mUrls = new ArrayList<>();
    /**
     * Aliases mUrls, so edits made through either name change the same list.
     */
    protected final List<String> urls = mUrls;

    /**
     * Leaves what at 0 and mConfig null, so loadUrls adds nothing until both are set.
     */
    public BaseTracker() {
    }

    public BaseTracker(int what, ExtraData data) {
        this(what, data, null);
    }

    /**
     * adInfo is accepted but never stored.
     */
    public BaseTracker(int what, ExtraData config, AdItem adInfo) {
        this.what = what;
        this.mConfig = config;
        loadUrls();
    }

    /**
     * 按事件编号取出对应的监测链接
     */
    public void loadUrls() {
        // Each call appends, so calling loadUrls again after construction duplicates every URL.
        if (mConfig == null) {
            return;
        }
        ExtraData data = mConfig;
        List<String> list = null;
        switch (what) {
            case 10:
                list = data.getImpressions();
                break;
            case 11:
                list = data.getSlideImpressions();
                break;
            // Both click codes share one list; codes not listed here, such as 0, add nothing
            // because list stays null.
            case 21:
            case 22:
                list = data.getClickUrls();
                break;
            case 31:
                list = data.getAdCloseUrls();
                break;
            case 41:
                list = data.getDownloadButtonUrls();
                break;
            case 42:
                list = data.getDownloadStartUrls();
                break;
            case 43:
                list = data.getDownloadDoneUrls();
                break;
            case 51:
                list = data.getInstallUrls();
                break;
            case 61:
                list = data.getActivateUrls();
                break;
            case 65:
                list = data.getOpenUrls();
                break;
            case 71:
                list = data.getDeepLinkSuccessUrls();
                break;
            case 72:
                list = data.getDeepLinkFailUrls();
                break;
            case 81:
                list = data.getVideoStartUrls();
                break;
            case 82:
                list = data.getVideoPauseUrls();
                break;
            case 83:
                list = data.getVideoContinueUrls();
                break;
            case 84:
                list = data.getVideoExitUrls();
                break;
            case 85:
                list = data.getVideoCompleteUrls();
                break;
            case 91:
                list = data.getH5ActionUrls();
                break;
            case 92:
                list = data.getH5StartUrls();
                break;
            case 93:
                list = data.getH5SuccessUrls();
                break;
            case 94:
                list = data.getH5FailUrls();
                break;
            default:
                break;
        }
        addUrls(list);
    }

    public BaseTracker addUrls(List<String> list) {
        if (list != null) {
            mUrls.addAll(list);
        }
        return this;
    }

    /**
     * Clears first, so passing null leaves the tracker with no URLs.
     */
    public BaseTracker setUrls(List<String> list) {
        mUrls.clear();
        return addUrls(list);
    }

    /**
     * Returns the live list, not a copy, so a caller that modifies it changes what send fires.
     */
    public List<String> build() {
        return mUrls;
    }

    /**
     * 发送前填充运行时的宏，由子类实现
     */
    public void report() {
    }

    /**
     * 填充运行时的宏后发送全部链接
     */
    public void send() {
        // Called before the loop so that subclass macro replacement is done before any URL is
        // read.
        report();
        for (String url : mUrls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            HttpGetTask task = new HttpGetTask(new HttpRequest(url, (String) null));
            task.setListener(this);
            HttpExecutor.getInstance().execute(task);
        }
    }

    /**
     * 把链接中的宏替换为对应的值
     */
    protected static void replaceParams(List<String> list, Map<String, ?> params) {
        if (list == null || params == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            String url = list.get(i);
            if (url == null) {
                continue;
            }
            // Keys are replaced literally in map iteration order; for example, with {__TS__: 123}
            // a URL ending in t=__TS__ becomes t=123, and a null value becomes the text null.
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                url = url.replace(entry.getKey(), String.valueOf(entry.getValue()));
            }
            list.set(i, url);
        }
    }

    /**
     * Public alias of replaceParams, typed for Object values.
     */
    public static void replaceMacros(List<String> list, Map<String, Object> params) {
        replaceParams(list, params);
    }
}
