/*
 * Checks what Core.init and TorchAd.initSdk leave behind. At start, init sends a platform-config
 * request and a cloud-switch request. A debug flag sends ad requests to the test host, and an
 * empty or null key changes nothing. A space reaches the ad server under the platform space id the
 * config maps it to, and a cloud switch turns on cost tracking for splash loads. sentAtStart reads
 * the requests StandInSdk recorded during init. adRequest finds an ad request by space id and by a
 * keyword each test picks uniquely, so requests from other loads never match. load runs a native
 * load and waits for its answer.
 */
package com.ak.torch.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ak.standin.StandInServer;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.testing.StandInSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** J1 (initSdk, empty key), C1 (platform config) and B8 (cloud switches) as Core.init starts them. */
@RunWith(RobolectricTestRunner.class)
public class InitSdkTest {

    /**
     * Returns the first request sent to the host during start; on failure the message lists every
     * recorded request, so a missing one is easy to spot.
     */
    private static StandInServer.Request sentAtStart(String host) {
        for (StandInServer.Request r : StandInSdk.startRequests) {
            if (r.host.equals(host)) {
                return r;
            }
        }
        throw new AssertionError("Core.init sent nothing to " + host + ": " + StandInSdk.startRequests);
    }

    /** The ad request for the space that carries the keyword (each load here has its own). */
    private static StandInServer.Request adRequest(StandInServer server, String space, String keyword) throws Exception {
        // Matches the exact quoted adspaceid field plus the keyword in the body, and waits up to 5
        // s.
        StandInServer.Request r = server.awaitRequest(q -> q.path.equals("/adsdk")
                && q.body.contains("\"adspaceid\":\"" + space + "\"")
                && q.body.contains(keyword), 5000);
        assertNotNull("ad request for " + space, r);
        return r;
    }

    private static StandInSdk.Result<List<TorchNativeAd>> load(String space, String keyword) {
        StandInSdk.Result<List<TorchNativeAd>> result = new StandInSdk.Result<>();
        TorchAd.getNativeAdLoader(RuntimeEnvironment.getApplication(), result,
                new TorchAdSpace(space).setKeyWords(keyword)).loadAds();
        // Blocks until the listener reports, then returns the same result holder.
        return result.await();
    }

    @Test
    public void initSdkStoresKeyAndFlags() throws Exception {
        StandInServer server = StandInSdk.init();
        Application app = RuntimeEnvironment.getApplication();
        // Core.init's platform-config request names the app key with its prefix.
        JSONObject config = new JSONObject(sentAtStart("api-ext.example").body).getJSONObject("data");
        // The app key is sent with the ag prefix.
        assertEquals("ag" + StandInSdk.APP_KEY, config.getString("agappkey"));
        // debug selects the test ad host; a second call only replaces the flags.
        TorchAd.initSdk(app, StandInSdk.APP_KEY, false, true);
        try {
            load("1001", "debug");
            StandInServer.Request ad = adRequest(server, "1001", "debug");
            assertEquals("test-m.adserver.example", ad.host);
            // istest in the body follows the same flag as the host.
            assertEquals(1, new JSONObject(ad.body).getInt("istest"));
        } finally {
            // Calls initSdk again with true, false so that later tests in this JVM run with those
            // flags.
            TorchAd.initSdk(app, StandInSdk.APP_KEY, true, false);
        }
    }

    @Test
    public void initSdkWithEmptyKeySetsNothing() throws Exception {
        StandInServer server = StandInSdk.init();
        // Both the empty key and the null key are ignored, so the flags passed in these calls
        // never take effect.
        TorchAd.initSdk(RuntimeEnvironment.getApplication(), "", false, true);
        TorchAd.initSdk(RuntimeEnvironment.getApplication(), null, false, true);
        load("1001", "emptykey");
        StandInServer.Request ad = adRequest(server, "1001", "emptykey");
        // The normal host and istest 0 show that the debug flag from those calls was not applied.
        assertEquals("show-m.adserver.example", ad.host);
        assertEquals(0, new JSONObject(ad.body).getInt("istest"));
    }

    @Test
    public void platformConfigPicksTheSpaceId() throws Exception {
        StandInServer server = StandInSdk.init();
        // 1011 reaches the ad server only as the space id the platform config maps it to.
        JSONObject catalog = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin/catalog.json")), StandardCharsets.UTF_8));
        JSONObject spaces = catalog.getJSONObject("spaces");
        String plSpace = spaces.getJSONObject("1011").getJSONArray("platforms").getJSONObject(0).getString("pl_spaceid");
        StandInSdk.Result<List<TorchNativeAd>> result = load("1011", "config");
        assertEquals(result.msg, 1, result.ads.size());
        // The loaded ad carries the first creative of the mapped space, not one of 1011.
        assertEquals(spaces.getJSONObject(plSpace).getJSONArray("creatives").getJSONObject(0).getString("title"),
                result.ads.get(0).getContent().getString("title"));
        // This passes only if the ad request named the mapped space id.
        adRequest(server, plSpace, "config");
    }

    @Test
    public void cloudSwitchesAreStoredAndRead() throws Exception {
        StandInServer server = StandInSdk.init();
        JSONObject sent = new JSONObject(sentAtStart("sdkcloud.example").body);
        // The cloud request names the app's package.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.getString("apppkg"));
        JSONObject switches = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin/switches.json")),
                StandardCharsets.UTF_8)).getJSONObject("switch");
        // splash_cost (off by default) makes a splash load report its cost.
        assertTrue(switches.getBoolean("splash_cost"));
        // Cleared so the tracking request found below can only come from this splash load, not
        // from init.
        server.clear();
        StandInSdk.Result<TorchNativeSplashAd> result = new StandInSdk.Result<>();
        TorchAd.getNativeSplashAd(RuntimeEnvironment.getApplication(), new TorchAdSpace("1005"), result).loadAds();
        result.await();
        // Tracking type 100 with 1005 in the body is the cost report that the switch turns on.
        assertNotNull(server.awaitRequest(r -> r.host.equals("track.example") && "100".equals(r.param("type"))
                && r.body.contains("1005"), 5000));
    }
}
