/*
 * Installs itself as the process default uncaught-exception handler and chains to the handler that
 * was there before. When a crash's stack mentions com.ak., it writes the thread name and the stack
 * to a new millisecond-named file in the crash-log directory, which PendingEventReporter later
 * sends.
 */
package com.ak.torch.core.task;

import android.util.Log;

import com.ak.base.io.FileUtils;
import com.ak.torch.base.config.StoragePaths;

import java.io.File;

/**
 * 捕获 SDK 引起的崩溃，写入 carshlog 目录，下次启动时由 PendingEventReporter 上报
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    /**
     * 崩溃上报的错误码
     */
    public static final int CRASH_CODE = 10000000;

    private static boolean installed = false;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashReporter(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static synchronized void install() {
        // The static flag is checked under the class lock, so a second install cannot wrap this
        // handler around itself.
        if (installed) {
            return;
        }
        installed = true;
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            String stack = Log.getStackTraceString(ex);
            // 只记录 SDK 代码引起的崩溃
            if (stack.contains("com.ak.")) {
                File file = new File(StoragePaths.getCarLogDir(), String.valueOf(System.currentTimeMillis()));
                FileUtils.createFile(file);
                FileUtils.writeFile(file, thread.getName() + "\n" + stack);
            }
        } catch (Throwable ignored) {
        }
        // Reached even when writing the log fails, so the app's own handler still sees the crash.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
