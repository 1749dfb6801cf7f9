/*
 * Appends log lines to a text file named after the day init() ran, inside Logger.LOG_DIR. init()
 * must run first to pick the file; isInitialized reports whether it has. The file stays fixed
 * until init() is called again.
 */
package com.melnolix.android.common.component.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志文件写入：追加到Logger.LOG_DIR下按日期命名的文件
 */
public final class LogWriter {
    private static LogWriter instance = new LogWriter();
    private File logFile;

    public static LogWriter getInstance() {
        return instance;
    }

    public boolean isInitialized() {
        return logFile != null;
    }

    public synchronized void init() {
        File dir = new File(Logger.LOG_DIR);
        // mkdirs builds any missing parent folders and does nothing if the folder already exists.
        dir.mkdirs();
        logFile = new File(dir, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
    }

    public synchronized void write(String level, String tag, String msg, long threadId, String caller) {
        try {
            // A new writer is opened in append mode for each line and closed right after. Any
            // IOException is dropped, so a log call never throws it.
            FileWriter writer = new FileWriter(logFile, true);
            // Produces a line such as "<timestamp> D/Main [1 onCreate] started".
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + level + "/" + tag
                    + " [" + threadId + " " + caller + "] " + msg + "\n");
            writer.close();
        } catch (IOException e) {
        }
    }
}
