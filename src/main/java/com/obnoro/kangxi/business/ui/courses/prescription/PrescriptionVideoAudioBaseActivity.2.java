package com.obnoro.kangxi.business.ui.courses.prescription;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.hardware.ble.heartrate.HeartRateBleManager;
import com.obnoro.kangxi.business.audio.PracticeContract;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeActionData;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.NewUserAction;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.DemoActionInfo;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ScheduleModule;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundDelayPlayList;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundPlayList;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgHeartRates;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgSteps;
import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.courses.base.action.HeartRateMonitor;
import com.obnoro.kangxi.business.ui.courses.base.action.PlaylistBuilder;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CourseContentFragment;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CurrentActionFragment;
import com.obnoro.kangxi.framework.util.AppLog;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class PrescriptionVideoAudioBaseActivity extends BasicFragmentActivity {

    private static final String TAG;
    private AnimatorSet animatorSet;
    private NewPracticePlanDetail planDetail;
    private boolean audioEnabled;
    private int borgLevel;
    private PracticeLogContract dataStore;
    private PracticeContract dataHelper;
    private IjkVideoView mainVideoView;
    private IjkVideoView secondaryVideoView;
    private boolean playbackStarted;
    private RecyclerView actionRecyclerView;
    private CustomViewPage viewPager;
    private View contentRight;
    private ImageView headBackImage;
    private CurrentActionFragment currentActionFragment;
    private CourseContentFragment courseContentFragment;
    private RelativeLayout bottomLayout;
    private ImageView bottomToggleImage;
    private LinearLayout exitLayout;
    private HeartRateMonitor actionController;
    private int heartRate;
    private boolean audioReady;
    private boolean audioReady2;
    private boolean isCountingDown;
    private boolean isRestingPhase;
    private boolean isAnimating;
    private boolean videoReady;
    private boolean timerRunning;
    private boolean actionStarted;
    private boolean heartRateEnabled;
    private boolean soundReady;
    private boolean isConnected;
    private boolean actionFinished;
    private boolean autoBorgMode;
    private long autoBorgCountdown;
    private boolean isCompleted;
    private boolean isAutoPlaying;
    private boolean finished2;
    private LinearLayout bottomActionLayout;
    private NewPracticeActionData actionData;
    private NewPracticeResult practiceResult;
    private Dialog borgDialog;
    private Timestamp startTime;
    private List<UserPrescriptionActionBorgHeartRates> heartRateRecords;
    private List<UserPrescriptionActionBorgSteps> borgSteps;
    private ScheduleModulesControl practiceController;
    private int unprescriptionId;
    private HashMap<Integer, String> actionLevelMap;
    private DemoActionInfo demoActionInfo;
    private HashMap<Integer, DemoActionInfo> demoActionMap;
    private SoundPlayList soundList;
    private Button leftButton;
    private Dialog dialog;
    private RelativeLayout actionInfoPanel;
    private TextView actionText;
    private ImageView backIcon;
    private TextView caloriesText;
    private Button finishButton;
    private TextView titleText;
    private TextView countText;
    private boolean isActionInfoMode = false;
    private int lastBorgLevel = -1;
    private int lastVideoIndex = -1;
    private int lastActionIndex = -1;
    private int bgmPosition = -1;
    private boolean isDismissAllowed = true;
    private boolean isBusy = false;
    private long elapsedMillis = 0L;
    private TextView[] labelViews = new TextView[2];
    private ImageView[] iconViews = new ImageView[2];
    private final int tabCount;
    private int currentPage;
    private int pageCount;
    private boolean hasSensor;
    private boolean heartRateConnected;
    private boolean normalPrescription;
    private boolean isPaused2;
    private HeartRateBleManager heartRateDevice;
    DebouncedClickListener basicHelper;
    private int completedActions;
    private MediaPlayer bgmPlayer;
    private MediaPlayer countPlayer;
    private MediaPlayer beepPlayer;
    private MediaPlayer cuePlayer4;
    int pageIndex;
    private boolean isFullscreen;
    private Runnable frameLoader;
    private boolean isPendingStart;
    private int pendingIndex;

    class ActionPagerAdapter extends FragmentPagerAdapter {
        public ActionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            updateTabSelection();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }
    }

    interface ActionCallback {
        void onFinished();
    }

    public interface PlayerListener {
        void onPlayerReady(MediaPlayer mediaPlayer);
    }

    /**
     * Plays the sound list for the current repeat of the module. When a video-type module has no
     * lists at all, the course moves straight on (or the exit flag is set) instead of waiting for
     * audio that will never come.
     */
    private void playPendingSounds() {
        PlaylistBuilder frame = practiceController.getAudioPlayer();
        if (frame == null) { return;}
        HashMap<Integer, SoundPlayList> soundPlayLists = frame.getPlayLists();
        if ((soundPlayLists==null || soundPlayLists.size()==0) && practiceController.isVideoType()) {
            if (showTokenKickedDialog() && practiceController.isVideoType()) {
                setExitFlag(true); return;
            }
            Log.e("AAAA", "===================112121212112");
            advanceCourse();
            return;
        }
        if(soundPlayLists!=null  && soundPlayLists.size() > 0 ){
            // Lists are keyed by repeat index, so each repeat can have its own cue; a missing key
            // yields null here.
            SoundPlayList soundPlayList = soundPlayLists.get(practiceController.getRepeatIndex());
            if(soundList !=null && soundPlayList!=null) {
                // A higher-priority list cuts off the counting and cue players at once. Both are
                // reset so they can be prepared again for the new sound.
                if (soundList.getPriority() < soundPlayList.getPriority()) {
                    countPlayer.stop();
                    countPlayer.reset();
                    cuePlayer4.stop();
                    cuePlayer4.reset();
                } else if (soundList.getPriority() >= soundPlayList.getPriority()) {
                    // An equal or lower priority list never interrupts a count that is still
                    // playing. It is removed from the map so it is not picked up again for this
                    // repeat.
                    if (countPlayer.isPlaying()) {
                        soundPlayLists.remove(soundPlayList);
                        return;
                    }
                }
            }
            // No list for this repeat, with the map emptied or no target count to reach, means
            // playback of this module is over.
            if (soundPlayList == null) {
                if (soundPlayLists.size() == 0 || !practiceController.hasTargetCount()) {
                    if (borgDialog != null) {
                        borgDialog.dismiss();
                    }
                    endVideoPlayback(); return;
                }
            }
            // The list is recorded as current even when it is null, so the next priority
            // comparison is skipped.
            soundList = soundPlayList;
            if (soundPlayList != null && soundPlayList.getSoundPath() != null) {
                startVoiceGuide(soundPlayList.getSoundPath(), null, soundPlayList.beatFrequency);
                scheduleDelayedSounds(soundPlayList);
            }
        }
    }

    /**
     * Runs after every pager transaction through finishUpdate, so the tab highlight follows swipes
     * as well as taps. labelViews and iconViews hold two entries, so the pager must have at most
     * two pages.
     */
    private void updateTabSelection() {
        int currentItem = viewPager.getCurrentItem();
        // Nothing to repaint when the page has not changed; this also avoids clearing the
        // highlight just set.
        if(currentItem == currentPage) {
            return;
        }
        labelViews[currentItem].setTextColor(getResources().getColor(R.color.practice_video_text_color));
        iconViews[currentItem].setImageResource(R.mipmap.bottom_line);
        // A currentPage of -1 means no tab has been highlighted yet, so there is nothing to clear.
        if(currentPage>-1) {
            labelViews[currentPage].setTextColor(getResources().getColor(R.color.black));
            iconViews[currentPage].setImageDrawable(null);
        }
        currentPage = viewPager.getCurrentItem();
    }

    private void placeholder() {

    }

    /**
     * Resetting pendingIndex first stops tickCountdown from counting any further. Later ticks fall
     * through to here and do nothing, because the dialog is no longer showing.
     */
    private void dismissCountdownDialog() {
        pendingIndex = 0;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Playback state is refreshed only when the module ids are present and warm-up is
            // complete.
            if (!practiceController.isMissingIds() && actionController.isWarmupComplete()) {
                currentActionFragment.pauseForBackground();
                refreshPlaybackState();
            }
        }
    }

    private void cancelAndExit() {
        pendingIndex = 0;
        if (dialog != null) {
            dialog.dismiss();
        }
        onBackPressed();
    }

    /**
     * Counts down on the button once per call. For example, pendingIndex 3 shows "(3)", "(2)",
     * "(1)" and then dismisses the dialog on the fourth call.
     */
    private void tickCountdown() {
        if (pendingIndex > 0) {
            // Without the button the count is left unchanged, so the dialog stays up.
            if (leftButton == null) { return; }
            leftButton.setText(getString(R.string.bt_go_on) + "(" + pendingIndex + ")");
            pendingIndex--;
        } else {
            dismissCountdownDialog();
        }
    }

    private void connectHeartRateIfReady() {
        if (heartRateConnected) {
            heartRateDevice.connect();
        }
    }

    /**
     * Timers are stopped before media, so no timer tick can start a sound after the players are
     * reset.
     */
    private void exitActivity() {
        stopPlaybackTimers();
        stopAllMedia();
        finish();
    }

    private synchronized boolean checkAnimating() {
        return isAnimating;
    }

    private synchronized boolean checkConnected() {
        return isConnected;
    }

    /**
     * Only applies when audio is disabled and automatic Borg mode is on. The queued message is
     * removed so the automatic step does not fire after a manual pause, and the button returns to
     * its manual label.
     */
    private void cancelAutoBorg() {
        if(!audioEnabled) {
            if(autoBorgMode) {
                if (getHandler().hasMessages(50001052)) {
                    getHandler().removeMessages(50001052);
                }

                autoBorgMode = false;
                finishButton.setText(R.string.action_borg_next);
            }
        }
    }

    /**
     * Ignored during automatic playback. isCompleted marks the paused state that resumePlayback
     * clears.
     */
    private void pausePlayback() {
        if (isAutoPlaying) {
            return;
        }
        isCompleted = true;
        cancelAutoBorg();
        if (mainVideoView != null) {
            AppLog.debug(TAG, "onPause pauseMedia");
            pauseMedia();
        }
        currentActionFragment.pauseForBackground();
    }

    /**
     * Volumes are restored before playback restarts, so sound does not resume at the paused level.
     */
    private void resumePlayback() {
        if (isAutoPlaying) {
            return;
        }
        isCompleted = false;
        if (mainVideoView != null) {
            AppLog.debug(TAG, "onResume restartMedia");
            restoreVoiceVolume();
            restoreEffectVolume();
            restoreSoundVolume();
            restoreBgmVolume();
            // In these states the players are repositioned to their saved positions instead of
            // simply resumed. A saved index of -1 means no position was stored.
            if (isAutoPlaying || finished2) {
                if (lastVideoIndex != -1) {
                    mainVideoView.seekTo(lastVideoIndex);
                }
                if (showTokenKickedDialog() && lastActionIndex != -1) {
                    secondaryVideoView.seekTo(lastActionIndex);
                }
            } else {
                resumeMedia();
            }
            // isPaused2 is set while an insert voice interrupts advanceCourse, so the video must
            // be prepared again on return.
            if (isPaused2) {
                prepareVideo();
            }
        }
        currentActionFragment.resumeFromBackground();
    }

    private boolean isSingleStepMode() {
        return lastBorgLevel == 1;
    }

    private boolean isSpecialMovementType() {
        // The constant is on the left so a null movement type yields false instead of throwing.
        return "3".equals(planDetail.getMovementType()) || "4".equals(planDetail.getMovementType());
    }

    private boolean isPrescriptionCourse() {
        Log.e("isPrescriptionCourse",unprescriptionId+"====-11");
        return unprescriptionId != -11;
    }

    // Steps taken since the previous call, when a step sensor is in use
    private int computeStepDelta() {
        if (hasSensor) {
            // For example, with pageIndex 0 and pageCount 120 this returns 120 and leaves
            // pageIndex at 120.
            int steps = pageCount - pageIndex;
            pageIndex += pageCount;
            return steps;
        }
        return 0;
    }

    /**
     * Writes the current module's results into actionData and saves them. It is used for
     * non-prescription courses.
     */
    private void saveModuleRecord() {
        Log.e("ZZZZ","================================111111");
        audioEnabled = false;
        // && binds tighter than ||, so the save runs either for a non-video module at a valid
        // index, or whenever showTokenInvalidDialog() returns false.
        if (practiceController.getCurrentIndex() >= 0 && !practiceController.isVideoType() || !showTokenInvalidDialog()) {
            practiceController.setRetries(borgLevel);
            if (practiceController.getCurrentModule().getDuration() > 0) {
                // Elapsed time is in milliseconds and is stored in whole seconds: 65400 ms is
                // saved as 65.
                actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setPracticeTime(practiceController.getElapsedTime() / 1000);
                if (hasSensor) {
                    actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setSteps(computeStepDelta());
                }
                if (isPrescriptionCourse()) {
                    actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setHeartRate(heartRate);
                    actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setUserPrescriptionActionBorgHeartRates(heartRateRecords);
                }
            } else {
                actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setPracticeTime(practiceController.getElapsedTime() / 1000);
                if (hasSensor) {
                    actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setSteps(computeStepDelta());
                }
                if (isPrescriptionCourse()) {
                    actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setHeartRate(heartRate);
                    actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setUserPrescriptionActionBorgHeartRates(heartRateRecords);
                }
            }
            // Test modules without a duration record the repeat reached as the intensity, counting
            // from 1.
            if (practiceController.isTestModule() && practiceController.getCurrentModule().getDuration() <= 0) {
                actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setIntensity(practiceController.getRepeatIndex() + 1);
            }
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setPracticeDate(adjustTimestamp(startTime));
            if (isPrescriptionCourse()) {
                if (BorgPracticeService.userActions != null) {
                    NewUserAction action = BorgPracticeService.userActions.get(practiceController.getCurrentActionId());
                    if (action != null) {
                        // Counts this session as one more completed time, capped at the number of
                        // groups. Times 2 of 3 groups gives 3, and times 3 of 3 stays 3.
                        actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setTimes(action.getTimes() < action.getGroups() ? action.getTimes() + 1 : action.getGroups());
                    }
                }
            } else {
                actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setTimes(practiceController.getCurrentGroupNumber());
            }
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setBorgAsk(practiceController.getCurrentModule().getBorgAsk());
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setBorgAnswerstr(borgLevel);
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setBorgPractice(practiceController.getCurrentModule().getBorgPractice());
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setEffective(1);
            BorgPracticeService.saveMainPractice(actionData, practiceController.getCurrentIndex(), pageCount);
        }
    }

    /**
     * Prescription-course counterpart of saveModuleRecord. Rest modules take a shorter path that
     * records only heart rate, steps and the Borg rest record.
     */
    private void saveCompletedModule() {
        Log.e("ZZZZ", "================================222222");
        audioEnabled = false;
        if (practiceController.isRestModule()) {
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setHeartRate(heartRate);
            if (hasSensor) {
                actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setSteps(computeStepDelta());
            }
            if (heartRateRecords != null) {
                actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setUserPrescriptionActionBorgHeartRates(heartRateRecords);
            }
            practiceController.setBorgEndTime(currentTimestamp());
            BorgPracticeService.addRestToBorg(actionData, practiceController.getCurrentIndex(), pageCount, practiceController.getBorgRecord());
            BorgPracticeService.submitPrescriptionRecord(this, dataStore, normalPrescription);
            return;
        }
        if (practiceController.getCurrentIndex() >= 0 && !practiceController.isVideoType()) {
            practiceController.setRetries(borgLevel);
            if (practiceController.getCurrentModule().getDuration() > 0) {
                // Here practice time comes from the fragment's seconds counter, not from the
                // controller's elapsed milliseconds.
                actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setPracticeTime(currentActionFragment.getSeconds());
                if (hasSensor) {
                    actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setSteps(computeStepDelta());
                }
            } else {
                actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setPracticeTime(currentActionFragment.getSeconds());
                if (hasSensor) {
                    actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setSteps(computeStepDelta());
                }
            }
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setHeartRate(heartRate);
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setUserPrescriptionActionBorgHeartRates(heartRateRecords);
            if (borgSteps != null) {
                actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setUserPrescriptionActionBorgStepses(borgSteps);
            }
            if (practiceController.isTestModule() && practiceController.getCurrentModule().getDuration() <= 0) {
                actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setIntensity(practiceController.getRepeatIndex() + 1);
            }
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setPracticeDate(adjustTimestamp(startTime));

            if (BorgPracticeService.userActions != null) {
                NewUserAction action = BorgPracticeService.userActions.get(practiceController.getCurrentActionId());
                if (action != null) {
                    actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setTimes(action.getTimes() < action.getGroups() ? action.getTimes() + 1 : action.getGroups());
                }
            }
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setBorgAsk(practiceController.getCurrentModule().getBorgAsk());
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setBorgAnswerstr(borgLevel);
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setBorgPractice(practiceController.getCurrentModule().getBorgPractice());
            actionData.getScheduleModules().get(practiceController.getCurrentIndex()).setEffective(1);
            // The level string is taken only when a level map was supplied; otherwise the previous
            // value is kept.
            if (actionLevelMap != null && actionLevelMap.size() > 0) {
                actionData.practiceLevelStr = actionLevelMap.get(practiceController.getCurrentActionId());
            }
            // These totals are shared static state across modules. A null total starts from this
            // module's seconds, and later modules add to it.
            BorgPracticeService.practiceTime = BorgPracticeService.practiceTime == null ? new Integer(currentActionFragment.getSeconds()) : BorgPracticeService.practiceTime + currentActionFragment.getSeconds();
            if (practiceController.isInHead()) {
                BorgPracticeService.preparationActivitiesTime = BorgPracticeService.preparationActivitiesTime == null ? new Integer(currentActionFragment.getSeconds()) : (BorgPracticeService.preparationActivitiesTime + currentActionFragment.getSeconds());
                BorgPracticeService.recordWarmupPractice(actionData, practiceController.getCurrentIndex(), pageCount);
            } else if (practiceController.isInFoot()) {
                // The relaxation heart rate is captured once, from the last module of the final
                // section.
                if (BorgPracticeService.relaxationActivitiesHeartRate == null && practiceController.isLastModule()) {
                    BorgPracticeService.relaxationActivitiesHeartRate = new Integer(heartRate);
                }
                BorgPracticeService.relaxationActivitiesTime = BorgPracticeService.relaxationActivitiesTime == null ? new Integer(currentActionFragment.getSeconds()) : (BorgPracticeService.relaxationActivitiesTime + currentActionFragment.getSeconds());
                BorgPracticeService.recordRelaxPractice(actionData, practiceController.getCurrentIndex(), pageCount);
            } else {
                // The preparation heart rate keeps the first positive reading; a zero reading is
                // skipped.
                if (BorgPracticeService.preparationActivitiesHeartRate == null && heartRate > 0) {
                    BorgPracticeService.preparationActivitiesHeartRate = new Integer(heartRate);
                }
                BorgPracticeService.recordPrescriptionPractice(actionData, practiceController.getCurrentIndex(), pageCount);
            }
            BorgPracticeService.submitPrescriptionRecord(this, dataStore, normalPrescription);
            return;
        }
    }

    /**
     * isBusy marks the session as ending before the final Borg dialog appears. The cache is
     * cleared only for prescription courses whose main-done code is 1.
     */
    private void finishPlayback() {
        isBusy = true;
        stopPlaybackTimers();
        showFinishBorgDialog();
        if (isPrescriptionCourse()&& practiceController.getMainDoneCode()==1) {
            dataStore.clearCache();
        }
    }

    /**
     * Moves the course to the next module, or finishes it.
     */
    private void advanceCourse() {
        if (showTokenKickedDialog()) {
            setExitFlag(false);
            setFinished(false);
            setCountingDown(false);
            setRestingPhase(false);
            secondaryVideoView.release();
            if (secondaryVideoView != null) {
                secondaryVideoView.setOnPreparedListener(null);
                secondaryVideoView.setOnCompletionListener(null);
            }

        }

        isPendingStart = false;
        stopPlaybackTimers();
        // At a section boundary a voice prompt plays first. Its callback sets isFullscreen and
        // calls back in, so the second pass skips the prompts and carries on below.
        if (!isFullscreen) {
            hideBottomActionLayout();
            stopAllMedia();
            if (practiceController.isLastOfHead()) {
                isPaused2 = true;
                List<String> list = new ArrayList<String>();
                list.add("insertVoice/14.mp3");
                playSoundList(list, new ActionCallback() {
                    @Override
                    public void onFinished() {
                        isFullscreen = true;
                        isPaused2 = false;
                        Log.e("AAAA","===================4444");
                        advanceCourse();
                    }
                });
                return;
            }  else if (practiceController.isBorgEndPoint()) {
                isPaused2 = true;
                List<String> list = new ArrayList<String>();
                list.add("insertVoice/13.mp3");
                list.add("insertVoice/11.mp3");
                playSoundList(list, new ActionCallback() {
                    @Override
                    public void onFinished() {
                        isFullscreen = true;
                        isPaused2 = false;
                        Log.e("AAAA","===================5555");

                        advanceCourse();
                    }
                });


                return;
            } else if (practiceController.isLastOfFoot()) {
                isPaused2 = true;

                List<String> list = new ArrayList<String>();
                list.add("insertVoice/5.mp3");
                playSoundList(list, new ActionCallback() {
                    @Override
                    public void onFinished() {
                        isFullscreen = true;
                        isPaused2 = false;
                        Log.e("AAAA","===================6666");

                        advanceCourse();
                    }
                });


                return;
            }
        }
        // isFullscreen is cleared here so the next boundary plays its prompt again.
        isFullscreen = false;
        showBottomActionLayout();
        actionController.reset();
        if (practiceController.isLastModule()) {
            stopAllMedia();
            if (isPrescriptionCourse()) {
                saveCompletedModule();
            } else {
                saveModuleRecord();
            }
            finishPlayback();
        } else {
            // When tryCompleteBorg returns true, the module is not advanced, but the seconds
            // counter is still reset and the frame loader reposted.
            if (!practiceController.tryCompleteBorg()) {
                Log.e("next::","==============================00-00-00-0--0-");
                goToNext();
                saveCourseProgress();
                practiceController.setBorgStartTime(currentTimestamp());
            }
            currentActionFragment.resetSeconds();
            getHandler().post(frameLoader);
            // Before a rest module, the next action's demo is shown so it can be previewed during
            // the rest.
            if (practiceController.isRestModule()) {
                ScheduleModule scheduleModule = practiceController.getNextActionModule();
                // Indexed through demoActionMap, so the map must be non-null here even when it is
                // empty.
                if (scheduleModule != null && demoActionMap.size() > 0) {
                    demoActionInfo = demoActionMap.get(scheduleModule.getActionid());
                    if (demoActionInfo != null) {
                        currentActionFragment.showAction(demoActionInfo);
                        currentActionFragment.countdownTick();
                        playVoiceVideo(demoActionInfo.getDemoVideoPath());
                    }
                }
            }
        }
    }

    /**
     * Stops every player and video. Delayed sound paths are cleared so any scheduled delayed
     * sounds find nothing to play.
     */
    private void stopAllMedia() {
        if (soundList != null) {
            List<SoundDelayPlayList> soundDelayPlayLists = soundList.getSoundDelayPlayLists();
            if (soundDelayPlayLists != null && soundDelayPlayLists.size() > 0) {
                for (SoundDelayPlayList soundDelayPlayList : soundDelayPlayLists) {
                    soundDelayPlayList.getSoundPath().clear();
                }
            }
        }
        if (mainVideoView != null) {
            mainVideoView.stopPlayback();
        }
        if (secondaryVideoView != null) {
            secondaryVideoView.stopPlayback();
        }
        // stop then reset returns each MediaPlayer to the idle state, so it can be given a new
        // data source later.
        bgmPlayer.stop();
        bgmPlayer.reset();
        countPlayer.stop();
        countPlayer.reset();
        beepPlayer.stop();
        beepPlayer.reset();
        cuePlayer4.stop();
        cuePlayer4.reset();
    }

    /**
     * The current module is saved before advanceToNext, because the save methods read the
     * controller's current index.
     */
    private void goToNext() {
        Log.e("gonext","==============================99999");
        stopAllMedia();
        if (borgDialog != null) {
            borgDialog.dismiss();
        }
        if (isPrescriptionCourse()) {
            saveCompletedModule();
        } else {
            saveModuleRecord();
        }
        completedActions = 0;
        if (isPrescriptionCourse()) {
            // A new list is made rather than cleared, since the saved module keeps a reference to
            // the old one.
            heartRateRecords = new ArrayList<>();
        }
        placeholder();
        practiceController.advanceToNext();
        // If advancing lands on a closing rest module, that module is saved and the session
        // finished instead of starting it.
        if (practiceController.isLastModule() && practiceController.isInFoot() && practiceController.isRestModule()) {
            if (isPrescriptionCourse()) {
                saveCompletedModule();
            } else {
                saveModuleRecord();
            }
            finishPlayback();
        } else {
            startSession();
            if (!showTokenKickedDialog() && practiceController.getCurrentIndex() > 0) {
                currentActionFragment.setVideoPath(getDemoVideoPath5(practiceController.getCurrentActionId()));
            }
        }
    }

    /**
     * Shifts the local clock by the offset from computePracticeOffset. For example, an offset of
     * 10000 moves the time 10 s ahead; an offset of 0 returns the local time unchanged.
     */
    private Timestamp currentTimestamp() {
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        if (elapsedMillis == 0L) {
            return timestamp;
        }
        long adjusted = timestamp.getTime() + elapsedMillis;
        return new Timestamp(adjusted);
    }

    // Offset between the recorded practice date and the local clock
    private void computePracticeOffset() {
        // An empty date, or one that Timestamp.valueOf cannot parse (it expects yyyy-mm-dd
        // hh:mm:ss), falls back to an offset of 0, so the local clock is used.
        if (practiceResult.getPracticeDate().equals("")) {
            elapsedMillis = 0L;
        } else {
            try {
                Timestamp practiceTimestamp = Timestamp.valueOf(practiceResult.getPracticeDate());
                elapsedMillis = practiceTimestamp.getTime() - System.currentTimeMillis();
            } catch (Exception error) {
                ThrowableExtension.printStackTrace(error);
                elapsedMillis = 0L;
            }
        }
    }

    private void hideBottomActionLayout() {
        bottomActionLayout.setVisibility(View.GONE);
    }

    private void showBottomActionLayout() {
        bottomActionLayout.setVisibility(View.VISIBLE);
    }

}
