/*
 * Runs a course session as a sequence of exercise actions. A ScheduleModulesControl tracks the
 * current module and repeat, and for each action this activity drives one VideoView and two
 * MediaPlayers: one for counting and prompt sounds, one for looping background music. Handler
 * messages carry the per-second tick, the action timeout, the rest countdown, the Borg
 * auto-advance countdown and the results of background requests. When an action ends, the user
 * rates effort on a Borg panel. The result is written into the converted practice data and saved
 * through BorgPracticeService, and the last action submits the whole record and shows the
 * evaluation list. Subclasses choose practice or healthcare mode, which selects the presenter, the
 * wording substituted for '#' in strings and the storage keys for failed submissions.
 */
package com.obnoro.kangxi.business.ui.courses.base;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.PracticeContract;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.model.courses.practice.BorgResult;
import com.obnoro.kangxi.business.model.courses.practice.Evaluation;
import com.obnoro.kangxi.business.model.courses.practice.EvaluationResult;
import com.obnoro.kangxi.business.model.courses.practice.IntensityVideo;
import com.obnoro.kangxi.business.model.courses.practice.IntensityVideoTest;
import com.obnoro.kangxi.business.model.courses.practice.NewAction;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeActionData;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserPracticeRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundPlayList;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;
import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
import com.obnoro.kangxi.business.ui.adapter.PracticeEvaluationAapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.PracticeVideoProgressBar;
import com.obnoro.kangxi.business.ui.courses.base.action.PlaylistBuilder;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.business.utils.TimeFormatUtils;
import com.obnoro.kangxi.business.utils.VoicePrompts;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;

/**
 * 课程基类
 */
public abstract class NewVideoBaseActivity extends BasicActivity {
    /**
     * Static and public, so the flag outlives this instance and can be read elsewhere. initData
     * resets it to false and showResult sets it to true.
     */
    public static boolean isPracticeCompleted;
    private static final String TAG = "NewVideoBaseActivity";
    /**
     * onResume checks these through checkPermissions. When the check returns false, onResume
     * returns before any media is resumed.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    /**
     * Replaced by a new set on every showPanel or hidePanel call. Only the latest animation is
     * referenced.
     */
    private AnimatorSet animatorSet;
    /**
     * Filled in findViews from the default display metrics. It serves as the off-screen x position
     * the info panel slides from and to.
     */
    private int screenWidth;
    private NewPracticePlanDetail planDetail;
    /**
     * Assigned only when a Borg result message arrives. The per-second tick and getSoundEndDelay
     * read it, so those paths need that message to have arrived first.
     */
    private NewPracticeActionData actionData;
    private int progressMax;
    /**
     * When true, Borg failure messages end the screen through exitPractice instead of showing a
     * toast and keeping the next button.
     */
    private boolean finishOnFail;
    /**
     * 动作是否处于播放中
     */
    private boolean mediaPlaying;
    /**
     * Set by markActionDone and cleared by saveActionResult, showResult and the request-result
     * messages. While it is true, markActionDone returns at once and cancelBorgCountdown does
     * nothing, so a second completion from a click and the auto countdown is ignored.
     */
    private boolean isBusy;
    private boolean isSubmitting;
    /**
     * Set once results are shown. After that the back key finishes directly instead of asking for
     * confirmation.
     */
    private boolean isSessionDone;
    /**
     * The rating chosen on the Borg panel: 11, 15 or 19 for the easy, normal and hard buttons.
     * startAction and showBorg reset it to 15, and saveActionResult stores it in the module
     * record.
     */
    private int borgValue;
    /**
     * 课程Presenter
     */
    private PracticeLogContract coursePresenter;
    /**
     * recordCallback sends records through coursePresenter in practice mode and through this
     * presenter otherwise.
     */
    private PracticeContract healthcarePresenter;
    /**
     * Index into actionData's intensity video lists, read by getSoundEndDelay.
     */
    private int actionIndex;
    /**
     * Seconds left in a rest period. The rest message decrements it once per second.
     */
    private int restCountdown;
    /**
     * Total length of a countdown-mode action. With remainingSeconds it drives the countdown text
     * and the progress fraction in the tick message.
     */
    private int totalSeconds;
    private int remainingSeconds;
    private VideoView videoView;
    /**
     * 已设置视频文件
     */
    private boolean videoReady;
    private ImageView coverImage;
    private LinearLayout resultLayout;
    private ImageView completeImage;
    private ImageView backImage;
    private LinearLayout evaluationHeader;
    /**
     * The single source for the current module, its repeat index, its timeout, its playlist and
     * the last-action and skip rules. The rest of the class reads it and only asks it to move with
     * moveToNext and advanceRepeat.
     */
    private ScheduleModulesControl playbackController;
    /**
     * Built from practiceResult in the runnable posted by initData. saveActionResult writes each
     * action's outcome into the module at the controller's current index.
     */
    private NewPracticeActionData practiceActionData;
    private NewPracticeResult practiceResult;
    /**
     * 开始训练动作时间
     */
    private Timestamp practiceStartTime;
    /**
     * The cue last started by playSoundCue. Its priority decides whether a newer cue may interrupt
     * it.
     */
    private SoundPlayList currentSound;
    private RecyclerView evaluationList;
    private boolean isBorgPending;
    /**
     * Seconds counted by the tick message for the current action. lastElapsedSeconds keeps the
     * previous value so a change can be detected.
     */
    private int elapsedSeconds;
    private int lastElapsedSeconds;
    /**
     * These prepared and started flags go through synchronized accessors. "Prepared" is set by
     * each player's prepared listener. "Started" makes sure that listener and resumeMedia start a
     * player only once between them.
     */
    private boolean isVideoPrepared;
    private boolean isVideoStarted;
    private boolean isSoundPrepared;
    private boolean isSoundStarted;
    private boolean isBgmPrepared;
    private boolean isBgmStarted;
    /**
     * 是否处于Borg自动跳转倒计时
     */
    private boolean isBorgCountingDown;
    /**
     * Seconds left before the Borg panel advances on its own. showBorg sets it to 10 when a rating
     * is required and to 3 otherwise.
     */
    private long borgCountdown;
    /**
     * isPaused follows the activity's onPause and onResume. isUserPaused follows the pause button.
     * onResume restarts media only when the user did not pause it.
     */
    private boolean isPaused;
    private boolean isUserPaused;
    /**
     * True while a back-key dialog is open. It keeps refreshActionUi, showBorg and onResume from
     * starting playback or the countdown behind the dialog.
     */
    private boolean isDialogShowing;
    private LinearLayout nextLayout;
    private ImageView nextImage;
    private TextView nextText;
    /**
     * Handed to the controller. When the controller reports a completed module, it calls showBorg
     * and moves the screen into the rating phase.
     */
    private ScheduleModulesControl.Listener borgCallback;
    private RelativeLayout videoLayout;
    private PracticeVideoProgressBar progressBar;
    private RelativeLayout actionInfoLayout;
    private TextView actionLabelText;
    private TextView actionTitleText;
    private LinearLayout mainPointLayout;
    private TextView mainPointText;
    private LinearLayout operationLayout;
    private ImageView operationIcon;
    private TextView operationText;
    private LinearLayout borgLayout;
    private RadioGroup borgRadioGroup;
    private TextView borgHintText;
    private Button nextButton;
    private LinearLayout restLayout;
    private TextView restTimeText;
    private LinearLayout groupInfoLayout;
    private TextView groupCurrentText;
    private TextView groupTotalText;
    private TextView groupCountdownText;
    /**
     * Flipped as soon as the slide animation starts, not when it ends, so a quick second tap
     * reverses the panel from its current state.
     */
    private boolean panelVisible = true;
    /**
     * 当前阶段 1 视频播放阶段；2 选择BORG阶段
     */
    private int phase = 1;
    /**
     * 当前视频进度（在暂停时保存）
     */
    private int lastVideoPosition = -1;
    /**
     * 当前语音进度（在暂停时保存）
     */
    private int lastSoundPosition = -1;
    /**
     * 当前背景音频的进度（在暂停时保存）
     */
    private int lastBgmPosition = -1;
    /**
     * Reset to true whenever a back-key dialog opens and set to false only when the user confirms
     * leaving. The dismiss listener clears isDialogShowing only while this is still true, so a
     * confirmed exit keeps the dialog flag set.
     */
    private boolean isExitConfirmed = true;
    private int playedCount = 0;
    private boolean assetsCopiedToSd = false;
    /**
     * Milliseconds between the server's practice date and the local clock, added to each action's
     * start time. It is 0 when no date is given or the date cannot be parsed.
     */
    private long timeOffset = 0L;
    /**
     * One debounced listener serves every clickable view. Cases that return finish the handling
     * themselves. Cases that break fall through to finishAction after the switch, which ends the
     * current action at once.
     */
    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                // [borg选择] 面板的交互操作
                case R.id.go_on_action_button:
                    // Stop the pending auto-advance first so its tick cannot also advance after
                    // this click does.
                    cancelBorgCountdown();
                    isBorgCountingDown = false;
                    borgLayout.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    // 完成动作标识
                    markActionDone();
                    // 继续下一个小节
                    advanceToNextAction();
                    return;
                case R.id.practice_back_img:
                    finish();
                    return;
                case R.id.practice_video_layout:
                    // Taps on the video area show or hide the info panel only while video plays.
                    // In the Borg phase they are ignored, so the panel that showBorg forces
                    // visible stays on screen.
                    if (!isVideoPhase()) {
                        return;
                    }
                    if (panelVisible) {
                        hidePanel();
                        return;
                    }
                    showPanel();
                    return;
                // The skip controls break to finishAction, which cancels the timeout and ends the
                // action as if it had completed.
                case R.id.video_next_iv:
                case R.id.video_next_tv:
                    break;
                case R.id.video_operation_iv:
                case R.id.video_operation_tv:
                    // While media plays, a timed action pauses. An untimed test action instead
                    // ends the test, but only once the controller's repeat index has moved past 0.
                    // Before that the tap is ignored.
                    if (mediaPlaying) {
                        if (!playbackController.isTimedStep()) {
                            // 测试动作：已有次数时结束动作
                            if (playbackController.getRepeatIndex() > 0) {
                                break;
                            }
                            return;
                        }
                        // 暂停界面
                        isUserPaused = true;
                        pauseMedia();
                        return;
                    }
                    // 继续动作
                    if (playbackController.isTimedStep()) {
                        operationIcon.setBackgroundResource(R.mipmap.practice_video_pause);
                        operationText.setText(R.string.practice_video_pause);
                        isUserPaused = false;
                        resumeMedia();
                        return;
                    }
                    return;
                default:
                    return;
            }
            finishAction();
        }
    };
    /**
     * startTime, pauseStartTime and pausedDuration let updateTimeoutAfterResume reschedule the
     * action timeout for only the time that has not yet elapsed while playing.
     */
    private long startTime = 0L;
    private long pauseStartTime = 0L;
    private long pausedDuration = 0L;
    /**
     * Created with the activity, reset and reused for each action, and released in onDestroy.
     */
    private MediaPlayer bgmPlayer = new MediaPlayer();
    /**
     * 语音播放器
     */
    private MediaPlayer soundPlayer = new MediaPlayer();
    private int soundIndex = 0;
    private int bgmIndex = 0;
    /**
     * Passed to BorgPracticeService when the record is submitted and reused by the retry dialog.
     * submitRecord picks the presenter by mode. The three prescription hooks do nothing here.
     */
    private RecordCallback recordCallback = new RecordCallback() {

        @Override
        public void submitRecord(
                UserPracticeRecordRegBody userPracticeRecordRegBody) {
            if (isPracticeMode()) {
                coursePresenter.submitUserRecord(userPracticeRecordRegBody);
                return;
            }
            healthcarePresenter.savePracticeRecord(userPracticeRecordRegBody);
        }

        @Override
        public void onPrescriptionSaved(
                PrescriptionRecordRegBody prescriptionRecordRegBody) {
        }

        @Override
        public void onGeneralEvaluation(
                PrescriptionRecordRegBody prescriptionRecordRegBody) {
        }

        @Override
        public void onPlanEvaluation(
                PrescriptionRecordRegBody prescriptionRecordRegBody) {
        }
    };
    /**
     * 保存当前动作的简介文字
     */
    private String actionIntro = "";
    /**
     * 保存上一次显示的actionId
     */
    private int lastActionId = 0;

    /**
     * The media flags are read and written through synchronized accessors because player callbacks
     * and UI code both touch them.
     */
    private synchronized boolean isVideoStarted() {
        return isVideoStarted;
    }

    private synchronized boolean isSoundPrepared() {
        return isSoundPrepared;
    }

    /**
     * Works only while the auto-advance countdown runs and no completion is in progress. It
     * removes the queued tick and drops the "(n)" suffix from the next button. The back key,
     * onPause and every rating change call it.
     */
    private void cancelBorgCountdown() {
        if (!isBusy && isBorgCountingDown) {
            // 取消borg的自动跳转
            if (getHandler().hasMessages(50001052)) {
                getHandler().removeMessages(50001052);
            }
            isBorgCountingDown = false;
            // 删掉自动跳转的倒计时提示
            nextButton.setText(R.string.action_borg_next);
        }
    }

    /**
     * 是否处于视频播放阶段
     */
    private boolean isVideoPhase() {
        return phase == 1;
    }

    /**
     * 动作类型为3或4时返回true
     */
    private boolean isTestMovement() {
        // Calling equals on the literals means a null movement type simply yields false.
        String movementType = planDetail.getMovementType();
        return "3".equals(movementType) || "4".equals(movementType);
    }

    /**
     * 设置当前动作的结果并暂存
     */
    private void saveActionResult() {
        // isBusy is cleared before the early return, so completion is unlocked even when nothing
        // is recorded. In practice mode, video-type modules and a negative index record nothing.
        isBusy = false;
        if ((playbackController.getCurrentIndex() < 0
                || playbackController.isVideoType())
                && isPracticeMode()) {
            return;
        }

        // The chosen Borg value is also handed to the controller before the module record is
        // filled in.
        playbackController.setRetries(borgValue);

        // A module with a fixed duration records that duration. Otherwise the controller's
        // measured practice duration is divided by 1000, so 45000 becomes 45.
        if (playbackController.getCurrentModule().getDuration() > 0) {
            // 动作耗时大于0，表示计时训练
            practiceActionData.getScheduleModules()
                    .get(playbackController.getCurrentIndex())
                    .setPracticeTime(playbackController.getCurrentModule().getDuration());
        } else {
            practiceActionData.getScheduleModules()
                    .get(playbackController.getCurrentIndex())
                    .setPracticeTime(playbackController.getPracticeDuration() / 1000);
        }
        // 更新次数
        if (playbackController.isTestAction()
                && playbackController.getCurrentModule().getDuration() <= 0) {
            practiceActionData.getScheduleModules()
                    .get(playbackController.getCurrentIndex())
                    .setIntensity(playbackController.getRepeatIndex() + 1);
        }

        // 动作开始时间
        practiceActionData.getScheduleModules()
                .get(playbackController.getCurrentIndex())
                .setPracticeDate(applyTimeOffset(practiceStartTime));
        practiceActionData.getScheduleModules()
                .get(playbackController.getCurrentIndex())
                .setTimes(playbackController.getTimes());

        practiceActionData.getScheduleModules()
                .get(playbackController.getCurrentIndex())
                .setBorgAsk(playbackController.getCurrentModule().getBorgAsk());
        practiceActionData.getScheduleModules()
                .get(playbackController.getCurrentIndex())
                .setBorgAnswerstr(borgValue);
        practiceActionData.getScheduleModules()
                .get(playbackController.getCurrentIndex())
                .setBorgPractice(playbackController.getCurrentModule().getBorgPractice());
        practiceActionData.getScheduleModules()
                .get(playbackController.getCurrentIndex())
                .setEffective(1);
        // The whole converted data set is persisted with the index of the module just filled. This
        // is why the index must still point at the finished action when this method runs.
        BorgPracticeService.saveMainPractice(practiceActionData,
                playbackController.getCurrentIndex(), 0);
    }

    /**
     * The pending timeout is removed first so it cannot end an action after the results appear.
     * The evaluation list returned by the submission then fills the result screen.
     */
    private void submitPracticeRecord() {
        cancelTimeoutMessage();
        showResult(BorgPracticeService.submitEvaluationReport(recordCallback,
                playbackController.getPracticeInfo(), playbackController.getActionId(), false, false));
    }

    /**
     * Every end of an action comes here, whether from video completion, cue completion, the
     * timeout or finishAction. The last action stops everything, saves and submits. Any other
     * action advances unless the controller reports it is waiting, in which case this call leaves
     * the action in place.
     */
    private void onActionEnded() {
        if (playbackController.isLastAction()) {
            // 停止所有播放
            stopAllMedia();
            // 保存动作结果
            saveActionResult();
            // 提交记录并显示评估结果
            submitPracticeRecord();
            return;
        }
        if (!playbackController.isWaiting()) {
            advanceToNextAction();
        }
    }

    /**
     * reset returns both players to their idle state, so playBgm and playSoundList can set a new
     * data source for the next action.
     */
    private void stopAllMedia() {
        videoView.stopPlayback();
        bgmPlayer.stop();
        bgmPlayer.reset();
        soundPlayer.stop();
        soundPlayer.reset();
    }

    /**
     * The order matters. Media stops first so no callback fires mid-switch, and the result is
     * saved before moveToNext because saveActionResult writes to the controller's current index.
     * Moving first would overwrite the next module's record.
     */
    private void advanceToNextAction() {
        stopAllMedia();
        saveActionResult();
        playbackController.moveToNext();
        startAction();
    }

    /**
     * 获取时间偏移量
     */
    private void computeTimeOffset() {
        // An empty date gives an offset of 0. Timestamp.valueOf throws on any text not in
        // yyyy-mm-dd hh:mm:ss form, and that also falls back to 0. A server date 30 seconds ahead
        // of the device gives +30000.
        if (practiceResult.getPracticeDate().equals("")) {
            timeOffset = 0;
            return;
        }
        new Timestamp(System.currentTimeMillis());
        try {
            Timestamp deliveryTime = Timestamp.valueOf(practiceResult
                    .getPracticeDate());
            timeOffset = deliveryTime.getTime() - System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            timeOffset = 0;
        }
    }

    /**
     * Each action starts in this order. The rating resets to normal and the start time is stamped.
     * The UI refresh sets mediaPlaying before the video, cue and music loaders run, because their
     * prepared callbacks start playback only when that flag is true.
     */
    private void startAction() {
        // 设置默认的BORG值（Normal状态）
        borgValue = 15;
        // 保存动作开始时间
        practiceStartTime = new Timestamp(System.currentTimeMillis());

        // 初始化界面
        refreshActionUi();

        // 准备动作视频
        loadActionVideo();

        // 播放计数音频
        playSoundCue();

        // 播放背景音频
        playBgm();

        // Non-video modules, and video modules with a timeout, get a timer. The timeout message
        // either moves to the next repeat or ends the action after getTimeoutDelay milliseconds.
        if (!playbackController.isVideoType() || playbackController.hasTimeout()) {
            resetTimer();
            getHandler().sendEmptyMessageDelayed(50001056, playbackController.getTimeoutDelay());
        }
    }

    /**
     * With no video info the method only logs, and the action relies on the sound or the timeout
     * to end.
     */
    private void loadActionVideo() {
        if (playbackController.getVideoInfo() == null) {
            AppLog.info(TAG, ">>>>  VideoInfo is null");
            return;
        }
        String videoPath = playbackController.getVideoInfo().getVideoPath();
        // An empty path shows the cover and ends the action once startAction returns, unless a
        // timeout with counted sound will end it later.
        if (videoPath.length() == 0) {
            showCoverImage();
            if (!playbackController.hasTimeout() || !playbackController.isSoundCounted()) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        finishAction();
                    }
                });
            }
            return;
        }
        // A path that is set but missing on disk is treated as damaged. The user sees a
        // mode-specific toast and the screen closes.
        if (!new File(videoPath).exists() || StringUtils.isEmpty(videoPath)) {
            showToast(getPlaceholderText(R.string.video_damage, isPracticeMode()), Toast.LENGTH_SHORT, null);
            AppLog.error(TAG, "\u89c6\u9891\u6587\u4ef6\u635f\u574f");
            finish();
            return;
        }
        // The prepared and started flags are cleared before setVideoPath, so the listener below
        // and resumeMedia see a fresh video that has not started.
        videoReady = true;
        setVideoPrepared(false);
        setVideoStarted(false);
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback after a seek, whether a loop restart or a resume from a saved position,
                // relies on this listener calling start once the seek finishes.
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        mp.start();
                    }
                });
                if (isVideoPhase()) {
                    operationLayout.setVisibility(View.VISIBLE);
                }
                setVideoPrepared(true);
                // Autostart happens only while media should play and the video has not already
                // been started. Otherwise resumeMedia starts it later from the prepared flag.
                if (mediaPlaying && !isVideoStarted() && videoReady) {
                    setVideoStarted(true);
                    hideCoverImage();
                    videoView.start();
                }
            }
        });
        // Completions are ignored while paused. A looping video seeks to 0 and the seek listener
        // restarts it. A non-looping video ends the action only when sound is not the counter,
        // because counted actions end from the cue's own completion.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mediaPlaying && videoReady) {
                    // 循环视频从头播放
                    if (playbackController.getVideoInfo().isLoop()) {
                        mp.seekTo(0);
                        return;
                    }
                    if (!playbackController.isSoundCounted()) {
                        onActionEnded();
                    }
                }
            }
        });
    }

    /**
     * 显示跳过本动作的小面板
     */
    private void showNextPanel() {
        nextLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏跳过本动作的面板
     */
    private void hideNextPanel() {
        nextLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化界面
     */
    private void refreshActionUi() {
        // 设置当前的阶段是播放视频的阶段
        setPhase(1);
        soundIndex = 0;
        bgmIndex = 0;

        // 加载动作封面图片
        if (!StringUtils.isEmpty(planDetail.getCoverImage())) {
            Picasso.with(getApplicationContext())
                    .load(planDetail.getCoverImage())
                    .error(R.mipmap.video_default_image)
                    .into(coverImage);
        }

        // Test actions get their own label so the user can tell a test from ordinary practice.
        if (playbackController.isTestAction()) {
            actionLabelText.setText(R.string.action_now_test_label);
        } else {
            actionLabelText.setText(R.string.action_now_label);
        }

        // 动作信息模块标题
        actionTitleText.setText(playbackController.getCurrentModule().getActionstr());
        // 重置播放进度
        lastVideoPosition = -1;
        lastSoundPosition = -1;
        lastBgmPosition = -1;
        setVideoPrepared(false);
        setVideoStarted(false);

        // When the app is in the background or a dialog is open, media stays stopped. The loaders'
        // prepared callbacks then skip autostart, and resumeMedia starts everything later.
        if (!isPaused && !isDialogShowing) {
            mediaPlaying = true;
        } else {
            mediaPlaying = false;
        }

        // 显示跳过本动作
        if (playbackController.canSkip()) {
            showNextPanel();
        } else {
            hideNextPanel();
        }

        // 可暂停的动作显示暂停/开始；否则设定为“结束测试”
        if (playbackController.isTimedStep()) {
            if (!isPaused && !isDialogShowing) {
                operationIcon.setBackgroundResource(R.mipmap.practice_video_pause);
                operationText.setText(R.string.practice_video_pause);
            } else {
                AppLog.info(TAG, "onPaused initUI mVideoOperationIv");
                operationIcon.setBackgroundResource(R.mipmap.practice_video_start);
                operationText.setText(R.string.practice_video_start);
            }
        } else {
            operationIcon.setBackgroundResource(R.mipmap.practice_video_test_finish);
            operationText.setText(R.string.practice_video_finish_test);
        }

        // 更新动作简介
        if (!updateActionIntro(mainPointText)) {
            mainPointLayout.setVisibility(View.INVISIBLE);
        } else {
            mainPointLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideCoverImage() {
        coverImage.setVisibility(View.GONE);
    }

    private void showCoverImage() {
        coverImage.setVisibility(View.VISIBLE);
    }

    /**
     * 播放背景音乐，播放完成后从头循环
     */
    private void playBgm() {
        setBgmPrepared(false);
        setBgmStarted(false);
        bgmPlayer.reset();

        if (playbackController.getPlaylist() == null) {
            return;
        }
        final String bgmPath = playbackController.getPlaylist().getBgmPath();
        // 无背景音乐，直接返回
        if (bgmPath.length() == 0) {
            return;
        }
        try {
            if (bgmPath.startsWith(StoragePathUtils
                    .getAudioDir(getApplicationContext()))) {
                bgmPlayer.setDataSource(bgmPath);
            } else {
                // 如果是asset文件则使用AssetFileDescriptor播放
                AssetFileDescriptor afd = getAssets().openFd(bgmPath);
                bgmPlayer.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
            }
            // Preparation runs asynchronously. Music starts in the prepared callback only if the
            // action is still playing, and each completion seeks to 0 so the seek listener
            // restarts it in a loop.
            bgmPlayer.prepareAsync();
            bgmPlayer
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // 背景音乐就绪
                            setBgmPrepared(true);
                            if (mediaPlaying && !isBgmStarted()) {
                                setBgmStarted(true);
                                mp.start();
                            }
                        }
                    });
            bgmPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (mediaPlaying) {
                                mp.seekTo(0);
                            }
                        }
                    });

            bgmPlayer
                    .setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            mp.start();
                        }
                    });
        } catch (Exception err) {
            AppLog.warn(TAG, "playBgSound", err);
        }
    }

    /**
     * 播放当前次数对应的提示音
     * <p/>
     * 正在播放优先级不低于新提示音的音效时不打断；否则停止上一个音效，按照新的音效的路径播放
     */
    private void playSoundCue() {
        // Cues are looked up by the controller's repeat index. When both the old and new cue exist
        // and the old one's priority is at least the new one's while it still plays, the new cue
        // is dropped. With old priority 2 and new 1, the new cue is skipped. With old 1 and new 2,
        // the old one is stopped and replaced.
        PlaylistBuilder currentPlaylist = playbackController.getPlaylist();

        if (currentPlaylist == null) {
            return;
        }

        HashMap<Integer, SoundPlayList> playlist = currentPlaylist.getSoundMap();
        if (playlist != null && playlist.size() > 0) {
            SoundPlayList newSound = playlist.get(playbackController.getRepeatIndex());

            if (currentSound != null && newSound != null) {
                if (currentSound.getPriority() >= newSound.getPriority()) {
                    if (soundPlayer.isPlaying()) {
                        playlist.remove(newSound);
                        return;
                    }
                } else {
                    // 切换提示音
                    soundPlayer.stop();
                    soundPlayer.reset();
                }
            }
            // If the old cue has finished, or either cue is missing, the new cue plays without any
            // priority check.
            currentSound = newSound;
            if (newSound != null && newSound.getSoundPath() != null) {
                playSoundList(newSound.getSoundPath(), null);
            }
        }
    }

    /**
     * Loads the string and replaces every '#' with the practice or healthcare name, so one
     * resource serves both modes.
     */
    private String getPlaceholderText(int resId, boolean isPractice) {
        String text = getResources().getString(resId);
        if (text == null) {
            return "";
        }
        String replaceStr = isPractice ? getResources().getString(
                R.string.practice_name) : getResources().getString(
                R.string.healthcare_name);
        return new String(text.replaceAll("#", replaceStr));
    }

    /**
     * 加上服务器时间的偏移
     */
    private Timestamp applyTimeOffset(Timestamp currentTimestamp) {
        // A zero offset returns the same Timestamp object. Otherwise a new one is built with the
        // offset added.
        if (timeOffset == 0) {
            return currentTimestamp;
        }
        return new Timestamp(
                currentTimestamp.getTime() + timeOffset);
    }

    private void setPhase(int phase) {
        this.phase = phase;
    }

    /**
     * 根据替换标记替换当前的文本信息
     */
    private void replacePlaceholder(TextView textView, boolean isPractice) {
        if (textView == null) {
            return;
        }

        String replaceStr = isPractice ? getResources().getString(
                R.string.practice_name) : getResources().getString(
                R.string.healthcare_name);
        String tmp = textView.getText().toString();
        textView.setText(new String(tmp.replaceAll("#", replaceStr)));
    }

    /**
     * 重新提交训练记录
     *
     * @param record         重试记录
     * @param isNetworkError 是否为网络错误
     */
    private void showRetryDialog(final UserPracticeRecordRegBody record, boolean isNetworkError) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.hint);
        builder.setMessage(getPlaceholderText(R.string.retry_evaluation_msg, isPracticeMode()));
        if (isNetworkError) {
            builder.setMessage(getPlaceholderText(R.string.retry_netwrk_msg, isPracticeMode()));
        }

        builder.setPositiveButton(R.string.retry_again_submit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recordCallback.submitRecord(record);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(
                getPlaceholderText(R.string.video_over, isPracticeMode()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 放弃提交，清除暂存的记录
                        if (isPracticeMode()) {
                            StorageManager.getInstance().getStorage(NewVideoBaseActivity.this).put("course_practice_evaluation_result_" + CommonUtils.getUserInfo().getId(), null);
                        } else {
                            StorageManager.getInstance().getStorage(NewVideoBaseActivity.this).put("course_healthcare_evaluation_result_" + CommonUtils.getUserInfo().getId(), null);
                        }
                        dialog.dismiss();
                    }
                });
        builder.build().show();
    }

    /**
     * Plays one prompt to the end, whether or not media is playing, unlike the counting cues.
     * Because it resets the shared player, any cue in progress stops. Setup failures call the
     * callback with a null player, so callbacks must accept null.
     */
    private void playSoundEffect(String soundPath, final SoundCompletionCallback callback) {
        try {
            setSoundPrepared(false);
            setSoundStarted(false);
            soundPlayer.reset();

            if (soundPath.startsWith(StoragePathUtils.getAudioDir(getApplicationContext()))) {
                soundPlayer.setDataSource(soundPath);
            } else {
                // 如果是asset文件则使用AssetFileDescriptor播放
                AssetFileDescriptor afd = getAssets().openFd(soundPath);
                soundPlayer.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
            }
            soundPlayer.prepareAsync();
            soundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    setSoundPrepared(true);
                    if (!isSoundStarted()) {
                        setSoundStarted(true);
                        soundPlayer.start();
                    }
                }
            });
            soundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (callback != null) {
                        callback.onSoundCompleted(mp);
                    }
                }
            });
        } catch (Exception err) {
            AppLog.warn(TAG, "playNotPlayingSound", err);

            if (callback != null) {
                callback.onSoundCompleted(null);
            }
        }
    }

    /**
     * 显示评估
     *
     * @param evaluations
     */
    private void showResult(List<Evaluation> evaluations) {
        // The session is marked done before anything else, so the back key now just finishes. The
        // prompt differs for test movements, and its completion callbacks do nothing.
        isBusy = false;
        isSessionDone = true;
        isPracticeCompleted = true;

        String sound;
        SoundCompletionCallback onComplete;
        if (isTestMovement()) {
            sound = VoicePrompts.getWellDoneHealthcareVoice();
            onComplete = new SoundCompletionCallback() {
                @Override
                public void onSoundCompleted(MediaPlayer mp) {
                }
            };
        } else {
            sound = VoicePrompts.getInsertVoice();
            onComplete = new SoundCompletionCallback() {
                @Override
                public void onSoundCompleted(MediaPlayer mp) {
                }
            };
        }
        playSoundEffect(sound, onComplete);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) completeImage.getLayoutParams();

        // Both headings may contain '#', so they are given the mode's name before the result
        // layout is shown.
        replacePlaceholder((TextView) resultLayout.findViewById(R.id.result_title), isPracticeMode());
        replacePlaceholder((TextView) evaluationHeader.findViewById(R.id.tv_action_type), isPracticeMode());
        // 有评估则显示评估，否则只显示完成图标
        if (evaluations != null && evaluations.size() > 0) {
            params.setMargins(params.leftMargin, getResources().getDimensionPixelSize(R.dimen.practice_complete_img_margin_top),
                    params.rightMargin, params.bottomMargin);
            PracticeEvaluationAapter evaluationAapter = new PracticeEvaluationAapter(getApplicationContext());
            evaluationAapter.setEvaluations(evaluations);
            evaluationList.setAdapter(evaluationAapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            evaluationList.setLayoutManager(layoutManager);
            evaluationList.setHasFixedSize(true);
            evaluationHeader.setVisibility(View.VISIBLE);
            evaluationList.setVisibility(View.VISIBLE);
        } else {
            params.setMargins(params.leftMargin, getResources().getDimensionPixelSize(R.dimen.no_eval_practice_complete_img_margin_top),
                    params.rightMargin, params.bottomMargin);
        }

        resultLayout.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.VISIBLE);
    }

    /**
     * Plays the first path in the list and consumes the list as it goes, shortening it in place.
     * Paths outside both the audio directory and the storage root come from assets. Missing local
     * files are skipped. For [a, b, c] with b missing, a plays, b is removed unplayed, then c
     * plays. The chain stops when the list is empty.
     */
    private void playSoundList(final List<String> soundList, final SoundCompletionCallback callback) {
        setSoundPrepared(false);
        setSoundStarted(false);
        // The flags are cleared before the empty-list returns, so resumeMedia does not try to
        // start a player that has nothing loaded.
        if (soundList == null) {
            return;
        }
        if (soundList.size() == 0) {
            return;
        }
        String soundPath = soundList.get(0);

        try {
            soundPlayer.reset();
            if (!soundPath.startsWith(StoragePathUtils.getAudioDir(getApplicationContext())) &&
                    !soundPath.startsWith(StoragePathUtils.getStorageRoot(getApplicationContext()))) {
                // 如果是asset文件则使用AssetFileDescriptor播放
                AssetFileDescriptor afd = getAssets().openFd(soundPath);
                soundPlayer.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
            } else {
                if (!new File(soundPath).exists() || StringUtils.isEmpty(soundPath)) {
                    // 文件不存在，直接跳过
                    soundList.remove(0);
                    playSoundList(soundList, callback);
                    return;
                }
                soundPlayer.setDataSource(soundPath);
            }
            soundPlayer.prepareAsync();
            soundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    setSoundPrepared(true);
                    // Autostart happens only while the action is playing. A cue prepared during a
                    // pause waits for resumeMedia to start it.
                    if (mediaPlaying && !isSoundStarted()) {
                        setSoundStarted(true);
                        soundPlayer.start();
                    }
                }
            });
            soundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When sound is the counter, the first finished clip ends the action.
                    // Otherwise the finished head is removed and the next path plays.
                    if (playbackController.isSoundCounted()) {
                        onActionEnded();
                    } else {
                        if (soundList != null && soundList.size() > 0) {
                            soundList.remove(0);
                        }
                        playSoundList(soundList, callback);
                    }
                }
            });

            soundPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    mp.start();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            AppLog.warn(TAG, "playCountSoundList", e);
            soundList.remove(0);
            playSoundList(soundList, callback);
        }
    }

    /**
     * Ends the screen by calling finish.
     */
    private void exitPractice(boolean isClearEvaluations, boolean isBorgNetWrong) {
        finish();
    }

    /**
     * 显示简介，如果有的话
     */
    private boolean updateActionIntro(TextView tvMainPoint) {
        boolean isIntro = false;
        // 如果还是原来的动作，则不更新数据
        if (lastActionId == playbackController.getActionId()) {
            return actionIntro.length() > 0;
        }
        for (NewAction action : planDetail.getActions()) {
            if (action.getActionid() == playbackController.getActionId()) {
                actionIntro = action.getIntro();
                if (!StringUtils.isEmpty(actionIntro)) {
                    tvMainPoint.setText(actionIntro);
                    isIntro = true;
                }
                break;
            }
        }
        lastActionId = playbackController.getActionId();
        return isIntro;
    }

    private synchronized void setVideoPrepared(boolean prepared) {
        this.isVideoPrepared = prepared;
    }

    private synchronized void setVideoStarted(boolean started) {
        this.isVideoStarted = started;
    }

    private synchronized void setSoundPrepared(boolean prepared) {
        this.isSoundPrepared = prepared;
    }

    /**
     * 取消动作结束的倒计时
     */
    private void cancelTimeoutMessage() {
        if (getHandler() != null && getHandler().hasMessages(50001056)) {
            getHandler().removeMessages(50001056);
        }
    }

    /**
     * 强行结束当前的动作
     */
    private void finishAction() {
        cancelTimeoutMessage();
        onActionEnded();
    }

    /**
     * Fades the info panel in and slides it in from the right edge over 500 ms. With a 1080 px
     * screen and a 400 px panel, x goes from 1080 to 680.
     */
    private void showPanel() {
        ValueAnimator alphaAnim = ObjectAnimator.ofFloat(actionInfoLayout, "alpha", 0f, 1f);
        alphaAnim.setDuration(500);
        alphaAnim.setInterpolator(new AccelerateInterpolator());
        // 从屏幕右侧移入
        ValueAnimator xAnim = ObjectAnimator.ofFloat(actionInfoLayout, "x", screenWidth, screenWidth - actionInfoLayout.getWidth());
        xAnim.setDuration(500);
        xAnim.setInterpolator(new DecelerateInterpolator());
        animatorSet = new AnimatorSet();
        animatorSet.play(alphaAnim).with(xAnim);
        animatorSet.start();
        panelVisible = true;
    }

    /**
     * The reverse of showPanel. It slides the panel back to x = screenWidth while fading it out
     * over 500 ms.
     */
    private void hidePanel() {
        ValueAnimator alphaAnim = ObjectAnimator.ofFloat(actionInfoLayout, "alpha", 1f, 0f);
        alphaAnim.setDuration(500);
        alphaAnim.setInterpolator(new AccelerateInterpolator());
        ValueAnimator xAnim = ObjectAnimator.ofFloat(actionInfoLayout, "x", screenWidth - actionInfoLayout.getWidth(), screenWidth);
        xAnim.setDuration(500);
        xAnim.setInterpolator(new DecelerateInterpolator());
        animatorSet = new AnimatorSet();
        animatorSet.play(xAnim).with(alphaAnim);
        animatorSet.start();
        panelVisible = false;
    }

    /**
     * Only end-sound mode 1 with a non-empty end sound gives a delay, which is the sound's length
     * rounded up to whole seconds: 2.3 becomes 3. Every other case gives 0. The test flag picks
     * which intensity list is read at actionIndex.
     */
    private int getSoundEndDelay() {
        int mode = actionData.getSoundEndMode();
        String sound;
        double duration;

        if (actionData.getIsTest() == 1) {
            sound = ((IntensityVideoTest) actionData.getIntensityVideoTest().get(actionIndex)).getSoundEnd();
            duration = ((IntensityVideoTest) actionData.getIntensityVideoTest().get(actionIndex)).getSoundEndTime();
        } else {
            sound = ((IntensityVideo) actionData.getIntensityVideo().get(actionIndex)).getSoundEnd();
            duration = ((IntensityVideo) actionData.getIntensityVideo().get(actionIndex)).getSoundEndTime();
        }

        if (mode == 1) {
            if (StringUtils.isEmpty(sound)) {
                return 0;
            }
            // 结束音时长向上取整
            return (int) Math.ceil(duration);
        }
        return 0;
    }

    /**
     * Switches to the rating phase. Playback flags go off, and the tick message is removed so the
     * countdown stops. The video and music listeners are detached, so a late prepared or completed
     * event cannot restart media or end the action again.
     */
    private void showBorg() {
        AppLog.debug(TAG, "showBorg");
        setPhase(2);

        mediaPlaying = false;

        if (!isTestMovement()) {
            // The rating prompt is not played for test movements. When it finishes, its callback
            // stops the player and detaches its listeners so the prompt cannot trigger cue logic.
            playSoundEffect(VoicePrompts.getHintChoiceBorgVoice(), new SoundCompletionCallback() {
                @Override
                public void onSoundCompleted(MediaPlayer mp) {
                    if (mp != null && mp.isPlaying()) {
                        mp.stop();
                    }
                    soundPlayer.setOnPreparedListener(null);
                    soundPlayer.setOnCompletionListener(null);
                }
            });
        }

        isBorgPending = false;
        if (getHandler() != null && getHandler().hasMessages(50001051)) {
            getHandler().removeMessages(50001051);
        }

        videoView.setOnPreparedListener(null);
        videoView.setOnCompletionListener(null);
        bgmPlayer.setOnPreparedListener(null);
        bgmPlayer.setOnCompletionListener(null);
        // 最后一个动作停止播放，否则只是暂停
        if (playbackController.isLastAction()) {
            videoView.stopPlayback();
            soundPlayer.stop();
            bgmPlayer.stop();
        } else {
            videoView.pause();
            bgmPlayer.pause();
        }

        if (!panelVisible) {
            showPanel();
        }

        groupInfoLayout.setVisibility(View.GONE);
        operationLayout.setVisibility(View.GONE);

        // The rating choices appear only when the module requires a rating, and they then replace
        // the intro panel. Otherwise only the next button is shown.
        if (playbackController.isBorgRequired()) {
            mainPointLayout.setVisibility(View.GONE);
            borgLayout.setVisibility(View.VISIBLE);
        }

        showCoverImage();

        // 默认选中Normal
        borgValue = 15;
        // Any listener callback from this check runs before isBorgCountingDown is set below, so it
        // cannot cancel the new countdown.
        borgRadioGroup.check(R.id.borg_normal_radio_button);
        if (!isPracticeMode()) {
            borgHintText.setVisibility(View.GONE);
        }
        // With a required rating, the button first reads "(10)". The countdown message then lowers
        // it each second and advances at 0. In the background or behind a dialog no countdown
        // starts, and the user must press next.
        if (!isPaused && !isDialogShowing) {
            // 倒数后自动进入下一动作
            borgCountdown = playbackController.isBorgRequired() ? 10L : 3L;
            nextButton.setText(getString(R.string.action_borg_next) + "(" + borgCountdown + ")");
            nextButton.setVisibility(View.VISIBLE);

            isBorgCountingDown = true;
            getHandler().sendEmptyMessageDelayed(50001052, 1000L);
            return;
        }
        // 暂停状态不倒数
        isBorgCountingDown = false;
        nextButton.setText(R.string.action_borg_next);
        nextButton.setVisibility(View.VISIBLE);
    }

    /**
     * 完成动作
     */
    private void markActionDone() {
        if (isBusy) {
            return;
        }
        isBusy = true;
        isBorgCountingDown = false;
    }

    /**
     * 恢复视频播放
     */
    private void resumeMedia() {
        updateTimeoutAfterResume();
        if (mediaPlaying) {
            hideCoverImage();
            return;
        }
        mediaPlaying = true;
        AppLog.debug(TAG, "reStartMedia");
        if (playbackController.isTimedStep()) {
            operationIcon.setBackgroundResource(R.mipmap.practice_video_pause);
            operationText.setText(R.string.practice_video_pause);
        } else {
            operationIcon.setBackgroundResource(R.mipmap.practice_video_test_finish);
            operationText.setText(R.string.practice_video_finish_test);
        }

        // 播放视频
        if (lastVideoPosition != -1) {
            AppLog.debug(TAG, ">>>> reStartMedia mVideoView reStart "
                    + lastVideoPosition);

            // 恢复视频进度
            videoView.seekTo(lastVideoPosition);
            hideCoverImage();
        } else if (isVideoPrepared() && (!isVideoStarted() || isVideoStarted() && lastVideoPosition == -1)) {
            setVideoStarted(true);
            AppLog.debug(TAG, ">>>> reStartMedia mVideoView start");
            videoView.start();
            hideCoverImage();
        }

        // 播放语音计数
        if (lastSoundPosition != -1) {
            AppLog.debug(TAG, ">>>> reStartMedia mSoundCountPlayer reStart "
                    + lastSoundPosition);
            soundPlayer.seekTo(lastSoundPosition);
        } else if (isSoundPrepared() && (!isSoundStarted() || isSoundStarted() && lastSoundPosition == -1)) {
            setSoundStarted(true);
            AppLog.debug(TAG, ">>>> reStartMedia mSoundCountPlayer start");
            soundPlayer.start();
        }

        // 播放背景音乐
        if (lastBgmPosition != -1) {
            AppLog.debug(TAG, ">>>> reStartMedia mBGMPlayer reStart "
                    + lastBgmPosition);
            bgmPlayer.seekTo(lastBgmPosition);
            return;
        }
        if (isBgmPrepared() && (!isBgmStarted() || lastBgmPosition == -1 && isBgmStarted())) {
            setBgmStarted(true);
            AppLog.debug(TAG, ">>>> reStartMedia mBGMPlayer start");
            bgmPlayer.start();
        }
    }

    /**
     * Restarts the timeout clock for a new action or repeat and clears the pause time collected so
     * far.
     */
    private void resetTimer() {
        pausedDuration = 0;
        startTime = System.currentTimeMillis();
    }

    private void markPauseStart() {
        pauseStartTime = System.currentTimeMillis();
    }

    /**
     * Sends the timeout again with the time that was still left. For a 10000 ms delay started at
     * t=0, paused at 4000 and resumed at 7000, pausedDuration is 3000, so 4000 ms have been used
     * and the message is sent after 6000. Math.abs turns an overrun into a positive delay: 6000 ms
     * used against 5000 gives 1000.
     */
    private void updateTimeoutAfterResume() {
        // 更新动作超时时间
        if (playbackController.hasTimeout()) {
            long now = System.currentTimeMillis();
            pausedDuration += now - pauseStartTime;

            // 重新计算超时时长
            if (getHandler() != null) {
                getHandler().sendEmptyMessageDelayed(50001056,
                        Math.abs(playbackController.getTimeoutDelay() - (now - startTime - pausedDuration)));
            }
        }
    }

    /**
     * 暂停播放
     */
    private void pauseMedia() {
        markPauseStart();

        cancelTimeoutMessage();

        if (!mediaPlaying) {
            return;
        }
        AppLog.info(TAG, "pauseMedia");
        operationIcon.setBackgroundResource(R.mipmap.practice_video_start);
        operationText.setText(R.string.practice_video_start);
        mediaPlaying = false;

        // 暂停视频
        if (videoView.isPlaying()) {
            lastVideoPosition = videoView.getCurrentPosition();
            videoView.pause();
            AppLog.debug(TAG, ">>>> pauseMedia mVideoView mCurrentPosition:"
                    + lastVideoPosition);
        } else {
            lastVideoPosition = -1;
        }
        // 暂停语音计次
        if (soundPlayer.isPlaying()) {
            lastSoundPosition = soundPlayer.getCurrentPosition();
            soundPlayer.pause();
            AppLog.debug(TAG,
                    ">>>> pauseMedia mSoundCountPlayer mCurrentPosition:"
                            + lastSoundPosition);
        } else {
            lastSoundPosition = -1;
        }
        // 暂停背景音乐
        if (bgmPlayer.isPlaying()) {
            lastBgmPosition = bgmPlayer.getCurrentPosition();
            bgmPlayer.pause();
            AppLog.debug(TAG, ">>>> pauseMedia mBGMPlayer mCurrentPosition:"
                    + lastBgmPosition);
        } else {
            lastBgmPosition = -1;
        }
        showCoverImage();
    }

    private synchronized boolean isVideoPrepared() {
        return isVideoPrepared;
    }

    @Override
    protected void initData() {
        assetsCopiedToSd = StorageManager.getInstance().getStorage().getBoolean("assets_copy_to_sd");
        isPracticeCompleted = false;
        setPhase(1);
        planDetail = getIntent().getParcelableExtra("intent_practice_plan_detail");
        practiceResult = getIntent().getParcelableExtra("intent_practice_result");
        if (practiceResult == null) {
            practiceResult = new NewPracticeResult(
                    (NewPracticeResult) StorageManager.getInstance().getStorage()
                            .get("intent_practice_result"));
        }
        // 解析动作基本数据，便于后续多处使用
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                practiceActionData = practiceResult.convert();
                BorgPracticeService.initPractice(practiceResult, planDetail);
                computeTimeOffset();
            }
        });

        // A null or empty practiceResult finishes and returns before the controller is built or
        // the first action starts. The null test also comes after practiceResult
        // has been dereferenced inside the posted runnable's setup path.
        if (practiceResult == null || practiceResult.getScheduleModules().size() == 0) {
            AppLog.debug(TAG, "\u8bfe\u7a0b practiceResult \u65e0\u6570\u636e\u6216\u8005\u83b7\u53d6\u5931\u8d25");
            finish();
            return;
        }

        // Every module completion the controller reports goes through this listener into showBorg.
        borgCallback = new ScheduleModulesControl.Listener() {
            @Override
            public void onComplete() {
                showBorg();
            }
        };
        playbackController = new ScheduleModulesControl(this, practiceResult.getScheduleModules(), practiceResult.getActionLevels(), practiceResult.getPracticeLevels(), practiceResult.getVoiceLibrarys(), borgCallback);

        // Starts the first action. Each later action starts from advanceToNextAction.
        startAction();
    }

    /**
     * The single handler for timers and background results. Codes that share a case share their
     * handling. Cases that return skip the trailing work of the switch.
     */
    @Override
    protected void handleStateMessage(Message msg) {
        switch (msg.what) {
            // Rest countdown. From 3, the display shows 2, then 1 together with the rest-end
            // prompt, and at 0 the rest layout is hidden and no further tick is sent.
            case 50001040:
                // 休息倒计时
                restCountdown--;
                if (restCountdown == 0) {
                    restLayout.setVisibility(View.GONE);
                    return;
                }
                if (restCountdown == 1) {
                    playSoundEffect(VoicePrompts.getHintRestEnd(), null);
                }
                restTimeText.setText(String.valueOf(restCountdown)
                        + getResources().getString(R.string.second_unit));
                getHandler().sendEmptyMessageDelayed(50001040, 1000L);
                break;
            case 50001023:
            case 50001035:
                // The condition groups as (not a test and no intensity videos) or (a test and no
                // test videos). Either case means the server gave no playable video, and the
                // screen closes. A null result, or finishOnFail, only clears isBusy.
                if (msg.obj != null && !finishOnFail) {
                    actionData = ((BorgResult) msg.obj).convert();
                    if (actionData.getIsTest() != 1
                            && (actionData.getIntensityVideo() == null || actionData.getIntensityVideo().size() == 0)
                            || actionData.getIsTest() == 1
                            && (actionData.getIntensityVideoTest() == null || actionData.getIntensityVideoTest().size() == 0)) {
                        showToast(R.string.exercise_exception, Toast.LENGTH_LONG, null);
                        AppLog.error(TAG, "\u670d\u52a1\u5668\u672a\u5339\u914d\u5230\u52a8\u4f5c\u89c6\u9891");
                        finish();
                        return;
                    }
                }
                isBusy = false;
                break;
            // A Borg request failed. Unless the screen ends on failure, the next button gets its
            // plain label back so the user can try again.
            case 50001024:
            case 50001036:
                isBusy = false;
                if (finishOnFail) {
                    exitPractice(true, false);
                    return;
                }
                nextButton.setText(R.string.action_borg_next);
                showToast(R.string.borg_fail, Toast.LENGTH_SHORT, null);
                break;
            // Network failure of the same requests. The next button is shown again, with a
            // network-specific toast.
            case 50001045:
            case 50001048:
                isBusy = false;
                if (finishOnFail) {
                    exitPractice(true, true);
                    return;
                }
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.action_borg_next);
                showToast(R.string.borg_network_fail, Toast.LENGTH_SHORT, null);
                break;
            case 50001025:
                if (msg.obj != null) {
                    ((EvaluationResult) msg.obj).getEvaluations();
                }
                break;
            // After the record submission returns, both busy flags are cleared and the screen
            // exits. The network-error variant differs only in its exitPractice flags.
            case 50001026:
                isBusy = false;
                isSubmitting = false;
                exitPractice(false, false);
                break;
            case 50001046:
                isBusy = false;
                isSubmitting = false;
                exitPractice(false, true);
                break;
            // The per-second tick. For action type 2 it moves the test progress and reschedules
            // only while the video phase is playing. Otherwise it counts down from totalSeconds:
            // with a total of 60, after 15 ticks it shows 00:45-style clock text and 25% progress.
            // The tick is not rescheduled while paused, and it hands over to showBorg once no time
            // is left.
            case 50001051: {
                lastElapsedSeconds = elapsedSeconds;
                elapsedSeconds++;

                if (actionData.getType() == 2) {
                    if (isVideoPhase() && mediaPlaying) {
                        if (isTestMovement()) {
                            progressBar.setProgressAnimated(progressMax, elapsedSeconds * 1.0F / playedCount, 0L, true);
                        }
                        getHandler().sendEmptyMessageDelayed(50001051, 1000L);
                        if (lastElapsedSeconds != elapsedSeconds && actionData.getSoundEndMode() == 1
                                && playedCount >= getSoundEndDelay() * 4) {
                            int leftCount = playedCount - elapsedSeconds;
                            getSoundEndDelay();
                            return;
                        }
                    }
                    return;
                }
                // 倒计时模式
                remainingSeconds = totalSeconds - elapsedSeconds;
                if (remainingSeconds > 0 && mediaPlaying) {
                    groupCountdownText.setText(TimeFormatUtils.formatClock(remainingSeconds));

                    // 设置剩余时长
                    progressBar.setProgressAnimated(progressMax, (totalSeconds - remainingSeconds) * 1.0F / totalSeconds,
                            0L, true);
                    getHandler().sendEmptyMessageDelayed(50001051, 1000L);

                    if (lastElapsedSeconds != elapsedSeconds) {
                        if (actionData.getSoundEndMode() == 1 && playedCount >= getSoundEndDelay() * 4
                                && remainingSeconds <= getSoundEndDelay()) {
                            return;
                        }
                        if (actionData.getSoundEndMode() == 2
                                && playedCount >= VoicePrompts.getCountdownVoices().size() * 4) {
                            int leftCount = remainingSeconds;
                            VoicePrompts.getCountdownVoices().size();
                            return;
                        }
                    }
                    return;
                }
                if (remainingSeconds <= 0) {
                    showBorg();
                }
                break;
            }
            // The Borg auto-advance tick. The count drops first, and a cancelled countdown only
            // restores the label. From 3, the labels read (2) and (1), and the third tick advances
            // exactly as the next button would.
            case 50001052:
                borgCountdown--;
                if (!isBorgCountingDown) {
                    nextButton.setText(R.string.action_borg_next);
                    return;
                }

                if (borgCountdown > 0) {
                    nextButton.setText(getString(R.string.action_borg_next) + "(" + borgCountdown + ")");
                    getHandler().sendEmptyMessageDelayed(50001052, 1000L);
                    return;
                }
                // 倒计时结束，自动进入下一动作
                isBorgCountingDown = false;
                nextButton.setText(getString(R.string.action_borg_next) + "(" + getString(R.string.auto_borg) + ")");
                borgLayout.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                markActionDone();
                advanceToNextAction();
                break;
            // Action timeout. The timer restarts. If the controller can move to another repeat,
            // that repeat's cue plays and the timeout is queued again. Otherwise the action ends.
            case 50001056:
                resetTimer();
                if (playbackController.advanceRepeat()) {
                    playSoundCue();
                    getHandler().sendEmptyMessageDelayed(50001056, playbackController.getTimeoutDelay());
                    return;
                }
                // 结束动作
                onActionEnded();
                break;
            // A stored failed record was sent successfully, so the saved copy is cleared for each
            // mode.
            case 50001057:
                StorageManager.getInstance().getStorage(this).put("course_practice_evaluation_result_" + CommonUtils.getUserInfo().getId(), null);
                isBusy = false;
                break;
            case 50001059:
                StorageManager.getInstance().getStorage(this).put("course_healthcare_evaluation_result_" + CommonUtils.getUserInfo().getId(), null);
                isBusy = false;
                break;
            case 50001058:
            case 50001060:
            case 50001061:
            // The record submission failed. The record is stored under the mode's per-user key so
            // it survives leaving, then the retry dialog opens. 50001061 and 50001062 count as
            // network errors. A message without a record does nothing beyond clearing isBusy.
            case 50001062: {
                isBusy = false;

                UserPracticeRecordRegBody record = (UserPracticeRecordRegBody) msg.obj;
                if (record == null) {
                    return;
                }
                boolean isNetworkError = msg.what == 50001061 || msg.what == 50001062;
                String saveKey = (isPracticeMode() ? "course_practice_evaluation_result" : "course_healthcare_evaluation_result")
                        + "_" + CommonUtils.getUserInfo().getId();
                // 暂存提交失败的记录
                StorageManager.getInstance().getStorage(this)
                        .put(saveKey, record.toSaveString());
                showRetryDialog(record, isNetworkError);
                break;
            }
            default:
                break;
        }
    }

    public synchronized void setSoundStarted(boolean started) {
        this.isSoundStarted = started;
    }

    /**
     * All clickable views share clickListener. The rating group maps its three buttons to 11, 15
     * and 19. Any change cancels the auto-advance, so choosing a rating leaves the user to press
     * next.
     */
    @Override
    protected void bindListeners() {
        videoLayout.setOnClickListener(clickListener);
        actionInfoLayout.setOnClickListener(clickListener);

        operationIcon.setOnClickListener(clickListener);
        operationText.setOnClickListener(clickListener);

        borgRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.borg_easy_radio_button) {
                            borgValue = 11;
                        } else if (checkedId == R.id.borg_normal_radio_button) {
                            borgValue = 15;
                        } else if (checkedId == R.id.borg_hard_radio_button) {
                            borgValue = 19;
                        }

                        cancelBorgCountdown();
                    }
                });

        nextButton.setOnClickListener(clickListener);

        backImage.setOnClickListener(clickListener);
    }

    public synchronized void setBgmPrepared(boolean prepared) {
        this.isBgmPrepared = prepared;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_practice_video;
    }

    public synchronized void setBgmStarted(boolean started) {
        this.isBgmStarted = started;
    }

    /**
     * Looks up every view this class uses once, and records the screen width that the panel
     * animations need. The skip controls get their listener here rather than in bindListeners.
     */
    @Override
    protected void findViews() {
        videoLayout = (RelativeLayout) findViewById(R.id.practice_video_layout);
        progressBar = (PracticeVideoProgressBar) findViewById(R.id.video_progressbar_wrapper);

        // 动作信息
        actionInfoLayout = (RelativeLayout) findViewById(R.id.action_info_layout);
        actionLabelText = (TextView) findViewById(R.id.action_label_tv);
        actionTitleText = (TextView) findViewById(R.id.action_title_tv);
        mainPointLayout = (LinearLayout) findViewById(R.id.action_main_point_layout);
        mainPointText = (TextView) findViewById(R.id.action_main_point_tv);
        mainPointText.setMovementMethod(new ScrollingMovementMethod());// 简介内容可滚动
        operationLayout = (LinearLayout) findViewById(R.id.video_operation_layout);
        operationIcon = (ImageView) findViewById(R.id.video_operation_iv);
        operationText = (TextView) findViewById(R.id.video_operation_tv);

        // borg模块
        borgLayout = (LinearLayout) findViewById(R.id.action_borg_layout);
        borgRadioGroup = (RadioGroup) findViewById(R.id.borg_radio_group);
        borgHintText = (TextView) findViewById(R.id.practice_borg_hint_tv);
        nextButton = (Button) findViewById(R.id.go_on_action_button);

        // 休息小节模块
        restLayout = (LinearLayout) findViewById(R.id.action_rest_layout);
        restTimeText = (TextView) findViewById(R.id.action_rest_time_tv);

        groupInfoLayout = (LinearLayout) findViewById(R.id.action_group_info_layout);
        groupCurrentText = (TextView) findViewById(R.id.action_group_current_num_tv);
        groupTotalText = (TextView) findViewById(R.id.action_group_total_num_tv);
        groupCountdownText = (TextView) findViewById(R.id.action_group_time_countdown_tv);

        videoView = (VideoView) findViewById(R.id.video_view);
        coverImage = (ImageView) findViewById(R.id.video_iv);

        // 训练完成模块
        resultLayout = (LinearLayout) findViewById(R.id.evaluation_layout);
        completeImage = (ImageView) findViewById(R.id.practice_complete_img);
        backImage = (ImageView) findViewById(R.id.practice_back_img);
        evaluationHeader = (LinearLayout) findViewById(R.id.evaluation_recycler_header);
        evaluationList = (RecyclerView) findViewById(R.id.evaluation_recycler_view);

        // 计算屏幕宽度，动画用
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        // 跳过本动作模块
        nextLayout = (LinearLayout) findViewById(R.id.video_next_layout);
        nextImage = (ImageView) findViewById(R.id.video_next_iv);
        nextText = (TextView) findViewById(R.id.video_next_tv);

        nextImage.setOnClickListener(clickListener);
        nextText.setOnClickListener(clickListener);
    }

    /**
     * 是否是练习模式
     */
    protected abstract boolean isPracticeMode();

    public synchronized boolean isSoundStarted() {
        return isSoundStarted;
    }

    /**
     * Both presenters are fetched regardless of mode. recordCallback decides which one receives
     * the record.
     */
    @Override
    protected void initPresenter() {
        coursePresenter = (PracticeLogContract) super.getService(PracticeLogContract.class);
        healthcarePresenter = (PracticeContract) super.getService(PracticeContract.class);
    }

    public synchronized boolean isBgmPrepared() {
        return isBgmPrepared;
    }

    public synchronized boolean isBgmStarted() {
        return isBgmStarted;
    }

    /**
     * 返回前确定是否已结束训练
     */
    @Override
    public void onBackPressed() {
        if (isSessionDone) {
            finish();
            return;
        }

        cancelBorgCountdown();

        // 弹出对话框前先暂停动作
        isDialogShowing = true;
        pauseMedia();

        if (!isPracticeMode()) {
            isExitConfirmed = true;
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(R.string.video_hint);
            builder.setMessage(getPlaceholderText(
                    R.string.video_un_complete_msg, isPracticeMode()));
            builder.setPositiveButton(R.string.video_confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isExitConfirmed = false;
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.setNegativeButton(R.string.video_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            Dialog customDialog = builder.build();
            customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // 未确认退出时，结束对话框状态
                    if (isExitConfirmed) {
                        isDialogShowing = false;
                    }
                }
            });
            customDialog.show();
            return;
        }
        if (!playbackController.isMainCompleted()) {
            isExitConfirmed = true;
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(R.string.video_hint);
            builder.setMessage(getPlaceholderText(
                    R.string.video_un_complete_msg, isPracticeMode()));
            builder.setPositiveButton(R.string.video_confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            isExitConfirmed = false;
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.setNegativeButton(R.string.video_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            Dialog customDialog = builder.build();
            customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // 未确认退出时，结束对话框状态
                    if (isExitConfirmed) {
                        isDialogShowing = false;
                    }
                }
            });
            customDialog.show();
            return;
        }

        isExitConfirmed = true;
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.video_hint);
        builder.setMessage(getPlaceholderText(R.string.video_main_complete_msg, isPracticeMode()));
        builder.setPositiveButton(getPlaceholderText(R.string.video_over, isPracticeMode()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ending here marks the screen busy and submitting, records the current
                        // action and submits. showResult then shows the evaluations.
                        isExitConfirmed = false;
                        isBusy = true;
                        isSubmitting = true;
                        dialog.dismiss();
                        saveActionResult();
                        submitPracticeRecord();
                    }
                });
        builder.setNegativeButton(getPlaceholderText(R.string.video_go_on, isPracticeMode()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog customDialog = builder.build();
        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isExitConfirmed) {
                    isDialogShowing = false;
                }
            }
        });
        customDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    /**
     * Clears the stored practice result so a later session cannot pick it up through initData's
     * fallback. Video playback stops and both players are released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        StorageManager.getInstance().getStorage().put("intent_practice_result", null);
        if (videoView != null) {
            videoView.stopPlayback();
        }
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        if (bgmPlayer != null) {
            bgmPlayer.release();
        }
    }

    /**
     * 音量键调节媒体音量
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audioManager = (AudioManager) getSystemService(NewVideoBaseActivity.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Only the video phase pauses media. The sound is paused first, so pauseMedia finds it not
     * playing and stores -1. resumeMedia then calls start, which continues the paused player from
     * where it stopped.
     */
    @Override
    protected void onPause() {
        super.onPause();

        isPaused = true;
        cancelBorgCountdown();
        if (videoView != null && isVideoPhase()) {
            AppLog.debug(TAG, "onPause pauseMedia");
            if (soundPlayer.isPlaying()) {
                soundPlayer.pause();
            }
            pauseMedia();
        }
    }

    /**
     * Playback restarts only in the video phase and only when neither the user nor an open dialog
     * paused it. A failed permission check leaves everything paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        if (!super.checkPermissions(PERMISSIONS, true)) {
            return;
        }
        if (videoView != null && isVideoPhase() && !isUserPaused && !isDialogShowing) {
            AppLog.debug(TAG, "onPause onResume pauseMedia");
            resumeMedia();
        }
    }

    /**
     * Receives the record built at submission time. Only submitRecord has behavior in this class.
     */
    public interface RecordCallback {
        void submitRecord(UserPracticeRecordRegBody userPracticeRecordRegBody);

        void onPrescriptionSaved(
                PrescriptionRecordRegBody prescriptionRecordRegBody);

        void onGeneralEvaluation(
                PrescriptionRecordRegBody prescriptionRecordRegBody);

        void onPlanEvaluation(
                PrescriptionRecordRegBody prescriptionRecordRegBody);
    }

    /**
     * Receives the finished player, or null when the sound could not be set up.
     */
    interface SoundCompletionCallback {
        void onSoundCompleted(MediaPlayer mp);
    }
}
