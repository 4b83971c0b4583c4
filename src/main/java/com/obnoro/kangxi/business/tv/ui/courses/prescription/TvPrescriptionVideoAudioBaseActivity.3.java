package com.obnoro.kangxi.business.tv.ui.courses.prescription;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.audio.PracticeContract;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragmentActivity;
import com.obnoro.kangxi.business.tv.ui.base.view.RoundCornerDialog;
import com.obnoro.kangxi.business.tv.ui.courses.prescription.fragment.TvCurrentActionFragment;
import com.obnoro.kangxi.business.ui.courses.base.NewVideoBaseActivity;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.framework.util.AppLog;

public abstract class TvPrescriptionVideoAudioBaseActivity extends TvBasicFragmentActivity {

    private static final String logTag = "TvPrescriptionVideoAudioBaseActivity";

    private NewVideoBaseActivity.RecordCallback recordListener;

    private int lastRightIndex = -1;

    private int endIndex = -1;

    private int currentIndex = -1;

    private int lastCountIndex = -1;

    private int delaySoundPosition = -1;

    private int bgmPosition = -1;

    private long actionMillis;

    private long pausedTime;

    private long countdownMillis;

    private TextView titleText;

    private Dialog loadingDialog;

    private TextView countText;

    private PracticeLogContract actionListener;

    private LinearLayout actionInfoLayout;

    private RecyclerView evaluationList;

    private IjkVideoView mainVideoView;

    private IjkVideoView demoVideoView;

    private ImageView coverView;

    private LinearLayout controlLayout;

    private PracticeContract planViewModel;

    private TvCurrentActionFragment currentActionFragment;

    private boolean autoPlay;

    private Button nextButton;

    private TextView actionRestTimeText;

    private RelativeLayout bottomBar;

    private RelativeLayout bottomLayout2;

    private LinearLayout exerciseBar;

    private boolean isEvaluating;

    private boolean isFinishing2;

    private boolean normalPrescription;

    private ImageView completeImage;

    private int currentStep2;

    private boolean borgShown;

    private LinearLayout bottomLayout;

    private LinearLayout controlsLayout;

    private LinearLayout helpLayout;

    private LinearLayout optionLayout;

    private ImageView closeIcon;

    private ScheduleModulesControl courseController2;

    private boolean abortRequested;

    private boolean isPausedByUser;

    private int borgLevel;

    private TextView borgCountdownText;

    private boolean bleEnabled;

    private boolean countdownActive;

    private long elapsedMillis;

    private long pausedMillis;

    private long restMillis;

    private long borgCountdown;

    private MediaPlayer beepPlayer;

    private MediaPlayer correctPlayer;

    private MediaPlayer countPlayer;

    private MediaPlayer delayPlayer;

    int index;

    /**
     * Both branches resume media and clear isFinishing2; the label shows pause for timed steps,
     * start when the user paused or asked to abort, otherwise the finish-test label.
     */
    private void onResumeUi() {
        if (courseController2.isTimedStep()) {
            closeIcon.setBackgroundResource(R.mipmap.practice_video_pause);
            countText.setText(R.string.practice_video_pause);
            isFinishing2 = false;
            resumeMedia();
            // Pauses the current action's video even though the main media resumes, so only one
            // video plays at a time.
            currentActionFragment.pauseVideo();
        } else {
            currentActionFragment.pauseVideo();
            isFinishing2 = false;
            resumeMedia();
            if (courseController2.isTimedStep()) {
                if (isPausedByUser || abortRequested) {
                    AppLog.info(logTag, "onPaused initUI mVideoOperationIv");
                    closeIcon.setBackgroundResource(R.mipmap.practice_video_start);
                    countText.setText(R.string.practice_video_start);
                } else {
                    closeIcon.setBackgroundResource(R.mipmap.practice_video_pause);
                    countText.setText(R.string.practice_video_pause);
                }
            } else {
                closeIcon.setBackgroundResource(R.mipmap.practice_video_test_finish);
                countText.setText(R.string.practice_video_finish_test);
            }
        }
    }

    /**
     * Resumes each player from its saved position when one was stored (-1 means none), otherwise
     * starts it only if it is prepared and not already playing. Timers are rescheduled before the
     * borgShown guard, so they are updated on every call even when media is not restarted.
     */
    private void resumeMedia() {
        updateTimers();
        // Guard so the media restart below runs once until borgShown is cleared elsewhere.
        if (borgShown) {
            return;
        }
        borgShown = true;
        AppLog.debug(logTag, "reStartMedia");
        if (courseController2.isTimedStep()) {
            closeIcon.setBackgroundResource(R.mipmap.practice_video_pause);
            countText.setText(R.string.practice_video_pause);
        } else {
            closeIcon.setBackgroundResource(R.mipmap.practice_video_test_finish);
            countText.setText(R.string.practice_video_finish_test);
        }
        {
            // The two video views are restarted only when this check passes; the audio players
            // below are handled in either case.
            if (showKickedOutDialog()) {
                if (lastRightIndex != -1) {
                    AppLog.debug(logTag, "||-------------- reStartMedia mVideoView reStart " + lastRightIndex);
                    // Saved position takes priority over a fresh start so playback continues where
                    // it was paused.
                    mainVideoView.seekTo(lastRightIndex);
                    mainVideoView.start();
                    coverView.setVisibility(View.GONE);
                } else if (isMainVideoPrepared() && !isPipVideoPrepared()) {
                    // Flag is set before start so the prepared state is not started a second time.
                    setPendingStart(true);
                    AppLog.debug(logTag, "||-------------- reStartMedia mVideoView start");
                    mainVideoView.start();
                    coverView.setVisibility(View.GONE);
                }
                if (endIndex != -1) {
                    AppLog.debug(logTag, "||-------------- reStartMedia mPIPVideoView reStart " + endIndex);
                    demoVideoView.seekTo(endIndex);
                    demoVideoView.start();
                } else if (isSoundCountPrepared() && !isWarningSoundPrepared()) {
                    setSeekDone(true);
                    AppLog.debug(logTag, "||-------------- reStartMedia mPIPVideoView start");
                    demoVideoView.start();
                }
            }
            if (currentIndex != -1) {
                AppLog.debug(logTag, "||--------------  reStartMedia mSoundCountPlayer reStart " + currentIndex);
                // Only seeks this player; it is started elsewhere, unlike the branch below.
                correctPlayer.seekTo(currentIndex);
            } else if (isDelaySoundPrepared() && !isActionPlaying()) {
                setCompleted(true);
                AppLog.debug(logTag, "||--------------  reStartMedia mSoundCountPlayer start");
                correctPlayer.start();
            }
            if (lastCountIndex != -1) {
                AppLog.debug(logTag, "||--------------  reStartMedia mSoundPlayerTrack1 reStart " + lastCountIndex);
                countPlayer.seekTo(lastCountIndex);
            } else if (isBgmPrepared() && !isMainPlaying()) {
                setInterrupted(true);
                AppLog.debug(logTag, "||--------------  reStartMedia mSoundPlayerTrack1 start");
                countPlayer.start();
            }
            if (bgmPosition != -1) {
                AppLog.debug(logTag, "||-------------- reStartMedia mBGMPlayer reStart " + bgmPosition);
                beepPlayer.seekTo(bgmPosition);
            } else if (getExerciseFinished() && !getAudioPaused()) {
                setPaused(true);
                AppLog.debug(logTag, "||--------------  reStartMedia mBGMPlayer start");
                beepPlayer.start();
            }
            if (delaySoundPosition != -1) {
                AppLog.debug(logTag, "||-------------- reStartMedia mDelaySoundPlayer reStart " + delaySoundPosition);
                delayPlayer.seekTo(delaySoundPosition);
            } else {
                if (isStoppedState() && !getSoundPlaying()) {
                    AppLog.debug(logTag, "||--------------  reStartMedia mDelaySoundPlayer start");
                    setStopped(true);
                    delayPlayer.start();
                }
            }
        }
    }

    /**
     * Starts the rep clock and clears the paused total, since updateTimers measures elapsed time
     * as now minus this start minus restMillis.
     */
    private long startElapsedTimer() {
        restMillis = 0L;
        elapsedMillis = System.currentTimeMillis();
        return elapsedMillis;
    }

    /**
     * Marks when the rep clock was paused; updateTimers adds the gap from here to restMillis on
     * resume.
     */
    private long markPauseStart() {
        pausedMillis = System.currentTimeMillis();
        return pausedMillis;
    }

    // Adds the time spent paused and reschedules the timer messages for what is left.
    private void updateTimers() {
        long now;
        if (courseController2.hasTargetCount()) {
            now = System.currentTimeMillis();
            // Each resume adds the time just spent paused to both offsets, so the elapsed-time
            // sums below leave out every pause; the pause-start fields must be set before this
            // runs or the whole gap since the epoch is added.
            countdownMillis += now - pausedTime;
            restMillis += now - pausedMillis;
            if (getHandler() == null) {
                return;
            }
            // Delay is the rest of the current rep, e.g. rep 3000 ms, 1800 ms elapsed net of
            // pauses, gives 1200 ms; Math.abs turns an overshoot into a positive delay instead of
            // firing at once.
            getHandler().sendEmptyMessageDelayed(50001056, Math.abs(courseController2.getRepDurationMs() - (now - elapsedMillis - restMillis)));
            // Re-arms the one-second tick for the part of the second left when paused, e.g. 400 ms
            // into the second gives 600 ms.
            getHandler().sendEmptyMessageDelayed(50001064, Math.abs(1000L - (now - actionMillis - countdownMillis)));
        } else if (!courseController2.isRestModule()) {
            return;
        } else {
            now = System.currentTimeMillis();
            countdownMillis += now - pausedTime;
            restMillis += now - pausedMillis;
            if (getHandler() == null) {
                return;
            }
        }
        // Reached by both the target-count branch and the rest-module branch, so the 50001065 tick
        // is re-armed in either case once a handler exists.
        getHandler().sendEmptyMessageDelayed(50001065, Math.abs(1000L - (now - actionMillis - countdownMillis)));
    }

    /**
     * Starts the per-second clock and clears its paused total, paired with pausedTime in
     * updateTimers.
     */
    private void startActionTimer() {
        countdownMillis = 0L;
        actionMillis = System.currentTimeMillis();
    }

    /**
     * Hides the playing controls, detaches all media listeners so no prepared or completion
     * callback fires behind the dialog, then shows the full-screen Borg rating dialog. Returns
     * early if a dialog is already showing, so the bars stay hidden but a second dialog is not
     * built.
     */
    private void showFinishBorgDialog() {
        bottomBar.setVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);
        actionInfoLayout.setVisibility(View.GONE);
        bottomLayout2.setVisibility(View.GONE);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        if (mainVideoView != null) {
            mainVideoView.setOnPreparedListener(null);
            mainVideoView.setOnCompletionListener(null);
        }
        if (demoVideoView != null) {
            demoVideoView.setOnPreparedListener(null);
            demoVideoView.setOnCompletionListener(null);
        }
        beepPlayer.setOnPreparedListener(null);
        beepPlayer.setOnCompletionListener(null);
        correctPlayer.setOnPreparedListener(null);
        correctPlayer.setOnCompletionListener(null);
        countPlayer.setOnPreparedListener(null);
        countPlayer.setOnCompletionListener(null);
        delayPlayer.setOnPreparedListener(null);
        delayPlayer.setOnCompletionListener(null);
        // Default score matches the middle option, which is drawn focused and gets initial focus
        // below.
        borgLevel = 15;
        RoundCornerDialog.Builder builder = new RoundCornerDialog.Builder(TvPrescriptionVideoAudioBaseActivity.this);
        builder.setCancelable(true);
        builder.setTitle("");
        builder.setIcon(0);
        builder.setContentLayout(R.layout.dialog_prescription_finish_borg);
        loadingDialog = builder.create();
        Display disp = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams wl = loadingDialog.getWindow().getAttributes();
        // Sizes the dialog to the whole display so it covers the video.
        wl.width = disp.getWidth();
        wl.height = disp.getHeight();
        loadingDialog.getWindow().setAttributes(wl);
        borgCountdownText = (TextView) loadingDialog.findViewById(R.id.dialog_finish_borg_time);
        borgCountdownText.setText(borgCountdown + "");
        FrameLayout roundCornerFragmentLayout = (FrameLayout) loadingDialog.findViewById(R.id.dialog_round_corner_root_layout);
        TextView tv_l1_des = (TextView) loadingDialog.findViewById(R.id.tv_finish_borg_l1_des);
        TextView tv_l2_des = (TextView) loadingDialog.findViewById(R.id.tv_finish_borg_l2_des);
        TextView tv_l3_des = (TextView) loadingDialog.findViewById(R.id.tv_finish_borg_l3_des);
        TextView tv_l4_des = (TextView) loadingDialog.findViewById(R.id.tv_finish_borg_l4_des);
        TextView tv_l5_des = (TextView) loadingDialog.findViewById(R.id.tv_finish_borg_l5_des);
        String[] finish_des_list;
        // The array is picked by course state; each array must have at least five entries or the
        // indexing below throws.
        if (courseController2.isSpecialState()) {
            finish_des_list = getResources().getStringArray(R.array.aerobic_finish_borg_bt_name);
        } else if (courseController2.isMainState() || courseController2.isInitState()) {
            finish_des_list = getResources().getStringArray(R.array.strength_finish_borg_bt_name);
        } else if (courseController2.isRestState()) {
            finish_des_list = getResources().getStringArray(R.array.mixtrue_finish_borg_bt_name);
        } else {
            finish_des_list = getResources().getStringArray(R.array.normal_finish_borg_bt_name);
        }
        tv_l1_des.setText(finish_des_list[0]);
        tv_l2_des.setText(finish_des_list[1]);
        tv_l3_des.setText(finish_des_list[2]);
        tv_l4_des.setText(finish_des_list[3]);
        tv_l5_des.setText(finish_des_list[4]);
        // Descriptions are filled but hidden; only the button labels are shown.
        tv_l1_des.setVisibility(View.GONE);
        tv_l2_des.setVisibility(View.GONE);
        tv_l3_des.setVisibility(View.GONE);
        tv_l4_des.setVisibility(View.GONE);
        tv_l5_des.setVisibility(View.GONE);
        String[] finish_bt_list;
        if (courseController2.isSpecialState()) {
            finish_bt_list = getResources().getStringArray(R.array.aerobic_finish_borg_bt_name);
        } else if (courseController2.isMainState() || courseController2.isInitState()) {
            finish_bt_list = getResources().getStringArray(R.array.strength_finish_borg_bt_name);
        } else if (courseController2.isRestState()) {
            finish_bt_list = getResources().getStringArray(R.array.mixtrue_finish_borg_bt_name);
        } else {
            finish_bt_list = getResources().getStringArray(R.array.normal_finish_borg_bt_name);
        }
        LinearLayout l1_ll = (LinearLayout) loadingDialog.findViewById(R.id.finish_borg_l1_ll);
        TextView l1_tv = (TextView) loadingDialog.findViewById(R.id.finish_borg_l1_tv);
        l1_tv.setText(finish_bt_list[0]);
        LinearLayout l2_ll = (LinearLayout) loadingDialog.findViewById(R.id.finish_borg_l2_ll);
        TextView l2_tv = (TextView) loadingDialog.findViewById(R.id.finish_borg_l2_tv);
        l2_tv.setText(finish_bt_list[1]);
        LinearLayout l3_ll = (LinearLayout) loadingDialog.findViewById(R.id.finish_borg_l3_ll);
        TextView l3_tv = (TextView) loadingDialog.findViewById(R.id.finish_borg_l3_tv);
        l3_tv.setText(finish_bt_list[2]);
        LinearLayout l4_ll = (LinearLayout) loadingDialog.findViewById(R.id.finish_borg_l4_ll);
        TextView l4_tv = (TextView) loadingDialog.findViewById(R.id.finish_borg_l4_tv);
        l4_tv.setText(finish_bt_list[3]);
        LinearLayout l5_ll = (LinearLayout) loadingDialog.findViewById(R.id.finish_borg_l5_ll);
        TextView l5_tv = (TextView) loadingDialog.findViewById(R.id.finish_borg_l5_tv);
        l5_tv.setText(finish_bt_list[4]);
        final ImageView l1_iv = (ImageView) loadingDialog.findViewById(R.id.finish_borg_l1_iv);
        final ImageView l2_iv = (ImageView) loadingDialog.findViewById(R.id.finish_borg_l2_iv);
        final ImageView l3_iv = (ImageView) loadingDialog.findViewById(R.id.finish_borg_l3_iv);
        final ImageView l4_iv = (ImageView) loadingDialog.findViewById(R.id.finish_borg_l4_iv);
        final ImageView l5_iv = (ImageView) loadingDialog.findViewById(R.id.finish_borg_l5_iv);
        roundCornerFragmentLayout.setPadding(0, 20, 0, 0);
        roundCornerFragmentLayout.setBackgroundResource(com.obnoro.kangxi.R.drawable.share_bg);
        l3_iv.setImageResource(com.obnoro.kangxi.R.mipmap.ic_borg_focused);
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each row and its label map to one score: 11, 13, 15, 17 or 19 for rows one to
                // five.
                int i = view.getId();
                switch(i) {
                    case R.id.finish_borg_l1_ll:
                    case R.id.finish_borg_l1_tv:
                        {
                            borgLevel = 11;
                            setBorgFocus(R.id.finish_borg_l1_iv, l1_iv, l2_iv, l3_iv, l4_iv, l5_iv);
                            break;
                        }
                    case R.id.finish_borg_l2_ll:
                    case R.id.finish_borg_l2_tv:
                        {
                            borgLevel = 13;
                            setBorgFocus(R.id.finish_borg_l2_iv, l1_iv, l2_iv, l3_iv, l4_iv, l5_iv);
                            break;
                        }
                    case R.id.finish_borg_l3_ll:
                    case R.id.finish_borg_l3_tv:
                        {
                            borgLevel = 15;
                            setBorgFocus(R.id.finish_borg_l3_iv, l1_iv, l2_iv, l3_iv, l4_iv, l5_iv);
                            break;
                        }
                    case R.id.finish_borg_l4_ll:
                    case R.id.finish_borg_l4_tv:
                        {
                            borgLevel = 17;
                            setBorgFocus(R.id.finish_borg_l4_iv, l1_iv, l2_iv, l3_iv, l4_iv, l5_iv);
                            break;
                        }
                    case R.id.finish_borg_l5_ll:
                    case R.id.finish_borg_l5_tv:
                        {
                            borgLevel = 19;
                            setBorgFocus(R.id.finish_borg_l5_iv, l1_iv, l2_iv, l3_iv, l4_iv, l5_iv);
                            break;
                        }
                }
                // Short delay lets the new focus mark show before the dialog closes; without a
                // handler it closes at once.
                if (getHandler() != null) {
                    getHandler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    }, 100);
                } else {
                    loadingDialog.dismiss();
                }
                // Submits the chosen score with the current action right away, not after the
                // delayed dismiss.
                handleBorgResult(BorgPracticeService.submitEvaluationReportWithScore(recordListener, courseController2.getMainDoneCode(), courseController2.getCurrentActionId(), isActionValid(), normalPrescription, borgLevel));
                // Cleared so countdown updates stop writing to the dismissed dialog's view.
                borgCountdownText = null;
            }
        };
        l1_ll.setOnClickListener(onClickListener);
        l1_tv.setOnClickListener(onClickListener);
        l2_ll.setOnClickListener(onClickListener);
        l2_tv.setOnClickListener(onClickListener);
        l3_ll.setOnClickListener(onClickListener);
        l3_tv.setOnClickListener(onClickListener);
        l4_ll.setOnClickListener(onClickListener);
        l4_tv.setOnClickListener(onClickListener);
        l5_ll.setOnClickListener(onClickListener);
        l5_tv.setOnClickListener(onClickListener);
        // Not cancelable, overriding the builder setting, so the dialog can only close by picking
        // a score.
        loadingDialog.setCancelable(false);
        applyImmersiveMode(loadingDialog);
        loadingDialog.show();
        // Focus is requested after the first layout, as before that the row cannot take focus; the
        // listener removes itself so focus is forced only once.
        l3_iv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                l3_ll.requestFocus();
                ViewTreeObserver obs = l3_iv.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * The dialog is dismissed on every call, but the flag change runs only the first time, as
     * isEvaluating blocks repeats.
     */
    private void endEvaluation() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (isEvaluating) {
            return;
        }
        isEvaluating = true;
        countdownActive = false;
    }

    /**
     * Pages come straight from the fragments list, so its size sets the page count and must not
     * change without notifying the adapter.
     */
    class PrescriptionPagerAdapter extends FragmentPagerAdapter {

        public PrescriptionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // The tab indicator is refreshed after every page transaction so it tracks the shown
            // page.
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

    interface Callback {

        void onComplete();
    }
}
