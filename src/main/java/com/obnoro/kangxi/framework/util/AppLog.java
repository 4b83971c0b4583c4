/*
 * Static logging front end that drops messages below a minimum priority and sends the rest either
 * to FileLogger or to Android's Log. The target is chosen on each call. FileLogger is used when
 * storage permission is held, which is always true below API 23. From API 23 on it also requires
 * that init has stored a context and both storage permissions are granted. Before init, every call
 * on API 23 or later goes to Log. setLevel clamps the local threshold but passes the unclamped
 * level to FileLogger.
 */
package com.obnoro.kangxi.framework.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.obnoro.kangxi.framework.component.log.FileLogger;

public class AppLog {

    /**
     * Both must be granted; a single denied entry sends logging to Log.
     */
    final static String[] storagePermissions = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE};
    private static Context appContext;

    // Below M storage permissions are granted at install time
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean hasStoragePermission() {
        // Short-circuits so that below API 23 neither appContext nor the permission check is
        // touched.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (appContext != null &&
                        !PermissionUtil.anyPermissionDenied(appContext, storagePermissions));
    }

    /**
     * Compared with android.util.Log priorities, where VERBOSE is 2, so the default lets every
     * level through.
     */
    private static int logLevel = 2;

    private static boolean isLoggable(int level) {
        return (level >= logLevel);
    }

    private static String stackTraceOf(Throwable ex) {
        return Log.getStackTraceString(ex);
    }

    /**
     * Clamps into the VERBOSE to ERROR range: 9 stores ERROR (6) and 0 stores VERBOSE (2), while
     * FileLogger still receives 9 or 0 unchanged.
     */
    public static void setLevel(int level) {
        if (level > Log.ERROR) {
            logLevel = Log.ERROR;
        } else if (level < Log.VERBOSE) {
            logLevel = Log.VERBOSE;
        } else {
            logLevel = level;
        }
        FileLogger.setLevel(level);
    }

    public static void init(Context context) {
        // Stores the application context rather than the given one, so the static field does not
        // hold a shorter-lived context such as an Activity.
        appContext = context.getApplicationContext();
    }

    public static void setTag(String path) {
        FileLogger.setTag(path);
    }

    public static void debug(String tag, String str) {
        if (isLoggable(Log.DEBUG)) {
            if (hasStoragePermission()) {
                FileLogger.debug(tag, str);
            } else {
                Log.d(tag, str);
            }
        }
    }

    public static void warn(String tag, Throwable ex) {
        if (isLoggable(Log.WARN)) {
            if (hasStoragePermission()) {
                FileLogger.warn(tag, ex);
            } else {
                // The stack trace is turned into text and logged as the message itself.
                Log.w(tag, stackTraceOf(ex));
            }
        }
    }

    public static void setEnabled(boolean enable) {
        FileLogger.setEnabled(enable);
    }

    public static void info(String tag, String str) {
        if (isLoggable(Log.INFO)) {
            if (hasStoragePermission()) {
                FileLogger.info(tag, str);
            } else {
                Log.i(tag, str);
            }
        }
    }


    public static void error(String tag, String str, Throwable ex) {
        if (isLoggable(Log.ERROR)) {
            if (hasStoragePermission()) {
                FileLogger.error(tag, str, ex);
            } else {
                Log.e(tag, str, ex);
            }
        }
    }

    /**
     * Only the stack trace is written here; the overload with a String logs both a message and the
     * Throwable.
     */
    public static void error(String tag, Throwable ex) {
        if (isLoggable(Log.ERROR)) {
            if (hasStoragePermission()) {
                FileLogger.error(tag, ex);
            } else {
                Log.e(tag, stackTraceOf(ex));
            }
        }
    }

    public static void warn(String tag, String str) {
        if (isLoggable(Log.WARN)) {
            if (hasStoragePermission()) {
                FileLogger.warn(tag, str);
            } else {
                Log.w(tag, str);
            }
        }
    }

    public static void error(String tag, String str) {
        if (isLoggable(Log.ERROR)) {
            if (hasStoragePermission()) {
                FileLogger.error(tag, str);
            } else {
                Log.e(tag, str);
            }
        }
    }

    public static void warn(String tag, String str, Throwable ex) {
        if (isLoggable(Log.WARN)) {
            if (hasStoragePermission()) {
                FileLogger.warn(tag, str, ex);
            } else {
                Log.w(tag, str, ex);
            }
        }
    }
}
