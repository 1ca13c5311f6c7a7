/*
 * Schedules one delayed check per view-impression entry on the main thread. Each check fires its
 * URLs only if the view is still shown at that moment, and stopTracks cancels whatever checks are
 * still pending.
 */
package com.ak.torch.core.track;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ak.torch.base.c.ImpressionUrls;
import com.ak.torch.base.model.ExtraData;
import com.ak.torch.plak.url.ReportMacroUrl;

/**
 * 视频可见监测：视图可见满 t 秒时发送 tk_v_imp 中对应的链接
 */
public class ViewTracker {
    private final ExtraData extraData;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ViewTracker(ExtraData extraData) {
        this.extraData = extraData;
    }

    public ViewTracker sendTracks(final View view) {
        if (view == null || extraData == null) {
            return this;
        }
        for (final ImpressionUrls impression : extraData.getViewImpressions()) {
            // type is the delay in seconds: 3 fires after 3000 ms, 0 fires on the next main-loop
            // pass, and negative values are skipped.
            if (impression.type < 0) {
                continue;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 到时仍可见才发送
                    if (view.isShown()) {
                        // 播放监测 80，与播放进度的上报一样替换宏
                        new ReportMacroUrl(80, extraData, null).setUrls(impression.urls).send();
                    }
                }
            }, impression.type * 1000L);
        }
        return this;
    }

    public void stopTracks() {
        // Removes every pending check from this handler, including ones left by earlier sendTracks
        // calls.
        handler.removeCallbacksAndMessages(null);
    }
}
