/*
 * Checks that the video a splash ad needs, asked for while the network is mobile, is not fetched
 * until the network turns to Wi-Fi. The network helper sets the active network seen through
 * ConnectivityManager's shadow. The test loads the splash on mobile, confirms the server never got
 * a request for the video, switches to Wi-Fi and sends the connectivity broadcast. It then waits
 * until a file whose MD5 equals the video's appears in the ad resource directory.
 */
package com.ak.torch.jobs;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ak.base.crypto.Md5Utils;
import com.ak.standin.StandInServer;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.testing.StandInSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/** B15: a download queued while not on Wi-Fi starts when the network becomes Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class WifiPreDownloadJobTest {

    /**
     * Replaces the shadow's active network with a connected one of the given ConnectivityManager
     * type; only the type differs between calls.
     */
    static void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void splashVideoQueuedOnMobileDownloadsOnWifi() throws Exception {
        StandInServer server = StandInSdk.restart();
        network(ConnectivityManager.TYPE_MOBILE);
        // An online video splash whose video is not on the device yet: no ad, the video waits for Wi-Fi.
        StandInSdk.Result<TorchNativeSplashAd> splash = new StandInSdk.Result<>();
        TorchAd.getNativeSplashAd(RuntimeEnvironment.getApplication(), new TorchAdSpace("1005").addAdInfoType(TorchAdSpace.INFO_VIDEO), splash)
                .loadAds();
        // No ad comes back, because the video is not on the device yet.
        assertNull(splash.await().ads);
        File dir = new File(StoragePaths.getAdResDir());
        // The queue is drained at most once a second, and once already ran at start.
        Thread.sleep(1100);
        // Past the once-a-second drain window, the server must still have seen no request for the
        // video.
        assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("/video/clip.mp4")));

        network(ConnectivityManager.TYPE_WIFI);
        // Changing the shadow's network sends nothing by itself; this broadcast is what lets the
        // SDK notice the switch.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The file is matched by its content hash rather than by name, so the test does not depend
        // on the name the SDK stores it under.
        String videoMd5 = Md5Utils.md5OfFile(new File("stubs/standin/assets/video.mp4"));
        StandInSdk.waitFor(() -> {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    try {
                        if (videoMd5.equals(Md5Utils.md5OfFile(f))) {
                            return true;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            return false;
        }, 8000);
    }
}
