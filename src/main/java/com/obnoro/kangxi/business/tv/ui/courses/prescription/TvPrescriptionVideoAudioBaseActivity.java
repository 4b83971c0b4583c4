/*
 * Runs a TV prescription exercise session. Warm-up, main and relax schedule modules are merged
 * into one list, handed to a ScheduleModulesControl, and played one module at a time with video, a
 * metronome and four MediaPlayer tracks. Control passes between restartFlow, resetToStart and
 * startPracticeFlow: together they play bridging voice clips, save the finished module into
 * actionData through BorgPracticeService, and start the next module. A Handler drives the
 * one-second ticks, the per-repeat timers and the Borg countdowns by message code. Pause and
 * resume go through pauseMedia and resumeMedia, which store each player's position and seek back
 * to it. Session state is mirrored into storage under prescription_crash keys, so an interrupted
 * course can be offered for resumption on the next launch.
 */
package com.obnoro.kangxi.business.tv.ui.courses.prescription;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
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
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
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
import android.widget.FrameLayout;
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
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragment;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragmentActivity;
import com.obnoro.kangxi.business.tv.ui.base.view.PracticeAxisView;
import com.obnoro.kangxi.business.ui.basic.view.RoundCornerDialog;
import com.obnoro.kangxi.business.tv.ui.courses.prescription.fragment.TvCourseContentFragment;
import com.obnoro.kangxi.business.tv.ui.courses.prescription.fragment.TvCurrentActionFragment;
import com.obnoro.kangxi.business.ui.adapter.PracticeEvaluationAapter;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.basic.view.MyToast;
import com.obnoro.kangxi.business.ui.courses.base.NewPracticeVideoAudioBaseActivity;
import com.obnoro.kangxi.business.ui.courses.base.NewVideoBaseActivity;
import com.obnoro.kangxi.business.ui.courses.base.action.ActionCounter;
import com.obnoro.kangxi.business.ui.courses.base.action.ActionStatistics;
import com.obnoro.kangxi.business.ui.courses.base.action.HeartRateMonitor;
import com.obnoro.kangxi.business.ui.courses.base.action.PlaylistBuilder;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.prescription.Metronome;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionVideoAudioBaseActivity;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionVideoAudioShowActivity;
import com.obnoro.kangxi.business.ui.healthBank.SportDataNoteActivity;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.business.utils.FormatUtils;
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
 * Abstract base for the TV session screen. Subclasses answer two questions. isPractice picks the
 * practice or healthcare wording and decides where records are sent. isPracticing switches on the
 * video paths, lifecycle pause handling and the phone-call rules. Almost all state lives in the
 * fields below. It is read and written from lifecycle methods, Handler messages and player
 * callbacks, so the paired prepared and started flags are reached through synchronized accessors.
 */
public abstract class TvPrescriptionVideoAudioBaseActivity extends TvBasicFragmentActivity {

    /**
     * Set false at the start of initListeners and true once showEvaluation runs. Being public and
     * static, it keeps its value after this activity is gone.
     */
    public static boolean isInitialized = false;

    private static final String logTag;
    /**
     * Checked in onResume. Until all four location and Bluetooth permissions are granted, onResume
     * returns before the heart-rate adapter check and before any practice resume.
     */
    static final String[] requiredPermissions;
    private TextView actionTitleText;
    private int actionCount;
    private int groupCount;
    /**
     * Plan read from the intent in initListeners. Its action list also gains one NewAction (cover,
     * id, title) per DemoActionInfo. refreshActionView searches that list for the cover image of
     * the current action.
     */
    private NewPracticePlanDetail planDetail;
    /**
     * Returned to the fragment through playControlListener.isActionLocked. While true, a fragment
     * resume request made after a user pause does not rebuild the play button state.
     */
    private boolean actionLocked;
    private boolean prepared;
    private boolean restarting;
    private int actionIndex;
    private int stepIndex;

    /**
     * 课程视频
     */
    private IjkVideoView demoVideoView;

    /**************************************************************************************************************
     * 视频及音频播放相关变量
     **************************************************************************************************************/
    private IjkVideoView mainVideoView;
    /**
     * Set by playVideo's prepared callback and cleared before each new demo source. resumeMedia
     * starts the demo video only when this is true and demoVideoStarted is false.
     */
    private boolean demoVideoPrepared;
    private ImageView pauseIcon;
    private LinearLayout pauseLayout;
    private ImageView helpIcon;
    private String coursePath;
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
    private HeartRateMonitor heartRateMonitor;
    /*当前心率*/
    private int actualHeartRate;
    private boolean countPlayerPrepared;
    private boolean soundPrepared;
    private boolean effectPrepared;
    private boolean bgmPaused;
    private boolean soundPaused;
    private boolean effectPaused;
    private boolean delayPrepared;
    private boolean bgmEnabled;
    private boolean soundEnabled;
    private boolean effectEnabled;
    /**
     * True while the Borg countdown driven by message 50001052 is running. resetBorgButton,
     * endEvaluation and resetPractice clear it; after that the next tick only restores the plain
     * button label.
     */
    private boolean countdownActive;
    private boolean countdownPaused;
    private boolean audioMuted;
    private long pausedAt;
    /**
     * Set when the background sound finishes preparing, even if it was not started then, so
     * resumeMedia can start it later without preparing again.
     */
    private boolean beepPrepared;

    /**
     * Guards correctPlayer against a double start. The prepared callback and resumeMedia each
     * start it only while this is false, and each new clip resets it.
     */
    private boolean correctPlayerStarted = false;
    private ImageView exerciseIcon;
    private TextView exerciseText;
    private ScheduleModulesControl.Listener actionCallback;
    /**
     * 统计数据
     */
    private List<UserPrescriptionActionBorgHeartRates> heartRateRecords;
// 心率记录
	private List<UserPrescriptionActionBorgSteps> stepRecords;
    private ActionStatistics stepStatistics;
    /**
     * Cursor over the merged module list. Nearly every decision below is asked of it: phase, rest,
     * timed or counted, repeat index and finish. loadPrescriptionData replaces it with one
     * positioned at the saved module.
     */
    private ScheduleModulesControl scheduleModulesControl;
    private int prescriptionId;
    private List<PrescriptionSchemeInfo> schemeInfos;
    /**
     * Maps action id to the practice level string from the stored scheme info.
     * saveScheduleDataFinal copies the entry for the current action into
     * actionData.practiceLevelStr.
     */
    private HashMap<Integer, String> actionIndexMap;
    /**
     * Per-module result records. The save methods write time, steps, heart rate, Borg answer and
     * date into the entry at the controller's current index, so its module list must line up index
     * for index with the controller's merged list.
     */
    private NewPracticeActionData actionData;
    /**
     * Course data from storage, with warm-up modules prepended and relax modules appended in
     * initListeners. The controller is built on its lists, and fillCoursesData copies it into the
     * crash snapshot.
     */
    private NewPracticeResult practiceResult;
    private ArrayList<NewPracticeResult> warmupResults;
    private ArrayList<NewPracticeResult> relaxResults;
    private ArrayList<PrescriptionMovementInfo> heartRateRules;
    private TextView loadingText;
    /**
     * Holds whichever Borg dialog was built last: the three-choice one from showBorgDialog or the
     * five-level one from showFinishBorgDialog. resetToStart, endEvaluation and playPrioritySounds
     * dismiss it through this field.
     */
    private Dialog loadingDialog;
    private RelativeLayout topLeftLayout;
    private RelativeLayout topRightLayout;
    private HashMap<String, Integer> resourceIdMap;
    private RelativeLayout actionInfoLayout;
    private TextView calorieText;
    private TextView loseFatText;
    private TextView countdownText;
    private PracticeAxisView axisView;
    private TextView restExerciseHint;
    private TextView counterView;
    private RelativeLayout prevButtonLayout;
    private ImageView rightImage;
    private Button confirmButton;
    private Button cancelButton;
    private Dialog exitDialog;
    /**
     * Start time of the current module, taken in startPracticeFlow. The save methods shift it by
     * lastSeekTime and store it as the module's practice date.
     */
    private Timestamp lastTickTime;
    /**
     * Demo info for the current module in prescription mode. resetToStart looks it up by action id
     * and passes it to the fragment together with its demo video.
     */
    private DemoActionInfo currentDemoAction;
    private int demoActionIndex;
// 是否是正常的处方
	private HashMap<Integer, DemoActionInfo> demoActionMap;
    /**
     * Delayed sound list now on delayPlayer. playDelaySound compares its priority with each new
     * list to decide whether the new one may interrupt.
     */
    private SoundDelayPlayList currentDelaySound;
    /**
     * Voice list last chosen by playPrioritySounds. Its priority decides whether the next repeat's
     * list may cut in, and stopAllPlayers empties its delayed lists.
     */
    private SoundPlayList soundPlayList;
    Button crashButton;
    /**
     * Partial wake lock acquired in initListeners and released in onDestroy, so the CPU keeps
     * running for the whole session.
     */
    PowerManager.WakeLock wakeLock;
    private LinearLayout titleLayout;
    private RelativeLayout rootLayout;
    private TextView titleText;
    private ImageView headBackIcon;
// 时间轴
    private RadioGroup borgRadioGroup;
    private LinearLayout actionInfoPanel;
    private TextView groupsText;
    private LinearLayout exercisePanel;
    private boolean practiceEnded = false;
    /**
     * True while playback is allowed to run. initUi and resumeMedia set it; pauseMedia and
     * showBorgDialog clear it. Prepared and completion callbacks check it before starting or
     * looping a player. resumeMedia acts only while it is false and pauseMedia only while it is
     * true, so a repeated pause or resume does not overwrite the saved positions.
     */
    private boolean borgShown = false;
// 步数记录
	private int currentStep = -1;
    /**
     * Positions saved by pauseMedia in milliseconds, or -1 when that player was not playing. This
     * field covers the main video, endIndex the demo video, currentIndex correctPlayer,
     * lastCountIndex countPlayer, delaySoundPosition delayPlayer and bgmPosition beepPlayer.
     * resumeMedia seeks back to each non-negative value. initUi resets all but delaySoundPosition
     * to -1 for a new module.
     */
    private int lastRightIndex = -1;
//标记用户是否暂停播放
    private int endIndex = -1;
    private int currentIndex = -1;
    private int lastCountIndex = -1;
    private int delaySoundPosition = -1;
    private int bgmPosition = -1;
    // 对话框关闭时是否恢复返回前的状态
    private boolean autoStartVoice = true;
    /**
     * Set by onPracticeFinished. From then on the skip buttons, tab clicks, the start or pause
     * toggle and the D-pad right skip are ignored, and the main video stops looping.
     */
    private boolean isActionOver = false;

    /**
     * Read from the assets_copy_to_sd flag. When true, playSoundList with a Callback prefixes the
     * storage root, so bridging clips are read from the copied files instead of from the APK
     * assets.
     */
    private boolean isAssetsCopied = true;
    /**
     * Difference in milliseconds between the server practice date and the device clock, set by
     * parsePracticeDate; 0 means no shift. For example, a server time 30 s ahead of the device
     * gives 30000, which getCurrentTimestamp and applyTimeOffset add to every recorded time.
     */
    private long lastSeekTime = 0L;
    private final int pageCurrentAction;
    private final int pageCourseContent;
    private int currentPage;
    /**
     * Step counter reading taken as the baseline on the first sensor event. 0 means no baseline
     * yet. It is kept across the repeated one-shot registrations, so later readings count from the
     * first one.
     */
    private float initialSensorValue;
    /**
     * Steps derived by registerStepSensor from the cumulative counter. calcStepsDelta saves the
     * increase per module, and the total is passed to BorgPracticeService with each save.
     */
    private int stepCount;
    private boolean hasGyroscope;
    /**
     * When true, every BLE reading and each 50001065 tick replace actualHeartRate with 180.
     */
    private boolean isMaxHeartRateMode;
    /**
     * Whether a heart-rate strap can be used. It is cleared when the device lacks Bluetooth LE or
     * the user refuses to enable Bluetooth, and set when Bluetooth comes on. It gates connection
     * attempts and the body of the 50001065 tick.
     */
    private boolean hasHeartRateMonitor;
    private boolean isBleEnabled;
    /**
     * Passed on to the evaluation and cache calls of BorgPracticeService and saved in the crash
     * snapshot.
     */
    private boolean normalPrescription;
    /**
     * When set, onResumePractice prepares the preview video again. The skip methods clear it.
     */
    private boolean flagBe;
    /**
     * Lets onBatteryLevel warn at most once per activity: the first battery report clears it,
     * whatever the level.
     */
    private boolean isBatteryTipPending;
    /**
     * Snapshot of the course inputs for crash recovery. saveCrashCourses builds a fresh one, and
     * saveProgress refreshes its fat-loss totals.
     */
    private PrescriptionPracticeCoursesData coursesData;
//缓存课程
    private PrescriptionPracticeCoursesProgress crashProgress;
    /**
     * Read from an application-wide refresh flag in onResume. When that flag was set, the fragment
     * is told the strap is disconnected and this field is cleared again. A GATT disconnect also
     * clears it.
     */
    private boolean appResumed;
    private HeartRateBleManager.HeartRateListener heartRateCallback;
    private HeartRateMonitor.HeartRateCallback heartRateMonitorListener;
    private boolean heartRateMonitorStarted;

    /**
     * 心率蓝牙
     */
    private HeartRateBleManager heartRateDevice;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Handed to the fragment in refreshActionView, so the fragment's own controls can pause or
     * resume the session's media.
     */
    private NewPracticeVideoAudioBaseActivity.PracticeCallback playControlListener;
    private TvBasicFragment.FragmentListener fragmentListener;
    /**
     * One listener for every control view: tabs, skip, toggle, back and go-on. It dispatches on
     * the view id.
     */
    DebouncedClickListener clickListener;
    private ServiceConnection serviceConnection;
    private PhoneCallListener phoneCallListener;
    /**
     * Intensity counter shown by the fragment. It is reset to 0 when skipping a whole section from
     * a main-phase rest and after each saved module. It is set to -1 when a single skip leaves a
     * main-phase rest.
     */
    private int continuousRestCount;
    private int completedActionCount;
    private long elapsedMillis;
    private long pausedMillis;
    private long restMillis;
    private long actionMillis;
    private long pausedTime;
    private long countdownMillis;
    /**
     * Last D-pad right action seen. A held key sends repeated ACTION_DOWN events, and this field
     * lets only the first of them skip.
     */
    private int keyState;
    /**
     * The four MediaPlayers have fixed roles. delayPlayer plays timed delayed clips, beepPlayer
     * the looping background sound, correctPlayer the voice lists and bridging clips, and
     * countPlayer prompts and heart-rate warnings. Each is reused through reset and setDataSource
     * and is released in onDestroy.
     */
    private MediaPlayer delayPlayer;
    private NewVideoBaseActivity.RecordCallback recordListener;
    private int[] frameTimes;
    private int[] heartRateThresholds;
    /**
     * Step total at the last save. calcStepsDelta returns the steps taken since then and moves
     * this value forward.
     */
    int counter;
    /**
     * When true, restartFlow skips the bridging clips and goes straight to saving and advancing.
     * The skip methods and each clip's completion set it, and restartFlow clears it afterwards, so
     * a clip plays once per transition instead of looping back into itself.
     */
    private boolean isPreviewMode;
    private Bitmap actionBitmap;
    /**
     * Previous cover bitmap, kept alive for one more load before coverLoader recycles it, so the
     * bitmap just replaced in the fragment is not recycled immediately. onDestroy recycles both.
     */
    private Bitmap lastActionBitmap;
    private Runnable coverLoader;
    /**
     * Set by a bridging clip's completion, so the re-entered startPracticeFlow skips the clip and
     * starts the module. It is cleared again at the module start.
     */
    private boolean isHintDone;
    /**
     * Set when the main or preview video file is missing or the path is empty; restartFlow clears
     * it for the next module.
     */
    private boolean isVideoBroken;
    private String coverPath;
    private int coverRetryCount;
    private int exitCount;
    private boolean isCoverLoaded;
    private boolean mainVideoStarted;
// 控制器
	private ImageView backImage;
private TextView actionRestTimeText;
	private LinearLayout indicatorLayout;
    /**
     * 播放器
     */
    private MediaPlayer beepPlayer;
	private MediaPlayer correctPlayer;
//中断前的进度

    private MediaPlayer countPlayer;
	private int pageIndex;
	/**
	 * Action id whose cover was last sent to the fragment. refreshActionView updates the cover
	 * only when the current action id differs from it.
	 */
	private int currentActionIndex;
//记录上次停止播放时的时间节点
    private boolean isPausedByUser;
	/**
	 * Set by showEvaluation. Afterwards the back key exits directly instead of asking.
	 */
	private boolean finished;
	private boolean stopped;
	private boolean practicePaused;
    /**
     * Seconds left on a Borg countdown: 10 when the module asks for Borg, otherwise 3. Message
     * 50001052 decrements it once a second.
     */
    private long borgCountdown;
    /**
     * Last Borg rating chosen. The in-session dialog and radio group map easy, medium and hard to
     * 11, 15 and 19; the final dialog maps its five rows to 11, 13, 15, 17 and 19. It is reset to
     * 15 whenever a Borg dialog opens and saved with each module.
     */
    private int borgLevel;
	private TextView borgCountdownText;
	/**
	 * Prescription id from the intent, defaulting to -11. isActionValid is true for any other
	 * value, which turns on heart-rate records and the prescription save path.
	 */
	private int unprescriptionId;
	/**
	 * Set by onBackPressed. While set, showBorgDialog does not start its countdown and
	 * onResumePractice does not restart media. Dismissing the exit dialog without confirming
	 * clears it.
	 */
	private boolean abortRequested;
	private String actionDescription;


    private PracticeLogContract actionListener;


    private PracticeContract planViewModel;


    private RelativeLayout bottomBar;

    /**
     * Blocks resetBorgButton while set. endEvaluation sets it once; the save methods and
     * showEvaluation clear it.
     */
    private boolean isEvaluating;

    /**
     * Set when the toggle pauses a timed step. While it is set, onPausePractice and
     * onResumePractice ignore lifecycle calls. onResumeUi clears it.
     */
    private boolean isStepFinishing;

    private int currentStep2;


    private LinearLayout optionLayout;

    /**
     * Set when correctPlayer finishes preparing. resumeMedia starts a prepared clip that has not
     * started yet, and the prescription report posted in startPracticeFlow carries this value.
     */
    private boolean correctPlayerPrepared;

    int index;
    private ImageView hintImage;

    private boolean demoVideoStarted;
    private boolean mainVideoPrepared;
    private boolean practiceFinished = false;
    /**
     * Holds the text stored under intent_uprescriptionschedulestr; initListeners shows it in
     * coursesTextView.
     */
    private String bgSoundPath;
    private LinearLayout currentActionTabLayout;
    private LinearLayout courseContentTabLayout;
    private boolean flagB = false;
    private boolean beepStarted = false;
private Button goOnButton;
    private final int tabCurrentAction = 0;
    private final int tabCourseContent = 1;
    /**
     * Pager position last highlighted by updateTabIndicator; -1 before the first call.
     */
    private int lastPosition = -1;
private boolean bgSoundPrepared;
    private boolean hasStepCounter;
    private int repeatCount;
    /**
     * Seconds left on the heart-rate dialog countdown. startPracticeFlow sets 15 for each module
     * and showHeartRateException sets the monitor window size. tickCountdown counts it down once
     * per 50001065 tick.
     */
    private int countdownSeconds;
    /**
     * Set together with borgShown by initUi. Video prepared and completion callbacks start or loop
     * only while it is true.
     */
    private boolean playEnabled;
    /**
     * Cleared by finishActionVideo, so a later completion callback from the main video does not
     * restart it.
     */
    private boolean mainVideoActive;
    private boolean delayStarted;
    private boolean actionStarted;
    private boolean countdownFinished;
    private boolean delayFinished;
    private boolean isBackToWait;
    private boolean finishingPractice;
    private boolean pausedBySystem;
    private int currentTab;
    private boolean actionRunning;
    /**
     * True while a bridging clip such as a greeting or phase-change clip is playing. It is set
     * before the clip starts and cleared in the clip's completion callback.
     */
    private boolean insertVoicePlaying;
    /**
     * Borg step index handed to the fragment; set to 1 for untimed modules that ask for Borg.
     */
    private int borgStep;
    int selectedIndex;
    private int lastActionIndex = -1;
    private boolean stopped2;

    private ImageView headerImage;

    private final int TAB_COURSE_CONTENT = 1;
    private TextView waitText;
    private Button endButton;
    private TextView actionGroupTimeCountdownTv;
    private int screenWidth;
    private int screenHeight;
    private ImageView iv_next;
    private boolean isEvaluationSaving;
    private boolean paused;
    /**
     * Seconds left on the rest display, counted down by message 50001040.
     */
    private int restCountdown;
    private ImageView videoImageView;
    private LinearLayout evaluationLayout;
    private ImageView practiceCompleteImageView;
    private LinearLayout evaluationHeaderLayout;
    private RecyclerView evaluationRecyclerView;
    /**
     * Pager holding the current-action and course-content fragments; setScanScroll turns swiping
     * on or off.
     */
    private CustomViewPage practiceViewPager;
    private ImageView backImageView;
    private LinearLayout headRightLayout;
    private LinearLayout headLeftLayout;
    /**
     * Metronome for the current beat entry. createPrescriptionController replaces it, pauseMedia
     * stops it, and message 50001065 counts it down.
     */
    private Metronome practiceTimer;
    private boolean countPlayerStarted;
    private boolean restoredFromCrash;
    private boolean evaluationShown;
    private boolean finishing;
    private LinearLayout videoNextLayout;
    private ImageView videoNextImageView;
    private TextView videoNextTextView;
    private RelativeLayout titleHeadLayout;
    private RelativeLayout rl_video_mask;
    private TextView groupsTextView;
    private TextView intensityTextView;
    private TextView currentActionTextView;
    private TextView coursesTextView;
    private TextView courseNameTextView;
    private TextView loseFatTextView;
    private TextView heartRateTextView;
    private LinearLayout skipLayout;
    private LinearLayout headLayout;
    private RelativeLayout rl_state;
    private RelativeLayout remoteIntroLayout;
    private LinearLayout ll_remote;
    private ImageView iv_remote_next;
    private ImageView iv_remote;
    Button bt_crash;
    private LinearLayout practiceVideoLayout;
    private RelativeLayout actionInfoContainer;
    private TextView actionMainPointTextView;
    private ImageView videoOperationImageView;
    private TextView videoOperationTextView;
    private LinearLayout pausePlayLayout;
    private LinearLayout debugNextLayout;
    private LinearLayout borgLayout;
    private TextView borgHintTextView;
    private LinearLayout restLayout;
    private TextView restTimeTextView;
    private LinearLayout groupInfoLayout;
    /**
     * Whether the remote-control introduction was dismissed before, stored under
     * first_run_remote_intro. While false, startPracticeFlow stops at the intro, and the first key
     * press starts the session.
     */
    private boolean remoteIntroShown = false;
    private boolean firstLoad = false;
    private boolean headVisible = false;
    /**
     * Tab labels and underline images indexed by pager position: 0 is the current action, 1 the
     * course content.
     */
    private TextView[] tabTextViews = new TextView[2];
    private ImageView[] tabImageViews = new ImageView[2];
    private final int practiceType = 1;
    private boolean isBleConnected;
    /**
     * Whole seconds of practice counted by the tick messages and shown by updatePracticeTime.
     */
    private int elapsedSeconds;
    private ImageView indicatorImage;
    private ImageView markImage;
    private boolean audioFinished;
    private boolean isHeartRateValid;
    private TextView infoText;
    private boolean beepPlaying = false;
    private boolean voiceDone;
    private boolean actionDone;
    private ImageView playImage;
    private boolean videoPlaying;
    private final int TAB_COMMON_CONTENT = 1;


    /**
     * Serves the two fragments from the fragments list in insertion order: the current action at 0
     * and the course content at 1.
     */
    class PrescriptionPagerAdapter extends FragmentPagerAdapter {
        public PrescriptionPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public void finishUpdate(ViewGroup group) {
            super.finishUpdate(group);
            // Runs after every page transaction, so the highlighted tab follows swipes as well as
            // switchTab calls.
            TvPrescriptionVideoAudioBaseActivity.this.updateTabIndicator();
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

    static {
        logTag = "TvPrescriptionVideoAudioBaseActivity";
        requiredPermissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};
    }

    /**
     * Runs before onCreate. It sets counters and flags and builds every anonymous listener. The
     * four MediaPlayers and the BLE manager are also created here, so they exist for the whole
     * life of the activity until onDestroy releases them.
     */
    public TvPrescriptionVideoAudioBaseActivity() {
        pageCurrentAction = 0;
        pageCourseContent = 1;
        currentPage = 0;
        initialSensorValue = 0.0F;
        stepCount = 0;
        hasGyroscope = false;
        isMaxHeartRateMode = false;
        hasHeartRateMonitor = true;
        isBleEnabled = false;
        normalPrescription = false;
        flagBe = false;
        isBatteryTipPending = true;
        coursesData = null;
        crashProgress = null;
        appResumed = true;
        // BLE strap callbacks. Readings reach the fragment, actualHeartRate and the heart-rate
        // monitor; connection changes are forwarded to the fragment's device indicator.
        heartRateCallback = new HeartRateBleManager.HeartRateListener() {
            @Override
            public void onServicesDiscoveryError() {}

            @Override
            public void showHeartRate(String heartRate) {
                // The fragment shows the raw text before parsing, so a non-numeric reading is
                // still displayed.
                if (currentActionFragment != null) {
                    currentActionFragment.setHeartRate(heartRate);
                }
                // A reading that cannot be parsed, such as a placeholder, becomes 0. The 1 s tick
                // records samples only when the value is above 0, so such readings leave no trace
                // in heartRateRecords.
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
                // The monitor compares this value against the prescription rules and calls
                // heartRateMonitorListener when it is out of range.
                if (heartRateMonitor != null) {
                    heartRateMonitor.setCurrentHeartRate(actualHeartRate);
                }
            }

            @Override
            public void onNoBluetoothFeature() {
                // Clearing the flag stops later connect attempts, because stopHeartRateMonitor
                // connects only while it is set. It also disables the body of the 50001065 tick.
                hasHeartRateMonitor = false;
                showToast(R.string.unsupport_ble, 0, null);
            }

            @Override
            public void onBatteryLevel(String level) {
                // Warn about a low battery only once
                if (isBatteryTipPending) {
                    // Example: a level of "45" shows the low-battery toast and "80" does not.
                    // Either way the flag is cleared, so later battery reports are ignored.
                    if (Integer.parseInt(level) < 50) {
                        showToast(R.string.batter_low_tip, 1, null);
                    }
                    isBatteryTipPending = false;
                }
            }

            @Override
            public void onInitFailed() {}

            @Override
            public void onBluetoothEnabled() {
                // stopHeartRateMonitor calls connect on the device while the flag is set, so
                // turning Bluetooth on starts a strap connection.
                hasHeartRateMonitor = true;
                stopHeartRateMonitor();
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
                // A GATT disconnect clears appResumed before the fragment is told the strap is
                // gone.
                if (appResumed) {
                    appResumed = false;
                }
                if (currentActionFragment != null) {
                    currentActionFragment.notifyHeartDeviceState(false);
                }
            }
        };
        // Each warning ducks the background, voice and effect players to 0.2, plays the
        // controller's prompt sounds on countPlayer, and restores all three to 1.0 when the queue
        // finishes. The prompt list is consumed as it plays.
        heartRateMonitorListener = new HeartRateMonitor.HeartRateCallback() {
            @Override
            public void onLowSpeedWarning() {
                lowerBgVolume();
                lowerSoundVolume();
                lowerEffectVolume();
                playSoundQueue(scheduleModulesControl.getPromptSounds(),
                        new Callback() {
                    @Override
                    public void onComplete() {
                        restoreBgVolume();
                        restoreSoundVolume();
                        restoreEffectVolume();
                    }
                });
            }

            @Override
            public void showMessage(int level) {
                // For video modules the fragment's video is paused before the prompt. The dialog
                // opened by showHeartRateException then lets the user continue or end.
                if (scheduleModulesControl.isVideoType()) {
                    currentActionFragment.pauseVideo();
                }
                lowerBgVolume();
                lowerSoundVolume();
                lowerEffectVolume();
                playSoundQueue(scheduleModulesControl.getPromptSounds(),
                        new Callback() {
                    @Override
                    public void onComplete() {
                        restoreBgVolume();
                        restoreSoundVolume();
                        restoreEffectVolume();
                    }
                });
                // The level is used as a string resource id by showHeartRateException, which shows
                // that text in the dialog.
                showHeartRateException(level);
            }

            @Override
            public void onSpeedWarning() {
                lowerBgVolume();
                lowerSoundVolume();
                lowerEffectVolume();
                playSoundQueue(scheduleModulesControl.getPromptSounds(),
                        new Callback() {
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
        // Strap manager created with the callbacks above. Its receiver is registered in
        // initListeners and released in onDestroy.
        heartRateDevice = new HeartRateBleManager(this, heartRateCallback);
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Wrap around at the ends of the pager
                if (fragments.size() > 1) {
                    // With more than one fragment, selecting position 0 sends the pager to item 2
                    // and any position above 2 sends it to item 1, without animation.
                    if (position < 1) {
                        practiceViewPager.setCurrentItem(2, false);
                        return;
                    }
                    if (position > 2) {
                        practiceViewPager.setCurrentItem(1, false);
                    }
                }
            }
        };
        // Fragment-side control. Pause and resume requests are applied to the session media only
        // when they do not conflict with a pause the user made.
        playControlListener = new NewPracticeVideoAudioBaseActivity.PracticeCallback() {
            @Override
            public void onPauseRequested() {
                // If the user already paused, media is already paused and the saved positions must
                // not be touched.
                if (!isPausedByUser) {
                    pauseMedia();
                }
            }

            @Override
            public void onResumeRequested() {
                // Without a user pause the media simply resumes. After a user pause, the play
                // button state is rebuilt through onResumeUi unless the action is locked.
                if (!isPausedByUser) {
                    resumeMedia();
                    return;
                }
                if (!actionLocked) {
                    onResumeUi();
                }
            }

            @Override
            public boolean isActionLocked() {
                return actionLocked;
            }
        };
        fragmentListener = new TvBasicFragment.FragmentListener() {};
        // Routes every control view by id. Tab and skip views do nothing once isActionOver is set;
        // the tab cases break out of the switch to reach switchTab below.
        clickListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                TvPrescriptionVideoAudioBaseActivity activity;
                int page;
                switch (v.getId()) {
                    case R.id.action_info_layout:
                        // Clicks on the action info area are consumed with no effect.
                        if (isActionOver) {}
                        return;
                    case R.id.course_content_layout:
                    case R.id.course_content_text:
                        if (isActionOver) {
                            return;
                        }
                        // Tab views set the target page here, and the shared switchTab call after
                        // the switch moves the pager.
                        activity = TvPrescriptionVideoAudioBaseActivity.this;
                        page = pageCourseContent;
                        break;
                    case R.id.current_action_layout:
                    case R.id.current_action_text:
                        if (isActionOver) {
                            return;
                        }
                        activity = TvPrescriptionVideoAudioBaseActivity.this;
                        page = pageCurrentAction;
                        break;
                    case R.id.go_on_action_button:
                        // The go-on button behaves like a Borg choice: it cancels the countdown,
                        // hides the Borg layout, saves the module and advances.
                        resetPractice();
                        return;
                    case R.id.iv_head_back:
                        onBackPressed();
                        return;
                    case R.id.video_next_iv:
                    case R.id.video_next_layout:
                    case R.id.video_next_tv:
                        if (isActionOver) {
                            return;
                        }
                        // Jumps past the rest of the current section, then pauses the fragment's
                        // video so the old action stops on screen.
                        skipToNextAction();
                        currentActionFragment.pauseVideo();
                        return;
                    case R.id.video_operation_iv:
                    case R.id.video_operation_tv:
                    case R.id.video_pause_and_play_layout:
                        // Start and pause toggle, the same one the D-pad center key triggers.
                        handleStartState();
                        return;
                    case R.id.video_singl_next_for_debug_layout:
                        if (isActionOver) {
                            return;
                        }
                        // Advances exactly one module, without the section jump.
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
        // The players are created once and reused for the whole session; every play path calls
        // reset before setDataSource, so the players must stay in a resettable state.
        beepPlayer = new MediaPlayer();
        correctPlayer = new MediaPlayer();
        countPlayer = new MediaPlayer();
        delayPlayer = new MediaPlayer();
        // Callbacks from BorgPracticeService when records are ready to send.
        recordListener = new NewVideoBaseActivity.RecordCallback() {
            @Override
            public void submitRecord(UserPracticeRecordRegBody regBody) {
                // In practice mode a user record is forwarded to actionListener only when the
                // action is not valid (no prescription id). Outside practice mode it goes to
                // planViewModel.
                if (isPractice()) {
                    if (!isActionValid()) {
                        actionListener.submitUserRecord(regBody);
                        return;
                    }
                } else {
                    planViewModel.savePracticeRecord(regBody);
                }
            }

            @Override
            public void onPrescriptionSaved(PrescriptionRecordRegBody regBody) {
                // Prescription records and general evaluations both go to actionListener; plan
                // evaluations are ignored.
                actionListener.savePrescriptionRecord(regBody);
            }

            @Override
            public void onGeneralEvaluation(PrescriptionRecordRegBody regBody) {
                actionListener.submitGeneralEvaluation(regBody);
            }

            @Override
            public void onPlanEvaluation(PrescriptionRecordRegBody regBody) {}
        };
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
                ScheduleModule module = scheduleModulesControl.getNextActionModule();
                // The bitmap from two loads back is recycled first. The current one then moves
                // into lastActionBitmap, so the image the fragment may still be drawing survives
                // one more load.
                if (lastActionBitmap != null) {
                    lastActionBitmap.recycle();
                    lastActionBitmap = null;
                }
                if (module != null) {
                    // When the controller reports no next module, nothing is loaded and the
                    // existing backgrounds stay.
                    lastActionBitmap = actionBitmap;
                    actionBitmap = scheduleModulesControl.getVideoThumbnail(module.getActionvideopath());
                    // If no thumbnail could be made for the next module's video, both background
                    // layers are hidden instead of showing a stale cover.
                    if (actionBitmap != null) {
                        currentActionFragment.setVideoBackground(actionBitmap);
                        currentActionFragment.setPipBackground(actionBitmap);
                        return;
                    }
                    currentActionFragment.hideVideoBackground();
                    currentActionFragment.hidePipBackground();
                }
            }
        };
        isHintDone = false;
        isVideoBroken = false;
        coverPath = "";
        coverRetryCount = 0;
        exitCount = 0;
        isCoverLoaded = false;
        mainVideoStarted = false;
    }

    /**
     * Skips the rest of a warm-up or relax section. In warm-up the cursor is moved to the last
     * warm-up module (headCount - 1); in relax it is moved to the last module and the time axis to
     * totalDuration. skipToNextSingle then runs restartFlow from that position. For example, with
     * 3 warm-up modules the cursor jumps from index 0 to 2 before the step.
     */
    private void skipToNextAction() {
        if (flagBe) {
            return;
        }
        // Leaving a main-phase rest this way resets the intensity display to 0.
        if (scheduleModulesControl.isMainState() && scheduleModulesControl.isRestModule()) {
            continuousRestCount = 0;
            currentActionFragment.setIntensityDisplay(continuousRestCount);
        }
        // Preview mode makes the following restartFlow skip the bridging voice clips.
        isPreviewMode = true;
        if (flagBe) {
            flagBe = false;
        }
        // The axis is set to the same count used for the cursor, so the timeline and the module
        // index move together.
        if (scheduleModulesControl.isInHead()) {
            axisView.setProgressMillis(scheduleModulesControl.getHeadCount() - 1);
            scheduleModulesControl.setCurrentIndex(scheduleModulesControl.getHeadCount() - 1);
        } else if (scheduleModulesControl.isInFoot()) {
            axisView.setProgressMillis((int) scheduleModulesControl.totalDuration);
            scheduleModulesControl.moveToLastModule();
        }
        // A rest module has no picture-in-picture demo, so the pip is hidden and the pause or play
        // layout is shown.
        if (scheduleModulesControl.isRestModule()) {
            currentActionFragment.hidePip();
            pausePlayLayout.setVisibility(0);
        }
        skipToNextSingle();
    }

    /**
     * Moves on one step from wherever the session is. Pending timer messages are removed first, so
     * a per-repeat or one-second message cannot fire against the next module. restartFlow then
     * saves the current module and advances.
     */
    private void skipToNextSingle() {
        if (scheduleModulesControl.isMainState() && scheduleModulesControl.isRestModule()) {
            // A single skip out of a main-phase rest shows -1 on the intensity display, unlike the
            // section skip, which shows 0.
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

	private void loadPrescriptionData() {
		// Restores a crash-saved session; both parts of the snapshot must be present. Every course
		// field is cleared first, so nothing from the fresh start made in initListeners survives,
		// and then refilled from the snapshot.
		if (coursesData == null || crashProgress == null)
			return;
		heartRateRules = null;
		planDetail = null;
		normalPrescription = false;
		practiceResult = null;
		relaxResults = null;
		warmupResults = null;
		unprescriptionId = -11;
		demoActionMap = null;
		actionData = null;
		scheduleModulesControl = null;
		// The fragment's model is cleared before the controller is rebuilt, so it never shows data
		// from the discarded one.
		currentActionFragment.clearModel();
		List<PracticeLevel> delPracticeLevels = coursesData.getDelPracticeLevels();
		heartRateRules = coursesData.getHeartRateRules();
		planDetail = coursesData.getmPracticePlanDetail();
		normalPrescription = coursesData.isNormalPrescription();
		practiceResult = coursesData.getPracticeResult();
		relaxResults = coursesData.getScheduleInfoRelaxinfos();
		warmupResults = coursesData.getScheduleInfoWarmupinfos();
		unprescriptionId = coursesData.getUnprescriptionid();
		if (planDetail != null) {
			planDetail.buildActionVideoDemoHashMap();
			demoActionMap = new HashMap<>();
			// The demo map is rebuilt from the saved result's action list, and each action is
			// appended to the plan as a NewAction for cover lookup.
			for (DemoActionInfo action : practiceResult.getActionInfos()) {
				demoActionMap.put(action.getActionid(), action);
			}
		}
		if (planDetail != null) {
			for (DemoActionInfo action : practiceResult.getActionInfos()) {
				NewAction tempAction = new NewAction();
				tempAction.setCoverImage(action.getCoverImage());
				tempAction.setActionid(action.getActionid());
				tempAction.setTitle(action.getTitle());
				planDetail.getActions().add(tempAction);
			}
		}
		// Without a result or a plan the service and controller are left untouched, and the
		// session cannot be resumed from this snapshot.
		if (practiceResult == null || planDetail == null)
			return;
		practiceResult.buildDemoVideoPathHashMap();
		// The accumulated per-module records come back from the snapshot, so modules already done
		// keep their saved time, steps and ratings.
		actionData = crashProgress.getCacheDataToServer();
		// The service cache is cleared before the plan is loaded and the saved progress applied,
		// so restored totals are not mixed with the fresh start.
		BorgPracticeService.clearCaches();
		BorgPracticeService.initPracticeWithPlan(practiceResult, planDetail, delPracticeLevels);
		BorgPracticeService.loadProgress(crashProgress);
		BorgPracticeService.totalLosefat = coursesData.getLosefat();
		BorgPracticeService.warmupLosefat = coursesData.getLosefatWarm();
		BorgPracticeService.prescriptionLosefat = coursesData.getLosefatPractice();
		BorgPracticeService.relaxLosefat = coursesData.getLosefatRelax();
		// Unlike the constructor call in initListeners, this one passes the saved course position,
		// so the cursor resumes at the module that was running.
		scheduleModulesControl = new ScheduleModulesControl(this, practiceResult.getScheduleModules(), practiceResult.getActionLevels(), practiceResult.getPracticeLevels(), practiceResult.getVoiceLibrarys(), actionCallback, crashProgress.getCoursePostion());
		scheduleModulesControl.setModuleState(practiceResult.getMovementType());
		// Warm-up length and relax start come from the snapshot and must match the module list
		// that was saved with it.
		scheduleModulesControl.setHeadCount(crashProgress.getPracticeStartIdx());
		scheduleModulesControl.setFootStart(crashProgress.getRelaxStartIdx());
		scheduleModulesControl.buildCourseContents();
		// The time axis jumps to the practice time of the modules already completed.
		axisView.setProgressMillis(scheduleModulesControl.getPracticeTimeSoFar());
		heartRateMonitor = new HeartRateMonitor(scheduleModulesControl, heartRateMonitorListener);
		if (courseContentFragment != null) {
			courseContentFragment.setDataProvider(scheduleModulesControl);
		}
		// Step tracking runs only with a hardware step counter in the special state. The sensor is
		// polled every 10 s through message 140001004; otherwise any pending poll is removed.
		if (hasStepCounter && scheduleModulesControl.isSpecialState()) {
			registerStepSensor();
			stepRecords = new ArrayList<UserPrescriptionActionBorgSteps>();
			stepStatistics = new ActionStatistics(scheduleModulesControl);
			Handler h = getHandler();
			if (h != null) {
				h.sendEmptyMessageDelayed(140001004, 10 * 1000);
			}
		} else {
			if (getHandler() != null) {
				getHandler().removeMessages(140001004);
			}
		}
		// Heart-rate samples are collected only for a valid prescription action.
		if (isActionValid()) {
			heartRateRecords = new ArrayList<UserPrescriptionActionBorgHeartRates>();
		}
		heartRateMonitor.startWithResult(practiceResult, heartRateRules);
	}

	private void reloadPrescription() {
		// The crash snapshot is stored per user, course and schedule, so the key must be rebuilt
		// with exactly the ids used in onSaveInstanceState.
		coursesData = (PrescriptionPracticeCoursesData) StorageManager.getInstance().getStorage(this).get("prescription_crash_courses_" + CommonUtils.getUserInfo().getId() + "_" + practiceResult.getUcourseid() + "_" + practiceResult.getScheduleid());
		crashProgress = (PrescriptionPracticeCoursesProgress) StorageManager.getInstance().getStorage(this).get("prescription_crash_progress_" + CommonUtils.getUserInfo().getId() + "_" + practiceResult.getUcourseid() + "_" + practiceResult.getScheduleid());
		loadPrescriptionData();
		// The restored objects are copied back under the unscoped keys that saveProgress and
		// onSaveInstanceState read, so later saves continue this session.
		StorageManager.getInstance().getStorage().put("prescription_crash_courses", coursesData);
		StorageManager.getInstance().getStorage().put("prescription_crash_progress", crashProgress);
		// After restoring, the Bluetooth check either starts the flow or only refreshes the plan
		// when the video path is already running.
		checkHeartRateDevice();
	}

	private void showUnfinishDialog() {
		// Offered when a scoped snapshot exists for this course. Yes restores it; no deletes it
		// and starts fresh. Both paths then go through the Bluetooth check.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(R.string.hint);
		builder.setMessage(R.string.unfinish);
		builder.setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				reloadPrescription();
				dialogInterface.dismiss();
			}
		});
		builder.setNegativeButton(R.string.no, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				clearCrashData();
				checkHeartRateDevice();
				dialogInterface.dismiss();
			}
		});
		Dialog dialog = builder.build();
		applyImmersiveMode(dialog);
		dialog.show();
	}

	private void clearCrashData() {
		// The unscoped snapshot supplies the course and schedule ids; if it is missing, no scoped
		// entry is cleared.
		PrescriptionPracticeCoursesData coursesData = (PrescriptionPracticeCoursesData) StorageManager.getInstance().getStorage().get("prescription_crash_courses");
		if (coursesData != null) {
			// Writing null deletes the stored entry, so the next launch of this course finds no
			// snapshot and starts fresh.
			StorageManager.getInstance().getStorage(this).put("prescription_crash_courses_" + CommonUtils.getUserInfo().getId() + "_" + coursesData.getUcoursesid() + "_" + coursesData.getScheduleid(), null);
			StorageManager.getInstance().getStorage(this).put("prescription_crash_progress_" + CommonUtils.getUserInfo().getId() + "_" + coursesData.getUcoursesid() + "_" + coursesData.getScheduleid(), null);
		}
	}

	private void checkHeartRateDevice() {
		// 请求打开蓝牙
		if (HeartRateBleManager.shouldEnableBluetooth(this)) {
			// The system enable-Bluetooth dialog returns through onActivityResult with request
			// code 1, which continues the start.
			Intent enableBtIntent = new android.content.Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
			startActivityForResult(enableBtIntent, 1);
		} else {
			// When the video path is already running, only the plan is refreshed in the course
			// list instead of restarting the flow.
			if (!isPracticing()) {
				startPracticeFlow();
			} else {
				if (courseContentFragment != null) {
					courseContentFragment.setPracticePlan(planDetail);
				}
			}
		}
	}

	private void saveProgress() {
		// Nothing is saved before a snapshot exists, for example before saveCrashCourses has run.
		if (crashProgress == null)
			return;
		// The cursor position is what loadPrescriptionData passes back into the controller on
		// restore.
		crashProgress.setCoursePostion(scheduleModulesControl.getCurrentIndex());
		BorgPracticeService.saveProgress(crashProgress);
		coursesData.setLosefat(BorgPracticeService.totalLosefat);
		coursesData.setLosefatPractice(BorgPracticeService.prescriptionLosefat);
		coursesData.setLosefatRelax(BorgPracticeService.relaxLosefat);
		coursesData.setLosefatWarm(BorgPracticeService.warmupLosefat);
		// Only the unscoped copy is written here. onSaveInstanceState copies it under the
		// per-course key.
		StorageManager.getInstance().getStorage().put("prescription_crash_progress", crashProgress);
	}

	/**
	 * 更新当前动作界面
	 */
	private void refreshActionView() {
		// Called both from the fragment's ready callback and from the flow, so it returns quietly
		// until the fragment, the controller and the fragment's views all exist.
		if (currentActionFragment == null)
			return;
		if (scheduleModulesControl == null)
			return;
		if (!currentActionFragment.isViewReady()) {
			return;
		}
		// The controller and play-control callback are handed over on every refresh, so a rebuilt
		// fragment always has current references.
		currentActionFragment.setPlayerController(this.playControlListener);
		currentActionFragment.setPracticeModel(scheduleModulesControl);
		// use to refresh the view to check if the action is user-set
		if (BorgPracticeService.userActions != null && BorgPracticeService.userActions.get(scheduleModulesControl.getCurrentActionId()) != null) {
			// A user-set action gets the first display mode; otherwise video modules and non-video
			// modules each get their own mode.
			this.currentActionFragment.setDisplayMode(true, false);
		} else {
			if (scheduleModulesControl.isVideoType()) {
				this.currentActionFragment.setDisplayMode(false, true);
			} else {
				this.currentActionFragment.setDisplayMode(false, false);
			}
		}
		currentActionFragment.setIntensity(scheduleModulesControl.getTimerValue());
		currentActionFragment.setCalories(BorgPracticeService.totalLosefat);
		if (!this.isPracticing()) {
			// Outside the video path, the fragment plays the demo video of the current action
			// instead.
			currentActionFragment.setVideoPath(getDemoVideoPath(scheduleModulesControl.getCurrentActionId()));
		}
		// The cover is looked up only when the action id changes. It is a linear search over the
		// plan actions, and an empty path is sent when no action matches.
		if (currentActionIndex != scheduleModulesControl.getCurrentActionId()) {
			String coverPath = "";
			for (NewAction action : planDetail.getActions()) {
				if (scheduleModulesControl.getCurrentActionId() == action.getActionid()) {
					coverPath = action.getCoverImage();
					break;
				}
			}
			currentActionFragment.setCoverUrl(coverPath);
			currentActionIndex = scheduleModulesControl.getCurrentActionId();
		}
		currentActionFragment.setDescription(this.actionDescription);
		currentActionTextView.setText(FormatUtils.removeLabels(scheduleModulesControl.getCurrentModule().getActionstr()));
		// Rest modules do not ask the fragment for a refresh message.
		if (!scheduleModulesControl.isRestModule()) {
			currentActionFragment.sendRefreshMessage();
		}
		if (courseContentFragment != null) {
			courseContentFragment.buildContentList();
		}
	}

	/***********************注册步数测试*********************/
	private void registerStepSensor() {
		// Works only with a hardware step counter, an action module and the relax phase. Outside
		// the main step, the current count is stored once under prescription_current_step. Inside
		// it, a one-shot listener reads the cumulative counter and unregisters after one event;
		// message 140001004 registers it again every 10 s.
		if (hasStepCounter && (scheduleModulesControl.isActionModule() && scheduleModulesControl.isInFoot())) {
			final Integer savedStep = (Integer) StorageManager.getInstance().getStorage().get("prescription_current_step");
			// The saved count is stored only when none is stored yet, so the first value in this
			// phase is kept.
			if (!scheduleModulesControl.isInMainStep()) {
				if (savedStep == null) {
					StorageManager.getInstance().getStorage().put("prescription_current_step", stepCount);
				}
			} else {
				sensorListener = new SensorEventListener() {
					@Override
					public void onAccuracyChanged(Sensor sensor, int accuracy) {
					}

					@Override
					public void onSensorChanged(SensorEvent event) {
						if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
							float currentValue = event.values[0];
							// The first event fixes the baseline. Example: a first reading of 5000
							// gives 0 steps; a registration ten seconds later reading 5030 gives
							// 30.
							if (initialSensorValue == 0) {// 获取当前传感器返回的临时步数
								initialSensorValue = currentValue;
							}
							int offset = 0;
							// A stored count is consumed once: the key is cleared and the offset
							// is derived from it and the baseline.
							if (savedStep != null) {
								StorageManager.getInstance().getStorage().put("prescription_current_step", null);
								offset = (int) (initialSensorValue - savedStep);
							}
							stepCount = (int) (currentValue - initialSensorValue - offset);
							recordSteps(stepCount);
							// The listener removes itself after one reading, which keeps the
							// sensor from reporting at the fastest rate between polls.
							sensorManager.unregisterListener(this);
						}
					}
				};
				sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), SensorManager.SENSOR_DELAY_FASTEST);
			}
		}
	}

	/**
	 * 弹出BORG量表对话框
	 */
	private void showBorgDialog() {
		// Called by the controller's completion listener when a module finishes. It stops the flow
		// behind a three-choice Borg dialog, and any choice saves the module and advances through
		// resetPractice.
		AppLog.debug(logTag, "showBorg");
		// Records state 2 in currentStep.
		setLastAction(2);
		// Clearing the flag stops every prepared callback from starting its player while the
		// dialog is up.
		borgShown = false;
		if (!isSpecialMovement()) {
			playWarningSound(VoicePrompts.getHintChoiceBorgVoice(), new PrescriptionVideoAudioBaseActivity.PlayerListener() {
				@Override
				public void onPlayerReady(MediaPlayer mp) {
					// When the Borg prompt finishes, the other three players' listeners are
					// detached, so no voice completion advances the flow behind the dialog.
					if (mp != null && mp.isPlaying()) {
						mp.stop();
					}
					correctPlayer.setOnPreparedListener(null);
					correctPlayer.setOnCompletionListener(null);
					countPlayer.setOnPreparedListener(null);
					countPlayer.setOnCompletionListener(null);
					delayPlayer.setOnPreparedListener(null);
					delayPlayer.setOnCompletionListener(null);
				}
			});
		}
		// Timer messages are removed, so no repeat or second tick fires while the user is rating.
		if (getHandler() != null) {
			if (getHandler().hasMessages(50001051))
				getHandler().removeMessages(50001051);
			if (getHandler().hasMessages(50001064)) {
				getHandler().removeMessages(50001064);
			}
			if (getHandler().hasMessages(50001065)) {
				getHandler().removeMessages(50001065);
			}
		}
		// Video and background listeners are detached for the same reason: a completion behind the
		// dialog must not loop or advance.
		if (demoVideoView != null) {
			demoVideoView.setOnPreparedListener(null);
			demoVideoView.setOnCompletionListener(null);
		}
		if (mainVideoView != null) {
			mainVideoView.setOnPreparedListener(null);
			mainVideoView.setOnCompletionListener(null);
		}
		beepPlayer.setOnPreparedListener(null);
		beepPlayer.setOnCompletionListener(null);
		// On the last module everything is stopped, because nothing follows. Otherwise only the
		// videos and background are paused, ready for the next module.
		if (scheduleModulesControl.isLastModule()) {
			if (demoVideoView != null)
				demoVideoView.stopPlayback();
			if (mainVideoView != null)
				mainVideoView.stopPlayback();
			correctPlayer.stop();
			delayPlayer.stop();
			countPlayer.stop();
			beepPlayer.stop();
		} else {
			if (demoVideoView != null)
				demoVideoView.pause();
			if (mainVideoView != null)
				mainVideoView.pause();
			beepPlayer.pause();
		}
		axisView.setVisibility(View.GONE);
		emptyHook();
		borgLevel = 15;
		borgRadioGroup.check(R.id.borg_normal_radio_button);
		if (!isPractice()) {
			skipLayout.setVisibility(View.GONE);
		}
		if (isPausedByUser || abortRequested) {
			countdownActive = false;
			goOnButton.setText(R.string.action_borg_next);
		} else {
			// Example: a module that asks for Borg shows "(10)" and ticks once a second; otherwise
			// "(3)". When the count reaches 0, message 50001052 calls resetToStart, which also
			// dismisses this dialog.
			borgCountdown = scheduleModulesControl.isBorgAsked() ? 10 : 3;
			goOnButton.setText(getString(R.string.action_borg_next) + "(" + borgCountdown + ")");
			countdownActive = true;
			getHandler().sendEmptyMessageDelayed(50001052, 1000);
		}
		RoundCornerDialog.Builder builder = new RoundCornerDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle("");
		builder.setIcon(0);
		builder.setCustomView(R.layout.dialog_practice_borg);
		loadingDialog = builder.create();
		// Ticks update this view while the field is not null; it is set to null after a choice.
		borgCountdownText = (TextView) loadingDialog.findViewById(R.id.dialog_practice_borg_time);
		borgCountdownText.setText("" + borgCountdown);
		FrameLayout rootLayout = (FrameLayout) loadingDialog.findViewById(R.id.dialog_round_corner_root_layout);
		final LinearLayout easyLayout = (LinearLayout) loadingDialog.findViewById(R.id.dialog_practice_borg_easy_ll);
		TextView easyTextView = (TextView) loadingDialog.findViewById(R.id.dialog_practice_borg_easy_tv);
		final LinearLayout normalLayout = (LinearLayout) loadingDialog.findViewById(R.id.dialog_practice_borg_normal_ll);
		TextView normalTextView = (TextView) loadingDialog.findViewById(R.id.dialog_practice_borg_normal_tv);
		final LinearLayout hardLayout = (LinearLayout) loadingDialog.findViewById(R.id.dialog_practice_borg_hard_ll);
		TextView hardTextView = (TextView) loadingDialog.findViewById(R.id.dialog_practice_borg_hard_tv);
		rootLayout.setPadding(0, 20, 0, 0);
		rootLayout.setBackgroundResource(R.drawable.share_bg);
		DebouncedClickListener borgClickListener = new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				switch (v.getId()) {
					case R.id.dialog_practice_borg_easy_ll:
					case R.id.dialog_practice_borg_easy_tv:
						borgLevel = 11;
						setBorgBackground(R.id.dialog_practice_borg_easy_ll, easyLayout, normalLayout, hardLayout);
						break;
					case R.id.dialog_practice_borg_normal_ll:
					case R.id.dialog_practice_borg_normal_tv:
						borgLevel = 15;
						setBorgBackground(R.id.dialog_practice_borg_normal_ll, easyLayout, normalLayout, hardLayout);
						break;
					case R.id.dialog_practice_borg_hard_ll:
					case R.id.dialog_practice_borg_hard_tv:
						borgLevel = 19;
						setBorgBackground(R.id.dialog_practice_borg_hard_ll, easyLayout, normalLayout, hardLayout);
						break;

					default:
						break;
				}

				// Every branch, including an unmatched id, ends here: the module is saved with the
				// current borgLevel and the flow advances.
				resetPractice();
				borgCountdownText = null;

				loadingDialog.dismiss();
			}
		};
		easyLayout.setOnClickListener(borgClickListener);
		easyTextView.setOnClickListener(borgClickListener);
		normalLayout.setOnClickListener(borgClickListener);
		normalTextView.setOnClickListener(borgClickListener);
		hardLayout.setOnClickListener(borgClickListener);
		hardTextView.setOnClickListener(borgClickListener);
		// Not cancelable, so only a choice or the end of the countdown closes it.
		loadingDialog.setCancelable(false);
		applyImmersiveMode(loadingDialog);
		loadingDialog.show();
	}

    /**
     * Completion hook for voice queues. playSoundList and playSoundQueue call it once their list
     * is empty.
     */
    interface Callback {
        public abstract void onComplete();
    }

    /**
     * Both branches resume media and clear isStepFinishing; the label shows pause for timed steps,
     * start when the user paused or asked to abort, otherwise the finish-test label.
     */
    private void onResumeUi() {
        if (scheduleModulesControl.isTimedStep()) {
            videoOperationImageView.setBackgroundResource(R.mipmap.practice_video_pause);
            videoOperationTextView.setText(R.string.practice_video_pause);
            isStepFinishing = false;
            resumeMedia();
            currentActionFragment.pauseVideo();
        } else {
            currentActionFragment.pauseVideo();
            isStepFinishing = false;
            resumeMedia();
            if (scheduleModulesControl.isTimedStep()) {
                if (isPausedByUser || abortRequested) {
                    AppLog.info(logTag, "onPaused initUI mVideoOperationIv");
                    videoOperationImageView.setBackgroundResource(R.mipmap.practice_video_start);
                    videoOperationTextView.setText(R.string.practice_video_start);
                } else {
                    videoOperationImageView.setBackgroundResource(R.mipmap.practice_video_pause);
                    videoOperationTextView.setText(R.string.practice_video_pause);
                }
            } else {
                videoOperationImageView.setBackgroundResource(R.mipmap.practice_video_test_finish);
                videoOperationTextView.setText(R.string.practice_video_finish_test);
            }
        }
    }

    /**
     * Shifts the pending timers by the paused span and then, only when paused, restarts each
     * player. A saved position means the player was playing: it seeks there, and its seek-complete
     * listener starts it (the main and demo videos are also started directly). A player that was
     * prepared but never started is started now. Example: a background sound paused at 42000 ms
     * resumes with seekTo(42000).
     */
    private void resumeMedia() {
        updateTimers();
        if (borgShown) {
            return;
        }
        borgShown = true;
        AppLog.debug(logTag, "reStartMedia");
        if (scheduleModulesControl.isTimedStep()) {
            videoOperationImageView.setBackgroundResource(R.mipmap.practice_video_pause);
            videoOperationTextView.setText(R.string.practice_video_pause);
        } else {
            videoOperationImageView.setBackgroundResource(R.mipmap.practice_video_test_finish);
            videoOperationTextView.setText(R.string.practice_video_finish_test);
        }
        {
            // Videos are restored only on the video path; audio is restored in every mode.
            if (isPracticing()) {
                if (lastRightIndex != -1) {
                    AppLog.debug(logTag, "||-------------- reStartMedia mVideoView reStart " + lastRightIndex);
                    mainVideoView.seekTo(lastRightIndex);
                    mainVideoView.start();
                    videoImageView.setVisibility(View.GONE);
                } else if (isMainVideoPrepared() && !isMainVideoStarted()) {
                    setMainVideoStarted(true);
                    AppLog.debug(logTag, "||-------------- reStartMedia mVideoView start");
                    mainVideoView.start();
                    videoImageView.setVisibility(View.GONE);
                }
                if (endIndex != -1) {
                    AppLog.debug(logTag, "||-------------- reStartMedia mPIPVideoView reStart " + endIndex);
                    demoVideoView.seekTo(endIndex);
                    demoVideoView.start();
                } else if (isDemoVideoPrepared() && !isDemoVideoStarted()) {
                    setDemoVideoStarted(true);
                    AppLog.debug(logTag, "||-------------- reStartMedia mPIPVideoView start");
                    demoVideoView.start();
                }
            }
            // No start call follows the seek, because the seek-complete listener registered in the
            // play methods starts the player.
            if (currentIndex != -1) {
                AppLog.debug(logTag, "||--------------  reStartMedia mSoundCountPlayer reStart " + currentIndex);
                correctPlayer.seekTo(currentIndex);
            } else if (isCorrectPlayerPrepared() && !isCorrectPlayerStarted()) {
                setCorrectPlayerStarted(true);
                AppLog.debug(logTag, "||--------------  reStartMedia mSoundCountPlayer start");
                correctPlayer.start();
            }
            if (lastCountIndex != -1) {
                AppLog.debug(logTag, "||--------------  reStartMedia mSoundPlayerTrack1 reStart " + lastCountIndex);
                countPlayer.seekTo(lastCountIndex);
            } else if (isCountPlayerPrepared() && !isCountPlayerStarted()) {
                setCountPlayerStarted(true);
                AppLog.debug(logTag, "||--------------  reStartMedia mSoundPlayerTrack1 start");
                countPlayer.start();
            }
            if (bgmPosition != -1) {
                AppLog.debug(logTag, "||-------------- reStartMedia mBGMPlayer reStart " + bgmPosition);
                beepPlayer.seekTo(bgmPosition);
            } else if (isBeepPrepared() && !isBeepStarted()) {
                setBeepStarted(true);
                AppLog.debug(logTag, "||--------------  reStartMedia mBGMPlayer start");
                beepPlayer.start();
            }
            if (delaySoundPosition != -1) {
                AppLog.debug(logTag, "||-------------- reStartMedia mDelaySoundPlayer reStart " + delaySoundPosition);
                delayPlayer.seekTo(delaySoundPosition);
            } else {
                if (isDelayPrepared() && !isDelayStarted()) {
                    AppLog.debug(logTag, "||--------------  reStartMedia mDelaySoundPlayer start");
                    setDelayStarted(true);
                    delayPlayer.start();
                }
            }
        }
    }

    /**
     * Marks the start of a repetition and clears the paused time counted within it. It returns the
     * start time so callers can reuse it as the action start.
     */
    private long startElapsedTimer() {
        restMillis = 0L;
        elapsedMillis = System.currentTimeMillis();
        return elapsedMillis;
    }

    /**
     * Called by pauseMedia; updateTimers later measures the paused span from this value.
     */
    private long markPauseStart() {
        pausedMillis = System.currentTimeMillis();
        return pausedMillis;
    }

    // Adds the time spent paused and reschedules the timer messages for what is left.
    private void updateTimers() {
        // Example for a counted module with a 4000 ms repetition that started at t=0, was paused
        // at 1500 and resumed at 6500: restMillis becomes 5000, so the next 50001056 fires in
        // |4000 - (6500 - 0 - 5000)| = 2500 ms. Modules that neither count nor rest get no
        // rescheduled messages.
        long now;
        if (scheduleModulesControl.hasTargetCount()) {
            now = System.currentTimeMillis();
            countdownMillis += now - pausedTime;
            restMillis += now - pausedMillis;
            if (getHandler() == null) {
                return;
            }
            getHandler().sendEmptyMessageDelayed(50001056, Math.abs(scheduleModulesControl.getRepDurationMs() - (now - elapsedMillis - restMillis)));
            getHandler().sendEmptyMessageDelayed(50001064, Math.abs(1000L - (now - actionMillis - countdownMillis)));
        } else if (!scheduleModulesControl.isRestModule()) {
            return;
        } else {
            now = System.currentTimeMillis();
            countdownMillis += now - pausedTime;
            restMillis += now - pausedMillis;
            if (getHandler() == null) {
                return;
            }
        }
        getHandler().sendEmptyMessageDelayed(50001065, Math.abs(1000L - (now - actionMillis - countdownMillis)));
    }

    private void startActionTimer() {
        countdownMillis = 0L;
        actionMillis = System.currentTimeMillis();
    }

    /**
     * Final five-level rating shown once the session is over. The controls are hidden, all players
     * are detached, and the middle level is preselected. A choice submits the evaluation and shows
     * the summary.
     */
    private void showFinishBorgDialog() {
        bottomBar.setVisibility(View.GONE);
        pausePlayLayout.setVisibility(View.GONE);
        actionInfoLayout.setVisibility(View.GONE);
        videoNextLayout.setVisibility(View.GONE);
        // The controls are hidden first. If a Borg dialog is still showing, nothing else is done,
        // so two rating dialogs are never stacked.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        if (mainVideoView != null) {
            mainVideoView.setOnPreparedListener(null);
            mainVideoView.setOnCompletionListener(null);
        }
        if (demoVideoView != null) {
            demoVideoView.setOnPreparedListener(null);
            demoVideoView.setOnCompletionListener(null);
        }
        beepPlayer.setOnPreparedListener(null);
        beepPlayer.setOnCompletionListener(null);
        correctPlayer.setOnPreparedListener(null);
        correctPlayer.setOnCompletionListener(null);
        countPlayer.setOnPreparedListener(null);
        countPlayer.setOnCompletionListener(null);
        delayPlayer.setOnPreparedListener(null);
        delayPlayer.setOnCompletionListener(null);
        borgLevel = 15;
        RoundCornerDialog.Builder builder = new RoundCornerDialog.Builder(TvPrescriptionVideoAudioBaseActivity.this);
        builder.setCancelable(true);
        builder.setTitle("");
        builder.setIcon(0);
        builder.setCustomView(R.layout.dialog_prescription_finish_borg);
        loadingDialog = builder.create();
        // The window is stretched to the full display, covering the session screen.
        Display disp = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams wl = loadingDialog.getWindow().getAttributes();
        wl.width = disp.getWidth();
        wl.height = disp.getHeight();
        loadingDialog.getWindow().setAttributes(wl);
        borgCountdownText = (TextView) loadingDialog.findViewById(R.id.dialog_finish_borg_time);
        borgCountdownText.setText(borgCountdown + "");
        FrameLayout roundCornerFragmentLayout = (FrameLayout) loadingDialog.findViewById(R.id.dialog_round_corner_root_layout);
        TextView tv_l1_des = (TextView) loadingDialog.findViewById(R.id.tv_finish_borg_l1_des);
        TextView tv_l2_des = (TextView) loadingDialog.findViewById(R.id.tv_finish_borg_l2_des);
        TextView tv_l3_des = (TextView) loadingDialog.findViewById(R.id.tv_finish_borg_l3_des);
        TextView tv_l4_des = (TextView) loadingDialog.findViewById(R.id.tv_finish_borg_l4_des);
        TextView tv_l5_des = (TextView) loadingDialog.findViewById(R.id.tv_finish_borg_l5_des);
        String[] finish_des_list;
        // The row texts come from one of four string arrays, chosen by the controller state; each
        // array needs at least five entries.
        if (scheduleModulesControl.isSpecialState()) {
            finish_des_list = getResources().getStringArray(R.array.aerobic_finish_borg_bt_name);
        } else if (scheduleModulesControl.isMainState() || scheduleModulesControl.isInitState()) {
            finish_des_list = getResources().getStringArray(R.array.strength_finish_borg_bt_name);
        } else if (scheduleModulesControl.isRestState()) {
            finish_des_list = getResources().getStringArray(R.array.mixtrue_finish_borg_bt_name);
        } else {
            finish_des_list = getResources().getStringArray(R.array.normal_finish_borg_bt_name);
        }
        tv_l1_des.setText(finish_des_list[0]);
        tv_l2_des.setText(finish_des_list[1]);
        tv_l3_des.setText(finish_des_list[2]);
        tv_l4_des.setText(finish_des_list[3]);
        tv_l5_des.setText(finish_des_list[4]);
        // The descriptions are filled in but hidden; only the button labels show.
        tv_l1_des.setVisibility(View.GONE);
        tv_l2_des.setVisibility(View.GONE);
        tv_l3_des.setVisibility(View.GONE);
        tv_l4_des.setVisibility(View.GONE);
        tv_l5_des.setVisibility(View.GONE);
        String[] finish_bt_list;
        if (scheduleModulesControl.isSpecialState()) {
            finish_bt_list = getResources().getStringArray(R.array.aerobic_finish_borg_bt_name);
        } else if (scheduleModulesControl.isMainState() || scheduleModulesControl.isInitState()) {
            finish_bt_list = getResources().getStringArray(R.array.strength_finish_borg_bt_name);
        } else if (scheduleModulesControl.isRestState()) {
            finish_bt_list = getResources().getStringArray(R.array.mixtrue_finish_borg_bt_name);
        } else {
            finish_bt_list = getResources().getStringArray(R.array.normal_finish_borg_bt_name);
        }
        LinearLayout l1_ll = (LinearLayout) loadingDialog.findViewById(R.id.finish_borg_l1_ll);
        TextView l1_tv = (TextView) loadingDialog.findViewById(R.id.finish_borg_l1_tv);
        l1_tv.setText(finish_bt_list[0]);
        LinearLayout l2_ll = (LinearLayout) loadingDialog.findViewById(R.id.finish_borg_l2_ll);
        TextView l2_tv = (TextView) loadingDialog.findViewById(R.id.finish_borg_l2_tv);
        l2_tv.setText(finish_bt_list[1]);
        LinearLayout l3_ll = (LinearLayout) loadingDialog.findViewById(R.id.finish_borg_l3_ll);
        TextView l3_tv = (TextView) loadingDialog.findViewById(R.id.finish_borg_l3_tv);
        l3_tv.setText(finish_bt_list[2]);
        LinearLayout l4_ll = (LinearLayout) loadingDialog.findViewById(R.id.finish_borg_l4_ll);
        TextView l4_tv = (TextView) loadingDialog.findViewById(R.id.finish_borg_l4_tv);
        l4_tv.setText(finish_bt_list[3]);
        LinearLayout l5_ll = (LinearLayout) loadingDialog.findViewById(R.id.finish_borg_l5_ll);
        TextView l5_tv = (TextView) loadingDialog.findViewById(R.id.finish_borg_l5_tv);
        l5_tv.setText(finish_bt_list[4]);
        final ImageView l1_iv = (ImageView) loadingDialog.findViewById(R.id.finish_borg_l1_iv);
        final ImageView l2_iv = (ImageView) loadingDialog.findViewById(R.id.finish_borg_l2_iv);
        final ImageView l3_iv = (ImageView) loadingDialog.findViewById(R.id.finish_borg_l3_iv);
        final ImageView l4_iv = (ImageView) loadingDialog.findViewById(R.id.finish_borg_l4_iv);
        final ImageView l5_iv = (ImageView) loadingDialog.findViewById(R.id.finish_borg_l5_iv);
        roundCornerFragmentLayout.setPadding(0, 20, 0, 0);
        roundCornerFragmentLayout.setBackgroundResource(R.drawable.share_bg);
        // The focus image starts on the third row to match the default borgLevel of 15.
        l3_iv.setImageResource(R.mipmap.ic_borg_focused);
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int i = view.getId();
                switch(i) {
                    case R.id.finish_borg_l1_ll:
                    case R.id.finish_borg_l1_tv:
                        {
                            borgLevel = 11;
                            setBorgFocus(R.id.finish_borg_l1_iv, l1_iv, l2_iv, l3_iv, l4_iv, l5_iv);
                            break;
                        }
                    case R.id.finish_borg_l2_ll:
                    case R.id.finish_borg_l2_tv:
                        {
                            borgLevel = 13;
                            setBorgFocus(R.id.finish_borg_l2_iv, l1_iv, l2_iv, l3_iv, l4_iv, l5_iv);
                            break;
                        }
                    case R.id.finish_borg_l3_ll:
                    case R.id.finish_borg_l3_tv:
                        {
                            borgLevel = 15;
                            setBorgFocus(R.id.finish_borg_l3_iv, l1_iv, l2_iv, l3_iv, l4_iv, l5_iv);
                            break;
                        }
                    case R.id.finish_borg_l4_ll:
                    case R.id.finish_borg_l4_tv:
                        {
                            borgLevel = 17;
                            setBorgFocus(R.id.finish_borg_l4_iv, l1_iv, l2_iv, l3_iv, l4_iv, l5_iv);
                            break;
                        }
                    case R.id.finish_borg_l5_ll:
                    case R.id.finish_borg_l5_tv:
                        {
                            borgLevel = 19;
                            setBorgFocus(R.id.finish_borg_l5_iv, l1_iv, l2_iv, l3_iv, l4_iv, l5_iv);
                            break;
                        }
                }
                // Dismissal is delayed by 100 ms, while the evaluation is submitted and shown at
                // once.
                if (getHandler() != null) {
                    getHandler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    }, 100);
                } else {
                    loadingDialog.dismiss();
                }
                // The service builds and submits the report from the chosen level and returns the
                // evaluations for the summary list.
                showEvaluation(BorgPracticeService.submitEvaluationReportWithScore(recordListener, scheduleModulesControl.getMainDoneCode(), scheduleModulesControl.getCurrentActionId(), isActionValid(), normalPrescription, borgLevel));
                borgCountdownText = null;
            }
        };
        l1_ll.setOnClickListener(onClickListener);
        l1_tv.setOnClickListener(onClickListener);
        l2_ll.setOnClickListener(onClickListener);
        l2_tv.setOnClickListener(onClickListener);
        l3_ll.setOnClickListener(onClickListener);
        l3_tv.setOnClickListener(onClickListener);
        l4_ll.setOnClickListener(onClickListener);
        l4_tv.setOnClickListener(onClickListener);
        l5_ll.setOnClickListener(onClickListener);
        l5_tv.setOnClickListener(onClickListener);
        loadingDialog.setCancelable(false);
        applyImmersiveMode(loadingDialog);
        loadingDialog.show();
        // Focus moves to the middle row once, after the first layout pass, so D-pad navigation
        // starts there. The listener then removes itself.
        l3_iv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                l3_ll.requestFocus();
                ViewTreeObserver obs = l3_iv.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Closes the current dialog. The first call also marks evaluation as started and stops the
     * Borg countdown; later calls only dismiss.
     */
    private void endEvaluation() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (isEvaluating) {
            return;
        }
        isEvaluating = true;
        countdownActive = false;
    }

    /**
     * Pauses the session. The bottom bar appears unless the summary is showing, timers are
     * cleared, the pause time is recorded and the metronome stops. Those steps run on every call.
     * Player positions are saved only when playback was running, so a second call does not
     * overwrite them with -1.
     */
    private void pauseMedia() {
        if (bottomBar != null && !evaluationLayout.isShown()) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        clearHandlerMessages();

        pausedTime = markPauseStart();
        // 关闭节拍器
        if (practiceTimer != null) {
            practiceTimer.stop();
        }

        // Already paused: the saved positions stay as they are.
        if (!borgShown) {
            return;
        }
        AppLog.info(logTag, "pauseMedia");
        videoOperationImageView.setBackgroundResource(R.mipmap.practice_video_start);
        videoOperationTextView.setText(R.string.practice_video_start);
        borgShown = false;
        //需要很据弹框的东东判断是否暂停掉
        if (isPracticing()) {
            // Only a playing video stores its position; -1 tells resumeMedia to start it fresh if
            // it was prepared but idle.
            if (mainVideoView.isPlaying()) {
                lastRightIndex = mainVideoView.getCurrentPosition();
                mainVideoView.pause();
                AppLog.debug(logTag, "||-------------- pauseMedia mVideoView mCurrentPosition:" + lastRightIndex);
            } else {
                lastRightIndex = -1;
                AppLog.debug(logTag, "||-------------- pauseMedia mVideoView not play");
            }
            if (demoVideoView != null) {
                if (demoVideoView.isPlaying()) {
                    endIndex = demoVideoView.getCurrentPosition();
                    demoVideoView.pause();
                    AppLog.debug(logTag, "||-------------- pauseMedia mPIPVideoView mCurrentPIPPosition:" + endIndex);
                } else {
                    endIndex = -1;
                    AppLog.debug(logTag, "||-------------- pauseMedia mPIPVideoView not play");
                }
            }
        }

        // 停止语音播放
        if (correctPlayer.isPlaying()) {
            // The same position-or-minus-one rule applies to each audio player in turn.
            currentIndex = correctPlayer.getCurrentPosition();
            correctPlayer.pause();
            AppLog.debug(logTag, "||--------------  pauseMedia mSoundCountPlayer mCurrentPosition:" + currentIndex);
        } else {
            currentIndex = -1;
            AppLog.debug(logTag, "||-------------- pauseMedia mSoundCountPlayer not play");
        }
        // 停止节拍声音
        if (countPlayer.isPlaying()) {
            lastCountIndex = countPlayer.getCurrentPosition();
            countPlayer.pause();
            AppLog.debug(logTag, "||--------------  pauseMedia mSoundPlayerTrack1 mCurrentWarningSoundPosition:" + lastCountIndex);
        } else {
            lastCountIndex = -1;
            AppLog.debug(logTag, "||-------------- pauseMedia mSoundPlayerTrack1 not play");
        }
        // 停止延迟音
        if (delayPlayer.isPlaying()) {
            delaySoundPosition = delayPlayer.getCurrentPosition();
            delayPlayer.pause();
        } else {
            delaySoundPosition = -1;
            AppLog.debug(logTag, "||-------------- pauseMedia mDelaySoundPlayer not play");
        }
        // 停止背景音
        if (beepPlayer.isPlaying()) {
            bgmPosition = beepPlayer.getCurrentPosition();
            beepPlayer.pause();
            AppLog.debug(logTag, "||-------------- pauseMedia mBGMPlayer mCurrentPosition:" + bgmPosition);
        } else {
            bgmPosition = -1;
            AppLog.debug(logTag, "||-------------- pauseMedia mBGMPlayer not play");
        }
    }

    /**
     * These synchronized getters pair with the setters further down, because player callbacks and
     * lifecycle code read and write the flags at different times.
     */
    private synchronized boolean isDemoVideoPrepared() {
        return demoVideoPrepared;
    }

    private synchronized boolean isDemoVideoStarted() {
        return demoVideoStarted;
    }

    private synchronized boolean isMainVideoPrepared() {
        return mainVideoPrepared;
    }

    private synchronized boolean isMainVideoStarted() {
        return mainVideoStarted;
    }

    private synchronized boolean isCountPlayerPrepared() {
        return countPlayerPrepared;
    }

    private synchronized boolean isCorrectPlayerPrepared() {
        return correctPlayerPrepared;
    }

    /**
     * Formats the given base title by replacing the placeholder in it with the course name.
     *
     * @param base_tile      title to format
     * @param isPractice whether the practice name is used instead of the healthcare name
     * @return formatted title, won't be null
     */
    private String formatTitle(int base_tile, boolean isPractice) {
        // Loads the string and replaces every "#" with the right name: the test name when the user
        // action map exists but is empty, the practice name otherwise, or the healthcare name
        // outside practice.
        final String baseTitleStr = getResources().getString(base_tile);
        if (baseTitleStr == null)
            return "";
        String name;
        if (isPractice) {
            if (BorgPracticeService.userActions != null && BorgPracticeService.isUserActionsEmpty()) {
                name = getResources().getString(R.string.practice_test_name);
            } else {
                name = getResources().getString(R.string.practice_name);
            }
        } else {
            name = getResources().getString(R.string.healthcare_name);
        }
        return new String(baseTitleStr.replaceAll("#", name));
    }

    /**
     * Example: with lastSeekTime 30000, a timestamp at 1000 ms comes back at 31000 ms. With 0, the
     * same object is returned unchanged.
     */
    private Timestamp applyTimeOffset(Timestamp defaultTs) {
        if (lastSeekTime == 0L) {
            return defaultTs;
        }
        long millis = defaultTs.getTime() + lastSeekTime;
        return new Timestamp(millis);
    }

    /**
     * Exactly one of the five indicator images gets the focused icon, matching the clicked row. An
     * unknown id changes nothing.
     */
    private void setBorgFocus(int id, ImageView mFinishBorgL1, ImageView mFinishBorgL2, ImageView mFinishBorgL3, ImageView mFinishBorgL4, ImageView mFinishBorgL5) {
        switch (id) {
            case R.id.finish_borg_l1_iv:
                mFinishBorgL1.setImageResource(R.mipmap.ic_borg_focused);
                mFinishBorgL2.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL3.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL4.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL5.setImageResource(R.mipmap.ic_borg_unfocus);
                break;
            case R.id.finish_borg_l2_iv:
                mFinishBorgL1.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL2.setImageResource(R.mipmap.ic_borg_focused);
                mFinishBorgL3.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL4.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL5.setImageResource(R.mipmap.ic_borg_unfocus);
                break;
            case R.id.finish_borg_l3_iv:
                mFinishBorgL1.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL2.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL3.setImageResource(R.mipmap.ic_borg_focused);
                mFinishBorgL4.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL5.setImageResource(R.mipmap.ic_borg_unfocus);
                break;
            case R.id.finish_borg_l4_iv:
                mFinishBorgL1.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL2.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL3.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL4.setImageResource(R.mipmap.ic_borg_focused);
                mFinishBorgL5.setImageResource(R.mipmap.ic_borg_unfocus);
                break;
            case R.id.finish_borg_l5_iv:
                mFinishBorgL1.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL2.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL3.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL4.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL5.setImageResource(R.mipmap.ic_borg_focused);
                break;
        }
    }

    /**
     * The selected row gets opaque 0xffd8d8d8. The others get 0xffffff, whose alpha byte is zero,
     * so they draw as transparent.
     */
    private void setBorgBackground(int id, LinearLayout mBorgEasyRl, LinearLayout mBorgNormalRl, LinearLayout mBorgHardRl) {
        switch (id) {
            case R.id.dialog_practice_borg_easy_ll:
                mBorgEasyRl.setBackgroundColor(0xffd8d8d8);
                mBorgNormalRl.setBackgroundColor(0xffffff);
                mBorgHardRl.setBackgroundColor(0xffffff);
                break;
            case R.id.dialog_practice_borg_normal_ll:
                mBorgEasyRl.setBackgroundColor(0xffffff);
                mBorgNormalRl.setBackgroundColor(0xffd8d8d8);
                mBorgHardRl.setBackgroundColor(0xffffff);
                break;
            case R.id.dialog_practice_borg_hard_ll:
                mBorgEasyRl.setBackgroundColor(0xffffff);
                mBorgNormalRl.setBackgroundColor(0xffffff);
                mBorgHardRl.setBackgroundColor(0xffd8d8d8);
                break;
        }
    }

    /**
     * 根据配置更改UI文件 训练名/练功名/标题
     *
     * @param powerView     text view whose "#" placeholder is replaced
     * @param isPractice whether the practice name is used instead of the healthcare name
     */
    private void applyPracticeName(TextView powerView, boolean isPractice) {
        // Replaces "#" in the view's current text with the practice, test or healthcare name. Once
        // replaced, a second call finds no "#" and changes nothing.
        if (powerView == null) {
            return;
        }

        String name;
        if (isPractice) {
            if (BorgPracticeService.userActions != null
                    && BorgPracticeService.isUserActionsEmpty()) {
                name = getResources().getString(R.string.practice_test_name);
            } else {
                name = getResources().getString(R.string.practice_name);
            }
        } else {
            name = getResources().getString(R.string.healthcare_name);
        }
        String str = powerView.getText().toString();
        powerView.setText(new String(str.replaceAll("#", name)));
    }

    /**
     * Offers a resubmit after a failed save. The network text replaces the default message when
     * networkRetry is true; the positive button sends the same record again through
     * recordListener.
     */
    private void showRetrySubmitDialog(final UserPracticeRecordRegBody record, boolean networkRetry) {
        final CustomDialog.Builder dialog = new CustomDialog.Builder(this);
        dialog.setCancelable(true);

        dialog.setTitle(R.string.hint);
        String message = formatTitle(R.string.retry_evaluation_msg, isPractice());
        dialog.setMessage(message);

        if (networkRetry) {
            message = formatTitle(R.string.retry_netwrk_msg, isPractice());
            dialog.setMessage(message);
        }

        dialog.setPositiveButton(R.string.retry_again_submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recordListener.submitRecord(record);
                dialog.dismiss();
            }
        });

        final Dialog dd = dialog.build();
        applyImmersiveMode(dd);
        dd.show();
    }

    private synchronized void playDelaySound(final SoundDelayPlayList delay) {
        if (currentDelaySound != null && delayPlayer != null) {
            try {
                // While a list of equal or higher priority is still playing, the new one is
                // dropped. Example: priority 2 playing and 1 arriving, the 1 is ignored; a 3
                // replaces it. If isPlaying throws, the new list plays.
                if (currentDelaySound.getPriority() >= delay.getPriority() && delayPlayer.isPlaying()) {
                    return;
                }
            } catch (IllegalStateException e) {
                // player not in a queryable state; play the new sound anyway
            }
        }
        // The new list becomes the reference for later priority checks before it starts.
        currentDelaySound = delay;
        playDelayQueue(delay.getSoundPath());
    }

    /**
     * 规划延迟音
     *
     * @param soundDelayPlayList play list whose delayed sounds are scheduled
     */
    private void scheduleDelaySounds(SoundPlayList soundDelayPlayList) {
        // Posts each delayed list with its own delay from now. These runnables are not removed by
        // clearHandlerMessages. Instead, stopAllPlayers empties each list's paths, so a runnable
        // firing later reaches playDelayQueue with an empty list and plays nothing.
        if (getHandler() == null) {
            return;
        }
        final List<SoundDelayPlayList> delayPlayLists = soundDelayPlayList.getSoundDelayPlayLists();
        if (delayPlayLists != null) {
            if (delayPlayLists.size() == 0) {
                return;
            }
            for (final SoundDelayPlayList delay : delayPlayLists) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playDelaySound(delay);
                    }
                }, delay.getPlaybackDelay());
            }
        }
    }

    /**
     * 创建节拍器
     */
    private void createPrescriptionController(String bpmText,
                                              int defaultBpm, final PrescriptionVideoAudioBaseActivity.PlayerListener callback) {
        // A new Metronome is built for each beat entry and replaces the previous one. The callback
        // continues the voice list when it reports back.
        practiceTimer = new Metronome(this, bpmText, defaultBpm, callback);
    }

    /**
     * 播放提示音 趋向与节拍本身..MP3
     *
     * @param path     sound file path or asset name
     * @param callback notified when playback ends or fails
     */
    private void playWarningSound(String path, final PrescriptionVideoAudioBaseActivity.PlayerListener callback) {
        // Plays one clip on countPlayer. Paths under the audio directory are read as files and
        // anything else as an asset. Unlike the voice lists, it starts as soon as it is prepared,
        // whether or not playback is paused. The callback gets the player on completion, or null
        // when loading fails.
        try {
            setCountPlayerPrepared(false);
            setCountPlayerStarted(false);
            countPlayer.reset();
            // The reset above discards any prompt that was still playing, so a new prompt cuts off
            // the previous one.
            if (path.startsWith(StoragePathUtils.getAudioDir(getApplicationContext()))) {
                countPlayer.setDataSource(path);
            } else {
                AssetFileDescriptor afd = getAssets().openFd(path);
                countPlayer.setDataSource(
                        afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            // Preparation is asynchronous; the listeners registered next start the clip and report
            // completion.
            countPlayer.prepareAsync();
            countPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    setCountPlayerPrepared(true);
                    // The sound starts only while the count player has not started. Otherwise it
                    // stays prepared but silent.
                    if (!isCountPlayerStarted()) {
                        setCountPlayerStarted(true);
                        countPlayer.start();
                    }
                }
            });
            countPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (callback != null)
                        callback.onPlayerReady(mp);
                }
            });
        } catch (Exception e) {
            AppLog.warn(logTag, "playNotPlayingSound", e);

            if (callback != null)
                callback.onPlayerReady(null);
        }
    }//练功进度

    /**
     * Takes a fresh crash snapshot at the start of a session: section boundaries, the result
     * records and the main-phase end index. saveProgress then adds the position, and both objects
     * are stored under the unscoped keys.
     */
    private void saveCrashCourses(List<PracticeLevel> levels) {
        coursesData = new PrescriptionPracticeCoursesData();
        crashProgress = new PrescriptionPracticeCoursesProgress();
        crashProgress.setPracticeStartIdx(scheduleModulesControl.getHeadCount());
        crashProgress.setRelaxStartIdx(scheduleModulesControl.getFootStart());
        crashProgress.setCacheDataToServer(actionData);
        crashProgress.setPracticeEndPosition(scheduleModulesControl.getMainEndIndex());

        fillCoursesData(levels);
        saveProgress();
        StorageManager.getInstance().getStorage().put("prescription_crash_courses", coursesData);
        StorageManager.getInstance().getStorage().put("prescription_crash_progress", crashProgress);
    }

    /**
     * 播放音组
     *
     * @param playPaths sound paths, played and removed one by one
     * @param callback  notified when the list is empty
     */
    private void playSoundList(final List<String> playPaths, final Callback callback) {
        // Plays a list of clip paths on correctPlayer, one after another, by recursion. Each
        // completion or failure removes the head and continues, and the callback runs once the
        // list is empty. The list is consumed, so callers pass a fresh list.
        if(playPaths == null || playPaths.size() == 0){
            if(callback != null){
                callback.onComplete();
            }
            return;
        }
        String path;
        // With copied assets, each entry is a relative path under the storage root. Otherwise it
        // is opened as an APK asset.
        if (isAssetsCopied) {
            path = StoragePathUtils.getStorageRoot(getApplicationContext()) + playPaths.get(0);
        } else {
            path = playPaths.get(0);
        }

        try {
            setCorrectPlayerPrepared(false);
            setCorrectPlayerStarted(false);
            correctPlayer.reset();
            // Only paths under the storage root are treated as files, so a relative name always
            // goes to the asset branch.
            if (path.startsWith(StoragePathUtils.getStorageRoot(getApplicationContext()))) {
                correctPlayer.setDataSource(path);
            } else {
                AssetFileDescriptor afd = getAssets().openFd(path);
                correctPlayer.setDataSource(
                        afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            correctPlayer.prepareAsync();
            correctPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    AppLog.debug(logTag, "playSoundList onPrepared");
                    // The player is marked as prepared even when it is not
                    // started. Playback can then be resumed later without preparing again.
                    setCorrectPlayerPrepared(true);
                    // The sound does not start while the session is paused (borgShown false) or
                    // once the correct player has started.
                    if (!borgShown || isCorrectPlayerStarted()) {
                        return;
                    }
                    setCorrectPlayerStarted(true);
                    AppLog.debug(logTag, "playSoundList start");
                    correctPlayer.start();
                }
            });

            correctPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    AppLog.debug(logTag, "playSoundList onCompletion");

                    // Head removal on completion drives the recursion; a failed load skips the
                    // same way in the catch block below.
                    playPaths.remove(0);
                    playSoundList(playPaths, callback);
                }
            });

            correctPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (Exception e) {
            AppLog.warn(logTag, "playSoundList", e);

            playPaths.remove(0);
            playSoundList(playPaths, callback);
        }
    }

    /**
     * 降低背景蜂鸣音音量
     */
    private void lowerBgVolume() {
        // The three ducking helpers below drop one player to 0.2 volume while another speaks; the
        // matching restore helpers set it back to 1.0.
        beepPlayer.setVolume(0.2f, 0.2f);
    }

    /**
     * 恢复背景蜂鸣音音量
     */
    private void restoreBgVolume() {
        beepPlayer.setVolume(1.0f, 1.0f);
    }

    /**
     * 降低播放的语音音量
     */
    private void lowerSoundVolume() {
        correctPlayer.setVolume(0.2f, 0.2f);
    }

    /**
     * 恢复播放的语音音量
     */
    private void restoreSoundVolume() {
        correctPlayer.setVolume(1.0f, 1.0f);
    }

    /**
     * 降低效果声音音量
     */
    private void lowerEffectVolume() {
        delayPlayer.setVolume(0.2f, 0.2f);
    }

    /**
     * 恢复效果声音音量
     */
    private void restoreEffectVolume() {
        delayPlayer.setVolume(1.0f, 1.0f);
    }

    /**
     * 恢复报数语音音量
     */
    private void restoreVoiceVolume() {
        countPlayer.setVolume(1.0f, 1.0f);
    }

    /**
     * 加载背景蜂鸣音
     */
    private void playBgSound() {
        // Loads the background sound chosen by the controller's audio player into beepPlayer. The
        // flags and player are reset first, so a missing playlist or an empty path leaves it
        // silent. Completion seeks to 0 while playback runs, and the seek-complete listener
        // restarts it, which makes the sound loop.
        setBeepPrepared(false);
        setBeepStarted(false);
        beepPlayer.reset();
        if (scheduleModulesControl.getAudioPlayer() == null) {
            return;
        } else {
            String soundPath = scheduleModulesControl.getAudioPlayer().getSelectedPath();
            if (soundPath.length() == 0) {
                return;
            }
            try {
                if (soundPath.startsWith(StoragePathUtils.getAudioDir(getApplicationContext()))) {
                    beepPlayer.setDataSource(soundPath);
                } else {
                    AssetFileDescriptor fd = getAssets().openFd(soundPath);
                    beepPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
                beepPlayer.prepareAsync();
                beepPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        setBeepPrepared(true);
                        // The beep starts on prepare only when borgShown is set and it has not
                        // started. Otherwise it stays prepared until started elsewhere.
                        if (borgShown && !isBeepStarted()) {
                            setBeepStarted(true);
                            mediaPlayer.start();
                        }
                    }
                });
                beepPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // While paused, a finished background sound is not rewound, so it stays
                        // silent until resumeMedia starts it again.
                        if (borgShown) {
                            mediaPlayer.seekTo(0);
                        }
                    }
                });
                beepPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                    }
                });
            } catch (Exception e) {
                AppLog.warn(logTag, "playBgSound", e);
            }
        }
    }

    /**
     * 按优先级播放当前的语音列表
     */
    private void playPrioritySounds() {
        // Chooses the voice list for the current repeat index and plays it on correctPlayer,
        // together with its delayed sounds. Priority decides whether it may interrupt the list
        // still speaking.
        PlaylistBuilder playList = scheduleModulesControl.getAudioPlayer();
        if (playList == null) {
            return;
        }
        HashMap<Integer, SoundPlayList> playLists = playList.getPlayLists();
        // Without any voice list, a video module either marks the voice side as done while
        // practicing (the video then drives the advance) or advances at once.
        if (playLists == null || playLists.size() == 0 ) {
            if (scheduleModulesControl.isVideoType()) {
                boolean practicing = isPracticing();
                if (practicing) {
                    if (scheduleModulesControl.isVideoType()) {
                        setVoiceDone(true);
                    }
                } else {
                    restartFlow();
                }
                return;
            }
        }

        if (playLists != null && playLists.size() > 0) {
            // Lists are keyed by repeat index, so each repetition can have its own voice list.
            SoundPlayList newPlayList = playLists.get(scheduleModulesControl.getRepeatIndex());
            if (soundPlayList != null && newPlayList != null) {
                // An equal or higher priority list that is still speaking keeps playing.
                if (soundPlayList.getPriority() >= newPlayList.getPriority()) {
                    if (correctPlayer.isPlaying()) {
                        playLists.remove(newPlayList);
                        return;
                    }
                } else {
                    // A lower-priority list is cut off: voice and delayed players are stopped and
                    // reset before the new list starts.
                    correctPlayer.stop();
                    correctPlayer.reset();
                    delayPlayer.stop();
                    delayPlayer.reset();
                }
            }
            // No list for this repeat, while there are no lists at all or the module counts no
            // target, ends the module: the dialog is closed and the flow advances.
            if (newPlayList == null && (playLists.size() == 0 || !scheduleModulesControl.hasTargetCount())) {
                if (loadingDialog != null) loadingDialog.dismiss();
                skipToNextSingle();
                return;
            }
            soundPlayList = newPlayList;
            if (newPlayList != null && newPlayList.getSoundPath() != null) {
                // The list's beat frequency is passed as the third argument, which reaches the
                // metronome as its default value for beat entries.
                playSoundList(newPlayList.getSoundPath(), null, newPlayList.beatFrequency);
                scheduleDelaySounds(newPlayList);
            }
        }
    }

    /**
     * 播放语音
     *
     * @param pathList 列表
     * @param callback 播放器回调
     * @param seekTime 传给节拍播放的参数
     */
    private void playSoundList(final List<String> pathList, final PrescriptionVideoAudioBaseActivity.PlayerListener callback, final int seekTime) {
        // Plays a module voice list on correctPlayer by recursion. An entry starting with "beat:"
        // hands the text after the 5-character prefix to a new metronome, for example "beat:60"
        // gives "60". Other entries are assets unless they lie under the audio or storage
        // directories. Missing files, and non-mp3 files in video modules, are skipped.
        setCorrectPlayerPrepared(false);
        setCorrectPlayerStarted(false);
        String nextSound = null;
        // An empty list ends the voice side. A video module whose main video never prepared
        // advances at once; otherwise voiceDone is set and the video decides when to advance.
        if (pathList == null || pathList.size() == 0) {
            if (isPracticing() && scheduleModulesControl.isVideoType()) {
                if (!isMainVideoPrepared()) {
                    skipToNextSingle();
                    return;
                }
                setVoiceDone(true);
            }
            return;
        } else {
            nextSound = pathList.get(0);
        }

        // The metronome's completion removes the head and continues with the rest of the list.
        if (nextSound.startsWith("beat:")) {
            correctPlayer.reset();
            createPrescriptionController(new String(nextSound.substring(5)), seekTime, new PrescriptionVideoAudioBaseActivity.PlayerListener() {
                @Override
                public void onPlayerReady(MediaPlayer player) {
                    if (pathList != null && pathList.size() > 0) {
                        pathList.remove(0);
                    }
                    playSoundList(pathList, callback, seekTime);
                }
            });
            return;
        }

        try {
            correctPlayer.reset();
            // Paths outside both app directories are opened from the APK assets.
            if (!nextSound.startsWith(StoragePathUtils.getAudioDir(getApplicationContext())) && !nextSound.startsWith(StoragePathUtils.getStorageRoot(getApplicationContext()))) {
                AssetFileDescriptor fd = getAssets().openFd(nextSound);
                correctPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } else {
                // In video modules a non-mp3 file is dropped. If it was the last entry, the flow
                // advances.
                if (!StringUtils.isEmpty(nextSound) && !nextSound.endsWith(".mp3") && scheduleModulesControl.isVideoType()) {
                    // 跳过非mp3的文件
                    pathList.remove(0);
                    if (pathList.size() == 0) {
                        restartFlow();
                        return;
                    }
                    playSoundList(pathList, callback, seekTime);
                    return;
                }
                // A missing file is dropped and the next entry is tried; an emptied list then
                // reaches the empty-list branch above.
                if (!new File(nextSound).exists() || StringUtils.isEmpty(nextSound)) {
                    pathList.remove(0);
                    playSoundList(pathList, callback, seekTime);
                    return;
                } else {
                    correctPlayer.setDataSource(nextSound);
                }
            }
            correctPlayer.prepareAsync();
            correctPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    setCorrectPlayerPrepared(true);
                    // Playback starts only while borgShown is set and the player has not started.
                    // Otherwise the prepared sound waits, and the prepared flag records that it
                    // is ready.
                    if (borgShown && !isCorrectPlayerStarted()) {
                        // The background sound is ducked while a voice clip plays and restored
                        // after each clip completes.
                        setCorrectPlayerStarted(true);
                        lowerBgVolume();
                        correctPlayer.start();
                    }
                }
            });
            correctPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The && binds tighter than ||. Any list that is not voice-guided advances,
                    // and so does a voice-guided list with missing ids while entries remain.
                    if (scheduleModulesControl.isMissingIds() && pathList != null && pathList.size() > 0
                            || !scheduleModulesControl.hasVoicePlayback()) {
                        // The advancing branch removes the finished entry and continues while
                        // entries remain. A list with missing ids that is now empty advances the
                        // flow.
                        if (pathList != null && pathList.size() > 0) {
                            pathList.remove(0);
                        }
                        if (!scheduleModulesControl.isMissingIds() || pathList.size() != 0) {
                            playSoundList(pathList, callback, seekTime);
                        } else {
                            restartFlow();
                        }
                    } else if (isPracticing()) {
                        if (!isActionDone()) {
                            setVoiceDone(true);
                        } else if (!scheduleModulesControl.isRestModule()) {
                            restartFlow();
                        }
                    } else {
                        restartFlow();
                    }

                    restoreBgVolume();
                }
            });
            correctPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.warn(logTag, "playCountSoundList", e);
            pathList.remove(0);
            playSoundList(pathList, callback, seekTime);
        }
    }

    /**
     * Colours the current tab and gives it the underline, and clears the previously highlighted
     * one. It returns early when the position has not changed.
     */
    private void updateTabIndicator() {
        int currentItem = practiceViewPager.getCurrentItem();
        if (currentItem == lastPosition) {
            return;
        }
        tabTextViews[currentItem].setTextColor(getResources().getColor(R.color.practice_video_text_color));
        tabImageViews[currentItem].setImageResource(R.mipmap.bottom_line);
        if (lastPosition > -1) {
            tabTextViews[lastPosition].setTextColor(getResources().getColor(R.color.black));
            tabImageViews[lastPosition].setImageDrawable(null);
        }
        lastPosition = practiceViewPager.getCurrentItem();
    }

    private void doNothing() {
    }

    /**
     * Runs from the dialog's continue button and whenever tickCountdown reaches 0. Only when the
     * heart-rate dialog is showing is it closed, and the section is skipped when the module has
     * its ids and the monitor reports warm-up complete.
     */
    private void onCountdownTimeout() {
        countdownSeconds = 0;
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
            if (!scheduleModulesControl.isMissingIds() && heartRateMonitor.isWarmupComplete()) {
                currentActionFragment.pauseVideo();
                skipToNextAction();
            }
        }
    }

    /**
     * Ending from the heart-rate dialog closes it and goes through the normal back flow, which
     * asks whether to finish.
     */
    private void cancelCountdown() {
        countdownSeconds = 0;
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        onBackPressed();
    }

    private void tickCountdown() {
        // Example starting at 3: three ticks show (3), (2) and (1), and the fourth tick calls
        // onCountdownTimeout. The decrement is skipped while no dialog button exists.
        if (countdownSeconds > 0) {
            if (confirmButton == null) return;
            confirmButton.setText(getString(R.string.bt_go_on) + "(" + countdownSeconds + ")");
            countdownSeconds--;
        } else {
            onCountdownTimeout();
        }
    }

    /**
     * Connects to the strap only while hasHeartRateMonitor is set.
     */
    private void stopHeartRateMonitor() {
        if (hasHeartRateMonitor) {
            heartRateDevice.connect();
        }
    }

    /**
     * 退出锻炼
     */
    private void exitPractice() {
        // Timers are cleared and the players stopped before finish, so no message or callback runs
        // against a closing screen.
        clearHandlerMessages();
        stopAllPlayers();
        finish();
    }

    private synchronized boolean isDelayPrepared() {
        return delayPrepared;
    }

    /**
     * Cancels a running Borg countdown and restores the plain button label. While evaluating, or
     * when no countdown runs, nothing changes.
     */
    private void resetBorgButton() {
        if (!isEvaluating && countdownActive) {
            if (getHandler().hasMessages(50001052)) {
                getHandler().removeMessages(50001052);
            }
            countdownActive = false;
            goOnButton.setText(R.string.action_borg_next);
        }
    }

    /**
     * 暂停处理
     */
    private void onPausePractice() {
        // Lifecycle pause. It is ignored while a timed step is being finished, because the toggle
        // has already paused it.
        if (isStepFinishing) {
            return;
        }
        isPausedByUser = true;
        resetBorgButton();
        if (mainVideoView != null) {
            AppLog.debug(logTag, "onPause pauseMedia");
            pauseMedia();
        }
        currentActionFragment.pauseVideo();
    }

    /**
     * Lifecycle resume. Volumes are restored to 1.0 first, in case the activity left while a
     * warning had them ducked.
     */
    private void onResumePractice() {
        if (isStepFinishing) {
            return;
        }
        isPausedByUser = false;
        if (bottomBar != null) bottomBar.setVisibility(View.GONE);
        if (mainVideoView != null) {
            AppLog.debug(logTag, "onResume restartMedia");
            restoreVoiceVolume();
            restoreEffectVolume();
            restoreSoundVolume();
            restoreBgVolume();
            // While a step is being finished or an exit was requested, media stays paused and only
            // the videos are seeked back, so the frame on screen matches the saved position.
            if (!isStepFinishing && !abortRequested) {
                resumeMedia();
            } else {
                if (lastRightIndex != -1) {
                    mainVideoView.seekTo(lastRightIndex);
                }
                if (isPracticing() && endIndex != -1) {
                    demoVideoView.seekTo(endIndex);
                }
            }
            // When flagBe is set, the preview video is prepared again after the resume.
            if (flagBe) {
                prepareVideoPreview();
            }
        }
        currentActionFragment.resumeVideo();
    }

    /**
     * Toggle for the center key and play button. While playing, a timed step is paused for
     * finishing, and an untimed step past its first repeat skips to the next section; an untimed
     * step at repeat 0 is left alone. While paused, it resumes.
     */
    private void handleStartState() {
        if (isActionOver) {
            return;
        }
        if (borgShown) {
            // Pausing a timed step shows the bottom bar and sets isStepFinishing, so lifecycle
            // callbacks do not resume it.
            if (scheduleModulesControl.isTimedStep()) {
                bottomBar.setVisibility(View.VISIBLE);
                isStepFinishing = true;
                pauseMedia();
                return;
            }
            if (scheduleModulesControl.getRepeatIndex() > 0) {
                skipToNextAction();
                return;
            }
        } else {
            bottomBar.setVisibility(View.GONE);
            onResumeUi();
        }
    }

    private boolean isSpecialMovement() {
        // Compares the plan's movement type with the strings "3" and "4"; planDetail must be set.
        return "3".equals(planDetail.getMovementType()) || "4".equals(planDetail.getMovementType());
    }

    /**
     * 操作有效性
     */
    private boolean isActionValid() {
        // -11 is the default used when the intent carries no prescription id.
        return unprescriptionId != -11;
    }

    /**
     * 计算步数增量
     */
    private int calcStepsDelta() {
        // Without the step counter no steps are counted, so the delta is always 0 and counter stays
        // unchanged.
        if (hasStepCounter) {
            // The delta is the step count minus the counter, and then the counter is set to the
            // step count. For example, with stepCount 120 and counter 100 the delta is 20
            // and counter becomes 120.
            int delta = (stepCount - counter);
            counter = stepCount;
            return delta;
        } else {
            return 0;
        }
    }

    private void saveScheduleData() {
        isEvaluating = false;
        // Nothing is saved for a negative module index or a video-type course when it is a
        // practice course.
        if ((scheduleModulesControl.getCurrentIndex() < 0 || scheduleModulesControl.isVideoType()) && isPractice()) {
            // In practice mode, nothing is written for a negative index or a video-type module.
            return;
        }
        // The Borg rating is recorded on the controller as well as in the module record.
        scheduleModulesControl.setRetries(borgLevel);
        if (scheduleModulesControl.getCurrentModule().getDuration() > 0) {
            // The controller's elapsed time is in milliseconds and stored in whole seconds.
            actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setPracticeTime(scheduleModulesControl.getElapsedTime() / 1000);
            if (hasStepCounter) {
                actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setSteps(calcStepsDelta());
            }
            if (isActionValid()) {
                actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex())
                        .setHeartRate(actualHeartRate);
                actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setUserPrescriptionActionBorgHeartRates(heartRateRecords);
            }
        } else {
            actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setPracticeTime(scheduleModulesControl.getElapsedTime() / 1000);
            if (hasStepCounter) {
                actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setSteps(calcStepsDelta());
            }
            if (isActionValid()) {
                actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex())
                        .setHeartRate(actualHeartRate);
                actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setUserPrescriptionActionBorgHeartRates(heartRateRecords);
            }
        }
        // An untimed test module stores its repeat count as intensity. Example: repeat index 4
        // stores 5.
        if (scheduleModulesControl.isTestModule() && scheduleModulesControl.getCurrentModule().getDuration() <= 0) {
            actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setIntensity(scheduleModulesControl.getRepeatIndex() + 1);
        }
        // The stored practice date is the module start time shifted to server time.
        actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setPracticeDate(applyTimeOffset(lastTickTime));
        if (isActionValid()) {
            if (BorgPracticeService.userActions != null) {
                NewUserAction action = BorgPracticeService.userActions.get(scheduleModulesControl.getCurrentActionId());
                if (action != null) {
                    // Example: times 2 and groups 3 store 3; times 3 and groups 3 also store 3,
                    // because the value is capped at the group count.
                    actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex())
                            .setTimes((action.getTimes() < action.getGroups()) ? (action.getTimes() + 1) : (action.getGroups()));
                }
            }
        } else {
            // Without a valid prescription, the controller's group number is stored instead.
            actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setTimes(scheduleModulesControl.getCurrentGroupNumber());
        }
        actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setBorgAsk(scheduleModulesControl.getCurrentModule().getBorgAsk());
        actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setBorgAnswerstr(borgLevel);
        actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setBorgPractice(scheduleModulesControl.getCurrentModule().getBorgPractice());
        actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setEffective(1);
        // The service receives the whole records object plus the index, and the total step count
        // instead of the delta.
        BorgPracticeService.saveMainPractice(actionData, scheduleModulesControl.getCurrentIndex(), stepCount);
    }

    private void saveScheduleDataFinal() {
        isEvaluating = false;
        // A rest module is saved as a rest: heart rate, steps, samples and the Borg end time. It
        // is added to the Borg record and the evaluation cached, and the method returns.
        if (scheduleModulesControl.isRestModule()) {
            actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setHeartRate(actualHeartRate);
            if (hasStepCounter) {
                actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex())
                        .setSteps(calcStepsDelta());
            }
            if (heartRateRecords != null) {
                actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setUserPrescriptionActionBorgHeartRates(heartRateRecords);
            }
            scheduleModulesControl.setBorgEndTime(getCurrentTimestamp());
            BorgPracticeService.addRestToBorg(actionData, scheduleModulesControl.getCurrentIndex(), stepCount, scheduleModulesControl.getBorgRecord());
            BorgPracticeService.cacheEvaluation(this, actionListener, normalPrescription);
            return;
        }
        // Outside rest, nothing is saved for a negative index or a video module.
        if (scheduleModulesControl.getCurrentIndex() < 0 || scheduleModulesControl.isVideoType()) {
            return;
        }
        scheduleModulesControl.setRetries(borgLevel);
        if (scheduleModulesControl.getCurrentModule().getDuration() > 0) {
            // Time comes from the fragment's practice seconds here, not from the controller's
            // elapsed time as in saveScheduleData.
            actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setPracticeTime(currentActionFragment.getPracticeSeconds());
            if (hasStepCounter) {
                actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setSteps(calcStepsDelta());
            }
        } else {
            actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setPracticeTime(currentActionFragment.getPracticeSeconds());
            if (hasStepCounter) {
                actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setSteps(calcStepsDelta());
            }
        }
        actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setHeartRate(actualHeartRate);
        actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setUserPrescriptionActionBorgHeartRates(heartRateRecords);
        if (stepRecords != null) {
            actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setUserPrescriptionActionBorgStepses(stepRecords);
        }
        if (scheduleModulesControl.isTestModule() && scheduleModulesControl.getCurrentModule().getDuration() <= 0) {
            actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setIntensity(scheduleModulesControl.getRepeatIndex() + 1);
        }
        actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setPracticeDate(applyTimeOffset(lastTickTime));
        if (BorgPracticeService.userActions != null) {
            NewUserAction action = BorgPracticeService.userActions.get(scheduleModulesControl.getCurrentActionId());
            if (action != null) {
                actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex())
                        .setTimes((action.getTimes() < action.getGroups()) ? (action.getTimes() + 1) : (action.getGroups()));
            }
        }
        actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setBorgAsk(scheduleModulesControl.getCurrentModule().getBorgAsk());
        actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setBorgAnswerstr(borgLevel);
        actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setBorgPractice(scheduleModulesControl.getCurrentModule().getBorgPractice());
        actionData.getScheduleModules().get(scheduleModulesControl.getCurrentIndex()).setEffective(1);
        // The level string is copied only when the scheme info supplied a map.
        if (actionIndexMap != null && actionIndexMap.size() > 0) {
            actionData.practiceLevelStr = actionIndexMap.get(scheduleModulesControl.getCurrentActionId());
        }
        // 累加运动总时间
        BorgPracticeService.practiceTime = (BorgPracticeService.practiceTime == null) ? (new Integer(currentActionFragment.getPracticeSeconds())) : (BorgPracticeService.practiceTime + currentActionFragment.getPracticeSeconds());

        // Each phase adds its own time and is recorded by its own service call. Null totals start
        // at this module's value: a first warm-up module of 45 s gives 45, a second of 60 s gives
        // 105.
        if (scheduleModulesControl.isInHead()) {
            // 累加准备活动时间
            BorgPracticeService.preparationActivitiesTime = (BorgPracticeService.preparationActivitiesTime == null) ? (new Integer(currentActionFragment.getPracticeSeconds())) : (BorgPracticeService.preparationActivitiesTime + currentActionFragment.getPracticeSeconds());
            // The warm-up record is saved with the total step count.
            BorgPracticeService.recordWarmupPractice(actionData, scheduleModulesControl.getCurrentIndex(), stepCount);

        } else if (scheduleModulesControl.isInFoot()) {
            // The relax-phase heart rate is taken once, at the last module.
            if (BorgPracticeService.relaxationActivitiesHeartRate == null && scheduleModulesControl.isLastModule()) {
                BorgPracticeService.relaxationActivitiesHeartRate = new Integer(actualHeartRate);
            }
            // 累加放松活动时间
            BorgPracticeService.relaxationActivitiesTime = (BorgPracticeService.relaxationActivitiesTime == null) ? (new Integer(currentActionFragment.getPracticeSeconds())) : (BorgPracticeService.relaxationActivitiesTime + currentActionFragment.getPracticeSeconds());
            BorgPracticeService.recordRelaxPractice(actionData, scheduleModulesControl.getCurrentIndex(), stepCount);
        } else {
            // Outside warm-up and relax, the first positive heart rate is kept in
            // preparationActivitiesHeartRate.
            if (BorgPracticeService.preparationActivitiesHeartRate == null && actualHeartRate > 0) {
                BorgPracticeService.preparationActivitiesHeartRate = new Integer(actualHeartRate);
            }
            BorgPracticeService.recordPrescriptionPractice(actionData, scheduleModulesControl.getCurrentIndex(), stepCount);

        }
        // After every non-rest save the evaluation is cached, so a crash after this point still
        // has the results.
        BorgPracticeService.cacheEvaluation(this, actionListener, normalPrescription);
    }

    /**
     * 动作完成结束处理
     */
    private void onPracticeFinished() {
        // Marks the session over and clears timers before the final rating dialog.
        isActionOver = true;
        clearHandlerMessages();
        showFinishBorgDialog();
        // The change is announced only in round 1 of a valid action.
        if (isActionValid() && scheduleModulesControl.getCurrentGroupNumber() == 1) {
            actionListener.notifyPrescriptionChanged();
        }
    }

    private void restartFlow() {
        // On the video path, the voice and action flags and the demo video are reset, so nothing
        // carried over from the last module counts as done.
        if (isPracticing()) {
            setVoiceDone(false);
            setActionDone(false);
            setDemoVideoPrepared(false);
            setDemoVideoStarted(false);

            demoVideoView.resetPlayer();

            if (demoVideoView != null) {
                demoVideoView.setOnPreparedListener(null);
                demoVideoView.setOnCompletionListener(null);
            }
        }
        // The broken-video flag is per module and starts clear.
        isVideoBroken = false;
        clearHandlerMessages();

        // Outside preview mode, each phase boundary first plays its bridging clip. The clip's
        // completion sets preview mode and calls this method again, which then skips the clips and
        // advances.
        if (!isPreviewMode) {
            hideToolbar();
            stopAllPlayers();

            // Warm-up plays clip 14, an interrupt plays 13 then 11, and a resume plays 5. Each
            // clip returns here before any saving.
            if (scheduleModulesControl.isInHead()) {
                insertVoicePlaying = true;
                List<String> warmupList = new ArrayList();
                warmupList.add("insertVoice/14.mp3");
                playSoundList(warmupList, new Callback() {
                    @Override
                    public void onComplete() {
                        isPreviewMode = true;
                        insertVoicePlaying = false;
                        restartFlow();
                    }
                });
                return;
            } else if (scheduleModulesControl.isInterruptPhase()) {
                insertVoicePlaying = true;
                List<String> interruptList = new ArrayList();
                interruptList.add("insertVoice/13.mp3");
                interruptList.add("insertVoice/11.mp3");
                playSoundList(interruptList, new Callback() {
                    @Override
                    public void onComplete() {
                        isPreviewMode = true;
                        insertVoicePlaying = false;
                        restartFlow();
                    }
                });
                return;
            } else if (scheduleModulesControl.isResumePhase()) {
                insertVoicePlaying = true;
                List<String> resumeList = new ArrayList();
                resumeList.add("insertVoice/5.mp3");
                playSoundList(resumeList, new Callback() {
                    @Override
                    public void onComplete() {
                        isPreviewMode = true;
                        insertVoicePlaying = false;
                        restartFlow();
                    }
                });
                return;
            }
        }

        // Preview mode is cleared, so the next transition plays its clip again.
        isPreviewMode = false;
        showToolbar();
        heartRateMonitor.reset();

        // When every module is done, the last one is saved by the path that matches the
        // prescription state and the final dialog is shown.
        if (scheduleModulesControl.isAllFinished()) {
            stopAllPlayers();

            if (isActionValid()) {
                saveScheduleDataFinal();
            } else {
                saveScheduleData();
            }

            onPracticeFinished();
            return;
        }

        // Before the controller reports a started module, resetToStart saves, advances and starts
        // the next module. Progress and the Borg start time are stored after that.
        if (!scheduleModulesControl.hasStarted()) {
            resetToStart();
            saveProgress();

            scheduleModulesControl.setBorgStartTime(getCurrentTimestamp());
        }

        // Counters and the next cover load run in both cases; the cover load is posted so it runs
        // after the current work.
        currentActionFragment.resetCounters();

        getHandler().post(coverLoader);
    }

    private void stopAllPlayers() {
        if (soundPlayList != null) {
            // Pending delayed runnables still hold these lists. Emptying them makes each runnable
            // play nothing when it fires.
            List<SoundDelayPlayList> delayLists = soundPlayList.getSoundDelayPlayLists();

            if ((delayLists != null) && (delayLists.size() > 0)) {
                for (SoundDelayPlayList delayPlayList : delayLists) {
                    delayPlayList.getSoundPath().clear();
                }
            }
        }

        // Both videos stop first, then each player is stopped and reset to idle, so the next play
        // call can set a new source.
        if (mainVideoView != null) {
            mainVideoView.stopPlayback();
        }
        if (demoVideoView != null) {
            demoVideoView.stopPlayback();
        }

        beepPlayer.stop();
        beepPlayer.reset();

        correctPlayer.stop();
        correctPlayer.reset();

        countPlayer.stop();
        countPlayer.reset();

        delayPlayer.stop();
        delayPlayer.reset();
    }

    private void resetToStart() {
        // Despite its name, this is the step to the next module. It stops everything, closes the
        // dialog, saves the module just finished and advances the cursor. It then finishes the
        // session, or starts the next module and, in prescription mode, plays its demo.
        stopAllPlayers();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // The save must come before advanceToNext, so the record goes to the module that just
        // ended.
        if (isActionValid()) {
            saveScheduleDataFinal();
        } else {
            saveScheduleData();
        }

        continuousRestCount = 0;
        if (isActionValid()) {
            heartRateRecords = new ArrayList();
        }
        doNothing();
        // After advancing, heart-rate samples start from an empty list for the new module.
        scheduleModulesControl.advanceToNext();
        // In prescription mode, reaching the end on the last module saves once more and shows the
        // final dialog instead of starting a new module.
        if (scheduleModulesControl.isAllFinished() && scheduleModulesControl.isLastModule()
                && scheduleModulesControl.isPrescriptionMode()) {
            if (isActionValid()) {
                saveScheduleDataFinal();
            } else {
                saveScheduleData();
            }

            onPracticeFinished();
            return;
        }
        startPracticeFlow();

        // A rest module (also one reached from the Borg dialog) sets its countdown from the demo.
        if (scheduleModulesControl.isPrescriptionMode()) {
            // The demo info is found by the new module's action id; without a match the fragment
            // keeps its previous info.
            ScheduleModule scheduleModule = scheduleModulesControl.getCurrentModule();

            if (scheduleModule != null && demoActionMap.size() > 0) {
                DemoActionInfo actionInfo = demoActionMap.get(scheduleModule.getActionid());
                currentDemoAction = actionInfo;

                if (currentDemoAction != null) {
                    currentActionFragment.showActionInfo(currentDemoAction);
                    playVideo(currentDemoAction.getDemoVideoPath());
                }
            }
        }

        // Outside the video path, the title is taken from the demo path of the current module.
        if (!isPracticing()) {
            if (scheduleModulesControl.getModuleCount() > 0) {
                currentActionFragment.setActionTitle(getDemoVideoPath(scheduleModulesControl.getCurrentIndex()));
            }
        }
    }

    private Timestamp getCurrentTimestamp() {
        // Current time shifted by lastSeekTime, the same rule as applyTimeOffset.
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        if (lastSeekTime == 0) {
            return ts;
        } else {
            Timestamp currentTs = new Timestamp(ts.getTime() + lastSeekTime);
            return currentTs;
        }
    }

    private void parsePracticeDate() {
        // An empty date leaves times unshifted. Otherwise the server date must be in
        // Timestamp.valueOf format; a parse failure also falls back to 0. Example: a server date
        // one hour ahead of the device gives about 3600000.
        if (practiceResult.getPracticeDate().equals("")) {
            lastSeekTime = 0;
        } else {
            try {
                Timestamp ts = Timestamp.valueOf(practiceResult.getPracticeDate());
                lastSeekTime = ts.getTime() - System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
                lastSeekTime = 0;
            }
        }
    }

    private void hideToolbar() {
        backImageView.setVisibility(View.GONE);
    }

    private void showToolbar() {
        backImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the current module. Until the remote intro is dismissed it only shows the intro. At
     * the session start, the main start and the relax start, it first plays a bridging clip and
     * re-enters itself when the clip completes. Otherwise it refreshes the view, resets the
     * per-module flags and starts video, sounds and timers for a rest, untimed or timed module.
     */
    private void startPracticeFlow() {
        initUi();

        prepareVideoPreview();

        // The first key press in dispatchKeyEvent calls this method again after dismissing the
        // intro.
        if (!remoteIntroShown) {
            showWaitingView();
            bottomBar.setVisibility(View.GONE);
            return;
        }

        // isHintDone separates the first entry, which plays the clip, from the re-entry after the
        // clip, which goes to the else branch and starts the module.
        if (!isHintDone) {
            hideToolbar();
            prepareVideoPreview();

            stopAllPlayers();

            clearHandlerMessages();

            if (scheduleModulesControl.isFirstModule()) {
                insertVoicePlaying = true;
                List<String> welcomeList = new ArrayList();
                Timestamp ts = new Timestamp(System.currentTimeMillis());
                ts = applyTimeOffset(ts);
                // The hour comes from the server-shifted time. Example: hour 10 picks clip 1, hour
                // 15 picks clip 3; the boundaries are 9, 11, 13, 18 and 24.
                int hour = ts.getHours();

                // Greeting depends on the hour of the day
                if (hour < 9) {
                    welcomeList.add("insertVoice/0.mp3");
                } else if (hour < 11) {
                    welcomeList.add("insertVoice/1.mp3");
                } else if (hour < 13) {
                    welcomeList.add("insertVoice/2.mp3");
                } else if (hour < 18) {
                    welcomeList.add("insertVoice/3.mp3");
                } else if (hour < 24) {
                    welcomeList.add("insertVoice/4.mp3");
                }

                // A second clip follows the greeting: 8 on the first practice, 7 otherwise.
                welcomeList.add(scheduleModulesControl.isFirstPractice() ? "insertVoice/8.mp3" : "insertVoice/7.mp3");

                playSoundList(welcomeList, new Callback() {
                    @Override
                    public void onComplete() {
                        isHintDone = true;
                        insertVoicePlaying = false;
                        startPracticeFlow();
                    }
                });
                return;
            }

            // The first main module gets clip 10, and the first relax module gets clip 9.
            if (scheduleModulesControl.isAtMainStart()) {
                insertVoicePlaying = true;
                List<String> formalList = new ArrayList();
                formalList.add("insertVoice/10.mp3");
                playSoundList(formalList, new Callback() {
                    @Override
                    public void onComplete() {
                        isHintDone = true;
                        insertVoicePlaying = false;
                        startPracticeFlow();
                    }
                });
                return;
            }

            if (scheduleModulesControl.isFirstOfFoot()) {
                insertVoicePlaying = true;
                List<String> relaxList = new ArrayList();
                relaxList.add("insertVoice/9.mp3");
                playSoundList(relaxList, new Callback() {
                    @Override
                    public void onComplete() {
                        isHintDone = true;
                        insertVoicePlaying = false;
                        startPracticeFlow();
                    }
                });
                return;
            }

            if (scheduleModulesControl.isFirstOfFoot()) {
                insertVoicePlaying = true;
                List<String> cooldownList = new ArrayList();
                cooldownList.add("insertVoice/12.mp3");
                playSoundList(cooldownList, new Callback() {
                    @Override
                    public void onComplete() {
                        isHintDone = true;
                        insertVoicePlaying = false;
                        startPracticeFlow();
                    }
                });
                return;
            }
        } else {
            initUi();
        }

        // Cleared for the next module, so its own bridging clip can play.
        isHintDone = false;
        showToolbar();
        refreshActionView();

        // The prescription report is posted, so it runs after this method finishes setting up the
        // module.
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (scheduleModulesControl.isPrescriptionMode()) {
                        BorgPracticeService.submitPrescriptionReport(recordListener,
                                scheduleModulesControl.getCurrentActionId(),
                                scheduleModulesControl.getCurrentIndex(),
                                correctPlayerPrepared);
                    }
                }
            });
        }

        // Each module starts with a 15 s heart-rate dialog countdown and a fresh start time.
        actionRunning = true;
        countdownSeconds = 15;
        lastTickTime = new Timestamp(System.currentTimeMillis());
        setActionDone(false);
        setVoiceDone(false);
        // The main video is loaded before the rest check, so a rest on the video path also loads
        // its video.
        prepareMainVideo();
        updateTabIndicator();

        // A rest module waits only when it is timed and isPracticing() is true. In that
        // case a tick message is sent every second. Otherwise the rest is skipped at once through
        // restartFlow().
        if (scheduleModulesControl.isRestModule()) {
            // A timed rest on the video path waits: the 1 s heart-rate tick drives it, and
            // voiceDone is set because no voice list plays. Any other rest advances at once.
            if (isPracticing() && scheduleModulesControl.isTimedStep()) {
                if (scheduleModulesControl.isPrescriptionMode() && getHandler() != null) {
                    getHandler().sendEmptyMessageDelayed(50001065, 1000L);
                }
                setVoiceDone(true);
                return;
            }
            restartFlow();
            return;
        }

        // Background sound and voice list load before the timers start.
        prepareSounds();

        // An untimed module is driven by time. The repeat message fires after the module duration,
        // the second tick starts at once, and the heart-rate tick starts after 1 s. A module that
        // asks for Borg stops here with step 1.
        if (!scheduleModulesControl.isTimedStep()) {
            countdownMillis = 0L;
            actionMillis = startElapsedTimer();
            if (getHandler() == null) {
                return;
            }
            getHandler().sendEmptyMessageDelayed(50001056, scheduleModulesControl.getDurationMillis());
            getHandler().sendEmptyMessage(50001064);
            currentActionFragment.startCountdown();
            getHandler().sendEmptyMessageDelayed(50001065, 1000L);
            if (scheduleModulesControl.isBorgAsked() && scheduleModulesControl.isBorgAsked()) {
                borgStep = 1;
                currentActionFragment.setBorgStep(borgStep);
                return;
            }
        } else {
            // A timed module clears leftover timers. Only a counting module starts the repeat and
            // second ticks; test and prescription modules add the heart-rate tick.
            clearHandlerMessages();
            if (scheduleModulesControl.isCounting()) {
                countdownMillis = 0L;
                actionMillis = startElapsedTimer();
                getHandler().sendEmptyMessageDelayed(50001056, scheduleModulesControl.getDurationMillis());
                getHandler().sendEmptyMessage(50001064);
                currentActionFragment.startCountdown();
            }
            if ((scheduleModulesControl.isTestModule() || scheduleModulesControl.isPrescriptionMode())
                    && getHandler() != null) {
                getHandler().sendEmptyMessageDelayed(50001065, 1000L);
            }
        }
    }

    private void prepareMainVideo() {
        // The main video exists only on the video path. In prescription mode no main video plays,
        // so the action is marked done at once.
        if (!isPracticing()) {
            return;
        }
        if (scheduleModulesControl.isPrescriptionMode()) {
            setActionDone(true);
            return;
        }
        if (scheduleModulesControl.getVideoInfo() == null) {
            return;
        }
        String videoPath = scheduleModulesControl.getVideoInfo().getVideoPath();
        // The file must exist. Otherwise the branch at the end marks the video broken and lets the
        // module continue without it.
        if (!StringUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
            mainVideoActive = true;
            setMainVideoPrepared(false);
            setMainVideoStarted(false);
            mainVideoView.setVideoPath(videoPath);
            mainVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer player) {
                    // Outside prescription mode, once the main video is ready the pip demo is
                    // dropped and the next button shown, so the main video fills the screen.
                    if (currentActionFragment != null
                            && !scheduleModulesControl.isPrescriptionMode()
                            && demoVideoView != null) {
                        demoVideoView.setOnPreparedListener(null);
                        demoVideoView.setOnCompletionListener(null);
                        currentActionFragment.hidePip();
                        videoNextLayout.setVisibility(View.VISIBLE);
                        setDemoVideoPrepared(false);
                        setDemoVideoStarted(false);
                    }
                    setMainVideoPrepared(true);
                    // The video starts muted and only when playback is allowed; otherwise it stays
                    // prepared for resumeMedia.
                    if (playEnabled && !isPaused() && mainVideoActive) {
                        setMainVideoStarted(true);
                        player.setVolume(0.0F, 0.0F);
                        hideCoverImage();
                        if (!scheduleModulesControl.isPrescriptionMode()) {
                            mainVideoView.start();
                        }
                        if (!scheduleModulesControl.isTestModule()) {
                            currentActionFragment.startAnimation();
                        }
                    }
                }
            });
            mainVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer player) {
                    // When the video ends and playback is active, it stops once the session is
                    // over. An untimed module loops it muted from 0; a timed module marks the
                    // action done instead.
                    if (playEnabled && mainVideoActive) {
                        if (shouldStopLoop()) {
                            finishActionVideo();
                            return;
                        }
                        if (!scheduleModulesControl.isTimedStep()) {
                            // Untimed actions loop the video silently
                            player.setVolume(0.0F, 0.0F);
                            player.seekTo(0L);
                            player.start();
                            return;
                        }
                        // A timed module does not loop. When the video ends, the action is marked
                        // done instead.
                        setActionDone(true);
                    }
                }
            });
            // Returning true reports the error as handled, so the player shows no error dialog and
            // the module carries on.
            mainVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer player, int what, int extra) {
                    return true;
                }
            });
            return;
        }
        // The file is missing or the path is empty. The video is flagged as broken and the action
        // is marked done so the user can still proceed.
        isVideoBroken = true;
        // A toast names the damaged video and the action counts as done, so the user is not stuck
        // on a module without video.
        showToast(formatTitle(R.string.video_damage, isPractice()), 0, (MyToast.ToastPosition) null);
        AppLog.error(logTag, "\u89c6\u9891\u6587\u4ef6\u635f\u574f\uff1a" + videoPath);
        setActionDone(true);
        // Outside prescription mode, if the current action has a voice list, that list drives the
        // advance; otherwise restartFlow moves on at once.
        if (!scheduleModulesControl.isPrescriptionMode()) {
            PlaylistBuilder playlistBuilder = scheduleModulesControl.getAudioPlayer();
            if (playlistBuilder == null) {
                return;
            }
            HashMap<Integer, SoundPlayList> playLists = playlistBuilder.getSoundPlayLists();
            if (playLists != null && playLists.size() > 0) {
                SoundPlayList playList = playLists.get(scheduleModulesControl.getCurrentActionId());
                if (playList != null && playList.getSoundPath() != null && playList.getSoundPath().size() != 0) {
                    return;
                }
            } else if (playLists != null && playLists.size() != 0) {
                return;
            }
            restartFlow();
        }
    }

    private void prepareVideoPreview() {
        // Loads the current module's video as a muted preview. It is called before the module
        // starts and again on resume when flagBe is set.
        if (!isPracticing()) {
            return;
        }
        if (scheduleModulesControl.getVideoInfo() == null) {
            AppLog.debug(logTag, ">>>>  VideoInfo is null");
            return;
        }
        String videoPath = scheduleModulesControl.getVideoInfo().getVideoPath();
        if (videoPath.length() == 0) {
            return;
        }
        Log.e("EEEERRor", videoPath + "===");
        // After the path check above, only the file existence test still decides here.
        if (new File(videoPath).exists() && !StringUtils.isEmpty(videoPath)) {
            mainVideoActive = true;
            setMainVideoPrepared(false);
            setMainVideoStarted(false);
            mainVideoView.setVideoPath(videoPath);
            mainVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer player) {
                    if (currentActionFragment != null) {
                        currentActionFragment.adjustVideoSize(player);
                    }
                    setMainVideoPrepared(true);
                    // When playback is allowed, the preview is muted, the cover hidden and the
                    // video rewound. The start call after this block runs in every case.
                    if (playEnabled && !isPaused() && mainVideoActive) {
                        setMainVideoStarted(true);
                        player.setVolume(0.0F, 0.0F);
                        hideCoverImage();
                        player.seekTo(0L);
                    }
                    player.start();
                }
            });
            mainVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer player, int what, int extra) {
                    return true;
                }
            });
            return;
        }
        // A missing preview file only shows a toast and logs; the module itself is not marked done
        // here.
        isVideoBroken = true;
        showToast("\u9884\u89c8\u89c6\u9891\u6587\u4ef6\u635f\u574f", 0, (MyToast.ToastPosition) null);
        AppLog.error(logTag, "\u9884\u89c8\u89c6\u9891\u6587\u4ef6\u635f\u574f\uff1a" + videoPath);
    }

    private void showBackLayoutSafely() {
        try {
            backImageView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void keepBackLayout() {}

    private void initUi() {
        // Switches to the course content tab and loads the plan cover into the video placeholder;
        // the Picasso error image replaces a cover that fails to load.
        switchTab(pageCourseContent);
        if (!StringUtils.isEmpty(planDetail.getCoverImage())) {
            Picasso.with(getApplicationContext()).load(planDetail.getCoverImage())
                    .error(R.mipmap.video_default_image).into(videoImageView);
        }
        // All saved player positions are reset, so a new module never seeks to an offset from the
        // previous one.
        lastRightIndex = -1;
        endIndex = -1;
        currentIndex = -1;
        lastCountIndex = -1;
        bgmPosition = -1;
        setMainVideoPrepared(false);
        setMainVideoStarted(false);
        setDemoVideoPrepared(false);
        setDemoVideoStarted(false);
        // playEnabled and borgShown start true only when neither the user nor the system has
        // paused; otherwise the new module waits for resume.
        if (!isPausedByUser && !pausedBySystem) {
            playEnabled = borgShown = true;
        } else {
            playEnabled = borgShown = false;
        }
        if (scheduleModulesControl.isBackVisible()) {
            showBackLayoutSafely();
        } else {
            keepBackLayout();
        }
        // Practice mode shows pause or start to match that state; other modes show the finish-test
        // label.
        if (scheduleModulesControl.isPracticeMode()) {
            if (!isPausedByUser && !pausedBySystem) {
                videoOperationImageView.setBackgroundResource(R.mipmap.practice_video_pause);
                videoOperationTextView.setText(R.string.practice_video_pause);
            } else {
                AppLog.debug(logTag, "onPaused initUI mVideoOperationIv");
                videoOperationImageView.setBackgroundResource(R.mipmap.practice_video_start);
                videoOperationTextView.setText(R.string.practice_video_start);
            }
        } else {
            videoOperationImageView.setBackgroundResource(R.mipmap.practice_video_test_finish);
            videoOperationTextView.setText(R.string.practice_video_finish_test);
        }
        if (courseContentFragment != null) {
            courseContentFragment.setPlanDetail(planDetail);
        }
        // A test practice (no user actions) hides the side panels and the action panel, and disables paging by swipe.
        if (BorgPracticeService.isUserActionsEmpty()) {
            // With user actions present, the panels come back and swiping is enabled again.
            currentActionLayout.setVisibility(View.GONE);
            headRightLayout.setVisibility(View.GONE);
            headLeftLayout.setVisibility(View.GONE);
            practiceViewPager.setScanScroll(false);
            return;
        }
        currentActionLayout.setVisibility(View.VISIBLE);
        headRightLayout.setVisibility(View.VISIBLE);
        headLeftLayout.setVisibility(View.VISIBLE);
        practiceViewPager.setScanScroll(true);
    }

    private void hideCoverImage() {
        videoImageView.setVisibility(View.GONE);
    }

    /**
     * borgShown is cleared by pauseMedia and set again by resumeMedia.
     */
    private boolean isPaused() {
        return !borgShown;
    }

    /**
     * 练习结束后不再循环动作视频
     */
    private boolean shouldStopLoop() {
        return isActionOver;
    }

    private void finishActionVideo() {
        mainVideoActive = false;
        mainVideoView.stopPlayback();
    }

    /**
     * 加载背景蜂鸣音和当前的语音列表
     */
    private void prepareSounds() {
        playBgSound();
        playPrioritySounds();
    }

    /**
     * 遥控器说明关闭前只显示说明
     */
    private void showWaitingView() {
        remoteIntroLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示已练习的时间
     */
    private void updatePracticeTime() {
        // Shows elapsedSeconds followed by the seconds unit.
        actionGroupTimeCountdownTv.setText(elapsedSeconds + getString(R.string.second_unit));
    }

    private void emptyHook() {}

    /**
     * Plays a demo clip, named relative to the video directory, in the pip view. The pause layout
     * is hidden and the fragment layout reset, then it returns early if the file is missing or
     * there is no demo view.
     */
    private void playVideo(String path) {
        if (StringUtils.isEmpty(path))
            return;
        String practiceVideoFullPath = StoragePathUtils.getVideoDir(getApplicationContext()) + UriPathUtils.toSafePath(path);

        pausePlayLayout.setVisibility(View.INVISIBLE);
        currentActionFragment.resetLayout();
        File file = new File(practiceVideoFullPath);
        if (!file.exists())
            return;
        setDemoVideoPrepared(false);
        setDemoVideoStarted(false);

        if (demoVideoView == null)
            return;

        demoVideoView.setVideoPath(practiceVideoFullPath);
        demoVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                setDemoVideoPrepared(true);

                // Autoplay starts muted from position 0 only while the Borg view is shown and the
                // demo video has not started. The 130001031 message follows 500 ms later.
                if (borgShown && !isDemoVideoStarted() && playEnabled) {
                    // Autoplay starts muted from position 0 only while playback is allowed and the
                    // demo has not started yet. Message 130001031 hides the pip cover 500 ms
                    // later.
                    setDemoVideoStarted(true);
                    mp.setVolume(0, 0);
                    mp.seekTo(0);
                    demoVideoView.start();
                    getHandler().sendEmptyMessageDelayed(130001031, 500);
                }
            }
        });

        demoVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // While playback is active, the demo loops muted from the start.
                if (borgShown && playEnabled) {
                    mp.setVolume(0, 0);
                    mp.seekTo(0);
                    mp.start();
                }
            }
        });
        demoVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                return true;
            }
        });
    }

    /**
     * Copies the current course inputs and the course and schedule ids into the snapshot.
     * loadPrescriptionData reads the same fields back and clearCrashData uses the ids to build its
     * keys.
     */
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

    private void playSoundQueue(final List<String> paths, final Callback callback) {
        // Plays a list of prompt files on countPlayer by recursion. An empty list runs the
        // callback; missing files and load failures are skipped.
        if (paths == null || paths.size() == 0) {
            if (callback != null)
                callback.onComplete();
            return;
        }
        String path = paths.get(0);
        // Entries must exist as files, so an entry that is not a file path is skipped here.
        if (!new File(path).exists() || StringUtils.isEmpty(path)) {
            paths.remove(0);
            playSoundQueue(paths, callback);
            return;
        }
        try {
            setCountPlayerPrepared(false);
            setCountPlayerStarted(false);
            countPlayer.reset();
            // Files under the storage root are read directly; other paths are opened as assets.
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
                    setCountPlayerPrepared(true);
                    // Once prepared, the sound starts only while the Borg view is shown and the
                    // correct player has not started. Otherwise it stays prepared and must be
                    // started elsewhere.
                    if (borgShown && !isCorrectPlayerStarted()) {
                        setCountPlayerStarted(true);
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
                    // Each completion drops the finished entry and plays the next one.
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

    private void showEvaluation(List<Evaluation> evalList) {
        // Builds the closing summary. It marks the session finished, so the back key exits. It
        // plays a closing voice: a special movement always gets one, other courses only when the
        // main part is done. It then fills the evaluation list.
        isEvaluating = false;
        finished = true;
        isInitialized = true;
        // Special movements get the well-done healthcare voice; the others get the test voice or
        // the insert voice, depending on whether there are user actions.
        if (isSpecialMovement()) {
            String bgSoundPath = VoicePrompts.getWellDoneHealthcareVoice();
            playWarningSound(bgSoundPath, new PrescriptionVideoAudioBaseActivity.PlayerListener() {
                @Override
                public void onPlayerReady(MediaPlayer player) {
                }
            });
        } else {
            if (scheduleModulesControl.isMainDone()) {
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

        // The completion image margin moves up when there are evaluations and stays centred when
        // there are none.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) practiceCompleteImageView.getLayoutParams();
        TextView practiceText = (TextView) evaluationLayout.findViewById(R.id.result_title);
        applyPracticeName(practiceText, isPractice());

        TextView champion = (TextView) evaluationHeaderLayout.findViewById(R.id.tv_action_type);
        applyPracticeName(champion, isPractice());

        TextView returnText = (TextView) findViewById(R.id.to_turn_tv);
        if (evalList != null && evalList.size() > 0) {//如果有评价改变一下图片位置
            layoutParams.setMargins(layoutParams.leftMargin, getResources().getDimensionPixelSize(R.dimen.practice_complete_img_margin_top), layoutParams.rightMargin, layoutParams.bottomMargin);

            PracticeEvaluationAapter evaluationAapter = new PracticeEvaluationAapter(getApplicationContext());
            List<Evaluation> data = new ArrayList<>();
            Map<Integer, Evaluation> evaluationActionMaps = new HashMap<>();
            // Evaluations are indexed by action id, then matched against the course contents to
            // keep their order.
            for (Evaluation evaluation : evalList) {
                evaluationActionMaps.put(evaluation.getActionid(), evaluation);
            }
            Evaluation headEvaluation = null;
            Evaluation footEvaluation = null;
            // Only contents marked for the evaluation are shown. Warm-up entries merge into one
            // head row and relax entries into one foot row. Example: warm-up actions with 60 s and
            // 1 time, and 90 s and 2 times, become one row of 150 s and 3 times. Fat loss is
            // zeroed while the merged time is 0.
            for (Map.Entry<Integer, CourseContentInfo> action : scheduleModulesControl.getCourseContents().entrySet()) {
                CourseContentInfo courseContentInfo = action.getValue();
                int aId = action.getKey();
                if (evaluationActionMaps != null && evaluationActionMaps.size() > 0) {
                    if (courseContentInfo != null && courseContentInfo.isShowInEvaluation) {
                        // The first warm-up evaluation object itself becomes the head row and is
                        // renamed when a second one merges into it.
                        if (courseContentInfo.isHead) {
                            if (headEvaluation == null) {
                                headEvaluation = evaluationActionMaps.get(aId);
                            } else {
                                Evaluation eval = evaluationActionMaps.get(aId);
                                headEvaluation.setActionName(getString(R.string.evaluation_head));
                                if (eval != null) {
                                    headEvaluation.setPracticeTime(headEvaluation.getPracticeTime() + eval.getPracticeTime());
                                    headEvaluation.setTimes(headEvaluation.getTimes() + eval.getTimes());
                                    if (headEvaluation.getPracticeTime() == 0) {
                                        headEvaluation.setLosefat(0);
                                    } else
                                        headEvaluation.setLosefat(headEvaluation.getLosefat() + eval.getLosefat());
                                }
                            }
                        } else if (courseContentInfo.isFoot) {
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
            // The head row is inserted first and the foot row appended last, with the main actions
            // between them in course order.
            if (headEvaluation != null) {
                data.add(0, headEvaluation);
            }
            if (footEvaluation != null) {
                data.add(footEvaluation);
            }
            evaluationAapter.setEvaluations(data);
            evaluationRecyclerView.setAdapter(evaluationAapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            evaluationRecyclerView.setLayoutManager(linearLayoutManager);
            evaluationRecyclerView.setHasFixedSize(true);

            evaluationHeaderLayout.setVisibility(View.VISIBLE);
            evaluationRecyclerView.setVisibility(View.VISIBLE);
        } else {//没有评价图片显示中间
            layoutParams.setMargins(layoutParams.leftMargin, getResources().getDimensionPixelSize(R.dimen.no_eval_practice_complete_img_margin_top), layoutParams.rightMargin, layoutParams.bottomMargin);
        }

        evaluationLayout.setVisibility(View.VISIBLE);

        // The return link opens the sport data note screen and closes this one.
        returnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SportDataNoteActivity.class));

                finish();
            }
        });
    }

    private void recordSteps(int stepFrequency) {
        // A positive step value becomes one sample. The statistics object receives it through
        // recordHeartRate, and its last value and duration fill the actual and average frequency.
        if (stepFrequency > 0 && stepRecords != null) {
            if (stepStatistics != null) {
                stepStatistics.recordHeartRate(stepFrequency);
            }
            UserPrescriptionActionBorgSteps uAction = new UserPrescriptionActionBorgSteps();
            uAction.setRecordDate(getCurrentTimestamp());
            if (stepStatistics != null) {
                uAction.setActualStepFrequency(stepStatistics.getLastHeartRate());
                uAction.setAvgStepFrequency(stepStatistics.getDuration());
                HashMap<String, ActionCounter> actionStatistics = stepStatistics.getStats();
                ActionCounter actionCounter = null;
                if (actionStatistics != null && BorgPracticeService.userActions != null) {
                    NewUserAction newUserAction = null;
                    if (scheduleModulesControl != null) {
                        newUserAction = BorgPracticeService.userActions.get(scheduleModulesControl.getCurrentActionId());
                        if (newUserAction != null) {
                            // The group average is looked up under "actionId_groups_times", for
                            // example "12_3_1".
                            actionCounter = actionStatistics.get(scheduleModulesControl.getCurrentActionId() + "_" + newUserAction.getGroups() + "_" + newUserAction.getTimes());
                        }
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

    private void playDelayQueue(final List<String> paths) {
        // Plays delayed clips on delayPlayer by recursion. The player is stopped and detached
        // before loading, so the previous list's callbacks cannot fire against the new one.
        setDelayPrepared(false);
        setDelayStarted(false);
        if (paths == null || paths.size() == 0) {
            return;
        }
        String path = paths.get(0);
        try {
            delayPlayer.stop();
            delayPlayer.reset();
            delayPlayer.setOnPreparedListener(null);
            delayPlayer.setOnCompletionListener(null);

            // Files under the app directories must be existing mp3 files; anything else is
            // skipped. Other paths are opened as assets.
            if (path.startsWith(StoragePathUtils.getAudioDir(getApplicationContext()))
                    || path.startsWith(StoragePathUtils.getStorageRoot(getApplicationContext()))) {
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
                    // A delayed clip starts only while playback is allowed. It ducks the
                    // background and plays at full effect volume.
                    if (borgShown && !isDelayStarted()) {
                        setDelayStarted(true);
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
                    // Later entries are played while more than one remains, so the last path stays
                    // in the list after it plays.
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

    /**
     * Stores the given state in currentStep.
     */
    private void setLastAction(int state) {
        currentStep = state;
    }

    /**
     * Animated move to the page, followed by an immediate tab indicator update.
     */
    private void switchTab(int position) {
        practiceViewPager.setCurrentItem(position, true);
        updateTabIndicator();
    }

    /**
     * 显示心率异常弹窗
     */
    private void showHeartRateException(int tipId) {
        // Only one heart-rate dialog at a time. Its text comes from the given resource id, and the
        // continue button counts down from the monitor window size unless the module lacks ids.
        if (exitDialog != null && exitDialog.isShowing()) return;

        LayoutInflater inflater = LayoutInflater.from(this);
        View heartRateView = inflater.inflate(R.layout.heart_rate_exception_dialog_2, null);
        confirmButton = (Button) heartRateView.findViewById(R.id.go_on_btn);
        endButton = (Button) heartRateView.findViewById(R.id.end_btn);
        TextView tipText = (TextView) heartRateView.findViewById(R.id.tv_dialog_msg);
        tipText.setText(getString(tipId));
        // Without ids the countdown keeps its current value and the button shows no number.
        if (!scheduleModulesControl.isMissingIds()) {
            countdownSeconds = heartRateMonitor.getWindowSize();
        }
        CustomDialog.Builder heartRateExceptionDialog = new CustomDialog.Builder(this);
        heartRateExceptionDialog.setTitle(R.string.heart_rate_exception_dialog_title);
        heartRateExceptionDialog.setContentView(heartRateView);

        confirmButton.setOnClickListener(new View.OnClickListener() {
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
        if (scheduleModulesControl.isMissingIds()) {
            confirmButton.setText(getString(R.string.bt_go_on));
        } else {
            confirmButton.setText(getString(R.string.bt_go_on) + "(" + countdownSeconds + ")");
        }

        // Not cancelable, so the user must choose continue or end, or wait for the countdown.
        exitDialog = heartRateExceptionDialog.build();
        exitDialog.setCancelable(false);
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = exitDialog.getWindow().getAttributes();
        p.width = d.getWidth();
        p.height = d.getHeight();
        // Full-display window at 0.9 alpha, so the session stays faintly visible behind it.
        p.alpha = 0.9f;
        exitDialog.getWindow().setAttributes(p);
        applyImmersiveMode(exitDialog);
        exitDialog.show();
    }

    private synchronized void setDemoVideoPrepared(boolean prepared) {
        demoVideoPrepared = prepared;
    }

    private synchronized void setDemoVideoStarted(boolean done) {
        demoVideoStarted = done;
    }

    private synchronized void setMainVideoPrepared(boolean prepared) {
        mainVideoPrepared = prepared;
    }

    private synchronized void setMainVideoStarted(boolean started) {
        mainVideoStarted = started;
    }

    private synchronized void setCountPlayerPrepared(boolean prepared) {
        countPlayerPrepared = prepared;
    }

    private synchronized void setCorrectPlayerPrepared(boolean prepared) {
        correctPlayerPrepared = prepared;
    }

    private synchronized void setDelayPrepared(boolean prepared) {
        delayPrepared = prepared;
    }

    private void resetPractice() {
        // Borg choice path: cancel the countdown, hide the Borg views, close the dialog, then save
        // and advance.
        resetBorgButton();
        countdownActive = false;
        borgLayout.setVisibility(View.GONE);
        goOnButton.setVisibility(View.GONE);
        endEvaluation();
        resetToStart();
    }

    private void clearHandlerMessages() {
        // Removes only the repeat, one-second and heart-rate ticks. Borg, rest and step-poll
        // messages, and posted runnables, keep running.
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
    protected void initPresenter() {
        // Contract services come from the base class registry; they are used for record submission
        // and evaluation caching.
        actionListener = (PracticeLogContract) super.getService(PracticeLogContract.class);
        planViewModel = (PracticeContract) super.getService(PracticeContract.class);
    }

    @Override
    protected void handleMessage(Message msg) {
        // Messages by code. They drive the rest and Borg countdowns, the step poll, repeats, the
        // one-second ticks and the results of evaluation saves.
        switch (msg.what) {
            // rest countdown tick
            case 50001040:
                // Example starting at 3: the first tick shows 2, the next plays the rest-end hint
                // and shows 1, and the third hides the rest layout.
                restCountdown--;
                if (restCountdown == 0) {
                    restLayout.setVisibility(View.GONE);
                    return;
                }
                if (restCountdown == 1) {
                    playWarningSound(VoicePrompts.getHintRestEnd(), null);
                }
                restTimeTextView.setText(String.valueOf(restCountdown)
                        + getResources().getString(R.string.second_unit));
                getHandler().sendEmptyMessageDelayed(50001040, 1000L);
                return;

            // Borg countdown tick
            case 50001052:
                // The count is decremented before the active check, so a cancelled countdown still
                // ends with one label reset. Example from 3: (2), (1), then at 0 the module is
                // saved and the flow advances.
                borgCountdown -= 1L;
                if (!countdownActive) {
                    goOnButton.setText(R.string.action_borg_next);
                    return;
                }
                if (borgCountdown <= 0L) {
                    countdownActive = false;
                    goOnButton.setText(getString(R.string.action_borg_next)
                            + "(" + getString(R.string.auto_borg) + ")");
                    borgLayout.setVisibility(View.GONE);
                    goOnButton.setVisibility(View.GONE);
                    resetToStart();
                    return;
                }
                goOnButton.setText(getString(R.string.action_borg_next)
                        + "(" + borgCountdown + ")");
                if (borgCountdownText != null) {
                    borgCountdownText.setText("" + borgCountdown);
                }
                getHandler().sendEmptyMessageDelayed(50001052, 1000L);
                return;

            // Posted 500 ms after the demo video starts, so its cover disappears once frames are
            // showing.
            case 130001031:
                currentActionFragment.hidePipBackground();
                return;

            // Re-registers the one-shot step listener and keeps a single 10 s poll pending.
            case 140001004:
                registerStepSensor();
                getHandler().removeMessages(140001004);
                getHandler().sendEmptyMessageDelayed(140001004, 10000L);
                return;

            // next repeat of the current action
            case 50001056:
                // A repetition ended, so the repetition clock restarts. While repeats remain, the
                // next voice list plays, the timer is set again, and the main-phase repeat display
                // goes up by one.
                startElapsedTimer();
                if (scheduleModulesControl.hasNextRepeat()) {
                    playPrioritySounds();
                    getHandler().removeMessages(50001056);
                    getHandler().sendEmptyMessageDelayed(50001056, scheduleModulesControl.getRepDurationMs());
                    if (scheduleModulesControl.isMainState() && scheduleModulesControl.isStarted()) {
                        repeatCount++;
                        currentActionFragment.setRepeatCount(repeatCount);
                    }
                    return;
                }

                if (scheduleModulesControl.isMainState() && scheduleModulesControl.isStarted()) {
                    repeatCount = 0;
                    currentActionFragment.setRepeatCount(repeatCount);
                }

                // A voice-guided action still speaking stops here and waits; every other case
                // restarts the flow.
                if (scheduleModulesControl.hasVoicePlayback() && !isVoiceDone()) {
                    clearHandlerMessages();
                    setActionDone(true);
                    return;
                }
                restartFlow();
                return;

            // Successful saves (50001057 for practice, 50001059 for healthcare) clear the cached
            // result for this user.
            case 50001057:
                StorageManager.getInstance().getStorage(this).put("course_practice_evaluation_result_"
                        + CommonUtils.getUserInfo().getId(), null);
                isEvaluationSaving = false;
                return;

            // A failed save stores the record text under the mode's result key and offers a
            // resubmit; codes 50001061 and 50001062 show the network message.
            case 50001058:
            case 50001060:
            case 50001061:
            case 50001062: {
                isEvaluationSaving = false;
                UserPracticeRecordRegBody body = (UserPracticeRecordRegBody) msg.obj;
                if (body == null) {
                    return;
                }
                boolean isExpired = msg.what == 50001061 || msg.what == 50001062;
                String resultKey = (isPractice() ? "course_practice_evaluation_result"
                        : "course_healthcare_evaluation_result")
                        + "_" + CommonUtils.getUserInfo().getId();
                StorageManager.getInstance().getStorage(this).put(resultKey, body.toSaveString());
                showRetrySubmitDialog(body, isExpired);
                return;
            }

            case 50001059:
                StorageManager.getInstance().getStorage(this).put("course_healthcare_evaluation_result_"
                        + CommonUtils.getUserInfo().getId(), null);
                isEvaluationSaving = false;
                return;

            // one second of practice time
            case 50001064:
                // One-second tick. It shows the time, advances the fragment and axis unless the
                // controller is paused, and stores a heart-rate sample when a reading above 0
                // exists.
                updatePracticeTime();
                if (currentActionFragment != null && !scheduleModulesControl.isPaused()) {
                    currentActionFragment.addDuration(1);
                    axisView.advance();
                }
                elapsedSeconds++;
                if (actualHeartRate > 0 && heartRateRecords != null) {
                    UserPrescriptionActionBorgHeartRates heartRate = new UserPrescriptionActionBorgHeartRates();
                    heartRate.setRecordDate(getCurrentTimestamp());
                    heartRate.setActualHeartRate(actualHeartRate);
                    heartRate.setMaxHeartRate(practiceResult.getAerobicMaxHeartRate());
                    heartRateRecords.add(heartRate);
                }
                getHandler().removeMessages(50001064);
                getHandler().sendEmptyMessageDelayed(50001064, 1000L);
                return;

            // one second of heart-rate driven practice
            case 50001065:
                // The heart-rate tick runs its body only with a strap that is connected, or while
                // the heart-rate dialog is showing.
                if (hasHeartRateMonitor && (heartRateDevice.isGattConnected()
                        || exitDialog != null && exitDialog.isShowing())) {
                    if (isMaxHeartRateMode) {
                        actualHeartRate = 180;
                    }
                    if (practiceTimer != null && isActionValid() && !scheduleModulesControl.isActionFinished() && scheduleModulesControl.isStarted()) {
                        practiceTimer.countDown();
                        practiceTimer.update();
                        tickCountdown();
                        if (scheduleModulesControl.isActionFinished()) {
                            elapsedSeconds++;
                            if (actualHeartRate > 0 && heartRateRecords != null) {
                                UserPrescriptionActionBorgHeartRates heartRate = new UserPrescriptionActionBorgHeartRates();
                                heartRate.setRecordDate(getCurrentTimestamp());
                                heartRate.setActualHeartRate(actualHeartRate);
                                heartRate.setMaxHeartRate(practiceResult.getAerobicMaxHeartRate());
                                heartRateRecords.add(heartRate);
                            }
                        }
                    }
                }
                // Removing pending copies before rescheduling keeps exactly one 1-second loop
                // alive even if this message was also posted from elsewhere; rescheduled first, so
                // the restartFlow at the end of a rest clears it.
                getHandler().removeMessages(50001065);
                getHandler().sendEmptyMessageDelayed(50001065, 1000L);
                if (scheduleModulesControl.isActionFinished()) {
                    updatePracticeTime();
                    currentActionFragment.tickCountdown();
                }
                return;

            // After a prescription log is submitted, the cached evaluation for that course and
            // schedule is marked uploaded.
            case 50001069: {
                if (msg.obj == null) {
                    return;
                }
                PrescriptionRecordRegBody logBody = (PrescriptionRecordRegBody) msg.obj;
                // After the prescription log is submitted, the cached evaluation for that course
                // and schedule is marked uploaded.
                actionListener.markEvaluationUploaded(logBody.getUcourseid(), logBody.getScheduleid());
                isEvaluationSaving = false;
                return;
            }

            // These codes only clear the saving flag.
            case 50001070:
            case 50001071: {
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

    public synchronized void setCountPlayerStarted(boolean started) {
        this.countPlayerStarted = started;
    }

    public synchronized void setCorrectPlayerStarted(boolean started) {
        this.correctPlayerStarted = started;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_practice_videoaudio;
    }

    public String getDemoVideoPath(int ActionID) {
        String videoPath;
        // Outside the evaluation and assessment phases the path comes from the demo map; inside
        // them it comes from the result's own table. Missing entries give an empty string, so
        // callers can test for empty instead of null.
        if (!scheduleModulesControl.isEvaluationPhase() && !scheduleModulesControl.isAssessmentPhase()) {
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
        return StoragePathUtils.getVideoDir(this) + UriPathUtils.toSafePath(videoPath);
    }

    public synchronized void setBeepPrepared(boolean prepared) {
        this.beepPrepared = prepared;
    }

    @Override
    protected void initData() {
        // Only a valid prescription keeps the screen on.
        if (isActionValid()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        currentActionLayout = (LinearLayout) findViewById(R.id.current_action_layout);
        courseContentLayout = (LinearLayout) findViewById(R.id.course_content_layout);
        titleHeadLayout = (RelativeLayout) findViewById(R.id.videoaudio_title_head);
        actionInfoLayout = (RelativeLayout) findViewById(R.id.action_info_layout);
        tabTextViews[0] = (TextView) findViewById(R.id.current_action_text);
        tabTextViews[1] = (TextView) findViewById(R.id.course_content_text);
        tabImageViews[0] = (ImageView) findViewById(R.id.iv_current_action);
        tabImageViews[1] = (ImageView) findViewById(R.id.iv_course_content);
        practiceViewPager = (CustomViewPage) findViewById(R.id.practice_viewpager);
        bt_crash = (Button) findViewById(R.id.bt_crash);
        // The crash button is drawn at 150 of 255 alpha.
        bt_crash.getBackground().setAlpha(150);
        bt_crash.setVisibility(View.GONE);
        bt_crash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deliberately crashes; the button is hidden
                int result = 1 / 0;
            }
        });
        iv_next = (ImageView) findViewById(R.id.iv_next);
        practiceViewPager.setScanScroll(true);
        remoteIntroLayout = (RelativeLayout) findViewById(R.id.rl_remote_intro);
        ll_remote = (LinearLayout) findViewById(R.id.ll_remote);
        iv_remote_next = (ImageView) findViewById(R.id.iv_remote_next);
        iv_remote = (ImageView) findViewById(R.id.iv_remote);
        // The stored flag decides whether the remote-control introduction is shown before anything
        // else.
        remoteIntroShown = StorageManager.getInstance().getStorage(this).getBoolean("first_run_remote_intro");

        if (!remoteIntroShown) {
            remoteIntroLayout.setVisibility(View.VISIBLE);
        }

        fragments = new ArrayList<>();
        currentActionFragment = new TvCurrentActionFragment();
        // Fragment callbacks. The fragment reports when its views are ready, hands over the video
        // views it owns, and asks for rest voice prompts and flow steps.
        currentActionFragment.setActionListener(new TvCurrentActionFragment.OnActionListener() {
            @Override
            public void onFragmentReady() {
                TvPrescriptionVideoAudioBaseActivity.this.refreshActionView();
            }

            @Override
            public void onMainVideoReady(IjkVideoView videoView) {
                // The fragment's view replaces the one found in the layout, so later playback goes
                // to the view on screen.
                if (videoView != null) {
                    TvPrescriptionVideoAudioBaseActivity.this.mainVideoView = videoView;
                }
                // For a valid prescription without a connected strap, the presence of a matching
                // scoped snapshot decides between resuming the UI and starting fresh.
                if (TvPrescriptionVideoAudioBaseActivity.this.isActionValid()
                        && !TvPrescriptionVideoAudioBaseActivity.this.isBleConnected) {
                    PrescriptionPracticeCoursesData coursesData = (PrescriptionPracticeCoursesData) StorageManager.getInstance()
                            .getStorage(TvPrescriptionVideoAudioBaseActivity.this.getApplicationContext())
                            .get("prescription_crash_courses_" + CommonUtils.getUserInfo().getId() + "_"
                            + TvPrescriptionVideoAudioBaseActivity.this.practiceResult.getUcourseid() + "_"
                            + TvPrescriptionVideoAudioBaseActivity.this.practiceResult.getScheduleid());
                    // Order matters: the screen is rebuilt, the preview prepared and the Borg
                    // countdown cancelled, and only then is playback resumed.
                    if (coursesData != null && TvPrescriptionVideoAudioBaseActivity.this.practiceResult != null
                            && coursesData.getUcoursesid() == TvPrescriptionVideoAudioBaseActivity.this.practiceResult.getUcourseid()
                            && coursesData.getScheduleid() == TvPrescriptionVideoAudioBaseActivity.this.practiceResult.getScheduleid()) {
                        // Order matters: the screen is rebuilt, the preview prepared and the Borg
                        // countdown cancelled, and only then is playback resumed.
                        TvPrescriptionVideoAudioBaseActivity.this.initUi();
                        TvPrescriptionVideoAudioBaseActivity.this.prepareVideoPreview();
                        TvPrescriptionVideoAudioBaseActivity.this.resetBorgButton();
                        TvPrescriptionVideoAudioBaseActivity.this.onResumePractice();
                        return;
                    }
                    TvPrescriptionVideoAudioBaseActivity.this.startPracticeFlow();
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
                // The first demo view the fragment reports is kept; later ones are ignored.
                if (TvPrescriptionVideoAudioBaseActivity.this.demoVideoView == null) {
                    TvPrescriptionVideoAudioBaseActivity.this.demoVideoView = videoView;
                }
            }

            @Override
            public void onExitFullscreen() {}

            // The fragment's own countdown ending steps the flow like a skip.
            @Override
            public void onCountdownFinished() {
                TvPrescriptionVideoAudioBaseActivity.this.restartFlow();
            }

            // Rest start, ten seconds left and rest end each play their voice on countPlayer with
            // no follow-up.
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
        currentActionFragment.setVideoMode(isActionValid());
        currentActionFragment.setListener(fragmentListener);
        fragments.add(currentActionFragment);
        courseContentFragment = new TvCourseContentFragment();
        courseContentFragment.setListener(fragmentListener);
        fragments.add(courseContentFragment);
        // The adapter needs the fragments list filled first, because getCount reads its size.
        practiceViewPager.setAdapter(new PrescriptionPagerAdapter(getSupportFragmentManager()));
        switchTab(pageCurrentAction);
        backImageView = (ImageView) findViewById(R.id.iv_head_back);
        practiceVideoLayout = (LinearLayout) findViewById(R.id.practice_video_layout);
        actionInfoContainer = (RelativeLayout) findViewById(R.id.action_info_layout);
        actionMainPointTextView = (TextView) findViewById(R.id.action_main_point_tv);
        actionMainPointTextView.setMovementMethod(new ScrollingMovementMethod());
        videoOperationImageView = (ImageView) findViewById(R.id.video_operation_iv);
        videoOperationTextView = (TextView) findViewById(R.id.video_operation_tv);
        pausePlayLayout = (LinearLayout) findViewById(R.id.video_pause_and_play_layout);
        debugNextLayout = (LinearLayout) findViewById(R.id.video_singl_next_for_debug_layout);
        borgLayout = (LinearLayout) findViewById(R.id.action_borg_layout);
        borgRadioGroup = (RadioGroup) findViewById(R.id.borg_radio_group);
        borgHintTextView = (TextView) findViewById(R.id.practice_borg_hint_tv);
        goOnButton = (Button) findViewById(R.id.go_on_action_button);
        restLayout = (LinearLayout) findViewById(R.id.action_rest_layout);
        restTimeTextView = (TextView) findViewById(R.id.action_rest_time_tv);
        groupInfoLayout = (LinearLayout) findViewById(R.id.action_group_info_layout);
        actionGroupTimeCountdownTv = (TextView) findViewById(R.id.action_group_time_countdown_tv);
        mainVideoView = (IjkVideoView) findViewById(R.id.video_view);
        videoImageView = (ImageView) findViewById(R.id.video_iv);
        evaluationLayout = (LinearLayout) findViewById(R.id.evaluation_layout);
        practiceCompleteImageView = (ImageView) findViewById(R.id.practice_complete_img);
        evaluationHeaderLayout = (LinearLayout) findViewById(R.id.evaluation_recycler_header);
        evaluationRecyclerView = (RecyclerView) findViewById(R.id.evaluation_recycler_view);
        // The screen size is read once, and the action info panel is parked just below the visible
        // area.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        actionInfoContainer.setY(screenHeight);
        videoNextLayout = (LinearLayout) findViewById(R.id.video_next_layout);
        videoNextImageView = (ImageView) findViewById(R.id.video_next_iv);
        videoNextTextView = (TextView) findViewById(R.id.video_next_tv);
        bottomBar = (RelativeLayout) findViewById(R.id.practice_buttom_toggle_rl);
        headLeftLayout = (LinearLayout) findViewById(R.id.head_left_layout);
        headRightLayout = (LinearLayout) findViewById(R.id.head_right_layout);
        // D-pad focus links let left and right move between the debug, info and play controls.
        debugNextLayout.setNextFocusRightId(R.id.action_info_layout);
        pausePlayLayout.setNextFocusLeftId(R.id.action_info_layout);
        rl_video_mask = (RelativeLayout) findViewById(R.id.rl_video_mask);
        groupsTextView = (TextView) findViewById(R.id.tv_groups);
        intensityTextView = (TextView) findViewById(R.id.tv_intensity);
        currentActionTextView = (TextView) findViewById(R.id.tv_current_action);
        coursesTextView = (TextView) findViewById(R.id.tv_courses);
        courseNameTextView = (TextView) findViewById(R.id.tv_courses_name);
        axisView = (PracticeAxisView) findViewById(R.id.progress_time);
        loseFatTextView = (TextView) findViewById(R.id.tv_lose_fat);
        heartRateTextView = (TextView) findViewById(R.id.tv_heart_rate);
        skipLayout = (LinearLayout) findViewById(R.id.tv_ll_skip);
        headLayout = (LinearLayout) findViewById(R.id.tv_ll_head);
        rl_state = (RelativeLayout) findViewById(R.id.rl_state);
    }

    /**
     * Synchronized so the beep flag can be read consistently from other threads.
     */
    public synchronized void setBeepStarted(boolean started) {
        beepStarted = started;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key handling for the remote. The first key press of a new install only closes the
        // introduction and starts the session.
        final int keyCode = event.getKeyCode();
        final int action = event.getAction();
        // the first key press only closes the remote control intro
        if (!remoteIntroShown) {
            // The dismissal is stored, so the introduction shows once per install.
            remoteIntroShown = true;

            remoteIntroLayout.setVisibility(View.GONE);
            StorageManager.getInstance().getStorage(this).put("first_run_remote_intro", true);
            startPracticeFlow();
            endEvaluation();
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                // While paused, D-pad right is consumed and does nothing.
                if (!borgShown) {
                    return true;
                }
                if (action == KeyEvent.ACTION_DOWN) {
                    // Only the first ACTION_DOWN of a press skips; repeats are consumed until
                    // ACTION_UP resets keyState.
                    if (keyState != KeyEvent.ACTION_DOWN) {
                        keyState = KeyEvent.ACTION_DOWN;
                    } else {
                        return true;
                    }
                    ViewCompat.animate(iv_next).scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                    // After the session ends, the press only animates the next icon.
                    if (isActionOver) return true;
                    currentActionFragment.pauseVideo();
                    axisView.setProgressMillis(scheduleModulesControl.getPracticeTimeSoFar());
                    skipToNextSingle();
                } else if (action == KeyEvent.ACTION_UP) {
                    keyState = KeyEvent.ACTION_UP;
                    ViewCompat.animate(iv_next).scaleX(1f).scaleY(1f).setDuration(100).start();
                }
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: {
                // Center and Enter toggle on key down and still pass the event on, so focused
                // views receive it too.
                if (action == KeyEvent.ACTION_DOWN) {
                    handleStartState();
                }
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void initListeners() {
        // Despite its name, this method loads all session data. It merges the course sections,
        // builds the controller, starts monitoring and saves the crash snapshot, then resumes,
        // asks, or starts the flow.
        if (resourceIdMap == null) {
            resourceIdMap = new HashMap<String, Integer>();

            resourceIdMap.put("morning", 0);
            resourceIdMap.put("forenoon", 1);
            resourceIdMap.put("noon", 2);
            resourceIdMap.put("afternoon", 3);
            resourceIdMap.put("evening", 4);

            resourceIdMap.put("relax_end", 5);

            resourceIdMap.put("practice_done", 6);

            resourceIdMap.put("only_power", 7);
            resourceIdMap.put("only_aerobic", 8);

            resourceIdMap.put("ready?", 9);

            resourceIdMap.put("follow_me_to_start", 10);
            resourceIdMap.put("lets_relax", 11);
            resourceIdMap.put("breath_to_relax", 12);
            resourceIdMap.put("good_job", 13);
            resourceIdMap.put("ready_end", 14);
        }
        // The partial wake lock is held until onDestroy, which releases it.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                PrescriptionVideoAudioShowActivity.class.getName());
        wakeLock.acquire();
        if (StorageManager.getInstance() == null) {
            StorageManager.getInstance();
        }
        // Storage flags: whether assets were copied to the SD card, and the schedule text shown at
        // the top.
        isAssetsCopied = StorageManager.getInstance().getStorage().getBoolean("assets_copy_to_sd");
        bgSoundPath = StorageManager.getInstance().getStorage().getString("intent_uprescriptionschedulestr");
        isInitialized = false;
        // 获取上个页面的数据（NewPracticePlanDetail计划）
        planDetail = getIntent().getParcelableExtra("intent_practice_plan_detail");
        if (planDetail != null) {
            planDetail.buildActionVideoDemoHashMap();
        }
        // The scheme info gives each action its practice level string.
        schemeInfos = (List<PrescriptionSchemeInfo>) StorageManager
                .getInstance().getStorage().get("store_scheme_info");
        if (schemeInfos != null && schemeInfos.size() > 0) {
            if (actionIndexMap == null) {
                actionIndexMap = new HashMap<Integer, String>();
            }
            for (PrescriptionSchemeInfo schemeInfo : schemeInfos) {
                actionIndexMap.put(schemeInfo.getActionid(), schemeInfo.getPracticeLevelstr());
            }
        }
        // -11 means no prescription and is the sentinel that isActionValid tests.
        unprescriptionId = getIntent().getIntExtra("intent_uprescriptionid", -11);
        // The stored result is copied into a new object, so the section merges below do not change
        // the stored one.
        practiceResult = new NewPracticeResult((NewPracticeResult) StorageManager
                .getInstance().getStorage().get("intent_practice_result"));
        if (practiceResult == null) {
            showToast("获取数据失败", 1, (MyToast.ToastPosition) null);
            recordActivityName(MainFragmentActivity.class.getName());
            return;
        }
        // The normal-prescription flag from the intent defaults to false.
        normalPrescription = getIntent().getBooleanExtra("intent_normal_prescription", false);

        // Warm-up, relax and heart-rate rule lists come from storage keys that onDestroy later
        // clears.
        warmupResults = (ArrayList<NewPracticeResult>) StorageManager
                .getInstance().getStorage()
                .get("intent_prescription_warmup");
        relaxResults = (ArrayList<NewPracticeResult>) StorageManager
                .getInstance().getStorage()
                .get("intent_prescription_relax");
        heartRateRules = (ArrayList<PrescriptionMovementInfo>) StorageManager
                .getInstance().getStorage()
                .get("intent_prescription_heartrate_rules");
        // 热身动作列表
        int headCount = 0, relaxStart = 0, footStart = 0;
        // Example: 3 warm-up and 10 main modules give headCount 3 and relaxStart 13. Warm-up is
        // prepended, so the main modules occupy 3 to 12, and relax modules are appended from 13.
        NewPracticeResult warmupResult;
        List<PracticeLevel> practiceLevelList = new ArrayList<>();
        if (warmupResults != null && warmupResults.size() > 0 && (warmupResult = warmupResults.get(0)) != null) {
            List<ScheduleModule> warmupModules = warmupResult.getScheduleModules();
            if (warmupModules != null && warmupModules.size() > 0) {
                // 暖身动作
                headCount = warmupModules.size();
                // 正式的动作; the relax part starts after warm-up and main modules
                List<ScheduleModule> practiceModules = practiceResult.getScheduleModules();
                // relaxStart is computed from the main count before the warm-up modules are
                // prepended.
                if (practiceModules != null && practiceModules.size() > 0) {
                    relaxStart = headCount + practiceModules.size();
                }
                // Levels, voices and practice levels are prepended in the same way, keeping each
                // list in section order.
                practiceResult.getScheduleModules().addAll(0, warmupModules);
            }

            List<ActionLevel> actionLevels = warmupResult.getActionLevels();
            if (actionLevels != null && actionLevels.size() > 0) {
                practiceResult.getActionLevels().addAll(0, actionLevels);
            }
            List<VoiceLibrary> voiceLibraryList = warmupResult.getVoiceLibrarys();
            if (voiceLibraryList != null && voiceLibraryList.size() > 0) {
                practiceResult.getVoiceLibrarys().addAll(0, voiceLibraryList);
            }
            List<PracticeLevel> practiceLevels = warmupResult.getPracticeLevels();
            if (practiceLevels != null && practiceLevels.size() > 0) {
                // Only warm-up and relax practice levels are collected into this list; it is
                // passed to the service and saved in the snapshot.
                practiceLevelList.addAll(practiceLevels);
                practiceResult.getPracticeLevels().addAll(0, practiceLevels);
            }
            // Demo info is appended whatever the section, because lookups go by action id, not
            // position.
            List<DemoActionInfo> actionInfos = warmupResult.getActionInfos();
            if (actionInfos != null && actionInfos.size() > 0) {
                if (practiceResult.getActionInfos() == null) {
                    practiceResult.setActionInfos(actionInfos);
                } else {
                    practiceResult.getActionInfos().addAll(actionInfos);
                }
            }
        }

        // 放松动作列表
        if (relaxResults != null && relaxResults.size() > 0) {
            // Relax lists are appended after the main part, so footStart equals relaxStart.
            NewPracticeResult relaxResult = relaxResults.get(0);
            if (relaxResult != null) {
                List<ScheduleModule> relaxModules = relaxResult.getScheduleModules();
                if (relaxModules != null && relaxModules.size() > 0) {
                    practiceResult.getScheduleModules().addAll(relaxModules);
                }
                List<ActionLevel> actionLevels = relaxResult.getActionLevels();
                if (actionLevels != null && actionLevels.size() > 0) {
                    practiceResult.getActionLevels().addAll(actionLevels);
                }
                List<VoiceLibrary> voiceLibraryList = relaxResult.getVoiceLibrarys();
                if (voiceLibraryList != null && voiceLibraryList.size() > 0) {
                    practiceResult.getVoiceLibrarys().addAll(voiceLibraryList);
                }
                List<PracticeLevel> practiceLevels = relaxResult.getPracticeLevels();
                if (practiceLevels != null && practiceLevels.size() > 0) {
                    practiceLevelList.addAll(practiceLevels);
                    practiceResult.getPracticeLevels().addAll(practiceLevels);
                }
                List<DemoActionInfo> actionInfos = relaxResult.getActionInfos();
                if (actionInfos != null && actionInfos.size() > 0) {
                    if (practiceResult.getActionInfos() == null) {
                        practiceResult.setActionInfos(actionInfos);
                    } else {
                        practiceResult.getActionInfos().addAll(actionInfos);
                    }
                }
                footStart = relaxStart;
            }
        } else {
            footStart = relaxStart;
        }
        // The demo map and the plan's cover list are built once from the merged actions.
        if (demoActionMap == null) {
            demoActionMap = new HashMap<Integer, DemoActionInfo>();
            for (DemoActionInfo demoActionInfo : practiceResult.getActionInfos()) {
                demoActionMap.put(demoActionInfo.getActionid(), demoActionInfo);

                NewAction newAction = new NewAction();
                newAction.setCoverImage(demoActionInfo.getCoverImage());
                newAction.setActionid(demoActionInfo.getActionid());
                newAction.setTitle(demoActionInfo.getTitle());
                planDetail.getActions().add(newAction);
            }
        }
        if (practiceResult != null) {
            practiceResult.buildDemoVideoPathHashMap();
        }
        // Result records are created from the merged result, one per module in the same order.
        actionData = practiceResult.convert();
        // The service must be initialised before the controller, since saves and reports read its
        // state.
        BorgPracticeService.initPracticeWithPlan(practiceResult, planDetail, practiceLevelList);
        if (practiceResult == null) {
            AppLog.debug(logTag, "课程 practiceResult 无数据或者获取失败");
            exitPractice();
            return;
        } else if (practiceResult.getScheduleModules().size() == 0) {
            AppLog.debug(logTag, "课程 practiceResult 无数据或者获取失败");
            exitPractice();
            return;
        }
        // Parsing the server date is posted, so it runs after initialisation finishes.
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                parsePracticeDate();
            }
        });
        // Module completion from the controller opens the Borg dialog.
        actionCallback = new ScheduleModulesControl.Listener() {
            @Override
            public void onComplete() {
                showBorgDialog();
            }
        };
        // No start position is passed, so the controller begins at the first module.
        scheduleModulesControl = new ScheduleModulesControl(this,
                practiceResult.getScheduleModules(),
                practiceResult.getActionLevels(),
                practiceResult.getPracticeLevels(),
                practiceResult.getVoiceLibrarys(),
                actionCallback);
        scheduleModulesControl.setModuleState(practiceResult.getMovementType());
        scheduleModulesControl.setHeadCount(headCount);
        scheduleModulesControl.setFootStart(footStart);
        scheduleModulesControl.buildCourseContents();
        // Registered once the controller exists: Android reports the current call state at once on
        // registration, and the listener resumes playback through the controller.
        phoneCallListener = new PhoneCallListener();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);

        // The title falls back to an empty string when the plan has none.
        courseNameTextView.setText((planDetail != null && !StringUtils.isEmpty(planDetail.getTitle())) ? planDetail.getTitle() : "");
        coursesTextView.setText(!StringUtils.isEmpty(bgSoundPath) ? bgSoundPath : "");
        // The axis spans the whole merged session.
        axisView.setTime(scheduleModulesControl.totalDuration);

        heartRateMonitor = new HeartRateMonitor(scheduleModulesControl, heartRateMonitorListener);
        if (courseContentFragment != null) {
            courseContentFragment.setDataProvider(scheduleModulesControl);
        }

        // Step tracking is set up only with hardware and in the special state, as in
        // loadPrescriptionData.
        if (hasStepCounter) {
            if (scheduleModulesControl.isSpecialState()) {
                registerStepSensor();
                stepRecords = new ArrayList<>();
                stepStatistics = new ActionStatistics(scheduleModulesControl);
                Handler handler = getHandler();
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(140001004, 10000L);
                }
            }
        }

        if (isActionValid()) {
            heartRateRecords = new ArrayList<>();
        }
        // The monitor gets the merged result and the heart-rate rules before the strap begins
        // sending readings.
        heartRateMonitor.startWithResult(practiceResult, heartRateRules);
        heartRateDevice.registerReceiver();
        // A fresh snapshot is written under the unscoped keys before the scoped lookup below.
        saveCrashCourses(practiceLevelList);

        // Scoped entries are written only in onSaveInstanceState, so one found here comes from an
        // earlier session of this course.
        PrescriptionPracticeCoursesData prescriptionPracticeCoursesData = (PrescriptionPracticeCoursesData) StorageManager
                .getInstance()
                .getStorage(this)
                .get("prescription_crash_courses_" + CommonUtils.getUserInfo().getId()
                        + "_" + practiceResult.getUcourseid() + "_" + practiceResult.getScheduleid());

        if (prescriptionPracticeCoursesData != null && practiceResult != null
                && prescriptionPracticeCoursesData.getUcoursesid() == practiceResult.getUcourseid()
                && prescriptionPracticeCoursesData.getScheduleid() == practiceResult.getScheduleid()) {
            PrescriptionPracticeCoursesProgress prescriptionPracticeCoursesProgress = (PrescriptionPracticeCoursesProgress) StorageManager
                    .getInstance()
                    .getStorage(this)
                    .get("prescription_crash_progress_" + CommonUtils.getUserInfo().getId()
                            + "_" + practiceResult.getUcourseid() + "_" + practiceResult.getScheduleid());
            // A snapshot whose main part was done, or whose position passed the main end, is
            // discarded; otherwise the user is asked whether to resume.
            if (prescriptionPracticeCoursesProgress != null
                    && prescriptionPracticeCoursesProgress.getUserPracticeRecord() != null
                    && (prescriptionPracticeCoursesProgress.getUserPracticeRecord().getIsAllActionMain() == 1
                    || (prescriptionPracticeCoursesProgress.getCoursePostion() > prescriptionPracticeCoursesProgress.getPracticeEndPosition()))) {
                clearCrashData();
            } else {
                showUnfinishDialog();
            }
        } else {
            // Without a snapshot the Bluetooth check starts the flow, but only after the
            // introduction was dismissed; otherwise the first key press starts it.
            if (remoteIntroShown) {
                checkHeartRateDevice();
            }
        }
    }

    /**
     * This writes delayStarted.
     */
    public synchronized void setDelayStarted(boolean started) {
        delayStarted = started;
    }

    @Override
    protected void initViews() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The flag is set only from the presence of a step counter sensor.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null) {
            // Step counting is offered only when the device has a step counter sensor.
            hasStepCounter = true;
        }
        currentActionFragment.setStepCountEnabled(hasStepCounter);
        currentActionLayout.setOnClickListener(clickListener);
        courseContentLayout.setOnClickListener(clickListener);
        videoNextImageView.setOnClickListener(clickListener);
        videoNextTextView.setOnClickListener(clickListener);
        backImageView.setOnClickListener(clickListener);
        videoNextLayout.setOnClickListener(clickListener);
        actionInfoLayout.setOnClickListener(clickListener);
        videoOperationImageView.setOnClickListener(clickListener);
        videoOperationTextView.setOnClickListener(clickListener);
        debugNextLayout.setOnClickListener(clickListener);
        backImageView.setOnClickListener(clickListener);
        pausePlayLayout.setOnClickListener(clickListener);
        // The on-screen radio group uses the same 11, 15 and 19 mapping as the dialog, and any
        // change cancels the countdown.
        borgRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.borg_easy_radio_button) {
                    borgLevel = 11;
                } else if (checkedId == R.id.borg_normal_radio_button) {
                    borgLevel = 15;
                } else if (checkedId == R.id.borg_hard_radio_button) {
                    borgLevel = 19;
                }
                resetBorgButton();
            }

        });
        goOnButton.setOnClickListener(clickListener);
    }

    public void setActionDone(boolean done) {
        actionDone = done;
    }

    public void setVoiceDone(boolean done) {
        voiceDone = done;
    }

    /**
     * Chooses practice or healthcare wording and where records are sent.
     */
    protected abstract boolean isPractice();

    /**
     * Turns on the video path, the lifecycle pause handling and the Bluetooth continuation rules.
     */
    protected abstract boolean isPracticing();

    /**
     * 无额外数据加载; 处方数据在 initData 中读取
     */
    @Override
    protected void loadData() {
    }

    /**
     * 播放器初始化钩子, 子类按需覆盖
     */
    protected void initPlayer() {
    }

    public synchronized boolean isCountPlayerStarted() {
        return countPlayerStarted;
    }

    public synchronized boolean isCorrectPlayerStarted() {
        return correctPlayerStarted;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the enable-Bluetooth request sent by checkHeartRateDevice.
        if (requestCode == 1) {
            // Practice starts unless isPracticing returns true while BLE is enabled.
            if (!isPracticing() || !isBleEnabled) {
                startPracticeFlow();
            }
            // RESULT_CANCELED (0) disables the strap for this session; RESULT_OK (-1) reloads the
            // adapter state and connects.
            if (resultCode == 0) {
                hasHeartRateMonitor = false;
                return;
            }
            if (resultCode == -1) {
                hasHeartRateMonitor = true;
                heartRateDevice.reloadState();
                stopHeartRateMonitor();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Once the summary is shown, back exits at once.
        if (finished) {
            exitPractice();
            return;
        }

        // 当返回按钮按下时，恢复BORG评分按钮并暂停语音
        resetBorgButton();
        // The exit request stops auto-resume until the dialog is dismissed without confirming.
        abortRequested = true;
        pauseMedia();

        // Practice mode asks one of two questions: finish early while the main part is unfinished,
        // or end after it is done. Confirming saves the module and shows the final dialog.
        if (isPractice()) {
            Dialog dialog;
            DialogInterface.OnDismissListener dismissListener;
            CustomDialog.Builder builder = null;
            // The dismiss listeners clear abortRequested only when autoStartVoice is still true,
            // which means the dialog closed without confirming.
            if (!scheduleModulesControl.isMainDone()) {
                // 训练未完成显示内容
                autoStartVoice = true;
                builder = new CustomDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle(R.string.video_hint);
                builder.setMessage(formatTitle(R.string.video_un_complete_msg, isPractice()));
                builder.setPositiveButton(R.string.video_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        autoStartVoice = false;
                        dialog.dismiss();
                        if (isActionValid()) {
                            saveScheduleDataFinal();
                        }else{
                            saveScheduleData();
                        }
                        // 完成练习处理逻辑
                        onPracticeFinished();
                    }
                });
                builder.setNegativeButton(R.string.video_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
                // 训练未完成对话框
                dialog = builder.build();
                // Cancelling leaves playback paused; the user resumes with the toggle.
                dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        if (autoStartVoice) {
                            abortRequested = false;
                        }
                    }
                };
            } else {
                autoStartVoice = true;
                builder = new CustomDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle(R.string.video_hint);
                builder.setMessage(formatTitle(R.string.video_main_complete_msg, isPractice()));
                builder.setPositiveButton(formatTitle(R.string.video_over, isPractice()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                autoStartVoice = false;
                                isEvaluating = true;
                                dialog.dismiss();
                                if (isActionValid()) {
                                    saveScheduleDataFinal();
                                }else{
                                    saveScheduleData();
                                }
                                // 完成练习处理逻辑
                                onPracticeFinished();
                            }
                        });

                builder.setNegativeButton(formatTitle(R.string.video_go_on, isPractice()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                // 课件完成对话框
                dialog = builder.build();
                dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (autoStartVoice) {
                            abortRequested = false;
                        }
                    }
                };
            }

            // Outside practice mode, confirming exits without saving or rating.
            dialog.setOnDismissListener(dismissListener);
            applyImmersiveMode(dialog);
            dialog.show();
        } else {
            // 训练未完成显示内容
            autoStartVoice = true;
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(R.string.video_hint);
            builder.setMessage(formatTitle(R.string.video_un_complete_msg, isPractice()));
            builder.setPositiveButton(R.string.video_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    autoStartVoice = false;
                    dialog.dismiss();
                    exitPractice();
                }
            });
            builder.setNegativeButton(R.string.video_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });

            // 训练未完成对话框
            Dialog dialog = builder.build();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    if (autoStartVoice) {
                        abortRequested = false;
                    }
                }
            });
            applyImmersiveMode(dialog);
            dialog.show();
        }

    }

    @Override
    protected void onDestroy() {
        // The wake lock is released first, so the CPU is not held if the steps after it fail.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        // The scoped snapshot is cleared, since a session closed this way does not need resuming.
        clearCrashData();
        if (isPracticing()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onDestroy();
        // The storage entries for the intent data are cleared, so the next screen does not reuse
        // this course.
        StorageManager.getInstance().getStorage().put("intent_practice_result", null);
        StorageManager.getInstance().getStorage().put("intent_prescription_warmup", null);
        StorageManager.getInstance().getStorage().put("intent_prescription_relax", null);

        // The strap receiver is unregistered and the manager released.
        heartRateDevice.unregisterReceiver();
        heartRateDevice.release();

        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }

        if (phoneCallListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
            phoneCallListener = null;
        }

        // Videos are stopped and released, then the four players; none of them can be used after
        // this.
        if (mainVideoView != null) {
            mainVideoView.stopPlayback();
            mainVideoView.release(true);
        }
        if (demoVideoView != null) {
            demoVideoView.stopPlayback();
            demoVideoView.release(true);
        }

        if (correctPlayer != null) {
            correctPlayer.release();
        }
        if (countPlayer != null) {
            countPlayer.release();
        }
        if (delayPlayer != null) {
            delayPlayer.release();
        }
        if (beepPlayer != null) {
            beepPlayer.release();
        }

        // The service's static caches are cleared, so the next session starts clean.
        BorgPracticeService.clearCaches();

        if (actionBitmap != null) {
            actionBitmap.recycle();
            actionBitmap = null;
        }

        if (lastActionBitmap != null) {
            lastActionBitmap.recycle();
            lastActionBitmap = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the music stream with on-screen feedback and a click. They are
        // consumed here, so they never reach the player views.
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND
                );
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND
                );
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        // Only the video path pauses with the activity.
        super.onPause();
        if (isPracticing()) {
            onPausePractice();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing resumes until the permissions are granted; checkPermissions is asked to request
        // them.
        if (!super.checkPermissions(requiredPermissions, true)) {
            return;
        }

        heartRateDevice.checkAdapterState();

        if (isPracticing()) {
            onResumePractice();
        }

        // The application-wide refresh flag is read and consumed here.
        appResumed = KangxiApplication.needRefreshHeartState;

        if (appResumed) {
            appResumed = false;

            if (currentActionFragment != null) {
                currentActionFragment.notifyHeartDeviceState(false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Copies the unscoped snapshot under a key scoped by user, course and schedule.
        // initListeners finds it there on the next launch and offers to resume.
        PrescriptionPracticeCoursesData crashData = (PrescriptionPracticeCoursesData) StorageManager.getInstance().getStorage()
                .get("prescription_crash_courses");
        PrescriptionPracticeCoursesProgress crashProgress = (PrescriptionPracticeCoursesProgress) StorageManager.getInstance().getStorage()
                .get("prescription_crash_progress");
        if (crashData != null) {
            StorageManager.getInstance().getStorage(this)
                    .put("prescription_crash_courses_"
                            + CommonUtils.getUserInfo().getId() + "_"
                            + crashData.getUcoursesid() + "_"
                            + crashData.getScheduleid(), crashData);
            StorageManager.getInstance().getStorage(this).put(
                    "prescription_crash_progress_"
                            + CommonUtils.getUserInfo().getId() + "_"
                            + crashData.getUcoursesid() + "_"
                            + crashData.getScheduleid(), crashProgress);
        }
        // The scoped entry is written before the base class saves its state.
        super.onSaveInstanceState(outState);
    }

    public synchronized boolean isBeepPrepared() {
        return beepPrepared;
    }

    public synchronized boolean isBeepStarted() {
        return beepStarted;
    }

    public synchronized boolean isDelayStarted() {
        return delayStarted;
    }

    public synchronized boolean isActionDone() {
        return actionDone;
    }

    public synchronized boolean isVoiceDone() {
        return voiceDone;
    }

    /**
     * Call-state rules apply only outside the video path: a ringing or answered call pauses
     * running media, and hanging up resumes paused media.
     */
    class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            // The base method runs first, then the state decides the action.
            super.onCallStateChanged(state, phoneNumber);
            switch (state) {
                // 挂断
                case TelephonyManager.CALL_STATE_IDLE:
                    // On the video path, calls change nothing here; the activity's own pause
                    // handling covers them.
                    if (isPracticing()) {
                        return;
                    }
                    if (borgShown) {
                        return;
                    }
                    resumeMedia();
                    break;
                // 接听
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Ringing and answering both pause, so a call that is answered after ringing
                    // does not pause twice.
                    if (isPracticing()) {
                        return;
                    }
                    if (!borgShown) {
                        return;
                    }
                    pauseMedia();
                    break;
                // 响铃
                case TelephonyManager.CALL_STATE_RINGING:
                    if (isPracticing()) {
                        return;
                    }
                    if (!borgShown) {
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
