/*
 * Loads one native ad for space 1001 from the StandInServer, reports it shown, and checks the show
 * event POSTed to the /aggregate path of host track.example. The request is picked by type
 * parameter 10 and a body holding the served ad id. Its JSON body is then compared field by field
 * with the space, app key, package and the ad's served JSON.
 */
package com.ak.torch.core.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import com.ak.standin.StandInServer;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.testing.StandInSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackingParamsTest {

    @Test
    public void showEventCarriesTheAdAndItsSpace() throws Exception {
        StandInServer server = StandInSdk.init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInSdk.Result<List<TorchNativeAd>> result = new StandInSdk.Result<>();
        TorchAd.getNativeAdLoader(RuntimeEnvironment.getApplication(), result, new TorchAdSpace("1001")).loadAds();
        // await returns the result; if no ads came, the message shows the code and text of the
        // failure.
        assertNotNull(result.await().code + " " + result.msg, result.ads);
        TorchNativeAd ad = result.ads.get(0);
        // The served JSON is the reference for the comparisons below, so the test holds for
        // whatever ad the server sends.
        JSONObject served = ad.getINativeAdapter().getAdBean().getJson();
        String adId = served.getString("adid");

        ad.onAdShowed(new View(activity), true);
        // Matching on this ad's id keeps the show event of another ad from being taken.
        StandInServer.Request show = server.awaitRequest(r -> r.host.equals("track.example") && r.path.equals("/aggregate")
                && "10".equals(r.param("type")) && r.body.contains(adId), 5000);
        assertNotNull(show);
        assertEquals("POST", show.method);
        JSONObject body = new JSONObject(show.body);
        // The event, the space and the app it was shown for.
        assertEquals(10, body.getInt("type"));
        // The aggregate space id is "ag" plus the space id, the same prefix the app key gets
        // below.
        assertEquals("ag1001", body.getString("agspaceid"));
        assertEquals("1001", body.getString("adspaceid"));
        assertEquals("ag" + StandInSdk.APP_KEY, body.getString("agappkey"));
        assertEquals(1, body.getInt("plid"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), body.getString("apppkg"));
        // The ad as served: its id, material, landing link and click type.
        assertEquals(adId, body.getString("adid"));
        assertEquals(served.getJSONObject("ad_info").getString("title"), body.getJSONObject("adres").getString("title"));
        assertEquals(served.getJSONObject("action").getString("path"), body.getString("adlink"));
        assertEquals(served.getInt("action_type"), body.getInt("clktype"));
        assertFalse(body.getBoolean("hascomponent"));
    }
}
