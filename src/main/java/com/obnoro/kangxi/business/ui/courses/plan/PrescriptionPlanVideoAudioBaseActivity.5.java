package com.obnoro.kangxi.business.ui.courses.plan;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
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
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.hardware.ble.heartrate.HeartRateBleManager;
import com.obnoro.kangxi.business.audio.PracticeContract;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ActionLevel;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ScheduleModule;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserPracticeRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgHeartRates;
import com.obnoro.kangxi.business.model.courses.practice.plan.SportsClassificationInfos;
import com.obnoro.kangxi.business.model.courses.practice.plan.SportsClassificationStrategyDetailsInfos;
import com.obnoro.kangxi.business.model.courses.practice.plan.SportsClassificationStrategyInfoList;
import com.obnoro.kangxi.business.model.courses.practice.plan.StrategyActionClasses;
import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.courses.base.NewVideoBaseActivity;
import com.obnoro.kangxi.business.ui.courses.base.action.HeartRateMonitor;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CourseContentFragment;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CurrentActionFragment;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.business.utils.VoicePrompts;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import java.util.List;

public abstract class PrescriptionPlanVideoAudioBaseActivity extends BasicFragmentActivity {

    private static final String TAG;
    private AnimatorSet animatorSet;
    private int currentPage;
    private boolean isStarted;
    private int borgStep;
    private PracticeLogContract helper;//处方数据helper
    private PracticeContract dataHelper;//处方数据helper
    private int startCountdown;
    private boolean isBorgFirst;
    private LinearLayout actionInfoLayout2;
    private ImageView operationImage;
    private ImageView closeImage;
    private CustomViewPage viewPager;
    private CurrentActionFragment currentActionFragment;
    private CourseContentFragment courseContentFragment;
    private RelativeLayout actionPanel;
    private HeartRateMonitor adapter;
    private int actualHeartRate;
    private boolean audioStarted;
    private boolean audioPaused;
    private boolean countdownActive;
    private boolean actionDone;
    private boolean bgReady;
    private boolean borgDialogShown;
    private boolean isVideoReady;
    private boolean audioEnabled;
    private boolean autoBorgPending;
    private boolean borgCountdownActive;
    private long borgCountdown;
    private boolean exerciseRunning;
    private boolean forceCompleted;
    private NewPracticeResult practiceResult;
    private TextView borgCountdownView;
    private Dialog borgDialog;
    private List<UserPrescriptionActionBorgHeartRates> borgHeartRates;
    private ScheduleModulesControl practiceController;
    private Button goOnButton;
    private Button endButton;
    private Dialog exitDialog;
    private RelativeLayout titleLayout;
    private TextView titleText;
    private ImageView backImage;
    private TextView countText;
    private LinearLayout borgLayout;
    private TextView operationText;
    private Button nextButton;
    private LinearLayout countdownLayout;
    private TextView countdownView;
    private TextView borgHintText;
    private boolean dialogDismissed = false;
    private int currentActionIndex = -1;
    private int heartRateAvg = -1;
    private int currentStepIndex2 = -1;
    private final int presetCount;
    private int borgLevel;
    private boolean isPrepared;
    private boolean bleSupported;
    private boolean hasActionStarted;
    private HeartRateBleManager heartRateManager;
    DebouncedClickListener clickListener;
    private int currentCount;
    private int heartRateRecordCount;
    private NewVideoBaseActivity.RecordCallback videoCallback;
    int pageIndex;
    private boolean actionFinished2;
    private int countdownSeconds;

    /**
     * The pager serves the activity's fragment list directly. The page indicator is refreshed
     * after every pager transaction.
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

    interface DownloadCallback {
        void onFinished();
    }

    public interface PlayerCallback {
        void onCompletion(MediaPlayer player);
    }

    // Applies the first matching strategy range to the evaluated module's level
    private void adjustActionLevel(int completedCount) {
        Log.e("gggghhhh", completedCount + "-----------------------111");
        ScheduleModule module = practiceController.getEvaluatedModule();
        if (module == null) {
            return;
        }
        // The level is adjusted only while the current module is the evaluated one. The action id
        // is compared, not the module instance.
        if (practiceController.getCurrentModule().getActionid() != module.getActionid()) {
            return;
        }
        // A count of zero or less never changes the level.
        if (completedCount <= 0) {
            return;
        }
        StrategyActionClasses classes = practiceController.getStrategyActionClasses(module.getActionid());
        if (classes == null || classes.getActionType() <= 0) {
            return;
        }
        SportsClassificationInfos infos = practiceController.getSportsClassification(classes.getActionType());
        if (infos == null || infos.getSportsClassificationStrategyInfoList() == null
                || infos.getSportsClassificationStrategyInfoList().size() <= 0) {
            return;
        }
        // Only the first strategy list of the classification is consulted. Any further lists are
        // ignored.
        SportsClassificationStrategyInfoList strategyList = infos.getSportsClassificationStrategyInfoList().get(0);
        ActionLevel level = practiceController.levelProvider.getActionLevel(module);
        if (strategyList == null || strategyList.getSportsClassificationStrategyDetailsInfos() == null
                || strategyList.getSportsClassificationStrategyDetailsInfos().size() <= 0) {
            return;
        }
        // Every detail whose inclusive range [completeStart, completeEnd] contains completedCount
        // is applied, in list order. A later match starts from the level an earlier match already
        // wrote, so overlapping ranges add up.
        for (SportsClassificationStrategyDetailsInfos details : strategyList.getSportsClassificationStrategyDetailsInfos()) {
            if (completedCount < details.getCompleteStart() || completedCount > details.getCompleteEnd()) {
                continue;
            }
            if ("weight".equalsIgnoreCase(details.getIntensitytype())) {
                // The cast drops the fraction before the step is added. For example, a weight of
                // 10.7 with rangevalues 2 becomes 12, not 12.7.
                int value = (int) level.getWeight() + details.getRangevalues();
                // The clamps run in a fixed order: rangeMax, then rangeMin, then the initial
                // floor. With weight 10, step 5, max 12, min 4 and initial 6, the result is 15,
                // then 12. If initial were 14, it would end at 14, above rangeMax, because the
                // floor is checked last.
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
                // Frequency stays a double, so no truncation happens here, unlike weight and
                // intensity.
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
                // The rest time is read from the evaluated action's classes but written to the
                // current action's classes. This branch changes no ActionLevel field.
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

    private void showPage(int page) {
        viewPager.setCurrentItem(page, true);
        updatePageIndicator();
    }

    /**
     * These setters are synchronized so flags written from player callbacks and read on the
     * handler thread share one lock.
     */
    private synchronized void setCountdownActive(boolean countdownActive) {
        this.countdownActive = countdownActive;
    }

    /**
     * A second dialog is never stacked over one already showing. The dialog cannot be cancelled,
     * covers the display size, and is drawn at 0.9 alpha.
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
        // countdownSeconds is refreshed from the monitor window size only when ids are present.
        // Otherwise the button shows no countdown and the old value stays.
        if (!practiceController.isMissingIds()) {
            countdownSeconds = adapter.getWindowSize();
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

    private synchronized void setVideoFinished(boolean isVideoFinished) {
        this.actionDone = isVideoFinished;
    }

    private synchronized void setAudioStarted(boolean audioStarted) {
        this.audioStarted = audioStarted;
    }

    private synchronized void setAudioPaused(boolean audioPaused) {
        this.audioPaused = audioPaused;
    }

    private synchronized void setBorgDialogShown(boolean dialogShown) {
        this.borgDialogShown = dialogShown;
    }

    private synchronized void setBgReady(boolean bgReady) {
        this.bgReady = bgReady;
    }

    private synchronized void setAutoBorgPending(boolean autoBorgPending) {
        this.autoBorgPending = autoBorgPending;
    }

    private void resumeExercise() {
        // Nothing resumes unless canResumeCourse allows it. After the dialog is dismissed, the
        // panel stays while the Borg service has actions and is busy.
        if (!canResumeCourse()) {
            return;
        }
        if (dialogDismissed) {
            if (BorgPracticeService.userActions != null && BorgPracticeService.isBusy()) {
                return;
            }
            hidePanelAnimation();

        } else {
            showPanelAnimation();
        }
    }

    /**
     * Hides the Borg controls and stops the Borg countdown before resetting the exercise state.
     * The 50001052 handler then stops on its next tick.
     */
    private void startBorgPhase() {
        Log.e("borggoon", "=1======================22222");
        resetNextButton();
        borgCountdownActive = false;
        borgLayout.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        dismissDialog();
        Log.e("BBBBB", "=====================================---=3429482304");
        resetExerciseState();
        Log.e("borggoon", "=1======================333333");

    }

    /**
     * Clears the three self-rescheduling ticks (repetition, second timer, heart-rate sampling).
     * Without this they would keep firing after the practice stops.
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

    private void finishCurrentAction() {
        // Returns at once while an action has started, so the reset below runs only when
        // hasActionStarted is false.
        if (hasActionStarted) {
            return;
        }
        if (practiceController.isMainState() && practiceController.isRepeatDone()) {
            currentCount = 0;
            currentActionFragment.setActionCount(currentCount);
        }

        actionFinished2 = true;
        if (hasActionStarted) {
            hasActionStarted = false;
        }
        // The head jumps to its last module and the foot to the last module. This happens before
        // the course state is reset.
        if (practiceController.isInHead()) {
            practiceController.setCurrentIndex(practiceController.getHeadCount() - 1);
        } else if (practiceController.isInFoot()) {
            practiceController.moveToLastModule();
        }

        if (practiceController.isRestModule()) {
            currentActionFragment.pausePip();
        }
        resetCourseState();
    }

    @Override
    protected void initServices() {
        helper = (PracticeLogContract) super.getLogic(PracticeLogContract.class);
        dataHelper = (PracticeContract) super.getLogic(PracticeContract.class);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // This is a one-second countdown that reschedules itself. Starting from 3, it shows 2,
            // plays the prompt while showing 1, then hides the layout at 0 and stops rescheduling.
            case 50001040:
                startCountdown--;
                if (startCountdown == 0) {
                    countdownLayout.setVisibility(View.GONE);
                    break;
                }
                if (startCountdown == 1) {
                    playWarningSound(VoicePrompts.getCountdownPrompt(), null);
                }
                countdownView.setText(String.valueOf(startCountdown)
                        + getResources().getString(R.string.second_unit));
                getHandler().sendEmptyMessageDelayed(50001040, 1000L);
                break;
            case 50001052:
                // The counter is decremented before the active check. Once borgCountdownActive is
                // false, the chain ends without sending another message and only resets the button
                // text.
                borgCountdown -= 1L;
                if (!borgCountdownActive) {
                    nextButton.setText(R.string.action_borg_next);
                    break;
                }
                // At zero the Borg UI is hidden and the dialog closed. The submit is posted so it
                // runs after this message finishes, and it only happens while the controller is in
                // a rest module.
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
                // While counting, both the button and the optional dialog view show the remaining
                // seconds before the next one-second tick.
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
                // Removing before sending keeps at most one pending re-registration, so the step
                // sensor is refreshed every 10 seconds.
                registerStepSensor();
                getHandler().removeMessages(140001004);
                getHandler().sendEmptyMessageDelayed(140001004, 10000L);
                break;
            case 50001056:
                resetPlayStartTime();
                Log.e("DDDDDDDDDD", "---------------------------------1111");
                if (practiceController.advanceRepeat()) {
                    Log.e("DDDDDDDDDD", "---------------------------------2222");
                    playSoundQueue();
                    Log.e("DDDDDDDDDD", "---------------------------------3333");
                    // Remove-then-send keeps a single pending repetition tick. Its delay comes
                    // from the controller's current repetition duration.
                    getHandler().removeMessages(50001056);
                    getHandler().sendEmptyMessageDelayed(50001056, practiceController.getRepDurationMs());

                    Log.e("DDDDDDDDDD", "---------------------------------4444");
                    // The displayed count rises only when a repetition completes in the main
                    // state. When repetitions run out it drops back to 0.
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
                    // When the repetitions are exhausted, the other ticks are stopped and the demo
                    // is shown only if showTokenKickedDialog is true and the main part is not
                    // finished. Every other path refreshes the practice UI.
                    if (showTokenKickedDialog()) {
                        Log.e("DDDDDDDDDD", "---------------------------------9999");
                        if (isMainFinished()) {
                            Log.e("AAAA", "===================111");
                            refreshPracticeUi();
                        } else {
                            Log.e("DDDDDDDDDD", "---------------------------------aaaa");
                            removePendingMessages();
                            setDemoShown(true);
                        }
                    } else {
                        Log.e("AAAA", "===================2222");
                        refreshPracticeUi();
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
                // The codes 50001061 and 50001062 mark a retry. The body is saved under the
                // user-specific key before the retry dialog appears, so it survives if the dialog
                // is left.
                boolean isReTry = msg.what == 50001061 || msg.what == 50001062;
                // The storage key prefix depends on showTokenInvalidDialog. The 50001057 and
                // 50001059 cases clear these same two keys.
                String storageKey = (showTokenInvalidDialog() ? "course_practice_evaluation_result"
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
                if (currentActionFragment != null && practiceController.getCurrentModule().getSubsectionType() == 2) {
                    currentActionFragment.updateActionTip(1);
                }
                // The record count grows every tick, even when no sample is stored. A sample is
                // kept only for a positive heart rate with an existing list.
                heartRateRecordCount++;
                if (actualHeartRate > 0 && borgHeartRates != null) {
                    UserPrescriptionActionBorgHeartRates userPrescriptionActionBorgHeartRates = new UserPrescriptionActionBorgHeartRates();
                    userPrescriptionActionBorgHeartRates.setRecordDate(getRecordTime());
                    userPrescriptionActionBorgHeartRates.setActualHeartRate(actualHeartRate);
                    userPrescriptionActionBorgHeartRates.setMaxHeartRate(practiceResult.getAerobicMaxHeartRate());
                    borgHeartRates.add(userPrescriptionActionBorgHeartRates);
                }
                // This tick also reschedules itself every second. removePendingMessages is what
                // stops it.
                getHandler().removeMessages(50001064);
                getHandler().sendEmptyMessageDelayed(50001064, 1000L);
                break;
            case 50001065:
                // Sampling happens only while the BLE GATT link is connected or the exit dialog is
                // showing. The tick itself is rescheduled every second either way.
                if ((bleSupported && heartRateManager.isGattConnected())
                        || (exitDialog != null && exitDialog.isShowing())) {
                    if (isPrepared) {
                        // When isPrepared is set, the heart rate is fixed at 180 before sampling.
                        actualHeartRate = 180;
                    }
                    if (isBorgPhaseActive() && (!practiceController.isRestModule()) && practiceController.isRepeatDone()) {
                        //采集规则
                        adapter.checkHeartRate();
                        adapter.collectSample();

                        //基础计时
                        tickCountdown();

                        //休息环节
                        if (practiceController.isRestModule()) {
                            // This rest branch sits inside a check that already excludes rest
                            // modules, so it is only reached if the module state changes between
                            // the two calls.
                            heartRateRecordCount++;
                            if (actualHeartRate > 0 && borgHeartRates != null) {
                                UserPrescriptionActionBorgHeartRates userPrescriptionActionBorgHeartRates = new UserPrescriptionActionBorgHeartRates();
                                userPrescriptionActionBorgHeartRates.setRecordDate(getRecordTime());
                                userPrescriptionActionBorgHeartRates.setActualHeartRate(actualHeartRate);
                                userPrescriptionActionBorgHeartRates.setMaxHeartRate(practiceResult.getAerobicMaxHeartRate());
                                borgHeartRates.add(userPrescriptionActionBorgHeartRates);
                            }
                        }
                    }
                }
                // This runs outside the connection check. Rest modules reset the second timer and
                // advance the fragment's countdown on every tick.
                if (practiceController.isRestModule()) {
                    resetSecondTimer();
                    currentActionFragment.countdownTick();//复位所以的计时
                }
                // Removing before sending leaves exactly one pending 50001065 tick.
                getHandler().removeMessages(50001065);
                getHandler().sendEmptyMessageDelayed(50001065, 1000L);
                break;
            case 50001069:
                if (msg.obj == null) {
                    break;
                }
                PrescriptionRecordRegBody recordRegBody = (PrescriptionRecordRegBody) msg.obj;
                // After a successful prescription record, the local log for that course and
                // schedule is deleted.
                helper.deleteLogRange(recordRegBody.getUcourseid(), recordRegBody.getScheduleid());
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
     * The argument is stored in audioEnabled, not in a paused flag.
     */
    public synchronized void setVideoPaused(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }
}
