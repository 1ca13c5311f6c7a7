package com.ak.torch.core.ad;

import android.graphics.Point;
import android.view.View;

import com.ak.base.log.AkLogger;
import com.ak.torch.base.a.AdInteractionCallback;

import org.json.JSONObject;

/**
 * Wraps an AdInteractionCallback and exposes its ad data through getters that replace a null
 * answer with a fixed default, so getKey, getContent and the other getters here never return null.
 * It also keeps the raw ad object, and has a click-argument check that only logs problems with the
 * view size or the touch points. Subclasses reach the adapter through the protected mNativeAdapter
 * field.
 */
abstract class TorchBaseNativeAd {

    /**
     * 视频start
     */
    public static final int VIDEO_START = 81;
    /**
     * 视频pause
     */
    public static final int VIDEO_PAUSE = 82;
    /**
     * 视频continue
     */
    public static final int VIDEO_CONTINUE = 83;
    /**
     * 视频exit
     */
    public static final int VIDEO_EXIT = 84;
    /**
     * 视频complete
     */
    public static final int VIDEO_COMPLETE = 85;


    /**
     * 不感兴趣
     */
    public static final int DISLIKE_ADID = 1;
    /**
     * 不感兴趣
     */
    public static final int DISLIKE_INDUSTRY = 2;
    /**
     * 不感兴趣
     */
    public static final int DISLIKE_DOWNLOAD = 3;
    /**
     * 不感兴趣
     */
    public static final int DISLIKE_ALL = 4;
    /**
     * 广告原始对象
     */
    private Object mOriginal;
    /**
     * 广告点击区域的限制值
     */
    private int MIN_X_OR_Y = 1;
    /**
     * 原生广告适配器
     */
    protected AdInteractionCallback mNativeAdapter;

    public Object getOriginalObj() {
        return mOriginal;
    }

    public void setOriginal(Object original) {
        this.mOriginal = original;
    }

    public TorchBaseNativeAd(AdInteractionCallback iNative) {
        this.mNativeAdapter = iNative;
    }

    /**
     * 检查触摸位置等参数
     */
    protected void checkArgs(View v, Point downP, Point upP) {
        // A null view counts as a zero-sized area, which ends the check after logging.
        int touchableX = (v == null ? 0 : v.getWidth());// 可点击区域x，即X轴宽度
        int touchableY = (v == null ? 0 : v.getHeight());// 可点击区域y，即y轴高度
        AkLogger.info("广告点击：区域\n" + "touchableX:" + touchableX + "\n" + "touchableY:" + touchableY);
        if (touchableX == 0 || touchableY == 0) {
            AkLogger.info("广告点击：获取不到点击区域");
            return;
        }

        AkLogger.info("广告点击：位置\ndownP:" + downP + "\nupP:" + upP);

        if (downP == null || upP == null) {
            AkLogger.info("广告点击：获取不到点击位置");
            return;
        }

        AkLogger.info(
                        "广告点击：坐标\n" + "downP:" + downP.x + " " + downP.y + "\n" + "upP:" + upP.x + " " + upP.y);

        // A point is accepted only when each coordinate runs from MIN_X_OR_Y (1) up to the view's
        // width or height, inclusive; for a 100x50 view, (0, 10) is rejected and (100, 50) is
        // accepted. Every outcome only logs, and callers go on with the click.
        if ((downP.x >= MIN_X_OR_Y && downP.y >= MIN_X_OR_Y) && (downP.x <= touchableX && downP.y <= touchableY)
                && (upP.x >= MIN_X_OR_Y && upP.y >= MIN_X_OR_Y) && (upP.x <= touchableX && upP.y <= touchableY)) {
            // 坐标正确
        } else {
            AkLogger.info("广告点击：获取点击坐标错误");
            return;
        }
    }

    /**
     * This is an unchecked generic cast, so the caller's expected type must match the runtime type
     * of whichever argument is returned, or a ClassCastException occurs at the call site. For
     * example, check(null, -1) returns the boxed Integer -1.
     */
    public <T> T check(Object value, Object defaultValue) {
        if (value != null) {
            return (T) value;
        } else {
            return (T) defaultValue;
        }
    }

    /**
     * 若无可返回-1
     */
    public int getActionType() {
        Integer actionType = mNativeAdapter.getActionType();
        // The cast to int unboxes the result, so a null from the adapter becomes -1 rather than a
        // NullPointerException.
        return (int) check(actionType, -1);
    }


    /**
     * 若无可返回-1
     */
    public int getAPPStatus() {
        Integer appStatus = mNativeAdapter.getAPPStatus();
        return (int) check(appStatus, -1);
    }

    /**
     * 若无可返回“”
     */
    public String getAdSpaceId() {
        String adSpaceId = mNativeAdapter.getAdSpaceId();
        return (String) check(adSpaceId, "");
    }

    /**
     * 若无可返回new JSONObject()
     */
    public JSONObject getAPPInfo() {
        JSONObject appInfo = mNativeAdapter.getAPPInfo();
        // The default JSONObject is built on every call, even when the adapter returns one, so a
        // caller that edits the default does not affect later calls.
        return (JSONObject) check(appInfo, new JSONObject());
    }

    /**
     * 广告key，若无可返回"-1"
     */
    public String getKey() {
        String key = mNativeAdapter.getKey();
        // The key default is the string "-1", unlike the int -1 that the numeric getters use.
        return (String) check(key, "-1");
    }

    /**
     * 若无可返回new JSONObject()
     */
    public JSONObject getContent() {
        JSONObject content = mNativeAdapter.getContent();
        return (JSONObject) check(content, new JSONObject());
    }

}
