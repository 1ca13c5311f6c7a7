/*
 * Lets a displayed ad report what happens to it, and lets code read that ad's data. It reports
 * showing, clicks (with optional touch points and an action callback), closing and video progress.
 * It reads the key, content JSON, component, app info, video URL and the cache and display types.
 * Several events have overloads that take more detail about the same event.
 */
package com.ak.torch.base.a;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.torch.base.c.AdRecord;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.common.base.ActionCallBack;

import org.json.JSONObject;

public interface AdInteractionCallback {

    void setClickTkFrom(int from);

    void setSplashTemplate(String template);

    void onAdShowed(View view, boolean hasBackup, int type);

    void onAdShowed(View view);

    void onAdClick(Activity activity, View view);

    void onComClick(Point point, int type);

    void onAdClick(Activity activity, View view, Point downPoint, Point upPoint);

    void onAdClick(Activity activity, View view, int type, ActionCallBack callBack, Point downPoint, Point upPoint);

    void onAdClosed(int reason);

    void onAdClosed(int reason, String message, int type);

    String getKey();

    JSONObject getContent();

    boolean hasComponent();

    String getComponentName();

    int getActionType();

    String getAdSpaceId();

    int getAPPStatus();

    JSONObject getAPPInfo();

    boolean hasVideo();

    String getVideoUrl();

    /**
     * The overload below also takes the View that the video plays in.
     */
    @Deprecated
    void onVideoChanged(int state, int position, int duration);

    void onVideoChanged(View view, int state, int position, int duration);

    void updateVideoProgress(int progress);

    BaseAd getAdBean();

    AdRecord getTkBean();

    boolean isPreCache();

    int getCacheType();

    int getDisplayType();
}
