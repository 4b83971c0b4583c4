package com.obnoro.kangxi.business.tv.ui.courses.prescription;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.hardware.ble.heartrate.HeartRateBleManager;
import com.obnoro.kangxi.business.model.courses.practice.NewAction;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeActionData;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesData;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesProgress;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ActionLevel;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.DemoActionInfo;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.PracticeLevel;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ScheduleModule;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.VoiceLibrary;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgHeartRates;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgSteps;
import com.obnoro.kangxi.business.model.prescription.MovementInfos.PrescriptionMovementInfo;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeInfo;
import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragmentActivity;
import com.obnoro.kangxi.business.tv.ui.base.view.PracticeAxisView;
import com.obnoro.kangxi.business.tv.ui.courses.prescription.fragment.TvCourseContentFragment;
import com.obnoro.kangxi.business.tv.ui.courses.prescription.fragment.TvCurrentActionFragment;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.MyToast;
import com.obnoro.kangxi.business.ui.courses.base.action.ActionStatistics;
import com.obnoro.kangxi.business.ui.courses.base.action.HeartRateMonitor;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionVideoAudioShowActivity;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class TvPrescriptionVideoAudioBaseActivity extends TvBasicFragmentActivity {
    public static boolean isInitialized;
    private static final String logTag;

    private int currentStep2;
    private ImageView focusImage;
    private NewPracticePlanDetail planDetail;
    private boolean borgShown;
    private boolean completed;
    private int borgLevel;
    private int actionIndex;
    private ImageView indicatorImage;
    private ImageView markImage;
    private String bgSoundPath;
    private View actionPanelView;
    private View contentPanelView;
    private ImageView actionImage;
    private TvCurrentActionFragment currentActionFragment;
    private TvCourseContentFragment courseContentFragment;
    private LinearLayout leftPanel;
    private LinearLayout rightPanel;
    private SensorManager sensorManager;
    private HeartRateMonitor courseController;
    private boolean audioFinished;
    private boolean isHeartRateValid;
    private boolean mainPlaying;
    private boolean actionPlaying;
    private boolean audioPaused;
    private boolean delayStarted;
    private long borgCountdown;
    private boolean abortRequested;
    private LinearLayout backLayout;
    private ImageView bottomIcon;
    private TextView bottomText;
    private ScheduleModulesControl.Listener actionCallback;
    private List<UserPrescriptionActionBorgHeartRates> heartRateRecords;
    private List<UserPrescriptionActionBorgSteps> stepRecords;
    private ActionStatistics adapterHelper;
    private ScheduleModulesControl courseController2;
    private int unprescriptionId;
    private List<PrescriptionSchemeInfo> schemeInfos;
    private HashMap<Integer, String> actionIndexMap;
    private NewPracticeActionData actionData;
    private NewPracticeResult practiceResult;
    private ArrayList<NewPracticeResult> warmupResults;
    private ArrayList<NewPracticeResult> relaxResults;
    private ArrayList<PrescriptionMovementInfo> heartRateRules;
    private HashMap<String, Integer> resourceIdMap;
    private TextView heartRateText;
    private TextView speedText;
    private PracticeAxisView axisView;
    private RelativeLayout nextButtonLayout;
    private HashMap<Integer, DemoActionInfo> demoActionMap;
    PowerManager.WakeLock wakeLock;
    private LinearLayout bottomLayout2;
    private RelativeLayout actionInfoLayout2;
    private TextView infoText;
    private ImageView closeIcon;
    private TextView countText;
    private LinearLayout helpLayout;
    private LinearLayout exerciseBar;
    private RadioGroup borgRadioGroup;
    private Button nextButton;
    private boolean completed2 = false;
    private boolean beepPlaying = false;
    private int currentStep = -1;
    private int bgmPosition = -1;
    private boolean isActionOver = false;
    private boolean isAssetsCopied = true;
    private boolean hasGyroSensor;
    private boolean hasHeartRateMonitor;
    private boolean isBleEnabled;
    private boolean normalPrescription;
    private HeartRateMonitor.HeartRateCallback playbackCallback;
    private HeartRateBleManager heartRateDevice;
    DebouncedClickListener clickListener;
    private int keyState;
    private boolean isExiting;
    private boolean isResumed;

    /**
     * Pages come straight from the activity's fragments list, and the tab indicator is refreshed
     * after every pager update.
     */
    class PrescriptionPagerAdapter extends FragmentPagerAdapter {
        public PrescriptionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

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

    interface Callback {
        public abstract void onComplete();
    }

    /**
     * Synchronized so the pause flag can be read consistently from other threads.
     */
    public synchronized void setPaused(boolean paused) {
        audioPaused = paused;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        final int action = event.getAction();
        // the first key press only closes the remote control intro
        if (!completed2) {
            completed2 = true;

            nextButtonLayout.setVisibility(View.GONE);
            StorageManager.getInstance().getSharedStorage(this).put("first_run_remote_intro", true);
            startPracticeFlow();
            dismissFinishBorgDialog();
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                // Right-key skipping is ignored unless borgShown is set.
                if (!borgShown) {
                    return true;
                }
                if (action == KeyEvent.ACTION_DOWN) {
                    // Only the first ACTION_DOWN of a press is handled; repeated downs from
                    // holding the key are swallowed until an ACTION_UP resets keyState.
                    if (keyState != KeyEvent.ACTION_DOWN) {
                        keyState = KeyEvent.ACTION_DOWN;
                    } else {
                        return true;
                    }
                    ViewCompat.animate(focusImage).scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                    // The focus image still animates after the action is over, but no skip
                    // happens.
                    if (isActionOver) return true;
                    currentActionFragment.pauseVideo();
                    // The axis is moved to the elapsed practice time before skipping so the
                    // progress bar matches the point the video was paused at.
                    axisView.setProgressMillis(courseController2.getPracticeTimeSoFar());
                    skipToNextSingle();
                } else if (action == KeyEvent.ACTION_UP) {
                    keyState = KeyEvent.ACTION_UP;
                    ViewCompat.animate(focusImage).scaleX(1f).scaleY(1f).setDuration(100).start();
                }
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: {
                if (action == KeyEvent.ACTION_DOWN) {
                    handleStartState();
                }
                // Centre and Enter still reach the normal dispatch after handleStartState, so
                // focused views also receive the press.
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void initListeners() {
        // Keys map voice-prompt names to fixed indices 0 to 14; the map is filled only once per
        // instance.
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
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                PrescriptionVideoAudioShowActivity.class.getName());
        // Acquired with no timeout, so it holds until released elsewhere.
        wakeLock.acquire();
        if (StorageManager.getInstance() == null) {
            StorageManager.getInstance();
        }
        isAssetsCopied = StorageManager.getInstance().getMemoryStorage().getBoolean("assets_copy_to_sd");
        bgSoundPath = StorageManager.getInstance().getMemoryStorage().getString("intent_uprescriptionschedulestr");
        isInitialized = false;
        // 获取上个页面的数据（NewPracticePlanDetail计划）
        planDetail = getIntent().getParcelableExtra("intent_practice_plan_detail");
        if (planDetail != null) {
            planDetail.buildActionVideoDemoHashMap();
        }
        schemeInfos = (List<PrescriptionSchemeInfo>) StorageManager
                .getInstance().getMemoryStorage().get("store_scheme_info");
        if (schemeInfos != null && schemeInfos.size() > 0) {
            if (actionIndexMap == null) {
                actionIndexMap = new HashMap<Integer, String>();
            }
            for (PrescriptionSchemeInfo schemeInfo : schemeInfos) {
                actionIndexMap.put(schemeInfo.getActionid(), schemeInfo.getPracticeLevelstr());
            }
        }
        // -11 is the value used when the intent carries no id.
        unprescriptionId = getIntent().getIntExtra("intent_uprescriptionid", -11);
        // The stored result is wrapped in a new NewPracticeResult, so the merges below change that
        // new instance. The null check after it can never be true, because a constructor result is
        // never null.
        practiceResult = new NewPracticeResult((NewPracticeResult) StorageManager
                .getInstance().getMemoryStorage().get("intent_practice_result"));
        if (practiceResult == null) {
            showToast("获取数据失败", 1, (MyToast.ToastPosition) null);
            recordActivityName(MainFragmentActivity.class.getName());
            return;
        }
        normalPrescription = getIntent().getBooleanExtra("intent_normal_prescription", false);

        warmupResults = (ArrayList<NewPracticeResult>) StorageManager
                .getInstance().getMemoryStorage()
                .get("intent_prescription_warmup");
        relaxResults = (ArrayList<NewPracticeResult>) StorageManager
                .getInstance().getMemoryStorage()
                .get("intent_prescription_relax");
        heartRateRules = (ArrayList<PrescriptionMovementInfo>) StorageManager
                .getInstance().getMemoryStorage()
                .get("intent_prescription_heartrate_rules");
        // 热身动作列表
        int headCount = 0, relaxStart = 0, footStart = 0;
        NewPracticeResult warmupResult;
        List<PracticeLevel> practiceLevelList = new ArrayList<>();
        // Only the first warm-up and the first relax result are used; any further entries in the
        // lists are ignored.
        if (warmupResults != null && warmupResults.size() > 0 && (warmupResult = warmupResults.get(0)) != null) {
            List<ScheduleModule> warmupModules = warmupResult.getScheduleModules();
            if (warmupModules != null && warmupModules.size() > 0) {
                // 暖身动作
                headCount = warmupModules.size();
                // 正式的动作; the relax part starts after warm-up and main modules
                List<ScheduleModule> practiceModules = practiceResult.getScheduleModules();
                if (practiceModules != null && practiceModules.size() > 0) {
                    relaxStart = headCount + practiceModules.size();
                }
                // Warm-up modules go in front of the main ones, so indices 0..headCount-1 are
                // warm-up and relaxStart is taken from the main list size before this insert.
                // Example: 3 warm-up and 10 main modules give headCount 3 and relaxStart 13.
                practiceResult.getScheduleModules().addAll(0, warmupModules);
            }

            List<ActionLevel> actionLevels = warmupResult.getActionLevels();
            if (actionLevels != null && actionLevels.size() > 0) {
                practiceResult.getActionLevels().addAll(0, actionLevels);
            }
            List<VoiceLibrary> voiceLibraryList = warmupResult.getVoiceLibrarys();
            if (voiceLibraryList != null && voiceLibraryList.size() > 0) {
                // Warm-up voice, action-level and practice-level lists are inserted at index 0 so
                // they stay in step with the warm-up modules placed first.
                practiceResult.getVoiceLibrarys().addAll(0, voiceLibraryList);
            }
            List<PracticeLevel> practiceLevels = warmupResult.getPracticeLevels();
            if (practiceLevels != null && practiceLevels.size() > 0) {
                // practiceLevelList collects only warm-up and relax levels, not the main levels;
                // it is passed to the Borg service and to the crash save.
                practiceLevelList.addAll(practiceLevels);
                practiceResult.getPracticeLevels().addAll(0, practiceLevels);
            }
            List<DemoActionInfo> actionInfos = warmupResult.getActionInfos();
            if (actionInfos != null && actionInfos.size() > 0) {
                if (practiceResult.getActionInfos() == null) {
                    practiceResult.setActionInfos(actionInfos);
                } else {
                    // Warm-up action infos are appended, not prepended, unlike the other warm-up
                    // lists; their order here is not tied to module order because they are looked
                    // up by action id.
                    practiceResult.getActionInfos().addAll(actionInfos);
                }
            }
        }

        // 放松动作列表
        if (relaxResults != null && relaxResults.size() > 0) {
            NewPracticeResult relaxResult = relaxResults.get(0);
            if (relaxResult != null) {
                List<ScheduleModule> relaxModules = relaxResult.getScheduleModules();
                if (relaxModules != null && relaxModules.size() > 0) {
                    // Relax modules are appended after the merged warm-up and main modules, so
                    // they start at index relaxStart.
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
                // footStart only becomes non-zero when warm-up modules and main modules both
                // exist; with no warm-up, relaxStart stays 0 and so does footStart even if relax
                // modules are appended.
                footStart = relaxStart;
            }
        } else {
            footStart = relaxStart;
        }
        // The map is built only once; a second call keeps the old map and does not add the actions
        // to planDetail again.
        if (demoActionMap == null) {
            demoActionMap = new HashMap<Integer, DemoActionInfo>();
            // Throws if practiceResult has no action infos, since getActionInfos() can be null
            // when neither warm-up nor relax supplied any. Each info also adds an entry to
            // planDetail's actions, which requires planDetail to be non-null here.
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
        actionData = practiceResult.convert();
        BorgPracticeService.initPracticeWithPlan(practiceResult, planDetail, practiceLevelList);
        // Posted, so parsePracticeDate runs after the rest of this method finishes.
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                parsePracticeDate();
            }
        });
        if (practiceResult == null) {
            AppLog.debug(logTag, "课程 practiceResult 无数据或者获取失败");
            exitPractice();
        } else if (practiceResult.getScheduleModules().size() == 0) {
            AppLog.debug(logTag, "课程 practiceResult 无数据或者获取失败");
            exitPractice();
        }

        // When the schedule finishes, the Borg rating dialog is shown.
        actionCallback = new ScheduleModulesControl.Listener() {
            @Override
            public void onComplete() {
                showBorgDialog();
            }
        };
        courseController2 = new ScheduleModulesControl(this,
                practiceResult.getScheduleModules(),
                practiceResult.getActionLevels(),
                practiceResult.getPracticeLevels(),
                practiceResult.getVoiceLibrarys(),
                actionCallback);
        courseController2.setModuleState(practiceResult.getMovementType());
        // headCount and footStart tell the controller where warm-up ends and relax begins.
        courseController2.setHeadCount(headCount);
        courseController2.setFootStart(footStart);
        courseController2.buildCourseContents();

        heartRateText.setText((planDetail != null && !StringUtils.isEmpty(planDetail.getTitle())) ? planDetail.getTitle() : "");
        // The string read from "intent_uprescriptionschedulestr" is shown as-is, and an empty
        // string if missing.
        speedText.setText(!StringUtils.isEmpty(bgSoundPath) ? bgSoundPath : "");
        axisView.setTime(courseController2.totalDuration);

        courseController = new HeartRateMonitor(courseController2, playbackCallback);
        if (courseContentFragment != null) {
            courseContentFragment.setDataProvider(courseController2);
        }

        if (hasGyroSensor) {
            // Step counting starts only when the device has a step counter and the schedule is in
            // the special state. A delayed handler message follows 10 seconds later.
            if (courseController2.isSpecialState()) {
                registerStepSensor();
                stepRecords = new ArrayList<>();
                adapterHelper = new ActionStatistics(courseController2);
                Handler handler = getHandler();
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(140001004, 10000L);
                }
            }
        }

        if (isActionValid()) {
            heartRateRecords = new ArrayList<>();
        }
        courseController.startWithResult(practiceResult, heartRateRules);
        heartRateDevice.registerReceiver();
        saveCrashCourses(practiceLevelList);

        PrescriptionPracticeCoursesData prescriptionPracticeCoursesData = (PrescriptionPracticeCoursesData) StorageManager
                .getInstance()
                .getSharedStorage(this)
                .get("prescription_crash_courses_" + CommonUtils.getCurrentUser().getId()
                        + "_" + practiceResult.getUcourseid() + "_" + practiceResult.getScheduleid());

        // Saved crash data counts only when it matches both the course id and the schedule id of
        // this session.
        if (prescriptionPracticeCoursesData != null && practiceResult != null
                && prescriptionPracticeCoursesData.getUcoursesid() == practiceResult.getUcourseid()
                && prescriptionPracticeCoursesData.getScheduleid() == practiceResult.getScheduleid()) {
            PrescriptionPracticeCoursesProgress prescriptionPracticeCoursesProgress = (PrescriptionPracticeCoursesProgress) StorageManager
                    .getInstance()
                    .getSharedStorage(this)
                    .get("prescription_crash_progress_" + CommonUtils.getCurrentUser().getId()
                            + "_" + practiceResult.getUcourseid() + "_" + practiceResult.getScheduleid());
            // If the saved progress had all actions as main, or its position passed the practice
            // end position, the practice counts as finished and the crash data is cleared.
            // Otherwise the user is asked to resume.
            if (prescriptionPracticeCoursesProgress != null
                    && prescriptionPracticeCoursesProgress.getUserPracticeRecord() != null
                    && (prescriptionPracticeCoursesProgress.getUserPracticeRecord().getIsAllActionMain() == 1
                    || (prescriptionPracticeCoursesProgress.getCoursePostion() > prescriptionPracticeCoursesProgress.getPracticeEndPosition()))) {
                clearCrashData();
            } else {
                showUnfinishDialog();
            }
        } else {
            // With no resumable session, the heart-rate device is checked only once the remote
            // intro has been dismissed.
            if (completed2) {
                checkHeartRateDevice();
            }
        }
    }

    /**
     * This writes delayStarted despite the parameter being named stopped.
     */
    public synchronized void setStopped(boolean stopped) {
        delayStarted = stopped;
    }

    @Override
    protected void initViews() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The flag is named for a gyroscope but is set only from the presence of a step counter
        // sensor.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null) {
            hasGyroSensor = true;
        }
        currentActionFragment.setStepCountEnabled(hasGyroSensor);
        actionPanelView.setOnClickListener(clickListener);
        contentPanelView.setOnClickListener(clickListener);
        bottomIcon.setOnClickListener(clickListener);
        bottomText.setOnClickListener(clickListener);
        actionImage.setOnClickListener(clickListener);
        bottomLayout2.setOnClickListener(clickListener);
        actionInfoLayout2.setOnClickListener(clickListener);
        closeIcon.setOnClickListener(clickListener);
        countText.setOnClickListener(clickListener);
        helpLayout.setOnClickListener(clickListener);
        backLayout.setOnClickListener(clickListener);
        exerciseBar.setOnClickListener(clickListener);
        borgRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.borg_easy_radio_button) {
                    // The three choices map to Borg levels 11, 15 and 19.
                    borgLevel = 11;
                } else if (checkedId == R.id.borg_normal_radio_button) {
                    borgLevel = 15;
                } else if (checkedId == R.id.borg_hard_radio_button) {
                    borgLevel = 19;
                }
                resetBorgButton();
            }

        });
        nextButton.setOnClickListener(clickListener);
    }

    public void setTouchEnabled(boolean touchEnabled) {
        // The setter name and the field it writes differ; this writes isResumed.
        isResumed = touchEnabled;
    }

    public void setSensorEnabled(boolean sensorEnabled) {
        // This writes isExiting, not a sensor flag.
        isExiting = sensorEnabled;
    }

    protected abstract boolean showTokenInvalidDialog();

    protected abstract boolean showKickedOutDialog();

    public synchronized boolean isMainPlaying() {
        return mainPlaying;
    }

    public synchronized boolean isActionPlaying() {
        return actionPlaying;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Practice starts unless showKickedOutDialog returns true while BLE is enabled.
            if (!showKickedOutDialog() || !isBleEnabled) {
                startPracticeFlow();
            }
            // resultCode 0 is RESULT_CANCELED and means no monitor; -1 is RESULT_OK, which reloads
            // the device state. Only request code 1 is handled here.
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
}
