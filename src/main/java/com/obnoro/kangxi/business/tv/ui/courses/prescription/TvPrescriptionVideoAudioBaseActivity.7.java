package com.obnoro.kangxi.business.tv.ui.courses.prescription;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.PracticeContract;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.model.courses.practice.CourseContentInfo;
import com.obnoro.kangxi.business.model.courses.practice.Evaluation;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.NewUserAction;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesData;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.PracticeLevel;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgSteps;
import com.obnoro.kangxi.business.model.prescription.MovementInfos.PrescriptionMovementInfo;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragmentActivity;
import com.obnoro.kangxi.business.tv.ui.courses.prescription.fragment.TvCourseContentFragment;
import com.obnoro.kangxi.business.tv.ui.courses.prescription.fragment.TvCurrentActionFragment;
import com.obnoro.kangxi.business.ui.adapter.PracticeEvaluationAapter;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.courses.base.action.ActionCounter;
import com.obnoro.kangxi.business.ui.courses.base.action.ActionStatistics;
import com.obnoro.kangxi.business.ui.courses.base.action.HeartRateMonitor;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionVideoAudioBaseActivity;
import com.obnoro.kangxi.business.ui.healthBank.SportDataNoteActivity;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.business.utils.UriPathUtils;
import com.obnoro.kangxi.business.utils.VoicePrompts;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 *  类主要用于对运动处方课程视频音频一些公共的控制
 */

public abstract class TvPrescriptionVideoAudioBaseActivity extends TvBasicFragmentActivity {
    private static final String logTag = TvPrescriptionVideoAudioBaseActivity.class.getSimpleName();

    public static boolean isInitialized = false;

    private boolean finished;
    private boolean isEvaluating;
    private boolean videoPrepared;
    private boolean autoPlay2;
    private boolean delayEnded;

    private boolean dataReady;

    private boolean autoPlay;
    private boolean bgmPrepared;

    private boolean bleEnabled;
    private boolean delayPrepared;

    private boolean completed2 = false;

    private int currentStep = -1;

    private int lastCountIndex = -1;
    private int lastActionIndex = -1;
    private long lastSeekTime = 0L;

    private Dialog exitDialog;
    private RecyclerView evaluationList;

    private boolean borgShown;
    private NewPracticeResult practiceResult;
    private List<UserPrescriptionActionBorgSteps> stepRecords;

    private List<Fragment> fragments;

    /**
     * 课程视频
     */
    private IjkVideoView demoVideoView;
    private ImageView actionImage;

    private TvCurrentActionFragment currentActionFragment;
    private TvCourseContentFragment courseContentFragment;
    int counter;
    private HeartRateMonitor courseController;
    private ScheduleModulesControl courseController2;
    private ActionStatistics adapterHelper;
    private boolean normalPrescription;

    private String bgSoundPath;
    private boolean countdownActive;
    private int countdownSeconds;
    private int unprescriptionId;
    private NewPracticePlanDetail planDetail;
    private ArrayList<NewPracticeResult> warmupResults;
    private ArrayList<NewPracticeResult> relaxResults;
    private ArrayList<PrescriptionMovementInfo> heartRateRules;
    private MediaPlayer countPlayer;

    private MediaPlayer delayPlayer;
    private boolean stopped2;
    private int stepCount;

    private PrescriptionPracticeCoursesData coursesData;

    private CustomViewPage viewPager;

    private TextView titleText;

    private ImageView headerImage;
    private ImageView completeImage;

    private LinearLayout bottomLayout;
    private LinearLayout bottomLayout2;

    private LinearLayout tabLayout;
    private PracticeLogContract actionListener;
    private PracticeContract planViewModel;

    private Button nextButton;

    private LinearLayout exerciseBar;
    private LinearLayout progressLayout;

    private final int TAB_COURSE_CONTENT;
    private ImageView closeIcon;

    DebouncedClickListener clickListener;
    PowerManager.WakeLock wakeLock;
    private LinearLayout controlsLayout;
    private TextView waitText;
    private LinearLayout controlLayout;
    private Button endButton;
    private Button goOnButton;

    /**
     * Plays a course video given relative to the video directory. Does nothing for an empty path,
     * and silently stops after hiding the controls when the file is missing.
     */
    private void playVideo(String path) {
        if (StringUtils.isEmpty(path))
            return;
        String practiceVideoFullPath = StoragePathUtils.getVideoDir(getApplicationContext()) + UriPathUtils.toSafePath(path);

        controlLayout.setVisibility(View.INVISIBLE);
        currentActionFragment.resetLayout();
        File file = new File(practiceVideoFullPath);
        if (!file.exists())
            return;
        // Both flags are cleared before the new source loads, so state from the previous video
        // cannot count as ready for this one.
        setPrepared(false);
        setSeekDone(false);

        if (demoVideoView == null)
            return;

        demoVideoView.setVideoPath(practiceVideoFullPath);
        demoVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                setPrepared(true);

                // Autoplay starts muted from position 0 only while the Borg view is shown and no
                // warning sound is prepared. The 130001031 message follows 500 ms later.
                if (borgShown && !isWarningSoundPrepared() && autoPlay) {
                    setSeekDone(true);
                    mp.setVolume(0, 0);
                    mp.seekTo(0);
                    demoVideoView.start();
                    getHandler().sendEmptyMessageDelayed(130001031, 500);
                }
            }
        });

        // While the Borg view is shown with autoplay on, the video loops muted by seeking back to
        // 0 and starting again.
        demoVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (borgShown && autoPlay) {
                    mp.setVolume(0, 0);
                    mp.seekTo(0);
                    mp.start();
                }
            }
        });
        // Returning true marks every playback error as handled, so the player's default error
        // handling never runs.
        demoVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                return true;
            }
        });
    }

    private void fillCoursesData(List<PracticeLevel> delPracticeLevels) {
        if (coursesData == null)
            return;
        coursesData.setDelPracticeLevels(delPracticeLevels);
        coursesData.setHeartRateRules(heartRateRules);
        coursesData.setmPracticePlanDetail(planDetail);
        coursesData.setNormalPrescription(normalPrescription);
        coursesData.setPracticeResult(practiceResult);
        coursesData.setScheduleInfoRelaxinfos(relaxResults);
        coursesData.setScheduleInfoWarmupinfos(warmupResults);
        coursesData.setUnprescriptionid(unprescriptionId);
        coursesData.setUcoursesid(practiceResult.getUcourseid());
        coursesData.setScheduleid(practiceResult.getScheduleid());
    }

    /**
     * Plays the paths one after another and consumes the list: each path is removed once it has
     * played, is skipped, or fails. The callback runs once, when the list is empty. An empty or
     * null list calls it at once.
     */
    private void playSoundQueue(final List<String> paths, final Callback callback) {
        if (paths == null || paths.size() == 0) {
            if (callback != null)
                callback.onComplete();
            return;
        }
        // A missing file is skipped and the next path tried, so one bad entry never stops the rest
        // of the queue.
        String path = paths.get(0);
        if (!new File(path).exists() || StringUtils.isEmpty(path)) {
            paths.remove(0);
            playSoundQueue(paths, callback);
            return;
        }
        try {
            setSoundPrepared(false);
            setInterrupted(false);
            countPlayer.reset();
            // Paths under the storage root are read as files. Any other path is opened as an
            // asset, whose descriptor needs its start offset and length.
            if (path.startsWith(StoragePathUtils.getStorageRoot(getApplicationContext()))) {
                countPlayer.setDataSource(path);
            } else {
                final AssetFileDescriptor afd = getAssets().openFd(path);
                countPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            countPlayer.prepareAsync();
            countPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                /**
                 * Called when the media
                 * file is ready for playback.
                 *
                 * @param mp the MediaPlayer that is ready for playback
                 */
                @Override
                public void onPrepared(MediaPlayer mp) {
                    AppLog.debug(logTag, "playSoundTrack1List onPrepared");
                    setSoundPrepared(true);
                    // Once prepared, the sound starts only while the Borg view is shown and no
                    // action is playing. Otherwise it stays prepared and must be started
                    // elsewhere.
                    if (borgShown && !isActionPlaying()) {
                        setInterrupted(true);
                        AppLog.debug(logTag, "playSoundTrack1List start");
                        countPlayer.start();
                    }
                }
            });

            countPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                /**
                 * Called when the end of a media source has been reached
                 * during playback.
                 *
                 * @param mp the MediaPlayer that reached the end of the file
                 */
                @Override
                public void onCompletion(MediaPlayer mp) {
                    AppLog.debug(logTag, "playSoundTrack1List onCompletion");
                    // The head of the list is the clip that just finished, so it is removed before
                    // the recursion picks up the next one.
                    paths.remove(0);
                    playSoundQueue(paths, callback);
                }
            });

            countPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (Exception ex) {
            AppLog.warn(logTag, "playSoundTrack1List", ex);
            paths.remove(0);
            playSoundQueue(paths, callback);
        }
    }

    /**
     * Shows the result screen. The state flags mark the session as finished, a closing voice
     * plays, and evaluations are listed if there are any.
     */
    private void showEvaluation(List<Evaluation> evalList) {
        isEvaluating = false;
        finished = true;
        isInitialized = true;
        // Special movements always get the healthcare voice. Otherwise a voice plays only when the
        // main part is done: the test voice if there are no user actions, else the insert voice.
        if (isSpecialMovement()) {
            String bgSoundPath = VoicePrompts.getWellDoneHealthcareVoice();
            playWarningSound(bgSoundPath, new PrescriptionVideoAudioBaseActivity.PlayerListener() {
                @Override
                public void onPlayerReady(MediaPlayer player) {
                }
            });
        } else {
            if (courseController2.isMainDone()) {
                String bgSoundPath;
                if (BorgPracticeService.isUserActionsEmpty()) {
                    bgSoundPath = VoicePrompts.getWellDoneTestVoice();
                } else {
                    bgSoundPath = VoicePrompts.getInsertVoice();
                }
                playWarningSound(bgSoundPath, new PrescriptionVideoAudioBaseActivity.PlayerListener() {
                    @Override
                    public void onPlayerReady(MediaPlayer player) {
                    }
                });
            }
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) completeImage.getLayoutParams();
        TextView practiceText = (TextView) controlsLayout.findViewById(R.id.result_title);
        applyPracticeName(practiceText, showTokenInvalidDialog());

        TextView champion = (TextView) bottomLayout.findViewById(R.id.tv_action_type);
        applyPracticeName(champion, showTokenInvalidDialog());

        TextView returnText = (TextView) controlsLayout.findViewById(R.id.to_turn_tv);
        if (evalList != null && evalList.size() > 0) {//如果有评价改变一下图片位置
            layoutParams.setMargins(layoutParams.leftMargin, getResources().getDimensionPixelSize(R.dimen.practice_complete_img_margin_top), layoutParams.rightMargin, layoutParams.bottomMargin);

            PracticeEvaluationAapter evaluationAapter = new PracticeEvaluationAapter(getApplicationContext());
            List<Evaluation> data = new ArrayList<>();
            // Indexed by action id. If two evaluations share an id, the later one wins.
            Map<Integer, Evaluation> evaluationActionMaps = new HashMap<>();
            for (Evaluation evaluation : evalList) {
                evaluationActionMaps.put(evaluation.getActionid(), evaluation);
            }
            Evaluation headEvaluation = null;
            Evaluation footEvaluation = null;
            // Rows follow the iteration order of the course contents. Only contents flagged for
            // the evaluation are listed.
            for (Map.Entry<Integer, CourseContentInfo> action : courseController2.getCourseContents().entrySet()) {
                CourseContentInfo courseContentInfo = action.getValue();
                int aId = action.getKey();
                if (evaluationActionMaps != null && evaluationActionMaps.size() > 0) {
                    if (courseContentInfo != null && courseContentInfo.isShowInEvaluation) {
                        // All head actions fold into one row. The first one's evaluation object is
                        // kept as is and then modified in place. The head label replaces its name
                        // only once a second head action arrives. Times and practice time add up:
                        // for example, 3 and 5 times give 8.
                        if (courseContentInfo.isHead) {
                            if (headEvaluation == null) {
                                headEvaluation = evaluationActionMaps.get(aId);
                            } else {
                                Evaluation eval = evaluationActionMaps.get(aId);
                                headEvaluation.setActionName(getString(R.string.evaluation_head));
                                if (eval != null) {
                                    headEvaluation.setPracticeTime(headEvaluation.getPracticeTime() + eval.getPracticeTime());
                                    headEvaluation.setTimes(headEvaluation.getTimes() + eval.getTimes());
                                    // Fat loss is forced to 0 whenever the summed practice time is
                                    // 0, so an unpracticed row never shows a value.
                                    if (headEvaluation.getPracticeTime() == 0) {
                                        headEvaluation.setLosefat(0);
                                    } else
                                        headEvaluation.setLosefat(headEvaluation.getLosefat() + eval.getLosefat());
                                }
                            }
                        } else if (courseContentInfo.isFoot) {
                            // Foot actions are merged the same way as head actions, under the foot
                            // label.
                            if (footEvaluation == null) {
                                footEvaluation = evaluationActionMaps.get(aId);
                            } else {
                                Evaluation eval = evaluationActionMaps.get(aId);
                                footEvaluation.setActionName(getString(R.string.evaluation_foot));
                                if (eval != null) {
                                    footEvaluation.setPracticeTime(footEvaluation.getPracticeTime() + eval.getPracticeTime());
                                    footEvaluation.setTimes(footEvaluation.getTimes() + eval.getTimes());
                                    if (footEvaluation.getPracticeTime() == 0) {
                                        footEvaluation.setLosefat(0);
                                    } else
                                        footEvaluation.setLosefat(footEvaluation.getLosefat() + eval.getLosefat());
                                }
                            }
                        } else {
                            Evaluation eval = evaluationActionMaps.get(aId);
                            if (eval != null) {
                                data.add(eval);
                            }
                        }
                    }
                }
            }
            // The merged head row always goes first and the merged foot row always goes last, with
            // the other actions between them.
            if (headEvaluation != null) {
                data.add(0, headEvaluation);
            }
            if (footEvaluation != null) {
                data.add(footEvaluation);
            }
            evaluationAapter.setData(data);
            evaluationList.setAdapter(evaluationAapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            evaluationList.setLayoutManager(linearLayoutManager);
            evaluationList.setHasFixedSize(true);

            bottomLayout.setVisibility(View.VISIBLE);
            evaluationList.setVisibility(View.VISIBLE);
        } else {//没有评价图片显示中间
            layoutParams.setMargins(layoutParams.leftMargin, getResources().getDimensionPixelSize(R.dimen.no_eval_practice_complete_img_margin_top), layoutParams.rightMargin, layoutParams.bottomMargin);
        }

        controlsLayout.setVisibility(View.VISIBLE);

        returnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SportDataNoteActivity.class));

                finish();
            }
        });
    }

    /**
     * Only a positive step frequency creates a record, and only when the record list exists. The
     * fragment display is updated for any value.
     */
    private void recordSteps(int stepFrequency) {
        if (stepFrequency > 0 && stepRecords != null) {
            if (adapterHelper != null) {
                adapterHelper.recordHeartRate(stepFrequency);
            }
            UserPrescriptionActionBorgSteps uAction = new UserPrescriptionActionBorgSteps();
            uAction.setRecordDate(getCurrentTimestamp());
            if (adapterHelper != null) {
                uAction.setActualStepFrequency(adapterHelper.getLastHeartRate());
                uAction.setAvgStepFrequency(adapterHelper.getDuration());
                HashMap<String, ActionCounter> actionStatistics = adapterHelper.getStats();
                ActionCounter actionCounter = null;
                if (actionStatistics != null && BorgPracticeService.userActions != null) {
                    NewUserAction newUserAction = null;
                    if (courseController2 != null) {
                        newUserAction = BorgPracticeService.userActions.get(courseController2.getCurrentActionId());
                        // Per-group statistics are keyed as "actionId_groups_times". For example,
                        // action 12 with 3 groups of 10 gives "12_3_10".
                        actionCounter = actionStatistics.get(courseController2.getCurrentActionId() + "_" + newUserAction.getGroups() + "_" + newUserAction.getTimes());
                    }
                }
                if (actionCounter != null) {
                    uAction.setGroupAvgStepFrequency(actionCounter.getDuration());
                }
                uAction.setStepNumber(stepCount);
            }
            stepRecords.add(uAction);
        }

        if (currentActionFragment != null && currentActionFragment.isViewReady())
            currentActionFragment.setStepCount(stepFrequency);

        if (courseContentFragment != null) {
        }
    }

    /**
     * Pages come straight from the fragments list. Its order and size decide the tabs.
     */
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
        public void finishUpdate(ViewGroup viewGroup) {
            // The tab indicator is refreshed after every pager update, so it stays in step even
            // with swipe changes.
            super.finishUpdate(viewGroup);
            updateTabIndicator();
        }
    }

    /**
     * Plays the delay clips in order. The player is stopped and reset and the old listeners are
     * cleared first, so a late callback from the previous clip cannot drive this one.
     */
    private void playDelayQueue(final List<String> paths) {
        setDelayPrepared(false);
        setStopped(false);
        if (paths == null || paths.size() == 0) {
            return;
        }
        String path = paths.get(0);
        try {
            delayPlayer.stop();
            delayPlayer.reset();
            delayPlayer.setOnPreparedListener(null);
            delayPlayer.setOnCompletionListener(null);

            if (path.startsWith(StoragePathUtils.getAudioDir(getApplicationContext()))
                    || path.startsWith(StoragePathUtils.getStorageRoot(getApplicationContext()))) {
                // Stored files that are not mp3 are skipped. If that empties the list, playback
                // ends without trying another clip.
                if (!StringUtils.isEmpty(path) && !path.endsWith(".mp3")) {
                    paths.remove(0);
                    if (paths.size() == 0) {
                        return;
                    }
                    playDelayQueue(paths);
                    return;
                }
                if (!new File(path).exists() || StringUtils.isEmpty(path)) {
                    paths.remove(0);
                    playDelayQueue(paths);
                    return;
                }
                delayPlayer.setDataSource(path);
            } else {
                // Paths outside the audio directory and the storage root are treated as assets.
                AssetFileDescriptor afd = getAssets().openFd(path);
                delayPlayer.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
            }
            delayPlayer.prepareAsync();
            delayPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                /**
                 * Called when the media
                 * file is ready for playback.
                 *
                 * @param mp the MediaPlayer that is ready for playback
                 */
                @Override
                public void onPrepared(MediaPlayer mp) {
                    setDelayPrepared(true);
                    // The clip starts only while the Borg view is shown and no other sound is
                    // playing. Background volume is lowered for it, and the effect volume is
                    // restored.
                    if (borgShown && !getSoundPlaying()) {
                        setStopped(true);
                        lowerBgVolume();
                        restoreEffectVolume();
                        delayPlayer.start();
                    }
                }
            });

            delayPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                /**
                 * Called when the end of a media source has been reached
                 * during playback.
                 *
                 * @param mp the MediaPlayer that reached the end of the file
                 */
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The queue advances only while more than one path remains, so the last clip
                    // stays in the list after it plays. Background volume is restored after every
                    // clip.
                    if (paths != null && paths.size() > 1) {
                        paths.remove(0);
                        playDelayQueue(paths);
                    }
                    restoreBgVolume();
                }
            });
            delayPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    mp.start();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            AppLog.warn(logTag, "playDelaySoundList", e);
            paths.remove(0);
            playDelayQueue(paths);
        } catch (IllegalStateException ise) {
        }
    }


    interface Callback {
        void onComplete();
    }

    private void setLastAction(int state) {
        currentStep = state;
    }

    private void switchTab(int position) {
        viewPager.setCurrentItem(position, true);
        updateTabIndicator();
    }

    /**
     * 显示心率异常弹窗
     */
    private void showHeartRateException(int tipId) {
        // Only one heart-rate dialog is shown at a time. A second call while one is visible does
        // nothing.
        if (exitDialog != null && exitDialog.isShowing()) return;

        LayoutInflater inflater = LayoutInflater.from(this);
        View heartRateView = inflater.inflate(R.layout.heart_rate_exception_dialog_2, null);
        goOnButton = (Button) heartRateView.findViewById(R.id.go_on_btn);
        endButton = (Button) heartRateView.findViewById(R.id.end_btn);
        TextView tipText = (TextView) heartRateView.findViewById(R.id.tv_dialog_msg);
        tipText.setText(getString(tipId));
        // The countdown length comes from the heart-rate window size, and only when no ids are
        // missing. Otherwise the button shows no count and the previous countdown value is kept.
        if (!courseController2.isMissingIds()) {
            countdownSeconds = courseController.getWindowSize();
        }
        CustomDialog.Builder heartRateExceptionDialog = new CustomDialog.Builder(this);
        heartRateExceptionDialog.setTitle(R.string.heart_rate_exception_dialog_title);
        heartRateExceptionDialog.setContentView(heartRateView);

        // Continue runs the same path as the countdown running out. End cancels the countdown.
        goOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCountdownTimeout();
            }
        });
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCountdown();
            }
        });
        if (courseController2.isMissingIds()) {
            goOnButton.setText(getString(R.string.bt_go_on));
        } else {
            goOnButton.setText(getString(R.string.bt_go_on) + "(" + countdownSeconds + ")");
        }

        // The dialog cannot be dismissed with back. It covers the full display at 0.9 alpha and is
        // shown in immersive mode.
        exitDialog = heartRateExceptionDialog.build();
        exitDialog.setCancelable(false);
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = exitDialog.getWindow().getAttributes();
        p.width = d.getWidth();
        p.height = d.getHeight();
        p.alpha = 0.9f;
        exitDialog.getWindow().setAttributes(p);
        applyImmersiveMode(exitDialog);
        exitDialog.show();
    }

    /**
     * These flags are set from player callbacks, so the setters are synchronized to keep writes
     * from other threads visible.
     */
    private synchronized void setPrepared(boolean prepared) {
        videoPrepared = prepared;
    }

    private synchronized void setSeekDone(boolean done) {
        autoPlay2 = done;
    }

    private synchronized void setDelayEnded(boolean ended) {
        delayEnded = ended;
    }

    private synchronized void setPendingStart(boolean pending) {
        dataReady = pending;
    }

    private synchronized void setSoundPrepared(boolean prepared) {
        bgmPrepared = prepared;
    }

    private synchronized void setSoundEnded(boolean ended) {
        bleEnabled = ended;
    }

    private synchronized void setDelayPrepared(boolean prepared) {
        delayPrepared = prepared;
    }

    /**
     * Returns the screen to its starting state: the Borg button is reset, the countdown is
     * cleared, the tabs and next button are hidden, and the session views are reset before the
     * restart.
     */
    private void resetPractice() {
        resetBorgButton();
        countdownActive = false;
        tabLayout.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        resetSessionViews();
        resetToStart();
    }

    /**
     * Only these three pending messages are removed. Other queued messages still arrive.
     */
    private void clearHandlerMessages() {
        if (getHandler() != null) {
            if (getHandler().hasMessages(50001056))
                getHandler().removeMessages(50001056);
            if (getHandler().hasMessages(50001064))
                getHandler().removeMessages(50001064);
            if (getHandler().hasMessages(50001065))
                getHandler().removeMessages(50001065);
        }
    }

    @Override
    protected void initViewModels() {
        // Both view models come from the base activity and are cast to their contracts. They must
        // be ready before any practice logic uses them.
        actionListener = (PracticeLogContract) super.getViewModel(PracticeLogContract.class);
        planViewModel = (PracticeContract) super.getViewModel(PracticeContract.class);
    }

}
