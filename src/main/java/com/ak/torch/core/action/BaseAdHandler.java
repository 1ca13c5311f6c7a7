/*
 * Default AdHandler that turns show, click, close and video events for one AdRecord into
 * TrackingParams events and answers queries about the ad from that record. Its state is the
 * record, the cache type, the click source and an exposure flag that separates first from repeat
 * impressions. Overloads of onAdShowed and onAdClick funnel into one full version each, and
 * openDeepLink and openInstalledApk return false here for subclasses such as AppAdHandler to
 * override.
 */
package com.ak.torch.core.action;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import com.ak.base.log.AkLogger;
import com.ak.torch.base.ad.AdHandler;
import com.ak.torch.base.c.AdRecord;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.launch.AppLauncher;
import com.ak.torch.core.track.TrackingParams;

import org.json.JSONObject;

public class BaseAdHandler implements AdHandler {
    /**
     * Turns true on the first impression; nothing here sets it back.
     */
    protected boolean exposed = false;
    private AdRecord tkBean;
    protected int cacheType;
    //默认点击来源
    protected int clickTkFrom = 1;

    @Override
    public void setClickTkFrom(int type) {
        // The value becomes the source argument of click tracking and of AppAdHandler's deep link
        // events.
        this.clickTkFrom = type;
    }

    @Override
    public void setSplashTemplate(String template) {
        // The template is stored on the record as its cache hint.
        this.tkBean.setCacheHint(template);
    }

    public BaseAdHandler(AdRecord tkBean, int cacheType) {
        this.tkBean = tkBean;
        this.cacheType = cacheType;
        new AppLauncher();
    }

    /**
     * 每次曝光调用
     *
     * @param root    广告容器
     * @param isClose 是否为关闭按钮
     * @param ect     事件位置
     */
    @Override
    public void onAdShowed(View root, boolean isClose, int ect) {
        // The first call sends event 10 and sets exposed, later calls send 11; both carry
        // cacheType, priority as cache status, and a component flag true only when isClose is set
        // and the record is loaded.
        if (exposed) {
            AkLogger.info("广告非首次曝光:" + tkBean.getComponentName() + "\n位置:" + tkBean.getRetryCount());
            new TrackingParams(tkBean, 11, 0, ect)
                    .setCacheType(cacheType).setCacheStatus(tkBean.getPriority())
                    .setHasComponent(isClose && tkBean.isLoaded()).send();
            return;
        } else {
            exposed = !exposed;
        }
        AkLogger.info("广告首次曝光:" + tkBean.getComponentName() + "\n位置:" + tkBean.getRetryCount());
        new TrackingParams(tkBean, 10,
                0, ect).setCacheType(cacheType)
                .setCacheStatus(tkBean.getPriority())
                .setHasComponent(isClose && tkBean.isLoaded()).send();
    }

    @Override
    public void onAdShowed(View root) {
        // exposed is set before delegating, so this overload always reports event 11.
        exposed = true;
        onAdShowed(root, false, 0);
    }

    @Override
    public void onAdClick(Activity context, View root) {
        onAdClick(context, root, null, null);
    }


    @Override
    public void onComClick(Point point, int ect) {
    }


    @Override
    public void onAdClick(Activity context, View root, Point dd, Point up) {
        // checkViewNotNull only logs, so a null root still reaches tracking.
        checkViewNotNull(root);
        onAdClick(context, root, 0, null, dd, up);
    }

    /**
     * 带点击参数和回调的点击
     *
     * @param context  上下文
     * @param view     根布局
     * @param clickType 点击参数
     * @param callback 点击回调
     */
    public void onAdClick(Activity context, View view, int clickType, ActionCallBack callback) {
        checkViewNotNull(view);
        onAdClick(context, view,
                clickType, callback, null, null);
    }

    /**
     * 点击上报，带按下和抬起的坐标
     */
    @Override
    public void onAdClick(Activity context, View view, int id, ActionCallBack
            callback, Point dDown, Point uUp) {
        // Event 21 carries getClickFlag(id), clickTkFrom and the touch points from the view and
        // the down/up points; the callback is not used here.
        TrackingParams params = new TrackingParams(tkBean, 21,
                getClickFlag(id), clickTkFrom);
        //准备数据
        params.addTouchPoints(view, dDown, uUp);
        params.setCacheStatus(tkBean.getPriority())
                .setCacheType(cacheType)
                .send();
    }

    @Override
    public void onAdClosed(int ect) {
        //发送上报
        new TrackingParams(tkBean, 31, 0, ect)
                .setCacheStatus(tkBean.getPriority()).send();
    }


    /**
     * level is attached as the dislike level of the close event.
     */
    @Override
    public void onAdClosed(int level, String text, int ect) {
        //发送上报
        new TrackingParams(tkBean, 31, 0, ect)
                .setCacheStatus(tkBean.getPriority())
                .setDislikeLevel(level).send();
    }

    /**
     * 点击参数非 0 时返回 10000，否则返回 0
     */
    protected static int getClickFlag(int clickType) {

        // Example: 9 gives 10000 and 0 gives 0; any non-zero value, negative included, gives
        // 10000.
        if (clickType != 0) {
            return 10000;
        }
        return 0;
    }


    @Override
    public String getKey() {
        // The key comes from the record's getVideoUrl.
        return tkBean.getVideoUrl();
    }

    @Override
    public JSONObject getContent() {
        return tkBean.getContent(false);
    }

    @Override
    public boolean hasComponent() {
        return false;
    }

    @Override
    public String getComponentName() {
        return null;
    }

    @Override
    public int getActionType() {
        // Record ad status 0, 1 and 2 map to action types 1, 2 and 4; any other status gives -1.
        switch (tkBean.getAdStatus()) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 4;
            default:
                return -1;
        }
    }

    @Override
    public String getAdSpaceId() {
        return tkBean.getComponentName();
    }

    @Override
    public int getAPPStatus() {
        return 0;
    }

    @Override
    public JSONObject getAPPInfo() {
        // Works on a copy of extraJson with key added and path and app_md5 removed; a null
        // extraJson or any exception gives an empty object.
        try {
            JSONObject info = tkBean.getTracker().extraJson;
            if (info != null) {
                info = new JSONObject(info.toString());
                info.put("key", tkBean.getVideoUrl());
                if (info.has("path")) {
                    info.remove("path");
                }
                if (info.has("app_md5")) {
                    info.remove("app_md5");
                }
                return info;
            }
        } catch (Exception e) {
            //nothing to do
        }
        return new JSONObject();
    }

    @Override
    public boolean hasVideo() {
        // A missing or empty "video" value gives false; getVideoUrl returns the same value.
        String str = tkBean.getContent(false).optString("video", "");
        return !TextUtils.isEmpty(str);
    }

    @Override
    public String getVideoUrl() {
        return tkBean.getContent(false).optString("video", "");
    }

    /**
     * @param type 视频事件类型
     */
    @Override
    @Deprecated
    public void onVideoChanged(int type, int gloaAdPos, int decFrom) {
        onVideoChanged(null, type, gloaAdPos, decFrom);
    }

    /**
     * @param type 视频事件类型
     */
    @Override
    public void onVideoChanged(View view, int type, int gloaAdPos, int decFrom) {
        //曝光不需要带入 view
        new TrackingParams(tkBean, type, 0, decFrom)
                .addViewTime(gloaAdPos).send();
    }


    @Override
    public void updateVideoProgress(int pos) {

    }

    @Override
    public int getDisplayType() {
        return 0;
    }

    @Override
    public boolean isPreCache() {
        return false;
    }

    @Override
    public int getCacheType() {
        return this.cacheType;
    }

    @Override
    public BaseAd getAdBean() {
        return null;
    }

    @Override
    public AdRecord getTkBean() {
        return this.tkBean;
    }

    private static void checkViewNotNull(View rootView) {
        // Only logs; the caller goes on with the null view.
        if (rootView == null) {
            AkLogger.info("广告点击：传入的view不能为空");
        }
    }


    public boolean openDeepLink() {
        return false;
    }

    public boolean openInstalledApk() {
        return false;
    }
}
