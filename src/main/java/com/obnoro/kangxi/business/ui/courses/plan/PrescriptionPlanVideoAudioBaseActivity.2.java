package com.obnoro.kangxi.business.ui.courses.plan;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.audio.PracticeContract;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeActionData;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.NewUserAction;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.DemoActionInfo;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ScheduleModule;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundDelayPlayList;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundPlayList;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgHeartRates;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgSteps;
import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.courses.base.NewVideoBaseActivity;
import com.obnoro.kangxi.business.ui.courses.base.action.HeartRateMonitor;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CurrentActionFragment;
import com.obnoro.kangxi.framework.util.AppLog;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class PrescriptionPlanVideoAudioBaseActivity extends BasicFragmentActivity {
	private static final String TAG;
	private NewPracticePlanDetail planDetail;
	private boolean isStarted;
	private int borgLevel;
	private PracticeLogContract helper;
	private PracticeContract dataHelper;
	private int borgStep;
	//主流程播放器
	private IjkVideoView mainVideoView;
	private IjkVideoView secondVideoView;
	private boolean isVideoReady;
	private ImageView coverImage;
	private CustomViewPage viewPager;
	private View overlayView;
	private ImageView operationImage;
	private CurrentActionFragment currentActionFragment;
	private HeartRateMonitor adapter;
	private int actualHeartRate;
	private boolean borgDialogShown;
	private boolean restingPhase;
	private boolean audioEnabled;
	private boolean countdownEnabled;
	private boolean audioStarted;
	private boolean audioStarted2;
	private boolean bgReady;
	private boolean audioPaused;
	private boolean isShowingDialog;
	private boolean introLoaded;
	private boolean beatQueued;
	private long pauseTimestamp;
	private boolean actionPaused;
	private boolean actionDone;
	private boolean actionFinished;
	private ImageView countdownIcon;
	private HashMap<Integer, String> actionLevelMap;
	private NewPracticeActionData actionData;
	private Dialog borgDialog;
	private List<UserPrescriptionActionBorgHeartRates> borgHeartRates;
	private List<UserPrescriptionActionBorgSteps> borgSteps;
	private ScheduleModulesControl practiceController;
	private int unprescriptionId;
	private Timestamp startTime;
	private DemoActionInfo demoAction;
	private HashMap<Integer, DemoActionInfo> demoActionMap;
	private SoundPlayList currentSound;
	private RelativeLayout titleLayout;
	private TextView titleText;
	private ImageView backImage;
	private LinearLayout bottomLayout2;
	private TextView countText;
	private TextView countdownView;
	private TextView hintText;
	private int currentActionIndex = -1;
	private int currentIndex = -1;
	private int endIndex = -1;
	private boolean dismissHandled = true;
	private boolean interactionLocked = false;
	private boolean isBackPressed = false;
	private long elapsedTime = 0L;
	private TextView[] tabTextViews = new TextView[2];
	private ImageView[] tabImageViews = new ImageView[2];
	private int elapsedSeconds;
	private boolean hasGyroSensor;
	private boolean isNormalPrescription;
	private boolean hasActionStarted;
	private boolean borgSet;
	DebouncedClickListener basicHelper;
	private int heartRateRecordCount;
	private MediaPlayer introPlayer;
	private MediaPlayer correctPlayer;
	private MediaPlayer beatPlayer;
	private MediaPlayer effectPlayer;
	private NewVideoBaseActivity.RecordCallback videoCallback;
	int pageIndex;
	private boolean actionFinished2;
	private Runnable actionImageUpdater;
	private boolean exitRequested;

	class PlanPagerAdapter extends FragmentPagerAdapter {
		public PlanPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			updatePageIndicator();
		}
	}

	interface ActionCallback {
		void onDone();
	}

	public interface PlayerCallback {
		void onCompletion2(MediaPlayer mp);
	}

	/**
	 * Does nothing once the action is done. Audio volumes are restored before media restarts so
	 * playback does not resume at a lowered level.
	 */
	private void resumeAfterPause() {
		if (actionDone) {
			return;
		}
		actionPaused = false;
		if (mainVideoView != null) {
			AppLog.debug(TAG, "onResume restartMedia");
			restoreBeatVolume();
			restoreSoundVolume();
			restoreEffectVolume();
			restoreBgMusicVolume();
			// This is reached only with actionDone false, so in practice it is the actionFinished
			// case. Players are then repositioned to their saved offsets instead of restarted; -1
			// means no offset was saved.
			if (actionDone || actionFinished) {
				if (currentIndex != -1) {
					mainVideoView.seekTo(currentIndex);
				}
				if (showTokenKickedDialog()){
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
		// Runs even when mainVideoView is null, so the fragment must already exist when resuming.
		currentActionFragment.resumeFromBackground();
	}

	private boolean isFirstActionIndex() {
		// The action index is compared with 1, not 0, so index 0 is not counted as first here.
		return currentActionIndex == 1;
	}

	private boolean isSpecialMovementType() {
		return "3".equals(planDetail.getMovementType()) || "4".equals(planDetail.getMovementType());
	}

	private boolean isPrescriptionCourse(){
		Log.e("isPrescriptionCourse",unprescriptionId+"====-11");
		// -11 marks a non-prescription course; every other id, including 0 or -1, is treated as a
		// prescription course.
		return unprescriptionId != -11;
	}

	/***	=========================================处方上步数********************************************/
	private int takeStepDelta() {
		int ret = 0;
		if(hasGyroSensor) {
			// Only counts when a gyro sensor is present; otherwise the delta is always 0. The
			// delta is elapsedSeconds minus pageIndex, and pageIndex then grows by elapsedSeconds,
			// not by the delta. Example: with pageIndex 0 and elapsedSeconds 30 the delta is 30
			// and pageIndex becomes 30; a second call at elapsedSeconds 50 gives 20 and pageIndex
			// becomes 80.
			ret = elapsedSeconds-pageIndex;
			// This mutates pageIndex, so each save path must call takeStepDelta at most once per
			// module or the next delta shifts.
			pageIndex = pageIndex+elapsedSeconds;
		}
		return ret;
	}

	/**存储每次运行的当前module 简用 */
	private void saveScheduleModule(){
		Log.e("ZZZZ","================================111111");
		// Cleared first so the activity counts as not started even when the guard below skips the
		// save.
		isStarted = false;
		// && binds tighter than ||, so the save runs for any non-video module with a valid index,
		// or whenever showTokenInvalidDialog returns false, even if the index is below 0.
		if(practiceController.getCurrentIndex() >= 0 && !practiceController.isVideoType() || !showTokenInvalidDialog()){

			practiceController.setRetries(borgLevel);

			if(practiceController.getCurrentModule().getDuration() > 0){
				actionData.getScheduleModules().get(practiceController.getCurrentIndex()).
						setPracticeTime(practiceController.getElapsedTime()/1000);
				if(hasGyroSensor){
					actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setSteps(takeStepDelta());
				}
				//============按处方锻体==============
				if(isPrescriptionCourse()){
					actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setHeartRate(actualHeartRate);
					actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setUserPrescriptionActionBorgHeartRates(borgHeartRates);
				}

			}else{
				actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setPracticeTime(practiceController.getElapsedTime()/1000);
				if(hasGyroSensor){
					actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setSteps(takeStepDelta());
				}
				if(isPrescriptionCourse()){
					actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setHeartRate(actualHeartRate);
					actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setUserPrescriptionActionBorgHeartRates(borgHeartRates);
				}

			}
			if(practiceController.isTestModule() && practiceController.getCurrentModule().getDuration() <=0){
				// Test modules without a fixed duration record intensity as a 1-based repeat
				// count. Example: repeat index 2 is stored as 3.
				actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setIntensity(practiceController.getRepeatIndex() + 1);
			}
			actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setPracticeDate(adjustTimestamp(startTime));
			if(isPrescriptionCourse()){
				if(BorgPracticeService.userActions!=null){
					NewUserAction itemaction= BorgPracticeService.userActions.get(practiceController.getCurrentActionId());
					if(itemaction != null){
						// The recorded group number is one past the completed times, capped at the
						// total groups. Example: times 2 of groups 3 gives 3, and times 3 of
						// groups 3 also gives 3.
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
		Log.e("ZZZZ","================================222222");
		isStarted = false;
		// Rest modules save heart rate, steps and Borg timing, submit the log, and return early,
		// skipping the practice-time and Borg-answer fields below.
		if(practiceController.isRestModule()){//记录休息相关信息
			Log.e("=======11","--------------------------11111");
			actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setHeartRate(actualHeartRate);
			if(hasGyroSensor){
				actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setSteps(takeStepDelta());
			}

			if(borgHeartRates != null){
				actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setUserPrescriptionActionBorgHeartRates(borgHeartRates);
			}
			// The end time must be set before addRestToBorg reads the Borg record.
			practiceController.setBorgEndTime(currentTimestamp());
			BorgPracticeService.addRestToBorg(actionData, practiceController.getCurrentIndex(), elapsedSeconds, practiceController.getBorgRecord());

			BorgPracticeService.submitPracticeLog(this, helper, isNormalPrescription);
			return;
		}

		Log.e("=======222","--------------------------2222");
		if(practiceController.getCurrentIndex() >= 0 && !practiceController.isVideoType()){
			practiceController.setRetries(borgLevel);
			if(practiceController.getCurrentModule().getDuration() > 0){
				Log.e("=======3333","--------------------------33333");
				// Prescription saves take practice time in seconds from the fragment counter, not
				// from the controller's elapsed milliseconds.
				actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setPracticeTime(currentActionFragment.getSeconds());
				if(hasGyroSensor){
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
				if(hasGyroSensor){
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

			// Shared totals in BorgPracticeService start as null and are created on first add, so
			// they accumulate across modules until something else clears them.
			BorgPracticeService.practiceTime = BorgPracticeService.practiceTime == null ? new Integer(currentActionFragment.getSeconds()) : (BorgPracticeService.practiceTime + currentActionFragment.getSeconds());
			if(practiceController.isInHead()){
				Log.e("=======6666","--------------------------6666");
				BorgPracticeService.preparationActivitiesTime = BorgPracticeService.preparationActivitiesTime == null ? new Integer(currentActionFragment.getSeconds()) : (BorgPracticeService.preparationActivitiesTime + currentActionFragment.getSeconds());
				BorgPracticeService.recordWarmupPractice(actionData,practiceController.getCurrentIndex(),elapsedSeconds);
			}else if(practiceController.isInFoot()){
				Log.e("=======7777","--------------------------77777");
				// Only the first value set is kept, and only on the last module, so stretching
				// records the final group's heart rate.
				if(BorgPracticeService.relaxationActivitiesHeartRate == null && practiceController.isLastModule()){//拉伸动作取最后一组的心率值
					BorgPracticeService.relaxationActivitiesHeartRate = new Integer(actualHeartRate);
				}
				BorgPracticeService.relaxationActivitiesTime = BorgPracticeService.relaxationActivitiesTime == null ? new Integer(currentActionFragment.getSeconds()) : (BorgPracticeService.relaxationActivitiesTime + currentActionFragment.getSeconds());
				BorgPracticeService.recordRelaxPractice(actionData,practiceController.getCurrentIndex(),elapsedSeconds);
			}else{
				Log.e("=======8888","--------------------------8888");
				// Keeps the first positive heart rate; a reading of 0 means no reading and is
				// skipped.
				if(BorgPracticeService.preparationActivitiesHeartRate == null && actualHeartRate > 0){
					BorgPracticeService.preparationActivitiesHeartRate = new Integer(actualHeartRate);
				}
				BorgPracticeService.recordPrescriptionPractice(actionData,practiceController.getCurrentIndex(),elapsedSeconds);
			}
			BorgPracticeService.submitPracticeLog(this, helper, isNormalPrescription);
		}
	}

	private void finishActionFlow() {
		// Input is locked and queued messages are cleared before the final Borg dialog, so no
		// pending step can advance the flow behind it.
		interactionLocked = true;
		removePendingMessages();
		showFinishBorgDialog();
	}

	private void proceedNext() {
		Log.e("next","=1======================1111");
		if(showTokenKickedDialog()){
			setDemoShown(false);
			setHelpShown(false);
			setExerciseRunning(false);
			setRestingPhase(false);

			// releasePlayer is called on secondVideoView before its null check, so that view must
			// already exist whenever showTokenKickedDialog returns true.
			secondVideoView.releasePlayer();
			if (secondVideoView != null) {
				secondVideoView.setOnPreparedListener(null);
				secondVideoView.setOnCompletionListener(null);
			}
		}

		Log.e("next","=1======================22222");
		exitRequested = false;
		removePendingMessages();

		Log.e("next","=1======================3333");
		// On the first pass at a section boundary a voice prompt plays, and its callback re-enters
		// proceedNext with actionFinished2 set. On that second pass the prompt is skipped and the
		// flow goes on to advance.
		if (!actionFinished2) {
			hideVideoContainer();
			Log.e("next","=1======================4444");
			stopAllPlayers();
			if (practiceController.isLastOfHead()) {
				Log.e("next","=1======================555555");
				// hasActionStarted stays true while the prompt plays, so resuming from the
				// background in that time also calls prepareVideoPreview.
				hasActionStarted = true;
				List<String> playlist = new ArrayList<String>();
				playlist.add("insertVoice/14.mp3");
				ActionCallback listener = new ActionCallback() {
					@Override
					public void onDone() {
						actionFinished2 = true;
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

				ActionCallback listener = new ActionCallback() {
					@Override
					public void onDone() {
						actionFinished2 = true;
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

				ActionCallback listener = new ActionCallback() {
					@Override
					public void onDone() {
						actionFinished2 = true;
						hasActionStarted = false;
						Log.e("AAAA","===================6666");
						proceedNext();
					}
				};

				playSoundList(playlist, listener);
				return;
			}

		}

		// Reset here so the next boundary plays its prompt again.
		actionFinished2 = false;
		showVideoContainer();
		adapter.reset();
		// On the last module the state is saved and the flow ends without calling goNext.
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
		saveCourseProgress();
		practiceController.setBorgStartTime(currentTimestamp());
		Log.e("XXXXXXXXXXX112","===================================22222222222222");
		currentActionFragment.resetSeconds();
		Log.e("XXXXXXXXXXX112","===================================11111111111111");
		getHandler().post(actionImageUpdater);

		if (practiceController.isRestModule()) {

			Log.e("XXXXXXXXXXX","===================================zzzzzz");

			// Rules for the rest module: if Borg is not set, the answer is submitted from the
			// handler with no dialog, unless the group is complete and the previous module asked
			// for Borg, in which case the dialog is shown. If Borg is set, the dialog is shown
			// whenever the previous module asked; otherwise the answer is submitted.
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
								// This is rechecked inside the posted task because the module may
								// have changed before it runs.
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

			ScheduleModule nextmodule = practiceController.getNextActionModule();
			// While resting, the demo of the next action is queued so the user can preview it.
			if (nextmodule != null && demoActionMap.size() > 0) {
				Log.e("XXXXXXXXXXX","===================================yyyyy");
				demoAction = demoActionMap.get(nextmodule.getActionid());
				if (demoAction != null) {
					Log.e("XXXXXXXXXXX","===================================xxxxxx");
					currentActionFragment.showAction(demoAction);
					currentActionFragment.countdownTick();
					playVideo(demoAction.getDemoVideoPath());
				}
			}

		}
	}

	/**清空待播放的音频列表，并停止所有视频和音频播放器*/
	private void stopAllPlayers(){
		if(currentSound != null){
			List<SoundDelayPlayList> striplist =currentSound.getSoundDelayPlayLists();
			if(striplist != null && striplist.size()>0){
				for(SoundDelayPlayList strip:striplist){
					// Pending clip paths are cleared in place, so any delayed sounds still
					// scheduled from this list find nothing left to play.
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
		// The four MediaPlayers are used without null checks and must be created before any stop.
		// reset returns each one to idle so it can be prepared again.
		introPlayer.stop();
		introPlayer.reset();
		correctPlayer.stop();
		correctPlayer.reset();
		beatPlayer.stop();
		beatPlayer.reset();
		effectPlayer.stop();
		effectPlayer.reset();
	}

	private void goNext() {
		Log.e("gonext","==============================99999");
		//停止播放
		stopAllPlayers();
		//隐藏borg弹框
		if(borgDialog != null){
			// The dialog is dismissed before saving so a late Borg answer cannot land on the
			// module that is being advanced.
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
		if (isPrescriptionCourse()) {
			//重新置空borg数列
			borgHeartRates = new ArrayList<UserPrescriptionActionBorgHeartRates>();
		}
		onResumeHook();
		Log.e("gonext","--------------------------77777777");
		//模块指向下一个
		practiceController.advanceToNext();
		// If the advance lands on a trailing rest in the cool-down that is also the last module,
		// it is saved at once and the flow ends without playing it.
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
		if(!showTokenKickedDialog()){
			if(practiceController.getCurrentIndex()>0){
				currentActionFragment.setVideoPath(getDemoVideoPath4(practiceController.getCurrentActionId()));
			}
		}
	}

	/**当前时间加上时间偏移量*/
	private Timestamp currentTimestamp() {
		Timestamp curr = new Timestamp(System.currentTimeMillis());
		// An offset of 0 returns the plain device time. Otherwise elapsedTime in milliseconds is
		// added. Example: now plus 5000 gives a time 5 s later.
		if(elapsedTime == 0L){
			return curr;
		}
		long triggerAtMillis = curr.getTime() + elapsedTime;
		return new Timestamp(triggerAtMillis);
	}
}
