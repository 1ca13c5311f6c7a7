/*
 * Writes tagged messages to Android logcat at three levels, splitting long messages into chunks.
 * Each tag is built from a prefix, the shared tag, the process id and the current thread. Every
 * public call ends in logChunked and writeLog. A throwable whose message is "IlogThrowable" is a
 * marker that means the text is logged without a stack trace; any other throwable is attached to
 * each written entry. info, debug and error obey the enabled switch, while logStackTrace and
 * devLog always write at error level.
 */
package com.ak.base.log;

import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

/**
 * <pre>
 * 简洁的android-log管理器。
 * (1) 用法：
 * <code>
 * AkLogger.info("Hello World!");
 * // 在logcat中查看Hello World!
 * AkLogger.error(new Exception("I Catch You!"));
 * // 在logcat中查看抛出的Exception
 * </code>
 * (2) 可通过setTagProvider提供Tag（仅在Tag仍为默认值AKLIB时取用）
 * (3) 可关闭或开启日志
 * <code>
 * AkLogger.setEnabled(false);
 * AkLogger.info("Hello Ak!");//在logcat中看不到信息
 * AkLogger.setEnabled(true);
 * AkLogger.info("Hello Ak2!");//在logcat中可以看到信息
 * </code>
 * </pre>
 */
public final class AkLogger {

    /**
     * Ak日志的开关是否打开
     */
    private static boolean enabled = true;

    /**
     * 通用Tag,可通过tagProvider设置
     */
    private static String tag = "AKLIB";

    /**
     * tag 提供接口
     */
    private static TagProvider tagProvider;


    /**
     * Internal levels that writeLog maps to Log.e, Log.d and Log.i. Any other value writes nothing
     * and returns -1.
     */
    private static final class LogLevel {
        public static final int ERROR = 1;
        public static final int DEBUG = 2;
        public static final int INFO = 3;
    }

    /**
     * <pre>
     * 设置日志开关。
     * 默认开启
     * </pre>
     *
     * @param canLog 是否打开日志开关
     */
    public static void setEnabled(boolean canLog) {
        enabled = canLog;
    }

    /**
     * <pre>
     * 设置tag提供接口。</pre>
     *
     * @param provider tag提供接口
     */
    public static void setTagProvider(TagProvider provider) {
        tagProvider = provider;
    }

    /**
     * 输出info级别日志，受开关控制
     */
    public static void info(String msg) {
        if (enabled) {
            // The marker throwable makes writeLog call Log.i without a stack trace.
            logChunked(LogLevel.INFO, buildTag("M"), msg, new Throwable(
                    "IlogThrowable"));
        }
    }

    /**
     * 打印异常堆栈并以debug级别输出，受开关控制
     */
    public static void error(@NonNull Throwable e) {
        if (enabled) {
            e.printStackTrace();
            // A null message is written as the text "null", followed by e's stack trace. If e has
            // no message, writeLog returns before writing, so only the printStackTrace output
            // appears.
            logChunked(LogLevel.DEBUG, buildTag("O"), null, e);
        }
    }

    /**
     * 输出debug级别日志，受开关控制
     */
    public static void debug(String msg) {
        if (enabled) {
            logChunked(LogLevel.DEBUG, buildTag("O"), msg,
                    new Throwable("IlogThrowable"));
        }
    }

    /**
     * 功能描述：打印所需的堆栈日志
     *
     * @param e      Throwable
     */
    public static void logStackTrace(@Nullable Throwable e) {
        // Logs up to ten frames of the calling thread's stack as the message. A null e gives a
        // "DEV" tag; otherwise e's trace is attached and also printed.
        logWithStack(getStackTraceLog(), e);
    }

    /**
      * 功能描述：以error级别输出日志，不受开关控制<br>
      *
      * @param str 输出日志信息
      */
    public static void devLog(@NonNull String str) {
        logWithStack(str, new Throwable("IlogThrowable"));
    }

    private static void logWithStack(@NonNull String message, @Nullable Throwable e) {
        // A throwable passed in by the caller is also printed to standard error, but devLog's
        // marker is not.
        if (e != null) {
            logChunked(LogLevel.ERROR, buildTag("M"), message, e);
            if (!"IlogThrowable".equals(e.getMessage())) {
                e.printStackTrace();
            }
        } else {
            logChunked(LogLevel.ERROR, buildTag("DEV"), message, new Throwable("IlogThrowable"));
        }
    }


    /**
     * <pre>
     * 功能描述：获取日志Tag:
     * {logLevel}_AKLIB_[pid]_[threadname:tid]
     * AKLIB 输出日志的TAG
     * </pre>
     *
     * @return {logLevel}_AKLIB_[pid]_[threadname:tid]
     */
    private static String buildTag(String logLevel) {

        StringBuilder sb = new StringBuilder();
        // The provider is asked only while the tag is still "AKLIB", and a non-empty answer
        // replaces the tag from then on. For prefix "M", pid 1234 and thread main with id 1, the
        // result is "M_AKLIB_[1234]_[main:1]".
        if (tag.equals("AKLIB") && tagProvider != null) {
            String logTag = tagProvider.getTag();
            if (!TextUtils.isEmpty(logTag)) {
                tag = logTag;
            }
        }

        sb.append(logLevel);
        sb.append("_").append(tag);
        sb.append("_").append("[").append(Process.myPid()).append("]")
                .append("_").append("[").append(Thread.currentThread().getName())
                .append(":").append(Thread.currentThread().getId()).append("]");

        return sb.toString();
    }

    /**
     * <pre>
     * 最大输出长度限制，解决不能超过4000长度的问题。
     * logcat的最大日志打印量是4*1024字节，超出的部分就会被截断，所以要拆行打印
     * </pre>
     */
    private static void logChunked(int level, String logTag, String logMsg, @NonNull Throwable e) {
        String msg = logMsg == null ? "null" : logMsg;
        byte[] msgByte = msg.getBytes();
        int length = msgByte.length;
        // 4000 bytes per entry, under the 4096-byte logcat limit. A 9000-byte message goes out as
        // 4000, 4000 and 1000 bytes, each with the same tag and throwable. Chunks are cut by byte
        // count in the platform default charset.
        final int maxLength = 4 * 1024 - 96;
        if (length <= maxLength) {
            writeLog(level, logTag, msg, e);
        } else {
            for (int i = 0; i < length; i += maxLength) {
                int countOfBytes = Math.min(length - i, maxLength);
                String segment = new String(msgByte, i, countOfBytes);
                writeLog(level, logTag, segment, e);
            }
        }
    }

    /**
     * 功能描述：写入日志<br>
     *
     * @param level  优先级
     * @param logTag log打印的Tag
     * @param logMsg 要打印的msg
     * @param e      Exception
     */
    private static int writeLog(int level, @Nullable String logTag, @NonNull String logMsg, @NonNull Throwable e) {
        // A throwable with a null or empty message writes nothing and returns -1, so callers pass
        // either the marker or a throwable that has a message.
        if (TextUtils.isEmpty(e.getMessage())) {
            // Throwable没有message时直接返回
            return -1;
        }

        boolean isDevLog = e.getMessage().equals("IlogThrowable");
        if (level == LogLevel.INFO) {
            return isDevLog ? Log.i(logTag, logMsg) : Log.i(logTag, logMsg, e);
        } else if (level == LogLevel.DEBUG) {
            return isDevLog ? Log.d(logTag, logMsg) : Log.d(logTag, logMsg, e);
        } else if (level == LogLevel.ERROR) {
            return isDevLog ? Log.e(logTag, logMsg) : Log.e(logTag, logMsg, e);
        }
        return -1;
    }

    /**
     * 获取堆栈信息
     */
    private static String getStackTraceLog() {
        try {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            if (stackTrace == null || stackTrace.length == 0) {
                return "null";
            }

            int maxStack = Math.min(10, stackTrace.length);
            StringBuilder sb = new StringBuilder();
            sb.append("StackTraceLog:").append("\n");
            for (int j = 0; j < maxStack; j++) {
                if (j >= stackTrace.length) {
                    break;
                }
                final StackTraceElement st = stackTrace[j];
                String method = st.getMethodName();
                String actualClass = st.getClassName();
                int line = st.getLineNumber();
                // Frames from the stack-walking calls themselves are skipped, and the limit is
                // raised by one for each, so up to ten caller frames remain. The j check keeps the
                // raised limit inside the array.
                if ("getThreadStackTrace".equals(method)
                        || "getStackTrace".equals(method)
                        || "getStackTraceLog".equals(method)) {
                    maxStack++;
                    continue;
                }

                // Collection stops at the first frame from an android.app or android.os class, so
                // framework frames below the app code are left out.
                boolean isSystem = actualClass.startsWith("android.app")
                        || actualClass.startsWith("android.os");
                if (isSystem) {
                    break;
                }

                String res = actualClass + "." + method + "(SourceFile:"
                        + line + ")" + "\n";
                sb.append(res);
            }
            return sb.toString();
        } catch (Exception e) {
            return "error";
        }
    }
}
