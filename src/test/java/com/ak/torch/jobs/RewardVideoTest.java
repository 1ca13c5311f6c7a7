/*
 * Runs a reward video from space 1008 through its listener. The ad is loaded, the video cached,
 * and the ad shown in TorchActivity type 2, then played, clicked and closed. Every listener
 * callback is recorded as a string in events, in order, and the tests compare that list exactly.
 * load waits for the first callback, and show builds the activity from the intent that loader.show
 * starts. Other tests corrupt the cached file to force a failed load, and make playback fail to
 * force a close that is not completed.
 */
package com.ak.torch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ak.base.io.FileUtils;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.core.loader.view.reward.RewardCardLayout;
import com.ak.torch.core.loader.view.reward.RewardTextView;
import com.ak.torch.core.loader.view.reward.TorchRenderRewardAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.landingpage.TorchActivity;
import com.ak.torch.testing.StandInSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J13/A3: a reward video loaded, cached, shown in TorchActivity type 2, played, clicked and closed. */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {

    /**
     * CopyOnWriteArrayList lets listener appends and the test's reads and waits share the list
     * without locks.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Each callback adds one entry, with the fail code or the completed flag appended, so exact
     * list comparisons check order, count and values.
     */
    private final TorchAdRewordLoaderListener listener = new TorchAdRewordLoaderListener() {
        @Override
        public void onAdLoadSuccess(String adKey) {
            events.add("load");
        }

        @Override
        public void onAdLoadFailed(int code, String msg) {
            events.add("fail " + code);
        }

        @Override
        public void onAdClick() {
            events.add("click");
        }

        @Override
        public void onAdVideoPlay() {
            events.add("play");
        }

        @Override
        public void onAdVideoStop() {
            events.add("stop");
        }

        @Override
        public void onAdClose(boolean completed) {
            events.add("close " + completed);
        }
    };

    /**
     * The wait ends on the first callback of any kind, success or failure, so callers must check
     * which one arrived.
     */
    private TorchRenderRewardAdLoader load(Activity activity) {
        TorchRenderRewardAdLoader loader = TorchAd.getRenderRewardAdLoader(activity, new TorchAdSpace("1008"), listener);
        loader.loadAds();
        StandInSdk.waitFor(() -> !events.isEmpty(), 8000);
        return loader;
    }

    /**
     * Builds the page from the next started intent; any earlier queued start would be taken
     * instead.
     */
    private TorchActivity show(TorchRenderRewardAdLoader loader) {
        loader.show();
        StandInSdk.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(TorchActivity.class, intent).setup().get();
    }

    @Test
    public void loadShowPlayClickClose() throws Exception {
        StandInSdk.init();
        // Each media source reports a 2000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        TorchRenderRewardAdLoader loader = load(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("load", events.get(0));
        assertTrue(loader.isReady());

        // show is done inline here so the intent can be checked before the page is built.
        loader.show();
        StandInSdk.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("type", -1));
        // The page plays the cached file, which matches the ad's MD5.
        JSONObject content = new JSONObject(intent.getStringExtra("content"));
        // The content JSON names the cached video file and its MD5, and the file on disk must
        // match that MD5.
        assertTrue(FileUtils.checkMd5(new File(content.getString("video")), content.getString("video_md5")));
        TorchActivity page = Robolectric.buildActivity(TorchActivity.class, intent).setup().get();

        // The first reward card must show a TextView whose text equals the content title.
        RewardCardLayout card = LandingPageTest.find(page.getWindow().getDecorView(), RewardCardLayout.class).get(0);
        assertTrue(LandingPageTest.find(card, TextView.class).stream()
                .anyMatch(t -> t.getText().toString().equals(content.optString("title"))));

        // play is called until stop is recorded at the end of the 2000 ms video. Then the card
        // click must bring click, and the RewardTextView click must bring close true.
        VideoAdPlayerTest.play(() -> events.contains("stop"));
        card.performClick();
        VideoAdPlayerTest.play(() -> events.contains("click"));
        LandingPageTest.find(page.getWindow().getDecorView(), RewardTextView.class).get(0).performClick();
        VideoAdPlayerTest.play(() -> events.contains("close true"));
        assertTrue(page.isFinishing());
        // Exactly one of each event must be recorded, in this order.
        assertEquals(List.of("load", "play", "stop", "click", "close true"), events);
    }

    @Test
    public void cachedVideoWithWrongMd5FailsAndIsDropped() throws Exception {
        StandInSdk.init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        load(activity);
        assertEquals(List.of("load"), events);
        // Today's cache directory holds the one downloaded video; its bytes change.
        File video = new File(StoragePaths.getRewardDir()).listFiles()[0].listFiles()[0];
        // Overwriting the bytes breaks the MD5 check that the next load makes.
        FileUtils.writeFile(video, "not the video");

        events.clear();
        TorchRenderRewardAdLoader loader = load(activity);
        // The second load reports only fail 30030003, isReady is false, and the broken file is
        // deleted within 2 s.
        assertEquals(List.of("fail 30030003"), events);
        assertFalse(loader.isReady());
        StandInSdk.waitFor(() -> !video.exists(), 2000);
    }

    @Test
    public void playbackErrorEndsWithIncompleteClose() throws Exception {
        StandInSdk.init();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(2000, 0);
            // The error is scheduled 500 ms into the 2000 ms video, so playback never reaches its
            // end.
            info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return info;
        });
        TorchActivity page = show(load(Robolectric.buildActivity(Activity.class).setup().get()));

        VideoAdPlayerTest.play(() -> events.contains("stop"));
        // Back closes once the end card has unlocked closing.
        VideoAdPlayerTest.play(() -> page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
                && events.contains("close false"));
        assertTrue(page.isFinishing());
    }
}
