package com.obnoro.kangxi.business.ui.courses.plan;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.KangxiApplication;
import com.obnoro.kangxi.business.audio.PracticeContract;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.hardware.ble.heartrate.HeartRateBleManager;
import com.obnoro.kangxi.business.model.courses.practice.CourseContentInfo;
import com.obnoro.kangxi.business.model.courses.practice.Evaluation;
import com.obnoro.kangxi.business.model.courses.practice.NewAction;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeActionData;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.NewUserAction;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesData;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesProgress;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ActionLevel;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.DemoActionInfo;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.PracticeLevel;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ScheduleModule;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserPracticeRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.VoiceLibrary;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundDelayPlayList;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundPlayList;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgHeartRates;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgSteps;
import com.obnoro.kangxi.business.model.courses.practice.plan.SportsClassificationInfos;
import com.obnoro.kangxi.business.model.courses.practice.plan.SportsClassificationStrategyDetailsInfos;
import com.obnoro.kangxi.business.model.courses.practice.plan.SportsClassificationStrategyInfoList;
import com.obnoro.kangxi.business.model.courses.practice.plan.StrategyActionClasses;
import com.obnoro.kangxi.business.model.prescription.MovementInfos.PrescriptionMovementInfo;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeInfo;
import com.obnoro.kangxi.business.ui.adapter.PracticeEvaluationAapter;
import com.obnoro.kangxi.framework.ui.BaseFragment;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.basic.view.MyToast;
import com.obnoro.kangxi.business.ui.courses.base.NewVideoBaseActivity;
import com.obnoro.kangxi.business.ui.courses.base.action.ActionCounter;
import com.obnoro.kangxi.business.ui.courses.base.action.ActionStatistics;
import com.obnoro.kangxi.business.ui.courses.base.action.HeartRateMonitor;
import com.obnoro.kangxi.business.ui.courses.base.action.PlaylistBuilder;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.prescription.Metronome;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionVideoAudioBaseActivity;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionVideoAudioShowActivity;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CourseContentFragment;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CurrentActionFragment;
import com.obnoro.kangxi.business.ui.healthBank.SportDataNoteActivity;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.business.utils.UriPathUtils;
import com.obnoro.kangxi.business.utils.VoicePrompts;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;
import com.squareup.picasso.Picasso;
import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Abstract base for the session screen. Subclasses answer isPractice, which picks the record route
 * and the wording of dialogs, and isPracticing, which switches on the video players, the
 * keep-screen-on flag, pause and resume handling and crash resume.
 */
public abstract class PrescriptionPlanVideoAudioBaseActivity extends BasicFragmentActivity {
    private static final String TAG = "PrescriptionPlanVideoAudioBaseActivity";

    // --- Fragment 相关 ---
    private NewPracticePlanDetail planDetail;
//播放视频控制区域
	/** 视频动作名称和动作要点区域 */
	private RelativeLayout actionInfoPanel;
    private ImageView exitIcon;
    private LinearLayout headRightLayout;
    private RelativeLayout bottomToggleLayout;
    private View currentActionLayout;
    private View courseContentView;

    private CurrentActionFragment currentActionFragment;
    private CourseContentFragment courseContentFragment;
    private List<Fragment> fragments;
    private AnimatorSet animatorSet;
    private CustomViewPage viewPager;

	/**
	 * Tab选项文本显示集合.
	 */
	private TextView[] tabTextViews = new TextView[2];
	/**
	 * Tab选项图片显示集合.
	 */
	private ImageView[] tabImageViews = new ImageView[2];
    /**
     * Index of the tab that updatePageIndicator last highlighted. It starts at 0 and is compared
     * with the pager's current item, so a page that did not change is not recolored.
     */
    private int currentPage;
	/**
	 * Sequencer over the merged module list, created in initData. Nearly every playback, save and
	 * timer step reads it, so none of them may run before initData has built it.
	 */
	private ScheduleModulesControl practiceController;
    private ScheduleModulesControl scheduleControl;
    /**
     * Main video position in milliseconds saved by pauseMedia, or -1 when the video was not
     * playing at pause time. restartMedia and resumeAfterPause seek to it, and initUi clears it
     * for each new module.
     */
    private int currentIndex = -1;
    /**
     * Effect player position saved by pauseMedia, or -1 when that player was idle; restartMedia
     * passes it to resumePlayer.
     */
    private int endPosition = -1;
    /**
     * Background music position saved by pauseMedia. restartMedia sets it back to -1 right after
     * use, while the other saved positions are cleared by initUi.
     */
    private int bgmPosition = -1;
    private String currentActionName;
    /**
     * Beat player position saved by pauseMedia, or -1 when nothing was playing on it.
     */
    private int beatPlayerPosition = -1;
    /**
     * Action id for which fillActionIntro last looked up an intro. A repeat call for the same id
     * reuses currentActionName and does not touch the view.
     */
    private int lastIntroActionId;
    /**
     * Seconds left on the Borg auto-submit countdown. showBorgDialog sets it to 10 or 3, and each
     * 50001052 tick lowers it by one.
     */
    private long borgCountdown;
    private boolean mainVideoStarted;
    private boolean isStarted;
    private boolean beatPrepared;
    private boolean correctPlayerPrepared;
    /**
     * When true, playSoundList puts the storage root in front of each relative path. initData
     * overwrites it with the stored assets flag before any sound plays.
     */
    private boolean isAssetsCopied = true;

    private ArrayList<NewPracticeResult> warmupResults;
    private ArrayList<NewPracticeResult> relaxResults;
    private boolean introLoaded;
    /**
     * Millisecond offset between the stored practice date and the device clock, set by
     * computeStartCountdown. Every recorded timestamp is shifted by it; 0 leaves timestamps
     * unshifted.
     */
    private long elapsedTime = 0L;
    /**
     * Set while the user has paused with the pause button. onPauseMedia and resumeAfterPause do
     * nothing while it holds, so sending the app to the background and back cannot undo a user
     * pause.
     */
    private boolean pausedByUser;
    /**
     * Set when the activity goes to the background in the middle of an action. initUi reads it, so
     * a module that starts while it is set starts with mediaPlaying false.
     */
    private boolean actionPaused;
    private boolean mainVideoPrepared;
    private boolean bgReady;
    private boolean audioPaused;

	// ===========================================================
	// Fields
	// ===========================================================

	private boolean mediaPlaying;
    private String audioPath;

    // --- 视频播放相关 ---
    private ImageView coverImage;
	//主流程播放器
	private IjkVideoView mainVideoView;

    private TextView borgHintText;
	/** Borg控制区域 */
	private LinearLayout borgLayout;
    private Button nextButton;
    private LinearLayout pausePlayLayout;
    private TextView groupTimeCountdownText;
    private TextView restTimeText;
    private boolean borgCountdownActive;

    private boolean bleSupported;
    private HeartRateBleManager heartRateManager;
    DebouncedClickListener clickListener;

    private Button goOnButton;
    private Dialog exitDialog;
    private Dialog borgDialog;
    private ImageView operationImage;
    private ImageView closeImage;
    /**
     * Seconds left before the heart-rate dialog closes by itself. tickCountdown lowers it once per
     * heart-rate tick, and hideCountdownDialog and exitFromCountdown zero it.
     */
    private int countdownSeconds;

    /**
     * Demo info by action id for all merged actions, built once in initData. It supplies
     * main-section intros, demo video paths and the rest-screen preview of the next action.
     */
    private HashMap<Integer, DemoActionInfo> demoActionMap;
    private boolean dialogDismissed = false;

    // --- 播放器（音频）---
    private MediaPlayer bgmPlayer;
    // 背景音
    private MediaPlayer correctPlayer;
  // 提示音
    private MediaPlayer beatPlayer;
    /**
     * Plays the delayed and warning lists through playDelaySoundList and ducks the background
     * music to 0.2 while it runs. Its saved pause position is endPosition.
     */
    private MediaPlayer effectPlayer;

    /**
     * Sound list of the repetition now playing. Its priority decides in playSoundQueue whether a
     * newer list may interrupt it, and stopAllPlayers empties its delayed lists.
     */
    private SoundPlayList currentSound;

    private int minValue;
    private int heartRateCheckDelay;
	/**
	 * Borg rating in effect. It is 15 at the start of each module and of each Borg prompt, 11, 15
	 * or 19 from the radio group, or one of 11, 13, 15, 17 and 19 from the final dialog.
	 */
	private int borgLevel;
	/**
	 * Log and prescription service, fetched in initPresenter. The record callback, the evaluation
	 * cache and the upload marker all go through it.
	 */
	private PracticeLogContract helper;
//处方数据helper
    private PracticeContract dataHelper;
	private int borgStep;
	/**
	 * Picture-in-picture demo view, taken from the fragment only the first time it is offered.
	 * proceedNext releases it before each advance while practicing.
	 */
	private IjkVideoView secondVideoView;
	/**
	 * Set once a main video file has been accepted. The main and PiP listeners start or loop
	 * playback only while it holds.
	 */
	private boolean isVideoReady;
	private View overlayView;
	private HeartRateMonitor heartRateMonitor;
	/**
	 * Latest heart rate from the BLE manager, 0 when the reading could not be parsed. It is
	 * written into module records and per-second samples.
	 */
	private int actualHeartRate;
	private boolean secondVideoStarted;
	private boolean beatStarted;
	private boolean countdownEnabled;
	private boolean correctPlayerStarted;
	private boolean audioStarted2;
	private boolean isShowingDialog = false;
	/**
	 * Wall-clock time of the last pauseMedia. restartMedia uses it to rebuild the tick delays and
	 * to shift the timing bases by the paused span.
	 */
	private long pauseTimestamp;
	/**
	 * Set by onBackPressed while its exit dialog is open, and cleared when that dialog is
	 * dismissed without confirming. While it holds, resumeAfterPause repositions the players
	 * instead of restarting them.
	 */
	private boolean actionFinished;
	private ImageView nextImage;
	/**
	 * Practice level string by action id, built from the stored scheme info. saveModuleState
	 * copies the current action's entry into actionData.
	 */
	private HashMap<Integer, String> actionLevelMap;
	/**
	 * Converted form of practiceResult that collects each module's record at its schedule index.
	 * restoreProgress replaces it with the cached copy.
	 */
	private NewPracticeActionData actionData;
	/**
	 * Heart-rate samples of the current module. It is created only for prescription courses and
	 * replaced with an empty list in goNext after each save.
	 */
	private List<UserPrescriptionActionBorgHeartRates> borgHeartRates;
	/**
	 * Step samples, created in initData only when a step counter exists and the controller is in
	 * its special state; recordActionSteps adds to it.
	 */
	private List<UserPrescriptionActionBorgSteps> borgSteps;
	/**
	 * Prescription id from the intent, -11 when the extra is absent; isPrescriptionCourse compares
	 * against that default.
	 */
	private int unprescriptionId;
	/**
	 * Start time of the current module, set in initPlayback and stored as its practice date after
	 * the elapsedTime shift.
	 */
	private Timestamp startTime;
	private DemoActionInfo demoAction;
	private TextView mainPointText;
	private ImageView backImage;
	private TextView hintText;
	private int currentActionIndex = -1;
	private int endIndex = -1;
	private boolean dismissHandled = true;
	private boolean interactionLocked = false;
	private boolean isBackPressed = false;
	/**
	 * Holds the step count since the first step-sensor reading, written by the sensor listener.
	 * The saves pass it to BorgPracticeService, and takeStepDelta takes differences of it.
	 */
	private int elapsedSeconds;
	private boolean isNormalPrescription;
	/**
	 * True while a module or a section prompt is running. finishCurrentAction does nothing when it
	 * is false, and resumeAfterPause reloads the preview only when it is true.
	 */
	private boolean hasActionStarted;
	private boolean borgSet;
	DebouncedClickListener basicHelper;
	/**
	 * Number of per-second sample ticks in the current module; goNext sets it back to 0.
	 */
	private int heartRateRecordCount;
	/**
	 * Routes records built by BorgPracticeService to the services. The retry dialog also uses it
	 * to send a failed record again.
	 */
	private NewVideoBaseActivity.RecordCallback videoCallback;
	/**
	 * Step count already given to earlier modules. takeStepDelta returns the steps since this
	 * value and then moves it forward.
	 */
	int pageIndex;
	/**
	 * Set once the section boundary voice for the current advance has played, so the second pass
	 * of proceedNext skips the prompt. finishCurrentAction sets it to skip the prompt outright.
	 */
	private boolean sectionPromptDone;
	/**
	 * Posted after each advance to load the next action's video thumbnail into the
	 * picture-in-picture slot.
	 */
	private Runnable actionImageUpdater;
	/**
	 * Set when a video file is missing or damaged, and cleared at the start of each proceedNext.
	 */
	private boolean exitRequested;
    private int countPlayerPosition = -1;
    private int currentStepIndex = -1;
    /**
     * Repetitions counted on screen in the main section. The 50001056 tick raises it, and it goes
     * back to 0 when the repetitions run out or the section is skipped.
     */
    private int currentCount;
    /**
     * Merged course data after initData. Warm-up and relax modules are spliced into its schedule
     * list, so module indices refer to the merged list.
     */
    private NewPracticeResult practiceResult;
    /**
     * Start time of the current repetition. elapsedMillis holds the time spent paused since then,
     * and restartMedia uses both to compute the remaining repetition delay.
     */
    private long lastMillis;
    private long elapsedMillis;
    /**
     * Set by an opening voice's callback before it re-enters initPlayback. The second pass then
     * skips the prompt branch and starts the module, and that pass clears it.
     */
    private boolean isTimerPaused;
    private int borgScore;
    private int pendingBorgScore;
    private LinearLayout headLeftLayout;
	/** 组间、动作间休息区域 */
	private LinearLayout restLayout;
    private LinearLayout evaluationLayout;
    private ImageView thumbnailImage;
	/** Borg单选按钮 */
	private RadioGroup borgRadioGroup;
    private TextView nextText;
    private LinearLayout nextLayout;
    private TextView operationText;
    private int stepCount;
    private boolean practiceStopped;
    private int startDelay;
    private int stepDelay;
    /**
     * Controller callback; its onComplete opens the Borg prompt.
     */
    private ScheduleModulesControl.Listener listener;
    /**
     * On-screen count set to 1 when a main-section module begins with a rest step.
     */
    private int actionLevel;

	/** 是否已处理过上次上课的进度恢复 */
	private boolean hasRestored;


    /**
     * Static flag cleared in initData and set when the result screen opens. It is public, so other
     * screens can read it.
     */
    public static boolean isPlanActive = false;

    private boolean inFinalStage;
    /**
     * Crash-cache descriptor of this session, created in savePrescriptionCache or loaded by
     * restoreProgress.
     */
    private PrescriptionPracticeCoursesData coursesData;
    /**
     * Stored heart-rate rules; they are handed to the heart-rate monitor and kept in the crash
     * cache.
     */
    private ArrayList<PrescriptionMovementInfo> heartRateRules;
    /**
     * Step statistics helper created together with borgSteps; recordActionSteps feeds each reading
     * into it.
     */
    private ActionStatistics borgStepsHelper;
    private RecyclerView actionList;
    private ImageView resultImage;
    private int lastPosition = -1;
//处方数据helper
    private int startCountdown;
    private boolean isBorgFirst;
    private LinearLayout actionInfoLayout2;
    private boolean delayPrepared;
    private boolean secondVideoPrepared;
    private boolean forceCompleted;
    private TextView borgCountdownView;
    private Button endButton;
    private int heartRateAvg = -1;
    private int presetCount;
    private boolean isPrepared;
	private int screenWidth;
	private int screenHeight;
	private boolean stateFlag;
	private boolean isInRest = false;
	private boolean isInHead = true;
	private ImageView completeImage;

	private LinearLayout evaluationHeader;
	private ImageView bottomImage;
	/** 当前Activity是否全屏，true:全屏,false:未全屏 */
	private boolean bgmPrepared;
	Button crashButton;


	/**
	 * Activity头部布局.
	 */
	private RelativeLayout headerLayout;
	private RelativeLayout actionInfoLayout;

	/**
	 * True while the fragment is in landscape and the header is hidden.
	 */
	private boolean infoPanelVisible;

	private BaseFragment.OnFragmentListener fragmentListener;
	private LinearLayout practiceVideoLayout;
	private LinearLayout debugNextLayout;
	/** 动作组视频区的信息显示区 */
	private LinearLayout groupInfoLayout;
	int continueFromAction;

    /**
     * Set when the counting voice or the repetition timer of the module has finished. In
     * video-type modules, the main video's completion advances only once it holds.
     */
    private boolean voiceDone;

    private ImageView headerImage;

    private SensorManager sensorManager;
    private boolean videoEnabled;
    private boolean bgmStarted;
    private ArrayList<SportsClassificationInfos> sportsClassList;

    private HashMap<String, Integer> nameToIndexMap;

    private List<PrescriptionSchemeInfo> schemeInfoList;

    /**
     * Partial wake lock acquired in initData and released in onDestroy, so the CPU keeps running
     * timers and audio when the screen is off.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * Set in initListeners when a step counter sensor exists. Step recording, the step deltas and
     * sensor registration all do nothing without it.
     */
    private boolean hasStepCounter;

    private HeartRateMonitor.HeartRateCallback callback;

    private boolean isTipShown;
    /**
     * Set when the main video has finished, is missing, or the module is a rest module. In
     * video-type modules, the end of the counting voice advances only once it holds.
     */
    private boolean actionDone;

	// ===========================================================
	// Constants
	// ===========================================================

	static final String[] requiredPermissions;
	private boolean inRelaxationStage;
	private ImageView coverImageView;
	private ImageView previewImageView;
	private List<Fragment> list;
	private RelativeLayout rl_bottom_show;
	private SensorManager mySensorManager;
	private SensorEventListener mySensorEventListener;
	/**
	 * Phone call listener, registered in initData and unregistered in onDestroy.
	 */
	private CallStateListener callStateListener;
	private boolean hintPlaying;
	private boolean delayStarted;
	private boolean beatPlaying;
	private boolean heartRateAbnormal;
	private boolean restStarted;
	private boolean restFinished;
	private boolean stopRequested;
	private boolean isActionFinsh;
	private RelativeLayout rl_top_info;
	private TextView titleTextView;
	private ImageView backImageView;
	private LinearLayout optionLayout;
	private RadioGroup optionGroup;
	private TextView hintTextView;
	private Button actionButton;
	private int selectedIndex = -1;
	private boolean isDismissed = true;
	private boolean atlistInfoShow;
// 阅读说明是否显示
	private boolean appWasBackgrounded;
	DebouncedClickListener clickHelper;
	/**
	 * Thumbnail shown in the picture-in-picture slot. The one it replaced is kept in lastImage for
	 * one more update before that update recycles it.
	 */
	private Bitmap coverBitmap;
	private Bitmap lastImage;
	/** 断点续练的进度, 与 coursesData 一起存进缓存 */
	private PrescriptionPracticeCoursesProgress crashProgress;
	/** 节拍器, 播放 "beat:" 开头的节拍音 */
	private Metronome metronome;
	/** 计步传感器第一次的读数, 本次练习的步数从它算起 */
	private float stepBase = -1;
	/** 每秒计时开始的时间 */
	private long secondMillis;
	/** 暂停时还在排队的计时消息, 继续时重新发出 */
	private final List<Integer> pausedTicks = new ArrayList<>();

	static {
		// 心率带用蓝牙连接, 扫描蓝牙设备需要定位权限
		requiredPermissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
				"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};
	}

	/**
	 * Creates the four audio players and the callback objects during construction, before any
	 * lifecycle method runs. Later code uses the players without null checks and relies on this.
	 * The heart-rate listener methods write into currentActionFragment, which exists only after
	 * initViews.
	 */
	public PrescriptionPlanVideoAudioBaseActivity() {
		// 没有蓝牙功能时由心率管理器告知
		bleSupported = true;
		bgmPlayer = new MediaPlayer();
		correctPlayer = new MediaPlayer();
		beatPlayer = new MediaPlayer();
		effectPlayer = new MediaPlayer();
		heartRateManager = new HeartRateBleManager(this, new HeartRateBleManager.HeartRateListener() {
			@Override
			public void onNoBluetoothFeature() {
				bleSupported = false;
				showResToast(R.string.unsupport_ble, 0, null);
			}

			@Override
			public void onBluetoothDisabled() {
			}

			// Enabling Bluetooth marks BLE usable again and calls stopHeartRate, which reconnects
			// the manager.
			@Override
			public void onBluetoothEnabled() {
				bleSupported = true;
				stopHeartRate();
			}

			@Override
			public void onServicesDiscoveryError() {
			}

			@Override
			public void onNoDeviceSaved() {
			}

			@Override
			public void onInitFailed() {
			}

			@Override
			public void onGattConnected() {
				currentActionFragment.setHeartDeviceConnected(true);
			}

			@Override
			public void onGattDisconnected() {
				currentActionFragment.setHeartDeviceConnected(false);
			}

			// The label shows the raw text, while the number parsed from it feeds the monitor. For
			// example " 92 " gives 92 and "--" gives 0.
			@Override
			public void showHeartRate(String heartRate) {
				currentActionFragment.setHeartRate(heartRate);
				// 读不出数字的心率记为0
				try {
					actualHeartRate = Integer.parseInt(heartRate.trim());
				} catch (Exception e) {
					actualHeartRate = 0;
				}
				if (heartRateMonitor != null) {
					heartRateMonitor.setCurrentHeartRate(actualHeartRate);
				}
			}

			@Override
			public void onBatteryLevel(String level) {
			}
		});
		// 心率过高过低: 播放提示音, 心率异常时弹出提示框
		callback = new HeartRateMonitor.HeartRateCallback() {
			@Override
			public void onSpeedWarning() {
				playDelaySoundList(practiceController.getPromptSounds());
			}

			@Override
			public void onLowSpeedWarning() {
				playDelaySoundList(practiceController.getPromptSounds());
			}

			@Override
			public void showMessage(int message) {
				playDelaySoundList(practiceController.getPromptSounds());
				showCountdownDialog(message);
			}
		};
		// Debounced click dispatcher shared by the tabs, the back icons, the panel toggles and the
		// playback buttons registered in initListeners.
		basicHelper = new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				switch (v.getId()) {
					case R.id.current_action_layout:
						showPage(0);
						break;
					case R.id.course_content_layout:
						showPage(1);
						break;
					case R.id.iv_head_back:
					case R.id.practice_back_img:
						onBackPressed();
						break;
					case R.id.practice_buttom_toggle_rl:
					case R.id.practice_buttom_toggle_iv:
					case R.id.action_info_layout:
						resumeExercise();
						break;
					case R.id.video_pause_and_play_layout:
						// 计时动作暂停/继续, 测试动作结束测试
						if (!practiceController.isTimedStep()) {
							proceedNext();
						} else if (mediaPlaying) {
							setPausedByUser(true);
							pauseMedia();
						} else {
							setPausedByUser(false);
							restartMedia();
						}
						break;
					// Ends the rest of the current warm-up or relax section at once through
					// finishCurrentAction; in the main section it ends only the current module.
					case R.id.video_next_layout:
						finishCurrentAction();
						break;
					case R.id.video_singl_next_for_debug_layout:
						proceedNext();
						break;
					// Confirms the Borg choice in a rest module: the Borg area is hidden, the
					// rating is stored and the rest record is submitted.
					case R.id.go_on_action_button:
						startBorgPhase();
						break;
					default:
						break;
				}
			}
		};
		// Chooses where a record goes. Practice screens of plain courses use submitUserRecord,
		// practice screens of prescription courses send nothing through this method, and screens
		// that do not practice save through dataHelper. The three prescription methods always go
		// to helper.
		videoCallback = new NewVideoBaseActivity.RecordCallback() {
			@Override
			public void submitRecord(UserPracticeRecordRegBody userPracticeRecordRegBody) {
				if (isPractice()) {
					if (!isPrescriptionCourse()) {
						helper.submitUserRecord(userPracticeRecordRegBody);
					}
				} else {
					dataHelper.savePracticeRecord(userPracticeRecordRegBody);
				}
			}

			@Override
			public void onPrescriptionSaved(PrescriptionRecordRegBody prescriptionRecordRegBody) {
				helper.savePrescriptionRecord(prescriptionRecordRegBody);
			}

			@Override
			public void onGeneralEvaluation(PrescriptionRecordRegBody prescriptionRecordRegBody) {
				helper.submitGeneralEvaluation(prescriptionRecordRegBody);
			}

			@Override
			public void onPlanEvaluation(PrescriptionRecordRegBody prescriptionRecordRegBody) {
				// 计划处方的日志(BorgPracticeService.sendPrescriptionRecord)交到计划处方的评价接口
				helper.submitPlanEvaluation(prescriptionRecordRegBody);
			}
		};
		// 取下一个动作视频的封面, 回收再前一张
		actionImageUpdater = new Runnable() {
			@Override
			public void run() {
				ScheduleModule module = practiceController.getNextActionModule();
				// Two slots: the bitmap from two updates ago is recycled, the current one moves to
				// lastImage, and a new thumbnail is loaded for the next action module. When there
				// is no next module, coverBitmap keeps its old value.
				if (lastImage != null) {
					lastImage.recycle();
					lastImage = null;
				}
				if (module != null) {
					lastImage = coverBitmap;
					coverBitmap = practiceController.getVideoThumbnail(module.getActionvideopath());
					if (coverBitmap != null) {
						currentActionFragment.setPipBitmap(coverBitmap);
					}
				}
			}
		};
	}


    /**
     * Completion hook for single sounds and metronome runs; playWarningSound passes null when the
     * sound could not be loaded.
     */
    public static interface PlayerCallback {

        public void onCompletion(MediaPlayer player);

    }

    /**
     * Fires once when a sound list has played out, and at once for a null or empty list.
     */
    interface FinishCallback {
        void onDone();
    }

    /**
     * Serves the two fragments built in initViews; after each page transaction it refreshes the
     * tab highlight.
     */
    class PlanPagerAdapter extends FragmentPagerAdapter {
        public PlanPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            updatePageIndicator();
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
     * Plays a list of voice files one after another on correctPlayer. Each entry is removed from
     * the caller's list when it finishes or fails, and callback fires once the list is empty. A
     * track that finishes preparing while mediaPlaying is false stays prepared; restartMedia later
     * starts it through the prepared and started flags, and only then does the chain continue.
     */
    private void playSoundList(final List<String> paths, final FinishCallback callback) {
        if (paths == null || paths.size() == 0) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }

        String selectedPath;
        // When assets were copied, relative paths become files under the storage root; otherwise
        // the path is opened from the app's assets below.
        if (isAssetsCopied) {
            selectedPath = StoragePathUtils.getStorageRoot(getApplicationContext()) + paths.get(0);
        } else {
            selectedPath = paths.get(0);
        }

        new File(selectedPath);
        try {
            setCorrectPlayerPrepared(false);
            setCorrectPlayerStarted(false);
            correctPlayer.reset();

            if (selectedPath.startsWith(StoragePathUtils.getStorageRoot(getApplicationContext()))) {
                correctPlayer.setDataSource(selectedPath);
            } else {
                AssetFileDescriptor fd = getAssets().openFd(selectedPath);
                correctPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            }
            // Preparation is asynchronous and its callback comes later through the message loop,
            // so the listeners set just after this call still receive it.
            correctPlayer.prepareAsync();

            correctPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    AppLog.debug(TAG, "playSoundList onPrepared");
                    setCorrectPlayerPrepared(true);
                    // The sound starts only while mediaPlaying is true and isVideoEnabled() is
                    // false; otherwise it stays prepared but silent.
                    if (mediaPlaying && !isVideoEnabled()) {
                        setCorrectPlayerStarted(true);
                        AppLog.debug(TAG, "playSoundList start");
                        correctPlayer.start();
                    }
                }
            });

            correctPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    AppLog.debug(TAG, "playSoundList onCompletion");
                    paths.remove(0);
                    playSoundList(paths, callback);
                }
            });

            // Seeks come from resumePlayer after a pause; playback resumes once the seek has
            // landed.
            correctPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
        } catch (Exception e) {
            // A file that cannot be opened is skipped, so the rest of the list and its callback
            // still run.
            AppLog.warn(TAG, "playSoundList", e);
            paths.remove(0);
            playSoundList(paths, callback);
        }
    }

    /**
     * Plays the counting voice list of one repetition on correctPlayer. Entries starting with
     * beat: run through the metronome instead, and missing local files are skipped. The end of the
     * list decides, through the voiceDone and actionDone handshake, whether the module advances.
     */
    private void playCountSoundList(final List<String> paths, final PlayerCallback callback, final int mFrequency) {
        setCorrectPlayerPrepared(false);
        setCorrectPlayerStarted(false);
        Log.e("CCCCount", "" + new Gson().toJson(paths));
        // An empty list only changes state for video-type courses where isPracticing()
        // holds. Either the course state is reset (video not ready) or the voice is marked done.
        if (paths == null || paths.size() == 0) {
            if (isPracticing() && practiceController.isVideoType()) {
                if (!isVideoReady()) {
                    proceedNext();
                    Log.e("XXOXOXOXOXO", "=================================111");
                    return;
                }
                setVoiceDone(true);
            }
            return;
        }

        Log.e("CCCCount", "========================000");
        String soundPath = paths.get(0);

        // For beat: entries correctPlayer is reset so no voice overlaps the metronome. The
        // metronome plays the rest of the entry at mFrequency and, when it reports back, the next
        // entry starts.
        if (soundPath.startsWith("beat:")) {
            correctPlayer.reset();
            String beat = soundPath.substring("beat:".length());
            createPrescriptionPlayer(new String(beat), mFrequency, new PlayerCallback() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.e("CCCCount", "========================111111111111");
                    if (paths != null && paths.size() > 0) {
                        paths.remove(0);
                    }
                    Log.e("CCCCount", "========================222222");
                    playCountSoundList(paths, callback, mFrequency);
                }
            });
            return;
        }
        try {
            correctPlayer.reset();
            Log.e("CCCCount", "========================3333");
            //判断音频文件是本地文件还是assets文件
            if (soundPath.startsWith(StoragePathUtils.getAudioDir(getApplicationContext())) || soundPath.startsWith(StoragePathUtils.getStorageRoot(getApplicationContext()))) {
                String filePath = soundPath;
                // In video-type courses a local entry without the .mp3 suffix is removed from the
                // list, and the module advances when that leaves the list empty.
                if(!StringUtils.isEmpty(soundPath) && !soundPath.endsWith(".mp3")){
                    if(practiceController.isVideoType()){
                        paths.remove(0);
                        if(paths.size() == 0){
                            Log.e("AAAA", "===================7777");
                            proceedNext();
                            Log.e("XXOXOXOXOXO", "=================================111");
                            return;
                        }
                    }
                }

                Log.e("CCCCount", "========================4444");
                // A missing local file is skipped and the next entry is tried.
                if (new File(filePath).exists() && !StringUtils.isEmpty(filePath)) {
                    correctPlayer.setDataSource(filePath);
                } else {
                    paths.remove(0);
                    playCountSoundList(paths, callback, mFrequency);
                    return;
                }
            } else {
                Log.e("CCCCount", "========================555555555");
                AssetFileDescriptor fd = getAssets().openFd(soundPath);
                correctPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            }

            Log.e("CCCCount", "========================66666666666");
            correctPlayer.prepareAsync();
            correctPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    setCorrectPlayerPrepared(true);
                    Log.e("CCCCount", "========================777777777777");
                    if (mediaPlaying && !isVideoEnabled()) {
                        setCorrectPlayerStarted(true);
                        // Background music is ducked to 0.2 for each voice file, and the
                        // completion listener restores it when that file ends.
                        lowerBgMusicVolume();
                        correctPlayer.start();
                    }
                }
            });
            Log.e("CCCCount", "========================88888888");
            correctPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Log.e("CCCCount", "========================999999");
                    // Because && binds tighter than ||, the list goes on when ids are missing and
                    // entries remain, or whenever voice playback is off. In that branch a list
                    // with missing ids advances the module once it is empty: with one entry left,
                    // that entry is removed and proceedNext runs.
                    if (practiceController.isMissingIds() && (paths != null && paths.size() > 0) || !practiceController.hasVoicePlayback()) {
                        Log.e("CCCCount", "========================1aaa");
                        if (paths != null && paths.size() > 0) {
                            paths.remove(0);
                        }
                        if (!practiceController.isMissingIds() || paths.size() != 0) {
                            playCountSoundList(paths, callback, mFrequency);
                        }else{
                            Log.e("AAAA", "===================8888");
                            proceedNext();
                        }

                    } else {
                        Log.e("CCCCount", "========================bbbb");
                        // The list is finished. Depending on isPracticing(),
                        // isActionDone() and isRestModule(), either the voice is marked done or
                        // playback ends. A finished main part inside a rest module does neither.
                        if (isPracticing()) {
                            if (!isActionDone()) {
                                setVoiceDone(true);
                            } else if (!practiceController.isRestModule()) {
                                Log.e("AAAA", "===================9999");
                                proceedNext();
                            }
                        } else {
                            Log.e("AAAA", "===================1010101010");
                            proceedNext();
                        }
                    }
                    // 一个文件播放完成之后，恢复 BGM 音量
                    restoreBgMusicVolume();
                }
            });
            Log.e("CCCCount", "========================cccc");
            correctPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (IOException e) {
            // Only IOException is caught here; the failing entry is skipped in the same way as a
            // missing file.
            Log.e("CCCCount", "========================ddd");
            e.printStackTrace();
            AppLog.warn(TAG, "playCountSoundList", e);
            paths.remove(0);
            playCountSoundList(paths, callback, mFrequency);
        }
    }


    /**
     * Writes the current action's intro into the view and returns whether one was found. Warm-up
     * actions are looked up in the first warm-up result, relax actions in the first relax result,
     * and all other actions in demoActionMap. A false result leaves the view's old text in place,
     * and a repeat call for the same action id returns the cached answer without a lookup.
     */
    private boolean fillActionIntro(TextView intro) {
        if (lastIntroActionId == practiceController.getCurrentActionId()) {
            return !StringUtils.isEmpty(currentActionName);
        }
        currentActionName = null;
        if (practiceController.isInHead()) {
            if (warmupResults != null && warmupResults.size() > 0) {
                List<DemoActionInfo> demoActionInfos;
                demoActionInfos = warmupResults.get(0).getActionInfos();
                for (DemoActionInfo warmupAction : demoActionInfos) {
                    if (practiceController.getCurrentActionId() == warmupAction.getActionid()) {
                        currentActionName = warmupAction.getIntro();
                        if (!StringUtils.isEmpty(currentActionName)) {
                            intro.setText(currentActionName);
                            lastIntroActionId = practiceController.getCurrentActionId();
                            return true;
                        }
                        // An action found without intro text ends the search; the first entry with
                        // a matching id decides.
                        break;
                    }
                }
            }
            lastIntroActionId = practiceController.getCurrentActionId();
            return false;
        } else if (practiceController.isInFoot()) {
            if (relaxResults != null && relaxResults.size() > 0) {
                List<DemoActionInfo> demoActionInfos;
                demoActionInfos = relaxResults.get(0).getActionInfos();
                for (DemoActionInfo relaxAction : demoActionInfos) {
                    if (practiceController.getCurrentActionId() == relaxAction.getActionid()) {
                        currentActionName = relaxAction.getIntro();
                        if (!StringUtils.isEmpty(currentActionName)) {
                            intro.setText(currentActionName);
                            lastIntroActionId = practiceController.getCurrentActionId();
                            return true;
                        }
                        break;
                    }
                }
            }
            lastIntroActionId = practiceController.getCurrentActionId();
            return false;
        } else {
            DemoActionInfo demoActionInfo = demoActionMap.get(practiceController.getCurrentActionId());
            if (demoActionInfo != null) {
                currentActionName = demoActionInfo.getIntro();
                if (!StringUtils.isEmpty(currentActionName)) {
                    intro.setText(currentActionName);
                    lastIntroActionId = practiceController.getCurrentActionId();
                    return true;
                }
            }
            lastIntroActionId = practiceController.getCurrentActionId();
            return false;
        }
    }


    private void hidePrescriptionImage() {
        coverImage.setVisibility(View.GONE);
    }

    /**
     * The ducking helpers set a player to 0.2 of full volume and the restore helpers set it back
     * to 1. resumeAfterPause restores all four players before playback restarts.
     */
    private void lowerBgMusicVolume() {
        bgmPlayer.setVolume(0.2f, 0.2f);
    }

    private void restoreBgMusicVolume() {
        bgmPlayer.setVolume(1f, 1f);
    }

    private void lowerSoundVolume() {
         correctPlayer.setVolume(0.2f, 0.2f);
    }

    private void restoreSoundVolume() {
        correctPlayer.setVolume(1f, 1f);
    }

    private void lowerEffectVolume() {
        effectPlayer.setVolume(0.2f, 0.2f);
    }

    private void restoreEffectVolume() {
        effectPlayer.setVolume(1f, 1f);
    }

    private void restoreBeatVolume() {
        beatPlayer.setVolume(1f, 1f);
    }

    /**
     * Prepares and loops the background music. bgmPlayer is reset before the early returns, so a
     * missing playlist builder or an empty path leaves it silent rather than still playing the
     * previous track.
     */
    private void playBgMusic() {
        // Both flags are cleared first so the prepared listener below can start the new track
        // exactly once.
        setBgmPrepared(false);
        setBgmStarted(false);
        bgmPlayer.reset();
        Log.e("BGM", "------------------1111");
        if (practiceController.getAudioPlayer() == null) {
            return;
        }
        String selectedPath = practiceController.getAudioPlayer().getSelectedPath();
        Log.e("BGM", "------------------2222==" + selectedPath);
        if (selectedPath.length() == 0) {
            return;
        }

        Log.e("BGM", "------------------3333");
        try {
            //判断BGM是来自于本地文件还是asset文件
            if (selectedPath.startsWith(StoragePathUtils.getAudioDir(this.getApplicationContext()))) {
                Log.e("BGM", "------------------444");
                bgmPlayer.setDataSource(selectedPath);
            } else {
                Log.e("BGM", "------------------55555");
                AssetFileDescriptor fd = getAssets().openFd(selectedPath);
                bgmPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            }
            bgmPlayer.prepareAsync();

            Log.e("BGM", "------------------ddddd");
            bgmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    Log.e("BGM", "------------------66666");
                    setBgmPrepared(true);
                    // The started flag is set just before start, so a
                    // second prepare callback does not start the music twice.
                    if (mediaPlaying && !isBgmStarted()) {
                        Log.e("BGM", "------------------777777");
                        setBgmStarted(true);
                        mediaPlayer.start();
                    }
                }
            });

            Log.e("BGM", "------------------bbbb");
            bgmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Log.e("BGM", "------------------888888");
                    // Looping is done by seeking to 0 while mediaPlaying is true, and the
                    // seek-complete listener below restarts playback. When mediaPlaying is false
                    // the track simply stops at its end.
                    if (mediaPlaying) {
                        mediaPlayer.seekTo(0);
                    }
                }
            });

            Log.e("BGM", "------------------aaaa");
            bgmPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    Log.e("BGM", "------------------99999");
                    mp.start();
                }
            });
        } catch (Exception e) {
            Log.e("BGM", "------------------ccccc");
            AppLog.warn(TAG, "playBgSound", e);
        }
    }


    /**
     * Starts the sound list for the controller's current repetition index. An empty playlist in a
     * video-type course either marks the voice done (while practicing) or advances the module. A
     * new list of lower or equal priority is not started while the current one is still playing,
     * and a list of higher priority stops the voice and effect players first.
     */
    private void playSoundQueue() {
        PlaylistBuilder builder = practiceController.getAudioPlayer();
        if (builder == null) {
            return;
        }
        HashMap<Integer, SoundPlayList> playlists = builder.getPlayLists();
        Log.e("playSound", "-======================================rrrr");
        if ((playlists == null || playlists.size() == 0) && practiceController.isVideoType()) {
            Log.e("playSound", "-======================================yyyy");
            if (isPracticing() && practiceController.isVideoType()) {
                setVoiceDone(true);
                return;
            }
            Log.e("AAAA", "===================112121212112");
            proceedNext();
            return;
        }
        Log.e("playSound", "-======================================eeeee");
        if (playlists != null && playlists.size() > 0) {
            Log.e("playSound", "-======================================tttt");
            SoundPlayList soundPlayList = null;
            soundPlayList = playlists.get(practiceController.getRepeatIndex());
            if(currentSound != null && soundPlayList != null){
                Log.e("playSound", "-======================================wwwww");
                // Example: with the playing list at priority 2, a new list at priority 1 or 2 is
                // skipped while correctPlayer still plays, but plays once correctPlayer is silent;
                // a new list at priority 3 stops both players and takes over.
                if(currentSound.getPriority() >= soundPlayList.getPriority()){
                    Log.e("playSound", "-======================================jjjj");
                    if(correctPlayer.isPlaying()){
                        Log.e("playSound", "-======================================hhhh");
                        playlists.remove(soundPlayList);
                        return;
                    }
                } else {
                    Log.e("playSound", "-======================================bbbbb");
                    correctPlayer.stop();
                    correctPlayer.reset();
                    effectPlayer.stop();
                    effectPlayer.reset();
                }
            }
            Log.e("playSound", "-======================================qqq");
            // No list exists for this repetition. With an empty map or no target count the Borg
            // dialog is closed and the module advances; otherwise nothing plays and the repetition
            // timer carries the module.
            if (soundPlayList == null) {
                if(playlists.size() == 0 ||!practiceController.hasTargetCount()){
                    Log.e("playSound", "-======================================kkkkk");
                    if(borgDialog != null){
                        borgDialog.dismiss();
                    }
                    Log.e("playSound", "-======================================dddddd");
                    proceedNext();
                    return;
                }
            }
            Log.e("playSound", "-======================================iiii");
            currentSound = soundPlayList;
            Log.e("playSound", "-======================================pppp");
            if (currentSound == null) {
                return;
            }
            if (currentSound.getSoundPath() != null) {
                Log.e("playSound", "-======================================xxxxx==" + new Gson().toJson(soundPlayList));
                // The counting list gets its beat frequency for beat: entries, and its delayed
                // lists are scheduled from this moment.
                playCountSoundList(currentSound.getSoundPath(), null, currentSound.beatFrequency);
                scheduleDelayedSounds(currentSound);
            }

        }

    }


    /**
     * Highlights the pager's current tab with the practice color and the underline image, clears
     * the previous tab, and then stores the new page in currentPage.
     */
    private void updatePageIndicator() {
        int current = viewPager.getCurrentItem();
        if (current == currentPage) {
            return;
        }
        TextView selectedTab = tabTextViews[current];
        selectedTab.setTextColor(getResources().getColor(R.color.practice_video_text_color));

        ImageView selectedImage = tabImageViews[current];
        selectedImage.setImageResource(R.mipmap.bottom_line);

        if (currentPage > -1) {
            TextView previousTab = tabTextViews[currentPage];
            previousTab.setTextColor(getResources().getColor(R.color.black));
            ImageView previousImage = tabImageViews[currentPage];
            previousImage.setImageDrawable(null);
        }

        currentPage = viewPager.getCurrentItem();
    }

    /**
     * Skips the rest of the warm-up or relax section. The controller jumps to the section's last
     * module, sectionPromptDone is set so no boundary prompt plays, and proceedNext advances past
     * it. In the main section the index is left alone, so only the current module ends.
     */
    private void finishCurrentAction() {
        // Returns at once unless an action has started, so the reset below runs only when
        // hasActionStarted is true.
        if (!hasActionStarted) {
            return;
        }
        // A finished repetition series in the main section resets the on-screen count before
        // leaving.
        if (practiceController.isMainState() && practiceController.isRepeatDone()) {
            currentCount = 0;
            currentActionFragment.setActionCount(currentCount);
        }

        sectionPromptDone = true;
        if (hasActionStarted) {
            hasActionStarted = false;
        }
        if (practiceController.isInHead()) {
            // Moving to the last warm-up index makes proceedNext treat the jump as the end of the
            // warm-up.
            practiceController.setCurrentIndex(practiceController.getHeadCount() - 1);
        } else if (practiceController.isInFoot()) {
            practiceController.moveToLastModule();
        }

        // In a rest module the picture-in-picture preview is paused before leaving.
        if (practiceController.isRestModule()) {
            currentActionFragment.pausePip();
        }
        proceedNext();
    }

    /**
     * Closes the heart-rate dialog and zeroes its countdown. Playback resumes only when
     * isMissingIds is false and the controller reports it is running; otherwise media stays paused
     * after the dialog closes.
     */
    private void hideCountdownDialog() {
        countdownSeconds = 0;
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
            if (!practiceController.isMissingIds() && practiceController.isRunning()) {
                currentActionFragment.resumeFromBackground();
                restartMedia();
            }
        }
    }

    /**
     * Closes the heart-rate dialog and goes through the normal back flow, including its exit
     * dialogs.
     */
    private void exitFromCountdown() {
        countdownSeconds = 0;
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        this.onBackPressed();
    }

    /**
     * Runs once per heart-rate tick while the dialog counts down. Example: a window size of 3
     * shows (3), (2) and (1) on three ticks and closes the dialog on the fourth. Without
     * goOnButton the count stays where it is.
     */
    private void tickCountdown() {
        if (countdownSeconds > 0) {
            if (goOnButton == null) {
                return;
            }
            goOnButton.setText(getString(R.string.bt_go_on) + "(" + countdownSeconds + ")");
            countdownSeconds--;
        } else {
            hideCountdownDialog();
        }
    }

    /**
     * Connects the heart-rate manager when BLE is usable and does nothing otherwise.
     */
    private void stopHeartRate() {
        if (bleSupported) {
            heartRateManager.connect();
        }
    }


    /**
     * Stops the repeating ticks and the Borg countdown label before the activity finishes.
     */
    private void releaseAndFinish() {
        this.removePendingMessages();
        resetNextButton();
        finish();
    }

    private synchronized boolean isBgReady() {
        return bgReady;
    }

    private synchronized boolean isCorrectPlayerPrepared() {
        return correctPlayerPrepared;
    }

    private synchronized boolean isSoundReady() {
        return audioPaused;
    }

    /**
     * Cancels the Borg auto-submit countdown and restores the plain next label. It does nothing
     * while isStarted holds or when no countdown is running.
     */
    private void resetNextButton() {
        if (isStarted || !borgCountdownActive) return;
        if (getHandler().hasMessages(50001052)) {
            getHandler().removeMessages(50001052);
        }
        borgCountdownActive = false;
        nextButton.setText(R.string.action_borg_next);
    }

    /**
     * This does nothing once the user has paused. Otherwise it marks the action paused, cancels the
     * Borg countdown label, and pauses video and fragment playback.
     */
    private void onPauseMedia() {
        if (pausedByUser) return;
        actionPaused = true;
        resetNextButton();
        if (mainVideoView != null) {
            AppLog.debug(TAG, "onPause pauseMedia");
            pauseMedia();
        }
        currentActionFragment.pauseForBackground();
    }

	/**
	 * Does nothing while the user has paused. Audio volumes are restored before media restarts so
	 * playback does not resume at a lowered level.
	 */
	private void resumeAfterPause() {
		if (pausedByUser) {
			return;
		}
		actionPaused = false;
		if (mainVideoView != null) {
			AppLog.debug(TAG, "onResume restartMedia");
			restoreBeatVolume();
			restoreSoundVolume();
			restoreEffectVolume();
			restoreBgMusicVolume();
			// This is reached only with pausedByUser false, so in practice it is the actionFinished
			// case. Players are then repositioned to their saved offsets instead of restarted; -1
			// means no offset was saved.
			if (pausedByUser || actionFinished) {
				if (currentIndex != -1) {
					mainVideoView.seekTo(currentIndex);
				}
				if (isPracticing()){
					if (endIndex != -1) {
						secondVideoView.seekTo(endIndex);
					}
				}

			} else {
				restartMedia();
			}
			if (hasActionStarted) {
				prepareVideoPreview();
			}
		}
		currentActionFragment.resumeFromBackground();
	}

	/**
	 * True right after initUi, which sets the segment to 1.
	 */
	private boolean isFirstActionIndex() {
		return currentActionIndex == 1;
	}

	/**
	 * True when the plan's movement type string is "3" or "4". Those plans skip the Borg hint
	 * voice and get the healthcare closing voice.
	 */
	private boolean isSpecialMovementType() {
		return "3".equals(planDetail.getMovementType()) || "4".equals(planDetail.getMovementType());
	}

	/**
	 * True unless the prescription id kept its -11 default; an intent without the extra gives -11
	 * and a plain course.
	 */
	private boolean isPrescriptionCourse(){
		Log.e("isPrescriptionCourse",unprescriptionId+"====-11");
		return unprescriptionId != -11;
	}

	/***	=========================================处方上步数********************************************/
	private int takeStepDelta() {
		int ret = 0;
		if(hasStepCounter) {
			// Only counts when a gyro sensor is present; otherwise the delta is always 0. The
			// delta is elapsedSeconds minus pageIndex, and pageIndex then becomes elapsedSeconds.
			// Example: with pageIndex 0 and elapsedSeconds 30 the delta is 30
			// and pageIndex becomes 30; a second call at elapsedSeconds 50 gives 20 and pageIndex
			// becomes 50.
			ret = elapsedSeconds-pageIndex;
			pageIndex = elapsedSeconds;
		}
		return ret;
	}

	/**存储每次运行的当前module 简用 */
	private void saveScheduleModule(){
		// Writes the current module's time, steps, heart data, date, group number, Borg answer and
		// validity into actionData at the controller's index and passes it to
		// BorgPracticeService.saveMainPractice. It is the save for courses that are not
		// prescriptions, and the index must be a valid position in actionData's module list.
		Log.e("ZZZZ","================================111111");
		isStarted = false;
		// && binds tighter than ||, so the save runs for any non-video module with a valid index,
		// or whenever isPractice returns false, even if the index is below 0.
		if(practiceController.getCurrentIndex() >= 0 && !practiceController.isVideoType() || !isPractice()){

			// The chosen Borg level is handed to the controller as its retry value before the
			// record is built.
			practiceController.setRetries(borgLevel);

			// Elapsed controller time is stored in whole seconds; for example 95,400 ms becomes
			// 95.
			if(practiceController.getCurrentModule().getDuration() > 0){
				actionData.getScheduleModules().get(practiceController.getCurrentIndex()).
						setPracticeTime(practiceController.getElapsedTime()/1000);
				if(hasStepCounter){
					actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setSteps(takeStepDelta());
				}
				//============按处方锻体==============
				if(isPrescriptionCourse()){
					actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setHeartRate(actualHeartRate);
					actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setUserPrescriptionActionBorgHeartRates(borgHeartRates);
				}

			}else{
				actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setPracticeTime(practiceController.getElapsedTime()/1000);
				if(hasStepCounter){
					actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setSteps(takeStepDelta());
				}
				if(isPrescriptionCourse()){
					actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setHeartRate(actualHeartRate);
					actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setUserPrescriptionActionBorgHeartRates(borgHeartRates);
				}

			}
			// Test modules without a duration store the reached repetition as intensity; repeat
			// index 4 gives 5.
			if(practiceController.isTestModule() && practiceController.getCurrentModule().getDuration() <=0){
				actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setIntensity(practiceController.getRepeatIndex() + 1);
			}
			actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setPracticeDate(adjustTimestamp(startTime));
			if(isPrescriptionCourse()){
				if(BorgPracticeService.userActions!=null){
					NewUserAction itemaction= BorgPracticeService.userActions.get(practiceController.getCurrentActionId());
					if(itemaction != null){
						// The group number is the user's completed groups plus one, capped at the
						// planned groups: times 1 of 3 gives 2, times 2 of 3 gives 3, and times 3
						// of 3 stays 3.
						actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setTimes(itemaction.getTimes() < itemaction.getGroups()? (itemaction.getTimes()+1) : itemaction.getGroups());
					}
				}
			}else{
				actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setTimes(practiceController.getCurrentGroupNumber());
			}
			actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setBorgAsk(practiceController.getCurrentModule().getBorgAsk());
			actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setBorgAnswerstr(borgLevel);
			actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setBorgPractice(practiceController.getCurrentModule().getBorgPractice());
			actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setEffective(1);//有效性

			BorgPracticeService.saveMainPractice(actionData,practiceController.getCurrentIndex(), elapsedSeconds);
		}
	}

	/**对于新处方的存储*/
	private void saveModuleState(){
		// Prescription counterpart of saveScheduleModule. Rest modules record heart rate, steps
		// and samples, close the Borg window and go to addRestToBorg. Other non-video modules
		// record the fragment's seconds, add them to the service's running totals, send the record
		// to the warm-up, relax or main routine and cache the evaluation.
		Log.e("ZZZZ","================================222222");
		isStarted = false;
		if(practiceController.isRestModule()){//记录休息相关信息
			Log.e("=======11","--------------------------11111");
			actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setHeartRate(actualHeartRate);
			if(hasStepCounter){
				actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setSteps(takeStepDelta());
			}

			if(borgHeartRates != null){
				actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setUserPrescriptionActionBorgHeartRates(borgHeartRates);
			}
			// The Borg window ends at the shifted current time; proceedNext opens the next window
			// with setBorgStartTime.
			practiceController.setBorgEndTime(currentTimestamp());
			BorgPracticeService.addRestToBorg(actionData, practiceController.getCurrentIndex(), elapsedSeconds, practiceController.getBorgRecord());

			BorgPracticeService.cacheEvaluation(this, helper, isNormalPrescription);
			return;
		}

		Log.e("=======222","--------------------------2222");
		if(practiceController.getCurrentIndex() >= 0 && !practiceController.isVideoType()){
			practiceController.setRetries(borgLevel);
			if(practiceController.getCurrentModule().getDuration() > 0){
				Log.e("=======3333","--------------------------33333");
				actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setPracticeTime(currentActionFragment.getSeconds());
				if(hasStepCounter){
					actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setSteps(takeStepDelta());
				}
				actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setHeartRate(actualHeartRate);
				actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setUserPrescriptionActionBorgHeartRates(borgHeartRates);
				if(borgSteps != null){
					actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setUserPrescriptionActionBorgStepses(borgSteps);
				}
			}else{
				Log.e("=======4444","--------------------------4444");
				actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setPracticeTime(currentActionFragment.getSeconds());
				if(hasStepCounter){
					actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setSteps(takeStepDelta());
				}
				actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setHeartRate(actualHeartRate);
				actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setUserPrescriptionActionBorgHeartRates(borgHeartRates);
				if(borgSteps != null){
					actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setUserPrescriptionActionBorgStepses(borgSteps);
				}
			}
			if(practiceController.isTestModule() && practiceController.getCurrentModule().getDuration() <=0){
				actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setIntensity(practiceController.getRepeatIndex() + 1);
			}
			actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setPracticeDate(adjustTimestamp(startTime));

			if(BorgPracticeService.userActions!=null){
				NewUserAction itemaction= BorgPracticeService.userActions.get(practiceController.getCurrentActionId());
				if(itemaction != null){
					actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setTimes(itemaction.getTimes() < itemaction.getGroups()? (itemaction.getTimes()+1) : itemaction.getGroups());
				}
			}
			Log.e("=======555","--------------------------5555");
			actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setBorgAsk(practiceController.getCurrentModule().getBorgAsk());
			actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setBorgAnswerstr(borgLevel);
			actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setBorgPractice(practiceController.getCurrentModule().getBorgPractice());
			actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setEffective(1);//有效性
			if(actionLevelMap != null && actionLevelMap.size()>0){
				actionData.practiceLevelStr = actionLevelMap.get(practiceController.getCurrentActionId());
			}

			// Running totals start from the first value: a null total and 40 seconds give 40, and
			// a later 25 gives 65. The warm-up and relax totals below follow the same rule.
			BorgPracticeService.practiceTime = BorgPracticeService.practiceTime == null ? new Integer(currentActionFragment.getSeconds()) : (BorgPracticeService.practiceTime + currentActionFragment.getSeconds());
			if(practiceController.isInHead()){
				Log.e("=======6666","--------------------------6666");
				BorgPracticeService.preparationActivitiesTime = BorgPracticeService.preparationActivitiesTime == null ? new Integer(currentActionFragment.getSeconds()) : (BorgPracticeService.preparationActivitiesTime + currentActionFragment.getSeconds());
				BorgPracticeService.recordWarmupPractice(actionData,practiceController.getCurrentIndex(),elapsedSeconds);
			}else if(practiceController.isInFoot()){
				Log.e("=======7777","--------------------------77777");
				// The relax heart rate is taken once, at the last module, and only while it is
				// still unset.
				if(BorgPracticeService.relaxationActivitiesHeartRate == null && practiceController.isLastModule()){//拉伸动作取最后一组的心率值
					BorgPracticeService.relaxationActivitiesHeartRate = new Integer(actualHeartRate);
				}
				BorgPracticeService.relaxationActivitiesTime = BorgPracticeService.relaxationActivitiesTime == null ? new Integer(currentActionFragment.getSeconds()) : (BorgPracticeService.relaxationActivitiesTime + currentActionFragment.getSeconds());
				BorgPracticeService.recordRelaxPractice(actionData,practiceController.getCurrentIndex(),elapsedSeconds);
			}else{
				Log.e("=======8888","--------------------------8888");
				// The main-section heart rate keeps the first positive reading.
				if(BorgPracticeService.preparationActivitiesHeartRate == null && actualHeartRate > 0){
					BorgPracticeService.preparationActivitiesHeartRate = new Integer(actualHeartRate);
				}
				BorgPracticeService.recordPrescriptionPractice(actionData,practiceController.getCurrentIndex(),elapsedSeconds);
			}
			BorgPracticeService.cacheEvaluation(this, helper, isNormalPrescription);
		}
	}

	/**
	 * Locks interaction, stops the repeating ticks and opens the final Borg dialog, whose choice
	 * submits the report.
	 */
	private void finishActionFlow() {
		interactionLocked = true;
		removePendingMessages();
		showFinishBorgDialog();
	}

	/**
	 * Ends the current module and moves on. A section boundary first plays a voice prompt and
	 * returns, and the prompt's callback re-enters with sectionPromptDone set. The last module is
	 * saved and the final Borg dialog opens. Any other module advances through goNext, records
	 * progress and the Borg start time, and in a rest module either opens the Borg prompt or
	 * submits the rest record and previews the next action.
	 */
	private void proceedNext() {
		Log.e("next","=1======================1111");
		if(isPracticing()){
			// Clearing both handshake flags here means the next module's voice and video must each
			// finish again before it advances.
			setVoiceDone(false);
			setActionDone(false);
			setSecondVideoPrepared(false);
			setSecondVideoStarted(false);

			// release is called on secondVideoView before its null check, so that view must
			// already exist whenever isPracticing returns true.
			secondVideoView.release(true);
			if (secondVideoView != null) {
				secondVideoView.setOnPreparedListener(null);
				secondVideoView.setOnCompletionListener(null);
			}
		}

		Log.e("next","=1======================22222");
		exitRequested = false;
		// Clears the repetition, sample and heart-rate ticks so none of them fire for the module
		// being left.
		removePendingMessages();

		Log.e("next","=1======================3333");
		// On the first pass at a section boundary a voice prompt plays, and its callback re-enters
		// proceedNext with sectionPromptDone set. On that second pass the prompt is skipped and the
		// flow goes on to advance.
		if (!sectionPromptDone) {
			hideVideoContainer();
			Log.e("next","=1======================4444");
			stopAllPlayers();
			// The last warm-up module plays one prompt file before the main section starts.
			if (practiceController.isLastOfHead()) {
				Log.e("next","=1======================555555");
				// hasActionStarted stays true while the prompt plays, and the callback clears it
				// before re-entering.
				hasActionStarted = true;
				List<String> playlist = new ArrayList<String>();
				playlist.add("insertVoice/14.mp3");
				FinishCallback listener = new FinishCallback() {
					@Override
					public void onDone() {
						sectionPromptDone = true;
						hasActionStarted = false;
						Log.e("AAAA","===================4444");
						proceedNext();
					}
				};

				playSoundList(playlist, listener);
				return;
			} else if (practiceController.isBorgEndPoint()) {
				hasActionStarted = true;
				Log.e("next","=1======================666666");
				List<String> playlist = new ArrayList<String>();
				playlist.add("insertVoice/13.mp3");
				playlist.add("insertVoice/11.mp3");

				FinishCallback listener = new FinishCallback() {
					@Override
					public void onDone() {
						sectionPromptDone = true;
						hasActionStarted = false;
						Log.e("AAAA","===================5555");
						proceedNext();
					}
				};

				playSoundList(playlist, listener);
				return;
			} else if (practiceController.isLastOfFoot()) {
				Log.e("next","=1======================77777");
				hasActionStarted = true;
				List<String> playlist = new ArrayList<String>();
				playlist.add("insertVoice/5.mp3");

				FinishCallback listener = new FinishCallback() {
					@Override
					public void onDone() {
						sectionPromptDone = true;
						hasActionStarted = false;
						Log.e("AAAA","===================6666");
						proceedNext();
					}
				};

				playSoundList(playlist, listener);
				return;
			}

		}

		sectionPromptDone = false;
		// The heart-rate monitor state is reset for every module.
		showVideoContainer();
		heartRateMonitor.reset();
		// The final module is saved with the route for this course type before the final Borg
		// dialog opens.
		if (practiceController.isLastModule()) {
			stopAllPlayers();
			if(isPrescriptionCourse()){
				saveModuleState();
			}else{
				saveScheduleModule();
			}
			finishActionFlow();
			return;
		}
		Log.e("XXXXXXXXXXX","===================================vvvvvvv");
		Log.e("XXXXXXXXXXX","===================================uuuuuu");
		goNext();
		Log.e("XXXXXXXXXXX112","===================================4444444444444");
		// Progress is recorded after goNext, so a continued session starts at the module just
		// entered.
		saveCourseProgress();
		practiceController.setBorgStartTime(currentTimestamp());
		Log.e("XXXXXXXXXXX112","===================================22222222222222");
		currentActionFragment.resetSeconds();
		Log.e("XXXXXXXXXXX112","===================================11111111111111");
		getHandler().post(actionImageUpdater);

		if (practiceController.isRestModule()) {

			Log.e("XXXXXXXXXXX","===================================zzzzzz");

			// With borgSet false the prompt opens only when the fragment reports the group
			// complete and the previous action asked for Borg; every other case posts the rest
			// record submission instead. With borgSet true the prompt opens whenever the previous
			// action asked.
			if (borgSet || !currentActionFragment.isGroupComplete() || !practiceController.isPreviousBorgAsked()) {
				if (borgSet) {
					Log.e("MMMMMMMMMMaaa","======================2222");
					if (currentActionFragment.isGroupComplete() && practiceController.isPreviousBorgAsked()) {
						Log.e("MMMMMMMMMMaaa","======================333");
						showBorgDialog();
					} else if (practiceController.isPreviousBorgAsked()) {
						Log.e("MMMMMMMMMMaaa","======================444");
						showBorgDialog();
					} else if (getHandler() != null) {
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								Log.e("SSSSSSSSSSSSS", "======================2222");
								if(practiceController.isRestModule()){
									BorgPracticeService.submitPrescription(videoCallback, practiceController.getMainDoneFlag(false), practiceController.getCurrentActionId());
								}
							}
						});
					}
				} else if (getHandler() != null) {
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							Log.e("SSSSSSSSSSSSS", "======================2222");
							if(practiceController.isRestModule()){
								BorgPracticeService.submitPrescription(videoCallback, practiceController.getMainDoneFlag(false), practiceController.getCurrentActionId());
							}
						}
					});
				}
			} else {
				Log.e("MMMMMMMMMMaaa","======================111");
				showBorgDialog();
			}

			// During rest the next action's demo info, its countdown and its preview video are
			// shown, provided demo info exists for it.
			ScheduleModule nextmodule = practiceController.getNextActionModule();
			if (nextmodule != null && demoActionMap.size() > 0) {
				Log.e("XXXXXXXXXXX","===================================yyyyy");
				demoAction = demoActionMap.get(nextmodule.getActionid());
				if (demoAction != null) {
					Log.e("XXXXXXXXXXX","===================================xxxxxx");
					currentActionFragment.showAction(demoAction);
					currentActionFragment.countdownTick();
					setVideoView(demoAction.getDemoVideoPath());
				}
			}

		}
	}

	/**清空待播放的音频列表，并停止所有视频和音频播放器*/
	private void stopAllPlayers(){
		// Delayed lists are emptied instead of their posted runnables being removed: a runnable
		// that fires later finds an empty list and plays nothing. Both videos stop, and all four
		// audio players are stopped and reset.
		if(currentSound != null){
			List<SoundDelayPlayList> striplist =currentSound.getSoundDelayPlayLists();
			if(striplist != null && striplist.size()>0){
				for(SoundDelayPlayList strip:striplist){
					strip.getSoundPath().clear();
				}
			}
		}
		if (mainVideoView != null) {
			mainVideoView.stopPlayback();
		}
		if (secondVideoView != null) {
			secondVideoView.stopPlayback();
		}
		bgmPlayer.stop();
		bgmPlayer.reset();
		correctPlayer.stop();
		correctPlayer.reset();
		beatPlayer.stop();
		beatPlayer.reset();
		effectPlayer.stop();
		effectPlayer.reset();
	}

	/**
	 * Saves the module being left, then advances the controller and starts the next module through
	 * initPlayback. The save reads the controller's current index, so it must run before
	 * advanceToNext.
	 */
	private void goNext() {
		Log.e("gonext","==============================99999");
		//停止播放
		stopAllPlayers();
		//隐藏borg弹框
		if(borgDialog != null){
			borgDialog.dismiss();
		}

		//保存
		if(isPrescriptionCourse()){
			saveModuleState();
		}else{
			saveScheduleModule();
		}

		Log.e("gonext","--------------------------888888");
		heartRateRecordCount = 0;
		// Each prescription module starts with an empty heart-rate sample list.
		if (isPrescriptionCourse()) {
			//重新置空borg数列
			borgHeartRates = new ArrayList<UserPrescriptionActionBorgHeartRates>();
		}
		Log.e("gonext","--------------------------77777777");
		//模块指向下一个
		practiceController.advanceToNext();
		// Landing on a closing rest module of the relax section ends the session instead of
		// playing that module.
		if (practiceController.isLastModule() && practiceController.isInFoot() && practiceController.isRestModule()) {
			if(isPrescriptionCourse()){
				saveModuleState();
			}else{
				saveScheduleModule();
			}
			finishActionFlow();
			return;
		}

		Log.e("gonext","--------------------------66666");

		initPlayback();
		if(!isPracticing()){
			// Screens that do not practice show the demo video of every module after the first.
			if(practiceController.getCurrentIndex()>0){
				currentActionFragment.setVideoPath(getDemoVideoPath(practiceController.getCurrentActionId()));
			}
		}
	}

	/**当前时间加上时间偏移量*/
	private Timestamp currentTimestamp() {
		// Example: an offset of +60,000 ms gives a time one minute ahead of the device clock.
		Timestamp curr = new Timestamp(System.currentTimeMillis());
		if(elapsedTime == 0L){
			return curr;
		}
		long triggerAtMillis = curr.getTime() + elapsedTime;
		return new Timestamp(triggerAtMillis);
	}

    /**
     * Sets elapsedTime to the stored practice date minus now. Timestamp.valueOf needs the
     * yyyy-mm-dd hh:mm:ss form, so an empty date or any parse failure leaves 0. Example: a date
     * one hour ahead gives 3,600,000 ms, so recorded times follow that date's clock.
     */
    private void computeStartCountdown() {
        if (practiceResult.getPracticeDate().equals("")) {
            elapsedTime = 0L;
            return;
        }

        try {
            Timestamp timestamp = Timestamp.valueOf(practiceResult.getPracticeDate());
            elapsedTime = timestamp.getTime() - System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            elapsedTime = 0L;
        }
    }

    /**
     * Hides the next-action area while a prompt or an opening voice plays.
     */
    private void hideVideoContainer() {
        nextLayout.setVisibility(View.GONE);
    }

    private void showVideoContainer() {
        nextLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化当前动作：先播放开场语音，再开始视频和声音
     */
    private void initPlayback() {
        // Two passes. The first pass resets the players and ticks and, at the start of the
        // session, the warm-up, the main section or the relax section, plays an opening voice
        // whose callback sets isTimerPaused and calls back in. The second pass, or the first at
        // any other module, starts the module.
        Log.e("IIIIIIIII","=================1111211");
        this.initUi();        //初始化界面
        if (!isTimerPaused) {
            Log.e("OOOOOOO","===============1111111");

            hideVideoContainer();
            prepareVideoPreview();
            // 停止上一个动作的播放, 旧的完成回调不会在休息中结束本模块
            stopAllPlayers();
            resetNextButton();
            removePendingMessages();
            // hasRestored is held true while the opening voice plays, so an attached video view
            // does not start the module a second time.
            if (practiceController.isFirstModule()) {

                hasRestored = true;

                Log.e("HHHHHHH","==============================================================================================================isOpening");
                List<String> sounds = new ArrayList<>();
                // The greeting depends on the hour of the shifted clock: hour 8 picks 0.mp3, 10
                // picks 1.mp3, 12 picks 2.mp3, 15 picks 3.mp3 and 20 picks 4.mp3.
                Timestamp timestamp = adjustTimestamp(new Timestamp(System.currentTimeMillis()));
                int hour = timestamp.getHours();
                if (hour < 9) {
                    sounds.add("insertVoice/0.mp3");
                } else if (hour < 11) {
                    sounds.add("insertVoice/1.mp3");
                } else if (hour < 13) {
                    sounds.add("insertVoice/2.mp3");
                } else if (hour < 18) {
                    sounds.add("insertVoice/3.mp3");
                } else if (hour < 24) {
                    sounds.add("insertVoice/4.mp3");
                }

                // A second file follows the greeting, chosen by the controller's special state.
                if(practiceController.isSpecialState()){
                    sounds.add("insertVoice/8.mp3");
                }else{
                   sounds.add("insertVoice/7.mp3");
                }


                playSoundList(sounds, new FinishCallback() {
                    @Override
                    public void onDone() {
                        Log.e("KKKKKKKKK","=============1111");
                        isTimerPaused = true;
                        hasRestored= false;
                        initPlayback();
                    }
                });
                return;
            } else if (practiceController.isFirstOfHead()) {

                Log.e("HHHHHHH","==============================================================================================================isWarmupOpening");
                hasRestored = true;

                List<String> sounds = new ArrayList<>();
                sounds.add("insertVoice/10.mp3");
                playSoundList(sounds, new FinishCallback() {
                    @Override
                    public void onDone() {
                        Log.e("KKKKKKKKK","=============222222");
                        isTimerPaused = true;
                        hasRestored= false;
                        initPlayback();
                    }
                });
                return;
            } else if (practiceController.isMainStart()) {
                Log.e("HHHHHHH","==============================================================================================================isPracticeOpening");

                hasRestored = true;

                List<String> sounds = new ArrayList<>();
                sounds.add("insertVoice/9.mp3");
                playSoundList(sounds, new FinishCallback() {
                    @Override
                    public void onDone() {
                        Log.e("KKKKKKKKK","=============33333");
                        isTimerPaused = true;
                        hasRestored= false;
                        initPlayback();
                    }
                });
                return;
            } else if (practiceController.isFirstOfFoot()) {
                Log.e("HHHHHHH","==============================================================================================================isRelaxOpening");

                hasRestored = true;

                List<String> sounds = new ArrayList<>();
                sounds.add("insertVoice/12.mp3");
                playSoundList(sounds, new FinishCallback() {
                    @Override
                    public void onDone() {
                        Log.e("KKKKKKKKK","=============44444");
                        isTimerPaused = true;
                        hasRestored= false;
                        initPlayback();
                    }
                });
                return;
            }
        } else {
            Log.e("OOOOOOO","===============2222");
            this.initUi();
        }

        Log.e("IIIIIIIII","=================222222222");
        isTimerPaused = false;
        showVideoContainer();
        refreshCurrentAction();
        Log.e("IIIIIIIII","=================333333333333");
        borgScore = 0;
        pendingBorgScore = 0;
        Log.e("IIIIIIIII","=================444444");
        hasActionStarted = true;
        // Borg starts at 15 for each module, so a module without a choice records 15.
        borgLevel = 15;
        startTime = new Timestamp(System.currentTimeMillis());
        setActionDone(false);
        setVoiceDone(false);

        prepareVideoPlayer();

        playBgMusic();
        Log.e("InitMain","---------------------------1111");
        // Path without voice. It falls back to audio-only playback unless isPracticing is
        // true and the step is a video type. In that case only the voice is marked done, and a rest
        // module also schedules a message after one second.
        if (practiceController.hasNoVoice()) {
            Log.e("InitMain","---------------------------22222");
            if (!isPracticing() || !practiceController.isVideoType()) {
                Log.e("InitMain","---------------------------4444");
                Log.e("AAAA","===================33333");
                startAudioOnlyPlayback();
                return;
            }
            Log.e("InitMain","---------------------------33333");
            setVoiceDone(true);
            if (practiceController.isRestModule() && getHandler() != null) {
                getHandler().sendEmptyMessageDelayed(50001065, 1000L);
            }
            return;
        }
        //播放声音
        Log.e("InitMain","---------------------------555");
        playSoundQueue();
        Log.e("InitMain","---------------------------666");
        // Non-video modules run on three ticks: the repetition tick after one repetition's
        // duration, the sample tick at once, and the heart-rate tick after one second.
        if (!practiceController.isVideoType()) {
            Log.e("InitMain","---------------------------77777");
            elapsedMillis = 0L;
            this.lastMillis = resetPlayStartTime();
            if (getHandler() == null) {
                return;
            }
            Log.e("InitMain","---------------------------bbbbb");
            getHandler().sendEmptyMessageDelayed(50001056, practiceController.getRepDurationMs());
            getHandler().sendEmptyMessage(50001064);

            currentActionFragment.showTimeValue();
            getHandler().sendEmptyMessageDelayed(50001065, 1000L);
            if (practiceController.isMainState() && practiceController.isRestFirstStep()) {
                Log.e("InitMain","---------------------------aaaaa");
                actionLevel = 1;
                currentActionFragment.setActionCount(actionLevel);
            }

            return;
        }

        Log.e("InitMain","---------------------------8888");
        // Video-type modules clear all ticks first and arm the repetition ticks only when a target
        // count exists.
        removePendingMessages();

        if (practiceController.hasTargetCount()) {
            Log.e("InitMain","---------------------------99999");
            elapsedMillis = 0L;
            this.lastMillis = resetPlayStartTime();
            getHandler().sendEmptyMessageDelayed(50001056, practiceController.getRepDurationMs());
            getHandler().sendEmptyMessage(50001064);
            currentActionFragment.showTimeValue();
        }

        // The heart-rate tick runs only for modules with missing ids or rest modules.
        if (practiceController.isMissingIds() || practiceController.isRestModule()) {
            Log.e("InitMain","---------------------------10101010");
            if (getHandler() != null) {
                getHandler().sendEmptyMessageDelayed(50001065, 1000L);
                Log.e("InitMain","---------------------------1101101101101110");
            }
        }

    }

    /**
     * 准备视频播放
     */
    private void prepareVideoPlayer() {
        // Nothing happens when isPracticing is false. A rest module only shows help and
        // never loads a video.
        if (!isPracticing()) return;
        Log.e("WWWWWWWWWWW","======================1111");
        if (practiceController.isRestModule()) {
            Log.e("WWWWWWWWWWW","======================2222");
            setActionDone(true);
            return;
        }
        Log.e("WWWWWWWWWWW","======================33333");
        if (practiceController.getVideoInfo() == null) {
            Log.e("WWWWWWWWWWW","======================44444");
            return;
        }

        String filePath = practiceController.getVideoInfo().getVideoPath();

        Log.e("WWWWWWWWWWW","======================55555===" + filePath);
        if (!StringUtils.isEmpty(filePath) && new File(filePath).exists()) {

            Log.e("WWWWWWWWWWW","======================aaaaa");

            isVideoReady = true;

            setMainVideoPrepared(false);
            setMainVideoStarted(false);

            Log.e("WWWWWWWWWWW","======================bbbbbbbbbbbb");

            mainVideoView.setVideoPath(filePath);

            mainVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final IMediaPlayer mp) {
                    Log.e("WWWWWWWWWWW","======================eeeee");
                    if (currentActionFragment != null) {
                        Log.e("WWWWWWWWWWW","======================fffff");
                        if(!practiceController.isRestModule()){
                            Log.e("WWWWWWWWWWW","======================gggggg");
                            if (secondVideoView != null) {

                                Log.e("WWWWWWWWWWW","======================hhhhhh");
                                secondVideoView.setOnPreparedListener(null);
                                secondVideoView.setOnCompletionListener(null);

                                currentActionFragment.pausePip();
                                setSecondVideoPrepared(false);
                                setSecondVideoStarted(false);
                            }

                        }

                    }
                    setMainVideoPrepared(true);
                    // Starts muted only when mediaPlaying is true (which initUi sets when the
                    // action is neither paused nor finished), the video is not started and the
                    // video path was accepted. Otherwise the prepared player stays idle.
                    if (mediaPlaying && !isMainVideoStarted() && isVideoReady) {
                        setMainVideoStarted(true);
                        mp.setVolume(0f, 0f);
                        hidePrescriptionImage();
                        Log.e("WWWWWWWWWWW","======================iiiii");
                        if(!practiceController.isRestModule()) {
                            Log.e("WWWWWWWWWWW","======================jjjj");
                            mainVideoView.start();
                        }
                        if (!practiceController.isMissingIds()) {
                            Log.e("WWWWWWWWWWW","======================kkkk");
                               currentActionFragment.hideVideoBackground();
                        }
                    }
                }
            });
            Log.e("WWWWWWWWWWW","======================ccccccccccc");
            // Handshake end for the main video. If the voice has already finished, the module
            // advances. A non-video module loops its video muted, and a video-type module marks
            // the action done so the end of the voice advances it. Completion is ignored while
            // paused or when no file was accepted.
            mainVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    if(mediaPlaying&&isVideoReady){
                        Log.e("WWWWWWWWWWW","======================lllll");

                        if (isVoiceDone()) {
                            Log.e("WWWWWWWWWWW","======================mmmmm");
                            proceedNext();
                            return;
                        }

                        Log.e("WWWWWWWWWWW","======================nnnn");
                        if (!practiceController.isVideoType()) {
                            Log.e("WWWWWWWWWWW","======================ooooooo");
                            mp.setVolume(0f, 0f);
                            mp.seekTo(0L); // replay
                            mp.start(); // replay
                            return;
                        }

                        Log.e("WWWWWWWWWWW","======================ppppp");
                        setActionDone(true);
                    }

                }
            });

            Log.e("WWWWWWWWWWW","======================dddddddddddddd");
            mainVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    Log.e("WWWWWWWWWWW","======================qqqqqq");
                    return true;
                }
            });
        } else {   // 播放异常处理
            // A missing or damaged file marks the action done, so the voice alone ends the module.
            // When this repetition has no sound list, the audio-only timers carry the module
            // instead.
            Log.e("WWWWWWWWWWW","======================666666666666");
            exitRequested = true;
            showTextToast(getPracticeName(R.string.video_damage, isPractice()), 0, (MyToast.ToastPosition) null);
            AppLog.warn(TAG, "视频文件损坏：" + filePath);

            setActionDone(true);

            if (!practiceController.isRestModule()) {
                Log.e("WWWWWWWWWWW","======================77777777777");
                PlaylistBuilder playlistBuilder = practiceController.getAudioPlayer();
                if (playlistBuilder == null) {
                    return;
                }
                Log.e("WWWWWWWWWWW","======================888888888888");
                HashMap<Integer, SoundPlayList> playlists = playlistBuilder.getPlayLists();
                if (playlists != null && playlists.size() > 0) {
                    Log.e("WWWWWWWWWWW","======================9999999999999");
                    SoundPlayList target = playlists.get(practiceController.getRepeatIndex());

                    if (target != null && target.getSoundPath() != null && target.getSoundPath().size() != 0) {
                        return;
                    }
                    Log.e("AAAA","===================1414141414");
                    startAudioOnlyPlayback();

                } else if(playlists == null ||playlists.size() == 0 ){
                    Log.e("AAAA","===================1515151515");
                    startAudioOnlyPlayback();
                }
            }
        }
    }

    /**
     * 预览视频
     */
    private void prepareVideoPreview() {
        // Loads the current module's video into the main view and calls start once it is prepared.
        // It is muted and sent to the beginning on its first start. No completion listener is set
        // here, and start is called even while mediaPlaying is false.
        if (!isPracticing()) return;

        if (practiceController.getVideoInfo() == null) {
            AppLog.info(TAG, ">>>>  VideoInfo is null");
            return;
        }

        String filePath = practiceController.getVideoInfo().getVideoPath();
        if (filePath.length() == 0) return;

        // A missing file shows a toast and marks exitRequested without touching the player.
        if (!new File(filePath).exists() || StringUtils.isEmpty(filePath)) { // 视频损坏处理
            exitRequested = true;
            showTextToast("预览视频文件损坏", 0, (MyToast.ToastPosition) null);
            AppLog.warn(TAG, "预览视频文件损坏：" + filePath);
            return;
        }

        isVideoReady = true;

        setMainVideoPrepared(false);
        setMainVideoStarted(false);

        mainVideoView.resetPlayer();
        mainVideoView.setVideoPath(filePath);
        Log.e("cccc",""+filePath);
        mainVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final IMediaPlayer mp) {

               CurrentActionFragment currentFragment = currentActionFragment;

                Log.e("UUUUUUUUU","==========================11111111");
                setMainVideoPrepared(true);
                if (mediaPlaying && !isMainVideoStarted() && isVideoReady) {
                    Log.e("UUUUUUUUU","==========================2222");
                    setMainVideoStarted(true);
                    mp.setVolume(0f, 0f);
                    hidePrescriptionImage();
                    mp.seekTo(0L);
                }

                Log.e("UUUUUUUUU","==========================33333");
                mp.start();

            }
        });

        mainVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                return true;
            }
        });
    }

    /**
     * 显示视频区
     */
    private void showVideoArea() {
        try {
            nextLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onVideoAreaHidden() {
    }

    /**
     * 初始化UI参数
     */
    private void initUi() {
        setSegment(1);
        if (!StringUtils.isEmpty(planDetail.getCoverImage())) {
            Picasso.with(getApplicationContext()).load(planDetail.getCoverImage()).error(R.mipmap.video_default_image).into(coverImage);
        }

        // Saved positions are cleared so restartMedia does not seek the new module to the offsets
        // of the previous one.
        currentIndex = -1;
        endIndex = -1;
        countPlayerPosition = -1;
        endPosition = -1;
        beatPlayerPosition = -1;
        setMainVideoPrepared(false);
        setMainVideoStarted(false);
        setSecondVideoPrepared(false);
        setSecondVideoStarted(false);

        // mediaPlaying starts out true only when the action is neither paused nor finished.
        // The prepared listeners check this value before starting video.
        if(!actionPaused&&!actionFinished) {
            mediaPlaying = true;
        }else{
            mediaPlaying = false;
        }

        if (practiceController.isSimpleModule()) {
            showVideoArea();
        } else {
            onVideoAreaHidden();
        }
        // Timed steps show pause or play on the operation button. Other steps turn it into a
        // finish-test button and toggle the info panel.
        if (practiceController.isTimedStep()) {
            if(!actionPaused&&!actionFinished) {
                 operationImage.setBackgroundResource(R.mipmap.practice_video_pause);
                operationText.setText(R.string.practice_video_pause);

            }else{
                AppLog.info(TAG, "onPaused initUI mVideoOperationIv");
                operationImage.setBackgroundResource(R.mipmap.practice_video_start);
                operationText.setText(R.string.practice_video_start);
            }
        }else{
            operationImage.setBackgroundResource(R.mipmap.practice_video_test_finish);
            operationText.setText(R.string.practice_video_finish_test);
            resumeExercise();

        }
        fillActionIntro(mainPointText);
        if (null != courseContentFragment) {
            courseContentFragment.setPlanDetail(planDetail);
        }

       // With no user actions, the content area and both head side layouts are hidden and page
       // swiping is disabled. Otherwise all three are shown and swiping is enabled.
       if (BorgPracticeService.isUserActionsEmpty()) {

            courseContentView.setVisibility(View.GONE);
            headLeftLayout.setVisibility(View.GONE);
            headRightLayout.setVisibility(View.GONE);
            viewPager.setScanScroll(false);
        } else {


            courseContentView.setVisibility(View.VISIBLE);
            headLeftLayout.setVisibility(View.VISIBLE);
            headRightLayout.setVisibility(View.VISIBLE);
            viewPager.setScanScroll(true);

        }

    }

    /**
     * 更新 Borg 五个等级按钮的背景色，高亮选中的
     */
    private void highlightBorgLevel(int whichButtonId, LinearLayout l1, LinearLayout l2, LinearLayout l3,LinearLayout l4,LinearLayout l5) {
        // The picked row gets 0xffd8d8d8 and the others get 0xffffff, whose alpha byte is zero, so
        // unpicked rows are drawn transparent.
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

    /**
     * Loads a demo video from the video directory into the picture-in-picture view and loops it
     * muted. The PiP position is reset even when the file is missing, and nothing loads without
     * secondVideoView.
     */
    private void setVideoView(final String path) {
        if (StringUtils.isEmpty(path)) {
            return;
        }
        // 播放视频
        final String filePath = StoragePathUtils.getVideoDir(getApplicationContext()) + UriPathUtils.toSafePath(path);
        currentActionFragment.resetPipPosition();
        // 文件不存在,不播放
        if (!new File(filePath).exists()) {
            return;
        }
        setSecondVideoPrepared(false);
        setSecondVideoStarted(false);

        if (secondVideoView == null) {
            return;
        }
        secondVideoView.setVideoPath(filePath);
        secondVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(IMediaPlayer mp) {
                setSecondVideoPrepared(true);
                // 视频准备好后静音从头播放
                if (mediaPlaying && !isSecondVideoStarted() && isVideoReady) {
                    setSecondVideoStarted(true);
                    mp.setVolume(0f, 0f);
                    mp.seekTo(0);
                    secondVideoView.start();
                    // Half a second after the demo starts, the fragment refreshes its heart-rate
                    // display.
                    getHandler().sendEmptyMessageDelayed(130001031, 500);
                }
            }
        });
        // 播放完后静音 seek 到头重新播放
        secondVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(IMediaPlayer mp) {
                // The loop continues only while mediaPlaying and isVideoReady both hold; once
                // either clears, the video stays stopped at its end.
                if (mediaPlaying && isVideoReady) {
                    mp.setVolume(0, 0);
                    mp.seekTo(0);
                    mp.start();
                }
            }
        });
        secondVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {

                return true;
            }
        });
    }

    /**
     * Copies this session's inputs into the crash descriptor. It does nothing before coursesData
     * exists and needs practiceResult to be non-null.
     */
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
        coursesData.setUcoursesid(practiceResult.getUcourseid());
        coursesData.setScheduleid(practiceResult.getScheduleid());
    }


    /**
     * 依次播放列表中的音频，全部播放完后回调
     */
    private void playSoundTrackList(final List<String> audioList, final FinishCallback callback) {
        // Works like playSoundList but uses beatPlayer and checks the file first. Each entry that
        // is missing, empty or unreadable is removed and the next is tried, and callback fires
        // once the list is empty.
        if (audioList == null || audioList.size() == 0) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }
        String path = audioList.get(0);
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
            setBeatPrepared(false);
            setBeatStarted(false);
            beatPlayer.reset();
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
                    setBeatPrepared(true);
                    // The track only starts if media is still playing (mediaPlaying) and
                    // video is not enabled. A prepared track that fails this check never
                    // completes, so the callback does not fire.
                    if (mediaPlaying && !isVideoEnabled()) {
                        setBeatStarted(true);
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

        // Shows the result screen. A closing voice plays, then the evaluations are listed with all
        // warm-up actions merged into one head row placed first and all relax actions merged into
        // one foot row placed last. Only actions whose course content is flagged for evaluation
        // are listed.
        isStarted = false;
        inFinalStage = true;
        isPlanActive = true;

        // Plans of the special movement types get the healthcare closing voice; other plans get a
        // closing voice only when the main section is done.
        if (isSpecialMovementType()) {
            playWarningSound(VoicePrompts.getWellDoneHealthcareVoice(), new PlayerCallback() {
                @Override
                public void onCompletion(MediaPlayer player) {
                }
            });
        } else if (practiceController.isMainDone()) {
            String welldone = BorgPracticeService.isUserActionsEmpty() ? VoicePrompts.getWellDoneTestVoice() : VoicePrompts.getInsertVoice();
            playWarningSound(welldone, new PlayerCallback() {
                @Override
                public void onCompletion(MediaPlayer player) {
                }
            });
        }

        LinearLayout.LayoutParams resultImageParams = (LinearLayout.LayoutParams) completeImage.getLayoutParams();

        applyPracticeName((TextView) evaluationLayout.findViewById(R.id.result_title), isPractice());
        applyPracticeName((TextView) restLayout.findViewById(R.id.tv_action_type), isPractice());

        TextView tv = (TextView) findViewById(R.id.to_turn_tv);
        // With evaluations the image gets the shorter top margin and the list is shown; otherwise
        // only the margin changes.
        if (evaluations != null && evaluations.size() > 0) {

            resultImageParams.setMargins(resultImageParams.leftMargin, getResources().getDimensionPixelSize(R.dimen.practice_complete_img_margin_top), resultImageParams.rightMargin, resultImageParams.bottomMargin);
            PracticeEvaluationAapter adapter = new PracticeEvaluationAapter(getApplicationContext());
            List<Evaluation> eList = new ArrayList<>();
            HashMap<Integer,Evaluation> map = new HashMap<>();
            for (Evaluation evaluation:evaluations) {
                map.put(evaluation.getActionid(),evaluation);
            }


            Evaluation head = null, foot = null;
            //筛选出需要统计的实体
            Map<Integer, CourseContentInfo> docAids = practiceController.getCourseContents();
            for (Map.Entry<Integer,CourseContentInfo> docAid : docAids.entrySet()) {
                    CourseContentInfo courseContentInfo = docAid.getValue();
                    int aid = docAid.getKey();
                    if (map != null && map.size() > 0) {
                         if (courseContentInfo != null && courseContentInfo.isShowInEvaluation) {
                            //分别合并 head 和 foot 部分的统计
                            if (courseContentInfo.isHead) {
                                // The first head evaluation object is updated in place, and it is
                                // renamed only when a second head row arrives. Example: head rows
                                // of 60 s with 2 times and 30 s with 1 time become one row with 90
                                // s, 3 times and the summed losefat; a total time of 0 sets
                                // losefat to 0.
                                if (head == null) {
                                    head = map.get(aid);
                                } else {
                                    Evaluation nextHead = map.get(aid);
                                    head.setActionName(getString(R.string.evaluation_head));
                                    if (nextHead != null) {
                                        head.setPracticeTime(head.getPracticeTime() + nextHead.getPracticeTime());
                                        head.setTimes(head.getTimes() + nextHead.getTimes());
                                        if (head.getPracticeTime() == 0) {
                                            head.setLosefat(0.0);
                                        } else {
                                            head.setLosefat(head.getLosefat() + nextHead.getLosefat());
                                        }
                                    }
                                }
                            } else if (courseContentInfo.isFoot) {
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
            restLayout.setVisibility(View.VISIBLE);
            actionList.setVisibility(View.VISIBLE);
        } else {
            resultImageParams.setMargins(resultImageParams.leftMargin, getResources().getDimensionPixelSize(R.dimen.no_eval_practice_complete_img_margin_top), resultImageParams.rightMargin, resultImageParams.bottomMargin);
        }
        evaluationLayout.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.VISIBLE);

        // Leaving the result opens the sport data screen and closes this one.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrescriptionPlanVideoAudioBaseActivity.this, SportDataNoteActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }


    /**
     * Adds a step sample with the shifted time, the helper's last and average values and the
     * current group's average, then shows the count. Group statistics are looked up by action id,
     * groups and times; for example action 7 with 3 groups at time 1 uses the key 7_3_1. Counts of
     * 0 or less are only displayed.
     */
    private void recordActionSteps(int step) {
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
                    if (userAction != null) {
                        groupCounter = (ActionCounter) stats.get(practiceController.getCurrentActionId() + "_" + userAction.getGroups() + "_" + userAction.getTimes());
                    }
                }
                if (groupCounter != null) {
                    borgStep.setGroupAvgStepFrequency(groupCounter.getDuration());
                }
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


    /**
     * Plays a delayed or warning list on effectPlayer, removing the previous list's listeners
     * first. Local entries that lack .mp3, are missing or are empty are skipped. Completion moves
     * on only while more than one entry remains, so the last entry stays: [a, b] plays a, removes
     * it, plays b and stops with [b] left.
     */
    private void playDelaySoundList(final List<String> audioList) {
        setDelayPrepared(false);
        setDelayStarted(false);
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
            if (path.startsWith(StoragePathUtils.getAudioDir(getApplicationContext())) ||
                    path.startsWith(StoragePathUtils.getStorageRoot(getApplicationContext()))) {
                if (!StringUtils.isEmpty(path) && !path.endsWith(".mp3")) {
                    audioList.remove(0);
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
                    setDelayPrepared(true);
                    // Playback starts only while mediaPlaying holds and no stop is requested.
                    // Background music is lowered for the effect and restored on completion.
                    if (mediaPlaying && !isStopRequested()) {
                        setDelayStarted(true);
                        lowerBgMusicVolume();
                        restoreEffectVolume();
                        effectPlayer.start();
                    }
                }
            });
            effectPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    if (audioList != null && audioList.size() > 1) {
                        audioList.remove(0);
                        playDelaySoundList(audioList);
                    }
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
            audioList.remove(0);
            playDelaySoundList(audioList);
        } catch (java.lang.IllegalStateException e) {
            // 播放器状态异常时放弃本次播放
        }
    }

    // Applies the first matching strategy range to the evaluated module's level
    private void adjustActionLevel(int completedCount) {
        // Uses only the first strategy list of the action's classification and applies, in list
        // order, every detail row whose completeStart to completeEnd range contains
        // completedCount. Each value adds rangevalues, is clamped to rangeMax, then to rangeMin,
        // then raised to the initial value, so the initial value wins over the maximum. Example:
        // weight 20 plus 5 with range 10 to 30 and initial 15 gives 25, and 28 plus 5 gives 30.
        Log.e("gggghhhh", completedCount + "-----------------------111");
        ScheduleModule module = practiceController.getEvaluatedModule();
        if (module == null) {
            return;
        }
        // Changes apply only while the evaluated module is the current action and at least one
        // repetition was completed.
        if (practiceController.getCurrentModule().getActionid() != module.getActionid()) {
            return;
        }
        if (completedCount <= 0) {
            return;
        }
        StrategyActionClasses classes = practiceController.getStrategyClass(module.getActionid());
        if (classes == null || classes.getActionType() <= 0) {
            return;
        }
        SportsClassificationInfos infos = practiceController.getSportsClassification(classes.getActionType());
        if (infos == null || infos.getSportsClassificationStrategyInfoList() == null
                || infos.getSportsClassificationStrategyInfoList().size() <= 0) {
            return;
        }
        SportsClassificationStrategyInfoList strategyList = infos.getSportsClassificationStrategyInfoList().get(0);
        ActionLevel level = practiceController.levelMatcher.getActionLevel(module);
        if (strategyList == null || strategyList.getSportsClassificationStrategyDetailsInfos() == null
                || strategyList.getSportsClassificationStrategyDetailsInfos().size() <= 0) {
            return;
        }
        for (SportsClassificationStrategyDetailsInfos details : strategyList.getSportsClassificationStrategyDetailsInfos()) {
            if (completedCount < details.getCompleteStart() || completedCount > details.getCompleteEnd()) {
                continue;
            }
            if ("weight".equalsIgnoreCase(details.getIntensitytype())) {
                int value = (int) level.getWeight() + details.getRangevalues();
                if (value >= details.getRangeMax()) {
                    value = details.getRangeMax();
                }
                if (value <= details.getRangeMin()) {
                    value = details.getRangeMin();
                }
                if (value < classes.getInitialWeight()) {
                    value = classes.getInitialWeight();
                }
                level.setWeight(value);
            } else if ("intensity".equalsIgnoreCase(details.getIntensitytype())) {
                int value = (int) level.getIntensity() + details.getRangevalues();
                if (value >= details.getRangeMax()) {
                    value = details.getRangeMax();
                }
                if (value <= details.getRangeMin()) {
                    value = details.getRangeMin();
                }
                if (value < classes.getInitialIntensity()) {
                    value = classes.getInitialIntensity();
                }
                level.setIntensity(value);
            } else if ("frequency".equalsIgnoreCase(details.getIntensitytype())) {
                double value = level.getFrequency() + details.getRangevalues();
                if (value >= details.getRangeMax()) {
                    value = details.getRangeMax();
                }
                if (value <= details.getRangeMin()) {
                    value = details.getRangeMin();
                }
                if (value < classes.getInitialFrequency()) {
                    value = classes.getInitialFrequency();
                }
                level.setFrequency(value);
            } else if ("timerest".equalsIgnoreCase(details.getIntensitytype())) {
                // Rest time starts from the class's own value, and the result is written to the
                // current action's class instead of an action level.
                int value = classes.getTimeRest() + details.getRangevalues();
                if (value >= details.getRangeMax()) {
                    value = details.getRangeMax();
                }
                if (value <= details.getRangeMin()) {
                    value = details.getRangeMin();
                }
                if (value < classes.getInitialTimeRest()) {
                    value = classes.getInitialTimeRest();
                }
                practiceController.getCurrentActionClasses().setTimeRest(value);
            }
        }
    }

    private void setSegment(int newIndex) {
        currentActionIndex = newIndex;
    }

    /**
     * Switches the pager with an animation and updates the tab highlight at once, without waiting
     * for the adapter.
     */
    private void showPage(int page) {
        viewPager.setCurrentItem(page, true);
        updatePageIndicator();
    }

    private synchronized void setMainVideoStarted(boolean mainVideoStarted) {
        this.mainVideoStarted = mainVideoStarted;
    }

    /**
     * Opens the heart-rate dialog once. With ids present, its go-on button counts down from the
     * monitor's window size and tickCountdown closes the dialog at zero. It is sized to the
     * default display, drawn at 0.9 alpha and cannot be cancelled with back.
     */
    private void showCountdownDialog(int messageId) {
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.heart_rate_exception_dialog_2, null);
        goOnButton = (Button) contentView.findViewById(R.id.go_on_btn);
        endButton = (Button) contentView.findViewById(R.id.end_btn);
        TextView tv_msg = (TextView) contentView.findViewById(R.id.tv_dialog_msg);
        tv_msg.setText(getString(messageId));
        if (!practiceController.isMissingIds()) {
            countdownSeconds = heartRateMonitor.getWindowSize();
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.heart_rate_exception_dialog_title);
        builder.setContentView(contentView);
        goOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCountdownDialog();
            }
        });
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitFromCountdown();
            }
        });
        if (practiceController.isMissingIds()) {
            goOnButton.setText(getString(R.string.bt_go_on));
        } else {
            goOnButton.setText(getString(R.string.bt_go_on) + "(" + countdownSeconds + ")");
        }
        exitDialog = builder.build();
        exitDialog.setCancelable(false);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = exitDialog.getWindow().getAttributes();
        layoutParams.width = display.getWidth();
        layoutParams.height = display.getHeight();
        layoutParams.alpha = 0.9f;
        exitDialog.getWindow().setAttributes(layoutParams);
        exitDialog.show();

    }

    private synchronized void setPausedByUser(boolean paused) {
        this.pausedByUser = paused;
    }

    private synchronized void setCorrectPlayerStarted(boolean correctPlayerStarted) {
        this.correctPlayerStarted = correctPlayerStarted;
    }

    private synchronized void setAudioPaused(boolean audioPaused) {
        this.audioPaused = audioPaused;
    }

    private synchronized void setCorrectPlayerPrepared(boolean prepared) {
        this.correctPlayerPrepared = prepared;
    }

    private synchronized void setBgReady(boolean bgReady) {
        this.bgReady = bgReady;
    }

    private synchronized void setDelayPrepared(boolean prepared) {
        this.delayPrepared = prepared;
    }

    private void resumeExercise() {
        // Nothing resumes unless canResumeCourse allows it. After the dialog is dismissed, the
        // panel stays while the Borg service has no user actions.
        if (!canResumeCourse()) {
            return;
        }
        // dialogDismissed is true while the info panel is up, so each call slides the panel in or
        // out.
        if (dialogDismissed) {
            if (BorgPracticeService.userActions != null && BorgPracticeService.isUserActionsEmpty()) {
                return;
            }
            hidePanelAnimation();

        } else {
            showPanelAnimation();
        }
    }

    /**
     * Accepts the current Borg choice: the countdown stops, the Borg area and the dialogs are
     * hidden, then the rating is stored and the rest record submitted.
     */
    private void startBorgPhase() {
        Log.e("borggoon", "=1======================22222");
        resetNextButton();
        borgCountdownActive = false;
        borgLayout.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        dismissDialogs();
        Log.e("BBBBB", "=====================================---=3429482304");
        resetExerciseState();
        Log.e("borggoon", "=1======================333333");

    }

    /**
     * Removes the repetition, sample and heart-rate ticks. The Borg countdown and the 50001040
     * countdown are not touched here.
     */
    private void removePendingMessages() {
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

    @Override
    protected void initPresenter() {
        helper = (PracticeLogContract) super.getService(PracticeLogContract.class);
        dataHelper = (PracticeContract) super.getService(PracticeContract.class);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 50001040:
                // Example: starting at 3 the text shows 2, then 1 together with the timer voice,
                // and the third tick hides the next area.
                startCountdown--;
                if (startCountdown == 0) {
                    nextLayout.setVisibility(View.GONE);
                    break;
                }
                if (startCountdown == 1) {
                    playWarningSound(VoicePrompts.getTimerVoice(), null);
                }
                restTimeText.setText(String.valueOf(startCountdown)
                        + getResources().getString(R.string.second_unit));
                getHandler().sendEmptyMessageDelayed(50001040, 1000L);
                break;
            case 50001052:
                // Example: from 3 the label shows (2), then (1), and the third tick auto-submits.
                // A countdown cancelled by a Borg choice stops at its next tick and shows the
                // plain label.
                borgCountdown -= 1L;
                if (!borgCountdownActive) {
                    nextButton.setText(R.string.action_borg_next);
                    break;
                }
                if (borgCountdown <= 0L) {
                    Log.e("QQQQ", "==============================9098088789==");
                    borgCountdownActive = false;
                    nextButton.setText(getString(R.string.action_borg_next) + "("
                            + getString(R.string.auto_borg) + ")");
                    borgLayout.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    if (borgDialog != null) {
                        borgDialog.dismiss();
                    }
                    // The submission is posted so it runs after the dismissal, and only if the
                    // controller is still in a rest module.
                    if (getHandler() != null) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("SSSSSSSSSSSSS", "======================4444");
                                if (practiceController.isRestModule()) {
                                    BorgPracticeService.submitPrescription(videoCallback,
                                            practiceController.getMainDoneFlag(false),
                                            practiceController.getCurrentActionId());
                                }
                            }
                        });
                    }
                    break;
                }
                nextButton.setText(getString(R.string.action_borg_next) + "(" + borgCountdown + ")");
                if (borgCountdownView != null) {
                    borgCountdownView.setText("" + borgCountdown);
                }
                getHandler().sendEmptyMessageDelayed(50001052, 1000L);
                break;
            case 130001031:
                currentActionFragment.refreshHeartRate();
                break;
            case 140001004:
                // Step readings are taken by registering the sensor again every ten seconds;
                // removing first keeps a single pending message.
                registerStepSensor();
                getHandler().removeMessages(140001004);
                getHandler().sendEmptyMessageDelayed(140001004, 10000L);
                break;
            case 50001056:
                resetPlayStartTime();
                Log.e("DDDDDDDDDD", "---------------------------------1111");
                // While repetitions remain, each tick plays the next repetition's sounds, arms
                // itself again for one repetition and counts finished repetitions in the main
                // section.
                if (practiceController.advanceRepeat()) {
                    Log.e("DDDDDDDDDD", "---------------------------------2222");
                    playSoundQueue();
                    Log.e("DDDDDDDDDD", "---------------------------------3333");
                    getHandler().removeMessages(50001056);
                    getHandler().sendEmptyMessageDelayed(50001056, practiceController.getRepDurationMs());

                    Log.e("DDDDDDDDDD", "---------------------------------4444");
                    if (practiceController.isMainState() && practiceController.isRepeatDone()) {
                        Log.e("DDDDDDDDDD", "---------------------------------5555");
                        currentCount++;
                        currentActionFragment.setActionCount(currentCount);
                    }
                } else {
                    Log.e("DDDDDDDDDD", "---------------------------------6666");
                    if (practiceController.isMainState() && practiceController.isRepeatDone()) {
                        Log.e("DDDDDDDDDD", "---------------------------------7777");
                        currentCount = 0;
                        currentActionFragment.setActionCount(currentCount);
                    }
                    Log.e("DDDDDDDDDD", "---------------------------------8888");
                    // When the repetitions are exhausted, the other ticks are stopped and the voice
                    // is marked done only if isPracticing is true and the main part is not
                    // finished. Every other path refreshes the practice UI.
                    if (isPracticing()) {
                        Log.e("DDDDDDDDDD", "---------------------------------9999");
                        if (isActionDone()) {
                            Log.e("AAAA", "===================111");
                            proceedNext();
                        } else {
                            Log.e("DDDDDDDDDD", "---------------------------------aaaa");
                            removePendingMessages();
                            setVoiceDone(true);
                        }
                    } else {
                        Log.e("AAAA", "===================2222");
                        proceedNext();
                    }
                }

                break;
            case 50001057:
                StorageManager.getInstance().getStorage(this)
                        .put("course_practice_evaluation_result_" + CommonUtils.getUserInfo().getId(), null);
                isStarted = false;
                break;
            case 50001058:
            case 50001060:
            case 50001061:
            case 50001062:
                isStarted = false;
                final UserPracticeRecordRegBody userPracticeRecordRegBody = (UserPracticeRecordRegBody) msg.obj;
                if (userPracticeRecordRegBody == null) {
                    break;
                }
                // Codes 50001061 and 50001062 ask with the network message and the other two with
                // the evaluation message. The record is stored under a per-user key before the
                // dialog opens.
                boolean isReTry = msg.what == 50001061 || msg.what == 50001062;
                // The storage key prefix depends on isPractice. The 50001057 and
                // 50001059 cases clear these same two keys.
                String storageKey = (isPractice() ? "course_practice_evaluation_result"
                        : "course_healthcare_evaluation_result") + "_" + CommonUtils.getUserInfo().getId();
                StorageManager.getInstance().getStorage(this)
                        .put(storageKey, userPracticeRecordRegBody.toSaveString());
                showRetryDialog(userPracticeRecordRegBody, isReTry);
                break;
            case 50001059:
                StorageManager.getInstance().getStorage(this)
                        .put("course_healthcare_evaluation_result_" + CommonUtils.getUserInfo().getId(), null);
                isStarted = false;
                break;
            case 50001064:
                resetSecondTimer();
                // Modules of subsection type 2 refresh the action tip every second.
                if (currentActionFragment != null && practiceController.getCurrentModule().getSubsectionType() == 2) {
                    currentActionFragment.updateActionTip(1);
                }
                heartRateRecordCount++;
                // A sample is added each second while a positive heart rate is known and the
                // sample list exists.
                if (actualHeartRate > 0 && borgHeartRates != null) {
                    UserPrescriptionActionBorgHeartRates userPrescriptionActionBorgHeartRates = new UserPrescriptionActionBorgHeartRates();
                    userPrescriptionActionBorgHeartRates.setRecordDate(currentTimestamp());
                    userPrescriptionActionBorgHeartRates.setActualHeartRate(actualHeartRate);
                    userPrescriptionActionBorgHeartRates.setMaxHeartRate(practiceResult.getAerobicMaxHeartRate());
                    borgHeartRates.add(userPrescriptionActionBorgHeartRates);
                }
                getHandler().removeMessages(50001064);
                getHandler().sendEmptyMessageDelayed(50001064, 1000L);
                break;
            case 50001065:
                // Checks run only while the heart-rate device is connected or its warning dialog
                // is open, and only for prescription courses outside rest once the repetition
                // series is done.
                if ((bleSupported && heartRateManager.isGattConnected())
                        || (exitDialog != null && exitDialog.isShowing())) {
                    if (isPrepared) {
                        actualHeartRate = 180;
                    }
                    if (isPrescriptionCourse() && (!practiceController.isRestModule()) && practiceController.isRepeatDone()) {
                        //采集规则
                        heartRateMonitor.checkHeartRate();
                        heartRateMonitor.collectSample();

                        //基础计时
                        tickCountdown();

                        //休息环节
                        if (practiceController.isRestModule()) {
                            heartRateRecordCount++;
                            if (actualHeartRate > 0 && borgHeartRates != null) {
                                UserPrescriptionActionBorgHeartRates userPrescriptionActionBorgHeartRates = new UserPrescriptionActionBorgHeartRates();
                                userPrescriptionActionBorgHeartRates.setRecordDate(currentTimestamp());
                                userPrescriptionActionBorgHeartRates.setActualHeartRate(actualHeartRate);
                                userPrescriptionActionBorgHeartRates.setMaxHeartRate(practiceResult.getAerobicMaxHeartRate());
                                borgHeartRates.add(userPrescriptionActionBorgHeartRates);
                            }
                        }
                    }
                }
                // Removing before sending leaves exactly one pending 50001065 tick; re-posted first,
                // so the proceedNext at the end of the rest clears it.
                getHandler().removeMessages(50001065);
                getHandler().sendEmptyMessageDelayed(50001065, 1000L);
                // In rest modules each tick also moves the fragment's rest countdown on.
                if (practiceController.isRestModule()) {
                    resetSecondTimer();
                    currentActionFragment.countdownTick();//复位所以的计时
                }
                break;
            case 50001069:
                if (msg.obj == null) {
                    break;
                }
                PrescriptionRecordRegBody recordRegBody = (PrescriptionRecordRegBody) msg.obj;
                // After a successful prescription record, the cached evaluation for that course
                // and schedule is marked uploaded.
                helper.markEvaluationUploaded(recordRegBody.getUcourseid(), recordRegBody.getScheduleid());
                isStarted = false;
                break;
            case 50001070:
            case 50001071:
                isStarted = false;
                if (msg.obj == null) {
                    break;
                }
                PrescriptionRecordRegBody prescriptionRecordRegBody = (PrescriptionRecordRegBody) msg.obj;
                if (prescriptionRecordRegBody == null) {
                    break;
                }

                break;
            default:
                break;
        }
    }

    public synchronized void setIsVideoReady(boolean isVideoReady) {
        this.isVideoReady = isVideoReady;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_practice_videoaudio;
    }

    /**
     * Marks the beat player as started; isBeatStarted reads it.
     */
    public synchronized void setBeatStarted(boolean started) {
        this.beatStarted = started;
    }

	public synchronized void setBgmPrepared(boolean prepared) {
		this.bgmPrepared = prepared;

	}


	/**
	 * 初始化界面显示.
	 */
	@Override
	protected void initViews() {
		// Binds the views, places the info panel off screen, sets the D-pad focus order and
		// creates the two fragments. Playback is not started here: the fragment's attachVideo
		// callback starts it once the main video view exists.
		if(isPracticing()){
			PrescriptionPlanVideoAudioBaseActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		currentActionLayout = findViewById(R.id.current_action_layout);
		courseContentView = findViewById(R.id.course_content_layout);
		headerLayout = (RelativeLayout) findViewById(R.id.videoaudio_title_head);
		actionInfoLayout = (RelativeLayout) findViewById(com.obnoro.kangxi.R.id.action_info_layout);
		tabTextViews[0] = (TextView) findViewById(R.id.current_action_text);
		tabTextViews[1] = (TextView) findViewById(R.id.course_content_text);
		tabImageViews[0] = (ImageView) findViewById(R.id.iv_current_action);
		tabImageViews[1] = (ImageView) findViewById(R.id.iv_course_content);
		crashButton = (Button) findViewById(R.id.bt_crash);
		crashButton.getBackground().setAlpha(150);
		crashButton.setVisibility(View.GONE);
		crashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调试用：故意触发崩溃
				int i = 1/0;
			}
		});
		bottomToggleLayout = (RelativeLayout) findViewById(R.id.practice_buttom_toggle_rl);
		bottomImage = (ImageView) findViewById(R.id.practice_buttom_toggle_iv);
		mainVideoView = (IjkVideoView) findViewById(R.id.video_view);
		exitIcon = (ImageView) findViewById(R.id.iv_head_back);
		practiceVideoLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.practice_video_layout);
		actionInfoPanel = (RelativeLayout) findViewById(com.obnoro.kangxi.R.id.action_info_layout);
		mainPointText = (TextView) findViewById(com.obnoro.kangxi.R.id.action_main_point_tv);
		mainPointText.setMovementMethod(new ScrollingMovementMethod());
		operationImage = (ImageView) findViewById(com.obnoro.kangxi.R.id.video_operation_iv);
		operationText = (TextView) findViewById(com.obnoro.kangxi.R.id.video_operation_tv);
		pausePlayLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.video_pause_and_play_layout);
		debugNextLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.video_singl_next_for_debug_layout);
		borgLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.action_borg_layout);
		borgRadioGroup = (RadioGroup) findViewById(com.obnoro.kangxi.R.id.borg_radio_group);
		borgHintText = (TextView) findViewById(com.obnoro.kangxi.R.id.practice_borg_hint_tv);
		nextButton = (Button) findViewById(com.obnoro.kangxi.R.id.go_on_action_button);
		restLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.action_rest_layout);
		restTimeText = (TextView) findViewById(com.obnoro.kangxi.R.id.action_rest_time_tv);
		groupInfoLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.action_group_info_layout);
		groupTimeCountdownText = (TextView) findViewById(com.obnoro.kangxi.R.id.action_group_time_countdown_tv);
		coverImage = (ImageView) findViewById(com.obnoro.kangxi.R.id.video_iv);
		evaluationLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.evaluation_layout);
		completeImage = (ImageView) findViewById(R.id.practice_complete_img);
		backImage = (ImageView) findViewById(R.id.practice_back_img);
		evaluationHeader = (LinearLayout) findViewById(R.id.evaluation_recycler_header);
		actionList = (RecyclerView) findViewById(R.id.evaluation_recycler_view);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		// The action info panel starts one full screen height down, which places it below the
		// visible area until it is moved into view.
		actionInfoPanel.setY(screenHeight);
		nextLayout = (LinearLayout) findViewById(R.id.video_next_layout);
		nextImage = (ImageView) findViewById(R.id.video_next_iv);
		nextText = (TextView) findViewById(R.id.video_next_tv);
		headLeftLayout = (LinearLayout) findViewById(R.id.head_left_layout);
		headRightLayout = (LinearLayout) findViewById(R.id.head_right_layout);
		CommonUtils.requestFocusIfNeeded(bottomToggleLayout);
		CommonUtils.requestFocusIfNeeded(nextLayout);
		CommonUtils.requestFocusIfNeeded(pausePlayLayout);
		CommonUtils.requestFocusIfNeeded(debugNextLayout);
		CommonUtils.requestFocusIfNeeded(actionInfoPanel);
		actionInfoPanel.setNextFocusUpId(R.id.iv_fullscreen);
		actionInfoPanel.setNextFocusLeftId(com.obnoro.kangxi.R.id.video_pause_and_play_layout);
		actionInfoPanel.setNextFocusRightId(R.id.iv_fullscreen);
		actionInfoPanel.setNextFocusDownId(com.obnoro.kangxi.R.id.action_info_layout);
		// Every direction from the bottom toggle layout leads to the fullscreen control.
		bottomToggleLayout.setNextFocusUpId(R.id.iv_fullscreen);
		bottomToggleLayout.setNextFocusDownId(R.id.iv_fullscreen);
		bottomToggleLayout.setNextFocusRightId(R.id.iv_fullscreen);
		bottomToggleLayout.setNextFocusLeftId(R.id.iv_fullscreen);
		debugNextLayout.setNextFocusRightId(com.obnoro.kangxi.R.id.action_info_layout);
		pausePlayLayout.setNextFocusLeftId(com.obnoro.kangxi.R.id.action_info_layout);
		// Focus is requested once, after the first layout pass, and the listener then removes
		// itself.
		bottomToggleLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				bottomToggleLayout.requestFocus();
				bottomToggleLayout.setFocusableInTouchMode(true);
				bottomToggleLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		viewPager = (CustomViewPage) findViewById(R.id.practice_viewpager);
		viewPager.setScanScroll(true);

		fragments = new ArrayList<Fragment>();

		currentActionFragment = new CurrentActionFragment();
		currentActionFragment.setListener(new CurrentActionFragment.PlaybackListener() {
			@Override
			public void onFragmentReady() {
                refreshCurrentAction();
			}

			// Playback starts here for practicing screens unless hasRestored is set;
			// showUnfinishDialog and the opening voices set it so the start comes from them
			// instead. A crash record for the same course and schedule restores progress before
			// the start.
			@Override
			public void attachVideo(IjkVideoView videoView) {
				if (videoView != null) {
					mainVideoView = videoView;
				}
				if(isPracticing()&&!hasRestored){
					//断点续练
					//1获取本地存储
					PrescriptionPracticeCoursesData data = (PrescriptionPracticeCoursesData) StorageManager.getInstance().getStorage(PrescriptionPlanVideoAudioBaseActivity.this).get("prescription_crash_courses_"+ CommonUtils.getUserInfo().getId()+"_"+ practiceResult.getUcourseid()+"_"+ practiceResult.getScheduleid());
					//2上次崩溃的数据和本次课程的数据是否是同一个
					if (data != null && practiceResult != null && data.getUcoursesid() == practiceResult.getUcourseid() && data.getScheduleid() == practiceResult.getScheduleid()) {
						Log.e("AAAAAff","----------------------------1111");
						initUi();
						prepareVideoPreview();
						restoreProgress();
						initPlayback();

					} else {
						Log.e("AAAAAff","----------------------------2222");
						// 没有上课数据
						initPlayback();
					}
				}
			}

			// In landscape whichever of the info panel or the bottom toggle is showing is hidden
			// together with the header; portrait shows them again.
			@Override
			public void onLandscape() {
				((dialogDismissed)?actionInfoLayout:bottomToggleLayout).setVisibility(View.GONE);
				headerLayout.setVisibility(View.GONE);
				infoPanelVisible = true;
			}

			@Override
			public void attachAdditionVideo(IjkVideoView videoView) {
				// Only the first picture-in-picture view offered is kept.
				if (secondVideoView == null) {
					secondVideoView = videoView;
				}
			}

			@Override
			public void onPortrait() {
				((dialogDismissed)?actionInfoLayout:bottomToggleLayout).setVisibility(View.VISIBLE);
				headerLayout.setVisibility(View.VISIBLE);
				infoPanelVisible = false;
			}

			@Override
			public void onRestFinished() {
				proceedNext();
			}

			@Override
			public void onCountdownWarning() {
				// 播放声音
				playWarningSound(VoicePrompts.getRest10SecVoice(), new PlayerCallback() {
					@Override
					public void onCompletion(MediaPlayer player) {
					}
				});
			}

			@Override
			public void onCountdownFinal() {
				playWarningSound(VoicePrompts.getRestEnd(), new PlayerCallback() {
					@Override
					public void onCompletion(MediaPlayer player) {
					}
				});
			}

			@Override
			public void onActionShown() {
				playWarningSound(VoicePrompts.getRestStart(), new PlayerCallback() {
					@Override
					public void onCompletion(MediaPlayer player) {
					}
				});
			}
		});
		currentActionFragment.setPracticing(isPracticing());
		currentActionFragment.setFragmentListener(fragmentListener);
		fragments.add(currentActionFragment);

		courseContentFragment = new CourseContentFragment();
		courseContentFragment.setFragmentListener(fragmentListener);
		fragments.add(courseContentFragment);

		viewPager.setAdapter(new PlanPagerAdapter(getSupportFragmentManager()));
		showPage(0);
	}


	/**
	 * 获取示范视频的本地路径.
	 */
	public String getDemoVideoPath(int actionId) {
		// Warm-up and relax actions take their demo name from practiceResult, main actions from
		// demoActionMap. The name is made path-safe and placed under the video directory, and
		// missing data gives an empty string.
		String videoName = "";
		if (practiceController.isInHead()||practiceController.isInFoot()){
			if (practiceResult == null) {
				return "";
			}
			videoName = practiceResult.getDemoVideoPath(actionId);
		}else {
			if (demoActionMap == null||demoActionMap.get(actionId)==null) {
				return "";
			}
			videoName = demoActionMap.get(actionId).getDemoVideoPath();
		}

		if(videoName==null){
			return "";
		}
		return StoragePathUtils.getVideoDir(PrescriptionPlanVideoAudioBaseActivity.this) + UriPathUtils.toSafePath(videoName);
	}

    @Override
    protected void initData() {
        // Builds the session: reads the stored course parts, merges warm-up modules in front of
        // the main course and relax modules behind it, applies the strategy overrides, creates the
        // controller, heart-rate monitor and sensors, writes the crash cache and checks for an
        // unfinished session. It returns early when the stored course is missing or has no
        // modules.
        if (nameToIndexMap == null) {
            nameToIndexMap = new HashMap<>();
            nameToIndexMap.put("morning", 0);
            nameToIndexMap.put("forenoon", 1);
            nameToIndexMap.put("noon", 2);
            nameToIndexMap.put("afternoon", 3);
            nameToIndexMap.put("evening", 4);
            nameToIndexMap.put("relax_end", 5);
            nameToIndexMap.put("practice_done", 6);
            nameToIndexMap.put("only_power", 7);
            nameToIndexMap.put("only_aerobic", 8);
            nameToIndexMap.put("ready?", 9);
            nameToIndexMap.put("follow_me_to_start", 10);
            nameToIndexMap.put("lets_relax", 11);
            nameToIndexMap.put("breath_to_relax", 12);
            nameToIndexMap.put("good_job", 13);
            nameToIndexMap.put("ready_end", 14);
        }
        StorageManager.getInstance().getStorage().put("isPlan", true);
        StorageManager.getInstance().getStorage().put("action_borg_score", null);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                PrescriptionVideoAudioShowActivity.class.getName());
        wakeLock.acquire();
        if (StorageManager.getInstance() == null) {
            StorageManager.getInstance();
        }
        // Read before any sound plays, so playSoundList resolves relative paths the same way for
        // the whole session.
        isAssetsCopied = StorageManager.getInstance().getStorage().getBoolean("assets_copy_to_sd");
        audioPath = StorageManager.getInstance().getStorage().getString("intent_uprescriptionschedulestr");
        isPlanActive = false;
        planDetail = getIntent().getParcelableExtra("intent_practice_plan_detail");
        if (planDetail != null) {
            planDetail.buildActionVideoDemoHashMap();
        }
        schemeInfoList = (List<PrescriptionSchemeInfo>) StorageManager.getInstance().getStorage().get("store_scheme_info");

        if (schemeInfoList != null && schemeInfoList.size() > 0) {
            if (actionLevelMap == null) {
                actionLevelMap = new HashMap<>();
            }
            for (PrescriptionSchemeInfo info : schemeInfoList) {
                actionLevelMap.put(info.getActionid(), info.getPracticeLevelstr());
            }
        }
        unprescriptionId = getIntent().getIntExtra("intent_uprescriptionid", -11);
        NewPracticeResult storedResult = (NewPracticeResult) StorageManager.getInstance().getStorage().get("intent_practice_result");
        practiceResult = storedResult == null ? null : new NewPracticeResult(storedResult);
        // Without stored course data a toast is shown, finishOtherActivities is called with the
        // main activity's name, and setup stops.
        if (practiceResult == null) {
            showTextToast("\u83b7\u53d6\u6570\u636e\u5931\u8d25", 1, null);
            finishOtherActivities(MainFragmentActivity.class.getName());
            return;
        }

        isNormalPrescription = getIntent().getBooleanExtra("intent_normal_prescription", false);
        warmupResults = (ArrayList<NewPracticeResult>) StorageManager.getInstance().getStorage().get("intent_prescription_warmup");
        relaxResults = (ArrayList<NewPracticeResult>) StorageManager.getInstance().getStorage().get("intent_prescription_relax");
        sportsClassList = (ArrayList<SportsClassificationInfos>) StorageManager.getInstance().getStorage().get("sports_classification_infos");
        heartRateRules = (ArrayList<PrescriptionMovementInfo>) StorageManager.getInstance().getStorage().get("intent_prescription_heartrate_rules");


        List<PracticeLevel> allLevels = new ArrayList<>();
        NewPracticeResult tempModule;
        // headCount and footStart mark where the main and relax parts begin in the merged list.
        // Example: 3 warm-up and 10 main modules give headCount 3 and footStart 13, so relax
        // modules start at index 13. footStart stays 0 when there is no warm-up or no main module.
        int headCount = 0;
        int footStart = 0;
        if (warmupResults != null && warmupResults.size() > 0
                && (tempModule = warmupResults.get(0)) != null) {
            // \u6dfb\u52a0\u8bfe\u7a0b\u7684\u6570\u636e
            List<ScheduleModule> modules = tempModule.getScheduleModules();
            if (modules != null && modules.size() > 0) {
                headCount = modules.size();
                List<ScheduleModule> module = practiceResult.getScheduleModules();

                if (module != null && module.size() > 0) {
                    footStart = headCount + module.size();
                }

                // Warm-up lists are inserted at the front, so the merged order is warm-up, main,
                // relax.
                practiceResult.getScheduleModules().addAll(0, modules);
            }
            // \u52a8\u4f5c
            List<ActionLevel> actionLevels = tempModule.getActionLevels();
            if (actionLevels != null && actionLevels.size() > 0) {
                practiceResult.getActionLevels().addAll(0, actionLevels);
            }
            // \u97f3\u9891
            List<VoiceLibrary> voiceLibrarys = tempModule.getVoiceLibrarys();
            if (voiceLibrarys != null && voiceLibrarys.size() > 0) {
                practiceResult.getVoiceLibrarys().addAll(0, voiceLibrarys);
            }
            List<PracticeLevel> movement = tempModule.getPracticeLevels();
            if (movement != null && movement.size() > 0) {
                // allLevels gathers only the warm-up and relax levels; they go to the service and
                // to the crash cache.
                allLevels.addAll(movement);
                practiceResult.getPracticeLevels().addAll(0, movement);
            }
            List<StrategyActionClasses> aClasses = tempModule.getStrategyActionClasses();
            if (aClasses != null && aClasses.size() > 0) {
                practiceResult.getStrategyActionClasses().addAll(0, aClasses);
            }
            List<DemoActionInfo> demoInfos = tempModule.getActionInfos();
            if (demoInfos != null && demoInfos.size() > 0) {
                if (practiceResult.getActionInfos() == null) {
                    practiceResult.setActionInfos(demoInfos);
                } else {
                    practiceResult.getActionInfos().addAll(demoInfos);
                }
            }
        }
        // \u5c06newPractice 1:1的方式合并到一个课程
        if (relaxResults != null && relaxResults.size() > 0) {
            tempModule = relaxResults.get(0);
            if (tempModule != null) {
                // \u6dfb\u52a0\u8bfe\u7a0b\u7684\u6570\u636e
                List<ScheduleModule> modules = tempModule.getScheduleModules();
                if (modules != null && modules.size() > 0) {
                    practiceResult.getScheduleModules().addAll(modules);
                }
                // \u52a8\u4f5c
                List<ActionLevel> actionLevels = tempModule.getActionLevels();
                if (actionLevels != null && actionLevels.size() > 0) {
                    practiceResult.getActionLevels().addAll(actionLevels);
                }
                // \u97f3\u9891
                List<VoiceLibrary> voiceLibrarys = tempModule.getVoiceLibrarys();
                if (voiceLibrarys != null && voiceLibrarys.size() > 0) {
                    practiceResult.getVoiceLibrarys().addAll(voiceLibrarys);
                }
                List<PracticeLevel> movement = tempModule.getPracticeLevels();
                if (movement != null && movement.size() > 0) {
                    allLevels.addAll(movement);
                    practiceResult.getPracticeLevels().addAll(movement);
                }
                List<StrategyActionClasses> aClasses = tempModule.getStrategyActionClasses();
                if (aClasses != null && aClasses.size() > 0) {
                    practiceResult.getStrategyActionClasses().addAll(aClasses);
                }
                List<DemoActionInfo> demoInfos = tempModule.getActionInfos();
                if (demoInfos != null && demoInfos.size() > 0) {
                    if (practiceResult.getActionInfos() == null) {
                        practiceResult.setActionInfos(demoInfos);
                    } else {
                        practiceResult.getActionInfos().addAll(demoInfos);
                    }
                }
            } else {
                // A null first relax result sets footStart back to 0.
                footStart = 0;
            }
        }
        if (demoActionMap == null) {
            demoActionMap = new HashMap<>();

            // Each action info also becomes a plan action, so planDetail must be non-null here.
            for (DemoActionInfo action : practiceResult.getActionInfos()) {
                demoActionMap.put(action.getActionid(), action);
                // \u751f\u6210\u8ba1\u5212\u8bbe\u7f6e
                NewAction playAction = new NewAction();
                playAction.setCoverImage(action.getCoverImage());
                playAction.setActionid(action.getActionid());
                playAction.setTitle(action.getTitle());
                planDetail.getActions().add(playAction);
            }
        }
        if (practiceResult != null) {
            practiceResult.buildDemoVideoPathHashMap();
        }

        // Each strategy class overrides the frequency, intensity and weight of the first action
        // level with the same action id, and the rest time of the first subsection type 3 module
        // of that action.
        if (practiceResult.getStrategyActionClasses() != null && practiceResult.getStrategyActionClasses().size() > 0) {
            int actionid = 0;
            for (StrategyActionClasses action : practiceResult.getStrategyActionClasses()) {
                actionid = action.getActionid();
                // \u52a8\u4f5c
                for (ActionLevel level : practiceResult.getActionLevels()) {
                    if (level.getActionid() == actionid) {
                        level.setFrequency(action.getFrequency());
                        level.setIntensity(action.getIntensity());
                        level.setWeight(action.getWeight());
                        break;
                    }
                }

                for (ScheduleModule scheduleModule : practiceResult.getScheduleModules()) {
                    if (scheduleModule.getSubsectionType() == 3) {
                        if (scheduleModule.getActionid() == actionid) {
                            scheduleModule.setTimeRest(action.getTimeRest());
                            break;
                        }
                    }
                }
            }
        }
        practiceResult.setSportsClassificationInfos(sportsClassList);
        actionData = practiceResult.convert();
        BorgPracticeService.initPracticeWithPlan(practiceResult, planDetail, allLevels);

        // A course with no schedule modules, warm-up and relax included, is released and the
        // activity finishes; nothing below runs.
        if (practiceResult == null || practiceResult.getScheduleModules().size() == 0) {
            AppLog.debug(TAG, "\u8bfe\u7a0b practiceResult \u65e0\u6570\u636e\u6216\u8005\u83b7\u53d6\u5931\u8d25");
            releaseAndFinish();
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                computeStartCountdown();
            }
        });
        listener = new ScheduleModulesControl.Listener() {

            @Override
            public void onComplete() {
                showBorgDialog();
            }

        };
        practiceController = new ScheduleModulesControl(this,
                practiceResult.getScheduleModules(),
                practiceResult.getActionLevels(),
                practiceResult.getPracticeLevels(),
                practiceResult.getVoiceLibrarys(),
                listener,
                practiceResult.getStrategyActionClasses(),
                practiceResult.getSportsClassificationInfos());
        practiceController.setModuleState(practiceResult.getMovementType());
        practiceController.setHeadCount(headCount);
        practiceController.setFootStart(footStart);
        practiceController.buildCourseContents();
        // Registered once the controller exists: Android reports the current call state at once on
        // registration, and the listener restarts playback through the controller.
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Service.TELEPHONY_SERVICE);
        callStateListener = new CallStateListener();
        telephonyManager.listen(callStateListener, android.telephony.PhoneStateListener.LISTEN_CALL_STATE);
        heartRateMonitor = new HeartRateMonitor(practiceController, callback);
        if (courseContentFragment != null) {
            courseContentFragment.setDataProvider(practiceController);
        }
        // This branch reads hasStepCounter, which initListeners sets; step samples are collected
        // only when that has already run and found a sensor.
        if (hasStepCounter && practiceController.isSpecialState()) {
            registerStepSensor();
            // \u521d\u59cb\u5316\u6b65\u6570\u8ba1\u7b97
            borgSteps = new ArrayList<>();
            borgStepsHelper = new ActionStatistics(practiceController);
            Handler handler = getHandler();
            if (handler != null) {
                handler.sendEmptyMessageDelayed(140001004, 10000L);
            }
        }
        if (isPrescriptionCourse()) {
            borgHeartRates = new ArrayList<>();
        }
        // \u76d1\u542c
        heartRateMonitor.startWithResult(practiceResult, heartRateRules);
        // \u542f\u52a8
        heartRateManager.registerReceiver();
        heartRateManager.connect();

        savePrescriptionCache(allLevels);
        PrescriptionPracticeCoursesData coursesData = (PrescriptionPracticeCoursesData) StorageManager.getInstance().getStorage(this).get
                ("prescription_crash_courses_"
                        + CommonUtils.getUserInfo().getId()
                        + "_"
                        + practiceResult.getUcourseid() + "_"
                        + practiceResult.getScheduleid());
        // The copy stored under this course's key is checked. It is cleared when the main part was
        // all done or the saved position lies past the main end; for example position 14 with main
        // end 12 is cleared. Otherwise the user is asked whether to continue. With no matching
        // copy only the Bluetooth check runs.
        if (coursesData != null && practiceResult != null &&
                coursesData.getUcoursesid() == practiceResult.getUcourseid() &&
                coursesData.getScheduleid() == practiceResult.getScheduleid()) {
            PrescriptionPracticeCoursesProgress data = (PrescriptionPracticeCoursesProgress) StorageManager.getInstance().getStorage(this).get
                    ("prescription_crash_progress_"
                            + CommonUtils.getUserInfo().getId()
                            + "_"
                            + practiceResult.getUcourseid() + "_"
                            + practiceResult.getScheduleid());
            if (data != null && data.getUserPracticeRecord() != null
                    && (data.getUserPracticeRecord().getIsAllActionMain() == 1
                    || data.getCoursePostion() > data.getPracticeEndPosition())) {
                clearCrashCache();
            } else {
                showUnfinishDialog();
            }
        } else {
            startHeartRateMonitoring();
        }

    }

    public synchronized void setBgmStarted(boolean started) {
        this.bgmStarted = started;
    }

    @Override
    protected void initListeners() {
        // The sensor service is looked up by its name string.
        sensorManager = (SensorManager) getSystemService("sensor");
        // 19: Sensor.TYPE_STEP_COUNTER
        if (sensorManager.getDefaultSensor(19) != null) {
            hasStepCounter = true;
        }
        currentActionFragment.setStepCountEnabled(hasStepCounter);
        currentActionLayout.setOnClickListener(basicHelper);
        courseContentView.setOnClickListener(basicHelper);
        exitIcon.setOnClickListener(basicHelper);
        bottomToggleLayout.setOnClickListener(basicHelper);
        bottomImage.setOnClickListener(basicHelper);
        debugNextLayout.setOnClickListener(basicHelper);
        actionInfoPanel.setOnClickListener(basicHelper);
        pausePlayLayout.setOnClickListener(basicHelper);
        restLayout.setOnClickListener(basicHelper);
        nextLayout.setOnClickListener(basicHelper);
        borgRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == com.obnoro.kangxi.R.id.borg_easy_radio_button) {
                    borgLevel = 11;
                } else if (checkedId == com.obnoro.kangxi.R.id.borg_normal_radio_button) {
                    borgLevel = 15;
                } else if (checkedId == com.obnoro.kangxi.R.id.borg_hard_radio_button) {
                    borgLevel = 19;
                }
                // Picking a level cancels the auto-submit countdown, so the user confirms with the
                // next button.
                resetNextButton();
            }
        });
        nextButton.setOnClickListener(basicHelper);
        backImage.setOnClickListener(basicHelper);
    }

    public synchronized void setSecondVideoPrepared(boolean prepared) {
        this.secondVideoPrepared = prepared;
    }

    public void setActionDone(boolean done) {
        this.actionDone = done;
    }

    public void setTipShown(boolean value) {
        this.isTipShown = value;
    }

    /**
     * Chooses the record route, the wording on dialogs and the result title.
     */
    protected abstract boolean isPractice();

    /**
     * Switches on video playback, keep-screen-on, pause and resume handling and crash resume; when
     * it is true the call listener ignores calls.
     */
    protected abstract boolean isPracticing();

    public synchronized boolean isBeatStarted() {
        return beatStarted;
    }

    public synchronized boolean isVideoEnabled() {
        return videoEnabled;
    }

    public synchronized boolean isCountdownEnabled() {
        return countdownEnabled;
    }

    public synchronized boolean isBgmStarted() {
        return bgmStarted;
    }

    /**
     * Request code 1 is the Bluetooth enable request sent by startHeartRateMonitoring.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // \u84dd\u7259\u8bf7\u6c42
        if (requestCode == 1) {
            // Playback is initialized unless the screen is practicing and the session was
            // also restored.
            if (!(isPracticing() && hasRestored)) {
                initPlayback();
            }
            if (resultCode == RESULT_CANCELED) {
                bleSupported = false;
                return;
            }
            if (resultCode == RESULT_OK) {
                bleSupported = true;
                heartRateManager.reloadState();
                stopHeartRate();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onBackPressed() {// 正式开始退出运动,或者阅读说明点击退出
		if (atlistInfoShow) {// 阅读说明期间不弹框，只关闭全屏说明
			rl_top_info.setVisibility(View.VISIBLE);// 标题栏
			rl_bottom_show.setVisibility(View.VISIBLE);
			atlistInfoShow = false;
			currentActionFragment.hideFullscreen();
			return;
		}

		if (inRelaxationStage) {// 拉伸或者整理阶段，直接退出
			releaseAndFinish();
			return;
		}
		// Media is paused and actionFinished set while a dialog is open. A dismissal without
		// confirming clears actionFinished and toggles the info panel back, unless another dialog
		// is showing.
		resetNextButton();
		actionFinished = true;
		pauseMedia();
		// Screens that do not practice only confirm a plain exit.
		if (!isPractice()) {
			isDismissed = true;
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setCancelable(true);
			builder.setTitle(R.string.video_hint);
			builder.setMessage(getPracticeName(R.string.video_un_complete_msg,isPractice()));
			builder.setPositiveButton(R.string.video_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									isDismissed = false;
									dialog.dismiss();
									releaseAndFinish();
								}
							});
			builder.setNegativeButton(R.string.video_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

			final Dialog dialog = builder.build();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					if (isDismissed) {
						actionFinished = false;
						if (!isShowingDialog) {
							resumeExercise();
						}
					}
				}
			});
			dialog.show();
			return;
		}
		// Before the main part is done, confirming saves the module and runs the finish flow only
		// if the counting voice ever started; otherwise the activity just closes.
		if (!practiceController.isMainDone()) {// 主运动未完成
			Dialog dialog;
			isDismissed = true;
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setCancelable(true);
			builder.setTitle(R.string.video_hint);
			builder.setMessage(getPracticeName(R.string.video_un_complete_msg,isPractice()));
			builder.setPositiveButton(R.string.video_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									isDismissed = false;
									dialog.dismiss();
									if (isCorrectPlayerStarted()) {// 音频开始过，走完整流程，保存
										restartPractice();
									} else {
										releaseAndFinish();
									}
									dismissDialogs();
								}
							});
			builder.setNegativeButton(R.string.video_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			dialog = builder.build();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					if (isDismissed) {
						actionFinished = false;
						if (!isShowingDialog) {
							resumeExercise();
						}
					}
				}
			});
			dialog.show();
			return;
		}

		// After the main part the positive button ends the session through the finish flow and the
		// negative one goes on practicing.
		Dialog dialog;
		isDismissed = true;
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(R.string.video_hint);
		builder.setMessage(getPracticeName(R.string.video_main_complete_msg,isPractice()));
		builder.setPositiveButton(
						getPracticeName(R.string.video_over,isPractice()),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								isDismissed = false;
								isStarted = true;
								dialog.dismiss();
								if (isCorrectPlayerStarted()) {// 音频开始过，走完整流程，保存
									restartPractice();
								} else {
									releaseAndFinish();
								}
								dismissDialogs();
							}
						});
		builder.setNegativeButton(
						getPracticeName(R.string.video_go_on,isPractice()),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		dialog = builder.build();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if (isDismissed) {
					actionFinished = false;

					if (!isShowingDialog) {
						resumeExercise();
					}
				}
			}
		});
		dialog.show();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		// The change is announced only when audio has started and getMainDoneCode() returns 1.
		if (isCorrectPlayerStarted() && practiceController.getMainDoneCode() == 1) {
			helper.notifyPrescriptionChanged();
		}
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		// The keyed crash copy of this session is removed on every normal destroy, so resume data
		// is left only when the activity is not destroyed normally.
		clearCrashCache();
		if (isPracticing()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		super.onDestroy();
		// The stored course inputs are cleared after the parent's onDestroy has run.
		StorageManager.getInstance().getStorage().put("intent_practice_result", null);
		StorageManager.getInstance().getStorage().put("intent_prescription_warmup", null);
		StorageManager.getInstance().getStorage().put("intent_prescription_relax", null);
		StorageManager.getInstance().getStorage().put("action_borg", 0);
        // heartRateManager is dereferenced without a null check, so it must be set before the
        // activity can be destroyed.
        heartRateManager.unregisterReceiver();
        heartRateManager.release();
        if (callStateListener != null) {
            ((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            callStateListener = null;
        }
        if(sensorManager!=null){
            sensorManager.unregisterListener(mySensorEventListener);
        }
		if (mainVideoView != null) {
			mainVideoView.stopPlayback();
			mainVideoView.release(true);
		}

		if (secondVideoView != null) {
			secondVideoView.stopPlayback();
			secondVideoView.release(true);
		}

		if (correctPlayer != null) {
			correctPlayer.release();
		}

		if (beatPlayer != null) {
			beatPlayer.release();
		}
		if (effectPlayer != null) {
			effectPlayer.release();
		}
		if(bgmPlayer != null){
			bgmPlayer.release();
		}
		BorgPracticeService.clearCaches();
		if (coverBitmap != null) {
			coverBitmap.recycle();
			coverBitmap = null;
		}
		if (lastImage != null) {
			lastImage.recycle();
			lastImage = null;
		}
	}

	/**
	 * The volume keys change the music stream with the system panel and a click sound, and are
	 * consumed so the default handling does not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI|AudioManager.FLAG_PLAY_SOUND);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI|AudioManager.FLAG_PLAY_SOUND);
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isPracticing()) {
			onPauseMedia();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Nothing resumes while the required permissions are missing.
		if (!super.checkPermissions(requiredPermissions, true)) {
			return;
		}

		heartRateManager.checkAdapterState();

		if (isPracticing()) {
			resumeAfterPause();
		}

		// After the app was in the background the device is shown as disconnected; the app-wide
		// flag is read here but not cleared.
		appWasBackgrounded = KangxiApplication.appWasBackgrounded;
		if(appWasBackgrounded){
			appWasBackgrounded = false;
			if(currentActionFragment != null){
				currentActionFragment.setHeartDeviceConnected(false);
			}
		}
	}

	/**
	 * Copies the in-memory crash descriptor and progress under keys made of user, course and
	 * schedule ids, the keys that initData and restoreProgress read.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		PrescriptionPracticeCoursesData courses = (PrescriptionPracticeCoursesData) StorageManager
				.getInstance().getStorage().get("prescription_crash_courses");
		PrescriptionPracticeCoursesProgress progress = (PrescriptionPracticeCoursesProgress) StorageManager
				.getInstance().getStorage().get("prescription_crash_progress");
		if (courses != null) {
			StorageManager
					.getInstance()
					.getStorage(this)
					.put("prescription_crash_courses" + "_"
							+ CommonUtils.getUserInfo().getId() + "_"+courses.getUcoursesid()+"_"+courses.getScheduleid(), courses);
			StorageManager
			.getInstance()
			.getStorage(this)
			.put("prescription_crash_progress"
					+ "_" + CommonUtils.getUserInfo().getId() + "_"+courses.getUcoursesid()+"_"+courses.getScheduleid(), progress);
		}
		super.onSaveInstanceState(savedInstanceState);
	}

	public synchronized boolean isStopRequested() {
		return stopRequested;
	}

	/**
	 * Returns actionDone, which setActionDone writes.
	 */
	public synchronized boolean isActionDone() {
		return actionDone;
	}

	public synchronized boolean isVoiceDone() {
		return voiceDone;
	}

	/** 主视频是否已开始播放 */
	private synchronized boolean isMainVideoStarted() {
		return mainVideoStarted;
	}

	/** 主视频是否已准备好 */
	private synchronized void setMainVideoPrepared(boolean prepared) {
		this.mainVideoPrepared = prepared;
	}

	public synchronized boolean isVideoReady() {
		return isVideoReady;
	}

	/** 画中画示范视频是否已开始播放 */
	private synchronized boolean isSecondVideoStarted() {
		return secondVideoStarted;
	}

	private synchronized void setSecondVideoStarted(boolean started) {
		this.secondVideoStarted = started;
	}

	/** 计数语音播完: 主视频播完时由它结束本动作 */
	private synchronized void setVoiceDone(boolean done) {
		this.voiceDone = done;
	}

	/** 提示音播放器是否已准备好 */
	private synchronized void setBeatPrepared(boolean prepared) {
		this.beatPrepared = prepared;
	}

	/** 延迟音是否已开始播放 */
	private synchronized void setDelayStarted(boolean started) {
		this.delayStarted = started;
	}

	public synchronized boolean isCorrectPlayerStarted() {
		return correctPlayerStarted;
	}

	/** 当前时间加上与练习日期的时间偏移量 */
	private Timestamp adjustTimestamp(Timestamp timestamp) {
		if (elapsedTime == 0L) {
			return timestamp;
		}
		return new Timestamp(timestamp.getTime() + elapsedTime);
	}

	/** 开始一次重复的计时, 暂停的时间从 elapsedMillis 里扣除 */
	private long resetPlayStartTime() {
		elapsedMillis = 0L;
		lastMillis = System.currentTimeMillis();
		return lastMillis;
	}

	private void resetSecondTimer() {
		secondMillis = System.currentTimeMillis();
	}

	/**
	 * 暂停所有播放：记下每个播放器的位置(-1 为没在播放)和还在排队的计时消息.
	 */
	private void pauseMedia() {
		// A second call while already paused returns at once, so the saved positions from the
		// first pause are kept.
		if (!mediaPlaying) {
			return;
		}
		AppLog.info(TAG, "pauseMedia");
		mediaPlaying = false;
		pauseTimestamp = System.currentTimeMillis();
		pausedTicks.clear();
		// Only tick codes that are still pending are remembered, so restartMedia arms exactly
		// those again.
		for (int what : new int[]{50001056, 50001064, 50001065}) {
			if (getHandler().hasMessages(what)) {
				pausedTicks.add(what);
			}
		}
		removePendingMessages();
		if (metronome != null) {
			metronome.stop();
		}
		if (practiceController.isTimedStep()) {
			operationImage.setBackgroundResource(R.mipmap.practice_video_start);
			operationText.setText(R.string.practice_video_start);
		}
		if (mainVideoView != null && mainVideoView.isPlaying()) {
			currentIndex = mainVideoView.getCurrentPosition();
			mainVideoView.pause();
		} else {
			currentIndex = -1;
		}
		if (secondVideoView != null && secondVideoView.isPlaying()) {
			endIndex = secondVideoView.getCurrentPosition();
			secondVideoView.pause();
		} else {
			endIndex = -1;
		}
		countPlayerPosition = pausePlayer(correctPlayer);
		beatPlayerPosition = pausePlayer(beatPlayer);
		endPosition = pausePlayer(effectPlayer);
		bgmPosition = pausePlayer(bgmPlayer);
	}

	/**
	 * Pauses a playing player and returns its position, or returns -1 when it was idle so
	 * resumePlayer knows not to seek.
	 */
	private int pausePlayer(MediaPlayer player) {
		if (!player.isPlaying()) {
			return -1;
		}
		player.pause();
		return player.getCurrentPosition();
	}

	/**
	 * 从暂停处继续：有位置的从该位置继续(seek 完成后开始播放)，已准备好而未开始的现在开始，
	 * 计时消息按暂停前剩下的时间重新发出.
	 */
	private void restartMedia() {
		// A second call while already playing returns at once, so positions are not applied twice.
		if (mediaPlaying) {
			return;
		}
		AppLog.info(TAG, "restartMedia");
		mediaPlaying = true;
		if (practiceController.isTimedStep()) {
			operationImage.setBackgroundResource(R.mipmap.practice_video_pause);
			operationText.setText(R.string.practice_video_pause);
		}
		if (isPracticing()) {
			if (currentIndex != -1) {
				mainVideoView.seekTo(currentIndex);
				mainVideoView.start();
			} else if (mainVideoPrepared && !isMainVideoStarted() && !practiceController.isRestModule()) {
				// Without a saved position, a prepared video that never started is started now,
				// except in rest modules.
				setMainVideoStarted(true);
				mainVideoView.start();
			}
			if (secondVideoView != null) {
				if (endIndex != -1) {
					secondVideoView.seekTo(endIndex);
					secondVideoView.start();
				} else if (secondVideoPrepared && !isSecondVideoStarted()) {
					setSecondVideoStarted(true);
					secondVideoView.start();
				}
			}
		}
		resumePlayer(correctPlayer, countPlayerPosition, isCorrectPlayerPrepared() && !correctPlayerStarted);
		resumePlayer(beatPlayer, beatPlayerPosition, beatPrepared && !beatStarted);
		resumePlayer(effectPlayer, endPosition, delayPrepared && !delayStarted);
		resumePlayer(bgmPlayer, bgmPosition, bgmPrepared && !isBgmStarted());
		bgmPosition = -1;

		long now = System.currentTimeMillis();
		for (int what : pausedTicks) {
			// Example: a 5,000 ms repetition paused 3,200 ms after lastMillis, with no earlier
			// pause, resumes with 1,800 ms left; a second tick whose base was 2,300 ms before the
			// pause fires 700 ms after resuming. The paused span is then added to elapsedMillis
			// and secondMillis, so a later pause measures only playing time.
			long delay = what == 50001056
					? practiceController.getRepDurationMs() - (pauseTimestamp - lastMillis - elapsedMillis)
					: 1000L - (pauseTimestamp - secondMillis) % 1000L;
			getHandler().sendEmptyMessageDelayed(what, Math.max(0L, delay));
		}
		pausedTicks.clear();
		elapsedMillis += now - pauseTimestamp;
		secondMillis += now - pauseTimestamp;
	}

	/**
	 * A saved position triggers a seek, and the seek-complete listener set at load time restarts
	 * playback; otherwise a prepared but unstarted player starts now.
	 */
	private void resumePlayer(MediaPlayer player, int position, boolean startPrepared) {
		if (position != -1) {
			player.seekTo(position);
		} else if (startPrepared) {
			player.start();
		}
	}

	/**
	 * 播放提示音, 播完或出错时回调(出错时参数为null)
	 */
	private void playWarningSound(String path, final PlayerCallback callback) {
		// Files under the audio directory are read directly and any other path opens from the
		// assets. Playback starts only while mediaPlaying holds.
		try {
			setBeatPrepared(false);
			setBeatStarted(false);
			beatPlayer.reset();
			if (path.startsWith(StoragePathUtils.getAudioDir(getApplicationContext()))) {
				beatPlayer.setDataSource(path);
			} else {
				AssetFileDescriptor fd = getAssets().openFd(path);
				beatPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			}
			beatPlayer.prepareAsync();
			beatPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					setBeatPrepared(true);
					if (mediaPlaying) {
						setBeatStarted(true);
						beatPlayer.start();
					}
				}
			});
			beatPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (callback != null) {
						callback.onCompletion(mp);
					}
				}
			});
		} catch (Exception e) {
			AppLog.warn(TAG, "playWarningSound", e);
			if (callback != null) {
				callback.onCompletion(null);
			}
		}
	}

	/**
	 * 创建节拍器: 按频率播放节拍音, 播完后回调
	 */
	private void createPrescriptionPlayer(String beat, int frequency, final PlayerCallback callback) {
		// Only one metronome runs at a time; the previous one is stopped before a new one is
		// built.
		if (metronome != null) {
			metronome.stop();
		}
		metronome = new Metronome(this, beat, frequency, new PrescriptionVideoAudioBaseActivity.PlayerListener() {
			@Override
			public void onPlayerReady(MediaPlayer mediaPlayer) {
				callback.onCompletion(mediaPlayer);
			}
		});
	}

	/**
	 * 规划延迟音: 每段从现在起按它的延迟时间播放
	 */
	private void scheduleDelayedSounds(SoundPlayList soundPlayList) {
		// Delays count from this moment in milliseconds. removePendingMessages does not remove
		// these runnables, so stopAllPlayers empties their lists instead.
		if (getHandler() == null || soundPlayList.getSoundDelayPlayLists() == null) {
			return;
		}
		for (final SoundDelayPlayList delay : soundPlayList.getSoundDelayPlayLists()) {
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					playDelaySoundList(delay.getSoundPath());
				}
			}, delay.getPlaybackDelay());
		}
	}

	/**
	 * 没有声音时只靠计时器走完本动作
	 */
	private void startAudioOnlyPlayback() {
		// Arms the same three ticks as a non-video module: repetition, sample and heart-rate.
		elapsedMillis = 0L;
		this.lastMillis = resetPlayStartTime();
		if (getHandler() == null) {
			return;
		}
		getHandler().sendEmptyMessageDelayed(50001056, practiceController.getRepDurationMs());
		getHandler().sendEmptyMessage(50001064);
		currentActionFragment.showTimeValue();
		getHandler().sendEmptyMessageDelayed(50001065, 1000L);
	}

	/**
	 * 更新当前动作界面
	 */
	private void refreshCurrentAction() {
		// Returns until the fragment has been created and the controller exists; the fragment's
		// onFragmentReady callback calls this method too.
		if (currentActionFragment == null || practiceController == null || !currentActionFragment.isCreated()) {
			return;
		}
		currentActionFragment.setPracticeSession(practiceController);
		// 用户设置过的动作显示说明, 视频课显示画中画
		if (BorgPracticeService.userActions != null && BorgPracticeService.userActions.get(practiceController.getCurrentActionId()) != null) {
			currentActionFragment.setModes(true, false);
		} else {
			currentActionFragment.setModes(false, practiceController.isVideoType());
		}
		currentActionFragment.setIntensity(practiceController.getTimerValue());
		currentActionFragment.setCalories(BorgPracticeService.totalLosefat);
		if (!isPracticing()) {
			currentActionFragment.setVideoPath(getDemoVideoPath(practiceController.getCurrentActionId()));
		}
		for (NewAction action : planDetail.getActions()) {
			if (action.getActionid() == practiceController.getCurrentActionId()) {
				currentActionFragment.setCoverUrl(action.getCoverImage());
				break;
			}
		}
		if (!practiceController.isRestModule()) {
			currentActionFragment.sendTickMessage();
		}
		if (courseContentFragment != null) {
			courseContentFragment.refreshContentList();
		}
	}

	/** 动作信息面板的动画没在进行时才切换 */
	private boolean canResumeCourse() {
		return animatorSet == null || !animatorSet.isRunning();
	}

	/** 动作信息面板从屏幕下方滑入 */
	private void showPanelAnimation() {
		dialogDismissed = true;
		bottomToggleLayout.setVisibility(View.GONE);
		animatorSet = new AnimatorSet();
		// The panel moves from below the screen to its layout top over 300 ms.
		animatorSet.play(ObjectAnimator.ofFloat(actionInfoPanel, "y", screenHeight, actionInfoPanel.getTop()));
		animatorSet.setDuration(300);
		animatorSet.start();
	}

	/** 动作信息面板滑出到屏幕下方 */
	private void hidePanelAnimation() {
		dialogDismissed = false;
		animatorSet = new AnimatorSet();
		animatorSet.play(ObjectAnimator.ofFloat(actionInfoPanel, "y", actionInfoPanel.getY(), screenHeight));
		animatorSet.setDuration(300);
		animatorSet.start();
		bottomToggleLayout.setVisibility(View.VISIBLE);
	}

	/***********************注册步数*********************/
	private void registerStepSensor() {
		if (!hasStepCounter) {
			return;
		}
		if (mySensorEventListener == null) {
			mySensorEventListener = new SensorEventListener() {
				@Override
				public void onSensorChanged(SensorEvent event) {
					// 计步传感器给出的是开机以来的总步数, 第一次的读数作为本次练习的起点
					if (stepBase < 0) {
						stepBase = event.values[0];
					}
					// Example: a first reading of 12,000 and a later one of 12,045 give 45 steps.
					elapsedSeconds = (int) (event.values[0] - stepBase);
					recordActionSteps(elapsedSeconds);
					// 每次注册只取一次读数, 140001004 每10秒重新注册
					sensorManager.unregisterListener(this);
				}

				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			};
		}
		sensorManager.registerListener(mySensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), SensorManager.SENSOR_DELAY_FASTEST);
	}

	/**
	 * 休息时的Borg评分: 默认15, 倒数结束自动提交
	 */
	private void showBorgDialog() {
		if (!isSpecialMovementType()) {
			playWarningSound(VoicePrompts.getHintChoiceBorgVoice(), null);
		}
		// 先选中默认项: 选项变化会取消倒数
		borgRadioGroup.check(R.id.borg_normal_radio_button);
		borgLevel = 15;
		borgLayout.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.VISIBLE);
		// 问过Borg的动作倒数10秒, 否则3秒
		borgCountdown = practiceController.isBorgAsked() ? 10 : 3;
		nextButton.setText(getString(R.string.action_borg_next) + "(" + borgCountdown + ")");
		borgCountdownActive = true;
		getHandler().removeMessages(50001052);
		getHandler().sendEmptyMessageDelayed(50001052, 1000L);
	}

	/**
	 * 记下本组的Borg分数(BorgPracticeService按组计算动作的Borg分), 再提交处方日志
	 */
	private void resetExerciseState() {
		ScheduleModule module = practiceController.getPreviousActionModule();
		if (module != null) {
			Map<Integer, int[]> scores = (Map<Integer, int[]>) StorageManager.getInstance().getStorage().get("action_borg_score");
			if (scores == null) {
				scores = new HashMap<>();
			}
			int[] old = scores.get(module.getActionid());
			// Ratings pile up per action in stored arrays: action 5 holding [15] with a new 19
			// becomes [15, 19]. initData clears the map at the start of each session.
			int[] now = old == null ? new int[1] : java.util.Arrays.copyOf(old, old.length + 1);
			now[now.length - 1] = borgLevel;
			scores.put(module.getActionid(), now);
			StorageManager.getInstance().getStorage().put("action_borg_score", scores);
		}
		if (practiceController.isRestModule()) {
			BorgPracticeService.submitPrescription(videoCallback, practiceController.getMainDoneFlag(false), practiceController.getCurrentActionId());
		}
	}

	/**
	 * 练习结束时的Borg评分, 选中后提交结果并显示评价
	 */
	private void showFinishBorgDialog() {
		if (borgDialog != null && borgDialog.isShowing()) {
			return;
		}
		borgLevel = 15;
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setCancelable(false);
		builder.setContentLayout(R.layout.dialog_prescription_finish_borg);
		borgDialog = builder.build();
		final LinearLayout l1 = (LinearLayout) borgDialog.findViewById(R.id.finish_borg_l1_ll);
		final LinearLayout l2 = (LinearLayout) borgDialog.findViewById(R.id.finish_borg_l2_ll);
		final LinearLayout l3 = (LinearLayout) borgDialog.findViewById(R.id.finish_borg_l3_ll);
		final LinearLayout l4 = (LinearLayout) borgDialog.findViewById(R.id.finish_borg_l4_ll);
		final LinearLayout l5 = (LinearLayout) borgDialog.findViewById(R.id.finish_borg_l5_ll);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 五档依次为 11, 13, 15, 17, 19
				int id = v.getId();
				borgLevel = id == R.id.finish_borg_l1_ll ? 11 : id == R.id.finish_borg_l2_ll ? 13
						: id == R.id.finish_borg_l3_ll ? 15 : id == R.id.finish_borg_l4_ll ? 17 : 19;
				highlightBorgLevel(id, l1, l2, l3, l4, l5);
				borgDialog.dismiss();
				// Prescription courses send the final prescription report and other courses the
				// scored evaluation report; the returned evaluations fill the result screen.
				List<Evaluation> evaluations = isPrescriptionCourse()
						? BorgPracticeService.submitFinalPrescriptionReport(videoCallback, practiceController.getMainDoneCode(), practiceController.getCurrentActionId(), true, isNormalPrescription, borgLevel)
						: BorgPracticeService.submitEvaluationReportWithScore(videoCallback, practiceController.getMainDoneCode(), practiceController.getCurrentActionId(), false, isNormalPrescription, borgLevel);
				showPracticeResult(evaluations);
			}
		};
		l1.setOnClickListener(listener);
		l2.setOnClickListener(listener);
		l3.setOnClickListener(listener);
		l4.setOnClickListener(listener);
		l5.setOnClickListener(listener);
		borgDialog.show();
	}

	/**
	 * Closes the Borg and heart-rate dialogs when they are showing.
	 */
	private void dismissDialogs() {
		if (borgDialog != null && borgDialog.isShowing()) {
			borgDialog.dismiss();
		}
		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
		}
	}

	/** 退出时主运动已开始: 保存当前动作, 走完结束流程 */
	private void restartPractice() {
		stopAllPlayers();
		if (isPrescriptionCourse()) {
			saveModuleState();
		} else {
			saveScheduleModule();
		}
		finishActionFlow();
	}

	/**
	 * Replaces the placeholder in the title with the course name.
	 */
	private String getPracticeName(int baseTitle, boolean practice) {
		// Every # in the string is replaced by the practice, test or healthcare name. The test
		// name is used when the service holds an empty user action list.
		String name;
		if (practice) {
			if (BorgPracticeService.userActions != null && BorgPracticeService.isUserActionsEmpty()) {
				name = getResources().getString(R.string.practice_test_name);
			} else {
				name = getResources().getString(R.string.practice_name);
			}
		} else {
			name = getResources().getString(R.string.healthcare_name);
		}
		return getResources().getString(baseTitle).replaceAll("#", name);
	}

	/**
	 * Applies the same substitution to a view's current text; a null view is ignored.
	 */
	private void applyPracticeName(TextView view, boolean practice) {
		if (view == null) {
			return;
		}
		String name;
		if (practice) {
			if (BorgPracticeService.userActions != null && BorgPracticeService.isUserActionsEmpty()) {
				name = getResources().getString(R.string.practice_test_name);
			} else {
				name = getResources().getString(R.string.practice_name);
			}
		} else {
			name = getResources().getString(R.string.healthcare_name);
		}
		view.setText(view.getText().toString().replaceAll("#", name));
	}

	/**
	 * 记录提交失败: 询问是否重新提交
	 */
	private void showRetryDialog(final UserPracticeRecordRegBody record, boolean networkRetry) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(R.string.hint);
		builder.setMessage(getPracticeName(networkRetry ? R.string.retry_netwrk_msg : R.string.retry_evaluation_msg, isPractice()));
		// Resubmitting goes through the same route as the first attempt.
		builder.setPositiveButton(R.string.retry_again_submit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				videoCallback.submitRecord(record);
				dialog.dismiss();
			}
		});
		builder.build().show();
	}

	/**
	 * 有未完成的练习: 继续上次的进度或从头开始
	 */
	private void showUnfinishDialog() {
		// 由对话框决定从哪里开始, 界面挂上视频时不再自己开始
		hasRestored = true;
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(R.string.hint);
		builder.setMessage(R.string.unfinish);
		// Yes restores the cached position before starting; no drops the cache and starts from the
		// first module.
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				restoreProgress();
				startHeartRateMonitoring();
				initPlayback();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				clearCrashCache();
				startHeartRateMonitoring();
				initPlayback();
			}
		});
		builder.build().show();
	}

	/** 蓝牙没打开时请求打开, 结果在 onActivityResult 里 */
	private void startHeartRateMonitoring() {
		if (HeartRateBleManager.shouldEnableBluetooth(this)) {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
		}
	}

	/**
	 * Example: user 42, course 7 and schedule 3 give _42_7_3.
	 */
	private String crashKey() {
		return "_" + CommonUtils.getUserInfo().getId() + "_" + practiceResult.getUcourseid() + "_" + practiceResult.getScheduleid();
	}

	/** 从上次崩溃时存下的进度继续 */
	private void restoreProgress() {
		PrescriptionPracticeCoursesData data = (PrescriptionPracticeCoursesData) StorageManager.getInstance().getStorage(this).get("prescription_crash_courses" + crashKey());
		PrescriptionPracticeCoursesProgress progress = (PrescriptionPracticeCoursesProgress) StorageManager.getInstance().getStorage(this).get("prescription_crash_progress" + crashKey());
		// Both cached objects must exist; otherwise nothing changes and the session starts from
		// the beginning.
		if (data == null || progress == null) {
			return;
		}
		coursesData = data;
		crashProgress = progress;
		actionData = progress.getCacheDataToServer();
		BorgPracticeService.loadProgress(progress);
		BorgPracticeService.totalLosefat = data.getLosefat();
		BorgPracticeService.warmupLosefat = data.getLosefatWarm();
		BorgPracticeService.prescriptionLosefat = data.getLosefatPractice();
		BorgPracticeService.relaxLosefat = data.getLosefatRelax();
		// The controller jumps to the saved module index, and the objects are published again
		// under the in-memory keys for later saves.
		practiceController.setCurrentIndex(progress.getCoursePostion());
		StorageManager.getInstance().getStorage().put("prescription_crash_courses", coursesData);
		StorageManager.getInstance().getStorage().put("prescription_crash_progress", crashProgress);
	}

	/** 缓存本次处方, 练习中途崩溃后可继续 */
	private void savePrescriptionCache(List<PracticeLevel> levels) {
		coursesData = new PrescriptionPracticeCoursesData();
		crashProgress = new PrescriptionPracticeCoursesProgress();
		// The section starts and the main end index let a later initData tell whether a saved
		// position lies past the main part.
		crashProgress.setPracticeStartIdx(practiceController.getHeadCount());
		crashProgress.setRelaxStartIdx(practiceController.getFootStart());
		crashProgress.setCacheDataToServer(actionData);
		crashProgress.setPracticeEndPosition(practiceController.getMainEndIndex());
		fillCoursesData(levels);
		saveCourseProgress();
		StorageManager.getInstance().getStorage().put("prescription_crash_courses", coursesData);
		StorageManager.getInstance().getStorage().put("prescription_crash_progress", crashProgress);
	}

	/** 记下练到第几个模块 (写盘在 onSaveInstanceState) */
	private void saveCourseProgress() {
		if (crashProgress == null || coursesData == null) {
			return;
		}
		crashProgress.setCoursePostion(practiceController.getCurrentIndex());
		BorgPracticeService.saveProgress(crashProgress);
		coursesData.setLosefat(BorgPracticeService.totalLosefat);
		coursesData.setLosefatWarm(BorgPracticeService.warmupLosefat);
		coursesData.setLosefatPractice(BorgPracticeService.prescriptionLosefat);
		coursesData.setLosefatRelax(BorgPracticeService.relaxLosefat);
		StorageManager.getInstance().getStorage().put("prescription_crash_progress", crashProgress);
	}

	/**
	 * The keys come from the in-memory descriptor, so only the current session's keyed copy is
	 * removed.
	 */
	private void clearCrashCache() {
		PrescriptionPracticeCoursesData data = (PrescriptionPracticeCoursesData) StorageManager.getInstance().getStorage().get("prescription_crash_courses");
		if (data != null) {
			String key = "_" + CommonUtils.getUserInfo().getId() + "_" + data.getUcoursesid() + "_" + data.getScheduleid();
			StorageManager.getInstance().getStorage(this).put("prescription_crash_courses" + key, null);
			StorageManager.getInstance().getStorage(this).put("prescription_crash_progress" + key, null);
		}
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	class CallStateListener extends PhoneStateListener {
		/**
		 * Only screens that do not practice react: ringing or an active call pauses playing media,
		 * and an idle line restarts paused media.
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if (isPracticing()) {
					return;
				}
				// When the call ends, media restarts only if it is not already playing.
				if (mediaPlaying) {
					return;
				}
				restartMedia();
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if (isPracticing()) {
					return;
				}
				if (!mediaPlaying) {
					return;
				}
				pauseMedia();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (isPracticing()) {
					return;
				}
				if (!mediaPlaying) {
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
