package com.ak.torch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ak.standin.StandInServer;
import com.ak.torch.base.listener.OnNativeAdListener;
import com.ak.torch.core.ad.TorchNativeContentAdView;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.loader.view.seminative.TorchSemiNativeAdLoader;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J14 semi-native ads in TorchNativeContentAdView, J15 draw ads. */
@RunWith(RobolectricTestRunner.class)
public class SemiNativeDrawJobsTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInSdk.init();
        // Clearing the log keeps an earlier test's requests from satisfying this test's
        // awaitRequest calls.
        server.clear();
    }

    /** J14: a semi-native ad laid out by the app in TorchNativeContentAdView; show and click reported through the exposure monitor. */
    @Test
    public void semiNativeAdShownAndClickedInContentView() throws Exception {
        StandInSdk.Result<List<TorchSemiNativeAd>> result = new StandInSdk.Result<>();
        TorchAd.getSemiNativeAdLoader(new TorchAdSpace("1001"), result).loadAds();
        // await blocks until the loader answers; a null msg means success, and a non-null msg is
        // shown as the failure text.
        assertNull(result.await().msg, result.msg);
        TorchSemiNativeAd ad = result.ads.get(0);
        assertEquals(StandInSdk.creative("1001", 0).getString("title"), ad.getContent().getString("title"));

        // A CopyOnWriteArrayList, because the listener may add from another thread while the test
        // reads the list.
        List<String> heard = new CopyOnWriteArrayList<>();
        ad.setNativeAdListener(new OnNativeAdListener() {
            @Override
            public void onAdClick(View view) {
                heard.add("click");
            }

            @Override
            public void onAdShow(View view) {
                heard.add("show");
            }

            @Override
            public void onAdError(int code, String msg) {
                heard.add("error " + code);
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TorchNativeContentAdView adView = new TorchNativeContentAdView(activity);
        TextView title = new TextView(activity);
        title.setText(ad.getContent().getString("title"));
        adView.addView(title);
        // Registering the title makes its click count as the ad's click.
        adView.registerViewForInteraction(Collections.singletonList(title));
        adView.setNativeAd(ad);
        // Putting the view in the activity places it in a window, where the exposure monitor can
        // see it and report the show.
        activity.setContentView(adView);
        StandInSdk.waitForClock(() -> heard.contains("show"), 4000);
        title.performClick();
        // Exactly one show followed by one click; an error callback would add an "error <code>"
        // entry and fail the match.
        assertEquals(Arrays.asList("show", "click"), heard);
        // The impression path has the form /tk/<adid>/imp, and splitting it on "/" gives an empty
        // element 0, "tk" at 1 and the ad id at 2. The click must then be reported under that same
        // id.
        String adId = server.awaitRequest(r -> r.path.endsWith("/imp"), 3000).path.split("/")[2];
        assertNotNull(server.awaitRequest(r -> r.path.equals("/tk/" + adId + "/clk"), 3000));
    }

    /** J15: draw ads for the app's space, asked for as video and kept as video ads, as many as the space asks. */
    @Test
    public void drawAdsAreVideoAds() throws Exception {
        StandInSdk.Result<List<TorchSemiNativeAd>> result = new StandInSdk.Result<>();
        // Space 1009 asks for two ads, which sets the count the result must hold.
        TorchAd.getNativeDrawAdLoader(RuntimeEnvironment.getApplication(), new TorchAdSpace("1009").setAdNum(2), result).loadAds();
        assertNull(result.await().msg, result.msg);
        // A 0 ms wait suffices, because the loader answered only after its request was logged.
        JSONObject space = new JSONObject(server.awaitRequest(r -> r.path.equals("/adsdk"), 0).body)
                .getJSONArray("spaces").getJSONObject(0);
        // adinfo_type must hold the single type 4, which is how the request asks for video alone.
        assertEquals("[4]", space.getJSONArray("adinfo_type").toString());
        assertEquals(2, result.ads.size());
        for (TorchSemiNativeAd ad : result.ads) {
            assertEquals(StandInSdk.creative("1009", 0).getString("title"), ad.getContent().getString("title"));
            assertTrue(ad.getContent().getString("video").endsWith("/video/clip.mp4"));
        }
    }

    /** J14: a loader destroyed before its answer arrives lets the answer go unheard. */
    @Test
    public void destroyedLoaderIgnoresTheLateAnswer() throws Exception {
        StandInSdk.Result<List<TorchSemiNativeAd>> result = new StandInSdk.Result<>();
        TorchSemiNativeAdLoader loader = TorchAd.getSemiNativeAdLoader(new TorchAdSpace("1001"), result);
        loader.loadAds();
        // destroy runs right after loadAds, before the network answer can arrive.
        loader.destroy();
        // The request's report goes out just before the answer is posted to the main thread.
        assertNotNull(server.awaitRequest(r -> "0".equals(r.param("type")) && r.body.contains("\"agspaceid\":\"ag1001\""), 5000));
        // Lets work posted to the main thread run before done is checked, so a late answer would
        // have been delivered by now.
        StandInSdk.waitFor(() -> true, 0);
        // done staying false shows the destroyed loader dropped the answer.
        assertFalse(result.done);
    }
}
