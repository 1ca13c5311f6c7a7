/*
 * Loads float, exit-dialog and pendant ads against StandInServer, and checks the views each one
 * places in its own window on the activity's window manager. The helpers list the views added
 * through the shadowed WindowManager, pick one by class, and search a view tree depth-first for a
 * TextView with exact text. Each test compares what is shown with the creative the server serves
 * for that space. setUp starts the SDK and clears the server's request log before every test.
 */
package com.ak.torch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ak.standin.StandInServer;
import com.ak.torch.base.listener.TorchExitAdViewLoaderListener;
import com.ak.torch.core.loader.view.AdImageView;
import com.ak.torch.core.loader.view.exit.ExitAdView;
import com.ak.torch.core.loader.view.exit.TorchExitAdLoader;
import com.ak.torch.core.loader.view.floatad.FloatAdContentView;
import com.ak.torch.core.loader.view.pendant.PendantAdView;
import com.ak.torch.core.loader.view.pendant.TorchPendantAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.testing.StandInSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

/** J16 float ad, J17 exit dialog, J18 pendant: ad views in their own windows over the activity. */
@RunWith(RobolectricTestRunner.class)
public class WindowAdJobsTest {

    /**
     * Set anew by setUp before each test.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInSdk.init();
        // With the log cleared, awaitRequest can only match requests made by the test that
        // follows.
        server.clear();
    }

    static List<View> windows(Activity activity) {
        // Every view added to the activity's window manager, as the shadow records them.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    /**
     * Returns the first window view of the given class, or null when none is attached; the tests
     * use null to detect a removed window.
     */
    static <T extends View> T window(Activity activity, Class<T> type) {
        for (View v : windows(activity)) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly. It returns the
     * first match in child order, or null; a null root also gives null, since neither instanceof
     * check passes.
     */
    static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** J16: the float ad in its window with the ad's text and image (its day and orientation rules: core.loader.view.floatad.FloatAdRulesTest). */
    @Test
    public void floatAdInItsWindow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInSdk.ViewEvents listener = new StandInSdk.ViewEvents();
        TorchAd.getFloatAdLoader(activity, new TorchAdSpace("1001"), listener).loadAds();
        // Loading and showing need the looper to run, hence waitForClock; "show" is the last event
        // expected.
        StandInSdk.waitForClock(() -> listener.heard.contains("show"), 5000);
        assertEquals(Arrays.asList("load", "show"), listener.heard);
        FloatAdContentView view = window(activity, FloatAdContentView.class);
        JSONObject creative = StandInSdk.creative("1001", 0);
        assertNotNull(text(view, creative.getString("desc")));
        // The stand-in drew the image in the first size the loader asked for, the wide banner.
        Bitmap image = StandInSdk.bitmap(StandInSdk.find(view, AdImageView.class));
        assertEquals("720x240", image.getWidth() + "x" + image.getHeight());
        // An impression request ending in /imp must reach the server within 3 s.
        assertNotNull(server.awaitRequest(r -> r.path.endsWith("/imp"), 3000));
    }

    /** J17: the exit dialog with the ad over the activity; onExit when the user confirms, and the dialog goes. */
    @Test
    public void exitDialogWithAdThenExit() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExitEvents events = new ExitEvents();
        List<String> heard = events.heard;
        TorchExitAdLoader loader = TorchAd.getExitAdLoader(activity, new TorchAdSpace("1001"), events);
        // The custom exit text becomes the text of a clickable view, which the test later finds by
        // that text.
        loader.setExitText("Quit now");
        loader.loadAds();
        // Any first event (load, per the final list) means the ad is ready before show is called.
        StandInSdk.waitForClock(() -> !heard.isEmpty(), 5000);
        // show must report that it put the dialog up.
        assertTrue(loader.show(activity));
        StandInSdk.waitForClock(() -> heard.contains("show"), 3000);
        ExitAdView view = window(activity, ExitAdView.class);
        assertNotNull(text(view, StandInSdk.creative("1001", 0).getString("title")));

        // Clicking the confirm text closes the dialog and then calls onExit, hence close before
        // exit in the list.
        text(view, "Quit now").performClick();
        StandInSdk.waitForClock(() -> heard.contains("exit"), 3000);
        assertEquals(Arrays.asList("load", "show", "close", "exit"), heard);
        // After confirming, the exit view is no longer attached to the window manager.
        assertNull(window(activity, ExitAdView.class));
    }

    /** J18: the pendant at the position the platform config gives its space (4, top right); closeAd removes it. */
    @Test
    public void pendantAtConfiguredPositionClosed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInSdk.ViewEvents listener = new StandInSdk.ViewEvents();
        TorchPendantAdLoader loader = TorchAd.getPendantAdLoader(activity, new TorchAdSpace("1012"), listener);
        loader.loadAds();
        StandInSdk.waitForClock(() -> listener.heard.contains("show"), 5000);
        PendantAdView view = window(activity, PendantAdView.class);
        Bitmap image = StandInSdk.bitmap(StandInSdk.find(view, AdImageView.class));
        JSONObject creative = StandInSdk.creative("1012", 0);
        // The pendant image keeps the creative's own width and height.
        assertEquals(creative.getInt("w") + "x" + creative.getInt("h"), image.getWidth() + "x" + image.getHeight());
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // Top right means: the left edge lies past the middle of the screen, the right edge fits
        // on the screen, and the top edge is in the upper half.
        assertTrue(lp.x > width / 2 && lp.x + view.getWidth() <= width && lp.y < height / 2);

        // closeAd alone both removes the window and reports close.
        loader.closeAd();
        StandInSdk.waitForClock(() -> listener.heard.contains("close"), 3000);
        assertEquals(Arrays.asList("load", "show", "close"), listener.heard);
        assertNull(window(activity, PendantAdView.class));
    }

    /** The view events plus the exit dialog's own. */
    private static final class ExitEvents extends StandInSdk.ViewEvents implements TorchExitAdViewLoaderListener {
        @Override
        public void onAdRefreshSuccess(String adKey) {
            // Recorded in heard, so a refresh during the exit test would break that test's exact
            // list.
            heard.add("refresh");
        }

        @Override
        public void onExit() {
            heard.add("exit");
        }
    }
}
