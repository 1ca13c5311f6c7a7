/*
 * Holds an exclusive lock on a named file to serialize work between processes. The constructor
 * opens the file, tryLock waits until the lock is held, and unlock releases it and closes the
 * channel and stream, so each instance serves one lock cycle.
 */
package com.ak.base.schedule;

import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import com.ak.base.log.AkLogger;

/**
 * 文件锁
 */
public final class FileLocker {

    // 锁文件输出流
    private FileOutputStream outputStream = null;
    // 文件锁通道
    private FileChannel channel;
    // 文件锁
    private FileLock lock = null;

    /**
     * FileOutputStream creates or truncates the file; on failure channel stays null and tryLock
     * returns false.
     */
    public FileLocker(String lockFile) {
        try {
            outputStream = new FileOutputStream(lockFile);
            channel = outputStream.getChannel();
        } catch (Throwable e) {
            AkLogger.error(e);
        }
    }

    public synchronized boolean tryLock() {
        if (channel == null) {
            return false;
        }
        try {
            // FileChannel.lock blocks until another process releases the file; errors, such as a
            // lock already held in this JVM, are logged and give false.
            lock = channel.lock();// 锁定文件
            if (lock == null) {
                return false;
            }
            return true;
        } catch (Throwable e) {
            AkLogger.error(e);
            return false;
        }
    }

    /**
     * 释放资源.
     */
    public synchronized void unlock() {
        if (lock != null) {
            try {
                lock.release();
            } catch (Throwable e) {
                AkLogger.error(e);
            }
        }
        if (channel != null) {
            try {
                channel.close();
            } catch (Throwable e) {
                AkLogger.error(e);
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Throwable e) {
                AkLogger.error(e);
            }
        }
    }

}
