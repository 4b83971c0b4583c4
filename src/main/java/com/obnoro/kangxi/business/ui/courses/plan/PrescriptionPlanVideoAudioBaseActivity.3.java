package com.obnoro.kangxi.business.ui.courses.plan;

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
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundPlayList;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.basic.view.MyToast;
import com.obnoro.kangxi.business.ui.courses.base.action.PlaylistBuilder;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CourseContentFragment;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CurrentActionFragment;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

// 方案播放基类：负责视频、音频、开场语音以及界面状态
public abstract class PrescriptionPlanVideoAudioBaseActivity extends BasicFragmentActivity {
    private static final String TAG;

    int pageIndex;
    private long elapsedTime = 0L;
    private int endPosition = -1;
    private int currentIndex = -1;
    private int endIndex = -1;
    private int countPlayerPosition = -1;
    private NewPracticePlanDetail planDetail;
    private boolean isPaused;
    private int currentStepIndex2 = -1;
    private int currentStepIndex = -1;
    private boolean isStarted;
    private int currentCount;
    private NewPracticeResult practiceResult;

    private ScheduleModulesControl practiceController;
    private View courseContentView;
    private TextView countText;
    private long lastMillis;
    private long elapsedMillis;
    private boolean isTimerPaused;
    private boolean isBackPressed = false;
    private boolean exitRequested;
    private Timestamp startTime;
    private int borgScore;
    private int pendingBorgScore;
    private boolean hasActionStarted;
    private boolean introLoaded;
    private boolean audioStarted;

    private boolean dismissHandled = true;
    private int borgLevel;
    private AnimatorSet animatorSet;
    private boolean borgCountdownActive;
    private long borgCountdown;
    private CustomViewPage viewPager;
    private LinearLayout bottomBarLayout;
    private LinearLayout bottomLayout;
    private CourseContentFragment courseContentFragment;
    private boolean isVideoReady;
    //主视频播放和辅助视频播放
    private IjkVideoView mainVideoView;
    private IjkVideoView secondVideoView;
    private boolean isAssetsCopied = true;
    private boolean interactionLocked = false;

    private LinearLayout actionLayout;
    private PracticeLogContract helper;
    private ImageView coverImage;
    private LinearLayout controlLayout;
    private ImageView thumbnailImage;
    private LinearLayout borgLayout;
    private TextView borgHintText;
    private TextView titleText;
    private RadioGroup borgRadioGroup;
    private RelativeLayout titleLayout;
    private Button nextButton;
    private TextView countdownText;
    private LinearLayout countdownLayout;
    private ImageView countdownIcon;
    private TextView countdownView;
    private TextView operationText;
    private ImageView operationImage;
    private int stepCount;
    private boolean practiceStopped;
    private final int startDelay;
    private final int stepDelay;
    DebouncedClickListener clickListener;

    interface ActionCallback {
        void onDone();
    }

    public interface PlayerCallback {
        void onPlayer(MediaPlayer player);
    }
    private CurrentActionFragment currentActionFragment;
    private ScheduleModulesControl.Listener listener;
    private boolean actionPaused;
    private int borgStep;
    private int actionLevel;
    private boolean actionFinished;

    private boolean hasRestored;

    /**
     * Sets elapsedTime to the milliseconds from now until the practice date, so a date in the past
     * gives a negative value. For example, a date 10 seconds ahead gives 10000. An empty date
     * gives 0, and so does any text that Timestamp.valueOf cannot parse (it expects "yyyy-mm-dd
     * hh:mm:ss[.f]"). A null date throws at the equals call, before the try block.
     */
    private void computeStartCountdown() {
        if (practiceResult.getPracticeDate().equals("")) {
            elapsedTime = 0L;
            return;
        }

        try {
            Timestamp timestamp = Timestamp.valueOf(practiceResult.getPracticeDate());
            elapsedTime = timestamp.getTime() - System.currentTimeMillis();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            elapsedTime = 0L;
        }
    }

    private void hideVideoContainer() {
        countdownLayout.setVisibility(View.GONE);
    }

    private void showVideoContainer() {
        countdownLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化当前动作：先播放开场语音，再开始视频和声音
     */
    private void initPlayback() {
        Log.e("IIIIIIIII","=================1111211");
        this.initUi();        //初始化界面
        // isTimerPaused acts as the "opening already played" flag for the current action. It is
        // cleared further down, so the next action checks its opening again.
        if (!isTimerPaused) {
            Log.e("OOOOOOO","===============1111111");

            hideVideoContainer();
            prepareVideoPreview();
            resetBorgCountdown();
            // Clears pending handler messages before the opening voice starts, so delayed messages
            // from the previous action cannot fire during it.
            removePendingMessages();
            if (practiceController.isFirstModule()) {

                hasRestored = true;

                Log.e("HHHHHHH","==============================================================================================================isOpening");
                List<String> sounds = new ArrayList<>();
                // Picks the greeting by hour of day. Hours 0 to 8 give 0.mp3, 9 to 10 give 1.mp3,
                // 11 to 12 give 2.mp3, 13 to 17 give 3.mp3 and 18 to 23 give 4.mp3. For example,
                // 14:30 gives 3.mp3. getHours returns 0 to 23, so exactly one greeting is always
                // added.
                Timestamp timestamp = adjustTimestamp(new Timestamp(System.currentTimeMillis()));
                int hour = timestamp.getHours();
                if (hour < 9) {
                    sounds.add("insertVoice/0.mp3");
                } else if (hour < 11) {
                    sounds.add("insertVoice/1.mp3");
                } else if (hour < 13) {
                    sounds.add("insertVoice/2.mp3");
                } else if (hour < 18) {
                    sounds.add("insertVoice/3.mp3");
                } else if (hour < 24) {
                    sounds.add("insertVoice/4.mp3");
                }

                // This clip is added after the greeting, so it plays second. The list is handed to
                // playSoundList in this order.
                if(practiceController.isSpecialState()){
                    sounds.add("insertVoice/8.mp3");
                }else{
                   sounds.add("insertVoice/7.mp3");
                }


                playSoundList(sounds, new ActionCallback() {
                    @Override
                    public void onDone() {
                        Log.e("KKKKKKKKK","=============1111");
                        // Setting this flag before the recursive call is what makes the next pass
                        // skip the opening branches. Setting it afterwards would loop on the
                        // opening voice.
                        isTimerPaused = true;
                        hasRestored= false;
                        initPlayback();
                    }
                });
                // Returns so that video and sound start only from the callback, after the opening
                // voice has finished.
                return;
            } else if (practiceController.isFirstOfHead()) {

                Log.e("HHHHHHH","==============================================================================================================isWarmupOpening");
                hasRestored = true;

                List<String> sounds = new ArrayList<>();
                sounds.add("insertVoice/10.mp3");
                playSoundList(sounds, new ActionCallback() {
                    @Override
                    public void onDone() {
                        Log.e("KKKKKKKKK","=============222222");
                        isTimerPaused = true;
                        hasRestored= false;
                        initPlayback();
                    }
                });
                return;
            } else if (practiceController.isMainStart()) {
                Log.e("HHHHHHH","==============================================================================================================isPracticeOpening");

                hasRestored = true;

                List<String> sounds = new ArrayList<>();
                sounds.add("insertVoice/9.mp3");
                playSoundList(sounds, new ActionCallback() {
                    @Override
                    public void onDone() {
                        Log.e("KKKKKKKKK","=============33333");
                        isTimerPaused = true;
                        hasRestored= false;
                        initPlayback();
                    }
                });
                return;
            } else if (practiceController.isFirstOfFoot()) {
                Log.e("HHHHHHH","==============================================================================================================isRelaxOpening");

                hasRestored = true;

                List<String> sounds = new ArrayList<>();
                sounds.add("insertVoice/12.mp3");
                playSoundList(sounds, new ActionCallback() {
                    @Override
                    public void onDone() {
                        Log.e("KKKKKKKKK","=============44444");
                        isTimerPaused = true;
                        hasRestored= false;
                        initPlayback();
                    }
                });
                return;
            }
        } else {
            Log.e("OOOOOOO","===============2222");
            // Second pass after an opening voice: only the UI is initialised again. The preview,
            // the Borg countdown and the message queue are left as the first pass set them.
            this.initUi();
        }

        Log.e("IIIIIIIII","=================222222222");
        // Cleared here so the next action's call to initPlayback evaluates its opening voice
        // again.
        isTimerPaused = false;
        showVideoContainer();
        refreshCurrentAction();
        Log.e("IIIIIIIII","=================333333333333");
        borgScore = 0;
        pendingBorgScore = 0;
        Log.e("IIIIIIIII","=================444444");
        hasActionStarted = true;
        // Every action starts with borgLevel at 15 and both Borg scores at 0.
        borgLevel = 15;
        startTime = new Timestamp(System.currentTimeMillis());
        setHelpShown(false);
        setDemoShown(false);

        prepareVideoPlayer();

        playBgMusic();
        Log.e("InitMain","---------------------------1111");
        // Path without voice. It falls back to audio-only playback unless showTokenKickedDialog is
        // true and the step is a video type. In that case only the demo is shown, and a rest
        // module also schedules a message after one second.
        if (practiceController.hasNoVoice()) {
            Log.e("InitMain","---------------------------22222");
            if (!showTokenKickedDialog() || !practiceController.isVideoType()) {
                Log.e("InitMain","---------------------------4444");
                Log.e("AAAA","===================33333");
                startAudioOnlyPlayback();
                return;
            }
            Log.e("InitMain","---------------------------33333");
            setDemoShown(true);
            if (practiceController.isRestModule() && getHandler() != null) {
                getHandler().sendEmptyMessageDelayed(50001065, 1000L);
            }
            return;
        }
        //播放声音
        Log.e("InitMain","---------------------------555");
        playSoundQueue();
        Log.e("InitMain","---------------------------666");
        // Non-video steps are driven by the timer. elapsedMillis and lastMillis are reset before
        // any message is scheduled, so timing counts from this point. With no handler, the method
        // returns before scheduling anything.
        if (!practiceController.isVideoType()) {
            Log.e("InitMain","---------------------------77777");
            elapsedMillis = 0L;
            this.lastMillis = resetPlayStartTime();
            if (getHandler() == null) {
                return;
            }
            Log.e("InitMain","---------------------------bbbbb");
            // This message is delayed by one repetition's duration, as reported by
            // getRepDurationMs.
            getHandler().sendEmptyMessageDelayed(50001056, practiceController.getRepDurationMs());
            getHandler().sendEmptyMessage(50001064);

            currentActionFragment.showTimeValue();
            getHandler().sendEmptyMessageDelayed(50001065, 1000L);
            if (practiceController.isMainState() && practiceController.isRestFirstStep()) {
                Log.e("InitMain","---------------------------aaaaa");
                actionLevel = 1;
                // Only a main-state module whose rest is on its first step starts the action count
                // at 1.
                currentActionFragment.setActionCount(actionLevel);
            }

            return;
        }

        Log.e("InitMain","---------------------------8888");
        // Removes messages queued by the preview and the earlier steps, so only the ones scheduled
        // below apply to this video action.
        removePendingMessages();

        if (practiceController.hasTargetCount()) {
            Log.e("InitMain","---------------------------99999");
            elapsedMillis = 0L;
            this.lastMillis = resetPlayStartTime();
            getHandler().sendEmptyMessageDelayed(50001056, practiceController.getRepDurationMs());
            getHandler().sendEmptyMessage(50001064);
            currentActionFragment.showTimeValue();
        }

        if (practiceController.isMissingIds() || practiceController.isRestModule()) {
            Log.e("InitMain","---------------------------10101010");
            if (getHandler() != null) {
                getHandler().sendEmptyMessageDelayed(50001065, 1000L);
                Log.e("InitMain","---------------------------1101101101101110");
            }
        }

    }

    /**
     * 准备视频播放
     */
    private void prepareVideoPlayer() {
        // Nothing happens when showTokenKickedDialog is false. A rest module only shows help and
        // never loads a video.
        if (!showTokenKickedDialog()) return;
        Log.e("WWWWWWWWWWW","======================1111");
        if (practiceController.isRestModule()) {
            Log.e("WWWWWWWWWWW","======================2222");
            setHelpShown(true);
            return;
        }
        Log.e("WWWWWWWWWWW","======================33333");
        if (practiceController.getVideoInfo() == null) {
            Log.e("WWWWWWWWWWW","======================44444");
            return;
        }

        String filePath = practiceController.getVideoInfo().getVideoPath();

        Log.e("WWWWWWWWWWW","======================55555===" + filePath);
        // The file must exist before setVideoPath is called. Otherwise the else branch reports the
        // damaged video and may fall back to audio only.
        if (!StringUtils.isEmpty(filePath) && new File(filePath).exists()) {

            Log.e("WWWWWWWWWWW","======================aaaaa");

            isVideoReady = true;

            setSessionEnded(false);
            setCountdownActive(false);

            Log.e("WWWWWWWWWWW","======================bbbbbbbbbbbb");

            mainVideoView.setVideoPath(filePath);

            mainVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final IMediaPlayer mp) {
                    Log.e("WWWWWWWWWWW","======================eeeee");
                    if (currentActionFragment != null) {
                        Log.e("WWWWWWWWWWW","======================fffff");
                        if(!practiceController.isRestModule()){
                            Log.e("WWWWWWWWWWW","======================gggggg");
                            if (secondVideoView != null) {

                                Log.e("WWWWWWWWWWW","======================hhhhhh");
                                // Detaches the secondary view's listeners before pausing the
                                // picture-in-picture view, so its prepared or completion callbacks
                                // cannot fire once the main video owns playback.
                                secondVideoView.setOnPreparedListener(null);
                                secondVideoView.setOnCompletionListener(null);

                                currentActionFragment.pausePip();
                                setExerciseRunning(false);
                                setRestingPhase(false);
                            }

                        }

                    }
                    setSessionEnded(true);
                    // Starts muted only when isPaused is true (which initUi sets when the action
                    // is neither paused nor finished), no delay player is ready and the video path
                    // was accepted. Otherwise the prepared player stays idle.
                    if (isPaused && !isDelayPlayerReady() && isVideoReady) {
                        setCountdownActive(true);
                        mp.setVolume(0f, 0f);
                        hidePrescriptionImage();
                        Log.e("WWWWWWWWWWW","======================iiiii");
                        if(!practiceController.isRestModule()) {
                            Log.e("WWWWWWWWWWW","======================jjjj");
                            mainVideoView.start();
                        }
                        if (!practiceController.isMissingIds()) {
                            Log.e("WWWWWWWWWWW","======================kkkk");
                               currentActionFragment.hideVideoBackground();
                        }
                    }
                }
            });
            Log.e("WWWWWWWWWWW","======================ccccccccccc");
            mainVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    // On completion, finished audio ends the course step. A non-video step replays
                    // the clip silently from the start, so the picture keeps looping while the
                    // timer runs. A video step shows help instead.
                    if(isPaused&&isVideoReady){
                        Log.e("WWWWWWWWWWW","======================lllll");

                        if (isAudioFinished()) {
                            Log.e("WWWWWWWWWWW","======================mmmmm");
                            resetCourseState();
                            return;
                        }

                        Log.e("WWWWWWWWWWW","======================nnnn");
                        if (!practiceController.isVideoType()) {
                            Log.e("WWWWWWWWWWW","======================ooooooo");
                            mp.setVolume(0f, 0f);
                            mp.seekTo(0L); // replay
                            mp.start(); // replay
                            return;
                        }

                        Log.e("WWWWWWWWWWW","======================ppppp");
                        setHelpShown(true);
                    }

                }
            });

            Log.e("WWWWWWWWWWW","======================dddddddddddddd");
            mainVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    Log.e("WWWWWWWWWWW","======================qqqqqq");
                    // Returning true reports the error as handled to the player.
                    return true;
                }
            });
        } else {   // 播放异常处理
            Log.e("WWWWWWWWWWW","======================666666666666");
            // For a damaged video, exitRequested is set and a toast is shown. Audio-only playback
            // starts only when there is no sound list, or when the entry for the current repeat
            // index is missing or has no sound paths.
            exitRequested = true;
            showTextToast(getPracticeName(R.string.video_damage, showTokenInvalidDialog()), 0, (MyToast.Callback) null);
            AppLog.warn(TAG, "视频文件损坏：" + filePath);

            setHelpShown(true);

            if (!practiceController.isRestModule()) {
                Log.e("WWWWWWWWWWW","======================77777777777");
                PlaylistBuilder playlistBuilder = practiceController.getAudioPlayer();
                if (playlistBuilder == null) {
                    return;
                }
                Log.e("WWWWWWWWWWW","======================888888888888");
                HashMap<Integer, SoundPlayList> playlists = playlistBuilder.getPlayLists();
                if (playlists != null && playlists.size() > 0) {
                    Log.e("WWWWWWWWWWW","======================9999999999999");
                    SoundPlayList target = playlists.get(practiceController.getRepeatIndex());

                    // The current repeat already has sounds, so those are left to play and no
                    // audio-only playback is started.
                    if (target != null && target.getSoundPath() != null && target.getSoundPath().size() != 0) {
                        return;
                    }
                    Log.e("AAAA","===================1414141414");
                    startAudioOnlyPlayback();

                } else if(playlists == null ||playlists.size() == 0 ){
                    Log.e("AAAA","===================1515151515");
                    startAudioOnlyPlayback();
                }
            }
        }
    }

    /**
     * 预览视频
     */
    private void prepareVideoPreview() {
        if (!showTokenKickedDialog()) return;

        if (practiceController.getVideoInfo() == null) {
            AppLog.info(TAG, ">>>>  VideoInfo is null");
            return;
        }

        String filePath = practiceController.getVideoInfo().getVideoPath();
        // An empty path returns without a toast. A non-empty path to a missing file is reported as
        // a damaged preview.
        if (filePath.length() == 0) return;

        if (!new File(filePath).exists() || StringUtils.isEmpty(filePath)) { // 视频损坏处理
            exitRequested = true;
            showTextToast("预览视频文件损坏", 0, (MyToast.Callback) null);
            AppLog.warn(TAG, "预览视频文件损坏：" + filePath);
            return;
        }

        isVideoReady = true;

        setSessionEnded(false);
        setCountdownActive(false);

        // Resets the player before setting the new path, so an earlier source or its state does
        // not carry over into the preview.
        mainVideoView.resetPlayer();
        mainVideoView.setVideoPath(filePath);
        Log.e("cccc",""+filePath);
        mainVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final IMediaPlayer mp) {

               CurrentActionFragment currentFragment = currentActionFragment;

                Log.e("UUUUUUUUU","==========================11111111");
                setSessionEnded(true);
                // Under the same condition as the main video, the preview is muted and rewound to
                // the start. In every case it is started, so the preview plays even when that
                // condition fails.
                if (isPaused && !isDelayPlayerReady() && isVideoReady) {
                    Log.e("UUUUUUUUU","==========================2222");
                    setCountdownActive(true);
                    mp.setVolume(0f, 0f);
                    hidePrescriptionImage();
                    mp.seekTo(0L);
                }

                Log.e("UUUUUUUUU","==========================33333");
                mp.start();

            }
        });

        mainVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Returning true reports the error as handled to the player.
                return true;
            }
        });
    }

    /**
     * 显示视频区
     */
    private void showVideoArea() {
        // Any exception from changing the visibility is printed and swallowed, so showing the
        // video area never aborts initialisation.
        try {
            countdownLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void onVideoAreaHidden() {
    }

    /**
     * 初始化UI参数
     */
    private void initUi() {
        setSegment(1);
        if (!StringUtils.isEmpty(planDetail.getCoverImage())) {
            Picasso.with(getApplicationContext()).load(planDetail.getCoverImage()).error(R.mipmap.video_default_image).into(coverImage);
        }

        // Resets the step positions to the -1 sentinel, so each action starts with no position
        // tracked.
        currentIndex = -1;
        endIndex = -1;
        countPlayerPosition = -1;
        endPosition = -1;
        currentStepIndex2 = -1;
        setSessionEnded(false);
        setCountdownActive(false);
        setExerciseRunning(false);
        setRestingPhase(false);

        // isPaused is true only when the action is neither paused nor finished. The prepared
        // listeners check this value before starting video.
        if(!actionPaused&&!actionFinished) {
            isPaused = true;
        }else{
            isPaused = false;
        }

        if (practiceController.isSimpleModule()) {
            showVideoArea();
        } else {
            onVideoAreaHidden();
        }
        // Timed steps show a pause or start control that matches the paused state. Other steps
        // show the finish-test control and resume the exercise straight away.
        if (practiceController.isTimedStep()) {
            if(!actionPaused&&!actionFinished) {
                 operationImage.setBackgroundResource(R.mipmap.practice_video_pause);
                operationText.setText(R.string.practice_video_pause);

            }else{
                AppLog.info(TAG, "onPaused initUI mVideoOperationIv");
                operationImage.setBackgroundResource(R.mipmap.practice_video_start);
                operationText.setText(R.string.practice_video_start);
            }
        }else{
            operationImage.setBackgroundResource(R.mipmap.practice_video_test_finish);
            operationText.setText(R.string.practice_video_finish_test);
            resumeExercise();

        }
        fillActionIntro(titleText);
        if (null != courseContentFragment) {
            courseContentFragment.setPlanDetail(planDetail);
        }

       // With no user actions, the content area and both bottom bars are hidden and page swiping
       // is disabled. Otherwise all three are shown and swiping is enabled.
       if (BorgPracticeService.isUserActionsEmpty()) {

            courseContentView.setVisibility(View.GONE);
            bottomBarLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            viewPager.setScanScroll(false);
        } else {


            courseContentView.setVisibility(View.VISIBLE);
            bottomBarLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            viewPager.setScanScroll(true);

        }

    }

    class PlanPagerAdapter extends FragmentPagerAdapter {
        public PlanPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // The indicator is updated after super.finishUpdate, so it reflects the page set once
            // the adapter has committed its fragment transaction.
            super.finishUpdate(container);
            updatePageIndicator();
        }

        @Override
        public int getCount() {
            // The page count and the pages come from the fragments list, so that list's order
            // defines the page order.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
