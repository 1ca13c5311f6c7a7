/*
 * Drives ExampleActivity inside Robolectric: it fakes media playback, grants network permissions,
 * creates the activity, then calls each step and saves the screen it leaves behind as a PNG. step,
 * waitFor and idle form the waiting loop. A step clears the activity's finished marker and runs;
 * the paused main looper is then advanced in small slices until the marker equals the step name or
 * 15 s pass. Pages the SDK starts through intents are built and saved by startedPage, and the exit
 * dialog is found among the window manager's views and clicked.
 */
package com.ak.torch.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * Android's part for the example: Robolectric runs ExampleActivity through its lifecycle, performs each
 * step, waits for its callback and saves a PNG of what the screen shows under target/example/. Not a test:
 * ExampleMain runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHost {

    /**
     * Output directory, relative to the working directory; every PNG is written here under its
     * step's name.
     */
    private static final File OUT = new File("target/example");

    private ExampleActivity activity;

    @Test
    public void run() throws Exception {
        OUT.mkdirs();
        // the media framework: every video lasts 2 s and shows its first frame at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(2000, 0);
            info.scheduleInfoAtOffset(10, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
        // the manifest's normal permissions, which Android grants at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        // setup() takes the activity through create, start and resume, so onCreate has initialised
        // the SDK before the first step runs.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        activity = controller.get();

        step("native", activity::loadNative);
        // Consumes the intent that the native step's onAdClick caused to be started.
        startedPage("landing-page");
        step("semi-native", activity::loadSemiNative);
        step("draw", activity::loadDraw);
        step("native splash", activity::loadNativeSplash);
        step("render splash", activity::loadRenderSplash);
        save("render-splash", activity);
        step("splash view", activity::loadSplashView);
        save("splash-view", activity);
        step("splash linked", activity::buildLinkedView);
        step("offline splash", activity::startOfflineSplashTask);
        step("banner", activity::loadBanner);
        save("banner", activity);
        step("interstitial", activity::loadInterstitial);
        // This second "interstitial" step works only because step clears finished first; otherwise
        // the load's print would end the wait at once.
        step("interstitial", activity::showInterstitial);
        saveDialog("interstitial");
        step("reward", activity::loadReward);
        // Called without step, so there is no wait for a reward callback before the started page
        // is read.
        activity.showReward();
        startedPage("reward-page");
        step("float", activity::loadFloat);
        save("float", activity);
        step("exit", activity::loadExit);
        step("exit", activity::showExit);
        // The last view added to the window manager is taken to be the dialog that showExit put
        // up.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        View exitView = windows.isEmpty() ? null : windows.get(windows.size() - 1);
        if (exitView != null) {
            draw("exit", exitView);
            View confirm = findText(exitView, "Exit");
            if (confirm != null) {
                // finished already holds "exit" from showExit, so it is cleared before the click;
                // only onExit's print can then end the wait.
                activity.finishedReset();
                confirm.performClick();
                waitFor("exit");
            }
        }
        step("pendant", activity::loadPendant);
        save("pendant", activity);
        step("video player", activity::openVideoPlayer);
        save("video-player", activity);

        // Takes the activity down through its lifecycle once the last screen has been saved.
        controller.pause().stop().destroy();
        System.out.println("[example] screens saved under " + OUT.getAbsolutePath());
    }

    /** Starts the page (TorchActivity) that the last step asked Android for, as Android would, and saves it. */
    private void startedPage(String name) throws Exception {
        // getNextStartedActivity removes the intent from the queue; null means the step started no
        // activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null) {
            System.out.println("[" + name + "] no page started");
            return;
        }
        // The activity class is loaded by the name in the intent's component and set up with that
        // same intent.
        Activity page = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        // Gives the page 2 s of looper time to load before it is drawn.
        idle(2000);
        save(name, page);
    }

    /** Runs a step of the host app and waits for its callback. */
    private void step(String name, Runnable call) {
        // Clearing first stops a marker left by an earlier step of the same name from ending this
        // wait.
        activity.finishedReset();
        call.run();
        waitFor(name);
    }

    private void waitFor(String name) {
        // Wall-clock deadline; each poll advances the looper by about 20 ms. After a match or the
        // timeout, another 300 ms lets follow-up callbacks run before anything is saved.
        long end = System.currentTimeMillis() + 15000;
        while (!name.equals(activity.finished()) && System.currentTimeMillis() < end) {
            idle(20);
        }
        if (!name.equals(activity.finished())) {
            System.out.println("[" + name + "] no callback within 15 s");
        }
        idle(300);
    }

    /**
     * Runs at least once, even for 0 ms. Each pass moves the looper on 10 ms and sleeps 10 ms, so
     * looper time roughly keeps pace with the real wait; idle(20) therefore makes about two
     * passes. An interrupt ends the wait early.
     */
    private static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // The paused main looper's clock moves only when told to: it keeps pace with the real wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose text equals text;
     * contentEquals compares any CharSequence, including spanned text.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void save(String name, Activity activity) throws Exception {
        draw(name, activity.getWindow().getDecorView());
    }

    private static void saveDialog(String name) throws Exception {
        // getLatestDialog can return a dialog that has already been dismissed, hence the isShowing
        // check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            draw(name, dialog.getWindow().getDecorView());
        } else {
            System.out.println("[" + name + "] no dialog shown");
        }
    }

    private static void draw(String name, View view) throws Exception {
        // A view that was never laid out has zero size, which createBitmap rejects, so it is first
        // measured and laid out at exactly 1080×1920 px.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White is painted first so that transparent parts of the view come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        File file = new File(OUT, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[" + name + "] screen saved: " + file.getPath());
    }
}
