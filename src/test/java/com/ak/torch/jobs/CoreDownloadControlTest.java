/*
 * Drives a download ad's APK download only through Core.invokeCoreMethod codes and records each
 * ApkListener callback as a string such as "paused[key]". The click starts the download. After
 * code 22 a paused event must follow, and after codes 21 and 23 a canceled one. Each code is
 * issued while the test holds the DownloadManager lock, so the download thread cannot report in
 * between. The test then checks the order of the events, the tracking requests for this ad, that
 * the task and the APK file are gone, and that both credential checks refuse the given app id.
 */
package com.ak.torch.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.download.DownloadManager;
import com.ak.standin.StandInServer;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.common.presenter.ApkListener;
import com.ak.torch.core.Core;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.testing.StandInSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** J20: download control through Core.invokeCoreMethod (DownloadBridge) with an ApkListener; the credential checks refuse. */
@RunWith(RobolectricTestRunner.class)
public class CoreDownloadControlTest {

    @Test
    public void startPauseResumeCancelByKeyReachTheApkListener() throws Exception {
        StandInServer server = StandInSdk.restart();
        // The callbacks arrive on download threads while the test thread reads the list in
        // waitFor, so the list must be safe for concurrent use.
        List<String> events = new CopyOnWriteArrayList<>();
        ApkListener listener = new ApkListener() {
            public void onApkDownloadStart(Set<String> keys) {
                events.add("start" + keys);
            }

            // Progress is left out of the list, because only state changes take part in the order
            // checks.
            public void onApkDownloadProgress(Set<String> keys, int progress) {
            }

            public void onApkDownloadCompleted(Set<String> keys) {
                events.add("completed" + keys);
            }

            public void onApkDownloadFailed(Set<String> keys) {
                events.add("failed" + keys);
            }

            public void onApkDownloadCanceled(Set<String> keys) {
                events.add("canceled" + keys);
            }

            public void onApkDownloadPaused(Set<String> keys) {
                events.add("paused" + keys);
            }

            public void onApkDownloadContinued(Set<String> keys) {
                events.add("continued" + keys);
            }

            public void onApkInstallCompleted(Set<String> keys, String packageName) {
                events.add("installed" + keys);
            }
        };
        // Code 100 registers the listener and code 101 hands back the registered one. assertSame
        // proves the very same instance is kept.
        Core.invokeCoreMethod(100, listener);
        assertSame(listener, Core.invokeCoreMethod(101));
        TorchNativeAd ad = NativeAdActionsTest.loadOne("1002");
        JSONObject action = NativeAdActionsTest.json(ad).getJSONObject("action");
        String key = ad.getKey();
        String adId = NativeAdActionsTest.json(ad).getString("adid");
        // Each event string is a prefix plus the key set's toString, which is "[key]" for a single
        // key. This builds the suffix the waits look for.
        String keys = "[" + key + "]";

        // The click caches the ad and starts its download (AppLauncher: invokeCoreMethod 21); the host then
        // controls it by key. Holding the manager's lock keeps the download thread from reporting before the pause.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        synchronized (DownloadManager.getInstance()) {
            ad.onAdClick(activity, new View(activity), new Point(1, 1), new Point(1, 1));
            Core.invokeCoreMethod(22, key);
        }
        StandInSdk.waitFor(() -> events.contains("paused" + keys), 5000);

        // Resumed and cancelled before the download thread goes on.
        synchronized (DownloadManager.getInstance()) {
            Core.invokeCoreMethod(21, null, key);
            Core.invokeCoreMethod(23, key);
        }
        StandInSdk.waitFor(() -> events.contains("canceled" + keys), 5000);
        // indexOf would give -1 for a missing event, but both waits above already saw their
        // events, so real positions are compared. The list is printed if the check fails.
        assertTrue(events.toString(), events.indexOf("paused" + keys) < events.indexOf("canceled" + keys));
        assertNotNull(server.awaitRequest(r -> "45".equals(r.param("type")) && r.body.contains(adId), 5000));
        assertNotNull(server.awaitRequest(r -> "46".equals(r.param("type")) && r.body.contains(adId), 5000));
        // The task is looked up by the ad's request id. Null means the cancel has removed it from
        // the manager.
        assertNull(DownloadManager.getInstance().getTaskByKey(ad.getINativeAdapter().getAdBean().getAdData().getRequestId()));
        assertFalse(new File(StoragePaths.getApkDir(), action.getString("app_pkg") + ".apk").exists());
        // A download cancelled before it went on must never report completion.
        assertFalse(events.toString(), events.contains("completed" + keys));

        // Both checks must refuse app id "1" even when paired with the SDK's app key.
        assertFalse(Core.verifyCredentials("1", StandInSdk.APP_KEY));
        assertFalse(Core.verifyCredentialsExtended("1", StandInSdk.APP_KEY, RuntimeEnvironment.getApplication().getPackageName(), "ch"));
    }
}
