/*
 * Checks that a native splash load whose server answer is held back 1000 ms, with a 300 ms wait
 * limit, ends with code 11000013 well before that answer arrives. It also checks that the late
 * answer neither fills the result's ads nor changes its code. The server delay is shared
 * StandInServer state, so the finally block always puts it back to zero.
 */
package com.ak.torch.core.loader.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.ak.standin.StandInServer;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.testing.StandInSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashWaitLimitTest {

    @Test
    public void aSlowAnswerEndsInTheTimeoutCodeAndIsNotDeliveredLater() throws Exception {
        StandInServer server = StandInSdk.init();
        // The splash loader asks for the network state first, a permission the host declares.
        server.setAdDelayMillis(1000);
        try {
            StandInSdk.Result<TorchNativeSplashAd> result = new StandInSdk.Result<>();
            long start = System.currentTimeMillis();
            TorchAd.getNativeSplashAd(RuntimeEnvironment.getApplication(), new TorchAdSpace("1005"), result)
                    .setMaxWaitTime(300).loadAds();
            // Blocks until the listener hears an outcome; with a 300 ms limit against a 1000 ms
            // delay, only the limit can come first.
            result.await();
            assertEquals(11000013, result.code);
            // The limit, not the answer, ended the wait.
            assertTrue(System.currentTimeMillis() - start < 1000);

            // The answer that comes after the limit reaches nobody.
            StandInSdk.waitFor(() -> System.currentTimeMillis() - start > 2000, 3000);
            assertNull(result.ads);
            assertEquals(11000013, result.code);
        } finally {
            // Reset even when an assertion fails, because later tests reuse the same
            // StandInServer.
            server.setAdDelayMillis(0);
        }
    }
}
