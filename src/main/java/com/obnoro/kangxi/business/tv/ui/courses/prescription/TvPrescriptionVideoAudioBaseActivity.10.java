package com.obnoro.kangxi.business.tv.ui.courses.prescription;

import android.app.Dialog;
import android.content.DialogInterface;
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
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.KangxiApplication;
import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.hardware.ble.heartrate.HeartRateBleManager;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesData;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesProgress;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragmentActivity;
import com.obnoro.kangxi.business.tv.ui.courses.prescription.fragment.TvCurrentActionFragment;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import java.util.List;

/**
 * 处方视频课程基类 Activity
 */
public abstract class TvPrescriptionVideoAudioBaseActivity extends TvBasicFragmentActivity {

    static final String[] requiredPermissions;
    private boolean borgShown;
    private boolean isEvaluating;
    private boolean finished;
    private int currentStep;
    private IjkVideoView mainVideoView;
    private IjkVideoView demoVideoView;
    private ImageView playImage;
    private ImageView completeImage;
    private List<Fragment> fragments;
    private TvCurrentActionFragment currentActionFragment;
    private LinearLayout rightPanel;
    private SensorManager sensorManager;
    private SensorEventListener sensorListener;
    private boolean dataReady;
    private boolean bleEnabled;
    private boolean completed;
    private boolean actionStarted;
    private boolean videoPlaying;
    private boolean exerciseFinished;
    private boolean audioPaused;
    private boolean soundPlaying;
    private boolean abortRequested;
    private ScheduleModulesControl courseController2;
    PowerManager.WakeLock wakeLock;
    private LinearLayout helpLayout;
    private LinearLayout exerciseBar;
    private LinearLayout tabLayout;
    private RadioGroup borgRadioGroup;
    private boolean completed2 = false;
    private int bgmPosition = -1;
    // 对话框关闭时是否恢复返回前的状态
    private boolean autoStartVoice = true;
    private final int TAB_COMMON_CONTENT;
    private boolean appResumed;
    // 蓝牙心率管理
    private HeartRateBleManager heartRateDevice;
    private MediaPlayer beepPlayer;
    private MediaPlayer correctPlayer;
    private MediaPlayer countPlayer;
    private MediaPlayer delayPlayer;
    private Bitmap actionBitmap;
    private Bitmap lastActionBitmap;
    private boolean warmupDone;
    private boolean practiceStarted;

    @Override
    public void onBackPressed() {
        if (finished) {
            exitPractice();
            return;
        }

        // 当返回按钮按下时，恢复BORG评分按钮并暂停语音
        resetBorgButton();
        // Set before the media is paused and the dialog opens, so anything checking this flag
        // while the dialog is up treats the session as stopping; every dismiss listener clears it
        // again unless a confirm button ran.
        abortRequested = true;
        pauseMedia();

        if (showTokenInvalidDialog()) {
            Dialog dialog;
            DialogInterface.OnDismissListener dismissListener;
            CustomDialog.Builder builder = null;
            if (!courseController2.isMainCompleted()) {
                // 训练未完成显示内容
                autoStartVoice = true;
                builder = new CustomDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle(R.string.video_hint);
                builder.setMessage(formatTitle(R.string.video_un_complete_msg, showTokenInvalidDialog()));
                builder.setPositiveButton(R.string.video_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Must come before dismiss(), because dismiss() runs the dismiss listener
                        // at once and that listener reads this flag.
                        autoStartVoice = false;
                        dialog.dismiss();
                        // When isActionValid() is true the final save runs, otherwise the plain
                        // save; onPracticeFinished() runs only after either save.
                        if (isActionValid()) {
                            saveScheduleDataFinal();
                        }else{
                            saveScheduleData();
                        }
                        // 完成练习处理逻辑
                        onPracticeFinished();
                    }
                });
                builder.setNegativeButton(R.string.video_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
                // 训练未完成对话框
                dialog = builder.create();
                dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        if (autoStartVoice) {
                            abortRequested = false;
                        }
                    }
                };
            } else {
                autoStartVoice = true;
                builder = new CustomDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle(R.string.video_hint);
                builder.setMessage(formatTitle(R.string.video_main_complete_msg, showTokenInvalidDialog()));
                builder.setPositiveButton(formatTitle(R.string.video_over, showTokenInvalidDialog()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                autoStartVoice = false;
                                // Only this dialog's confirm path sets isEvaluating, so it is set
                                // only after the main part is complete.
                                isEvaluating = true;
                                dialog.dismiss();
                                if (isActionValid()) {
                                    saveScheduleDataFinal();
                                }else{
                                    saveScheduleData();
                                }
                                // 完成练习处理逻辑
                                onPracticeFinished();
                            }
                        });

                builder.setNegativeButton(formatTitle(R.string.video_go_on, showTokenInvalidDialog()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                // 课件完成对话框
                dialog = builder.create();
                dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (autoStartVoice) {
                            abortRequested = false;
                        }
                    }
                };
            }

            // Each branch builds its own dismiss listener, but they all do the same thing: clear
            // abortRequested unless a confirm button cleared autoStartVoice first.
            dialog.setOnDismissListener(dismissListener);
            // Applied before show() so the dialog opens with the same window mode as the activity.
            applyImmersiveMode(dialog);
            dialog.show();
        } else {
            // 训练未完成显示内容
            autoStartVoice = true;
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(R.string.video_hint);
            builder.setMessage(formatTitle(R.string.video_un_complete_msg, showTokenInvalidDialog()));
            builder.setPositiveButton(R.string.video_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Cleared before dismiss() for the same reason as above: the dismiss listener
                    // runs during dismiss() and must not clear abortRequested when the user is
                    // leaving.
                    autoStartVoice = false;
                    dialog.dismiss();
                    exitPractice();
                }
            });
            builder.setNegativeButton(R.string.video_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });

            // 训练未完成对话框
            Dialog dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    if (autoStartVoice) {
                        abortRequested = false;
                    }
                }
            });
            applyImmersiveMode(dialog);
            dialog.show();
        }

    }

    @Override
    protected void onDestroy() {
        // Released first and set to null, so a second pass through onDestroy does not release the
        // lock again.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        clearCrashData();
        if (showKickedOutDialog()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onDestroy();
        // Cleared after super.onDestroy(), so these shared storage entries do not carry over into
        // the next practice session.
        StorageManager.getInstance().getStorage().put("intent_practice_result", null);
        StorageManager.getInstance().getStorage().put("intent_prescription_warmup", null);
        StorageManager.getInstance().getStorage().put("intent_prescription_relax", null);

        // heartRateDevice is never checked for null here, so it must be set before the activity
        // can be destroyed.
        heartRateDevice.unregisterReceiver();
        heartRateDevice.release();

        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }

        // Playback is stopped before release(true) on each video view. A view that was never set
        // is skipped.
        if (mainVideoView != null) {
            mainVideoView.stopPlayback();
            mainVideoView.release(true);
        }
        if (demoVideoView != null) {
            demoVideoView.stopPlayback();
            demoVideoView.release(true);
        }

        if (correctPlayer != null) {
            correctPlayer.release();
        }
        if (countPlayer != null) {
            countPlayer.release();
        }
        if (delayPlayer != null) {
            delayPlayer.release();
        }
        if (beepPlayer != null) {
            beepPlayer.release();
        }

        BorgPracticeService.clearCaches();

        // Each bitmap is recycled and then set to null, so nothing later can draw a recycled
        // bitmap through these fields.
        if (actionBitmap != null) {
            actionBitmap.recycle();
            actionBitmap = null;
        }

        if (lastActionBitmap != null) {
            lastActionBitmap.recycle();
            lastActionBitmap = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys change only the music stream and show the system volume UI. They return
        // true so the default handling does not also change a different stream.
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND
                );
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND
                );
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (showKickedOutDialog()) {
            onPausePractice();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the permission check fails, the method returns here, so the adapter check and the
        // practice resume are skipped until a later resume passes the check.
        if (!super.checkPermissions(requiredPermissions, true)) {
            return;
        }

        heartRateDevice.checkAdapterState();

        if (showKickedOutDialog()) {
            onResumePractice();
        }

        // Reads the application-wide flag into a local field. When it is set, the action fragment
        // is told its heart device state is false, and the local copy is cleared. The
        // application-wide flag itself is left as it is.
        appResumed = KangxiApplication.needRefreshHeartState;

        if (appResumed) {
            appResumed = false;

            if (currentActionFragment != null) {
                currentActionFragment.notifyHeartDeviceState(false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The crash snapshot is copied from the shared storage into context storage. The key is
        // made from the user id, the course id and the schedule id, for example user 7, course 12,
        // schedule 3 gives "prescription_crash_courses_7_12_3". Nothing is written when there is
        // no crash data.
        PrescriptionPracticeCoursesData crashData = (PrescriptionPracticeCoursesData) StorageManager.getInstance().getStorage()
                .get("prescription_crash_courses");
        PrescriptionPracticeCoursesProgress crashProgress = (PrescriptionPracticeCoursesProgress) StorageManager.getInstance().getStorage()
                .get("prescription_crash_progress");
        if (crashData != null) {
            StorageManager.getInstance().forContext(this)
                    .put("prescription_crash_courses_"
                            + CommonUtils.getUserInfo().getId() + "_"
                            + crashData.getUcoursesid() + "_"
                            + crashData.getScheduleid(), crashData);
            // Stored under the same id suffix as the course data, so the two entries can be
            // matched up again. The progress value may be null even when the course data is
            // present.
            StorageManager.getInstance().forContext(this).put(
                    "prescription_crash_progress_"
                            + CommonUtils.getUserInfo().getId() + "_"
                            + crashData.getUcoursesid() + "_"
                            + crashData.getScheduleid(), crashProgress);
        }
        super.onSaveInstanceState(outState);
    }

    class PrescriptionPagerAdapter extends FragmentPagerAdapter {

        public PrescriptionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            updateTabIndicator();
        }

    }

    interface Callback {
        void onComplete();
    }

    /**
     * The getters below are synchronized, so a caller on another thread reads these flags under
     * the activity's lock.
     */
    public synchronized boolean getExerciseFinished() {
        return exerciseFinished;
    }

    public synchronized boolean getAudioPaused() {
        return audioPaused;
    }

    public synchronized boolean getSoundPlaying() {
        return soundPlaying;
    }

    public synchronized boolean getPracticeStarted() {
        return practiceStarted;
    }

    public synchronized boolean getWarmupDone() {
        return warmupDone;
    }

    class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            switch (state) {
                // 挂断
                case TelephonyManager.CALL_STATE_IDLE:
                    if (showKickedOutDialog()) {
                        return;
                    }
                    if (borgShown) {
                        return;
                    }
                    resumeFromCall();
                    break;
                // 接听
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (showKickedOutDialog()) {
                        return;
                    }
                    if (!borgShown) {
                        return;
                    }
                    pauseMedia();
                    break;
                // 响铃
                case TelephonyManager.CALL_STATE_RINGING:
                    if (showKickedOutDialog()) {
                        return;
                    }
                    if (!borgShown) {
                        return;
                    }
                    pauseMedia();
                    break;
                default:
                    break;
            }
        }

    }
}
