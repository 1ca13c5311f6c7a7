package com.ak.torch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.ak.standin.StandInServer;
import com.ak.torch.core.task.cloud.SwitchCache;
import com.ak.torch.testing.StandInSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

/** B8 cloud switches: fetched from the switch server (E3) at start, stored, and read back by the SDK. */
@RunWith(RobolectricTestRunner.class)
public class CloudSwitchTest {

    @Test
    public void switchesFetchedAtStartAreStored() throws Exception {
        StandInServer.start().clear();
        StandInServer server = StandInSdk.restart();
        Application app = RuntimeEnvironment.getApplication();

        StandInServer.Request request = server.awaitRequest(r -> r.host.equals("sdkcloud.example") && r.path.equals("/"), 5000);
        assertNotNull(request);
        assertEquals("POST", request.method);
        assertEquals(app.getPackageName(), new JSONObject(request.body).getString("apppkg"));

        JSONObject answer = new JSONObject(new String(Files.readAllBytes(
                new File(System.getProperty("standin.dir", "stubs/standin"), "switches.json").toPath()), "UTF-8"));
        JSONObject switches = answer.getJSONObject("switch");
        StandInSdk.waitFor(() -> app.getSharedPreferences("torch_sdk_config", 0).contains("default_core_switch"), 5000);
        assertEquals(switches.getBoolean("DEFAULTCORE"),
                app.getSharedPreferences("torch_sdk_config", 0).getBoolean("default_core_switch", !switches.getBoolean("DEFAULTCORE")));
        for (Iterator<String> keys = switches.keys(); keys.hasNext(); ) {
            String key = keys.next();
            assertEquals(key, switches.get(key).toString(), SwitchCache.getString(key, null));
        }
    }
}
