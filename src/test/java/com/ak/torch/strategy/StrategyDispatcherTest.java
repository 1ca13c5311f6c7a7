/*
 * Tests the ad-space config provider that AdInvoker hands out for code 102006. Each test stores a
 * platform config through ConfigManager, asks findSpaceInfo for a placement among the allowed
 * platform ids, and checks which one comes back. setUp starts the SDK and waits for its own
 * fetched config, then snapshots the stored config text. restoreConfig saves that snapshot back,
 * so a config one test stores does not reach the next. The three tests cover the SDK-fetched
 * config, a queue ordered by priority, and a queue shared by proportion.
 */
package com.ak.torch.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.ak.base.io.JsonPrefs;
import com.ak.torch.base.config.AdConfig;
import com.ak.torch.base.c.SpaceConfig;
import com.ak.torch.config.ConfigManager;
import com.ak.torch.core.bridge.AdInvoker;
import com.ak.torch.core.request2.AdConfigProvider;
import com.ak.torch.testing.StandInSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StrategyDispatcherTest {

    /**
     * Platform 8 is left out, so s8 in the ordered test is passed over even though its priority 0
     * would put it first.
     */
    private static final List<Integer> ALLOWED = Arrays.asList(1, 2, 3, 6, 9);

    /**
     * The stored config text right after the SDK's own fetch, or "" when nothing was stored;
     * restoreConfig writes it back.
     */
    private String storedBefore;

    /** Waits for the config that Core.init fetches, so it cannot land over the test's own. */
    @Before
    public void setUp() {
        StandInSdk.init();
        // isAvailable("ag1001") turns true once the fetched config holds that space; after 10 s
        // waitFor fails the test with an AssertionError.
        StandInSdk.waitFor(() -> provider().isAvailable("ag1001"), 10000);
        // Read only after the wait, so the snapshot is the SDK's fetched config rather than an
        // earlier one.
        storedBefore = new JsonPrefs("", "profile_torch_platform").getString("key_file_content", "");
    }

    @After
    public void restoreConfig() {
        // Overwrites whatever storeConfig saved during the test with the snapshot from setUp.
        new ConfigManager().save(storedBefore);
    }

    /**
     * The tests expect priority order when every proportion is 0, and expect a placement with
     * proportion 0 never to be picked once others carry weights.
     */
    private static JSONObject placement(int plId, String spaceId, int priority, int proportion, String pkg)
            throws JSONException {
        return new JSONObject().put("pl_id", plId).put("pl_spaceid", spaceId).put("priority", priority)
                .put("proportion", proportion).put("pl_pkg", pkg);
    }

    /** Stores a platform config as ConfigTask does, with app key "key<pl_id>" for every platform. */
    private static void storeConfig(String spaceKey, int adCount, JSONObject... list) throws JSONException {
        // Every platform id gets an app key, 8 included, so a key lookup never misses; platform 6
        // gets "key6", which the ordered test checks.
        JSONArray appKeys = new JSONArray();
        for (int plId : new int[]{1, 2, 3, 6, 8, 9}) {
            appKeys.put(new JSONObject().put("pl_id", plId).put("appkey", "key" + plId).put("channelId", "7"));
        }
        // adcount comes back as the picked SpaceConfig's getAdNum(), for example 2 in the ordered
        // test.
        JSONObject space = new JSONObject().put("adcount", adCount).put("position", "0")
                .put("list", new JSONArray(Arrays.asList(list)));
        // The saved config replaces the whole stored one, which is why restoreConfig has to put
        // the SDK's config back.
        new ConfigManager().save(new JSONObject().put("appkeys", appKeys)
                .put("adspaces", new JSONArray().put(new JSONObject().put(spaceKey, space))).toString());
    }

    /** The provider each request gets, as AdRequester gets it. */
    private static AdConfigProvider provider() {
        return (AdConfigProvider) AdInvoker.getInstance().invoke(102006);
    }

    @Test
    public void initSdkStoresFetchedConfigForTheStrategy() {
        // The stand-in's config puts each of its spaces on platform 1 under the SDK's own key.
        SpaceConfig picked = provider().findSpaceInfo("ag1001", ALLOWED);
        assertEquals(1, picked.getPlId());
        assertEquals("1001", picked.getPlatformSpaceId());
        assertEquals(AdConfig.channelId, picked.getKey());
    }

    @Test
    public void orderedQueueSkipsMissingPackagesAndStopsAfterThreeAttempts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Only com.example.installed is known to Robolectric's package manager, so s1 passes its
        // package check and s2, tied to com.example.absent, does not.
        shadowOf(app.getPackageManager()).installPackage(installed);
        // Trace by ascending priority: s8 (0) is skipped because platform 8 is not allowed, s2 (1)
        // because its package is missing, then s1 (2), s3 (3) and s6 (4) are picked, and s9 (5)
        // waits behind the three-attempt limit.
        storeConfig("agordered", 2,
                placement(3, "s3", 3, 0, ""),
                placement(2, "s2", 1, 0, "com.example.absent"),
                placement(1, "s1", 2, 0, "com.example.installed"),
                placement(8, "s8", 0, 0, ""),
                placement(9, "s9", 5, 0, ""),
                placement(6, "s6", 4, 0, ""));

        AdConfigProvider strategy = provider();
        // isAvailable is true only for a space key in the stored config; agunknown was never
        // stored.
        assertTrue(strategy.isAvailable("agordered"));
        assertFalse(strategy.isAvailable("agunknown"));

        // Ascending priority; s8 is not allowed, s2's package is missing.
        SpaceConfig first = strategy.findSpaceInfo("agordered", ALLOWED);
        assertEquals("s1", first.getPlatformSpaceId());
        assertEquals(1, first.getPlId());
        assertEquals("key1", first.getKey());
        assertEquals(2, first.getAdNum());
        // getPkg returns the placement's pl_pkg.
        assertEquals("com.example.installed", first.getPkg());
        assertEquals("s3", strategy.findSpaceInfo("agordered", ALLOWED).getSpaceId());
        // The third pick is s6, checked here through its app key.
        assertEquals("key6", strategy.findSpaceInfo("agordered", ALLOWED).getKey());
        // Three attempts per request, though s9 is still queued; clear frees one.
        assertNull(strategy.findSpaceInfo("agordered", ALLOWED));
        strategy.clear();
        assertEquals("s9", strategy.findSpaceInfo("agordered", ALLOWED).getSpaceId());
        // Once s9 is used every entry has been picked or skipped, so the queue returns null even
        // with attempts left.
        assertNull(strategy.findSpaceInfo("agordered", ALLOWED));
    }

    @Test
    public void proportionQueueSharesRequestsByWeight() throws Exception {
        storeConfig("agweighted", 1,
                placement(1, "heavy", 2, 3, ""),
                placement(2, "light", 1, 1, ""),
                placement(3, "none", 0, 0, ""));

        Map<String, Integer> picks = new HashMap<>();
        for (int i = 0; i < 8; i++) {
            // A null pick would throw a NullPointerException on the next line, so all eight
            // requests must get a placement.
            SpaceConfig picked = provider().findSpaceInfo("agweighted", ALLOWED);
            picks.merge(picked.getSpaceId(), 1, Integer::sum);
        }
        // Weights 3:1 over 8 requests; a placement with no proportion is never picked.
        assertEquals(Integer.valueOf(6), picks.get("heavy"));
        assertEquals(Integer.valueOf(2), picks.get("light"));
        assertNull(picks.get("none"));
    }
}
