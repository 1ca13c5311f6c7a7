/*
 * Checks the app detail page of TorchActivity, opened with type 3, a package name and an ad key.
 * The first test clicks a download ad so its APK download starts, then opens the page for that
 * package. It checks the text and images filled from the GetAppDetail answer, then that an unknown
 * package shows the error view's text. The second test clicks a render splash ad of space 1015 and
 * follows the started intent to its app's page. Helpers from the other job tests load ads, wait
 * for started intents and collect shown text.
 */
package com.ak.torch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ak.base.io.FileUtils;
import com.ak.standin.StandInServer;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.cache.FileCache;
import com.ak.torch.core.loader.view.splash.SplashAdView;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.landingpage.TorchActivity;
import com.ak.torch.testing.StandInSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A5: the app detail page (TorchActivity type 3) for a download ad, and opened by the click on an app-detail ad. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailPageJobTest {

    /**
     * Builds the intent the page reads (type 3, package, ad key, cacheType 0), and setup runs the
     * activity through create, start and resume.
     */
    static Activity open(String pkg, String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TorchActivity.class)
                .putExtra("type", 3).putExtra("packageName", pkg).putExtra("key", key).putExtra("cacheType", 0);
        return Robolectric.buildActivity(TorchActivity.class, intent).setup().get();
    }

    /**
     * Depth-first count that includes the root; e.g. a group holding one ImageView and a child
     * group with two more gives 3.
     */
    static int count(View view, Class<?> type) {
        int n = type.isInstance(view) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += count(((ViewGroup) view).getChildAt(i), type);
            }
        }
        return n;
    }

    @Test
    public void showsAppDataScreenshotsAndButtonByStatusOrItsErrorView() throws Exception {
        StandInServer server = StandInSdk.restart();
        DownloadJobTest.declareProviderAndInstaller();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TorchNativeAd ad = NativeAdActionsTest.loadOne("1002");
        JSONObject json = NativeAdActionsTest.json(ad);
        String pkg = json.getJSONObject("action").getString("app_pkg");
        // The click caches the ad and downloads its APK, so the page's button offers the install.
        ad.onAdClick(host, new View(host), new Point(1, 1), new Point(1, 1));
        // Waits for the ACTION_VIEW intent that follows the download, so the APK exists before the
        // page is opened.
        DownloadJobTest.awaitStarted(Intent.ACTION_VIEW);

        Activity page = open(pkg, ad.getKey());
        View root = page.findViewById(android.R.id.content);
        // Blocks until this description is shown, then returns all shown text for the checks
        // below.
        List<String> shown = InstalledPageJobTest.awaitText(root, "A stand-in game for tests.");
        // The page asked the server for the detail of this exact package.
        assertTrue(server.awaitRequest(r -> r.path.equals("/Iservice/GetAppDetail"), 1000).param("pname").equals(pkg));
        assertTrue(shown.toString(), shown.contains(json.getJSONObject("ad_info").getString("title")));
        assertTrue(shown.toString(), shown.contains("120.00万人在用"));
        // The button text follows the download state; after the download it offers the install.
        assertTrue(shown.toString(), shown.contains("点击安装"));
        // back icon, logo and the two screenshots of the answer
        assertTrue(String.valueOf(count(root, ImageView.class)), count(root, ImageView.class) >= 4);

        // The server has no detail for this package, so the page falls back to its error view and
        // that view's text.
        Activity unknown = open("com.standin.unknown", ad.getKey());
        InstalledPageJobTest.awaitText(unknown.findViewById(android.R.id.content), "没有网络，请检查网络设置");
    }

    /** A splash ad of action type 122: its click opens the detail page of its app. */
    @Test
    public void appDetailSplashClickOpensItsPage() throws Exception {
        StandInServer server = StandInSdk.init();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StandInSdk.ViewEvents listener = new StandInSdk.ViewEvents();
        TorchAd.getRenderSplashAdLoader(host, new TorchAdSpace("1015"), listener).loadAds();
        StandInSdk.waitForClock(() -> listener.heard.contains("show"), 4000);
        ((View) StandInSdk.find(host.findViewById(android.R.id.content), SplashAdView.class).getParent()).performClick();

        // Picked by type 3, the extra that opens the detail page.
        Intent started = DownloadJobTest.awaitStarted(i -> i.getIntExtra("type", -1) == 3);
        assertEquals("com.standin.music", started.getStringExtra("packageName"));
        // The intent's key finds the ad cached by the click; its action supplies the app size.
        JSONObject action = FileCache.get(started.getStringExtra("key")).getJson().getJSONObject("action");
        View root = Robolectric.buildActivity(TorchActivity.class, started).setup().get().findViewById(android.R.id.content);
        List<String> shown = InstalledPageJobTest.awaitText(root, "A stand-in music app for tests.");
        assertTrue(shown.toString(), shown.contains("Standin Music"));
        // Formatted with FileUtils.formatSize, so the check matches the size text as that call
        // writes it.
        assertTrue(shown.toString(), shown.contains(FileUtils.formatSize(action.getInt("app_size"))));
        assertEquals("com.standin.music", server.awaitRequest(r -> r.path.equals("/Iservice/GetAppDetail"), 1000).param("pname"));
        // back icon, logo and the three screenshots the catalog gives the app
        assertTrue(String.valueOf(count(root, ImageView.class)), count(root, ImageView.class) >= 5);
    }
}
