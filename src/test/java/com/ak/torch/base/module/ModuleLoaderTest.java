/*
 * Checks that after StandInSdk.init, ModuleLoader reports isReady2 with type 1 in loadedTypes, and
 * that AdInvoker then builds an AdData for platform 1 from JSON holding only an adid.
 */
package com.ak.torch.base.module;

import static org.junit.Assert.assertTrue;

import com.ak.torch.core.bridge.AdInvoker;
import com.ak.torch.plak.url.AdData;
import com.ak.torch.testing.StandInSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleLoaderTest {

    @Test
    public void initSdkMarksOwnPlatformReady() throws Exception {
        StandInSdk.init();

        assertTrue(ModuleLoader.isReady2());
        // loadedTypes is read directly from this test, so it must stay visible within the package.
        assertTrue(ModuleLoader.loadedTypes.contains(1));
        // The bridge builds platform 1 ads only once the module is ready.
        assertTrue(AdInvoker.getInstance().createAd(1, new JSONObject().put("adid", "a1")) instanceof AdData);
    }
}
