package com.obnoro.kangxi.business.ui.courses.prescription;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Message;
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
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.hardware.ble.heartrate.HeartRateBleManager;
import com.obnoro.kangxi.business.logic.courses.CoursesLogic;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.DemoActionInfo;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserPracticeRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgHeartRates;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.courses.base.action.HeartRateMonitor;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CurrentActionFragment;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.business.utils.UriPathUtils;
import com.obnoro.kangxi.business.utils.VoicePrompts;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import java.util.HashMap;
import java.util.List;

public abstract class PrescriptionVideoAudioBaseActivity extends BasicFragmentActivity {

    private static final String TAG;

    /**
     * Practice flow controller: decides whether another switch is due, the switch interval, the
     * video/audio mode and whether the Borg stage has been reached.
     */
    private ScheduleModulesControl practiceController;

    private NewPracticeResult practiceResult;

    private Dialog dialog;

    private ImageView pauseIcon, coverImage, actionIcon;

    private RelativeLayout bottomBar;

    private HeartRateMonitor actionController;

    private TextView titleText, actionText, heartRateText;

    private LinearLayout borgLayout;

    private Button finishButton;

    private TextView borgCountdownText;

    private TextView borgHintText;

    // 出现borg开始倒计时。
    private int borgCounter;

    // 是否在自动倒计数
    private boolean autoBorgActive;

    // 自动倒计数数秒
    private long autoBorgCountdown;

    private CurrentActionFragment currentActionFragment;

    private IjkVideoView videoView;

    private CoursesLogic dataStore;

    private boolean heartRateConnected;

    private HeartRateBleManager heartRateDevice;

    private LinearLayout actionInfoLayout2;

    private List<UserPrescriptionActionBorgHeartRates> heartRateRecords;

    // demo动作 集合
    private HashMap<Integer, DemoActionInfo> demoActionMap;

    private int heartRate;

    private int actionIndex;

    private final int actionCount;

    // 累计次数
    private int completedActions;

    // 实时播放次数
    private int practiceRound;

    private boolean audioEnabled;

    private boolean audioReady;

    private boolean borgReady;

    private boolean videoReady;

    private boolean isSensorActive;

    private boolean pauseFlag;

    DebouncedClickListener clickListener;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_practice_videoaudio;
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {

            // Action switch tick. While a next switch exists it re-arms itself with the
            // controller's interval, so exactly one pending switch message exists at a time.
            case 50001056:

                resetPlayStartTime();
                Log.e("DDDDDDDDDD", "---------------------------------1111");

                if (practiceController.hasNextSwitch()) {
                    Log.e("DDDDDDDDDD", "---------------------------------2222");
                    refreshActionTab();
                    Log.e("DDDDDDDDDD", "---------------------------------3333");
                    // Removing before re-sending keeps the timer single: without it, a duplicate
                    // trigger would start a second chain and switch actions twice as fast.
                    getHandler().removeMessages(50001056);
                    getHandler().sendEmptyMessageDelayed(50001056, practiceController.getSwitchInterval());
                    Log.e("DDDDDDDDDD", "---------------------------------4444");
                    // 新的动作音频与视频同时播放
                    if (practiceController.isAudioVideoSynced()) {
                        if (practiceController.isVideoMode()) {
                            Log.e("DDDDDDDDDD", "---------------------------------5555");
                            // The round count only advances when audio and video run together in
                            // video mode; otherwise the fragment's round display is left
                            // unchanged.
                            practiceRound++;
                            currentActionFragment.updateRound(practiceRound);
                        }
                    }

                } else {
                    Log.e("DDDDDDDDDD", "---------------------------------6666");

                    // 新的动作音频与视频同时播放
                    if (practiceController.isAudioVideoSynced()) {
                        if (practiceController.isVideoMode()) {
                            Log.e("DDDDDDDDDD", "---------------------------------7777");
                            // At the last switch the round count returns to zero so the fragment
                            // shows no stale round.
                            practiceRound = 0;
                            currentActionFragment.updateRound(practiceRound);
                        }
                    }
                    Log.e("DDDDDDDDDD", "---------------------------------8888");
                    // 语音播报
                    if (isVoiceGuided()) {
                        Log.e("DDDDDDDDDD", "---------------------------------9999");
                        // With voice guidance on and the practice not yet done, the activity stops
                        // and sets the exit flag instead of finishing, so finishPractice is
                        // reached only when voice guidance is off or the practice is already done.
                        if (!isPracticeDone()) {
                            Log.e("DDDDDDDDDD", "---------------------------------aaaa");
                            onPracticeStopped();
                            setExitFlag(true);
                            return;
                        }
                        Log.e("AAAA", "===================111");
                    } else {
                        Log.e("AAAA", "===================2222");
                    }
                    finishPractice();
                }

                break;

            // 定时器，每秒向前跳完一个动作。
            case 50001064:

                advanceRound();

                // Only subsection type 2 moves the fragment forward by one step per tick.
                if (currentActionFragment != null && (practiceController.getCurrentAction().getSubsectionType() == 2)) {
                    currentActionFragment.advance(1);
                }
                completedActions++;

                // 同步记录当前动作时心率
                if (heartRate > 0 && heartRateRecords != null) {
                    UserPrescriptionActionBorgHeartRates record = new UserPrescriptionActionBorgHeartRates();
                    record.setRecordDate(currentTimestamp());
                    record.setActualHeartRate(heartRate);
                    record.setMaxHeartRate(practiceResult.getAerobicMaxHeartRate());
                    heartRateRecords.add(record);
                }

                getHandler().removeMessages(50001064);
                getHandler().sendEmptyMessageDelayed(50001064, 1000);
                break;

            // One-second poll that moves into the Borg stage. It acts only while the heart-rate
            // device is connected or a dialog is showing.
            case 50001065:

                if ((heartRateConnected && heartRateDevice.isConnected())
                        || (dialog != null && dialog.isShowing())) {

                    // While the sensor flag is set the heart rate is fixed at 180 instead of
                    // coming from the device.
                    if (isSensorActive) {
                        heartRate = 180;
                    }

                    if (isReadyForBorg()) {
                        // The monitor is cleared and updated only on the first entry into the Borg
                        // stage in video mode, so repeated polls do not reset it.
                        if (!practiceController.isBorgStage() && practiceController.isVideoMode()) {
                            actionController.clear();
                            actionController.update();
                            updateBottomBar();

                            // The stage is checked again after update(), because update() is what
                            // can switch the controller into the Borg stage; the entry then counts
                            // as one completed action with a heart-rate record.
                            if (practiceController.isBorgStage()) {
                                // 同步记录当前动作时心率
                                completedActions++;
                                if (heartRate > 0 && heartRateRecords != null) {
                                    UserPrescriptionActionBorgHeartRates record = new UserPrescriptionActionBorgHeartRates();
                                    record.setRecordDate(currentTimestamp());
                                    record.setActualHeartRate(heartRate);
                                    record.setMaxHeartRate(practiceResult.getAerobicMaxHeartRate());
                                    heartRateRecords.add(record);
                                }
                            }
                        }
                    }
                }

                // Outside the first-entry branch, every poll during the Borg stage advances the
                // round and shows the Borg view again.
                if (practiceController.isBorgStage()) {
                    advanceRound();
                    currentActionFragment.showBorgStage();
                }

                getHandler().removeMessages(50001065);
                getHandler().sendEmptyMessageDelayed(50001065, 1 * 1000);
                break;

            // Borg 倒计数，结束时隐藏倒计数区域
            case 50001040:

                borgCounter--;

                if (borgCounter == 0) {
                    actionInfoLayout2.setVisibility(View.GONE);
                    return;
                }

                // The end-of-rest prompt is spoken one second before the area hides; for example,
                // starting at 3 shows 2, then 1 with the prompt, then hides at 0.
                if (borgCounter == 1) {
                    speak(VoicePrompts.getHintRestEnd(), null);
                }
                borgHintText.setText(String.valueOf(borgCounter) + getResources().getString(R.string.second_unit));

                getHandler().sendEmptyMessageDelayed(50001040, 1000);
                break;

            // 自动倒计数结束后自动进入下一步
            case 50001052:

                autoBorgCountdown--;

                if (!autoBorgActive) {
                    finishButton.setText(R.string.action_borg_next);
                    return;
                }

                // At zero the loop moves to the next step itself: it hides the Borg controls,
                // closes the dialog and resets the countdown. The auto label is set even though
                // the button is then hidden.
                if (autoBorgCountdown <= 0) {
                    Log.e("QQQQ", "==============================9098088789==");
                    autoBorgActive = false;
                    finishButton.setText(getString(R.string.action_borg_next) + "(" + getString(R.string.auto_borg) + ")");
                    borgLayout.setVisibility(View.GONE);
                    finishButton.setVisibility(View.GONE);
                    dismissFinishBorgDialog();
                    resetBorgCountdown();
                    return;
                }

                finishButton.setText(getString(R.string.action_borg_next) + "(" + autoBorgCountdown + ")");

                if (borgCountdownText != null) {
                    borgCountdownText.setText("" + autoBorgCountdown);
                }

                getHandler().sendEmptyMessageDelayed(50001052, 1000);
                break;

            // Successful record submission: the local schedule is updated from the returned body's
            // course and schedule ids.
            case 50001069:

                if (msg.obj == null) {
                    return;
                }

                PrescriptionRecordRegBody data = (PrescriptionRecordRegBody) msg.obj;

                dataStore.updateSchedule(data.getUcourseid(), data.getScheduleid());
                audioEnabled = false;
                break;

            // Both results only turn audio off; the body is read but not used further.
            case 50001070:
            case 50001071:

                audioEnabled = false;

                if (msg.obj == null) {
                    return;
                }

                PrescriptionRecordRegBody d = (PrescriptionRecordRegBody) msg.obj;

                if (d == null) {
                    return;
                }

                break;

            case 50001058:
            case 50001060:
            case 50001061:
            case 50001062:

                audioEnabled = false;

                // A failed or delayed submission is cached per user under a key chosen by course
                // type, so it can be submitted again later.
                UserPracticeRecordRegBody registrationData = (UserPracticeRecordRegBody) msg.obj;

                if (registrationData == null) {
                    return;
                }

                // Only 50001061 and 50001062 count as delayed, and that changes how the retry
                // dialog is shown.
                boolean delayed = (msg.what == 50001061)
                        || (msg.what == 50001062);
                String cacheName = (isPracticeCourse() ? "course_practice_evaluation_result" : "course_healthcare_evaluation_result")
                        + "_" + CommonUtils.getCurrentUser().getId();
                StorageManager.getInstance().getStorage(this).put(cacheName, registrationData.toSaveString());
                showRetrySubmitDialog(registrationData, delayed);
                break;

            // A successful healthcare submission clears that user's cached pending result by
            // storing null under the key.
            case 50001059:
                StorageManager.getInstance().getStorage(this).put("course_healthcare_evaluation_result_" + CommonUtils.getCurrentUser().getId(), null);
                audioEnabled = false;
                break;

            // Same for the practice result: its cached pending result is cleared.
            case 50001057:
                StorageManager.getInstance().getStorage(this).put("course_practice_evaluation_result_" + CommonUtils.getCurrentUser().getId(), null);
                audioEnabled = false;
                break;

            // The step sensor is registered again every 10 seconds for as long as the activity
            // keeps this message running.
            case 140001004:
                registerStepSensor();
                getHandler().removeMessages(140001004);
                getHandler().sendEmptyMessageDelayed(140001004, 10 * 1000);
                break;

            case 130001031:
                currentActionFragment.resync();
                break;

            default:
                break;
        }
    }

    /**
     * Synchronized, so writes from player callback threads are seen by the readiness check on the
     * handler thread.
     */
    public synchronized void setAudioReady(boolean enabled) {
        audioReady = enabled;
    }

    public synchronized void setVideoReady(boolean isReady) {
        videoReady = isReady;
    }


    class ActionPagerAdapter extends FragmentPagerAdapter {

        public ActionPagerAdapter(FragmentManager fm) {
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

        /**
         * Each time the adapter finishes an update, the current page is refreshed to match the new
         * fragment set.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            refreshCurrentPage();
        }
    }

    interface ActionCallback {
        void onFinished();
    }

    public interface MediaPlayerCallback {
        void onMediaPlayer(MediaPlayer player);
    }

    /**
     * Returns the local demo video path for an action, or "" when there is no result, no map entry
     * or no path. Evaluations take the path from the practice result; other courses take it from
     * the demo action map.
     */
    public String getDemoVideoPath5(int actionId) {
        String videoPath = "";
        if (practiceController.isPracticeEvaluation() || practiceController.isHealthcareEvaluation()) {
            if (practiceResult == null) {
                return "";
            }
            videoPath = practiceResult.getDemoVideoPath(actionId);
        } else {
            if (demoActionMap == null
                    || demoActionMap.get(actionId) == null) {
                return "";
            } else {
                videoPath = demoActionMap.get(actionId).getDemoVideoPath();
            }
        }

        if (videoPath == null) {
            return "";
        }
        // Only the file name of the remote path is kept and added to the local demo directory, so
        // two actions whose file names match resolve to the same local file.
        return StoragePathUtils.getDemoVideoDir(this) + UriPathUtils.getFileName(videoPath);
    }
}
