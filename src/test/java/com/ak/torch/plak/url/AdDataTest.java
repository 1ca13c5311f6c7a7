/*
 * Checks how AdData reads an ad's JSON into the fields that views and actions use. These cover the
 * process id, action type, valid date and expiry, the action's download details and the tracking
 * URL lists. It also checks the defaults for an ad that has nothing but an id. The ad helper wraps
 * a JSON object with a fixed AdMeta, and each getter is compared with the JSON value it should
 * come from.
 */
package com.ak.torch.plak.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ak.base.utils.DateUtils;
import com.ak.torch.base.c.AdMeta;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.c.ImpressionUrls;
import com.ak.torch.base.model.ActionListener;
import com.ak.torch.base.model.ExtraData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdDataTest {

    /**
     * The AdMeta values are fixed and never checked here; only the JSON drives the assertions.
     */
    private static BaseAd ad(JSONObject json) {
        return new AdData(json, new AdMeta("9001", "ag1001", "1001", "req", 0L, 0, 3, 0));
    }

    @Test
    public void readsTheFieldsViewsAndActionsUse() throws Exception {
        JSONObject json = new JSONObject()
                .put("adid", "a1").put("process_id", "203").put("action_type", 1)
                .put("valid_date", "2030-01-02").put("expired", 1893600000000L)
                .put("action", new JSONObject().put("path", "http://dl.standin.example/apk/game.apk")
                        .put("app_pkg", "com.standin.game").put("app_name", "Standin Game").put("app_md5", "abc"))
                .put("tk_imp", new JSONArray(Arrays.asList("http://t/imp1", "http://t/imp2")))
                .put("tk_clk", new JSONArray().put("http://t/clk"))
                .put("tk_dl_begin", new JSONArray().put("http://t/begin"))
                .put("tk_v_imp", new JSONArray().put(new JSONObject().put("t", 3).put("url", new JSONArray().put("http://t/v3"))));
        BaseAd full = ad(json);
        // getAdData hands back the AdItem that holds the parsed fields.
        AdItem item = (AdItem) full.getAdData();
        assertEquals("203", item.getProcessId());
        assertEquals(1, item.getClickType());
        // valid_date is read back through getSourceType.
        assertEquals("2030-01-02", item.getSourceType());
        // expired, in epoch milliseconds, is returned unchanged by getTimestamp.
        assertEquals(json.getLong("expired"), item.getTimestamp());
        ActionListener action = item.getListener();
        JSONObject actionJson = json.getJSONObject("action");
        assertEquals(actionJson.getString("path"), action.path);
        assertEquals(actionJson.getString("app_pkg"), action.packageName);
        assertEquals(actionJson.getString("app_name"), action.appName);
        assertEquals(actionJson.getString("app_md5"), action.appMd5);
        ExtraData tk = item.getExtraData();
        // tk_imp keeps its order.
        assertEquals(Arrays.asList("http://t/imp1", "http://t/imp2"), tk.getImpressions());
        assertEquals(Collections.singletonList("http://t/clk"), tk.getClickUrls());
        assertEquals(Collections.singletonList("http://t/begin"), tk.getDownloadBeginUrls());
        List<ImpressionUrls> monitors = tk.getPlayMonitors();
        assertEquals(1, monitors.size());
        // Each tk_v_imp entry becomes an ImpressionUrls, with its t as type and its url array as
        // urls.
        assertEquals(3, monitors.get(0).type);
        assertEquals(Collections.singletonList("http://t/v3"), monitors.get(0).urls);

        // Defaults: valid today, expiring at the start of tomorrow; no process id, no action type,
        // no tracking URLs.
        AdItem bare = (AdItem) ad(new JSONObject().put("adid", "a2")).getAdData();
        // The expected date uses the same DateUtils format as the code under test, so the check
        // holds in any default time zone.
        String today = DateUtils.formatDate("yyyy-MM-dd", 0);
        assertEquals(today, bare.getSourceType());
        // The expiry is the valid date's midnight plus 24 h, that is plus 86,400,000 ms.
        assertEquals(DateUtils.parseTimestamp("yyyy-MM-dd", today) + 24 * 3600 * 1000L, bare.getTimestamp());
        assertEquals("", bare.getProcessId());
        // A missing action_type reads as -1, while a present one, such as 1 above, is read as
        // given.
        assertEquals(-1, bare.getClickType());
        assertTrue(bare.getExtraData().getImpressions().isEmpty());
        assertTrue(bare.getExtraData().getPlayMonitors().isEmpty());
    }
}
