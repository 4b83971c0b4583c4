package com.obnoro.kangxi.business.ui.courses.plan;

import android.animation.AnimatorSet;
import android.app.Service;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesData;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.DemoActionInfo;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CourseContentFragment;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CurrentActionFragment;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.business.utils.UriPathUtils;
import com.obnoro.kangxi.business.utils.VoicePrompts;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class PrescriptionPlanVideoAudioBaseActivity extends BasicFragmentActivity {

	private static final String TAG = PrescriptionPlanVideoAudioBaseActivity.class.getSimpleName();

	private ScheduleModulesControl practiceController;
	private AnimatorSet animatorSet;
	private int screenWidth;
	private int screenHeight;
	private boolean stateFlag;
	private boolean isInRest = false;
	private boolean isInHead = true;

	private IjkVideoView mainVideoView;
	private IjkVideoView secondVideoView;
	private ImageView coverImage;
	private LinearLayout controlLayout;
	private ImageView completeImage;
	private ImageView backImage;

	private LinearLayout evaluationHeader;

	private RecyclerView actionList;

	private CustomViewPage viewPager;

	private View actionInfoView;
	private View courseContentView;
	private List<Fragment> fragments;

	private CurrentActionFragment currentActionFragment;
	private CourseContentFragment courseContentFragment;
	protected RelativeLayout actionPanel;
	private RelativeLayout actionPanel;
	private ImageView bottomImage;
	private LinearLayout bottomLayout;
	private LinearLayout bottomBarLayout;
	/** 当前Activity是否全屏，true:全屏,false:未全屏 */
	private boolean isFullScreen;
	private long borgCountdown;
	private LinearLayout countdownLayout;
	private ImageView countdownIcon;
	private TextView countdownText;
	Button crashButton;
	private NewPracticeResult practiceResult;


	/**
	 * Activity头部布局.
	 */
	private RelativeLayout headerLayout;
	private RelativeLayout actionInfoLayout;

	/**
	 * Tab选项文本显示集合.
	 */
	private TextView[] tabTextViews = new TextView[2];
	/**
	 * Tab选项图片显示集合.
	 */
	private ImageView[] tabImageViews = new ImageView[2];

	/** 是否已处理过上次上课的进度恢复 */
	private boolean hasRestored;

	private boolean infoPanelVisible;

	private BasicFragment.FragmentListener fragmentListener;

	DebouncedClickListener basicHelper;

	private HashMap<Integer, DemoActionInfo> demoActionMap;
	private LinearLayout layoutTop;//播放视频控制区域
	/** 视频动作名称和动作要点区域 */
	private RelativeLayout titleLayout;
	private TextView titleText;
	private ImageView operationImage;
	private TextView operationText;
	private LinearLayout bottomLayout2;
	private LinearLayout contentLayout;
	/** Borg控制区域 */
	private LinearLayout borgLayout;
	/** Borg单选按钮 */
	private RadioGroup borgRadioGroup;
	private TextView borgHintText;
	private Button nextButton;
	/** 组间、动作间休息区域 */
	private LinearLayout actionLayout;
	private TextView countdownView;
	/** 动作组视频区的信息显示区 */
	private LinearLayout groupInfoLayout;
	private TextView countText;
	int continueFromAction;
	private boolean dialogDismissed = false;

	/**
	 * The method is synchronized so a change made from another thread is seen consistently.
	 */
	public synchronized void setFullScreen(boolean fullScreen) {
		this.isFullScreen = fullScreen;

	}

	private ImageView exitIcon;


	/**
	 * 初始化界面显示.
	 */
	@Override
	protected void initViews() {
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Service.TELEPHONY_SERVICE);
		telephonyManager.listen(new CallStateListener(), android.telephony.PhoneStateListener.LISTEN_CALL_STATE);

		// The screen is kept on only while practicing, so a session is not interrupted by screen
		// timeout.
		if(showTokenKickedDialog()){
			PrescriptionPlanVideoAudioBaseActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		actionInfoView = findViewById(R.id.current_action_layout);
		courseContentView = findViewById(R.id.course_content_layout);
		headerLayout = (RelativeLayout) findViewById(R.id.videoaudio_title_head);
		actionInfoLayout = (RelativeLayout) findViewById(com.obnoro.kangxi.R.id.action_info_layout);
		tabTextViews[0] = (TextView) findViewById(R.id.current_action_text);
		tabTextViews[1] = (TextView) findViewById(R.id.course_content_text);
		tabImageViews[0] = (ImageView) findViewById(R.id.iv_current_action);
		tabImageViews[1] = (ImageView) findViewById(R.id.iv_course_content);
		crashButton = (Button) findViewById(R.id.bt_crash);
		// The alpha of 150 out of 255 leaves the button background partly transparent.
		crashButton.getBackground().setAlpha(150);
		crashButton.setVisibility(View.GONE);
		crashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调试用：故意触发崩溃
				int i = 1/0;
			}
		});
		actionPanel = (RelativeLayout) findViewById(R.id.practice_buttom_toggle_rl);
		bottomImage = (ImageView) findViewById(R.id.practice_buttom_toggle_iv);
		mainVideoView = (IjkVideoView) findViewById(R.id.video_view);
		exitIcon = (ImageView) findViewById(R.id.iv_head_back);
		layoutTop = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.practice_video_layout);
		titleLayout = (RelativeLayout) findViewById(com.obnoro.kangxi.R.id.action_info_layout);
		titleText = (TextView) findViewById(com.obnoro.kangxi.R.id.action_main_point_tv);
		titleText.setMovementMethod(new ScrollingMovementMethod());
		operationImage = (ImageView) findViewById(com.obnoro.kangxi.R.id.video_operation_iv);
		operationText = (TextView) findViewById(com.obnoro.kangxi.R.id.video_operation_tv);
		bottomLayout2 = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.video_pause_and_play_layout);
		contentLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.video_singl_next_for_debug_layout);
		borgLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.action_borg_layout);
		borgRadioGroup = (RadioGroup) findViewById(com.obnoro.kangxi.R.id.borg_radio_group);
		borgHintText = (TextView) findViewById(com.obnoro.kangxi.R.id.practice_borg_hint_tv);
		nextButton = (Button) findViewById(com.obnoro.kangxi.R.id.go_on_action_button);
		actionLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.action_rest_layout);
		countdownView = (TextView) findViewById(com.obnoro.kangxi.R.id.action_rest_time_tv);
		groupInfoLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.action_group_info_layout);
		countText = (TextView) findViewById(com.obnoro.kangxi.R.id.action_group_time_countdown_tv);
		coverImage = (ImageView) findViewById(com.obnoro.kangxi.R.id.video_iv);
		controlLayout = (LinearLayout) findViewById(com.obnoro.kangxi.R.id.evaluation_layout);
		completeImage = (ImageView) findViewById(R.id.practice_complete_img);
		backImage = (ImageView) findViewById(R.id.practice_back_img);
		evaluationHeader = (LinearLayout) findViewById(R.id.evaluation_recycler_header);
		actionList = (RecyclerView) findViewById(R.id.evaluation_recycler_view);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		// The title panel starts one full screen height down, which places it below the visible
		// area until it is moved into view.
		titleLayout.setY(screenHeight);
		countdownLayout = (LinearLayout) findViewById(R.id.video_next_layout);
		countdownIcon = (ImageView) findViewById(R.id.video_next_iv);
		countdownText = (TextView) findViewById(R.id.video_next_tv);
		bottomBarLayout = (LinearLayout) findViewById(R.id.head_left_layout);
		bottomLayout = (LinearLayout) findViewById(R.id.head_right_layout);
		// These views are made focusable so key navigation can reach them. The next-focus ids
		// below then define where directional keys move from each one.
		CommonUtils.requestFocusIfNeeded(actionPanel);
		CommonUtils.requestFocusIfNeeded(countdownLayout);
		CommonUtils.requestFocusIfNeeded(bottomLayout2);
		CommonUtils.requestFocusIfNeeded(contentLayout);
		CommonUtils.requestFocusIfNeeded(titleLayout);
		titleLayout.setNextFocusUpId(R.id.iv_fullscreen);
		titleLayout.setNextFocusLeftId(com.obnoro.kangxi.R.id.video_pause_and_play_layout);
		titleLayout.setNextFocusRightId(R.id.iv_fullscreen);
		titleLayout.setNextFocusDownId(com.obnoro.kangxi.R.id.action_info_layout);
		// Every direction from the action panel leads to the fullscreen control.
		actionPanel.setNextFocusUpId(R.id.iv_fullscreen);
		actionPanel.setNextFocusDownId(R.id.iv_fullscreen);
		actionPanel.setNextFocusRightId(R.id.iv_fullscreen);
		actionPanel.setNextFocusLeftId(R.id.iv_fullscreen);
		contentLayout.setNextFocusRightId(com.obnoro.kangxi.R.id.action_info_layout);
		bottomLayout2.setNextFocusLeftId(com.obnoro.kangxi.R.id.action_info_layout);
		// This is a one-shot listener. It takes focus after the first layout pass, when the panel
		// has a size, and then removes itself so later layouts do not keep pulling focus back.
		actionPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				actionPanel.requestFocus();
				actionPanel.setFocusableInTouchMode(true);
				actionPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		viewPager = (CustomViewPage) findViewById(R.id.practice_viewpager);
		// Swiping between the two pages is enabled for this pager.
		viewPager.setScanScroll(true);

		// Index 0 holds the current action page and index 1 the course content page. The tab
		// arrays use the same order, so both lists must change together.
		fragments = new ArrayList<Fragment>();

		currentActionFragment = new CurrentActionFragment();
		currentActionFragment.setListener(new CurrentActionFragment.PlaybackListener() {
			@Override
			public void onFragmentReady() {
                refreshCurrentAction();
			}

			@Override
			public void attachVideo(IjkVideoView videoView) {
				// A null view leaves the previously found main video view in place.
				if (videoView != null) {
					mainVideoView = videoView;
				}
				// Progress is restored only while practicing and only once per activity. The
				// hasRestored flag is what stops a later attachVideo call from restoring a second
				// time.
				if(showTokenKickedDialog()&&!hasRestored){
					//断点续练
					//1获取本地存储
					PrescriptionPracticeCoursesData data = (PrescriptionPracticeCoursesData) StorageManager.getInstance().getStorage(PrescriptionPlanVideoAudioBaseActivity.this).read("prescription_crash_courses_"+ CommonUtils.getCurrentUser().getId()+"_"+ practiceResult.getUcourseid()+"_"+ practiceResult.getScheduleid());
					//2上次崩溃的数据和本次课程的数据是否是同一个
					if (data != null && practiceResult != null && data.getUcoursesid() == practiceResult.getUcourseid() && data.getScheduleid() == practiceResult.getScheduleid()) {
						Log.e("AAAAAff","----------------------------1111");
						// The order matters. The UI is built first, then the preview is prepared,
						// then saved progress is applied, and only then does playback resume.
						// Resuming before the restore would play from the start.
						initUi();
						prepareVideoPreview();
						restoreProgress();
						resumeRestoredPractice();

					} else {
						Log.e("AAAAAff","----------------------------2222");
						// 没有上课数据
						initPlayback();
					}
				}
			}

			@Override
			public void onLandscape() {
				((dialogDismissed)?actionInfoLayout:actionPanel).setVisibility(View.GONE);
				headerLayout.setVisibility(View.GONE);
				infoPanelVisible = true;
			}

			@Override
			public void attachAdditionVideo(IjkVideoView videoView) {
				// Only the first additional video view is kept; later calls are ignored.
				if (secondVideoView == null) {
					secondVideoView = videoView;
				}
			}

			@Override
			public void onPortrait() {
				((dialogDismissed)?actionInfoLayout:actionPanel).setVisibility(View.VISIBLE);
				headerLayout.setVisibility(View.VISIBLE);
				infoPanelVisible = false;
			}

			@Override
			public void onRestFinished() {
				resetCourseState();
			}

			@Override
			public void onCountdownWarning() {
				// 播放声音
				playWarningSound(VoicePrompts.getRest10SecVoice(), new PlayerCallback() {
					@Override
					public void onCompletion2(MediaPlayer player) {
					}
				});
			}

			@Override
			public void onCountdownFinal() {
				playWarningSound(VoicePrompts.getRestEnd(), new PlayerCallback() {
					@Override
					public void onCompletion2(MediaPlayer player) {
					}
				});
			}

			@Override
			public void onActionShown() {
				playWarningSound(VoicePrompts.getRestStart(), new PlayerCallback() {
					@Override
					public void onCompletion2(MediaPlayer player) {
					}
				});
			}
		});
		// The fragment is told whether this is a practice session before it is added to the pager.
		currentActionFragment.setPracticing(showTokenKickedDialog());
		currentActionFragment.setFragmentListener(fragmentListener);
		fragments.add(currentActionFragment);

		courseContentFragment = new CourseContentFragment();
		courseContentFragment.setFragmentListener(fragmentListener);
		fragments.add(courseContentFragment);

		// The adapter is set before showPage(0), so page 0 exists when it is selected.
		viewPager.setAdapter(new PlanPagerAdapter(getSupportFragmentManager()));
		showPage(0);
	}


	/**
	 * Positions map directly to indexes in the fragments list, so the page count always equals the
	 * list size.
	 */
	class PlanPagerAdapter extends FragmentPagerAdapter {

		public PlanPagerAdapter(FragmentManager fm) {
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

		/**
		 * The tab indicator is refreshed after every pager transaction, which keeps it in step
		 * with swipes as well as programmatic page changes.
		 */
		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);

			updatePageIndicator();
		}
	}


	/**
	 * Single-method callback run when a step has finished.
	 */
	interface CompletionCallback {

		void onComplete();

	}


	/**
	 * 获取示范视频的本地路径.
	 */
	public String getDemoVideoPath4(int wmd_id) {
		String videoName = "";
		if (practiceController.isInHead()||practiceController.isInFoot()){
			if (practiceResult == null) {
				return "";
			}
			videoName = practiceResult.getDemoVideoPath(wmd_id);
		}else {
			if (demoActionMap == null||demoActionMap.get(wmd_id)==null) {
				return "";
			}
			videoName = demoActionMap.get(wmd_id).getDemoVideoPath();
		}

		if(videoName==null){
			return "";
		}
		// The stored file name is made path-safe and appended to the app video directory. For
		// example, a directory "/data/videos/" with name "a.mp4" gives "/data/videos/a.mp4".
		return StoragePathUtils.getVideoDir(PrescriptionPlanVideoAudioBaseActivity.this) + UriPathUtils.toSafePath(videoName);
	}


	/**
	 * Receives the MediaPlayer once a prompt sound finishes. The empty handlers above mean those
	 * prompts need no follow-up.
	 */
	public interface PlayerCallback {

		public void onCompletion2(MediaPlayer mp);

	}

}
