/*
 * Drives the video ad player for a cached native ad through its public calls under Robolectric,
 * and checks which callbacks it fires and in what order. The media player shadow is scripted to
 * report a 2000 ms clip. The shared play helper advances the main looper in small steps until a
 * condition holds, so events the player schedules run before each next call. A second test checks
 * that time formatting ignores the default time zone.
 */
package com.ak.torch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.shell.player.TorchPlayer;
import com.ak.torch.shell.player.TorchVideoAdPlayer;
import com.ak.torch.testing.StandInSdk;
import com.ak.torch.videoplayer.util.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** J19: TorchPlayer's player view for a cached video ad, driven through its public calls. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdPlayerTest {

    /**
     * Callback names in the order they arrive. Being a copy-on-write list, iterating it in the
     * polling lambdas while a callback appends cannot throw ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /** Runs the main looper with the clock at about real speed. */
    static void play(BooleanSupplier condition) throws InterruptedException {
        // The condition gets 8 seconds of wall time. Each pass idles the looper for 20 ms of
        // shadow clock and then sleeps 20 ms, so scheduled player events and real background work
        // advance together.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void playerForCachedVideoAd() throws Exception {
        StandInSdk.init();
        // The media framework announces the first frame just after the start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // A 2000 ms duration with no preparation delay; onBufferReady reports this duration,
            // hence "ready 2000" in the final list.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(2000, 0);
            info.scheduleInfoAtOffset(10, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TorchNativeAd ad = NativeAdActionsTest.loadOne("1003");
        // A key with one extra character matches no cached ad, so the lookup returns null.
        assertNull(TorchPlayer.getVideoAdPlayer(activity, ad.getKey() + "x"));

        TorchVideoAdPlayer player = TorchPlayer.getVideoAdPlayer(activity, ad.getKey(), false);
        assertNotNull(player);
        activity.setContentView(player.getUI());
        player.setCallback(new TorchVideoAdPlayer.Callback() {
            public void onVideoPlayed() { events.add("played"); }
            public void onVideoPaused(int pos) { events.add("paused"); }
            public void onVideoContinue(int pos) { events.add("continue"); }
            public void onVideoStopped(int pos) { events.add("stopped"); }
            public void onVideoCompleted() { events.add("completed"); }
            // Only these callbacks record events; the final list holds no "stopped", so stopping
            // must never be reported during this run.
            public void onBufferReady(int duration) { events.add("ready " + duration); }
        });

        player.play(false);
        play(() -> events.contains("played"));
        // The status while playing, kept so the paused status can be compared with it.
        int playing = player.getStatus();
        player.pause();
        play(() -> events.contains("paused"));
        assertTrue(player.getStatus() != playing);
        player.continuePlay(false);
        play(() -> events.contains("continue"));
        // Sound is off at this point; setSound(true) then turns it on, and getSound reports the
        // change at once without any looper steps.
        assertFalse(player.getSound());
        player.setSound(true);
        assertTrue(player.getSound());
        player.full();
        assertTrue(player.isFull());
        player.restore();
        assertFalse(player.isFull());
        // Completion arrives when the scripted 2000 ms clip reaches its end, driven by the shadow
        // clock that play advances.
        play(() -> events.contains("completed"));
        // The exact list checks the order, and also that full, restore and setSound fire no
        // callbacks.
        assertEquals(List.of("ready 2000", "played", "paused", "continue", "completed"), events);
    }

    /** J19: the player's times read as durations, whatever the time zone's offset. */
    @Test
    public void timesReadAsDurations() {
        TimeZone zone = TimeZone.getDefault();
        // A zone with a half-hour offset: if formatTime read the milliseconds as a clock time,
        // that offset would show in the minutes and hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // 65000 ms is 1 min 5 s, shown as minutes and seconds with two digits each.
            assertEquals("01:05", DisplayUtils.formatTime(65000));
            // 3725000 ms is 1 h 2 min 5 s; once there are hours, the hour comes first without
            // padding.
            assertEquals("1:02:05", DisplayUtils.formatTime(3725000));
        } finally {
            // Puts back the JVM-wide default zone so later tests keep theirs.
            TimeZone.setDefault(zone);
        }
    }
}
