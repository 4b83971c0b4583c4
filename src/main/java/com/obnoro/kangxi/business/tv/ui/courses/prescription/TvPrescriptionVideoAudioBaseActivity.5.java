package com.obnoro.kangxi.business.tv.ui.courses.prescription;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.hardware.ble.heartrate.HeartRateBleManager;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeActionData;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.NewUserAction;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ScheduleModule;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundPlayList;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgHeartRates;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgSteps;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragmentActivity;
import com.obnoro.kangxi.business.tv.ui.courses.prescription.fragment.TvCourseContentFragment;
import com.obnoro.kangxi.business.tv.ui.courses.prescription.fragment.TvCurrentActionFragment;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.courses.base.action.HeartRateMonitor;
import com.obnoro.kangxi.business.ui.courses.base.action.PlaylistBuilder;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionVideoAudioBaseActivity;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;

public abstract class TvPrescriptionVideoAudioBaseActivity extends TvBasicFragmentActivity {
    private static final String logTag = TvPrescriptionVideoAudioBaseActivity.class.getSimpleName();
    /**
     * 统计数据
     */
    private List<UserPrescriptionActionBorgHeartRates> heartRateRecords;
    private List<UserPrescriptionActionBorgSteps> stepRecords;

    /**************************************************************************************************************
     * 视频及音频播放相关变量
     **************************************************************************************************************/
    private IjkVideoView mainVideoView;
    private IjkVideoView demoVideoView;
    private String bgSoundPath;

    private List<Fragment> fragments;


    PowerManager.WakeLock wakeLock;

    private TvCurrentActionFragment currentActionFragment;
    private TvCourseContentFragment courseContentFragment;

    private LinearLayout progressLayout;
    private LinearLayout currentActionTabLayout;
    private LinearLayout courseContentTabLayout;

    class PrescriptionPagerAdapter extends FragmentPagerAdapter {
        public PrescriptionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // The tab highlight is refreshed after every pager update, which keeps it in step with
            // swipes as well as clicks.
            updateTabIndicator();
        }
    }

    interface SoundListCallback {
        void onFinished();
    }

    private boolean completed = false;
    private boolean isEvaluating, borgShown;
    /*当前心率*/
    private int actualHeartRate;
    private int stepCount;
    int counter;

    private TextView counterView;

    private PracticeLogContract actionListener;

    private RelativeLayout bottomBar;
    private ImageView completeImage, actionImage, closeIcon;
    private NewPracticePlanDetail planDetail;
    private boolean autoPlay2;
    private int lastCountIndex = -1, borgLevel;
    private boolean completed2;
    private boolean flagB = false;
    private int currentStep = -1;
    private int lastRightIndex = -1;//记录上次停止播放时的时间节点
    private boolean isPausedByUser;//标记用户是否暂停播放
    private int endIndex = -1;
    private boolean isFinishing2;
    private boolean audioPaused;

    private boolean abortRequested;
    private Dialog exitDialog, loadingDialog;
    private Button nextButton, goOnButton;
    private LinearLayout helpLayout, tabLayout, rightPanel;
    private Timestamp lastTickTime;
    private int unprescriptionId;
    private boolean flagBe;
    private boolean normalPrescription;
    private TextView[] tabTitleViews = new TextView[2];
    private ImageView[] progressIcons = new ImageView[2];
    private final int tabCurrentAction = 0;
    private final int tabCourseContent = 1;

    private CustomViewPage viewPager;
    private int lastPosition;
    private boolean hasHeartRateMonitor;
    private HeartRateMonitor courseController;
    private boolean isActionOver = false;
    private boolean dataReady;
    private boolean delayEnded, bgmPrepared, delayPrepared, exerciseFinished;
    private boolean soundPlaying, bgSoundPrepared;
    private boolean hasGyroSensor;
    private long lastSeekTime = 0L;
    private int repeatCount, actionIndex, bgmPosition = -1, delaySoundPosition = -1;
    private NewPracticeActionData actionData;
    private ScheduleModulesControl courseController2;

    /**
     * 心率蓝牙
     */
    private HeartRateBleManager heartRateDevice;
    private boolean bleEnabled;
    /**
     * 播放器
     */
    private MediaPlayer beepPlayer, correctPlayer, countPlayer, delayPlayer;
    private boolean countdownActive;
    private HashMap<Integer, String> actionIndexMap;
    private int countdownSeconds;
    private View actionPanelView, contentPanelView;
    private SoundPlayList soundPlayList;

    /**
     * 降低背景蜂鸣音音量
     */
    private void lowerBgVolume() {
        // The beep player must be created before any volume call, because these helpers do not
        // check for null.
        beepPlayer.setVolume(0.2f, 0.2f);
    }

    /**
     * 恢复背景蜂鸣音音量
     */
    private void restoreBgVolume() {
        beepPlayer.setVolume(1.0f, 1.0f);
    }

    /**
     * 降低播放的语音音量
     */
    private void lowerSoundVolume() {
        correctPlayer.setVolume(0.2f, 0.2f);
    }

    /**
     * 恢复播放的语音音量
     */
    private void restoreSoundVolume() {
        correctPlayer.setVolume(1.0f, 1.0f);
    }

    /**
     * 降低效果声音音量
     */
    private void lowerEffectVolume() {
        delayPlayer.setVolume(0.2f, 0.2f);
    }

    /**
     * 恢复效果声音音量
     */
    private void restoreEffectVolume() {
        delayPlayer.setVolume(1.0f, 1.0f);
    }

    /**
     * 恢复报数语音音量
     */
    private void restoreVoiceVolume() {
        countPlayer.setVolume(1.0f, 1.0f);
    }

    /**
     * 加载背景蜂鸣音
     */
    private void playBgSound() {
        setLocked(false);
        setPaused(false);
        // Reset comes first, so a new data source can be set even if a previous sound was loaded.
        beepPlayer.reset();
        if (courseController2.getAudioPlayer() == null) {
            return;
        } else {
            String soundPath = courseController2.getAudioPlayer().getSelectedPath();
            // An empty selected path leaves beepPlayer reset but without a data source.
            if (soundPath.length() == 0) {
                return;
            }
            try {
                // Files under the app's audio directory are read from disk. Any other path is
                // treated as an asset name.
                if (soundPath.startsWith(StoragePathUtils.getAudioDir(getApplicationContext()))) {
                    beepPlayer.setDataSource(soundPath);
                } else {
                    AssetFileDescriptor fd = getAssets().openFd(soundPath);
                    beepPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
                beepPlayer.prepareAsync();
                beepPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        setLocked(true);
                        // The beep starts on prepare only when borgShown is set and audio is not
                        // paused. Otherwise it stays prepared until started elsewhere.
                        if (borgShown && !getAudioPaused()) {
                            setPaused(true);
                            mediaPlayer.start();
                        }
                    }
                });
                beepPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // While borgShown is set the beep loops: completion seeks to 0, and the
                        // seek-complete listener starts it again.
                        if (borgShown) {
                            mediaPlayer.seekTo(0);
                        }
                    }
                });
                beepPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                    }
                });
            } catch (Exception e) {
                AppLog.warn(logTag, "playBgSound", e);
            }
        }
    }

    /**
     * 按优先级播放当前的语音列表
     */
    private void playPrioritySounds() {
        PlaylistBuilder playList = courseController2.getAudioPlayer();
        if (playList == null) {
            return;
        }
        HashMap<Integer, SoundPlayList> playLists = playList.getPlayLists();
        // An empty set of play lists ends here only for video-type courses. Other courses fall
        // through, and nothing more happens because the next check needs a non-empty map.
        if (playLists == null || playLists.size() == 0 ) {
            if (courseController2.isVideoType()) {
                boolean isDialog = showKickedOutDialog();
                if (isDialog) {
                    if (courseController2.isVideoType()) {
                        setSensorEnabled(true);
                    }
                } else {
                    restartFlow();
                }
                return;
            }
        }

        if (playLists != null && playLists.size() > 0) {
            SoundPlayList newPlayList = playLists.get(courseController2.getRepeatIndex());
            if (soundPlayList != null && newPlayList != null) {
                // A new list with equal or lower priority is dropped while a voice is still
                // playing. A higher-priority list stops both the voice and the effect players
                // first.
                if (soundPlayList.getPriority() >= newPlayList.getPriority()) {
                    if (correctPlayer.isPlaying()) {
                        playLists.remove(newPlayList);
                        return;
                    }
                } else {
                    correctPlayer.stop();
                    correctPlayer.reset();
                    delayPlayer.stop();
                    delayPlayer.reset();
                }
            }
            // No list for the current repeat index, with no lists left or no target count, means
            // this step has nothing to say, so it moves on to the next single action.
            if (newPlayList == null && (playLists.size() == 0 || !courseController2.hasTargetCount())) {
                if (loadingDialog != null) loadingDialog.dismiss();
                skipToNextSingle();
                return;
            }
            soundPlayList = newPlayList;
            if (newPlayList != null && newPlayList.getSoundPath() != null) {
                playSoundList(newPlayList.getSoundPath(), null, newPlayList.beatFrequency);
                scheduleDelaySounds(newPlayList);
            }
        }
    }

    /**
     * 播放语音
     *
     * @param pathList 列表
     * @param callback 播放器回调
     * @param seekTime 传给节拍播放的参数
     */
    private void playSoundList(final List<String> pathList, final PrescriptionVideoAudioBaseActivity.PlayerListener callback, final int seekTime) {
        setSoundEnded(false);
        setCompleted(false);
        String nextSound = null;
        if (pathList == null || pathList.size() == 0) {
            if (showKickedOutDialog() && courseController2.isVideoType()) {
                if (!isMainVideoPrepared()) {
                    skipToNextSingle();
                    return;
                }
                setSensorEnabled(true);
            }
            return;
        } else {
            nextSound = pathList.get(0);
        }

        // nextSound is never null here, because an empty or null list has already returned above.
        if (nextSound.startsWith("beat:")) {
            correctPlayer.reset();
            // A "beat:" entry is not a file. The five-character prefix is cut off, and the rest
            // goes to the beat controller together with seekTime. The entry is removed only after
            // the player reports ready, and then the rest of the list continues.
            createPrescriptionController(new String(nextSound.substring(5)), seekTime, new PrescriptionVideoAudioBaseActivity.PlayerListener() {
                @Override
                public void onPlayerReady(MediaPlayer player) {
                    if (pathList != null && pathList.size() > 0) {
                        pathList.remove(0);
                    }
                    playSoundList(pathList, callback, seekTime);
                }
            });
            return;
        }

        try {
            correctPlayer.reset();
            // A path outside both the audio directory and the storage root is opened as an app
            // asset. Only paths under those two roots are checked as files on disk.
            if (!nextSound.startsWith(StoragePathUtils.getAudioDir(getApplicationContext())) && !nextSound.startsWith(StoragePathUtils.getStorageRoot(getApplicationContext()))) {
                AssetFileDescriptor fd = getAssets().openFd(nextSound);
                correctPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } else {
                // In video courses, a non-mp3 file on disk is dropped from the list. If that
                // empties the list, the flow restarts instead of playing anything.
                if (!StringUtils.isEmpty(nextSound) && !nextSound.endsWith(".mp3") && courseController2.isVideoType()) {
                    // 跳过非mp3的文件
                    pathList.remove(0);
                    if (pathList.size() == 0) {
                        restartFlow();
                        return;
                    }
                }
                // A missing or empty file path is skipped by recursing on the rest of the list.
                // Each skipped entry shortens the list by one, so the recursion ends.
                if (!new File(nextSound).exists() || StringUtils.isEmpty(nextSound)) {
                    pathList.remove(0);
                    playSoundList(pathList, callback, seekTime);
                    return;
                } else {
                    correctPlayer.setDataSource(nextSound);
                }
            }
            // The listeners are attached after prepareAsync is called. They are still attached
            // before the asynchronous preparation reports back on the main looper.
            correctPlayer.prepareAsync();
            correctPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    setSoundEnded(true);
                    // Playback starts only while borgShown is set and no action is playing.
                    // Otherwise the prepared sound waits, and setSoundEnded(true) records that it
                    // is ready.
                    if (borgShown && !isActionPlaying()) {
                        setCompleted(true);
                        // The background beep is lowered while a voice plays. The completion
                        // handler below restores it on every path.
                        lowerBgVolume();
                        correctPlayer.start();
                    }
                }
            });
            correctPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The && binds tighter than ||. Any list that is not in count mode advances,
                    // and so does a count-mode list with missing ids while entries remain.
                    if (courseController2.isMissingIds() && pathList != null && pathList.size() > 0
                            || !courseController2.isCountMode()) {
                        if (pathList != null && pathList.size() > 0) {
                            pathList.remove(0);
                        }
                        // With missing ids, an emptied list restarts the flow instead of recursing
                        // on an empty list.
                        if (!courseController2.isMissingIds() || pathList.size() != 0) {
                            playSoundList(pathList, callback, seekTime);
                        } else {
                            restartFlow();
                        }
                    } else if (showKickedOutDialog()) {
                        if (!getPracticeStarted()) {
                            setSensorEnabled(true);
                        } else if (!courseController2.isRestModule()) {
                            restartFlow();
                        }
                    } else {
                        restartFlow();
                    }

                    restoreBgVolume();
                }
            });
            correctPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            AppLog.warn(logTag, "playCountSoundList", e);
            // On an IOException the failing entry is dropped and the next one is tried. One
            // unreadable asset therefore does not stop the whole list.
            pathList.remove(0);
            playSoundList(pathList, callback, seekTime);
        }
    }

    private void updateTabIndicator() {
        int currentItem = viewPager.getCurrentItem();
        // Nothing changes while the page is unchanged. lastPosition -1 means no tab has been
        // highlighted yet, so there is nothing to clear.
        if (currentItem == lastPosition) {
            return;
        }
        // currentItem indexes the two-element tab arrays, so the pager must hold at most two
        // pages.
        tabTitleViews[currentItem].setTextColor(getResources().getColor(com.obnoro.kangxi.R.color.practice_video_text_color));
        progressIcons[currentItem].setImageResource(com.obnoro.kangxi.R.mipmap.bottom_line);
        if (lastPosition > -1) {
            tabTitleViews[lastPosition].setTextColor(getResources().getColor(com.obnoro.kangxi.R.color.black));
            progressIcons[lastPosition].setImageDrawable(null);
        }
        lastPosition = viewPager.getCurrentItem();
    }

    private void doNothing() {
    }

    private void onCountdownTimeout() {
        countdownSeconds = 0;
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
            // When the countdown runs out, it skips to the next action only after warm-up is
            // complete and ids are not missing. Otherwise it just closes the dialog.
            if (!courseController2.isMissingIds() && courseController.isWarmupComplete()) {
                currentActionFragment.pauseVideo();
                skipToNextAction();
            }
        }
    }

    private void cancelCountdown() {
        countdownSeconds = 0;
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        onBackPressed();
    }

    /**
     * Called once per tick. The button shows the remaining seconds, for example "(3)", "(2)",
     * "(1)", and the timeout runs on the tick after the count reaches 0.
     */
    private void tickCountdown() {
        if (countdownSeconds > 0) {
            // Without the button the countdown is not decremented, so it never times out from
            // here.
            if (goOnButton == null) return;
            goOnButton.setText(getString(com.obnoro.kangxi.R.string.bt_go_on) + "(" + countdownSeconds + ")");
            countdownSeconds--;
        } else {
            onCountdownTimeout();
        }
    }

    private void stopHeartRateMonitor() {
        if (hasHeartRateMonitor) {
            heartRateDevice.connect();
        }
    }

    /**
     * 退出锻炼
     */
    private void exitPractice() {
        // Handler messages are cleared before the players stop, so no queued tick can restart a
        // player after finish.
        clearHandlerMessages();
        stopAllPlayers();
        finish();
    }

    private synchronized boolean isStoppedState() {
        return delayPrepared;
    }

    private void resetBorgButton() {
        // The pending countdown message 50001052 is removed only outside evaluation. Afterwards
        // the button returns to its plain label.
        if (!isEvaluating && countdownActive) {
            if (getHandler().hasMessages(50001052)) {
                getHandler().removeMessages(50001052);
            }
            countdownActive = false;
            nextButton.setText(com.obnoro.kangxi.R.string.action_borg_next);
        }
    }

    /**
     * 暂停处理
     */
    private void onPausePractice() {
        // Once finishing has started, pause and resume are ignored so they do not restart
        // playback.
        if (isFinishing2) {
            return;
        }
        isPausedByUser = true;
        resetBorgButton();
        if (mainVideoView != null) {
            AppLog.debug(logTag, "onPause pauseMedia");
            pauseMedia();
        }
        currentActionFragment.pauseVideo();
    }

    private void onResumePractice() {
        if (isFinishing2) {
            return;
        }
        isPausedByUser = false;
        if (bottomBar != null) bottomBar.setVisibility(View.GONE);
        if (mainVideoView != null) {
            AppLog.debug(logTag, "onResume restartMedia");
            restoreVoiceVolume();
            restoreEffectVolume();
            restoreSoundVolume();
            restoreBgVolume();
            // Normally the flow resumes. After finishing or an abort, only the saved positions are
            // restored: lastRightIndex in the main video and endIndex in the demo video, each only
            // when it is not -1.
            if (!isFinishing2 && !abortRequested) {
                resumeFlow();
            } else {
                if (lastRightIndex != -1) {
                    mainVideoView.seekTo(lastRightIndex);
                }
                if (showKickedOutDialog() && endIndex != -1) {
                    demoVideoView.seekTo(endIndex);
                }
            }
            if (flagBe) {
                prepareVideoPreview();
            }
        }
        currentActionFragment.resumeVideo();
    }

    private void handleStartState() {
        if (isActionOver) {
            return;
        }
        if (borgShown) {
            // A timed step with Borg shown shows the bottom bar, marks finishing and pauses media.
            // A repeated step (repeat index above 0) skips straight to the next action.
            if (courseController2.isTimedStep()) {
                bottomBar.setVisibility(View.VISIBLE);
                isFinishing2 = true;
                pauseMedia();
                return;
            }
            if (courseController2.getRepeatIndex() > 0) {
                skipToNextAction();
                return;
            }
        } else {
            bottomBar.setVisibility(View.GONE);
            restoreControls();
        }
    }

    private boolean isSpecialMovement() {
        return "3".equals(planDetail.getMovementType()) || "4".equals(planDetail.getMovementType());
    }

    /**
     * 操作有效性
     */
    private boolean isActionValid() {
        return unprescriptionId != -11;
    }

    /**
     * 计算步数增量
     */
    private int calcStepsDelta() {
        // Without the gyro sensor no steps are counted, so the delta is always 0 and counter stays
        // unchanged.
        if (hasGyroSensor) {
            // The delta is the step count minus the counter, and then the counter grows by the
            // whole step count. For example, with stepCount 120 and counter 100 the delta is 20
            // and counter becomes 220.
            int delta = (stepCount - counter);
            counter += stepCount;
            return delta;
        } else {
            return 0;
        }
    }

    private void saveScheduleData() {
        isEvaluating = false;
        // Nothing is saved for a negative module index or a video-type course once the
        // token-invalid dialog is shown.
        if ((courseController2.getCurrentIndex() < 0 || courseController2.isVideoType()) && showTokenInvalidDialog()) {
            return;
        }
        courseController2.setRetries(borgLevel);
        // Both branches write the same fields. The practice time is elapsed milliseconds divided
        // by 1000, for example 95500 ms gives 95 s.
        if (courseController2.getCurrentModule().getDuration() > 0) {
            ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setPracticeTime(courseController2.getElapsedTime() / 1000);
            if (hasGyroSensor) {
                ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setSteps(calcStepsDelta());
            }
            // The heart rate and its records are stored only when the action is valid.
            if (isActionValid()) {
                ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex()))
                        .setHeartRate(actualHeartRate);
                ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setUserPrescriptionActionBorgHeartRates(heartRateRecords);
            }
        } else {
            ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setPracticeTime(courseController2.getElapsedTime() / 1000);
            if (hasGyroSensor) {
                ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setSteps(calcStepsDelta());
            }
            if (isActionValid()) {
                ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex()))
                        .setHeartRate(actualHeartRate);
                ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setUserPrescriptionActionBorgHeartRates(heartRateRecords);
            }
        }
        // A test module without a duration records the intensity as the 1-based repeat index, for
        // example repeat index 2 gives intensity 3.
        if (courseController2.isTestModule() && courseController2.getCurrentModule().getDuration() <= 0) {
            ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setIntensity(courseController2.getRepeatIndex() + 1);
        }
        ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setPracticeDate(applyTimeOffset(lastTickTime));
        if (isActionValid()) {
            if (BorgPracticeService.userActions != null) {
                NewUserAction action = BorgPracticeService.userActions.get(courseController2.getCurrentActionId());
                // The times value is the user's count plus one, capped at the group count. For
                // example 2 of 3 gives 3, and 3 of 3 stays 3.
                if (action != null) {
                    ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex()))
                            .setTimes((action.getTimes() < action.getGroups()) ? (action.getTimes() + 1) : (action.getGroups()));
                }
            }
        } else {
            ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setTimes(courseController2.getCurrentGroupNumber());
        }
        ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setBorgAsk(courseController2.getCurrentModule().getBorgAsk());
        ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setBorgAnswerstr(borgLevel);
        ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setBorgPractice(courseController2.getCurrentModule().getBorgPractice());
        ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setEffective(1);
        BorgPracticeService.addRestToBorg(actionData, courseController2.getCurrentIndex(), stepCount);
    }

    private void saveScheduleDataFinal() {
        isEvaluating = false;
        // A rest module stores its own data, sets the Borg end time and submits the log at once,
        // without the other fields below.
        if (courseController2.isRestModule()) {
            ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setHeartRate(actualHeartRate);
            if (hasGyroSensor) {
                ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex()))
                        .setSteps(calcStepsDelta());
            }
            if (heartRateRecords != null) {
                ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setUserPrescriptionActionBorgHeartRates(heartRateRecords);
            }
            courseController2.setBorgEndTime(getCurrentTimestamp());
            BorgPracticeService.addRestToBorg(actionData, courseController2.getCurrentIndex(), stepCount, courseController2.getBorgRecord());
            BorgPracticeService.submitPracticeLog(this, actionListener, normalPrescription);
            return;
        }
        // Non-rest data is dropped for a negative index or a video-type course.
        if (courseController2.getCurrentIndex() < 0 || courseController2.isVideoType()) {
            return;
        }
        courseController2.setRetries(borgLevel);
        if (courseController2.getCurrentModule().getDuration() > 0) {
            ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setPracticeTime(currentActionFragment.getPracticeSeconds());
            if (hasGyroSensor) {
                ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setSteps(calcStepsDelta());
            }
        } else {
            ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setPracticeTime(currentActionFragment.getPracticeSeconds());
            if (hasGyroSensor) {
                ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setSteps(calcStepsDelta());
            }
        }
        ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setHeartRate(actualHeartRate);
        ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setUserPrescriptionActionBorgHeartRates(heartRateRecords);
        if (stepRecords != null) {
            ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setUserPrescriptionActionBorgStepses(stepRecords);
        }
        if (courseController2.isTestModule() && courseController2.getCurrentModule().getDuration() <= 0) {
            ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setIntensity(courseController2.getRepeatIndex() + 1);
        }
        ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setPracticeDate(applyTimeOffset(lastTickTime));
        if (BorgPracticeService.userActions != null) {
            NewUserAction action = BorgPracticeService.userActions.get(courseController2.getCurrentActionId());
            if (action != null) {
                ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex()))
                        .setTimes((action.getTimes() < action.getGroups()) ? (action.getTimes() + 1) : (action.getGroups()));
            }
        }
        ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setBorgAsk(courseController2.getCurrentModule().getBorgAsk());
        ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setBorgAnswerstr(borgLevel);
        ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setBorgPractice(courseController2.getCurrentModule().getBorgPractice());
        ((ScheduleModule) actionData.getScheduleModules().get(courseController2.getCurrentIndex())).setEffective(1);
        if (actionIndexMap != null && actionIndexMap.size() > 0) {
            actionData.practiceLevelStr = actionIndexMap.get(courseController2.getCurrentActionId());
        }
        // 累加运动总时间
        BorgPracticeService.practiceTime = (BorgPracticeService.practiceTime == null) ? (new Integer(currentActionFragment.getPracticeSeconds())) : (BorgPracticeService.practiceTime + currentActionFragment.getPracticeSeconds());

        if (courseController2.isInHead()) {
            // 累加准备活动时间
            BorgPracticeService.preparationActivitiesTime = (BorgPracticeService.preparationActivitiesTime == null) ? (new Integer(currentActionFragment.getPracticeSeconds())) : (BorgPracticeService.preparationActivitiesTime + currentActionFragment.getPracticeSeconds());
            BorgPracticeService.recordWarmupPractice(actionData, courseController2.getCurrentIndex(), stepCount);

        } else if (courseController2.isInFoot()) {
            // The relaxation heart rate is taken only once, at the last module.
            if (BorgPracticeService.relaxationActivitiesHeartRate == null && courseController2.isLastModule()) {
                BorgPracticeService.relaxationActivitiesHeartRate = new Integer(actualHeartRate);
            }
            // 累加放松活动时间
            BorgPracticeService.relaxationActivitiesTime = (BorgPracticeService.relaxationActivitiesTime == null) ? (new Integer(currentActionFragment.getPracticeSeconds())) : (BorgPracticeService.relaxationActivitiesTime + currentActionFragment.getPracticeSeconds());
            BorgPracticeService.recordRelaxPractice(actionData, courseController2.getCurrentIndex(), stepCount);
        } else {
            // The heart rate is taken once, at the first prescription action with a positive rate.
            if (BorgPracticeService.preparationActivitiesHeartRate == null && actualHeartRate > 0) {
                BorgPracticeService.preparationActivitiesHeartRate = new Integer(actualHeartRate);
            }
            BorgPracticeService.recordPrescriptionPractice(actionData, courseController2.getCurrentIndex(), stepCount);

        }
        BorgPracticeService.submitPracticeLog(this, actionListener, normalPrescription);
    }

    /**
     * 动作完成结束处理
     */
    private void onPracticeFinished() {
        isActionOver = true;
        clearHandlerMessages();
        stopPlayers();
        // The cache is cleared only in round 1 of a valid action.
        if (isActionValid() && courseController2.getCurrentRound() == 1) {
            actionListener.clearCache();
        }
    }
}
