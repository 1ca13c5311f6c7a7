/*
 * Sends the crash logs that CrashReporter left in the crash-log directory, once, ten seconds after
 * reportPendingEvents schedules it, and deletes each file after its report.
 */
package com.ak.torch.core.report;

import com.ak.base.io.FileUtils;
import com.ak.base.log.AkLogger;
import com.ak.base.schedule.ScheduledTask;
import com.ak.base.schedule.TaskScheduler;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.core.task.CrashReporter;
import com.ak.torch.core.track.ErrorReporter;

import java.io.File;

/**
 * 上报之前未能发出的事件：CrashReporter 记录的崩溃，上报后删除
 */
public final class PendingEventReporter extends ScheduledTask {

    private PendingEventReporter() {
        setDelay(10 * 1000L);
    }

    public static void reportPendingEvents() {
        TaskScheduler.getInstance().schedule2(new PendingEventReporter());
    }

    @Override
    protected void execute() {
        File[] files = new File(StoragePaths.getCarLogDir()).listFiles();
        // listFiles returns null when the directory is missing or unreadable.
        if (files == null) {
            return;
        }
        for (File file : files) {
            try {
                if (file.isFile()) {
                    new ErrorReporter(CrashReporter.CRASH_CODE, FileUtils.readFile(file)).report();
                }
                // This also runs for directories; if reading a file throws, the delete is skipped
                // and the file stays for a later run.
                file.delete();
            } catch (Throwable e) {
                AkLogger.error(e);
            }
        }
    }
}
