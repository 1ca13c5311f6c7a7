/*
 * Runs the banner and the interstitial against the StandInServer, whose request log setUp clears
 * for each test. The banner test places an ad for space 1006 in a FrameLayout and waits for a
 * refresh to report a second impression. It then checks the image size, that the click tracks one
 * of the shown impressions, and that close empties the layout. The interstitial test checks
 * readiness before and after loading, the dialog show() opens, the tracked click and close, and
 * that show() with nothing ready loads and shows in one call.
 */
package com.ak.torch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.ak.standin.StandInServer;
import com.ak.torch.core.loader.view.interstitial.InterstitialAdView;
import com.ak.torch.core.loader.view.interstitial.TorchRenderInterstitialAdLoader;
import com.ak.torch.plak.animation.CloseIconView;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.testing.StandInSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** J11 banner and J12 interstitial. */
@RunWith(RobolectricTestRunner.class)
public class BannerInterstitialJobsTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInSdk.init();
        server.clear();
    }

    /** J11: the banner in the app's FrameLayout with the ad's image, refreshed by the next ad, click and close reported. */
    @Test
    public void bannerPlacedRefreshedClickedClosed() throws Exception {
        // Timed tasks run early after a restart, so the 30 s refresh comes within the wait.
        server = StandInSdk.restart();
        server.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        StandInSdk.ViewEvents listener = new StandInSdk.ViewEvents();
        TorchAd.getRenderBannerAdLoader(activity, new TorchAdSpace("1006").addAdSize(728, 90), layout, listener).loadAds();
        // Two impression records mean the first ad and the refreshed one were both shown.
        StandInSdk.waitForClock(() -> StandInSdk.tracked(server, "imp").size() >= 2, 6000);
        List<String> shown = StandInSdk.tracked(server, "imp");
        assertNotEquals(shown.get(0), shown.get(1));
        // Only the first three events are fixed; further refreshes may add more.
        assertEquals(Arrays.asList("load", "show", "load"), listener.heard.subList(0, 3));
        // The refresh replaces the banner rather than adding one, so the layout holds a single
        // child.
        assertEquals(1, layout.getChildCount());
        // The image the stand-in drew in the size the app asked for.
        Bitmap image = StandInSdk.bitmap((ImageView) StandInSdk.find(layout, ImageSwitcher.class).getCurrentView());
        // The requested 728x90 size from addAdSize.
        assertEquals("728x90", image.getWidth() + "x" + image.getHeight());

        // Found again, as a refresh may have replaced the banner meanwhile.
        StandInSdk.find(layout, ImageSwitcher.class).performClick();
        StandInSdk.waitForClock(() -> listener.heard.contains("click"), 2000);
        StandInServer.Request click = server.awaitRequest(r -> r.path.endsWith("/clk"), 3000);
        // The click must track an impression that was shown, whichever ad was current at the
        // click.
        assertTrue(StandInSdk.tracked(server, "imp").contains(StandInSdk.impression(click)));
        StandInSdk.find(layout, CloseIconView.class).performClick();
        // close is read at once, with no wait: it is reported during performClick.
        assertEquals("close", listener.heard.get(listener.heard.size() - 1));
        assertEquals(0, layout.getChildCount());
    }

    /** J12: not ready, then ready after loadAds; show() draws it over the activity; click and close reported; show() alone loads and shows. */
    @Test
    public void interstitialLoadedShownClickedClosed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInSdk.ViewEvents listener = new StandInSdk.ViewEvents();
        TorchRenderInterstitialAdLoader loader = TorchAd.getRenderInterstitialAdLoader(activity, new TorchAdSpace("1007"), listener);
        // No ad before any load.
        assertFalse(loader.isReady());
        loader.loadAds();
        StandInSdk.waitForClock(() -> listener.heard.contains("load"), 4000);
        assertTrue(loader.isReady());
        loader.show();
        StandInSdk.waitForClock(() -> listener.heard.contains("show"), 4000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        InterstitialAdView view = StandInSdk.find(dialog.getWindow().getDecorView(), InterstitialAdView.class);
        ImageView image = StandInSdk.find(view, ImageView.class);
        Bitmap bitmap = StandInSdk.bitmap(image);
        // The stand-in's creative for the space, in its own size.
        JSONObject creative = StandInSdk.creative("1007", 0);
        assertEquals(creative.getInt("w") + "x" + creative.getInt("h"), bitmap.getWidth() + "x" + bitmap.getHeight());
        // Ad id from the impression path: "/tk/abc/imp".split("/") gives "", "tk", "abc", "imp",
        // so index 2 is the id.
        String adId = server.awaitRequest(r -> r.path.endsWith("/imp"), 3000).path.split("/")[2];

        image.performClick();
        // The image click also closes the dialog, so close follows click and the whole event list
        // is fixed.
        assertEquals(Arrays.asList("load", "show", "click", "close"), listener.heard);
        assertFalse(dialog.isShowing());
        assertNotNull(server.awaitRequest(r -> r.path.equals("/tk/" + adId + "/clk"), 3000));
        assertNotNull(server.awaitRequest(r -> r.path.equals("/tk/" + adId + "/ad_close"), 3000));
        // Once shown and closed, the ad is used up and the loader is not ready.
        assertFalse(loader.isReady());

        // With nothing ready, show() loads an ad and shows it at once.
        loader.show();
        // Two more events, six in all.
        StandInSdk.waitForClock(() -> listener.heard.size() == 6, 4000);
        // containsAll, because the order of these two events is not fixed.
        assertTrue(listener.heard.subList(4, 6).containsAll(Arrays.asList("show", "load")));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
