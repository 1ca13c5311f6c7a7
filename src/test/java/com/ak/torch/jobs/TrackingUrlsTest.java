package com.ak.torch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        setWifi(true);
    }

    private void setWifi(boolean connected) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(!connected ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    @Test
    public void showAndClickUrlsHaveMacrosReplaced() throws Exception {
        StandInServer server = StandInSdk.restart();
        TorchNativeAd ad = NativeAdActionsTest.loadOne("1001");
        String adId = NativeAdActionsTest.json(ad).getString("adid");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        server.clear();

        long before = System.currentTimeMillis();
        ad.onAdShowed(view);
        StandInServer.Request show = server.awaitRequest(r -> r.path.equals("/tk/" + adId + "/imp"), 5000);
        assertNotNull(show);
        long time = Long.parseLong(show.param("ts"));
        assertTrue(before <= time && time <= System.currentTimeMillis());
        assertEquals("1", show.param("net"));
        assertEquals("0", show.param("caller"));
        assertEquals("false", show.param("re"));

        ad.onAdClick(activity, view, new Point(3, 4), new Point(5, 6));
        StandInServer.Request click = server.awaitRequest(r -> r.path.equals("/tk/" + adId + "/clk"), 5000);
        assertNotNull(click);
        assertEquals("5", click.param("ox"));
        assertEquals("6", click.param("oy"));
        assertEquals("1", click.param("net"));
    }

    /** The saved tracking records (url@@@@params@@@@time@@@@params@@@@isPost), by key. */
    private static List<String[]> savedRecords() throws Exception {
        List<String[]> records = new ArrayList<>();
        File[] days = new File(StoragePaths.getRootDir() + "logcache").listFiles();
        for (File day : days == null ? new File[0] : days) {
            for (File file : day.listFiles()) {
                String content = FileUtils.readFile(file);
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
            if (record[1].contains(path + "?")) {
                return record;
            }
        }
        return null;
    }

    @Test
    public void failedTrackingIsSavedAndSentAgainOnWifi() throws Exception {
        StandInServer server = StandInSdk.restart();
        TorchNativeAd ad = NativeAdActionsTest.loadOne("1001");
        String imp = "/tk/" + NativeAdActionsTest.json(ad).getString("adid") + "/imp";
        // The device goes offline and the tracking server does not answer when the ad is shown.
        setWifi(false);
        server.stop();
        ad.onAdShowed(new View(app));
        StandInSdk.waitFor(() -> {
            try {
                return savedRecord(imp) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 5000);
        String[] record = savedRecord(imp);
        String[] parts = record[1].split("@@@@params@@@@");
        assertTrue(parts[0], parts[0].contains("re=true"));

        // Records younger than 30 minutes wait: this one is made as old as if the failure happened 31 minutes ago.
        parts[2] = String.valueOf(Long.parseLong(parts[2]) - 31 * 60 * 1000L);
        String aged = Base64.encodeToString(GzipUtils.compress(String.join("@@@@params@@@@", parts).getBytes()),
                Base64.URL_SAFE | Base64.NO_WRAP);
        JSONObject file = new JSONObject(FileUtils.readFile(new File(record[2])));
        file.remove(record[0]);
        FileUtils.writeFile(new File(record[2]), file.put(aged, "").toString());

        // The server answers again and the device is back on Wi-Fi once the re-upload task listens.
        StandInServer back = StandInServer.start();
        File polled = new File(StoragePaths.getSingleDir() + "log_reupload_task");
        StandInSdk.waitFor(() -> polled.length() > 0, 5000);
        setWifi(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandInSdk.waitFor(() -> back.requests().stream().anyMatch(r -> r.path.equals(imp)), 5000);
        StandInServer.Request again = back.awaitRequest(r -> r.path.equals(imp), 0);
        assertEquals(parts[0], "http://" + again.host + imp + "?" + again.query);
        StandInSdk.waitFor(() -> {
            try {
                return savedRecord(imp) == null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 2000);
        // A new stand-in numbers its ads from 1 again: later tests must not see this ad's request.
        back.clear();
    }
}
