/*
 * Checks the float ad loader's gating. The first load of space 1001 succeeds and reaches the
 * server's /adsdk path. A second load of the same space is refused with 31000000 without any
 * server request. In landscape another space is refused with 31000002. The load helper returns
 * after the first listener event, so each check reads heard.get(0).
 */
package com.ak.torch.core.loader.view.floatad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ak.standin.StandInServer;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.testing.StandInSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloatAdRulesTest {

    /**
     * Returns once any event is heard or 8000 ms pass; if nothing was heard, heard is empty and
     * the caller's get(0) throws.
     */
    private static StandInSdk.ViewEvents load(Activity activity, String space) {
        StandInSdk.ViewEvents events = new StandInSdk.ViewEvents();
        TorchAd.getFloatAdLoader(activity, new TorchAdSpace(space), events).loadAds();
        StandInSdk.waitFor(() -> !events.heard.isEmpty(), 8000);
        return events;
    }

    @Test
    public void showsOnceADayPerSpaceAndOnlyInPortrait() throws Exception {
        StandInServer server = StandInSdk.init();
        // Empties the request log so the server checks below see only this test's requests.
        server.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        StandInSdk.ViewEvents first = load(activity, "1001");
        assertEquals("load", first.heard.get(0));
        assertNotNull(server.awaitRequest(r -> r.path.equals("/adsdk") && r.body.contains("1001"), 1000));

        // The same space again that day: refused without asking the server.
        server.clear();
        assertTrue(load(activity, "1001").heard.get(0).startsWith("failed 31000000 "));

        // Another space in landscape: refused, whatever the day's shows.
        RuntimeEnvironment.setQualifiers("+land");
        assertTrue(load(activity, "1006").heard.get(0).startsWith("failed 31000002 "));
        // The log was cleared before the second load, so this covers both refused loads.
        assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("/adsdk")));
    }
}
