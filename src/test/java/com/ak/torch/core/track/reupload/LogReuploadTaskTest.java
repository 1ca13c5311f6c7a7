/*
 * Checks that LogReuploadTask replays cached tracking records older than half an hour and keeps
 * newer ones. A local HttpServer answers 500 on /fail and records every request. TrackCallback
 * stores the refused send in the log file, and the test writes a second record, 31 minutes old, in
 * the cache's encoded form. Running the task sends only the old record and removes it. The fresh
 * record remains, and the test deletes it at the end.
 */
package com.ak.torch.core.track.reupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.ak.base.io.GzipUtils;
import com.ak.base.io.JsonPrefs;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.core.track.TrackCallback;
import com.ak.torch.core.track.TrackRequests;
import com.ak.torch.testing.StandInSdk;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LogReuploadTaskTest {

    /**
     * Copy-on-write list because server handler threads add to it while the test polls its size.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** Answers 500 to /fail and 200 to anything else, recording "METHOD path?query body". */
    private String startServer() throws Exception {
        // Port 0 lets the system choose a free port; the base URL is built from the real port
        // below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 5);
        server.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] buf = new byte[1024];
                // The loop ends when read returns -1 at the end of the body.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            received.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body.toString("UTF-8"));
            // A length of -1 sends the status with no response body.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, -1);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // server stays null when the test failed before startServer ran.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void replaysRecordsOlderThanHalfAnHourAndKeepsNewerOnes() throws Exception {
        StandInSdk.bindApplication();
        String base = startServer();
        LogFileConfig config = new LogFileConfig();
        LogCacheManager.getInstance().setConfig(config);

        // A tracking request the server refuses is saved by its callback.
        TrackRequests.buildAndSend(base + "/fail", "{\"type\":10}", true, false, false, "torch_10", new TrackCallback());
        // The refused send is saved as the single key of the log file's JSON.
        StandInSdk.waitFor(() -> config.getLogFile().getJson().length() == 1, 5000);
        String fresh = config.getLogFile().getJson().keys().next();

        // A record saved 31 minutes ago, in the form the cache stores: url, params, time, post.
        String old = base + "/aggregate?type=21@@@@params@@@@{\"type\":21}@@@@params@@@@"
                + (System.currentTimeMillis() - 31 * 60 * 1000L) + "@@@@params@@@@true";
        // The record is the key, gzip-compressed and then URL-safe Base64 on one line; the value
        // is empty.
        config.getLogFile().putString(Base64.encodeToString(GzipUtils.compress(old.getBytes(StandardCharsets.UTF_8)),
                Base64.URL_SAFE | Base64.NO_WRAP), "");
        config.getLogFile().commit();

        // Other tests of this JVM share the storage dirs: clear the task's 4 h gate.
        new File(StoragePaths.getSingleDir() + "log_reupload_task").delete();
        // Built through reflection with setAccessible, so the constructor is called whatever its
        // access.
        Constructor<LogReuploadTask> constructor = LogReuploadTask.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        constructor.newInstance().execute();

        StandInSdk.waitFor(() -> received.size() == 2, 5000);
        // The first entry is the original refused send, made before the task ran; the fresh record
        // is not sent again, so exactly two requests arrive.
        assertEquals("POST /fail {\"type\":10}", received.get(0));
        assertEquals("POST /aggregate?type=21 {\"type\":21}", received.get(1));
        // The replayed record is gone; the recent one waits for a later run.
        JsonPrefs left = new LogFileConfig().getLogFile();
        assertEquals(1, left.getJson().length());
        assertTrue(left.getJson().has(fresh));
        // Other tests of this JVM share the cache folder.
        left.getJson().remove(fresh);
        left.commit();
    }
}
