/*
 * Runs a guided exercise session in which a ScheduleModulesControl steps through one merged list
 * of modules: warm-up (head), main practice, then relax (foot). For each module the activity
 * drives an action video, a secondary demo video and four MediaPlayers, which play counted voice
 * clips, delayed cues, short beeps and looping background music. initData merges the head and foot
 * data, builds the controller and heart-rate monitor, saves crash-recovery data, and then either
 * offers to resume or checks Bluetooth. startSession plays any opening prompt, loads video and
 * music and posts the timing messages that handleMessage processes. advanceCourse and goToNext
 * save each finished module through BorgPracticeService and move the controller on, with section
 * prompts and a Borg rating dialog in between, until finishPlayback shows the final rating and the
 * result screen; pauseMedia and resumeMedia share saved positions and timer state so everything
 * continues from where it stopped.
 */
package com.obnoro.kangxi.business.ui.courses.prescription;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.app.Service;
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
import com.obnoro.kangxi.business.model.prescription.MovementInfos.PrescriptionMovementInfo;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeInfo;
import com.obnoro.kangxi.business.ui.adapter.PracticeEvaluationAapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.basic.view.MyToast;
import com.obnoro.kangxi.business.ui.basic.view.RoundCornerDialog;
import com.obnoro.kangxi.business.ui.courses.base.NewVideoBaseActivity;
import com.obnoro.kangxi.business.ui.courses.base.action.ActionCounter;
import com.obnoro.kangxi.business.ui.courses.base.action.ActionStatistics;
import com.obnoro.kangxi.business.ui.courses.base.action.HeartRateMonitor;
import com.obnoro.kangxi.business.ui.courses.base.action.PlaylistBuilder;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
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
 * Subclasses only supply isPractice and isPracticing. The handler that delivers handleMessage,
 * getService, the toast helpers and the permission check all come from BasicFragmentActivity.
 */
public abstract class PrescriptionVideoAudioBaseActivity extends BasicFragmentActivity {

    private static final String TAG = PrescriptionVideoAudioBaseActivity.class.getSimpleName();

    private View contentLeft;
private View contentRight;
//动作信息布局
    public TextView mainPointText;
    private ImageView operationImage;
    /**
     * Single debounced click handler that initListeners attaches to the tabs, back buttons, panel
     * toggles, pause/play, next, debug-next and Borg continue views; its switch on the view id
     * picks the action.
     */
    DebouncedClickListener basicHelper;

    /**
     * 运动计划对象
     */
    private NewPracticePlanDetail planDetail;
    /**
     * Position of countPlayer saved by pauseMedia, or -1 when it was not playing; in that case
     * resumeMedia starts the player only if it finished preparing during the pause.
     */
    private int countPosition = -1;

    /**
     * 音效播放器
     */
    private MediaPlayer countPlayer;
    /**
     * 提示音播放器
     */
    private MediaPlayer beepPlayer;
    /**
     * 音效播放器
     */
    private MediaPlayer delaySoundPlayer;

    /**
     * 正在播放的文件的路径和优先级
     */
    private SoundDelayPlayList currentDelayedSound;

    /**
     * 音乐播放器
     */
    private MediaPlayer bgmPlayer;
    /**
     * 播放控制器
     */
    private ScheduleModulesControl practiceController;
    /**
     * Sends finished records to the data services. Non-practice records go to dataHelper, and
     * practice records go to dataStore only outside a prescription course; prescription records
     * and general evaluations both go to dataStore.
     */
    private NewVideoBaseActivity.RecordCallback videoCallback;

    /**
     * 热身动作信息
     */
    private ArrayList<NewPracticeResult> warmupResults;
    /**
     * 放松动作信息
     */
    private ArrayList<NewPracticeResult> relaxResults;
    /**
     * 已展示介绍的动作id
     */
    private int currentCount;
    /**
     * Intro text from the last lookup in showActionIntro, or null when that lookup found none;
     * refreshCurrentAction passes it to the fragment as the action description.
     */
    private String actionIntro;
    private TextView restTimeText;
    private ImageView actionIcon;
    /**
     * Position of delaySoundPlayer saved by pauseMedia, -1 when it was not playing; resumeMedia
     * seeks back to it.
     */
    private int currentIndex = -1;
    private String currentTitle;
    private AnimatorSet animatorSet;

    /**
     * 动作包数据封装
     */
    private NewPracticeActionData actionData;
    /**
     * 音效节拍计时器
     */
    private Metronome practiceTimer;

    /**
     * 存储参数  PrescriptionPracticeCoursesData
     */
    private PrescriptionPracticeCoursesData coursesData;

    /**
     * 课程进度 PrescriptionPracticeCoursesProgress
     */
    private PrescriptionPracticeCoursesProgress courseProgress;

    private TextView[] infoViews = new TextView[2];
    private ImageView[] infoIcon = new ImageView[2];
    /**
     * Read from the stored "assets_copy_to_sd" flag in initData. When it is true, playSoundList
     * prefixes every path with the storage root, so prompts are read from copied files instead of
     * from the APK assets.
     */
    private boolean coverVisible = true;
    /**
     * Start of the current repetition in ms, set by resetPlayStartTime. resumeMedia moves it
     * forward by the length of the pause, so the part of the repetition still to run is the same
     * as before the pause.
     */
    private long startTimestamp = 0L;
    private final int itemCount;

    private CustomViewPage viewPager;
    /**
     * The two pager pages, current action first and course content second; ActionPagerAdapter
     * serves them by index, and the tab arrays rely on the same order.
     */
    private List<Fragment> fragments;

    // demo动作 集合
    private HashMap<Integer, DemoActionInfo> demoActionMap;

    /**
     * 媒体是否在播放: resumeMedia 后为 true, pauseMedia 后为 false
     */
    private boolean mediaPlaying;
    /**
     * Cleared after every module save and on several result messages. cancelAutoBorg stops the
     * automatic Borg countdown only while this is false.
     */
    private boolean audioEnabled;

    private boolean cuePrepared;
    private boolean delayStarted;

    LinearLayout borgLayout;
    LinearLayout pausePlayLayout;
 //BORG Rating
    public TextView borgHintText;
    /**
     * Borg rating stored with each module. It is 15 by default, 11/15/19 from the radio group or
     * the in-session dialog, and 11 to 19 in steps of 2 from the final dialog.
     */
    private int borgLevel;
    /**
     * Both services come from the base class in initPresenter. dataStore receives prescription
     * records and evaluation upload state; dataHelper receives the records of non-practice
     * courses.
     */
    private PracticeLogContract dataStore;
    private PracticeContract dataHelper;

    /**
     * 主视频和附加视频
     */
    private IjkVideoView mainVideoView;
    /**
     * Demo video player that the fragment hands over through attachAdditionVideo; only the first
     * player offered is kept.
     */
    private IjkVideoView secondaryVideoView;
    private boolean playbackStarted;
    private RecyclerView actionRecyclerView;
    private ImageView headBackImage;
    /**
     * First pager page. Timers, heart rate, step count, cover images and both video views are
     * pushed into it from here.
     */
    private CurrentActionFragment currentActionFragment;
    private CourseContentFragment courseContentFragment;
    private RelativeLayout bottomLayout;
//Bottom switch bar
    public ImageView bottomToggleImage;
//Bottom switch bar arrow
    private LinearLayout headRightLayout;
    /**
     * Built in initData from the controller. It receives every parsed heart rate and reports
     * warnings through actionCallback.
     */
    private HeartRateMonitor heartRateMonitor;
    /**
     * Last heart rate parsed from the BLE device, or 0 when the text could not be parsed. It is
     * copied into module records and into the per-second heart-rate samples.
     */
    private int heartRate;
    /**
     * Prepared/started pairs for each player. "Prepared" lets resumeMedia start a clip that
     * finished preparing during a pause; "started" stops both the prepared callback and
     * resumeMedia from starting the same clip twice.
     */
    private boolean countPlayerPrepared;
    private boolean bgmPrepared;
    private boolean isCountingDown;
    private boolean isRestingPhase;
    private boolean isAnimating;
    private boolean countPlayerStarted;
    private boolean timerRunning;
    private boolean actionStarted;
    private boolean soundTrackPrepared;
    private boolean soundReady;
    private boolean delayPrepared;
    private boolean actionFinished;
    private boolean autoBorgMode;

    // 自动倒计数数秒
    private long autoBorgCountdown;
    /**
     * Set by pausePlayback and cleared by resumePlayback. While it is set, refreshUi shows the
     * start icon and showBorgDialog skips its automatic countdown.
     */
    private boolean isCompleted;
    private boolean isAutoPlaying;
    /**
     * True from onBackPressed until its dialog is dismissed. It suppresses the automatic Borg
     * countdown and makes resumePlayback only seek the videos instead of calling resumeMedia.
     */
    private boolean exitDialogShowing;
    private LinearLayout bottomActionLayout;
    /**
     * Working copy of the stored practice result, with warm-up modules prepended and relax modules
     * appended by initData. The controller, the crash data, the heart-rate samples and the storage
     * keys all read it.
     */
    private NewPracticeResult practiceResult;
    /**
     * Holds whichever Borg dialog was built last, the in-session one or the final one; goToNext
     * and playPendingSounds dismiss it before moving on.
     */
    private Dialog borgDialog;
    /**
     * Start of the current module, set in startSession. Shifted by the date offset, it becomes the
     * module's practice date in the saved record.
     */
    private Timestamp startTime;
    /**
     * Per-second heart-rate samples of the current module in a prescription course. Created in
     * initData and replaced by an empty list in goToNext once the module has been saved.
     */
    private List<UserPrescriptionActionBorgHeartRates> heartRateRecords;
//保存心率数据
	private List<UserPrescriptionActionBorgSteps> borgSteps;
    /**
     * Intent extra whose default is -11; isPrescriptionCourse treats any other value as a
     * prescription course.
     */
    private int unprescriptionId;
    /**
     * Maps action id to practice level string, built from the stored scheme infos;
     * saveCompletedModule copies the current action's entry onto actionData.
     */
    private HashMap<Integer, String> actionLevelMap;
    private DemoActionInfo demoActionInfo;
    /**
     * Sound list last started by playPendingSounds. Its priority decides whether a new list may
     * interrupt it, and isPracticeDone checks whether its paths have all been used up.
     */
    private SoundPlayList soundList;
    /**
     * Continue button of the heart-rate dialog; tickCountdown writes the remaining seconds onto
     * it.
     */
    private Button leftButton;
    /**
     * Heart-rate warning dialog. While it is showing, message 50001065 keeps polling even without
     * a connected device, and showHeartRateDialog refuses to open a second one.
     */
    private Dialog dialog;
    private RelativeLayout actionInfoPanel;
    private TextView groupTimeCountdownText;
 //BORG Rating Prompt
    public Button finishButton;
    private TextView operationText;
    /**
     * True while the action info panel is slid up. It decides which bottom panel orientation
     * changes hide, and whether closing a back dialog resumes media.
     */
    private boolean isActionInfoMode = false;
    private int lastBorgLevel = -1;
    /**
     * Main video position saved by pauseMedia, -1 if it was not playing; lastActionIndex below
     * does the same for the demo video.
     */
    private int lastVideoIndex = -1;
    private int lastActionIndex = -1;
    /**
     * Background music position saved by pauseMedia, -1 if it was not playing.
     */
    private int bgmPosition = -1;
    /**
     * Set to false by a confirming button in the back dialog, so the dialog's dismiss listener
     * does not resume media on the way out.
     */
    private boolean isDismissAllowed = true;
    private boolean isBusy = false;
    /**
     * Offset from the local clock to the practice result's date, computed by
     * computePracticeOffset. currentTimestamp and adjustTimestamp add it; 0 leaves times
     * unchanged.
     */
    private long elapsedMillis = 0L;
    private TextView[] labelViews = new TextView[2];
    private ImageView[] iconViews = new ImageView[2];
    private final int tabCount;

    /**
     * 当前步骤索引
     */
    private int currentPage;
    /**
     * Steps counted since the first step-counter reading. computeStepDelta and the
     * BorgPracticeService save calls read it.
     */
    private int pageCount;
    /**
     * Set in initListeners when the device has a step counter; every step-recording path checks
     * it.
     */
    private boolean hasSensor;
    /**
     * Cleared when the device has no BLE support or the user refuses to enable Bluetooth.
     * connectHeartRateIfReady connects only while it is set.
     */
    private boolean heartRateConnected;
    /**
     * Intent extra passed on to BorgPracticeService when evaluations are cached and reports are
     * submitted.
     */
    private boolean normalPrescription;
    /**
     * True while a section or opening voice prompt plays. prepareNextAction ignores the next
     * button meanwhile, and resumePlayback prepares the video again.
     */
    private boolean insertVoicePlaying;

    /**
     * 心率设备
     */
    private HeartRateBleManager heartRateDevice;

    // 累计次数
    private int completedActions;
    /**
     * Step count at the previous computeStepDelta call, so the next call returns only the steps
     * taken since then.
     */
    int pageIndex;
    /**
     * Set by a section prompt's completion callback, or by prepareNextAction, so the next
     * advanceCourse pass skips the prompt; advanceCourse clears it again once it gets past the
     * prompts.
     */
    private boolean sectionPromptDone;
    private Runnable frameLoader;
    /**
     * Set when a video file is missing. When the count list runs out, playCountSoundList then
     * calls goToNext instead of advanceCourse; advanceCourse clears it.
     */
    private boolean isPendingStart;
    /**
     * Seconds left on the heart-rate dialog's continue countdown. tickCountdown lowers it once per
     * poll and closes the dialog when it reaches 0.
     */
    private int pendingIndex;
	private int actionCount;
	private int actionPosition;
	private boolean mainVideoStarted;
	private boolean voicePlaying;
	private int countdownSeconds;
	/**
	 * Set once a main video path has been given to the player. The main and demo video callbacks
	 * start or loop playback only while it is set.
	 */
	private boolean mainVideoLoaded;
	/**
	 * Plan cover shown over the video area until a video starts; hideCover removes it.
	 */
	private ImageView coverImage;
	private ImageView overlayImage;
	private LinearLayout evaluationHeaderLayout;
	private LinearLayout headLeftLayout;
	/**
	 * Set when the result screen appears; from then on the back key exits without a confirmation
	 * dialog.
	 */
	private boolean isMuted;
	private boolean isLocked;
	private boolean isPaused;
	private boolean finished;
	private ImageView bottomActionIcon;
	private TextView bottomActionText;
	private ScheduleModulesControl.Listener practiceListener;
	/**
	 * Heart-rate movement rules read from storage in initData; passed to the monitor and stored
	 * with the crash data.
	 */
	private ArrayList<PrescriptionMovementInfo> heartRateRules;
  //BORG rating container
    public RadioGroup borgRadioGroup;
	private int lastPracticeIndex = -1;
	private boolean finishDialogRequested = false;
	private final int actionTabIndex;
	private final int contentTabIndex;
	/**
	 * Set by startSession. attachVideo restores or starts a session only while it is clear, and
	 * onActivityResult skips startSession in practicing mode once it is set.
	 */
	private boolean crashHandled;

    // 实时播放次数
    private int practiceRound;
	/**
	 * Time at which the per-second timer started. resumeMedia uses it together with
	 * accumulatedMillis to keep the one-second ticks on the same phase after a pause.
	 */
	private long lastUpdateTime;
	/**
	 * Total time spent paused since lastUpdateTime; resumeMedia adds each pause to it.
	 */
	private long accumulatedMillis;
	int pendingCount;
	/**
	 * Set when an opening voice prompt finishes, so the startSession call made from that prompt
	 * skips the opening block; startSession clears it again once past that block.
	 */
	private boolean introDone;
    /**
     * Static flag cleared in initData and set when the result screen appears.
     */
    public static boolean isActionDemoShown;
    private boolean playbackAllowed;
 //Cover image
    public LinearLayout evaluationLayout;
    private ImageView resultImage;
    private ImageView backImage;

    // 是否在自动倒计数
    private boolean autoBorgActive;
    /**
     * Created only when a step counter exists and the controller is in its special state;
     * recordBorgSteps reads its cadence figures from it.
     */
    private ActionStatistics actionStatistics;
    private Button rightButton;
    /**
     * Window alpha of the full-screen heart-rate dialog.
     */
    private static final float DIALOG_ALPHA = 0.9f;
    private int stepNumber;
    int actionIndex;

    private ImageView pauseIcon;
private TextView heartRateText;

    /**
     * Countdown label inside the in-session Borg dialog. It is set to null once a row is clicked,
     * so later countdown ticks no longer write to it.
     */
    private TextView borgCountdownText;

    // 出现borg开始倒计时。
    private int borgCounter;

    private IjkVideoView videoView;

    private LinearLayout restLayout;

    private boolean borgReady;

    /**
     * When true, each heart-rate poll overwrites heartRate with 180 before the checks.
     */
    private boolean isSensorActive;

    private boolean pauseFlag;

    DebouncedClickListener clickListener;
    private int screenWidth;
    /**
     * Screen height in pixels. The action info panel is parked just below it and slid up by its
     * own height.
     */
    private int screenHeight;
    private boolean actionFlag;
    private IjkVideoView mainExoVideoView;
    public ImageView practiceCompleteImg;
    private View currentActionLayout;
private View courseContentLayout;
//课程进度选择 fragment
	private RelativeLayout bottomToggleLayout;
    private boolean playbackFlag;
    private ImageView nextImage;
    private TextView nextText;
    public ScheduleModulesControl.Listener actionListener;
    Button crashButton;
    NewPracticeResult practiceResultData;
    public RelativeLayout titleHeadLayout;
    private RelativeLayout actionInfoLayout;
    public LinearLayout practiceVideoLayout;
    public LinearLayout debugNextLayout;
    public LinearLayout groupInfoLayout;
    private boolean sessionFlag = false;
    private TextView[] tabTexts = new TextView[2];
    private ImageView[] tabIcons = new ImageView[2];
    /**
     * True in landscape while the title and bottom panels are hidden; the back key then brings
     * them back instead of leaving.
     */
    boolean controlsHidden;
    public BasicFragment.ResultListener fragmentListener;
	private boolean practiceStarted;
	private boolean endConfirmed;
	private int currentPosition;
	private ImageView statusImage;
	private LinearLayout tipsLayout;
	private RecyclerView scheduleRecyclerView;
	private LinearLayout actionListLayout;

    /**
     * 传感器
     */
    private SensorManager sensorManager;
	private boolean modulePlaying;
	private boolean bgmStarted;
	private boolean restartPending;
	private boolean demoShowing;
	private ScheduleModulesControl.Listener courseListener;
	/**
	 * Fixed lookup from prompt keys to indexes 0 to 14, filled once in initData.
	 */
	private HashMap<String, Integer> actionIndexMap;
	private List<PrescriptionSchemeInfo> schemeInfos;
//保存全局的 actionId demo映射
	PowerManager.WakeLock wakeLock;
	private TextView timeText;
	private LinearLayout heartRateInfoLayout;
	/**
	 * Built in the constructor and passed to the HeartRateMonitor that initData creates.
	 */
	private HeartRateMonitor.HeartRateCallback actionCallback;

    /**
     * 语音完成标志
     */
    private boolean voiceDone = false;

    /**
     * 完成标志
     */
    private boolean finishedFlag = false;

    private boolean noFrameMode;

    private boolean guideMode;
    /**
     * 是否第一次获取心率设备 true是 false不是
     */
    private boolean isFirstHeartRate;

    /**
     * 当前帧缓存
     */
    private Bitmap currentFrame;

    /**
     * 上一帧缓存
     */
    private Bitmap previousFrame;

    /**
     * onResume checks these through the base class; the static block below fills them.
     */
    static final String[] PERMISSIONS;
    /**
     * The current one-shot step listener. Every registerStepSensor call replaces it, and onDestroy
     * unregisters the last one.
     */
    private SensorEventListener sensorListener;
    /**
     * Registered with TelephonyManager in initData and unregistered in onDestroy.
     */
    private CallStateListener callStateListener;

    static {
        // 扫描心率带(蓝牙4.0)需要定位权限
        PERMISSIONS = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};
    }

    /**
     * 播放器、心率设备和各个回调在这里创建; 心率设备只保存引用, 到 onResume 才检查蓝牙
     */
    public PrescriptionVideoAudioBaseActivity() {
        // The pager always has two pages, action first (index 0) and content second (index 1).
        itemCount = 2;
        tabCount = 2;
        actionTabIndex = 0;
        contentTabIndex = 1;
        // 有心率带时才会收到心率, 直到蓝牙层报告设备不支持
        heartRateConnected = true;
        // The four audio players live as long as the activity. Methods reset and reuse them rather
        // than creating new ones, and onDestroy releases them.
        countPlayer = new MediaPlayer();
        beepPlayer = new MediaPlayer();
        delaySoundPlayer = new MediaPlayer();
        bgmPlayer = new MediaPlayer();
        // Most BLE callbacks are empty. The ones that do something track whether Bluetooth is
        // available, whether the device is connected, and the latest heart rate.
        heartRateDevice = new HeartRateBleManager(this, new HeartRateBleManager.HeartRateListener() {
            @Override
            public void onNoBluetoothFeature() {
                heartRateConnected = false;
                showResToast(R.string.unsupport_ble, 0, null);
            }

            @Override
            public void onBluetoothDisabled() {
            }

            @Override
            public void onBluetoothEnabled() {
                // As soon as Bluetooth comes on, a connection is attempted.
                heartRateConnected = true;
                connectHeartRateIfReady();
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
                if (currentActionFragment != null) {
                    currentActionFragment.setHeartDeviceConnected(true);
                }
            }

            @Override
            public void onGattDisconnected() {
                if (currentActionFragment != null) {
                    currentActionFragment.setHeartDeviceConnected(false);
                }
            }

            @Override
            public void showHeartRate(String params) {
                // The fragment gets the raw text; for example " 96 " is trimmed to 96, and
                // anything unparsable, including null, falls into the catch and gives 0.
                if (currentActionFragment != null) {
                    currentActionFragment.setHeartRate(params);
                }
                // 读不出数值时按 0 处理
                try {
                    heartRate = Integer.parseInt(params.trim());
                } catch (Exception e) {
                    heartRate = 0;
                }
                if (heartRateMonitor != null) {
                    heartRateMonitor.setCurrentHeartRate(heartRate);
                }
            }

            @Override
            public void onBatteryLevel(String level) {
            }
        });
        // Both speed warnings only play the prompt sounds. showMessage also pauses a video action
        // and opens the heart-rate dialog with the given string resource.
        actionCallback = new HeartRateMonitor.HeartRateCallback() {
            @Override
            public void onSpeedWarning() {
                playHeartRatePrompts();
            }

            @Override
            public void onLowSpeedWarning() {
                playHeartRatePrompts();
            }

            @Override
            public void showMessage(int message) {
                // 心率异常: 视频动作先停下, 再提示并弹框
                if (practiceController.isVideoType()) {
                    currentActionFragment.pauseForBackground();
                }
                playHeartRatePrompts();
                showHeartRateDialog(message);
            }
        };
        videoCallback = new NewVideoBaseActivity.RecordCallback() {
            @Override
            public void submitRecord(UserPracticeRecordRegBody record) {
                // Non-practice records go to dataHelper. Practice records are submitted to
                // dataStore only when isPrescriptionCourse is false.
                if (!isPractice()) {
                    dataHelper.savePracticeRecord(record);
                } else if (!isPrescriptionCourse()) {
                    dataStore.submitUserRecord(record);
                }
            }

            @Override
            public void onPrescriptionSaved(PrescriptionRecordRegBody record) {
                dataStore.savePrescriptionRecord(record);
            }

            @Override
            public void onGeneralEvaluation(PrescriptionRecordRegBody record) {
                dataStore.submitGeneralEvaluation(record);
            }

            @Override
            public void onPlanEvaluation(PrescriptionRecordRegBody record) {
            }
        };
        basicHelper = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The next button jumps to the end of the current head or foot section through
                // prepareNextAction; the debug button calls advanceCourse without that jump.
                switch (v.getId()) {
                    case R.id.current_action_layout:
                        selectPage(0);
                        break;
                    case R.id.course_content_layout:
                        selectPage(1);
                        break;
                    case R.id.iv_head_back:
                    case R.id.practice_back_img:
                        onBackPressed();
                        break;
                    case R.id.practice_buttom_toggle_rl:
                    case R.id.practice_buttom_toggle_iv:
                    case R.id.action_info_layout:
                        toggleActionInfo();
                        break;
                    case R.id.video_pause_and_play_layout:
                        // 测试动作的按钮是"完成测试", 其他动作是暂停/继续
                        if (playPhase == 2) {
                            prepareNextAction();
                        } else if (isCompleted) {
                            resumePlayback();
                        } else {
                            pausePlayback();
                        }
                        break;
                    case R.id.video_next_layout:
                        prepareNextAction();
                        break;
                    case R.id.video_singl_next_for_debug_layout:
                        advanceCourse();
                        break;
                    case R.id.go_on_action_button:
                        finishBorgStep();
                        break;
                    default:
                        break;
                }
            }
        };
        // 预先取下一个动作视频的封面, 并回收上上一帧
        frameLoader = new Runnable() {
            @Override
            public void run() {
                ScheduleModule module = practiceController.getNextActionModule();
                // Recycling the older frame first leaves at most two thumbnails in memory: the one
                // that was on screen and the one just fetched.
                if (previousFrame != null) {
                    previousFrame.recycle();
                    previousFrame = null;
                }
                if (module != null) {
                    previousFrame = currentFrame;
                    currentFrame = practiceController.getVideoThumbnail(module.getActionvideopath());
                    if (currentFrame != null) {
                        currentActionFragment.setVideoBitmap(currentFrame);
                        currentActionFragment.setPipBitmap(currentFrame);
                    }
                }
            }
        };
    }


	/**
	 * Serves the fixed fragments list. After every pager transaction it refreshes the tab
	 * highlight, so swipes update the tabs too.
	 */
	class ActionPagerAdapter extends FragmentPagerAdapter {

		public ActionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			updateTabSelection();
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
     * 音效列表播放结束后执行
     */
    interface ActionCallback {

        void onFinished();
    }

    /**
     * Completion callback for beepPlayer and the count chain, called with null after a load
     * failure; startVoiceGuide also hands it to Metronome.
     */
    public interface PlayerListener {
        void onPlayerReady(MediaPlayer mediaPlayer);
    }

    private void onPlaybackIdle() {
    }

    /**
     * 播放音效降低背景音乐的音量
     */
    private void lowerBgmVolume() {
        bgmPlayer.setVolume(0.2f, 0.2f);
    }

    /**
     * Undoes lowerBgmVolume. It is called after every count or delayed clip finishes, after
     * heart-rate prompts, and when playback resumes.
     */
    private void restoreBgmVolume() {
        bgmPlayer.setVolume(1.0f, 1.0f);
    }

    /**
     * Count player volume is lowered while a heart-rate prompt plays and restored when the prompt
     * finishes or playback resumes.
     */
    private void lowerSoundVolume() {
        countPlayer.setVolume(0.2f, 0.2f);
    }

    private void restoreSoundVolume() {
        countPlayer.setVolume(1.0f, 1.0f);
    }

    /**
     * Effect player volume is lowered by heart-rate prompts and by each delayed cue, and restored
     * by the prompt callback and by resumePlayback.
     */
    private void lowerEffectVolume() {
        delaySoundPlayer.setVolume(0.2f, 0.2f);
    }

    private void restoreEffectVolume() {
        delaySoundPlayer.setVolume(1.0f, 1.0f);
    }

    /**
     * Only resumePlayback calls this; the beep player is never lowered here.
     */
    private void restoreVoiceVolume() {
        beepPlayer.setVolume(1.0f, 1.0f);
    }

    /**
     * 支持重试提交
     */
    private void showRetrySubmitDialog(final UserPracticeRecordRegBody record, boolean isNetworkError) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.hint);
        // A network error replaces the default retry message; both texts have # replaced by the
        // course name.
        builder.setMessage(getPracticeName(R.string.retry_evaluation_msg, isPracticing()));
        // 当网络异常时
        if (isNetworkError) {
            builder.setMessage(getPracticeName(R.string.retry_netwrk_msg, isPracticing()));
        }
        builder.setPositiveButton(R.string.retry_again_submit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retrying sends the same record through videoCallback, which picks dataHelper or
                // dataStore again.
                videoCallback.submitRecord(record);
                dialog.dismiss();
            }
        });
        builder.build().show();
    }

    /**
     * 正在播放的音效优先级不低于新音效时不打断
     */
    private synchronized void playDelaySound(SoundDelayPlayList sound) {
        // For example, a playing priority-3 cue blocks a new priority-2 or priority-3 cue, while a
        // priority-4 cue replaces it. If isPlaying throws IllegalStateException, the new cue
        // plays.
        if (currentDelayedSound != null && delaySoundPlayer != null) {
            try {
                if (currentDelayedSound.getPriority() >= sound.getPriority() && delaySoundPlayer.isPlaying()) {
                    return;
                }
            } catch (IllegalStateException e) {
            }
        }
        currentDelayedSound = sound;
        playDelaySoundList(sound.getSoundPath());
    }

    /**
     * 按各自的延迟安排播放音效
     */
    private void scheduleSoundPlayList(SoundPlayList list) {
        if (getHandler() == null) {
            return;
        }
        List<SoundDelayPlayList> delayLists = list.getSoundDelayPlayLists();
        if (delayLists != null) {
            if (delayLists.size() == 0) {
                return;
            }
            // Each delay list gets its own posted Runnable, so cues fire independently at their
            // own offsets. They are Runnables, not numbered messages, so clearPendingMessages
            // leaves them in place; stopAllMedia empties their paths instead.
            for (final SoundDelayPlayList item : delayLists) {
                getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        playDelaySound(item);
                    }
                }, item.getPlaybackDelay());
            }
        }
    }

    /**
     * Plays one clip on beepPlayer and reports completion to listener. Paths under the audio
     * directory are read as files, any other path as an asset. It starts as soon as it is prepared
     * without checking mediaPlaying, so beeps also play during a pause.
     */
    private void playBeepSound(String path, final PlayerListener listener) {
        try {
            setBeepPrepared(false);
            setBeepStarted(false);
            beepPlayer.reset();
            if (path.startsWith(StoragePathUtils.getAudioDir(getApplicationContext()))) {
                beepPlayer.setDataSource(path);
            } else {
                AssetFileDescriptor afd = getAssets().openFd(path);
                beepPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
            }
            beepPlayer.prepareAsync();
            beepPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    setBeepPrepared(true);
                    if (!isBeepStarted()) {
                        setBeepStarted(true);
                        beepPlayer.start();
                    }
                }
            });
            beepPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onPlayerReady(mp);
                    }
                }
            });
        } catch (Exception e) {
            AppLog.warn(TAG, "playNotPlayingSound", e);
            // On any failure the listener gets null, so callers that continue from the completion
            // callback still continue.
            if (listener != null) {
                listener.onPlayerReady(null);
            }
        }
    }

    /**
     * 保存课程数据和进度，供异常退出后恢复
     */
    private void saveCrashData(List<PracticeLevel> levels) {
        coursesData = new PrescriptionPracticeCoursesData();
        courseProgress = new PrescriptionPracticeCoursesProgress();
        // The practice start, relax start and practice end indexes mark section borders; initData
        // compares the saved position with the practice end to decide whether a saved course is
        // already finished.
        courseProgress.setPracticeStartIdx(practiceController.getPracticeStartIdx());
        courseProgress.setRelaxStartIdx(practiceController.getRelaxStartIdx());
        courseProgress.setCacheDataToServer(actionData);
        courseProgress.setPracticeEndPosition(practiceController.getPracticeEndPosition());
        fillCoursesData(levels);
        saveCourseProgress();
        // These keys have no suffix and hold only the current session. onSaveInstanceState copies
        // them to keys carrying the user, course and schedule ids, which is what initData looks
        // up.
        StorageManager.getInstance().getStorage().put("prescription_crash_courses", coursesData);
        StorageManager.getInstance().getStorage().put("prescription_crash_progress", courseProgress);
    }

    /**
     * Loads the controller's background music into bgmPlayer. A missing sound or an empty path
     * leaves the player reset and silent. Looping works by seeking to 0 on completion and starting
     * again from the seek callback.
     */
    private void playBgm() {
        setBgmPrepared(false);
        setBgmStarted(false);
        bgmPlayer.reset();
        Log.e("BGM", "------------------1111");
        if (practiceController.getBgmSound() == null) {
            return;
        }
        String path = practiceController.getBgmSound().getPath();
        Log.e("BGM", "------------------2222==" + path);
        if (path.length() == 0) {
            return;
        }
        Log.e("BGM", "------------------3333");
        try {
            if (path.startsWith(StoragePathUtils.getAudioDir(getApplicationContext()))) {
                Log.e("BGM", "------------------444");
                bgmPlayer.setDataSource(path);
            } else {
                Log.e("BGM", "------------------55555");
                AssetFileDescriptor afd = getAssets().openFd(path);
                bgmPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
            }

            bgmPlayer.prepareAsync();

            Log.e("BGM", "------------------ddddd");

            bgmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.e("BGM", "------------------66666");
                    setBgmPrepared(true);
                    // Playback starts only while mediaPlaying is set; otherwise the player is
                    // marked ready but left silent. The started flag prevents a second start.
                    if (mediaPlaying && !isBgmStarted()) {
                        Log.e("BGM", "------------------777777");
                        setBgmStarted(true);
                        mp.start();
                    }
                }
            });
            Log.e("BGM", "------------------bbbb");
            bgmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.e("BGM", "------------------888888");
                    // 循环播放
                    if (mediaPlaying) {
                        mp.seekTo(0);
                    }
                }
            });
            Log.e("BGM", "------------------aaaa");
            // 完成SeekTo时触发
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
     * 依次播放音效列表，全部播完后回调
     */
    private void playSoundList(final List<String> paths, final ActionCallback callback) {
        // An empty or null list calls the callback at once. This ends the recursion: every
        // completion removes the first path and calls back in.
        if (paths == null || paths.size() == 0) {
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }
        String path;
        // With copied assets, for example "insertVoice/7.mp3" becomes the storage root plus that
        // path; otherwise the path is opened from the assets.
        if (coverVisible) {
            path = StoragePathUtils.getStorageRoot(getApplicationContext()) + paths.get(0);
        } else {
            path = paths.get(0);
        }

        android.util.Log.e("path", path);
        android.util.Log.e("xxxxxxxxxxxxxxxx", new File(path).exists() + "============");

        try {
            setCountPlayerPrepared(false);
            setCountPlayerStarted(false);
            countPlayer.reset();
            if (path.startsWith(StoragePathUtils.getStorageRoot(getApplicationContext()))) {
                android.util.Log.e("XXXXXXXXXXXXX", "-------------------666666");
                countPlayer.setDataSource(path);
            } else {
                android.util.Log.e("XXXXXXXXXXXXX", "-------------------777777");
                AssetFileDescriptor afd = getAssets().openFd(path);
                countPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
            }
            countPlayer.prepareAsync();
            android.util.Log.e("XXXXXXXXXXXXX", "-------------------22222");
            countPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    AppLog.debug(TAG, "playSoundList onPrepared");
                    setCountPlayerPrepared(true);
                    android.util.Log.e("XXXXXXXXXXXXX", "-------------------88888");
                    // If mediaPlaying is false the clip waits in the prepared state; resumeMedia
                    // starts it later because countPlayerPrepared is set.
                    if (mediaPlaying && !isCountPlayerStarted()) {
                        setCountPlayerStarted(true);
                        AppLog.debug(TAG, "playSoundList start");
                        countPlayer.start();
                    }
                }
            });
            android.util.Log.e("XXXXXXXXXXXXX", "-------------------33333");
            countPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    android.util.Log.e("XXXXXXXXXXXXX", "-------------------99999");
                    AppLog.debug(TAG, "playSoundList onCompletion");
                    // The list is consumed in place. Every caller here builds a fresh ArrayList
                    // for it.
                    paths.remove(0);
                    playSoundList(paths, callback);
                }
            });
            android.util.Log.e("XXXXXXXXXXXXX", "-------------------44444");
            // 当调用了seekTo（），调用此方法
            countPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    android.util.Log.e("XXXXXXXXXXXXX", "-------------------aaaaa");
                    mp.start();
                }
            });
        } catch (Exception e) {
            android.util.Log.e("XXXXXXXXXXXXX", "-------------------555555");
            AppLog.warn(TAG, "playSoundList", e);
            // A clip that fails to load is skipped, so a missing prompt does not stall the
            // sequence or its callback.
            paths.remove(0);
            playSoundList(paths, callback);
        }
    }

    /**
     * 播放计数音效列表，"beat:" 开头的项交给节拍器播放
     */
    private void playCountSoundList(final List<String> paths,
                                    final PlayerListener listener, final int beats) {
        setCountPlayerPrepared(false);
        setCountPlayerStarted(false);
        if (paths == null || paths.size() == 0) {
            // With the list exhausted, only a video-type action moves on, either to the next item or
            // to ending playback. Counted actions are moved on by their repetition timer.
            if (isPracticing() && practiceController.isVideoType()) {
                if (isPendingStart) {
                    goToNext();
                } else {
                    advanceCourse();
                }
            }
            return;
        }
        final String path = paths.get(0);
        // An entry such as "beat:x.mp3" hands "x.mp3" and the beat count to a new Metronome; when
        // it completes, the entry is removed and the list continues.
        if (path.startsWith("beat:")) {
            countPlayer.reset();
            startVoiceGuide(new String(path.substring(5)), beats, new PlayerListener() {

                @Override
                public void onPlayerReady(MediaPlayer mp) {
                    if (paths != null && paths.size() > 0) {
                        paths.remove(0);
                    }
                    playCountSoundList(paths, listener, beats);
                }
            });
        } else {
            try {
                countPlayer.reset();
                // Paths under the audio directory or the storage root are read as files, anything
                // else as an asset.
                if (path.startsWith(StoragePathUtils.getAudioDir(getApplicationContext()))
                        || path.startsWith(StoragePathUtils.getStorageRoot(getApplicationContext()))) {
                    // In a video-type action, a local entry that is not an .mp3 is removed from
                    // the list; if that empties the list, the course advances at once.
                    if (!StringUtils.isEmpty(path) && !path.endsWith(".mp3") && practiceController.isVideoType()) {
                        paths.remove(0);
                        if (paths.size() == 0) {
                            android.util.Log.e("AAAA", "===================7777");
                            advanceCourse();
                            return;
                        }
                    }
                    // 文件不存在或路径为空时跳过
                    if (!(new File(path).exists()) || StringUtils.isEmpty(path)) {
                        paths.remove(0);
                        playCountSoundList(paths, listener, beats);
                        return;
                    }
                    countPlayer.setDataSource(path);
                } else {
                    AssetFileDescriptor afd = getAssets().openFd(path);
                    countPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                            afd.getLength());
                }
                countPlayer.prepareAsync();
                countPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        setCountPlayerPrepared(true);
                        if (mediaPlaying && !isCountPlayerStarted()) {
                            setCountPlayerStarted(true);
                            // Music is lowered while a count clip plays and restored in the
                            // completion callback below.
                            lowerBgmVolume();
                            countPlayer.start();
                        }
                    }
                });
                countPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Advance to the next clip in repeat mode while entries remain, or
                        // whenever the action is not voice-guided. Otherwise the voice-guided action
                        // has finished, and the flow either moves to the next action or ends.
                        if ((practiceController.isRepeatMode() && paths != null && paths.size() > 0) ||
                                !practiceController.hasVoicePlayback()) {
                            if (paths != null && paths.size() > 0) {
                                paths.remove(0);
                            }
                            // For example, in repeat mode with ["a","b"]: when "a" completes it is
                            // removed and "b" plays; when "b" completes the list is empty and the
                            // course advances.
                            if (practiceController.isRepeatMode() && paths.size() == 0) {
                                android.util.Log.e("AAAA", "===================8888");
                                advanceCourse();
                            } else {
                                playCountSoundList(paths, listener, beats);
                            }
                        } else {
                            // Voice-guided completion calls goToNext on every module except the
                            // last; on the last one it advances only when no action is pending.
                            if (isPracticing()) {
                                if (!practiceController.isLastModule()) {
                                    goToNext();
                                } else if (!practiceController.hasPendingAction()) {
                                    android.util.Log.e("AAAA", "===================9999");
                                    advanceCourse();
                                }
                            } else {
                                android.util.Log.e("AAAA", "===================1010101010");
                                advanceCourse();
                            }
                        }
                        restoreBgmVolume();
                    }
                });
                // 当调用了seekTo（），调用此方法
                countPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        mp.start();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.warn(TAG, "playCountSoundList", e);
                // An unreadable entry is dropped and the next one is tried.
                paths.remove(0);
                playCountSoundList(paths, listener, beats);
            }
        }
    }

    /**
     * 将文字中的 # 替换为应用名称
     *
     * @param view
     * @param isTextOut
     */
    private void setTitleWithAppName(final TextView view, boolean isTextOut) {
        if (view == null) return;
        if (isTextOut) {
            // Uses the same naming rule as getPracticeName: the test name when user actions exist
            // but are empty, the practice name otherwise, and the healthcare name when isTextOut
            // is false.
            if (BorgPracticeService.userActions != null && BorgPracticeService.isUserActionsEmpty()) {
                view.setText(new String(view.getText().toString().replaceAll("#", getResources().getString(R.string.practice_test_name))));
            } else {
                view.setText(new String(view.getText().toString().replaceAll("#", getResources().getString(R.string.practice_name))));
            }
        } else {
            view.setText(new String(view.getText().toString().replaceAll("#", getResources().getString(R.string.healthcare_name))));
        }
    }


    /**
     * 显示当前动作的介绍
     */
    private boolean showActionIntro(final TextView tv) {
        if (currentCount == practiceController.getCurrentActionId()) {
            // actionIntro is cleared and set again only when a lookup runs, so it may be null for a
            // repeated id after a missing intro.
            return !StringUtils.isEmpty(actionIntro);
        }
        // Returns true only when a non-empty intro was found and written into tv. currentCount
        // records the id either way, so the same action is not searched twice.
        actionIntro = null;
        // 热身动作
        if (practiceController.isInHead()) {
            // Head and foot intros come from the first warm-up or relax result only; the loop
            // stops at the first matching id even when its intro is empty.
            if (warmupResults != null && warmupResults.size() > 0) {
                for (DemoActionInfo item : warmupResults.get(0).getActionInfos()) {
                    if (practiceController.getCurrentActionId() == item.getActionid()) {
                        actionIntro = item.getIntro();
                        if (!StringUtils.isEmpty(actionIntro)) {
                            tv.setText(actionIntro);
                            currentCount = practiceController.getCurrentActionId();
                            return true;
                        }
                        break;
                    }
                }
            }
        } else if (practiceController.isInFoot()) {
            // 放松动作
            if (relaxResults != null && relaxResults.size() > 0) {
                for (DemoActionInfo item : relaxResults.get(0).getActionInfos()) {
                    if (practiceController.getCurrentActionId() == item.getActionid()) {
                        actionIntro = item.getIntro();
                        if (!StringUtils.isEmpty(actionIntro)) {
                            tv.setText(actionIntro);
                            currentCount = practiceController.getCurrentActionId();
                            return true;
                        }
                        break;
                    }
                }
            }
        } else {
            // Main-section actions are looked up in demoActionMap, which initData filled from
            // every action info, head and foot included.
            DemoActionInfo demoActionInfo = demoActionMap.get(practiceController.getCurrentActionId());
            if (demoActionInfo != null) {
                actionIntro = demoActionInfo.getIntro();
                if (!StringUtils.isEmpty(actionIntro)) {
                    tv.setText(actionIntro);
                    currentCount = practiceController.getCurrentActionId();
                    return true;
                }
            }
        }
        currentCount = practiceController.getCurrentActionId();
        return false;
    }

    /**
     * 开启音效节拍
     */
    private void startVoiceGuide(String path, int beats, PlayerListener listener) {
        practiceTimer = new Metronome(this,
                path, beats, listener);
    }

    /**
     * 高亮选中的Borg选项
     */
    private void highlightBorgDialogChoice(int viewId, LinearLayout easyLl, LinearLayout normalLl, LinearLayout hardLl) {
        if (viewId == R.id.dialog_practice_borg_easy_ll) {
            easyLl.setBackgroundColor(0xffd8d8d8);
            normalLl.setBackgroundColor(0x00ffffff);
            hardLl.setBackgroundColor(0x00ffffff);
        } else if (viewId == R.id.dialog_practice_borg_normal_ll) {
            easyLl.setBackgroundColor(0x00ffffff);
            normalLl.setBackgroundColor(0xffd8d8d8);
            hardLl.setBackgroundColor(0x00ffffff);
        } else if (viewId == R.id.dialog_practice_borg_hard_ll) {
            easyLl.setBackgroundColor(0x00ffffff);
            normalLl.setBackgroundColor(0x00ffffff);
            hardLl.setBackgroundColor(0xffd8d8d8);
        }
    }

    /**
     * Same colour scheme for the five rows of the final dialog; an id outside the five rows leaves
     * the colours as they are.
     */
    private void highlightBorgFinishChoice(int viewId, LinearLayout l1, LinearLayout l2, LinearLayout l3, LinearLayout l4, LinearLayout l5) {
        switch (viewId) {
            case R.id.finish_borg_l1_ll:
                l1.setBackgroundColor(0xffd8d8d8);
                l2.setBackgroundColor(0x00ffffff);
                l3.setBackgroundColor(0x00ffffff);
                l4.setBackgroundColor(0x00ffffff);
                l5.setBackgroundColor(0x00ffffff);
                break;
            case R.id.finish_borg_l2_ll:
                l1.setBackgroundColor(0x00ffffff);
                l2.setBackgroundColor(0xffd8d8d8);
                l3.setBackgroundColor(0x00ffffff);
                l4.setBackgroundColor(0x00ffffff);
                l5.setBackgroundColor(0x00ffffff);

                break;
            case R.id.finish_borg_l3_ll:
                l1.setBackgroundColor(0x00ffffff);
                l2.setBackgroundColor(0x00ffffff);
                l3.setBackgroundColor(0xffd8d8d8);
                l4.setBackgroundColor(0x00ffffff);
                l5.setBackgroundColor(0x00ffffff);

                break;
            case R.id.finish_borg_l4_ll:
                l1.setBackgroundColor(0x00ffffff);
                l2.setBackgroundColor(0x00ffffff);
                l3.setBackgroundColor(0x00ffffff);
                l4.setBackgroundColor(0xffd8d8d8);
                l5.setBackgroundColor(0x00ffffff);

                break;
            case R.id.finish_borg_l5_ll:
                l1.setBackgroundColor(0x00ffffff);
                l2.setBackgroundColor(0x00ffffff);
                l3.setBackgroundColor(0x00ffffff);
                l4.setBackgroundColor(0x00ffffff);
                l5.setBackgroundColor(0xffd8d8d8);
                break;
        }
    }

    /**
     * Plays the sound list for the current repeat of the module. When a video-type module has no
     * lists at all, the course moves straight on (or the voice is marked done) instead of waiting
     * for audio that will never come.
     */
    private void playPendingSounds() {
        PlaylistBuilder frame = practiceController.getAudioPlayer();
        if (frame == null) { return;}
        HashMap<Integer, SoundPlayList> soundPlayLists = frame.getPlayLists();
        if ((soundPlayLists==null || soundPlayLists.size()==0) && practiceController.isVideoType()) {
            if (isPracticing() && practiceController.isVideoType()) {
                setVoiceDone(true); return;
            }
            Log.e("AAAA", "===================112121212112");
            advanceCourse();
            return;
        }
        if(soundPlayLists!=null  && soundPlayLists.size() > 0 ){
            // Lists are keyed by the controller's repeat index, so each repetition plays its own
            // list.
            SoundPlayList soundPlayList = soundPlayLists.get(practiceController.getRepeatIndex());
            // A new list with higher priority stops the count and delay players first. One with
            // equal or lower priority is skipped while the count player is busy.
            if(soundList !=null && soundPlayList!=null) {
                if (soundList.getPriority() < soundPlayList.getPriority()) {
                    countPlayer.stop();
                    countPlayer.reset();
                    delaySoundPlayer.stop();
                    delaySoundPlayer.reset();
                } else if (soundList.getPriority() >= soundPlayList.getPriority()) {
                    if (countPlayer.isPlaying()) {
                        soundPlayLists.remove(soundPlayList);
                        return;
                    }
                }
            }
            // When there is no list for this repetition and the map is empty or the action has no
            // target count, any Borg dialog is closed and the course moves on.
            if (soundPlayList == null) {
                if (soundPlayLists.size() == 0 || !practiceController.hasTargetCount()) {
                    if (borgDialog != null) {
                        borgDialog.dismiss();
                    }
                    advanceCourse(); return;
                }
            }
            soundList = soundPlayList;
            if (soundPlayList != null && soundPlayList.getSoundPath() != null) {
                // The main path list goes to the count player and its delay lists are scheduled at
                // the same moment.
                playCountSoundList(soundPlayList.getSoundPath(), null, soundPlayList.beatFrequency);
                scheduleSoundPlayList(soundPlayList);
            }
        }
    }

    /**
     * Runs after every pager transaction through finishUpdate, so the tab highlight follows swipes
     * as well as taps. tabTexts and tabIcons hold two entries, so the pager must have at most
     * two pages.
     */
    private void updateTabSelection() {
        int currentItem = viewPager.getCurrentItem();
        if(currentItem == currentPage) {
            return;
        }
        // The selected tab gets coloured text and an underline image; the previous tab goes back
        // to black with no underline.
        tabTexts[currentItem].setTextColor(getResources().getColor(R.color.practice_video_text_color));
        tabIcons[currentItem].setImageResource(R.mipmap.bottom_line);
        if(currentPage>-1) {
            tabTexts[currentPage].setTextColor(getResources().getColor(R.color.black));
            tabIcons[currentPage].setImageDrawable(null);
        }
        currentPage = viewPager.getCurrentItem();
    }

    private void placeholder() {

    }

    /**
     * Closes the heart-rate dialog. When the controller has its ids and the monitor reports
     * warm-up complete, it also pauses the fragment and jumps ahead through prepareNextAction.
     * Resetting pendingIndex stops the countdown.
     */
    private void dismissCountdownDialog() {
        pendingIndex = 0;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (!practiceController.isMissingIds() && heartRateMonitor.isWarmupComplete()) {
                currentActionFragment.pauseForBackground();
                prepareNextAction();
            }
        }
    }

    /**
     * End button of the heart-rate dialog: closes it and goes through onBackPressed, so the usual
     * exit confirmation still applies.
     */
    private void cancelAndExit() {
        pendingIndex = 0;
        if (dialog != null) {
            dialog.dismiss();
        }
        onBackPressed();
    }

    /**
     * Called on each heart-rate poll. For example, pendingIndex 3 shows "(3)", then "(2)" and
     * "(1)", and the poll after it reaches 0 closes the dialog. If the button is missing, the
     * count stops without closing anything.
     */
    private void tickCountdown() {
        if (pendingIndex > 0) {
            if (leftButton == null) { return; }
            leftButton.setText(getString(R.string.bt_go_on) + "(" + pendingIndex + ")");
            pendingIndex--;
        } else {
            dismissCountdownDialog();
        }
    }

    /**
     * Connects only while Bluetooth is known to be usable.
     */
    private void connectHeartRateIfReady() {
        if (heartRateConnected) {
            heartRateDevice.connect();
        }
    }

    /**
     * Removes the timing messages and stops every player before finish().
     */
    private void exitActivity() {
        clearPendingMessages();
        stopAllMedia();
        finish();
    }

    private synchronized boolean checkAnimating() {
        return isAnimating;
    }

    private synchronized boolean isDelayPrepared() {
        return delayPrepared;
    }

    /**
     * Stops the automatic Borg countdown and drops the countdown suffix from the button; it acts
     * only while audioEnabled is false and the countdown is active.
     */
    private void cancelAutoBorg() {
        if(!audioEnabled) {
            if(autoBorgActive) {
                if (getHandler().hasMessages(50001052)) {
                    getHandler().removeMessages(50001052);
                }

                autoBorgActive = false;
                finishButton.setText(R.string.action_borg_next);
            }
        }
    }

    /**
     * User or lifecycle pause. isCompleted records that the pause came from here, which refreshUi,
     * showBorgDialog and the pause button read.
     */
    private void pausePlayback() {
        if (isAutoPlaying) {
            return;
        }
        isCompleted = true;
        cancelAutoBorg();
        if (mainVideoView != null) {
            AppLog.debug(TAG, "onPause pauseMedia");
            pauseMedia();
        }
        currentActionFragment.pauseForBackground();
    }

    private void resumePlayback() {
        if (isAutoPlaying) {
            return;
        }
        isCompleted = false;
        if (mainVideoView != null) {
            AppLog.debug(TAG, "onResume restartMedia");
            // All four volumes are restored first, since a heart-rate prompt or a cue may have
            // left them lowered.
            restoreVoiceVolume();
            restoreEffectVolume();
            restoreSoundVolume();
            restoreBgmVolume();
            // While the exit dialog is up, only the video positions are restored; that dialog's
            // dismiss listener calls resumeMedia later.
            if (isAutoPlaying || exitDialogShowing) {
                if (lastVideoIndex != -1) {
                    mainVideoView.seekTo(lastVideoIndex);
                }
                if (isPracticing() && lastActionIndex != -1) {
                    secondaryVideoView.seekTo(lastActionIndex);
                }
            } else {
                resumeMedia();
            }
            // insertVoicePlaying is set while an insert voice interrupts advanceCourse, so the video must
            // be prepared again on return.
            if (insertVoicePlaying) {
                prepareVideo();
            }
        }
        currentActionFragment.resumeFromBackground();
    }

    private boolean isSingleStepMode() {
        return lastBorgLevel == 1;
    }

    /**
     * Movement types "3" and "4" skip the Borg prompt beep in showBorgDialog.
     */
    private boolean isSpecialMovementType() {
        return "3".equals(planDetail.getMovementType()) || "4".equals(planDetail.getMovementType());
    }

    /**
     * -11 is the intent default, so a missing extra means this is not a prescription course.
     */
    private boolean isPrescriptionCourse() {
        Log.e("isPrescriptionCourse",unprescriptionId+"====-11");
        return unprescriptionId != -11;
    }

    // Steps taken since the previous call, when a step sensor is in use
    private int computeStepDelta() {
        if (hasSensor) {
            // For example, pageCount 120 and pageIndex 90 return 30 and move pageIndex to 120, so
            // the next module counts from there.
            int steps = pageCount - pageIndex;
            pageIndex = pageCount;
            return steps;
        }
        return 0;
    }

    /**
     * Fills the current module's entry in actionData for a course that is not a prescription
     * course and hands it to BorgPracticeService.saveMainPractice.
     */
    private void saveModuleRecord() {
        Log.e("ZZZZ","================================111111");
        audioEnabled = false;
        // && binds tighter than ||, so the save runs either for a non-video module at a valid
        // index, or whenever isPractice() returns false.
        if (practiceController.getCurrentIndex() >= 0 && !practiceController.isVideoType() || !isPractice()) {
            practiceController.setRetries(borgLevel);
            // Both duration branches store the elapsed time in whole seconds (65 400 ms gives 65),
            // the steps, and, for prescription courses, the heart rate with its samples.
            if (practiceController.getCurrentModule().getDuration() > 0) {
                actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setPracticeTime(practiceController.getElapsedTime() / 1000);
                if (hasSensor) {
                    actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setSteps(computeStepDelta());
                }
                if (isPrescriptionCourse()) {
                    actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setHeartRate(heartRate);
                    actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setUserPrescriptionActionBorgHeartRates(heartRateRecords);
                }
            } else {
                actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setPracticeTime(practiceController.getElapsedTime() / 1000);
                if (hasSensor) {
                    actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setSteps(computeStepDelta());
                }
                if (isPrescriptionCourse()) {
                    actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setHeartRate(heartRate);
                    actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setUserPrescriptionActionBorgHeartRates(heartRateRecords);
                }
            }
            // A test module without a duration records its intensity as repeat index + 1, for
            // example index 2 gives intensity 3.
            if (practiceController.isTestModule() && practiceController.getCurrentModule().getDuration() <= 0) {
                actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setIntensity(practiceController.getRepeatIndex() + 1);
            }
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setPracticeDate(adjustTimestamp(startTime));
            if (isPrescriptionCourse()) {
                if (BorgPracticeService.userActions != null) {
                    NewUserAction action = BorgPracticeService.userActions.get(practiceController.getCurrentActionId());
                    if (action != null) {
                        // times is the user's completed count plus one, capped at the group count:
                        // times 2 of 3 groups gives 3, and times 3 of 3 also gives 3.
                        actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setTimes(action.getTimes() < action.getGroups() ? action.getTimes() + 1 : action.getGroups());
                    }
                }
            } else {
                actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setTimes(practiceController.getCurrentGroupNumber());
            }
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setBorgAsk(practiceController.getCurrentModule().getBorgAsk());
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setBorgAnswerstr(borgLevel);
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setBorgPractice(practiceController.getCurrentModule().getBorgPractice());
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setEffective(1);
            BorgPracticeService.saveMainPractice(actionData, practiceController.getCurrentIndex(), pageCount);
        }
    }

    /**
     * Save path for prescription courses. A rest module stores heart rate, steps and samples and
     * goes to addRestToBorg. A non-video module at a valid index stores the full record, adds its
     * seconds to the session totals and is filed under warm-up, relax or main practice. A video
     * module is not recorded here.
     */
    private void saveCompletedModule() {
        Log.e("ZZZZ", "================================222222");
        audioEnabled = false;
        if (practiceController.isRestModule()) {
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setHeartRate(heartRate);
            if (hasSensor) {
                actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setSteps(computeStepDelta());
            }
            if (heartRateRecords != null) {
                actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setUserPrescriptionActionBorgHeartRates(heartRateRecords);
            }
            // The Borg end time is stamped with the date offset applied.
            practiceController.setBorgEndTime(currentTimestamp());
            BorgPracticeService.addRestToBorg(actionData, practiceController.getCurrentIndex(), pageCount, practiceController.getBorgRecord());
            BorgPracticeService.cacheEvaluation(this, dataStore, normalPrescription);
            return;
        }
        if (practiceController.getCurrentIndex() >= 0 && !practiceController.isVideoType()) {
            practiceController.setRetries(borgLevel);
            if (practiceController.getCurrentModule().getDuration() > 0) {
                // Practice time here comes from the fragment's running seconds, not from the
                // controller's elapsed time.
                actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setPracticeTime(currentActionFragment.getSeconds());
                if (hasSensor) {
                    actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setSteps(computeStepDelta());
                }
            } else {
                actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setPracticeTime(currentActionFragment.getSeconds());
                if (hasSensor) {
                    actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setSteps(computeStepDelta());
                }
            }
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setHeartRate(heartRate);
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setUserPrescriptionActionBorgHeartRates(heartRateRecords);
            if (borgSteps != null) {
                actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setUserPrescriptionActionBorgStepses(borgSteps);
            }
            if (practiceController.isTestModule() && practiceController.getCurrentModule().getDuration() <= 0) {
                actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setIntensity(practiceController.getRepeatIndex() + 1);
            }
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setPracticeDate(adjustTimestamp(startTime));

            if (BorgPracticeService.userActions != null) {
                NewUserAction action = BorgPracticeService.userActions.get(practiceController.getCurrentActionId());
                if (action != null) {
                    actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setTimes(action.getTimes() < action.getGroups() ? action.getTimes() + 1 : action.getGroups());
                }
            }
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setBorgAsk(practiceController.getCurrentModule().getBorgAsk());
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setBorgAnswerstr(borgLevel);
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setBorgPractice(practiceController.getCurrentModule().getBorgPractice());
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setEffective(1);
            if (actionLevelMap != null && actionLevelMap.size() > 0) {
                actionData.practiceLevelStr = actionLevelMap.get(practiceController.getCurrentActionId());
            }
            // The session totals start as null and accumulate; for example, 40 s followed by 25 s
            // leaves practiceTime at 65.
            BorgPracticeService.practiceTime = BorgPracticeService.practiceTime == null ? new Integer(currentActionFragment.getSeconds()) : BorgPracticeService.practiceTime + currentActionFragment.getSeconds();
            if (practiceController.isInHead()) {
                BorgPracticeService.preparationActivitiesTime = BorgPracticeService.preparationActivitiesTime == null ? new Integer(currentActionFragment.getSeconds()) : (BorgPracticeService.preparationActivitiesTime + currentActionFragment.getSeconds());
                BorgPracticeService.recordWarmupPractice(actionData, practiceController.getCurrentIndex(), pageCount);
            } else if (practiceController.isInFoot()) {
                // The relax heart rate is taken once, at the last module. In the main section, the
                // first positive heart rate becomes the preparation heart rate.
                if (BorgPracticeService.relaxationActivitiesHeartRate == null && practiceController.isLastModule()) {
                    BorgPracticeService.relaxationActivitiesHeartRate = new Integer(heartRate);
                }
                BorgPracticeService.relaxationActivitiesTime = BorgPracticeService.relaxationActivitiesTime == null ? new Integer(currentActionFragment.getSeconds()) : (BorgPracticeService.relaxationActivitiesTime + currentActionFragment.getSeconds());
                BorgPracticeService.recordRelaxPractice(actionData, practiceController.getCurrentIndex(), pageCount);
            } else {
                if (BorgPracticeService.preparationActivitiesHeartRate == null && heartRate > 0) {
                    BorgPracticeService.preparationActivitiesHeartRate = new Integer(heartRate);
                }
                BorgPracticeService.recordPrescriptionPractice(actionData, practiceController.getCurrentIndex(), pageCount);
            }
            BorgPracticeService.cacheEvaluation(this, dataStore, normalPrescription);
            return;
        }
    }

    /**
     * Ends the session: isBusy is set, the timers stop and the final Borg dialog opens. A
     * prescription course whose main-done code is 1 also tells dataStore that the prescription
     * changed.
     */
    private void finishPlayback() {
        isBusy = true;
        clearPendingMessages();
        showFinishBorgDialog();
        if (isPrescriptionCourse()&& practiceController.getMainDoneCode()==1) {
            dataStore.notifyPrescriptionChanged();
        }
    }

    /**
     * Moves past the current module. In practicing mode it clears the voice, finished, countdown
     * and rest flags and releases the demo player. It may first play a section prompt and
     * re-enter; after that, the last module saves and finishes, and any other module either
     * completes a Borg step or goes to the next module.
     */
    private void advanceCourse() {
        if (isPracticing()) {
            setVoiceDone(false);
            setFinished(false);
            setCountingDown(false);
            setRestingPhase(false);
            if (secondaryVideoView != null) {
                secondaryVideoView.release(true);
                secondaryVideoView.setOnPreparedListener(null);
                secondaryVideoView.setOnCompletionListener(null);
            }

        }

        isPendingStart = false;
        clearPendingMessages();
        // At a section boundary a voice prompt plays first. Its callback sets sectionPromptDone and
        // calls back in, so the second pass skips the prompts and carries on below.
        if (!sectionPromptDone) {
            hideBottomActionLayout();
            stopAllMedia();
            // Which prompt plays depends on the position: end of head, a Borg end point, or end of
            // foot. Only the first match plays, and stopAllMedia has already silenced the action.
            if (practiceController.isLastOfHead()) {
                insertVoicePlaying = true;
                List<String> list = new ArrayList<String>();
                list.add("insertVoice/14.mp3");
                playSoundList(list, new ActionCallback() {
                    @Override
                    public void onFinished() {
                        sectionPromptDone = true;
                        insertVoicePlaying = false;
                        Log.e("AAAA","===================4444");
                        advanceCourse();
                    }
                });
                return;
            }  else if (practiceController.isBorgEndPoint()) {
                insertVoicePlaying = true;
                List<String> list = new ArrayList<String>();
                list.add("insertVoice/13.mp3");
                list.add("insertVoice/11.mp3");
                playSoundList(list, new ActionCallback() {
                    @Override
                    public void onFinished() {
                        sectionPromptDone = true;
                        insertVoicePlaying = false;
                        Log.e("AAAA","===================5555");

                        advanceCourse();
                    }
                });


                return;
            } else if (practiceController.isLastOfFoot()) {
                insertVoicePlaying = true;

                List<String> list = new ArrayList<String>();
                list.add("insertVoice/5.mp3");
                playSoundList(list, new ActionCallback() {
                    @Override
                    public void onFinished() {
                        sectionPromptDone = true;
                        insertVoicePlaying = false;
                        Log.e("AAAA","===================6666");

                        advanceCourse();
                    }
                });


                return;
            }
        }
        // sectionPromptDone is cleared here so the next boundary plays its prompt again.
        sectionPromptDone = false;
        showBottomActionLayout();
        heartRateMonitor.reset();
        if (practiceController.isLastModule()) {
            stopAllMedia();
            if (isPrescriptionCourse()) {
                saveCompletedModule();
            } else {
                saveModuleRecord();
            }
            finishPlayback();
        } else {
            // When tryCompleteBorg returns true nothing moves here; finishBorgStep and message
            // 50001052 are the paths that call goToNext after a Borg rating.
            if (!practiceController.tryCompleteBorg()) {
                Log.e("next::","==============================00-00-00-0--0-");
                goToNext();
                saveCourseProgress();
                practiceController.setBorgStartTime(currentTimestamp());
            }
            currentActionFragment.resetSeconds();
            // The next action's thumbnail is fetched on the following loop pass, after the move.
            getHandler().post(frameLoader);
        }
    }

    /**
     * Empties the path list of every pending delay cue, so their posted Runnables find nothing to
     * play; then it stops both videos and stops and resets all four players.
     */
    private void stopAllMedia() {
        if (soundList != null) {
            List<SoundDelayPlayList> soundDelayPlayLists = soundList.getSoundDelayPlayLists();
            if (soundDelayPlayLists != null && soundDelayPlayLists.size() > 0) {
                for (SoundDelayPlayList soundDelayPlayList : soundDelayPlayLists) {
                    soundDelayPlayList.getSoundPath().clear();
                }
            }
        }
        if (mainVideoView != null) {
            mainVideoView.stopPlayback();
        }
        if (secondaryVideoView != null) {
            secondaryVideoView.stopPlayback();
        }
        bgmPlayer.stop();
        bgmPlayer.reset();
        countPlayer.stop();
        countPlayer.reset();
        beepPlayer.stop();
        beepPlayer.reset();
        delaySoundPlayer.stop();
        delaySoundPlayer.reset();
    }

    /**
     * Saves the finished module, clears the per-module counters and moves the controller one step.
     * If that lands on a final rest module in the foot, the session ends. Otherwise the new module
     * starts and, before a rest, the next action's demo is shown and played.
     */
    private void goToNext() {
        Log.e("gonext","==============================99999");
        stopAllMedia();
        if (borgDialog != null) {
            borgDialog.dismiss();
        }
        if (isPrescriptionCourse()) {
            saveCompletedModule();
        } else {
            saveModuleRecord();
        }
        // The tick counter and, for prescription courses, the heart-rate samples restart for the
        // new module only after the old one has been saved.
        completedActions = 0;
        if (isPrescriptionCourse()) {
            heartRateRecords = new ArrayList<>();
        }
        placeholder();
        practiceController.advanceToNext();
        if (practiceController.isLastModule() && practiceController.isInFoot() && practiceController.isRestModule()) {
            if (isPrescriptionCourse()) {
                saveCompletedModule();
            } else {
                saveModuleRecord();
            }
            finishPlayback();
        } else {
            startSession();
            if (!isPracticing() && practiceController.getCurrentIndex() > 0) {
                currentActionFragment.setVideoPath(getDemoVideoPath(practiceController.getCurrentActionId()));
            }
            // Before a rest module (also one reached from the Borg dialog), the next action's demo is
            // shown so it can be previewed during the rest.
            if (practiceController.isRestModule()) {
                ScheduleModule scheduleModule = practiceController.getNextActionModule();
                if (scheduleModule != null && demoActionMap.size() > 0) {
                    demoActionInfo = demoActionMap.get(scheduleModule.getActionid());
                    if (demoActionInfo != null) {
                        currentActionFragment.showAction(demoActionInfo);
                        currentActionFragment.countdownTick();
                        playVoiceVideo(demoActionInfo.getDemoVideoPath());
                    }
                }
            }
        }
    }

    /**
     * For example, with an offset of -3 600 000 ms, a local time of 10:00 is stamped as 09:00.
     */
    private Timestamp currentTimestamp() {
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        if (elapsedMillis == 0L) {
            return timestamp;
        }
        long adjusted = timestamp.getTime() + elapsedMillis;
        return new Timestamp(adjusted);
    }

    // Offset between the recorded practice date and the local clock
    private void computePracticeOffset() {
        // An empty practice date means no offset, and an unparsable one also falls back to 0.
        if (practiceResult.getPracticeDate().equals("")) {
            elapsedMillis = 0L;
        } else {
            try {
                // For example, a practice date one hour ahead of the local clock gives +3 600 000
                // ms.
                Timestamp practiceTimestamp = Timestamp.valueOf(practiceResult.getPracticeDate());
                elapsedMillis = practiceTimestamp.getTime() - System.currentTimeMillis();
            } catch (Exception error) {
                error.printStackTrace();
                elapsedMillis = 0L;
            }
        }
    }

    private void hideBottomActionLayout() {
        bottomActionLayout.setVisibility(View.GONE);
    }

    private void showBottomActionLayout() {
        bottomActionLayout.setVisibility(View.VISIBLE);
    }

	/**
	 * Starts the current module. On first entry it may play an opening prompt and return; that
	 * prompt's callback sets introDone and calls back in, and the second pass skips the opening.
	 * It then resets per-module state and loads video and music. Finally it either moves on (plan
	 * finished), or plays sounds and posts 50001056 after one repetition, 50001064 each second,
	 * and 50001065 each second for heart-rate checks.
	 */
	private void startSession() {
		Log.e("IIIIIIIII", "=================1111211");
		refreshUi();
		final Timestamp timestamp;
		if (!introDone) {
			Log.e("OOOOOOO", "===============1111111");
			hideBottomActionLayout();
			prepareVideo();
			stopAllMedia();
			clearPendingMessages();
			// Only the first matching opening branch runs, because each one returns after starting
			// its sound list. insertVoicePlaying stays true until that sound list reports it has finished.
			if (practiceController.isOpening()) {
				insertVoicePlaying = true;

				Log.e("HHHHHHH",
						"==============================================================================================================isOpening");
				List<String> soundList = new ArrayList<>();
				// The hour comes from the offset-adjusted time. For example, hour 10 adds
				// insertVoice/1.mp3 and hour 20 adds insertVoice/4.mp3.
				timestamp = adjustTimestamp(new Timestamp(System.currentTimeMillis()));
				int hours = timestamp.getHours();
				// 按时段选择问候语音
				if (hours < 9) {
					soundList.add("insertVoice/0.mp3");
				} else if (hours < 11) {
					soundList.add("insertVoice/1.mp3");
				} else if (hours < 13) {
					soundList.add("insertVoice/2.mp3");
				} else if (hours < 18) {
					soundList.add("insertVoice/3.mp3");
				} else if (hours < 24) {
					soundList.add("insertVoice/4.mp3");
				}
				soundList.add(practiceController.isRepeatPractice() ? "insertVoice/8.mp3" : "insertVoice/7.mp3");

				playSoundList(soundList, new ActionCallback() {
					@Override
					public void onFinished() {
						Log.e("KKKKKKKKK", "=============1111");
						introDone = true;
						insertVoicePlaying = false;

						startSession();
					}
				});
				return;
			}
			if (practiceController.isWarmupOpening()) {
				Log.e("HHHHHHH",
						"==============================================================================================================isWarmupOpening");
				insertVoicePlaying = true;
				List<String> soundList = new ArrayList<>();
				soundList.add("insertVoice/10.mp3");

				playSoundList(soundList, new ActionCallback() {
					@Override
					public void onFinished() {
						Log.e("KKKKKKKKK", "=============222222");
						introDone = true;
						insertVoicePlaying = false;

						startSession();
					}
				});
				return;
			}
			if (practiceController.isPracticeOpening()) {
				Log.e("HHHHHHH",
						"==============================================================================================================isPracticeOpening");

				insertVoicePlaying = true;
				List<String> soundList = new ArrayList<>();
				soundList.add("insertVoice/9.mp3");

				playSoundList(soundList, new ActionCallback() {
					@Override
					public void onFinished() {
						Log.e("KKKKKKKKK", "=============33333");
						introDone = true;
						insertVoicePlaying = false;

						startSession();
					}
				});
				return;
			}
			if (practiceController.isRelaxOpening()) {
				Log.e("HHHHHHH",
						"==============================================================================================================isRelaxOpening");
				insertVoicePlaying = true;
				List<String> soundList = new ArrayList<>();
				soundList.add("insertVoice/12.mp3");

				playSoundList(soundList, new ActionCallback() {
					@Override
					public void onFinished() {
						Log.e("KKKKKKKKK", "=============44444");
						introDone = true;
						insertVoicePlaying = false;

						startSession();
					}
				});
				return;
			}
		} else {
			Log.e("OOOOOOO", "===============2222");
			refreshUi();
		}
		Log.e("IIIIIIIII", "=================222222222");
		// Cleared so the next module plays its own opening prompt if it has one.
		introDone = false;
		showBottomActionLayout();
		refreshCurrentAction();
		Log.e("IIIIIIIII", "=================333333333333");
		if (getHandler() != null) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (practiceController.isPracticeComplete()) {
						BorgPracticeService.submitPrescriptionReport(videoCallback, practiceController.getMainDoneCode(),
								practiceController.getCurrentActionId(), normalPrescription);
					}
				}
			});
		}
		Log.e("IIIIIIIII", "=================444444");
		// Every new module sets crashHandled, resets the Borg level to 15 and restamps startTime.
		crashHandled = true;
		borgLevel = 15;
		startTime = new Timestamp(System.currentTimeMillis());
		setFinished(false);
		setVoiceDone(false);
		setupMainVideo();
		playBgm();
		Log.e("InitMain", "---------------------------1111");
		// A step without voice prompts either stays on the paused screen with the voice marked
		// done, or moves the course on. It never builds the course view in that case.
		if (practiceController.isPlanFinished()) {
			Log.e("InitMain", "---------------------------22222");
			if (isPracticing()) {
				if (practiceController.isPaused()) {
					Log.e("InitMain", "---------------------------33333");
					setVoiceDone(true);
					if (practiceController.isPracticeComplete()) {
						if (getHandler() == null) {
							return;
						}
						getHandler().sendEmptyMessageDelayed(50001065, 1000L);
					}
					return;
				}
			}
			Log.e("InitMain", "---------------------------4444");
			Log.e("AAAA", "===================33333");
			advanceCourse();
			return;
		}
		Log.e("InitMain", "---------------------------555");
		playPendingSounds();
		Log.e("InitMain", "---------------------------666");
		// An unpaused module resets the pause accounting and starts all three timing messages. A
		// paused one clears them and restarts only what its step kind needs: the repetition timer
		// and tick for a timed step, and the heart-rate poll for a schedule or a completed
		// practice.
		if (!practiceController.isPaused()) {
			Log.e("InitMain", "---------------------------77777");
			accumulatedMillis = 0L;
			lastUpdateTime = resetPlayStartTime();
			if (getHandler() == null) {
				return;
			}
			Log.e("InitMain", "---------------------------bbbbb");
			getHandler().sendEmptyMessageDelayed(50001056,
					practiceController.getRepDurationMs());
			getHandler().sendEmptyMessage(50001064);
			currentActionFragment.startActionTimer();
			getHandler().sendEmptyMessageDelayed(50001065, 1000L);
			// The round counter starts at 1 only on the first loop of a loop-mode module.
			if ((practiceController.isLoopMode()) && (practiceController.isFirstLoop())) {
				Log.e("InitMain", "---------------------------aaaaa");
				practiceRound = 1;
				currentActionFragment.setPracticeRound(practiceRound);
			}

		} else {
			Log.e("InitMain", "---------------------------8888");
			clearPendingMessages();
			if ((practiceController.isTimedStep())) {
				Log.e("InitMain", "---------------------------99999");
				accumulatedMillis = 0L;
				lastUpdateTime = resetPlayStartTime();
				getHandler().sendEmptyMessageDelayed(50001056,
						practiceController.getRepDurationMs());
				getHandler().sendEmptyMessage(50001064);
				currentActionFragment.startActionTimer();
			}
			if ((practiceController.isSchedule()) ||
					(practiceController.isPracticeComplete())) {
				Log.e("InitMain", "---------------------------10101010");
				if (getHandler() == null) {
					return;
				}
				getHandler().sendEmptyMessageDelayed(50001065, 1000L);
				Log.e("InitMain", "---------------------------1101101101101110");
			}
		}
	}

	/**
	 * Loads the action video into the main view. Playback starts only from onPrepared, and only
	 * when mediaPlaying is set, the video has not started yet, and mainVideoLoaded is set.
	 */
	private void setupMainVideo() {
		if (!isPracticing()) {
			return;
		}

		Log.e("WWWWWWWWWWW", "======================1111");
		// A completed practice only marks the module finished and leaves the video alone.
		if (practiceController.isPracticeComplete()) {
			Log.e("WWWWWWWWWWW", "======================2222");
			setFinished(true);
			return;
		} else {

			Log.e("WWWWWWWWWWW", "======================33333");
			if (practiceController.getVideoInfo() == null) {
				Log.e("WWWWWWWWWWW", "======================44444");
				return;
			}
			String videoPath = practiceController.getVideoInfo().getVideoPath();
			Log.e("WWWWWWWWWWW", "======================55555===" + videoPath);

			if (!StringUtils.isEmpty(videoPath) && (new File(videoPath)).exists()) {
				Log.e("WWWWWWWWWWW", "======================aaaaa");
				// mainVideoLoaded is set and the prepared and started flags reset before the path
				// is set, so a prepare callback left over from an earlier video sees consistent
				// state.
				mainVideoLoaded = true;
				setMainVideoPrepared(false);
				setMainVideoStarted(false);
				Log.e("WWWWWWWWWWW", "======================bbbbbbbbbbbb");
				mainVideoView.setVideoPath(videoPath);
				// On prepare, any demo video still attached is detached and stopped first, so only
				// the main video plays.
				mainVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(IMediaPlayer mp) {
						Log.e("WWWWWWWWWWW", "======================eeeee");
						if (currentActionFragment != null) {
							Log.e("WWWWWWWWWWW", "======================fffff");
							if (!practiceController.isPracticeComplete()) {
								Log.e("WWWWWWWWWWW", "======================gggggg");
								if (secondaryVideoView != null) {
									Log.e("WWWWWWWWWWW", "======================hhhhhh");
									secondaryVideoView.setOnPreparedListener(null);
									secondaryVideoView.setOnCompletionListener(null);
									currentActionFragment.stopSecondaryVideo();
									setSecondaryPrepared(false);
									setSecondaryStarted(false);
								}
							}
						}

						setMainVideoPrepared(true);
						if (mediaPlaying && !isMainVideoStarted() && mainVideoLoaded) {
							setMainVideoStarted(true);
							// The video is muted; the sound comes from the audio players.
							mp.setVolume(0.0F, 0.0F);
							hideCover();
							Log.e("WWWWWWWWWWW", "======================iiiii");
							if (!practiceController.isPracticeComplete()) {
								Log.e("WWWWWWWWWWW", "======================jjjj");
								mainVideoView.start();
							}
							if (!practiceController.isSchedule()) {
								Log.e("WWWWWWWWWWW", "======================kkkk");
								currentActionFragment.startActionCountdown();
							}
						}
					}
				});

				Log.e("WWWWWWWWWWW", "======================ccccccccccc");
				mainVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(IMediaPlayer mp) {
						// At the end of a pass, a finished module advances, a paused step marks
						// itself finished and waits, and otherwise the video loops muted from 0.
						if (mediaPlaying && mainVideoLoaded) {
							Log.e("WWWWWWWWWWW", "======================lllll");
							if (PrescriptionVideoAudioBaseActivity.this.isFinished()) {
								Log.e("WWWWWWWWWWW", "======================mmmmm");
								PrescriptionVideoAudioBaseActivity.this.advanceCourse();
								return;
							}
							Log.e("WWWWWWWWWWW", "======================nnnn");
							if (practiceController.isPaused()) {
								Log.e("WWWWWWWWWWW", "======================ppppp");
								setFinished(true);
								return;
							} else {
								Log.e("WWWWWWWWWWW", "======================ooooooo");
								mp.setVolume(0.0F, 0.0F);
								mp.seekTo(0L);
								mp.start();
								return;
							}
						}
					}
				});
				Log.e("WWWWWWWWWWW", "======================dddddddddddddd");
				mainVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(IMediaPlayer mp, int what, int extra) {
						Log.e("WWWWWWWWWWW", "======================qqqqqq");
						// Returning true marks the error as handled by this listener.
						return true;
					}
				});
			} else {
				Log.e("WWWWWWWWWWW", "======================666666666666");
				// When the video file is missing, the course moves on right away only if the
				// current action has no sound playlist. If it has sounds, the audio is left to
				// carry the action.
				isPendingStart = true;
				showTextToast(getPracticeName(R.string.video_damage, isPractice()), 0, (MyToast.ToastPosition) null);
				AppLog.error(TAG, "视频文件损坏：" + videoPath);
				setFinished(true);
				if (practiceController.isPracticeComplete()) {
					return;
				} else {
					Log.e("WWWWWWWWWWW", "======================77777777777");
					PlaylistBuilder playlistBuilder = practiceController.getAudioPlayer();
					if (playlistBuilder == null) {
						return;
					} else {
						Log.e("WWWWWWWWWWW", "======================888888888888");
						HashMap<Integer, SoundPlayList> map = playlistBuilder.getSoundPlayLists();
						if ((map == null) || (map.size() == 0)) {
							Log.e("AAAA", "===================1515151515");
							advanceCourse();
						} else {
							Log.e("WWWWWWWWWWW", "======================9999999999999");
							SoundPlayList list = map.get(practiceController.getCurrentIndex());
							if ((list != null) && (list.getSoundPath() != null)
									&& (list.getSoundPath().size() != 0)) {
								return;
							} else {
								Log.e("AAAA", "===================1414141414");
								advanceCourse();
							}
						}
					}
				}
			}

		}
	}

	/**
	 * Preview version of setupMainVideo, used during opening prompts and on resume. It resets the
	 * player, loads the same video and starts it on every prepare; it seeks to 0 first when the
	 * start conditions hold.
	 */
	private void prepareVideo() {
		if (!isPracticing()) {
			return;
		}
		if (practiceController.getVideoInfo() == null) {
			AppLog.info(TAG, ">>>>  VideoInfo is null");
			return;
		}
		String videoPath = practiceController.getVideoInfo().getVideoPath();

		if (videoPath.length() == 0) {
			return;
		}

		if (!(new File(videoPath)).exists() || StringUtils.isEmpty(videoPath)) {
			// A missing preview file only sets isPendingStart and shows a toast; it does not
			// advance the course.
			isPendingStart = true;
			showTextToast("预览视频文件损坏", 0, (MyToast.ToastPosition) null);
			AppLog.error(TAG, "预览视频文件损坏：" + videoPath);
			return;
		}

		mainVideoLoaded = true;
		setMainVideoPrepared(false);
		setMainVideoStarted(false);

		mainVideoView.resetPlayer();

		mainVideoView.setVideoPath(videoPath);

		Log.e("cccc", "" + videoPath);


		mainVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(IMediaPlayer mp) {
				Log.e("UUUUUUUUU", "==========================11111111");

				setMainVideoPrepared(true);
				if (mediaPlaying && !isMainVideoStarted() && mainVideoLoaded) {
					Log.e("UUUUUUUUU", "==========================2222");

					setMainVideoStarted(true);
					mp.setVolume(0.0F, 0.0F);
					PrescriptionVideoAudioBaseActivity.this.hideCover();
					mp.seekTo(0L);
				}
				Log.e("UUUUUUUUU", "==========================33333");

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

	private void showVideoPanel() {
		try {
			this.bottomActionLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void clearVideoPanel() {
	}

	/**
	 * Resets all per-action indices to -1 and clears the media-ready flags. mediaPlaying starts out
	 * true only when the session is neither completed nor finished, and every video callback checks
	 * it before playing.
	 */
	private void refreshUi() {
		// Phase 1 makes the pause/play button pause and resume. For steps without play controls,
		// markTestFinished below switches to phase 2, and the button then finishes the test.
		setPlayPhase(1);
		if (!StringUtils.isEmpty(planDetail.getCoverImage()))
			Picasso.with(getApplicationContext()).load(planDetail.getCoverImage()).error(R.mipmap.video_default_image).into(coverImage);

		this.lastVideoIndex = -1;
		this.lastActionIndex = -1;
		this.countPosition = -1;
		this.lastPracticeIndex = -1;
		this.bgmPosition = -1;
		setMainVideoPrepared(false);
		setMainVideoStarted(false);
		setSecondaryPrepared(false);
		setSecondaryStarted(false);
		this.mediaPlaying = !isCompleted && !finished
						   ? true : false;
		if (practiceController.isShowVideoPanel()) {
			showVideoPanel();
		} else {
			clearVideoPanel();
		}
		if (practiceController.hasPlayControls()) {
			if ((isCompleted)
					|| (finished)) {
				AppLog.info(TAG, "onPaused initUI mVideoOperationIv");
				operationImage.setBackgroundResource(R.mipmap.practice_video_start);
				this.operationText.setText(R.string.practice_video_start);
			} else {
				operationImage.setBackgroundResource(R.mipmap.practice_video_pause);
				this.operationText.setText(R.string.practice_video_pause);
			}
		} else {
			operationImage.setBackgroundResource(
					R.mipmap.practice_video_test_finish);

			operationText.setText(R.string.practice_video_finish_test);

			markTestFinished();
		}
		// Refreshes actionIntro for the current action before the fragment reads it.
		showActionIntro(this.mainPointText);


		if (this.courseContentFragment != null) {
			this.courseContentFragment.setPlanDetail(this.planDetail);
		}
		// When user actions are empty, only the current-action page is reachable: the content tab,
		// both head buttons and swiping are all turned off.
		if (BorgPracticeService.isUserActionsEmpty()) {
			courseContentLayout.setVisibility(View.GONE);
			headLeftLayout.setVisibility(View.GONE);
			headRightLayout.setVisibility(View.GONE);
			viewPager.setScanScroll(false);
		} else {
			courseContentLayout.setVisibility(View.VISIBLE);
			headLeftLayout.setVisibility(View.VISIBLE);
			headRightLayout.setVisibility(View.VISIBLE);
			viewPager.setScanScroll(true);
		}
	}

	private void hideCover() {
		// 8 is View.GONE.
		this.coverImage.setVisibility(8);
	}


	/**
	 * Plays a demo clip in the secondary player from the local video directory; an empty uri, a
	 * missing file or a missing player leaves it unplayed. Once prepared it starts muted from 0,
	 * loops while playback is allowed, and half a second later asks the fragment to resync.
	 */
	private void playVoiceVideo(String voiceUri) {
		if (StringUtils.isEmpty(voiceUri)) {
			return;
		}

		String localVideoPath = UriPathUtils.toSafePath(voiceUri);

		String videoPath = StoragePathUtils.getVideoDir(getApplicationContext()) + localVideoPath;
		// The fragment's demo view is reset even when the file then turns out to be missing.
		currentActionFragment.resetSecondaryVideo();

		if (!(new File(videoPath)).exists()) {
			return;
		}

		setSecondaryPrepared(false);
		setSecondaryStarted(false);


		if (secondaryVideoView == null) {
			return;
		}
		secondaryVideoView.setVideoPath(videoPath);
		secondaryVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				setSecondaryPrepared(true);
				if (mediaPlaying && !isSecondaryStarted() && mainVideoLoaded) {
					setSecondaryStarted(true);
					mp.setVolume(0.0F, 0.0F);
					mp.seekTo(0L);
					secondaryVideoView.start();
					getHandler().sendEmptyMessageDelayed(130001031, 500L);
				}
			}
		});
		secondaryVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				if (mediaPlaying && mainVideoLoaded) {
					mp.setVolume(0.0F, 0.0F);
					mp.seekTo(0L);
					mp.start();
				}
			}
		});
		secondaryVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				return true;
			}
		});
	}

	/**
	 * Copies everything needed to rebuild the session after a crash into coursesData; it does
	 * nothing until saveCrashData has created coursesData.
	 */
	private void fillCoursesData(List<PracticeLevel> levels) {
		if (coursesData == null) {
			return;
		}
		coursesData.setDelPracticeLevels(levels);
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
     * 初始化业务逻辑
     */
    @Override
    protected void initPresenter(){
        dataStore = (PracticeLogContract) super.getService(PracticeLogContract.class);
        dataHelper = (PracticeContract) super.getService(PracticeContract.class);
    }


    /**
     * Plays a list of file paths on beepPlayer one after another and calls back at the end;
     * missing or blank entries are skipped. The list is consumed in place.
     */
    private void playSoundTrackList(final List<String> sounds, final ActionCallback callback) {
        if (sounds == null || sounds.size() == 0) {
            if (callback != null) {
                callback.onFinished();
            }
        } else {
            final String soundFile = sounds.get(0);
            if (!new File(soundFile).exists() || StringUtils.isBlank(soundFile)){
                sounds.remove(0);
                playSoundTrackList(sounds, callback);
                return;
            }
            try {
                setSoundTrackPrepared(false);
                setCountPlayerPrepared(false);

                beepPlayer.reset();
                if(soundFile.startsWith( StoragePathUtils.getStorageRoot( getApplicationContext() ) ) ){
                    beepPlayer.setDataSource(soundFile);
                }else {
                    AssetFileDescriptor afd = getAssets().openFd(soundFile);
                    beepPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }
                beepPlayer.prepareAsync();
                beepPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        AppLog.debug(TAG, "playSoundTrack1List onPrepared");
                        setSoundTrackPrepared(true);
                        // Playback starts only if it is still allowed and the count player has not
                        // started; otherwise the prepared clip stays silent, and since it never
                        // completes, the rest of the list is not played.
                        if (mediaPlaying && !isCountPlayerStarted()) {
                            setCountPlayerPrepared(true);
                            AppLog.debug(TAG, "playSoundTrack1List start");
                            beepPlayer.start();
                        }
                    }
                });
                beepPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        AppLog.debug(TAG, "playSoundTrack1List onCompletion");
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
     * 显示结果
     *
     * @param result
     */
    private void showEvaluationResult(List<Evaluation> result) {

        // Clearing mediaPlaying and muting first keeps later prompts from playing over
        // the result screen.
        mediaPlaying = false;
        isMuted = true;
        isActionDemoShown = true;

        String voicePath;

        PlayerListener callback;

        if( !isPractice() ){
            voicePath =  VoicePrompts.getWellDoneHealthcareVoice();
            callback = new PlayerListener() {
                @Override
                public void onPlayerReady(MediaPlayer player) {
                }
            };
            playBeepSound(voicePath, callback);
        }else if (practiceController.isMainDone()) {
            voicePath = BorgPracticeService.isUserActionsEmpty() ? VoicePrompts.getWellDoneTestVoice() : VoicePrompts.getInsertVoice();
            callback = new PlayerListener() {
                @Override
                public void onPlayerReady(MediaPlayer player) {
                }
            };
            playBeepSound(voicePath, callback);
        }
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) practiceCompleteImg.getLayoutParams();
        setTitleWithAppName( (TextView) evaluationLayout.findViewById(R.id.result_title) , isPractice() );
        setTitleWithAppName( (TextView) evaluationHeaderLayout.findViewById(R.id.tv_action_type) , isPractice() );
        final TextView toReturnTv = (TextView) findViewById(R.id.to_turn_tv);

        if (result != null && result.size() > 0) {
            imageParams.setMargins(imageParams.leftMargin, getResources().getDimensionPixelSize(R.dimen.practice_complete_img_margin_top), imageParams.rightMargin, imageParams.bottomMargin);
            PracticeEvaluationAapter adapter = new PracticeEvaluationAapter(getApplicationContext());

            List<Evaluation> list = new ArrayList<Evaluation>();

            Map<Integer, Evaluation> map = new HashMap<Integer, Evaluation>();
            for (Evaluation evaluation : result) {
                map.put(evaluation.getActionid(), evaluation);
            }

            Evaluation head = null, foot = null;
            // For example, head actions with 60 s/10 times and 40 s/8 times become one head row of
            // 100 s and 18 times; the first head evaluation object itself is changed, and it is
            // renamed only once a second head action is merged.
            for ( Map.Entry<Integer, CourseContentInfo> entry : practiceController.getCourseContents().entrySet() ) {
                CourseContentInfo planCondition = entry.getValue();
                int actionId = entry.getKey();
                if (map != null && map.size() > 0 && planCondition != null && planCondition.isShowInEvaluation ) {
                    if (planCondition.isHead && head == null) {
                        head = map.get(actionId);
                    } else if (planCondition.isHead && head != null) {
                        Evaluation evaluation = map.get(actionId);
                        head.setActionName(getString(R.string.evaluation_head));
                        if (evaluation != null) {
                            head.setPracticeTime(head.getPracticeTime() + evaluation.getPracticeTime());
                            head.setTimes(head.getTimes() + evaluation.getTimes());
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
            // If the summed time of a merged row is 0, its fat figure is reset to 0 instead of
            // summed.
            if (head != null)
                list.add(0, head);
            if (foot != null)
                list.add(foot);

            adapter.setEvaluations(list);
            actionRecyclerView.setAdapter(adapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            actionRecyclerView.setLayoutManager(linearLayoutManager);
            actionRecyclerView.setHasFixedSize(true);
            evaluationHeaderLayout.setVisibility(View.VISIBLE);
            actionRecyclerView.setVisibility(View.VISIBLE);
        } else {
            imageParams.setMargins(imageParams.leftMargin, getResources().getDimensionPixelSize(R.dimen.no_eval_practice_complete_img_margin_top), imageParams.rightMargin, imageParams.bottomMargin);
        }
        evaluationLayout.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.VISIBLE);
        // Going on opens SportDataNoteActivity and closes this screen.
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
        // registerStepSensor passes pageCount here; a positive value adds one cadence sample taken
        // from actionStatistics.
        if ( heartRate > 0 && borgSteps != null) {
            if (actionStatistics != null) {
                actionStatistics.recordHeartRate(heartRate);
            }
            UserPrescriptionActionBorgSteps userPrescriptionActionBorgSteps = new UserPrescriptionActionBorgSteps();
            userPrescriptionActionBorgSteps.setRecordDate(currentTimestamp());
            if (actionStatistics != null) {
                userPrescriptionActionBorgSteps.setActualStepFrequency(actionStatistics.getLastHeartRate());
                userPrescriptionActionBorgSteps.setAvgStepFrequency(actionStatistics.getDuration());

                HashMap map = actionStatistics.getStats();
                if (map != null) {
                    if (BorgPracticeService.userActions != null && practiceController != null) {
                        NewUserAction action = BorgPracticeService.userActions.get(practiceController.getCurrentActionId());
                        // The per-group counter key is "<actionId>_<groups>_<times>", e.g.
                        // "12_3_10"; it must match how the statistics were stored. Without a
                        // looked-up action there is no key.
                        if (action != null) {
                            String key = practiceController.getCurrentActionId() + "_" + action.getGroups() + "_" + action.getTimes();
                            ActionCounter counter = (ActionCounter) map.get(key);
                            if (counter != null) {
                                userPrescriptionActionBorgSteps.setGroupAvgStepFrequency(counter.getDuration());
                            }
                        }
                    }
                }
                userPrescriptionActionBorgSteps.setStepNumber(stepNumber);
            }
            borgSteps.add(userPrescriptionActionBorgSteps);
        }
        // The fragment's step display is updated even when nothing is recorded, for example for a
        // count of 0.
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
        setDelayPrepared(false);
        setDelayStarted(false);
        if (soundList == null) {
            return;
        }
        if (soundList.size() == 0) {
            return;
        }
        String soundFile = soundList.get(0);
        try {
            delaySoundPlayer.stop();
            delaySoundPlayer.reset();

            // The old listeners are removed before the reset, so a previous cue's completion
            // cannot chain into this list.
            delaySoundPlayer.setOnPreparedListener(null);
            delaySoundPlayer.setOnCompletionListener(null);
            boolean isCustom = soundFile.startsWith(StoragePathUtils.getAudioDir(getApplicationContext())) || soundFile.startsWith(StoragePathUtils.getStorageRoot(getApplicationContext())) ;

            if( isCustom ){
                // Local entries that are not .mp3 files are skipped, and so are local files that
                // do not exist.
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
                delaySoundPlayer.setDataSource( soundFile );
            }else{
                AssetFileDescriptor afd = getAssets().openFd(soundFile);
                delaySoundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            delaySoundPlayer.prepareAsync();
            delaySoundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    setDelayPrepared(true);
                    // The cue starts only while playback is allowed and it has not started yet;
                    // music and effects are lowered first so the cue is heard.
                    if (mediaPlaying && !isDelayStarted()) {
                        setDelayStarted(true);
                        lowerBgmVolume();
                        lowerEffectVolume();
                        delaySoundPlayer.start();
                    }
                }
            });
            delaySoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // The list moves on only while more than one entry remains, so the last entry
                    // stays in the list after it has played.
                    if (soundList != null && soundList.size() > 1) {
                        soundList.remove(0);
                        playDelaySoundList(soundList);
                    }
                    restoreBgmVolume();
                }
            });
            delaySoundPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                public void onSeekComplete(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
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
        updateTabSelection();
    }

    /**
     * Full-screen, non-cancelable heart-rate warning. When ids are available, the continue button
     * counts down from the monitor's window size; tickCountdown runs it down once per poll, and at
     * 0 the dialog closes and the course jumps ahead.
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
        if (!practiceController.isMissingIds()) {
            pendingIndex = heartRateMonitor.getWindowSize();
        }
        builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.heart_rate_exception_dialog_title);
        builder.setContentView(view);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCountdownDialog();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAndExit();
            }
        });
        if (practiceController.isMissingIds()) {
            leftButton.setText(getString(R.string.bt_go_on));
        } else {
            leftButton.setText(getString(R.string.bt_go_on) + "(" + pendingIndex + ")");
        }
        dialog = builder.build();
        dialog.setCancelable(false);
        Display currentDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams dialogWindowAttributes = dialog.getWindow().getAttributes();
        dialogWindowAttributes.width = currentDisplay.getWidth();
        dialogWindowAttributes.height = currentDisplay.getHeight();
        dialogWindowAttributes.alpha = DIALOG_ALPHA;
        dialog.getWindow().setAttributes(dialogWindowAttributes);
        dialog.show();
    }

    /**
     * These setters are synchronized like the matching getters, so player callback threads and the
     * UI thread see one value.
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

    private synchronized void setSoundTrackPrepared(boolean prepared) {
        this.soundTrackPrepared = prepared;
    }

    private synchronized void setAnimating(boolean animating) {
        this.isAnimating = animating;
    }

    private synchronized void setDelayPrepared(boolean prepared) {
        this.delayPrepared = prepared;
    }

    /**
     * 刷新底部面板
     */
    private void refreshBottomPanel() {
        // Acts only once the voice is done. The next button is hidden while the info panel is up,
        // except when user actions exist but are empty, where nothing changes.
        if (!isVoiceDone()) {
            return;
        }
        if (isActionInfoMode) {
            if (BorgPracticeService.userActions != null && BorgPracticeService.isUserActionsEmpty()) {
                return;
            }
            hideBottomActionLayout();
        } else {
            showBottomActionLayout();
        }
    }

    /**
     * Shared end of the in-session Borg step, reached from the dialog rows and the continue
     * button. It stops the countdown, hides the Borg UI and dialog, and then goToNext saves the
     * rated module with borgLevel.
     */
    private void finishBorgStep() {
        cancelAutoBorg();
        autoBorgActive = false;
        borgLayout.setVisibility(View.GONE);
        finishButton.setVisibility(View.GONE);
        dismissFinishBorgDialog();
        Log.e("BBBBB", "=====================================---=3429482304");
        goToNext();
    }

    //清除未处理的消息
    private void clearPendingMessages() {
        // Only the three timing messages are removed; 50001040, 50001052 and 140001004 keep
        // running.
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
        // Nothing is prepared while an insert voice plays.
        if( insertVoicePlaying ){
            return;
        }

        // Leaving a finished main section resets the round counter shown in the fragment.
        if (practiceController.isMainState() && practiceController.isMainDone()) {
            practiceRound = 0;
            currentActionFragment.setActionCount(practiceRound);
        }
        sectionPromptDone = true;
        if( insertVoicePlaying ){
            insertVoicePlaying = false;
        }
        if (practiceController.isInHead()) {
            // For example, with 5 head modules the index is set to 4, the last head module, before
            // advanceCourse runs.
            practiceController.setCurrentIndex(practiceController.getHeadCount() - 1);
        } else if (practiceController.isInFoot()) {
            practiceController.moveToLastModule();
        }

        if (practiceController.isRestModule()) {
            currentActionFragment.pausePip();
        }
        advanceCourse();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_practice_videoaudio;
    }

    /**
     * Timing and result messages. 50001056 ends a repetition, 50001064 ticks every second and
     * 50001065 polls heart rate every second. 50001040 and 50001052 run two Borg countdowns, the
     * 50001057 to 50001071 codes handle submission results, 140001004 re-reads the step counter
     * every 10 s and 130001031 resyncs the demo.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {

            case 50001056:

                // Every repetition end restarts the repetition clock. If another switch is
                // pending, the next sound list plays and this message re-posts itself at the
                // switch interval. Otherwise the module ends, unless voice playback is on and
                // sounds are left, in which case it only marks the voice done and stops the
                // timers.
                resetPlayStartTime();
                Log.e("DDDDDDDDDD", "---------------------------------1111");

                if (practiceController.hasNextSwitch()) {
                    Log.e("DDDDDDDDDD", "---------------------------------2222");
                    playPendingSounds();
                    Log.e("DDDDDDDDDD", "---------------------------------3333");
                    getHandler().removeMessages(50001056);
                    getHandler().sendEmptyMessageDelayed(50001056, practiceController.getSwitchInterval());
                    Log.e("DDDDDDDDDD", "---------------------------------4444");
                    // 新的动作音频与视频同时播放
                    if (practiceController.isAudioVideoSynced()) {
                        if (practiceController.isVideoType()) {
                            Log.e("DDDDDDDDDD", "---------------------------------5555");
                            practiceRound++;
                            currentActionFragment.updateRound(practiceRound);
                        }
                    }

                } else {
                    Log.e("DDDDDDDDDD", "---------------------------------6666");

                    // 新的动作音频与视频同时播放
                    if (practiceController.isAudioVideoSynced()) {
                        if (practiceController.isVideoType()) {
                            Log.e("DDDDDDDDDD", "---------------------------------7777");
                            practiceRound = 0;
                            currentActionFragment.updateRound(practiceRound);
                        }
                    }
                    Log.e("DDDDDDDDDD", "---------------------------------8888");
                    // 语音播报
                    if (practiceController.hasVoicePlayback()) {
                        Log.e("DDDDDDDDDD", "---------------------------------9999");
                        // With voice guidance on and the practice not yet done, the activity stops
                        // and marks the voice done instead of moving on, so advanceCourse is
                        // reached only when voice guidance is off or the practice is already done.
                        if (!isPracticeDone()) {
                            Log.e("DDDDDDDDDD", "---------------------------------aaaa");
                            clearPendingMessages();
                            setVoiceDone(true);
                            return;
                        }
                        Log.e("AAAA", "===================111");
                    } else {
                        Log.e("AAAA", "===================2222");
                    }
                    advanceCourse();
                }

                break;

            // 定时器，每秒向前跳完一个动作。
            case 50001064:

                // Actions of subsection type 2 advance the fragment's display by one each second.
                if (currentActionFragment != null && (practiceController.getCurrentAction().getSubsectionType() == 2)) {
                    currentActionFragment.advance(1);
                }
                completedActions++;

                // 同步记录当前动作时心率
                if (heartRate > 0 && heartRateRecords != null) {
                    UserPrescriptionActionBorgHeartRates record = new UserPrescriptionActionBorgHeartRates();
                    record.setRecordDate(currentTimestamp());
                    record.setActualHeartRate(heartRate);
                    record.setMaxHeartRate(practiceResult.getAerobicMaxHeartRate());
                    heartRateRecords.add(record);
                }

                // Removing before re-posting keeps exactly one tick pending.
                getHandler().removeMessages(50001064);
                getHandler().sendEmptyMessageDelayed(50001064, 1000);
                break;

            case 50001065:

                // The heart-rate checks run only with a connected device, or while the warning
                // dialog shows so its countdown keeps going; the poll re-posts itself every second
                // either way.
                if ((heartRateConnected && heartRateDevice.isGattConnected())
                        || (dialog != null && dialog.isShowing())) {

                    if (isSensorActive) {
                        heartRate = 180;
                    }

                    if (isPrescriptionCourse()) {
                        // Checks apply to video-type prescription modules outside the Borg stage,
                        // and each one resets the monitor's window first.
                        if (!practiceController.isBorgStage() && practiceController.isVideoType()) {
                            heartRateMonitor.reset();
                            heartRateMonitor.checkHeartRate();
                            tickCountdown();

                            if (practiceController.isBorgStage()) {
                                // 同步记录当前动作时心率
                                completedActions++;
                                if (heartRate > 0 && heartRateRecords != null) {
                                    UserPrescriptionActionBorgHeartRates record = new UserPrescriptionActionBorgHeartRates();
                                    record.setRecordDate(currentTimestamp());
                                    record.setActualHeartRate(heartRate);
                                    record.setMaxHeartRate(practiceResult.getAerobicMaxHeartRate());
                                    heartRateRecords.add(record);
                                }
                            }
                        }
                    }
                }

                getHandler().removeMessages(50001065);
                getHandler().sendEmptyMessageDelayed(50001065, 1 * 1000);
                // Outside the first-entry branch, every poll during the Borg stage ticks the rest
                // countdown; re-posted first, so the advanceCourse at the end of the rest clears it.
                if (practiceController.isBorgStage()) {
                    currentActionFragment.showBorgStage();
                }
                break;

            // Borg 倒计数，结束时隐藏倒计数区域
            case 50001040:

                borgCounter--;

                // For example, counting from 3: the tick to 2 shows "2", the tick to 1 plays the
                // rest-end hint and shows "1", and the tick to 0 hides the rest layout and stops.
                if (borgCounter == 0) {
                    restLayout.setVisibility(View.GONE);
                    return;
                }

                if (borgCounter == 1) {
                    playBeepSound(VoicePrompts.getHintRestEnd(), null);
                }
                borgHintText.setText(String.valueOf(borgCounter) + getResources().getString(R.string.second_unit));

                getHandler().sendEmptyMessageDelayed(50001040, 1000);
                break;

            // 自动倒计数结束后自动进入下一步
            case 50001052:

                // For example, counting from 3 the button reads (2), then (1), and at 0 the Borg
                // step ends with the current borgLevel, which is 15 unless a row was chosen. A
                // cancelled countdown only restores the plain button text.
                autoBorgCountdown--;

                if (!autoBorgActive) {
                    finishButton.setText(R.string.action_borg_next);
                    return;
                }

                if (autoBorgCountdown <= 0) {
                    Log.e("QQQQ", "==============================9098088789==");
                    autoBorgActive = false;
                    finishButton.setText(getString(R.string.action_borg_next) + "(" + getString(R.string.auto_borg) + ")");
                    borgLayout.setVisibility(View.GONE);
                    finishButton.setVisibility(View.GONE);
                    dismissFinishBorgDialog();
                    goToNext();
                    return;
                }

                finishButton.setText(getString(R.string.action_borg_next) + "(" + autoBorgCountdown + ")");

                if (borgCountdownText != null) {
                    borgCountdownText.setText("" + autoBorgCountdown);
                }

                getHandler().sendEmptyMessageDelayed(50001052, 1000);
                break;

            case 50001069:

                if (msg.obj == null) {
                    return;
                }

                PrescriptionRecordRegBody data = (PrescriptionRecordRegBody) msg.obj;

                // Marks the evaluation as uploaded for this user course and schedule.
                dataStore.markEvaluationUploaded(data.getUcourseid(), data.getScheduleid());
                audioEnabled = false;
                break;

            case 50001070:
            case 50001071:

                audioEnabled = false;

                if (msg.obj == null) {
                    return;
                }

                PrescriptionRecordRegBody d = (PrescriptionRecordRegBody) msg.obj;

                if (d == null) {
                    return;
                }

                break;

            case 50001058:
            case 50001060:
            case 50001061:
            case 50001062:

                audioEnabled = false;

                // Submission failure: the record is cached as a string under a per-user key and a
                // retry dialog is offered; 50001061 and 50001062 select the network-error text.
                UserPracticeRecordRegBody registrationData = (UserPracticeRecordRegBody) msg.obj;

                if (registrationData == null) {
                    return;
                }

                boolean delayed = (msg.what == 50001061)
                        || (msg.what == 50001062);
                // For example, user 42 in practice mode uses the key
                // "course_practice_evaluation_result_42".
                String cacheName = (isPractice() ? "course_practice_evaluation_result" : "course_healthcare_evaluation_result")
                        + "_" + CommonUtils.getUserInfo().getId();
                StorageManager.getInstance().getStorage(this).put(cacheName, registrationData.toSaveString());
                showRetrySubmitDialog(registrationData, delayed);
                break;

            case 50001059:
                // A success code clears the matching cached record.
                StorageManager.getInstance().getStorage(this).put("course_healthcare_evaluation_result_" + CommonUtils.getUserInfo().getId(), null);
                audioEnabled = false;
                break;

            case 50001057:
                StorageManager.getInstance().getStorage(this).put("course_practice_evaluation_result_" + CommonUtils.getUserInfo().getId(), null);
                audioEnabled = false;
                break;

            case 140001004:
                // Re-registers the one-shot step listener and repeats every 10 s.
                registerStepSensor();
                getHandler().removeMessages(140001004);
                getHandler().sendEmptyMessageDelayed(140001004, 10 * 1000);
                break;

            case 130001031:
                currentActionFragment.resync();
                break;

            default:
                break;
        }
    }

    public synchronized void setCountPlayerPrepared(boolean prepared) {
        countPlayerPrepared = prepared;
    }

    public synchronized void setCountPlayerStarted(boolean started) {
        countPlayerStarted = started;
    }

    /**
     * Local path of an action's demo video. Evaluation courses take it from practiceResult and
     * other courses from demoActionMap; any missing source gives an empty string.
     */
    public String getDemoVideoPath(int actionId) {
        String videoPath = "";
        if (practiceController.isPracticeEvaluation() || practiceController.isHealthcareEvaluation()) {
            if (practiceResult == null) {
                return "";
            }
            videoPath = practiceResult.getDemoVideoPath(actionId);
        } else {
            if (demoActionMap == null
                    || demoActionMap.get(actionId) == null) {
                return "";
            } else {
                videoPath = demoActionMap.get(actionId).getDemoVideoPath();
            }
        }

        if (videoPath == null) {
            return "";
        }
        // The remote path is made a safe file name inside the local video directory, as in
        // playVoiceVideo.
        return StoragePathUtils.getVideoDir(this) + UriPathUtils.toSafePath(videoPath);
    }

    /**
     * Builds the whole page: view lookups, focus chain for key navigation,
     * and the two-page pager. Order matters because the fragment callbacks registered here read
     * fields assigned earlier in this method.
     */
    @Override
    protected void initViews() {
        DisplayMetrics dm;
        // The screen is kept on only when isPracticing returns true; the same check
        // decides below whether the fragment runs in practicing mode.
        if (isPracticing()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        currentActionLayout = findViewById(R.id.current_action_layout);
        courseContentLayout = findViewById(R.id.course_content_layout);
        titleHeadLayout = findViewById(R.id.videoaudio_title_head);
        actionInfoLayout = findViewById(R.id.action_info_layout);
        tabTexts[0] = findViewById(R.id.current_action_text);
        tabTexts[1] = findViewById(R.id.course_content_text);
        tabIcons[0] = findViewById(R.id.iv_current_action);
        tabIcons[1] = findViewById(R.id.iv_course_content);
        crashButton = findViewById(R.id.bt_crash);
        crashButton.getBackground().setAlpha(150);
        crashButton.setVisibility(View.GONE);//Hide crash button
        crashButton.setOnClickListener(v -> {
            // Deliberately crashes the app
            int i = 1 / 0;
        });

        bottomToggleLayout = findViewById(R.id.practice_buttom_toggle_rl);
        bottomToggleImage = findViewById(R.id.practice_buttom_toggle_iv);
        mainVideoView = findViewById(R.id.video_view);
        headBackImage = findViewById(R.id.iv_head_back);
        practiceVideoLayout = findViewById(R.id.practice_video_layout);
        actionInfoPanel = findViewById(R.id.action_info_layout);//动作信息布局
        mainPointText = findViewById(R.id.action_main_point_tv);
        mainPointText.setMovementMethod(new ScrollingMovementMethod());
        operationImage = findViewById(R.id.video_operation_iv);
        operationText = findViewById(R.id.video_operation_tv);
        pausePlayLayout = findViewById(R.id.video_pause_and_play_layout);
        debugNextLayout = findViewById(R.id.video_singl_next_for_debug_layout);
        borgLayout = findViewById(R.id.action_borg_layout);  //BORG rating container
        borgRadioGroup = findViewById(R.id.borg_radio_group); //BORG Rating
        borgHintText = findViewById(R.id.practice_borg_hint_tv); //BORG Rating Prompt
        finishButton = findViewById(R.id.go_on_action_button);
        restLayout = findViewById(R.id.action_rest_layout);
        restTimeText = findViewById(R.id.action_rest_time_tv);
        groupInfoLayout = findViewById(R.id.action_group_info_layout);
        groupTimeCountdownText = findViewById(R.id.action_group_time_countdown_tv);
        coverImage = findViewById(R.id.video_iv); //Cover image
        evaluationLayout = findViewById(R.id.evaluation_layout);
        practiceCompleteImg = findViewById(R.id.practice_complete_img);
        backImage = findViewById(R.id.practice_back_img);
        evaluationHeaderLayout = findViewById(R.id.evaluation_recycler_header);
        actionRecyclerView = findViewById(R.id.evaluation_recycler_view);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Start with the action info panel below the screen
        actionInfoPanel.setY(screenHeight);
        bottomActionLayout = findViewById(R.id.video_next_layout);
        nextImage = findViewById(R.id.video_next_iv);
        nextText = findViewById(R.id.video_next_tv);
        headLeftLayout = findViewById(R.id.head_left_layout);
        headRightLayout = findViewById(R.id.head_right_layout);
        // The fixed focus targets give key navigation a known path between the bottom controls.
        CommonUtils.requestFocusIfNeeded(bottomToggleLayout);
        CommonUtils.requestFocusIfNeeded(bottomActionLayout);
        CommonUtils.requestFocusIfNeeded(pausePlayLayout);
        CommonUtils.requestFocusIfNeeded(debugNextLayout);
        CommonUtils.requestFocusIfNeeded(actionInfoPanel);
        actionInfoPanel.setNextFocusUpId(R.id.iv_fullscreen);
        actionInfoPanel.setNextFocusLeftId(R.id.video_pause_and_play_layout);
        actionInfoPanel.setNextFocusRightId(R.id.iv_fullscreen);
        actionInfoPanel.setNextFocusDownId(R.id.action_info_layout);
        bottomToggleLayout.setNextFocusUpId(R.id.iv_fullscreen);
        bottomToggleLayout.setNextFocusDownId(R.id.iv_fullscreen);
        bottomToggleLayout.setNextFocusRightId(R.id.iv_fullscreen);
        bottomToggleLayout.setNextFocusLeftId(R.id.iv_fullscreen);
        debugNextLayout.setNextFocusRightId(R.id.action_info_layout);
        pausePlayLayout.setNextFocusLeftId(R.id.action_info_layout);
        // After the first layout pass the toggle takes focus, and the listener removes itself so
        // this happens only once.
        bottomToggleLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bottomToggleLayout.requestFocus();
                bottomToggleLayout.setFocusableInTouchMode(true);
                bottomToggleLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        //添加Fragment集合
        viewPager = findViewById(R.id.practice_viewpager);
        viewPager.setScanScroll(true);
        fragments = new ArrayList<Fragment>();
        currentActionFragment = new CurrentActionFragment();
        // Connects fragment events to playback. Video players are handed over, orientation hides
        // or shows the panels, rest countdown events play beeps, and the end of a rest advances
        // the course.
        currentActionFragment.setListener(new CurrentActionFragment.PlaybackListener() {
            @Override
            public void onFragmentReady() {
                refreshCurrentAction();
            }

            @Override
            public void attachVideo(IjkVideoView firstPlayer) {
                if (firstPlayer != null) {
                    mainVideoView = firstPlayer;
                }
                if (isPracticing() && !crashHandled) {
                    // The storage key combines user id, user course id and schedule id, so saved
                    // progress is only found for the same user, course and schedule.
                    // practiceResult is dereferenced while building the key, before the null
                    // check on the next condition.
                    PrescriptionPracticeCoursesData data = (PrescriptionPracticeCoursesData) StorageManager.getInstance()
                            .getStorage(PrescriptionVideoAudioBaseActivity.this)
                            .get("prescription_crash_courses_" + CommonUtils.getUserInfo().getId() + "_" +
                                    practiceResult.getUcourseid() + "_" +
                                    practiceResult.getScheduleid());
                    if (data != null && practiceResult != null
                            && data.getUcoursesid() == practiceResult.getUcourseid()
                            && data.getScheduleid() == practiceResult.getScheduleid()) {
                        // With saved data for this course, the UI and preview video are set up and
                        // playback resumes instead of a new session starting.
                        Log.e("AAAAAff", "----------------------------1111");
                        refreshUi();
                        prepareVideo();
                        cancelAutoBorg();
                        resumePlayback();
                    } else {
                        Log.e("AAAAAff", "----------------------------2222");
                        startSession();
                    }
                }
            }

            @Override
            public void onLandscape() {
                // Landscape hides whichever bottom panel is current, together with the title bar.
                View panel = isActionInfoMode ? actionInfoLayout : bottomToggleLayout;
                panel.setVisibility(View.GONE);
                titleHeadLayout.setVisibility(View.GONE);
                controlsHidden = true;
            }

            @Override
            public void attachAdditionVideo(IjkVideoView secondPlayer) {
                if (secondaryVideoView == null) {
                    secondaryVideoView = secondPlayer;
                }
            }

            @Override
            public void onPortrait() {
                View panel = isActionInfoMode ? actionInfoLayout : bottomToggleLayout;
                panel.setVisibility(View.VISIBLE);
                titleHeadLayout.setVisibility(View.VISIBLE);
                controlsHidden = false;
            }

            @Override
            public void onRestFinished() {
                advanceCourse();
            }

            @Override
            public void onCountdownWarning() {
                playBeepSound(VoicePrompts.getRest10SecVoice(), new PlayerListener() {
                    @Override
                    public void onPlayerReady(MediaPlayer mp) {
                    }
                });
            }

            @Override
            public void onCountdownFinal() {
                playBeepSound(VoicePrompts.getRestEnd(), new PlayerListener() {
                    @Override
                    public void onPlayerReady(MediaPlayer mp) {
                    }
                });
            }

            @Override
            public void onActionShown() {
                playBeepSound(VoicePrompts.getRestStart(), new PlayerListener() {
                    @Override
                    public void onPlayerReady(MediaPlayer mp) {
                    }
                });
            }
        });
        currentActionFragment.setPracticing(isPracticing());
        // fragmentListener is read at this point; if it is assigned later, neither fragment
        // receives it.
        currentActionFragment.setListener(fragmentListener);
        fragments.add(currentActionFragment);
        courseContentFragment = new CourseContentFragment();
        courseContentFragment.setListener(fragmentListener);
        fragments.add(courseContentFragment);

        viewPager.setAdapter(new ActionPagerAdapter(getSupportFragmentManager()));
        selectPage(0);
    }

    /**
     * Synchronized so the bgmPrepared flag can be set from player callback threads without racing
     * other synchronized access on this activity.
     */
    public synchronized void setBgmPrepared(boolean prepared) {
        this.bgmPrepared = prepared;
    }

	/**
	 * Loads the session, and the order matters. practiceResult is merged with head and foot data
	 * before actionData is converted and the controller built. The controller must exist before
	 * the call listener, the heart-rate monitor and the crash data. Saved progress is checked
	 * last.
	 */
	@Override
	protected void initData() {

		if (actionIndexMap == null) {
			actionIndexMap = new HashMap<String, Integer>();
			actionIndexMap.put("morning", 0);
			actionIndexMap.put("forenoon", 1);
			actionIndexMap.put("noon", 2);
			actionIndexMap.put("afternoon", 3);
			actionIndexMap.put("evening", 4);
			actionIndexMap.put("relax_end", 5);
			actionIndexMap.put("practice_done", 6);
			actionIndexMap.put("only_power", 7);
			actionIndexMap.put("only_aerobic", 8);
			actionIndexMap.put("ready?", 9);
			actionIndexMap.put("follow_me_to_start", 10);
			actionIndexMap.put("lets_relax", 11);
			actionIndexMap.put("breath_to_relax", 12);
			actionIndexMap.put("good_job", 13);
			actionIndexMap.put("ready_end", 14);
		}

		//课程播放过程中保持唤醒
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Held until onDestroy releases it.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				PrescriptionVideoAudioShowActivity.class.getName());
		wakeLock.acquire();

		if(StorageManager.getInstance()==null){
			StorageManager.getInstance();
		}
		coverVisible = StorageManager.getInstance().getStorage().getBoolean("assets_copy_to_sd");
		currentTitle = StorageManager.getInstance().getStorage().getString("intent_uprescriptionschedulestr");
		isActionDemoShown = false;
        planDetail = getIntent().getParcelableExtra("intent_practice_plan_detail");
		//将数据转化为可以快速检索的数据
		if (planDetail != null) {
			planDetail.buildActionVideoDemoHashMap();
		}

		schemeInfos = (List<PrescriptionSchemeInfo>) StorageManager.getInstance().getStorage()
				.get("store_scheme_info");
		if ((schemeInfos != null) && (schemeInfos.size() > 0)) {
			if (actionLevelMap == null)
				actionLevelMap = new HashMap<Integer, String>();
			for (PrescriptionSchemeInfo schemeInfo : schemeInfos) {
				actionLevelMap.put(schemeInfo.getActionid(),
						schemeInfo.getPracticeLevelstr());
			}
		}

		unprescriptionId = getIntent().getIntExtra("intent_uprescriptionid", -11);
		NewPracticeResult practiceResult2 = (NewPracticeResult) StorageManager
				.getInstance().getStorage().get("intent_practice_result");
		// The stored result is copied, so the merges below change only this activity's copy.
		practiceResult = new NewPracticeResult(practiceResult2);
		if (practiceResult == null) {
			showTextToast("获取数据失败", 1, (MyToast.ToastPosition) null);
			finishOtherActivities(MainFragmentActivity.class.getName());
			return;
		}

		normalPrescription = getIntent().getBooleanExtra("intent_normal_prescription", false);

		warmupResults = (ArrayList<NewPracticeResult>) StorageManager.getInstance().getStorage()
				.get("intent_prescription_warmup"); // 头部模块

		relaxResults = (ArrayList<NewPracticeResult>) StorageManager.getInstance().getStorage()
				.get("intent_prescription_relax"); // 放松模块

		heartRateRules = (ArrayList<PrescriptionMovementInfo>) StorageManager
				.getInstance()
				.getStorage()
				.get("intent_prescription_heartrate_rules"); // 心率模块

		// 头部和尾部的资源数据合并到课程结果中
		List<PracticeLevel> warmupPracticeLevels = new ArrayList<PracticeLevel>();
		// headCount and footStart mark the section borders in the merged list. For example, 3
		// warm-up and 10 practice modules give headCount 3 and footStart 13, so the foot modules
		// start at index 13.
		int headCount = 0;
		int footStart = 0;//尾部起始位置

		if (warmupResults != null && warmupResults.size() > 0) {
			// 头部
			NewPracticeResult warmup = warmupResults.get(0);
			if (warmup != null) {

				List<ScheduleModule> warmupModules = warmup.getScheduleModules();
				if (!(warmupModules == null || warmupModules.size() == 0)) {
					headCount = warmupModules.size();

					List<ScheduleModule> practiceScheModules = practiceResult
							.getScheduleModules();
					if (practiceScheModules != null
							&& practiceScheModules.size() > 0) {
						footStart = headCount + practiceScheModules.size();
					}
					// Warm-up modules, levels and voices are inserted at index 0, so they come
					// before the practice ones; the relax items below are appended.
					practiceResult.getScheduleModules().addAll(0, warmupModules);
				}

				List<ActionLevel> actionLevels = warmup.getActionLevels();
				if (!(actionLevels == null || actionLevels.size() == 0)) {
					practiceResult.getActionLevels().addAll(0, actionLevels);
				}

				List<VoiceLibrary> voiceLibrarys = warmup.getVoiceLibrarys();
				if (!(voiceLibrarys == null || voiceLibrarys.size() == 0)) {
					practiceResult.getVoiceLibrarys().addAll(0, voiceLibrarys);
				}

				List<PracticeLevel> practiceLevels = warmup.getPracticeLevels();
				if (!(practiceLevels == null || practiceLevels.size() == 0)) {
					warmupPracticeLevels.addAll(practiceLevels);
					practiceResult.getPracticeLevels().addAll(0, practiceLevels);
				}

				List<DemoActionInfo> actionInfos = warmup.getActionInfos();
				if (!(actionInfos == null || actionInfos.size() == 0)) {
					if (practiceResult.getActionInfos() == null) {
						practiceResult.setActionInfos(actionInfos);
					} else {
						practiceResult.getActionInfos().addAll(actionInfos);
					}
				}

			}
		}

		if (relaxResults != null && relaxResults.size() > 0) {
			// 尾部
			NewPracticeResult relax = relaxResults.get(0);
			if (relax != null) {

				List<ScheduleModule> ms = relax.getScheduleModules();
				if (!(ms == null || ms.size() == 0)) {
					practiceResult.getScheduleModules().addAll(ms);
				}

				List<ActionLevel> actionLevels = relax.getActionLevels();
				if (!(actionLevels == null || actionLevels.size() == 0)) {
					practiceResult.getActionLevels().addAll(actionLevels);
				}

				List<VoiceLibrary> voiceLibrarys = relax.getVoiceLibrarys();
				if (!(voiceLibrarys == null || voiceLibrarys.size() == 0)) {
					practiceResult.getVoiceLibrarys().addAll(voiceLibrarys);
				}

				List<PracticeLevel> practiceLevels = relax.getPracticeLevels();
				if (!(practiceLevels == null || practiceLevels.size() == 0)) {
					// warmupPracticeLevels collects both warm-up and relax levels for the crash
					// data and for BorgPracticeService.
					warmupPracticeLevels.addAll(practiceLevels);
					practiceResult.getPracticeLevels().addAll(practiceLevels);
				}

				List<DemoActionInfo> actionInfos = relax.getActionInfos();
				if (!(actionInfos == null || actionInfos.size() == 0)) {
					if (practiceResult.getActionInfos() == null) {
						practiceResult.setActionInfos(actionInfos);
					} else {
						practiceResult.getActionInfos().addAll(actionInfos);
					}
				}

			} else {
				// A null relax entry resets footStart to 0.
				footStart = 0;
			}
		}

		//将所有动作信息进行映射,包括头部尾部
		if (demoActionMap == null) {
			demoActionMap = new HashMap<Integer, DemoActionInfo>();
			for (DemoActionInfo info : practiceResult.getActionInfos()) {
				demoActionMap.put(info.getActionid(), info);

				//补全计划中的动作列表
				NewAction newAction = new NewAction();
				newAction.setCoverImage(info.getCoverImage());
				newAction.setActionid(info.getActionid());
				newAction.setTitle(info.getTitle());
				planDetail.getActions().add(newAction);
			}
		}


		if (practiceResult != null) {
			practiceResult.buildDemoVideoPathHashMap();//获取各动作对应的  demoVideoPath
		}

		actionData = practiceResult.convert();
		BorgPracticeService.initPracticeWithPlan(practiceResult, planDetail,warmupPracticeLevels);

		// An empty module list exits the practice, and nothing below runs.
		if ((practiceResult == null)
				|| (practiceResult.getScheduleModules().size() == 0)) {
			AppLog.debug(TAG, "课程 practiceResult 无数据或者获取失败");
			exitActivity();
			return;
		}
		// The date offset is computed on the next loop pass.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				computePracticeOffset();
			}
		});

        // When the controller reports a step complete, the in-session Borg dialog opens.
        courseListener = new ScheduleModulesControl.Listener() {
            @Override
            public void onComplete() {
                showBorgDialog();
            }
        };

		practiceController = new ScheduleModulesControl(this,
                practiceResult.getScheduleModules(),
                practiceResult.getActionLevels(),
                practiceResult.getPracticeLevels(),
                practiceResult.getVoiceLibrarys(),courseListener);

        practiceController.setModuleState(practiceResult.getMovementType());
		practiceController.setHeadCount(headCount);//头部数量
		practiceController.setFootStart(footStart);
		practiceController.buildCourseContents(); // 创建目录
        // Registered once the controller exists: Android reports the current call state at once on
        // registration, and the listener resumes playback through the controller.
        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Service.TELEPHONY_SERVICE);
        callStateListener = new CallStateListener();
        tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        heartRateMonitor = new HeartRateMonitor(practiceController,
                actionCallback);
		if (courseContentFragment != null) {
			courseContentFragment.setDataProvider(practiceController);//课程目录数据，包括头部、尾部
		}
		// Step tracking is set up only with a step counter and the controller's special state; the
		// first re-read is scheduled 10 s later.
		if (hasSensor
				&& practiceController.isSpecialState()) {
			registerStepSensor();

            borgSteps = new ArrayList<UserPrescriptionActionBorgSteps>();

			actionStatistics = new ActionStatistics(practiceController);

			Handler handler = getHandler();
			if(handler != null){
				handler.sendEmptyMessageDelayed(140001004, 10000L);
			}

		}

		//心率模式需要记录心率数据
		if (isPrescriptionCourse()) {
			heartRateRecords = new ArrayList<UserPrescriptionActionBorgHeartRates>();
		}

		heartRateMonitor.startWithResult(practiceResult, heartRateRules);
		heartRateDevice.registerReceiver();//注册心率设备

        saveCrashData(warmupPracticeLevels);

        // 检查本地缓存的未完成课程
        PrescriptionPracticeCoursesData courses = (PrescriptionPracticeCoursesData) StorageManager
                .getInstance()
                .getStorage(this)
                .get("prescription_crash_courses_"
                        + CommonUtils.getUserInfo().getId()
                        + "_" + practiceResult.getUcourseid() + "_"
                        + practiceResult.getScheduleid());
        // Saved progress is used only for the same user, course and schedule. If it shows the
        // course already complete, meaning all main actions are done or the position is past the
        // practice end, the cache is cleared and nothing else runs.
        if (courses != null
                && practiceResult != null
                && courses.getUcoursesid() == practiceResult.getUcourseid()
                && courses.getScheduleid() == practiceResult.getScheduleid()) {
            PrescriptionPracticeCoursesProgress progress = (PrescriptionPracticeCoursesProgress) StorageManager
                    .getInstance()
                    .getStorage(this)
                    .get("prescription_crash_progress_"
                            + CommonUtils.getUserInfo().getId() + "_"
                            + practiceResult.getUcourseid() + "_"
                            + practiceResult.getScheduleid());
            if (progress != null
                    && progress.getUserPracticeRecord() != null
                    && (progress.getUserPracticeRecord().getIsAllActionMain() == 1
					|| progress.getCoursePostion() > progress
                    .getPracticeEndPosition())) {
                clearCrashCache();
                return;
            }
            // Otherwise the user is asked whether to resume. Without saved progress, the Bluetooth
            // check starts the session.
            showUnfinishDialog();
        } else {
			checkHeartRateDevice();
        }

	}

	/**
	 * Stores into bgmStarted, which isBgmStarted reads; both are synchronized so player threads
	 * see a consistent value.
	 */
	public synchronized void setBgmStarted(boolean bgmStarted) {
		this.bgmStarted = bgmStarted;
	}

	/**
	 * Detects the step counter, then wires every click target to basicHelper and sets up the Borg
	 * radio group.
	 */
	@Override
	protected void initListeners() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null) {
            hasSensor = true;
        }
		currentActionFragment.setStepCountEnabled(hasSensor);
		currentActionLayout.setOnClickListener(basicHelper);
		courseContentLayout.setOnClickListener(basicHelper);
		headBackImage.setOnClickListener(basicHelper);
		bottomToggleLayout.setOnClickListener(basicHelper);
		bottomToggleImage.setOnClickListener(basicHelper);
		practiceVideoLayout.setOnClickListener(basicHelper);
		actionInfoPanel.setOnClickListener(basicHelper);
		pausePlayLayout.setOnClickListener(basicHelper);
		bottomActionLayout.setOnClickListener(basicHelper);
		debugNextLayout.setOnClickListener(basicHelper);

		borgRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Radio values are easy 11, normal 15 and hard 19; any choice also removes the
				// three timing messages.
				if (checkedId == R.id.borg_easy_radio_button) {
					borgLevel = 11;
				} else if (checkedId == R.id.borg_normal_radio_button) {
					borgLevel = 15;
				} else if (checkedId == R.id.borg_hard_radio_button) {
					borgLevel = 19;
				}
				clearPendingMessages();
			}
		});
		finishButton.setOnClickListener(basicHelper);
		backImage.setOnClickListener(basicHelper);
	}

	/**
	 * Marks the delayed cue as started; isDelayStarted reads it.
	 */
	public synchronized void setDelayStarted(boolean started) {
		delayStarted = started;
	}
	public void setFinished(boolean finished) {
		this.finishedFlag = finished;
	}
	public void setVoiceDone(boolean done) {
		this.voiceDone = done;
	}

	/**
	 * Subclass switch. false selects the healthcare name, the dataHelper record path and the plain
	 * exit dialog.
	 */
	protected abstract boolean isPractice();
	/**
	 * Subclass switch for the practicing video mode. It keeps the screen on, ties playback to
	 * onPause and onResume and to the fragment's video players, and makes the call listener return
	 * without acting.
	 */
	protected abstract boolean isPracticing();
	public synchronized boolean isCountPlayerPrepared() {
		return countPlayerPrepared;
	}
	public synchronized boolean isCountPlayerStarted() {
		return countPlayerStarted;
	}
	public synchronized boolean isBgmPrepared() {
		return bgmPrepared;
	}
	public synchronized boolean isBgmStarted() {
		return bgmStarted;
	}
	/**
	 * Request 1 is the Bluetooth prompt from checkHeartRateDevice. The session starts here unless
	 * a practicing session has already started, and the result then decides whether a heart-rate
	 * connection is attempted.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (!isPracticing() || !crashHandled) {
				startSession();
			}
			if (resultCode == RESULT_CANCELED) {
				heartRateConnected = false;
				return;
			} else if (resultCode == RESULT_OK) {
                heartRateConnected = true;
				heartRateDevice.reloadState();
				connectHeartRateIfReady();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

		// Back first leaves fullscreen, then exits at once on the result screen; otherwise it
		// pauses media and shows a confirmation dialog.
		if (controlsHidden) {
			titleHeadLayout.setVisibility(View.VISIBLE);
			bottomToggleLayout.setVisibility(View.VISIBLE);
			controlsHidden = false;
			currentActionFragment.hideFullscreen();
			return;
		}

		if (isMuted) {
			exitActivity();
			return;
		}

		exitDialogShowing = true;
		pauseMedia();

		// Three dialogs are possible: a plain exit when isPractice is false; a submit
		// and reset when the main part is not done; and a finish or continue choice once the main
		// part is done.
		if (!isPractice()) {
			isDismissAllowed = true;
			//弹出结束提示
			CustomDialog.Builder b = new CustomDialog.Builder(this);
			b.setCancelable(true);
			b.setTitle(R.string.video_hint);
			b.setMessage(getPracticeName(R.string.video_un_complete_msg,
					isPractice()));
			b.setPositiveButton(R.string.video_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming leaves without resuming: setting isDismissAllowed to false stops
					// the dismiss listener.
					isDismissAllowed = false;
					dialog.dismiss();
					exitActivity();
				}
			});
			b.setNegativeButton(R.string.video_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			Dialog dialog = b.build();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (!isDismissAllowed) {
						return;
					}
					exitDialogShowing = false;
					if (!isActionInfoMode) {
						resumeMedia();
					}
				}
			});
			dialog.show();
			return;
		}
		if (!practiceController.isMainDone()) {
			isDismissAllowed = true;
			CustomDialog.Builder b = new CustomDialog.Builder(this);
			b.setCancelable(true);
			b.setTitle(R.string.video_hint);
			b.setMessage(getPracticeName(R.string.video_un_complete_msg,
					isPractice()));
			b.setPositiveButton(R.string.video_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Ending early saves the current module and goes on to the final Borg dialog.
					isDismissAllowed = false;
					dialog.dismiss();
					if (isPrescriptionCourse()) {//心率模式提交
						saveCompletedModule();
					} else {//普通模式提交
						saveModuleRecord();
					}
					finishPlayback();
				}
			});
			b.setNegativeButton(R.string.video_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			Dialog dialog = b.build();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (!isDismissAllowed) {
						return;
					}
					exitDialogShowing = false;
					if (!isActionInfoMode) {
						resumeMedia();
					}
				}
			});
			dialog.show();
			return;
		}
		isDismissAllowed = true;
		CustomDialog.Builder b = new CustomDialog.Builder(this);
		b.setCancelable(true);
		b.setTitle(R.string.video_hint);
		b.setMessage(getPracticeName(R.string.video_main_complete_msg,
				isPractice()));
		b.setPositiveButton(getPracticeName(R.string.video_over, isPractice()),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isDismissAllowed = false;
						endConfirmed = true;
						dialog.dismiss();
						if (isPrescriptionCourse()) {//上传心率模式数据
							saveCompletedModule();
						} else {
							saveModuleRecord();
						}
						finishPlayback();
					}
				});
		b.setNegativeButton(getPracticeName(R.string.video_go_on, isPractice()),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog dialog = b.build();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!isDismissAllowed) {
					return;
				}
				exitDialogShowing = false;
				if (!isActionInfoMode) {
					resumeMedia();
				}
			}
		});
		dialog.show();
	}

    /**
     * 电话状态监听
     */
    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // When isPracticing() returns true, the idle branch returns early and
                    // leaves playback as it is.
                    if (isPracticing()) return;
                    // If media is already playing, there is nothing to resume.
                    if (mediaPlaying) return;
                    resumeMedia();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (isPracticing()) return;
                    // On ringing or off-hook, media is paused only when mediaPlaying is set;
                    // otherwise this branch returns without pausing.
                    if (!mediaPlaying) return;
                    pauseMedia();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取完成标志（线程安全）
     */
    public synchronized boolean isFinished() {
        // Reads finishedFlag, which setFinished writes.
        return finishedFlag;
    }

    /**
     * 获取完成标志（线程安全）
     */
    public synchronized boolean isFinishedFlag() {
        return finishedFlag;
    }

    /**
     * 获取语音完成标志（线程安全）
     */
    public synchronized boolean isVoiceDone() {
        return voiceDone;
    }

    /**
     * Releases everything the session held: the wake lock, the crash cache, the stored inputs, the
     * heart-rate device, the call and sensor listeners, both videos, the four players and the
     * cached bitmaps.
     */
    @Override
    protected void onDestroy() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        //退出应用清除崩溃的数据缓存
        clearCrashCache();
        if (isPracticing()) {
            //解除屏幕常亮
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onDestroy();
        // Clears the stored inputs so the next session reads fresh data.
        StorageManager.getInstance().getStorage().put("intent_practice_result", null);
        StorageManager.getInstance().getStorage().put("intent_prescription_warmup", null);
        StorageManager.getInstance().getStorage().put("intent_prescription_relax", null);
        // 注销心率广播
        heartRateDevice.unregisterReceiver();
        // 释放心率资源
        heartRateDevice.release();
        if (callStateListener != null) {
            ((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }

        // 释放所有视频播放器
        if (mainVideoView != null) {
            mainVideoView.stopPlayback();
            mainVideoView.release(true);
        }
        if (secondaryVideoView != null) {
            secondaryVideoView.stopPlayback();
            secondaryVideoView.release(true);
        }

        // 释放所有音频播放器
        if (countPlayer != null) countPlayer.release();
        if (beepPlayer != null) beepPlayer.release();
        if (delaySoundPlayer != null) delaySoundPlayer.release();
        if (bgmPlayer != null) bgmPlayer.release();
        BorgPracticeService.clearCaches();

        // 回收Bitmap
        if (currentFrame != null) {
            currentFrame.recycle();
            currentFrame = null;
        }
        if (previousFrame != null) {
            previousFrame.recycle();
            previousFrame = null;
        }
    }

    /**
     * 监听音量键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 获取AudioManager系统服务
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The volume keys adjust the music stream with the system volume UI and are consumed;
        // other keys go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // 降低音量
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // 增加音量
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Activity暂停时调用
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isPracticing()) {
            pausePlayback(); // 暂停所有媒体播放
        }
    }

    /**
     * Activity恢复时调用
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Without the Bluetooth and location permissions, the rest of onResume does not run,
        // including resuming playback.
        if (!super.checkPermissions(PERMISSIONS, true)) {
            return;
        }
        heartRateDevice.checkAdapterState();
        if (isPracticing()) {
            resumePlayback(); // 恢复所有媒体播放
        }
        //设置还未连接过心率带
        isFirstHeartRate = KangxiApplication.heartRateDeviceReset;
        if (isFirstHeartRate) {
            isFirstHeartRate = false;
            if (currentActionFragment != null) {
                currentActionFragment.setHeartDeviceConnected(false);
            }
        }
    }

    /**
     * 保存崩溃恢复所需的课程数据和进度
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Copies the unsuffixed crash data to keys carrying the user, course and schedule ids in
        // the context storage; initData checks those keys on the next start.
        PrescriptionPracticeCoursesData currentCourseData = (PrescriptionPracticeCoursesData) StorageManager.getInstance().getStorage().get("prescription_crash_courses");
        PrescriptionPracticeCoursesProgress currentPracticeCoursesProgress = (PrescriptionPracticeCoursesProgress) StorageManager.getInstance().getStorage().get("prescription_crash_progress");
        if (currentCourseData != null) {
            StorageManager.getInstance().getStorage(this).put("prescription_crash_courses_"
                    + CommonUtils.getUserInfo().getId() + "_" + currentCourseData.getUcoursesid() + "_" + currentCourseData.getScheduleid(), currentCourseData);
            StorageManager.getInstance().getStorage(this).put("prescription_crash_progress_"
                    + CommonUtils.getUserInfo().getId() + "_" + currentCourseData.getUcoursesid() + "_" + currentCourseData.getScheduleid(), currentPracticeCoursesProgress);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * 媒体准备状态: 提示音播放器, 画中画视频
     */
    private boolean beepPrepared;
    private boolean beepStarted;
    private boolean secondaryPrepared;
    private boolean secondaryStarted;
    /**
     * 1 for a normal step and 2 once markTestFinished has run; the pause button then finishes the
     * test instead of pausing.
     */
    private int playPhase;

    private synchronized void setBeepPrepared(boolean prepared) {
        beepPrepared = prepared;
    }

    private synchronized void setBeepStarted(boolean started) {
        beepStarted = started;
    }

    private synchronized boolean isBeepStarted() {
        return beepStarted;
    }

    private synchronized void setMainVideoStarted(boolean started) {
        mainVideoStarted = started;
    }

    private synchronized boolean isMainVideoStarted() {
        return mainVideoStarted;
    }

    private synchronized void setSecondaryPrepared(boolean prepared) {
        secondaryPrepared = prepared;
    }

    private synchronized void setSecondaryStarted(boolean started) {
        secondaryStarted = started;
    }

    private synchronized boolean isSecondaryStarted() {
        return secondaryStarted;
    }

    private synchronized boolean isDelayStarted() {
        return delayStarted;
    }

    private void setPlayPhase(int phase) {
        playPhase = phase;
    }

    /**
     * 主视频是否已准备好, 与 isMainVideoStarted 成对
     */
    private boolean mainVideoPrepared;

    /**
     * 暂停开始的时间和暂停时正在走的计时消息, resumeMedia 据此续上
     */
    private long pauseStartMillis;
    private boolean pollTimerPaused;
    /**
     * First step-counter reading. The sensor reports a total since boot, and 0 means no reading
     * has been taken yet.
     */
    private float stepBaseline;

    private synchronized void setMainVideoPrepared(boolean prepared) {
        mainVideoPrepared = prepared;
    }

    private synchronized boolean isMainVideoPrepared() {
        return mainVideoPrepared;
    }

    /**
     * 把文字资源中的 # 换成课程名称: 练习(或测试)名称, 否则康复名称
     */
    private String getPracticeName(int resId, boolean isPractice) {
        String name;
        if (isPractice) {
            if (BorgPracticeService.userActions != null && BorgPracticeService.isUserActionsEmpty()) {
                name = getString(R.string.practice_test_name);
            } else {
                name = getString(R.string.practice_name);
            }
        } else {
            name = getString(R.string.healthcare_name);
        }
        return getString(resId).replaceAll("#", name);
    }

    /**
     * 按练习日期与本机时钟的时差校正时间, 与 currentTimestamp 相同
     */
    private Timestamp adjustTimestamp(Timestamp timestamp) {
        if (elapsedMillis == 0L) {
            return timestamp;
        }
        return new Timestamp(timestamp.getTime() + elapsedMillis);
    }

    /**
     * 记下当前位置和消耗, 供异常退出后恢复; 这里只更新内存缓存
     */
    private void saveCourseProgress() {
        if (courseProgress == null) {
            return;
        }
        courseProgress.setCoursePostion(practiceController.getCurrentIndex());
        BorgPracticeService.saveProgress(courseProgress);
        coursesData.setLosefat(BorgPracticeService.totalLosefat);
        coursesData.setLosefatPractice(BorgPracticeService.prescriptionLosefat);
        coursesData.setLosefatRelax(BorgPracticeService.relaxLosefat);
        coursesData.setLosefatWarm(BorgPracticeService.warmupLosefat);
        StorageManager.getInstance().getStorage().put("prescription_crash_progress", courseProgress);
    }

    /**
     * 一遍动作开始计时, 返回开始时间
     */
    private long resetPlayStartTime() {
        startTimestamp = System.currentTimeMillis();
        return startTimestamp;
    }

    /**
     * 测试动作: 播放按钮改为"完成测试"
     */
    private void markTestFinished() {
        setPlayPhase(2);
    }

    private void dismissFinishBorgDialog() {
        if (borgDialog != null) {
            borgDialog.dismiss();
        }
    }

    /**
     * 计数语音已全部播完(列表边播边删)
     */
    private boolean isPracticeDone() {
        return soundList == null || soundList.getSoundPath() == null || soundList.getSoundPath().size() == 0;
    }

    /**
     * 心率预警: 压低其他声音播放提示语音, 播完恢复
     */
    private void playHeartRatePrompts() {
        lowerBgmVolume();
        lowerSoundVolume();
        lowerEffectVolume();
        playSoundTrackList(practiceController.getPromptSounds(), new ActionCallback() {
            @Override
            public void onFinished() {
                restoreBgmVolume();
                restoreSoundVolume();
                restoreEffectVolume();
            }
        });
    }

    /**
     * 动作信息面板从底部移入或移出
     */
    private void toggleActionInfo() {
        isActionInfoMode = !isActionInfoMode;
        if (isActionInfoMode) {
            // For example, a 1920 px screen and a 600 px panel put the panel's top at 1320, flush
            // with the bottom edge.
            actionInfoPanel.setY(screenHeight - actionInfoPanel.getHeight());
            bottomToggleLayout.setVisibility(View.GONE);
        } else {
            actionInfoPanel.setY(screenHeight);
            bottomToggleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新当前动作界面
     */
    private void refreshCurrentAction() {
        // Does nothing until the fragment is created; onFragmentReady calls back here once it is.
        if (currentActionFragment == null || practiceController == null || !currentActionFragment.isCreated()) {
            return;
        }
        currentActionFragment.setPracticeSession(practiceController);
        // 用户自选的动作只显示说明, 视频动作显示画中画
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
        // The cover is taken from the first plan action with the current id.
        for (NewAction action : planDetail.getActions()) {
            if (action.getActionid() == practiceController.getCurrentActionId()) {
                currentActionFragment.setCoverUrl(action.getCoverImage());
                break;
            }
        }
        currentActionFragment.setActionDesc(actionIntro);
        currentActionFragment.updateDescriptions();
        if (!practiceController.isRestModule()) {
            currentActionFragment.sendTickMessage();
        }
    }

    /***********************注册步数测试*********************/
    private void registerStepSensor() {
        if (!hasSensor || !practiceController.isInMainStep()) {
            return;
        }
        sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType() != Sensor.TYPE_STEP_COUNTER) {
                    return;
                }
                // 计步器给的是开机以来的总数, 第一次的读数作为起点
                if (stepBaseline == 0) {
                    stepBaseline = event.values[0];
                }
                // For example, a baseline of 5000 and a reading of 5120 give 120 steps.
                pageCount = (int) (event.values[0] - stepBaseline);
                stepNumber = pageCount;
                recordBorgSteps(pageCount);
                // 每次注册只取一个读数
                sensorManager.unregisterListener(this);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * 弹出BORG量表对话框. 选择后(或自动倒计数结束)进入下一个动作
     */
    private void showBorgDialog() {
        if (!isSpecialMovementType()) {
            playBeepSound(VoicePrompts.getHintChoiceBorgVoice(), new PlayerListener() {
                @Override
                public void onPlayerReady(MediaPlayer mp) {
                    // 对话框打开期间不让其他声音把课程往前推
                    countPlayer.setOnPreparedListener(null);
                    countPlayer.setOnCompletionListener(null);
                    delaySoundPlayer.setOnPreparedListener(null);
                    delaySoundPlayer.setOnCompletionListener(null);
                }
            });
        }
        clearPendingMessages();
        if (mainVideoView != null) {
            mainVideoView.pause();
        }
        if (secondaryVideoView != null) {
            secondaryVideoView.pause();
        }
        // Defaults to 15, the middle choice, so running out of time keeps a neutral rating.
        borgLevel = 15;
        borgRadioGroup.check(R.id.borg_normal_radio_button);
        borgLayout.setVisibility(View.VISIBLE);
        finishButton.setVisibility(View.VISIBLE);
        // 用户暂停或正要退出时不自动倒计数; 问过Borg的动作等10秒, 否则3秒
        if (isCompleted || exitDialogShowing) {
            autoBorgActive = false;
            finishButton.setText(R.string.action_borg_next);
        } else {
            // Message 50001052 counts the value down once per second.
            autoBorgCountdown = practiceController.isBorgAsked() ? 10 : 3;
            finishButton.setText(getString(R.string.action_borg_next) + "(" + autoBorgCountdown + ")");
            autoBorgActive = true;
            getHandler().sendEmptyMessageDelayed(50001052, 1000);
        }
        RoundCornerDialog.Builder builder = new RoundCornerDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("");
        builder.setIcon(0);
        builder.setCustomView(R.layout.dialog_practice_borg);
        borgDialog = builder.create();
        borgCountdownText = (TextView) borgDialog.findViewById(R.id.dialog_practice_borg_time);
        borgCountdownText.setText("" + autoBorgCountdown);
        final LinearLayout easyLl = (LinearLayout) borgDialog.findViewById(R.id.dialog_practice_borg_easy_ll);
        final LinearLayout normalLl = (LinearLayout) borgDialog.findViewById(R.id.dialog_practice_borg_normal_ll);
        final LinearLayout hardLl = (LinearLayout) borgDialog.findViewById(R.id.dialog_practice_borg_hard_ll);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 量表值: 轻松11, 一般15, 吃力19
                if (v.getId() == R.id.dialog_practice_borg_easy_ll) {
                    borgLevel = 11;
                } else if (v.getId() == R.id.dialog_practice_borg_hard_ll) {
                    borgLevel = 19;
                } else {
                    borgLevel = 15;
                }
                highlightBorgDialogChoice(v.getId(), easyLl, normalLl, hardLl);
                // Clearing the label stops the countdown ticks from writing into a dismissed
                // dialog.
                borgCountdownText = null;
                finishBorgStep();
            }
        };
        easyLl.setOnClickListener(listener);
        normalLl.setOnClickListener(listener);
        hardLl.setOnClickListener(listener);
        borgDialog.show();
    }

    /**
     * 课程结束时的Borg量表, 选择后提交记录并显示结果
     */
    private void showFinishBorgDialog() {
        if (borgDialog != null && borgDialog.isShowing()) {
            return;
        }
        if (mainVideoView != null) {
            mainVideoView.setOnPreparedListener(null);
            mainVideoView.setOnCompletionListener(null);
        }
        if (secondaryVideoView != null) {
            secondaryVideoView.setOnPreparedListener(null);
            secondaryVideoView.setOnCompletionListener(null);
        }
        countPlayer.setOnPreparedListener(null);
        countPlayer.setOnCompletionListener(null);
        beepPlayer.setOnPreparedListener(null);
        beepPlayer.setOnCompletionListener(null);
        delaySoundPlayer.setOnPreparedListener(null);
        delaySoundPlayer.setOnCompletionListener(null);
        borgLevel = 15;
        RoundCornerDialog.Builder builder = new RoundCornerDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("");
        builder.setIcon(0);
        builder.setCustomView(R.layout.dialog_prescription_finish_borg);
        borgDialog = builder.create();
        String[] names;
        if (practiceController.isSpecialState()) {
            names = getResources().getStringArray(R.array.aerobic_finish_borg_bt_name);
        } else if (practiceController.isMainState() || practiceController.isInitState()) {
            names = getResources().getStringArray(R.array.strength_finish_borg_bt_name);
        } else if (practiceController.isRestState()) {
            names = getResources().getStringArray(R.array.mixtrue_finish_borg_bt_name);
        } else {
            names = getResources().getStringArray(R.array.normal_finish_borg_bt_name);
        }
        ((TextView) borgDialog.findViewById(R.id.finish_borg_l1_tv)).setText(names[0]);
        ((TextView) borgDialog.findViewById(R.id.finish_borg_l2_tv)).setText(names[1]);
        ((TextView) borgDialog.findViewById(R.id.finish_borg_l3_tv)).setText(names[2]);
        ((TextView) borgDialog.findViewById(R.id.finish_borg_l4_tv)).setText(names[3]);
        ((TextView) borgDialog.findViewById(R.id.finish_borg_l5_tv)).setText(names[4]);
        final LinearLayout l1 = (LinearLayout) borgDialog.findViewById(R.id.finish_borg_l1_ll);
        final LinearLayout l2 = (LinearLayout) borgDialog.findViewById(R.id.finish_borg_l2_ll);
        final LinearLayout l3 = (LinearLayout) borgDialog.findViewById(R.id.finish_borg_l3_ll);
        final LinearLayout l4 = (LinearLayout) borgDialog.findViewById(R.id.finish_borg_l4_ll);
        final LinearLayout l5 = (LinearLayout) borgDialog.findViewById(R.id.finish_borg_l5_ll);
        // The middle row starts highlighted, matching the default of 15.
        highlightBorgFinishChoice(R.id.finish_borg_l3_ll, l1, l2, l3, l4, l5);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 五档依次为 11, 13, 15, 17, 19
                int id = v.getId();
                // For example, the second row gives 13 and the fourth 17; the middle row and any
                // unmatched id give 15.
                borgLevel = id == R.id.finish_borg_l1_ll ? 11 : id == R.id.finish_borg_l2_ll ? 13
                        : id == R.id.finish_borg_l4_ll ? 17 : id == R.id.finish_borg_l5_ll ? 19 : 15;
                highlightBorgFinishChoice(id, l1, l2, l3, l4, l5);
                borgDialog.dismiss();
                showEvaluationResult(BorgPracticeService.submitEvaluationReportWithScore(videoCallback, practiceController.getMainDoneCode(),
                        practiceController.getCurrentActionId(), isPrescriptionCourse(), normalPrescription, borgLevel));
            }
        };
        l1.setOnClickListener(listener);
        l2.setOnClickListener(listener);
        l3.setOnClickListener(listener);
        l4.setOnClickListener(listener);
        l5.setOnClickListener(listener);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = borgDialog.getWindow().getAttributes();
        params.width = display.getWidth();
        params.height = display.getHeight();
        borgDialog.getWindow().setAttributes(params);
        borgDialog.show();
    }

    /**
     * 退出时清除本课程崩溃恢复用的缓存
     */
    private void clearCrashCache() {
        PrescriptionPracticeCoursesData courses = (PrescriptionPracticeCoursesData) StorageManager.getInstance().getStorage().get("prescription_crash_courses");
        if (courses != null) {
            // The suffix comes from the unsuffixed copy, so it matches the keys that
            // onSaveInstanceState wrote.
            String suffix = CommonUtils.getUserInfo().getId() + "_" + courses.getUcoursesid() + "_" + courses.getScheduleid();
            StorageManager.getInstance().getStorage(this).put("prescription_crash_courses_" + suffix, null);
            StorageManager.getInstance().getStorage(this).put("prescription_crash_progress_" + suffix, null);
        }
    }

    /**
     * 有未完成的同一课程: 继续则从保存的位置开始, 否则清掉缓存重新开始
     */
    private void showUnfinishDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.unfinish);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restoreCourseProgress();
                checkHeartRateDevice();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearCrashCache();
                checkHeartRateDevice();
                dialog.dismiss();
            }
        });
        builder.build().show();
    }

    /**
     * 读回保存的进度: 上报数据、消耗和课程位置
     */
    private void restoreCourseProgress() {
        String suffix = CommonUtils.getUserInfo().getId() + "_" + practiceResult.getUcourseid() + "_" + practiceResult.getScheduleid();
        PrescriptionPracticeCoursesData courses = (PrescriptionPracticeCoursesData) StorageManager.getInstance().getStorage(this).get("prescription_crash_courses_" + suffix);
        PrescriptionPracticeCoursesProgress progress = (PrescriptionPracticeCoursesProgress) StorageManager.getInstance().getStorage(this).get("prescription_crash_progress_" + suffix);
        if (courses == null || progress == null) {
            return;
        }
        coursesData = courses;
        courseProgress = progress;
        actionData = progress.getCacheDataToServer();
        BorgPracticeService.loadProgress(progress);
        BorgPracticeService.totalLosefat = courses.getLosefat();
        BorgPracticeService.warmupLosefat = courses.getLosefatWarm();
        BorgPracticeService.prescriptionLosefat = courses.getLosefatPractice();
        BorgPracticeService.relaxLosefat = courses.getLosefatRelax();
        // Moving the controller to the saved index and loading that module makes the next
        // startSession begin there.
        practiceController.setCurrentIndex(progress.getCoursePostion());
        practiceController.loadCurrentModule();
        // The unsuffixed copies are refreshed, so later saves and onSaveInstanceState carry the
        // restored data forward.
        StorageManager.getInstance().getStorage().put("prescription_crash_courses", coursesData);
        StorageManager.getInstance().getStorage().put("prescription_crash_progress", courseProgress);
    }

    /**
     * 蓝牙未开时请求打开(结果在 onActivityResult 的请求码1), 否则开始练习
     */
    private void checkHeartRateDevice() {
        if (HeartRateBleManager.shouldEnableBluetooth(this)) {
            startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 1);
        } else if (!isPracticing()) {
            startSession();
        } else if (courseContentFragment != null) {
            // 视频模式在当前动作页拿到播放器后开始
            courseContentFragment.setPlanDetail(planDetail);
        }
    }

    /**
     * 暂停所有声音和视频, 记下各自位置(-1 表示没在播放)和正在走的计时, resumeMedia 从这里继续
     */
    private void pauseMedia() {
        if (mediaPlaying) {
            // The timer state is captured before clearPendingMessages removes the messages, so
            // resumeMedia knows which ones to re-post.
            timerRunning = getHandler().hasMessages(50001056) || getHandler().hasMessages(50001064);
            pollTimerPaused = getHandler().hasMessages(50001065);
            pauseStartMillis = System.currentTimeMillis();
        }
        clearPendingMessages();
        if (practiceTimer != null) {
            practiceTimer.stop();
        }
        // The timers and the metronome stop even when media is already paused; a second call
        // leaves the saved positions alone.
        if (!mediaPlaying) {
            return;
        }
        mediaPlaying = false;
        if (practiceController.hasPlayControls()) {
            operationImage.setBackgroundResource(R.mipmap.practice_video_start);
            operationText.setText(R.string.practice_video_start);
        }
        lastVideoIndex = -1;
        if (mainVideoView != null && mainVideoView.isPlaying()) {
            lastVideoIndex = mainVideoView.getCurrentPosition();
            mainVideoView.pause();
        }
        lastActionIndex = -1;
        if (secondaryVideoView != null && secondaryVideoView.isPlaying()) {
            lastActionIndex = secondaryVideoView.getCurrentPosition();
            secondaryVideoView.pause();
        }
        countPosition = pausePlayer(countPlayer);
        lastPracticeIndex = pausePlayer(beepPlayer);
        currentIndex = pausePlayer(delaySoundPlayer);
        bgmPosition = pausePlayer(bgmPlayer);
    }

    /**
     * Returns the position of a playing player after pausing it, or -1 if it was idle.
     */
    private int pausePlayer(MediaPlayer player) {
        if (player.isPlaying()) {
            int position = player.getCurrentPosition();
            player.pause();
            return position;
        }
        return -1;
    }

    /**
     * 从暂停处继续: 计时扣除暂停的时间; 暂停时在播的从原位置继续, 暂停期间准备好的开始播放
     */
    private void resumeMedia() {
        if (mediaPlaying) {
            return;
        }
        mediaPlaying = true;
        if (practiceController.hasPlayControls()) {
            operationImage.setBackgroundResource(R.mipmap.practice_video_pause);
            operationText.setText(R.string.practice_video_pause);
        }
        long now = System.currentTimeMillis();
        // For example, a 4 s pause moves startTimestamp 4 s later, so a 30 s repetition with 10 s
        // played still has 20 s to go.
        if (pauseStartMillis > 0L) {
            startTimestamp += now - pauseStartMillis;
            accumulatedMillis += now - pauseStartMillis;
            pauseStartMillis = 0L;
        }
        if (timerRunning) {
            timerRunning = false;
            // The remaining repetition time, never negative, is re-posted, and the tick is timed
            // to land on the same second boundary as before the pause.
            getHandler().sendEmptyMessageDelayed(50001056, Math.max(0L, practiceController.getRepDurationMs() - (now - startTimestamp)));
            // For example, with lastUpdateTime 0, now 12 700 and accumulatedMillis 4 000 there are
            // 8 700 ms of active time, so the next tick comes in 1000 - 700 = 300 ms.
            getHandler().sendEmptyMessageDelayed(50001064, 1000L - (now - lastUpdateTime - accumulatedMillis) % 1000L);
        }
        if (pollTimerPaused) {
            pollTimerPaused = false;
            getHandler().sendEmptyMessageDelayed(50001065, 1000L);
        }
        if (mainVideoView != null) {
            if (lastVideoIndex != -1) {
                mainVideoView.seekTo(lastVideoIndex);
                mainVideoView.start();
                hideCover();
            } else if (isMainVideoPrepared() && !isMainVideoStarted()) {
                setMainVideoStarted(true);
                mainVideoView.start();
                hideCover();
            }
        }
        if (secondaryVideoView != null) {
            if (lastActionIndex != -1) {
                secondaryVideoView.seekTo(lastActionIndex);
                secondaryVideoView.start();
            } else if (secondaryPrepared && !isSecondaryStarted()) {
                setSecondaryStarted(true);
                secondaryVideoView.start();
            }
        }
        // A player paused mid-clip resumes at its saved position; one that finished preparing
        // during the pause starts now; any other stays silent.
        if (!resumePlayer(countPlayer, countPosition) && isCountPlayerPrepared() && !isCountPlayerStarted()) {
            setCountPlayerStarted(true);
            countPlayer.start();
        }
        if (!resumePlayer(beepPlayer, lastPracticeIndex) && beepPrepared && !isBeepStarted()) {
            setBeepStarted(true);
            beepPlayer.start();
        }
        if (!resumePlayer(delaySoundPlayer, currentIndex) && isDelayPrepared() && !isDelayStarted()) {
            setDelayStarted(true);
            delaySoundPlayer.start();
        }
        if (!resumePlayer(bgmPlayer, bgmPosition) && isBgmPrepared() && !isBgmStarted()) {
            setBgmStarted(true);
            bgmPlayer.start();
        }
    }

    /**
     * Returns false for -1, so the caller can start a player that was prepared but never played.
     */
    private boolean resumePlayer(MediaPlayer player, int position) {
        if (position == -1) {
            return false;
        }
        player.seekTo(position);
        player.start();
        return true;
    }
}
