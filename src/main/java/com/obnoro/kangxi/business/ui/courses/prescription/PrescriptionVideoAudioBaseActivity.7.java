package com.obnoro.kangxi.business.ui.courses.prescription;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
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
import com.obnoro.kangxi.business.hardware.ble.heartrate.HeartRateBleManager;
import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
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
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.BasicInherit;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.MyToast;
import com.obnoro.kangxi.business.ui.courses.base.action.ActionStatistics;
import com.obnoro.kangxi.business.ui.courses.base.action.HeartRateMonitor;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CourseContentFragment;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CurrentActionFragment;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//处方课程视频与音频播放的基类，包含头部（热身）和尾部（放松）模块
public abstract class PrescriptionVideoAudioBaseActivity extends BasicFragmentActivity {
	public static boolean isActionDemoShown;
	private static final String TAG = PrescriptionVideoAudioBaseActivity.class
			.getSimpleName();
	private int pageIndex;
	private NewPracticePlanDetail planDetail;
	private boolean practiceStarted;
	private boolean endConfirmed;
	private boolean isMuted;
	private int borgLevel;
	private int currentPosition;
	private ImageView statusImage;
	private ImageView backImage;
	private LinearLayout tipsLayout;
	private RecyclerView scheduleRecyclerView;
	private String currentTitle;
	private View contentLeft;
	private View contentRight;
	private ImageView headBackImage;
	private CurrentActionFragment currentActionFragment;
	private CourseContentFragment courseContentFragment;//课程进度选择 fragment
	private RelativeLayout bottomBar2;
	private ImageView bottomToggleImage;
	private LinearLayout actionListLayout;
	private SensorManager sensorManager;
	private HeartRateMonitor actionController;
	private boolean modulePlaying;
	private boolean audioReady;
	private boolean videoReady;
	private boolean audioReady2;
	private boolean isTimerRunning;
	private boolean restartPending;
	private boolean finished;
	private boolean demoShowing;
	private boolean finished2;
	private LinearLayout bottomActionLayout;
	private ScheduleModulesControl.Listener courseListener;
	private NewPracticeActionData actionData;
	private NewPracticeResult practiceResult;//课程结果，包括头部，尾部和所有主课动作数据
	private ArrayList<NewPracticeResult> warmupResults;
	private ArrayList<NewPracticeResult> relaxResults;
	private ArrayList<PrescriptionMovementInfo> heartRateRules;
	private RelativeLayout bottomRelativeLayout;
	private HashMap<String, Integer> actionIndexMap;
	private List<UserPrescriptionActionBorgHeartRates> heartRateRecords;//保存心率数据
	private List<UserPrescriptionActionBorgSteps> borgSteps;
	private ActionStatistics actionController2;
	private ScheduleModulesControl practiceController;
	private int unprescriptionId;
	private List<PrescriptionSchemeInfo> schemeInfos;
	private HashMap<Integer, String> actionLevelMap;
	private HashMap<Integer, DemoActionInfo> demoActionMap;//保存全局的 actionId demo映射
	PowerManager.WakeLock wakeLock;
	private LinearLayout heartRateLayout;
	private RelativeLayout actionInfoPanel;
	private TextView titleText;
	private ImageView coverImage;
	private TextView timeText;
	private LinearLayout borgOptions;
	private LinearLayout debugNextLayout;
	private RadioGroup borgRadioGroup;
	private Button finishButton;
	private LinearLayout heartRateInfoLayout;
	private TextView heartRateText;
	private boolean isActionInfoMode = false;
	private boolean isDismissAllowed = true;
	private boolean isBusy = false;
	private boolean coverVisible = true;
	private boolean hasSensor;
	private boolean heartRateConnected;
	private boolean crashHandled;
	private boolean controlsHidden;
	private boolean normalPrescription;
	private HeartRateMonitor.Callback actionCallback;
	private HeartRateBleManager heartRateDevice;
	BasicInherit basicHelper;
	int heartRate;
	private boolean exitFlag;
	private boolean finishedFlag;

	class ActionPagerAdapter extends FragmentPagerAdapter {
		public ActionPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			refreshPages();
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

	interface CompleteCallback {
		void onComplete();
	}

	public interface PlayerListener {
		void onPlayerReady(MediaPlayer player);
	}

	@Override
	protected void initData() {

		// Keys map voice cue names to fixed indexes 0 to 14; the indexes must stay in step with
		// whatever reads this map.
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
		// Partial wake lock keeps the CPU running during playback while the screen may turn off.
		// Acquired without a timeout, so it must be released when the practice ends.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				PrescriptionVideoAudioShowActivity.class.getName());
		wakeLock.acquire();

		if(StorageManager.getInstance()==null){
			StorageManager.getInstance();
		}
		coverVisible = StorageManager.getInstance().getMemoryCache().getBoolean("assets_copy_to_sd");
		currentTitle = StorageManager.getInstance().getMemoryCache().getString("intent_uprescriptionschedulestr");
		isActionDemoShown = false;
        planDetail = getIntent().getParcelableExtra("intent_practice_plan_detail");
		//将数据转化为可以快速检索的数据
		if (planDetail != null) {
			planDetail.buildActionVideoDemoHashMap();
		}

		schemeInfos = (List<PrescriptionSchemeInfo>) StorageManager.getInstance().getMemoryCache()
				.get("store_scheme_info");
		if ((schemeInfos != null) && (schemeInfos.size() > 0)) {
			if (actionLevelMap == null)
				actionLevelMap = new HashMap<Integer, String>();
			for (PrescriptionSchemeInfo schemeInfo : schemeInfos) {
				actionLevelMap.put(schemeInfo.getActionid(),
						schemeInfo.getPracticeLevelstr());
			}
		}

		// -11 is the value used when the intent carries no unprescription id.
		unprescriptionId = getIntent().getIntExtra("intent_uprescriptionid", -11);
		NewPracticeResult practiceResult2 = (NewPracticeResult) StorageManager
				.getInstance().getMemoryCache().get("intent_practice_result");
		// The null check below never fires, since a constructor result is never null; a missing
		// cached result surfaces inside the copy constructor instead.
		practiceResult = new NewPracticeResult(practiceResult2);
		if (practiceResult == null) {
			showTextToast("获取数据失败", 1, (MyToast.ToastCallback) null);
			finishOtherActivities(MainFragmentActivity.class.getName());
			return;
		}

		normalPrescription = getIntent().getBooleanExtra("intent_normal_prescription", false);

		warmupResults = (ArrayList<NewPracticeResult>) StorageManager.getInstance().getMemoryCache()
				.get("intent_prescription_warmup"); // 头部模块

		relaxResults = (ArrayList<NewPracticeResult>) StorageManager.getInstance().getMemoryCache()
				.get("intent_prescription_relax"); // 放松模块

		heartRateRules = (ArrayList<PrescriptionMovementInfo>) StorageManager
				.getInstance()
				.getMemoryCache()
				.get("intent_prescription_heartrate_rules"); // 心率模块

		// 头部和尾部的资源数据合并到课程结果中
		List<PracticeLevel> warmupPracticeLevels = new ArrayList<PracticeLevel>();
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
						// footStart stays 0 when the main course has no modules, even if warmup
						// and relax exist.
						footStart = headCount + practiceScheModules.size();
					}
					// Warmup modules are inserted at index 0, so main modules shift right by
					// headCount. footStart was computed before this insert and is headCount plus
					// the main count, the index where relax modules will begin.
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
						// Action infos are appended rather than prepended, unlike the other warmup
						// lists, so their order does not follow module order.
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
					// Relax practice levels also go into warmupPracticeLevels, so this list holds
					// both head and tail levels and is what BorgPracticeService and the crash
					// cache receive.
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
				// A null first relax entry resets footStart to 0, which ScheduleModulesControl
				// receives as the tail start.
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
				// Actions already in the plan are not checked, so a warmup or relax action that
				// also appears in the main plan is added again.
				planDetail.getActions().add(newAction);
			}
		}


		if (practiceResult != null) {
			practiceResult.buildDemoVideoPathHashMap();//获取各动作对应的  demoVideoPath
		}

		actionData = practiceResult.convert();
		BorgPracticeService.initPracticeWithPlan(practiceResult, planDetail,warmupPracticeLevels);

		// Posted to the handler so loadScheduleInfo runs after initData and the rest of setup
		// finish on this pass.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				loadScheduleInfo();
			}
		});

		// practiceResult cannot be null here; an empty module list calls exitPractice but
		// initialisation continues below.
		if ((practiceResult == null)
				|| (practiceResult.getScheduleModules().size() == 0)) {
			AppLog.debug(TAG, "课程 practiceResult 无数据或者获取失败");
			exitPractice();
		}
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
		// Head count and foot start must be set before buildCourseContents so the table of
		// contents can split head, main and tail.
		practiceController.buildCourseContents(); // 创建目录
        actionController = new HeartRateMonitor(practiceController,
                actionCallback);
		if (courseContentFragment != null) {
			courseContentFragment.setDataProvider(practiceController);//课程目录数据，包括头部、尾部
		}
		// hasSensor is set in initListeners, so this step counting branch depends on initListeners
		// having run before initData.
		if (hasSensor
				&& practiceController.isSpecialState()) {
			registerStepSensor();

            borgSteps = new ArrayList<UserPrescriptionActionBorgSteps>();

			actionController2 = new ActionStatistics(practiceController);

			Handler handler = getHandler();
			if(handler != null){
				// Delayed message 140001004 fires after 10 seconds (10000 ms) on the activity
				// handler.
				handler.sendEmptyMessageDelayed(140001004, 10000L);
			}

		}

		//心率模式需要记录心率数据
		if (isHeartRateMode()) {
			heartRateRecords = new ArrayList<UserPrescriptionActionBorgHeartRates>();
		}

		actionController.startWithResult(practiceResult, heartRateRules);
		heartRateDevice.registerReceiver();//注册心率设备

        // Current course data is cached before the crash cache is read below, under keys built
        // from user id, ucourseid and scheduleid.
        saveCrashCourses(warmupPracticeLevels);

        // 检查本地缓存的未完成课程
        PrescriptionPracticeCoursesData courses = (PrescriptionPracticeCoursesData) StorageManager
                .getInstance()
                .getFileCache(this)
                .get("prescription_crash_courses_"
                        + CommonUtils.getCurrentUser().getId()
                        + "_" + practiceResult.getUcourseid() + "_"
                        + practiceResult.getScheduleid());
        // A cached course counts only if both ucourseid and scheduleid match the current result.
        if (courses != null
                && practiceResult != null
                && courses.getUcoursesid() == practiceResult.getUcourseid()
                && courses.getScheduleid() == practiceResult.getScheduleid()) {
            PrescriptionPracticeCoursesProgress progress = (PrescriptionPracticeCoursesProgress) StorageManager
                    .getInstance()
                    .getFileCache(this)
                    .get("prescription_crash_progress_"
                            + CommonUtils.getCurrentUser().getId() + "_"
                            + practiceResult.getUcourseid() + "_"
                            + practiceResult.getScheduleid());
            // A cached progress is discarded when every action was main, or when the saved
            // position is past the practice end; the rest of initData is then skipped, including
            // the heart rate device check.
            if (progress != null
                    && progress.getUserPracticeRecord() != null
                    && (progress.getUserPracticeRecord().getIsAllActionMain() == 1
					|| progress.getCoursePostion() > progress
                    .getPracticeEndPosition())) {
                clearCrashCache();
                return;
            }
            // A resumable record shows the unfinished dialog instead of checking the heart rate
            // device.
            showUnfinishDialog();
        } else {
			checkHeartRateDevice();
        }

	}

	/**
	 * Stores into isTimerRunning, which isPrepared reads; both are synchronized so player threads
	 * see a consistent value.
	 */
	public synchronized void setPrepared(boolean isTimerRunning) {
		this.isTimerRunning = isTimerRunning;
	}

	@Override
	protected void initListeners() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null) {
            hasSensor = true;
        }
		currentActionFragment.setStepCountEnabled(hasSensor);
		contentLeft.setOnClickListener(basicHelper);
		contentRight.setOnClickListener(basicHelper);
		headBackImage.setOnClickListener(basicHelper);
		bottomBar2.setOnClickListener(basicHelper);
		bottomToggleImage.setOnClickListener(basicHelper);
		heartRateLayout.setOnClickListener(basicHelper);
		actionInfoPanel.setOnClickListener(basicHelper);
		borgOptions.setOnClickListener(basicHelper);
		bottomActionLayout.setOnClickListener(basicHelper);
		debugNextLayout.setOnClickListener(basicHelper);

		borgRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Borg scale values: easy 11, normal 15, hard 19. Any other id leaves the previous
				// level unchanged.
				if (checkedId == R.id.borg_easy_radio_button) {
					borgLevel = 11;
				} else if (checkedId == R.id.borg_normal_radio_button) {
					borgLevel = 15;
				} else if (checkedId == R.id.borg_hard_radio_button) {
					borgLevel = 19;
				}
				stopTimers();
			}
		});
		finishButton.setOnClickListener(basicHelper);
		backImage.setOnClickListener(basicHelper);
	}

	/**
	 * Writes the finished field, not finishedFlag, which setFinished writes.
	 */
	public synchronized void setPaused(boolean isPaused) {
		finished = isPaused;
	}
	public void setFinished(boolean finished) {
		this.finishedFlag = finished;
	}
	public void setExitFlag(boolean exitFlag) {
		this.exitFlag = exitFlag;
	}

	protected abstract boolean showTokenInvalidDialog();
	protected abstract boolean showTokenKickedDialog();
	public synchronized boolean isSoundReady() {
		return audioReady;
	}
	public synchronized boolean isVideoReady() {
		return videoReady;
	}
	public synchronized boolean isAudioReady() {
		return audioReady2;
	}
	public synchronized boolean isPrepared() {
		return isTimerRunning;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 returns from the heart rate device screen. The session starts first, then
		// the result only changes the connection flag; a cancel returns before
		// super.onActivityResult.
		if (requestCode == 1) {
			if (!showTokenKickedDialog() || !crashHandled) {
				startSession();
			}
			if (resultCode == RESULT_CANCELED) {
				heartRateConnected = false;
				return;
			} else if (resultCode == RESULT_OK) {
                heartRateConnected = true;
				heartRateDevice.reloadState();
				onRequestGranted();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

		// Back first leaves fullscreen: the bars are shown again and nothing else happens.
		if (controlsHidden) {
			bottomRelativeLayout.setVisibility(View.VISIBLE);
			bottomBar2.setVisibility(View.VISIBLE);
			controlsHidden = false;
			currentActionFragment.hideFullscreen();
			return;
		}

		// When isMuted is set, back exits at once without a dialog.
		if (isMuted) {
			exitPractice();
			return;
		}

		// Timers and media are paused before any dialog; each dialog's dismiss listener resumes
		// playback unless a confirm button cleared isDismissAllowed, or action info mode is on.
		stopTimers();
		finished2 = true;
		pauseMedia();

		// Three dialogs are possible: a plain exit when showTokenInvalidDialog is false; a submit
		// and reset when the main part is not done; and a finish or continue choice once the main
		// part is done.
		if (!showTokenInvalidDialog()) {
			isDismissAllowed = true;
			//弹出结束提示
			CustomDialog.Builder b = new CustomDialog.Builder(this);
			b.setCancelable(true);
			b.setTitle(R.string.video_hint);
			b.setMessage(getPracticeName(R.string.video_un_complete_msg,
					showTokenInvalidDialog()));
			b.setPositiveButton(R.string.video_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isDismissAllowed = false;
					dialog.dismiss();
					exitPractice();
				}
			});
			b.setNegativeButton(R.string.video_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			Dialog dialog = b.create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (!isDismissAllowed) {
						return;
					}
					finished2 = false;
					if (!isActionInfoMode) {
						restartPlayback();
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
					showTokenInvalidDialog()));
			b.setPositiveButton(R.string.video_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isDismissAllowed = false;
					dialog.dismiss();
					// Heart rate mode submits the heart rate report; otherwise the plain report is
					// submitted. Playback is then reset.
					if (isHeartRateMode()) {//心率模式提交
						submitHeartRateReport();
					} else {//普通模式提交
						submitPlainReport();
					}
					resetPlayback();
				}
			});
			b.setNegativeButton(R.string.video_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			Dialog dialog = b.create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (!isDismissAllowed) {
						return;
					}
					finished2 = false;
					if (!isActionInfoMode) {
						restartPlayback();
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
				showTokenInvalidDialog()));
		b.setPositiveButton(getPracticeName(R.string.video_over, showTokenInvalidDialog()),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isDismissAllowed = false;
						endConfirmed = true;
						dialog.dismiss();
						if (isHeartRateMode()) {//上传心率模式数据
							submitHeartRateReport();
						} else {
							submitPlainReport();
						}
						resetPlayback();
					}
				});
		b.setNegativeButton(getPracticeName(R.string.video_go_on, showTokenInvalidDialog()),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog dialog = b.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!isDismissAllowed) {
					return;
				}
				finished2 = false;
				if (!isActionInfoMode) {
					restartPlayback();
				}
			}
		});
		dialog.show();
	}

}
