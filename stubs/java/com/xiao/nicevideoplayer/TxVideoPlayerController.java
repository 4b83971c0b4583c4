// Stand-in for NiceVideoPlayer's TxVideoPlayerController: cover image, title and a centre start button over the player.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class TxVideoPlayerController extends FrameLayout {

    /** The start button in the middle; a tap starts the video unless the caller sets its own listener. */
    public final ImageView centerStart;
    /** Whether a tap on the playing video pauses it and a second tap goes on. */
    public boolean touchControl = true;
    private final ImageView image;
    private final TextView title;
    private NiceVideoPlayer player;

    public TxVideoPlayerController(Context context) {
        super(context);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setPadding(24, 16, 24, 16);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        centerStart = new ImageView(context);
        centerStart.setImageResource(android.R.drawable.ic_media_play);
        addView(centerStart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        centerStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null && player.isIdle()) {
                    player.start();
                } else if (player != null) {
                    player.restart();
                }
            }
        });
        // A tap pauses or resumes the video in this stub; the library's controller instead shows
        // or hides its top and bottom bars on a tap.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!touchControl || player == null) {
                    return;
                }
                if (player.isPlaying() || player.isBufferingPlaying()) {
                    player.pause();
                } else if (player.isPaused() || player.isBufferingPaused()) {
                    player.restart();
                }
            }
        });
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /** The cover shown until the video plays. */
    public ImageView imageView() {
        return image;
    }

    void setNiceVideoPlayer(NiceVideoPlayer player) {
        this.player = player;
    }

    /**
     * Only the cover, title and start button follow the state here; the library's controller also
     * switches its loading, progress, error and completion views.
     */
    void onPlayStateChanged(int state) {
        boolean idle = state == NiceVideoPlayer.STATE_IDLE;
        image.setVisibility(idle ? VISIBLE : GONE);
        title.setVisibility(state == NiceVideoPlayer.STATE_PLAYING ? GONE : VISIBLE);
        centerStart.setVisibility(state == NiceVideoPlayer.STATE_PLAYING || state == NiceVideoPlayer.STATE_PREPARING
                || state == NiceVideoPlayer.STATE_BUFFERING_PLAYING ? GONE : VISIBLE);
    }
}
