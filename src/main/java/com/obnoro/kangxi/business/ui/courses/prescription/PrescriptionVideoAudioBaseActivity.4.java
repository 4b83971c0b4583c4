package com.obnoro.kangxi.business.ui.courses.prescription;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.PracticeContract;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.model.courses.practice.CourseContentInfo;
import com.obnoro.kangxi.business.model.courses.practice.Evaluation;
import com.obnoro.kangxi.business.model.courses.practice.NewUserAction;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgSteps;
import com.obnoro.kangxi.business.ui.adapter.PracticeEvaluationAapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.courses.base.action.ActionCounter;
import com.obnoro.kangxi.business.ui.courses.base.action.ActionStatistics;
import com.obnoro.kangxi.business.ui.courses.base.action.HeartRateMonitor;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CourseContentFragment;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CurrentActionFragment;
import com.obnoro.kangxi.business.ui.healthBank.SportDataNoteActivity;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.business.utils.VoicePrompts;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PrescriptionVideoAudioBaseActivity extends BasicFragmentActivity {
    public static boolean isActionDemoShown;
    private static final String TAG;

    private AnimatorSet animatorSet;
    private boolean playbackAllowed;
    private boolean borgPending;
    private boolean isMuted;

    private PracticeLogContract dataStore;
    private PracticeContract dataHelper;
    private IjkVideoView secondaryVideoView;

    private LinearLayout bottomBar;
    private ImageView resultImage;
    private ImageView backImage;
    private LinearLayout controlBar;
    private RecyclerView actionRecyclerView;
    private String currentTitle;

    private CustomViewPage viewPager;
    private CurrentActionFragment currentActionFragment;
    private CourseContentFragment courseContentFragment;
    private HeartRateMonitor actionController;

    private boolean actionStarted;
    private boolean isPaused;
    private boolean isCountingDown;
    private boolean isRestingPhase;
    private boolean isAnimating;
    private boolean heartRateEnabled;
    private boolean isConnected;
    private boolean autoBorgActive;
    private long autoBorgCountdown;
    private boolean isCompleted;

    private List<UserPrescriptionActionBorgSteps> borgSteps;
    private ActionStatistics actionController2;
    private ScheduleModulesControl practiceController;
    private Button leftButton;
    private Button rightButton;
    private Dialog dialog;
    private RelativeLayout actionInfoPanel;
    private TextView caloriesText;
    private ImageView backIcon;
    private TextView countText;
    private LinearLayout borgLayout;
    private TextView borgHintText;
    private Button finishButton;
    private TextView actionText;
    private TextView titleText;
    private boolean isActionInfoMode = false;
    private int lastBorgLevel = -1;
    private int currentIndex = -1;
    private static final float DIALOG_ALPHA = 0.9f;
    private TextView[] labelViews = new TextView[2];
    private int currentPage;
    private int stepNumber;
    private boolean isPaused2;

    DebouncedClickListener basicHelper ;

    private int practiceRound;
    private MediaPlayer beepPlayer;
    private MediaPlayer cuePlayer4;
    int actionIndex;
    private boolean isFullscreen;
    private int pendingIndex;

    interface PlaybackDoneCallback {
        void onFinished();
    }

    public interface PlayerListener {
        void onPlayerReady(MediaPlayer player);
    }

    /**
     * 初始化业务逻辑
     */
    @Override
    protected void initServices(){
        dataStore = (PracticeLogContract) super.getService(PracticeLogContract.class);
        dataHelper = (PracticeContract) super.getService(PracticeContract.class);
    }


    /**
     * Plays the list head-first, one file at a time, removing each entry as it finishes or fails;
     * the callback runs once the list is empty, including when it was null or empty from the
     * start.
     */
    private void playSoundTrackList(final List<String> sounds, final PlaybackDoneCallback callback) {
        if (sounds == null || sounds.size() == 0) {
            if (callback != null) {
                callback.onFinished();
            }
        } else {
            final String soundFile = sounds.get(0);
            // A blank or missing path is dropped and the next entry is tried, so one bad entry
            // never stalls the queue; the list is consumed in place.
            if (!new File(soundFile).exists() || StringUtils.isBlank(soundFile)){
                sounds.remove(0);
                playSoundTrackList(sounds, callback);
                return;
            }
            try {
                setHeartRateEnabled(false);
                setAudioReady(false);

                beepPlayer.reset();
                // Paths under the app storage root are read from disk; anything else is opened as
                // a bundled asset.
                if(soundFile.startsWith( StoragePathUtils.getStorageRoot( getApplicationContext() ) ) ){
                    beepPlayer.setDataSource(soundFile);
                }else {
                    AssetFileDescriptor afd = getAssets().openFd(soundFile);
                    beepPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }
                // The listeners are attached after prepareAsync, relying on preparation completing
                // later on the player's callback thread.
                beepPlayer.prepareAsync();
                beepPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        AppLog.debug(TAG, "playSoundTrack1List onPrepared");
                        setHeartRateEnabled(true);
                        // Playback starts only if it is still allowed and no video is ready;
                        // otherwise the prepared clip stays silent, and since it never completes,
                        // the rest of the list is not played.
                        if (playbackAllowed && !isVideoReady()) {
                            setAudioReady(true);
                            AppLog.debug(TAG, "playSoundTrack1List start");
                            beepPlayer.start();
                        }
                    }
                });
                beepPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        AppLog.debug(TAG, "playSoundTrack1List onCompletion");
                        // Removing the finished head and recursing advances the queue; the
                        // callback fires only after the last entry.
                        sounds.remove(0);
                        playSoundTrackList(sounds, callback);
                    }
                });
                beepPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        mp.start();
                    }
                });
            } catch (Exception e) {
                AppLog.warn(TAG, "playSoundTrack1List", e);
                sounds.remove(0);
                playSoundTrackList(sounds, callback);
            }
        }
    }

    /**
     * Page count and content come straight from the fragments list, so it must be filled before
     * the adapter is attached.
     */
    class ActionPagerAdapter extends FragmentPagerAdapter {
        public ActionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // The page indicator is refreshed after every adapter update so it matches the page
            // actually shown.
            super.finishUpdate(container);
            refreshPageIndicator();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * 显示结果
     *
     * @param result
     */
    private void showEvaluationResult(List<Evaluation> result) {

        // Clearing the pending Borg flag and muting first keeps later prompts from playing over
        // the result screen.
        borgPending = false;
        isMuted = true;
        isActionDemoShown = true;

        String voicePath;

        PlayerListener callback;

        // Healthcare courses always get their own closing voice; other courses get one only when
        // the main part is done, choosing the test voice when no user actions remain.
        if( isHealthcareCourse() ){
            voicePath =  VoicePrompts.getWellDoneHealthcareVoice();
            callback = new PlayerListener() {
                @Override
                public void onPlayerReady(MediaPlayer player) {
                }
            };
            playSingleSound(voicePath, callback);
        }else if (practiceController.isMainDone()) {
            voicePath = BorgPracticeService.isUserActionsEmpty() ? VoicePrompts.getWellDoneTestVoice() : VoicePrompts.getInsertVoice();
            callback = new PlayerListener() {
                @Override
                public void onPlayerReady(MediaPlayer player) {
                }
            };
            playSingleSound(voicePath, callback);
        }
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) resultImage.getLayoutParams();
        setTitleWithAppName( (TextView) bottomBar.findViewById(R.id.result_title) , showTokenInvalidDialog() );
        setTitleWithAppName( (TextView) controlBar.findViewById(R.id.tv_action_type) , showTokenInvalidDialog() );
        final TextView toReturnTv = (TextView) bottomBar.findViewById(R.id.to_turn_tv);

        // With no evaluations the list stays hidden and only the image margin changes.
        if (result != null && result.size() > 0) {
            imageParams.setMargins(imageParams.leftMargin, getResources().getDimensionPixelSize(R.dimen.practice_complete_img_margin_top), imageParams.rightMargin, imageParams.bottomMargin);
            PracticeEvaluationAapter adapter = new PracticeEvaluationAapter(getApplicationContext());

            List<Evaluation> list = new ArrayList<Evaluation>();

            // Evaluations are keyed by action id, so with duplicate ids the last one wins.
            Map<Integer, Evaluation> map = new HashMap<Integer, Evaluation>();
            for (Evaluation evaluation : result) {
                map.put(evaluation.getActionid(), evaluation);
            }

            Evaluation head = null, foot = null;
            // Rows follow the order of the course contents map; only entries flagged for the
            // evaluation are shown.
            for ( Map.Entry<Integer, CourseContentInfo> entry : practiceController.getCourseContents().entrySet() ) {
                CourseContentInfo planCondition = entry.getValue();
                int actionId = entry.getKey();
                if (map != null && map.size() > 0 && planCondition != null && planCondition.isShowInEvaluation ) {
                    // The first head action becomes the merged head row; later head actions add
                    // their time, count and fat loss into it, e.g. 60 s and 90 s give a 150 s head
                    // row. If the first head action has no evaluation, head stays null and the
                    // next head action is taken as the head instead of being merged.
                    if (planCondition.isHead && head == null) {
                        head = map.get(actionId);
                    } else if (planCondition.isHead && head != null) {
                        Evaluation evaluation = map.get(actionId);
                        head.setActionName(getString(R.string.evaluation_head));
                        if (evaluation != null) {
                            head.setPracticeTime(head.getPracticeTime() + evaluation.getPracticeTime());
                            head.setTimes(head.getTimes() + evaluation.getTimes());
                            // A head with zero total time reports zero fat loss rather than an
                            // accumulated value.
                            if (head.getPracticeTime() == 0)
                                head.setLosefat(0.0);
                            else
                                head.setLosefat(head.getLosefat() + evaluation.getLosefat());
                        }
                    } else if (planCondition.isFoot && foot == null) {
                        foot = map.get(actionId);
                    } else if (planCondition.isFoot && foot != null) {
                        Evaluation evaluation = map.get(actionId);
                        foot.setActionName(getString(R.string.evaluation_foot));
                        if (evaluation != null) {
                            foot.setPracticeTime(foot.getPracticeTime() + evaluation.getPracticeTime());
                            foot.setTimes(foot.getTimes() + evaluation.getTimes());
                            if (foot.getPracticeTime() == 0)
                                foot.setLosefat(0.0);
                            else
                                foot.setLosefat(foot.getLosefat() + evaluation.getLosefat());
                        }
                    } else {
                        Evaluation items = map.get(actionId);
                        if (items != null)
                            list.add(items);
                    }
                }
            }
            // The merged head goes first and the merged foot last, around the per-action rows.
            if (head != null)
                list.add(0, head);
            if (foot != null)
                list.add(foot);

            adapter.setData(list);
            actionRecyclerView.setAdapter(adapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            actionRecyclerView.setLayoutManager(linearLayoutManager);
            actionRecyclerView.setHasFixedSize(true);
            controlBar.setVisibility(View.VISIBLE);
            actionRecyclerView.setVisibility(View.VISIBLE);
        } else {
            imageParams.setMargins(imageParams.leftMargin, getResources().getDimensionPixelSize(R.dimen.no_eval_practice_complete_img_margin_top), imageParams.rightMargin, imageParams.bottomMargin);
        }
        bottomBar.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.VISIBLE);
        // Leaving the result screen opens the sport data note and finishes this activity so back
        // does not return here.
        toReturnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PrescriptionVideoAudioBaseActivity.this, SportDataNoteActivity.class));
                finish();
            }
        });
    }

    //记录步频数据，并刷新当前动作页面
    private void recordBorgSteps(int heartRate) {
        // A sample is stored only for a positive rate and when a sample list exists; the fragment
        // below is updated either way.
        if ( heartRate > 0 && borgSteps != null) {
            if (actionController2 != null) {
                actionController2.recordHeartRate(heartRate);
            }
            UserPrescriptionActionBorgSteps userPrescriptionActionBorgSteps = new UserPrescriptionActionBorgSteps();
            userPrescriptionActionBorgSteps.setRecordDate(currentTimestamp());
            if (actionController2 != null) {
                userPrescriptionActionBorgSteps.setActualStepFrequency(actionController2.getLastHeartRate());
                userPrescriptionActionBorgSteps.setAvgStepFrequency(actionController2.getDuration());

                HashMap map = actionController2.getStats();
                if (map != null) {
                    if (BorgPracticeService.userActions != null && practiceController != null) {
                        NewUserAction action = BorgPracticeService.userActions.get(practiceController.getCurrentActionId());
                        // The per-group counter key is "<actionId>_<groups>_<times>", e.g.
                        // "12_3_10"; it must match how the statistics were stored. The action
                        // looked up must exist or this line throws.
                        String key = practiceController.getCurrentActionId() + "_" + action.getGroups() + "_" + action.getTimes();
                        ActionCounter counter = (ActionCounter) map.get(key);
                        if (counter != null) {
                            userPrescriptionActionBorgSteps.setGroupAvgStepFrequency(counter.getDuration());
                        }
                    }
                }
                userPrescriptionActionBorgSteps.setStepNumber(stepNumber);
            }
            borgSteps.add(userPrescriptionActionBorgSteps);
        }
        if (currentActionFragment != null && currentActionFragment.isCreated()) {
            currentActionFragment.setStepCount(heartRate);
        }
    }

    /**
     * 播放延时提示音列表
     *
     * @param soundList
     */
    private void playDelaySoundList(final List<String> soundList) {
        // Both flags are cleared before the null and empty checks, so even an empty call resets
        // them.
        setConnected(false);
        setPaused(false);
        if (soundList == null) {
            return;
        }
        if (soundList.size() == 0) {
            return;
        }
        String soundFile = soundList.get(0);
        try {
            cuePlayer4.stop();
            cuePlayer4.reset();

            cuePlayer4.setOnPreparedListener(null);
            cuePlayer4.setOnCompletionListener(null);
            boolean isCustom = soundFile.startsWith(StoragePathUtils.getAudioDir(getApplicationContext())) || soundFile.startsWith(StoragePathUtils.getStorageRoot(getApplicationContext())) ;

            if( isCustom ){
                // Custom-storage entries that are not .mp3 are skipped; an empty list after
                // removal ends playback.
                if (!StringUtils.isBlank(soundFile) && !soundFile.endsWith(".mp3")){
                    soundList.remove(0);
                    if (soundList.size() == 0) {
                        return;
                    }
                    playDelaySoundList(soundList);
                    return;
                }

                if (!new File(soundFile).exists() || StringUtils.isBlank(soundFile)){
                    soundList.remove(0);
                    playDelaySoundList(soundList);
                    return;
                }
                cuePlayer4.setDataSource( soundFile );
            }else{
                AssetFileDescriptor afd = getAssets().openFd(soundFile);
                cuePlayer4.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            cuePlayer4.prepareAsync();
            cuePlayer4.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    setConnected(true);
                    // The cue starts only while playback is allowed and no other cue is ready;
                    // music and effects are lowered first so the cue is heard.
                    if (playbackAllowed && !isCueReady()) {
                        setPaused(true);
                        lowerBgmVolume();
                        lowerEffectVolume();
                        cuePlayer4.start();
                    }
                }
            });
            cuePlayer4.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // The last entry is kept in the list after completion; only entries before it
                    // are removed and chained.
                    if (soundList != null && soundList.size() > 1) {
                        soundList.remove(0);
                        playDelaySoundList(soundList);
                    }
                    // Background volume is restored after every clip, including intermediate ones.
                    restoreBgmVolume();
                }
            });
            cuePlayer4.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                public void onSeekComplete(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            AppLog.warn(TAG,"playDelaySoundList",e);
            soundList.remove(0);
            playDelaySoundList(soundList);
        } catch (IllegalStateException e1) {
        }
    }


    /**
     * 设置最后的borg表级别
     *
     * @param borgLevel
     */
    private void setLastBorgLevel(int borgLevel) {
        this.lastBorgLevel = borgLevel;
    }

    /**
     * 翻页
     *
     * @param selectIndex
     */
    private void selectPage(int selectIndex) {
        viewPager.setCurrentItem(selectIndex, true);
        refreshPageIndicator();
    }

    /**
     * Only one heart-rate dialog is shown at a time; a second call while it is showing does
     * nothing.
     */
    private void showHeartRateDialog(int resId) {

        if (null != dialog && dialog.isShowing()) {
            return;
        }

        CustomDialog.Builder builder;

        View view = LayoutInflater.from(this).inflate(R.layout.heart_rate_exception_dialog_2, null);
        leftButton = (Button) view.findViewById(R.id.go_on_btn);
        rightButton = (Button) view.findViewById(R.id.end_btn);
        TextView tvGo = (TextView) view.findViewById(R.id.tv_dialog_msg);
        tvGo.setText(getString(resId));
        // When no ids are missing, the continue button shows a count taken from the monitor window
        // size.
        if (!practiceController.isMissingIds()) {
            pendingIndex = actionController.getWindowSize();
        }
        builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.heart_rate_exception_dialog_title);
        builder.setContentView(view);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGoOnClicked();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEndClicked();
            }
        });
        if (practiceController.isMissingIds()) {
            leftButton.setText(getString(R.string.bt_go_on));
        } else {
            leftButton.setText(getString(R.string.bt_go_on) + "(" + pendingIndex + ")");
        }
        dialog = builder.build();
        // The dialog cannot be dismissed by back; the user must pick continue or end.
        dialog.setCancelable(false);
        Display currentDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams dialogWindowAttributes = dialog.getWindow().getAttributes();
        // Sized to the full display and slightly translucent so it covers the practice screen.
        dialogWindowAttributes.width = currentDisplay.getWidth();
        dialogWindowAttributes.height = currentDisplay.getHeight();
        dialogWindowAttributes.alpha = DIALOG_ALPHA;
        dialog.getWindow().setAttributes(dialogWindowAttributes);
        dialog.show();
    }

    /**
     * These setters are synchronized because the flags are also changed from media player
     * callbacks.
     */
    private synchronized void setCountingDown(boolean countingDown) {
        isCountingDown = countingDown;
    }

    private synchronized void setRestingPhase(boolean restingPhase) {
        isRestingPhase = restingPhase;
    }

    private synchronized void setActionStarted(boolean actionStarted) {
        this.actionStarted = actionStarted;
    }

    private synchronized void setPausedState(boolean paused) {
        this.isPaused = paused;
    }

    private synchronized void setHeartRateEnabled(boolean enabled) {
        this.heartRateEnabled = enabled;
    }

    private synchronized void setAnimating(boolean animating) {
        this.isAnimating = animating;
    }

    private synchronized void setConnected(boolean connected) {
        this.isConnected = connected;
    }

    /**
     * 刷新底部面板
     */
    private void refreshBottomPanel() {
        // Nothing changes until the screen is ready to advance; in info mode the panel is kept
        // while user actions are empty.
        if (!isReadyToAdvance()) {
            return;
        }
        if (isActionInfoMode) {
            if (BorgPracticeService.userActions != null && BorgPracticeService.isUserActionsEmpty()) {
                return;
            }
            hideBottomPanel();
        } else {
            showBottomPanel();
        }
    }

    private void finishBorgStep() {
        // Borg state is reset and its views hidden before the next automatic countdown starts, so
        // the countdown never runs with the old panel showing.
        resetBorgState();
        autoBorgActive = false;
        borgLayout.setVisibility(View.GONE);
        finishButton.setVisibility(View.GONE);
        dismissFinishBorgDialog();
        Log.e("BBBBB", "=====================================---=3429482304");
        startAutoBorgCountdown();
    }

    //清除未处理的消息
    private void clearPendingMessages() {
        // Removes these queued handler messages so stale timers do not fire after a state change.
        if (getHandler() != null) {
            if (getHandler().hasMessages(50001056)) {
                getHandler().removeMessages(50001056);
            }
            if (getHandler().hasMessages(50001064)) {
                getHandler().removeMessages(50001064);
            }
            if (getHandler().hasMessages(50001065)) {
                getHandler().removeMessages(50001065);
            }
        }
    }

    /**
     * 准备数据
     */
    private void prepareNextAction() {
        // Nothing is prepared while paused.
        if( isPaused2 ){
            return;
        }

        // When the main part is completed the round counter goes back to zero and is shown.
        if (practiceController.isMainState() && practiceController.isMainCompleted()) {
            practiceRound = 0;
            currentActionFragment.setActionCount(practiceRound);
        }
        isFullscreen = true;
        if( isPaused2 ){
            isPaused2 = false;
        }
        // Head and foot sections jump to their last module so the next step leaves the section.
        if (practiceController.isInHead()) {
            practiceController.setCurrentIndex(practiceController.getHeadCount() - 1);
        } else if (practiceController.isInFoot()) {
            practiceController.moveToLastModule();
        }

        if (practiceController.isRestModule()) {
            currentActionFragment.pausePip();
        }
        // Video playback ends last, after the index and panels are updated.
        endVideoPlayback();
    }
}
