/*
 * Walks AdInvoker through each code group after StandInSdk.init and checks what each call returns
 * or triggers. These include a fresh strategy for each 102006 call, an ad built from JSON, and a
 * config request for 103001. They also cover listener storage for 103002, activity bridges for
 * 103003 and 8004, a PlayerProxy for a cached and registered video ad, refused credential checks,
 * and an APK fetch for 8002. Later steps reuse the ad built early, so the order of the steps
 * matters.
 */
package com.ak.torch.core.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ak.standin.StandInServer;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.common.presenter.ApkListener;
import com.ak.torch.core.cache.FileCache;
import com.ak.torch.core.loader.view.reward.RewardVideoActivity;
import com.ak.torch.landingpage.LandingPageBridge;
import com.ak.torch.plak.ad.impl.LinkedImageAd;
import com.ak.torch.plak.detail.AppDetailActivity;
import com.ak.torch.plak.ui.InstalledActivity;
import com.ak.torch.strategy.StrategyDispatcher;
import com.ak.torch.testing.StandInSdk;
import com.ak.torch.videoplayer.PlayerProxy;
import com.ak.torch.videoplayer.PlayerRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class AdInvokerTest {

    @Test
    public void routesEachGroupOfCodesToItsHandler() throws Exception {
        // The returned server is what the later awaitRequest checks wait on.
        StandInServer server = StandInSdk.init();
        AdInvoker invoker = AdInvoker.getInstance();

        // 102006: a fresh platform strategy for each request.
        Object strategy = invoker.invoke(102006);
        assertTrue(strategy instanceof StrategyDispatcher);
        // assertNotSame shows the strategy is not reused between calls.
        assertNotSame(strategy, invoker.invoke(102006));

        // 1020xx: the ad-request bridge builds the own platform's ad from its JSON.
        JSONObject json = new JSONObject().put("adid", "a1").put("action_type", 1).put("process_id", "0")
                .put("action", new JSONObject().put("path", "http://dl.standin.example/apk/routed.apk")
                        .put("app_pkg", "com.example.routed").put("app_name", "Routed"))
                .put("ad_info", new JSONObject().put("title", "Routed").put("video", "http://media.standin.example/video/clip.mp4"));
        BaseAd ad = invoker.createAd(1, json);
        assertEquals("Routed", ad.getAdData().getMaterial().getTitle());
        // This ad id is the key for the player registry and for the 103004 lookup below.
        String key = ad.getAdData().getAdId();

        // 103001: the platform-config task fetches the config (its 12 h gate cleared first).
        new File(StoragePaths.getSingleDir() + "profile_task").delete();
        server.clear();
        invoker.invoke(103001);
        StandInServer.Request config = server.awaitRequest(r -> r.host.equals("api-ext.example"), 5000);
        assertNotNull(config);
        // The body must carry the app key with an "ag" prefix; on failure, the assertion message
        // is the body itself.
        assertTrue(config.body, config.body.contains("\"agappkey\":\"ag" + StandInSdk.APP_KEY + "\""));

        // 103002: download control through the download bridge.
        ApkListener listener = (ApkListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ApkListener.class}, (proxy, method, args) -> null);
        // Sub-code 100 with a listener stores it, and 101 reads back the same instance.
        invoker.invoke(103002, 100, listener);
        assertSame(listener, invoker.invoke(103002, 101));
        invoker.invoke(103002, 100, null);

        // 103003 and 8004: the activity bridge for each page type.
        assertTrue(invoker.invoke(103003, 1) instanceof LandingPageBridge);
        assertTrue(invoker.invoke(103003, 2) instanceof RewardVideoActivity);
        assertTrue(invoker.invoke(103003, 3) instanceof AppDetailActivity);
        assertTrue(invoker.invoke(8004, 4) instanceof InstalledActivity);

        // 103004: a player for a video ad that is cached and registered.
        FileCache.putInMemory(ad);
        LinkedImageAd video = new LinkedImageAd(ad, 0);
        PlayerRegistry.register(key, video);
        // A fully set-up Activity, passed as the first argument of 103004.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The arguments are the activity, the registered ad key and a false flag.
        assertTrue(invoker.invoke(103004, activity, key, false) instanceof PlayerProxy);

        // 103005 and 103006: credential checks refuse.
        assertEquals(false, invoker.invoke(103005, "app", "key"));
        // Both checks answer Boolean false for these arguments.
        assertEquals(false, invoker.invoke(103006, "app", "key", "pkg", "channel"));

        // 8002: the downloader pre-downloads the ad's APK.
        invoker.invoke(8002, ad);
        // A request for the APK path from the ad's action JSON shows the download started.
        assertNotNull(server.awaitRequest(r -> r.path.equals("/apk/routed.apk"), 5000));
    }
}
