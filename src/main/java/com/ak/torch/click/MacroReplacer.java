/*
 * Fills click and video tracking placeholders into the urls list inherited from BaseTracker. Each
 * put method builds a placeholder-to-value map and hands it to replaceParams, then returns this
 * for chaining. loadUrls does nothing here, so the urls are whatever the superclass constructor
 * set up.
 */
package com.ak.torch.click;

import android.graphics.Point;
import android.view.View;

import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.model.ExtraData;
import com.ak.torch.core.track.BaseTracker;

import java.util.HashMap;
import java.util.Map;

public final class MacroReplacer extends BaseTracker {

    public MacroReplacer(int what, ExtraData data) {
        super(what, data);
    }
    
    public MacroReplacer() {
    }

    @Override
    public final void loadUrls() {}
    
    /**
     * Written into every coordinate macro whose touch point is null.
     */
    private String defaultCoord = "-999";

    public final BaseTracker putViewMacros(BaseAd baseConfig, View view, Point down, Point up) {
        // A null view gives a width and height of 0.
        int width = view == null ? 0 : view.getWidth();
        int height = view == null ? 0 : view.getHeight();
        int[] reqParams = RequestSizeHelper.getRequestSize();
        
        Map<String, String> macros = new HashMap<>();
        // Ad type 3 reports the view's own size as the requested size; other types use
        // RequestSizeHelper's pair, with width at index 0 and height at index 1.
        macros.put("__REQ_WIDTH__", String.valueOf(baseConfig.getMeta().getAdType() == 3 ? width : reqParams[0]));
        macros.put("__REQ_HEIGHT__", String.valueOf(baseConfig.getMeta().getAdType() == 3 ? height : reqParams[1]));
        macros.put("__WIDTH__", String.valueOf(width));
        macros.put("__HEIGHT__", String.valueOf(height));
        macros.put("__DOWN_X__", down == null ? defaultCoord : String.valueOf(down.x));
        macros.put("__DOWN_Y__", down == null ? defaultCoord : String.valueOf(down.y));
        macros.put("__UP_X__", up == null ? defaultCoord : String.valueOf(up.x));
        macros.put("__UP_Y__", up == null ? defaultCoord : String.valueOf(up.y));
        replaceParams(urls, macros);
        return this;
    }
    
    public final BaseTracker putVideoMacros(BaseAd baseConfig, int beginTime, int endTime, int eventType, int frameType) {
        Map<String, Object> macros = new HashMap<>();
        macros.put("__VIDEO_TIME__", baseConfig.getAdData().getMaterial().getDuration());
        macros.put("__BEGIN_TIME__", beginTime);
        // Frame type 85 sets the end time to the full material duration and __PLAY_LAST_FRAME__ to
        // 1; other frame types keep the given end time.
        macros.put("__END_TIME__", frameType == 85 ? baseConfig.getAdData().getMaterial().getDuration() : endTime);
        // A begin time of 0 counts as playing the first frame.
        macros.put("__PLAY_FIRST_FRAME__", beginTime == 0 ? 1: 0);
        macros.put("__PLAY_LAST_FRAME__", frameType == 85 ? 1: 0);
        // Material wider than it is tall gives scene 4, and anything else gives 2: 1280x720 gives
        // 4, while 720x720 gives 2.
        if(baseConfig.getAdData().getMaterial().getWidth() > baseConfig.getAdData().getMaterial().getHeight()) {
            macros.put("__SCENE__", 4);
        } else {
            macros.put("__SCENE__", 2);
        }
        macros.put("__TYPE__", eventType);
        macros.put("__BEHAVIOR__", 2);
        macros.put("__STATUS__", 0);
        replaceParams(urls, macros);
        return this;
    }
}
