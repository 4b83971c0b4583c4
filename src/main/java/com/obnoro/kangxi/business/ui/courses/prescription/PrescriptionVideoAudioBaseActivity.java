package com.obnoro.kangxi.business.ui.courses.prescription;

import android.animation.AnimatorSet;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeActionData;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesData;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesProgress;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.DemoActionInfo;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.PracticeLevel;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserPracticeRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundDelayPlayList;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundPlayList;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.courses.base.NewVideoBaseActivity;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class PrescriptionVideoAudioBaseActivity extends BasicFragmentActivity {

    private static final String TAG;

    private View contentLeft, contentRight;
    private TextView titleText;
    private ImageView backIcon;
    DebouncedClickListener basicHelper;

    /**
     * 运动计划对象
     */
    private NewPracticePlanDetail planDetail;
    private int countPosition = -1;

    /**
     * 音效播放器
     */
    private MediaPlayer countPlayer;
    private MediaPlayer beepPlayer;

    private MediaPlayer cuePlayer4;

    /**
     * 正在播放的文件的路径和优先级
     */
    private SoundDelayPlayList currentDelayedSound;

    /**
     * 音乐播放器
     */
    private MediaPlayer bgmPlayer;
    /**
     * 播放控制器
     */
    private ScheduleModulesControl practiceController;
    private NewVideoBaseActivity.RecordCallback videoCallback;

    /**
     * 热身动作信息
     */
    private ArrayList<NewPracticeResult> warmupResults;
    /**
     * 放松动作信息
     */
    private ArrayList<NewPracticeResult> relaxResults;
    /**
     * 已展示介绍的动作id
     */
    private int currentCount;
    private String actionIntro;
    private TextView actionText;
    private ImageView actionIcon;
    private int currentIndex = -1;
    private String currentTitle;
    private AnimatorSet animatorSet;

    /**
     * 动作包数据封装
     */
    private NewPracticeActionData actionData;
    /**
     * 音效节拍计时器
     */
    private Metronome practiceTimer;

    /**
     * 存储参数  PrescriptionPracticeCoursesData
     */
    private PrescriptionPracticeCoursesData coursesData;

    /**
     * 课程进度 PrescriptionPracticeCoursesProgress
     */
    private PrescriptionPracticeCoursesProgress courseProgress;

    private TextView[] infoViews = new TextView[2];
    private ImageView[] infoIcon = new ImageView[2];
    private boolean coverVisible = true;
    private long startTimestamp = 0L;
    private final int itemCount;

    private CustomViewPage viewPager;
    private List<Fragment> fragments;

    private HashMap<Integer, DemoActionInfo> demoActionMap;

    private boolean borgPending;
    private boolean audioEnabled;

    private boolean cuePrepared;
    private boolean cuePlaying;

    LinearLayout borgLayout;
    LinearLayout borgOptions;
    TextView borgHintText;

    /**
     * 自定义ViewPager的适配器
     */
    class ActionPagerAdapter extends FragmentPagerAdapter {

        public ActionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            updatePageIndicator();
        }
    }

    /**
     * 音效列表播放结束后执行
     */
    interface ActionCallback {

        void onFinished();
    }

    /**
     * 播放结束监听器
     */
    public interface PlayerListener {

        void onPlayerReady(MediaPlayer mp);
    }

    private void onPlaybackIdle() {
    }

    /**
     * 播放音效降低背景音乐的音量
     */
    private void lowerBgmVolume() {
        bgmPlayer.setVolume(0.2f, 0.2f);
    }

    private void restoreBgmVolume() {
        bgmPlayer.setVolume(1.0f, 1.0f);
    }

    private void lowerSoundVolume() {
        countPlayer.setVolume(0.2f, 0.2f);
    }

    private void restoreSoundVolume() {
        countPlayer.setVolume(1.0f, 1.0f);
    }

    private void lowerEffectVolume() {
        cuePlayer4.setVolume(0.2f, 0.2f);
    }

    private void restoreEffectVolume() {
        cuePlayer4.setVolume(1.0f, 1.0f);
    }

    private void restoreVoiceVolume() {
        beepPlayer.setVolume(1.0f, 1.0f);
    }

    /**
     * 支持重试提交
     */
    private void showRetrySubmitDialog(final UserPracticeRecordRegBody record, boolean isNetworkError) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.hint);
        builder.setMessage(getPracticeName(R.string.retry_evaluation_msg, showTokenKickOutDialog()));
        // 当网络异常时
        if (isNetworkError) {
            builder.setMessage(getPracticeName(R.string.retry_netwrk_msg, showTokenKickOutDialog()));
        }
        builder.setPositiveButton(R.string.retry_again_submit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                videoCallback.submitRecord(record);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 正在播放的音效优先级不低于新音效时不打断
     */
    private synchronized void playDelaySound(SoundDelayPlayList sound) {
        if (currentDelayedSound != null && cuePlayer4 != null) {
            try {
                // Return early only when the current cue has equal or higher priority and is still
                // audible; a lower-priority cue, or one that has already finished, is replaced by
                // the new sound.
                if (currentDelayedSound.getPriority() >= sound.getPriority() && cuePlayer4.isPlaying()) {
                    return;
                }
            } catch (IllegalStateException e) {
            }
        }
        // The new sound becomes current before playback starts, so a later call compares priority
        // against this sound, not the one it replaced.
        currentDelayedSound = sound;
        playEffectSound(sound.getSoundPath());
    }

    /**
     * 按各自的延迟安排播放音效
     */
    private void scheduleSoundPlayList(SoundPlayList list) {
        // Without a handler nothing can be posted, so the whole list is dropped silently.
        if (getHandler() == null) {
            return;
        }
        List<SoundDelayPlayList> delayLists = list.getSoundDelayPlayLists();
        if (delayLists != null) {
            // A non-null empty list and a null list both schedule nothing.
            if (delayLists.size() == 0) {
                return;
            }
            // Each item gets its own delay counted from now, not from the previous item. For
            // example, delays of 0, 500 and 1500 ms start at those three offsets whatever the clip
            // lengths.
            for (final SoundDelayPlayList item : delayLists) {
                getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        playDelaySound(item);
                    }
                }, item.getPlaybackDelay());
            }
        }
    }

    private void playBeepSound(String path, final PlayerListener listener) {
        try {
            setBeepPrepared(false);
            setBeepStarted(false);
            beepPlayer.reset();
            // Files under the downloaded audio directory are opened by path; any other path is
            // treated as a name inside the APK assets.
            if (path.startsWith(StoragePathUtils.getAudioDir(getApplicationContext()))) {
                beepPlayer.setDataSource(path);
            } else {
                AssetFileDescriptor afd = getAssets().openFd(path);
                beepPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
            }
            // prepareAsync returns at once. The listeners below are registered right after it and
            // rely on preparation not finishing before this method returns.
            beepPlayer.prepareAsync();
            beepPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    setBeepPrepared(true);
                    // The started flag stops a second onPrepared for the same data source from
                    // starting playback twice.
                    if (!isBeepStarted()) {
                        setBeepStarted(true);
                        beepPlayer.start();
                    }
                }
            });
            beepPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onPlayerReady(mp);
                    }
                }
            });
        } catch (Exception e) {
            AppLog.warn(TAG, "playNotPlayingSound", e);
            if (listener != null) {
                listener.onPlayerReady(null);
            }
        }
    }

    /**
     * 保存课程数据和进度，供异常退出后恢复
     */
    private void saveCrashData(List<PracticeLevel> levels) {
        // Fresh objects are built on every save, so no progress from an earlier save is carried
        // over.
        coursesData = new PrescriptionPracticeCoursesData();
        courseProgress = new PrescriptionPracticeCoursesProgress();
        courseProgress.setPracticeStartIdx(practiceController.getPracticeStartIdx());
        courseProgress.setRelaxStartIdx(practiceController.getRelaxStartIdx());
        courseProgress.setCacheDataToServer(actionData);
        courseProgress.setPracticeEndPosition(practiceController.getPracticeEndPosition());
        fillPrescription(levels);
        updateCourseProgress();
        // These cache keys are the handles for reading the snapshot back after an abnormal exit;
        // renaming either one orphans the data already saved.
        StorageManager.getInstance().getCache().put("prescription_crash_courses", coursesData);
        StorageManager.getInstance().getCache().put("prescription_crash_progress", courseProgress);
    }

    private void playBgm() {
        // Both flags are cleared before the early returns, so a missing or empty background track
        // still leaves the player marked not ready and not started.
        setReady(false);
        setPrepared(false);
        bgmPlayer.reset();
        Log.e("BGM", "------------------1111");
        if (practiceController.getBgmSound() == null) {
            return;
        }
        String path = practiceController.getBgmSound().getPath();
        Log.e("BGM", "------------------2222==" + path);
        // An empty path means no background music; the player has been reset and stays idle.
        if (path.length() == 0) {
            return;
        }
        Log.e("BGM", "------------------3333");
        try {
            if (path.startsWith(StoragePathUtils.getAudioDir(getApplicationContext()))) {
                Log.e("BGM", "------------------444");
                bgmPlayer.setDataSource(path);
            } else {
                Log.e("BGM", "------------------55555");
                AssetFileDescriptor afd = getAssets().openFd(path);
                bgmPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
            }

            bgmPlayer.prepareAsync();

            Log.e("BGM", "------------------ddddd");

            bgmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.e("BGM", "------------------66666");
                    setReady(true);
                    // Playback starts only while borgPending is set; otherwise the player is
                    // marked ready but left silent. The prepared flag prevents a second start.
                    if (borgPending && !isPrepared()) {
                        Log.e("BGM", "------------------777777");
                        setPrepared(true);
                        mp.start();
                    }
                }
            });
            Log.e("BGM", "------------------bbbb");
            bgmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.e("BGM", "------------------888888");
                    // 循环播放
                    if (borgPending) {
                        mp.seekTo(0);
                    }
                }
            });
            Log.e("BGM", "------------------aaaa");
            // 完成SeekTo时触发
            bgmPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    Log.e("BGM", "------------------99999");
                    // Every completed seek restarts playback, including seeks made elsewhere while
                    // paused.
                    mp.start();
                }
            });
        } catch (Exception e) {
            Log.e("BGM", "------------------ccccc");
            AppLog.warn(TAG, "playBgSound", e);
        }
    }

    /**
     * 依次播放音效列表，全部播完后回调
     */
    private void playSoundList(final List<String> paths, final ActionCallback callback) {
        // The callback fires once, when the list runs out. This includes a list that was null or
        // empty from the start.
        if (paths == null || paths.size() == 0) {
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }
        String path;
        // While the cover is visible, entries are names relative to the storage root. Otherwise
        // each entry is already a full path or an asset name.
        if (coverVisible) {
            path = StoragePathUtils.getStorageRoot(getApplicationContext()) + paths.get(0);
        } else {
            path = paths.get(0);
        }

        android.util.Log.e("path", path);
        android.util.Log.e("xxxxxxxxxxxxxxxx", new File(path).exists() + "============");

        try {
            setCountPrepared(false);
            setVideoReady(false);
            countPlayer.reset();
            if (path.startsWith(StoragePathUtils.getStorageRoot(getApplicationContext()))) {
                android.util.Log.e("XXXXXXXXXXXXX", "-------------------666666");
                countPlayer.setDataSource(path);
            } else {
                android.util.Log.e("XXXXXXXXXXXXX", "-------------------777777");
                AssetFileDescriptor afd = getAssets().openFd(path);
                countPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
            }
            countPlayer.prepareAsync();
            android.util.Log.e("XXXXXXXXXXXXX", "-------------------22222");
            countPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    AppLog.debug(TAG, "playSoundList onPrepared");
                    setCountPrepared(true);
                    android.util.Log.e("XXXXXXXXXXXXX", "-------------------88888");
                    if (borgPending && !isVideoReady()) {
                        setVideoReady(true);
                        AppLog.debug(TAG, "playSoundList start");
                        countPlayer.start();
                    }
                }
            });
            android.util.Log.e("XXXXXXXXXXXXX", "-------------------33333");
            countPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    android.util.Log.e("XXXXXXXXXXXXX", "-------------------99999");
                    AppLog.debug(TAG, "playSoundList onCompletion");
                    // The list is consumed in place: the caller's list loses one entry per clip
                    // played. Pass a copy if the caller still needs it.
                    paths.remove(0);
                    playSoundList(paths, callback);
                }
            });
            android.util.Log.e("XXXXXXXXXXXXX", "-------------------44444");
            // 当调用了seekTo（），调用此方法
            countPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    android.util.Log.e("XXXXXXXXXXXXX", "-------------------aaaaa");
                    mp.start();
                }
            });
        } catch (Exception e) {
            android.util.Log.e("XXXXXXXXXXXXX", "-------------------555555");
            AppLog.warn(TAG, "playSoundList", e);
            paths.remove(0);
            playSoundList(paths, callback);
        }
    }

    /**
     * 播放计数音效列表，"beat:" 开头的项交给节拍器播放
     */
    private void playCountSoundList(final List<String> paths,
                                    final PlayerListener listener, final int beats) {
        // Flags are reset before the empty check, so reaching the end of the list also leaves the
        // count player marked unprepared.
        setCountPrepared(false);
        setVideoReady(false);
        if (paths == null || paths.size() == 0) {
            // With the list exhausted, only the action stage moves on, either to the next item or
            // to ending playback. In other stages nothing further happens.
            if (showTokenKickedDialog() && practiceController.isActionStage()) {
                if (isVideoRequested()) {
                    goNext(true);
                } else {
                    endVideoPlayback();
                }
            }
            return;
        }
        final String path = paths.get(0);
        // Entries with the "beat:" prefix are not played here; the text after the 5-character
        // prefix goes to the metronome. For example, "beat:x.mp3" passes "x.mp3".
        if (path.startsWith("beat:")) {
            countPlayer.reset();
            startVoiceGuide(new String(path.substring(5)), beats, new PlayerListener() {

                @Override
                public void onPlayerReady(MediaPlayer mp) {
                    // The entry is removed only after the metronome reports back, so the list
                    // advances one beat entry per metronome run.
                    if (paths != null && paths.size() > 0) {
                        paths.remove(0);
                    }
                    playCountSoundList(paths, listener, beats);
                }
            });
        } else {
            try {
                countPlayer.reset();
                if (path.startsWith(StoragePathUtils.getAudioDir(getApplicationContext()))
                        || path.startsWith(StoragePathUtils.getStorageRoot(getApplicationContext()))) {
                    // During the action stage a local file without an .mp3 extension is dropped.
                    // If it was the last entry, the count sound ends right away; otherwise the
                    // check below runs on the same path, finds it missing or skips it, and removes
                    // another entry.
                    if (!StringUtils.isEmpty(path) && !path.endsWith(".mp3") && practiceController.isActionStage()) {
                        paths.remove(0);
                        if (paths.size() == 0) {
                            android.util.Log.e("AAAA", "===================7777");
                            onCountSoundEnd();
                            return;
                        }
                    }
                    // 文件不存在或路径为空时跳过
                    if (!(new File(path).exists()) || StringUtils.isEmpty(path)) {
                        paths.remove(0);
                        playCountSoundList(paths, listener, beats);
                        return;
                    }
                    countPlayer.setDataSource(path);
                } else {
                    AssetFileDescriptor afd = getAssets().openFd(path);
                    countPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                            afd.getLength());
                }
                countPlayer.prepareAsync();
                countPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        setCountPrepared(true);
                        // The background music is turned down only once a count clip actually
                        // starts, and it is turned back up in onCompletion.
                        if (borgPending && !isVideoReady()) {
                            setVideoReady(true);
                            lowerBgmVolume();
                            countPlayer.start();
                        }
                    }
                });
                countPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Advance to the next clip in repeat mode while entries remain, or
                        // whenever the action is not counted. Otherwise the counted action has
                        // finished, and the flow either moves to the next action or ends.
                        if ((practiceController.isRepeatMode() && paths != null && paths.size() > 0) ||
                                !practiceController.isCountingAction()) {
                            if (paths != null && paths.size() > 0) {
                                paths.remove(0);
                            }
                            // In repeat mode, running out of entries ends the count sound instead
                            // of making a call with an empty list.
                            if (practiceController.isRepeatMode() && paths.size() == 0) {
                                android.util.Log.e("AAAA", "===================8888");
                                onCountSoundEnd();
                            } else {
                                playCountSoundList(paths, listener, beats);
                            }
                        } else {
                            if (showTokenKickedDialog()) {
                                // Only the last action with no pending work ends the count here.
                                // The last action with pending work does nothing in this branch.
                                if (!isLastAction()) {
                                    goNext(true);
                                } else if (!practiceController.hasPendingAction()) {
                                    android.util.Log.e("AAAA", "===================9999");
                                    onCountSoundEnd();
                                }
                            } else {
                                android.util.Log.e("AAAA", "===================1010101010");
                                onCountSoundEnd();
                            }
                        }
                        // Runs on every completion, whichever branch was taken, so the ducking
                        // from onPrepared is always undone.
                        restoreBgmVolume();
                    }
                });
                // 当调用了seekTo（），调用此方法
                countPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        mp.start();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.warn(TAG, "playCountSoundList", e);
                paths.remove(0);
                playCountSoundList(paths, listener, beats);
            }
        }
    }

    /**
     * 将文字中的 # 替换为应用名称
     *
     * @param view
     * @param isTextOut
     */
    private void setTitleWithAppName(final TextView view, boolean isTextOut) {
        if (view == null) return;
        if (isTextOut) {
            // "#" is replaced by one of three app names: the test name when user actions exist but
            // are empty, the practice name otherwise, or the healthcare name when isTextOut is
            // false.
            if (BorgPracticeService.userActions != null && BorgPracticeService.isUserActionsEmpty()) {
                view.setText(new String(view.getText().toString().replaceAll("#", getResources().getString(R.string.practice_test_name))));
            } else {
                view.setText(new String(view.getText().toString().replaceAll("#", getResources().getString(R.string.practice_name))));
            }
        } else {
            view.setText(new String(view.getText().toString().replaceAll("#", getResources().getString(R.string.healthcare_name))));
        }
    }


    /**
     * 显示当前动作的介绍
     */
    private boolean showActionIntro(final TextView tv) {
        // currentCount holds the id of the last action already looked up. The same id reuses the
        // cached intro text and does not set the view again.
        if (currentCount == practiceController.getCurrentActionId()) {
            // actionIntro must be non-null at this point. It is set only when a lookup runs, so a
            // repeated id after a null intro would throw here.
            return actionIntro.length() > 0;
        }
        // 热身动作
        if (practiceController.isWarmupStage()) {
            if (warmupResults != null && warmupResults.size() > 0) {
                // Only the first warmup or relax result is searched. Actions listed in later
                // results never get an intro.
                for (DemoActionInfo item : warmupResults.get(0).getActionInfos()) {
                    if (practiceController.getCurrentActionId() == item.getActionid()) {
                        actionIntro = item.getIntro();
                        if (!StringUtils.isEmpty(actionIntro)) {
                            tv.setText(actionIntro);
                            currentCount = practiceController.getCurrentActionId();
                            return true;
                        }
                        // After the first matching id the search stops, even if that entry's intro
                        // is empty.
                        break;
                    }
                }
            }
        } else if (practiceController.isRelaxStage()) {
            // 放松动作
            if (relaxResults != null && relaxResults.size() > 0) {
                for (DemoActionInfo item : relaxResults.get(0).getActionInfos()) {
                    if (practiceController.getCurrentActionId() == item.getActionid()) {
                        actionIntro = item.getIntro();
                        if (!StringUtils.isEmpty(actionIntro)) {
                            tv.setText(actionIntro);
                            currentCount = practiceController.getCurrentActionId();
                            return true;
                        }
                        break;
                    }
                }
            }
        } else {
            DemoActionInfo demoActionInfo = demoActionMap.get(practiceController.getCurrentActionId());
            if (demoActionInfo != null) {
                actionIntro = demoActionInfo.getIntro();
                if (!StringUtils.isEmpty(actionIntro)) {
                    tv.setText(actionIntro);
                    currentCount = practiceController.getCurrentActionId();
                    return true;
                }
            }
        }
        // The id is recorded even when no intro is found, so later calls for the same action
        // return false at once from the cached check.
        currentCount = practiceController.getCurrentActionId();
        return false;
    }

    /**
     * 开启音效节拍
     */
    private void startVoiceGuide(String path, int beats, PlayerListener listener) {
        // Each call creates a new Metronome and replaces the previous reference without stopping
        // it here.
        practiceTimer = new Metronome(this,
                path, beats, listener);
    }

    /**
     * 高亮选中的Borg选项
     */
    private void highlightBorgDialogChoice(int viewId, LinearLayout easyLl, LinearLayout normalLl, LinearLayout hardLl) {
        if (viewId == R.id.dialog_practice_borg_easy_ll) {
            // Opaque grey marks the chosen option; 0x00ffffff is fully transparent, which clears
            // the other two.
            easyLl.setBackgroundColor(0xffd8d8d8);
            normalLl.setBackgroundColor(0x00ffffff);
            hardLl.setBackgroundColor(0x00ffffff);
        } else if (viewId == R.id.dialog_practice_borg_normal_ll) {
            easyLl.setBackgroundColor(0x00ffffff);
            normalLl.setBackgroundColor(0xffd8d8d8);
            hardLl.setBackgroundColor(0x00ffffff);
        } else if (viewId == R.id.dialog_practice_borg_hard_ll) {
            easyLl.setBackgroundColor(0x00ffffff);
            normalLl.setBackgroundColor(0x00ffffff);
            hardLl.setBackgroundColor(0xffd8d8d8);
        }
    }

    private void highlightBorgFinishChoice(int viewId, LinearLayout l1, LinearLayout l2, LinearLayout l3, LinearLayout l4, LinearLayout l5) {
        // Exactly one of the five rows is highlighted. An unknown id changes nothing and leaves
        // the previous highlight in place.
        switch (viewId) {
            case R.id.finish_borg_l1_ll:
                l1.setBackgroundColor(0xffd8d8d8);
                l2.setBackgroundColor(0x00ffffff);
                l3.setBackgroundColor(0x00ffffff);
                l4.setBackgroundColor(0x00ffffff);
                l5.setBackgroundColor(0x00ffffff);
                break;
            case R.id.finish_borg_l2_ll:
                l1.setBackgroundColor(0x00ffffff);
                l2.setBackgroundColor(0xffd8d8d8);
                l3.setBackgroundColor(0x00ffffff);
                l4.setBackgroundColor(0x00ffffff);
                l5.setBackgroundColor(0x00ffffff);

                break;
            case R.id.finish_borg_l3_ll:
                l1.setBackgroundColor(0x00ffffff);
                l2.setBackgroundColor(0x00ffffff);
                l3.setBackgroundColor(0xffd8d8d8);
                l4.setBackgroundColor(0x00ffffff);
                l5.setBackgroundColor(0x00ffffff);

                break;
            case R.id.finish_borg_l4_ll:
                l1.setBackgroundColor(0x00ffffff);
                l2.setBackgroundColor(0x00ffffff);
                l3.setBackgroundColor(0x00ffffff);
                l4.setBackgroundColor(0xffd8d8d8);
                l5.setBackgroundColor(0x00ffffff);

                break;
            case R.id.finish_borg_l5_ll:
                l1.setBackgroundColor(0x00ffffff);
                l2.setBackgroundColor(0x00ffffff);
                l3.setBackgroundColor(0x00ffffff);
                l4.setBackgroundColor(0x00ffffff);
                l5.setBackgroundColor(0xffd8d8d8);
                break;
        }
    }

}
