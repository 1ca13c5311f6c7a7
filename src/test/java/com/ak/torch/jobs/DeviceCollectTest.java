/*
 * Seeds a sticky battery broadcast at level 63 on USB power and installs one extra package, then
 * restarts the SDK. The test finds the collection POST by its body, which carries both a battery
 * and an apps field. That body must report the seeded level, the plug state, the host package and
 * the installed package's name.
 */
package com.ak.torch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;

import com.ak.standin.StandInServer;
import com.ak.torch.testing.StandInSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** B9 battery and B10 device collection: the battery broadcast's state and the user's apps are posted at start. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCollectTest {

    private static boolean isCollect(StandInServer.Request r) {
        // Matches by field names rather than by path or host, so the lookup does not depend on
        // where the SDK posts.
        return r.method.equals("POST") && r.body.contains("\"battery\":") && r.body.contains("\"apps\":");
    }

    @Test
    public void batteryStateAndUserAppsAreCollected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android keeps the battery state as a sticky broadcast; the user has installed one more app.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 63).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        // A bare PackageInfo with matching applicationInfo package is enough for the shadow
        // package manager to list it as installed.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.standin.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(app.getPackageManager()).installPackage(game);
        // Cleared before the restart, so only this start's requests are searched.
        StandInServer.start().clear();
        StandInServer server = StandInSdk.restart();

        // Nothing in the first commit names where device data goes; the request is found by its content.
        StandInSdk.waitFor(() -> server.requests().stream().anyMatch(DeviceCollectTest::isCollect), 5000);
        // waitFor has already seen a match, so a zero timeout only fetches it.
        StandInServer.Request collect = server.awaitRequest(DeviceCollectTest::isCollect, 0);
        JSONObject body = new JSONObject(collect.body);
        assertEquals(63, body.getInt("battery"));
        assertEquals(BatteryManager.BATTERY_PLUGGED_USB, body.getInt("plugged"));
        assertEquals(app.getPackageName(), body.getString("apppkg"));
        // The quoted name is searched in the serialized array, so a longer package name that
        // merely contains it would not match.
        assertTrue(body.getJSONArray("apps").toString(), body.getJSONArray("apps").toString().contains("\"com.standin.game\""));
    }
}
