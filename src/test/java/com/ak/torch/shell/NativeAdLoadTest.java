/*
 * Checks native ad loading against StandInServer. One load for two spaces is answered together on
 * the main thread. A shown ad and each request result send tracking events. An unknown space fails
 * on its own but drops out of a load that also names a known space. tracking waits for a request
 * to the tracking host with a given type whose JSON body has a field with a given value, so each
 * check picks its event out of everything the load sent.
 */
package com.ak.torch.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ak.standin.StandInServer;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.testing.StandInSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** J5 (native ads for several spaces, one shown), T1 (request-result tracking) and a load on an unknown space. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdLoadTest {

    /**
     * Parses the request's body as JSON.
     */
    static JSONObject body(StandInServer.Request r) throws Exception {
        return new JSONObject(r.body);
    }

    static StandInServer.Request tracking(StandInServer server, String type, String key, String value) throws Exception {
        // optString gives an empty string for a missing key, so events without that field never
        // match a non-empty value.
        StandInServer.Request r = server.awaitRequest(q -> q.host.equals("track.example") && type.equals(q.param("type"))
                && value.equals(StandInSdk.json(q.body).optString(key)), 5000);
        assertNotNull("tracking type " + type + " for " + key + "=" + value, r);
        return r;
    }

    @Test
    public void loadAdsForTwoSpacesAndShowOne() throws Exception {
        StandInServer server = StandInSdk.init();
        StandInSdk.Result<List<TorchNativeAd>> result = new StandInSdk.Result<>();
        TorchAd.getNativeAdLoader(RuntimeEnvironment.getApplication(), result,
                new TorchAdSpace("1001"), new TorchAdSpace("1002")).loadAds();
        // Arguments are evaluated left to right, so await runs first and msg is checked only once
        // the answer has arrived.
        assertNull(result.await().msg, result.msg);
        assertTrue(result.onMainThread);
        // One merged answer: each space's first creative, as the stand-in built it for that space's request.
        assertEquals(2, result.ads.size());
        TorchNativeAd shown = null;
        for (TorchNativeAd ad : result.ads) {
            JSONObject c = StandInSdk.creative(ad.getAdSpaceId(), 0);
            assertEquals(c.getString("title"), ad.getContent().getString("title"));
            // The image URL ends with "_" plus that space's creative color and ".png".
            assertTrue(ad.getContent().getString("contentimg").endsWith("_" + c.getString("color") + ".png"));
            if (ad.getAdSpaceId().equals("1001")) {
                shown = ad;
            }
        }
        assertNotNull(shown);

        // Showing the ad with any view sends type 10 tracking, keyed by the ad's key in
        // indentity_id.
        shown.onAdShowed(new View(RuntimeEnvironment.getApplication()));
        JSONObject show = body(tracking(server, "10", "indentity_id", shown.getKey()));
        assertEquals(shown.getContent().getString("title"), show.getJSONObject("adres").getString("title"));
        // The adid from the show event names the impression path /tk/<adid>/imp.
        String adId = show.getString("adid");
        StandInServer.Request imp = server.awaitRequest(r -> r.path.equals("/tk/" + adId + "/imp"), 5000);
        assertNotNull(imp);
        // ts must be all digits.
        assertTrue(imp.param("ts").matches("\\d+"));
    }

    @Test
    public void requestResultTrackingCarriesItsFields() throws Exception {
        StandInServer server = StandInSdk.init();
        // Cleared so that traffic from init cannot match the tracking search below.
        server.clear();
        // The start time bounds reqtime from below.
        long start = System.currentTimeMillis();
        StandInSdk.Result<List<TorchNativeAd>> result = new StandInSdk.Result<>();
        // Asks space 1006 for two ads.
        TorchAd.getNativeAdLoader(RuntimeEnvironment.getApplication(), result, new TorchAdSpace("1006").setAdNum(2)).loadAds();
        assertEquals(2, result.await().ads.size());
        // Type 0 is the request-result event, found by its ag-prefixed space id.
        JSONObject event = body(tracking(server, "0", "agspaceid", "ag1006"));
        assertEquals("1006", event.getString("adspaceid"));
        assertEquals("ag" + StandInSdk.APP_KEY, event.getString("agappkey"));
        // plid 1 and reqnum 2 match the platform and the requested count, resnum matches the ads
        // delivered, and status 0 marks success.
        assertEquals(1, event.getInt("plid"));
        assertEquals(2, event.getInt("reqnum"));
        assertEquals(result.ads.size(), event.getInt("resnum"));
        assertEquals(0, event.getInt("status"));
        long reqTime = Long.parseLong(event.getString("reqtime"));
        // reqtime is a string of epoch milliseconds that must fall within this test's run.
        assertTrue(reqTime >= start && reqTime <= System.currentTimeMillis());
    }

    @Test
    public void unknownSpaceFailsAloneAndIsLeftOutOfAMergedAnswer() throws Exception {
        StandInServer server = StandInSdk.init();
        StandInSdk.Result<List<TorchNativeAd>> result = new StandInSdk.Result<>();
        TorchAd.getNativeAdLoader(RuntimeEnvironment.getApplication(), result, new TorchAdSpace("9999")).loadAds();
        result.await();
        assertNull(result.ads);
        assertTrue(result.onMainThread);
        // The stand-in's non-zero errno fails platform 1 (11000001); with no platform left the load fails as a whole.
        assertEquals(11040001, result.code);
        JSONObject event = body(tracking(server, "0", "agspaceid", "ag9999"));
        // A failure is reported with status 1 and the platform's error code.
        assertEquals(1, event.getInt("status"));
        assertEquals(11000001, event.getInt("errcode"));
        // The load's message names platform 1 and that error code.
        assertTrue(result.msg, result.msg.contains("pl:1 errCode:" + event.getInt("errcode")));

        // Beside a known space, the unknown one is left out of the merged answer.
        StandInSdk.Result<List<TorchNativeAd>> mixed = new StandInSdk.Result<>();
        TorchAd.getNativeAdLoader(RuntimeEnvironment.getApplication(), mixed,
                new TorchAdSpace("9999"), new TorchAdSpace("1001")).loadAds();
        // await in the message argument runs first; a merged answer in which one space fails still
        // has ads.
        assertNotNull(mixed.await().msg, mixed.ads);
        assertEquals(1, mixed.ads.size());
        assertEquals("1001", mixed.ads.get(0).getAdSpaceId());
    }
}
