/*
 * Shows a plan's schemes as tabbed pages and, when practice is requested, fetches the practice
 * data, downloads missing media and opens a video or audio player screen. On start it reads ids
 * and the plan from shared storage and the intent. It then either replays a stored scheme list
 * through its own handler after a delay, or asks the course service to load schemes. Practice
 * flows through requestExercise, requestDownload, handleDownloadInfo, an optional download dialog,
 * requestCourseDownload, startPrescriptionPlay and showPlayModeDialog, with service results
 * arriving as handler messages. The downloadStarted and gettingExercise flags block overlapping
 * requests and are reset in several failure branches and in the dialog cancel path.
 */
package com.obnoro.kangxi.business.ui.courses.plan;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.presenter.practice.PracticeContract;
import com.obnoro.kangxi.business.model.courses.addition.download.ActionAndVoiceDownload;
import com.obnoro.kangxi.business.model.courses.addition.download.ActionInfo;
import com.obnoro.kangxi.business.model.courses.download.NewCourseDownloadInfo;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionCoursesResult;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.DemoActionInfo;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;
import com.obnoro.kangxi.business.model.event.MessageEvent;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeInfo;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeTabInfo;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanInfo;
import com.obnoro.kangxi.business.ui.adapter.prescription.PrescriptionSchemeAdapter2;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * 学习计划课程列表
 */
public class PrescriptionPlanSchemeActivity extends BasicFragmentActivity {

	/**
	 * Created fresh by requestExercise and filled in startPrescriptionPlay, so it stays null until
	 * a practice request has started.
	 */
	private NewPracticePlanDetail planDetail;

	private PrescriptionPlanInfo planInfo;
	private NewPracticeResult exercisePrescriptionResult;
	private PrescriptionCoursesResult prescriptionCoursesResult;
	/**
	 * Cached once a download description arrives, so requestDownload reuses it instead of asking
	 * the downloader again.
	 */
	private NewCourseDownloadInfo downloadInfo;
	/**
	 * Total bytes the downloader reports after startDownload; it is the divisor for the progress
	 * percentage.
	 */
	private long downloadSize;

	/**
	 * Only the value -1000 makes initData replay the stored scheme list instead of loading schemes
	 * from the service.
	 */
	private int prescriptionId = -1000;
	private int arrangeId;
	private int courseId;
	private int schemeId;
	private int state;

	/**
	 * True from the confirm tap in the download dialog until the handler receives 50001038 or
	 * 50001039; while true, requestExercise refuses to start.
	 */
	private boolean downloadStarted;
	/**
	 * True while a practice request is in flight, so a second request only shows a toast.
	 */
	private boolean gettingExercise;

	/**
	 * One page per scheme group, rebuilt by showSchemePages; null until the first scheme list has
	 * been handled.
	 */
	List<PrescriptionPlanSchemeFragment> fragments;
	CustomViewPage viewPager;
	int pageIndex = 0;
	/**
	 * Index shared by the tab adapter selection and the pager, so a tab click and its page stay in
	 * step.
	 */
	int currentTab = 0;
	boolean hasLoaded = false;

	private HeaderView headerView;
	private RecyclerView schemeHeadView;
	private PrescriptionSchemeAdapter2 schemeHeadAdapter;

	protected String tag = PrescriptionPlanSchemeActivity.class.getSimpleName();
	private DecimalFormat decimalFormat = new DecimalFormat("0.0");

	private CourseContract planService;
	private PracticeLogContract courseDataService;
	private PracticeContract downloader;

	private DebouncedClickListener clickListener;

	/**
	 * Scheme groups keyed by name; the grouping in handleMessage puts every scheme under one key,
	 * so it holds at most one group there.
	 */
	private HashMap<String, List<PrescriptionSchemeInfo>> schemeInfoMap = new HashMap<>();

	private boolean showNextButton = false; // 是否显示进入课程按钮

	private String title = "";

	/**
	 * Checked in handleDownloadInfo before any download starts.
	 */
	final String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };

	@Override
	protected void initPresenter() {
		// Services are resolved here, before initData uses planService.
		planService = getService(CourseContract.class);
		courseDataService = (PracticeLogContract) super.getService(PracticeLogContract.class);
		downloader = (PracticeContract) super.getService(PracticeContract.class);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_prescription_plan_detail;
	}

	@Override
	protected void initViews() {
		Intent intent = getIntent();
		// An absent extra gives 0, and any value other than -1000 is then replaced by the stored
		// id, so only an explicit -1000 in the intent is kept.
		prescriptionId = intent.getIntExtra("store_plan_uprecriptionid", 0);
		if(prescriptionId != -1000){
			prescriptionId = StorageManager.getInstance().getStorage().getInt("store_plan_uprecriptionid");
		}
		arrangeId = StorageManager.getInstance().getStorage().getInt("store_plan_uprecriptionarrangeid");
		title = StorageManager.getInstance().getStorage().getString("intent_uprescriptionschedule_name");

		// May be null; startPrescriptionPlay then returns without starting play.
		planInfo = (PrescriptionPlanInfo) StorageManager.getInstance().getStorage().get("store_plan_uprecription");

		courseId = getIntent().getIntExtra("id", -1);
		state = getIntent().getIntExtra("state", 0);
		// Writes the schedule name back to storage, preferring the plan title and falling back to
		// the stored name.
		if (planInfo != null && !StringUtils.isEmpty(planInfo.getTitle())) {
			StorageManager.getInstance().getStorage().put("intent_uprescriptionschedule_name", planInfo.getTitle());
		} else {
			StorageManager.getInstance().getStorage().put("intent_uprescriptionschedule_name", title);
		}
		showNextButton = intent.getBooleanExtra("intent_prescription_next_button", false);

		headerView = (HeaderView) findViewById(R.id.header_view);
		headerView.backImage.setImageResource(R.mipmap.back);
		schemeHeadView = (RecyclerView) findViewById(R.id.rv_scheme_head);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		schemeHeadView.setLayoutManager(manager);
		schemeHeadView.setHasFixedSize(true);

		viewPager = (CustomViewPage) findViewById(R.id.prescription_scheme_viewpager);
		viewPager.setScanScroll(false);
	}

	@Override
	protected void initData() {
		// Registration lets doDownLoadResource receive bus events; onDestroy unregisters.
		BusHolder.getBus().register(this);
		headerView.titleView.setText(title);
		if(prescriptionId == -1000){
			// The stored list is sent to this activity's own handler after 1200 ms and processed
			// in the 130001050 branch.
			List<PrescriptionSchemeInfo> planInfos = (List<PrescriptionSchemeInfo>) StorageManager.getInstance().getStorage().get("intent_plan_prescriptioninfo");
			Message m = new Message();
			m.what = 130001050;
			m.obj = planInfos;
			getHandler().sendMessageDelayed(m, 1200L);
		}else{
			planService.loadPlanSchemes(prescriptionId, courseId);
		}

	}

	@Subscribe
	public void doDownLoadResource(MessageEvent event) {
		if (event.getType() == 887) {
			if(state > 0){
				requestExercise();
			}else{
				showTextToast("还不能练习这节课程哦",
						Toast.LENGTH_SHORT, null);
			}
		}
	}

	@Override
	protected void initListeners() {
		clickListener = new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.backLayout:
					// Pauses any queued download before leaving, as onBackPressed also does.
					PrescriptionPlanSchemeActivity.this.downloader.pauseDownload();
					finish();
					break;
				case R.id.title_item_layout:
					PrescriptionSchemeTabInfo tabInfo = (PrescriptionSchemeTabInfo) v.getTag();
					if (tabInfo == null) {
						return;
					}
					// Clicking the tab that is already selected does nothing.
					if (schemeHeadAdapter.getSelectedPosition() == tabInfo.getPostion()) {
						return;
					}

					schemeHeadAdapter.setSelectedPosition(tabInfo.getPostion());
					schemeHeadAdapter.notifyDataSetChanged();

					currentTab = tabInfo.getPostion();
					selectPage(currentTab);

					// Relies on fragments having been built by showSchemePages, with one
					// page per group.
					fragments.get(currentTab).setSchemes(tabInfo.getPrescriptionSchemeInfos());

					break;
				case R.id.go_practice_ll:
					requestExercise();
					break;
				default:
					break;
				}
			}
		};
		schemeHeadAdapter = new PrescriptionSchemeAdapter2(this, clickListener);
		schemeHeadView.setAdapter(schemeHeadAdapter);
		headerView.backLayout.setOnClickListener(clickListener);
	}

	/**
	 * Set on every page fragment; it ignores all results.
	 */
	private BasicFragment.ResultListener fragmentCallback = new BasicFragment.ResultListener() {
		@Override
		public void onResult(int command, Object object) {
		}
	};

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Every message first closes any progress dialog, so branches that continue the flow can
		// open a new one.
		dismissProgress();
		switch (msg.what) {
		case 50001018:
		case 50001032:
			showResToast(R.string.practice_plan_fail, 0, null);
			break;
		case 50001022:
		case 50001100:
			showTextToast(getFormattedString(R.string.getting_exercise_fail, true), 0, null);
			gettingExercise = false;
			break;
		case 50001037: {
			if (msg.obj == null) {
				return;
			}
			long completed = (long) msg.obj;
			// Example: 2,621,440 completed bytes of a 10,485,760 byte download gives 25.0, passed
			// on as 25.
			float progress = completed * 100.0f / downloadSize;

			// Progress goes to the page currently shown.
			fragments.get(viewPager.getCurrentItem()).updateProgress((int) progress);

			break;
		}
		case 50001038: {
			// After completion the bar is set to 100, the flag cleared, and the practice data
			// requested.
			fragments.get(viewPager.getCurrentItem()).updateProgress(100);
			downloadStarted = false;
			requestCourseDownload();
			break;
		}
		case 50001039: {
			showResToast(R.string.download_fail, 0, null);
			downloadStarted = false;
			gettingExercise = false;
			break;
		}
		case 50001044:
		case 50001047: {
			showTextToast(getFormattedString(R.string.getting_exercise_network_fail, true), 0, null);
			gettingExercise = false;
			break;
		}
		case 50001054:
		case 50001055:
			showResToast(R.string.network_error_tip, 0, null);
			break;
		case 50001069:
		{
			if (msg.obj == null) {
				return;
			}
			PrescriptionRecordRegBody body = (PrescriptionRecordRegBody) msg.obj;
			// Records the uploaded evaluation by the course id and schedule id carried in the
			// body.
			courseDataService.markEvaluationUploaded(body.getUcourseid(), body.getScheduleid());
			break;
		}
		case 50001070:
		case 50001071:
		{
			if (msg.obj == null) {
				return;
			}
			PrescriptionRecordRegBody body = (PrescriptionRecordRegBody) msg.obj;
			if (body == null)
				return;
			break;
		}
		case 50001084:
		case 50001086:
		case 50001088: {
			// Replaces server media lists with local ones before play starts.
			mergeLocalCourseData();
			break;
		}
		case 50001085:
		case 50001087:
		case 50001089:
			showTextToast("课程媒体库不正确，无法进入播放", Toast.LENGTH_LONG, null);
			break;
		case 50001090:
		case 50001092:
			break;
		case 50001091:
		case 130001051:
			break;
		case 50001096: {
			if (msg.obj != null) {
				// Cached so a later retry skips the download lookup.
				downloadInfo = (NewCourseDownloadInfo) msg.obj;
				handleDownloadInfo(downloadInfo);
			} else {
				showResToast(R.string.practice_get_download_fail, 0, null);
			}
			break;
		}
		case 50001097: {
			showResToast(R.string.practice_get_download_fail, 0, null);
			gettingExercise = false;
			break;
		}
		case 50001099: {
			if (msg.obj == null) {
				showTextToast(getFormattedString(R.string.getting_exercise_msg, true), 0, null);
				gettingExercise = false;
				return;
			}
			// Kept in a field because mergeLocalCourseData reads it after a later message.
			prescriptionCoursesResult = (PrescriptionCoursesResult) msg.obj;
			exercisePrescriptionResult = prescriptionCoursesResult.getExercisePrescription();
			startPrescriptionPlay(prescriptionCoursesResult);
			gettingExercise = false;
			break;
		}
		case 130001050:{
            if(msg.obj == null){
                return;
            }
           List<PrescriptionSchemeInfo> planInfos = (List<PrescriptionSchemeInfo>)msg.obj;
			// A null or empty list skips grouping and leaves the map as it was; the adapter and
			// pages are still rebuilt from it.
			if(planInfos != null && planInfos.size() > 0){
				// The full list is also saved to storage under store_scheme_info before grouping.
				StorageManager.getInstance().getStorage().put("store_scheme_info", planInfos);
				// Cleared first so a second delivery does not append to the old group.
				schemeInfoMap.clear();
				for(int i = 0;i<planInfos.size();i++){
					PrescriptionSchemeInfo scheme = planInfos.get(i);
					String groupName = "class";
					List<PrescriptionSchemeInfo> groupSchemes = schemeInfoMap.get(groupName);
					if (groupSchemes == null) {
						groupSchemes = new ArrayList<>();
						groupSchemes.add(scheme);
						schemeInfoMap.put(groupName, groupSchemes);
					} else {
						groupSchemes.add(scheme);
					}
				}
			}
			schemeHeadAdapter.setSchemeGroups(schemeInfoMap);
            showSchemePages();

			break;
		}
		default:
			break;
		}

	}

	/**
	 * Reads the locally stored action and voice data for the current exercise's schedule id. If
	 * both lists are empty it warns and plays with the server data unchanged. Otherwise it copies
	 * each action into a DemoActionInfo, collects its levels, swaps these into the exercise's
	 * lists, and empties the warm-up and relax action lists. Play starts in both cases.
	 */
	private void mergeLocalCourseData() {
		// 取得本地的课程资源信息
		ActionAndVoiceDownload download = courseDataService.getActionDownload(prescriptionCoursesResult.getExercisePrescription().getScheduleid());
		List<ActionInfo> actionInfos = download.getActionInfos();
		List voiceLibraryInfos = new ArrayList<>();
		voiceLibraryInfos.addAll(download.getVoiceLibraryInfos());
		if ((actionInfos == null || actionInfos.size() == 0) && (voiceLibraryInfos == null || voiceLibraryInfos.size() == 0)) {
			showTextToast("本地课程媒体库数据不完整，使用旧数据播放", Toast.LENGTH_LONG, null);
		} else {
			List actionInfoList = new ArrayList<>();
			List actionLevelList = new ArrayList<>();
			if (actionInfos != null && actionInfos.size() > 0) {
				for (ActionInfo aInfo : actionInfos) {
					// Null entries are skipped, so the built lists hold only real actions.
					if (aInfo == null) {
						continue;
					}
					DemoActionInfo actionInfo = new DemoActionInfo();
					actionInfo.setActionid(aInfo.getActionid());
					actionInfo.setTitle(aInfo.getTitle());
					actionInfo.setCoverImage(aInfo.getCoverImage());
					actionInfo.setIntro(aInfo.getIntro());
					actionInfo.setDemoVideoPath(aInfo.getDemoVideoPath());
					actionInfoList.add(actionInfo);
					actionLevelList.addAll(aInfo.getActionLevelInfos());
				}
			}

			// 将本地的课程资源信息合并到练习结果中
			NewPracticeResult result = prescriptionCoursesResult.getExercisePrescription();
			if (result != null) {
				// Clearing before adding leaves the exercise with the local data only, not a mix.
				result.getActionInfos().clear();
				result.getActionLevels().clear();
				result.getVoiceLibrarys().clear();
				result.getActionInfos().addAll(actionInfoList);
				result.getActionLevels().addAll(actionLevelList);
				result.getVoiceLibrarys().addAll(voiceLibraryInfos);
			}
			// Warm-up and relax entries keep their other data, but lose their action and level
			// lists.
			List<NewPracticeResult> relaxList = prescriptionCoursesResult.getScheduleInfoRelaxinfos();
			List<NewPracticeResult> warmUpList = prescriptionCoursesResult.getScheduleInfoWarmupinfos();
			if (relaxList != null && relaxList.size() > 0) {
				for (NewPracticeResult rResult : relaxList) {
					rResult.getActionInfos().clear();
					rResult.getActionLevels().clear();
				}
			}
			if (warmUpList != null && warmUpList.size() > 0) {
				for (NewPracticeResult wResult : warmUpList) {
					wResult.getActionInfos().clear();
					wResult.getActionLevels().clear();
				}
			}

		}

		startPrescriptionPlay(prescriptionCoursesResult);
	}

	private void refreshPlan() {
		requestDownload();
	}

	/**
	 * Shows a progress dialog, then either asks the downloader for the plan's download description
	 * (answered through the handler) or reuses the cached one.
	 */
	private void requestDownload() {
		showDefaultProgress();
		if (downloadInfo == null) {
			downloader.loadPlanActionDownload(prescriptionId, courseId, 2);
		} else {
			handleDownloadInfo(downloadInfo);
		}
	}

	/**
	 * schemeId comes from showSchemePages, so the scheme pages must have been built before this
	 * call.
	 */
	private void requestCourseDownload() {

		gettingExercise = true;
		showProgressMessage(50001077);
		courseDataService.loadPlanPractice(courseId, schemeId, 2);

	}

	/**
	 * A permission failure ends the request and clears the flag. startDownload must run before
	 * getDownloadSize, which reports what still needs fetching. A size of zero skips the dialog
	 * and goes straight to loading practice data. A positive size needs enough free storage before
	 * the dialog opens.
	 */
	private void handleDownloadInfo(NewCourseDownloadInfo info) {
		if (!super.checkPermissions(permissions, false)) {
			dismissProgress();
			gettingExercise = false;
			return;
		}
		showProgressMessage(50001076);
		downloader.startDownload(info);
		downloadSize = downloader.getDownloadSize();
		// Example: a 100 MB download opens the dialog only when at least 150 MB is free; with
		// less, a no-space toast ends the request.
		if (downloadSize > 0L) {
			dismissProgress();
			// 需要在下载大小之外再保留 50MB 的空间
			if (CommonUtils.getAvailableStorage() >= downloader.getDownloadSize() + 52428800L) {
				showDownloadDialog(downloadSize);
				return;
			}
			super.showResToast(R.string.download_no_space, 0, null);
			gettingExercise = false;
			return;
		}
		requestCourseDownload();
	}

	/**
	 * Loads the string and replaces each "#" with the practice name or the healthcare name.
	 */
	private String getFormattedString(int resId, boolean isPractice) {
		String text = getResources().getString(resId);
		if (text == null) {
			return "";
		}
		String replacement;
		if (isPractice) {
			replacement = getResources().getString(R.string.practice_name);
		} else {
			replacement = getResources().getString(R.string.healthcare_name);
		}
		return new String(text.replaceAll("#", replacement));
	}

	private void showDownloadDialog(long size) {
		if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
			showResToast(R.string.network_unavailable, 0, null);
			gettingExercise = false;
			return;
		}
		// Example: 51,200 bytes is 50 KB and 0.049 MB, below 0.1, so "50KB"; 3,145,728 bytes gives
		// "3MB". The "0.#" pattern keeps at most one decimal.
		DecimalFormat sizeFormat = new DecimalFormat("0.#");
		double sizeKb = size * 1.0d / 1024;
		double sizeMb = sizeKb / 1024;
		String dxSizestr;
		if (sizeMb < 0.1d) {
			dxSizestr = sizeFormat.format(sizeKb) + "KB";
		} else {
			dxSizestr = sizeFormat.format(sizeMb) + "MB";
		}
		String message;
		// On a mobile connection the size sits between a prefix with the practice name filled in
		// and a suffix; on Wi-Fi it is appended to the Wi-Fi message.
		if (!CommonUtils.isWifiConnected(getApplicationContext())) {
			message = getFormattedString(R.string.download_dialog_message_mobile, true) +
					dxSizestr + getResources().getString(R.string.download_dialog_message_mobile_end);
		} else {
			message = getResources().getString(R.string.download_dialog_message_wifi) + dxSizestr;
		}

		CustomDialog.Builder builder = new CustomDialog.Builder(PrescriptionPlanSchemeActivity.this);
		builder.setCancelable(true);
		builder.setTitle(R.string.download_hint);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.download_dialog_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Ignores repeated taps while a download already runs.
				if (downloadStarted) {
					return;
				} else {
					downloadStarted = true;
				}

				downloader.startQueuedDownload();
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(R.string.download_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling posts "cancel" on the bus, ends the request and pauses the download.
				BusHolder.getBus().post("cancel");
				gettingExercise = false;
				downloader.pauseDownload();
				dialog.dismiss();
			}
		});

		Dialog dialog = builder.build();
		// The dialog cannot be dismissed outside its buttons, so one of the two handlers above
		// always runs.
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * Sends the same intent to either the video or the audio player screen; this activity finishes
	 * after either choice.
	 */
	private void showPlayModeDialog(final Intent intent) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(R.string.video_hint);
		builder.setMessage(R.string.play_mode_dialog_title);
		builder.setPositiveButton(R.string.play_mode_dialog_bt_video, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				intent.setClass(PrescriptionPlanSchemeActivity.this, PrescriptionPlanBindVideoAudioShowActivity.class);
				PrescriptionPlanSchemeActivity.this.startActivity(intent);
				dialog.dismiss();
				PrescriptionPlanSchemeActivity.this.finish();
			}
		});
		builder.setNegativeButton(R.string.play_mode_dialog_bt_audio, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				intent.setClass(PrescriptionPlanSchemeActivity.this, PrescriptionPlanAudioShowActivity.class);
				PrescriptionPlanSchemeActivity.this.startActivity(intent);
				dialog.dismiss();
				PrescriptionPlanSchemeActivity.this.finish();
			}
		});
		builder.build().show();
	}

	/**
	 * Needs planInfo and the planDetail built by requestExercise. It rejects results lacking
	 * schedule modules or voice libraries. The large lists travel through shared storage under
	 * fixed keys, while the intent carries only the plan detail parcel and the plan id.
	 */
	private void startPrescriptionPlay(PrescriptionCoursesResult prescriptionResult) {

		if (planInfo == null) {
			return;
		}
		NewPracticeResult result = prescriptionResult.getExercisePrescription();
		if (result == null || result.getScheduleModules() == null
				|| result.getScheduleModules().size() == 0
				|| result.getVoiceLibrarys() == null
				|| result.getVoiceLibrarys().size() == 0) {
			showResToast(R.string.exercise_exception, Toast.LENGTH_LONG, null);
			AppLog.warn(tag, "服务器未匹配到动作视频");
			return;
		}

		// The cover image is chosen from the plan's movement type.
		planDetail.setCourseContentCoverImage(CommonUtils.getPrescriptionBackground(planInfo.getMovementType(), "p"));
		if (planInfo != null && !StringUtils.isEmpty(planInfo.getTitle())) {
			planDetail.setTitle(planInfo.getTitle());
		} else {
			planDetail.setTitle(title);
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("intent_practice_plan_detail", planDetail);
		StorageManager.getInstance().getStorage().put("intent_practice_result", null);
		StorageManager.getInstance().getStorage().put("intent_practice_result", result);
		StorageManager.getInstance().getStorage().put("intent_prescription_warmup", null);
		StorageManager.getInstance().getStorage().put("intent_prescription_warmup", prescriptionResult.getScheduleInfoWarmupinfos());
		StorageManager.getInstance().getStorage().put("intent_prescription_relax", null);
		StorageManager.getInstance().getStorage().put("intent_prescription_relax", prescriptionResult.getScheduleInfoRelaxinfos());
		StorageManager.getInstance().getStorage().put("intent_prescription_heartrate_rules", null);
		StorageManager.getInstance().getStorage().put("intent_prescription_heartrate_rules", prescriptionResult.getPrescriptionMovementInfos());
		StorageManager.getInstance().getStorage().put("sports_classification_infos", null);
		StorageManager.getInstance().getStorage().put("sports_classification_infos", prescriptionResult.getSportsClassificationInfos());

		intent.putExtra("intent_uprescriptionid", planInfo.getId());
		intent.putExtras(bundle);
		showPlayModeDialog(intent);
	}

	/**
	 * Scrolls the pager to the page with animation.
	 */
	private void selectPage(int position) {
		viewPager.setCurrentItem(position, true);
	}

	/**
	 * 为每个方案分组创建一页并显示当前分组的方案
	 */
	private void showSchemePages() {
		// More than 10 groups builds no pages and leaves the previous fragments in place.
		if (schemeInfoMap.size() > 10) {
			return;
		} else {
			int size = schemeInfoMap.size();
			fragments = new ArrayList<PrescriptionPlanSchemeFragment>();
			for (int i = 0; i < size; i++) {
				// Every page gets the same title and state.
				PrescriptionPlanSchemeFragment fragment = new PrescriptionPlanSchemeFragment(title, state);
				fragment.setListener(fragmentCallback);
				fragments.add(fragment);
			}
			SchemePagerAdapter adapter = new SchemePagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(adapter);

			if (currentTab < 0) {
				currentTab = 0;
			}

			selectPage(currentTab);
			// Only the current page receives the sorted schemes; the others stay empty until their
			// tab is clicked.
			List<PrescriptionSchemeInfo> schemes = schemeHeadAdapter.getSortedSchemes();

			if(schemes == null){
				return;
			}

			if(schemes.size() == 0){
				return;
			}

			// Index 0 holds the warm-up header the sort inserts, so the first scheme is read at
			// index 1; a list of one entry is read at index 0.
			schemeId = schemes.get(schemes.size() > 1 ? 1 : 0).getSchemeid();
			arrangeId = schemes.get(schemes.size() > 1 ? 1 : 0).getUprescriptionscheduleid();

			fragments.get(currentTab).setSchemes(schemes);
		}

	}

	/**
	 * Refuses while a download runs or a request is pending. Otherwise it marks the request, shows
	 * progress and starts a new plan detail before going to the download step.
	 */
	private void requestExercise() {
		if (downloadStarted) {
			showResToast(R.string.downloading_msg, 0, null);
		} else if (gettingExercise) {
			showTextToast(getFormattedString(R.string.getting_exercise_msg, true),
					Toast.LENGTH_SHORT, null);
		} else {
			gettingExercise = true;
			showProgressDialog(50001075);
			planDetail = new NewPracticePlanDetail();
			refreshPlan();
		}
	}

	/**
	 * Pages come straight from the fragments list, so showSchemePages installs a new adapter each
	 * time it replaces that list.
	 */
	class SchemePagerAdapter extends FragmentPagerAdapter {

		public SchemePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}
	}

	@Override
	public void onBackPressed() {
		// The download is paused after the default back handling has run.
		super.onBackPressed();
		PrescriptionPlanSchemeActivity.this.downloader.pauseDownload();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the stored scheme list and stage string so a later launch does not read them.
		BusHolder.getBus().unregister(this); // 取消注册
		StorageManager.getInstance().getStorage().put("intent_plan_prescriptioninfo", null);
		StorageManager.getInstance().getStorage().put("PlanStageStr", null);
	}

}
