/*
 * Checks that a render reward ad's video stays cached in today's folder only while its MD5
 * matches. The first load downloads the video, reports an ad key and leaves one file with the same
 * MD5 as the asset. After that file is overwritten, a second load fails with 30030003, deletes the
 * file and stays not ready. Each load gets its own Listener, whose key or code the polling reads.
 */
package com.ak.torch.core.loader.view.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ak.base.crypto.Md5Utils;
import com.ak.base.utils.DateUtils;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.testing.StandInSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoCacheTest {

    /** Keeps the load result of one reward loader. */
    private static final class Listener implements TorchAdRewordLoaderListener {
        /**
         * Volatile so the test's polling sees values written from the callback's thread; null key
         * and zero code mean no result yet.
         */
        volatile String key;
        volatile int code;

        @Override
        public void onAdLoadSuccess(String adKey) {
            key = adKey;
        }

        @Override
        public void onAdLoadFailed(int code, String msg) {
            this.code = code;
        }

        @Override
        public void onAdClick() {
        }

        @Override
        public void onAdVideoPlay() {
        }

        @Override
        public void onAdVideoStop() {
        }

        @Override
        public void onAdClose(boolean completed) {
        }
    }

    @Test
    public void cachedVideoIsKeptOnlyWhenItsMd5Matches() throws Exception {
        StandInSdk.init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Today's yyyyMMdd name appended to the reward directory; the length check below assumes
        // this folder held nothing else.
        File dayDir = new File(StoragePaths.getRewardDir() + DateUtils.formatDate("yyyyMMdd", 0));

        // The stand-in's video matches the ad's video_md5: cached under today's folder, ad ready.
        Listener good = new Listener();
        TorchRenderRewardAdLoader loader = TorchAd.getRenderRewardAdLoader(activity, new TorchAdSpace("1008"), good);
        loader.loadAds();
        StandInSdk.waitFor(() -> good.key != null || good.code != 0, 8000);
        // The message carries the error code so a failed load shows why it failed.
        assertNotNull("failed with " + good.code, good.key);
        assertTrue(loader.isReady());
        File[] cached = dayDir.listFiles();
        assertEquals(1, cached.length);
        // Compared by content MD5, so the name the cache gives the file does not matter.
        assertEquals(Md5Utils.md5OfFile(new File("stubs/standin/assets/video.mp4")), Md5Utils.md5OfFile(cached[0]));

        // A cached file with other content fails the check on the next load and is deleted.
        Files.write(cached[0].toPath(), "not the video".getBytes(StandardCharsets.UTF_8));
        Listener wrong = new Listener();
        TorchRenderRewardAdLoader second = TorchAd.getRenderRewardAdLoader(activity, new TorchAdSpace("1008"), wrong);
        second.loadAds();
        StandInSdk.waitFor(() -> wrong.key != null || wrong.code != 0, 8000);
        assertEquals(30030003, wrong.code);
        // The file is deleted right after the failure is reported.
        StandInSdk.waitFor(() -> !cached[0].exists(), 2000);
        assertFalse(second.isReady());
    }
}
