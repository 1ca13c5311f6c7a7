/*
 * Restarts the SDK with System.err captured and waits until the last delayed init task has written
 * its marker file. It then checks that nothing printed names a missing class, method or field, or
 * an access error. It also checks that ModuleLoader loaded only module type 1 and that every other
 * platform's readiness check is false.
 */
package com.ak.torch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.module.ModuleLoader;
import com.ak.torch.testing.StandInSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Collections;

/** B3 module loading, and Core.init with the tasks it starts finding every class and method they use. */
@RunWith(RobolectricTestRunner.class)
public class CoreInitTest {

    @Test
    public void ownPlatformLoadsAndNothingIsMissing() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each printed line reach the buffer at once, so a stack trace is there
        // when the buffer is read.
        System.setErr(new PrintStream(printed, true));
        try {
            StandInSdk.restart();
            // The log re-upload task is the last one Core.init delays.
            File lastTask = new File(StoragePaths.getSingleDir() + "log_reupload_task");
            StandInSdk.waitFor(() -> lastTask.length() > 0, 5000);
        } finally {
            // Restored in finally, so a failing wait does not leave later tests printing into this
            // buffer.
            System.setErr(err);
        }
        // (?s) lets .* run across line breaks, so a match anywhere in a multi-line stack trace
        // counts. The whole output is shown if the check fails.
        assertFalse(printed.toString(), printed.toString().matches(
                "(?s).*(ClassNotFound|NoClassDefFound|NoSuchMethod|NoSuchField|AbstractMethodError|IllegalAccessException).*"));
        // Only the own platform's module is in the build; the third-party SDKs are left out.
        assertEquals(Collections.singletonList(1), ModuleLoader.loadedTypes);
        assertFalse(ModuleLoader.isReady4() || ModuleLoader.isReady8() || ModuleLoader.isOppoReady() || ModuleLoader.isMimoReady()
                || ModuleLoader.isVivoReady() || ModuleLoader.isHuaweiReady() || ModuleLoader.isTtReady());
    }
}
