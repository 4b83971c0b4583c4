package com.obnoro.kangxi.business.ui.courses.plan;

import android.content.Intent;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.obnoro.kangxi.business.model.courses.practice.plan.SportsClassificationInfos;
import com.obnoro.kangxi.business.model.courses.practice.plan.StrategyActionClasses;
import com.obnoro.kangxi.business.model.prescription.MovementInfos.PrescriptionMovementInfo;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeInfo;
import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.courses.base.action.ActionStatistics;
import com.obnoro.kangxi.business.ui.courses.base.action.HeartRateMonitor;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionVideoAudioShowActivity;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CourseContentFragment;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CurrentActionFragment;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class PrescriptionPlanVideoAudioBaseActivity extends BasicFragmentActivity {
    public static boolean isPlanActive;

    private static final String TAG = "PrescriptionPlanVideoAudioBaseActivity";

    private int currentCount;

    private NewPracticePlanDetail planDetail;

    private boolean audioFinished;
    private boolean isPaused;

    private int borgLevel;
    private int borgStep;

    private ImageView headerImage;
    private ImageView backImage;
    private LinearLayout layoutTop;

    private String audioPath;

    private View actionInfoView;
    private View courseContentView;
    private ImageView exitIcon;

    private CurrentActionFragment currentActionFragment;
    private CourseContentFragment courseContentFragment;

    private RelativeLayout actionPanel;
    private ImageView bottomImage;
    private LinearLayout bottomLayout;

    private SensorManager sensorManager;

    private HeartRateMonitor adapter;

    private boolean actionFinished;
    private boolean audioEnabled;
    private boolean videoEnabled;
    private boolean countdownEnabled;
    private boolean skipping;
    private boolean exerciseRunning;
    private boolean isShowingDialog;

    private LinearLayout actionLayout;

    private ScheduleModulesControl.Listener listener;

    private HashMap<Integer, String> actionLevelMap;

    private NewPracticeActionData actionData;

    private NewPracticeResult practiceResult;
    private ArrayList<NewPracticeResult> warmupResults;
    private ArrayList<NewPracticeResult> relaxResults;
    private ArrayList<SportsClassificationInfos> sportsClassList;
    private ArrayList<PrescriptionMovementInfo> heartRateRules;

    private HashMap<String, Integer> nameToIndexMap;

    private List<UserPrescriptionActionBorgHeartRates> borgHeartRates;

    private List<UserPrescriptionActionBorgSteps> borgSteps;

    private ActionStatistics borgStepsHelper;

    private ScheduleModulesControl practiceController;

    private int unprescriptionId;

    private List<PrescriptionSchemeInfo> schemeInfoList;

    private HashMap<Integer, DemoActionInfo> demoActionMap;

    PowerManager.WakeLock wakeLock;

    private LinearLayout contentLayout;
    private RelativeLayout titleLayout;
    private TextView titleText;
    private ImageView operationImage;
    private TextView operationText;
    private LinearLayout bottomLayout2;
    private LinearLayout countdownLayout;
    private RadioGroup borgRadioGroup;
    private Button nextButton;
    private TextView countdownView;

    private boolean isBackPressed = false;

    private boolean isAssetsCopied = true;

    private boolean hasStepCounter;
    private boolean bleSupported;
    private boolean hasRestored;
    private boolean isNormalPrescription;

    private HeartRateMonitor.HeartRateCallback callback;

    private HeartRateBleManager heartRateManager;

    DebouncedClickListener basicHelper;

    int pageIndex;

    private boolean isTipShown;
    private boolean isHelpShown;

    /**
     * The adapter reads the activity's fragments list directly, so the page count always follows
     * that list.
     */
    class PlanPagerAdapter extends FragmentPagerAdapter {
        public PlanPagerAdapter(FragmentManager paramFragmentManager) {
            super(paramFragmentManager);
        }

        @Override
        public void finishUpdate(ViewGroup paramViewGroup) {
            super.finishUpdate(paramViewGroup);
            // The page indicator is refreshed after every fragment transaction, so it stays in
            // step with the visible page.
            updatePageIndicator();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int paramInt) {
            return fragments.get(paramInt);
        }
    }

    interface ActionCallback {

        public void onDone();

    }

    public static interface PlayerCallback {

        public void onCompletion2(MediaPlayer paramMediaPlayer);

    }

    @Override
    protected void initData() {
        // The lookup is built only once per instance, and its indexes run from 0 to 14. Keep each
        // index stable, because callers select by number as well as by name.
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
        // The cached Borg score is cleared so that a score from an earlier session is not carried
        // into this plan run.
        StorageManager.getInstance().getStore().put("isPlan", true);
        StorageManager.getInstance().getStore().put("action_borg_score", null);
        PowerManager localPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off, so timers and audio
        // keep going during the session. Its tag is taken from the show activity's class name, not
        // from this class.
        wakeLock = localPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                PrescriptionVideoAudioShowActivity.class.getName());
        wakeLock.acquire();
        if (StorageManager.getInstance() == null) {
            StorageManager.getInstance();
        }
        isAssetsCopied = StorageManager.getInstance().getStore().getBoolean("assets_copy_to_sd");
        audioPath = StorageManager.getInstance().getStore().getString("intent_uprescriptionschedulestr");
        // This is a static flag, so it is shared by every instance. Each new plan run resets it
        // here.
        isPlanActive = false;
        planDetail = getIntent().getParcelableExtra("intent_practice_plan_detail");
        if (planDetail != null) {
            planDetail.buildActionVideoDemoHashMap();
        }
        schemeInfoList = (List<PrescriptionSchemeInfo>) StorageManager.getInstance().getStore().get("store_scheme_info");

        if (schemeInfoList != null && schemeInfoList.size() > 0) {
            if (actionLevelMap == null) {
                actionLevelMap = new HashMap<>();
            }
            for (PrescriptionSchemeInfo info : schemeInfoList) {
                actionLevelMap.put(info.getActionid(), info.getPracticeLevelstr());
            }
        }
        // The id falls back to -11 when the intent does not carry this extra.
        unprescriptionId = getIntent().getIntExtra("intent_uprescriptionid", -11);
        practiceResult = new NewPracticeResult((NewPracticeResult) StorageManager.getInstance().getStore().get("intent_practice_result"));
        if (practiceResult == null) {
            showTextToast("\u83b7\u53d6\u6570\u636e\u5931\u8d25", 1, null);
            finishOtherActivities(MainFragmentActivity.class.getName());
            return;
        }

        isNormalPrescription = getIntent().getBooleanExtra("intent_normal_prescription", false);
        warmupResults = (ArrayList<NewPracticeResult>) StorageManager.getInstance().getStore().get("intent_prescription_warmup");
        relaxResults = (ArrayList<NewPracticeResult>) StorageManager.getInstance().getStore().get("intent_prescription_relax");
        sportsClassList = (ArrayList<SportsClassificationInfos>) StorageManager.getInstance().getStore().get("sports_classification_infos");
        heartRateRules = (ArrayList<PrescriptionMovementInfo>) StorageManager.getInstance().getStore().get("intent_prescription_heartrate_rules");


        List<PracticeLevel> allLevels = new ArrayList<>();
        NewPracticeResult tempModule;
        // headCount is the number of warm-up modules and footStart is the index where the relax
        // modules begin. Both index into the merged schedule list. For example, 3 warm-up modules
        // and 10 main modules give headCount 3 and footStart 13, and the relax modules fill index
        // 13 onward.
        int headCount = 0;
        int footStart = 0;
        if (warmupResults != null && warmupResults.size() > 0
                && (tempModule = warmupResults.get(0)) != null) {
            // \u6dfb\u52a0\u8bfe\u7a0b\u7684\u6570\u636e
            List<ScheduleModule> modules = tempModule.getScheduleModules();
            if (modules != null && modules.size() > 0) {
                // The warm-up parts are inserted at index 0, so they come before the main course
                // in every merged list.
                headCount = modules.size();
                List<ScheduleModule> module = practiceResult.getScheduleModules();

                // If the main course has no modules, footStart stays 0, even when warm-up modules
                // exist.
                if (module != null && module.size() > 0) {
                    // footStart must be computed before the warm-up modules are inserted. After
                    // that, the size of the main list would already include headCount.
                    footStart = headCount + module.size();
                }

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
            // Warm-up levels are collected into allLevels before the relax levels, so allLevels
            // keeps the same order as the merged practice levels.
            List<PracticeLevel> movement = tempModule.getPracticeLevels();
            if (movement != null && movement.size() > 0) {
                allLevels.addAll(movement);
                practiceResult.getPracticeLevels().addAll(0, movement);
            }
            List<StrategyActionClasses> aClasses = tempModule.getStrategyActionClasses();
            if (aClasses != null && aClasses.size() > 0) {
                practiceResult.getStrategyActionClasses().addAll(0, aClasses);
            }
            List<DemoActionInfo> demoInfos = tempModule.getActionInfos();
            if (demoInfos != null && demoInfos.size() > 0) {
                // Unlike the other lists, action infos are appended rather than inserted at the
                // front. If the course has no list, the warm-up list object itself is adopted.
                if (practiceResult.getActionInfos() == null) {
                    practiceResult.setActionInfos(demoInfos);
                } else {
                    practiceResult.getActionInfos().addAll(demoInfos);
                }
            }
        }
        // \u5c06newPractice 1:1的方式合并到一个课程
        if (relaxResults != null && relaxResults.size() > 0) {
            // Relax parts are appended, so they follow the main course in every merged list.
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
                // A null first relax entry resets footStart to 0, which means the merged schedule
                // is treated as having no relax section.
                footStart = 0;
            }
        }
        // The demo map is filled only once. Each action info also appends a matching NewAction to
        // planDetail, so calling this a second time would add duplicate actions.
        if (demoActionMap == null) {
            demoActionMap = new HashMap<>();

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

        // Each strategy entry overrides the frequency, intensity and weight of only the first
        // action level with the same action id. It also overrides the rest time of only the first
        // module of subsection type 3 with that id. Modules of other types are left unchanged.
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
        // convert() runs after all merging and overrides, so actionData reflects the combined
        // warm-up, main and relax content.
        actionData = practiceResult.convert();
        // The Borg practice service receives only the warm-up and relax levels gathered in
        // allLevels, not the main course levels.
        BorgPracticeService.initPracticeWithPlan(practiceResult, planDetail, allLevels);

        // The start countdown is posted to the handler, so it runs after initData returns, not in
        // the middle of it.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                computeStartCountdown();
            }
        });
        // A course with no schedule modules, warm-up and relax included, is released and the
        // activity finishes.
        if (practiceResult == null || practiceResult.getScheduleModules().size() == 0) {
            AppLog.debug(TAG, "\u8bfe\u7a0b practiceResult \u65e0\u6570\u636e\u6216\u8005\u83b7\u53d6\u5931\u8d25");
            releaseAndFinish();
        }
        listener = new ScheduleModulesControl.Listener() {

            @Override
            public void onComplete() {
                // When all modules finish, the Borg rating dialog is shown before anything else
                // happens.
                showBorgDialog();
            }

        };
        // The controller receives the merged lists, so its module positions include the warm-up
        // modules. That is why headCount and footStart are passed to it.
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
        // Course contents must be built after the head and foot boundaries are set, because the
        // contents depend on them.
        practiceController.buildCourseContents();
        adapter = new HeartRateMonitor(practiceController, callback);
        if (courseContentFragment != null) {
            courseContentFragment.setDataProvider(practiceController);
        }
        // Step tracking starts only when the device has a step counter and the controller is in
        // its special state. hasStepCounter is set in initListener, so it is still false if that
        // method has not run yet.
        if (hasStepCounter && practiceController.isSpecialState()) {
            registerStepSensor();
            // \u521d\u59cb\u5316\u6b65\u6570\u8ba1\u7b97
            borgSteps = new ArrayList<>();
            borgStepsHelper = new ActionStatistics(practiceController);
            Handler handler2 = getHandler();
            if (handler2 != null) {
                // A delayed message is queued 10 seconds after step tracking begins.
                handler2.sendEmptyMessageDelayed(140001004, 10000L);
            }
        }
        // A Borg heart-rate list is created only when heart rate is required, so it stays null in
        // other sessions.
        if (isHeartRateRequired()) {
            borgHeartRates = new ArrayList<>();
        }
        // \u76d1\u542c
        adapter.startWithResult(practiceResult, heartRateRules);
        // \u542f\u52a8
        heartRateManager.connect();

        // The current prescription is cached before the crash cache is read below.
        savePrescriptionCache(allLevels);
        // The key joins the user id, course id and schedule id with underscores. For example, user
        // 7, course 12 and schedule 3 give "prescription_crash_courses_7_12_3".
        PrescriptionPracticeCoursesData coursesData = (PrescriptionPracticeCoursesData) StorageManager.getInstance().forContext(this).get
                ("prescription_crash_courses_"
                        + CommonUtils.getUserInfo().getId()
                        + "_"
                        + practiceResult.getUcourseid() + "_"
                        + practiceResult.getScheduleid());
        // Saved progress is used only when both the course id and the schedule id match the
        // current result. Otherwise the session starts fresh with heart-rate monitoring.
        if (coursesData != null && practiceResult != null &&
                coursesData.getUcoursesid() == practiceResult.getUcourseid() &&
                coursesData.getScheduleid() == practiceResult.getScheduleid()) {
            PrescriptionPracticeCoursesProgress data = (PrescriptionPracticeCoursesProgress) StorageManager.getInstance().forContext(this).get
                    ("prescription_crash_progress_"
                            + CommonUtils.getUserInfo().getId()
                            + "_"
                            + practiceResult.getUcourseid() + "_"
                            + practiceResult.getScheduleid());
            // Progress counts as finished when every main action is marked as 1 or when the saved
            // position is past the end position. Finished progress is discarded, and any other
            // progress triggers a resume prompt.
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

    /**
     * The setters and getters for these flags all synchronize on the activity, so a value written
     * on one thread is seen by a reader on another.
     */
    public synchronized void setSkipping(boolean value) {
        this.skipping = value;
    }

    @Override
    protected void initListener() {
        sensorManager = (SensorManager) getSystemService("sensor");
        // 19: Sensor.TYPE_STEP_COUNTER
        if (sensorManager.getDefaultSensor(19) != null) {
            hasStepCounter = true;
        }
        currentActionFragment.setStepCounterAvailable(hasStepCounter);
        actionInfoView.setOnClickListener(basicHelper);
        courseContentView.setOnClickListener(basicHelper);
        exitIcon.setOnClickListener(basicHelper);
        actionPanel.setOnClickListener(basicHelper);
        bottomImage.setOnClickListener(basicHelper);
        contentLayout.setOnClickListener(basicHelper);
        titleLayout.setOnClickListener(basicHelper);
        bottomLayout2.setOnClickListener(basicHelper);
        actionLayout.setOnClickListener(basicHelper);
        countdownLayout.setOnClickListener(basicHelper);
        borgRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The three Borg choices map to scores of 11, 15 and 19. Any other checked id
                // leaves the previous score unchanged.
                if (checkedId == com.obnoro.kangxi.R.id.borg_easy_radio_button) {
                    borgLevel = 11;
                } else if (checkedId == com.obnoro.kangxi.R.id.borg_normal_radio_button) {
                    borgLevel = 15;
                } else if (checkedId == com.obnoro.kangxi.R.id.borg_hard_radio_button) {
                    borgLevel = 19;
                }
                // The next button is refreshed after every change, so its state follows the
                // current selection.
                resetNextButton();
            }
        });
        nextButton.setOnClickListener(basicHelper);
        backImage.setOnClickListener(basicHelper);
    }

    public synchronized void setExerciseRunning(boolean value) {
        this.exerciseRunning = value;
    }

    public void setHelpShown(boolean value) {
        this.isHelpShown = value;
    }

    public void setTipShown(boolean value) {
        this.isTipShown = value;
    }

    protected abstract boolean showTokenInvalidDialog();

    protected abstract boolean showTokenKickedDialog();

    public synchronized boolean isAudioEnabled() {
        return audioEnabled;
    }

    public synchronized boolean isVideoEnabled() {
        return videoEnabled;
    }

    public synchronized boolean isCountdownEnabled() {
        return countdownEnabled;
    }

    public synchronized boolean isSkipping() {
        return skipping;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // \u84dd\u7259\u8bf7\u6c42
        if (requestCode == 1) {
            // Playback is initialized unless the kicked-token dialog was shown and the session was
            // also restored.
            if (!(showTokenKickedDialog() && hasRestored)) {
                initPlayback();
            }
            // A cancelled request returns before super.onActivityResult is called. Only the other
            // result codes reach super.
            if (resultCode == RESULT_CANCELED) {
                bleSupported = false;
                return;
            }
            if (resultCode == RESULT_OK) {
                bleSupported = true;
                // After the request succeeds, the heart-rate manager reloads its state before
                // heart-rate monitoring is stopped.
                heartRateManager.reloadState();
                stopHeartRate();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
