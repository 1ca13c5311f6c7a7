/*
 * Builds one ad-tracking event as a JSON payload and posts it. A constructor picks the track type
 * and seeds the shared DeviceParams with identifying fields through fillParams or fillBasicParams.
 * The chainable setters then add event-specific keys to that same object and return this, so calls
 * can be strung together before a final send. send adds fields taken from the AdRecord according
 * to the track type, then hands the serialized JSON to TrackRequests with the type appended to the
 * endpoint.
 */
package com.ak.torch.core.track;

import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import com.ak.base.log.AkLogger;
import com.ak.base.utils.JsonUtils;
import com.ak.base.utils.StringUtils;
import com.ak.torch.base.config.AdConfig;
import com.ak.torch.base.c.AdRecord;
import com.ak.torch.base.util.PrefixUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrackingParams {
    /**
     * Null when built with the string constructors or with a null AdRecord; send then skips every
     * record-derived field and the type switch.
     */
    private AdRecord adInfo;
    /**
     * Appended to the endpoint and to the "torch_" request tag. It is 0 from the six-argument
     * constructor and 100 from the caller-only one; otherwise it is the cachet argument, or left
     * at 0 when the record is null.
     */
    private int trackType;
    /**
     * Every constructor creates this before any filling, so the setters and send never see it null
     * even when filling fails.
     */
    private DeviceParams params;
    /**
     * Each null argument only leaves out its own pair of keys. For example, a null upPoint with a
     * 300-pixel-wide view still yields touchablex 300 and the down coordinates.
     */
    public final TrackingParams addTouchPoints(View adView, Point downPoint, Point upPoint) {
        if (null != adView) {
            JsonUtils.putSafely(params, "touchablex", adView.getWidth());
            JsonUtils.putSafely(params, "touchabley", adView.getHeight());
        }
        if (null != downPoint) {
            JsonUtils.putSafely(params, "downx", downPoint.x);
            JsonUtils.putSafely(params, "downy", downPoint.y);
        }
        if (null != upPoint) {
            JsonUtils.putSafely(params, "upx", upPoint.x);
            JsonUtils.putSafely(params, "upy", upPoint.y);
        }
        return this;
    }

    /**
     * Fills by position: the five string and int arguments go to fillParams in the same order, and
     * type, _caller and _tkfrom are fixed at 0. A failure while filling is logged rather than
     * thrown.
     */
    public TrackingParams(String caller, String tkfrom, String adspaceid, int plId, String reqId, int displaytype) {
        trackType = 0 ;
        params = new DeviceParams();
        try {
            fillParams(caller, tkfrom, adspaceid, plId, reqId, 0, 0, 0, displaytype);
        } catch (Throwable e) {
            AkLogger.error( e);
        }
    }

    /**
     * With a null record only an empty DeviceParams is made, so send posts type 0 with no fields.
     * Otherwise the record's space id, component name, key, ad type, template and source feed
     * fillParams by position as caller, tkfrom, adspaceid, plId, reqId and displaytype.
     */
    public TrackingParams(AdRecord info, int cachet, int caller, int tkfrom) {
        if (null == info) {
            params = new DeviceParams();
            return;
        }
        adInfo = info;
        this.trackType = cachet;
        params = new DeviceParams();
        try {
            fillParams(adInfo.getAdSpaceId(), adInfo.getComponentName(), adInfo.getKey(), adInfo.getAdType(), adInfo.getTemplate(), cachet, caller, tkfrom, info.getSourceFrom());
        } catch (Throwable e) {
            AkLogger.error( e);
        }
    }

    /**
     * Type 100 event with channel fields and fixed defaults only; adInfo stays null, so send adds
     * nothing more.
     */
    public TrackingParams(String caller) {
        this.trackType = 100;
        this.params = new DeviceParams();
        try {
            this.fillBasicParams(caller);
        } catch (Throwable e) {
            AkLogger.error( e);
        }
    }

    public final TrackingParams addRequestInfo(int requestType, int firstPosition, int resultCnt, int time, int errCode, String error, long reqTime, String reqId) {
        JsonUtils.putSafely(params, "reqtype", requestType);
        JsonUtils.putSafely(params, "reqnum", firstPosition);
        JsonUtils.putSafely(params, "resnum", resultCnt);
        // The status key receives the time argument, and only a status of 1 adds errcode and
        // errmsg, with whitespace removed from the message.
        JsonUtils.putSafely(params, "status", time);
        if (time == 1) {
            JsonUtils.putSafely(params, "errcode", errCode);
            JsonUtils.putSafely(params, "errmsg", StringUtils.removeWhitespace(error));
        }
        // reqtime is stored as a decimal string rather than a number.
        JsonUtils.putSafely(params, "reqtime", String.valueOf(reqTime));
        JsonUtils.putSafely(params, "loadid", reqId);
        return this;
    }

    public final TrackingParams addViewTime(int time) {
        // Integer division turns milliseconds into whole seconds, so 2999 becomes 2 and anything
        // under 1000 becomes 0.
        JsonUtils.putSafely(params, "v_time", time / 1000L);
        return this;
    }

    public final TrackingParams setActionClick() {
        // Writes the same actiontype key as addAdLinkAction.
        JsonUtils.putSafely(params, "actiontype", 1);
        return this;
    }

    public final TrackingParams addAdLinkAction(String adId, int type) {
        JsonUtils.putSafely(params, "adlink", adId);
        JsonUtils.putSafely(params, "actiontype", type);
        return this;
    }

    public final TrackingParams setCacheType(int cachetype) {
        JsonUtils.putSafely(params, "cachetype", cachetype);
        return this;
    }

    public final TrackingParams setCacheStatus(int cachestatus) {
        JsonUtils.putSafely(params, "cachestatus", cachestatus);
        return this;
    }

    public final TrackingParams setDlSourceFrom(int dlSourceFrom) {
        JsonUtils.putSafely(params, "dl_source_from", dlSourceFrom);
        return this;
    }

    public final TrackingParams setDislikeLevel(int level) {
        JsonUtils.putSafely(params, "dislikelevel", level);
        return this;
    }

    public final TrackingParams setHasComponent(boolean hasComponent) {
        // send reads this flag back for types 10 and 11 to decide whether component fields are
        // added.
        JsonUtils.putSafely(params, "hascomponent", hasComponent);
        return this;
    }

    public final TrackingParams addInstallInfo(int status, int type, int score) {
        JsonUtils.putSafely(params, "install_source", status);
        JsonUtils.putSafely(params, "installer_type", type);
        JsonUtils.putSafely(params, "pkg_status", score);
        return this;
    }

    public final TrackingParams addError(int code, String msg) {
        // Writes the same errcode and errmsg keys as the failure branch of addRequestInfo.
        JsonUtils.putSafely(params, "errcode", code);
        JsonUtils.putSafely(params, "errmsg", StringUtils.removeWhitespace(msg));
        return this;
    }

    public final TrackingParams setDpSourceFrom(int dp_source_from) {
        JsonUtils.putSafely(params, "dp_source_from", dp_source_from);
        return this;
    }

    /**
     * Adds the record-derived fields, which depend on trackType, then posts. Without a record only
     * the endpoint, the type and the fields already set are used.
     */
    public final void send() {
        String pvUrl = "https://track.example/aggregate?type=";
        //fill params
        if (null != adInfo) {
            // indentity_id is filled for every type except 100, and isreserved for every type
            // except 0 and 100.
            if (trackType != 100) {
                JsonUtils.putSafely(params, "indentity_id", adInfo.getVideoUrl());
            }
            if (trackType != 0 && trackType != 100) {
                JsonUtils.putSafely(params, "isreserved", adInfo.isPreCache());
            }
            JsonUtils.putSafely(params, "adid", adInfo.getAdId());
            JsonUtils.putSafely(params, "adt_info", adInfo.getExtraJson());

            // For example, type 41 adds only dl_pkg, while types 81 to 85 change the endpoint and
            // add nothing.
            switch (trackType) {
                // Type 10 adds content and component display, then falls into case 11, so it also
                // gets adlink, the component click fields and clktype. The template key is written
                // in both blocks with the same value.
                case 10:
                    JsonUtils.putSafely(params, "adres", adInfo.getContent(true));
                    if (params.has("hascomponent") && params.optBoolean("hascomponent")) {
                        JsonUtils.putSafely(params, "comdisplay", adInfo.getSlotName());
                    }
                    if (!TextUtils.isEmpty(adInfo.getCacheHint())) {
                        JsonUtils.putSafely(params, "template", adInfo.getCacheHint());
                    }
                    // falls through
                case 11:
                    JsonUtils.putSafely(params, "adlink", adInfo.getTracker().path);
                    if (params.has("hascomponent") && params.optBoolean("hascomponent")) {
                        JsonUtils.putSafely(params, "comclktype", adInfo.getExtraInfo().componentType);
                        JsonUtils.putSafely(params, "comlink", adInfo.getExtraInfo().phoneNum);
                    }
                    if (!TextUtils.isEmpty(adInfo.getCacheHint())) {
                        JsonUtils.putSafely(params, "template", adInfo.getCacheHint());
                    }
                    JsonUtils.putSafely(params, "clktype", adInfo.getAdStatus());
                    break;

                case 21:
                    if (!TextUtils.isEmpty(adInfo.getCacheHint())) {
                        JsonUtils.putSafely(params, "template", adInfo.getCacheHint());
                    }
                    JsonUtils.putSafely(params, "clktype", adInfo.getAdStatus());
                    break;

                case 22:
                    JsonUtils.putSafely(params, "clktype", adInfo.getExtraInfo().componentType);
                    break;

                case 31:
                    if (!TextUtils.isEmpty(adInfo.getCacheHint())) {
                        JsonUtils.putSafely(params, "template", adInfo.getCacheHint());
                    }
                    break;

                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 51:
                case 61:
                case 65:
                    // A null package name becomes an empty string, so dl_pkg is always present for
                    // these types.
                    JsonUtils.putSafely(params, "dl_pkg", adInfo.getTracker().packageName != null ? adInfo.getTracker().packageName : "");
                    break;

                case 81:
                case 82:
                case 83:
                case 84:
                case 85:
                    // The type is still appended to this endpoint, so type 82 is sent to the video
                    // trace endpoint with 82 as its type value.
                    pvUrl = "https://track.example/videotrace?type=";
                    break;

                default:
                    break;
            }
        }
        AkLogger.debug("Tracking type:" + trackType + " from:" + params.optString("tkfrom"));
        // The third argument matches the post flag that LogUploader passes, so tracking goes out
        // as a POST tagged, for example, "torch_10".
        TrackRequests.buildAndSend(pvUrl + trackType, params.toString(), true, false, false, "torch_" + trackType, new TrackCallback());
    }

    /**
     * Keys follow argument position: caller fills agspaceid, tkfrom fills adspaceid, adspaceid
     * fills adappkey, and _caller and _tkfrom fill caller and tkfrom. If putChannelFields or a
     * later step throws, the remaining keys are skipped, and params is returned with whatever was
     * already written.
     */
    private DeviceParams fillParams(String caller, String tkfrom, String adspaceid, int plId, String reqId, int type, int _caller, int _tkfrom, int displaytype) {
        try {
            params.putChannelFields();
            JsonUtils.putSafely(params, "adspaceid", tkfrom);
            JsonUtils.putSafely(params, "agappkey", AdConfig.channelId);
            JsonUtils.putSafely(params, "caller", _caller);
            JsonUtils.putSafely(params, "tkfrom", _tkfrom);
            // An empty or null caller falls back to tkfrom with PrefixUtil's prefix added.
            if (TextUtils.isEmpty(caller)) {
                JsonUtils.putSafely(params, "agspaceid", PrefixUtil.addPrefix(tkfrom));
            } else {
                JsonUtils.putSafely(params, "agspaceid", caller);
            }
            // An empty adspaceid falls back to the channel id with its prefix removed.
            if (TextUtils.isEmpty(adspaceid)) {
                JsonUtils.putSafely(params, "adappkey", PrefixUtil.removePrefix(AdConfig.channelId));
            } else {
                JsonUtils.putSafely(params, "adappkey", adspaceid);
            }
            JsonUtils.putSafely(params, "plid", plId);
            JsonUtils.putSafely(params, "reqid", reqId);
            JsonUtils.putSafely(params, "type", type);
            JsonUtils.putSafely(params, "caller", _caller);
            JsonUtils.putSafely(params, "tkfrom", _tkfrom);
            JsonUtils.putSafely(params, "displaytype", displaytype);
        } catch (Throwable e) {
            AkLogger.error( e);
        }
        return params;
    }

    /**
     * Unlike fillParams, a failure in putChannelFields is ignored and the fixed keys are still
     * written: type 100, caller and tkfrom 0, and displaytype 5.
     */
    private DeviceParams fillBasicParams(String caller) {
        try {
            params.putChannelFields();
        } catch (JSONException ignored) {
        }

        JsonUtils.putSafely(this.params, "agspaceid", caller);
        JsonUtils.putSafely(this.params, "agappkey", AdConfig.channelId);
        JsonUtils.putSafely(this.params, "type", 100);
        JsonUtils.putSafely(this.params, "caller", 0);
        JsonUtils.putSafely(this.params, "tkfrom", 0);
        JsonUtils.putSafely(this.params, "displaytype", 5);
        return this.params;
    }

    public final TrackingParams addSplashTime(boolean clicked, long openTime, long closeTime) {
        // The flag is inverted, so clicked gives 0 and not clicked gives 1; both times are stored
        // as strings.
        JsonUtils.putSafely(params, "splash_status", clicked ? 0 : 1);
        JsonUtils.putSafely(params, "splash_st", String.valueOf(openTime));
        JsonUtils.putSafely(params, "splash_et", String.valueOf(closeTime));
        return this;
    }

    public final TrackingParams setDlStatusType(int type) {
        JsonUtils.putSafely(params, "dl_status_type", type);
        return this;
    }

    public final TrackingParams addResult(boolean result, int reason) {
        JsonUtils.putSafely(params, "result", result ? 1 : 0);
        // The reason is written only on failure; a true result drops the reason argument.
        if (!result) {
            JsonUtils.putSafely(params, "fail_reason", reason);
        }
        return this;
    }

    public final TrackingParams setOpenMode(int mode, String scheme) {
        JsonUtils.putSafely(params, "open_mode", mode);
        JsonUtils.putSafely(params, "scheme", scheme);
        return this;
    }

    /**
     * 广告的 torchext 信息
     */
    public final TrackingParams setMetaInfo(JSONObject metaInfo) {
        JsonUtils.putSafely(params, "torchext", metaInfo);
        return this;
    }

    public final TrackingParams setCurrentStatus(int status) {
        JsonUtils.putSafely(params, "current_status", status);
        return this;
    }

    public final TrackingParams addUrls(String url, String oldUrl) {
        // action_time is the wall-clock time in milliseconds at the moment of this call, not at
        // send.
        JsonUtils.putSafely(params, "action_time", System.currentTimeMillis());
        JsonUtils.putSafely(params, "current_url", url);
        JsonUtils.putSafely(params, "source_url", oldUrl);
        return this;
    }

    public final TrackingParams addLinkInfo(String oldURL, String newURL, int clkType, int linkType) {
        JsonUtils.putSafely(params, "action_time", System.currentTimeMillis());
        JsonUtils.putSafely(params, "current_url", oldURL);
        JsonUtils.putSafely(params, "link_url", newURL);
        JsonUtils.putSafely(params, "user_touch", clkType);
        JsonUtils.putSafely(params, "link_redirect", linkType);
        return this;
    }

    public final TrackingParams addBeginTime(String curUrl, long beginTime) {
        JsonUtils.putSafely(params, "action_time", System.currentTimeMillis());
        JsonUtils.putSafely(params, "current_url", curUrl);
        // -1 means no begin time, so the key is left out.
        if (beginTime != -1L) {
            JsonUtils.putSafely(params, "begin_time", beginTime);
        }
        return this;
    }
}
