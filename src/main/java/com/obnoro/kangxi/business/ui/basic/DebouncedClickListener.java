/*
 * Drops clicks that come within 500 ms of the last accepted one and passes the rest to
 * onDebouncedClick.
 */
package com.obnoro.kangxi.business.ui.basic;

import android.view.View;

/**
 * 防止连续点击: 距上一次点击不足 MIN_INTERVAL 毫秒的点击被忽略
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 500;

    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Rejected clicks don't move lastClickTime: clicks at 1000, 1300 and 1600 ms give 1000
        // kept, 1300 dropped (300 ms), 1600 kept (600 ms).
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onDebouncedClick(v);
    }

    public abstract void onDebouncedClick(View v);
}
