package com.obnoro.kangxi.business.ui.courses.plan;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obnoro.kangxi.R;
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
import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
import com.obnoro.kangxi.business.ui.adapter.PracticeEvaluationAapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.DialogUtils;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.courses.base.action.ActionCounter;
import com.obnoro.kangxi.business.ui.courses.base.action.ActionStatistics;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CourseContentFragment;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CurrentActionFragment;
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

public abstract class PrescriptionPlanVideoAudioBaseActivity extends BasicFragmentActivity {
    private static final String TAG = "PrescriptionPlanVideoAudioBaseActivity";


    public static boolean isPlanActive = false;

    private boolean inFinalStage;
    private boolean isStarted;
    private boolean isPaused;

    private ScheduleModulesControl practiceController;
    private boolean actionDone;
    private boolean audioEnabled;
    private boolean isNormalPrescription;
    private String audioPath;
    private NewPracticePlanDetail planDetail;
    private NewPracticeResult practiceResult;
    private PrescriptionPracticeCoursesData coursesData;
    private List<UserPrescriptionActionBorgSteps> borgSteps;
    private ArrayList<PrescriptionMovementInfo> heartRateRules;
    private ArrayList<NewPracticeResult> warmupResults;
    private ArrayList<NewPracticeResult> relaxResults;
    private int unprescriptionId;
    private ActionStatistics borgStepsHelper;

    int pageIndex;

    private RelativeLayout titleLayout;
    private TextView titleText;
    private TextView operationText;
    private CustomViewPage viewPager;
    private LinearLayout controlLayout;
    private LinearLayout actionLayout;
    private RecyclerView actionList;
    private ImageView backImage;
    private ImageView resultImage;
    private TextView borgHintText;
    private CurrentActionFragment currentActionFragment;
    private CourseContentFragment courseContentFragment;

    private TextView countdownView;

    private TextView[] tabTextViews = new TextView[2];
    private int lastPosition = -1;
    DialogUtils dialogUtils;

    private boolean isVideoReady;
    private int elapsedSeconds;

    private IjkVideoView secondVideoView;

    private MediaPlayer beatPlayer;
    private MediaPlayer effectPlayer;

    /**
     * 更新 Borg 五个等级按钮的背景色，高亮选中的
     */
    private void highlightBorgLevel2(int whichButtonId, LinearLayout l1, LinearLayout l2, LinearLayout l3,LinearLayout l4,LinearLayout l5) {
        switch (whichButtonId) {
            case R.id.finish_borg_l1_ll:
                l1.setBackgroundColor(0xffd8d8d8);
                l2.setBackgroundColor(0xffffff);
                l3.setBackgroundColor(0xffffff);
                l4.setBackgroundColor(0xffffff);
                l5.setBackgroundColor(0xffffff);
                break;
            case R.id.finish_borg_l2_ll:
                l1.setBackgroundColor(0xffffff);
                l2.setBackgroundColor(0xffd8d8d8);
                l3.setBackgroundColor(0xffffff);
                l4.setBackgroundColor(0xffffff);
                l5.setBackgroundColor(0xffffff);
                break;
            case R.id.finish_borg_l3_ll:
                l1.setBackgroundColor(0xffffff);
                l2.setBackgroundColor(0xffffff);
                l3.setBackgroundColor(0xffd8d8d8);
                l4.setBackgroundColor(0xffffff);
                l5.setBackgroundColor(0xffffff);
                break;
            case R.id.finish_borg_l4_ll:
                l1.setBackgroundColor(0xffffff);
                l2.setBackgroundColor(0xffffff);
                l3.setBackgroundColor(0xffffff);
                l4.setBackgroundColor(0xffd8d8d8);
                l5.setBackgroundColor(0xffffff);
                break;
            case R.id.finish_borg_l5_ll:
                l1.setBackgroundColor(0xffffff);
                l2.setBackgroundColor(0xffffff);
                l3.setBackgroundColor(0xffffff);
                l4.setBackgroundColor(0xffffff);
                l5.setBackgroundColor(0xffd8d8d8);
                break;

        }
    }

    private void setVideoView(final String path) {
        if (StringUtils.isEmpty(path)) {
            return;
        }
        // 播放视频
        final String filePath = StoragePathUtils.getVideoDir(getApplicationContext()) + UriPathUtils.toSafePath(path);
        // The overlay position is reset even when the file turns out to be missing, so a missing
        // video still moves it back.
        currentActionFragment.resetPipPosition();
        // 文件不存在,不播放
        if (!new File(filePath).exists()) {
            return;
        }
        setExerciseRunning(false);
        setRestingPhase(false);

        if (secondVideoView == null) {
            return;
        }
        secondVideoView.setVideoPath(filePath);
        secondVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(IMediaPlayer mp) {
                setExerciseRunning(true);
                // 视频准备好后静音从头播放
                if (isPaused && !isPipStarted() && isVideoReady) {
                    setRestingPhase(true);
                    mp.setVolume(0f, 0f);
                    mp.seekTo(0);
                    secondVideoView.start();
                    // This message is posted half a second after the muted restart.
                    getHandler().sendEmptyMessageDelayed(130001031, 500);
                }
            }
        });
        // 播放完后静音 seek 到头重新播放
        secondVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(IMediaPlayer mp) {
                // The loop continues only while isPaused and isVideoReady both hold; once either
                // clears, the video stays stopped at its end.
                if (isPaused && isVideoReady) {
                    mp.setVolume(0, 0);
                    mp.seekTo(0);
                    mp.start();
                }
            }
        });
        secondVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {

                // Returning true reports the error as handled, so the player's default error
                // handling does not run.
                return true;
            }
        });
    }

    private void fillCoursesData(List<PracticeLevel> delPracticeLevels) {
        if (coursesData == null) return;
        coursesData.setDelPracticeLevels(delPracticeLevels);
        coursesData.setHeartRateRules(heartRateRules);
        coursesData.setmPracticePlanDetail(planDetail);
        coursesData.setNormalPrescription(isNormalPrescription);
        coursesData.setPracticeResult(practiceResult);
        coursesData.setScheduleInfoRelaxinfos(relaxResults);
        coursesData.setScheduleInfoWarmupinfos(warmupResults);
        coursesData.setUnprescriptionid(unprescriptionId);
        // practiceResult is dereferenced here, so it must be non-null whenever coursesData is.
        coursesData.setUcoursesid(practiceResult.getUcourseid());
        coursesData.setScheduleid(practiceResult.getScheduleid());
    }


    /**
     * 依次播放列表中的音频，全部播放完后回调
     */
    private void playSoundTrackList(final List<String> audioList, final ActionCallback callback) {
        // The list is consumed from the front, and the caller's own list is emptied as items play
        // or are skipped. The callback fires exactly once, when nothing is left.
        if (audioList == null || audioList.size() == 0) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }
        String path = audioList.get(0);
        // Files that do not exist, and items whose setup throws, are dropped and playback moves on
        // to the next item. A bad entry never stops the chain before the callback.
        if (!new File(path).exists()) {
            audioList.remove(0);
            playSoundTrackList(audioList, callback);
            return;
        }
        if (StringUtils.isEmpty(path)) {
            audioList.remove(0);
            playSoundTrackList(audioList, callback);
            return;
        }
        try {
            setRestartRequested(false);
            setVideoPaused(false);
            beatPlayer.reset();
            // Paths under the storage root are read as files; every other path is opened as an
            // asset name.
            if (path.startsWith(StoragePathUtils.getStorageRoot(getApplicationContext()))) {
                beatPlayer.setDataSource(path);
            } else {
                AssetFileDescriptor fd = getAssets().openFd(path);
                beatPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            }
            beatPlayer.prepareAsync();
            beatPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    AppLog.debug(TAG, "playSoundTrack1List onPrepared");
                    setRestartRequested(true);
                    // The track only starts if the activity is still in the isPaused state and
                    // video is not enabled. A prepared track that fails this check never
                    // completes, so the callback does not fire.
                    if (isPaused && !isVideoEnabled()) {
                        setVideoPaused(true);
                        AppLog.debug(TAG, "playSoundTrack1List start");
                        beatPlayer.start();
                    }
                }
            });
            // 播放完后继续播放列表中的下一个
            beatPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    AppLog.debug(TAG, "playSoundTrack1List onCompletion");
                    // Removing the finished head before recursing is what advances the list.
                    // Removing it anywhere else would replay or skip a track.
                    audioList.remove(0);
                    playSoundTrackList(audioList, callback);

                }
            });
            beatPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (Exception e) {
            AppLog.warn(TAG, "playSoundTrack1List", e);
            audioList.remove(0);
            playSoundTrackList(audioList, callback);
        }
    }


    //----------------------------------------------------------------------------------------------
    private void showPracticeResult(List<Evaluation> evaluations) {

        isStarted = false;
        inFinalStage = true;
        isPlanActive = true;

        if (isWarningNeeded()) {
            playWarningSound(VoicePrompts.getWellDoneHealthcareVoice(), new PlayerCallback() {
                @Override
                public void onCompletion2(MediaPlayer player) {
                }
            });
        } else if (practiceController.isMainDone()) {
            // Which voice plays depends on whether BorgPracticeService has any user actions.
            String welldone = BorgPracticeService.isUserActionsEmpty() ? VoicePrompts.getWellDoneTestVoice() : VoicePrompts.getInsertVoice();
            playWarningSound(welldone, new PlayerCallback() {
                @Override
                public void onCompletion2(MediaPlayer player) {
                }
            });
        }

        LinearLayout.LayoutParams resultImageParams = (LinearLayout.LayoutParams) resultImage.getLayoutParams();

        applyPracticeName((TextView) controlLayout.findViewById(R.id.result_title), showTokenInvalidDialog());
        applyPracticeName((TextView) actionLayout.findViewById(R.id.tv_action_type), showTokenInvalidDialog());

        TextView tv = (TextView) controlLayout.findViewById(R.id.to_turn_tv);
        if (evaluations != null && evaluations.size() > 0) {

            resultImageParams.setMargins(resultImageParams.leftMargin, getResources().getDimensionPixelSize(R.dimen.practice_complete_img_margin_top), resultImageParams.rightMargin, resultImageParams.bottomMargin);
            PracticeEvaluationAapter adapter = new PracticeEvaluationAapter(getApplicationContext());
            List<Evaluation> eList = new ArrayList<>();
            // Evaluations are keyed by action id, so a later evaluation with the same id replaces
            // the earlier one.
            HashMap<Integer,Evaluation> map = new HashMap<>();
            for (Evaluation evaluation:evaluations) {
                map.put(evaluation.getActionid(),evaluation);
            }


            Evaluation head = null, foot = null;
            //筛选出需要统计的实体
            Map<Integer, CourseContentInfo> docAids = practiceController.getCourseContentInfos();
            // The result order follows the iteration order of the course content map. Merged head
            // entries go first and merged foot entries go last.
            for (Map.Entry<Integer,CourseContentInfo> docAid : docAids.entrySet()) {
                    CourseContentInfo courseContentInfo = docAid.getValue();
                    int aid = docAid.getKey();
                    // map is never null here and is non-empty because evaluations is non-empty.
                    // This check only matters if that changes.
                    if (map != null && map.size() > 0) {
                         if (courseContentInfo != null && courseContentInfo.isShowInEvaluation) {
                            //分别合并 head 和 foot 部分的统计
                            if (courseContentInfo.isHead) {
                                // The first non-null head evaluation becomes the accumulator and
                                // is modified in place. If map.get returns null, head stays null
                                // and the next head action is tried. Example: heads of 60 s and 90
                                // s give one entry of 150 s with their times and losefat summed.
                                if (head == null) {
                                    head = map.get(aid);
                                } else {
                                    Evaluation nextHead = map.get(aid);
                                    // The generic head label replaces the action name only once a
                                    // second head action is seen. A single head keeps its own
                                    // name.
                                    head.setActionName(getString(R.string.evaluation_head));
                                    if (nextHead != null) {
                                        head.setPracticeTime(head.getPracticeTime() + nextHead.getPracticeTime());
                                        head.setTimes(head.getTimes() + nextHead.getTimes());
                                        // A merged total time of 0 forces losefat to 0 instead of
                                        // summing.
                                        if (head.getPracticeTime() == 0) {
                                            head.setLosefat(0.0);
                                        } else {
                                            head.setLosefat(head.getLosefat() + nextHead.getLosefat());
                                        }
                                    }
                                }
                            } else if (courseContentInfo.isFoot) {
                                // Foot actions merge by the same rules as head actions, with the
                                // generic foot label.
                                if (foot == null) {
                                    foot = map.get(aid);
                                } else {
                                    Evaluation nextFoot = map.get(aid);
                                    foot.setActionName(getString(R.string.evaluation_foot));
                                    if (nextFoot != null) {
                                        foot.setPracticeTime(foot.getPracticeTime() + nextFoot.getPracticeTime());
                                        foot.setTimes(foot.getTimes() + nextFoot.getTimes());
                                        if (foot.getPracticeTime() == 0) {
                                            foot.setLosefat(0.0);
                                        } else {
                                            foot.setLosefat(foot.getLosefat() + nextFoot.getLosefat());
                                        }
                                    }
                                }
                            } else {
                                // Actions that are neither head nor foot are listed one by one.
                                // Only those marked isShowInEvaluation appear at all.
                                Evaluation next = map.get(aid);
                                if (next != null) {
                                    eList.add(next);
                                }
                            }
                        }
                    }
             }

            if (head != null) {
                eList.add(0, head);
            }
            if (foot != null) {
                eList.add(foot);
            }
            adapter.setEvaluations(eList);
            actionList.setAdapter(adapter);

            LinearLayoutManager mgr = new LinearLayoutManager(this);
            mgr.setOrientation(LinearLayoutManager.VERTICAL);
            actionList.setLayoutManager(mgr);
            actionList.setHasFixedSize(true);
            actionLayout.setVisibility(View.VISIBLE);
            actionList.setVisibility(View.VISIBLE);
        } else {
            resultImageParams.setMargins(resultImageParams.leftMargin, getResources().getDimensionPixelSize(R.dimen.no_eval_practice_complete_img_margin_top), resultImageParams.rightMargin, resultImageParams.bottomMargin);
        }
        controlLayout.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.VISIBLE);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrescriptionPlanVideoAudioBaseActivity.this, SportDataNoteActivity.class);
                startActivity(intent);
                // The result screen finishes itself after opening the note screen, so back does
                // not return here.
                finish();
            }
        });
    }


    private void recordActionSteps(int step) {
        // Only positive steps are recorded as Borg samples, but every value, including 0 and
        // negatives, is still shown in the current action view.
        if (step > 0 && borgSteps != null) {
            if (borgStepsHelper != null) {
                borgStepsHelper.recordHeartRate(step);
            }
            UserPrescriptionActionBorgSteps borgStep = new UserPrescriptionActionBorgSteps();
            borgStep.setRecordDate(currentTimestamp());
            if (borgStepsHelper != null) {
                borgStep.setActualStepFrequency(borgStepsHelper.getLastHeartRate());
                borgStep.setAvgStepFrequency(borgStepsHelper.getDuration());
                HashMap stats = borgStepsHelper.getStats();
                ActionCounter groupCounter = null;
                if (stats != null && BorgPracticeService.userActions != null && practiceController != null) {
                    NewUserAction userAction = BorgPracticeService.userActions.get(practiceController.getCurrentActionId());
                    // Group statistics are keyed as "actionId_groups_times". For example, action
                    // 12 with 3 groups of 10 looks up "12_3_10".
                    groupCounter = (ActionCounter) stats.get(practiceController.getCurrentActionId() + "_" + userAction.getGroups() + "_" + userAction.getTimes());
                }
                if (groupCounter != null) {
                    borgStep.setGroupAvgStepFrequency(groupCounter.getDuration());
                }
                // The step number stored is elapsedSeconds, not the step value passed in.
                borgStep.setStepNumber(elapsedSeconds);
            }

            borgSteps.add(borgStep);
        }
        if (currentActionFragment != null && currentActionFragment.isCreated()) {
            currentActionFragment.setStepCount(step);
        }
        if (courseContentFragment != null) {
        }
    }


    private void playDelaySoundList(final List<String> audioList) {
        setAutoBorgPending(false);
        setMuted(false);
        if (audioList == null) {
            return;
        }
        if (audioList.size() == 0) {
            return;
        }
        String path = audioList.get(0);
        try {
            effectPlayer.stop();
            effectPlayer.reset();
            // 清掉上一次设置的监听
            effectPlayer.setOnPreparedListener(null);
            effectPlayer.setOnCompletionListener(null);
            // Only local paths are filtered. Non-mp3 files, missing files and empty paths are
            // skipped. Anything outside these directories is opened as an asset.
            if (path.startsWith(StoragePathUtils.getAudioDir(getApplicationContext())) ||
                    path.startsWith(StoragePathUtils.getStorageRoot(getApplicationContext()))) {
                if (!StringUtils.isEmpty(path) && !path.endsWith(".mp3")) {
                    audioList.remove(0);
                    // If the skipped item was the last one, nothing plays and background volume is
                    // left unchanged.
                    if (audioList.size() == 0) {
                        return;
                    }
                    playDelaySoundList(audioList);
                    return;
                }
                if (!new File(path).exists()) {
                    audioList.remove(0);
                    playDelaySoundList(audioList);
                    return;
                }
                if (StringUtils.isEmpty(path)) {
                    audioList.remove(0);
                    playDelaySoundList(audioList);
                    return;
                }
                effectPlayer.setDataSource(path);
            } else {
                AssetFileDescriptor fd = getAssets().openFd(path);
                effectPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            }
            effectPlayer.prepareAsync();
            effectPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    setAutoBorgPending(true);
                    // Playback starts only while isPaused holds and no stop is requested.
                    // Background music is lowered for the effect and restored on completion.
                    if (isPaused && !isStopRequested()) {
                        setMuted(true);
                        lowerBgMusicVolume();
                        restoreEffectVolume();
                        effectPlayer.start();
                    }
                }
            });
            effectPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // The list advances only while more than one item remains, so the last item is
                    // left in the list after it plays.
                    if (audioList != null && audioList.size() > 1) {
                        audioList.remove(0);
                        playDelaySoundList(audioList);
                    }
                    // Background volume is restored after every item, even when the next one
                    // starts right away.
                    restoreBgMusicVolume();
                }
            });
            effectPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.warn(TAG, "playDelaySoundList", e);
            // An I/O failure drops the item and tries the next one.
            audioList.remove(0);
            playDelaySoundList(audioList);
        } catch (java.lang.IllegalStateException e) {
            // 播放器状态异常时放弃本次播放
        }
    }


    /**
     * Callback for the end of a sequential audio list. It is invoked once, when the list is empty.
     */
    interface ActionCallback {
        void onDone();
    }


    public interface PlayerCallback {
        void onCompletion2(MediaPlayer player);
    }

    class PlanPagerAdapter extends FragmentPagerAdapter {

        public PlanPagerAdapter(FragmentManager fm) {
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
            // The page indicator is refreshed after every adapter update, so it follows the page
            // changes the pager makes.
            updatePageIndicator();
        }
    }

}
