/*
 * Plays one beat sound once a second for a fixed number of beats, then passes the player to the
 * listener and releases it. The constructor prepares the sound and runs the first beat itself.
 * Each beat counts down and then either replays the sound and reschedules itself on the Handler,
 * or finishes. stop cancels pending beats and releases the player early.
 */
package com.obnoro.kangxi.business.ui.courses.prescription;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;

import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.framework.util.AppLog;

import java.io.IOException;

/**
 * 音效节拍计时器: plays one beat sound a given number of times, one beat a second, then tells the
 * listener. Files under the app storage are played by path, other names from the APK assets.
 */
public class Metronome {

    private static final String TAG = Metronome.class.getSimpleName();
    private static final long BEAT_INTERVAL = 1000L;

    private final String path;
    private final PrescriptionVideoAudioBaseActivity.PlayerListener listener;
    /**
     * The Handler is created on the constructing thread, so beats run there. That is normally the
     * activity's main thread.
     */
    private final Handler handler = new Handler();
    private MediaPlayer player;
    private int remaining;

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            countDown();
            update();
        }
    };

    public Metronome(Activity activity, String path, int beats, PrescriptionVideoAudioBaseActivity.PlayerListener listener) {
        this.path = path;
        this.listener = listener;
        // One beat at least, so a count of 0 still sounds once before the listener is told.
        this.remaining = Math.max(beats, 1) + 1;
        player = new MediaPlayer();
        try {
            if (path.startsWith(StoragePathUtils.getStorageRoot(activity.getApplicationContext()))) {
                player.setDataSource(path);
            } else {
                AssetFileDescriptor fd = activity.getAssets().openFd(path);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            }
            player.prepare();
        } catch (IOException | RuntimeException e) {
            AppLog.debug(TAG, "beat sound not playable: " + path);
        }
        // The first beat plays at once, during construction.
        beat.run();
    }

    /**
     * 减少剩余节拍数
     */
    public void countDown() {
        if (remaining > 0) {
            remaining--;
        }
    }

    /**
     * 播放一拍, 节拍结束后通知监听器
     */
    public void update() {
        // Null after stop or after finishing, so a late beat does nothing.
        if (player == null) {
            return;
        }
        if (remaining > 0) {
            try {
                // Rewinds so each beat plays the sound from its start, even when the previous play
                // has not ended.
                player.seekTo(0);
                player.start();
            } catch (IllegalStateException e) {
                AppLog.debug(TAG, "beat not started: " + path);
            }
            handler.postDelayed(beat, BEAT_INTERVAL);
        } else {
            // The field is cleared before the listener runs, so a stop from inside the listener
            // does not release twice.
            MediaPlayer done = player;
            handler.removeCallbacks(beat);
            player = null;
            if (listener != null) {
                // The listener gets the player just before it is released. It cannot use it after
                // returning.
                listener.onPlayerReady(done);
            }
            done.release();
        }
    }

    public void stop() {
        handler.removeCallbacks(beat);
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
