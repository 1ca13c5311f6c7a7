/*
 * Starts TorchActivity from the very intent that an image ad's click launches, and checks the
 * landing page it shows. The page's web view must load the ad's action path. The h5_start and
 * h5_suc pings and their SDK events must be sent. tel: and .apk links are handled by the page, and
 * the bar buttons reload and close, with close broadcasting the ad's key. An intent without a type
 * must finish at once. find is also used by other test classes.
 */
package com.ak.torch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ak.standin.StandInServer;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.shell.landingpage.TorchActivity;
import com.ak.torch.testing.StandInSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A1/A2: TorchActivity as Android starts it for a clicked ad's landing page. */
@RunWith(RobolectricTestRunner.class)
public class LandingPageTest {

    /**
     * Returns every view under root that is an instance of type, root included, in depth-first
     * child order. Indexes into the result therefore follow layout order.
     */
    static <T extends View> List<T> find(View root, Class<T> type) {
        return find(root, type, new ArrayList<>());
    }

    /**
     * Adds matches to found and returns that same list, so all recursive calls share one list.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    @Test
    public void landingPageOfClickedAd() throws Exception {
        StandInServer server = StandInSdk.init();
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TorchNativeAd ad = NativeAdActionsTest.loadOne("1001");
        JSONObject json = NativeAdActionsTest.json(ad);
        String adId = json.getString("adid");
        ad.onAdClick(host, new View(host), new Point(1, 1), new Point(2, 2));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A non-null resolve shows that the manifest declares the started activity, as a real
        // start would need.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));

        TorchActivity page = Robolectric.buildActivity(TorchActivity.class, intent).setup().get();
        // The page draws its own bar: the manifest's theme gives it no title bar.
        assertNull(page.getActionBar());
        // The page is expected to hold a WebView; the first one found is used.
        WebView web = find(page.getWindow().getDecorView(), WebView.class).get(0);
        assertEquals(json.getJSONObject("action").getString("path"), shadowOf(web).getLastLoadedUrl());
        assertNotNull(server.awaitRequest(r -> r.path.equals("/tk/" + adId + "/h5_start"), 5000));
        assertNotNull(server.awaitRequest(r -> NativeAdActionsTest.tracked(r, "92", adId), 5000));
        // The web view reports the page's start and finish to its client.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Robolectric's WebView loads nothing, so the client's callbacks are called directly with
        // the last loaded URL. h5_suc is awaited only after onPageFinished.
        client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertNotNull(server.awaitRequest(r -> r.path.equals("/tk/" + adId + "/h5_suc"), 5000));
        assertNotNull(server.awaitRequest(r -> NativeAdActionsTest.tracked(r, "130", adId), 5000));

        // Links on the page: tel: opens the dialer, an .apk link downloads the APK.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4000000000"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        String apk = "http://dl.standin.example/apk/com.standin.game.apk";
        assertTrue(client.shouldOverrideUrlLoading(web, apk));
        // The download request is matched by rebuilding the URL from host and path, so it must
        // carry no query string.
        assertNotNull(server.awaitRequest(r -> r.method.equals("GET") && ("http://" + r.host + r.path).equals(apk), 5000));

        // The bar: back, forward, refresh, close.
        List<ImageView> bar = find(page.getWindow().getDecorView(), ImageView.class);
        bar.get(2).performClick();
        // Exactly one reload must come from the refresh button.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        bar.get(3).performClick();
        assertTrue(page.isFinishing());
        // The last broadcast sent is taken, and its key_adbean must equal the key extra of the
        // intent that opened the page.
        Intent closed = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("torch.intent.action.INNER_CLOSED", closed.getAction());
        assertEquals(intent.getStringExtra("key"), closed.getStringExtra("key_adbean"));
    }

    @Test
    public void torchActivityWithoutTypeFinishes() {
        // The intent has no type extra at all.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TorchActivity.class);
        assertTrue(Robolectric.buildActivity(TorchActivity.class, intent).setup().get().isFinishing());
    }
}
