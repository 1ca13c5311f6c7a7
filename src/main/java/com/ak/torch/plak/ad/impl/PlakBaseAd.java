/*
 * Reports an ad's lifecycle to tracking and macro urls: showings, closes, main and component
 * clicks, video status changes and play-progress milestones. Show, close and main-click macro
 * reports go out only for cache type 0. Main clicks branch on the process id: "0" reports and then
 * calls handleClick directly. "203" first resolves the real download url through ClickReporter,
 * which may rewrite the ad's listener and cached JSON, before calling handleClick. Video callbacks
 * update currentPosition and lastReportedPosition, which reportProgress uses so each play monitor
 * fires once per play.
 */
package com.ak.torch.plak.ad.impl;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import com.ak.base.log.AkLogger;
import com.ak.base.utils.JsonUtils;
import com.ak.torch.click.ClickReporter;
import com.ak.torch.click.MacroReplacer;
import com.ak.torch.base.model.ExtraData;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.model.ActionListener;
import com.ak.torch.base.c.ImpressionUrls;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.action.AppAdHandler;
import com.ak.torch.core.cache.FileCache;
import com.ak.torch.core.track.TrackingParams;
import com.ak.torch.core.track.ViewTracker;
import com.ak.torch.plak.url.AdItem;
import com.ak.torch.plak.url.ReportMacroUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlakBaseAd extends AppAdHandler {
    /**
     * This field is filled from the listener path on the first "203" click and reused afterwards;
     * onRedirect compares it with the current listener path.
     */
    private String downloadUrl = "";
    public BaseAd adResponse;
    protected ExtraData adParams;
    private ViewTracker videoMonitor;
    /**
     * Holds the latest play position in milliseconds, since reportProgress compares it with
     * monitor seconds times 1000. It is attached as view time on clicks.
     */
    protected int currentPosition = 0;
    /**
     * Holds the highest position already checked against the play monitors. The value -1 means
     * none yet, so a monitor at 0 seconds can still fire.
     */
    private int lastReportedPosition = -1; // 视频广告时间点秒数的节点上报
    /**
     * Lets the ViewTracker start only on the first video start of this object; nothing shown here
     * sets it back to true.
     */
    private boolean firstStart = true;


    public PlakBaseAd(BaseAd ad, int clickTkFrom) {
        super(ad, clickTkFrom);
        this.adResponse = ad;
        // adParams is read once from the ad data at construction and is used by every macro
        // report.
        this.adParams = adResponse.getAdData().getExtraData();
    }

    @Override
    public void onAdShowed(View view, boolean byActive, int soundStatus) {
        if (adResponse.getMeta().getCacheType() == 0) {
            // Event 11 is used when the ad is already marked exposed and 10 otherwise. The
            // component type is 1 only for an active showing of cached data.
            new ReportMacroUrl(exposed ? 11 : 10, adParams, adResponse.getAdData())
                    .setComponentType(byActive && adResponse.getAdData().isCached() ? 1 : 0).send();
        }
        super.onAdShowed(view, byActive, soundStatus);
    }

    @Override
    public void onComClick(Point replacePoint, int processResult) {
        // Component clicks are dropped when the ad has no component and, below, for any process id
        // other than "0".
        if (!hasComponent()) return;

        if (((AdItem) adResponse.getAdData()).getProcessId().equals("0")) {
            AkLogger.info(new StringBuilder("广告点击:").append(adResponse.getMeta().getAdSpaceId())
                    .append("\n位置:").append(adResponse.getMeta().getIndex()).toString());

            TrackingParams trackingParams = new TrackingParams(
                    adResponse.getRecord(), 22,
                    0, processResult).setCacheType(cacheType);

            if (hasVideo()) {
                trackingParams.addViewTime(currentPosition);
            }

            ReportMacroUrl reportMacroUrl = new ReportMacroUrl(22, adParams, adResponse.getAdData(), 0);
            if (replacePoint != null) {
                reportMacroUrl.setOffset(replacePoint.x, replacePoint.y);
            }
            reportMacroUrl.setComponentType(1);
            reportMacroUrl.send();
            // Unlike onAdClick, this path calls no send on its TrackingParams; the params are
            // handed to applyAction.
            applyAction(trackingParams);
        }
    }

    @Override
    public void onAdClosed(int reason) {
        super.onAdClosed(reason);
        if (adResponse.getMeta().getCacheType() == 0) {
            new ReportMacroUrl(31, adParams, adResponse.getAdData()).send();
        }
    }

    @Override
    public void onAdClosed(int reason, String reasonStr, int inTime) {
        super.onAdClosed(reason, reasonStr, inTime);
        if (adResponse.getMeta().getCacheType() == 0) {
            // Sends the same close report as the other overload, with the dislike reason added.
            new ReportMacroUrl(31, adParams, adResponse.getAdData())
                    .setDislike(reason, reasonStr).send();
        }
    }

    @Override
    public void onAdClick(Activity act, View view, int processResult, ActionCallBack callBack, Point touchOrigin, Point touchOffset) {
        if (adResponse == null) return;

        // Any process id other than "0" and "203" falls through the switch with no report and no
        // action.
        switch (((AdItem) adResponse.getAdData()).getProcessId()) {
            case "0":
                switch (adResponse.getAdData().getAdType()) {
                    case 0:
                    case 1:
                        FileCache.store(adResponse);
                        break;
                }
                if (!TextUtils.isEmpty(adResponse.getAdData().getCreativeId())) {
                    FileCache.putInMemory(adResponse);
                }

                AkLogger.info(new StringBuilder("广告点击:").append(adResponse.getMeta().getAdSpaceId())
                        .append("\n位置:").append(adResponse.getMeta().getIndex()).toString());

                TrackingParams trackingParams = new TrackingParams(adResponse.getRecord(), 21,
                        getClickFlag(processResult), clickTkFrom).addTouchPoints(view, touchOrigin, touchOffset)
                        .setCacheType(cacheType).setCacheStatus(adResponse.getMeta().getCacheType());
                if (hasVideo()) {
                    trackingParams.addViewTime(currentPosition);
                }
                trackingParams.send();

                if (adResponse.getMeta().getCacheType() == 0) {
                    ReportMacroUrl reportMacroUrl = new ReportMacroUrl(21, adParams, adResponse.getAdData(), processResult);
                    reportMacroUrl.setComponentType(0);
                    if (touchOffset != null) {
                        reportMacroUrl.setOffset(touchOffset.x, touchOffset.y);
                    }
                    reportMacroUrl.send();
                }
                handleClick(act, processResult, callBack);
                break;
            case "203":
                // The base class handles the click first, and adResponse is checked for null again
                // before it is used.
                super.onAdClick(act, view, processResult, callBack, touchOrigin, touchOffset);
                if (adResponse == null) {
                    return;
                }

                //针对203进行判断
                if (adResponse.getMeta().getCacheType() == 0) {
                    //点击数据上报
                    ReportMacroUrl reportMacroUrl = new ReportMacroUrl(21, adParams, adResponse.getAdData(), processResult);
                    if (touchOffset != null) {
                        reportMacroUrl.setOffset(touchOffset.x, touchOffset.y);
                    }
                    reportMacroUrl.send();
                }

                // 获取真实地址
                List<String> urls = new ArrayList<>();
                // The listener path is read only while the field is empty, so later clicks reuse
                // the first value even after onRedirect swaps the listener.
                if (TextUtils.isEmpty(downloadUrl)) {
                    downloadUrl = adResponse.getAdData().getListener().path;
                }
                urls.add(downloadUrl);

                // The single url goes through macro replacement using the view and touch points,
                // and the result is given to ClickReporter.
                urls = ((MacroReplacer) new MacroReplacer()
                        .setUrls(urls))
                        .putViewMacros(adResponse, view, touchOrigin, touchOffset)
                        .build();

                new ClickReporter(adResponse, urls)
                        .setCallback(new ClickReporter.ClickCallback() {
                            @Override
                            public void onClick() {
                                // The click goes ahead with the data the reporter set on the ad.
                                handleClick(act, processResult, callBack);
                            }

                            @Override
                            public void onRedirect(String downloadUrl, String clickId) {
                                // Copies the download-begin, download-done and install tracking
                                // urls from the extra data into the ad JSON under tk_dl_begin,
                                // tk_dl_done and tk_ins, then refreshes the cached ad.
                                JSONObject contents = adResponse.getJson();
                                JSONArray array = new JSONArray();
                                List<String> beginUrls = adResponse.getAdData().getExtraData().getDownloadBeginUrls();
                                for (int i = 0; i < beginUrls.size(); i++) {
                                    array.put(beginUrls.get(i));
                                }

                                JsonUtils.putSafely(contents, "tk_dl_begin", array);

                                array = new JSONArray();
                                List<String> doneUrls = adResponse.getAdData().getExtraData().getDownloadDoneUrls();
                                for (int i = 0; i < doneUrls.size(); i++) {
                                    array.put(doneUrls.get(i));
                                }

                                JsonUtils.putSafely(contents, "tk_dl_done", array);

                                array = new JSONArray();
                                List<String> finalUrls = adResponse.getAdData().getExtraData().getInstallUrls();
                                for (int i = 0; i < finalUrls.size(); i++) {
                                    array.put(finalUrls.get(i));
                                }
                                JsonUtils.putSafely(contents, "tk_ins", array);
                                FileCache.refresh(adResponse);

                                // Inside this callback, downloadUrl is the redirect parameter,
                                // while PlakBaseAd.this.downloadUrl is the field. The listener is
                                // replaced with one whose path is the redirect url only if it
                                // still holds the path the field was read from.
                                if (PlakBaseAd.this.downloadUrl.equals(adResponse.getAdData().getListener().path)) {
                                    JSONObject params = new JSONObject();
                                    JsonUtils.putSafely(params, "path", downloadUrl);
                                    ActionListener result = new ActionListener();
                                    result.path = downloadUrl;
                                    result.extraJson = params;
                                    adResponse.getAdData().setListener(result);
                                }
                                handleClick(act, processResult, callBack);
                            }
                        }).reportClick();
                break;
        }
    }

    @Override
    public void onVideoChanged(View view, int videoStatus, int currentPosition, int soundStatus) {
        AkLogger.debug(new StringBuilder("onVideoChanged,status:")
                .append(videoStatus).append(" currentPosition:").append(currentPosition)
                .append("  view:").append(view).toString());
        if (!hasVideo()) return;
        this.currentPosition = currentPosition;
        // Every status change is sent as a macro report with the status as the event, for any
        // cache type and before the switch below.
        new ReportMacroUrl(videoStatus, adParams, adResponse.getAdData()).send();
        switch (videoStatus) {
            case 82:
                reportProgress(currentPosition);
                break;
            case 81:
                AkLogger.debug(new StringBuilder("onVideoChanged,VideoStart dsp id:")
                        .append(adResponse.getAdData().getDisplayType())
                        .append(" isFirstStart:").append(firstStart).toString());
                // 视频开始时调用一次。
                if (adResponse.getAdData().isVideoAd() && firstStart) {
                    // View tracking starts once for video ads on the first start, and the tracker
                    // is kept so that status 85 can stop it.
                    videoMonitor = new ViewTracker(adResponse.getAdData().getExtraData())
                            .sendTracks(view);
                    firstStart = false;
                }
                break;
            // Status 85 stops and drops the tracker, then falls into 84. Both report progress and
            // reset lastReportedPosition to -1, so the next play fires every monitor again from
            // zero.
            case 85:
                if (videoMonitor != null) {
                    videoMonitor.stopTracks();
                }
                videoMonitor = null;
                // falls through
            case 84:
                reportProgress(currentPosition);
                lastReportedPosition = -1;
                break;
        }
        super.onVideoChanged(view, videoStatus, currentPosition, soundStatus);
    }

    @Override
    public void updateVideoProgress(int currentPosition) {
        AkLogger.debug(new StringBuilder("updateVideoProgress, currentPosition:")
                .append(currentPosition).toString());
        if (!hasVideo()) return;
        this.currentPosition = currentPosition;
        reportProgress(currentPosition);
    }

    @Override
    public boolean isPreCache() {
        // Pre-cache means cache type 1; a null ad or any other cache type gives false.
        if (adResponse == null) {
            return false;
        } else if (adResponse.getMeta().getCacheType() == 1) {
            return true;
        }
        return false;
    }

    //判断已经播放到哪个时间点,就需要上报对应时间点的监测
    private void reportProgress(int currentPosition) {
        // Fires each monitor whose mark, type seconds times 1000, lies in the range
        // (lastReportedPosition, currentPosition]. With last at -1 and monitors at 0, 3 and 5
        // seconds, position 3200 fires the 0 and 3 monitors and stores 3200. Position 5100 then
        // fires only the 5 monitor. A position at or below the last one does nothing.
        if (currentPosition > lastReportedPosition) {
            List<ImpressionUrls> playMonitors = adParams.getPlayMonitors();
            for (int i = 0; i < playMonitors.size(); i++) {
                ImpressionUrls playMonitor = playMonitors.get(i);
                if (lastReportedPosition < playMonitor.type * 1000L && playMonitor.type * 1000L <= currentPosition) {
                    ReportMacroUrl reportMacroUrl = new ReportMacroUrl(80, adParams, adResponse.getAdData());
                    reportMacroUrl.setUrls(playMonitor.urls);
                    reportMacroUrl.send();
                }
            }

            lastReportedPosition = currentPosition;
        }
    }
}
