/*
 * Holds one process-wide pair of key-value stores: a memory store built with no preferences, and a
 * file store over the private "kangxi_storage" preferences. The file store stays null until init
 * runs, and getStorage(Context) calls init itself on first use.
 */
package com.obnoro.kangxi.framework.component.storage;

import android.content.Context;

/**
 * 存储入口: getStorage() 是进程内的内存存储, getStorage(Context) 是写入文件的存储
 */
public class StorageManager {

    private static final String PREFERENCES_NAME = "kangxi_storage";

    private static final StorageManager instance = new StorageManager();

    private final Storage memoryStorage = new Storage(null);

    private Storage preferenceStorage;

    public static StorageManager getInstance() {
        return instance;
    }

    /**
     * 应用启动时调用一次
     */
    public void init(Context context) {
        // Each call builds a new Storage over the same preferences name, so calling it again reads
        // back what was saved before; LocalStoreTest relies on this to act as a restart.
        preferenceStorage = new Storage(context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
    }

    public Storage getStorage() {
        return memoryStorage;
    }

    public Storage getStorage(Context context) {
        if (preferenceStorage == null) {
            init(context);
        }
        return preferenceStorage;
    }
}
