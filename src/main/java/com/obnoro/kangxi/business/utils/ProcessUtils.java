/*
 * Reads a process's command line from the Linux file /proc/<pid>/cmdline. It returns null if the
 * file cannot be opened or read.
 */
package com.obnoro.kangxi.business.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * ProcessUtils
 *
 */
public class ProcessUtils {
    /**
     * try to read process cmdline
     *
     * @param pid pid
     * @return cmdline
     */
    public static String readProcessCmdline(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            // Arguments in cmdline are separated by NUL characters, not newlines, so readLine
            // returns the whole content. trim then strips leading and trailing characters up to
            // U+0020, which removes trailing NUL padding but keeps the separators between
            // arguments.
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        }
        catch (Throwable throwable) {
            // Any failure, such as the pid no longer existing, is printed and the method falls
            // through to return null.
            throwable.printStackTrace();
        }
        finally {
            // Runs on both the success and the failure path, so the file handle is released either
            // way.
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
        return null;
    }

}
