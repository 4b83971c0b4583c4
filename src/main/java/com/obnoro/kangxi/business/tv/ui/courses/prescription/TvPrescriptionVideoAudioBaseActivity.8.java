package com.obnoro.kangxi.business.tv.ui.courses.prescription;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.hardware.ble.heartrate.HeartRateBleManager;
import com.obnoro.kangxi.business.logic.practice.PracticeLogic;
import com.obnoro.kangxi.business.logic.practice.PrescriptionRecordLogic;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesData;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.DemoActionInfo;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserPracticeRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgHeartRates;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragment;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragmentActivity;
import com.obnoro.kangxi.business.tv.ui.base.view.PracticeAxisView;
import com.obnoro.kangxi.business.tv.ui.courses.prescription.fragment.TvCourseContentFragment;
import com.obnoro.kangxi.business.tv.ui.courses.prescription.fragment.TvCurrentActionFragment;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.courses.base.action.PracticeTimer;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionVideoAudioBaseActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.business.utils.UriPathUtils;
import com.obnoro.kangxi.business.utils.VoicePrompts;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base TV screen that drives a practice session from handler messages: per-second practice and
 * heart-rate ticks, rest and Borg countdowns, action repeats, and the results of saving evaluation
 * records.
 */
public abstract class TvPrescriptionVideoAudioBaseActivity extends TvBasicFragmentActivity {
    private TextView actionGroupTimeCountdownTv;
    private int screenWidth;
    private int screenHeight;
    private ImageView iv_next;
    private boolean isEvaluationSaving;
    private boolean paused;
    private PrescriptionRecordLogic prescriptionRecordLogic;
    private PracticeLogic practiceLogic;
    private int restCountdown;
    private IjkVideoView mainVideoView;
    private IjkVideoView demoVideoView;
    private boolean videoPrepared;
    private ImageView videoImageView;
    private LinearLayout evaluationLayout;
    private ImageView practiceCompleteImageView;
    private LinearLayout evaluationHeaderLayout;
    private RecyclerView evaluationRecyclerView;
    private CustomViewPage practiceViewPager;
    private View currentActionLayout;
    private View courseContentLayout;
    private List<Fragment> fragments;
    private ImageView backImageView;
    private TvCurrentActionFragment currentActionFragment;
    private TvCourseContentFragment courseContentFragment;
    private LinearLayout headRightLayout;
    private LinearLayout headLeftLayout;
    private PracticeTimer practiceTimer;
    private int actualHeartRate;
    private boolean actionStarted;
    private boolean interrupted;
    private boolean completed;
    private boolean exerciseFinished;
    private boolean restoredFromCrash;
    private boolean evaluationShown;
    private boolean soundEnabled;
    private boolean isCountdown;
    private long remainingCountdown;
    private boolean finishing;
    private LinearLayout videoNextLayout;
    private ImageView videoNextImageView;
    private TextView videoNextTextView;
    private List<UserPrescriptionActionBorgHeartRates> heartRateRecords;
    private ScheduleModulesControl scheduleControl;
    private NewPracticeResult practiceResult;
    private TextView borgCountdownTextView;
    private RelativeLayout titleHeadLayout;
    private RelativeLayout actionInfoLayout;
    private RelativeLayout rl_video_mask;
    private TextView groupsTextView;
    private TextView intensityTextView;
    private TextView currentActionTextView;
    private TextView coursesTextView;
    private TextView courseNameTextView;
    private PracticeAxisView axisView;
    private TextView loseFatTextView;
    private TextView heartRateTextView;
    private LinearLayout skipLayout;
    private LinearLayout headLayout;
    private RelativeLayout rl_state;
    private RelativeLayout remoteIntroLayout;
    private LinearLayout ll_remote;
    private ImageView iv_remote_next;
    private ImageView iv_remote;
    private Dialog mExitConfirmationDialog;
    private HashMap<Integer, DemoActionInfo> demoActionMap;
    Button bt_crash;
    PowerManager.WakeLock wakeLock;
    private LinearLayout practiceVideoLayout;
    private RelativeLayout actionInfoContainer;
    private TextView actionMainPointTextView;
    private ImageView videoOperationImageView;
    private TextView videoOperationTextView;
    private LinearLayout pausePlayLayout;
    private LinearLayout debugNextLayout;
    private LinearLayout borgLayout;
    private RadioGroup borgRadioGroup;
    private TextView borgHintTextView;
    private Button goOnButton;
    private LinearLayout restLayout;
    private TextView restTimeTextView;
    private LinearLayout groupInfoLayout;
    private boolean remoteIntroShown = false;
    private boolean firstLoad = false;
    private boolean headVisible = false;
    private TextView[] tabTextViews = new TextView[2];
    private ImageView[] tabImageViews = new ImageView[2];
    private final int practiceType;
    private boolean isMaxHeartRateMode;
    private boolean hasHeartRateDevice;
    private boolean isBleConnected;
    private HeartRateBleManager heartRateManager;
    private TvBasicFragment.OnFragmentListener fragmentListener;
    DebouncedClickListener clickListener;
    private int repeatCount;
    private int elapsedSeconds;
    int currentPage;

    class PrescriptionPagerAdapter extends FragmentPagerAdapter {
        public PrescriptionPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public void finishUpdate(ViewGroup group) {
            super.finishUpdate(group);
            TvPrescriptionVideoAudioBaseActivity.this.onPagerUpdated();
        }

        @Override
        public int getCount() {
            return TvPrescriptionVideoAudioBaseActivity.this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) TvPrescriptionVideoAudioBaseActivity.this.fragments.get(position);
        }
    }

    interface OnPlayListFinishedListener {
        void onFinished();
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // rest countdown tick
            case 50001040:
                // Decrement comes first, so a rest started at 5 shows 4, 3, 2, 1 and hides at 0;
                // the next-action voice plays when 1 is reached, one second before the rest ends.
                restCountdown--;
                // Returning here also stops the loop, since no further tick is posted once the
                // count reaches zero.
                if (restCountdown == 0) {
                    restLayout.setVisibility(View.GONE);
                    return;
                }
                if (restCountdown == 1) {
                    playWarningSound(VoicePrompts.getNextActionVoice(), null);
                }
                restTimeTextView.setText(String.valueOf(restCountdown)
                        + getResources().getString(com.obnoro.kangxi.R.string.second_unit));
                getHandler().sendEmptyMessageDelayed(50001040, 1000L);
                return;

            // Borg countdown tick
            case 50001052:
                // The count is decremented even when the countdown has been turned off, but then
                // only the button label is reset and no further tick is posted.
                remainingCountdown -= 1L;
                if (!isCountdown) {
                    goOnButton.setText(com.obnoro.kangxi.R.string.action_borg_next);
                    return;
                }
                // When the countdown reaches zero the Borg panel is dismissed automatically and
                // the flow moves on as if "next" had been pressed.
                if (remainingCountdown <= 0L) {
                    isCountdown = false;
                    goOnButton.setText(getString(com.obnoro.kangxi.R.string.action_borg_next)
                            + "(" + getString(com.obnoro.kangxi.R.string.auto_borg) + ")");
                    borgLayout.setVisibility(View.GONE);
                    goOnButton.setVisibility(View.GONE);
                    skipToNextSingle();
                    resetToStart();
                    return;
                }
                goOnButton.setText(getString(com.obnoro.kangxi.R.string.action_borg_next)
                        + "(" + remainingCountdown + ")");
                if (borgCountdownTextView != null) {
                    borgCountdownTextView.setText("" + remainingCountdown);
                }
                // Each tick reposts itself one second later; the chain ends only through the two
                // returns above.
                getHandler().sendEmptyMessageDelayed(50001052, 1000L);
                return;

            case 130001031:
                currentActionFragment.hidePipBackground();
                return;

            case 140001004:
                registerStepSensor();
                // Keeps a single pending re-registration, so the step sensor is registered again
                // every 10 seconds.
                getHandler().removeMessages(140001004);
                getHandler().sendEmptyMessageDelayed(140001004, 10000L);
                return;

            // next repeat of the current action
            case 50001056:
                // Action state is refreshed before the repeat check so hasNextRepeat sees the
                // current state.
                updateActionState();
                if (scheduleControl.hasNextRepeat()) {
                    playNextRepeat();
                    // The next repeat is scheduled one repetition length ahead; clearing earlier
                    // copies prevents two overlapping repeat chains.
                    getHandler().removeMessages(50001056);
                    getHandler().sendEmptyMessageDelayed(50001056, scheduleControl.getRepDurationMs());
                    // Repeats are counted only in the main state after the schedule has started;
                    // warm-up or other phases advance without counting.
                    if (scheduleControl.isMainState() && scheduleControl.isStarted()) {
                        repeatCount++;
                        currentActionFragment.setRepeatCount(repeatCount);
                    }
                    return;
                }

                // With no repeats left the counter goes back to 0 for the next action.
                if (scheduleControl.isMainState() && scheduleControl.isStarted()) {
                    repeatCount = 0;
                    currentActionFragment.setRepeatCount(repeatCount);
                }

                // An unfinished prescription course ends here and shows the evaluation; every
                // other case restarts the flow.
                if (isPrescriptionCourse() && !isPracticeFinished()) {
                    endPractice();
                    showEvaluation(true);
                    return;
                }
                restartFlow();
                return;

            case 50001057:
                // A successful save clears the stored practice result for this user, so nothing is
                // left for a later retry.
                StorageManager.getInstance().getStorage(this).put("course_practice_evaluation_result_"
                        + CommonUtils.getUserInfo().getId(), null);
                isEvaluationSaving = false;
                return;

            case 50001058:
            case 50001060:
            case 50001061:
            case 50001062: {
                // Cleared before the null check so a failed save without a body still releases the
                // saving flag.
                isEvaluationSaving = false;
                UserPracticeRecordRegBody body = (UserPracticeRecordRegBody) msg.obj;
                if (body == null) {
                    return;
                }
                // Two of the four failure codes are treated as expired when the retry dialog is
                // built.
                boolean isExpired = msg.what == 50001061 || msg.what == 50001062;
                // The key is per user and per course kind, e.g.
                // "course_practice_evaluation_result_" plus the user id; it matches the key
                // cleared on success.
                String resultKey = (isPracticeCourse() ? "course_practice_evaluation_result"
                        : "course_healthcare_evaluation_result")
                        + "_" + CommonUtils.getUserInfo().getId();
                // The body is stored before the dialog is shown so the result survives if the user
                // leaves without retrying.
                StorageManager.getInstance().getStorage(this).put(resultKey, body.toSaveString());
                showRetrySubmitDialog(body, isExpired);
                return;
            }

            case 50001059:
                // Counterpart of the practice success case for the healthcare result key.
                StorageManager.getInstance().getStorage(this).put("course_healthcare_evaluation_result_"
                        + CommonUtils.getUserInfo().getId(), null);
                isEvaluationSaving = false;
                return;

            // one second of practice time
            case 50001064:
                updatePracticeTime();
                // Per-action duration and the axis advance only while the schedule is not paused,
                // but the session's elapsedSeconds counts every tick.
                if (currentActionFragment != null && !scheduleControl.isPaused()) {
                    currentActionFragment.addDuration(1);
                    axisView.advance();
                }
                elapsedSeconds++;
                // A heart-rate sample is recorded once per second only when a positive reading
                // exists and the record list has been created; each sample carries the aerobic
                // maximum from the practice result.
                if (actualHeartRate > 0 && heartRateRecords != null) {
                    UserPrescriptionActionBorgHeartRates heartRate = new UserPrescriptionActionBorgHeartRates();
                    heartRate.setRecordDate(getRecordDate());
                    heartRate.setActualHeartRate(actualHeartRate);
                    heartRate.setMaxHeartRate(practiceResult.getAerobicMaxHeartRate());
                    heartRateRecords.add(heartRate);
                }
                getHandler().removeMessages(50001064);
                getHandler().sendEmptyMessageDelayed(50001064, 1000L);
                return;

            // one second of heart-rate driven practice
            case 50001065:
                // Countdown only advances while a heart-rate device is in use and either the BLE
                // link is up or the exit confirmation dialog is showing, so an open exit dialog
                // does not freeze the session on a dropped link.
                if (hasHeartRateDevice && (heartRateManager.isConnected()
                        || mExitConfirmationDialog != null && mExitConfirmationDialog.isShowing())) {
                    // In max-heart-rate mode the reading is pinned to 180, so the recorded samples
                    // below all carry 180 regardless of the sensor.
                    if (isMaxHeartRateMode) {
                        actualHeartRate = 180;
                    }
                    // The timer steps only for a valid, started action that has not finished; the
                    // elapsed-second and heart-rate sample are added only on the tick where the
                    // action just became finished.
                    if (isActionValid() && !scheduleControl.isActionFinished() && scheduleControl.isStarted()) {
                        practiceTimer.countDown();
                        practiceTimer.update();
                        tickCountdown();
                        if (scheduleControl.isActionFinished()) {
                            elapsedSeconds++;
                            if (actualHeartRate > 0 && heartRateRecords != null) {
                                UserPrescriptionActionBorgHeartRates heartRate = new UserPrescriptionActionBorgHeartRates();
                                heartRate.setRecordDate(getRecordDate());
                                heartRate.setActualHeartRate(actualHeartRate);
                                heartRate.setMaxHeartRate(practiceResult.getAerobicMaxHeartRate());
                                heartRateRecords.add(heartRate);
                            }
                        }
                    }
                }
                // Runs on every tick after the action has finished, even without a device, so the
                // time display and the fragment's countdown keep moving.
                if (scheduleControl.isActionFinished()) {
                    updatePracticeTime();
                    currentActionFragment.onCountdownStep();
                }
                // Removing pending copies before rescheduling keeps exactly one 1-second loop
                // alive even if this message was also posted from elsewhere.
                getHandler().removeMessages(50001065);
                getHandler().sendEmptyMessageDelayed(50001065, 1000L);
                return;

            case 50001069: {
                if (msg.obj == null) {
                    return;
                }
                PrescriptionRecordRegBody logBody = (PrescriptionRecordRegBody) msg.obj;
                // After the prescription log is submitted, the local log entries for that course
                // and schedule are deleted.
                prescriptionRecordLogic.deleteLogRange(logBody.getUcourseid(), logBody.getScheduleid());
                isEvaluationSaving = false;
                return;
            }

            case 50001070:
            case 50001071: {
                // The saving flag is cleared first, so it is released on these results even when
                // no body comes with them.
                isEvaluationSaving = false;
                if (msg.obj == null) {
                    return;
                }
                PrescriptionRecordRegBody recordBody = (PrescriptionRecordRegBody) msg.obj;
                if (recordBody == null) {
                    return;
                }
                return;
            }

            default:
                return;
        }
    }

    /**
     * Setters for state flags are synchronized, so a write from another thread is seen by readers
     * holding the same lock.
     */
    public synchronized void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    public synchronized void setCompleted(boolean completed) {
        this.completed = completed;
    }

    @Override
    protected int getLayoutResId() {
        return com.obnoro.kangxi.R.layout.activity_practice_videoaudio;
    }

    /**
     * Returns "" when no video is known. Outside evaluation and assessment phases the path comes
     * from the demo action map; inside them it comes from the practice result. A found path is
     * made relative to the local video directory.
     */
    public String getDemoVideoPath(int ActionID) {
        String videoPath;
        if (!scheduleControl.isEvaluationPhase() && !scheduleControl.isAssessmentPhase()) {
            // Missing map or an unknown action id yields "" rather than throwing.
            if (demoActionMap == null || demoActionMap.get(ActionID) == null) {
                return "";
            }
            videoPath = demoActionMap.get(ActionID).getDemoVideoPath();
        } else {
            if (practiceResult == null) {
                return "";
            }
            videoPath = practiceResult.getDemoVideoPath(ActionID);
        }
        if (videoPath == null) {
            return "";
        }
        // The stored path is passed through toSafePath before being joined to the video directory.
        return StoragePathUtils.getVideoDir(this) + UriPathUtils.toSafePath(videoPath);
    }

    public synchronized void setLocked(boolean exerciseFinished) {
        this.exerciseFinished = exerciseFinished;
    }

    @Override
    protected void initData() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .listen(new PhoneCallListener(), PhoneStateListener.LISTEN_CALL_STATE);
        if (isPrescriptionCourse()) {
            // The screen is kept on only for prescription courses.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        currentActionLayout = findViewById(com.obnoro.kangxi.R.id.current_action_layout);
        courseContentLayout = findViewById(com.obnoro.kangxi.R.id.course_content_layout);
        titleHeadLayout = (RelativeLayout) findViewById(com.obnoro.kangxi.R.id.videoaudio_title_head);
        actionInfoLayout = (RelativeLayout) findViewById(com.obnoro.kangxi.R.id.action_info_layout);
        tabTextViews[0] = (TextView) findViewById(com.obnoro.kangxi.R.id.current_action_text);
        tabTextViews[1] = (TextView) findViewById(com.obnoro.kangxi.R.id.course_content_text);
        tabImageViews[0] = (ImageView) findViewById(com.obnoro.kangxi.R.id.iv_current_action);
        tabImageViews[1] = (ImageView) findViewById(com.obnoro.kangxi.R.id.iv_course_content);
        practiceViewPager = (CustomViewPage) findViewById(com.obnoro.kangxi.R.id.practice_viewpager);
        bt_crash = (Button) findViewById(com.obnoro.kangxi.R.id.bt_crash);
        // The crash button is half transparent and hidden by default.
        bt_crash.getBackground().setAlpha(150);
        bt_crash.setVisibility(View.GONE);
        bt_crash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deliberately crashes; the button is hidden
                int result = 1 / 0;
            }
        });
        iv_next = (ImageView) findViewById(com.obnoro.kangxi.R.id.iv_next);
        practiceViewPager.setScanScroll(true);
        remoteIntroLayout = (RelativeLayout) findViewById(com.obnoro.kangxi.R.id.rl_remote_intro);
        ll_remote = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.ll_remote);
        iv_remote_next = (ImageView) findViewById(com.obnoro.kangxi.R.id.iv_remote_next);
        iv_remote = (ImageView) findViewById(com.obnoro.kangxi.R.id.iv_remote);
        // The remote-control intro is shown until the stored first-run flag is set.
        remoteIntroShown = StorageManager.getInstance().getStorage(this).getBoolean("first_run_remote_intro");

        if (!remoteIntroShown) {
            remoteIntroLayout.setVisibility(View.VISIBLE);
        }

        fragments = new ArrayList<>();
        currentActionFragment = new TvCurrentActionFragment();
        currentActionFragment.setActionListener(new TvCurrentActionFragment.OnActionListener() {
            @Override
            public void onFragmentReady() {
                TvPrescriptionVideoAudioBaseActivity.this.onCurrentActionReady();
            }

            @Override
            public void onMainVideoReady(IjkVideoView videoView) {
                if (videoView != null) {
                    TvPrescriptionVideoAudioBaseActivity.this.mainVideoView = videoView;
                }
                // Crash recovery is tried only for prescription courses without a BLE link. A
                // stored snapshot is used only when its course id and schedule id both match the
                // current practice result; otherwise a new practice starts.
                if (TvPrescriptionVideoAudioBaseActivity.this.isPrescriptionCourse()
                        && !TvPrescriptionVideoAudioBaseActivity.this.isBleConnected) {
                    // The snapshot key is built from user id, course id and schedule id, so
                    // practice data from another course or user is never restored here.
                    PrescriptionPracticeCoursesData coursesData = (PrescriptionPracticeCoursesData) StorageManager.getInstance()
                            .getStorage(TvPrescriptionVideoAudioBaseActivity.this.getApplicationContext())
                            .get("prescription_crash_courses_" + CommonUtils.getUserInfo().getId() + "_"
                            + TvPrescriptionVideoAudioBaseActivity.this.practiceResult.getUcourseid() + "_"
                            + TvPrescriptionVideoAudioBaseActivity.this.practiceResult.getScheduleid());
                    if (coursesData != null && TvPrescriptionVideoAudioBaseActivity.this.practiceResult != null
                            && coursesData.getUcoursesid() == TvPrescriptionVideoAudioBaseActivity.this.practiceResult.getUcourseid()
                            && coursesData.getScheduleid() == TvPrescriptionVideoAudioBaseActivity.this.practiceResult.getScheduleid()) {
                        // Order matters: state is restored, the screen is kept awake and timers
                        // started, and only then is the practice ended so the recovered session
                        // can be finalized.
                        TvPrescriptionVideoAudioBaseActivity.this.restoreCrashedPractice();
                        TvPrescriptionVideoAudioBaseActivity.this.acquireWakeLock();
                        TvPrescriptionVideoAudioBaseActivity.this.startTimers();
                        TvPrescriptionVideoAudioBaseActivity.this.endPractice();
                        return;
                    }
                    TvPrescriptionVideoAudioBaseActivity.this.startPractice();
                }
            }

            @Override
            public void onHeartRateChanged(String text) {
                TvPrescriptionVideoAudioBaseActivity.this.heartRateTextView.setText(text);
            }

            @Override
            public void onSummaryChanged(String intensity, String groups, String loseFat) {
                TvPrescriptionVideoAudioBaseActivity.this.groupsTextView.setText(groups);
                TvPrescriptionVideoAudioBaseActivity.this.intensityTextView.setText(intensity);
                TvPrescriptionVideoAudioBaseActivity.this.loseFatTextView.setText(loseFat);
            }

            @Override
            public void onEnterFullscreen() {}

            @Override
            public void onAdditionVideoReady(IjkVideoView videoView) {
                // Only the first additional video view is kept; later callbacks do not replace it.
                if (TvPrescriptionVideoAudioBaseActivity.this.demoVideoView == null) {
                    TvPrescriptionVideoAudioBaseActivity.this.demoVideoView = videoView;
                }
            }

            @Override
            public void onExitFullscreen() {}

            @Override
            public void onCountdownFinished() {
                TvPrescriptionVideoAudioBaseActivity.this.finishAction();
            }

            @Override
            public void onActionChanged() {
                TvPrescriptionVideoAudioBaseActivity.this.playWarningSound(VoicePrompts.getRestStart(),
                        new PrescriptionVideoAudioBaseActivity.PlayerListener() {
                    @Override
                    public void onPlayerReady(MediaPlayer mediaPlayer) {}
                });
            }

            @Override
            public void onCountdownNearEnd() {
                TvPrescriptionVideoAudioBaseActivity.this.playWarningSound(VoicePrompts.getRest10SecVoice(),
                        new PrescriptionVideoAudioBaseActivity.PlayerListener() {
                    @Override
                    public void onPlayerReady(MediaPlayer mediaPlayer) {}
                });
            }

            @Override
            public void onCountdownLastSecond() {
                TvPrescriptionVideoAudioBaseActivity.this.playWarningSound(VoicePrompts.getRestEnd(),
                        new PrescriptionVideoAudioBaseActivity.PlayerListener() {
                    @Override
                    public void onPlayerReady(MediaPlayer mediaPlayer) {}
                });
            }

            @Override
            public void onCountdownTick() {
                TvPrescriptionVideoAudioBaseActivity.this.axisView.advance();
            }
        });
        currentActionFragment.setVideoMode(isPrescriptionCourse());
        currentActionFragment.setFragmentListener(fragmentListener);
        // Page 0 is the current action and page 1 the course content; switchTab and the tab arrays
        // use the same indexes.
        fragments.add(currentActionFragment);
        courseContentFragment = new TvCourseContentFragment();
        courseContentFragment.setFragmentListener(fragmentListener);
        fragments.add(courseContentFragment);
        // The adapter reads the fragment list at call time, so both fragments must be added before
        // it is set.
        practiceViewPager.setAdapter(new PrescriptionPagerAdapter(getSupportFragmentManager()));
        switchTab(0);
        backImageView = (ImageView) findViewById(com.obnoro.kangxi.R.id.iv_head_back);
        practiceVideoLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.practice_video_layout);
        actionInfoContainer = (RelativeLayout) findViewById(com.obnoro.kangxi.R.id.action_info_layout);
        actionMainPointTextView = (TextView) findViewById(com.obnoro.kangxi.R.id.action_main_point_tv);
        actionMainPointTextView.setMovementMethod(new ScrollingMovementMethod());
        videoOperationImageView = (ImageView) findViewById(com.obnoro.kangxi.R.id.video_operation_iv);
        videoOperationTextView = (TextView) findViewById(com.obnoro.kangxi.R.id.video_operation_tv);
        pausePlayLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.video_pause_and_play_layout);
        debugNextLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.video_singl_next_for_debug_layout);
        borgLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.action_borg_layout);
        borgRadioGroup = (RadioGroup) findViewById(com.obnoro.kangxi.R.id.borg_radio_group);
        borgHintTextView = (TextView) findViewById(com.obnoro.kangxi.R.id.practice_borg_hint_tv);
        goOnButton = (Button) findViewById(com.obnoro.kangxi.R.id.go_on_action_button);
        restLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.action_rest_layout);
        restTimeTextView = (TextView) findViewById(com.obnoro.kangxi.R.id.action_rest_time_tv);
        groupInfoLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.action_group_info_layout);
        actionGroupTimeCountdownTv = (TextView) findViewById(com.obnoro.kangxi.R.id.action_group_time_countdown_tv);
        mainVideoView = (IjkVideoView) findViewById(com.obnoro.kangxi.R.id.video_view);
        videoImageView = (ImageView) findViewById(com.obnoro.kangxi.R.id.video_iv);
        evaluationLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.evaluation_layout);
        practiceCompleteImageView = (ImageView) findViewById(com.obnoro.kangxi.R.id.practice_complete_img);
        evaluationHeaderLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.evaluation_recycler_header);
        evaluationRecyclerView = (RecyclerView) findViewById(com.obnoro.kangxi.R.id.evaluation_recycler_view);
        DisplayMetrics dm = new DisplayMetrics();
        // The action info panel starts at the screen height, i.e. just below the visible area, and
        // is moved in later.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        actionInfoContainer.setY(screenHeight);
        videoNextLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.video_next_layout);
        videoNextImageView = (ImageView) findViewById(com.obnoro.kangxi.R.id.video_next_iv);
        videoNextTextView = (TextView) findViewById(com.obnoro.kangxi.R.id.video_next_tv);
        headLeftLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.head_left_layout);
        headRightLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.head_right_layout);
        // Left and right focus between the debug next button and the pause button passes through
        // the action info panel for D-pad navigation.
        debugNextLayout.setNextFocusRightId(com.obnoro.kangxi.R.id.action_info_layout);
        pausePlayLayout.setNextFocusLeftId(com.obnoro.kangxi.R.id.action_info_layout);
        rl_video_mask = (RelativeLayout) findViewById(com.obnoro.kangxi.R.id.rl_video_mask);
        groupsTextView = (TextView) findViewById(com.obnoro.kangxi.R.id.tv_groups);
        intensityTextView = (TextView) findViewById(com.obnoro.kangxi.R.id.tv_intensity);
        currentActionTextView = (TextView) findViewById(com.obnoro.kangxi.R.id.tv_current_action);
        coursesTextView = (TextView) findViewById(com.obnoro.kangxi.R.id.tv_courses);
        courseNameTextView = (TextView) findViewById(com.obnoro.kangxi.R.id.tv_courses_name);
        axisView = (PracticeAxisView) findViewById(com.obnoro.kangxi.R.id.progress_time);
        loseFatTextView = (TextView) findViewById(com.obnoro.kangxi.R.id.tv_lose_fat);
        heartRateTextView = (TextView) findViewById(com.obnoro.kangxi.R.id.tv_heart_rate);
        skipLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.tv_ll_skip);
        headLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.tv_ll_head);
        rl_state = (RelativeLayout) findViewById(com.obnoro.kangxi.R.id.rl_state);
    }
}
