package com.obnoro.kangxi.business.ui.courses.base;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.hardware.ble.heartrate.HeartRateBleHelper;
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
import com.obnoro.kangxi.business.model.courses.practice.NewUserAction;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ScheduleModule;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserPracticeRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundDelayPlayList;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundPlayList;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgHeartRates;
import com.obnoro.kangxi.business.ui.adapter.PracticeEvaluationAapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.basic.view.PracticeVideoProgressBar;
import com.obnoro.kangxi.business.ui.basic.view.RoundCornerDialog;
import com.obnoro.kangxi.business.ui.courses.base.control.HeartRateController;
import com.obnoro.kangxi.business.ui.courses.base.control.PracticeController;
import com.obnoro.kangxi.business.ui.courses.base.control.SoundConfig;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CourseContentFragment;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CurrentActionFragment;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.business.utils.PracticeDateUtils;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.business.utils.TimeFormatUtils;
import com.obnoro.kangxi.business.utils.UriPathUtils;
import com.obnoro.kangxi.business.utils.VoicePrompts;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 视频音频播放基类
 */
public abstract class NewPracticeVideoAudioBaseActivity extends BasicFragmentActivity {

    /**
     * Static, so other classes can read it; initData sets it to false and showEvaluation sets it
     * to true once the evaluation panel appears.
     */
    public static boolean isPracticeFinished;
    private static final String TAG;
    static final String[] storagePermissions;

    private TextView borgHintText;
    private Button goOnActionButton;
    private LinearLayout restLayout;
    private TextView restTimeText;
    private LinearLayout groupInfoLayout;
    private TextView groupCurrentNumText;
    private TextView groupTotalNumText;
    private TextView groupCountdownText;
    private AnimatorSet animatorSet;
    private int screenWidth;
    private int screenHeight;
    /**
     * Plan read from the intent in initData; its action list supplies intros, cover images and
     * demo video paths, and its movement type selects the special-movement behaviour.
     */
    protected NewPracticePlanDetail planDetail;
    /**
     * Built from the BorgResult carried by a state message; getSoundEndSeconds and the per-second
     * group timer read it, so those paths need that message to have arrived first.
     */
    private NewPracticeActionData actionData;
    private int progressIndex;
    private boolean isRetrying;
    private boolean isPlaying;
    /**
     * Guards finishBorg so a rating is finalised once; saveModuleRecord, showEvaluation and the
     * submit-failure messages clear it again, while the finish choice in the back dialog sets it
     * beforehand.
     */
    private boolean isBorgSubmitted;
    private boolean isFinishRequested;
    private boolean isCompleted;
    /**
     * Borg value for the current module: 11 for easy, 15 for normal and 19 for hard, from either
     * the dialog or the radio group; startModule and showBorg reset it to 15.
     */
    private int borgScore;
    private PracticeLogContract practiceLogic;
    private PracticeContract healthcareLogic;
    /**
     * Index into the test or normal intensity video list that getSoundEndSeconds reads.
     */
    private int intensityIndex;
    /**
     * Seconds left in the rest overlay, counted down by the rest message in handleStateMessage.
     */
    private int restSeconds;
    private boolean isStartPaused;
    /**
     * Set when the user pauses with the operation button; while true, pause and resume requests
     * coming from the fragment through actionControlListener are ignored so they cannot undo the
     * user's pause.
     */
    private boolean isManualPaused;
    /**
     * True while the exit dialog from onBackPressed is open; initModuleUI and showBorg then start
     * in the paused state, and it is cleared on dismiss only when resumeOnDismiss is still true.
     */
    private boolean isBackDialogShown;
    private LinearLayout nextLayout;
    private ImageView nextImage;
    private TextView nextText;
    private PracticeController.Callback controllerCallback;
    private CustomViewPage viewPager;
    private View currentActionTab;
    private View courseContentTab;
    private List<Fragment> fragments;
    private ImageView backImage;
    private CurrentActionFragment currentActionFragment;
    private CourseContentFragment courseContentFragment;
    private RelativeLayout bottomToggleLayout;
    private ImageView bottomToggleImage;
    private LinearLayout headRightLayout;
    private int actionDuration;
    private int remainSeconds;
    private IjkVideoView videoView;
    private ImageView videoCoverImage;
    private LinearLayout evaluationLayout;
    private ImageView completeImage;
    private ImageView practiceBackImage;
    private LinearLayout evaluationHeader;
    private RecyclerView evaluationRecyclerView;
    private boolean isCounting;
    /**
     * Counted up by the group timer message; previousElapsedSeconds keeps the value from before
     * the increment.
     */
    private int elapsedSeconds;
    private int previousElapsedSeconds;
    /**
     * Each player has a prepared/started pair: prepared is set in onPrepared, and started records
     * that start() was already issued, so onPrepared and restartMedia never both start the same
     * player.
     */
    private boolean videoPrepared;
    private boolean videoStarted;
    private boolean countSoundPrepared;
    private boolean countSoundStarted;
    private boolean bgmPrepared;
    private boolean bgmStarted;
    private boolean delaySoundPrepared;
    private boolean delaySoundStarted;
    /**
     * True while the Borg auto-confirm countdown runs; the countdown message only acts while it is
     * set.
     */
    private boolean isBorgCountingDown;
    private long borgCountdown;
    private TextView borgTimeText;
    private Dialog borgDialog;
    /**
     * Stamped when a module starts and stored with that module's record after adjustTime shifts it
     * by timeOffset.
     */
    private Timestamp practiceStartDate;
    /**
     * Action id whose cover image was last handed to the fragment, so refreshCurrentAction
     * searches the plan only when the action changes.
     */
    private int coverActionId;
    /**
     * Last delay sound started; its priority decides whether a newly due delay sound may interrupt
     * it.
     */
    private SoundDelayPlayList currentDelaySound;
    /**
     * Playlist of the current stage; its priority decides whether playStageSound interrupts the
     * count player.
     */
    private SoundPlayList currentSoundPlayList;
    private Button goOnButton;
    private Button endButton;
    private Dialog heartRateDialog;
    private LinearLayout headLeftLayout;
    private SensorManager sensorManager;
    private SensorEventListener stepListener;
    private HeartRateController heartRateController;
    /**
     * Latest BLE reading; text that does not parse as an integer gives 0, and the per-second tick
     * stores it in the heart-rate samples.
     */
    private int heartRate;
    private RelativeLayout titleHeadLayout;
    private RelativeLayout actionInfoRoot;
    /**
     * Heart-rate samples of the current module; only created for prescriptions, so the tick
     * samples nothing otherwise.
     */
    private List<UserPrescriptionActionBorgHeartRates> borgHeartRates;
    private PracticeController practiceController;
    /**
     * Intent extra with default -11; isPrescription treats any other value as a prescription
     * session.
     */
    private int prescriptionId;
    /**
     * Per-module records converted from practiceResult; saveModuleRecord fills the entry at the
     * controller's module index.
     */
    private NewPracticeActionData recordData;
    private NewPracticeResult practiceResult;
    Vibrator vibrator;
    Dialog heartRateAlertDialog;
    private LinearLayout videoLayout;
    private PracticeVideoProgressBar progressBar;
    // 动作信息layout
    private RelativeLayout actionInfoLayout;
    private TextView actionLabelText;
    private TextView actionTitleText;
    private LinearLayout mainPointLayout;
    private TextView mainPointText;
    private LinearLayout operationLayout;
    private ImageView operationImage;
    private TextView operationText;
    private LinearLayout borgLayout;
    private RadioGroup borgRadioGroup;
    private boolean isActionInfoShown = false;
    /**
     * 1 while a module plays (initModuleUI) and 2 while the Borg rating is asked (showBorg); -1
     * until the first module starts. toggleActionInfo only acts in mode 1.
     */
    private int displayMode = -1;

    /**
     * 播放组件位置
     */
    private int videoPosition = -1;
    /**
     * Saved playback positions, -1 meaning the player was not playing at pause; restartMedia seeks
     * to a saved position and the seek-complete listener restarts playback from there.
     */
    private int countSoundPosition = -1;
    private int delaySoundPosition = -1;
    private int bgmPosition = -1;

    /**
     * Cleared by the exit choices of the back dialog so that the dismiss listener does not reset
     * isBackDialogShown for a session that is leaving.
     */
    private boolean resumeOnDismiss = true;
    private int totalDuration = 0;
    private boolean assetsCopied = false;
    /**
     * Server practice time minus the local clock, in milliseconds; 0 means local timestamps are
     * stored unchanged.
     */
    private long timeOffset = 0L;
    /**
     * Indexed by page position: 0 is the current-action tab and 1 the course-content tab, matching
     * the order of fragments.
     */
    private TextView[] tabTexts = new TextView[2];
    private ImageView[] tabLines = new ImageView[2];
    private final int tabCurrentAction;
    private final int tabCourseContent;
    /**
     * Page whose tab is styled as selected; updateTabs compares the pager's item with it.
     */
    private int currentTab;
    /**
     * First step-counter reading, taken as the baseline; stepCount is measured from it.
     */
    private float initialStepCount;
    private int stepCount;
    private boolean hasStepCounter;
    /**
     * When true, each heart-rate check replaces heartRate with a random entry of
     * simulatedHeartRates.
     */
    private boolean isSimulatedHeartRate;
    /**
     * Cleared when BLE is unsupported or the user declines to enable Bluetooth; connectBle and the
     * heart-rate check both require it.
     */
    private boolean isBleAvailable;
    /**
     * Set while the fragment's demo video is full screen; onBackPressed leaves full screen first.
     */
    private boolean isFullScreen;
    private HeartRateBleHelper.Listener bleListener;
    private HeartRateController.Listener heartRateListener;
    private HeartRateBleHelper bleHelper;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private PracticeCallback actionControlListener;
    private BasicFragment.OnFragmentListener fragmentListener;
    DebouncedClickListener clickListener;
    private Animator.AnimatorListener showAnimatorListener;
    private Animator.AnimatorListener hideAnimatorListener;
    /**
     * Ticks since the module started; aerobic modules take a heart-rate sample on every fifth
     * tick.
     */
    private int heartRateTickCount;
    /**
     * State for checkConstantHeartRate: the last reading, how many times it repeated, and the
     * value reported in the alert.
     */
    int lastHeartRate;
    int sameHeartRateCount;
    int constantHeartRate;
    final int sameHeartRateLimit;

    /**
     * 计时控制
     */
    private long stageStartTime;
    private long stagePauseTime;
    private long stagePausedDuration;
    private long tickStartTime;
    private long tickPauseTime;
    private long tickPausedDuration;

    /**
     * 音频控制组件
     */
    private MediaPlayer bgmPlayer;
    private MediaPlayer countSoundPlayer;
    private MediaPlayer delaySoundPlayer;

    /**
     * Routes a finished record to one of the three submit calls; the retry dialog uses it to
     * resend the same body.
     */
    private NewVideoBaseActivity.RecordCallback recordSubmitter;
    private int[] simulatedValues;
    /**
     * Values drawn at random when isSimulatedHeartRate is set.
     */
    private int[] simulatedHeartRates;
    /**
     * stepCount at the last takeNewSteps call, so each module stores only the steps taken since.
     */
    int reportedSteps;
    /**
     * Intro text cached for introActionId, so loadActionIntro searches the plan only when the
     * action changes.
     */
    private String actionIntro;
    private int introActionId;
    /**
     * Seconds left before the heart-rate dialog continues on its own; tickHeartRateDialog counts
     * it down.
     */
    private int continueCountdown;
    private CallStateListener callStateListener;

    static {
        TAG = "NewPracticeVideoAudioBaseActivity";
        storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    }

    /**
     * Builds every listener as an anonymous class bound to this instance and creates the three
     * MediaPlayers, so they exist before any lifecycle method uses them.
     */
    public NewPracticeVideoAudioBaseActivity() {
        tabCurrentAction = 0;
        tabCourseContent = 1;
        currentTab = 0;
        initialStepCount = 0.0F;
        stepCount = 0;
        hasStepCounter = false;
        isSimulatedHeartRate = false;
        isBleAvailable = true;
        isFullScreen = false;
        // Receives BLE events; only readings, unsupported BLE and Bluetooth on/off changes do
        // anything.
        bleListener = new HeartRateBleHelper.Listener() {
            @Override
            public void onScanStarted() {}

            @Override
            public void onHeartRate(String heartRateText) {
                // The fragment shows the raw text; the parsed value below feeds the records and
                // the controller.
                if (currentActionFragment != null) {
                    currentActionFragment.setHeartRate(heartRateText);
                }
                // Anything that is not an integer after trimming, for example an empty string,
                // gives 0 rather than an exception.
                try {
                    heartRate = Integer.parseInt(heartRateText.trim());
                } catch (Exception e) {
                    heartRate = 0;
                }
                if (heartRateController != null) {
                    heartRateController.onHeartRate(heartRate);
                }
            }

            @Override
            public void onBleUnsupported() {
                isBleAvailable = false;
                showResToast(R.string.unsupport_ble, 0, null);
            }

            @Override
            public void onDeviceName(String name) {}

            // Unless the exit dialog is already open, it is opened first, which pauses media; then
            // the system is asked to enable Bluetooth, with request code 1 answered in
            // onActivityResult.
            @Override
            public void onBluetoothDisabled() {
                if (!isBackDialogShown) {
                    NewPracticeVideoAudioBaseActivity.this.onBackPressed();
                }
                Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                NewPracticeVideoAudioBaseActivity.this.startActivityForResult(intent, 1);
            }

            @Override
            public void onBluetoothEnabled() {
                isBleAvailable = true;
                connectBle();
            }

            @Override
            public void onConnected() {}

            @Override
            public void onDisconnected() {}

            @Override
            public void onConnectFailed() {}

            @Override
            public void onScanStopped() {}
        };
        // Reacts to HeartRateController verdicts with a dialog and a voice prompt over ducked
        // music.
        heartRateListener = new HeartRateController.Listener() {
            @Override
            public void onStart() {}

            // Heart-rate-guided modules also pause the demo video. The music drops to 20% and
            // returns to full volume when the warning voice completes, or at once if it fails to
            // load, because playNotPlayingSound then calls the listener with null.
            @Override
            public void onHeartRateAbnormal(int messageRes) {
                if (practiceController.isHeartRateGuided()) {
                    currentActionFragment.pauseDemoVideo();
                }
                showHeartRateExceptionDialog(messageRes);
                bgmPlayer.setVolume(0.2F, 0.2F);
                playNotPlayingSound(practiceController.isAerobic() ? VoicePrompts.getHeartrateHighVoice()
                        : VoicePrompts.getStrengthHeartrateHighVoice(), new OnSoundCompleteListener() {
                    @Override
                    public void onComplete(MediaPlayer player) {
                        bgmPlayer.setVolume(1.0F, 1.0F);
                    }
                });
            }

            @Override
            public void onHeartRatePrompt() {
                String soundPath;
                OnSoundCompleteListener listener;
                if (practiceController.isAerobic()) {
                    bgmPlayer.setVolume(0.2F, 0.2F);
                    soundPath = VoicePrompts.getHeartrateLowVoice();
                    listener = new OnSoundCompleteListener() {
                        @Override
                        public void onComplete(MediaPlayer player) {
                            bgmPlayer.setVolume(1.0F, 1.0F);
                        }
                    };
                } else {
                    bgmPlayer.setVolume(0.2F, 0.2F);
                    soundPath = VoicePrompts.getHeartrateLowVoice();
                    listener = new OnSoundCompleteListener() {
                        @Override
                        public void onComplete(MediaPlayer player) {
                            bgmPlayer.setVolume(1.0F, 1.0F);
                        }
                    };
                }
                playNotPlayingSound(soundPath, listener);
            }
        };
        bleHelper = new HeartRateBleHelper(this, bleListener);
        // With more than one page, a selection below 1 jumps to 2 and one above 2 jumps to 1,
        // without animation.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                if (fragments.size() > 1) {
                    if (position < 1) {
                        viewPager.setCurrentItem(2, false);
                        return;
                    }
                    if (position > 2) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }
        };
        // Lets CurrentActionFragment pause and resume session media; requests are ignored while
        // the user has paused manually.
        actionControlListener = new PracticeCallback() {
            @Override
            public void onPauseRequested() {
                if (!isManualPaused) {
                    pauseMedia();
                }
            }

            @Override
            public void onResumeRequested() {
                if (!isManualPaused) {
                    restartMedia();
                }
            }

            @Override
            public boolean isActionLocked() {
                return false;
            }
        };
        fragmentListener = new BasicFragment.OnFragmentListener() {
            @Override
            public void onFragmentEvent(int event, Object data) {}
        };
        // Debounced handler for tabs, header, next, operation and Borg buttons; ids that break out
        // of the switch end at toggleActionInfo.
        clickListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                switch (view.getId()) {
                    // The action-info panel and bottom toggle only slide the panel in or out.
                    case R.id.action_info_layout:
                    case R.id.practice_buttom_toggle_iv:
                    case R.id.practice_buttom_toggle_rl:
                        break;
                    case R.id.course_content_layout:
                    case R.id.course_content_text:
                        selectTab(1);
                        return;
                    case R.id.current_action_layout:
                    case R.id.current_action_text:
                        selectTab(0);
                        return;
                    // Same as picking a value in the dialog: ends the countdown and moves to the
                    // next module with the current borgScore.
                    case R.id.go_on_action_button:
                        onBorgConfirmed();
                        return;
                    case R.id.iv_head_back:
                        NewPracticeVideoAudioBaseActivity.this.onBackPressed();
                        return;
                    // Back image on the evaluation panel leaves at once, without a dialog.
                    case R.id.practice_back_img:
                        exitPractice();
                        return;
                    // Ends the current stage early through skipStage and pauses the fragment's
                    // demo video.
                    case R.id.video_next_iv:
                    case R.id.video_next_tv:
                        skipStage();
                        currentActionFragment.pauseDemoVideo();
                        return;
                    case R.id.video_operation_iv:
                    // Play/pause button. While playing, a pausable module pauses for the user; a
                    // module that cannot be paused instead ends its stage when intensity is above
                    // 0, and otherwise ignores the press. While not playing, it resumes.
                    case R.id.video_operation_tv: {
                        if (isPlaying) {
                            if (!practiceController.isPausable()) {
                                if (practiceController.getIntensity() > 0) {
                                    skipStage();
                                    return;
                                }
                                return;
                            }
                            // Set before pauseMedia so that fragment resume requests are blocked
                            // until the user resumes.
                            isManualPaused = true;
                            pauseMedia();
                            return;
                        }
                        // Resume path: pausable modules get the pause icon, the manual pause is
                        // cleared and media restarts.
                        boolean pausable = practiceController.isPausable();
                        int textRes = R.string.practice_video_pause;
                        if (pausable) {
                            operationImage.setBackgroundResource(R.mipmap.practice_video_pause);
                            operationText.setText(R.string.practice_video_pause);
                            isManualPaused = false;
                            restartMedia();
                            currentActionFragment.pauseDemoVideo();
                            return;
                        }
                        // Resume path for modules that cannot be paused; it ends at
                        // toggleActionInfo after setting the finish-test control.
                        currentActionFragment.pauseDemoVideo();
                        isManualPaused = false;
                        restartMedia();
                        if (practiceController.isPausable()) {
                            if (!isStartPaused && !isBackDialogShown) {
                                operationImage.setBackgroundResource(R.mipmap.practice_video_pause);
                            } else {
                                AppLog.info(TAG, "onPaused initUI mVideoOperationIv");
                                operationImage.setBackgroundResource(R.mipmap.practice_video_start);
                                textRes = R.string.practice_video_start;
                            }
                            operationText.setText(textRes);
                            return;
                        }
                        operationImage.setBackgroundResource(R.mipmap.practice_video_test_finish);
                        operationText.setText(R.string.practice_video_finish_test);
                        break;
                    }
                    default:
                        return;
                }
                toggleActionInfo();
            }
        };
        showAnimatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}

            @Override
            public void onAnimationStart(Animator animator) {}
        };
        // The bottom toggle bar reappears only after the hide animation ends, while showActionInfo
        // hides it at the start.
        hideAnimatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                if (bottomToggleLayout != null) {
                    bottomToggleLayout.setVisibility(0);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {}

            @Override
            public void onAnimationStart(Animator animator) {}
        };
        heartRateTickCount = 0;
        lastHeartRate = 0;
        sameHeartRateCount = 0;
        constantHeartRate = 0;
        sameHeartRateLimit = 20;
        stageStartTime = 0L;
        stagePauseTime = 0L;
        stagePausedDuration = 0L;
        tickStartTime = 0L;
        tickPauseTime = 0L;
        tickPausedDuration = 0L;
        // One instance per track for the whole activity; stopAllPlayers resets them between
        // modules and onDestroy releases them.
        bgmPlayer = new MediaPlayer();
        countSoundPlayer = new MediaPlayer();
        delaySoundPlayer = new MediaPlayer();
        // Practice sessions without a prescription submit the user record, practice sessions with
        // one save it, and other sessions go to healthcareLogic.
        recordSubmitter = new NewVideoBaseActivity.RecordCallback() {
            @Override
            public void submitRecord(UserPracticeRecordRegBody body) {
                if (isPractice()) {
                    if (!isPrescription()) {
                        practiceLogic.submitUserRecord(body);
                        return;
                    }
                    practiceLogic.saveRecord(body);
                    return;
                }
                healthcareLogic.savePracticeRecord(body);
            }

            @Override
            public void onPrescriptionSaved(PrescriptionRecordRegBody body) {}

            @Override
            public void onGeneralEvaluation(PrescriptionRecordRegBody body) {}

            @Override
            public void onPlanEvaluation(PrescriptionRecordRegBody body) {}
        };
        simulatedValues = new int[]{4103, 4364, 4762, 4925, 5034, 5209};
        // Heart rates returned at random when isSimulatedHeartRate is set.
        simulatedHeartRates = new int[]{80, 98, 147, 103, 119, 150};
        reportedSteps = 0;
        actionIntro = "";
        introActionId = 0;
        continueCountdown = 0;
    }

    /**
     * 心率持续不变时弹出警告并振动
     */
    private void showHeartRateConstantDialog() {
        // An older alert still on screen is dismissed first, so at most one is showing.
        if (heartRateAlertDialog != null && heartRateAlertDialog.isShowing()) {
            heartRateAlertDialog.dismiss();
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("\u8b66\u544a");
        builder.setMessage("\u5fc3\u7387\u5df2\u7ecf10\u79d2\u6052\u5b9a " + constantHeartRate);
        builder.setPositiveButton(R.string.video_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.video_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        heartRateAlertDialog = builder.build();
        // The pattern below repeats until cancelled, so dismissal has to stop the vibration.
        heartRateAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                vibrator.cancel();
            }
        });
        heartRateAlertDialog.show();
        // Pattern values alternate off and on durations in milliseconds, starting with a 50 ms
        // wait; repeat index 0 loops the whole pattern until the dismiss listener cancels it.
        vibrator.vibrate(new long[]{50L, 100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L}, 0);
    }

    /**
     * Returns seconds, rounded up, of the end sound for the current intensity; for example 2.3
     * gives 3. Modes other than 1, or an empty sound name, give 0.
     */
    private int getSoundEndSeconds() {
        int soundEndMode = actionData.getSoundEndMode();
        String soundEnd;
        double soundEndTime;
        // Test actions read from the test video list, others from the normal list, both at
        // intensityIndex; an index past the list's end throws.
        if (actionData.getIsTest() == 1) {
            soundEnd = ((IntensityVideoTest) actionData.getIntensityVideoTest().get(intensityIndex)).getSoundEnd();
            soundEndTime = ((IntensityVideoTest) actionData.getIntensityVideoTest().get(intensityIndex)).getSoundEndTime();
        } else {
            soundEnd = ((IntensityVideo) actionData.getIntensityVideo().get(intensityIndex)).getSoundEnd();
            soundEndTime = ((IntensityVideo) actionData.getIntensityVideo().get(intensityIndex)).getSoundEndTime();
        }
        if (soundEndMode == 1) {
            if (StringUtils.isEmpty(soundEnd)) {
                return 0;
            }
            return (int) Math.ceil(soundEndTime);
        }
        return 0;
    }

    /**
     * 显示Borg评分弹框
     */
    private void showBorg() {
        AppLog.debug(TAG, "showBorg");
        setDisplayMode(2);
        isPlaying = false;
        // Movement types "3" and "4" skip the voice prompt asking for a rating.
        if (!isSpecialMovement()) {
            playNotPlayingSound(VoicePrompts.getHintChoiceBorgVoice(), new OnSoundCompleteListener() {
                @Override
                public void onComplete(MediaPlayer player) {
                    // Once the prompt ends, the count and delay players lose their listeners, so
                    // no queued sound chains on and no completion calls nextStep while the rating
                    // is open.
                    if (player != null && player.isPlaying()) {
                        player.stop();
                    }
                    countSoundPlayer.setOnPreparedListener(null);
                    countSoundPlayer.setOnCompletionListener(null);
                    delaySoundPlayer.setOnPreparedListener(null);
                    delaySoundPlayer.setOnCompletionListener(null);
                }
            });
        }
        // Stops the group timer, the one-second tick and the heart-rate check; the stage-end
        // message is left in place.
        isCounting = false;
        if (getHandler() != null) {
            if (getHandler().hasMessages(50001051)) {
                getHandler().removeMessages(50001051);
            }
            if (getHandler().hasMessages(50001064)) {
                getHandler().removeMessages(50001064);
            }
            if (getHandler().hasMessages(50001065)) {
                getHandler().removeMessages(50001065);
            }
        }
        // Detaching video and music listeners keeps a completion or late prepare from restarting
        // playback during the rating.
        videoView.setOnPreparedListener(null);
        videoView.setOnCompletionListener(null);
        bgmPlayer.setOnPreparedListener(null);
        bgmPlayer.setOnCompletionListener(null);
        // After the last module everything is stopped; otherwise video and music are only paused
        // so they can resume.
        if (practiceController.isFinished()) {
            videoView.stopPlayback();
            countSoundPlayer.stop();
            delaySoundPlayer.stop();
            bgmPlayer.stop();
        } else {
            videoView.pause();
            bgmPlayer.pause();
        }
        groupInfoLayout.setVisibility(8);
        onBorgShown();
        // Matches the normal radio button, so confirming without a choice records 15.
        borgScore = 15;
        borgRadioGroup.check(R.id.borg_normal_radio_button);
        if (!isPractice()) {
            borgHintText.setVisibility(8);
        }
        // Auto-confirm only runs when the session is neither start-paused nor behind the exit
        // dialog: 10 seconds for long countdowns, otherwise 3, with the first tick one second
        // later.
        if (!isStartPaused && !isBackDialogShown) {
            borgCountdown = practiceController.isLongBorgCountdown() ? 10L : 3L;
            goOnActionButton.setText(getString(R.string.action_borg_next) + "(" + borgCountdown + ")");
            isBorgCountingDown = true;
            getHandler().sendEmptyMessageDelayed(50001052, 1000L);
        } else {
            // Without a countdown the rating waits for a choice.
            isBorgCountingDown = false;
            goOnActionButton.setText(R.string.action_borg_next);
        }
        RoundCornerDialog.Builder builder = new RoundCornerDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("");
        builder.setIcon(0);
        builder.setCustomView(R.layout.dialog_practice_borg);
        borgDialog = builder.create();
        borgTimeText = (TextView) borgDialog.findViewById(R.id.dialog_practice_borg_time);
        borgTimeText.setText("" + borgCountdown);
        FrameLayout rootLayout = (FrameLayout) borgDialog.findViewById(R.id.dialog_round_corner_root_layout);
        final LinearLayout easyLayout = (LinearLayout) borgDialog.findViewById(R.id.dialog_practice_borg_easy_ll);
        TextView easyText = (TextView) borgDialog.findViewById(R.id.dialog_practice_borg_easy_tv);
        final LinearLayout normalLayout = (LinearLayout) borgDialog.findViewById(R.id.dialog_practice_borg_normal_ll);
        TextView normalText = (TextView) borgDialog.findViewById(R.id.dialog_practice_borg_normal_tv);
        final LinearLayout hardLayout = (LinearLayout) borgDialog.findViewById(R.id.dialog_practice_borg_hard_ll);
        TextView hardText = (TextView) borgDialog.findViewById(R.id.dialog_practice_borg_hard_tv);
        rootLayout.setPadding(0, 20, 0, 0);
        rootLayout.setBackgroundResource(R.drawable.share_bg);
        // Any of the three options sets its score, highlights it and confirms at once; clearing
        // borgTimeText first stops later countdown ticks from writing into the closed dialog.
        DebouncedClickListener borgClickListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                switch (view.getId()) {
                    case R.id.dialog_practice_borg_easy_ll:
                    case R.id.dialog_practice_borg_easy_tv:
                        borgScore = 11;
                        selectBorgItem(R.id.dialog_practice_borg_easy_ll, easyLayout, normalLayout, hardLayout);
                        break;
                    case R.id.dialog_practice_borg_hard_ll:
                    case R.id.dialog_practice_borg_hard_tv:
                        borgScore = 19;
                        selectBorgItem(R.id.dialog_practice_borg_hard_ll, easyLayout, normalLayout, hardLayout);
                        break;
                    case R.id.dialog_practice_borg_normal_ll:
                    case R.id.dialog_practice_borg_normal_tv:
                        borgScore = 15;
                        selectBorgItem(R.id.dialog_practice_borg_normal_ll, easyLayout, normalLayout, hardLayout);
                        break;
                    default:
                        break;
                }
                onBorgConfirmed();
                borgTimeText = null;
                borgDialog.dismiss();
            }
        };
        easyLayout.setOnClickListener(borgClickListener);
        easyText.setOnClickListener(borgClickListener);
        normalLayout.setOnClickListener(borgClickListener);
        normalText.setOnClickListener(borgClickListener);
        hardLayout.setOnClickListener(borgClickListener);
        hardText.setOnClickListener(borgClickListener);
        // Not cancelable, so the rating ends only through a choice or when finishBorg dismisses
        // it.
        borgDialog.setCancelable(false);
        borgDialog.show();
    }

    /**
     * Closes the rating dialog whenever called, but the flags change only on the first call after
     * isBorgSubmitted was cleared.
     */
    private void finishBorg() {
        if (borgDialog != null) {
            borgDialog.dismiss();
        }
        if (isBorgSubmitted) {
            return;
        }
        isBorgSubmitted = true;
        isBorgCountingDown = false;
    }

    /**
     * Resumes the timers first, even when already playing, then restarts each paused track. A
     * saved position resumes by seeking, and the seek-complete listener starts the player;
     * otherwise a track that finished preparing while paused is started now.
     */
    private void restartMedia() {
        resumeTimers();
        if (isPlaying) {
            return;
        }
        isPlaying = true;
        AppLog.debug(TAG, "reStartMedia");
        // Pausable modules show the pause control; modules that cannot be paused show the
        // finish-test control.
        if (practiceController.isPausable()) {
            operationImage.setBackgroundResource(R.mipmap.practice_video_pause);
            operationText.setText(R.string.practice_video_pause);
        } else {
            operationImage.setBackgroundResource(R.mipmap.practice_video_test_finish);
            operationText.setText(R.string.practice_video_finish_test);
        }
        if (countSoundPosition != -1) {
            AppLog.debug(TAG, ">>>> reStartMedia mSoundCountPlayer reStart " + countSoundPosition);
            countSoundPlayer.seekTo(countSoundPosition);
        } else if (isCountSoundPrepared() && !isCountSoundStarted()) {
            setCountSoundStarted(true);
            AppLog.debug(TAG, ">>>> reStartMedia mSoundCountPlayer start");
            countSoundPlayer.start();
        }
        if (bgmPosition != -1) {
            AppLog.debug(TAG, ">>>> reStartMedia mBGMPlayer reStart " + bgmPosition);
            bgmPlayer.seekTo(bgmPosition);
        } else if (isBgmPrepared() && !isBgmStarted()) {
            setBgmStarted(true);
            AppLog.debug(TAG, ">>>> reStartMedia mBGMPlayer start");
            bgmPlayer.start();
        }
        // The delay track follows the same rule; its early return only skips the last branch.
        if (delaySoundPosition != -1) {
            delaySoundPlayer.seekTo(delaySoundPosition);
            return;
        }
        if (isDelaySoundPrepared() && !isDelaySoundStarted()) {
            setDelaySoundStarted(true);
            delaySoundPlayer.start();
        }
    }

    /**
     * A new stage starts with no paused time counted.
     */
    private void resetStageTimer() {
        stagePausedDuration = 0L;
        stageStartTime = System.currentTimeMillis();
    }

    private void markStagePause() {
        stagePauseTime = System.currentTimeMillis();
    }

    /**
     * Restarted on every tick message, so tick time is measured within the current second.
     */
    private void resetTickTimer() {
        tickPausedDuration = 0L;
        tickStartTime = System.currentTimeMillis();
    }

    private void markTickPause() {
        tickPauseTime = System.currentTimeMillis();
    }

    /**
     * 恢复暂停前剩余的计时
     */
    private void resumeTimers() {
        // Only runs while the controller is timing. Example: a 30000 ms stage started at t=0,
        // paused at t=12000 and resumed at t=20000 gives paused 8000 and elapsed 12000, so the
        // stage-end message is posted 18000 ms ahead.
        if (practiceController.isTiming()) {
            long currentTimeMillis = System.currentTimeMillis();
            stagePausedDuration += currentTimeMillis - stagePauseTime;
            // Same for the tick: started at 0, paused at 400, resumed at 5000 leaves 1000 - 400 =
            // 600 ms before the next tick. Both tick messages use that remainder, taken as an
            // absolute value.
            tickPausedDuration += currentTimeMillis - tickPauseTime;
            if (getHandler() != null) {
                getHandler().sendEmptyMessageDelayed(50001056,
                        Math.abs(practiceController.getStageDuration() - (currentTimeMillis - stageStartTime - stagePausedDuration)));
                getHandler().sendEmptyMessageDelayed(50001064,
                        Math.abs(1000L - (currentTimeMillis - tickStartTime - tickPausedDuration)));
                getHandler().sendEmptyMessageDelayed(50001065,
                        Math.abs(1000L - (currentTimeMillis - tickStartTime - tickPausedDuration)));
            }
        }
    }

    /**
     * Records pause times and removes the timer messages before the isPlaying check, so calling it
     * while already paused moves the pause mark to the later time.
     */
    private void pauseMedia() {
        markStagePause();
        markTickPause();
        removeTimers();
        if (!isPlaying) {
            return;
        }
        AppLog.info(TAG, "pauseMedia");
        operationImage.setBackgroundResource(R.mipmap.practice_video_start);
        operationText.setText(R.string.practice_video_start);
        isPlaying = false;
        // Each player that is playing stores its position and pauses; one that is not stores -1,
        // so restartMedia falls back to the prepared/started check.
        if (countSoundPlayer.isPlaying()) {
            countSoundPosition = countSoundPlayer.getCurrentPosition();
            countSoundPlayer.pause();
            AppLog.debug(TAG, ">>>> pauseMedia mSoundCountPlayer mCurrentPosition:" + countSoundPosition);
        } else {
            countSoundPosition = -1;
        }
        if (delaySoundPlayer.isPlaying()) {
            delaySoundPosition = delaySoundPlayer.getCurrentPosition();
            delaySoundPlayer.pause();
        } else {
            delaySoundPosition = -1;
        }
        if (bgmPlayer.isPlaying()) {
            bgmPosition = bgmPlayer.getCurrentPosition();
            bgmPlayer.pause();
            AppLog.debug(TAG, ">>>> pauseMedia mBGMPlayer mCurrentPosition:" + bgmPosition);
            return;
        }
        bgmPosition = -1;
    }

    /**
     * Prepared/started flags are read and written through synchronized accessors because player
     * callbacks and UI code both use them.
     */
    private synchronized boolean isCountSoundPrepared() {
        return countSoundPrepared;
    }

    private synchronized boolean isDelaySoundPrepared() {
        return delaySoundPrepared;
    }

    /**
     * Acts only while a countdown is running and the rating is not yet submitted; the radio group
     * calls it so a manual choice is not overridden by the timer.
     */
    private void stopBorgCountdown() {
        if (!isBorgSubmitted && isBorgCountingDown) {
            if (getHandler().hasMessages(50001052)) {
                getHandler().removeMessages(50001052);
            }
            isBorgCountingDown = false;
            goOnActionButton.setText(R.string.action_borg_next);
        }
    }

    private boolean isVideoMode() {
        return displayMode == 1;
    }

    private boolean isSpecialMovement() {
        return "3".equals(planDetail.getMovementType()) || "4".equals(planDetail.getMovementType());
    }

    /**
     * -11 is the default used when the intent carries no prescription id.
     */
    private boolean isPrescription() {
        return prescriptionId != -11;
    }

    /**
     * This returns the steps counted since the last call. reportedSteps holds the stepCount seen
     * at the last call. Example: stepCount 100 with reportedSteps 0 returns 100. Another call at
     * stepCount 150 returns 50, and reportedSteps becomes 150.
     */
    private int takeNewSteps() {
        // Without a step counter this returns 0 and leaves reportedSteps as it is.
        if (hasStepCounter) {
            int newSteps = stepCount - reportedSteps;
            reportedSteps = stepCount;
            return newSteps;
        }
        return 0;
    }

    /**
     * 保存当前模块的训练记录
     */
    private void saveModuleRecord() {
        // Cleared first so the next module's rating can be finalised.
        isBorgSubmitted = false;
        // Parsed as (valid index and not a rest module) or not a practice session, so non-practice
        // sessions record every module, including rest modules.
        if (practiceController.getModuleIndex() >= 0 && !practiceController.isRestModule() || !isPractice()) {
            practiceController.setBorg(borgScore);
            // Fixed-length modules store their configured duration; open-ended ones store elapsed
            // milliseconds divided by 1000, for example 95400 gives 95.
            if (practiceController.getCurrentModule().getDuration() > 0) {
                ((ScheduleModule) recordData.getScheduleModules().get(practiceController.getModuleIndex()))
                        .setPracticeTime(practiceController.getCurrentModule().getDuration());
                // Steps since the previous saved module, through takeNewSteps.
                if (hasStepCounter) {
                    ((ScheduleModule) recordData.getScheduleModules().get(practiceController.getModuleIndex())).setSteps(takeNewSteps());
                }
                // Prescriptions also store the latest heart rate and the samples list collected
                // during this module.
                if (isPrescription()) {
                    ((ScheduleModule) recordData.getScheduleModules().get(practiceController.getModuleIndex())).setHeartRate(heartRate);
                    ((ScheduleModule) recordData.getScheduleModules().get(practiceController.getModuleIndex()))
                            .setUserPrescriptionActionBorgHeartRates(borgHeartRates);
                }
            } else {
                ((ScheduleModule) recordData.getScheduleModules().get(practiceController.getModuleIndex()))
                        .setPracticeTime(practiceController.getElapsedTime() / 1000);
                if (hasStepCounter) {
                    ((ScheduleModule) recordData.getScheduleModules().get(practiceController.getModuleIndex())).setSteps(takeNewSteps());
                }
                if (isPrescription()) {
                    ((ScheduleModule) recordData.getScheduleModules().get(practiceController.getModuleIndex())).setHeartRate(heartRate);
                    ((ScheduleModule) recordData.getScheduleModules().get(practiceController.getModuleIndex()))
                            .setUserPrescriptionActionBorgHeartRates(borgHeartRates);
                }
            }
            // Open-ended intensity modules store the intensity one-based, so intensity 0 is saved
            // as 1.
            if (practiceController.isIntensityModule() && practiceController.getCurrentModule().getDuration() <= 0) {
                ((ScheduleModule) recordData.getScheduleModules().get(practiceController.getModuleIndex()))
                        .setIntensity(practiceController.getIntensity() + 1);
            }
            ((ScheduleModule) recordData.getScheduleModules().get(practiceController.getModuleIndex()))
                    .setPracticeDate(adjustTime(practiceStartDate));
            // Prescriptions store the group just done, capped at the total: times 2 of 3 groups
            // gives 3, and times 3 of 3 also gives 3. Without the user action map, or without this
            // action in it, no count is set.
            if (isPrescription()) {
                if (BorgPracticeService.userActions != null) {
                    NewUserAction action = BorgPracticeService.userActions.get(practiceController.getActionId());
                    if (action != null) {
                        ((ScheduleModule) recordData.getScheduleModules().get(practiceController.getModuleIndex()))
                                .setTimes(action.getTimes() < action.getGroups() ? action.getTimes() + 1
                                : action.getGroups());
                    }
                }
            } else {
                ((ScheduleModule) recordData.getScheduleModules().get(practiceController.getModuleIndex()))
                        .setTimes(practiceController.getTimes());
            }
            ((ScheduleModule) recordData.getScheduleModules().get(practiceController.getModuleIndex()))
                    .setBorgAsk(practiceController.getCurrentModule().getBorgAsk());
            ((ScheduleModule) recordData.getScheduleModules().get(practiceController.getModuleIndex())).setBorgAnswerstr(borgScore);
            ((ScheduleModule) recordData.getScheduleModules().get(practiceController.getModuleIndex()))
                    .setBorgPractice(practiceController.getCurrentModule().getBorgPractice());
            ((ScheduleModule) recordData.getScheduleModules().get(practiceController.getModuleIndex())).setEffective(1);
            // Hands the whole record set, the module index and the cumulative stepCount to the
            // service.
            BorgPracticeService.saveMainPractice(recordData, practiceController.getModuleIndex(), stepCount);
        }
    }

    /**
     * Timers stop first so no stage or tick message fires behind the evaluation panel.
     */
    private void submitRecord() {
        removeTimers();
        showEvaluation(BorgPracticeService.submitEvaluationReport(recordSubmitter, practiceController.getPracticeModules(),
                practiceController.getActionId(), isPrescription(), false));
        // Prescription sessions then tell practiceLogic their data changed.
        if (isPrescription()) {
            practiceLogic.notifyPrescriptionChanged();
        }
    }

    /**
     * Called when a stage or sound list ends. The heart-rate controller stops for each step and
     * startNextModule's reset starts it again for the next module.
     */
    private void nextStep() {
        removeTimers();
        heartRateController.stop();
        // After the last module, the media stops, the final module is saved and everything is
        // submitted.
        if (practiceController.isFinished()) {
            stopAllPlayers();
            saveModuleRecord();
            submitRecord();
            return;
        }
        // While the controller reports waiting, nothing advances here; onBorgConfirmed and the
        // Borg countdown call startNextModule.
        if (!practiceController.isWaiting()) {
            startNextModule();
        }
    }

    /**
     * reset after stop returns each MediaPlayer to its idle state so the next module can set a new
     * data source.
     */
    private void stopAllPlayers() {
        videoView.stopPlayback();
        bgmPlayer.stop();
        bgmPlayer.reset();
        countSoundPlayer.stop();
        countSoundPlayer.reset();
        delaySoundPlayer.stop();
        delaySoundPlayer.reset();
    }

    /**
     * Order matters: the current module is saved before nextModule, because saveModuleRecord reads
     * the controller's module index; then the new module starts, and heart-rate checking resets
     * last.
     */
    private void startNextModule() {
        stopAllPlayers();
        if (borgDialog != null) {
            borgDialog.dismiss();
        }
        saveModuleRecord();
        heartRateTickCount = 0;
        // Each prescription module gets a fresh samples list, since the old one was just stored in
        // the record.
        if (isPrescription()) {
            borgHeartRates = new ArrayList<>();
        }
        onModuleChanged();
        practiceController.nextModule();
        startModule();
        heartRateController.reset(practiceResult);
    }

    /**
     * 计算服务器训练日期与本地时间的差值
     */
    private void syncServerTime() {
        // An empty server date leaves timestamps unadjusted.
        if (practiceResult.getPracticeDate().equals("")) {
            timeOffset = 0L;
            return;
        }
        new Timestamp(System.currentTimeMillis());
        try {
            // Offset = server time minus local time; for example a server time 500 ms ahead gives
            // 500. A date outside the JDBC timestamp format throws, and the offset falls back to
            // 0.
            timeOffset = Timestamp.valueOf(practiceResult.getPracticeDate()).getTime() - System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            timeOffset = 0L;
        }
    }

    /**
     * Resets the rating and start time, builds the UI and, unless the controller says to skip,
     * starts the stage sound, music and timers.
     */
    private void startModule() {
        borgScore = 15;
        practiceStartDate = new Timestamp(System.currentTimeMillis());
        initModuleUI();
        onModuleStarted();
        // A skipped module goes straight to nextStep, which saves it and starts the next one.
        if (practiceController.shouldSkipModule()) {
            nextStep();
            return;
        }
        playStageSound();
        playBgSound();
        // Normal modules arm the stage-end message for the stage duration and the one-second tick,
        // then fall through to the heart-rate check.
        if (!practiceController.isRestModule()) {
            resetStageTimer();
            resetTickTimer();
            getHandler().sendEmptyMessageDelayed(50001056, practiceController.getStageDuration());
            getHandler().sendEmptyMessageDelayed(50001064, 1000L);
        } else {
            // Rest modules clear leftover timers, arm them again only when the controller is
            // timing, and check heart rate only when heart-rate guided.
            removeTimers();
            if (practiceController.isTiming()) {
                resetStageTimer();
                resetTickTimer();
                getHandler().sendEmptyMessageDelayed(50001056, practiceController.getStageDuration());
                getHandler().sendEmptyMessageDelayed(50001064, 1000L);
            }
            if (!practiceController.isHeartRateGuided()) {
                return;
            }
        }
        getHandler().sendEmptyMessageDelayed(50001065, 1000L);
    }

    private void onModuleStarted() {}

    /**
     * 将文案中的#替换为训练名称
     */
    private String getPracticeString(int resId, boolean isPractice) {
        // Loads a string resource and replaces every "#" with the session name.
        String string = getResources().getString(resId);
        if (string == null) {
            return "";
        }
        int nameRes;
        // Practice sessions with an empty user action set use the test name, other practice
        // sessions the practice name, and other sessions the healthcare name.
        if (isPractice) {
            if (BorgPracticeService.userActions != null && BorgPracticeService.isUserActionsEmpty()) {
                nameRes = R.string.practice_test_name;
            } else {
                nameRes = R.string.practice_name;
            }
        } else {
            nameRes = R.string.healthcare_name;
        }
        String name = getResources().getString(nameRes);
        // replaceAll treats "#" as a regex and the name as a replacement string, so a "$" or
        // backslash in the name would be interpreted.
        return new String(string.replaceAll("#", name));
    }

    /**
     * Shifts a local time by the server offset: local 1000 with offset 500 gives 1500; an offset
     * of 0 returns the same object.
     */
    private Timestamp adjustTime(Timestamp timestamp) {
        if (timeOffset == 0L) {
            return timestamp;
        }
        long time = timestamp.getTime() + timeOffset;
        return new Timestamp(time);
    }

    /**
     * The chosen option gets -2565928 and the others 16777215, a value whose alpha byte is zero
     * and so transparent; an unknown id changes nothing.
     */
    private void selectBorgItem(int id, LinearLayout easyLayout, LinearLayout normalLayout, LinearLayout hardLayout) {
        if (id != R.id.dialog_practice_borg_easy_ll) {
            if (id == R.id.dialog_practice_borg_hard_ll) {
                easyLayout.setBackgroundColor(16777215);
                normalLayout.setBackgroundColor(16777215);
                hardLayout.setBackgroundColor(-2565928);
                return;
            }
            if (id != R.id.dialog_practice_borg_normal_ll) {
                return;
            }
            easyLayout.setBackgroundColor(16777215);
            normalLayout.setBackgroundColor(-2565928);
        } else {
            easyLayout.setBackgroundColor(-2565928);
            normalLayout.setBackgroundColor(16777215);
        }
        hardLayout.setBackgroundColor(16777215);
    }

    /**
     * Same name choice as getPracticeString, applied to the view's current text; once the "#" is
     * gone, a second call changes nothing.
     */
    private void replacePracticeName(TextView view, boolean isPractice) {
        if (view == null) {
            return;
        }
        int nameRes;
        if (isPractice) {
            if (BorgPracticeService.userActions != null && BorgPracticeService.isUserActionsEmpty()) {
                nameRes = R.string.practice_test_name;
            } else {
                nameRes = R.string.practice_name;
            }
        } else {
            nameRes = R.string.healthcare_name;
        }
        String name = getResources().getString(nameRes);
        String text = view.getText().toString();
        view.setText(new String(text.replaceAll("#", name)));
    }

    /**
     * 提交失败时提示重新提交
     */
    private void showSubmitRetryDialog(final UserPracticeRecordRegBody body, boolean isNetworkError) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.hint);
        builder.setMessage(getPracticeString(R.string.retry_evaluation_msg, isPractice()));
        // Network errors replace the message; both buttons keep the same actions.
        if (isNetworkError) {
            builder.setMessage(getPracticeString(R.string.retry_netwrk_msg, isPractice()));
        }
        // Resends the same body through recordSubmitter; a new failure brings the dialog back
        // through handleStateMessage.
        builder.setPositiveButton(R.string.retry_again_submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recordSubmitter.submitRecord(body);
                dialog.dismiss();
            }
        });
        // Giving up clears the body cached under the practice or healthcare prefix plus the user
        // id.
        builder.setNegativeButton(getPracticeString(R.string.video_over, isPractice()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String prefix;
                if (isPractice()) {
                    prefix = "course_practice_evaluation_result_";
                } else {
                    prefix = "course_healthcare_evaluation_result_";
                }
                StorageManager.getInstance().getStorage(NewPracticeVideoAudioBaseActivity.this)
                        .put(prefix + CommonUtils.getUserInfo().getId(), null);
                dialog.dismiss();
            }
        });
        builder.build().show();
    }

    /**
     * A due sound is dropped only while one of equal or higher priority is still playing. Example:
     * priority 2 playing, new 1 is dropped, new 3 replaces it.
     */
    private synchronized void playDelaySound(SoundDelayPlayList sound) {
        if (this.currentDelaySound != null && this.currentDelaySound.getPriority() >= sound.getPriority()
                && delaySoundPlayer.isPlaying()) {
            return;
        }
        this.currentDelaySound = sound;
        playDelaySoundList(sound.getSoundPath());
    }

    /**
     * Posts each delay sound on the handler at its own delay from now. removeTimers removes only
     * message codes, so these runnables still fire after a pause.
     */
    private void scheduleDelaySounds(SoundPlayList playList) {
        if (getHandler() == null) {
            return;
        }
        List<SoundDelayPlayList> soundDelayPlayLists = playList.getSoundDelayPlayLists();
        if (soundDelayPlayLists != null) {
            if (soundDelayPlayLists.size() == 0) {
                return;
            }
            // Each runnable passes through playDelaySound, so priorities decide which overlapping
            // sound plays.
            for (final SoundDelayPlayList sound : soundDelayPlayLists) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playDelaySound(sound);
                    }
                }, sound.getPlaybackDelay());
            }
        }
    }

    /**
     * Plays one prompt on the count player, replacing whatever it was playing; unlike the count
     * list it starts as soon as it is prepared, even while paused.
     */
    private void playNotPlayingSound(String soundPath, final OnSoundCompleteListener listener) {
        try {
            setCountSoundPrepared(false);
            setCountSoundStarted(false);
            // Clearing the flags and resetting first lets the new prompt start in onPrepared and
            // keeps restartMedia from starting it again.
            countSoundPlayer.reset();
            // Paths inside the app audio directory load as files; everything else is opened from
            // the assets.
            if (soundPath.startsWith(StoragePathUtils.getAudioDir(getApplicationContext()))) {
                countSoundPlayer.setDataSource(soundPath);
            } else {
                AssetFileDescriptor descriptor = getAssets().openFd(soundPath);
                countSoundPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            }
            countSoundPlayer.prepareAsync();
            countSoundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    setCountSoundPrepared(true);
                    if (!isCountSoundStarted()) {
                        setCountSoundStarted(true);
                        countSoundPlayer.start();
                    }
                }
            });
            countSoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    if (listener != null) {
                        listener.onComplete(player);
                    }
                }
            });
        } catch (Exception e) {
            // Any failure calls the listener with null, so callers that ducked the music still
            // restore it.
            AppLog.error(TAG, "playNotPlayingSound", e);
            if (listener != null) {
                listener.onComplete(null);
            }
        }
    }

    /**
     * 显示训练完成后的评定结果
     */
    private void showEvaluation(List<Evaluation> evaluations) {
        // Marks the session complete, so onBackPressed exits directly instead of asking.
        isBorgSubmitted = false;
        isCompleted = true;
        isPracticeFinished = true;
        String soundPath;
        OnSoundCompleteListener listener;
        // Special movements hear the healthcare closing voice; others hear the test voice when the
        // user action set is empty and the insert voice otherwise.
        if (isSpecialMovement()) {
            soundPath = VoicePrompts.getWellDoneHealthcareVoice();
            listener = new OnSoundCompleteListener() {
                @Override
                public void onComplete(MediaPlayer player) {}
            };
        } else {
            soundPath = BorgPracticeService.isUserActionsEmpty() ? VoicePrompts.getWellDoneTestVoice() : VoicePrompts.getInsertVoice();
            listener = new OnSoundCompleteListener() {
                @Override
                public void onComplete(MediaPlayer player) {}
            };
        }
        playNotPlayingSound(soundPath, listener);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) completeImage.getLayoutParams();
        // Puts the session name into the result title and the list header.
        replacePracticeName((TextView) evaluationLayout.findViewById(R.id.result_title), isPractice());
        replacePracticeName((TextView) evaluationHeader.findViewById(R.id.tv_action_type), isPractice());
        // With evaluations, the list gets an adapter, a vertical layout manager and the larger top
        // margin on the complete image; without them, only the other margin is applied and the
        // list stays as laid out.
        if (evaluations != null && evaluations.size() > 0) {
            layoutParams.setMargins(layoutParams.leftMargin,
                    getResources().getDimensionPixelSize(R.dimen.practice_complete_img_margin_top),
                    layoutParams.rightMargin, layoutParams.bottomMargin);
            PracticeEvaluationAapter adapter = new PracticeEvaluationAapter(getApplicationContext());
            adapter.setEvaluations(evaluations);
            evaluationRecyclerView.setAdapter(adapter);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(1);
            evaluationRecyclerView.setLayoutManager(manager);
            evaluationRecyclerView.setHasFixedSize(true);
            evaluationHeader.setVisibility(0);
            evaluationRecyclerView.setVisibility(0);
        } else {
            layoutParams.setMargins(layoutParams.leftMargin,
                    getResources().getDimensionPixelSize(R.dimen.no_eval_practice_complete_img_margin_top),
                    layoutParams.rightMargin, layoutParams.bottomMargin);
        }
        evaluationLayout.setVisibility(0);
        practiceBackImage.setVisibility(0);
    }

    /**
     * 依次播放计数音频列表
     */
    private void playCountSoundList(final List<String> sounds, final OnSoundCompleteListener listener) {
        // Plays sounds.get(0) on the count player and removes each entry from the caller's list as
        // it finishes, so the list is consumed. An empty list only clears the flags; a null list
        // does nothing.
        setCountSoundPrepared(false);
        setCountSoundStarted(false);
        if (sounds != null) {
            if (sounds.size() == 0) {
                return;
            }
            String soundPath = sounds.get(0);
            try {
                countSoundPlayer.reset();
                // Paths outside both the audio directory and the storage root are treated as
                // assets.
                if (!soundPath.startsWith(StoragePathUtils.getAudioDir(getApplicationContext()))
                        && !soundPath.startsWith(StoragePathUtils.getStorageRoot(getApplicationContext()))) {
                    AssetFileDescriptor descriptor = getAssets().openFd(soundPath);
                    countSoundPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                            descriptor.getLength());
                } else {
                    // A missing file is dropped and the next entry is tried at once.
                    if (!new File(soundPath).exists() || StringUtils.isEmpty(soundPath)) {
                        sounds.remove(0);
                        playCountSoundList(sounds, listener);
                        return;
                    }
                    countSoundPlayer.setDataSource(soundPath);
                }
                countSoundPlayer.prepareAsync();
                countSoundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        setCountSoundPrepared(true);
                        // Starts only while the session is playing; if prepared while paused,
                        // restartMedia starts it later. The music is ducked while it plays.
                        if (isPlaying && !isCountSoundStarted()) {
                            setCountSoundStarted(true);
                            lowerBgmVolume();
                            countSoundPlayer.start();
                        }
                    }
                });
                countSoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        // Example traces. Not guided, not finishing with sound, [a, b]: a ends, b
                        // plays; b ends, the list is empty and playback stops. Guided, [a]: a
                        // ends, the list is empty, nextStep. Not guided but finishing with sound:
                        // the first sound ends and nextStep runs.
                        if (practiceController.isHeartRateGuided() && sounds != null && sounds.size() > 0
                                || !practiceController.finishesWithSound()) {
                            if (sounds != null && sounds.size() > 0) {
                                sounds.remove(0);
                            }
                            if (!practiceController.isHeartRateGuided() || sounds.size() != 0) {
                                playCountSoundList(sounds, listener);
                            } else {
                                nextStep();
                            }
                        } else {
                            nextStep();
                        }
                        // Runs after nextStep as well, so the next module's music starts at full
                        // volume.
                        restoreBgmVolume();
                    }
                });
                // restartMedia resumes by seeking; this listener starts playback once the seek
                // lands.
                countSoundPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer player) {
                        player.start();
                    }
                });
            } catch (IOException e) {
                // An unreadable asset is dropped and the next entry plays, so one bad file does
                // not stop the list.
                e.printStackTrace();
                AppLog.error(TAG, "playCountSoundList", e);
                sounds.remove(0);
                playCountSoundList(sounds, listener);
            }
        }
    }

    /**
     * Both flags are ignored; any reported failure closes the activity.
     */
    private void onSubmitFailed(boolean isRetry, boolean isNetworkError) {
        exitPractice();
    }

    /**
     * Returns whether the current action has a non-empty intro. For the cached action it answers
     * from actionIntro without touching the view; otherwise it searches the plan, writes a
     * non-empty intro into the view, and records the action id.
     */
    private boolean loadActionIntro(TextView view) {
        int introActionId = this.introActionId;
        int actionId = practiceController.getActionId();
        boolean loaded = false;
        if (introActionId == actionId) {
            return actionIntro.length() > 0;
        }
        for (NewAction action : planDetail.getActions()) {
            if (action.getActionid() != practiceController.getActionId()) {
                continue;
            }
            actionIntro = action.getIntro();
            if (!StringUtils.isEmpty(actionIntro)) {
                view.setText(actionIntro);
                loaded = true;
            }
            break;
        }
        this.introActionId = practiceController.getActionId();
        return loaded;
    }

    private void showNextLayout() {
        nextLayout.setVisibility(0);
    }

    private void hideNextLayout() {
        nextLayout.setVisibility(8);
    }

    /**
     * 初始化当前模块的界面
     */
    private void initModuleUI() {
        // Puts the screen in video mode, resets player positions and flags, and sets the controls
        // for the module.
        setDisplayMode(1);
        if (!StringUtils.isEmpty(planDetail.getCoverImage())) {
            Picasso.with(getApplicationContext()).load(planDetail.getCoverImage())
                    .error(R.mipmap.video_default_image).into(videoCoverImage);
        }
        // Positions from the previous module must not be reused, so the next resume starts from
        // the start.
        videoPosition = -1;
        countSoundPosition = -1;
        bgmPosition = -1;
        setVideoPrepared(false);
        setVideoStarted(false);
        // A module started behind the exit dialog or while start-paused begins paused, so prepare
        // callbacks do not start its sounds.
        if (!isStartPaused && !isBackDialogShown) {
            isPlaying = true;
        } else {
            isPlaying = false;
        }
        // The next control shows only while the controller has a following item.
        if (practiceController.hasNext()) {
            showNextLayout();
        } else {
            hideNextLayout();
        }
        if (practiceController.isPausable()) {
            if (!isStartPaused && !isBackDialogShown) {
                operationImage.setBackgroundResource(R.mipmap.practice_video_pause);
                operationText.setText(R.string.practice_video_pause);
            } else {
                AppLog.info(TAG, "onPaused initUI mVideoOperationIv");
                operationImage.setBackgroundResource(R.mipmap.practice_video_start);
                operationText.setText(R.string.practice_video_start);
            }
        } else {
            // Modules that cannot be paused show the finish-test control and toggle the
            // action-info panel.
            operationImage.setBackgroundResource(R.mipmap.practice_video_test_finish);
            operationText.setText(R.string.practice_video_finish_test);
            toggleActionInfo();
        }
        loadActionIntro(mainPointText);
        refreshCurrentAction();
        if (courseContentFragment != null) {
            courseContentFragment.setPlanDetail(planDetail);
        }
        // With an empty user action set, the course-content tab and both header sides are hidden
        // and paging is disabled; otherwise all are shown and paging allowed.
        if (BorgPracticeService.isUserActionsEmpty()) {
            courseContentTab.setVisibility(8);
            headLeftLayout.setVisibility(8);
            headRightLayout.setVisibility(8);
            viewPager.setScanScroll(false);
            return;
        }
        courseContentTab.setVisibility(0);
        headLeftLayout.setVisibility(0);
        headRightLayout.setVisibility(0);
        viewPager.setScanScroll(true);
    }

    private void onBorgShown() {}

    /**
     * Music drops to 20% while a count or delay sound plays and returns to 100% when it completes.
     */
    private void lowerBgmVolume() {
        bgmPlayer.setVolume(0.2F, 0.2F);
    }

    private void restoreBgmVolume() {
        bgmPlayer.setVolume(1.0F, 1.0F);
    }

    /**
     * Resets the music player each module; without a sound config or with an empty path the module
     * runs without music.
     */
    private void playBgSound() {
        setBgmPrepared(false);
        setBgmStarted(false);
        bgmPlayer.reset();
        if (practiceController.getSoundConfig() == null) {
            return;
        }
        String bgmPath = practiceController.getSoundConfig().getBgmPath();
        if (bgmPath.length() == 0) {
            return;
        }
        try {
            // Same file-or-asset choice as playNotPlayingSound.
            if (bgmPath.startsWith(StoragePathUtils.getAudioDir(getApplicationContext()))) {
                bgmPlayer.setDataSource(bgmPath);
            } else {
                AssetFileDescriptor descriptor = getAssets().openFd(bgmPath);
                bgmPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            }
            bgmPlayer.prepareAsync();
            bgmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    setBgmPrepared(true);
                    // Starts on prepare only while playing; otherwise restartMedia starts it.
                    if (isPlaying && !isBgmStarted()) {
                        setBgmStarted(true);
                        player.start();
                    }
                }
            });
            // Loops by seeking to 0 on completion while playing; the seek-complete listener
            // restarts it.
            bgmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    if (isPlaying) {
                        player.seekTo(0);
                    }
                }
            });
            bgmPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer player) {
                    player.start();
                }
            });
        } catch (Exception e) {
            // Failures are only logged, and the module continues without music.
            AppLog.error(TAG, "playBgSound", e);
        }
    }

    /**
     * 播放当前强度对应的语音
     */
    private void playStageSound() {
        // Picks the playlist keyed by the current intensity and plays it on the count player,
        // scheduling its delay sounds.
        SoundConfig soundConfig = practiceController.getSoundConfig();
        if (soundConfig == null) {
            return;
        }
        HashMap<Integer, SoundPlayList> playLists = soundConfig.getSoundPlayLists();
        if (playLists != null && playLists.size() > 0) {
            SoundPlayList playList = playLists.get(practiceController.getIntensity());
            // A lower- or equal-priority list waits out a count sound that is still playing and is
            // not started; a higher-priority list stops and resets the count player first.
            if (currentSoundPlayList != null && playList != null) {
                if (currentSoundPlayList.getPriority() >= playList.getPriority()) {
                    if (countSoundPlayer.isPlaying()) {
                        playLists.remove(playList);
                        return;
                    }
                } else {
                    countSoundPlayer.stop();
                    countSoundPlayer.reset();
                }
            }
            // No list for this intensity ends the stage when the map is empty or the controller is
            // not timing, closing any open rating dialog first.
            if (playList == null && (playLists.size() == 0 || !practiceController.isTiming())) {
                if (borgDialog != null) {
                    borgDialog.dismiss();
                }
                skipStage();
                return;
            }
            // Recorded even when null, so the next priority comparison starts fresh.
            currentSoundPlayList = playList;
            if (playList != null && playList.getSoundPath() != null) {
                playCountSoundList(playList.getSoundPath(), null);
                scheduleDelaySounds(playList);
            }
        }
    }

    /**
     * Styles the pager's current tab as selected and clears the previous one; refreshes course
     * content when its page becomes current.
     */
    private void updateTabs() {
        int currentItem = viewPager.getCurrentItem();
        // currentTab starts at 0, so the first call for page 0 returns here and page 0 keeps the
        // layout's styling.
        if (currentItem == currentTab) {
            return;
        }
        tabTexts[currentItem].setTextColor(getResources().getColor(R.color.practice_video_text_color));
        tabLines[currentItem].setImageResource(R.mipmap.bottom_line);
        if (currentTab > -1) {
            tabTexts[currentTab].setTextColor(getResources().getColor(R.color.black));
            tabLines[currentTab].setImageDrawable(null);
        }
        currentTab = viewPager.getCurrentItem();
        if (currentTab == 1) {
            courseContentFragment.refresh();
        }
    }

    private void onModuleChanged() {}

    /**
     * Zeroes the countdown, then, only if the dialog is showing, closes it and ends the stage: for
     * heart-rate-guided modules, or for other modules when the controller says to skip.
     */
    private void continueAfterHeartRateDialog() {
        continueCountdown = 0;
        if (heartRateDialog != null && heartRateDialog.isShowing()) {
            heartRateDialog.dismiss();
            if (!practiceController.isHeartRateGuided() && heartRateController.shouldSkipStage()
                    || practiceController.isHeartRateGuided()) {
                currentActionFragment.pauseDemoVideo();
                skipStage();
            }
        }
    }

    /**
     * Timers stop before the players so no message restarts media during finish.
     */
    private void exitPractice() {
        removeTimers();
        stopAllPlayers();
        finish();
    }

    /**
     * Goes through onBackPressed, so the user gets the usual exit dialog, or leaves directly once
     * complete.
     */
    private void endFromHeartRateDialog() {
        continueCountdown = 0;
        if (heartRateDialog != null) {
            heartRateDialog.dismiss();
        }
        onBackPressed();
    }

    /**
     * This runs once per heart-rate check. It counts the continue button down, and at zero it
     * auto-continues as if the button were pressed, except in heart-rate-guided modules. When the
     * dialog is not showing, that only zeroes the counter.
     */
    private void tickHeartRateDialog() {
        if (continueCountdown > 0) {
            // goOnButton is null until the first heart-rate dialog is built.
            if (goOnButton == null) {
                return;
            }
            goOnButton.setText(getString(R.string.bt_go_on) + "(" + continueCountdown + ")");
            continueCountdown--;
            return;
        }
        // At zero, non-guided modules continue; continueAfterHeartRateDialog does nothing when no
        // dialog is showing.
        if (!practiceController.isHeartRateGuided()) {
            continueAfterHeartRateDialog();
        }
    }

    /**
     * Skipped after BLE was found unsupported or Bluetooth was declined.
     */
    private void connectBle() {
        if (isBleAvailable) {
            bleHelper.connect();
        }
    }

    /**
     * 依次播放延时音频列表
     */
    private void playDelaySoundList(final List<String> sounds) {
        // Same head-first, consuming playback as playCountSoundList, but completion only moves to
        // the next entry and never ends the stage.
        setDelaySoundPrepared(false);
        setDelaySoundStarted(false);
        if (sounds != null) {
            if (sounds.size() == 0) {
                return;
            }
            String soundPath = sounds.get(0);
            try {
                delaySoundPlayer.reset();
                if (!soundPath.startsWith(StoragePathUtils.getAudioDir(getApplicationContext()))
                        && !soundPath.startsWith(StoragePathUtils.getStorageRoot(getApplicationContext()))) {
                    AssetFileDescriptor descriptor = getAssets().openFd(soundPath);
                    delaySoundPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                            descriptor.getLength());
                } else {
                    if (!new File(soundPath).exists() || StringUtils.isEmpty(soundPath)) {
                        sounds.remove(0);
                        playDelaySoundList(sounds);
                        return;
                    }
                    delaySoundPlayer.setDataSource(soundPath);
                }
                delaySoundPlayer.prepareAsync();
                delaySoundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        setDelaySoundPrepared(true);
                        // Starts on prepare only while playing, ducking the music as for count
                        // sounds.
                        if (isPlaying && !isDelaySoundStarted()) {
                            setDelaySoundStarted(true);
                            lowerBgmVolume();
                            delaySoundPlayer.start();
                        }
                    }
                });
                delaySoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        if (sounds != null && sounds.size() > 0) {
                            sounds.remove(0);
                            playDelaySoundList(sounds);
                        }
                        restoreBgmVolume();
                    }
                });
                delaySoundPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer player) {
                        player.start();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.error(TAG, "playDelaySoundList", e);
                sounds.remove(0);
                playDelaySoundList(sounds);
            }
        }
    }

    /**
     * Synchronized like the other player flags.
     */
    private synchronized void setVideoPrepared(boolean videoPrepared) {
        this.videoPrepared = videoPrepared;
    }

    /**
     * Updates the fragment only once its view is ready.
     */
    private void updateSteps(int steps) {
        if (currentActionFragment != null && currentActionFragment.isReady()) {
            currentActionFragment.setSteps(steps);
            currentActionFragment.setStepCounterEnabled(hasStepCounter);
        }
    }

    private synchronized void setVideoStarted(boolean videoStarted) {
        this.videoStarted = videoStarted;
    }

    /**
     * 连续20次心率相同则提示心率恒定
     */
    private void checkConstantHeartRate(int currentHeartRate) {
        // Alerts after 20 repeats of the same reading. Example: 72 read 21 times in a row (one
        // change, then 20 repeats) shows the dialog, and the counter resets so 20 more repeats
        // alert again. lastHeartRate starts at 0, so unparsed readings count as repeats.
        if (this.lastHeartRate == currentHeartRate) {
            sameHeartRateCount++;
            if (sameHeartRateCount == 20) {
                constantHeartRate = this.lastHeartRate;
                sameHeartRateCount = 0;
                showHeartRateConstantDialog();
            }
            return;
        }
        sameHeartRateCount = 0;
        this.lastHeartRate = currentHeartRate;
    }

    private synchronized void setCountSoundPrepared(boolean countSoundPrepared) {
        this.countSoundPrepared = countSoundPrepared;
    }

    /**
     * Mode 1 enables toggleActionInfo; mode 2 disables it.
     */
    private void setDisplayMode(int mode) {
        displayMode = mode;
    }

    private synchronized void setDelaySoundPrepared(boolean delaySoundPrepared) {
        this.delaySoundPrepared = delaySoundPrepared;
    }

    /**
     * Moves the pager with animation and restyles the tabs.
     */
    private void selectTab(int position) {
        viewPager.setCurrentItem(position, true);
        updateTabs();
    }

    /**
     * Shows at most one heart-rate dialog. Non-guided modules get a continue countdown from the
     * controller that auto-continues; guided ones wait for the user.
     */
    private void showHeartRateExceptionDialog(int messageRes) {
        if (heartRateDialog != null && heartRateDialog.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.heart_rate_exception_dialog_2, null);
        goOnButton = (Button) view.findViewById(R.id.go_on_btn);
        endButton = (Button) view.findViewById(R.id.end_btn);
        ((TextView) view.findViewById(R.id.tv_dialog_msg)).setText(getString(messageRes));
        if (!practiceController.isHeartRateGuided()) {
            continueCountdown = heartRateController.getContinueCountdown();
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.heart_rate_exception_dialog_title);
        builder.setContentView(view);
        goOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueAfterHeartRateDialog();
            }
        });
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endFromHeartRateDialog();
            }
        });
        if (practiceController.isHeartRateGuided()) {
            goOnButton.setText(getString(R.string.bt_go_on));
        } else {
            goOnButton.setText(getString(R.string.bt_go_on) + "(" + continueCountdown + ")");
        }
        heartRateDialog = builder.build();
        // Not cancelable, so only the continue and end buttons close it.
        heartRateDialog.setCancelable(false);
        // The dialog fills the display at 90% opacity.
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = heartRateDialog.getWindow().getAttributes();
        attributes.width = defaultDisplay.getWidth();
        attributes.height = defaultDisplay.getHeight();
        attributes.alpha = 0.9F;
        heartRateDialog.getWindow().setAttributes(attributes);
        heartRateDialog.show();
    }

    /**
     * Works only in video mode. An open panel stays open while the user action set is empty.
     */
    private void toggleActionInfo() {
        if (!isVideoMode()) {
            return;
        }
        if (isActionInfoShown) {
            if (BorgPracticeService.userActions != null && BorgPracticeService.isUserActionsEmpty()) {
                return;
            }
            hideActionInfo();
            return;
        }
        showActionInfo();
    }

    /**
     * Same sequence the countdown runs at zero: stop counting, hide the inline Borg controls,
     * finalise the rating and start the next module.
     */
    private void onBorgConfirmed() {
        stopBorgCountdown();
        isBorgCountingDown = false;
        borgLayout.setVisibility(8);
        goOnActionButton.setVisibility(8);
        finishBorg();
        startNextModule();
    }

    /**
     * Removes the stage-end, tick and heart-rate-check messages; the Borg countdown, rest
     * countdown and step polling keep running.
     */
    private void removeTimers() {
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
     * Clears timers first so a pending stage-end message cannot advance a second time.
     */
    private void skipStage() {
        removeTimers();
        nextStep();
    }

    /**
     * 刷新当前动作信息
     */
    private void refreshCurrentAction() {
        // Pushes the controller, action state, info, video path, cover and intro into the
        // fragment; before its view is ready it returns, and onViewReady calls it again.
        if (currentActionFragment != null && practiceController != null) {
            if (!currentActionFragment.isReady()) {
                return;
            }
            currentActionFragment.setPlaybackController(actionControlListener);
            currentActionFragment.setPracticeController(practiceController);
            // The state flags are (true, false) when the action has a user record, (false, true)
            // for rest modules, and (false, false) otherwise.
            if (BorgPracticeService.userActions != null
                    && BorgPracticeService.userActions.get(practiceController.getActionId()) != null) {
                currentActionFragment.setActionState(true, false);
            } else if (practiceController.isRestModule()) {
                currentActionFragment.setActionState(false, true);
            } else {
                currentActionFragment.setActionState(false, false);
            }
            currentActionFragment.setActionInfo(practiceController.getActionInfo());
            currentActionFragment.setPracticeInfo(BorgPracticeService.userActions);
            currentActionFragment.setVideoPath(getDemoVideoPath(practiceController.getActionId()));
            // The plan is searched for the cover image only when the action changes; an action
            // missing from the plan gets an empty path.
            if (coverActionId != practiceController.getActionId()) {
                String coverImage = "";
                for (NewAction action : planDetail.getActions()) {
                    if (practiceController.getActionId() == action.getActionid()) {
                        coverImage = action.getCoverImage();
                        break;
                    }
                }
                currentActionFragment.setCoverImage(coverImage);
                coverActionId = practiceController.getActionId();
            }
            currentActionFragment.setIntro(actionIntro);
            currentActionFragment.refresh();
            if (courseContentFragment != null) {
                courseContentFragment.refresh();
            }
        }
    }

    /**
     * 注册计步传感器，读取一次步数后注销
     */
    private void registerStepListener() {
        // Takes one step-counter reading and unregisters; initData and the step-poll message call
        // it every 10 seconds.
        if (hasStepCounter) {
            stepListener = new SensorEventListener() {
                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {}

                @Override
                public void onSensorChanged(SensorEvent event) {
                    float value = event.values[0];
                    // The first reading becomes the baseline: first 5000 gives 0 steps, a later
                    // 5120 gives 120. A reading of exactly 0 leaves the baseline unset.
                    if (initialStepCount == 0.0F) {
                        initialStepCount = value;
                    }
                    stepCount = (int) (value - initialStepCount);
                    updateSteps(stepCount);
                    sensorManager.unregisterListener(this);
                }
            };
            // Sensor type 19 is the platform's step counter, registered at delay 0, the fastest
            // rate.
            sensorManager.registerListener(stepListener, sensorManager.getDefaultSensor(19), 0);
        }
    }

    /**
     * 显示动作信息面板
     */
    private void showActionInfo() {
        // Fades the panel in while sliding it from just below the screen (where initViews parks
        // it) to screenHeight minus its height, both over 500 ms.
        ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(actionInfoLayout, "alpha", new float[]{0.0F, 1.0F});
        alphaAnimator.setDuration(500L);
        alphaAnimator.setInterpolator(new AccelerateInterpolator());
        ValueAnimator moveAnimator = ObjectAnimator.ofFloat(actionInfoLayout, "y",
                new float[]{screenHeight, screenHeight - actionInfoLayout.getHeight()});
        moveAnimator.setDuration(500L);
        moveAnimator.setInterpolator(new DecelerateInterpolator());
        animatorSet = new AnimatorSet();
        animatorSet.addListener(showAnimatorListener);
        animatorSet.play(alphaAnimator).with(moveAnimator);
        animatorSet.start();
        isActionInfoShown = true;
        // The bottom toggle bar hides at once; hideAnimatorListener shows it again after the panel
        // leaves.
        bottomToggleLayout.setVisibility(8);
    }

    /**
     * 隐藏动作信息面板
     */
    private void hideActionInfo() {
        // Reverse of showActionInfo: slides the panel below the screen while fading it out.
        ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(actionInfoLayout, "alpha", new float[]{1.0F, 0.0F});
        alphaAnimator.setDuration(500L);
        alphaAnimator.setInterpolator(new AccelerateInterpolator());
        ValueAnimator moveAnimator = ObjectAnimator.ofFloat(actionInfoLayout, "y",
                new float[]{screenHeight - actionInfoLayout.getHeight(), screenHeight});
        moveAnimator.setDuration(500L);
        moveAnimator.setInterpolator(new DecelerateInterpolator());
        animatorSet = new AnimatorSet();
        animatorSet.addListener(hideAnimatorListener);
        animatorSet.play(moveAnimator).with(alphaAnimator);
        animatorSet.start();
        isActionInfoShown = false;
    }

    /**
     * Looks up both logic services from the base activity; recordSubmitter chooses between them.
     */
    @Override
    protected void initPresenter() {
        practiceLogic = (PracticeLogContract) super.getService(PracticeLogContract.class);
        healthcareLogic = (PracticeContract) super.getService(PracticeContract.class);
    }

    /**
     * Handles state and timer messages by code. Cases that break fall through to the end and clear
     * isBorgSubmitted; cases that return keep it.
     */
    @Override
    protected void handleStateMessage(Message message) {
        switch (message.what) {
            // Messages carrying a BorgResult convert it to actionData, unless a retry is in
            // progress.
            case 50001023:
            case 50001035:
                if (message.obj != null && !isRetrying) {
                    actionData = ((BorgResult) message.obj).convert();
                    // An action with no videos for its mode (the test list for test actions, the
                    // normal list otherwise) cannot be played, so the session shows an error and
                    // exits.
                    if (actionData.getIsTest() != 1
                            && (actionData.getIntensityVideo() == null || actionData.getIntensityVideo().size() == 0)
                            || actionData.getIsTest() == 1
                            && (actionData.getIntensityVideoTest() == null || actionData.getIntensityVideoTest().size() == 0)) {
                        showResToast(R.string.exercise_exception, 1, null);
                        AppLog.error(TAG, "\u670d\u52a1\u5668\u672a\u5339\u914d\u5230\u52a8\u4f5c\u89c6\u9891");
                        exitPractice();
                        return;
                    }
                }
                break;
            // Rating submission failed: during a retry the session exits, otherwise the button
            // text is reset and a toast shown.
            case 50001024:
            case 50001036:
                isBorgSubmitted = false;
                if (isRetrying) {
                    onSubmitFailed(true, false);
                    return;
                }
                goOnActionButton.setText(R.string.action_borg_next);
                showResToast(R.string.borg_fail, 0, null);
                return;
            case 50001025:
                if (message.obj != null) {
                    ((EvaluationResult) message.obj).getEvaluations();
                }
                return;
            // Final submit failed: finish state is cleared and the session exits.
            case 50001026:
                isBorgSubmitted = false;
                isFinishRequested = false;
                onSubmitFailed(false, false);
                return;
            case 50001040:
                // 休息倒计时
                restSeconds--;
                // Example with 3 seconds: tick to 2 shows "2"; tick to 1 plays the rest-end voice
                // and shows "1"; tick to 0 hides the overlay without re-arming.
                if (restSeconds == 0) {
                    restLayout.setVisibility(8);
                    return;
                }
                if (restSeconds == 1) {
                    playNotPlayingSound(VoicePrompts.getRestEnd(), null);
                }
                restTimeText.setText(String.valueOf(restSeconds) + getResources().getString(R.string.second_unit));
                getHandler().sendEmptyMessageDelayed(50001040, 1000L);
                return;
            case 50001045:
            case 50001048:
                isBorgSubmitted = false;
                if (isRetrying) {
                    onSubmitFailed(true, true);
                    return;
                }
                goOnActionButton.setVisibility(0);
                goOnActionButton.setText(R.string.action_borg_next);
                showResToast(R.string.borg_network_fail, 0, null);
                return;
            case 50001046:
                isBorgSubmitted = false;
                isFinishRequested = false;
                onSubmitFailed(false, true);
                return;
            // Group timer, once per second.
            case 50001051:
                previousElapsedSeconds = elapsedSeconds;
                elapsedSeconds++;
                // Type 2 actions count up: while in video mode and playing they re-arm each
                // second, and special movements set the progress bar to elapsed over
                // totalDuration.
                if (actionData.getType() == 2) {
                    if (isVideoMode() && isPlaying) {
                        if (isSpecialMovement()) {
                            progressBar.setProgressAnimated(progressIndex, elapsedSeconds * 1.0F / totalDuration, 0L, true);
                        }
                        getHandler().sendEmptyMessageDelayed(50001051, 1000L);
                        if (previousElapsedSeconds != elapsedSeconds && actionData.getSoundEndMode() == 1
                                && totalDuration >= getSoundEndSeconds() * 4) {
                            getSoundEndSeconds();
                            return;
                        }
                    }
                    return;
                }
                // Otherwise it counts down: with actionDuration 30, elapsed 29 shows 0:01 and
                // progress 29/30; the next tick reaches 0 and opens the rating.
                remainSeconds = actionDuration - elapsedSeconds;
                if (remainSeconds > 0 && isPlaying) {
                    groupCountdownText.setText(TimeFormatUtils.formatClock(remainSeconds));
                    progressBar.setProgressAnimated(progressIndex, (actionDuration - remainSeconds) * 1.0F / actionDuration, 0L, true);
                    getHandler().sendEmptyMessageDelayed(50001051, 1000L);
                    if (previousElapsedSeconds != elapsedSeconds) {
                        if (actionData.getSoundEndMode() == 1 && totalDuration >= getSoundEndSeconds() * 4
                                && remainSeconds <= getSoundEndSeconds()) {
                            return;
                        }
                        if (actionData.getSoundEndMode() == 2 && totalDuration >= VoicePrompts.getCountdownVoices().size() * 4) {
                            VoicePrompts.getCountdownVoices().size();
                            return;
                        }
                    }
                    return;
                }
                if (remainSeconds <= 0) {
                    showBorg();
                }
                return;
            // Borg auto-confirm tick. The count drops before the check: 3 shows 2, then 1, and at
            // 0 the current borgScore is confirmed.
            case 50001052:
                // Borg评分倒计时
                borgCountdown -= 1L;
                // A countdown stopped by a choice or the back dialog only restores the button
                // text.
                if (!isBorgCountingDown) {
                    goOnActionButton.setText(R.string.action_borg_next);
                    return;
                }
                if (borgCountdown > 0L) {
                    goOnActionButton.setText(getString(R.string.action_borg_next) + "(" + borgCountdown + ")");
                    if (borgTimeText != null) {
                        borgTimeText.setText("" + borgCountdown);
                    }
                    getHandler().sendEmptyMessageDelayed(50001052, 1000L);
                    return;
                }
                // Time ran out: same steps as onBorgConfirmed, with the button briefly showing the
                // auto label.
                isBorgCountingDown = false;
                goOnActionButton.setText(getString(R.string.action_borg_next) + "("
                        + getString(R.string.auto_borg) + ")");
                borgLayout.setVisibility(8);
                goOnActionButton.setVisibility(8);
                finishBorg();
                startNextModule();
                return;
            // Stage end: the stage clock restarts; if the controller has another stage, its sound
            // plays and the message is re-armed for that stage's length, otherwise the module ends
            // through nextStep.
            case 50001056:
                resetStageTimer();
                if (practiceController.nextStage()) {
                    playStageSound();
                    getHandler().removeMessages(50001056);
                    getHandler().sendEmptyMessageDelayed(50001056, practiceController.getStageDuration());
                    return;
                }
                nextStep();
                return;
            // Cached practice result is cleared, and the message falls through to clear
            // isBorgSubmitted.
            case 50001057:
                StorageManager.getInstance().getStorage(this)
                        .put("course_practice_evaluation_result_" + CommonUtils.getUserInfo().getId(), null);
                break;
            // Record submit failed: the body is cached under the practice or healthcare key with
            // the user id, then a retry dialog is offered; a message without a body does nothing.
            case 50001058:
            case 50001060:
            case 50001061:
            case 50001062: {
                // 提交失败，先缓存记录再提示重试
                isBorgSubmitted = false;
                UserPracticeRecordRegBody body = (UserPracticeRecordRegBody) message.obj;
                if (body == null) {
                    return;
                }
                // Only these two codes count as network errors, which only changes the dialog
                // text.
                boolean isNetworkError = message.what == 50001061 || message.what == 50001062;
                String key = (isPractice() ? "course_practice_evaluation_result" : "course_healthcare_evaluation_result")
                        + "_" + CommonUtils.getUserInfo().getId();
                StorageManager.getInstance().getStorage(this).put(key, body.toSaveString());
                showSubmitRetryDialog(body, isNetworkError);
                return;
            }
            case 50001059:
                StorageManager.getInstance().getStorage(this)
                        .put("course_healthcare_evaluation_result_" + CommonUtils.getUserInfo().getId(), null);
                break;
            // One-second tick: the tick clock restarts so resumeTimers can carry a partial second,
            // and the fragment advances by one.
            case 50001064: {
                // 每秒记录心率
                resetTickTimer();
                if (currentActionFragment != null) {
                    currentActionFragment.onTick(1);
                }
                heartRateTickCount++;
                // Samples only exist for prescriptions; non-aerobic modules sample each tick,
                // aerobic ones on ticks 5, 10, 15 and so on.
                if (borgHeartRates != null && (!practiceController.isAerobic() || heartRateTickCount % 5 == 0)) {
                    UserPrescriptionActionBorgHeartRates rates = new UserPrescriptionActionBorgHeartRates();
                    rates.setRecordDate(adjustTime(new Timestamp(System.currentTimeMillis())));
                    rates.setActualHeartRate(heartRate);
                    rates.setMaxHeartRate(practiceResult.getAerobicMaxHeartRate());
                    borgHeartRates.add(rates);
                    checkConstantHeartRate(heartRate);
                }
                // Removing before re-posting keeps exactly one pending tick.
                getHandler().removeMessages(50001064);
                getHandler().sendEmptyMessageDelayed(50001064, 1000L);
                return;
            }
            // Heart-rate check once per second, only while BLE is available and connected; it
            // re-arms either way.
            case 50001065: {
                // 每秒检查心率
                if (isBleAvailable && bleHelper.isConnected()) {
                    // Simulation replaces the BLE value with a random table entry.
                    if (isSimulatedHeartRate) {
                        heartRate = simulatedHeartRates[randomIndex(simulatedHeartRates.length)];
                    }
                    heartRateController.check();
                    heartRateController.update();
                    tickHeartRateDialog();
                }
                getHandler().removeMessages(50001065);
                getHandler().sendEmptyMessageDelayed(50001065, 1000L);
                return;
            }
            // Step polling: reads the counter again and re-arms every 10 seconds.
            case 140001004: {
                registerStepListener();
                getHandler().removeMessages(140001004);
                getHandler().sendEmptyMessageDelayed(140001004, 10000L);
                return;
            }
            default:
                return;
        }
        isBorgSubmitted = false;
    }

    public synchronized void setCountSoundStarted(boolean countSoundStarted) {
        this.countSoundStarted = countSoundStarted;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_practice_videoaudio;
    }

    public synchronized void setBgmPrepared(boolean bgmPrepared) {
        this.bgmPrepared = bgmPrepared;
    }

    /**
     * Uniform index in [0, bound); bound must be positive or Random throws.
     */
    protected int randomIndex(int bound) {
        return new Random().nextInt(bound);
    }

    /**
     * Finds views, builds both fragments in tab order (current action 0, course content 1) and
     * parks the action-info panel below the screen.
     */
    @Override
    protected void initViews() {
        currentActionTab = findViewById(R.id.current_action_layout);
        courseContentTab = findViewById(R.id.course_content_layout);
        titleHeadLayout = (RelativeLayout) findViewById(R.id.videoaudio_title_head);
        tabTexts[0] = (TextView) findViewById(R.id.current_action_text);
        tabTexts[1] = (TextView) findViewById(R.id.course_content_text);
        tabLines[0] = (ImageView) findViewById(R.id.iv_current_action);
        tabLines[1] = (ImageView) findViewById(R.id.iv_course_content);
        viewPager = (CustomViewPage) findViewById(R.id.practice_viewpager);
        bottomToggleLayout = (RelativeLayout) findViewById(R.id.practice_buttom_toggle_rl);
        bottomToggleImage = (ImageView) findViewById(R.id.practice_buttom_toggle_iv);
        actionInfoRoot = (RelativeLayout) findViewById(R.id.action_info_layout);
        viewPager.setScanScroll(true);
        fragments = new ArrayList<>();
        currentActionFragment = new CurrentActionFragment();
        currentActionFragment.setVideoListener(new CurrentActionFragment.VideoListener() {
            @Override
            public void onViewReady() {
                refreshCurrentAction();
            }

            @Override
            public void onVideoPrepared(IjkVideoView view) {}

            // Full screen hides whichever of the action-info panel or the toggle bar is in use,
            // along with the title bar; exit shows them again.
            @Override
            public void onEnterFullScreen() {
                (isActionInfoShown ? actionInfoRoot : bottomToggleLayout).setVisibility(8);
                isFullScreen = true;
                titleHeadLayout.setVisibility(8);
            }

            @Override
            public void onVideoCompleted(IjkVideoView view) {}

            @Override
            public void onExitFullScreen() {
                (isActionInfoShown ? actionInfoRoot : bottomToggleLayout).setVisibility(0);
                isFullScreen = false;
                titleHeadLayout.setVisibility(0);
            }

            @Override
            public void onVideoStart() {}

            @Override
            public void onVideoPause() {}

            @Override
            public void onVideoResume() {}

            @Override
            public void onVideoError() {}
        });
        currentActionFragment.setFragmentListener(fragmentListener);
        fragments.add(currentActionFragment);
        courseContentFragment = new CourseContentFragment();
        courseContentFragment.setFragmentListener(fragmentListener);
        fragments.add(courseContentFragment);
        // The adapter's finishUpdate calls updateTabs, so tab styling follows swipes as well as
        // clicks.
        viewPager.setAdapter(new PracticePagerAdapter(getSupportFragmentManager()));
        selectTab(0);
        backImage = (ImageView) findViewById(R.id.iv_head_back);
        videoLayout = (LinearLayout) findViewById(R.id.practice_video_layout);
        progressBar = (PracticeVideoProgressBar) findViewById(R.id.video_progressbar_wrapper);
        actionInfoLayout = (RelativeLayout) findViewById(R.id.action_info_layout);
        actionLabelText = (TextView) findViewById(R.id.action_label_tv);
        actionTitleText = (TextView) findViewById(R.id.action_title_tv);
        mainPointLayout = (LinearLayout) findViewById(R.id.action_main_point_layout);
        mainPointText = (TextView) findViewById(R.id.action_main_point_tv);
        mainPointText.setMovementMethod(new ScrollingMovementMethod());
        operationLayout = (LinearLayout) findViewById(R.id.video_operation_layout);
        operationImage = (ImageView) findViewById(R.id.video_operation_iv);
        operationText = (TextView) findViewById(R.id.video_operation_tv);
        borgLayout = (LinearLayout) findViewById(R.id.action_borg_layout);
        borgRadioGroup = (RadioGroup) findViewById(R.id.borg_radio_group);
        borgHintText = (TextView) findViewById(R.id.practice_borg_hint_tv);
        goOnActionButton = (Button) findViewById(R.id.go_on_action_button);
        restLayout = (LinearLayout) findViewById(R.id.action_rest_layout);
        restTimeText = (TextView) findViewById(R.id.action_rest_time_tv);
        groupInfoLayout = (LinearLayout) findViewById(R.id.action_group_info_layout);
        groupCurrentNumText = (TextView) findViewById(R.id.action_group_current_num_tv);
        groupTotalNumText = (TextView) findViewById(R.id.action_group_total_num_tv);
        groupCountdownText = (TextView) findViewById(R.id.action_group_time_countdown_tv);
        videoView = (IjkVideoView) findViewById(R.id.video_view);
        videoCoverImage = (ImageView) findViewById(R.id.video_iv);
        evaluationLayout = (LinearLayout) findViewById(R.id.evaluation_layout);
        completeImage = (ImageView) findViewById(R.id.practice_complete_img);
        practiceBackImage = (ImageView) findViewById(R.id.practice_back_img);
        evaluationHeader = (LinearLayout) findViewById(R.id.evaluation_recycler_header);
        evaluationRecyclerView = (RecyclerView) findViewById(R.id.evaluation_recycler_view);
        // Screen height is the off-screen position for the action-info panel and the target of its
        // slide animations.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        actionInfoLayout.setY(screenHeight);
        nextLayout = (LinearLayout) findViewById(R.id.video_next_layout);
        nextImage = (ImageView) findViewById(R.id.video_next_iv);
        nextText = (TextView) findViewById(R.id.video_next_tv);
        headLeftLayout = (LinearLayout) findViewById(R.id.head_left_layout);
        headRightLayout = (LinearLayout) findViewById(R.id.head_right_layout);
    }

    public synchronized void setBgmStarted(boolean bgmStarted) {
        this.bgmStarted = bgmStarted;
    }

    /**
     * Returns the video directory joined with the action's demo path made file-safe, or "" when
     * the plan has no such action.
     */
    public String getDemoVideoPath(int actionId) {
        for (NewAction action : planDetail.getActions()) {
            if (action.getActionid() == actionId) {
                AppLog.info(TAG,
                        ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>  actionid:" + actionId
                        + "   videopath:" + action.getDemoVideoPath());
                return StoragePathUtils.getVideoDir(this) + UriPathUtils.toSafePath(action.getDemoVideoPath());
            }
        }
        return "";
    }

    /**
     * Loads the plan and result, prepares the controllers, then starts the first module; it uses
     * hasStepCounter, which only initListeners sets, and the fragments from initViews.
     */
    @Override
    protected void initData() {
        assetsCopied = StorageManager.getInstance().getStorage().getBoolean("assets_copy_to_sd");
        isPracticeFinished = false;
        // Extra keys match the names the starting screen puts in the intent.
        planDetail = (NewPracticePlanDetail) getIntent().getParcelableExtra("intent_practice_plan_detail");
        // The practice result is passed through shared storage rather than the intent; onDestroy
        // clears that entry.
        practiceResult = (NewPracticeResult) StorageManager.getInstance().getStorage().get("intent_practice_result");
        prescriptionId = getIntent().getIntExtra("intent_uprescriptionid", -11);
        // Without modules the practice exits, and nothing below runs.
        if (practiceResult == null || practiceResult.getScheduleModules().size() == 0) {
            AppLog.debug(TAG, "\u8bfe\u7a0b practiceResult \u65e0\u6570\u636e\u6216\u8005\u83b7\u53d6\u5931\u8d25");
            exitPractice();
            return;
        }
        // convert() is called once the result is known to be present.
        recordData = practiceResult.convert();
        // The service gets the result and plan before any module is saved.
        BorgPracticeService.initPractice(practiceResult, planDetail);
        // Posted so the server offset is computed after initData returns; adjustTime returns
        // unshifted times until then.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                syncServerTime();
            }
        });
        controllerCallback = new PracticeController.Callback() {
            @Override
            public void onShowBorg() {
                showBorg();
            }
        };
        // Built from the result's modules, levels and voice libraries; started before the first
        // module and the heart-rate controller need it.
        practiceController = new PracticeController(this, practiceResult.getScheduleModules(), practiceResult.getActionLevels(),
                practiceResult.getPracticeLevels(), practiceResult.getVoiceLibrarys(), controllerCallback);
        practiceController.start();
        // Listen mask 32 is the call-state event, so calls pause and resume the session.
        callStateListener = new CallStateListener();
        ((TelephonyManager) getSystemService("phone")).listen(callStateListener, 32);
        heartRateController = new HeartRateController(practiceController, heartRateListener);
        if (courseContentFragment != null) {
            courseContentFragment.setPracticeController(practiceController);
        }
        // Step polling starts only with a step counter, a fixed-length first module, and a module
        // that plank support does not exclude.
        if (hasStepCounter && practiceController.getCurrentModule().getDuration() > 0
                && !PracticeDateUtils.isPlankSupport(practiceController.getCurrentModule())) {
            registerStepListener();
            Handler handler = getHandler();
            if (handler != null) {
                handler.sendEmptyMessageDelayed(140001004, 10000L);
            }
        }
        if (isPrescription()) {
            borgHeartRates = new ArrayList<>();
        }
        // Heart-rate state is reset for the result, BLE initialised, and only then does the first
        // module start its media and timers.
        heartRateController.reset(practiceResult);
        bleHelper.init();
        startModule();
    }

    public synchronized void setDelaySoundStarted(boolean delaySoundStarted) {
        this.delaySoundStarted = delaySoundStarted;
    }

    /**
     * Gets system services, detects the step counter and wires the shared click listener to all
     * controls.
     */
    @Override
    protected void initListeners() {
        vibrator = (Vibrator) getSystemService("vibrator");
        sensorManager = (SensorManager) getSystemService("sensor");
        // Sensor type 19 is the platform's step counter; without it step counts stay 0.
        if (sensorManager.getDefaultSensor(19) != null) {
            hasStepCounter = true;
        }
        currentActionTab.setOnClickListener(clickListener);
        courseContentTab.setOnClickListener(clickListener);
        nextImage.setOnClickListener(clickListener);
        nextText.setOnClickListener(clickListener);
        backImage.setOnClickListener(clickListener);
        bottomToggleLayout.setOnClickListener(clickListener);
        bottomToggleImage.setOnClickListener(clickListener);
        videoLayout.setOnClickListener(clickListener);
        actionInfoLayout.setOnClickListener(clickListener);
        operationImage.setOnClickListener(clickListener);
        operationText.setOnClickListener(clickListener);
        // Picking a value sets borgScore and stops the auto-confirm countdown.
        borgRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.borg_easy_radio_button) {
                    borgScore = 11;
                } else if (checkedId == R.id.borg_normal_radio_button) {
                    borgScore = 15;
                } else if (checkedId == R.id.borg_hard_radio_button) {
                    borgScore = 19;
                }
                stopBorgCountdown();
            }
        });
        goOnActionButton.setOnClickListener(clickListener);
        practiceBackImage.setOnClickListener(clickListener);
    }

    /**
     * True for practice sessions, false for healthcare; it selects the submit call, the
     * stored-result key, the dialogs and the wording.
     */
    protected abstract boolean isPractice();

    public synchronized boolean isCountSoundStarted() {
        return countSoundStarted;
    }

    public synchronized boolean isBgmPrepared() {
        return bgmPrepared;
    }

    public synchronized boolean isBgmStarted() {
        return bgmStarted;
    }

    public synchronized boolean isDelaySoundStarted() {
        return delaySoundStarted;
    }

    /**
     * Answers the enable-Bluetooth request (code 1) from onBluetoothDisabled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            // Result 0 (canceled) disables BLE for the session; -1 (OK) re-initialises the helper
            // and connects.
            if (resultCode == 0) {
                isBleAvailable = false;
                return;
            }
            if (resultCode == -1) {
                isBleAvailable = true;
                bleHelper.reinit();
                connectBle();
            }
        }
    }

    /**
     * Leaves full screen first, exits at once once complete, and otherwise pauses and asks before
     * leaving.
     */
    @Override
    public void onBackPressed() {
        if (isFullScreen) {
            titleHeadLayout.setVisibility(0);
            bottomToggleLayout.setVisibility(0);
            isFullScreen = false;
            currentActionFragment.exitFullScreen();
            return;
        }
        if (isCompleted) {
            practiceController.isFinished();
            exitPractice();
            return;
        }
        // Stops the Borg countdown and marks the dialog open before pausing, so module and rating
        // setup see the paused state.
        stopBorgCountdown();
        isBackDialogShown = true;
        pauseMedia();
        // Non-practice sessions only offer to leave or stay.
        if (!isPractice()) {
            resumeOnDismiss = true;
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(R.string.video_hint);
            builder.setMessage(getPracticeString(R.string.video_un_complete_msg, isPractice()));
            builder.setPositiveButton(R.string.video_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resumeOnDismiss = false;
                    dialog.dismiss();
                    exitPractice();
                }
            });
            builder.setNegativeButton(R.string.video_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            Dialog dialog = builder.build();
            // On a stay the flag clears and the panel reappears; media stays paused until the user
            // presses the play control.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (resumeOnDismiss) {
                        isBackDialogShown = false;
                        if (!isActionInfoShown) {
                            toggleActionInfo();
                        }
                    }
                }
            });
            dialog.show();
            return;
        }
        Dialog dialog;
        DialogInterface.OnDismissListener dismissListener;
        // Before the main part is done, practice sessions get the same leave-or-stay dialog.
        if (!practiceController.isMainCompleted()) {
            resumeOnDismiss = true;
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(R.string.video_hint);
            builder.setMessage(getPracticeString(R.string.video_un_complete_msg, isPractice()));
            builder.setPositiveButton(R.string.video_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resumeOnDismiss = false;
                    dialog.dismiss();
                    exitPractice();
                }
            });
            builder.setNegativeButton(R.string.video_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog = builder.build();
            dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (resumeOnDismiss) {
                        isBackDialogShown = false;
                        if (!isActionInfoShown) {
                            toggleActionInfo();
                        }
                    }
                }
            };
        } else {
            // After the main part, the dialog offers to finish instead: the current module is
            // saved and everything is submitted.
            resumeOnDismiss = true;
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(R.string.video_hint);
            builder.setMessage(getPracticeString(R.string.video_main_complete_msg, isPractice()));
            builder.setPositiveButton(getPracticeString(R.string.video_over, isPractice()), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resumeOnDismiss = false;
                    // Marking the rating submitted keeps finishBorg from finalising it a second
                    // time.
                    isBorgSubmitted = true;
                    isFinishRequested = true;
                    dialog.dismiss();
                    saveModuleRecord();
                    submitRecord();
                }
            });
            builder.setNegativeButton(getPracticeString(R.string.video_go_on, isPractice()), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog = builder.build();
            dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (resumeOnDismiss) {
                        isBackDialogShown = false;
                        if (!isActionInfoShown) {
                            toggleActionInfo();
                        }
                    }
                }
            };
        }
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    /**
     * Stops call listening, clears the cached practice result, closes BLE, unregisters steps, and
     * releases the video view and the three players.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callStateListener != null) {
            ((TelephonyManager) getSystemService("phone")).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        StorageManager.getInstance().getStorage().put("intent_practice_result", null);
        bleHelper.stopScan();
        bleHelper.close();
        if (sensorManager != null) {
            sensorManager.unregisterListener(stepListener);
        }
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.release(true);
        }
        if (countSoundPlayer != null) {
            countSoundPlayer.release();
        }
        if (delaySoundPlayer != null) {
            delaySoundPlayer.release();
        }
        if (bgmPlayer != null) {
            bgmPlayer.release();
        }
    }

    /**
     * Volume keys 24 (up) and 25 (down) change the music stream (3) by one step with flags 5,
     * showing the volume UI and playing a sound, and consume the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audioManager = (AudioManager) getSystemService("audio");
        switch (keyCode) {
            case 24:
                audioManager.adjustStreamVolume(3, 1, 5);
                return true;
            case 25:
                audioManager.adjustStreamVolume(3, -1, 5);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Resumes the BLE helper each time the activity returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bleHelper.resume();
    }

    /**
     * 来电时暂停，挂断后恢复
     */
    class CallStateListener extends PhoneStateListener {
        /**
         * Call state 0 (idle) restarts media if it is not playing; 1 (ringing) and 2 (off-hook)
         * pause it if it is.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case 0:
                    if (isPlaying) {
                        return;
                    }
                    restartMedia();
                    return;
                case 1:
                    if (!isPlaying) {
                        return;
                    }
                    break;
                case 2:
                    if (!isPlaying) {
                        return;
                    }
                    break;
                default:
                    return;
            }
            // Reached only for ringing or off-hook while playing.
            pauseMedia();
        }
    }

    public interface ActionControlListener {
        void pauseAction();

        void resumeAction();

        boolean isLocked();
    }

    /**
     * Serves the fragments list in tab order.
     */
    class PracticePagerAdapter extends FragmentPagerAdapter {
        public PracticePagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Runs after each page change is applied, keeping tab styling in step with the pager.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            updateTabs();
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
     * Receives the player whose sound ended, or null when the sound could not be loaded.
     */
    interface OnSoundCompleteListener {
        void onComplete(MediaPlayer player);
    }
}
