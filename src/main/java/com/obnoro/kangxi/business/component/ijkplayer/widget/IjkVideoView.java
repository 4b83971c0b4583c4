/*
 * Plays one video on a SurfaceView through an IjkMediaPlayer that is rebuilt for every path. The
 * surface and the player can appear in either order: whichever comes second connects them, and
 * losing the surface detaches the display. A prepared flag guards every player call until
 * preparation finishes. A start requested before then is kept in startWhenPrepared and applied by
 * the prepared callback. Listeners are stored in fields and read when each event fires, so they
 * can be set before or after the path.
 */
package com.obnoro.kangxi.business.component.ijkplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频播放控件: a surface with an ijk media player under it. setVideoPath prepares the player and
 * the listeners set before are handed to it; start() before the player is prepared starts it once
 * it is.
 */
public class IjkVideoView extends FrameLayout {

    private final SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private IMediaPlayer mediaPlayer;
    private String videoPath;
    /**
     * False for each new player until its onPrepared runs, and again after a stop, reset or
     * release; while it is false the getters return 0 or -1.
     */
    private boolean prepared;
    private boolean startWhenPrepared;

    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Detaching on destroy keeps the player from drawing to a surface that is gone;
                // drawing resumes on the next surfaceCreated.
                surfaceHolder = null;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            }
        });
    }

    public void setVideoPath(String path) {
        videoPath = path;
        openVideo();
    }

    private void openVideo() {
        // A null path leaves the current player untouched.
        if (videoPath == null) {
            return;
        }
        // release(false) drops the old player but keeps a pending start, so calling start() and
        // then setVideoPath() still plays the new video.
        release(false);
        prepared = false;
        IjkMediaPlayer player = new IjkMediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
                // This runs after the outside listener, so that listener sees the player prepared
                // but not yet started; the pending start is used only once.
                if (startWhenPrepared) {
                    mp.start();
                    startWhenPrepared = false;
                }
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // With no listener set, false is returned and the error is left unhandled.
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
        try {
            player.setDataSource(videoPath);
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            // A bad path or state is reported through the same error listener as a playback error,
            // with MEDIA_ERROR_UNKNOWN and extra 0; the player stays assigned but never becomes
            // prepared.
            if (errorListener != null) {
                errorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        } else {
            // Before preparation the request is remembered instead of dropped.
            startWhenPrepared = true;
        }
    }

    public void pause() {
        // Pausing also cancels a pending start, so a video paused while loading stays paused once
        // it is ready.
        startWhenPrepared = false;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(int msec) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mediaPlayer != null && prepared ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mediaPlayer != null && prepared ? (int) mediaPlayer.getDuration() : -1;
    }

    public void stopPlayback() {
        startWhenPrepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
    }

    // 重置播放器
    public void resetPlayer() {
        // Keeps the player object but returns it to idle, so it can't play until setVideoPath
        // builds a new one; unlike release, it never clears a pending start.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            prepared = false;
        }
    }

    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
        if (clearTargetState) {
            startWhenPrepared = false;
        }
    }
}
