/*
 * Crashes two threads, one inside SDK code and one outside it. Only the SDK crash may be saved, as
 * one file in the car-log directory that starts with the thread name. A second restart must post
 * that record as a type 100 request with the crash error code, and its errmsg must equal the
 * record with all whitespace removed. The saved file must be deleted afterwards.
 */
package com.ak.torch.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ak.base.http.HttpGetTask;
import com.ak.base.http.HttpRequest;
import com.ak.base.io.FileUtils;
import com.ak.standin.StandInServer;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.core.task.CrashReporter;
import com.ak.torch.core.track.reupload.LogEncoder;
import com.ak.torch.testing.StandInSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

/** B1 crash capture and B16 pending events: a crash in SDK code is written to a file that the next start reports. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /**
     * join returns only after the thread has died, and the uncaught-exception handling runs on
     * that thread first. So any crash file exists before the directory is read.
     */
    private static void crash(Runnable body, String name) throws InterruptedException {
        Thread thread = new Thread(body, name);
        thread.start();
        thread.join();
    }

    @Test
    public void sdkCrashIsSavedAndReportedAtNextStart() throws Exception {
        StandInSdk.restart();
        // Once the last task Core.init delays has run, this start's pending-event report is done.
        File lastTask = new File(StoragePaths.getSingleDir() + "log_reupload_task");
        // Waiting here keeps this start's pending-event report from picking up the crash file
        // written below.
        StandInSdk.waitFor(() -> lastTask.length() > 0, 5000);
        // A crash in SDK code (LogEncoder refuses a bad URL) and one in code outside the SDK.
        crash(() -> LogEncoder.encode(new HttpGetTask(new HttpRequest("no url", (String) null))), "sdk-worker");
        // An empty iterator's remove throws IllegalStateException from JDK code, so this crash has
        // no SDK frame and must not be saved.
        crash(Collections.emptyIterator()::remove, "app-worker");

        File[] saved = new File(StoragePaths.getCarLogDir()).listFiles();
        assertEquals(1, saved.length);
        String record = FileUtils.readFile(saved[0]);
        assertTrue(record, record.startsWith("sdk-worker\n") && record.contains(LogEncoder.class.getName()));

        // Clearing the recorded requests leaves only those of the next start to search.
        StandInServer.start().clear();
        StandInServer server = StandInSdk.restart();
        StandInServer.Request report = server.awaitRequest(r -> r.host.equals("track.example")
                && r.body.contains("\"errcode\":" + CrashReporter.CRASH_CODE), 5000);
        assertNotNull(report);
        assertEquals("100", report.param("type"));
        // The record is compared with all whitespace removed, since errmsg is expected to carry it
        // without any whitespace.
        assertEquals(record.replaceAll("\\s", ""), new JSONObject(report.body).getString("errmsg"));
        StandInSdk.waitFor(() -> new File(StoragePaths.getCarLogDir()).listFiles().length == 0, 2000);
    }
}
