package com.obnoro.kangxi.business.ui.courses.plan;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.KangxiApplication;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.hardware.ble.heartrate.HeartRateBleManager;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesData;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesProgress;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CurrentActionFragment;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import java.util.List;

/**
 * Base screen for a prescription practice session with video and audio. It owns the players, wake
 * lock, sensor listener and heart-rate BLE manager, and releases them all in onDestroy.
 */
public abstract class PrescriptionPlanVideoAudioBaseActivity extends
		BasicFragmentActivity {

	// ===========================================================
	// Constants
	// ===========================================================

	static final String[] requiredPermissions;

	// ===========================================================
	// Fields
	// ===========================================================

	private boolean isPaused;
	private boolean isStarted;
	private boolean inRelaxationStage;
	private PracticeLogContract helper;
	private IjkVideoView mivv;
	private IjkVideoView mSecondIjkVideoView;
	private ImageView coverImageView;
	private ImageView previewImageView;
	private List<Fragment> list;
	private CurrentActionFragment mCurrentActionFragment;
	private RelativeLayout rl_bottom_show;
	private LinearLayout bottomLayout;
	private SensorManager mySensorManager;
	private SensorEventListener mySensorEventListener;
	private boolean hintPlaying;
	private boolean effectPlaying;
	private boolean beatPlaying;
	private boolean heartRateAbnormal;
	private boolean restStarted;
	private boolean restFinished;
	private boolean stopRequested;
	private boolean isActionFinsh;
	private RelativeLayout rl_top_info;
	private ScheduleModulesControl practiceController;
	PowerManager.WakeLock mWakeLock;
	private TextView titleTextView;
	private ImageView backImageView;
	private LinearLayout optionLayout;
	private RadioGroup optionGroup;
	private TextView hintTextView;
	private Button actionButton;
	private LinearLayout controlLayout;
	private boolean isShowingDialog = false;
	private int selectedIndex = -1;
	private boolean isDismissed = true;
	private int currentPage;
	private boolean atlistInfoShow;// 阅读说明是否显示
	private boolean appWasBackgrounded;
	private HeartRateBleManager mHeartBeatBleManager;
	DebouncedClickListener clickHelper;
	private MediaPlayer introPlayer;
	private MediaPlayer mCorrectPlayer;
	private MediaPlayer mBeatPlayer;
	private MediaPlayer mEffectPlayer;
	private Bitmap coverBitmap;
	private Bitmap lastImage;
	private boolean audioFinished;
	private boolean isHelpShown;

	@Override
	public void onBackPressed() {// 正式开始退出运动,或者阅读说明点击退出
		// While the fullscreen reading instructions are shown, back only restores the title and
		// bottom bars and closes the instructions. It does not exit.
		if (atlistInfoShow) {// 阅读说明期间不弹框，只关闭全屏说明
			rl_top_info.setVisibility(View.VISIBLE);// 标题栏
			rl_bottom_show.setVisibility(View.VISIBLE);
			atlistInfoShow = false;
			mCurrentActionFragment.hideFullscreen();
			return;
		}

		// Stretching or cool-down stage: exit straight away, with no confirmation dialog.
		if (inRelaxationStage) {// 拉伸或者整理阶段，直接退出
			releaseAndFinish();
			return;
		}
		// Playback is paused and isActionFinsh set before any exit dialog is built. Every dismiss
		// path that resumes also clears isActionFinsh again.
		prepareExit();
		isActionFinsh = true;
		pauseMedia();
		if (!showTokenInvalidDialog()) {
			isDismissed = true;
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setCancelable(true);
			builder.setTitle(R.string.video_hint);
			builder.setMessage(getPracticeName(R.string.video_un_complete_msg,showTokenInvalidDialog()));
			builder.setPositiveButton(R.string.video_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// This is cleared before dismiss() so the dismiss listener
									// sees it and does not resume playback that releaseAndFinish
									// is tearing down.
									isDismissed = false;
									dialog.dismiss();
									releaseAndFinish();
								}
							});
			builder.setNegativeButton(R.string.video_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

			final Dialog dialog = builder.build();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					// isDismissed is true unless the confirm button ran. Cancel, back-key or
					// outside-touch dismissal therefore resume the exercise, while confirming
					// leaves it paused as the activity exits.
					if (isDismissed) {
						isActionFinsh = false;
						// Only resume if no other dialog has taken over the screen; otherwise that
						// dialog would be covered by running media.
						if (!isShowingDialog) {
							resumeExercise();
						}
					}
				}
			});
			dialog.show();
			return;
		}
		// The main exercise is not finished. Confirming ends the session. If audio has started,
		// the full flow runs so the result is saved; otherwise the session is simply stopped.
		if (!practiceController.isMainDone()) {// 主运动未完成
			Dialog dialog;
			isDismissed = true;
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setCancelable(true);
			builder.setTitle(R.string.video_hint);
			builder.setMessage(getPracticeName(R.string.video_un_complete_msg,showTokenInvalidDialog()));
			builder.setPositiveButton(R.string.video_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									isDismissed = false;
									dialog.dismiss();
									if (isAudioStarted()) {// 音频开始过，走完整流程，保存
										restartPractice();
									} else {
										stopPractice();
									}
									dismissDialogs();
								}
							});
			builder.setNegativeButton(R.string.video_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			dialog = builder.build();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					if (isDismissed) {
						isActionFinsh = false;
						if (!isShowingDialog) {
							resumeExercise();
						}
					}
				}
			});
			dialog.show();
			return;
		}

		// The main exercise is finished. The positive button ends with a save, and the negative
		// one continues the session.
		Dialog dialog;
		isDismissed = true;
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(R.string.video_hint);
		builder.setMessage(getPracticeName(R.string.video_main_complete_msg,showTokenInvalidDialog()));
		builder.setPositiveButton(
						getPracticeName(R.string.video_over,showTokenInvalidDialog()),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								isDismissed = false;
								// isStarted is set before dismissing, so later code sees the
								// session as started when it tears down.
								isStarted = true;
								dialog.dismiss();
								if (isAudioStarted()) {// 音频开始过，走完整流程，保存
									restartPractice();
								} else {
									stopPractice();
								}
								dismissDialogs();
							}
						});
		builder.setNegativeButton(
						getPracticeName(R.string.video_go_on,showTokenInvalidDialog()),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		dialog = builder.build();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if (isDismissed) {
					isActionFinsh = false;

					if (!isShowingDialog) {
						resumeExercise();
					}
				}
			}
		});
		dialog.show();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		// The practice log cache is cleared only when audio has started and getMainDoneCode()
		// returns 1.
		if (isAudioStarted() && practiceController.getMainDoneCode() == 1) {
			helper.clearCache();
		}
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		clearCrashCache();
		if (showTokenKickedDialog()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		super.onDestroy();
		// These memory-store entries carry state between the practice screens. They are reset here
		// so a later session does not read this session's values.
		StorageManager.getInstance().getMemoryStore().put("intent_practice_result", null);
		StorageManager.getInstance().getMemoryStore().put("intent_prescription_warmup", null);
		StorageManager.getInstance().getMemoryStore().put("intent_prescription_relax", null);
		StorageManager.getInstance().getMemoryStore().put("action_borg", 0);
        // mHeartBeatBleManager is dereferenced without a null check, so it must be set before the
        // activity can be destroyed.
        mHeartBeatBleManager.unregisterReceiver();
        mHeartBeatBleManager.release();
        if(mySensorManager!=null){
            mySensorManager.unregisterListener(mySensorEventListener);
        }
		if (mivv != null) {
			mivv.stopPlayback();
			mivv.release(true);
		}

		if (mSecondIjkVideoView != null) {
			mSecondIjkVideoView.stopPlayback();
			mSecondIjkVideoView.release(true);
		}

		if (mCorrectPlayer != null) {
			mCorrectPlayer.release();
		}

		if (mBeatPlayer != null) {
			mBeatPlayer.release();
		}
		if (mEffectPlayer != null) {
			mEffectPlayer.release();
		}
		if(introPlayer != null){
			introPlayer.release();
		}
		BorgPracticeService.clearCaches();
		// Bitmaps are recycled after the video views are released, and the fields are nulled so
		// nothing draws a recycled bitmap.
		if (coverBitmap != null) {
			coverBitmap.recycle();
			coverBitmap = null;
		}
		if (lastImage != null) {
			lastImage.recycle();
			lastImage = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both volume keys adjust the music stream, which the players use. Returning true keeps
		// the default handler from changing another stream.
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI|AudioManager.FLAG_PLAY_SOUND);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI|AudioManager.FLAG_PLAY_SOUND);
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (showTokenKickedDialog()) {
			onPauseMedia();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the required permissions are missing, resume stops here. BLE checks and media resume
		// then wait until permissions are granted.
		if (!super.checkPermissions(requiredPermissions, true)) {
			return;
		}

		mHeartBeatBleManager.checkAdapterState();

		if (showTokenKickedDialog()) {
			resumeMedia();
		}

		// The application-wide flag is copied into a field. A return from background marks the
		// heart-rate device as disconnected, so the fragment shows a reconnect state.
		appWasBackgrounded = KangxiApplication.appWasBackgrounded;
		if(appWasBackgrounded){
			appWasBackgrounded = false;
			if(mCurrentActionFragment != null){
				mCurrentActionFragment.setHeartDeviceConnected(false);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// The crash-recovery snapshot is copied from memory to disk. The key is built from user
		// id, course id and schedule id, e.g. "prescription_crash_courses_7_12_3", so sessions of
		// different users or schedules do not overwrite each other.
		PrescriptionPracticeCoursesData courses = (PrescriptionPracticeCoursesData) StorageManager
				.getInstance().getMemoryStore().get("prescription_crash_courses");
		PrescriptionPracticeCoursesProgress progress = (PrescriptionPracticeCoursesProgress) StorageManager
				.getInstance().getMemoryStore().get("prescription_crash_progress");
		// Progress is saved only alongside courses; it is written even when it is null.
		if (courses != null) {
			StorageManager
					.getInstance()
					.getDiskStore(this)
					.put("prescription_crash_courses" + "_"
							+ CommonUtils.getUserInfo().getId() + "_"+courses.getUcoursesid()+"_"+courses.getScheduleid(), courses);
			StorageManager
			.getInstance()
			.getDiskStore(this)
			.put("prescription_crash_progress"
					+ "_" + CommonUtils.getUserInfo().getId() + "_"+courses.getUcoursesid()+"_"+courses.getScheduleid(), progress);
		}
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * These getters are synchronized so flags written on the UI thread are read consistently from
	 * other threads.
	 */
	public synchronized boolean isStopRequested() {
		return stopRequested;
	}

	/**
	 * This returns isHelpShown, not a separate "main finished" flag.
	 */
	public synchronized boolean isMainFinished() {
		return isHelpShown;
	}

	public synchronized boolean isAudioFinished() {
		return audioFinished;
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if (showTokenKickedDialog()) {
					return;
				}
				// When the call ends, media restarts only if it was not paused.
				if (isPaused) {
					return;
				}
				restartMedia();
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if (showTokenKickedDialog()) {
					return;
				}
				if (!isPaused) {
					return;
				}
				pauseMedia();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (showTokenKickedDialog()) {
					return;
				}
				if (!isPaused) {
					return;
				}
				pauseMedia();
				break;
			default:
				break;
			}
		}
	}

	class PlanPagerAdapter extends FragmentPagerAdapter {

		public PlanPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * After every page change is committed, the page indicator is refreshed to match the
		 * current page.
		 */
		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			updatePageIndicator();
		}

		@Override
		public int getCount() {
			// The page list must be set before the adapter is attached to a pager; the count and
			// items come straight from it.
			return list.size();
		}

		@Override
		public Fragment getItem(int i) {
			return list.get(i);
		}

	}

    interface FinishCallback {
		void onDone();
	}

	/**
	 * This uses a separate completion callback name so it does not clash with
	 * MediaPlayer.OnCompletionListener.onCompletion.
	 */
	public static interface PlayerCallback {
		public void onCompletion2(MediaPlayer mediaPlayer);
	}

}
