package com.ak.torch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.ak.base.io.FileUtils;
import com.ak.base.io.GzipUtils;
import com.ak.standin.StandInServer;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.testing.StandInSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** T2 the ad's own tracking URLs with their macros, and B14 the re-upload of those that failed. */
@RunWith(RobolectricTestRunner.class)
public class TrackingUrlsTest {

    private Application app;

    @Before
    public void onWifi() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts on a connected Wi-Fi network.
        setWifi(true);
    }

    private void setWifi(boolean connected) {
        // A null active network means offline; otherwise the network is a connected Wi-Fi one.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(!connected ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    /** Asserts that the event time, net state and retry flag were filled in, and returns the request. */
    private static StandInServer.Request filled(StandInServer server, String path, long before) throws Exception {
        StandInServer.Request r = server.awaitRequest(q -> q.path.equals(path), 5000);
        assertNotNull(path, r);
        // ts must lie between the time noted before the action and now, so before 1000 and now
        // 1200 accept a ts of 1100.
        long time = Long.parseLong(r.param("ts"));
        assertTrue(r.toString(), before <= time && time <= System.currentTimeMillis());
        // On Wi-Fi net must be 1, and a first send carries re=false.
        assertEquals("1", r.param("net"));
        assertEquals("false", r.param("re"));
        return r;
    }

    @Test
    public void showViewAndClickUrlsHaveMacrosReplaced() throws Exception {
        StandInServer server = StandInSdk.restart();
        TorchNativeAd ad = NativeAdActionsTest.loadOne("1003");
        // Every tracking URL of this ad starts with /tk/<adid>/, and the event name follows it.
        String tk = "/tk/" + NativeAdActionsTest.json(ad).getString("adid") + "/";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        // Drops the load's requests, so filled finds only the tracking sent by the steps below.
        server.clear();

        long before = System.currentTimeMillis();
        ad.onAdShowed(view);
        assertEquals("0", filled(server, tk + "imp", before).param("caller"));
        // The video plays in view for the mark's t seconds.
        ad.onVideoChanged(view, TorchNativeAd.VIDEO_START, 0);
        // Advancing the main looper one second lets the in-view video timer fire and send v_imp.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        filled(server, tk + "v_imp", before);

        ad.onAdClick(activity, view, new Point(3, 4), new Point(5, 6));
        StandInServer.Request click = filled(server, tk + "clk", before);
        // ox and oy come from the second Point (5, 6), not from the first (3, 4).
        assertEquals("5", click.param("ox"));
        assertEquals("6", click.param("oy"));
    }

    /** The saved tracking records (url@@@@params@@@@time@@@@params@@@@isPost), by key. */
    private static List<String[]> savedRecords() throws Exception {
        // Each day folder's files hold one JSON object whose keys are the records, encoded as gzip
        // in URL-safe Base64. Each key yields an entry of the raw key, its decoded text and the
        // file's path, which is what is needed to rewrite that key later.
        List<String[]> records = new ArrayList<>();
        File[] days = new File(StoragePaths.getRootDir() + "logcache").listFiles();
        for (File day : days == null ? new File[0] : days) {
            for (File file : day.listFiles()) {
                String content = FileUtils.readFile(file);
                // An empty file is read as an empty object rather than failing to parse.
                for (Iterator<String> keys = new JSONObject(content.isEmpty() ? "{}" : content).keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    records.add(new String[]{key, new String(GzipUtils.decompress(Base64.decode(key, Base64.URL_SAFE | Base64.NO_WRAP))),
                            file.getPath()});
                }
            }
        }
        return records;
    }

    private static String[] savedRecord(String path) throws Exception {
        for (String[] record : savedRecords()) {
            // Requiring "?" right after the path keeps a longer path with the same start from
            // matching.
            if (record[1].contains(path + "?")) {
                return record;
            }
        }
        return null;
    }

    /**
     * Wraps the checked exceptions so the check can run inside a waitFor condition.
     */
    private static boolean isSaved(String path) {
        try {
            return savedRecord(path) != null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void failedTrackingIsSavedAndSentAgainOnWifi() throws Exception {
        StandInServer server = StandInSdk.restart();
        TorchNativeAd ad = NativeAdActionsTest.loadOne("1001");
        String imp = "/tk/" + NativeAdActionsTest.json(ad).getString("adid") + "/imp";
        // The device goes offline and the tracking host cannot be reached (plain HTTP goes through the stand-in as proxy).
        setWifi(false);
        String proxyPort = System.getProperty("http.proxyPort");
        // A proxy on port 1 cannot be reached, so the show's tracking request fails and is saved.
        System.setProperty("http.proxyPort", "1");
        try {
            ad.onAdShowed(new View(app));
            StandInSdk.waitFor(() -> isSaved(imp), 5000);
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        // The re-upload task's first run is over before the record ages.
        File polled = new File(StoragePaths.getSingleDir() + "log_reupload_task");
        // The re-upload task's poll file gets content after its first run, which must pass before
        // the record is aged.
        StandInSdk.waitFor(() -> polled.length() > 0, 5000);
        String[] record = savedRecord(imp);
        // Splitting gives the URL, params, time, params and isPost in order, and the saved URL
        // already carries re=true for its resend.
        String[] parts = record[1].split("@@@@params@@@@");
        assertTrue(parts[0], parts[0].contains("re=true"));

        // Records younger than 30 minutes wait: this one is made as old as if the failure happened 31 minutes ago.
        parts[2] = String.valueOf(Long.parseLong(parts[2]) - 31 * 60 * 1000L);
        // Re-encodes the aged text the same way the keys are decoded, so the task can read it
        // back.
        String aged = Base64.encodeToString(GzipUtils.compress(String.join("@@@@params@@@@", parts).getBytes()),
                Base64.URL_SAFE | Base64.NO_WRAP);
        // Swaps the old key in the record's file for the aged one, with an empty value as the key
        // is the whole record.
        JSONObject file = new JSONObject(FileUtils.readFile(new File(record[2])));
        file.remove(record[0]);
        FileUtils.writeFile(new File(record[2]), file.put(aged, "").toString());

        // Back on Wi-Fi, where the host answers again.
        setWifi(true);
        // The connectivity broadcast lets the SDK notice the device is back on Wi-Fi.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandInSdk.waitFor(() -> server.requests().stream().anyMatch(r -> r.path.equals(imp)), 5000);
        StandInServer.Request again = server.awaitRequest(r -> r.path.equals(imp), 0);
        // The resent URL must equal the saved one exactly, host and query included.
        assertEquals(parts[0], "http://" + again.host + imp + "?" + again.query);
        // After a successful resend the record is removed from the cache.
        StandInSdk.waitFor(() -> !isSaved(imp), 2000);
    }
}
