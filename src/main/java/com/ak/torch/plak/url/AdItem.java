/*
 * Serves one ad's fields from its JSON object together with the AdMeta of the request that fetched
 * it. Most getters read a field on the first call and cache it, so later edits to the JSON are not
 * seen by them; isCached, isLoaded, getCount and isSkippable read the JSON on every call. Event
 * methods each send a ReportMacroUrl with a numeric event code, this item and the TrackingUrls
 * from getExtraData. Download and video events are sent only when the AdMeta's dl source is 0, and
 * pause, resume and stop also need cache type 0.
 */
package com.ak.torch.plak.url;

import android.text.TextUtils;

import com.ak.base.utils.DateUtils;
import com.ak.base.utils.JsonUtils;
import com.ak.base.utils.NetworkUtils;
import com.ak.torch.base.model.ActionListener;
import com.ak.torch.base.c.AdMaterial;
import com.ak.torch.base.c.AdMeta;
import com.ak.torch.base.model.ComponentInfo;
import com.ak.torch.base.model.ExtraData;
import com.ak.torch.base.config.AdConfig;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.core.cache.CacheKeys;
import com.ak.torch.core.task.cloud.SwitchCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class AdItem implements com.ak.torch.base.c.AdItem {
    /**
     * Boxed caches use null for "not read yet", so a false or zero read from the JSON is still
     * cached.
     */
    private Long expiredTime = null;
    private Boolean activate = null;
    private Boolean install = null;
    private JSONObject json;
    private String validDate = null;
    private Integer actionType = null;
    private ActionListener action = null;
    private String adId = null;
    /**
     * The empty string marks "not read yet", so an ad whose process_id is empty or absent is read
     * again on every call.
     */
    private String processId = "";
    /**
     * -1 is both the "not read" mark and the default for a missing dspid, so such an ad is read
     * again from adt_info on every call.
     */
    private int dspId = -1;
    private String deepLink = null;
    private JSONObject adtInfo = null;
    private ComponentInfo componentInfo;
    private AdMaterial adInfo;
    private TrackingUrls trackingUrls;
    private String cacheKey;
    /**
     * Source of the create time, index and the dl-source and cache-type checks that gate event
     * reports.
     */
    private AdMeta requestParams;

    public AdItem(JSONObject data, AdMeta requestParams) {
        this.json = data;
        this.requestParams = requestParams;
    }

    @Override
    public String getPlacementId() {
        // Built once. The create time is concatenated with the index as text, then appended to the
        // action path. For example, path "p", create time 1000 and index 2 give "p10002", which is
        // passed with getAdType to CacheKeys.buildKey.
        if (TextUtils.isEmpty(cacheKey)) {
            String materialId = getListener().path + String.valueOf(requestParams.getCreateTime() + String.valueOf(requestParams.getIndex()));
            cacheKey = CacheKeys.buildKey(1, materialId, getAdType());
        }
        return cacheKey;
    }

    @Override
    public int getIndex() {
        return requestParams.getAdType();
    }

    @Override
    public ExtraData getExtraData() {
        // Created once over the same JSON, so every event report shares one TrackingUrls and its
        // cached lists.
        if (trackingUrls == null) {
            trackingUrls = new TrackingUrls(json);
        }
        return trackingUrls;
    }

    @Override
    public long getTimestamp() {
        if (expiredTime == null) {
            // 默认在有效日期的次日过期
            long dueTime = DateUtils.parseTimestamp("yyyy-MM-dd", getSourceType()) + 86400000L;
            expiredTime = json.optLong("expired", dueTime);
        }
        return expiredTime;
    }

    @Override
    public boolean isCached() {
        return json.has("zht_info");
    }

    @Override
    public String getCreativeId() {
        if (deepLink == null) {
            deepLink = json.optString("deep_link", "");
        }
        return deepLink;
    }

    @Override
    public String getSourceType() {
        if (validDate == null) {
            // Falls back to DateUtils.formatDate("yyyy-MM-dd", 0) when valid_date is absent; the
            // fallback is cached like a real value.
            validDate = json.optString("valid_date", DateUtils.formatDate("yyyy-MM-dd", 0));
        }
        return validDate;
    }

    @Override
    public String getLandingUrl() {
        // Returns "" when zht_info is absent, and optString also gives "" when component_text is
        // missing.
        if (json.optJSONObject("zht_info") == null) {
            return "";
        }
        return json.optJSONObject("zht_info").optString("component_text");
    }

    @Override
    public boolean isVideoAd() {
        // True only when detect holds the integer 1; a missing key or any other value gives false.
        return json.has("detect") && json.optInt("detect", -1) == 1;
    }

    @Override
    public boolean isLoaded() {
        // A missing reusing key counts as 0, so an ad that never carried the flag reports true.
        return json.optInt("reusing", 0) == 0;
    }

    // 标记为已加载：之后 isLoaded() 为 true
    public void markLoaded() {
        JsonUtils.putSafely(json, "reusing", Integer.valueOf(0));
    }

    @Override
    public boolean isClickable() {
        if (activate == null) {
            // A missing activate key defaults to true. The value is cached and also copied into
            // the action JSON as "open".
            activate = json.optBoolean("activate", true);
        }
        return activate;
    }

    @Override
    public boolean isExpired() {
        if (install == null) {
            // A missing install key defaults to true. The value is cached and also copied into the
            // action JSON as "install".
            install = json.optBoolean("install", true);
        }
        return install;
    }

    @Override
    public JSONObject getRawJson() {
        if (adtInfo == null) {
            adtInfo = JsonUtils.getJsonObject(json, "adt_info");
        }
        return adtInfo;
    }

    @Override
    public int getCount() {
        return json.optInt("priority", 0);
    }

    @Override
    public AdMaterial getMaterial() {
        if (adInfo == null) {
            JSONObject meta = JsonUtils.getJsonObject(json, "ad_info");
            // plid 1 is written into the ad_info object before it is wrapped; this happens only on
            // the first call.
            JsonUtils.putSafely(meta, "plid", Integer.valueOf(1));
            adInfo = new AdMaterial(meta);
        }
        return adInfo;
    }

    @Override
    public ComponentInfo getComponent() {
        if (componentInfo == null) {
            componentInfo = new ComponentInfo();
            JSONObject object = JsonUtils.getJsonObject(json, "zht_info");
            // optInt gives 0 and optString gives "" when zht_info lacks these keys.
            componentInfo.componentType = object.optInt("component_type");
            componentInfo.phoneNum = object.optString("phone_num");
        }
        return componentInfo;
    }

    @Override
    public String getRequestId() {
        // Uses the action path when app_md5 is empty, otherwise the md5, and appends the APK
        // directory in both cases.
        if (TextUtils.isEmpty(getListener().appMd5)) {
            return getListener().path + StoragePaths.getApkDir();
        }
        return getListener().appMd5 + StoragePaths.getApkDir();
    }

    @Override
    public String getParam(String url) {
        // The URL is wrapped in a one-element list because replaceMacros works on lists. The start
        // and end macros both take the current time.
        List<String> list = new ArrayList<>();
        list.add(url);
        Map<String, Object> params = new HashMap<>();
        params.put("__EVENT_TIME_START__", DateUtils.currentTimeMillisOrZero());
        params.put("__EVENT_TIME_END__", DateUtils.currentTimeMillisOrZero());
        params.put("__NET_STATE__", NetworkUtils.getNetworkType());
        params.put("__FINGER_PRINT__", AdConfig.getFingerPrint());
        params.put("__CALLER__", 0);
        ReportMacroUrl.replaceMacros(list, params);
        return list.get(0);
    }

    @Override
    public void onResult(boolean isSucceed, int resultCode, String msg) {
        // Success sends event 71 and failure sends event 72; both carry resultCode and msg as
        // deep-link info.
        if (isSucceed) {
            new ReportMacroUrl(71, getExtraData(), this)
                    .setDpInfo(resultCode, msg).send();
        } else {
            new ReportMacroUrl(72, getExtraData(), this)
                    .setDpInfo(resultCode, msg).send();
        }
    }

    @Override
    public int getDisplayType() {
        if (dspId == -1) {
            // dspid comes from adt_info through getRawJson, not from the ad's top level.
            dspId = getRawJson().optInt("dspid", -1);
        }
        return dspId;
    }

    @Override
    public String getAppName() {
        if (adId == null) {
            adId = json.optString("adid", "");
        }
        return adId;
    }

    @Override
    public int getAdType() {
        if (actionType == null) {
            // -1 when action_type is absent. It is cached and feeds both getPlacementId and
            // CacheKeys.
            actionType = json.optInt("action_type", -1);
        }
        return actionType;
    }

    @Override
    public int getAppStatus() {
        return 1;
    }

    @Override
    public ActionListener getListener() {
        if (action == null) {
            // Built once from the "action" object. extraJson is that same object, with open and
            // install flags added from isClickable and isExpired. setListener can replace the
            // listener, but a placement id already cached by getPlacementId keeps the old path.
            action = new ActionListener();
            JSONObject actionJson = JsonUtils.getJsonObject(json, "action");
            action.path = actionJson.optString("path");
            action.packageName = actionJson.optString("app_pkg");
            action.appName = actionJson.optString("app_name");
            actionJson.optString("browser_pkg");
            action.appMd5 = actionJson.optString("app_md5");
            action.minVersion = actionJson.optInt("app_vc");
            actionJson.optLong("app_size", 0L);
            action.extraJson = actionJson;
            JsonUtils.putSafely(action.extraJson, "open", Boolean.valueOf(isClickable()));
            JsonUtils.putSafely(action.extraJson, "install", Boolean.valueOf(isExpired()));
        }
        return action;
    }

    @Override
    public void setListener(ActionListener listener) {
        action = listener;
    }

    @Override
    public void setAdStatus(int status) {
        // Download status is reported only when the AdMeta's dl source is 0; otherwise nothing is
        // sent.
        if (requestParams.getDlSourceFrom() == 0) {
            new ReportMacroUrl(41,
                    getExtraData(), this, status).send();
        }
    }

    @Override
    public void setVideoState(int state) {
        if (requestParams.getDlSourceFrom() == 0) {
            new ReportMacroUrl(42, getExtraData(), this, state).send();
        }
    }

    @Override
    public void setProgress(int progress) {
        if (requestParams.getDlSourceFrom() == 0) {
            new ReportMacroUrl(43, getExtraData(), this, progress).send();
        }
    }

    @Override
    public void pause() {
        // Sent only when both cache type and dl source are 0; resume and stop use the same check.
        if (requestParams.getCacheType() == 0 && requestParams.getDlSourceFrom() == 0) {
            new ReportMacroUrl(51, getExtraData(), this).send();
        }
    }

    @Override
    public void resume() {
        if (requestParams.getCacheType() == 0 && requestParams.getDlSourceFrom() == 0) {
            new ReportMacroUrl(61, getExtraData(), this).send();
        }
    }

    @Override
    public void stop() {
        if (requestParams.getCacheType() == 0 && requestParams.getDlSourceFrom() == 0) {
            new ReportMacroUrl(65, getExtraData(), this).send();
        }
    }

    @Override
    public void show() {
        new ReportMacroUrl(92, getExtraData(), this).send();
    }

    @Override
    public void setPosition(int type) {
        // type is passed on as the H5 action type of event 91.
        new ReportMacroUrl(91, getExtraData(), this).setH5ActType(type).send();
    }

    @Override
    public void click() {
        new ReportMacroUrl(93, getExtraData(), this).send();
    }

    @Override
    public void reset() {
        new ReportMacroUrl(94, getExtraData(), this).send();
    }

    public final String getProcessId() {
        // Empty means "not read yet", so an empty process_id is read from the JSON again on every
        // call.
        if (TextUtils.isEmpty(processId)) {
            processId = json.optString("process_id", "");
        }
        return processId;
    }

    @Override
    public boolean isSkippable() {
        // Needs both isreserved true in the ad and the bottom_filter switch, which counts as true
        // when unset.
        return json.optBoolean("isreserved", false) && SwitchCache.getBoolean("bottom_filter", true);
    }
}
