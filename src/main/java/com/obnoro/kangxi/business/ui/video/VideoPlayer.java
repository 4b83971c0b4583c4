/*
 * Wraps one MediaPlayer for a single source URL and keeps a SeekBar in step with it. A Timer fires
 * every second on its own thread. While the video plays and the bar is not held, it posts message
 * 0 to progressHandler, which scales the current position onto the bar on the looper thread that
 * built this object. prepareAndSeekTo is the shared path for playFromStart and resume, and
 * stopAndSave records the position that resume later seeks to. Completion is reported to the
 * caller's handler, and release has to be the last call because it nulls the player.
 */
package com.obnoro.kangxi.business.ui.video;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SeekBar;


import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {
    private SeekBar seekBar;
    private Handler completionHandler;

    private String sourceUrl;

    public MediaPlayer mediaPlayer;

    /**
     * Position in milliseconds captured by stopAndSave; zero means there is nothing to resume.
     */
    private int savedPosition;

    /**
     * True only after togglePause has paused playback, so togglePause never starts a player that
     * was stopped or never prepared.
     */
    private boolean paused;

    private Timer progressTimer = new Timer();

    public VideoPlayer(String videoUrl, SeekBar videoSeekBar, Handler handler) {
        seekBar = videoSeekBar;
        sourceUrl = videoUrl;
        completionHandler = handler;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (Exception e) {
            Log.e("mediaPlayer", "error", e);
        }

        // Runs at once and then every 1000 ms until release cancels the timer.
        progressTimer.schedule(progressTask, 0, 1000);
    }

    TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            // Guards runs of the task that happen after release has nulled the player.
            if (mediaPlayer == null)
                return;
            // Skipping updates while the bar is pressed keeps the timer from moving the thumb
            // under the user's finger.
            if (mediaPlayer.isPlaying() && seekBar.isPressed() == false) {
                progressHandler.sendEmptyMessage(0);
            }
        }
    };

    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();

            // Example: max 100, position 30000 ms and duration 120000 ms give progress 25; a
            // duration that is not positive is skipped to avoid dividing by zero.
            if (duration > 0) {
                long pos = seekBar.getMax() * position / duration;
                seekBar.setProgress((int) pos);
            }
        }
    };

    /*
     * 重新装载媒体资源，准备完成后从指定位置开始播放
     */
    private void prepareAndSeekTo(int position) {
        try {
            // Reset returns the player to idle so a new data source can be set, whatever state
            // stop or completion left it in.
            mediaPlayer.reset();

            mediaPlayer.setDataSource(sourceUrl);
            // 缓冲
            mediaPlayer.prepare();
            // 准备完成后开始播放并跳转
            mediaPlayer.setOnPreparedListener(new SeekOnPreparedListener(position));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void stopAndSave() {
        if (mediaPlayer.isPlaying()) {
            savedPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
        }
    }

    public void resume() {
        // Clearing savedPosition means a second resume without another stopAndSave does nothing; a
        // player stopped while paused keeps savedPosition 0 and cannot be resumed this way.
        if (savedPosition > 0) {
            prepareAndSeekTo(savedPosition);
            savedPosition = 0;
        }
    }

    public void playFromStart() {
        prepareAndSeekTo(0);
    }

    public void release() {
        // Drops a progress update that is already queued, so it does not run after the player is
        // released.
        progressHandler.removeMessages(0);

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    /**
     * Returns the new paused state; if the player is neither playing nor paused, nothing changes
     * and false is returned.
     */
    public boolean togglePause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        } else if (paused) {
            mediaPlayer.start();
            paused = false;
        }
        return paused;
    }

    private final class SeekOnPreparedListener implements MediaPlayer.OnPreparedListener {
        private int seekPosition;

        public SeekOnPreparedListener(int position) {
            seekPosition = position;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Starts before seeking; a zero position, as from playFromStart, plays from the
            // beginning without a seek.
            mediaPlayer.start();
            if (seekPosition > 0) {
                mediaPlayer.seekTo(seekPosition);
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        seekBar.setSecondaryProgress(percent);
        // Divides by the duration only when it is positive, like the timer path.
        int duration = mediaPlayer.getDuration();
        if (duration > 0) {
            int currentProgress = seekBar.getMax() * mediaPlayer.getCurrentPosition() / duration;
            Log.e(currentProgress + "% play", percent + "% buffer");
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e("mediaPlayer", "onCompletion");
        // Sends what=33333 to the handler given to the constructor, so the receiver has to match
        // on that code.
        completionHandler.sendEmptyMessage(33333);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The listener set in the constructor only starts playback; prepareAndSeekTo replaces it
        // with a SeekOnPreparedListener.
        mp.start();
        Log.e("mediaPlayer", "onPrepared");
    }
}
