/*
 * Drives the installed-app page (TorchActivity type 4) under Robolectric, with installed ads
 * switched on for spaces 1002 and 1008. The main test installs a launchable package and loads its
 * ad from 1002. It clicks the ad so it is cached under its key, then starts the page with that
 * package and key. It reads the page's visible texts until the game ad appears, then checks which
 * texts are shown. It also checks that space 1008 was still asked for an ad, and that Open starts
 * the package's main component. The second test checks that a page for a package that is not
 * installed finishes at once.
 */
package com.ak.torch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ak.standin.StandInServer;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.plak.ui.InstalledView;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.landingpage.TorchActivity;
import com.ak.torch.testing.StandInSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A4: the installed page (TorchActivity type 4) after setInstalledAdsConfig; Open launches the installed app. */
@RunWith(RobolectricTestRunner.class)
public class InstalledPageJobTest {

    @After
    public void resetConfig() {
        // The tests switch the config on, so turning it off after each one means every test starts
        // with it off.
        TorchAd.setInstalledAdsConfig(false);
    }

    /**
     * Walks depth first in child order and appends the text of every TextView that isShown. A
     * TextView that is hidden, or sits under a hidden parent, adds nothing. Hidden groups are
     * still walked, but their children fail isShown. The method appends to out and never clears
     * it.
     */
    static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts shown under root once they include the given one; fails after 8 s. */
    static List<String> awaitText(View root, String text) {
        // The list is cleared on each poll so texts don't pile up across polls. The list returned
        // is the snapshot from the poll that found the text.
        List<String> shown = new ArrayList<>();
        StandInSdk.waitFor(() -> {
            shown.clear();
            texts(root, shown);
            return shown.contains(text);
        }, 8000);
        return shown;
    }

    @Test
    public void showsInstalledAppAndDownloadAdsWithoutRepeats() throws Exception {
        StandInServer server = StandInSdk.init();
        // Space 1002 answers the game, 1008 the same game again: the second list drops the repeat.
        TorchAd.setInstalledAdsConfig(true, "1002", "1008");
        // The package info is built by hand; its label comes from nonLocalizedLabel, and the page
        // is expected to show that label.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.standin.tool";
        installed.versionName = "2.5";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        installed.applicationInfo.nonLocalizedLabel = "Standin Tool";
        // A real 2048-byte file is written first, so sourceDir names a file that exists.
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tool.apk");
        Files.write(apk.toPath(), new byte[2048]);
        installed.applicationInfo.sourceDir = apk.getAbsolutePath();
        // main is the launcher component that Open must start at the end of the test.
        ComponentName main = StandInSdk.installLaunchable(installed);
        // The tool was installed from its ad (clicked, so cached under its key); the page is for it.
        StandInSdk.Result<List<TorchNativeAd>> loaded = new StandInSdk.Result<>();
        // Asks 1002 for two ads and takes the second, index 1. The assert checks that this ad's
        // action app_pkg is the installed package, so a wrong pick fails here rather than on the
        // page.
        TorchAd.getNativeAdLoader(RuntimeEnvironment.getApplication(), loaded, new TorchAdSpace("1002").setAdNum(2)).loadAds();
        TorchNativeAd toolAd = loaded.await().ads.get(1);
        assertEquals(installed.packageName, NativeAdActionsTest.json(toolAd).getJSONObject("action").getString("app_pkg"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        toolAd.onAdClick(host, new View(host), new Point(1, 1), new Point(1, 1));

        // Type 4 picks the installed page, extra_package names the app, and key ties the page to
        // the ad clicked above.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TorchActivity.class)
                .putExtra("type", 4).putExtra("extra_package", installed.packageName).putExtra("key", toolAd.getKey());
        Activity activity = Robolectric.buildActivity(TorchActivity.class, intent).setup().get();
        InstalledView view = (InstalledView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The game text appearing shows that the ads were loaded and bound; the app's label must
        // be shown alongside it.
        List<String> shown = awaitText(view, "Standin Game");
        assertTrue(shown.toString(), shown.contains("Standin Tool"));
        // The heading of the second list must be absent, since 1008's only answer was the repeated
        // game.
        assertFalse(shown.toString(), shown.contains("安装了Standin Tool的用户还会安装"));
        // ... though 1008 did answer its ad.
        assertNotNull(server.awaitRequest(r -> "0".equals(r.param("type")) && r.body.contains("\"agspaceid\":\"ag1008\"")
                && r.body.contains("\"resnum\":1"), 5000));
        // Exactly one copy of the game must be shown, counted over all visible texts.
        assertEquals(shown.toString(), 1, shown.stream().filter("Standin Game"::equals).count());

        // Started activities queued by the earlier click are cleared, so awaitStarted sees only
        // what Open starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        view.getOpenButton().performClick();
        assertEquals(main, DownloadJobTest.awaitStarted(Intent.ACTION_MAIN).getComponent());
    }

    /** A4: the page for a package that is not installed closes before it loads or binds anything. */
    @Test
    public void pageForAPackageNotInstalledCloses() {
        StandInSdk.init();
        TorchAd.setInstalledAdsConfig(true, "1002", "1008");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TorchActivity.class)
                .putExtra("type", 4).putExtra("extra_package", "com.standin.absent");
        // No key extra is given here; the activity is already finishing right after setup.
        assertTrue(Robolectric.buildActivity(TorchActivity.class, intent).setup().get().isFinishing());
    }
}
