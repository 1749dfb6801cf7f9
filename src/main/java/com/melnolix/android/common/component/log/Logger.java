/*
 * Writes messages to logcat and, when external storage is mounted, also to a file through the
 * LogWriter singleton. println filters by minLevel and writes to logcat. It then initialises the
 * writer through flush if needed, and passes it a three-letter level name, the thread id and the
 * calling method's name.
 */
package com.melnolix.android.common.component.log;

import android.os.Environment;
import android.util.Log;

public final class Logger {
    public static final String LOG_DIR = Environment.getExternalStorageDirectory()
            .getPath() + "/com.melnolix.android.common/log/";
    public static final String LOG_PATH = LOG_DIR;
    /**
     * Threshold for isLoggable; VERBOSE is the lowest Android priority, so every message passes by
     * default.
     */
    private static int minLevel = Log.VERBOSE;

    public static int println(int priority, String tag, String msg) {
        int written = 0;
        if (isLoggable(priority)) {
            // The returned count comes from logcat only; when storage is not mounted it is
            // returned before any file write.
            written = Log.println(priority, tag, msg);
            if (!Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) {
                Log.w("Logger", "SD Card is unavailable.");
                return written;
            }
            // The first file write initialises the writer through the synchronized flush.
            if(!LogWriter.getInstance().isInitialized())flush();          
            if (isLoggable(priority)) {
                long threadId = Thread.currentThread().getId();
                // The fixed stack index assumes one wrapper frame such as info or error sits above
                // println; calling println directly shifts which method name is recorded.
                String caller = Thread.currentThread().getStackTrace()[4].getMethodName();
                LogWriter.getInstance().write(Logger.levelName(priority), tag, msg, threadId, caller);
            }
        }
        return written;
    }

    public static int info(String tag, String msg) {
        return println(Log.INFO, tag, msg);
    }

    public static int error(String tag, String msg, Throwable th) {
        // The trace follows on a new line, so error entries span several lines in both outputs.
        return println(Log.ERROR, tag, msg + "\n" + stackTraceOf(th));
    }

    public static String stackTraceOf(Throwable aException) {
        return Log.getStackTraceString(aException);
    }

    public static synchronized void flush() {
        LogWriter.getInstance().init();
    }

    public static boolean isLoggable(int priority) {
        return priority >= minLevel;
    }

    private static String levelName(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return "Ver";
            case Log.WARN:
                return "War";
            case Log.INFO:
                return "Inf";
            case Log.ERROR:
                return "Err";
            case Log.DEBUG:
                return "Deb";
            // Priorities not listed, such as ASSERT, are labelled Deb.
            default:
                return "Deb";
        }
    }
}
