/*
 * Follows an app from an ad's download to its later wake-up by pull-live. First a download ad from
 * 1013 is clicked, the installer starts, and the app is installed and announced with
 * PACKAGE_ADDED. The test then waits for event 51 and for the pull-live cache entry keyed by the
 * package. A second StandInSdk.restart stands for the host starting again. The SDK must then post
 * a notification with the ad_info title and desc, and send event 110 with result 1. It must also
 * start a service in the app with a source extra and send event 112, and the notification must
 * open the app and send event 111.
 */
package com.ak.torch.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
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
import com.ak.torch.core.cache.FileCache;
import com.ak.torch.testing.StandInSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** B17: pull-live wakes an app that an ad installed, by notification and service, as the switches say. */
@RunWith(RobolectricTestRunner.class)
public class PullLiveJobTest {

    /** The SDK event (E4) of the type for the ad, once sent (the main looper running meanwhile). */
    static JSONObject event(StandInServer server, String type, String adId) throws Exception {
        // The waiting happens in waitFor, as the javadoc's looper note asks. Once the request is
        // there, awaitRequest with a zero timeout only retrieves it, and its body is parsed.
        StandInSdk.waitFor(() -> server.requests().stream().anyMatch(q -> NativeAdActionsTest.tracked(q, type, adId)), 5000);
        return new JSONObject(server.awaitRequest(q -> NativeAdActionsTest.tracked(q, type, adId), 0).body);
    }

    @Test
    public void appInstalledByAnAdIsWokenOnTheNextStart() throws Exception {
        // restart is used both here and later, so the second call acts as a fresh start of the
        // host app.
        StandInServer server = StandInSdk.restart();
        Application app = RuntimeEnvironment.getApplication();
        // Declares the provider and installer that the download ad's click needs.
        DownloadJobTest.declareProviderAndInstaller();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TorchNativeAd ad = NativeAdActionsTest.loadOne("1013");
        JSONObject json = NativeAdActionsTest.json(ad);
        String adId = json.getString("adid");
        String pkg = json.getJSONObject("action").getString("app_pkg");
        ad.onAdClick(activity, new View(activity), new Point(1, 1), new Point(1, 1));
        // The installer's VIEW start shows the download finished before the app is installed.
        DownloadJobTest.awaitStarted(Intent.ACTION_VIEW);

        // The system installs the app, which has a launcher activity.
        PackageInfo installed = new PackageInfo();
        installed.packageName = pkg;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = pkg;
        // sourceDir points at the APK dir under the name pkg + ".apk"; the test itself writes no
        // file there.
        installed.applicationInfo.sourceDir = new File(StoragePaths.getApkDir(), pkg + ".apk").getAbsolutePath();
        ComponentName main = StandInSdk.installLaunchable(installed);
        // PACKAGE_ADDED carries a package: URI naming the app, the form the system broadcast uses.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        event(server, "51", adId);
        // Pull-live keeps the ad of the install.
        StandInSdk.waitFor(() -> FileCache.get("01_pull_live_" + pkg) != null, 5000);

        // Later the host app starts again: the switches' foreground and background wakes are due.
        server = StandInSdk.restart();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StandInSdk.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 5000);
        // The first notification posted is taken, and its title and text must match ad_info.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        JSONObject info = json.getJSONObject("ad_info");
        assertEquals(info.getString("title"), shadowOf(n).getContentTitle().toString());
        assertEquals(info.getString("desc"), shadowOf(n).getContentText().toString());
        assertEquals(1, event(server, "110", adId).getInt("result"));
        // The started service must belong to the woken app, and its source extra must be the
        // host's package name.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(pkg, service.getComponent().getPackageName());
        assertEquals(app.getPackageName(), service.getStringExtra("source"));
        assertEquals(1, event(server, "112", adId).getInt("result"));

        // The notification opens the app.
        n.contentIntent.send();
        assertEquals(main, DownloadJobTest.awaitStarted(Intent.ACTION_MAIN).getComponent());
        assertEquals(1, event(server, "111", adId).getInt("result"));
    }
}
