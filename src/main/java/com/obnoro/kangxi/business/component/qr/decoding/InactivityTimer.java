/*
 * Finishes the activity after five minutes (300000 ms) without a call to onActivity, counting from
 * construction.
 */
package com.obnoro.kangxi.business.component.qr.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the capture screen when nothing has been scanned for five minutes.
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    // 重新计时
    public void onActivity() {
        // Removing first keeps a single pending finish, so each call restarts the full delay.
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        // Must be called when the screen closes; otherwise the pending finish still runs later.
        handler.removeCallbacks(finishTask);
    }
}
