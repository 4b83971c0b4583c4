package com.obnoro.kangxi.business.tv.ui.courses.prescription;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.hardware.ble.heartrate.HeartRateBleManager;
import com.obnoro.kangxi.business.model.courses.practice.NewAction;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeActionData;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesData;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesProgress;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.DemoActionInfo;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.PracticeLevel;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgHeartRates;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgSteps;
import com.obnoro.kangxi.business.model.prescription.MovementInfos.PrescriptionMovementInfo;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragmentActivity;
import com.obnoro.kangxi.business.tv.ui.base.view.PracticeAxisView;
import com.obnoro.kangxi.business.tv.ui.base.view.RoundCornerDialog;
import com.obnoro.kangxi.business.tv.ui.courses.prescription.fragment.TvCourseContentFragment;
import com.obnoro.kangxi.business.tv.ui.courses.prescription.fragment.TvCurrentActionFragment;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.courses.base.NewPracticeVideoAudioBaseActivity;
import com.obnoro.kangxi.business.ui.courses.base.action.ActionStatistics;
import com.obnoro.kangxi.business.ui.courses.base.action.HeartRateMonitor;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionVideoAudioBaseActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.business.utils.FormatUtils;
import com.obnoro.kangxi.business.utils.VoicePrompts;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class TvPrescriptionVideoAudioBaseActivity extends TvBasicFragmentActivity {
	private static final String logTag;
	private HeartRateMonitor courseController;// 控制器
	private ImageView closeIcon;
	private PracticeAxisView axisView;// 时间轴
	private LinearLayout progressLayout;
	private RadioGroup borgRadioGroup;
	private TextView skipText;
	private Button nextButton;
	private Dialog loadingDialog;
	private ImageView backImage, focusImage;
	private TextView actionTitleView, actionRestTimeText;
	private LinearLayout tabLayout;
	private LinearLayout indicatorLayout;
	private TvCurrentActionFragment currentActionFragment;
	private TvCourseContentFragment courseContentFragment;
	private IjkVideoView demoVideoView;
	private IjkVideoView mainVideoView;
	private MediaPlayer beepPlayer;
	private MediaPlayer correctPlayer;
	private MediaPlayer delayPlayer;
	private MediaPlayer countPlayer;
	private int actionIndex;
	private int pageIndex;
	private int currentActionIndex;
	private boolean isPausedByUser;
	private boolean finished;
	private boolean stopped;
	private boolean practiceStarted;
	private boolean practicePaused;
    private boolean countdownActive;
    private long borgCountdown;
    private int borgLevel;
	private TextView borgCountdownText;
	private boolean borgShown;
	private ScheduleModulesControl.Listener callback;
	private ScheduleModulesControl courseController2;
	private SensorManager sensorManager;
	private SensorEventListener sensorListener;
	private int stepCount;
	private float initialSensorValue;
	private boolean stepCounterEnabled;
	private List<UserPrescriptionActionBorgHeartRates> heartRateRecords;// 心率记录
	private List<UserPrescriptionActionBorgSteps> stepRecords;// 步数记录
	private int currentStep = -1;
	private ActionStatistics adapterHelper;
	private ArrayList<PrescriptionMovementInfo> heartRateRules;
	private int unprescriptionId;
	private NewPracticePlanDetail planDetail;
	private NewPracticeResult practiceResult;
	private NewPracticeActionData actionData;
	private boolean abortRequested;
	private boolean normalPrescription;// 是否是正常的处方
	private HashMap<Integer, DemoActionInfo> demoActionMap;
	private ArrayList<NewPracticeResult> warmupResults;
	private ArrayList<NewPracticeResult> relaxResults;
	private boolean completed2 = false;
	private PrescriptionPracticeCoursesData coursesData;
	private PrescriptionPracticeCoursesProgress crashProgress;
	private int delaySoundPosition = -1;
	private boolean isAssetsCopied = true;
	private HeartRateMonitor.HeartRateCallback playbackCallback;
	private NewPracticeVideoAudioBaseActivity.PlayControlListener playControlListener;
	private String actionDescription;
	PowerManager.WakeLock wakeLock;
	DebouncedClickListener clickListener;

	private void loadPrescriptionData() {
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
		courseController2 = null;
		currentActionFragment.resetContent();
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
			// This runs only when planDetail is non-null, but it dereferences practiceResult
			// before the null check further down. Both loops therefore expect practiceResult to be
			// present whenever planDetail is.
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
				// Every action from the practice result is appended to the plan's action list
				// without removing earlier entries. Calling this method twice on the same
				// planDetail adds each action a second time.
				planDetail.getActions().add(tempAction);
			}
		}
		// If either the plan or the result is missing, the method stops here. The fields cleared
		// above stay null and no controller is built.
		if (practiceResult == null || planDetail == null)
			return;
		practiceResult.buildDemoVideoPathHashMap();
		actionData = crashProgress.getCacheDataToServer();
		// The order matters. The service caches are cleared first, then rebuilt from the plan, and
		// only after that is the saved progress applied on top.
		BorgPracticeService.clearCaches();
		BorgPracticeService.initPracticeWithPlan(practiceResult, planDetail, delPracticeLevels);
		BorgPracticeService.loadProgress(crashProgress);
		BorgPracticeService.totalLosefat = coursesData.getLosefat();
		BorgPracticeService.warmupLosefat = coursesData.getLosefatWarm();
		BorgPracticeService.prescriptionLosefat = coursesData.getLosefatPractice();
		BorgPracticeService.relaxLosefat = coursesData.getLosefatRelax();
		// The schedule controller resumes at the saved course position. Its head and foot start
		// indexes also come from the crash progress, and they must be set before
		// buildCourseContents runs.
		courseController2 = new ScheduleModulesControl(this, practiceResult.getScheduleModules(), practiceResult.getActionLevels(), practiceResult.getPracticeLevels(), practiceResult.getVoiceLibrarys(), callback, crashProgress.getCoursePostion());
		courseController2.setModuleState(practiceResult.getMovementType());
		courseController2.setHeadCount(crashProgress.getPracticeStartIdx());
		courseController2.setFootStart(crashProgress.getRelaxStartIdx());
		courseController2.buildCourseContents();
		axisView.setProgressMillis(courseController2.getPracticeTimeSoFar());
		courseController = new HeartRateMonitor(courseController2, playbackCallback);
		if (courseContentFragment != null) {
			courseContentFragment.setDataProvider(courseController2);
		}
		// Step tracking is armed only for the special state. Otherwise any pending 140001004
		// message is removed so a timer left from an earlier load cannot fire.
		if (stepCounterEnabled && courseController2.isSpecialState()) {
			registerStepSensor();
			stepRecords = new ArrayList<UserPrescriptionActionBorgSteps>();
			adapterHelper = new ActionStatistics(courseController2);
			Handler h = getHandler();
			if (h != null) {
				h.sendEmptyMessageDelayed(140001004, 10 * 1000);
			}
		} else {
			if (getHandler() != null) {
				getHandler().removeMessages(140001004);
			}
		}
		if (isActionValid()) {
			heartRateRecords = new ArrayList<UserPrescriptionActionBorgHeartRates>();
		}
		courseController.startWithResult(practiceResult, heartRateRules);
	}

	private void reloadPrescription() {
		// The persistent keys combine the user id, ucourseid and scheduleid. They must match the
		// keys used in clearCrashData, or crash data will survive being cleared.
		coursesData = (PrescriptionPracticeCoursesData) StorageManager.getInstance().getPersistentStore(this).get("prescription_crash_courses_" + CommonUtils.getCurrentUser().getId() + "_" + practiceResult.getUcourseid() + "_" + practiceResult.getScheduleid());
		crashProgress = (PrescriptionPracticeCoursesProgress) StorageManager.getInstance().getPersistentStore(this).get("prescription_crash_progress_" + CommonUtils.getCurrentUser().getId() + "_" + practiceResult.getUcourseid() + "_" + practiceResult.getScheduleid());
		loadPrescriptionData();
		// The reloaded data is mirrored into the memory store under fixed keys. This is where
		// clearCrashData and saveProgress look it up.
		StorageManager.getInstance().getMemoryStore().put("prescription_crash_courses", coursesData);
		StorageManager.getInstance().getMemoryStore().put("prescription_crash_progress", crashProgress);
		checkHeartRateDevice();
		startPracticeFlow();
	}

	private void showUnfinishDialog() {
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
				// Declining the resume drops the saved crash data before starting fresh, so the
				// prompt is not offered again for this course.
				clearCrashData();
				checkHeartRateDevice();
				startPracticeFlow();
				dialogInterface.dismiss();
			}
		});
		Dialog dialog = builder.create();
		applyImmersiveMode(dialog);
		dialog.show();
	}

	private void clearCrashData() {
		// The persistent key is rebuilt from the copy in the memory store. If no copy exists, the
		// persisted crash data is left untouched.
		PrescriptionPracticeCoursesData coursesData = (PrescriptionPracticeCoursesData) StorageManager.getInstance().getMemoryStore().get("prescription_crash_courses");
		if (coursesData != null) {
			StorageManager.getInstance().getPersistentStore(this).put("prescription_crash_courses_" + CommonUtils.getCurrentUser().getId() + "_" + coursesData.getUcoursesid() + "_" + coursesData.getScheduleid(), null);
			StorageManager.getInstance().getPersistentStore(this).put("prescription_crash_progress_" + CommonUtils.getCurrentUser().getId() + "_" + coursesData.getUcoursesid() + "_" + coursesData.getScheduleid(), null);
		}
	}

	private void checkHeartRateDevice() {
		// 请求打开蓝牙
		if (HeartRateBleManager.shouldReconnect(this)) {
			Intent enableBtIntent = new android.content.Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
			// Request code 1 identifies the Bluetooth enable result. Practice does not start on
			// this branch here.
			startActivityForResult(enableBtIntent, 1);
		} else {
			if (!showKickedOutDialog()) {
				startPracticeFlow();
			} else {
				if (courseContentFragment != null) {
					courseContentFragment.setPracticePlan(planDetail);
				}
			}
		}
	}

	private void saveProgress() {
		if (crashProgress == null)
			return;
		// The position has to be written into crashProgress before the service serializes its
		// state into it.
		crashProgress.setCoursePostion(courseController2.getCurrentIndex());
		BorgPracticeService.saveProgress(crashProgress);
		coursesData.setLosefat(BorgPracticeService.totalLosefat);
		coursesData.setLosefatPractice(BorgPracticeService.prescriptionLosefat);
		coursesData.setLosefatRelax(BorgPracticeService.relaxLosefat);
		coursesData.setLosefatWarm(BorgPracticeService.warmupLosefat);
		// Only the memory store is updated here. Persistence happens elsewhere.
		StorageManager.getInstance().getMemoryStore().put("prescription_crash_progress", crashProgress);
	}

	/**
	 * 更新当前动作界面
	 */
	private void refreshActionView() {
		if (currentActionFragment == null)
			return;
		if (courseController2 == null)
			return;
		if (!currentActionFragment.isViewCreated()) {
			return;
		}
		currentActionFragment.setListener(this.playControlListener);
		currentActionFragment.setPracticeModel(courseController2);
		// use to refresh the view to check if the action is user-set
		if (BorgPracticeService.userActions != null && BorgPracticeService.userActions.get(courseController2.getCurrentActionId()) != null) {
			this.currentActionFragment.setDisplayMode(true, false);
		} else {
			if (courseController2.isVideoType()) {
				this.currentActionFragment.setDisplayMode(false, true);
			} else {
				this.currentActionFragment.setDisplayMode(false, false);
			}
		}
		currentActionFragment.setIntensity(courseController2.getTimerValue());
		currentActionFragment.setCalories(BorgPracticeService.totalLosefat);
		if (!this.showKickedOutDialog()) {
			currentActionFragment.setVideoPath(getDemoVideoPath2(courseController2.getCurrentActionId()));
		}
		// The cover image is looked up only when the action id changes, which avoids scanning the
		// action list on every refresh. If no id matches, an empty path is used.
		if (currentActionIndex != courseController2.getCurrentActionId()) {
			String coverPath = "";
			for (NewAction action : planDetail.getActions()) {
				if (courseController2.getCurrentActionId() == action.getActionid()) {
					coverPath = action.getCoverImage();
					break;
				}
			}
			currentActionFragment.setCoverUrl(coverPath);
			currentActionIndex = courseController2.getCurrentActionId();
		}
		currentActionFragment.setDescription(this.actionDescription);
		actionTitleView.setText(FormatUtils.removeLabels(courseController2.getCurrentModule().getActionstr()));
		// Rest modules get no periodic refresh message.
		if (!courseController2.isRestModule()) {
			currentActionFragment.sendRefreshMessage();
		}
		if (courseContentFragment != null) {
			courseContentFragment.buildContentList();
		}
	}

	/***********************注册步数测试*********************/
	private void registerStepSensor() {
		// Steps are recorded only while the feature is enabled and the controller is in an action
		// module inside the foot section.
		if (stepCounterEnabled && (courseController2.isActionModule() && courseController2.isInFoot())) {
			final Integer savedStep = (Integer) StorageManager.getInstance().getMemoryStore().get("prescription_current_step");
			// Outside the main step phase no listener is registered. The current count is stored
			// once, only if nothing is stored yet, so that a later session can compute its offset
			// from it.
			if (!courseController2.isInMainStep()) {
				if (savedStep == null) {
					StorageManager.getInstance().getMemoryStore().put("prescription_current_step", stepCount);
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
							// The first TYPE_STEP_COUNTER event sets the baseline, because the
							// sensor reports a running total rather than steps for this session. A
							// counter that really reads 0 leaves the baseline unset, and the next
							// event sets it again.
							if (initialSensorValue == 0) {// 获取当前传感器返回的临时步数
								initialSensorValue = currentValue;
							}
							int offset = 0;
							// The stored step count is used for one event only. It is cleared here
							// so later callbacks in this activity do not apply the offset again.
							if (savedStep != null) {
								StorageManager.getInstance().getMemoryStore().put("prescription_current_step", null);
								offset = (int) (initialSensorValue - savedStep);
							}
							// Steps taken equal the current counter reading minus the baseline,
							// less the offset. Example: baseline 1000, stored step 40, gives
							// offset 960; a reading of 1025 yields 1025 - 1000 - 960 = -935, so
							// the result can be negative when an offset applies.
							stepCount = (int) (currentValue - initialSensorValue - offset);
							recordSteps(stepCount);
							// The listener removes itself after the first step-counter event, so
							// each registration records a single sample.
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
		AppLog.debug(logTag, "showBorg");
		setLastAction(2);
		// Level 15 is the default selection. The easy and hard choices map to 11 and 19.
		borgShown = false;
		if (!isSpecialMovement()) {
			playWarningSound(VoicePrompts.getHintChoiceBorgVoice(), new PrescriptionVideoAudioBaseActivity.PlayerListener() {
				@Override
				public void onPlayerReady(MediaPlayer mp) {
					if (mp != null && mp.isPlaying()) {
						mp.stop();
					}
					// Clearing the prepared and completion listeners on every player stops pending
					// callbacks from moving the course forward while the Borg dialog is open.
					correctPlayer.setOnPreparedListener(null);
					correctPlayer.setOnCompletionListener(null);
					countPlayer.setOnPreparedListener(null);
					countPlayer.setOnCompletionListener(null);
					delayPlayer.setOnPreparedListener(null);
					delayPlayer.setOnCompletionListener(null);
				}
			});
		}
		// Pending timing messages are removed so they cannot fire while the dialog is showing.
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
		// On the last module all playback is stopped. Otherwise it is only paused so it can resume
		// after a choice is made.
		if (courseController2.isLastModule()) {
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
		progressLayout.setVisibility(View.GONE);
		onVideoReset();
		borgLevel = 15;
		borgRadioGroup.check(R.id.borg_normal_radio_button);
		if (!showTokenInvalidDialog()) {
			skipText.setVisibility(View.GONE);
		}
		// A user pause or an abort disables the auto countdown, so the user has to choose
		// manually.
		if (isPausedByUser || abortRequested) {
			countdownActive = false;
			nextButton.setText(R.string.action_borg_next);
		} else {
			// The countdown is 10 seconds if the Borg question was already asked and 3 seconds
			// otherwise. It ticks through message 50001052 once per second.
			borgCountdown = courseController2.isBorgAsked() ? 10 : 3;
			nextButton.setText(getString(R.string.action_borg_next) + "(" + borgCountdown + ")");
			countdownActive = true;
			getHandler().sendEmptyMessageDelayed(50001052, 1000);
		}
		RoundCornerDialog.Builder builder = new RoundCornerDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle("");
		builder.setIcon(0);
		builder.setContentLayout(R.layout.dialog_practice_borg);
		loadingDialog = builder.create();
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

				// Any choice resets practice and then closes the dialog. borgCountdownText is
				// nulled so countdown ticks stop updating a dismissed view.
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
		// The dialog cannot be cancelled, so it can only be dismissed by choosing a level.
		loadingDialog.setCancelable(false);
		applyImmersiveMode(loadingDialog);
		loadingDialog.show();
	}

	interface Callback {
		void onComplete();
	}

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
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
