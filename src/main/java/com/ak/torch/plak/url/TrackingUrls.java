/*
 * Provides the tracking URL lists of one ad, read lazily from its JSON, one list per event key.
 * Each getter parses its "tk_*" array on the first call through parseUrls and caches the resulting
 * ArrayList in a field, so every later call returns that same instance. getViewImpressions
 * differs: it turns each element of tk_v_imp into an ImpressionUrls object instead of a string.
 * AdItem creates one instance per ad and passes it to every ReportMacroUrl, so all event reports
 * for that ad share these cached lists.
 */
package com.ak.torch.plak.url;

import android.support.annotation.NonNull;

import com.ak.base.utils.JsonUtils;
import com.ak.torch.base.c.ImpressionUrls;
import com.ak.torch.core.pool.BaseExtraData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TrackingUrls extends BaseExtraData {
    /**
     * Each list stays null until its getter runs. After that the same ArrayList is returned every
     * time, so a caller that changes it changes what every later caller sees.
     */
    private List<String> impressions = null;
    private List<String> slideImpressions = null;
    private List<String> clickUrls = null;
    private List<String> adCloseUrls = null;
    private List<String> downloadButtonUrls = null;
    private List<String> downloadStartUrls = null;
    private List<String> downloadDoneUrls = null;
    private List<String> installUrls = null;
    private List<String> activateUrls = null;
    private List<String> openUrls = null;
    private List<String> deepLinkSuccessUrls = null;
    private List<String> deepLinkFailUrls = null;
    /**
     * Unlike the other lists, this holds ImpressionUrls objects built from tk_v_imp, not plain
     * strings.
     */
    private List<ImpressionUrls> viewImpressions = null;
    private List<String> videoStartUrls = null;
    private List<String> videoPauseUrls = null;
    private List<String> videoContinueUrls = null;
    private List<String> videoExitUrls = null;
    private List<String> videoCompleteUrls = null;
    private List<String> h5StartUrls = null;
    private List<String> h5ActionUrls = null;
    private List<String> h5SuccessUrls = null;
    private List<String> h5FailUrls = null;

    public TrackingUrls(@NonNull JSONObject object) {
        // The JSON is kept by BaseExtraData as the json field that parseUrls and
        // getViewImpressions read.
        super(object);
    }

    @NonNull
    private List<String> parseUrls(String filedName) {
        List<String> list = new ArrayList<>();
        JSONArray array = JsonUtils.getJsonArray(json, filedName);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    @Override
    public List<String> getImpressions() {
        if (impressions == null) {
            // Normal impressions come from tk_imp; slide impressions are kept apart under
            // tk_imp_slide.
            impressions = parseUrls("tk_imp");
        }
        return impressions;
    }

    @Override
    public List<String> getSlideImpressions() {
        if (slideImpressions == null) {
            slideImpressions = parseUrls("tk_imp_slide");
        }
        return slideImpressions;
    }

    @Override
    public List<String> getClickUrls() {
        if (clickUrls == null) {
            clickUrls = parseUrls("tk_clk");
        }
        return clickUrls;
    }

    @Override
    public List<String> getAdCloseUrls() {
        if (adCloseUrls == null) {
            adCloseUrls = parseUrls("tk_ad_close");
        }
        return adCloseUrls;
    }

    @Override
    public List<String> getDownloadButtonUrls() {
        if (downloadButtonUrls == null) {
            // The download lists are split by stage: button press (tk_dl_btn), start (tk_dl_begin)
            // and done (tk_dl_done).
            downloadButtonUrls = parseUrls("tk_dl_btn");
        }
        return downloadButtonUrls;
    }

    @Override
    public List<String> getDownloadStartUrls() {
        if (downloadStartUrls == null) {
            downloadStartUrls = parseUrls("tk_dl_begin");
        }
        return downloadStartUrls;
    }

    @Override
    public List<String> getDownloadDoneUrls() {
        if (downloadDoneUrls == null) {
            downloadDoneUrls = parseUrls("tk_dl_done");
        }
        return downloadDoneUrls;
    }

    @Override
    public List<String> getInstallUrls() {
        if (installUrls == null) {
            // Install (tk_ins), activate (tk_act) and open (tk_open) are separate keys, each
            // parsed and cached on its own.
            installUrls = parseUrls("tk_ins");
        }
        return installUrls;
    }

    @Override
    public List<String> getActivateUrls() {
        if (activateUrls == null) {
            activateUrls = parseUrls("tk_act");
        }
        return activateUrls;
    }

    @Override
    public List<String> getOpenUrls() {
        if (openUrls == null) {
            openUrls = parseUrls("tk_open");
        }
        return openUrls;
    }

    @Override
    public List<String> getDeepLinkSuccessUrls() {
        if (deepLinkSuccessUrls == null) {
            // Deep-link success and failure URLs are kept apart under tk_dp_suc and tk_dp_fail.
            deepLinkSuccessUrls = parseUrls("tk_dp_suc");
        }
        return deepLinkSuccessUrls;
    }

    @Override
    public List<String> getDeepLinkFailUrls() {
        if (deepLinkFailUrls == null) {
            deepLinkFailUrls = parseUrls("tk_dp_fail");
        }
        return deepLinkFailUrls;
    }

    @Override
    public List<String> getVideoStartUrls() {
        if (videoStartUrls == null) {
            // The video lists map each playback stage to its own key: tk_v_start, tk_v_pause,
            // tk_v_conti, tk_v_exit and tk_v_comp.
            videoStartUrls = parseUrls("tk_v_start");
        }
        return videoStartUrls;
    }

    @Override
    public List<String> getVideoPauseUrls() {
        if (videoPauseUrls == null) {
            videoPauseUrls = parseUrls("tk_v_pause");
        }
        return videoPauseUrls;
    }

    @Override
    public List<String> getVideoContinueUrls() {
        if (videoContinueUrls == null) {
            videoContinueUrls = parseUrls("tk_v_conti");
        }
        return videoContinueUrls;
    }

    @Override
    public List<String> getVideoExitUrls() {
        if (videoExitUrls == null) {
            videoExitUrls = parseUrls("tk_v_exit");
        }
        return videoExitUrls;
    }

    @Override
    public List<String> getVideoCompleteUrls() {
        if (videoCompleteUrls == null) {
            videoCompleteUrls = parseUrls("tk_v_comp");
        }
        return videoCompleteUrls;
    }

    @Override
    public List<String> getH5ActionUrls() {
        if (h5ActionUrls == null) {
            // The H5 lists use the tk_h5_act, tk_h5_suc, tk_h5_fail and tk_h5_start keys and are
            // each cached independently.
            h5ActionUrls = parseUrls("tk_h5_act");
        }
        return h5ActionUrls;
    }

    @Override
    public List<String> getH5SuccessUrls() {
        if (h5SuccessUrls == null) {
            h5SuccessUrls = parseUrls("tk_h5_suc");
        }
        return h5SuccessUrls;
    }

    @Override
    public List<String> getH5FailUrls() {
        if (h5FailUrls == null) {
            h5FailUrls = parseUrls("tk_h5_fail");
        }
        return h5FailUrls;
    }

    @Override
    public List<String> getH5StartUrls() {
        if (h5StartUrls == null) {
            h5StartUrls = parseUrls("tk_h5_start");
        }
        return h5StartUrls;
    }

    @Override
    public List<ImpressionUrls> getViewImpressions() {
        if (viewImpressions == null) {
            // The list is created before the loop, so it is cached even when tk_v_imp has no
            // elements. Each element is read with getJsonObjectAt and wrapped in its own
            // ImpressionUrls.
            viewImpressions = new ArrayList<>();
            JSONArray array = JsonUtils.getJsonArray(json, "tk_v_imp");
            for (int i = 0; i < array.length(); i++) {
                viewImpressions.add(new ImpressionUrls(JsonUtils.getJsonObjectAt(array, i)));
            }
        }
        return viewImpressions;
    }
}
