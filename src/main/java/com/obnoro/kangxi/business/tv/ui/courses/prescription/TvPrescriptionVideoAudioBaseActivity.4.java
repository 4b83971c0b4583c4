package com.obnoro.kangxi.business.tv.ui.courses.prescription;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeActionData;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesData;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesProgress;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.PracticeLevel;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserPracticeRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundDelayPlayList;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundPlayList;
import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.courses.base.NewVideoBaseActivity;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.prescription.Metronome;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionVideoAudioBaseActivity;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import java.sql.Timestamp;
import java.util.List;

public abstract class TvPrescriptionVideoAudioBaseActivity extends TvBasicFragmentActivity {
    private static final String logTag = "TvPrescriptionVideoAudioBaseActivity";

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
    private ImageView closeIcon;

    private TextView titleText;
    private LinearLayout progressLayout;
    private LinearLayout tabLayout;
    private RelativeLayout bottomBar;
    private ImageView completeImage;
    private ImageView hintImage;
    private ImageView focusImage;
    private RecyclerView evaluationList;
    private IjkVideoView mainVideoView;
    private IjkVideoView demoVideoView;
    private LinearLayout controlsLayout;
    private Button nextButton;
    private TextView countText;
    private ScheduleModulesControl courseController2;
    private NewPracticeActionData actionData;
    private Metronome prescriptionController;
    private NewVideoBaseActivity.RecordCallback recordListener;
    private MediaPlayer delayPlayer;
    private MediaPlayer correctPlayer;
    private MediaPlayer beepPlayer;
    private SoundDelayPlayList currentDelaySound;

    interface Callback {
        void onComplete();
    }

    /**
     * Keeps a snapshot of every player so playback can resume. A saved position of -1 always means
     * "that player was not playing", so resume code must not seek to it.
     */
    private void pauseMedia() {
        if (bottomBar != null && !controlsLayout.isShown()) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        // Pending handler messages are cleared first, so delayed sounds and ticks posted earlier
        // cannot start a player after it has been paused here.
        clearHandlerMessages();

        pausedTime = getPlayPosition();
        // 关闭节拍器
        if (prescriptionController != null) {
            prescriptionController.stop();
        }

        // When borgShown is false the method stops here. Only the bottom bar, the handler queue,
        // pausedTime and the metronome have been handled by then, and the saved player positions
        // keep their old values.
        if (!borgShown) {
            return;
        }
        AppLog.info(logTag, "pauseMedia");
        closeIcon.setBackgroundResource(R.mipmap.practice_video_start);
        countText.setText(R.string.practice_video_start);
        borgShown = false;
        //需要很据弹框的东东判断是否暂停掉
        if (showKickedOutDialog()) {
            if (mainVideoView.isPlaying()) {
                currentIndex = mainVideoView.getCurrentPosition();
                mainVideoView.pause();
                AppLog.debug(logTag, "||-------------- pauseMedia mVideoView mCurrentPosition:" + currentIndex);
            } else {
                currentIndex = -1;
                AppLog.debug(logTag, "||-------------- pauseMedia mVideoView not play");
            }
            // The picture-in-picture view may be absent. In that case endIndex keeps its previous
            // value.
            if (demoVideoView != null) {
                if (demoVideoView.isPlaying()) {
                    endIndex = demoVideoView.getCurrentPosition();
                    demoVideoView.pause();
                    AppLog.debug(logTag, "||-------------- pauseMedia mPIPVideoView mCurrentPIPPosition:" + endIndex);
                } else {
                    endIndex = -1;
                    AppLog.debug(logTag, "||-------------- pauseMedia mPIPVideoView not play");
                }
            }
        }

        // 停止语音播放
        if (correctPlayer.isPlaying()) {
            lastCountIndex = correctPlayer.getCurrentPosition();
            correctPlayer.pause();
            AppLog.debug(logTag, "||--------------  pauseMedia mSoundCountPlayer mCurrentPosition:" + lastCountIndex);
        } else {
            lastCountIndex = -1;
            AppLog.debug(logTag, "||-------------- pauseMedia mSoundCountPlayer not play");
        }
        // 停止节拍声音
        if (countPlayer.isPlaying()) {
            delaySoundPosition = countPlayer.getCurrentPosition();
            countPlayer.pause();
            AppLog.debug(logTag, "||--------------  pauseMedia mSoundPlayerTrack1 mCurrentWarningSoundPosition:" + delaySoundPosition);
        } else {
            delaySoundPosition = -1;
            AppLog.debug(logTag, "||-------------- pauseMedia mSoundPlayerTrack1 not play");
        }
        // 停止延迟音
        if (delayPlayer.isPlaying()) {
            delayPlayerPosition = delayPlayer.getCurrentPosition();
            delayPlayer.pause();
        } else {
            delayPlayerPosition = -1;
            AppLog.debug(logTag, "||-------------- pauseMedia mDelaySoundPlayer not play");
        }
        // 停止背景音
        if (beepPlayer.isPlaying()) {
            bgmPosition = beepPlayer.getCurrentPosition();
            beepPlayer.pause();
            AppLog.debug(logTag, "||-------------- pauseMedia mBGMPlayer mCurrentPosition:" + bgmPosition);
        } else {
            bgmPosition = -1;
            AppLog.debug(logTag, "||-------------- pauseMedia mBGMPlayer not play");
        }
    }

    /**
     * These accessors share the instance lock with the synchronized setters and playDelaySound, so
     * flags written from player callbacks are read consistently.
     */
    private synchronized boolean isSoundCountPrepared() {
        return soundCountPrepared;
    }

    private synchronized boolean isWarningSoundPrepared() {
        return autoPlay2;
    }

    private synchronized boolean isMainVideoPrepared() {
        return delayEnded;
    }

    private synchronized boolean isPipVideoPrepared() {
        return dataReady;
    }

    private synchronized boolean isBgmPrepared() {
        return bgmPrepared;
    }

    private synchronized boolean isDelaySoundPrepared() {
        return bleEnabled;
    }

    /**
     * Formats the given base title by replacing the placeholder in it with the course name.
     *
     * @param base_tile      title to format
     * @param ignoreTokenErr whether the practice name is used instead of the healthcare name
     * @return formatted title, won't be null
     */
    private String formatTitle(int base_tile, boolean ignoreTokenErr) {
        // Example: with "# finished" as the base title and "Practice" as the name, the result is
        // "Practice finished".
        final String baseTitleStr = getResources().getString(base_tile);
        if (baseTitleStr == null)
            return "";
        String name;
        if (ignoreTokenErr) {
            if (BorgPracticeService.userActions != null && BorgPracticeService.isUserActionsEmpty()) {
                name = getResources().getString(R.string.practice_test_name);
            } else {
                name = getResources().getString(R.string.practice_name);
            }
        } else {
            name = getResources().getString(R.string.healthcare_name);
        }
        // replaceAll treats "#" as a regex and name as a replacement string. A "$" or "\" inside
        // the name would be read as a group reference or escape, not as literal text.
        return new String(baseTitleStr.replaceAll("#", name));
    }

    private Timestamp applyTimeOffset(Timestamp defaultTs) {
        // Zero means no seek offset, so the same instance is returned.
        if (lastSeekTime == 0L) {
            return defaultTs;
        }
        // Example: a default time of 1000 ms plus lastSeekTime of 500 gives 1500 ms.
        long millis = defaultTs.getTime() + lastSeekTime;
        return new Timestamp(millis);
    }

    /**
     * Exactly one of the five levels shows the focused icon and the rest show the unfocused one.
     * An id that matches no case changes nothing.
     */
    private void setBorgFocus(int id, ImageView mFinishBorgL1, ImageView mFinishBorgL2, ImageView mFinishBorgL3, ImageView mFinishBorgL4, ImageView mFinishBorgL5) {
        switch (id) {
            case R.id.finish_borg_l1_iv:
                mFinishBorgL1.setImageResource(R.mipmap.ic_borg_focused);
                mFinishBorgL2.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL3.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL4.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL5.setImageResource(R.mipmap.ic_borg_unfocus);
                break;
            case R.id.finish_borg_l2_iv:
                mFinishBorgL1.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL2.setImageResource(R.mipmap.ic_borg_focused);
                mFinishBorgL3.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL4.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL5.setImageResource(R.mipmap.ic_borg_unfocus);
                break;
            case R.id.finish_borg_l3_iv:
                mFinishBorgL1.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL2.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL3.setImageResource(R.mipmap.ic_borg_focused);
                mFinishBorgL4.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL5.setImageResource(R.mipmap.ic_borg_unfocus);
                break;
            case R.id.finish_borg_l4_iv:
                mFinishBorgL1.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL2.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL3.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL4.setImageResource(R.mipmap.ic_borg_focused);
                mFinishBorgL5.setImageResource(R.mipmap.ic_borg_unfocus);
                break;
            case R.id.finish_borg_l5_iv:
                mFinishBorgL1.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL2.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL3.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL4.setImageResource(R.mipmap.ic_borg_unfocus);
                mFinishBorgL5.setImageResource(R.mipmap.ic_borg_focused);
                break;
        }
    }

    /**
     * Only the matching row gets the 0xffd8d8d8 grey. An unmatched id leaves all three rows as
     * they are.
     */
    private void setBorgBackground(int id, LinearLayout mBorgEasyRl, LinearLayout mBorgNormalRl, LinearLayout mBorgHardRl) {
        switch (id) {
            case R.id.dialog_practice_borg_easy_ll:
                mBorgEasyRl.setBackgroundColor(0xffd8d8d8);
                mBorgNormalRl.setBackgroundColor(0xffffff);
                mBorgHardRl.setBackgroundColor(0xffffff);
                break;
            case R.id.dialog_practice_borg_normal_ll:
                mBorgEasyRl.setBackgroundColor(0xffffff);
                mBorgNormalRl.setBackgroundColor(0xffd8d8d8);
                mBorgHardRl.setBackgroundColor(0xffffff);
                break;
            case R.id.dialog_practice_borg_hard_ll:
                mBorgEasyRl.setBackgroundColor(0xffffff);
                mBorgNormalRl.setBackgroundColor(0xffffff);
                mBorgHardRl.setBackgroundColor(0xffd8d8d8);
                break;
        }
    }

    /**
     * 根据配置更改UI文件 训练名/练功名/标题
     *
     * @param powerView     text view whose "#" placeholder is replaced
     * @param powerFragment whether the practice name is used instead of the healthcare name
     */
    private void applyPracticeName(TextView powerView, boolean powerFragment) {
        // A null view is ignored.
        if (powerView == null) {
            return;
        }

        String name;
        if (powerFragment) {
            if (BorgPracticeService.userActions != null
                    && BorgPracticeService.isUserActionsEmpty()) {
                name = getResources().getString(R.string.practice_test_name);
            } else {
                name = getResources().getString(R.string.practice_name);
            }
        } else {
            name = getResources().getString(R.string.healthcare_name);
        }
        String str = powerView.getText().toString();
        // The same regex replacement rules as formatTitle apply to name.
        powerView.setText(new String(str.replaceAll("#", name)));
    }

    private void showRetrySubmitDialog(final UserPracticeRecordRegBody record, boolean networkRetry) {
        final CustomDialog.Builder dialog = new CustomDialog.Builder(this);
        dialog.setCancelable(true);

        dialog.setTitle(R.string.hint);
        String message = formatTitle(R.string.retry_evaluation_msg, showTokenInvalidDialog());
        dialog.setMessage(message);

        // The network message replaces the evaluation message set above. Only one message is ever
        // shown.
        if (networkRetry) {
            message = formatTitle(R.string.retry_netwrk_msg, showTokenInvalidDialog());
            dialog.setMessage(message);
        }

        dialog.setPositiveButton(R.string.retry_again_submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Submits the same record again and closes the dialog. Cancelling the dialog
                // submits nothing.
                recordListener.submitRecord(record);
                dialog.dismiss();
            }
        });

        final Dialog dd = dialog.build();
        applyImmersiveMode(dd);
        dd.show();
    }

    /**
     * A new sound is dropped only when the current one has an equal or higher priority and is
     * still playing. Otherwise it interrupts the current one. This method is synchronized because
     * several posted runnables can reach it.
     */
    private synchronized void playDelaySound(final SoundDelayPlayList delay) {
        if (currentDelaySound != null && delayPlayer != null) {
            try {
                if (currentDelaySound.getPriority() >= delay.getPriority() && delayPlayer.isPlaying()) {
                    return;
                }
            } catch (IllegalStateException e) {
                // player not in a queryable state; play the new sound anyway
            }
        }
        currentDelaySound = delay;
        playSoundPath(delay.getSoundPath());
    }

    /**
     * 规划延迟音
     *
     * @param soundDelayPlayList play list whose delayed sounds are scheduled
     */
    private void scheduleDelaySounds(SoundPlayList soundDelayPlayList) {
        // Without a handler nothing can be posted, so no delayed sound is scheduled.
        if (getHandler() == null) {
            return;
        }
        final List<SoundDelayPlayList> delayPlayLists = soundDelayPlayList.getSoundDelayPlayLists();
        // A null or empty list schedules nothing.
        if (delayPlayLists != null) {
            if (delayPlayLists.size() == 0) {
                return;
            }
            // Each delay is measured from this call, not from the previous sound. Sounds whose
            // times overlap are settled by priority in playDelaySound.
            for (final SoundDelayPlayList delay : delayPlayLists) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playDelaySound(delay);
                    }
                }, delay.getPlaybackDelay());
            }
        }
    }

    /**
     * 创建节拍器
     */
    private void createPrescriptionController(String bpmText,
                                              int defaultBpm, final PrescriptionVideoAudioBaseActivity.MediaPlayerCallback callback) {
        // Replaces any earlier metronome without stopping it. pauseMedia stops only the instance
        // held in this field.
        prescriptionController = new Metronome(this, bpmText, defaultBpm, callback);
    }

    /**
     * 播放提示音 趋向与节拍本身..MP3
     *
     * @param path     sound file path or asset name
     * @param callback notified when playback ends or fails
     */
    private void playWarningSound(String path, final PrescriptionVideoAudioBaseActivity.MediaPlayerCallback callback) {
        // Any failure, including a missing asset, goes to the catch block. The callback then gets
        // a null player, so callers must handle null.
        try {
            setSoundPrepared(false);
            setInterrupted(false);
            // The player has to be reset before setDataSource, because a used MediaPlayer rejects
            // a new source.
            countPlayer.reset();
            // Paths under the audio directory are read as files. Every other path is opened as an
            // asset name.
            if (path.startsWith(StoragePathUtils.getAudioDir(getApplicationContext()))) {
                countPlayer.setDataSource(path);
            } else {
                AssetFileDescriptor afd = getAssets().openFd(path);
                countPlayer.setDataSource(
                        afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            // The listeners are attached after prepareAsync but on the same thread. With a main
            // looper, onPrepared cannot run before they are set.
            countPlayer.prepareAsync();
            countPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    setSoundPrepared(true);
                    // The sound starts only while the main media is not playing. Otherwise it
                    // stays prepared but silent.
                    if (!isMainPlaying()) {
                        setInterrupted(true);
                        countPlayer.start();
                    }
                }
            });
            countPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (callback != null)
                        callback.onPlaybackDone(mp);
                }
            });
        } catch (Exception e) {
            AppLog.warn(logTag, "playNotPlayingSound", e);

            if (callback != null)
                callback.onPlaybackDone(null);
        }
    }

    private PrescriptionPracticeCoursesData coursesData;//缓存课程
    private PrescriptionPracticeCoursesProgress crashProgress;//练功进度

    /**
     * The progress object is filled before it is cached. The cache entries for both keys are
     * overwritten on every call.
     */
    private void saveCrashCourses(List<PracticeLevel> levels) {
        coursesData = new PrescriptionPracticeCoursesData();
        crashProgress = new PrescriptionPracticeCoursesProgress();
        crashProgress.setPracticeStartIdx(courseController2.getHeadCount());
        crashProgress.setRelaxStartIdx(courseController2.getFootStart());
        crashProgress.setCacheDataToServer(actionData);
        crashProgress.setPracticeEndPosition(courseController2.getMainEndIndex());

        // The data has to be filled and saved before the put calls below, or the cache would hold
        // empty objects.
        fillCoursesData(levels);
        saveProgress();
        StorageManager.getInstance().getCache().put("prescription_crash_courses", coursesData);
        StorageManager.getInstance().getCache().put("prescription_crash_progress", crashProgress);
    }

    /**
     * 播放音组
     *
     * @param playPaths sound paths, played and removed one by one
     * @param callback  notified when the list is empty
     */
    private void playSoundList(final List<String> playPaths, final Callback callback) {
        if(playPaths == null || playPaths.size() == 0){
            if(callback != null){
                callback.onComplete();
            }
            return;
        }
        String path;
        // When assets have been copied, entries are relative to the storage root. Otherwise they
        // are asset names.
        if (isAssetsCopied) {
            path = StoragePathUtils.getStorageRoot(getApplicationContext()) + playPaths.get(0);
        } else {
            path = playPaths.get(0);
        }

        try {
            setSoundEnded(false);
            setCompleted(false);
            correctPlayer.reset();
            // This prefix check decides between a file path and an asset lookup, matching the
            // choice made above.
            if (path.startsWith(StoragePathUtils.getStorageRoot(getApplicationContext()))) {
                correctPlayer.setDataSource(path);
            } else {
                AssetFileDescriptor afd = getAssets().openFd(path);
                correctPlayer.setDataSource(
                        afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            correctPlayer.prepareAsync();
            correctPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    AppLog.debug(logTag, "playSoundList onPrepared");
                    // setSoundEnded(true) marks the player as prepared even when it is not
                    // started. Playback can then be resumed later without preparing again.
                    setSoundEnded(true);
                    // The sound does not start while the session is paused (borgShown false) or
                    // while an action plays.
                    if (!borgShown || isActionPlaying()) {
                        return;
                    }
                    setCompleted(true);
                    AppLog.debug(logTag, "playSoundList start");
                    correctPlayer.start();
                }
            });

            correctPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    AppLog.debug(logTag, "playSoundList onCompletion");

                    // The head is removed only after it finishes, so a paused sound stays at index
                    // 0.
                    playPaths.remove(0);
                    playSoundList(playPaths, callback);
                }
            });

            correctPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    // Playback restarts after any seek, which lets resume code seek to a saved
                    // position and continue.
                    mp.start();
                }
            });
        } catch (Exception e) {
            // A failing entry is skipped rather than stopping the chain, so one bad file does not
            // block the rest.
            AppLog.warn(logTag, "playSoundList", e);

            playPaths.remove(0);
            playSoundList(playPaths, callback);
        }
    }

    private boolean autoPlay2;
    private boolean soundCountPrepared;
    private boolean delayEnded;
    private boolean dataReady;
    private boolean bgmPrepared;
    private boolean bleEnabled;
    private boolean borgShown;
    private boolean practiceFinished = false;
    /**
     * A value of -1 means the player was not playing at the last pause.
     */
    private int currentIndex = -1;
    private int endIndex = -1;
    private int lastCountIndex = -1;

    private int delaySoundPosition = -1;
    private int delayPlayerPosition = -1;
    private int bgmPosition = -1;

    /**
     * Decides whether playSoundList prefixes entries with the storage root.
     */
    private boolean isAssetsCopied = true;
    /**
     * Milliseconds added by applyTimeOffset. Zero disables the offset.
     */
    private long lastSeekTime = 0L;

    private LinearLayout bottomLayout;

    private long pausedTime;//中断前的进度

    private MediaPlayer countPlayer;
}
