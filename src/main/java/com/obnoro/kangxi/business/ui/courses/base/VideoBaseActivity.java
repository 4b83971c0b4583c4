/*
 * Runs one practice screen: an exercise video plays alongside a voice player and an aerobic
 * background player, and when an action ends the screen switches to a Borg rating panel and
 * reports the rating. restartMedia and pauseMedia start, pause and resume all three players as one
 * unit. They share the isPlaying flag, three resume positions and the tick message on the activity
 * handler. showBorg moves from practice mode (1) to rating mode (2), works out the next action and
 * repetition, and starts a timed next button. submitBorg then builds the report and hands it to
 * the network or local submitter, chosen by the subclass through isNetworkMode.
 */
package com.obnoro.kangxi.business.ui.courses.base;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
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

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.PracticeContract;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.model.courses.practice.Action;
import com.obnoro.kangxi.business.model.courses.practice.PracticeActionData;
import com.obnoro.kangxi.business.model.courses.practice.PracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.req.BorgReqBody;
import com.obnoro.kangxi.business.model.courses.practice.req.EvaluationReqBody;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.PracticeVideoProgressBar;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.List;

public abstract class VideoBaseActivity extends BasicActivity implements View.OnClickListener {

    /**
     * onResume checks these before restarting playback; if the check fails it returns early and
     * media stays paused.
     */
    static final String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    private VideoView mVideoView;
    private PracticeVideoProgressBar mVideoProgressBar;
    private static final String TAG = "VideoBaseActivity";
    /**
     * Codes for messages on the activity handler; showBorg and pauseMedia find and remove pending
     * messages by these values, so each must differ from any other code posted to that handler.
     */
    private static final int MESSAGE_VIDEO_TICK = 50001051;
    private static final int MESSAGE_BORG_COUNT_DOWN = 50001052;
    /**
     * Both intervals are passed to sendEmptyMessageDelayed, so they are milliseconds: each tick or
     * countdown step is posted one second after the previous one.
     */
    public static final int VIDEO_COUNT_DOWN_TIME = 1000;// 视频倒计时间间隔
    public static final int COUNT_DOWN_TIME = 1000;// 页面倒计时间间隔
    /**
     * -1 means no position was captured; pauseMedia stores a position only for a player that was
     * actually playing, and restartMedia seeks only when the value is not -1.
     */
    private int videoResumePosition = -1;// 视频播放时的进度
    private int mediaResumePosition = -1;// 音频播放时的位置
    private int bgResumePosition = -1;// 有氧音频播放时的位置
    private boolean isLastAction;//是否为最后一个动作
    private int currentActionIndex;//当前动作（组）
    private int currentRepeat;//当前为某一组（次）
    private int nextActionIndex;//下一个动作（组）
    private int nextRepeatIndex;//下一个动作（组）执行次数中的第几次
    private int nextActionId;//下一个动作的id
    private BorgReqBody borgRequest;// borg上报
    private int borgValue;// Borg评分
    private int progressIndex;
    private TextView operationText;// 视频操作下拉菜单
    private ImageView operationIcon;// 视频操作下拉菜单
    private Button nextButton;
    private ButtonCountdown borgCountdown;//按钮倒计时器，可取消
    private int intensityIndex;// 动作强度下标
    private int testIntensity;// 动作强度
    /**
     * 1 while an action is playing (isInPracticeMode), 2 once showBorg opens the rating panel;
     * panel toggling and resume-on-dismiss run only in mode 1.
     */
    private int practiceMode = 1;
    private PracticePlanDetail planDetail;
    private PracticeActionData actionData;
    /**
     * Set to true before each interrupt dialog opens and to false when the user leaves or ends the
     * session, so the dismiss listener does not restart media on the way out.
     */
    private boolean shouldResumeOnDismiss = true;
    private boolean isPlaying;// 视频是否正在播放
    /**
     * Set only by the pause/resume button; onResume will not auto-restart playback while it is
     * true.
     */
    private boolean isUserPaused;// 动作是否被用户暂停
    /**
     * Set by onBackPressed and cleared only by a dismiss listener that resumes; while true,
     * onResume skips restartMedia and showBorg does not start its countdown.
     */
    private boolean isDialogShowing;// 中断提示框是否在显示,如果在显示，则不进行任何操作
    /**
     * Their difference is the measured practice time in submitBorg for test actions of type 1 and
     * 3, and in onClick for type 3.
     */
    private int practiceStartMillis;
    private int practiceEndMillis;
    private ImageView coverImage;

    // 屏幕下端信息显示区域
    private RelativeLayout actionPanel;
    private LinearLayout actionLayout;

    private LinearLayout bottomLayout;
    private TextView nextLabel;
    private TextView actionTitle;
    private LinearLayout borgPanel;
    private RadioGroup borgRadioGroup;
    private LinearLayout borgAskLayout;
    private TextView introText;
    private TextView borgHint;// borg评分提示信息

    private boolean isVideoReady;
    private boolean isMediaReady;
    private boolean isBgMediaReady;
    private boolean isMediaStarted;
    private boolean isBgMediaStarted;
    private boolean isVideoStarted;
    private boolean isBorgSubmitted = false;// borg提交的标志
    private boolean isEvaluationSubmitted = false;// 全部完成提交的标志
    /**
     * Both players are built with the activity and released in onDestroy, so they must not be used
     * after that.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();// 普通音频播放器
    private MediaPlayer bgMediaPlayer = new MediaPlayer();// 有氧音频播放器
    private EvaluationReqBody evaluationRequest;
    /**
     * Survives pauseMedia, so restartMedia knows to post the tick again after a pause; showBorg
     * clears it when the action ends.
     */
    private boolean isTickScheduled;
    private int pendingTick;
    private int unitDuration;
    private boolean isBorgCounting;
    private long borgCountdownSeconds;
    private boolean isPaused;
    private int unusedCounter = 0;

    /**
     * Saves the delay so restartMedia can pass it back later, but the posted message always uses
     * VIDEO_COUNT_DOWN_TIME; while paused nothing is posted and only pendingTick is kept.
     */
    private void scheduleTick(int delay) {
        pendingTick = delay;
        if (isPlaying) {
            getHandler().sendEmptyMessageDelayed(MESSAGE_VIDEO_TICK, VIDEO_COUNT_DOWN_TIME);
        }
    }

    /**
     * The started and prepared flags are read and written only through these synchronized
     * accessors, all locking the activity instance.
     */
    private synchronized void setVideoStarted(boolean start) {
        isVideoStarted = start;
    }

    /**
     * Hidden x position of the action panel; the shown position is this offset minus the panel
     * width.
     */
    private int panelOffset;// 面板偏移

    private boolean isPanelShown = true;// 动作面板是否显示
    private PracticeContract localSubmitter;
    private PracticeLogContract networkSubmitter;
    private AnimatorSet panelAnimator;

    private synchronized boolean isVideoPrepared() {
        return isVideoReady;
    }


    public synchronized void setMediaStarted(boolean start) {
        isMediaStarted = start;
    }

    public synchronized void setBgMediaStarted(boolean start) {
        isBgMediaStarted = start;
    }

    protected abstract boolean isNetworkMode();

    /**
     * Fades the panel in over 500 ms while sliding x from panelOffset to panelOffset minus width,
     * e.g. offset 1080 and width 400 give 1080 to 680. isPanelShown flips at the start, not at the
     * end, so a second tap during the animation starts the reverse move from its fixed endpoint.
     */
    private void slidePanelIn() {
        ValueAnimator fadeAnimator = ObjectAnimator.ofFloat(actionPanel, "alpha", 0, 1);
        fadeAnimator.setDuration(500);
        fadeAnimator.setInterpolator(new AccelerateInterpolator());
        ValueAnimator slideInAnimator = ObjectAnimator.ofFloat(actionPanel, "x",
                panelOffset, panelOffset - actionPanel.getWidth());
        slideInAnimator.setDuration(500);
        slideInAnimator.setInterpolator(new DecelerateInterpolator());
        panelAnimator = new AnimatorSet();
        panelAnimator.play(fadeAnimator).with(slideInAnimator);
        panelAnimator.start();
        isPanelShown = true;
    }

    /**
     * Mirror of slidePanelIn: slides x from panelOffset minus width back to panelOffset while
     * fading to transparent over 500 ms.
     */
    private void slidePanelOut() {
        ValueAnimator fadeAnimator = ObjectAnimator.ofFloat(actionPanel, "alpha", 1, 0);
        fadeAnimator.setDuration(500);
        fadeAnimator.setInterpolator(new AccelerateInterpolator());

        ValueAnimator slideOutAnimator = ObjectAnimator.ofFloat(actionPanel, "x",
                panelOffset - actionPanel.getWidth(), panelOffset);
        slideOutAnimator.setDuration(500);
        slideOutAnimator.setInterpolator(new DecelerateInterpolator());

        panelAnimator = new AnimatorSet();
        panelAnimator.play(slideOutAnimator).with(fadeAnimator);
        panelAnimator.start();
        isPanelShown = false;
    }

    private synchronized boolean isVideoPlaying() {
        return isVideoStarted;
    }

    private synchronized boolean isMediaPrepared() {
        return isMediaReady;
    }

    public synchronized boolean isMediaPlaying() {
        return isMediaStarted;
    }

    public synchronized boolean isBgMediaPrepared() {
        return isBgMediaReady;
    }

    public synchronized boolean isBgMediaPlaying() {
        return isBgMediaStarted;
    }


    private boolean isExitAllowed;


    /**
     * 当前动作结束后显示borg评分界面，并计算下一个动作（组）的位置
     */
    private void showBorg() {
        // Runs when an action is ended from the next button or by the test finish button; it
        // leaves practice mode, so panel taps and resume-on-dismiss stop working from here.
        AppLog.debug(TAG, "showBorg");
        practiceMode = 2;// 设为borg评分模式
        isPlaying = false;// 视频未播放状态
        isTickScheduled = false;
        // The tick must not fire after the action ended; getHandler is checked for null before use
        // here only.
        if (getHandler() != null && getHandler().hasMessages(MESSAGE_VIDEO_TICK)) {
            getHandler().removeMessages(MESSAGE_VIDEO_TICK);
        }
        // 计算下动作（组）的下标，ID和执行次数
        int nextActionSum = planDetail.getActions().size();// 动作总数
        int repeatSum = planDetail.getActions().get(currentActionIndex).getTimes();// 当前动作次数
        // Example: 3 actions, currentActionIndex 1 with getTimes 2 and currentRepeat 1 gives 1+1
        // == 2, the last repetition, and since 1+1 != 3 the next step is action 2, repetition 0.
        // With currentActionIndex 2 instead, isLastAction becomes true and the next index and id
        // keep their old values.
        if (currentRepeat + 1 == repeatSum) {
            // 此次为最后一次
            if (currentActionIndex + 1 == nextActionSum) {
                // 总动作次数和当前动作个数相等，此次是本课程最后一个动作
                isLastAction = true;
            } else {
                // 总动作次数大于当前动作个数
                nextActionIndex = currentActionIndex + 1;
                nextRepeatIndex = 0;
                nextActionId = planDetail.getActions().get(nextActionIndex).getId();
            }
        } else {
            //此次不是最后一次
            nextActionIndex = currentActionIndex;
            nextRepeatIndex = currentRepeat + 1;
            nextActionId = planDetail.getActions().get(nextActionIndex).getId();
        }
        // Removing the prepared and completion listeners keeps callbacks from the finished action
        // from starting or advancing anything while the rating panel is up.
        mVideoView.setOnPreparedListener(null);
        mVideoView.setOnCompletionListener(null);
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnCompletionListener(null);
        bgMediaPlayer.setOnPreparedListener(null);
        bgMediaPlayer.setOnCompletionListener(null);
        // 更新当前动作进度条比例
        mVideoProgressBar.setProgressAnimated(progressIndex, 1.0F, 0L, true);
        // 暂停播放,如果是最后一个动作，则销毁音视频资源，不是最后一个动作，只是暂停播放音视频资源
        if (isLastAction) {
            mVideoView.stopPlayback();
            mediaPlayer.stop();
            bgMediaPlayer.stop();
        } else {
            mVideoView.pause();
            mediaPlayer.pause();
            bgMediaPlayer.pause();
        }
        // 调整信息板
        if (!isPanelShown) {
            slidePanelIn();
        }
        // 进度条+1
        progressIndex++;
        actionLayout.setVisibility(View.GONE);// 停止播放时，该布局隐藏
        bottomLayout.setVisibility(View.GONE);
        // When getBorgAsk is 1 the rating choices are shown; otherwise the panel previews the next
        // action's title and intro, and on the last action nothing is previewed.
        if (planDetail.getActions().get(currentActionIndex).getBorgAsk() == 1) {
            borgAskLayout.setVisibility(View.GONE);
            borgPanel.setVisibility(View.VISIBLE);
        } else {
            if (!isLastAction) {
                nextLabel.setText(R.string.action_next_label);
                actionTitle.setText(planDetail.getActions().get(nextActionIndex).getTitle());
                if (!StringUtils.isEmpty(planDetail.getActions().get(nextActionIndex).getIntro())) {
                    introText.setText(Html.fromHtml(planDetail.getActions().get(nextActionIndex).getIntro()));
                }
            }
        }
        coverImage.setVisibility(View.VISIBLE);
        // 15 matches the preselected normal radio button, so submitting without touching the group
        // reports 15.
        borgValue = 15;// 加载数据之前，如果borg评分默认为中等强度
        borgRadioGroup.check(R.id.borg_normal_radio_button);// 默认选择中等强度
        if (!isNetworkMode()) {
            // 本地模式下隐藏提示信息
            borgHint.setVisibility(View.GONE);
        }
        // 由于执行到这里的时候，一定钟已经播放完成，所以，干脆在该布局显示后，开始进行 自动进入下一个页面倒计时
        if (isPaused || isDialogShowing) {
            // 由于activity由用户手动暂停或者由于对话框阻碍页面响应方法，导致activity渲染不可见
            // 此时不进行borg评分的倒计时，下同
            isBorgCounting = false;
            nextButton.setText(R.string.action_borg_next);
            nextButton.setVisibility(View.VISIBLE);
        } else {
            // Ten seconds when a rating is asked and three seconds otherwise, e.g. the button
            // reads the next label followed by (10); the first countdown message is posted one
            // second later.
            borgCountdownSeconds = planDetail.getActions().get(currentActionIndex).getBorgAsk() == 1
                    ? 10L : 3L;
            nextButton.setText(getString(R.string.action_borg_next) + "(" + borgCountdownSeconds + ")");
            nextButton.setVisibility(View.VISIBLE);
            isBorgCounting = true;
            getHandler().sendEmptyMessageDelayed(MESSAGE_BORG_COUNT_DOWN, COUNT_DOWN_TIME);
        }
    }


    /**
     * 提交borg评分
     */
    private void submitBorg() {
        // 防止UI与异步回调同时发起borg上报
        if (isBorgSubmitted) {
            return;
        }
        isBorgSubmitted = true;
        isBorgCounting = false;// 立即停止borg评分页面的倒计时
        borgRequest = new BorgReqBody();
        borgRequest.setId(actionData.getId());
        borgRequest.setUcourseid(actionData.getUcourseid());
        borgRequest.setTimes(currentRepeat + 1);
        borgRequest.setBorgAsk(planDetail.getActions().get(currentActionIndex).getBorgAsk());
        borgRequest.setBorgValue(borgValue);
        // In test actions the reported values are measured: type 1 uses the test intensity list
        // and elapsed time. Type 2 uses testIntensity and testIntensity * unitDuration / 1000,
        // e.g. 12 * 2500 / 1000 = 30, truncated by integer division. Type 3 reports the elapsed
        // time as both intensity and time. Any other type leaves practice time unset.
        if (actionData.getIsTest() == 1) {
            // 此时为测试
            if (actionData.getType() == 1) {
                borgRequest.setIntensity(actionData.getIntensityVideoTest().get(intensityIndex).getIntensity());
                borgRequest.setPracticeTime(practiceEndMillis - practiceStartMillis);
            } else if (actionData.getType() == 2) {
                borgRequest.setIntensity(testIntensity);
                borgRequest.setPracticeTime(testIntensity * unitDuration / 1000);
            } else if (actionData.getType() == 3) {
                borgRequest.setIntensity(practiceEndMillis - practiceStartMillis);
                borgRequest.setPracticeTime(practiceEndMillis - practiceStartMillis);
            }
        } else {
            // Outside tests the planned intensity is reported. Time is the planned duration for
            // type 1, intensity * unitDuration / 1000 for type 2, and the intensity itself for
            // type 3.
            borgRequest.setIntensity(actionData.getIntensityVideo().get(intensityIndex).getIntensity());
            if (actionData.getType() == 1) {
                borgRequest.setPracticeTime(planDetail.getActions().get(currentActionIndex).getDuration());
            } else if (actionData.getType() == 2) {
                borgRequest.setPracticeTime(actionData.getIntensityVideo().get(intensityIndex).getIntensity() * unitDuration / 1000);
            } else if (actionData.getType() == 3) {
                borgRequest.setPracticeTime(actionData.getIntensityVideo().get(intensityIndex).getIntensity());
            }
        }
        // 如果此时不是最后一个动作(组)，请求加载下一个动作
        if (!isLastAction) {
            borgRequest.setNextid(nextActionId);
        }
        borgRequest.setIsTest(actionData.getIsTest());
        if (isNetworkMode()) {
            networkSubmitter.submitBorgRating(borgRequest, isLastAction);
        } else {
            localSubmitter.submitBorgScale(borgRequest, isLastAction);
        }
    }


    private void restartMedia() {
        // Already playing: only the cover image is hidden, so repeated calls from onResume or
        // dialogs do not restart or seek anything.
        if (isPlaying) {
            coverImage.setVisibility(View.GONE);
            return;
        }
        isPlaying = true;// 视频播放状态
        AppLog.debug(TAG, "reStartMedia");
        // In test mode the operation button reads finish test, because onClick ends the test when
        // it is tapped during playback.
        if (actionData.getIsTest() == 1) {
            operationIcon.setBackgroundResource(R.mipmap.practice_video_test_finish);
            operationText.setText(R.string.practice_video_finish_test);
        } else {
            operationIcon.setBackgroundResource(R.mipmap.practice_video_pause);
            operationText.setText(R.string.practice_video_pause);
        }
        // Each player either resumes at the position pauseMedia saved, or, the first time, starts
        // once it is prepared and not yet started; the started flag keeps that first start from
        // happening twice.
        if (videoResumePosition != -1) {
            AppLog.debug(TAG, "reStartMedia mVideoView reStart");
            mVideoView.seekTo(videoResumePosition);
            mVideoView.start();
            coverImage.setVisibility(View.GONE);
        } else if (isVideoPrepared() && !isVideoPlaying()) {
            setVideoStarted(true);
            AppLog.debug(TAG, "reStartMedia mVideoView start");
            mVideoView.start();
            coverImage.setVisibility(View.GONE);
        }

        if (mediaResumePosition != -1) {
            AppLog.debug(TAG, "reStartMedia mMediaPlayer reStart");
            mediaPlayer.seekTo(mediaResumePosition);
            mediaPlayer.start();
        } else if (isMediaPrepared() && !isMediaPlaying()) {
            setMediaStarted(true);
            AppLog.debug(TAG, "reStartMedia mMediaPlayer start");
            mediaPlayer.start();
        }

        if (bgResumePosition != -1) {
            AppLog.debug(TAG, "reStartMedia mBgMediaPlayer reStart");
            bgMediaPlayer.seekTo(bgResumePosition);
            bgMediaPlayer.start();
        } else if (isBgMediaPrepared() && !isBgMediaPlaying()) {
            setBgMediaStarted(true);
            AppLog.debug(TAG, "reStartMedia mBgMediaPlayer start");
            bgMediaPlayer.start();
        }

        // The tick is posted again only if one was pending when playback paused, using the saved
        // pendingTick.
        if (isTickScheduled) {
            scheduleTick(pendingTick);
        }
    }


    private void pauseMedia() {
        // Does nothing when not playing, so onPause, the back key and the pause button may all
        // call it safely in any order.
        if (!isPlaying)
            return;
        AppLog.debug(TAG, "pauseMedia");
        operationIcon.setBackgroundResource(R.mipmap.practice_video_start);
        operationText.setText(R.string.practice_video_start);
        // The pending tick is removed but isTickScheduled is kept, which is how restartMedia knows
        // to post it again.
        if (isTickScheduled && getHandler() != null
                && getHandler().hasMessages(MESSAGE_VIDEO_TICK)) {
            getHandler().removeMessages(MESSAGE_VIDEO_TICK);// 停止计时
        }
        isPlaying = false;
        // Only a player that is playing now gets its position saved; the others are reset to -1 so
        // restartMedia falls back to the prepared/start path for them.
        if (mVideoView.isPlaying()) {
            videoResumePosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
            AppLog.debug(TAG, "pauseMedia mMediaPlayer mCurrentPosition:" + videoResumePosition);
        } else {
            videoResumePosition = -1;
        }

        if (mediaPlayer.isPlaying()) {
            mediaResumePosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            AppLog.debug(TAG, "pauseMedia mMediaPlayer mCurrentPosition:" + mediaResumePosition);
        } else {
            mediaResumePosition = -1;
        }

        if (bgMediaPlayer.isPlaying()) {
            bgResumePosition = bgMediaPlayer.getCurrentPosition();
            bgMediaPlayer.pause();
            AppLog.debug(TAG, "pauseMedia mBgMediaPlayer mCurrentPosition:" + bgResumePosition);
        } else {
            bgResumePosition = -1;
        }

        // 展示封面图
        coverImage.setVisibility(View.VISIBLE);
    }


    /**
     * Looks from nextActionIndex to the end for an action with getActionMain 1, including the next
     * action itself. Before the first showBorg nextActionIndex is 0, so the whole plan is scanned.
     */
    private boolean hasMainActionLeft() {
        List<Action> playList = planDetail.getActions();
        for (int i = nextActionIndex; i < playList.size(); i++) {
            if (playList.get(i).getActionMain() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 取消borg的倒计时操作
     */
    private void cancelBorgCountdown() {
        // Acts only while the countdown runs and no rating has been sent; the button label loses
        // its seconds suffix, and the countdown is not restarted later by this class.
        if (!isBorgSubmitted && isBorgCounting) {
            if (getHandler().hasMessages(MESSAGE_BORG_COUNT_DOWN)) {
                getHandler().removeMessages(MESSAGE_BORG_COUNT_DOWN);
            }
            isBorgCounting = false;
            nextButton.setText(R.string.action_borg_next);
        }
    }

    private boolean isInPracticeMode() {
        return practiceMode == 1;
    }


    @Override
    public void onBackPressed() {
        // When isExitAllowed is set the back key closes the screen directly, without any dialog.
        if (isExitAllowed) {
            super.onBackPressed();
            return;
        }
        // The countdown is stopped and playback paused before any dialog appears, so nothing
        // advances behind it.
        cancelBorgCountdown();
        isDialogShowing = true;// 显示中断对话框
        pauseMedia();
        // 用户中断时调用
        if (!isNetworkMode()) {
            shouldResumeOnDismiss = true;
            CustomDialog.Builder builder = new CustomDialog.Builder(VideoBaseActivity.this);
            builder.setCancelable(true);
            builder.setTitle(R.string.video_hint);
            builder.setMessage(R.string.video_un_complete_msg);
            builder.setPositiveButton(R.string.video_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    shouldResumeOnDismiss = false;
                    dialog.dismiss();
                    VideoBaseActivity.this.finish();
                }
            });
            builder.setNegativeButton(R.string.video_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            Dialog dialog = builder.build();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (shouldResumeOnDismiss) {
                        isDialogShowing = false;
                        if (isInPracticeMode()) restartMedia();
                    }
                }
            });
            dialog.show();
        } else {
            Dialog dialog;
            DialogInterface.OnDismissListener listener;
            // Once the final rating or the evaluation is sent, back only shows a toast;
            // isDialogShowing stays true, so onResume no longer restarts playback.
            if ((isLastAction && isBorgSubmitted) || isEvaluationSubmitted) {
                // 最后一个borg已提交,或者已经提交全部完成，则不允许返回
                showToast(R.string.video_evaluation_msg, Toast.LENGTH_SHORT, null);
                return;
            } else if (hasMainActionLeft()) {
                shouldResumeOnDismiss = true;
                CustomDialog.Builder builder = new CustomDialog.Builder(VideoBaseActivity.this);
                builder.setCancelable(true);
                builder.setTitle(R.string.video_hint);
                builder.setMessage(R.string.video_un_complete_msg);
                builder.setPositiveButton(R.string.video_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shouldResumeOnDismiss = false;
                        dialog.dismiss();
                        VideoBaseActivity.this.finish();
                    }
                });
                builder.setNegativeButton(R.string.video_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = builder.build();
                listener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (shouldResumeOnDismiss) {
                            isDialogShowing = false;
                            if (isInPracticeMode()) restartMedia();
                        }
                    }
                };
            } else {
                shouldResumeOnDismiss = true;
                CustomDialog.Builder builder = new CustomDialog.Builder(VideoBaseActivity.this);
                builder.setCancelable(true);
                builder.setTitle(R.string.video_hint);
                // No main action left: the positive button ends the session early with an
                // evaluation built from the first action's course and schedule ids. It sets both
                // submitted flags so later back presses show the toast and the rating button is
                // ignored.
                builder.setMessage(R.string.video_main_complete_msg);
                builder.setPositiveButton(R.string.video_over, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shouldResumeOnDismiss = false;
                        evaluationRequest = new EvaluationReqBody();
                        evaluationRequest.setUcourseid(planDetail.getActions().get(0).getUcourseid());
                        evaluationRequest.setScheduleid(planDetail.getActions().get(0).getScheduleid());
                        evaluationRequest.setIsAllActionMain(1);
                        isBorgSubmitted = true;
                        isEvaluationSubmitted = true;
                        networkSubmitter.submitEvaluation(evaluationRequest);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.video_go_on, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = builder.build();
                listener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (shouldResumeOnDismiss) {
                            isDialogShowing = false;
                            if (isInPracticeMode()) restartMedia();
                        }
                    }
                };
            }
            dialog.setOnDismissListener(listener);
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Tapped while playing in a test, the button ends the test and opens the rating panel, but
        // only when the measured time is above zero; a type 3 test with equal start and end times
        // does nothing. Outside tests it pauses and records a user pause.
        if (i == R.id.video_operation_iv || i == R.id.video_operation_tv) {
            if (isPlaying) {// 当前视频正在播放
                if (actionData.getIsTest() == 1) {
                    // 当前为动作测试,并且是视频模式,计算视频播放的时长
                    int practiceTime = 0;
                    if (actionData.getType() == 1) {
                        practiceTime = actionData.getIntensityVideoTest().get(intensityIndex).getIntensity();
                    } else if (actionData.getType() == 2) {
                        practiceTime = testIntensity;
                    } else if (actionData.getType() == 3) {
                        practiceTime = practiceEndMillis - practiceStartMillis;
                    }
                    if (practiceTime > 0) {// 测试时间大于0,则进入Borg评分界面
                        showBorg();
                    }
                    return;
                }
                AppLog.debug(TAG, "click mVideoOperationTv pause");
                // 按钮暂停当前动作
                isUserPaused = true;
                pauseMedia();
            } else {
                // 当前视频暂停播放
                if (actionData.getIsTest() == 1) {// 如果处于动作测试模式,不作任何操作
                    return;
                }
                operationIcon.setBackgroundResource(R.mipmap.practice_video_pause);
                operationText.setText(R.string.practice_video_pause);
                AppLog.debug(TAG, "click mVideoOperationTv restart");
                // 按钮重启当前动作
                isUserPaused = false;
                restartMedia();
            }
        } else if (i == R.id.video_next_iv || i == R.id.video_next_tv) {
            // The next button follows the same test rule: a test moves on only with a practice
            // time above zero, while a normal action goes straight to the rating panel.
            if (actionData.getIsTest() == 1) {
                // 此时为测试状态
                int practiceTime = 0;
                if (actionData.getType() == 1) {
                    practiceTime = actionData.getIntensityVideoTest().get(intensityIndex).getIntensity();
                } else if (actionData.getType() == 2) {
                    practiceTime = testIntensity;
                } else if (actionData.getType() == 3) {
                    practiceTime = practiceEndMillis - practiceStartMillis;
                }
                if (practiceTime > 0) {// 测试时间大于0,则进入Borg评分界面
                    showBorg();
                }
                return;
            }
            showBorg();
        } else if (i == R.id.go_on_action_button) {
            // A toast replaces a second submission when the countdown already submitted the
            // rating.
            if (isBorgSubmitted) {
                // 防止用户手动点击完成按钮进行上报的一瞬间，和倒计时到达结束，borg评分上报的请求方法同时执行
                showToast(R.string.practice_borging, Toast.LENGTH_SHORT, null);
                return;
            }
            cancelBorgCountdown();
            submitBorg();
        } else if (i == R.id.practice_video_layout) {
            // Tapping the video toggles the panel only while an action plays; on the rating panel
            // it stays shown.
            if (!isInPracticeMode()) return;
            if (isPanelShown) {
                slidePanelOut();
            } else {
                slidePanelIn();
            }
        } else if (i == R.id.practice_back_img) {
            // This back image finishes at once, skipping the interrupt dialogs of onBackPressed.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The video is stopped and both players released here; neither player is recreated, so
        // this must be the last use.
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (bgMediaPlayer != null) {
            bgMediaPlayer.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the music stream directly and consume the event, showing the system
        // volume UI and a feedback sound.
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isPaused stops showBorg from starting a countdown while the screen is hidden, and both
        // countdowns are cancelled now.
        isPaused = true;
        cancelBorgCountdown();
        if (borgCountdown != null) borgCountdown.cancelCountdown();
        // Media is paused only in practice mode; in rating mode showBorg already paused or stopped
        // the players.
        if (mVideoView != null && isInPracticeMode()) {
            AppLog.debug(TAG, "onPause pauseMedia");
            pauseMedia();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // Without the storage permissions onResume stops here, leaving playback paused.
        if (!super.checkPermissions(storagePermissions, true)) return;
        // Playback resumes only in practice mode when the user did not pause it and no interrupt
        // dialog is open; a cancelled rating countdown is not restarted.
        if (mVideoView != null && isInPracticeMode() && !isUserPaused && !isDialogShowing) {
            AppLog.debug(TAG, "onPause onResume pauseMedia");
            restartMedia();
        }
    }
}
