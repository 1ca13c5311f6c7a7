/*
 * Brings the SDK up against a local StandInServer, resets SDK singletons between Robolectric tests
 * through reflection, and offers small waiting and inspecting aids. init() starts the server,
 * gives the SDK its public key, binds AppContext and DislikeManager to the current test's
 * application, and calls TorchAd.initSdk. When Core was not yet initialized, init also records the
 * config and switch requests and waits until their results are stored. restart() clears Core's
 * initialized flag and a list of static caches, swaps TaskScheduler's executor for one that runs
 * delays 20 times sooner, then calls init(). endEarlierFastClock undoes that swap once another
 * test's application is current, and waitFor drives the main looper while polling, which every
 * wait here builds on.
 */
package com.ak.torch.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ak.base.context.AppContext;
import com.ak.base.observer.Observer;
import com.ak.base.schedule.TaskScheduler;
import com.ak.download.DownloadManager;
import com.ak.standin.StandInServer;
import com.ak.torch.base.config.AdConfig;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.base.module.ModuleLoader;
import com.ak.torch.config.ConfigManager;
import com.ak.torch.core.dislike.DislikeManager;
import com.ak.torch.core.task.cloud.SwitchCache;
import com.ak.torch.shell.TorchAd;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server and the SDK as a host app does, and waits while the main looper runs. */
public final class StandInSdk {

    /** The app key the stand-in's catalog knows (ad spaces 1001-1015). */
    public static final String APP_KEY = "9001";

    /** The platform-config (E2) and cloud-switch (E3) requests of the last Core.init that sent them. */
    public static List<StandInServer.Request> startRequests = Collections.emptyList();

    /**
     * Only static helpers; no instances.
     */
    private StandInSdk() {
    }

    /**
     * Starts the stand-in, points the SDK at its key and calls TorchAd.initSdk. Core.init runs once
     * per JVM (or after restart()): that call waits until its platform config and switches are stored.
     */
    public static synchronized StandInServer init() {
        // Runs first, so tasks scheduled by this init get an executor that keeps their real
        // delays.
        endEarlierFastClock();
        StandInServer server = StandInServer.start();
        // The server RSA-decrypts each ad request's skey with the private half of this key.
        AdConfig.adPublicKey = server.publicKeyBase64();
        Application app = RuntimeEnvironment.getApplication();
        // the manifest's normal permissions, which Android grants at install
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE);
        // AppContext keeps only the first context; each Robolectric test has its own application (and preferences,
        // whose dislikes DislikeManager keeps). The stand-in's ads keep their ids, so each test sees only its requests.
        try {
            Field field = AppContext.class.getDeclaredField("appContext");
            field.setAccessible(true);
            field.set(null, app);
            field(DislikeManager.class, "records").set(DislikeManager.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field stops setup here instead of leaving an earlier test's
            // context bound.
            throw new IllegalStateException(e);
        }
        server.clear();
        // Read before initSdk, which would set the flag; it is true only when this call runs
        // Core.init.
        boolean coreStarts = !coreInitialized();
        // The set is compared by identity, so a request recorded before initSdk is never taken for
        // a new one, even when it has the same fields.
        Set<StandInServer.Request> before = Collections.newSetFromMap(new IdentityHashMap<>());
        before.addAll(server.requests());
        TorchAd.initSdk(app, APP_KEY, true, false);
        if (coreStarts) {
            // A Core.init within a task's interval does not send it; the last one sent then stays.
            List<StandInServer.Request> sent = new ArrayList<>(startRequests);
            // Both waits share one 3 s deadline. Math.max keeps each timeout at least 1 ms; if the
            // first wait uses all 3000 ms, the second still waits 1 ms.
            long end = System.currentTimeMillis() + 3000;
            try {
                // Each entry is host plus path, with no scheme, and must match exactly.
                for (String url : new String[]{"api-ext.example/external/app/info", "sdkcloud.example/"}) {
                    StandInServer.Request r = server.awaitRequest(q -> (q.host + q.path).equals(url) && !before.contains(q),
                            Math.max(1, end - System.currentTimeMillis()));
                    // With no new request for a URL, the earlier one in sent is kept; a found
                    // request replaces it, so each URL keeps only its newest.
                    if (r != null) {
                        sent.removeIf(q -> (q.host + q.path).equals(url));
                        sent.add(r);
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than leaving startRequests half updated.
                throw new AssertionError(e);
            }
            startRequests = sent;
            // No failure here: the tests of C1 and B8 report a config or switches not stored.
            try {
                // Waits up to 5 s until app keys are stored and the CORE switch is cached, the
                // stored results of the two requests above.
                waitFor(() -> !new ConfigManager().getAppKeys().isEmpty() && SwitchCache.getString("CORE", null) != null, 5000);
            } catch (AssertionError ignored) {
            }
        }
        // Returned even when the waits above ran out.
        return server;
    }

    private static boolean coreInitialized() {
        try {
            // Class.forName initializes SingletonHolder, so this may create Core's instance;
            // Field.get boxes the boolean flag, hence the Boolean cast.
            Object core = field(Class.forName("com.ak.torch.core.Core$SingletonHolder"), "instance").get(null);
            return (Boolean) field(core.getClass(), "initialized").get(core);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Points AppContext at this test's application, for tests that do not start the SDK. */
    public static Application bindApplication() {
        // Unlike init, this neither starts a server nor resets DislikeManager.
        endEarlierFastClock();
        Application app = RuntimeEnvironment.getApplication();
        try {
            Field field = AppContext.class.getDeclaredField("appContext");
            field.setAccessible(true);
            field.set(null, app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return app;
    }

    /**
     * As if the host app's process started again with this test's application: forgets what the
     * last Core.init set up (its receivers, location manager, caches and paths belong to an earlier test),
     * then init(). Until another test starts the SDK, its timed tasks run 20 times sooner than their
     * delay and period say.
     */
    public static synchronized StandInServer restart() {
        try {
            Object core = field(Class.forName("com.ak.torch.core.Core$SingletonHolder"), "instance").get(null);
            // With the flag false, the init() at the end runs Core.init again and waits for its
            // config and switches.
            field(core.getClass(), "initialized").set(core, false);
            Object scheduler = TaskScheduler.getInstance();
            ((ExecutorService) field(TaskScheduler.class, "executor").get(scheduler)).shutdownNow();
            // Remembered so endEarlierFastClock can tell when a different test's application has
            // become current.
            fastClockApp = RuntimeEnvironment.getApplication();
            field(TaskScheduler.class, "executor").set(scheduler, fastClock = new ScheduledThreadPoolExecutor(4) {
                @Override
                public ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
                    // Integer division: a 60 s delay becomes 3000 ms, and any delay under 20 ms
                    // becomes 0 and runs at once. Other scheduling methods keep their delays.
                    return super.schedule(task, unit.toMillis(delay) / 20, TimeUnit.MILLISECONDS);
                }

                @Override
                public ScheduledFuture<?> scheduleAtFixedRate(Runnable task, long delay, long period, TimeUnit unit) {
                    // A 10 ms period would become 0, which scheduleAtFixedRate rejects with
                    // IllegalArgumentException, hence the floor of 1 ms.
                    return super.scheduleAtFixedRate(task, unit.toMillis(delay) / 20, Math.max(1, unit.toMillis(period) / 20), TimeUnit.MILLISECONDS);
                }
            });
            // These statics are nulled so the next Core.init builds new ones for this test's
            // application; a missing class or field throws and becomes an IllegalStateException.
            for (String[] f : new String[][]{{"com.ak.base.receiver.ConnectivityObserver", "instance"},
                    {"com.ak.base.receiver.ConnectivityObserver", "receiver"},
                    {"com.ak.base.utils.BatteryMonitor", "instance"}, {"com.ak.base.utils.LocationHelper", "locationManager"},
                    {"com.ak.torch.base.config.AdConfig", "fingerPrint"}, {"com.ak.base.utils.FingerprintUtils", "cachedFingerprint"},
                    {"com.ak.torch.core.task.cloud.SwitchCache", "cache"}, {"com.ak.base.image.ImageManager", "worker"},
                    {"com.ak.torch.core.track.reupload.LogCacheManager", "instance"}, {"com.ak.base.utils.StorageUtils", "filesDirPath"},
                    {"com.ak.base.utils.StorageUtils", "cacheDirPath"}, {"com.ak.base.utils.StorageUtils", "externalDirPath"},
                    {"com.ak.torch.core.loader.splash.WifiDownloadScheduler", "instance"},
                    {"com.ak.torch.pulllive.PullLiveManager", "instance"}}) {
                // A null receiver works only because every listed field is static.
                field(Class.forName(f[0]), f[1]).set(null, null);
            }
            ((List<?>) field(Class.forName("com.ak.base.utils.LocationHelper"), "enabledProviders").get(null)).clear();
            // The downloader listens to the receivers above; Core.init makes a new one.
            Field downloader = field(Class.forName("com.ak.torch.download.extend.TorchDownloader"), "instance");
            // Unregistering before dropping the instance stops the old downloader from still
            // getting DownloadManager callbacks.
            if (downloader.get(null) != null) {
                DownloadManager.getInstance().unregister((Observer) downloader.get(null));
                downloader.set(null, null);
            }
            // Emptied so module types are loaded again by the next Core.init.
            ModuleLoader.loadedTypes.clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return init();
    }

    /** restart()'s fast clock and the test application it belongs to. */
    private static ScheduledThreadPoolExecutor fastClock;
    /**
     * Compared by identity with the current application to decide whether fastClock still belongs
     * to the running test.
     */
    private static Application fastClockApp;

    /** Ends an earlier test's fast clock: its pending and periodic tasks stop, later ones take their time. */
    private static void endEarlierFastClock() {
        // The fast clock survives calls within the same test. When it is null nothing happens, so
        // the executor TaskScheduler already has is left alone.
        if (fastClock != null && fastClockApp != RuntimeEnvironment.getApplication()) {
            fastClock.shutdownNow();
            fastClock = null;
            try {
                // A plain 4-thread executor, so later tasks keep their real delays.
                field(TaskScheduler.class, "executor").set(TaskScheduler.getInstance(), new ScheduledThreadPoolExecutor(4));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        // getDeclaredField sees only fields declared on owner itself, not inherited ones.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The stand-in catalog's creative number index of an ad space. */
    public static JSONObject creative(String space, int index) throws Exception {
        // The relative path resolves against the working directory, so this needs tests run from
        // the project root; the file is read again on every call.
        String catalog = new String(Files.readAllBytes(Paths.get("stubs/standin/catalog.json")), StandardCharsets.UTF_8);
        // index counts from 0; a missing space or index throws JSONException.
        return new JSONObject(catalog).getJSONObject("spaces").getJSONObject(space).getJSONArray("creatives").getJSONObject(index);
    }

    /** The impressions (ad id and serial) of the stand-in ads' own tracking URLs (tk_*) hit for the event ("imp", "clk"...), in order. */
    public static List<String> tracked(StandInServer server, String event) {
        List<String> impressions = new ArrayList<>();
        for (StandInServer.Request r : server.requests()) {
            // Matching "/" + event means "imp" does not also catch paths ending in "/imp_slide" or
            // "/v_imp".
            if (r.host.equals("track.standin.example") && r.path.endsWith("/" + event)) {
                impressions.add(impression(r));
            }
        }
        return impressions;
    }

    /** The impression a stand-in tracking URL was hit for: the ad id and the serial the stand-in served it under. */
    public static String impression(StandInServer.Request r) {
        // A path like "/tk/a1/imp" splits into "", "tk", "a1", "imp", so index 2 is the ad id;
        // with n=3 the result is "a1#3".
        return r.path.split("/")[2] + "#" + r.param("n");
    }

    /** A request body as JSON (an empty object when it is not JSON), for use in request filters. */
    public static JSONObject json(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            // Bodies that are not a JSON object give an empty object, so a filter's opt lookups
            // return their defaults instead of throwing.
            return new JSONObject();
        }
    }

    /** A loader listener that keeps the one answer it gets. */
    public static final class Result<T> implements TorchAdLoaderListener<T> {
        /**
         * Volatile because the callback can run on another thread while the test thread polls
         * done.
         */
        public volatile T ads;
        public volatile int code;
        public volatile String msg;
        public volatile boolean done, onMainThread;

        @Override
        public void onAdLoadSuccess(T ads) {
            this.ads = ads;
            finish();
        }

        @Override
        public void onAdLoadFailed(int code, String msg) {
            this.code = code;
            this.msg = msg;
            finish();
        }

        private void finish() {
            // Written before done, so a reader that sees done also sees this flag.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        /** Waits for the answer (main looper running) and returns this. */
        public Result<T> await() {
            // Fails with an AssertionError if no callback arrives within 8 s.
            waitFor(() -> done, 8000);
            return this;
        }
    }

    /** A view loader listener that keeps the calls it hears, in order: load, failed code, show, click, close. */
    public static class ViewEvents implements TorchAdViewLoaderListener {
        /**
         * A copy-on-write list, because callbacks may add entries from other threads while the
         * test reads it.
         */
        public final List<String> heard = new CopyOnWriteArrayList<>();

        @Override
        public void onAdLoadSuccess(String adKey) {
            heard.add("load");
        }

        @Override
        public void onAdLoadFailed(int code, String msg) {
            // Kept as one string, for example "failed 3 no fill", so tests compare code and
            // message together.
            heard.add("failed " + code + " " + msg);
        }

        @Override
        public void onAdShow() {
            heard.add("show");
        }

        @Override
        public void onAdClick() {
            heard.add("click");
        }

        @Override
        public void onAdClose() {
            heard.add("close");
        }
    }

    /** Installs the package with a launcher activity <package>.Main, as the system does for an app; returns that activity. */
    public static ComponentName installLaunchable(PackageInfo installed) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(installed);
        ComponentName main = new ComponentName(installed.packageName, installed.packageName + ".Main");
        // The activity plus a MAIN/LAUNCHER filter let Robolectric resolve a launcher intent for
        // the package to <package>.Main.
        pm.addActivityIfNotPresent(main);
        IntentFilter mainFilter = new IntentFilter(Intent.ACTION_MAIN);
        mainFilter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, mainFilter);
        return main;
    }

    /** The first view of the type in the tree, depth first, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Pre-order: root is tested before its children. For a view that is not a ViewGroup the
        // loop condition is false at once.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The bitmap the image view shows, once its image has loaded. */
    public static Bitmap bitmap(ImageView view) {
        // Fails after 3 s; when the wait returns, the drawable is a BitmapDrawable with a bitmap,
        // so the cast below holds.
        waitForClock(() -> view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null, 3000);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** As waitFor, but the main looper's clock moves on too, so its delayed messages run. */
    public static void waitForClock(BooleanSupplier condition, long timeoutMs) {
        waitFor(() -> {
            // Each poll moves the looper's clock 10 ms while the loop sleeps about 10 ms, so a
            // message delayed 500 ms runs after roughly 50 polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        }, timeoutMs);
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // idle runs only messages already due without moving the clock, so callbacks posted to
            // the main thread count before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked at least once before the deadline test, so a timeout of 0
            // still passes when the condition already holds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            try {
                // The short sleep gives background threads, such as the SDK's network tasks, time
                // to post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
