/*
 * Drives the screen for the current exercise during a guided practice: a demo video with cover
 * image and play overlay, a secondary picture-in-picture video, the action's description, and
 * counters for group, repetitions, practice time, calories, steps and heart rate. The host
 * activity pushes state in through setters and thin public wrappers, then asks for a redraw with
 * refresh or sendTickMessage, which reaches refreshState on the fragment's handler. refreshState
 * loads the video, picks a layout from the descVisible/pipVisible pair and rewrites the counters
 * from the practice session and BorgPracticeService.userActions. showAction arms a rest countdown
 * that countdownTick steps, and each milestone is reported to a PlaybackListener. Fullscreen is a
 * landscape orientation request whose layout work happens in onConfigurationChanged, and the
 * practicing flag decides whether this fragment or the practice controller drives playback.
 */
package com.obnoro.kangxi.business.ui.courses.prescription.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.model.courses.practice.NewUserAction;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.DemoActionInfo;
import com.obnoro.kangxi.business.ui.adapter.MyPracticeCourseAndHealthcareAdapter;
import com.obnoro.kangxi.business.ui.adapter.PracticeListAdapter;
import com.obnoro.kangxi.business.ui.adapter.touch.ItemTouchCallback;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.courses.base.NewPracticeVideoAudioBaseActivity;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.base.control.PracticeController;
import com.obnoro.kangxi.business.ui.setting.healthDevice.ble.BLEHeartRateDeviceActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.business.utils.FormatUtils;
import com.obnoro.kangxi.business.utils.PracticeDateUtils;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.business.utils.UriPathUtils;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class CurrentActionFragment extends BasicFragment implements View.OnClickListener {

    /**
     * Rest length in seconds for a main-state module whose own rest time is missing or under
     * minRestSeconds.
     */
    private final int defaultRestSeconds = 90;

    private View.OnTouchListener touchListener;
    protected RecyclerView recyclerView;
    /**
     * Floor for a module's own rest time: 15 or more is used as given, anything smaller falls
     * through to the state-based defaults; also the rest used at the head or foot of the session.
     */
    private final int minRestSeconds = 15;
    /**
     * Rest length for special-state modules without a usable rest time of their own.
     */
    private int longRestSeconds = 120;
    private FrameLayout pipVideoFrame, pipClippingFrame;
    private RelativeLayout pipMaskLayout, stepCountLayout;
    /**
     * 设定组动作名称
     */
    private TextView actionNameText, actionContextText, stepCountValue, minValueText, secValueText, calorieValueText;

    private TextView timeDesc;
    private TextView timeValue;
    private TextView nextActionHead;
    private LinearLayout descriptionLayout;
    private RelativeLayout videoContainer, timeCountLayout;
    private PracticeListAdapter adapter;
    private ItemTouchHelper itemTouchHelper;

    private IjkVideoView videoView, additionVideoView;
    private ImageView fullscreenButton, coverImage, testImage, videoBackground, pipBackground, playIcon;
    private RelativeLayout videoMaskLayout;
    private LinearLayout practiceInfoLayout;
    private TextView intensityValue, intensityValueText, intensityText, groupValueText, minText, stepValue, calorieValue,
            groupValue, practiceTimeValue, heartRateValue, heartRateValueText, actionNameValue;
    private TextView mainActionText, mainActionDescText, heartDeviceView;
    private LinearLayout dataDesc;
    private LinearLayout mainActionDescLayout;
    private LinearLayout intensityDesc;

    private PlaybackListener playbackListener;
    private VideoListener videoListener;
    /**
     * Set at most once by setPlaybackController; asked to pause or resume the practice and whether
     * the current action is locked.
     */
    private NewPracticeVideoAudioBaseActivity.PracticeCallback playbackController;

    private DemoActionInfo demoAction;

    /**
     * Video position saved by pauseForBackground, or -1 when the video was not playing, in which
     * case resumeFromBackground leaves it stopped.
     */
    private int savedPosition;

    /**
     * Container layout captured on entering landscape so portrait can put it back; when absent,
     * portrait falls back to a centred 202dp-high layout.
     */
    private ViewGroup.LayoutParams savedLayoutParams;

    private int currentIndex = 1;


    /**
     * playing becomes true once the demo video is prepared; paused is true while the demo runs and
     * the practice controller has been told to pause. Both go only through the synchronized
     * accessors.
     */
    private boolean playing;
    private boolean paused;
    private String practiceType = "1";

    /**
     * Target intensity for the current action; a negative value selects the steps-per-minute unit,
     * and only its absolute value is shown.
     */
    private int intensity;
    private double calories;

    /**
     * Seconds of practice on the current module, reset to 0 by each info refresh and increased by
     * addSeconds.
     */
    private int practiceSeconds;

    /**
     * Kept from the first non-null session handed in; later sessions are ignored until
     * clearPractice sets it back to null.
     */
    private ScheduleModulesControl practiceSession;

    /**
     * Select the layout in updateLayout: description only, picture-in-picture only, or neither;
     * with both true the layout is left as it was.
     */
    private boolean descVisible = false, pipVisible = false;

    private String videoPath = "", actionDesc = "", coverUrl = "";
    /**
     * Up to three decimals with no trailing zeros, so 12.34567 shows as 12.346 and 5.0 as 5.
     */
    private NumberFormat calorieFormat = new DecimalFormat("0.###");
    /**
     * Set at the end of onCreateView; until then refreshState skips all view work.
     */
    private boolean created = false;

    /**
     * True while a practice runs; the practice controller then drives playback, so local video
     * loading, background pause and resume, and player release are skipped.
     */
    private boolean practicing = false;

    private boolean stepCountEnabled = false;

    /**
     * Seconds left in the rest countdown, chosen by showAction and counted down by countdownTick;
     * -1 means it has run out.
     */
    private int restSeconds;

    private final float screenRatio = 1.67549f;

    /**
     * True after the fullscreen button asks for landscape; changes text sizes and doubles the
     * pip's top offset.
     */
    private boolean fullscreen = false;

    /**
     * Pip width as a fraction of screen width; pipMarginRatio gives its horizontal shift the same
     * way.
     */
    private final float pipWidthRatio = 0.40f;

    /**
     * Width-to-height ratio used to estimate the main video's height from the screen width, close
     * to 16:9.
     */
    private final float videoAspectRatio = 1.7777f;

    private final float pipMarginRatio = 0.118f;

    /**
     * Fraction of that estimated video height used as the pip's top offset, halved outside
     * fullscreen.
     */
    private final float pipHeightRatio = 0.345f;

    /**
     * Last pip top offset from updatePipLayout; updateTextSizes also uses it as the description's
     * top padding.
     */
    float pipTopOffset = 0;

    /**
     * Path already loaded into the player; prepareVideo skips reloading while the path stays the
     * same.
     */
    String lastVideoPath = "";
    private ScrollView scrollView;


    /**
     * Only stores the path; loading happens on the next refreshState through prepareVideo, which
     * ignores a path equal to lastVideoPath.
     */
    public void setVideoPath(String videoPath) {
        if (!this.videoPath.equals(videoPath)) {
            this.videoPath = videoPath;
        }
    }

    private void resetIndex(int index, boolean flag) {
    }

    /**
     * Builds the action list with a handler whose selection callback does nothing, and attaches an
     * ItemTouchHelper with ItemTouchCallback so rows take drag or swipe gestures through the
     * adapter. Called from onActivityCreated after the listeners hear that the fragment is ready.
     */
    private void setupAdapter() {
        adapter = new PracticeListAdapter(getActivity(), practiceType, new ItemChangeHandler());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        resetIndex(currentIndex, true);
        ItemTouchCallback touchCallback = new ItemTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Redraw entry point reached through refresh or the handler message from sendTickMessage.
     * Controls are hidden whenever practicing, even before views exist; the remaining steps need
     * the inflated views, so they wait for created.
     */
    private void refreshState() {
        if (practicing) {
            hideControls();
        }

        if (!created) {
            return;
        }

        if (videoView != null) {
            prepareVideo();
        }

        updateLayout();
        updateInfo();
    }

    /**
     * Rewrites the counters from intensity, calories and the per-action record in
     * BorgPracticeService.userActions, keyed by the current action id.
     */
    private void updateInfo() {
        updateDescriptions();
        if (intensityValueText != null && intensityText != null) {

            intensityText.setVisibility(View.VISIBLE);

            // Modules that are neither plank-supported nor frequency-one get steps per minute for
            // a negative intensity, else the count string; other modules get the still-count
            // string.
            if (!PracticeDateUtils.isPlankSupport(practiceSession.getCurrentModule()) && !practiceSession.isFrequencyOne()) {
                intensityText.setText(intensity < 0 ? "步/分" : getResources().getString(R.string.videoaudio_intensity_count));
            } else {
                showStillCount();
            }

            // The session's level unit then goes into the same label, and the value shows the
            // absolute intensity, so -80 displays as 80.
            intensityText.setText(practiceSession.getLevelUnit());
            intensityValueText.setText((Math.abs(intensity)) + "");
        }
        // With a record map present but empty and a positive intensity, the unit label is hidden
        // and the value becomes a smaller maximum line, e.g. intensity 30 on a plank-supported
        // module reads as a maximum of 30 seconds, otherwise 30 counts.
        if (BorgPracticeService.userActions != null && BorgPracticeService.userActions.size() == 0 && intensity > 0) {
            intensityText.setVisibility(View.GONE);
            intensityValueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            intensityValueText.setText("最大值" + Math.abs(intensity) + (PracticeDateUtils.isPlankSupport(practiceSession.getCurrentModule()) ? "秒" : "个"));
        }


        if (BorgPracticeService.userActions != null) {
            NewUserAction newUserActions = BorgPracticeService.userActions.get(practiceSession.getCurrentActionId());
            if (newUserActions != null) {
                // Shows the current group out of the total: times done plus one while below
                // groups, else groups, so 1 of 3 done reads 2/3 and 3 of 3 reads 3/3. Modules
                // whose title contains 还原 keep the old text.
                if (groupValueText != null && !practiceSession.getCurrentModule().getTitle().contains("还原")) {
                    groupValueText.setText((newUserActions.getTimes() < newUserActions.getGroups() ? newUserActions.getTimes() + 1 : newUserActions.getGroups()) + "/" + newUserActions.getGroups());
                }

                // A refresh comes as each module starts, so the practice time restarts at 0 for
                // that module and the time labels are redrawn; getSeconds gives the module's time.
                practiceSeconds = 0;
                addSeconds(0);
                if (calorieValueText != null)
                    calorieValueText.setText(calorieFormat.format(calories) + "");
            }
        }

        // Repetition progress stays visible only for a main-state count-mode module;
        // setActionCount fills in its text.
        if (practiceSession.isMainState() && practiceSession.isCountMode()) {

        } else {
            intensityValue.setVisibility(View.GONE);
        }

        // Fullscreen labels copy the portrait values, so they must be written after groupValueText
        // and the calories above.
        if (groupValueText != null) {
            groupValue.setText(getString(R.string.videoaudio_group) + " " + groupValueText.getText());
        }

        if (calorieValueText != null) {
            calorieValue.setText(getString(R.string.videoaudio_calorie) + " " + calorieFormat.format(calories) + getString(R.string.videoaudio_calorie_kio));
        }
    }

    /**
     * Maps the two flags set by setModes to a layout; reached only once the views exist.
     */
    private void updateLayout() {
        if (descVisible && !pipVisible) {
            showDescLayout();
        } else if ((!descVisible && pipVisible)) {
            showPipLayout();
        } else if (!descVisible && !pipVisible) {
            showDefaultLayout();
        }
    }

    /**
     * Description mode; returns without changes when either row container is missing.
     */
    private void showDescLayout() {

        if (dataDesc == null) {
            return;
        }

        if (intensityDesc == null) {
            return;
        }
        // Action text may use the scroll view height less four control rows with 15px margin each:
        // an 800px scroll view with 60px rows leaves 800 - (60 + 15) × 4 = 500px.
        int visibleHeight = scrollView.getHeight();
        int controlHeight = (intensityDesc.getHeight() + 15) * 4;
        mainActionText.setMaxHeight(visibleHeight - controlHeight);
        dataDesc.setVisibility(View.VISIBLE);
        intensityDesc.setVisibility(View.VISIBLE);
    }

    /**
     * Pip mode: the description block and action text wrap their content at full width, and the
     * data and intensity rows are hidden to leave room for the secondary video.
     */
    private void showPipLayout() {
        if (mainActionDescLayout == null) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainActionDescLayout.setLayoutParams(layoutParams);
        mainActionText.setLayoutParams(layoutParams);
        if (dataDesc == null) {
            return;
        }

        if (intensityDesc == null) {
            return;
        }

        dataDesc.setVisibility(View.GONE);
        intensityDesc.setVisibility(View.GONE);
    }

    /**
     * Default mode: action text may use the scroll view height less one intensity row plus 15px;
     * the intensity row stays visible and the data row is hidden.
     */
    private void showDefaultLayout() {
        int visibleHeight = scrollView.getHeight();
        int controlHeight = intensityDesc.getHeight() + 15;
        mainActionText.setMaxHeight(visibleHeight - controlHeight);

        if (intensityDesc == null) {
            return;
        }
        intensityDesc.setVisibility(View.VISIBLE);


        if (dataDesc == null) {
            return;
        }
        dataDesc.setVisibility(View.GONE);
    }

    /**
     * Loads the demo video for the preview outside practice. Each guard returns without touching
     * the player: practice running, empty path, missing file, no .mp4 in the path, or the same
     * path already loaded.
     */
    private void prepareVideo() {

        if (practicing) {
            return;
        }

        if (StringUtils.isEmpty(videoPath)) {
            return;
        }

        if (!new File(videoPath).exists()) {
            return;
        }

        if (videoPath.indexOf(".mp4") == -1) {
            return;
        }

        if (lastVideoPath.equals(videoPath)) {
            return;
        }

        // Flags are cleared before the player is reset, so togglePlay ignores taps until the new
        // video is prepared.
        setPlaying(false);
        setPaused(false);

        videoView.resetPlayer();
        videoView.stopPlayback();

        videoView.setVideoPath(videoPath);
        // Recorded right after setVideoPath so a later refresh with the same path does not restart
        // the player.
        lastVideoPath = new String(videoPath);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mediaPlayer) {
                // The prepared video is paused at once so it waits behind the cover for a tap;
                // only then is it marked playing and the cover extracted.
                mediaPlayer.pause();
                setPlaying(true);
                updateCover();
            }
        });

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mediaPlayer) {
                // When the demo ends the practice controller is resumed and the play overlay
                // returns for the next tap.
                setPaused(false);
                playbackController.onResumeRequested();
                showControls();
            }
        });
    }

    /**
     * Cover comes from the frame closest to 1000 microseconds into the local file; when none can
     * be decoded, coverUrl is loaded through Picasso with the default image on error.
     */
    private void updateCover() {

        if (videoPath.indexOf(".mp4") == -1) {
            return;
        }

        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(videoPath);

        Bitmap bitmap = media.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST);
        if (bitmap == null) {

            if (coverImage != null && !StringUtils.isEmpty(coverUrl))
                Picasso.with(getContext().getApplicationContext()).load(coverUrl).error(R.mipmap.video_default_image).into(coverImage);

        } else {
            if (coverImage != null)
                coverImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Tap handler for the video area. During practice it acts only in fullscreen, pausing the
     * practice when the action is locked and resuming it otherwise. Outside practice it needs a
     * prepared video and alternates: one tap pauses the practice and starts the demo, the next
     * pauses the demo and resumes the practice.
     */
    private void togglePlay() {
        if (practicing) {
            if (fullscreen) {
                if (playbackController.isActionLocked()) {
                    playbackController.onPauseRequested();
                    showControls();
                } else {
                    hideControls();
                    playbackController.onResumeRequested();
                }
            }
        } else if (isPlaying()) {
            if (!isPaused()) {
                hideControls();
                setPaused(true);
                playbackController.onPauseRequested();
                videoView.start();
            } else {
                showControls();
                setPaused(false);
                videoView.pause();
                playbackController.onResumeRequested();
            }
        }
    }

    /**
     * Synchronized like the setters below, so both flags are read and written under the fragment's
     * lock.
     */
    private synchronized boolean isPlaying() {
        return this.playing;
    }

    private synchronized boolean isPaused() {
        return this.paused;
    }

    /**
     * Also hides the cover, which showControls does not bring back, so after the demo first plays
     * the cover stays hidden.
     */
    private void hideControls() {
        playIcon.setVisibility(View.GONE);
        videoMaskLayout.setVisibility(View.GONE);
        coverImage.setVisibility(View.GONE);
    }

    private void showControls() {
        playIcon.setVisibility(View.VISIBLE);
        videoMaskLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only the first call takes effect; later calls are ignored while a controller is held.
     */
    public void setPlaybackController(NewPracticeVideoAudioBaseActivity.PracticeCallback playbackController) {
        if (this.playbackController != null) {
            return;
        }
        this.playbackController = playbackController;
    }

    public void setListener(PlaybackListener listener) {
        this.playbackListener = listener;
    }

    public void setVideoListener(VideoListener listener) {
        this.videoListener = listener;
    }

    /**
     * Thin entry points for the host, each forwarding to a setter or helper below. Several names
     * differ from what runs: showBorgStage steps the rest countdown, startActionCountdown hides
     * the video background, and both resync and refreshHeartRate hide the pip background.
     */
    public void setPracticeController(PracticeController controller) {
        setPracticeSession(controller);
    }

    public boolean isReady() {
        return isCreated();
    }

    public void refresh() {
        refreshState();
    }

    public void setActionState(boolean done, boolean rest) {
        setModes(done, rest);
    }

    public void setActionInfo(int intensity) {
        setIntensity(intensity);
    }

    /**
     * 当前动作已有的练习记录给出已消耗的热量
     */
    public void setPracticeInfo(HashMap<Integer, NewUserAction> userActions) {
        // Reads the current action's record, so the practice session must be set first; a missing
        // map, record or losefat value yields 0 calories.
        NewUserAction action = userActions == null ? null : userActions.get(practiceSession.getCurrentActionId());
        setCalories(action == null || action.getLosefat() == null ? 0 : action.getLosefat());
    }

    public void setIntro(String intro) {
        setActionDesc(intro);
    }

    public void setCoverImage(String coverUrl) {
        setCoverUrl(coverUrl);
    }

    public void setStepCounterEnabled(boolean enabled) {
        setStepCountEnabled(enabled);
    }

    public void setSteps(int steps) {
        setStepCount(steps);
    }

    public void pauseDemoVideo() {
        pauseForBackground();
    }

    public void exitFullScreen() {
        hideFullscreen();
    }

    public void startActionTimer() {
        showTimeValue();
    }

    public void setPracticeRound(int round) {
        setActionCount(round);
    }

    public void updateRound(int round) {
        setActionCount(round);
    }

    public void advance(int seconds) {
        addSeconds(seconds);
    }

    public void updateActionTip(int seconds) {
        addSeconds(seconds);
    }

    public void onTick(int seconds) {
        addSeconds(seconds);
    }

    public void showBorgStage() {
        countdownTick();
    }

    public void stopSecondaryVideo() {
        pausePip();
    }

    public void startActionCountdown() {
        hideVideoBackground();
    }

    public void resetSecondaryVideo() {
        resetPipPosition();
    }

    public void resync() {
        hidePipTop();
    }

    public void refreshHeartRate() {
        hidePipTop();
    }

    /**
     * Only stores the flags; the layout changes on the next refreshState.
     */
    public void setModes(boolean desc, boolean pip) {
        this.descVisible = desc;
        this.pipVisible = pip;
    }

    @Override
    protected void handleStateMessage(Message msg) {
        hideLoading();
        switch (msg.what) {
            case 50001063:
                refreshState();
                break;
        }

    }

    @Override
    public void handleMessage(Message msg) {

        return;

    }

    @Override
    protected void initData() {
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    /**
     * Ignored when a session is already held. The step rows show only for a special-state session
     * with step counting enabled, so setStepCountEnabled must come first and the views must
     * already exist for the visibility to apply.
     */
    public void setPracticeSession(ScheduleModulesControl session) {
        if (practiceSession != null) {
            return;
        }
        practiceSession = session;
        if (stepCountLayout != null && practiceSession != null) {
            int visibility = stepCountEnabled && practiceSession.isSpecialState() ? View.VISIBLE : View.GONE;
            stepCountLayout.setVisibility(visibility);
            stepValue.setVisibility(visibility);
        }
    }

    /**
     * Action text comes from actionDesc; the module text is the session's action string with
     * labels removed, also copied to the fullscreen action name.
     */
    public void updateDescriptions() {
        if (mainActionText != null) {
            mainActionText.setText(actionDesc);
        }

        if (mainActionDescText != null && practiceSession != null) {
            mainActionDescText.setText(FormatUtils.removeLabels(practiceSession.getCurrentModule().getActionstr()));
            actionNameValue.setText(mainActionDescText.getText());
        }
    }

    private void showStillCount() {
        if (intensityText != null) {
            intensityText.setText(getString(R.string.videoaudio_intensity_still_count));
        }
    }

    /**
     * Posts the redraw message rather than calling refreshState, so the view work runs on the
     * handler's thread; nothing happens while there is no handler.
     */
    public void sendTickMessage() {
        if (getHandler() != null)
            getHandler().sendEmptyMessage(50001063);
    }

    public void setStepCountEnabled(boolean stepCountEnabled) {
        this.stepCountEnabled = stepCountEnabled;
    }

    /**
     * Writes both the portrait counter and the fullscreen label; skipped when the portrait counter
     * view is absent.
     */
    public void setStepCount(int step) {
        if (stepCountValue != null) {
            stepCountValue.setText(step + "");
            stepValue.setText(step + getString(R.string.videoaudio_step));
        }
    }

    /**
     * Without the portrait heart-rate view the fullscreen label is written without its unit.
     */
    public void setHeartRate(String heartRate) {
        if (heartRateValueText == null) {
            this.heartRateValue.setText(getString(R.string.heart_rate_name) + heartRate);
        } else {
            heartRateValueText.setText(heartRate + "");
            this.heartRateValue.setText(getString(R.string.heart_rate_name) + heartRate + getString(R.string.heart_rate_unit));

        }
    }

    /**
     * 0 leaves everything unchanged and -1 hides the repetition label. Otherwise a main-state
     * non-rest module shows count against the absolute target, e.g. 5 with target -20 reads 5 of
     * 20; any other state hides it.
     */
    public void setActionCount(int count) {
        if (count == 0) {
            return;
        }
        if (count == -1) {
            this.intensityValue.setVisibility(View.GONE);
            return;
        }

        if (this.practiceSession.isMainState()) {
            if (intensityValueText != null && intensityText != null && !practiceSession.isRestModule()) {
                this.intensityValue.setText("动作次数" + count + "/" + "总数" + Math.abs(practiceSession.getTargetCount()));
                this.intensityValue.setVisibility(View.VISIBLE);
            }
        } else {
            this.intensityValue.setVisibility(View.GONE);
        }

    }

    public void setPracticing(boolean practicing) {
        this.practicing = practicing;
    }

    public void setVideoBitmap(Bitmap bitmap) {
        videoBackground.setImageBitmap(bitmap);
    }

    /**
     * Setting the pip image also moves it back on screen after hidePipTop.
     */
    public void setPipBitmap(Bitmap bitmap) {
        pipBackground.setImageBitmap(bitmap);
        pipBackground.setTranslationY(0);
    }

    /**
     * A null url keeps the previous one.
     */
    public void setCoverUrl(String coverUrl) {
        if (coverUrl == null) {
            return;
        }
        this.coverUrl = coverUrl;
    }

    /**
     * Arms the rest countdown for the current module, then shows the next action's title and
     * intro. Rest is the module's own time when it is at least 15, else 15 at the head or foot,
     * 120 in special state, 90 in main state; any other state keeps the previous value.
     */
    public void showAction(DemoActionInfo action) {

        if (practiceSession.getCurrentModule().getTimeRest() != null && practiceSession.getCurrentModule().getTimeRest() >= minRestSeconds) {
            this.restSeconds = practiceSession.getCurrentModule().getTimeRest();
        } else if (practiceSession.isInHead() || practiceSession.isInFoot()) {
            this.restSeconds = minRestSeconds;
        } else if (practiceSession.isSpecialState()) {
            this.restSeconds = longRestSeconds;
        } else if (practiceSession.isMainState()) {
            this.restSeconds = defaultRestSeconds;
        }
        // The countdown label is shown before the null check, so a null action still gets a
        // countdown but no text and no onActionShown call.
        timeCountLayout.setVisibility(View.VISIBLE);

        if (action == null) {
            return;
        }

        demoAction = action;
        actionContextText.setText(demoAction.getIntro());
        actionNameText.setText(demoAction.getTitle());
        playbackListener.onActionShown();

    }

    /**
     * One step per call: shows restSeconds, then decrements it. Starting at 12, the warning fires
     * on the call showing 11, the final callback on the call showing 2, the label hides as 0 is
     * shown, and every later call reports onRestFinished.
     */
    public void countdownTick() {
        if (restSeconds > -1) {
            if (restSeconds == 0) {
                timeCountLayout.setVisibility(View.INVISIBLE);
            }
            timeValue.setText("" + (restSeconds));
            restSeconds--;

            if (restSeconds - 10 == 0) {
                playbackListener.onCountdownWarning();
            } else if (restSeconds == 1) {
                playbackListener.onCountdownFinal();
            }
        } else {
            playbackListener.onRestFinished();
        }
    }

    /**
     * Fullscreen uses larger sizes and five intro lines, portrait smaller sizes and four; both set
     * the description's top padding to pipTopOffset, so updatePipLayout must run first for a
     * current value.
     */
    public void updateTextSizes() {
        if (fullscreen) {
            nextActionHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
            actionNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
            timeValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
            actionContextText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            timeDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            timeValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
            descriptionLayout.setPadding(descriptionLayout.getPaddingLeft(), (int) pipTopOffset, descriptionLayout.getPaddingRight(), descriptionLayout.getPaddingBottom());
            actionContextText.setMaxLines(5);
        } else {
            nextActionHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            actionNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            timeValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            actionContextText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            timeDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            timeValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            descriptionLayout.setPadding(descriptionLayout.getPaddingLeft(), (int) pipTopOffset, descriptionLayout.getPaddingRight(), descriptionLayout.getPaddingBottom());
            actionContextText.setMaxLines(4);

        }
    }

    /**
     * Converts to pixels with the current display metrics, e.g. 202dp at density 3.0 gives 606px.
     */
    public float applyDimension(int unit, float value) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    /**
     * Sizes and places the picture-in-picture frames for the current action's demo video during
     * practice. The file is looked up in the local video directory; no action, no practice, a
     * non-.mp4 name, a missing file, or unreadable or non-positive dimensions leave the layout as
     * it was.
     */
    public void updatePipLayout() {

        if (demoAction == null) {
            return;
        }

        String actionVideo = StoragePathUtils.getVideoDir(getContext()) + UriPathUtils.toSafePath(demoAction.getDemoVideoPath());
        if (!practicing || StringUtils.isEmpty(actionVideo)) {
            return;
        }

        if (!actionVideo.endsWith(".mp4")) {
            return;
        }

        if (!new File(actionVideo).exists()) {
            return;
        }

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(actionVideo);
        String strWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String strHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

        if (!StringUtils.isNumber(strWidth, true) || !StringUtils.isNumber(strHeight, true)) {
            return;
        }

        int width = Integer.parseInt(strWidth);
        int height = Integer.parseInt(strHeight);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        if (width <= 0 || height <= 0) {
            return;
        }
        // Frame and mask go back on screen first, undoing any off-screen shift from pausePip.
        pipVideoFrame.setTranslationY(0);
        pipMaskLayout.setTranslationY(0);

        /*根据屏幕定位和宽
        */

        int pipWidth = (int) (displayMetrics.widthPixels * pipWidthRatio);
        int pipHeight = (int) (pipWidth / (((float) width / (float) height)));
        float paddingBottomLeftWidth = displayMetrics.widthPixels * pipMarginRatio;

        int videoHeight = (int) (displayMetrics.widthPixels / videoAspectRatio);

        pipTopOffset = videoHeight * pipHeightRatio * (fullscreen ? 1.0f : 0.5f) - 10;

        pipVideoFrame.getLayoutParams().width = pipWidth;
        pipVideoFrame.getLayoutParams().height = pipHeight;
        pipVideoFrame.setTranslationX(paddingBottomLeftWidth);

        pipVideoFrame.setTranslationY(pipTopOffset);

        // The clipping frame is 4px narrower and 6px shorter, 428×237 in that example.
        pipClippingFrame.getLayoutParams().width = pipWidth - 4;
        pipClippingFrame.getLayoutParams().height = pipHeight - 6;
        pipClippingFrame.setTranslationX(paddingBottomLeftWidth);
        pipClippingFrame.setTranslationY(pipTopOffset);
        updateTextSizes();
    }

    /**
     * Stops the secondary video if it plays and moves the pip frame and mask 4000px up, off
     * screen, instead of changing visibility; resetPipPosition or updatePipLayout bring them back.
     * A negative Y rotation on the frame skips the move.
     */
    public void pausePip() {
        if (additionVideoView != null && additionVideoView.isPlaying()) {
            additionVideoView.stopPlayback();
        }

        if (pipVideoFrame.getRotationY() < 0) {
            return;
        }
        pipVideoFrame.setTranslationY(-4000);
        pipMaskLayout.setTranslationY(-4000);
    }

    /**
     * Same off-screen shift for the pip background image, undone by setPipBitmap or
     * resetPipPosition.
     */
    public void hidePipTop() {
        if (pipBackground.getRotationY() < 0) {
            return;
        }

        pipBackground.setTranslationY(-4000);
    }

    public void hideVideoBackground() {

        if (videoBackground.getRotationY() < 0) {
            return;
        }

        videoBackground.setTranslationY(-4000);
    }

    /**
     * Returns all four shifted views to place, then recomputes the pip geometry.
     */
    public void resetPipPosition() {

        videoBackground.setTranslationY(0);
        pipBackground.setTranslationY(0);
        pipVideoFrame.setTranslationY(0);
        pipMaskLayout.setTranslationY(0);
        updatePipLayout();
    }


    /**
     * Compares the scroll offset with the text's scrollable range, layout height minus visible
     * content height; a range of 0 means the text fits and counts as not scrollable.
     */
    private boolean isTextScrollable(TextView t) {
        int offset = t.getScrollY();
        int range = t.getLayout().getHeight() - (t.getHeight() - t.getCompoundPaddingTop() - t.getCompoundPaddingBottom());
        if (range == 0) return false;

        if (offset > 0 || offset < range - 1) {
            return true;
        }
        return false;
    }

    /**
     * True when the current action's record shows as many completed times as groups, e.g. 3 of 3;
     * false with no record map or record.
     */
    public boolean isGroupComplete() {
        if (BorgPracticeService.userActions != null) {
            NewUserAction newUserActions = BorgPracticeService.userActions.get(practiceSession.getCurrentActionId());
            if (newUserActions != null && newUserActions.getTimes() == newUserActions.getGroups()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Selection callback given to the action list adapter; selections are not acted on here.
     */
    class ItemChangeHandler implements MyPracticeCourseAndHealthcareAdapter.OnCourseClickListener {

        @Override
        public void onCourseSelected(int tposition, int position, String courseName) {
        }
    }

    private synchronized void setPlaying(boolean playing) {
        this.playing = playing;
    }

    private synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Zeroes the counter without redrawing; the labels change on the next addSeconds.
     */
    public void resetSeconds() {
        this.practiceSeconds = 0;
        clearTimers();
    }

    public void showTimeValue() {
        if (practiceTimeValue != null) {
            practiceTimeValue.setVisibility(View.VISIBLE);
        }
    }

    public void clearTimers() {
    }

    public int getSeconds() {
        return practiceSeconds;
    }

    /**
     * Adds to the running total and redraws, so 0 only redraws. 125 seconds shows 2 in the minute
     * field and 5 in the second field, with both in the fullscreen line; under a minute the minute
     * fields hide, and at 0 the fullscreen time line hides.
     */
    public void addSeconds(int seconds) {
        this.practiceSeconds += seconds;
        String currentStr = "";

        if (minValueText != null) {
            int min = practiceSeconds / 60;
            if (min > 0) {
                minValueText.setText(min + "");
                minValueText.setVisibility(View.VISIBLE);
                minText.setVisibility(View.VISIBLE);
                currentStr += min + getString(R.string.videoaudio_duration_min);
            } else {
                minText.setVisibility(View.GONE);
                minValueText.setVisibility(View.GONE);
            }
        }

        if (secValueText != null) {
            secValueText.setText(practiceSeconds % 60 + "");
            currentStr += practiceSeconds % 60 + " " + getString(R.string.videoaudio_duration_sec);
        }

        if (secValueText != null) {
            if (practiceSeconds > 0) {
                practiceTimeValue.setVisibility(View.VISIBLE);
                practiceTimeValue.setText(getString(R.string.videoaudio_duration) + " " + currentStr);
            } else {
                practiceTimeValue.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null becomes empty and surrounding whitespace is trimmed; shown on the next
     * updateDescriptions.
     */
    public void setActionDesc(String actionDesc) {
        this.actionDesc = actionDesc == null ? "" : actionDesc.trim();
    }

    /**
     * The label shows only while the device is disconnected; tapping it opens the device screen
     * through onClick.
     */
    public void setHeartDeviceConnected(boolean connected) {
        if (heartDeviceView == null) {
            return;
        }
        if (connected) {
            heartDeviceView.setVisibility(View.GONE);
        } else {
            heartDeviceView.setVisibility(View.VISIBLE);
            heartDeviceView.setText(R.string.heart_rate_device_disconnected);
        }
    }

    public boolean isCreated() {
        return created;
    }

    /**
     * Fullscreen only requests landscape here; the layout is rebuilt in onConfigurationChanged
     * when the rotation arrives. Entering it during a rest module with the action unlocked shows
     * the play overlay.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fullscreen:
                if (fullscreen) {
                    hideFullscreen();
                } else {
                    fullscreen = true;
                    practiceInfoLayout.setVisibility(View.VISIBLE);
                    if (practicing && practiceSession.isRestModule() && !playbackController.isActionLocked()) {
                        showControls();
                    }
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    fullscreenButton.setImageResource(R.mipmap.ic_restore_screen);
                }
                break;
            // Pauses or resumes as a normal tap would, then opens the heart-rate device screen.
            case R.id.tv_fullscreen_heart_device_value:
                togglePlay();
                getActivity().startActivity(new Intent(getActivity(), BLEHeartRateDeviceActivity.class));
                break;
            case R.id.video_rl:
            case R.id.video_play_iv:
            case R.id.video_mask_rl:
                togglePlay();
                break;
            default:
                break;
        }

    }

    /**
     * Clears the fullscreen flag, info panel and button icon and asks for portrait; during
     * practice with the action unlocked the overlay is hidden again.
     */
    public void hideFullscreen() {
        fullscreen = false;
        practiceInfoLayout.setVisibility(View.GONE);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        fullscreenButton.setImageResource(R.mipmap.ic_full_screen);
        if (practicing && !playbackController.isActionLocked()) {
            hideControls();
        }
    }

    /**
     * Lets the next setPracticeSession take effect; methods that read the session must not run
     * until one is set again.
     */
    public void clearPractice() {
        practiceSession = null;
    }

    /**
     * Reacts to the rotation that onClick or hideFullscreen requests. Landscape saves the
     * container layout, notifies the video listener or else the playback listener, fills the
     * screen in an immersive fullscreen window and recomputes the pip. Portrait clears the
     * fullscreen flag and restores the saved layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        /** 获取手机当前方向 1为portrait 竖屏，2为landscape 横屏 */
        int mOrientation = getResources().getConfiguration().orientation;

        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e("XXXXXX", "===========================0000");

            // Captured before the container gets match-parent rules, so portrait can restore the
            // earlier size.
            savedLayoutParams = videoContainer.getLayoutParams();
            if (videoListener != null) {
                videoListener.onEnterFullScreen();
            } else {
                playbackListener.onLandscape();
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The fullscreen flag plus hidden navigation in immersive mode give the video the
            // whole display.
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
            videoContainer.setLayoutParams(params);
            updatePipLayout();

            // Rest modules keep the pip on screen; other modules hide it right after it was laid
            // out.
            if (practiceSession.isRestModule()) {
                return;
            }
            pausePip();
        } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.e("XXXXXX", "===========================1111");
            if (videoListener != null) {
                videoListener.onExitFullScreen();
            } else {
                playbackListener.onPortrait();
            }
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags &=
                    (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (savedLayoutParams != null) {
                videoContainer.setLayoutParams(savedLayoutParams);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) applyDimension(TypedValue.COMPLEX_UNIT_DIP, 202.0F));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                videoContainer.setLayoutParams(params);
            }
            updatePipLayout();
            if (practiceSession.isRestModule()) {
                return;
            }
            pausePip();
        }
    }

    /**
     * Startup order: the video listener hears that views are ready; without a playback listener
     * setup stops here, skipping the adapter and first refresh. During practice the players are
     * handed to the listener, then onFragmentReady, the list adapter and the first refreshState
     * follow.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (videoListener != null) {
            videoListener.onViewReady();
        }
        if (playbackListener == null) {
            return;
        }

        if (practicing) {
            if (videoView != null) {
                playbackListener.attachVideo(videoView);
            }

            if (additionVideoView != null) {
                playbackListener.attachAdditionVideo(additionVideoView);
            }
        }

        playbackListener.onFragmentReady();
        setupAdapter();

        refreshState();
    }

    /**
     * Binds every view, makes both descriptions scrollable and routes clicks to onClick. created
     * is set before pausePip so the pip starts off screen, and the fullscreen button gets focus
     * and fixed neighbours for key navigation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_current_action, container, false);
        videoView = (IjkVideoView) contentView.findViewById(R.id.video_set);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.actions_images_recycler_view);
        additionVideoView = (IjkVideoView) contentView.findViewById(R.id.video_addition);
        pipVideoFrame = (FrameLayout) contentView.findViewById(R.id.picture_in_picture_videoview_framelayout);
        pipClippingFrame = (FrameLayout) contentView.findViewById(R.id.picture_in_picture_clipping_framelayout);
        pipMaskLayout = (RelativeLayout) contentView.findViewById(R.id.picture_in_picture_mask_ry);
        timeValue = (TextView) contentView.findViewById(R.id.tv_time_value);
        timeDesc = (TextView) contentView.findViewById(R.id.tv_time_des);
        nextActionHead = (TextView) contentView.findViewById(R.id.tv_next_action_head);
        descriptionLayout = (LinearLayout) contentView.findViewById(R.id.ly_description);
        timeCountLayout = (RelativeLayout) contentView.findViewById(R.id.rl_time_cnt_des);
        testImage = (ImageView) contentView.findViewById(R.id.iv_test);
        coverImage = (ImageView) contentView.findViewById(R.id.coverimage_iv);
        playIcon = (ImageView) contentView.findViewById(R.id.video_play_iv);
        videoMaskLayout = (RelativeLayout) contentView.findViewById(R.id.video_mask_rl);
        intensityValue = (TextView) contentView.findViewById(R.id.tv_fullscreen_intensity_value);
        groupValue = (TextView) contentView.findViewById(R.id.tv_fullscreen_group_value);
        calorieValue = (TextView) contentView.findViewById(R.id.tv_fullscreen_calorie_value);
        practiceTimeValue = (TextView) contentView.findViewById(R.id.tv_fullscreen_practice_time_value);
        heartRateValue = (TextView) contentView.findViewById(R.id.tv_fullscreen_heart_rate_value);
        stepValue = (TextView) contentView.findViewById(R.id.tv_fullscreen_step_value);
        actionNameValue = (TextView) contentView.findViewById(R.id.tv_fullscreen_action_name_value);
        heartDeviceView = (TextView) contentView.findViewById(R.id.tv_fullscreen_heart_device_value);
        practiceInfoLayout = (LinearLayout) contentView.findViewById(R.id.ly_practice_info);
        actionNameText = (TextView) contentView.findViewById(R.id.tv_fragment_current_action_name);
        actionContextText = (TextView) contentView.findViewById(R.id.tv_fragment_current_action_context);
        pipBackground = (ImageView) contentView.findViewById(R.id.pip_background);
        videoBackground = (ImageView) contentView.findViewById(R.id.video_background);
        mainActionText = (TextView) contentView.findViewById(R.id.tv_action_main);
        intensityValueText = (TextView) contentView.findViewById(R.id.tv_intensity_value);
        intensityText = (TextView) contentView.findViewById(R.id.tv_intensity);
        groupValueText = (TextView) contentView.findViewById(R.id.tv_group_value);
        minValueText = (TextView) contentView.findViewById(R.id.tv_duration_min_value);
        secValueText = (TextView) contentView.findViewById(R.id.tv_duration_sec_value);
        calorieValueText = (TextView) contentView.findViewById(R.id.tv_calorie_value);
        minText = (TextView) contentView.findViewById(R.id.tv_min);
        stepCountValue = (TextView) contentView.findViewById(R.id.tv_step_count_value);
        stepCountLayout = (RelativeLayout) contentView.findViewById(R.id.step_count_rl);
        heartRateValueText = (TextView) contentView.findViewById(R.id.tv_heart_rate_value);
        dataDesc = (LinearLayout) contentView.findViewById(R.id.data_desc);
        mainActionDescLayout = (LinearLayout) contentView.findViewById(R.id.main_action_desc);
        intensityDesc = (LinearLayout) contentView.findViewById(R.id.intensity_desc);
        mainActionDescText = (TextView) contentView.findViewById(R.id.tv_action_main_desc);
        fullscreenButton = (ImageView) contentView.findViewById(R.id.iv_fullscreen);
        // Alpha on the 0-255 scale, so about 35% opaque.
        fullscreenButton.setAlpha(90);
        videoContainer = (RelativeLayout) contentView.findViewById(R.id.video_rl);
        scrollView = (ScrollView) contentView.findViewById(R.id.content_scrollview);

        /**出现滚动条*/
        mainActionText.setMovementMethod(new ScrollingMovementMethod());
        actionContextText.setMovementMethod(new ScrollingMovementMethod());
        // While the action text can scroll, the enclosing ScrollView is told not to intercept
        // touches so the text scrolls alone; ACTION_UP hands scrolling back. Returning false lets
        // the text still handle the event.
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((v.getId() == R.id.tv_action_main) && isTextScrollable(mainActionText)) {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        scrollView.requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        };
        mainActionText.setOnTouchListener(touchListener);
        playIcon.setOnClickListener(this);
        videoMaskLayout.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        videoContainer.setOnClickListener(this);
        heartDeviceView.setOnClickListener(this);
        created = true;
        pausePip();
        CommonUtils.requestFocusIfNeeded(fullscreenButton);
        fullscreenButton.setNextFocusLeftId(R.id.action_info_layout);
        fullscreenButton.setNextFocusRightId(R.id.action_info_layout);
        fullscreenButton.setNextFocusUpId(R.id.action_info_layout);
        fullscreenButton.setNextFocusDownId(R.id.practice_buttom_toggle_rl);
        return contentView;
    }

    /**
     * During practice the player is left running; otherwise playback stops and the player is
     * released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (practicing) {
            return;
        }

        if (videoView != null) {
            videoView.stopPlayback();
            videoView.release(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Skipped during practice. Saves the position of a playing demo, or -1 when it was not
     * playing, then shows the overlay.
     */
    public void pauseForBackground() {
        if (practicing) {
            return;
        }

        if (videoView == null) {
            return;
        }

        if (videoView.isPlaying()) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        } else {
            savedPosition = -1;
        }

        showControls();
    }

    /**
     * Resumes only when pauseForBackground saw the demo playing: seeks to the saved position,
     * starts, and hides the overlay.
     */
    public void resumeFromBackground() {
        if (practicing) {
            return;
        }

        if (videoView == null) {
            return;
        }

        if (savedPosition != -1) {
            videoView.seekTo(savedPosition);
            videoView.start();
            hideControls();
        }
    }

    /**
     * Optional readiness and fullscreen hooks; when set, they are called in place of
     * PlaybackListener's onLandscape and onPortrait. This fragment calls onViewReady,
     * onEnterFullScreen and onExitFullScreen.
     */
    public interface VideoListener {
        void onViewReady();

        void onVideoPrepared(IjkVideoView view);

        void onEnterFullScreen();

        void onVideoCompleted(IjkVideoView view);

        void onExitFullScreen();

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoError();
    }

    /**
     * Host callbacks: receives both players during practice, the fragment-ready and action-shown
     * events, the three rest countdown milestones, and rotation events when no VideoListener is
     * set.
     */
    public interface PlaybackListener {
        void attachVideo(IjkVideoView videoView);

        void attachAdditionVideo(IjkVideoView additionVideo);

        void onCountdownWarning();

        void onCountdownFinal();

        void onRestFinished();

        void onFragmentReady();

        void onActionShown();

        void onLandscape();

        void onPortrait();
    }
}
