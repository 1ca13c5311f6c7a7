package com.ak.torch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ak.standin.StandInServer;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.listener.TorchAdSplashLoaderListener;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.builder.view.splash.SplashAdImageView;
import com.ak.torch.core.loader.view.splash.SplashAdView;
import com.ak.torch.core.loader.view.splash.SplashAdView2;
import com.ak.torch.core.loader.view.splash.SplashSkipView;
import com.ak.torch.plak.offline.SplashConfigStore;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.testing.StandInSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J7 native splash, J8 rendered splash, J9 splash-linked view, J10 offline splash task. */
@RunWith(RobolectricTestRunner.class)
public class SplashJobsTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInSdk.init();
        // Starts each test with an empty log, so counts from adRequests cover only this test.
        server.clear();
    }

    /**
     * Matching the quoted JSON pair "adspaceid":"1005" keeps space 1005 from also matching a space
     * such as 10050.
     */
    private List<StandInServer.Request> adRequests(String space) {
        List<StandInServer.Request> found = new CopyOnWriteArrayList<>();
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals("/adsdk") && r.body.contains("\"adspaceid\":\"" + space + "\"")) {
                found.add(r);
            }
        }
        return found;
    }

    /** J7: one ad of the splash space as data, online (its wait limit: core.loader.splash.SplashWaitLimitTest). */
    @Test
    public void nativeSplashOnline() throws Exception {
        StandInSdk.Result<TorchNativeSplashAd> online = new StandInSdk.Result<>();
        TorchAd.getNativeSplashAd(RuntimeEnvironment.getApplication(), new TorchAdSpace("1005"), online).loadAds();
        assertNull(online.await().msg, online.msg);
        assertEquals(StandInSdk.creative("1005", 0).getString("title"), online.ads.getContent().getString("title"));
        assertTrue(adRequests("1005").size() > 0);
    }

    /** J10 then J7 cache-only: the offline task writes the ad and its images, runs again, and the cache-only splash reads them. */
    @Test
    public void offlineTaskFeedsCachedSplash() throws Exception {
        // As if the last run had just happened with a 1 s polling interval; the answers then set a day.
        SplashConfigStore.SplashConfig config = SplashConfigStore.getInstance().getConfig("1010");
        // A 1 s interval makes the task's next run due almost at once, so it runs twice within the
        // wait below.
        config.setPollingInterval(1);
        config.saveLastRequestTime();
        TorchAd.createOfflineSplashAdTask(RuntimeEnvironment.getApplication(), new TorchAdSpace("1010")).startTask();
        // The task writes the ad into a folder under the ag1010 child dir, named by today's date
        // as yyyy-MM-dd.
        File dir = new File(StoragePaths.getChildDir("ag1010") + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        // Two ad requests mean the first run and its rerun have both happened; a non-empty day
        // folder means the ad files were written.
        StandInSdk.waitFor(() -> adRequests("1010").size() >= 2 && dir.list() != null && dir.list().length > 0, 5000);
        assertEquals(86400, config.resolveFileName() / 1000);

        // The images land a moment after the ad files; until then the cache answers "image not offline".
        StandInSdk.Result<TorchNativeSplashAd> cached;
        // Retries the load for up to 3 s until it returns an ad, since the images may land after
        // the ad files.
        long end = System.currentTimeMillis() + 3000;
        do {
            cached = new StandInSdk.Result<>();
            // loadType 1 asks for the cache-only load.
            TorchAd.getNativeSplashAd(RuntimeEnvironment.getApplication(), new TorchAdSpace("1010"), cached)
                    .setLoadType(1).loadAds();
        } while (cached.await().ads == null && System.currentTimeMillis() < end);
        assertNull(cached.msg, cached.msg);
        assertEquals("Standin Offline", cached.ads.getContent().optString("title"));
        String image = cached.ads.getContent().optString("contentimg");
        assertTrue(image, image.startsWith("file://") && new File(image.substring(7)).length() > 0);
        // Still exactly two ad requests, so the cache-only loads made none of their own.
        assertEquals(2, adRequests("1010").size());
    }

    /** J8 over the activity: the ad's image and a countdown, a click; skip and the countdown's end close it. J9: the linked view from the ad it cached. */
    @Test
    public void renderedSplashOverActivityAndLinkedView() throws Exception {
        // Two activities: the splash on the first is closed with its skip button, and the splash
        // on the second is left to run out its countdown.
        Activity skipped = Robolectric.buildActivity(Activity.class).setup().get();
        Activity waited = Robolectric.buildActivity(Activity.class).setup().get();
        StandInSdk.ViewEvents skipListener = new StandInSdk.ViewEvents();
        StandInSdk.ViewEvents waitListener = new StandInSdk.ViewEvents();
        TorchAd.getRenderSplashAdLoader(skipped, new TorchAdSpace("1005"), skipListener).loadAds();
        TorchAd.getRenderSplashAdLoader(waited, new TorchAdSpace("1005"), waitListener).loadAds();
        StandInSdk.waitForClock(() -> skipListener.heard.contains("show") && waitListener.heard.contains("show"), 4000);

        // The image the stand-in drew in the size the request asked for first.
        JSONObject size = new JSONObject(adRequests("1005").get(0).body).getJSONArray("spaces").getJSONObject(0)
                .getJSONArray("sizes").getJSONObject(0);
        SplashAdView content = StandInSdk.find(skipped.findViewById(android.R.id.content), SplashAdView.class);
        Bitmap image = StandInSdk.bitmap(StandInSdk.find(content, ImageView.class));
        // The bitmap must match the first requested size, so a w of 720 and an h of 1280 must give
        // a 720x1280 image.
        assertEquals(size.getInt("w") + "x" + size.getInt("h"), image.getWidth() + "x" + image.getHeight());
        ((View) content.getParent()).performClick();
        // Skipping must close the splash; the click on the content's parent comes first, so the
        // close follows the click.
        StandInSdk.find(skipped.findViewById(android.R.id.content), SplashSkipView.class).performClick();
        StandInSdk.waitForClock(() -> skipListener.heard.contains("close"), 1000);
        assertEquals(Arrays.asList("show", "load", "click", "close"), skipListener.heard);
        // Keeps the clicked ad's impression id to match against the impressions counted below.
        String clicked = StandInSdk.impression(server.awaitRequest(r -> r.path.endsWith("/clk"), 3000));

        // The second splash closes by itself once its countdown ends, which the test allows up to
        // 7 s of clock for.
        StandInSdk.waitForClock(() -> waitListener.heard.contains("close"), 7000);
        assertEquals(Arrays.asList("show", "load", "close"), waitListener.heard);
        SplashSkipView countdown = StandInSdk.find(waited.findViewById(android.R.id.content), SplashSkipView.class);
        TextView countdownText = StandInSdk.find(countdown, TextView.class);
        // The countdown text reaches its zero-second form.
        StandInSdk.waitFor(() -> countdownText.getText().toString().equals("跳过\n0s"), 1000);
        List<String> shown = StandInSdk.tracked(server, "imp");
        // One impression per splash, and the clicked splash is one of them.
        assertEquals(2, shown.size());
        assertTrue(shown.contains(clicked));
        // Each shown impression is later reported again with ad_close.
        StandInSdk.waitFor(() -> StandInSdk.tracked(server, "ad_close").size() == 2, 2000);
        assertTrue(StandInSdk.tracked(server, "ad_close").containsAll(shown));

        // The loads above cached an ad for 1005, so the linked builder returns a SplashAdImageView
        // holding its 720x1280 image.
        View linked = TorchAd.getRenderSplashLinkedAdBuilder(skipped, new TorchAdSpace("1005"), null).build();
        Bitmap linkedImage = StandInSdk.bitmap((SplashAdImageView) linked);
        assertEquals("720x1280", linkedImage.getWidth() + "x" + linkedImage.getHeight());
        // For space 1010 the linked builder builds no view.
        assertNull(TorchAd.getRenderSplashLinkedAdBuilder(skipped, new TorchAdSpace("1010"), null).build());
    }

    /** J8 for the app: the splash view handed over, which reports its show once placed. */
    @Test
    public void renderedSplashViewForApp() throws Exception {
        // Holds mixed entries: the view or a failure message first, then "show" and "click".
        final List<Object> heard = new CopyOnWriteArrayList<>();
        TorchAd.getRenderSplashAdLoader(new TorchAdSpace("1005"), new TorchAdSplashLoaderListener() {
            @Override
            public void onAdLoadSuccess(View adView, String adKey) {
                heard.add(adView);
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                heard.add(msg);
            }

            @Override
            public void onAdShow() {
                heard.add("show");
            }

            @Override
            public void onAdClick() {
                heard.add("click");
            }
        }).loadAds();
        StandInSdk.waitFor(() -> !heard.isEmpty(), 4000);
        // The first entry must be the view; a failure message here would make the cast throw.
        SplashAdView2 view = (SplashAdView2) heard.get(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        StandInSdk.waitForClock(() -> heard.contains("show"), 3000);
        assertNotNull(StandInSdk.bitmap(StandInSdk.find(view, ImageView.class)));
        view.performClick();
        // The exact order proves the view came first, then the show and then the click, with no
        // failure message.
        assertEquals(Arrays.asList(view, "show", "click"), heard);
        // The ad id is element 2 of the /tk/<adid>/imp path split on "/", and the click must be
        // tracked under the same id.
        String adId = server.awaitRequest(r -> r.path.endsWith("/imp"), 3000).path.split("/")[2];
        assertNotNull(server.awaitRequest(r -> r.path.equals("/tk/" + adId + "/clk"), 3000));
    }
}
