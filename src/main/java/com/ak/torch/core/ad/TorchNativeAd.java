/*
 * Public face of a native ad. It forwards clicks, impressions, closes, component clicks and video
 * events to the wrapped AdInteractionCallback, and reads the component, video and pre-cache flags
 * with null-safe defaults. Clicks first go through checkArgs, which only logs, and the touch
 * points handed on are copies. A dislike close also records the event in DislikeManager, using the
 * adapter's AdRecord.
 */
package com.ak.torch.core.ad;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.torch.base.a.AdInteractionCallback;
import com.ak.torch.base.c.AdRecord;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.dislike.DislikeManager;
import com.lucan.ajtools.annotations.AJDelete;
import com.lucan.ajtools.tag.Indate;

public class TorchNativeAd extends TorchBaseNativeAd {

    /**
     * 获取原生广告适配器
     */
    public AdInteractionCallback getINativeAdapter() {
        return mNativeAdapter;
    }

    public TorchNativeAd(AdInteractionCallback nativeAdapter) {
        super(nativeAdapter);
    }

    /**
     * 点击回调
     *
     * @param downP 手势按下位置
     * @param upP   手势松开位置
     */
    public void onAdClick(Activity act, View view, Point downP, Point upP) {
        checkArgs(view, downP, upP);

        // The points are copied before forwarding, so the adapter can keep or change them without
        // touching the caller's objects; null points stay null.
        mNativeAdapter.onAdClick(act, view,
                downP == null ? null : new Point(downP),
                upP == null ? null : new Point(upP));
    }

    /**
     * 点击回调
     *
     * @param act      点击View所在的Activity
     * @param view     点击View
     * @param actType  点击区域的定义
     * @param callBack 广告点击动作回调接口
     * @param downP    手势按下位置
     * @param upP      手势松开位置
     */
    public void onAdClick(Activity act, View view, int actType, ActionCallBack callBack, Point downP, Point upP) {
        checkArgs(view, downP, upP);

        mNativeAdapter.onAdClick(act, view, actType, callBack,
                downP == null ? null : new Point(downP),
                upP == null ? null : new Point(upP));
    }

    /**
     * 广告展示回调
     */
    public void onAdShowed(View view) {
        // These public entry points pass 1 as the last argument, whereas TorchNativeAdLayout and
        // TorchNativeVideoAdapter pass 0 for the same kinds of call.
        mNativeAdapter.onAdShowed(view, false, 1);
    }

    /**
     * 广告展示回调，带暂停状态
     */
    public void onAdShowed(View view, boolean isPause) {
        mNativeAdapter.onAdShowed(view, isPause, 1);
    }

    /**
     * 广告关闭回调
     */
    public void onAdClosed() {
        mNativeAdapter.onAdClosed(1);
    }

    /**
     * 用户反馈关闭广告回调（即不喜欢点击回调事件）
     */
    public void onAdClosed(int subType, String words) {
        mNativeAdapter.onAdClosed(subType, words, 1);
        // getTkBean must return a non-null record here; otherwise recording throws after the
        // adapter has already been told of the close.
        final AdRecord tkBean = mNativeAdapter.getTkBean();
        // The subType given to the adapter is recorded along with the ad id, type and space id,
        // for example DISLIKE_INDUSTRY (2).
        DislikeManager.getInstance().recordEvent(subType,
                tkBean.getAdId(), tkBean.getAdType(), tkBean.getAdSpaceId());
    }

    /**
     * 是否包含组件
     */
    public boolean hasComponent() {
        Boolean hasCom = mNativeAdapter.hasComponent();
        return (Boolean) check(hasCom, false);
    }

    /**
     * 组件名
     */
    public String getComponentName() {
        String comName = mNativeAdapter.getComponentName();
        return (String) check(comName, "");
    }

    /**
     * 点击组件回调
     *
     * @param p 点击坐标
     */
    public void onComClick(Point p) {
        mNativeAdapter.onComClick(p == null ? null : p, 1);
    }

    public boolean hasVideo() {
        return (Boolean) check(mNativeAdapter.hasVideo(), false);
    }

    /**
     * 获取视频url
     */
    public String getVideoUrl() {
        String url = mNativeAdapter.getVideoUrl();
        return (String) check(url, "");
    }

    /**
     * 视频播控回调(已废弃)
     * 请使用 {@link #onVideoChanged(View, int, int)}
     */
    @Deprecated
    public void onVideoChanged(int max, int progress) {
        mNativeAdapter.onVideoChanged(max, progress, 1);
    }

    /**
     * 视频播控回调
     *
     * @param TAG      {@link #VIDEO_START} {@link #VIDEO_PAUSE}
     *                 {@link #VIDEO_CONTINUE} {@link #VIDEO_COMPLETE}
     */
    public void onVideoChanged(View view, int TAG, int progress) {
        // TAG is expected to be one of the VIDEO_* constants from TorchBaseNativeAd, and it is
        // forwarded as is, with no range check.
        mNativeAdapter.onVideoChanged(view, TAG, progress, 1);
    }

    public void updateVideoProgress(int progress) {
        // Unlike onVideoChanged, progress is forwarded without the trailing 1 argument.
        mNativeAdapter.updateVideoProgress(progress);
    }

    /**
     * 预缓存状态获知
     */
    @AJDelete(indate = Indate.OUTER)
    public boolean isPreCache() {
        Boolean preCache = mNativeAdapter.isPreCache();
        // A null answer counts as not pre-cached.
        return (Boolean) check(preCache, false);
    }
}
