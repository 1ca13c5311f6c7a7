package com.ak.torch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;

import com.ak.standin.StandInServer;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.landingpage.TorchActivity;
import com.ak.torch.testing.StandInSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** J2: each SDK setting read where the code reads it: channel, proxy-URL listener, file provider, notification switch, installed-ads config. */
@RunWith(RobolectricTestRunner.class)
public class SdkSettingsJobTest {

    /**
     * Runs after every test, even a failing one, because these settings are set through static
     * TorchAd calls and are shared by every test in the process.
     */
    @After
    public void resetSettings() {
        TorchAd.setChannel(RuntimeEnvironment.getApplication(), "");
        TorchAd.setOnAdProxyUrlListener(null);
        TorchAd.setFileProviderAdapter(null);
        TorchAd.setIsOpenDownloadNotification(true);
        TorchAd.setInstalledAdsConfig(false);
    }

    @Test
    public void channelProxyListenerFileProviderAndNotificationSwitch() throws Exception {
        StandInServer server = StandInSdk.restart();
        // The provider and installer must be declared before any download click, since the install
        // intent goes through them.
        DownloadJobTest.declareProviderAndInstaller();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The array lets the lambda hand back what it was given: index 0 holds the key and index 1
        // the URL, and a non-null URL shows the listener was called.
        String[] opened = new String[2];
        TorchAd.setChannel(activity, "standin-channel");
        TorchAd.setOnAdProxyUrlListener((key, url) -> {
            opened[0] = key;
            opened[1] = url;
        });
        TorchAd.setFileProviderAdapter(apk -> Uri.parse("content://host.files/" + apk.getName()));
        TorchAd.setIsOpenDownloadNotification(false);

        TorchNativeAd landing = NativeAdActionsTest.loadOne("1001");
        // The first ad request must carry the channel set above in its appchannel field.
        assertNotNull(server.awaitRequest(r -> r.path.equals("/adsdk") && r.body.contains("\"appchannel\":\"standin-channel\""), 1000));
        landing.onAdClick(activity, new View(activity), new Point(1, 1), new Point(1, 1));
        // The listener may be called after the click returns, so the test waits up to 5 s for the
        // URL slot to fill.
        StandInSdk.waitFor(() -> opened[1] != null, 5000);
        assertEquals(landing.getKey(), opened[0]);
        assertEquals(NativeAdActionsTest.json(landing).getJSONObject("action").getString("path"), opened[1]);
        // No activity was started: with a listener set, the landing URL went to the listener and
        // no page opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        TorchNativeAd download = NativeAdActionsTest.loadOne("1002");
        JSONObject action = NativeAdActionsTest.json(download).getJSONObject("action");
        download.onAdClick(activity, new View(activity), new Point(1, 1), new Point(1, 1));
        // The install intent's data must be the adapter's URI for the downloaded file's name.
        Intent install = DownloadJobTest.awaitStarted(Intent.ACTION_VIEW);
        assertEquals(Uri.parse("content://host.files/" + new File(action.getString("path")).getName()), install.getData());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the notification switch off, the download leaves no notification behind.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // With the installed-ads config, the install opens the installed page instead of the app.
        TorchAd.setInstalledAdsConfig(true, "1002", "1008");
        // Fakes the app as installed, with sourceDir pointing at the downloaded APK in the SDK's
        // APK dir, as an install from that file would leave it.
        PackageInfo installed = new PackageInfo();
        installed.packageName = action.getString("app_pkg");
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        installed.applicationInfo.sourceDir = new File(StoragePaths.getApkDir(), new File(action.getString("path")).getName()).getPath();
        shadowOf(activity.getPackageManager()).installPackage(installed);
        // A package: URI on ACTION_PACKAGE_ADDED mimics the system's notice of the install.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + installed.packageName)));
        Intent page = DownloadJobTest.awaitStarted(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(TorchActivity.class.getName()));
        // The installed page is a TorchActivity opened with type 4, the package name and the ad's
        // key as extras.
        assertEquals(4, page.getIntExtra("type", -1));
        assertEquals(installed.packageName, page.getStringExtra("extra_package"));
        assertEquals(download.getKey(), page.getStringExtra("key"));
    }
}
