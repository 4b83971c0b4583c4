package com.obnoro.kangxi.business.tv.ui.courses.prescription;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.PowerManager;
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

import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.common.helper.PracticeHelper;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.audio.PracticeContract;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.DemoActionInfo;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ScheduleModule;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundDelayPlayList;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundPlayList;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgHeartRates;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragmentActivity;
import com.obnoro.kangxi.business.tv.ui.courses.prescription.fragment.TvCourseContentFragment;
import com.obnoro.kangxi.business.tv.ui.courses.prescription.fragment.TvCurrentActionFragment;
import com.obnoro.kangxi.business.ui.basic.DialogHelper;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.basic.view.MyToast;
import com.obnoro.kangxi.business.ui.courses.base.NewVideoBaseActivity;
import com.obnoro.kangxi.business.ui.courses.base.action.HeartRateMonitor;
import com.obnoro.kangxi.business.ui.courses.base.action.PlaylistBuilder;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.framework.utils.LogUtil;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Base screen for a TV prescription practice. It steps through the schedule modules, plays
 * inserted voice prompts between phases, and drives the main and demo videos.
 */
public abstract class TvPrescriptionVideoAudioBaseActivity extends TvBasicFragmentActivity {
    private static final String logTag;
    private int completedActionCount;
    private int actionIndex;
    private ImageView closeIcon;
    private NewPracticePlanDetail planDetail;
    private boolean playEnabled;
    private boolean isEvaluating;
    private boolean finished;
    private int countdownSeconds;
    private PracticeLogContract actionListener;
    private PracticeContract planViewModel;
    private int borgLevel;
    private IjkVideoView mainVideoView;
    private IjkVideoView demoVideoView;
    private boolean mainVideoActive;
    private ImageView coverImage;
    private ImageView completeImage;
    private CustomViewPage viewPager;
    private View actionPanelView;
    private TvCurrentActionFragment currentActionFragment;
    private TvCourseContentFragment courseContentFragment;
    private LinearLayout leftPanel;
    private LinearLayout rightPanel;
    private HeartRateMonitor courseController;
    private boolean exerciseFinished;
    private boolean normalPrescription;
    private boolean delayPrepared;
    private boolean delayStarted;
    private boolean countdownActive;
    private boolean actionStarted;
    private boolean countdownFinished;
    private boolean delayFinished;
    private boolean isBackToWait;
    private long borgCountdown;
    private boolean isPausedByUser;
    private boolean finishingPractice;
    private boolean pausedBySystem;
    private LinearLayout backLayout;
    private ImageView bottomIcon;
    private TextView bottomText;
    private ScheduleModulesControl.Listener actionCallback;
    private List<UserPrescriptionActionBorgHeartRates> heartRateRecords;
    private ScheduleModulesControl courseController2;
    private NewPracticeResult practiceResult;
    private Dialog loadingDialog;
    private RelativeLayout bottomBar;
    private LinearLayout bottomLayout2;
    private Timestamp lastTickTime;
    private DemoActionInfo currentDemoAction;
    private HashMap<Integer, DemoActionInfo> demoActionMap;
    private SoundPlayList soundPlayList;
    PowerManager.WakeLock wakeLock;
    private LinearLayout progressLayout;
    private TextView countText;
    private ImageView videoOperationIcon;
    private TextView videoOperationText;
    private LinearLayout controlLayout;
    private RadioGroup borgRadioGroup;
    private Button nextButton;
    private TextView titleText;
    private LinearLayout tabLayout;
    private boolean practiceReady = false;
    private boolean isActionOver = false;
    private int currentStep = -1;
    private int lastRightIndex = -1;
    private int endIndex = -1;
    private int currentIndex = -1;
    private int lastCountIndex = -1;
    private int bgmPosition = -1;
    private boolean autoStartVoice = true;
    private boolean audioPaused = false;
    private boolean isAssetsCopied = true;
    // Offset between the practice date and the local clock
    private long lastSeekTime = 0L;
    private ImageView[] progressIcons = new ImageView[2];
    private final int currentActionTab;
    private int currentTab;
    private boolean actionRunning;
    private boolean bleEnabled;
    private boolean insertVoicePlaying;
    DialogHelper dialogHelper;
    private int borgStep;
    private int continuousRestCount;
    private long actionMillis;
    private long elapsedPauseMillis;
    private MediaPlayer beepPlayer;
    private MediaPlayer correctPlayer;
    private MediaPlayer countPlayer;
    private MediaPlayer delayPlayer;
    private NewVideoBaseActivity.RecordCallback recordListener;
    int selectedIndex;
    private boolean isPreviewMode;
    private Runnable bitmapLoader;
    private boolean isHintDone;
    private boolean isVideoBroken;

    /**
     * Entry point between modules. On the first pass it may play a phase prompt and then re-enter
     * with isPreviewMode set, so the second pass skips the prompts and continues.
     */
    private void restartFlow() {
        if (showKickedOutDialog()) {
            setSensorEnabled(false);
            setTouchEnabled(false);
            setPrepared(false);
            setSeekDone(false);

            demoVideoView.releaseVideo();

            if (demoVideoView != null) {
                demoVideoView.setOnPreparedListener(null);
                demoVideoView.setOnCompletionListener(null);
            }
        }
        isVideoBroken = false;
        clearHandlerMessages();

        // Each prompt branch returns before any state below is touched. The callback clears
        // insertVoicePlaying and calls back in.
        if (!isPreviewMode) {
            hideToolbar();
            stopAllPlayers();

            if (courseController2.isWarmupPhase()) {
                insertVoicePlaying = true;
                List<String> warmupList = new ArrayList();
                warmupList.add("insertVoice/14.mp3");
                playSoundList(warmupList, new Callback() {
                    @Override
                    public void onComplete() {
                        isPreviewMode = true;
                        insertVoicePlaying = false;
                        restartFlow();
                    }
                });
                return;
            } else if (courseController2.isInterruptPhase()) {
                insertVoicePlaying = true;
                List<String> interruptList = new ArrayList();
                interruptList.add("insertVoice/13.mp3");
                interruptList.add("insertVoice/11.mp3");
                playSoundList(interruptList, new Callback() {
                    @Override
                    public void onComplete() {
                        isPreviewMode = true;
                        insertVoicePlaying = false;
                        restartFlow();
                    }
                });
                return;
            } else if (courseController2.isResumePhase()) {
                insertVoicePlaying = true;
                List<String> resumeList = new ArrayList();
                resumeList.add("insertVoice/5.mp3");
                playSoundList(resumeList, new Callback() {
                    @Override
                    public void onComplete() {
                        isPreviewMode = true;
                        insertVoicePlaying = false;
                        restartFlow();
                    }
                });
                return;
            }
        }

        // Cleared here so the next call to restartFlow can play prompts again.
        isPreviewMode = false;
        showToolbar();
        courseController.reset();

        // Once every module is done, data is saved and the practice ends. Nothing else in this
        // method runs.
        if (courseController2.isAllFinished()) {
            stopAllPlayers();

            if (isActionValid()) {
                saveScheduleDataFinal();
            } else {
                saveScheduleData();
            }

            onPracticeFinished();
            return;
        }

        // resetToStart() advances to the next module. The start time is set only after it, and
        // only while the course has not started.
        if (!courseController2.hasStarted()) {
            resetToStart();
            saveProgress();

            courseController2.setStartTime(getCurrentTimestamp());
        }

        currentActionFragment.resetProgress();

        getHandler().post(bitmapLoader);

        if (courseController2.isPrescriptionMode()) {
            ScheduleModule scheduleModule = courseController2.getCurrentModule();

            // A demo is shown only when the demo map is not empty and has an entry for the current
            // module's action id. Otherwise no demo plays.
            if (scheduleModule != null && demoActionMap.size() > 0) {
                DemoActionInfo actionInfo = demoActionMap.get(scheduleModule.getActionid());
                currentDemoAction = actionInfo;

                if (currentDemoAction != null) {
                    currentActionFragment.setDemoAction(currentDemoAction);
                    currentActionFragment.showDemoAction();
                    playVideo(currentDemoAction.getDemoVideoPath());
                }
            }
        }
    }

    /**
     * Empties every pending delayed-sound list so no queued sound plays later. It then stops both
     * videos and the four players.
     */
    private void stopAllPlayers() {
        if (soundPlayList != null) {
            List<SoundDelayPlayList> delayLists = soundPlayList.getSoundDelayPlayLists();

            if ((delayLists != null) && (delayLists.size() > 0)) {
                for (SoundDelayPlayList delayPlayList : delayLists) {
                    delayPlayList.getSoundPath().clear();
                }
            }
        }

        if (mainVideoView != null) {
            mainVideoView.stopVideo();
        }
        if (demoVideoView != null) {
            demoVideoView.stopVideo();
        }

        // stop() followed by reset() puts each MediaPlayer back in the idle state, so it can take
        // a new data source. All four players must already exist.
        beepPlayer.stop();
        beepPlayer.reset();

        correctPlayer.stop();
        correctPlayer.reset();

        countPlayer.stop();
        countPlayer.reset();

        delayPlayer.stop();
        delayPlayer.reset();
    }

    /**
     * Saves the current module, then advances with moveToNext(). The save has to come first so the
     * saved data belongs to the module that just ended.
     */
    private void resetToStart() {
        stopAllPlayers();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (isActionValid()) {
            saveScheduleDataFinal();
        } else {
            saveScheduleData();
        }

        continuousRestCount = 0;
        if (isActionValid()) {
            // A fresh list is used so heart-rate records from the finished action are not carried
            // into the next one.
            heartRateRecords = new ArrayList();
        }
        doNothing();
        courseController2.moveToNext();
        // The last prescription module ends the practice here, without starting a new flow.
        if (courseController2.isAllFinished() && courseController2.isLastModule()
                && courseController2.isPrescriptionMode()) {
            if (isActionValid()) {
                saveScheduleDataFinal();
            } else {
                saveScheduleData();
            }

            onPracticeFinished();
            return;
        }
        startPracticeFlow();

        if (!showKickedOutDialog()) {
            if (courseController2.getModuleCount() > 0) {
                currentActionFragment.setActionTitle(getDemoVideoPath2(courseController2.getCurrentIndex()));
            }
        }
    }

    /**
     * Shifts the local clock by the practice-date offset. For example, if the practice date is
     * 10:00:00 and the local clock reads 09:58:00, the offset is +120000 ms, so 09:58:00 is
     * returned as 10:00:00.
     */
    private Timestamp getCurrentTimestamp() {
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        if (lastSeekTime == 0) {
            return ts;
        } else {
            Timestamp currentTs = new Timestamp(ts.getTime() + lastSeekTime);
            return currentTs;
        }
    }

    /**
     * Sets the clock offset from the practice date. An empty date, or one that Timestamp.valueOf
     * cannot parse, leaves the offset at zero so the local clock is used.
     */
    private void parsePracticeDate() {
        if (practiceResult.getPracticeDate().equals("")) {
            lastSeekTime = 0;
        } else {
            try {
                Timestamp ts = Timestamp.valueOf(practiceResult.getPracticeDate());
                lastSeekTime = ts.getTime() - System.currentTimeMillis();
            } catch (Exception e) {
                com.google.a.a.a.a.a.a.a(e);
                lastSeekTime = 0;
            }
        }
    }

    private void hideToolbar() {
        backLayout.setVisibility(View.GONE);
    }

    private void showToolbar() {
        backLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Serves the pages from the fragments list.
     */
    class PrescriptionPagerAdapter extends FragmentPagerAdapter {

        public PrescriptionPagerAdapter(FragmentManager fm) {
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
            updateTabIndicator();
        }
    }

    // Called once a list of inserted voice prompts has finished playing
    interface Callback {
        void onComplete();
    }

    /**
     * Prepares and starts the current module. When hints are pending it plays the matching prompt
     * first and then re-enters with isHintDone set.
     */
    private void startPracticeFlow() {
        initUi();

        prepareVideoPreview();

        // Until the practice is ready, only the waiting view is shown and the bottom bar stays
        // hidden.
        if (!practiceReady) {
            showWaitingView();
            bottomBar.setVisibility(View.GONE);
            return;
        }

        if (!isHintDone) {
            hideToolbar();
            prepareVideoPreview();

            stopAllPlayers();

            clearHandlerMessages();

            if (courseController2.isCourseStart()) {
                insertVoicePlaying = true;
                List<String> welcomeList = new ArrayList();
                Timestamp ts = new Timestamp(System.currentTimeMillis());
                // The hour comes from the offset clock, so the greeting follows the practice date.
                // For example, an offset hour of 10 selects 1.mp3. getHours() is always below 24,
                // so exactly one greeting is added.
                ts = applyTimeOffset(ts);
                int hour = ts.getHours();

                // Greeting depends on the hour of the day
                if (hour < 9) {
                    welcomeList.add("insertVoice/0.mp3");
                } else if (hour < 11) {
                    welcomeList.add("insertVoice/1.mp3");
                } else if (hour < 13) {
                    welcomeList.add("insertVoice/2.mp3");
                } else if (hour < 18) {
                    welcomeList.add("insertVoice/3.mp3");
                } else if (hour < 24) {
                    welcomeList.add("insertVoice/4.mp3");
                }

                // The second prompt depends on whether this is the first practice.
                welcomeList.add(courseController2.isFirstPractice() ? "insertVoice/8.mp3" : "insertVoice/7.mp3");

                playSoundList(welcomeList, new Callback() {
                    @Override
                    public void onComplete() {
                        isHintDone = true;
                        insertVoicePlaying = false;
                        startPracticeFlow();
                    }
                });
                return;
            }

            if (courseController2.isFormalStart()) {
                insertVoicePlaying = true;
                List<String> formalList = new ArrayList();
                formalList.add("insertVoice/10.mp3");
                playSoundList(formalList, new Callback() {
                    @Override
                    public void onComplete() {
                        isHintDone = true;
                        insertVoicePlaying = false;
                        startPracticeFlow();
                    }
                });
                return;
            }

            if (courseController2.isRelaxStart()) {
                insertVoicePlaying = true;
                List<String> relaxList = new ArrayList();
                relaxList.add("insertVoice/9.mp3");
                playSoundList(relaxList, new Callback() {
                    @Override
                    public void onComplete() {
                        isHintDone = true;
                        insertVoicePlaying = false;
                        startPracticeFlow();
                    }
                });
                return;
            }

            if (courseController2.isCooldownStart()) {
                insertVoicePlaying = true;
                List<String> cooldownList = new ArrayList();
                cooldownList.add("insertVoice/12.mp3");
                playSoundList(cooldownList, new Callback() {
                    @Override
                    public void onComplete() {
                        isHintDone = true;
                        insertVoicePlaying = false;
                        startPracticeFlow();
                    }
                });
                return;
            }
        } else {
            initUi();
        }

        // Reset after the prompts so the next module plays its own hint again.
        isHintDone = false;
        showToolbar();
        updateActionViews();

        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (courseController2.isPrescriptionMode()) {
                        PracticeHelper.reportProgress(recordListener,
                                courseController2.getPracticeId(),
                                courseController2.getCurrentIndex(),
                                bleEnabled);
                    }
                }
            });
        }

        actionRunning = true;
        // Each module restarts a 15-second countdown, measured from lastTickTime.
        countdownSeconds = 15;
        lastTickTime = new Timestamp(System.currentTimeMillis());
        setTouchEnabled(false);
        setSensorEnabled(false);
        prepareMainVideo();
        refreshIndicators();

        // A rest module waits only when it is timed and showKickedOutDialog() is true. In that
        // case a tick message is sent every second. Otherwise the rest is skipped at once through
        // restartFlow().
        if (courseController2.isRestModule()) {
            if (showKickedOutDialog() && courseController2.isTimedModule()) {
                if (courseController2.isPrescriptionMode() && getHandler() != null) {
                    getHandler().sendEmptyMessageDelayed(50001065, 1000L);
                }
                setSensorEnabled(true);
                return;
            }
            restartFlow();
            return;
        }

        prepareSounds();

        // An untimed module ends through a delayed message after getDurationMillis(). The pause
        // total is zeroed so the elapsed time counts only this module.
        if (!courseController2.isTimedModule()) {
            elapsedPauseMillis = 0L;
            actionMillis = getElapsedMillis();
            if (getHandler() == null) {
                return;
            }
            getHandler().sendEmptyMessageDelayed(50001056, courseController2.getDurationMillis());
            getHandler().sendEmptyMessage(50001064);
            currentActionFragment.startCountdown();
            getHandler().sendEmptyMessageDelayed(50001065, 1000L);
            // When Borg rating is both needed and enabled, the step starts at 1 and the method
            // returns here.
            if (courseController2.needsBorg() && courseController2.isBorgEnabled()) {
                borgStep = 1;
                currentActionFragment.setBorgStep(borgStep);
                return;
            }
        } else {
            // Timed modules first drop any queued messages. The end timer is scheduled only while
            // counting is active.
            clearHandlerMessages();
            if (courseController2.isCounting()) {
                elapsedPauseMillis = 0L;
                actionMillis = getElapsedMillis();
                getHandler().sendEmptyMessageDelayed(50001056, courseController2.getDurationMillis());
                getHandler().sendEmptyMessage(50001064);
                currentActionFragment.startCountdown();
            }
            if ((courseController2.isEvaluationModule() || courseController2.isPrescriptionMode())
                    && getHandler() != null) {
                getHandler().sendEmptyMessageDelayed(50001065, 1000L);
            }
        }
    }

    /**
     * Loads the module video muted. Prescription mode does not play it here and only enables
     * touch.
     */
    private void prepareMainVideo() {
        if (!showKickedOutDialog()) {
            return;
        }
        if (courseController2.isPrescriptionMode()) {
            setTouchEnabled(true);
            return;
        }
        if (courseController2.getVideoInfo() == null) {
            return;
        }
        String videoPath = courseController2.getVideoInfo().getVideoPath();
        if (!StringUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
            mainVideoActive = true;
            setDelayEnded(false);
            setPendingStart(false);
            mainVideoView.setVideoPath(videoPath);
            mainVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer player) {
                    if (currentActionFragment != null
                            && !courseController2.isPrescriptionMode()
                            && demoVideoView != null) {
                        demoVideoView.setOnPreparedListener(null);
                        demoVideoView.setOnCompletionListener(null);
                        currentActionFragment.hideDemoVideo();
                        bottomLayout2.setVisibility(View.VISIBLE);
                        setPrepared(false);
                        setSeekDone(false);
                    }
                    setDelayEnded(true);
                    // Playback starts only when play is allowed, the screen is not paused, and
                    // this video is still the active one. A prepare callback arriving after a
                    // pause therefore does nothing.
                    if (playEnabled && !isPaused() && mainVideoActive) {
                        setPendingStart(true);
                        player.setVolume(0.0F, 0.0F);
                        hideCoverImage();
                        if (!courseController2.isPrescriptionMode()) {
                            mainVideoView.start();
                        }
                        if (!courseController2.isEvaluationModule()) {
                            currentActionFragment.startAnimation();
                        }
                    }
                }
            });
            mainVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer player) {
                    if (playEnabled && mainVideoActive) {
                        // shouldStopLoop() ends the action video instead of looping it.
                        if (shouldStopLoop()) {
                            finishActionVideo();
                            return;
                        }
                        if (!courseController2.isTimedModule()) {
                            // Untimed actions loop the video silently
                            player.setVolume(0.0F, 0.0F);
                            player.seekTo(0L);
                            player.start();
                            return;
                        }
                        // A timed module does not loop. When the video ends, touch input is
                        // enabled instead.
                        setTouchEnabled(true);
                    }
                }
            });
            mainVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer player, int what, int extra) {
                    // Returning true marks the error as handled, so the player does not report it
                    // further.
                    return true;
                }
            });
            return;
        }
        // The file is missing or the path is empty. The video is flagged as broken and touch is
        // enabled so the user can still proceed.
        isVideoBroken = true;
        showToast(formatTitle(R.string.video_damage, isCompactMode()), 0, (MyToast.OnToastListener) null);
        LogUtil.error(logTag, "\u89c6\u9891\u6587\u4ef6\u635f\u574f\uff1a" + videoPath);
        setTouchEnabled(true);
        if (!courseController2.isPrescriptionMode()) {
            PlaylistBuilder playlistBuilder = courseController2.getPlaylistBuilder();
            if (playlistBuilder == null) {
                return;
            }
            HashMap<Integer, SoundPlayList> playLists = playlistBuilder.getSoundPlayLists();
            if (playLists != null && playLists.size() > 0) {
                // The flow stays on this module only when the current action has its own non-empty
                // sound list, which then carries the action. Otherwise it moves on through
                // restartFlow().
                SoundPlayList playList = playLists.get(courseController2.getCurrentActionId());
                if (playList != null && playList.getSoundPath() != null && playList.getSoundPath().size() != 0) {
                    return;
                }
            } else if (playLists != null && playLists.size() != 0) {
                return;
            }
            restartFlow();
        }
    }

    /**
     * Loads the preview video muted. It starts playing even while play is disabled, but it is only
     * rewound to the start when play is allowed.
     */
    private void prepareVideoPreview() {
        if (!showKickedOutDialog()) {
            return;
        }
        if (courseController2.getVideoInfo() == null) {
            LogUtil.debug(logTag, ">>>>  VideoInfo is null");
            return;
        }
        String videoPath = courseController2.getVideoInfo().getVideoPath();
        if (videoPath.length() == 0) {
            return;
        }
        Log.e("EEEERRor", videoPath + "===");
        if (new File(videoPath).exists() && !StringUtils.isEmpty(videoPath)) {
            mainVideoActive = true;
            setDelayEnded(false);
            setPendingStart(false);
            mainVideoView.setVideoPath(videoPath);
            mainVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer player) {
                    if (currentActionFragment != null) {
                        currentActionFragment.onPreviewPrepared(player);
                    }
                    setDelayEnded(true);
                    if (playEnabled && !isPaused() && mainVideoActive) {
                        setPendingStart(true);
                        player.setVolume(0.0F, 0.0F);
                        hideCoverImage();
                        player.seekTo(0L);
                    }
                    player.start();
                }
            });
            mainVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer player, int what, int extra) {
                    return true;
                }
            });
            return;
        }
        isVideoBroken = true;
        showToast("\u9884\u89c8\u89c6\u9891\u6587\u4ef6\u635f\u574f", 0, (MyToast.OnToastListener) null);
        LogUtil.error(logTag, "\u9884\u89c8\u89c6\u9891\u6587\u4ef6\u635f\u574f\uff1a" + videoPath);
    }

    private void showBackLayoutSafely() {
        try {
            backLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            com.google.a.a.a.a.a.a.a(e);
        }
    }

    private void keepBackLayout() {}

    private void initUi() {
        // Page 1 is selected each time the module UI is rebuilt.
        selectPage(1);
        if (!StringUtils.isEmpty(planDetail.getCoverImage())) {
            Picasso.with(getApplicationContext()).load(planDetail.getCoverImage())
                    .error(R.mipmap.video_default_image).into(coverImage);
        }
        // The value -1 marks these indexes as not yet reached for the new module.
        lastRightIndex = -1;
        endIndex = -1;
        currentIndex = -1;
        lastCountIndex = -1;
        bgmPosition = -1;
        setDelayEnded(false);
        setPendingStart(false);
        setPrepared(false);
        setSeekDone(false);
        // Play stays disabled while either a user pause or a system pause is in effect.
        if (!isPausedByUser && !pausedBySystem) {
            playEnabled = true;
        } else {
            playEnabled = false;
        }
        if (courseController2.isBackVisible()) {
            showBackLayoutSafely();
        } else {
            keepBackLayout();
        }
        if (courseController2.isPracticeMode()) {
            if (!isPausedByUser && !pausedBySystem) {
                videoOperationIcon.setBackgroundResource(R.mipmap.practice_video_pause);
                videoOperationText.setText(R.string.practice_video_pause);
            } else {
                LogUtil.debug(logTag, "onPaused initUI mVideoOperationIv");
                videoOperationIcon.setBackgroundResource(R.mipmap.practice_video_start);
                videoOperationText.setText(R.string.practice_video_start);
            }
        } else {
            videoOperationIcon.setBackgroundResource(R.mipmap.practice_video_test_finish);
            videoOperationText.setText(R.string.practice_video_finish_test);
        }
        if (courseContentFragment != null) {
            courseContentFragment.setPlanDetail(planDetail);
        }
        // Simple mode hides the side panels and the action panel, and disables paging by swipe.
        if (PracticeHelper.isSimpleMode()) {
            actionPanelView.setVisibility(View.GONE);
            rightPanel.setVisibility(View.GONE);
            leftPanel.setVisibility(View.GONE);
            viewPager.setScanScroll(false);
            return;
        }
        actionPanelView.setVisibility(View.VISIBLE);
        rightPanel.setVisibility(View.VISIBLE);
        leftPanel.setVisibility(View.VISIBLE);
        viewPager.setScanScroll(true);
    }

    private void hideCoverImage() {
        coverImage.setVisibility(View.GONE);
    }

    private void emptyHook() {}
}
