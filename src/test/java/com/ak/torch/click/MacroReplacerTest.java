/*
 * Checks MacroReplacer's view macros on a single tracking URL. Request size, view size and the
 * touch-down and touch-up points are substituted. The request size comes from the view for ad type
 * 3 and from the screen for other types, and 0 or -999 is used when there is no view or touch
 * point.
 */
package com.ak.torch.click;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;

import com.ak.torch.base.c.AdMeta;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.plak.url.AdData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MacroReplacerTest {

    /**
     * Each macro the test checks appears once, in its own query parameter.
     */
    private static final String URL = "http://track.example/c?rw=__REQ_WIDTH__&rh=__REQ_HEIGHT__"
            + "&w=__WIDTH__&h=__HEIGHT__&dx=__DOWN_X__&dy=__DOWN_Y__&ux=__UP_X__&uy=__UP_Y__";

    /**
     * Only adType varies between calls; the other AdMeta arguments stay fixed.
     */
    private static BaseAd ad(int adType) throws Exception {
        return new AdData(new JSONObject().put("adid", "a1"),
                new AdMeta("key", "ag1001", "1001", "req", 0L, 0, adType, 0));
    }

    /** As PlakBaseAd fills the click URL before resolving it. */
    private static String fill(BaseAd ad, View view, Point down, Point up) {
        List<String> urls = Collections.singletonList(URL);
        // The result of setUrls is cast back to MacroReplacer before putViewMacros; build yields
        // the filled URL list, and its single entry is returned.
        return ((MacroReplacer) new MacroReplacer().setUrls(urls)).putViewMacros(ad, view, down, up).build().get(0);
    }

    @Test
    public void putViewMacrosFillsSizesAndTouchPoints() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        View view = new View(app);
        // Laying the view out at 320x50 gives it that width and height without attaching it to a
        // window.
        view.layout(0, 0, 320, 50);

        // Ad type 3 requests at the view's own size.
        assertEquals("http://track.example/c?rw=320&rh=50&w=320&h=50&dx=10&dy=20&ux=11&uy=22",
                fill(ad(3), view, new Point(10, 20), new Point(11, 22)));

        // Other types request at the screen size; no view gives 0 and no touch point -999.
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // The screen size comes from the app's display metrics, so the expected string follows the
        // Robolectric device configuration.
        assertEquals("http://track.example/c?rw=" + screen.widthPixels + "&rh=" + screen.heightPixels
                        + "&w=0&h=0&dx=-999&dy=-999&ux=-999&uy=-999",
                fill(ad(1), null, null, null));
    }
}
