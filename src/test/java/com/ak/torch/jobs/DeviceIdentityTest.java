/*
 * Loads one native ad per SDK start and reads that ad request's body. The fingerprint must be kept
 * both in the torch_sdk_config preferences and in a hidden file under external storage. It must be
 * restored from the file when the preferences are cleared, and made anew and different when both
 * are gone. A simulated network location fix set before the start must appear in the body as lat
 * and lon.
 */
package com.ak.torch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.ak.base.io.FileUtils;
import com.ak.base.utils.StorageUtils;
import com.ak.standin.StandInServer;
import com.ak.torch.testing.StandInSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** B6 fingerprint and B7 location prefetch, as the ad request (E1) carries them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdentityTest {

    /** The body of the ad request a native ad load sends. */
    private static JSONObject adRequest(StandInServer server) throws Exception {
        // Clearing first makes the awaited /adsdk request the one this load sends, not one left
        // from an earlier start.
        server.clear();
        NativeAdActionsTest.loadOne("1001");
        return new JSONObject(server.awaitRequest(r -> r.path.equals("/adsdk"), 0).body);
    }

    @Test
    public void fingerprintIsMadeOnceAndKept() throws Exception {
        StandInServer server = StandInSdk.restart();
        String fp = adRequest(server).getString("fp");
        assertFalse(fp.isEmpty());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("torch_sdk_config", 0);
        // Each check compares the same value, so the preferences, the file and the request must
        // all agree.
        assertEquals(fp, prefs.getString("finger_print", null));
        assertEquals(fp, FileUtils.readFile(new File(StorageUtils.getExternalPath() + ".sfp/.sfp")));

        // The next start without the preferences takes it back from the file; without either it is made anew.
        prefs.edit().clear().commit();
        assertEquals(fp, adRequest(StandInSdk.restart()).getString("fp"));
        prefs.edit().clear().commit();
        // With both copies gone the next start has nothing to restore from and must make a new
        // fingerprint.
        new File(StorageUtils.getExternalPath() + ".sfp/.sfp").delete();
        String made = adRequest(StandInSdk.restart()).getString("fp");
        // A new fingerprint that equalled the old one would not show that it was made anew, so
        // equality fails the check as well.
        assertFalse(made.isEmpty() || made.equals(fp));
        assertEquals(made, prefs.getString("finger_print", null));
    }

    @Test
    public void knownLocationReachesAdRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted so permission checks around the location calls pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The fix is set before the restart, so the prefetch at start can read it.
        shadowOf(locations).simulateLocation(fix);

        JSONObject body = adRequest(StandInSdk.restart());
        // A tolerance of 1e-9 allows only the rounding of a double sent through JSON.
        assertEquals(fix.getLatitude(), body.getDouble("lat"), 1e-9);
        assertEquals(fix.getLongitude(), body.getDouble("lon"), 1e-9);
    }
}
