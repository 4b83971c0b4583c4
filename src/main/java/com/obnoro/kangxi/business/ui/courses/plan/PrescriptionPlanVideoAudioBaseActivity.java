package com.obnoro.kangxi.business.ui.courses.plan;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.hardware.ble.heartrate.HeartRateBleManager;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.DemoActionInfo;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundPlayList;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.courses.base.action.PlaylistBuilder;
import com.obnoro.kangxi.business.ui.courses.base.action.PracticeController;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CourseContentFragment;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CurrentActionFragment;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class PrescriptionPlanVideoAudioBaseActivity extends BasicFragmentActivity {

    private static final String TAG;

    // 内部回调接口
    public interface PlayerCallback {
        void onCompletion2(MediaPlayer mediaPlayer);
    }

    interface FinishCallback {
        void onDone();
    }

    // --- Fragment 相关 ---
    private NewPracticePlanDetail planDetail;

    private RelativeLayout titleLayout;
    private ImageView exitIcon;
    private LinearLayout bottomLayout;
    private RelativeLayout actionPanel;
    private View actionInfoView;
    private View courseContentView;

    private CurrentActionFragment currentActionFragment;
    private CourseContentFragment courseContentFragment;
    private List<Fragment> fragments;
    private AnimatorSet animatorSet;
    private CustomViewPage viewPager;
    private TextView[] tabTextViews = new TextView[2];
    private ImageView[] tabImageViews = new ImageView[2];
    private int currentPage;

    // --- 课程播放相关 ---
    private PracticeController practiceController;
    private ScheduleModulesControl scheduleControl;
    private int currentIndex = -1;
    private int endPosition = -1;
    private int bgmPosition = -1;
    private String currentActionName;
    private int currentStepIndex2 = -1;
    private int lastIntroActionId;
    private long borgCountdown;
    private boolean countdownActive;
    private boolean isStarted;
    private boolean beatQueued;
    private boolean borgDialogShown;
    private boolean isAssetsCopied = true;

    private ArrayList<NewPracticeResult> warmupResults;
    private ArrayList<NewPracticeResult> relaxResults;
    private boolean introLoaded;
    private long elapsedTime = 0L;
    private boolean actionDone;
    private boolean actionPaused;
    private boolean isReadyForPlayback;
    private boolean bgReady;
    private boolean audioPaused;
    private boolean isPaused;
    private String audioPath;

    // --- 视频播放相关 ---
    private ImageView coverImage;
    private IjkVideoView mainVideoView;

    private TextView borgHintText;
    private LinearLayout borgLayout;
    private Button nextButton;
    private LinearLayout bottomLayout2;
    private TextView countText;
    private TextView countdownView;
    private boolean borgCountdownActive;

    private boolean bleSupported;
    private HeartRateBleManager heartRateManager;
    DebouncedClickListener clickListener;

    private Button goOnButton;
    private Dialog exitDialog;
    private Dialog borgDialog;
    private ImageView operationImage;
    private ImageView closeImage;
    private int countdownSeconds;

    private HashMap<Integer, DemoActionInfo> demoActionMap;
    private boolean dialogDismissed = false;

    // --- 播放器（音频）---
    private MediaPlayer introPlayer;    // 背景音
    private MediaPlayer correctPlayer;  // 提示音
    private MediaPlayer beatPlayer;
    private MediaPlayer effectPlayer;

    private SoundPlayList currentSound;

    private final int minValue;
    private final int heartRateCheckDelay;

    // --- 方法实现 ---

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

    /**
     * Plays the paths one after another on correctPlayer and consumes the list as it goes. Each
     * finished or failing entry is removed from the front, and the rest is played recursively, so
     * the caller's list is changed. The callback runs only once the list is empty, including when
     * it is empty on entry.
     */
    private void playSoundList(final List<String> paths, final FinishCallback callback) {
        if (paths == null || paths.size() == 0) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }

        String selectedPath;
        // When isAssetsCopied is set, entries are relative and get the storage root prefixed.
        // Otherwise they are used as given and, not being under the storage root, are opened from
        // assets further down.
        if (isAssetsCopied) {
            selectedPath = StoragePathUtils.getStorageRoot(getApplicationContext()) + paths.get(0);
        } else {
            selectedPath = paths.get(0);
        }

        new File(selectedPath);
        try {
            setBorgDialogShown(false);
            setAudioStarted(false);
            // The player is reset before every new source, because a MediaPlayer that already
            // holds a data source rejects another setDataSource call.
            correctPlayer.reset();

            // Paths under the storage root are read as plain files, and anything else is treated
            // as an asset name inside the APK.
            if (selectedPath.startsWith(StoragePathUtils.getStorageRoot(getApplicationContext()))) {
                correctPlayer.setDataSource(selectedPath);
            } else {
                AssetFileDescriptor fd = getAssets().openFd(selectedPath);
                correctPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            }
            // Preparation is asynchronous, so playback is started from onPrepared and not here.
            correctPlayer.prepareAsync();

            correctPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    AppLog.debug(TAG, "playSoundList onPrepared");
                    setBorgDialogShown(true);
                    // The sound starts only while isPaused is true and isVideoEnabled() is false;
                    // otherwise it stays prepared but silent.
                    if (isPaused && !isVideoEnabled()) {
                        setAudioStarted(true);
                        AppLog.debug(TAG, "playSoundList start");
                        correctPlayer.start();
                    }
                }
            });

            correctPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    AppLog.debug(TAG, "playSoundList onCompletion");
                    // Removing the head before recursing is what advances the queue. Without it,
                    // the same file would be played again and again.
                    paths.remove(0);
                    playSoundList(paths, callback);
                }
            });

            correctPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
        } catch (Exception e) {
            AppLog.warn(TAG, "playSoundList", e);
            // A failing entry is dropped and the next one is tried, so one bad or missing file
            // does not stop the rest of the queue.
            paths.remove(0);
            playSoundList(paths, callback);
        }
    }

    /**
     * Counterpart of playSoundList for counting sounds. Entries may carry a "beat:" prefix, and
     * when the list runs out this decides the next course state itself rather than calling the
     * callback.
     */
    private void playCountSoundList(final List<String> paths, final PlayerCallback callback, final int mFrequency) {
        setBorgDialogShown(false);
        setAudioStarted(false);
        Log.e("CCCCount", "" + new Gson().toJson(paths));
        // An empty list only changes state for video-type courses where showTokenKickedDialog()
        // holds. Either the course state is reset (video not ready) or the demo is shown.
        if (paths == null || paths.size() == 0) {
            if (showTokenKickedDialog() && practiceController.isVideoType()) {
                if (!isVideoReady()) {
                    resetCourseState();
                    Log.e("XXOXOXOXOXO", "=================================111");
                    return;
                }
                setDemoShown(true);
            }
            return;
        }

        Log.e("CCCCount", "========================000");
        String soundPath = paths.get(0);

        // For a "beat:" entry the text after the prefix goes to createPrescriptionPlayer with
        // mFrequency, so "beat:abc" passes "abc". correctPlayer is reset first so no earlier voice
        // keeps playing underneath.
        if (soundPath.startsWith("beat:")) {
            correctPlayer.reset();
            String beat = soundPath.substring("beat:".length());
            createPrescriptionPlayer(new String(beat), mFrequency, new PlayerCallback() {

                @Override
                public void onCompletion2(MediaPlayer mp) {
                    Log.e("CCCCount", "========================111111111111");
                    // The list is checked before removal because it may already have been emptied
                    // by the time the beat finishes.
                    if (paths != null && paths.size() > 0) {
                        paths.remove(0);
                    }
                    Log.e("CCCCount", "========================222222");
                    playCountSoundList(paths, callback, mFrequency);
                }
            });
            return;
        }
        try {
            correctPlayer.reset();
            Log.e("CCCCount", "========================3333");
            //判断音频文件是本地文件还是assets文件
            if (soundPath.startsWith(StoragePathUtils.getAudioDir(getApplicationContext())) || soundPath.startsWith(StoragePathUtils.getStorageRoot(getApplicationContext()))) {
                String filePath = soundPath;
                // In video-type courses a local entry that does not end in ".mp3" is dropped from
                // the list. If that leaves the list empty, playback ends at once.
                if(!StringUtils.isEmpty(soundPath) && !soundPath.endsWith(".mp3")){
                    if(practiceController.isVideoType()){
                        paths.remove(0);
                        if(paths.size() == 0){
                            Log.e("AAAA", "===================7777");
                            endPlayback();
                            Log.e("XXOXOXOXOXO", "=================================111");
                            return;
                        }
                    }
                }

                Log.e("CCCCount", "========================4444");
                // A local file that does not exist is skipped and the next entry is played, the
                // same as an IO failure.
                if (new File(filePath).exists() && !StringUtils.isEmpty(filePath)) {
                    correctPlayer.setDataSource(filePath);
                } else {
                    paths.remove(0);
                    playCountSoundList(paths, callback, mFrequency);
                    return;
                }
            } else {
                Log.e("CCCCount", "========================555555555");
                AssetFileDescriptor fd = getAssets().openFd(soundPath);
                correctPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            }

            Log.e("CCCCount", "========================66666666666");
            correctPlayer.prepareAsync();
            correctPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    setBorgDialogShown(true);
                    Log.e("CCCCount", "========================777777777777");
                    if (isPaused && !isVideoEnabled()) {
                        setAudioStarted(true);
                        // Background music is ducked to 20% while a voice prompt plays, and
                        // restoreBgMusicVolume() brings it back when the prompt completes.
                        lowerBgMusicVolume();
                        correctPlayer.start();
                    }
                }
            });
            Log.e("CCCCount", "========================88888888");
            correctPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Log.e("CCCCount", "========================999999");
                    // Because && binds tighter than ||, this reads as (isMissingIds() and entries
                    // remain) or no voice playback. In either case the head is removed and the
                    // queue continues, unless isMissingIds() holds and nothing remains.
                    if (practiceController.isMissingIds() && (paths != null && paths.size() > 0) || !practiceController.hasVoicePlayback()) {
                        Log.e("CCCCount", "========================1aaa");
                        if (paths != null && paths.size() > 0) {
                            paths.remove(0);
                        }
                        if (!practiceController.isMissingIds() || paths.size() != 0) {
                            playCountSoundList(paths, callback, mFrequency);
                        }else{
                            Log.e("AAAA", "===================8888");
                            endPlayback();
                        }

                    } else {
                        Log.e("CCCCount", "========================bbbb");
                        // The list is finished. Depending on showTokenKickedDialog(),
                        // isMainFinished() and isRestModule(), either the demo is shown or
                        // playback ends. A finished main part inside a rest module does neither.
                        if (showTokenKickedDialog()) {
                            if (!isMainFinished()) {
                                setDemoShown(true);
                            } else if (!practiceController.isRestModule()) {
                                Log.e("AAAA", "===================9999");
                                endPlayback();
                            }
                        } else {
                            Log.e("AAAA", "===================1010101010");
                            endPlayback();
                        }
                    }
                    // 一个文件播放完成之后，恢复 BGM 音量
                    restoreBgMusicVolume();
                }
            });
            Log.e("CCCCount", "========================cccc");
            correctPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (IOException e) {
            // Only IOException is caught here, unlike playSoundList which catches every Exception.
            // The failing entry is dropped and the queue goes on.
            Log.e("CCCCount", "========================ddd");
            e.printStackTrace();
            AppLog.warn(TAG, "playCountSoundList", e);
            paths.remove(0);
            playCountSoundList(paths, callback, mFrequency);
        }
    }


    /**
     * Shows the intro text for the current action and returns whether one was shown. The id is
     * remembered even when nothing is found, so a repeated call for the same action skips the
     * lookup and answers from currentActionName. The head uses the first warmup result, the foot
     * the first relax result, and everything else uses demoActionMap.
     */
    private boolean fillActionIntro(TextView intro) {
        if (lastIntroActionId == practiceController.getCurrentActionId()) {
            return currentActionName.length() > 0;
        }
        if (practiceController.isInHead()) {
            if (warmupResults != null && warmupResults.size() > 0) {
                List<DemoActionInfo> demoActionInfos;
                demoActionInfos = warmupResults.get(0).getActionInfos();
                for (DemoActionInfo warmupAction : demoActionInfos) {
                    if (practiceController.getCurrentActionId() == warmupAction.getActionid()) {
                        currentActionName = warmupAction.getIntro();
                        if (!StringUtils.isEmpty(currentActionName)) {
                            intro.setText(currentActionName);
                            lastIntroActionId = practiceController.getCurrentActionId();
                            return true;
                        }
                        // Only the first action with a matching id is considered; an empty intro
                        // there is not looked up in later entries.
                        break;
                    }
                }
            }
            lastIntroActionId = practiceController.getCurrentActionId();
            return false;
        } else if (practiceController.isInFoot()) {
            if (relaxResults != null && relaxResults.size() > 0) {
                List<DemoActionInfo> demoActionInfos;
                demoActionInfos = relaxResults.get(0).getActionInfos();
                for (DemoActionInfo relaxAction : demoActionInfos) {
                    if (practiceController.getCurrentActionId() == relaxAction.getActionid()) {
                        currentActionName = relaxAction.getIntro();
                        if (!StringUtils.isEmpty(currentActionName)) {
                            intro.setText(currentActionName);
                            lastIntroActionId = practiceController.getCurrentActionId();
                            return true;
                        }
                        break;
                    }
                }
            }
            lastIntroActionId = practiceController.getCurrentActionId();
            return false;
        } else {
            DemoActionInfo demoActionInfo = demoActionMap.get(practiceController.getCurrentActionId());
            if (demoActionInfo != null) {
                currentActionName = demoActionInfo.getIntro();
                if (!StringUtils.isEmpty(currentActionName)) {
                    intro.setText(currentActionName);
                    lastIntroActionId = practiceController.getCurrentActionId();
                    return true;
                }
            }
            lastIntroActionId = practiceController.getCurrentActionId();
            return false;
        }
    }


    private void hidePrescriptionImage() {
        coverImage.setVisibility(View.GONE);
    }

    /**
     * 0.2f on both channels sets the left and right volume to 20% of full.
     */
    private void lowerBgMusicVolume() {
        introPlayer.setVolume(0.2f, 0.2f);
    }

    private void restoreBgMusicVolume() {
        introPlayer.setVolume(1f, 1f);
    }

    private void lowerSoundVolume() {
         correctPlayer.setVolume(0.2f, 0.2f);
    }

    private void restoreSoundVolume() {
        correctPlayer.setVolume(1f, 1f);
    }

    private void lowerEffectVolume() {
        effectPlayer.setVolume(0.2f, 0.2f);
    }

    private void restoreEffectVolume() {
        effectPlayer.setVolume(1f, 1f);
    }

    private void restoreBeatVolume() {
        beatPlayer.setVolume(1f, 1f);
    }

    /**
     * Prepares and loops the background music. introPlayer is reset before the early returns, so a
     * missing playlist builder or an empty path leaves it silent rather than still playing the
     * previous track.
     */
    private void playBgMusic() {
        setFullScreen(false);
        setSkipping(false);
        introPlayer.reset();
        Log.e("BGM", "------------------1111");
        if (practiceController.getAudioPlayer() == null) {
            return;
        }
        String selectedPath = practiceController.getAudioPlayer().getSelectedPath();
        Log.e("BGM", "------------------2222==" + selectedPath);
        if (selectedPath.length() == 0) {
            return;
        }

        Log.e("BGM", "------------------3333");
        try {
            //判断BGM是来自于本地文件还是asset文件
            if (selectedPath.startsWith(StoragePathUtils.getAudioDir(this.getApplicationContext()))) {
                Log.e("BGM", "------------------444");
                introPlayer.setDataSource(selectedPath);
            } else {
                Log.e("BGM", "------------------55555");
                AssetFileDescriptor fd = getAssets().openFd(selectedPath);
                introPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            }
            introPlayer.prepareAsync();

            Log.e("BGM", "------------------ddddd");
            introPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    Log.e("BGM", "------------------66666");
                    setFullScreen(true);
                    // isSkipping() acts as a started flag: it is set just before start, so a
                    // second prepare callback does not start the music twice.
                    if (isPaused && !isSkipping()) {
                        Log.e("BGM", "------------------777777");
                        setSkipping(true);
                        mediaPlayer.start();
                    }
                }
            });

            Log.e("BGM", "------------------bbbb");
            introPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Log.e("BGM", "------------------888888");
                    // Looping is done by seeking to 0 while isPaused is true, and the
                    // seek-complete listener below restarts playback. When isPaused is false the
                    // track simply stops at its end.
                    if (isPaused) {
                        mediaPlayer.seekTo(0);
                    }
                }
            });

            Log.e("BGM", "------------------aaaa");
            introPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    Log.e("BGM", "------------------99999");
                    mp.start();
                }
            });
        } catch (Exception e) {
            Log.e("BGM", "------------------ccccc");
            AppLog.warn(TAG, "playBgSound", e);
        }
    }


    /**
     * Picks the playlist keyed by the current repeat index. A current sound with equal or higher
     * priority that is still playing keeps playing, and the new list is discarded. A
     * lower-priority current sound is cut off by stopping and resetting both the voice and effect
     * players.
     */
    private void playSoundQueue() {
        PlaylistBuilder builder = practiceController.getAudioPlayer();
        if (builder == null) {
            return;
        }
        HashMap<Integer, SoundPlayList> playlists = builder.getPlayLists();
        Log.e("playSound", "-======================================rrrr");
        // A video-type course with no playlists at all either shows the demo or ends playback.
        if ((playlists == null || playlists.size() == 0) && practiceController.isVideoType()) {
            Log.e("playSound", "-======================================yyyy");
            if (showTokenKickedDialog() && practiceController.isVideoType()) {
                setDemoShown(true);
                return;
            }
            Log.e("AAAA", "===================112121212112");
            endPlayback();
            return;
        }
        Log.e("playSound", "-======================================eeeee");
        if (playlists != null && playlists.size() > 0) {
            Log.e("playSound", "-======================================tttt");
            SoundPlayList soundPlayList = null;
            soundPlayList = playlists.get(practiceController.getRepeatIndex());
            if(currentSound != null && soundPlayList != null){
                Log.e("playSound", "-======================================wwwww");
                if(currentSound.getPriority() >= soundPlayList.getPriority()){
                    Log.e("playSound", "-======================================jjjj");
                    if(correctPlayer.isPlaying()){
                        Log.e("playSound", "-======================================hhhh");
                        playlists.remove(soundPlayList);
                        return;
                    }
                } else {
                    Log.e("playSound", "-======================================bbbbb");
                    correctPlayer.stop();
                    correctPlayer.reset();
                    effectPlayer.stop();
                    effectPlayer.reset();
                }
            }
            Log.e("playSound", "-======================================qqq");
            // No list exists for this repeat index. If no playlists remain or there is no target
            // count, the dialog is closed and the course state reset; otherwise this falls through
            // and returns at the null check below.
            if (soundPlayList == null) {
                if(playlists.size() == 0 ||!practiceController.hasTargetCount()){
                    Log.e("playSound", "-======================================kkkkk");
                    if(borgDialog != null){
                        borgDialog.dismiss();
                    }
                    Log.e("playSound", "-======================================dddddd");
                    resetCourseState();
                    return;
                }
            }
            Log.e("playSound", "-======================================iiii");
            currentSound = soundPlayList;
            Log.e("playSound", "-======================================pppp");
            if (currentSound == null) {
                return;
            }
            if (currentSound.getSoundPath() != null) {
                Log.e("playSound", "-======================================xxxxx==" + new Gson().toJson(soundPlayList));
                playCountSoundList(currentSound.getSoundPath(), null, currentSound.beatFrequency);
                // Delayed sounds are scheduled only for a list that actually has sound paths.
                scheduleDelayedSounds(currentSound);
            }

        }

    }


    /**
     * Runs after every pager update and recolours only when the page really changed. The tab
     * arrays hold two entries, so the pager must have at most two pages; a currentPage of -1 means
     * there is no previous tab to clear.
     */
    private void updatePageIndicator() {
        int current = viewPager.getCurrentItem();
        if (current == currentPage) {
            return;
        }
        TextView selectedTab = tabTextViews[current];
        selectedTab.setTextColor(getResources().getColor(R.color.practice_video_text_color));

        ImageView selectedImage = tabImageViews[current];
        selectedImage.setImageResource(R.mipmap.bottom_line);

        if (currentPage > -1) {
            TextView previousTab = tabTextViews[currentPage];
            previousTab.setTextColor(getResources().getColor(R.color.black));
            ImageView previousImage = tabImageViews[currentPage];
            previousImage.setImageDrawable(null);
        }

        currentPage = viewPager.getCurrentItem();
    }

    private void finishCurrentAction() {
    }

    /**
     * countdownSeconds is zeroed first so a later tick cannot call this again. The practice
     * resumes only if the dialog was actually showing, ids are not missing and the schedule is
     * running.
     */
    private void hideCountdownDialog() {
        countdownSeconds = 0;
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
            if (!practiceController.isMissingIds() && scheduleControl.isRunning()) {
                currentActionFragment.pauseForBackground();
                continuePractice();
            }
        }
    }

    private void exitFromCountdown() {
        countdownSeconds = 0;
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        this.onBackPressed();
    }

    /**
     * Each tick shows the remaining seconds and then decrements them. Starting from 3, the button
     * reads "(3)", "(2)", "(1)", and the next tick hides the dialog.
     */
    private void tickCountdown() {
        if (countdownSeconds > 0) {
            if (goOnButton == null) {
                return;
            }
            goOnButton.setText(getString(R.string.bt_go_on) + "(" + countdownSeconds + ")");
            countdownSeconds--;
        } else {
            hideCountdownDialog();
        }
    }

    private void stopHeartRate() {
        if (bleSupported) {
            heartRateManager.connect();
        }
    }


    /**
     * Pending handler messages and the Borg countdown are stopped before finish(), so no queued
     * callback touches the activity after it closes.
     */
    private void releaseAndFinish() {
        this.removePendingMessages();
        stopBorgCountdown();
        finish();
    }

    private synchronized boolean isBgReady() {
        return bgReady;
    }

    private synchronized boolean isReady() {
        return borgDialogShown;
    }

    private synchronized boolean isSoundReady() {
        return audioPaused;
    }

    /**
     * Acts only before start and while the Borg countdown is active. It removes the pending
     * 50001052 message so the countdown no longer updates, then puts back the plain button label.
     */
    private void resetNextButton() {
        if (isStarted || !borgCountdownActive) return;
        if (getHandler().hasMessages(50001052)) {
            getHandler().removeMessages(50001052);
        }
        borgCountdownActive = false;
        nextButton.setText(R.string.action_borg_next);
    }

    /**
     * This does nothing once the action is done. Otherwise it marks the action paused, cancels the
     * Borg countdown label, and pauses video and fragment playback.
     */
    private void onPauseMedia() {
        if (actionDone) return;
        actionPaused = true;
        resetNextButton();
        if (mainVideoView != null) {
            AppLog.debug(TAG, "onPause pauseMedia");
            pauseMedia();
        }
        currentActionFragment.pauseForBackground();
    }
}
