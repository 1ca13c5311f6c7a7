package com.ak.torch.core.loader.view.floatad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ak.standin.StandInServer;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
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

    /** Keeps the load result of one float loader. */
    private static final class Listener implements TorchAdViewLoaderListener {
        volatile String key;
        volatile int code;

        @Override
        public void onAdLoadSuccess(String adKey) {
            key = adKey;
        }

        @Override
        public void onAdLoadFailed(int code, String msg) {
            this.code = code;
        }

        @Override
        public void onAdShow() {
        }

        @Override
        public void onAdClick() {
        }

        @Override
        public void onAdClose() {
        }

        boolean done() {
            return key != null || code != 0;
        }
    }

    private static Listener load(Activity activity, String space) {
        Listener listener = new Listener();
        TorchAd.getFloatAdLoader(activity, new TorchAdSpace(space), listener).loadAds();
        StandInSdk.waitFor(listener::done, 8000);
        return listener;
    }

    @Test
    public void showsOnceADayPerSpaceAndOnlyInPortrait() throws Exception {
        StandInServer server = StandInSdk.init();
        server.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Listener first = load(activity, "1001");
        assertNotNull("failed with " + first.code, first.key);
        assertNotNull(server.awaitRequest(r -> r.path.equals("/adsdk") && r.body.contains("1001"), 1000));

        // The same space again that day: refused without asking the server.
        server.clear();
        assertEquals(31000000, load(activity, "1001").code);

        // Another space in landscape: refused, whatever the day's shows.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(31000002, load(activity, "1006").code);
        assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("/adsdk")));
    }
}
