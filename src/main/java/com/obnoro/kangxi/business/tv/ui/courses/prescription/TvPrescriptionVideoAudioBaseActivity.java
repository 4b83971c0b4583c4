package com.obnoro.kangxi.business.tv.ui.courses.prescription;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.hardware.ble.heartrate.HeartRateBleManager;
import com.obnoro.kangxi.business.audio.PracticeContract;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeActionData;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesData;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesProgress;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.DemoActionInfo;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ScheduleModule;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserPracticeRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundDelayPlayList;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundPlayList;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgHeartRates;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgSteps;
import com.obnoro.kangxi.business.model.prescription.MovementInfos.PrescriptionMovementInfo;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeInfo;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragment;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragmentActivity;
import com.obnoro.kangxi.business.tv.ui.base.view.PracticeAxisView;
import com.obnoro.kangxi.business.tv.ui.courses.prescription.fragment.TvCourseContentFragment;
import com.obnoro.kangxi.business.tv.ui.courses.prescription.fragment.TvCurrentActionFragment;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.courses.base.NewPracticeVideoAudioBaseActivity;
import com.obnoro.kangxi.business.ui.courses.base.NewVideoBaseActivity;
import com.obnoro.kangxi.business.ui.courses.base.action.ActionStatistics;
import com.obnoro.kangxi.business.ui.courses.base.action.HeartRateMonitor;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.prescription.Metronome;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base screen for a TV prescription session: a two-page pager (current action, course content),
 * BGM/sound/effect/delay MediaPlayers, a heart-rate strap over BLE and a module controller that
 * decides what plays next. Most fields are created in the constructor rather than in onCreate, so
 * the listeners and players exist before any view is bound.
 */
public abstract class TvPrescriptionVideoAudioBaseActivity extends TvBasicFragmentActivity {

    /**
     * Pager adapter backed by the activity's fragments list; the list must be filled before the
     * adapter is attached, since getCount and getItem read it directly.
     */
    class PrescriptionPagerAdapter extends FragmentPagerAdapter {
        public PrescriptionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Every pager update re-syncs the tab indicator, so tab highlighting follows programmatic
         * page changes as well as swipes.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            updateTabIndicator();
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
     * Completion hook for a queued sound sequence; used to undo volume ducking once prompts
     * finish.
     */
    interface PlayCallback {
        void onComplete();
    }

    public static boolean isInitialized;
    private static final String logTag;
    static final String[] requiredPermissions;
    private TextView actionTitleText;
    private int actionCount;
    private int groupCount;
    private ImageView actionImage;
    private NewPracticePlanDetail planDetail;
    private boolean actionLocked;
    private boolean prepared;
    private boolean restarting;
    private int actionIndex;
    private PracticeLogContract practiceLogContract;
    private PracticeContract practiceContract;
    private int stepIndex;
    private IjkVideoView demoVideoView;
    private IjkVideoView mainVideoView;
    private boolean videoPrepared;
    private ImageView pauseIcon;
    private LinearLayout pauseLayout;
    private ImageView helpIcon;
    private LinearLayout helpLayout;
    private RecyclerView evaluationList;
    private String coursePath;
    private CustomViewPage viewPager;
    private View currentActionTab;
    private View courseContentTab;
    private List<Fragment> fragments;
    private ImageView backIcon;
    private TvCurrentActionFragment currentActionFragment;
    private TvCourseContentFragment courseContentFragment;
    private LinearLayout currentActionLayout;
    private LinearLayout courseContentLayout;
    private SensorManager sensorManager;
    private SensorEventListener sensorListener;
    private HeartRateMonitor courseController;
    private int actualHeartRate;
    private boolean bgmPrepared;
    private boolean soundPrepared;
    private boolean effectPrepared;
    private boolean bgmPaused;
    private boolean soundPaused;
    private boolean effectPaused;
    private boolean delayPrepared;
    private boolean bgmEnabled;
    private boolean soundEnabled;
    private boolean effectEnabled;
    private boolean countdownActive;
    private boolean countdownPaused;
    private boolean audioMuted;
    private long pausedAt;
    private boolean exerciseFinished;
    private boolean pausedByUser;
    private boolean completed;
    private LinearLayout exerciseBar;
    private ImageView exerciseIcon;
    private TextView exerciseText;
    private ScheduleModulesControl.Listener actionCallback;
    private List<UserPrescriptionActionBorgHeartRates> heartRateRecords;
    private List<UserPrescriptionActionBorgSteps> stepRecords;
    private ActionStatistics adapterHelper;
    private ScheduleModulesControl courseController2;
    private int prescriptionId;
    private List<PrescriptionSchemeInfo> schemeInfos;
    private HashMap<Integer, String> actionIndexMap;
    private NewPracticeActionData actionData;
    private NewPracticeResult practiceResult;
    private ArrayList<NewPracticeResult> warmupResults;
    private ArrayList<NewPracticeResult> relaxResults;
    private ArrayList<PrescriptionMovementInfo> heartRateRules;
    private TextView loadingText;
    private Dialog loadingDialog;
    private RelativeLayout topLeftLayout;
    private RelativeLayout topRightLayout;
    private HashMap<String, Integer> resourceIdMap;
    private RelativeLayout actionInfoLayout;
    private TextView heartRateText;
    private TextView speedText;
    private TextView calorieText;
    private TextView loseFatText;
    private TextView countdownText;
    private PracticeAxisView axisView;
    private TextView restExerciseHint;
    private TextView counterView;
    private LinearLayout leftPanel;
    private LinearLayout controlLayout;
    private RelativeLayout prevButtonLayout;
    private RelativeLayout nextButtonLayout;
    private LinearLayout bottomLayout;
    private ImageView rightImage;
    private ImageView completeImage;
    private Button confirmButton;
    private Button cancelButton;
    private Dialog exitDialog;
    private Metronome prescriptionController;
    private Timestamp lastTickTime;
    private DemoActionInfo currentDemoAction;
    private int demoActionIndex;
    private HashMap<Integer, DemoActionInfo> demoActionMap;
    private SoundDelayPlayList currentDelaySound;
    private SoundPlayList soundPlayList;
    Button crashButton;
    PowerManager.WakeLock wakeLock;
    private LinearLayout titleLayout;
    private RelativeLayout rootLayout;
    private TextView titleText;
    private ImageView headBackIcon;
    private TextView skipText;
    private LinearLayout tabLayout;
    private LinearLayout progressLayout;
    private LinearLayout backLayout;
    private RadioGroup borgRadioGroup;
    private TextView bottomText;
    private Button nextButton;
    private LinearLayout actionInfoPanel;
    private TextView groupsText;
    private LinearLayout exercisePanel;
    private boolean practiceEnded = false;
    private boolean borgShown = false;
    private int currentStep = -1;
    private int lastRightIndex = -1;
    private int endIndex = -1;
    private int currentIndex = -1;
    private int lastCountIndex = -1;
    private int delaySoundPosition = -1;
    private int bgmPosition = -1;
    private boolean autoStartVoice = true;
    private boolean isActionOver = false;
    private boolean isAssetsCopied = true;
    private long lastSeekTime = 0L;
    private TextView[] tabTitleViews = new TextView[2];
    private ImageView[] progressIcons = new ImageView[2];
    private final int pageCurrentAction;
    private final int pageCourseContent;
    private int currentPage;
    private float initialSensorValue;
    private int stepCount;
    private boolean hasGyroscope;
    private boolean isMaxHeartRateMode;
    private boolean hasHeartRateMonitor;
    private boolean isBleEnabled;
    private boolean normalPrescription;
    private boolean flagBe;
    private boolean isBatteryTipPending;
    private PrescriptionPracticeCoursesData coursesData;
    private PrescriptionPracticeCoursesProgress crashProgress;
    private boolean appResumed;
    private HeartRateBleManager.HeartRateListener heartRateCallback;
    private HeartRateMonitor.Listener heartRateMonitorListener;
    private boolean heartRateMonitorStarted;
    private HeartRateBleManager heartRateDevice;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private NewPracticeVideoAudioBaseActivity.PracticeCallback playControlListener;
    private TvBasicFragment.FragmentListener fragmentListener;
    DebouncedClickListener clickListener;
    private ServiceConnection serviceConnection;
    private int continuousRestCount;
    private int completedActionCount;
    private long elapsedMillis;
    private long pausedMillis;
    private long restMillis;
    private long actionMillis;
    private long pausedTime;
    private long countdownMillis;
    private int keyState;
    private MediaPlayer bgmPlayer;
    private MediaPlayer soundPlayer;
    private MediaPlayer effectPlayer;
    private MediaPlayer delayPlayer;
    private NewVideoBaseActivity.RecordCallback recordListener;
    private int[] frameTimes;
    private int[] heartRateThresholds;
    int counter;
    private boolean isPreviewMode;
    private Bitmap actionBitmap;
    private Bitmap lastActionBitmap;
    private Runnable coverLoader;
    private boolean isHintDone;
    private boolean isVideoBroken;
    private String coverPath;
    private int coverRetryCount;
    private int exitCount;
    private boolean isCoverLoaded;
    private boolean dataReady;

    static {
        logTag = "TvPrescriptionVideoAudioBaseActivity";
        // Location permissions are listed alongside the Bluetooth ones because BLE scanning on
        // Android needs location access.
        requiredPermissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};
    }

    /**
     * Order matters here: heartRateCallback is assigned before heartRateDevice is built, because
     * the manager receives the callback reference at construction and would otherwise get null.
     */
    public TvPrescriptionVideoAudioBaseActivity() {
        pageCurrentAction = 0;
        pageCourseContent = 1;
        currentPage = 0;
        initialSensorValue = 0.0F;
        stepCount = 0;
        hasGyroscope = false;
        isMaxHeartRateMode = false;
        // Assumed present until the BLE layer reports no Bluetooth feature.
        hasHeartRateMonitor = true;
        isBleEnabled = false;
        normalPrescription = false;
        flagBe = false;
        // Starts true so the first battery report can raise the low-battery tip once.
        isBatteryTipPending = true;
        coursesData = null;
        crashProgress = null;
        appResumed = true;
        heartRateCallback = new HeartRateBleManager.HeartRateListener() {
            @Override
            public void onServicesDiscoveryError() {}

            @Override
            public void showHeartRate(String heartRate) {
                if (currentActionFragment != null) {
                    currentActionFragment.setHeartRate(heartRate);
                }
                // A blank or non-numeric reading becomes 0, which the monitor then sees as a real
                // value rather than keeping the previous one.
                try {
                    heartRate = heartRate.trim();
                    actualHeartRate = Integer.parseInt(heartRate);
                } catch (Exception e) {
                    actualHeartRate = 0;
                }
                // Fixed reading used instead of the strap value
                if (isMaxHeartRateMode) {
                    actualHeartRate = 180;
                }
                // The monitor may not exist yet when the strap starts reporting, so readings
                // before it is set are only displayed.
                if (courseController != null) {
                    courseController.setCurrentHeartRate(actualHeartRate);
                }
            }

            @Override
            public void onNoBluetoothFeature() {
                hasHeartRateMonitor = false;
                showToast(R.string.unsupport_ble, 0, null);
            }

            @Override
            public void onBatteryLevel(String level) {
                // Warn about a low battery only once
                if (isBatteryTipPending) {
                    // Integer.parseInt throws on a non-numeric level, and since the flag is
                    // cleared after the check, such a report would leave the tip pending. Example:
                    // level "45" shows the tip once; a later "30" shows nothing.
                    if (Integer.parseInt(level) < 50) {
                        showToast(R.string.batter_low_tip, 1, null);
                    }
                    isBatteryTipPending = false;
                }
            }

            @Override
            public void onInitFailed() {}

            // Turning Bluetooth on re-enables the monitor flag and reconnects straight away,
            // without user action.
            @Override
            public void onBluetoothEnabled() {
                hasHeartRateMonitor = true;
                connectHeartRateBle();
            }

            @Override
            public void onBluetoothDisabled() {}

            @Override
            public void onNoDeviceSaved() {}

            @Override
            public void onGattConnected() {
                if (currentActionFragment != null) {
                    currentActionFragment.notifyHeartDeviceState(true);
                }
            }

            @Override
            public void onGattDisconnected() {
                // Only the first disconnect after a resume clears appResumed; later disconnects
                // still update the fragment state.
                if (appResumed) {
                    appResumed = false;
                }
                if (currentActionFragment != null) {
                    currentActionFragment.notifyHeartDeviceState(false);
                }
            }
        };
        heartRateMonitorListener = new HeartRateMonitor.Listener() {
            // Each alarm lowers BGM, voice and effect players, plays the controller's prompt
            // queue, and restores all three only when the queue reports completion. If the queue
            // never completes, the volumes stay lowered.
            @Override
            public void onLowHeartRate() {
                lowerBgVolume();
                lowerSoundVolume();
                lowerEffectVolume();
                playSoundQueue(courseController2.getPromptSounds(),
                        new PlayCallback() {
                    @Override
                    public void onComplete() {
                        restoreBgVolume();
                        restoreSoundVolume();
                        restoreEffectVolume();
                    }
                });
            }

            // For a high reading the video module is paused first so the prompt is not talked
            // over, then the alarm dialog for that level is shown after the prompts are queued.
            @Override
            public void onHighHeartRate(int level) {
                if (courseController2.isVideoModule()) {
                    currentActionFragment.pauseVideo();
                }
                lowerBgVolume();
                lowerSoundVolume();
                lowerEffectVolume();
                playSoundQueue(courseController2.getPromptSounds(),
                        new PlayCallback() {
                    @Override
                    public void onComplete() {
                        restoreBgVolume();
                        restoreSoundVolume();
                        restoreEffectVolume();
                    }
                });
                showHeartRateAlarm(level);
            }

            @Override
            public void onNoHeartRate() {
                lowerBgVolume();
                lowerSoundVolume();
                lowerEffectVolume();
                playSoundQueue(courseController2.getPromptSounds(),
                        new PlayCallback() {
                    @Override
                    public void onComplete() {
                        restoreBgVolume();
                        restoreSoundVolume();
                        restoreEffectVolume();
                    }
                });
            }
        };
        heartRateMonitorStarted = false;
        heartRateDevice = new HeartRateBleManager(this, heartRateCallback);
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            // The pager carries padding pages at both ends: landing on page 0 jumps to page 2, and
            // landing past page 2 jumps to page 1, without animation. With one fragment or fewer
            // no wrapping happens.
            @Override
            public void onPageSelected(int position) {
                // Wrap around at the ends of the pager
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
        playControlListener = new NewPracticeVideoAudioBaseActivity.PracticeCallback() {
            @Override
            public void onPauseRequested() {
                if (!pausedByUser) {
                    pauseMedia();
                }
            }

            // Outside the user pause, only the media resumes. After a user pause the whole session
            // resumes, but only while no action lock is held.
            @Override
            public void onResumeRequested() {
                if (!pausedByUser) {
                    resumeMedia();
                    return;
                }
                if (!actionLocked) {
                    resumeSession();
                }
            }

            @Override
            public boolean isActionLocked() {
                return actionLocked;
            }
        };
        fragmentListener = new TvBasicFragment.FragmentListener() {};
        clickListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                TvPrescriptionVideoAudioBaseActivity activity;
                int page;
                // Tab and navigation taps are ignored once isActionOver is set. Only the tab cases
                // fall through to switchTab: the course content tab selects page 1, the current
                // action tab page 0.
                switch (v.getId()) {
                    case R.id.action_info_layout:
                        if (isActionOver) {}
                        return;
                    case R.id.course_content_layout:
                    case R.id.course_content_text:
                        if (isActionOver) {
                            return;
                        }
                        activity = TvPrescriptionVideoAudioBaseActivity.this;
                        page = 1;
                        break;
                    case R.id.current_action_layout:
                    case R.id.current_action_text:
                        if (isActionOver) {
                            return;
                        }
                        activity = TvPrescriptionVideoAudioBaseActivity.this;
                        page = 0;
                        break;
                    case R.id.go_on_action_button:
                        goOnPractice();
                        return;
                    case R.id.iv_head_back:
                        onBackPressed();
                        return;
                    // Skipping moves the flow first and then pauses the fragment video, so the old
                    // clip does not keep playing under the new module.
                    case R.id.video_next_iv:
                    case R.id.video_next_layout:
                    case R.id.video_next_tv:
                        if (isActionOver) {
                            return;
                        }
                        skipToNextAction();
                        currentActionFragment.pauseVideo();
                        return;
                    case R.id.video_operation_iv:
                    case R.id.video_operation_tv:
                    case R.id.video_pause_and_play_layout:
                        handleStartState();
                        return;
                    case R.id.video_singl_next_for_debug_layout:
                        if (isActionOver) {
                            return;
                        }
                        skipToNextSingle();
                        currentActionFragment.pauseVideo();
                        return;
                    default:
                        return;
                }
                activity.switchTab(page);
            }
        };
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {}

            @Override
            public void onServiceDisconnected(ComponentName name) {}
        };
        continuousRestCount = 0;
        completedActionCount = 0;
        elapsedMillis = 0L;
        pausedMillis = 0L;
        restMillis = 0L;
        actionMillis = 0L;
        pausedTime = 0L;
        countdownMillis = 0L;
        keyState = -1;
        bgmPlayer = new MediaPlayer();
        soundPlayer = new MediaPlayer();
        effectPlayer = new MediaPlayer();
        delayPlayer = new MediaPlayer();
        recordListener = new NewVideoBaseActivity.RecordCallback() {
            @Override
            public void submitRecord(UserPracticeRecordRegBody regBody) {
                if (showTokenInvalidDialog()) {
                    if (!isActionValid()) {
                        practiceLogContract.updateRecord(regBody);
                        return;
                    }
                } else {
                    practiceContract.savePracticeRecord(regBody);
                }
            }

            @Override
            public void onPrescriptionSaved(PrescriptionRecordRegBody regBody) {
                practiceLogContract.savePrescriptionRecord(regBody);
            }

            @Override
            public void onPrescriptionFailed(PrescriptionRecordRegBody regBody) {
                practiceLogContract.updatePrescriptionRecord(regBody);
            }

            @Override
            public void onPrescriptionRetry(PrescriptionRecordRegBody regBody) {}
        };
        // frameTimes and heartRateThresholds are paired by index and must stay the same length.
        frameTimes = new int[]{4103, 4364, 4762, 4925, 5034, 5209};
        heartRateThresholds = new int[]{160, 175, 180, 185, 175, 179};
        counter = 0;
        isPreviewMode = false;
        actionBitmap = null;
        lastActionBitmap = null;
        // Loads the cover frames of the next module, recycling the one before last
        coverLoader = new Runnable() {
            @Override
            public void run() {
                ScheduleModule module = courseController2.getNextModule();
                if (lastActionBitmap != null) {
                    lastActionBitmap.recycle();
                    lastActionBitmap = null;
                }
                if (module != null) {
                    lastActionBitmap = actionBitmap;
                    actionBitmap = courseController2.loadVideoFrame(module.getActionvideopath());
                    if (actionBitmap != null) {
                        currentActionFragment.setActionCover(actionBitmap);
                        currentActionFragment.setNextActionCover(actionBitmap);
                        return;
                    }
                    currentActionFragment.clearActionCover();
                    currentActionFragment.clearNextActionCover();
                }
            }
        };
        isHintDone = false;
        isVideoBroken = false;
        coverPath = "";
        coverRetryCount = 0;
        exitCount = 0;
        isCoverLoaded = false;
        dataReady = false;
    }

    /**
     * Jumps past the rest of the current section. In the head it moves to the last head index
     * (headCount - 1, e.g. 3 when headCount is 4); in the foot it moves to the last module and
     * puts the axis at the total duration. It then defers to skipToNextSingle. A set flagBe makes
     * it return at once, which is why the later flagBe check here never resets anything.
     */
    private void skipToNextAction() {
        if (flagBe) {
            return;
        }
        // Skipping from a main-section rest resets the continuous-rest counter to 0 before the
        // jump.
        if (courseController2.isMainState() && courseController2.isInRestStep()) {
            continuousRestCount = 0;
            currentActionFragment.setIntensityDisplay(continuousRestCount);
        }
        isPreviewMode = true;
        if (flagBe) {
            flagBe = false;
        }
        if (courseController2.isInHead()) {
            axisView.setProgressMillis(courseController2.getHeadCount() - 1);
            courseController2.setCurrentIndex(courseController2.getHeadCount() - 1);
        } else if (courseController2.isInFoot()) {
            axisView.setProgressMillis((int) courseController2.totalDuration);
            courseController2.moveToLastModule();
        }
        // Leaving a rest module hides the picture-in-picture and shows the controls again.
        if (courseController2.isRestModule()) {
            currentActionFragment.hidePip();
            controlLayout.setVisibility(0);
        }
        skipToNextSingle();
    }

    /**
     * Advances by one module. Pending handler messages are cleared before the restart, so delayed
     * callbacks from the old module cannot fire into the new one.
     */
    private void skipToNextSingle() {
        // Here a main-section rest sets the counter to -1, unlike the 0 set by a full skip.
        if (courseController2.isMainState() && courseController2.isInRestStep()) {
            continuousRestCount = -1;
            currentActionFragment.setIntensityDisplay(continuousRestCount);
        }
        isPreviewMode = true;
        if (flagBe) {
            flagBe = false;
        }
        clearHandlerMessages();
        restartFlow();
    }
}
