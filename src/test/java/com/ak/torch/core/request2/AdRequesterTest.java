/*
 * Drives AdRequester through a subclass that records each platform asked, each delivery and each
 * error, with every platform's answer given as a lambda keyed by pl_id. setUp keeps the stored
 * platform config and saves one for space 2001 through ConfigManager; tearDown restores the kept
 * value. The tests show the walk order follows ascending priority, that backups are held until
 * every platform is done, that stop ends the walk, and that a space without config asks only
 * platform 1.
 */
package com.ak.torch.core.request2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ak.base.io.JsonPrefs;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.config.ConfigManager;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.testing.StandInSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdRequesterTest {

    /** What each platform does when asked: the answer is chosen by its pl_id. */
    private interface Platform {
        void answer(Requester requester, int plId);
    }

    /** A loader as the SDK's loaders write one: doRequest hands the builder to a platform. */
    private static final class Requester extends AdRequester<String> {
        /**
         * Filled in call order, so the assertions also check the order of the walk.
         */
        final List<String> asked = new ArrayList<>();
        final List<String> delivered = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();
        final Platform platform;

        Requester(String space, Platform platform) {
            super(new AdRequestBuilder(3).setAdSpace(new TorchAdSpace(space)).setAdTypes(Arrays.asList(1, 2, 3)));
            this.platform = platform;
        }

        @Override
        protected void doRequest(AdRequestBuilder spaceInfo) {
            // Records pl_id:platform space id, e.g. 3:third for the first platform asked for space
            // 2001.
            asked.add(spaceInfo.getLoaderConfig().getPlId() + ":" + spaceInfo.getLoaderConfig().getPlatformSpaceId());
            // The lambda answers synchronously inside doRequest, so the whole walk completes
            // within start() and the lists can be checked right after it.
            platform.answer(this, spaceInfo.getLoaderConfig().getPlId());
        }

        @Override
        public void onSuccess(AdCallback.Result<String> bean) {
            // Adds " (not shown)" when shouldShow is false, so a delivered backup is told apart
            // from a normal success.
            delivered.add(bean.data + (bean.shouldShow ? "" : " (not shown)"));
            // The parent still runs, so the requester's own result handling is part of the test.
            super.onSuccess(bean);
        }

        @Override
        public void onError(int errCode, String err) {
            errors.add(errCode);
            super.onError(errCode, err);
        }
    }

    /** The stored platform config, put back after each test: other tests of this JVM share the storage. */
    private String stored;

    @Before
    public void setUp() throws Exception {
        StandInSdk.bindApplication();
        // Kept for tearDown; the empty string is the default when nothing was stored.
        stored = new JsonPrefs("", "profile_torch_platform").getString("key_file_content", "");
        // Platform config for space 2001 as ConfigTask stores it: pl 3 first, then pl 2, then pl 1.
        JSONArray list = new JSONArray()
                .put(new JSONObject().put("pl_id", 1).put("pl_spaceid", "own").put("priority", 3))
                .put(new JSONObject().put("pl_id", 3).put("pl_spaceid", "third").put("priority", 1))
                .put(new JSONObject().put("pl_id", 2).put("pl_spaceid", "second").put("priority", 2));
        // Gives pl_id 1 to 3 the app keys key1 to key3.
        JSONArray appKeys = new JSONArray();
        for (int plId = 1; plId <= 3; plId++) {
            appKeys.put(new JSONObject().put("pl_id", plId).put("appkey", "key" + plId));
        }
        // The space entry is keyed "ag" plus the space id, with adcount 1.
        new ConfigManager().save(new JSONObject().put("appkeys", appKeys).put("adspaces",
                new JSONArray().put(new JSONObject().put("ag2001", new JSONObject().put("adcount", 1).put("list", list))))
                .toString());
    }

    @After
    public void tearDown() {
        new ConfigManager().save(stored);
    }

    @Test
    public void failuresAndBackupsWalkThePlatformsThenTheLowestBackupIsDelivered() {
        Requester requester = new Requester("2001", (r, plId) -> {
            if (plId == 3) {
                r.onBackup(new AdCallback.Result<>(false, 5, "backup of pl 3"));
            } else if (plId == 2) {
                // -2 is smaller than pl 3's 5, so this is the backup delivered once the walk ends.
                r.onBackup(new AdCallback.Result<>(false, -2, "backup of pl 2"));
            } else {
                r.onFailure(plId, false, 20001, "no fill");
            }
        });
        requester.start();

        // A backup does not end the walk; when every platform is done the smallest priority wins.
        assertEquals(Arrays.asList("3:third", "2:second", "1:own"), requester.asked);
        // The failure of pl 1 ends the walk; the error is reported once, and the held backup is
        // still delivered.
        assertEquals(Arrays.asList(11040001), requester.errors);
        assertEquals(Arrays.asList("backup of pl 2 (not shown)"), requester.delivered);
    }

    @Test
    public void stopEndsTheWalk() {
        Requester requester = new Requester("2001", (r, plId) -> {
            // stop runs before the failure is reported, so the failure asks no further platform
            // and reports no error.
            r.stop();
            r.onFailure(plId, false, 20001, "no fill");
        });
        requester.start();
        assertEquals(Arrays.asList("3:third"), requester.asked);
        assertEquals(new ArrayList<Integer>(), requester.errors);
        assertFalse(requester.isRunning());

        // Started again after stop, no platform is asked and the request ends in its error.
        requester.start();
        // Still one entry from the first run: no platform was asked the second time.
        assertEquals(1, requester.asked.size());
        assertEquals(Arrays.asList(11040001), requester.errors);
    }

    @Test
    public void withoutConfigOnlyTheOwnPlatformIsAskedOnce() {
        // Space 2002 has no entry in the saved config.
        Requester requester = new Requester("2002", (r, plId) -> r.onFailure(plId, false, 20001, "no fill"));
        requester.start();
        // The own platform gets the space id without its prefix; its failure ends the request.
        assertEquals(Arrays.asList("1:2002"), requester.asked);
        assertEquals(Arrays.asList(11040001), requester.errors);
        assertEquals(new ArrayList<String>(), requester.delivered);
    }
}
