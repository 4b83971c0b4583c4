/*
 * A static logger. Every message goes to logcat. When file logging is enabled and the priority is
 * at least the set level, the message is also appended to a daily yyyy-MM-dd.log file in the log
 * directory, together with the time, numeric priority and tag. The Throwable overloads fold the
 * stack trace into the message text.
 */
package com.obnoro.kangxi.framework.component.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志: 写到 logcat, 开启时同时追加到日志目录下当天的文件里
 */
public class FileLogger {

    private static boolean enabled = true;

    private static int level = Log.VERBOSE;

    private static String logDir = new LogPaths().get("log_common");

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void setLevel(int logLevel) {
        level = logLevel;
    }

    /**
     * 日志目录
     */
    public static void setTag(String path) {
        // A trailing slash is added when missing, so logs becomes logs/.
        logDir = path.endsWith("/") ? path : path + "/";
    }

    public static void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void warn(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void warn(String tag, Throwable ex) {
        log(Log.WARN, tag, Log.getStackTraceString(ex));
    }

    public static void warn(String tag, String msg, Throwable ex) {
        log(Log.WARN, tag, msg + '\n' + Log.getStackTraceString(ex));
    }

    public static void error(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void error(String tag, Throwable ex) {
        log(Log.ERROR, tag, Log.getStackTraceString(ex));
    }

    public static void error(String tag, String msg, Throwable ex) {
        log(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(ex));
    }

    private static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
        // Logcat receives every message; the level filters only file output. At level Log.WARN,
        // for example, a debug line reaches logcat but no file.
        if (!enabled || priority < level) {
            return;
        }
        Date now = new Date();
        File dir = new File(logDir);
        dir.mkdirs();
        // The day comes from the same instant as the line's time stamp, so a line written around
        // midnight lands in its own day's file.
        File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log");
        // Locking on the class keeps lines from concurrent threads from interleaving in the file.
        // A write failure is reported to logcat only, and that line is missing from the file.
        synchronized (FileLogger.class) {
            FileWriter writer = null;
            try {
                writer = new FileWriter(file, true);
                writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now)
                        + " " + priority + " " + tag + ": " + msg + "\n");
            } catch (IOException e) {
                Log.w("FileLogger", e.toString());
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }
}
