/*
 * Plays one lecture from a file path under the lecture directory and lets a TV remote pause and
 * resume it; when the screen is destroyed it stores the playback position in a per-user history
 * map. initViews finds the player and registers on the bus, then initListeners does all playback
 * setup from the intent extras. onDestroy saves progress, which reads the player's position and
 * duration, before the player manager releases the player.
 */
package com.obnoro.kangxi.business.tv.ui.video;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.bumptech.glide.Glide;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.courses.LectureInfo;
import com.obnoro.kangxi.business.model.event.LectureCloseEvent;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragmentActivity;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.business.utils.UriPathUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TvPlayActivity extends TvBasicFragmentActivity {
    private NiceVideoPlayer videoPlayer;
    private LectureInfo lectureInfo;
    private TxVideoPlayerController controller;
    private String movementType;

    private int pendingFlag = 0;

    @Override
    protected void initData() {
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tv_lecture_play;
    }

    @Override
    protected void initViews() {
        BusHolder.getBus().register(this);
        videoPlayer = (NiceVideoPlayer) this.findViewById(R.id.forum_videoplayer);
    }



    @Override
    protected void showLoadingDialog() {

    }

    /**
     * Has no cases, so any message it receives is dropped; the key handler uses it only to remove
     * pending messages with what 200.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };

    @Override
    protected void dismissProgressDialog() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initListeners() {
        if(getIntent() != null){
            LectureCloseEvent lectureCloseEvent = new LectureCloseEvent();
            lectureCloseEvent.setCloseFlag(1);
            BusHolder.getBus().post(lectureCloseEvent);

            lectureInfo = (LectureInfo) getIntent().getExtras().getSerializable("mLectureInfo");
            movementType = getIntent().getStringExtra("movementType");
            String picUrl = lectureInfo.getCover();

            videoPlayer.setPlayerType(111);
            controller = new TxVideoPlayerController(this);
            controller.setTitle(lectureInfo.getTitle());
            controller.touchControl = false;
            Glide.with(this).load(picUrl).placeholder(R.mipmap.video_default_image).centerCrop().into(controller.imageView());
            videoPlayer.setController(controller);
            String videoUrl = lectureInfo.getMediapath().replace("http://media.example","");
            String downloadPath = StoragePathUtils.getLectureDir(this) + UriPathUtils.toSafePath(videoUrl);
            videoPlayer.setUp(downloadPath, null);
            videoPlayer.start();
        }
    }

    /**
     * Writes the history record: one entry per lecture id in a map
     * stored under "lecture_history_record_" plus the user id, with a later write replacing an
     * earlier one.
     */
    private void saveHistoryRecord() {
        UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage()
                .get("userInfo");
        Map<String, LectureInfo> listData = (Map<String, LectureInfo>) StorageManager
                .getInstance().getStorage(this.getBaseContext())
                .get("lecture_history_record_" + userInfo.getId());
        if (listData == null) {
            listData = new HashMap<String, LectureInfo>();
        }
        // Position and duration are taken from the live player as they stand when the screen is
        // torn down.
        lectureInfo.setCurrenttime(videoPlayer.getCurrentPosition());
        lectureInfo.setDuration(videoPlayer.getDuration());
        lectureInfo.setMovementType(movementType);
        // The view time keeps only the day, without the time of day.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        lectureInfo.setViewtime(df.format(new Date()));
        listData.put(lectureInfo.getId() + "", lectureInfo);
        // The whole map, including entries for other lectures, is written back under the same
        // per-user key.
        StorageManager.getInstance().getStorage(this.getBaseContext())
                .put("lecture_history_record_" + userInfo.getId(),
                        (Serializable) listData);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusHolder.getBus().unregister(this);
        setResult(200);
        Log.e("PPPP", (videoPlayer == null) + "===" + videoPlayer.getCurrentPosition() + "===");
        // A position of 0 means playback never advanced, so no history entry is written for it.
        if (videoPlayer.getCurrentPosition() > 0) {
            saveHistoryRecord();
        }
        // Release comes after saveHistoryRecord because that method still reads the player's
        // position and duration.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        getHandler().sendEmptyMessage(50001105);
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: {
                Log.e("ZZZZZ","center==========");

                if (videoPlayer.isPlaying() || videoPlayer.isBufferingPlaying()) {
                    Log.e("XXXXXXX", "============111");

                        videoPlayer.pause();

                    return super.onKeyDown(keyCode, event);
                }else if(videoPlayer.isPaused() || videoPlayer.isBufferingPaused()){
                    Log.e("XXXXXXX", "============222");

                    videoPlayer.restart();
                    return super.onKeyDown(keyCode, event);
                }else {
                    Log.e("XXXXXXX", "============333");

                    videoPlayer.restart();
                    return super.onKeyDown(keyCode, event);
                }
            }
            case KeyEvent.KEYCODE_DPAD_LEFT:
                Log.e("ZZZZZ", "left==========" + videoPlayer.isPlaying());

                messageHandler.removeMessages(200);
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                    return super.onKeyDown(keyCode, event);
                }
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                messageHandler.removeMessages(200);

                Log.e("ZZZZZ", "right==========" + videoPlayer.isPlaying());
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                    return super.onKeyDown(keyCode, event);
                }
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
