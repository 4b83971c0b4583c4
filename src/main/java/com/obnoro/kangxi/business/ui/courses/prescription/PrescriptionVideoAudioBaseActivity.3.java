package com.obnoro.kangxi.business.ui.courses.prescription;

import android.animation.AnimatorSet;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesData;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.PracticeLevel;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundPlayList;
import com.obnoro.kangxi.business.model.prescription.MovementInfos.PrescriptionMovementInfo;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.basic.view.MyToast;
import com.obnoro.kangxi.business.ui.courses.base.NewVideoBaseActivity;
import com.obnoro.kangxi.business.ui.courses.base.action.PlaylistBuilder;
import com.obnoro.kangxi.business.ui.courses.base.action.PracticeController;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CourseContentFragment;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CurrentActionFragment;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.business.utils.UriPathUtils;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 基类音视频操作Activity
 * 视频的播放类为{@link IjkVideoView}
 */
public abstract class PrescriptionVideoAudioBaseActivity extends BasicFragmentActivity {

	private static final String TAG;
	private AnimatorSet animatorSet;
	private int actionCount;
	private int actionPosition;
	private NewPracticePlanDetail planDetail;
	private boolean borgPending;
	private boolean videoStarted;
	private boolean voicePlaying;
	private int borgLevel;
	private PracticeLogContract dataStore;
	private int countdownSeconds;
	private IjkVideoView mainVideoView;
	private IjkVideoView secondaryVideoView;
	private boolean isStopped;
	private ImageView coverImage;
	private ImageView overlayImage;
	private LinearLayout controlBar;
	private CustomViewPage viewPager;
	private View contentRight;
	private CurrentActionFragment currentActionFragment;
	private CourseContentFragment courseContentFragment;
	private LinearLayout exitLayout;
	private LinearLayout counterLayout;
	private boolean isMuted;
	private boolean isLocked;
	private boolean isPaused;
	private boolean audioEnabled;
	private boolean isCompleted;
	private boolean finished;
	private LinearLayout bottomActionLayout;
	private ImageView bottomActionIcon;
	private TextView bottomActionText;
	private PracticeController.Listener practiceListener;
	private NewPracticeResult practiceResult;
	private ArrayList<NewPracticeResult> warmupResults;
	private ArrayList<NewPracticeResult> relaxResults;
	private ArrayList<PrescriptionMovementInfo> heartRateRules;
	private Timestamp startTime;
	private PracticeController practiceController;
	private int unprescriptionId;
	private RelativeLayout actionInfoPanel;
	private TextView titleText;
	private ImageView backIcon;
	private TextView countText;
	private LinearLayout borgLayout;
	private RadioGroup borgRadioGroup;
	private TextView borgHintText;
	private Button finishButton;
	private TextView caloriesText;
	private TextView actionText;
	private int lastVideoIndex = -1;
	private int lastActionIndex = -1;
	private int countPosition = -1;
	private int lastPracticeIndex = -1;
	private int currentIndex = -1;
	private int bgmPosition = -1;
	private boolean coverVisible = true;
	private boolean isBusy = false;
	private boolean finishDialogRequested = false;
	private boolean isDismissAllowed = true;
	private final int actionTabIndex;
	private final int contentTabIndex;
	private boolean crashHandled;
	private boolean normalPrescription;
	private boolean isPaused2;
	private PrescriptionPracticeCoursesData coursesData;
	DebouncedClickListener basicHelper;
	private int practiceRound;
	private long lastUpdateTime;
	private long accumulatedMillis;
	private NewVideoBaseActivity.RecordCallback videoCallback;
	int pendingCount;
	private boolean introDone;
	private boolean isPendingStart;

	class ActionPagerAdapter extends FragmentPagerAdapter {

		public ActionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			refreshPageState();
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return (Fragment) fragments.get(position);
		}
	}

	interface ActionCallback {
		void onFinished();
	}

	public interface MediaPlayerListener {
		void onMediaPlayer(MediaPlayer player);
	}

	/**
	 * Runs in two passes when an opening voice applies: the first pass plays the intro sounds and
	 * returns, and the callback sets introDone and calls this method again, so the second pass
	 * skips the intro and sets up the actual action. introDone is cleared again before setup, so
	 * the next call starts from the intro check.
	 */
	private void startSession() {
		Log.e("IIIIIIIII", "=================1111211");
		refreshUi();
		final Timestamp timestamp;
		if (!introDone) {
			Log.e("OOOOOOO", "===============1111111");
			resetFlags();
			prepareVideo();
			prepareAudioState();
			pauseMedia();
			// Only the first matching opening branch runs, because each one returns after starting
			// its sound list. isPaused2 stays true until that sound list reports it has finished.
			if (practiceController.isOpening()) {
				isPaused2 = true;

				Log.e("HHHHHHH",
						"==============================================================================================================isOpening");
				List<String> soundList = new ArrayList<>();
				// The greeting is picked by the hour of the adjusted timestamp. For example, hour
				// 8 plays 0.mp3, hour 10 plays 1.mp3 and hour 17 plays 3.mp3. Any value from 0 to
				// 23 matches exactly one branch.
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
				// The second clip is always appended, so the list holds two entries: the greeting
				// and then the repeat or first-time clip.
				soundList.add(practiceController.isRepeatPractice() ? "insertVoice/8.mp3" : "insertVoice/7.mp3");

				playSoundList(soundList, new ActionCallback() {
					@Override
					public void onFinished() {
						Log.e("KKKKKKKKK", "=============1111");
						introDone = true;
						isPaused2 = false;

						startSession();
					}
				});
				return;
			}
			if (practiceController.isWarmupOpening()) {
				Log.e("HHHHHHH",
						"==============================================================================================================isWarmupOpening");
				isPaused2 = true;
				List<String> soundList = new ArrayList<>();
				soundList.add("insertVoice/10.mp3");

				playSoundList(soundList, new ActionCallback() {
					@Override
					public void onFinished() {
						Log.e("KKKKKKKKK", "=============222222");
						introDone = true;
						isPaused2 = false;

						startSession();
					}
				});
				return;
			}
			if (practiceController.isPracticeOpening()) {
				Log.e("HHHHHHH",
						"==============================================================================================================isPracticeOpening");

				isPaused2 = true;
				List<String> soundList = new ArrayList<>();
				soundList.add("insertVoice/9.mp3");

				playSoundList(soundList, new ActionCallback() {
					@Override
					public void onFinished() {
						Log.e("KKKKKKKKK", "=============33333");
						introDone = true;
						isPaused2 = false;

						startSession();
					}
				});
				return;
			}
			if (practiceController.isRelaxOpening()) {
				Log.e("HHHHHHH",
						"==============================================================================================================isRelaxOpening");
				isPaused2 = true;
				List<String> soundList = new ArrayList<>();
				soundList.add("insertVoice/12.mp3");

				playSoundList(soundList, new ActionCallback() {
					@Override
					public void onFinished() {
						Log.e("KKKKKKKKK", "=============44444");
						introDone = true;
						isPaused2 = false;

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
		introDone = false;
		resetSession();
		refreshCurrentAction();
		Log.e("IIIIIIIII", "=================333333333333");
		// This is posted rather than run directly so the report is sent after the current setup
		// pass has finished. It is skipped entirely when there is no handler.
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
		crashHandled = true;
		// The Borg level is reset to 15 at the start of every action, and startTime marks the
		// beginning of this action.
		borgLevel = 15;
		startTime = new Timestamp(System.currentTimeMillis());
		setFinished(false);
		setExitFlag(false);
		setupMainVideo();
		playBgm();
		Log.e("InitMain", "---------------------------1111");
		// Once the plan is finished, the session either stays on the paused screen with the exit
		// flag set, or goes to finishPractice. It never builds the course view in that case.
		if (practiceController.isPlanFinished()) {
			Log.e("InitMain", "---------------------------22222");
			if (hasValidCourse()) {
				if (practiceController.isPaused()) {
					Log.e("InitMain", "---------------------------33333");
					setExitFlag(true);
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
			finishPractice();
			return;
		}
		Log.e("InitMain", "---------------------------555");
		initCourseView();
		Log.e("InitMain", "---------------------------666");
		// Tick, timer and message scheduling happen only when a handler exists. In the paused
		// branch below, getHandler() is called without a null check when the action is timed.
		if (!practiceController.isPaused()) {
			Log.e("InitMain", "---------------------------77777");
			// The elapsed-time accounting is restarted together with the tick loop, so accumulated
			// time begins at zero for each action.
			accumulatedMillis = 0L;
			lastUpdateTime = resetPlayStartTime();
			if (getHandler() == null) {
				return;
			}
			Log.e("InitMain", "---------------------------bbbbb");
			getHandler().sendEmptyMessageDelayed(50001056,
					practiceController.getTickInterval());
			getHandler().sendEmptyMessage(50001064);
			currentActionFragment.startActionTimer();
			getHandler().sendEmptyMessageDelayed(50001065, 1000L);
			// The round counter is set to 1 only on the first pass of a loop-mode action.
			if ((practiceController.isLoopMode()) && (practiceController.isFirstLoop())) {
				Log.e("InitMain", "---------------------------aaaaa");
				practiceRound = 1;
				currentActionFragment.setPracticeRound(practiceRound);
			}

		} else {
			Log.e("InitMain", "---------------------------8888");
			pauseMedia();
			if ((practiceController.isTimedAction())) {
				Log.e("InitMain", "---------------------------99999");
				accumulatedMillis = 0L;
				lastUpdateTime = resetPlayStartTime();
				getHandler().sendEmptyMessageDelayed(50001056,
						practiceController.getTickInterval());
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
	 * when borgPending is set, the video has not started yet, and isStopped is true.
	 */
	private void setupMainVideo() {
		if (!hasValidCourse()) {
			return;
		}

		Log.e("WWWWWWWWWWW", "======================1111");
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
				// isStopped and the prepared and available flags are reset before the path is set,
				// so a prepare callback left over from an earlier video sees consistent state.
				isStopped = true;
				setVideoPrepared(false);
				setVideoAvailable(false);
				Log.e("WWWWWWWWWWW", "======================bbbbbbbbbbbb");
				mainVideoView.setVideoPath(videoPath);
				mainVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(IMediaPlayer mp) {
						Log.e("WWWWWWWWWWW", "======================eeeee");
						if (currentActionFragment != null) {
							Log.e("WWWWWWWWWWW", "======================fffff");
							if (!practiceController.isPracticeComplete()) {
								Log.e("WWWWWWWWWWW", "======================gggggg");
								// When the main video becomes ready, the secondary video's
								// listeners are detached before it is stopped, so its callbacks
								// cannot restart it afterwards.
								if (secondaryVideoView != null) {
									Log.e("WWWWWWWWWWW", "======================hhhhhh");
									secondaryVideoView.setOnPreparedListener(null);
									secondaryVideoView.setOnCompletionListener(null);
									currentActionFragment.stopSecondaryVideo();
									setSecondaryPrepared(false);
									setSecondaryPlaying(false);
								}
							}
						}

						setVideoPrepared(true);
						if (borgPending && !isVideoStarted() && isStopped) {
							setVideoAvailable(true);
							// The video is muted because audio comes from the separate sound lists
							// and the background music.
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
						// The video loops silently by seeking to 0 and restarting, unless the
						// session has ended or the controller is paused. A pause marks the action
						// finished instead.
						if (borgPending && isStopped) {
							Log.e("WWWWWWWWWWW", "======================lllll");
							if (PrescriptionVideoAudioBaseActivity.this.isSessionEnded()) {
								Log.e("WWWWWWWWWWW", "======================mmmmm");
								PrescriptionVideoAudioBaseActivity.this.endVideoPlayback();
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
						// Returning true marks the error as handled, so the player's own error
						// handling does not run.
						return true;
					}
				});
			} else {
				Log.e("WWWWWWWWWWW", "======================666666666666");
				// When the video file is missing, the session finishes right away only if the
				// current action has no sound playlist. If it has sounds, the audio is left to
				// carry the action.
				isPendingStart = true;
				showTextToast(getPracticeName(R.string.video_damage, showTokenInvalidDialog()), 0, (MyToast.ToastPosition) null);
				AppLog.error(TAG, "视频文件损坏：" + videoPath);
				setFinished(true);
				if (practiceController.isPracticeComplete()) {
					return;
				} else {
					Log.e("WWWWWWWWWWW", "======================77777777777");
					PlaylistBuilder playlistBuilder = practiceController.getPlaylistBuilder();
					if (playlistBuilder == null) {
						return;
					} else {
						Log.e("WWWWWWWWWWW", "======================888888888888");
						HashMap<Integer, SoundPlayList> map = playlistBuilder.getSoundPlayLists();
						if ((map == null) || (map.size() == 0)) {
							Log.e("AAAA", "===================1515151515");
							finishPractice();
						} else {
							Log.e("WWWWWWWWWWW", "======================9999999999999");
							SoundPlayList list = map.get(practiceController.getCurrentActionIndex());
							if ((list != null) && (list.getSoundPath() != null)
									&& (list.getSoundPath().size() != 0)) {
								return;
							} else {
								Log.e("AAAA", "===================1414141414");
								finishPractice();
							}
						}
					}
				}
			}

		}
	}

	/**
	 * Preview variant of setupMainVideo. It resets the player first and always calls start in
	 * onPrepared, even when the muted-start conditions are not met.
	 */
	private void prepareVideo() {
		if (!hasValidCourse()) {
			return;
		}
		if (practiceController.getVideoInfo() == null) {
			AppLog.info(TAG, ">>>>  VideoInfo is null");
			return;
		}
		String videoPath = practiceController.getVideoInfo().getVideoPath();

		// videoPath is read before any null check, so a null path throws here. An empty path
		// returns without showing a toast.
		if (videoPath.length() == 0) {
			return;
		}

		if (!(new File(videoPath)).exists() || StringUtils.isEmpty(videoPath)) {
			isPendingStart = true;
			showTextToast("预览视频文件损坏", 0, (MyToast.ToastPosition) null);
			AppLog.error(TAG, "预览视频文件损坏：" + videoPath);
			return;
		}

		isStopped = true;
		setVideoPrepared(false);
		setVideoAvailable(false);

		mainVideoView.resetPlayer();

		mainVideoView.setVideoPath(videoPath);

		Log.e("cccc", "" + videoPath);


		mainVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(IMediaPlayer mp) {
				Log.e("UUUUUUUUU", "==========================11111111");

				setVideoPrepared(true);
				if (borgPending && !isVideoStarted() && isStopped) {
					Log.e("UUUUUUUUU", "==========================2222");

					setVideoAvailable(true);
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
			ThrowableExtension.printStackTrace(e);
		}
	}

	private void clearVideoPanel() {
	}

	/**
	 * Resets all per-action indices to -1 and clears the media-ready flags. borgPending is true
	 * only while the session is neither completed nor finished, and every video callback checks it
	 * before playing.
	 */
	private void refreshUi() {
		setPlayPhase(1);
		if (!StringUtils.isEmpty(planDetail.getCoverImage()))
			Picasso.with(getApplicationContext()).load(planDetail.getCoverImage()).error(R.mipmap.video_default_image).into(coverImage);

		this.lastVideoIndex = -1;
		this.lastActionIndex = -1;
		this.countPosition = -1;
		this.lastPracticeIndex = -1;
		this.bgmPosition = -1;
		setVideoPrepared(false);
		setVideoAvailable(false);
		setSecondaryPrepared(false);
		setSecondaryPlaying(false);
		this.borgPending = !isCompleted && !finished
						   ? true : false;
		if (practiceController.isShowVideoPanel()) {
			showVideoPanel();
		} else {
			clearVideoPanel();
		}
		if (practiceController.hasPlayControls()) {
			// The play and pause icon shows "start" when the session is completed or finished, and
			// "pause" otherwise.
			if ((isCompleted)
					|| (finished)) {
				AppLog.info(TAG, "onPaused initUI mVideoOperationIv");
				backIcon.setBackgroundResource(R.mipmap.practice_video_start);
				this.countText.setText(R.string.practice_video_start);
			} else {
				backIcon.setBackgroundResource(R.mipmap.practice_video_pause);
				this.countText.setText(R.string.practice_video_pause);
			}
		} else {
			backIcon.setBackgroundResource(
					R.mipmap.practice_video_test_finish);

			countText.setText(R.string.practice_video_finish_test);

			markTestFinished();
		}
		showActionIntro(this.titleText);


		if (this.courseContentFragment != null) {
			this.courseContentFragment.setPlanDetail(this.planDetail);
		}
		// When the user has no actions, the side panels are hidden and swiping between pages is
		// turned off.
		if (BorgPracticeService.isUserActionsEmpty()) {
			contentRight.setVisibility(View.GONE);
			counterLayout.setVisibility(View.GONE);
			exitLayout.setVisibility(View.GONE);
			viewPager.setScanScroll(false);
		} else {
			contentRight.setVisibility(View.VISIBLE);
			counterLayout.setVisibility(View.VISIBLE);
			exitLayout.setVisibility(View.VISIBLE);
			viewPager.setScanScroll(true);
		}
	}

	private void hideCover() {
		this.coverImage.setVisibility(8);
	}


	/**
	 * Plays the action's secondary video from local storage. The URI is turned into a path under
	 * the app's video directory, and the call does nothing if that file is missing.
	 */
	private void playVoiceVideo(String voiceUri) {
		if (StringUtils.isEmpty(voiceUri)) {
			return;
		}

		String localVideoPath = UriPathUtils.toSafePath(voiceUri);

		String videoPath = StoragePathUtils.getVideoDir(getApplicationContext()) + localVideoPath;
		// The secondary video is reset before the existence check, so an old secondary video is
		// cleared even when the new file is absent.
		currentActionFragment.resetSecondaryVideo();

		if (!(new File(videoPath)).exists()) {
			return;
		}

		setSecondaryPrepared(false);
		setSecondaryPlaying(false);


		if (secondaryVideoView == null) {
			return;
		}
		secondaryVideoView.setVideoPath(videoPath);
		secondaryVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				setSecondaryPrepared(true);
				if (borgPending && !isPipStarted() && isStopped) {
					setSecondaryPlaying(true);
					mp.setVolume(0.0F, 0.0F);
					mp.seekTo(0L);
					secondaryVideoView.start();
					// The follow-up message is sent 500 ms after the secondary video starts.
					getHandler().sendEmptyMessageDelayed(130001031, 500L);
				}
			}
		});
		secondaryVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				if (borgPending && isStopped) {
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
	 * Copies the session state into coursesData. Nothing happens when coursesData is null, but
	 * practiceResult must be non-null because its ids are read directly.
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

}
