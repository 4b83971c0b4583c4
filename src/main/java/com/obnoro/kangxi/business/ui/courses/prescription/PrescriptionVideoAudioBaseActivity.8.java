package com.obnoro.kangxi.business.ui.courses.prescription;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.obnoro.kangxi.business.KangxiApplication;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.hardware.ble.heartrate.HeartRateBleManager;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesData;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesProgress;
import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CurrentActionFragment;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import java.util.List;

/**
 * 处方课程视频音频播放基类
 */
public abstract class PrescriptionVideoAudioBaseActivity extends BasicFragmentActivity {

    private boolean noFrameMode;

    private boolean guideMode;
    /**
     * 是否第一次获取心率设备 true是 false不是
     */
    private boolean isFirstHeartRate;

    /**
     * 音乐播放器
     */
    private MediaPlayer bgmPlayer;
    /**
     * 提示音播放器
     */
    private MediaPlayer beepPlayer;
    /**
     * 计数音效播放器
     */
    private MediaPlayer countPlayer;
    /**
     * 音效播放器
     */
    private MediaPlayer cuePlayer4;

    /**
     * 当前步骤索引
     */
    private int currentPage;

    /**
     * Borg短暂暂停状态
     */
    private boolean borgPending;

    /**
     * 主视频和附加视频
     */
    private IjkVideoView mainVideoView, secondaryVideoView;

    /**
     * 当前帧缓存
     */
    private Bitmap currentFrame;

    /**
     * 上一帧缓存
     */
    private Bitmap previousFrame;

    private LinearLayout borgLayout;
    private RadioGroup borgRadioGroup;
    private TextView borgHintText;

    /**
     * 心率设备
     */
    private HeartRateBleManager heartRateDevice;

    static final String[] PERMISSIONS;

    public interface PlayerListener {
        void onPlayerReady(MediaPlayer player);
    }

    DebouncedClickListener basicHelper;

    /**
     * 电话状态监听
     */
    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Only call-state changes are handled here; while a call is active or the phone is
            // ringing, pause playback; once the line goes idle, resume it.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // When showTokenKickedDialog() returns true, the idle branch returns early and
                    // leaves playback as it is.
                    if (showTokenKickedDialog()) return;
                    // While a Borg pause is pending, playback stays paused even after the call
                    // ends, so the Borg prompt is not cut short.
                    if (borgPending) return;
                    resumeMedia();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (showTokenKickedDialog()) return;
                    // On ringing or off-hook, media is paused only when borgPending is set;
                    // otherwise this branch returns without pausing.
                    if (!borgPending) return;
                    pauseMedia();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 退出标志
     */
    private boolean exitFlag = false;

    /**
     * 完成标志
     */
    private boolean finishedFlag = false;

    /**
     * 获取完成标志（线程安全）
     */
    public synchronized boolean isFinished() {
        // Returns the separate finished field, which is distinct from finishedFlag read by
        // isFinishedFlag().
        return finished;
    }

    /**
     * 获取完成标志（线程安全）
     */
    public synchronized boolean isFinishedFlag() {
        return finishedFlag;
    }

    /**
     * 获取退出标志（线程安全）
     */
    public synchronized boolean isExiting() {
        return exitFlag;
    }

    private boolean finished;

    @Override
    protected void onDestroy() {
        // Release the wake lock first and null the field, so a second pass through this method
        // does not release it twice.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        //退出应用清除崩溃的数据缓存
        clearCrashCache();
        if (showTokenKickedDialog()) {
            //解除屏幕常亮
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onDestroy();
        // These three memory-cache entries are set to null after super.onDestroy(), so they do not
        // outlive this screen.
        StorageManager.getInstance().getMemoryCache().put("intent_practice_result", null);
        StorageManager.getInstance().getMemoryCache().put("intent_prescription_warmup", null);
        StorageManager.getInstance().getMemoryCache().put("intent_prescription_relax", null);
        // 注销心率广播
        heartRateDevice.unregisterReceiver();
        // 释放心率资源
        heartRateDevice.release();
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }

        // 释放所有视频播放器
        if (mainVideoView != null) {
            mainVideoView.stopPlayback();
            mainVideoView.release(true);
        }
        if (secondaryVideoView != null) {
            secondaryVideoView.stopPlayback();
            secondaryVideoView.release(true);
        }

        // 释放所有音频播放器
        if (countPlayer != null) countPlayer.release();
        if (beepPlayer != null) beepPlayer.release();
        if (cuePlayer4 != null) cuePlayer4.release();
        if (bgmPlayer != null) bgmPlayer.release();
        BorgPracticeService.clearCaches();

        // 回收Bitmap
        if (currentFrame != null) {
            currentFrame.recycle();
            currentFrame = null;
        }
        if (previousFrame != null) {
            previousFrame.recycle();
            previousFrame = null;
        }
    }

    /**
     * 定义页面适配器
     */
    class ActionPagerAdapter extends FragmentPagerAdapter {
        public ActionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // position runs from 0 to fragments.size() - 1; fragments must be set before the
            // adapter is first asked for an item.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * 更新完成后刷新页面指示
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // The page indicator is refreshed after every adapter update, so it stays in step with
            // the fragment currently shown.
            updatePageIndicator();

        }
    }

    /**
     * 传感器
     */
    private SensorManager sensorManager;
    private SensorEventListener sensorListener;

    /**
     * 监听音量键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 获取AudioManager系统服务
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Both volume keys adjust STREAM_MUSIC and consume the event, so the bar always controls
        // the media stream, even while no sound is playing; other keys go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // 降低音量
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // 增加音量
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private List<Fragment> fragments;

    /**
     * Activity暂停时调用
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (showTokenKickedDialog()) {
            suspendPlayback(); // 暂停所有媒体播放
        }
    }

    /**
     * Activity恢复时调用
     */
    @Override
    protected void onResume() {
        super.onResume();
        // When permissions are missing, return early: the heart-rate adapter check and playback
        // restore do not run until a later resume after permissions are granted.
        if (!super.checkPermissions(PERMISSIONS, true)) {
            return;
        }
        heartRateDevice.checkAdapterState();
        if (showTokenKickedDialog()) {
            restorePlayback(); // 恢复所有媒体播放
        }
        //设置还未连接过心率带
        isFirstHeartRate = KangxiApplication.heartRateDeviceReset;
        if (isFirstHeartRate) {
            isFirstHeartRate = false;
            if (currentActionFragment != null) {
                currentActionFragment.setHeartDeviceConnected(false);
            }
        }
    }

    /**
     * 保存崩溃恢复所需的课程数据和进度
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Copy the in-memory course data and progress to the file cache, so a session can be
        // restored after the process is killed.
        PrescriptionPracticeCoursesData currentCourseData = (PrescriptionPracticeCoursesData) StorageManager.getInstance().getMemoryCache().get("prescription_crash_courses");
        PrescriptionPracticeCoursesProgress currentPracticeCoursesProgress = (PrescriptionPracticeCoursesProgress) StorageManager.getInstance().getMemoryCache().get("prescription_crash_progress");
        if (currentCourseData != null) {
            // The key joins user id, ucoursesid and scheduleid, so each user and schedule gets its
            // own saved entry. Example: user 7, ucoursesid 12, scheduleid 3 gives
            // "prescription_crash_courses_7_12_3". Progress is stored under the same suffix, and
            // both are written only when course data is present.
            StorageManager.getInstance().getFileCache(this).put("prescription_crash_courses_"
                    + CommonUtils.getCurrentUser().getId() + "_" + currentCourseData.getUcoursesid() + "_" + currentCourseData.getScheduleid(), currentCourseData);
            StorageManager.getInstance().getFileCache(this).put("prescription_crash_progress_"
                    + CommonUtils.getCurrentUser().getId() + "_" + currentCourseData.getUcoursesid() + "_" + currentCourseData.getScheduleid(), currentPracticeCoursesProgress);
        }
        super.onSaveInstanceState(outState);
    }
    interface ActionCallback {
        void onFinished();
    }
    private RecyclerView actionRecyclerView;

    private CurrentActionFragment currentActionFragment;

    private ImageView backIcon;

    private boolean isCountingDown;

    private boolean isRestingPhase;

    PowerManager.WakeLock wakeLock;
}
