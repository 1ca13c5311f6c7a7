/*
 * Calls a native ad's show, click, close and video methods as a host app would, and waits for the
 * matching requests on the server from StandInSdk. Most actions are checked twice: by a
 * /tk/<adid>/... ping and by an SDK event matched with tracked. Other tests check what a dislike
 * or a download leaves for later loads. A dislike filters ads out of later loads, and a downloaded
 * ad backs a load that gets no fill. The helpers load, loadOne, json, tracked and
 * installDeepLinkApp are shared with the other test classes.
 */
package com.ak.torch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.view.View;

import com.ak.standin.StandInServer;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.common.base.ActionCallBack;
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

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** J6: a native ad's show, click and close as a host app calls them; J5: what a dislike and a download leave for later loads. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdActionsTest {

    /**
     * Blocks on Result.await. The result holds either ads or msg, so callers check whichever they
     * need.
     */
    static StandInSdk.Result<List<TorchNativeAd>> load(TorchAdSpace space) {
        StandInSdk.Result<List<TorchNativeAd>> result = new StandInSdk.Result<>();
        TorchAd.getNativeAdLoader(RuntimeEnvironment.getApplication(), result, space).loadAds();
        return result.await();
    }

    static TorchNativeAd loadOne(String space) {
        // When the load fails, the assert message is the SDK's msg; on success the first ad is
        // returned.
        StandInSdk.Result<List<TorchNativeAd>> result = load(new TorchAdSpace(space));
        assertNotNull(result.msg, result.ads);
        return result.ads.get(0);
    }

    static JSONObject json(TorchNativeAd ad) {
        // Returns the raw JSON of the ad's bean; tests read adid, action, deep_link and ad_info
        // from it.
        return ad.getINativeAdapter().getAdBean().getJson();
    }

    /** An SDK event (E4) of the type for the ad. */
    static boolean tracked(StandInServer.Request r, String type, String adId) {
        // Matches only requests to host track.example whose type parameter equals type and whose
        // body adid equals adId. optString keeps a body with no adid from throwing.
        return r.host.equals("track.example") && type.equals(r.param("type"))
                && adId.equals(StandInSdk.json(r.body).optString("adid"));
    }

    @Test
    public void imageAdShowClickClose() throws Exception {
        StandInServer server = StandInSdk.init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TorchNativeAd ad = loadOne("1001");
        JSONObject json = json(ad);
        String adId = json.getString("adid");
        View view = new View(activity);

        // A single onAdShowed must give both the imp ping and the type 10 event.
        ad.onAdShowed(view);
        assertNotNull(server.awaitRequest(r -> r.path.equals("/tk/" + adId + "/imp"), 5000));
        assertNotNull(server.awaitRequest(r -> tracked(r, "10", adId), 5000));

        // The click must start TorchActivity with type 1 and the action path as its url extra;
        // LandingPageTest builds the page from such an intent.
        ad.onAdClick(activity, view, new Point(3, 4), new Point(5, 6));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.ak.torch.shell.landingpage.TorchActivity", started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("type", -1));
        assertEquals(json.getJSONObject("action").getString("path"), started.getStringExtra("url"));
        assertNotNull(server.awaitRequest(r -> r.path.equals("/tk/" + adId + "/clk"), 5000));
        assertNotNull(server.awaitRequest(r -> tracked(r, "21", adId), 5000));

        ad.onAdClosed();
        assertNotNull(server.awaitRequest(r -> r.path.equals("/tk/" + adId + "/ad_close"), 5000));
        assertNotNull(server.awaitRequest(r -> tracked(r, "31", adId), 5000));
        // The close with a reason must carry dislikelevel equal to DISLIKE_ADID in the event body.
        ad.onAdClosed(TorchNativeAd.DISLIKE_ADID, "boring");
        assertNotNull(server.awaitRequest(r -> tracked(r, "31", adId)
                && StandInSdk.json(r.body).optInt("dislikelevel") == TorchNativeAd.DISLIKE_ADID, 5000));
    }

    @Test
    public void dislikedAdsLeaveLaterLoads() throws Exception {
        StandInSdk.init();
        // Asks for two ads, dislikes the first and remembers the adid of the second.
        List<TorchNativeAd> ads = load(new TorchAdSpace("1001").setAdNum(2)).ads;
        String kept = json(ads.get(1)).getString("adid");
        ads.get(0).onAdClosed(TorchNativeAd.DISLIKE_ADID, "boring");

        ads = load(new TorchAdSpace("1001").setAdNum(2)).ads;
        // Asking for two again returns one ad, the kept one, so the disliked ad stays out of later
        // loads.
        assertEquals(1, ads.size());
        assertEquals(kept, json(ads.get(0)).getString("adid"));

        // After DISLIKE_ALL, the next load returns no ads, and its msg carries error code
        // 11040005.
        ads.get(0).onAdClosed(TorchNativeAd.DISLIKE_ALL, "none of these");
        StandInSdk.Result<List<TorchNativeAd>> none = load(new TorchAdSpace("1001"));
        assertNull(none.ads);
        assertTrue(none.msg, none.msg.contains("errCode:11040005"));
    }

    @Test
    public void downloadedReusableAdBacksAFailedLoad() throws Exception {
        StandInSdk.init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TorchNativeAd ad = loadOne("1014");
        ad.onAdClick(activity, new View(activity), new Point(1, 1), new Point(2, 2));
        // Once its APK is downloaded, the ad is kept for the space.
        File cache = new File(StoragePaths.getInternalPrecacheDir());
        StandInSdk.waitFor(() -> {
            String[] kept = cache.list((dir, name) -> name.startsWith("ag1014"));
            return kept != null && kept.length > 0;
        }, 5000);

        // No creative of the space is a video: no fill, and the downloaded ad comes instead.
        List<TorchNativeAd> backup = load(new TorchAdSpace("1014").addAdInfoType(TorchAdSpace.INFO_VIDEO)).ads;
        assertNotNull(backup);
        assertEquals(json(ad).getString("adid"), json(backup.get(0)).getString("adid"));
    }

    /** Installs an app whose activity handles the stand-in's deep-link scheme. */
    static void installDeepLinkApp() {
        // Registers an activity for VIEW with the BROWSABLE and DEFAULT categories and the standin
        // scheme, so a deep link in that scheme resolves to it. addActivityIfNotPresent lets the
        // method be called again in the same test.
        ComponentName app = new ComponentName("com.standin.app", "com.standin.app.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("standin");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void downloadAdClickStartsApkDownload() throws Exception {
        StandInServer server = StandInSdk.init();
        // Granted at install on a device, since the manifest declares it; the download needs it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TorchNativeAd ad = loadOne("1002");
        JSONObject action = json(ad).getJSONObject("action");
        String apk = action.getString("path");

        ad.onAdClick(activity, new View(activity), new Point(1, 1), new Point(2, 2));
        // The click must issue a GET for exactly the action's path.
        assertNotNull(server.awaitRequest(r -> r.method.equals("GET") && ("http://" + r.host + r.path).equals(apk), 5000));
        // The file is named by the last path segment: for a path ending in /x.apk, the file is
        // x.apk in the APK dir.
        File file = new File(StoragePaths.getApkDir(), apk.substring(apk.lastIndexOf('/') + 1));
        // The download counts as done when the file length equals app_size. optLong gives 0 when
        // app_size is absent.
        StandInSdk.waitFor(() -> file.length() == action.optLong("app_size"), 5000);
    }

    @Test
    public void deepLinkWithoutAppReportsFailureAndOpensPath() throws Exception {
        // No app is installed for the deep link here, unlike in clickHandsOverToActionCallBack.
        StandInServer server = StandInSdk.init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TorchNativeAd ad = loadOne("1004");
        JSONObject json = json(ad);
        String adId = json.getString("adid");

        ad.onAdClick(activity, new View(activity), new Point(1, 1), new Point(2, 2));
        StandInServer.Request fail = server.awaitRequest(r -> r.path.equals("/tk/" + adId + "/dp_fail"), 5000);
        // The dp_fail ping must carry code 22, and the type 72 event must follow it.
        assertEquals("22", fail.param("code"));
        assertNotNull(server.awaitRequest(r -> tracked(r, "72", adId), 5000));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // After the failure the click opens the action path instead.
        assertEquals(json.getJSONObject("action").getString("path"), started.getDataString());
    }

    @Test
    public void clickHandsOverToActionCallBack() throws Exception {
        StandInServer server = StandInSdk.init();
        installDeepLinkApp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<Object[]> got = new AtomicReference<>();
        // The callback stores code, extra and action in one array, so a single non-null check
        // shows that all three have arrived.
        ActionCallBack callBack = (code, extra, action) -> got.set(new Object[]{code, extra, action});

        // An image ad with bit 1 set hands its action to the app instead of opening the page.
        TorchNativeAd image = loadOne("1001");
        // With flag 1, the callback must get code 1, an extra JSON whose path is the action path,
        // and a null Action, and no activity is started.
        image.onAdClick(activity, new View(activity), 1, callBack, new Point(1, 1), new Point(2, 2));
        StandInSdk.waitFor(() -> got.get() != null, 5000);
        assertEquals(1, got.get()[0]);
        assertEquals(json(image).getJSONObject("action").getString("path"), ((JSONObject) got.get()[1]).getString("path"));
        assertNull(got.get()[2]);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A deep-link ad with bit 8 and an app for the link: code 8, and the Action opens the app.
        got.set(null);
        TorchNativeAd deepLink = loadOne("1004");
        String adId = json(deepLink).getString("adid");
        // The deep-link ad is clicked with flag 8 after installDeepLinkApp, so an app exists for
        // its link.
        deepLink.onAdClick(activity, new View(activity), 8, callBack, new Point(1, 1), new Point(2, 2));
        StandInSdk.waitFor(() -> got.get() != null, 5000);
        assertEquals(8, got.get()[0]);
        assertTrue(((JSONObject) got.get()[1]).getBoolean("deep_link"));
        // Nothing is started before doAction; only doAction opens the app. It returns true, and
        // then the dp_suc ping follows.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(((ActionCallBack.Action) got.get()[2]).doAction());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(json(deepLink).getString("deep_link"), started.getDataString());
        assertNotNull(server.awaitRequest(r -> r.path.equals("/tk/" + adId + "/dp_suc"), 5000));
    }

    @Test
    public void videoEventsReachVideoTracking() throws Exception {
        StandInServer server = StandInSdk.init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TorchNativeAd ad = loadOne("1003");
        String adId = json(ad).getString("adid");
        View view = new View(activity);

        // VIDEO_START at position 0 must give the v_start ping.
        ad.onVideoChanged(view, TorchNativeAd.VIDEO_START, 0);
        assertNotNull(server.awaitRequest(r -> r.path.equals("/tk/" + adId + "/v_start"), 5000));
        ad.updateVideoProgress(1200);
        // After progress 1200, the v_imp ping must carry t equal to 1.
        StandInServer.Request mark = server.awaitRequest(r -> r.path.equals("/tk/" + adId + "/v_imp"), 5000);
        assertEquals("1", mark.param("t"));
        // Completion at 1500 must give both the v_comp ping and a /videotrace request that carries
        // the type 85 event.
        ad.onVideoChanged(view, TorchNativeAd.VIDEO_COMPLETE, 1500);
        assertNotNull(server.awaitRequest(r -> r.path.equals("/tk/" + adId + "/v_comp"), 5000));
        assertNotNull(server.awaitRequest(r -> r.path.equals("/videotrace") && tracked(r, "85", adId), 5000));
    }
}
