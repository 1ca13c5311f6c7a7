/*
 * Runs onRun at most once per interval across processes, by recording the last run time in a state
 * file under getBaseDir() and guarding its read and update with a file lock. The scheduler decides
 * when execute is called; tryAcquire decides whether the call does the work.
 */
package com.ak.base.schedule;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ak.base.io.FileUtils;
import com.ak.base.log.AkLogger;
import com.ak.base.utils.DateUtils;

import java.io.File;

public abstract class SingleRunTask extends ScheduledTask {

    private String key;
    private long intervalMs;
    private boolean force;
    private File lockFile;
    private File stateFile;

    public SingleRunTask(@NonNull String key, long intervalMs) {
        this(key, intervalMs, false);
    }

    public SingleRunTask(@NonNull String key, long intervalMs, boolean force) {
        super();
        this.key = key;
        this.intervalMs = intervalMs;
        this.force = force;
        // With an empty key no state or lock file is set up.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            stateFile = new File(isActive());
            FileUtils.createFile(stateFile);
            // The lock file sits beside the state file with a _locker suffix, so tasks sharing a
            // key and base directory share both files.
            lockFile = new File(isActive() + "_locker");
            FileUtils.createFile(lockFile);

        } catch (Throwable e) {
        }
    }

    @Override
    protected void execute() {
        boolean overTime = tryAcquire();
        if (!overTime) {
            AkLogger.debug("singleRun OverTime False:" + key);
            return;
        }
        AkLogger.debug("singleRun OverTime True:" + key);
        onRun();
    }

    protected abstract void onRun();

    protected abstract String getBaseDir();

    private String isActive() {
        return getBaseDir() + key;
    }

    /**
     * 构建文件锁，尝试获取文件锁并检查是否到达执行时间
     *
     * @return true 可以执行
     */
    private synchronized boolean tryAcquire() {
        boolean result = false;
        FileLocker locker = new FileLocker(lockFile.getPath());
        boolean lock = false;
        try {
            lock = locker.tryLock();
            if (lock) {
                long currentTimeMillis = DateUtils.currentTimeMillisOrZero();

                // force skips the interval check but still stamps the current time, so later
                // unforced runs count from it.
                if (force) {//强制执行
                    FileUtils.writeFile(stateFile, String.valueOf(currentTimeMillis));
                    result = true;
                } else {
                    String content = FileUtils.readFile(stateFile);
                    // An empty state file means no recorded run, so the task runs and records the
                    // time.
                    if (TextUtils.isEmpty(content)) {

                        FileUtils.writeFile(stateFile, String.valueOf(currentTimeMillis));
                        result = true;
                    } else {
                        long lastTime = Long.parseLong(content);

                        // The gap must strictly exceed intervalMs: with last 1000 and interval
                        // 500, now 1500 gives false and now 1501 gives true.
                        if ((currentTimeMillis - lastTime) > intervalMs) {
                            FileUtils.writeFile(stateFile, String.valueOf(currentTimeMillis));
                            result = true;
                        }
                    }
                }
                locker.unlock();
            }
        } catch (Throwable e) {
            // A parse or I/O failure leaves result false; the lock is released only if it was
            // taken.
            if (lock) {
                locker.unlock();
            }
        }
        return result;
    }

    /**
     * Deletes the state file through FileUtils.deleteRecursively and returns its result, or false
     * on any throwable.
     */
    protected final boolean checkStateFile() {
        try {
            return FileUtils.deleteRecursively(stateFile);
        } catch (Throwable e) {
        }
        return false;
    }
}
