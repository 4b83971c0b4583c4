/*
 * Maps the key "log_common" to a log directory under external storage, built on construction.
 */
package com.obnoro.kangxi.framework.component.log;

import android.os.Environment;

import java.util.HashMap;

final class LogPaths extends HashMap<String, String> {

    LogPaths() {
        // The trailing slash lets callers append a file name directly.
        put("log_common", Environment.getExternalStorageDirectory().getPath() + "/kangxi/log/common/");
    }

}
