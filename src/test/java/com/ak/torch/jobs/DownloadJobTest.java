/*
 * Runs a download ad's path end to end against Robolectric's package manager.
 * declareProviderAndInstaller registers the SDK's content provider and an installer activity for
 * APK content URIs. After a click, awaitStarted and notificationWith find the install intents and
 * notifications that follow. Some tests hold the DownloadManager lock to freeze the download
 * thread at chosen points, using blockedIn to see where it waits. The tests check the APK's MD5,
 * the content URI handed to the installer, the tracking requests by type, the notifications' texts
 * and actions, and the launch after a simulated install.
 */
package com.ak.torch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;

import com.ak.base.crypto.Md5Utils;
import com.ak.download.DownloadConfig;
import com.ak.download.DownloadManager;
import com.ak.standin.StandInServer;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.core.Core;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.task.cloud.SwitchCache;
import com.ak.torch.core.uninstall.UninstallRecord;
import com.ak.torch.core.uninstall.UninstallRecordCache;
import com.ak.torch.shell.provider.TorchProvider;
import com.ak.torch.testing.StandInSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.Predicate;

/** D1: a download ad's APK downloaded, checked, handed to the installer, and the app launched once installed. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

    /**
     * The MIME type the install intent must carry and the installer's filter must accept.
     */
    static final String APK_TYPE = "application/vnd.android.package-archive";

    /** What the host's manifest and the device provide: the SDK's provider and a package installer. */
    static String declareProviderAndInstaller() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ProviderInfo provider = new ProviderInfo();
        provider.name = TorchProvider.class.getName();
        provider.packageName = app.getPackageName();
        provider.authority = app.getPackageName() + ".torchadsdkprovider";
        // Lets the install intent grant the installer read access through the URI.
        provider.grantUriPermissions = true;
        pm.addOrUpdateProvider(provider);
        // Registering the ProviderInfo alone gives no instance. Building and creating the provider
        // attaches one under that authority.
        Robolectric.buildContentProvider(TorchProvider.class).create(provider);
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        pm.addActivityIfNotPresent(installer);
        // The installer answers only VIEW intents in the default category with a content scheme
        // and the APK type. An install intent that lacks any of these finds no activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        try {
            filter.addDataType(APK_TYPE);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The type is a constant and never fails to parse. Wrapping it keeps the helper free
            // of a checked exception.
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(installer, filter);
        return provider.authority;
    }

    static Intent awaitStarted(String action) {
        return awaitStarted(i -> action.equals(i.getAction()));
    }

    static Intent awaitStarted(Predicate<Intent> which) {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda hand the match out, since captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        StandInSdk.waitFor(() -> {
            // Each poll drains the started-activity queue. Intents that do not match are consumed
            // and lost, so callers must await events in the order they happen.
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if (which.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 8000);
        return found[0];
    }

    static Notification notificationWith(String text) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // String.valueOf turns a missing content text into "null" instead of throwing, so such
            // notifications are simply skipped.
            if (String.valueOf(shadowOf(n).getContentText()).contains(text)) {
                return n;
            }
        }
        // Only the first match is returned, so callers pick text fragments that tell the
        // notifications apart.
        return null;
    }

    @Test
    public void downloadAdClickInstallsThroughProviderAndLaunchesAfterInstall() throws Exception {
        StandInServer server = StandInSdk.restart();
        Application app = RuntimeEnvironment.getApplication();
        String authority = declareProviderAndInstaller();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TorchNativeAd ad = NativeAdActionsTest.loadOne("1002");
        JSONObject json = NativeAdActionsTest.json(ad);
        JSONObject action = json.getJSONObject("action");
        String adId = json.getString("adid");
        String pkg = action.getString("app_pkg");
        View view = new View(activity);

        // Holding the manager's lock keeps the download running while the second click comes.
        synchronized (DownloadManager.getInstance()) {
            // Both clicks happen while the download thread cannot advance, so the second click
            // meets a running download rather than a finished one.
            ad.onAdClick(activity, view, new Point(1, 2), new Point(3, 4));
            ad.onAdClick(activity, view, new Point(1, 2), new Point(3, 4));
        }
        Intent install = awaitStarted(Intent.ACTION_VIEW);
        // The toast joins a fixed downloading prompt and the app name from the ad's action.
        assertTrue(ShadowToast.showedToast("正在下载:" + action.getString("app_name")));

        File apk = new File(StoragePaths.getApkDir(), pkg + ".apk");
        // The file's MD5 must equal app_md5 from the action, which proves the full APK arrived
        // before the install was started.
        assertEquals(action.getString("app_md5"), Md5Utils.md5OfFile(apk));
        assertEquals(Uri.parse("content://" + authority + apk.getAbsolutePath()), install.getData());
        assertEquals(APK_TYPE, install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Each type must arrive with this ad's id in its body. Each loop pass has its own type
        // variable, so the lambda can capture it.
        for (String type : new String[]{"41", "42", "43"}) {
            assertNotNull(type, server.awaitRequest(r -> type.equals(r.param("type")) && r.body.contains(adId), 5000));
        }
        assertNotNull(server.awaitRequest(r -> r.path.equals("/tk/" + adId + "/dl_done"), 5000));
        // The finished notification is found by its tap-to-install text, and its title must be the
        // app name.
        Notification done = notificationWith("点击安装");
        assertEquals(action.getString("app_name"), shadowOf(done).getContentTitle().toString());
        // The finished notification's action installs again.
        done.contentIntent.send();
        // Sending the notification's PendingIntent must start an install for the same URI again.
        assertEquals(install.getData(), awaitStarted(Intent.ACTION_VIEW).getData());

        // The system installs the package and announces it.
        PackageInfo installed = new PackageInfo();
        installed.packageName = pkg;
        installed.applicationInfo = new android.content.pm.ApplicationInfo();
        installed.applicationInfo.packageName = pkg;
        // sourceDir points at the downloaded APK, so the installed package corresponds to the same
        // file.
        installed.applicationInfo.sourceDir = apk.getAbsolutePath();
        // The returned component is the one the launch that follows must target.
        ComponentName main = StandInSdk.installLaunchable(installed);
        // The broadcast's package: URI carries the name the SDK matches against the downloaded ad.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));

        Intent launched = awaitStarted(Intent.ACTION_MAIN);
        assertEquals(main, launched.getComponent());
        // Installed from the finished notification (source 2) by the system installer (1), the same APK (0).
        StandInServer.Request ins = server.awaitRequest(r -> "51".equals(r.param("type")) && r.body.contains(adId), 5000);
        JSONObject insBody = new JSONObject(ins.body);
        // The three fields are joined into one string, so a failure shows all of them at once.
        assertEquals("2 1 0", insBody.getInt("install_source") + " " + insBody.getInt("installer_type") + " " + insBody.getInt("pkg_status"));
        assertNotNull(server.awaitRequest(r -> "61".equals(r.param("type")) && r.body.contains(adId), 5000));
    }

    /** B12: an APK downloaded but not installed is announced again once the switch's hours have passed. */
    @Test
    public void downloadedNotInstalledNotifiedAfterTheSwitchDelay() throws Exception {
        StandInSdk.restart();
        declareProviderAndInstaller();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TorchNativeAd ad = NativeAdActionsTest.loadOne("1002");
        JSONObject action = NativeAdActionsTest.json(ad).getJSONObject("action");
        String pkg = action.getString("app_pkg");
        ad.onAdClick(activity, new View(activity), new Point(1, 1), new Point(1, 1));
        // Draining the click's install start here lets the later awaitStarted see only the one the
        // reminder starts.
        Intent install = awaitStarted(Intent.ACTION_VIEW);

        // The user leaves the installer; more hours pass than the switch says, then the app starts again.
        UninstallRecord record = UninstallRecord.fromJson(UninstallRecordCache.getAll().get(pkg));
        // Back-dates the record by one hour more than the switch value, which defaults to 6. With
        // 6 it moves back 7 * 3600 * 1000 ms, so the check at the next start sees the reminder as
        // due.
        record.time -= (SwitchCache.getInt("notification_time", 6) + 1) * 3600 * 1000L;
        // Saved before the restart, whose start-time check reads the stored record.
        UninstallRecordCache.save(record);
        StandInSdk.restart();
        String text = action.getString("app_name") + "未安装，已下载完成，点击安装";
        StandInSdk.waitFor(() -> notificationWith("未安装") != null, 8000);
        assertEquals(text, shadowOf(notificationWith("未安装")).getContentText().toString());

        // Sending the reminder's intent must restart the install for the same URI and drop the
        // package's record.
        notificationWith("未安装").contentIntent.send();
        assertEquals(install.getData(), awaitStarted(Intent.ACTION_VIEW).getData());
        assertFalse(UninstallRecordCache.getAll().containsKey(pkg));
    }

    /** True when some thread waits for the download manager's lock inside the given method of the manager. */
    static boolean blockedIn(String method) {
        // Scans every live thread for a BLOCKED one whose stack holds the named method in
        // DownloadManager or one of its nested classes. startsWith on the class name covers the
        // nested classes. Tests take such a thread to be waiting for the manager lock they hold.
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey().getState() == Thread.State.BLOCKED) {
                for (StackTraceElement f : e.getValue()) {
                    if (f.getMethodName().equals(method) && f.getClassName().startsWith(DownloadManager.class.getName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** D1: the download notification's actions pause and resume the download. */
    @Test
    public void notificationActionsPauseAndResumeTheDownload() throws Exception {
        StandInServer server = StandInSdk.restart();
        declareProviderAndInstaller();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TorchNativeAd ad = NativeAdActionsTest.loadOne("1002");
        JSONObject json = NativeAdActionsTest.json(ad);
        String adId = json.getString("adid");
        File apk = new File(StoragePaths.getApkDir(), json.getJSONObject("action").getString("app_pkg") + ".apk");
        // The download thread waits for the manager's lock until the pause from the notification has been made.
        synchronized (DownloadManager.getInstance()) {
            ad.onAdClick(activity, new View(activity), new Point(1, 1), new Point(1, 1));
            // The pause notification already exists right after the click, so its action runs
            // while the lock is still held.
            notificationWith("点击暂停").contentIntent.send();
            // Once a thread is blocked in the manager's cancel, the pause has reached the manager.
            // Releasing the lock then lets the pause go through before the download goes on.
            StandInSdk.waitFor(() -> blockedIn("cancel"), 5000);
        }
        StandInSdk.waitFor(() -> notificationWith("已暂停") != null, 5000);
        assertNotNull(server.awaitRequest(r -> "44".equals(r.param("type")) && r.body.contains(adId), 5000));
        // The paused download must not have written the finished APK.
        assertFalse(apk.exists());

        // The paused notification's action resumes the download. The download then completes and
        // starts the install.
        notificationWith("已暂停").contentIntent.send();
        Intent install = awaitStarted(Intent.ACTION_VIEW);
        assertEquals(Uri.parse("content://" + RuntimeEnvironment.getApplication().getPackageName() + ".torchadsdkprovider"
                + apk.getAbsolutePath()), install.getData());
        assertNotNull(server.awaitRequest(r -> "45".equals(r.param("type")) && r.body.contains(adId), 5000));
        assertNotNull(notificationWith("下载完成，点击安装"));
    }

    /** D1: a download resumed from a broken partial file fails the MD5 check; the error notification's retry downloads it anew. */
    @Test
    public void brokenPartialFileFailsMd5AndErrorNotificationRetries() throws Exception {
        StandInServer server = StandInSdk.restart();
        String authority = declareProviderAndInstaller();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TorchNativeAd ad = NativeAdActionsTest.loadOne("1002");
        JSONObject json = NativeAdActionsTest.json(ad);
        String adId = json.getString("adid");
        File apk = new File(StoragePaths.getApkDir(), json.getJSONObject("action").getString("app_pkg") + ".apk");
        File partial = new File(apk.getPath() + DownloadConfig.TEMP_FILE_SUFFIX);
        // Paused once the download knows its file and size, before it writes.
        synchronized (DownloadManager.getInstance()) {
            ad.onAdClick(activity, new View(activity), new Point(1, 1), new Point(1, 1));
            // A thread blocked in notifyStatus means the download already knows its file and size.
            // The pause by key is then made before any body is written.
            StandInSdk.waitFor(() -> blockedIn("notifyStatus"), 5000);
            Core.invokeCoreMethod(22, ad.getKey());
        }
        StandInSdk.waitFor(partial::exists, 5000);
        // Six ASCII bytes of junk, so the resumed request asks for bytes from offset 6 onward, as
        // the Range check below expects.
        Files.write(partial.toPath(), "broken".getBytes(StandardCharsets.US_ASCII));

        // Cleared so the awaited ranged request is the resume's, not the first attempt's.
        server.clear();
        Core.invokeCoreMethod(21, null, ad.getKey());
        StandInServer.Request resumed = server.awaitRequest(r -> r.path.equals("/apk/" + apk.getName())
                && r.headers.containsKey("Range"), 5000);
        assertEquals("bytes=6-", resumed.headers.get("Range").get(0));
        // The resumed file is the junk prefix plus the rest of the real APK, so its MD5 cannot
        // match. The download must fail without keeping the APK.
        StandInSdk.waitFor(() -> notificationWith("下载失败") != null, 5000);
        assertNotNull(server.awaitRequest(r -> "47".equals(r.param("type")) && r.body.contains(adId), 5000));
        assertFalse(apk.exists());

        // The failure notification's retry must download from scratch. The final MD5 match shows
        // the broken partial file was not reused.
        notificationWith("下载失败").contentIntent.send();
        Intent install = awaitStarted(Intent.ACTION_VIEW);
        assertEquals(Uri.parse("content://" + authority + apk.getAbsolutePath()), install.getData());
        assertEquals(json.getJSONObject("action").getString("app_md5"), Md5Utils.md5OfFile(apk));
    }
}
