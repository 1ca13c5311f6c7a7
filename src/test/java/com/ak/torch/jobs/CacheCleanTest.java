/*
 * Checks the cache clean that runs at SDK start. Three cached-ad files are written into the
 * internal precache directory with back-dated modification times, and then the SDK is restarted.
 * The test waits until the clean has removed the eight-day-old page ad and the ad whose action
 * names an APK package. The one-day-old page ad must survive.
 */
package com.ak.torch.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ak.base.io.FileUtils;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.testing.StandInSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** B11 cache clean: at start, cached ads older than 7 days and ads whose APK is gone are removed, fresh ones stay. */
@RunWith(RobolectricTestRunner.class)
public class CacheCleanTest {

    /** An ad as AdCache.cacheToDisk left it, ageMillis ago. */
    private static File cached(String name, JSONObject action, long ageMillis) throws Exception {
        // The file name is the ad id plus .dat, so each distinct name gets its own file in the
        // precache directory.
        File file = new File(StoragePaths.getInternalPrecacheDir(), name + ".dat");
        FileUtils.createFile(file);
        FileUtils.writeFile(file, new JSONObject().put("adid", name).put("action", action).toString());
        // Age is simulated only by the modification time. For example, 8 * day falls past the
        // seven-day limit, while day stays inside it.
        file.setLastModified(System.currentTimeMillis() - ageMillis);
        return file;
    }

    @Test
    public void expiredAndOrphanedCacheFilesAreRemoved() throws Exception {
        StandInSdk.bindApplication();
        long day = 24 * 3600 * 1000L;
        JSONObject page = new JSONObject().put("path", "http://www.standin.example/landing/a.html");
        JSONObject apk = new JSONObject().put("path", "http://dl.standin.example/apk/com.standin.game.apk")
                .put("app_pkg", "com.standin.game");
        File expired = cached("1001old", page, 8 * day);
        File fresh = cached("1001new", page, day);
        File noApk = cached("1002new", apk, day);

        // The files must exist before this restart because the clean runs at start. Files written
        // after it would not be looked at until the next start.
        StandInSdk.restart();
        // Waits up to 3000 ms for both removals, because the clean does not finish before restart
        // returns.
        StandInSdk.waitFor(() -> !expired.exists() && !noApk.exists(), 3000);
        assertTrue(fresh.exists());
        assertFalse(expired.exists());
    }
}
