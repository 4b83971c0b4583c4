/*
 * Shows the current exercise on a TV practice screen. It has a main video played from a local mp4
 * file, a picture-in-picture demo video sized from that video's own dimensions, and text panels
 * for intensity, groups, duration, calories, heart rate and steps. The host first stores its
 * settings through the public setters (video mode, paths, practice model, controller, listener).
 * onActivityCreated then hands the video views to the OnActionListener and calls refreshAll, which
 * loads the video, picks a layout mode and fills in the texts. Local playback runs opposite to the
 * PracticeCallback: starting the video asks the controller to pause, and pausing it asks the
 * controller to resume. Fullscreen is entered by requesting landscape orientation, and
 * onConfigurationChanged then resizes the video area and the PIP.
 */
package com.obnoro.kangxi.business.tv.ui.courses.prescription.fragment;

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
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragment;
import com.obnoro.kangxi.business.ui.adapter.MyPracticeCourseAndHealthcareAdapter;
import com.obnoro.kangxi.business.ui.adapter.PracticeListAdapter;
import com.obnoro.kangxi.business.ui.adapter.touch.ItemTouchCallback;
import com.obnoro.kangxi.business.ui.courses.base.NewPracticeVideoAudioBaseActivity;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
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

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * TV 端当前动作展示界面（主视频、画中画示范视频与练习数据）
 */
public class TvCurrentActionFragment extends TvBasicFragment implements View.OnClickListener {

    /**
     * Seconds added up by addDuration. refreshUi sets it back to 0 whenever a record for the
     * current action exists, and resetCounters also sets it to 0.
     */
    private int practiceSeconds;

    /**
     * Shown through numberFormat, so 12.34567 is displayed as "12.346".
     */
    private double calories;

    /**
     * 主视频
     */
    private IjkVideoView mainVideoView;


    /**
     * 练习页面模块控制对象。
     */
    private ScheduleModulesControl practiceModel;

    /**
     * Set only once, because setPlayerController ignores later calls while a controller is held.
     * It is dereferenced without null checks in togglePlayback, onClick and the completion
     * listener.
     */
    private NewPracticeVideoAudioBaseActivity.PracticeCallback playerController;


    /**
     * Only onActivityCreated checks this for null. Every other callback site expects it to be set
     * already.
     */
    private OnActionListener actionListener;

    /**
     * 全屏切换按钮
     */
    private ImageView fullscreenButton;
    /**
     * 全屏时显示的练习信息
     */
    private LinearLayout practiceInfoLayout;

    /**
     * Shown only when step counting is enabled and the model is in its special state (see
     * setPracticeModel).
     */
    private RelativeLayout stepCountLayout;

    private RelativeLayout videoLayout;

    /**
     * 预览视频（副画面 PIP）
     */
    private IjkVideoView additionVideoView;

    /**
     * The PIP frame, its inner clip frame and its mask are sized and moved by updatePipLayout.
     * hidePip moves the frame and the mask out of view by translation.
     */
    private FrameLayout pipVideoFrame;
    private FrameLayout pipClipFrame;
    private RelativeLayout pipMaskLayout;

    private TextView timeValueText;
    private TextView timeDescText;
    private TextView nextActionHeadText;
    private TextView actionNameText;
    private TextView actionContextText;
    private LinearLayout descriptionLayout;
    private RelativeLayout timeCountLayout;

    private ImageView playIcon;
    private TextView actionMainText;
    private ImageView videoBackground;
    private ImageView pipBackground;
    private TextView stepCountValueText;
    private TextView heartRateValueText;
    private TextView actionMainDescText;
    private ImageView testImage;
    private ImageView coverImage;
    private ScrollView scrollView;
    private TextView intensityValueText;
    private TextView intensityLabelText;
    private TextView groupValueText;
    private TextView durationMinValueText;
    private TextView minLabelText;
    private TextView durationSecValueText;
    private TextView calorieValueText;
    private RelativeLayout videoMaskLayout;
    private LinearLayout dataDescLayout;
    private LinearLayout mainActionDescLayout;
    private LinearLayout intensityDescLayout;


    private PracticeListAdapter actionAdapter;
    private RecyclerView actionRecyclerView;
    private ItemTouchHelper touchHelper;

    private View.OnTouchListener touchListener;

    private TextView fullscreenIntensityValue;
    private TextView fullscreenGroupValue;
    private TextView fullscreenCalorieValue;
    private TextView fullscreenTimeValue;
    private TextView fullscreenHeartRateValue;
    private TextView fullscreenStepValue;
    private TextView fullscreenActionNameValue;
    private TextView heartDeviceValue;

    /**
     * Captured on entering landscape so that portrait can restore the earlier size of the video
     * area.
     */
    private ViewGroup.LayoutParams originalLayoutParams;
    /**
     * Position saved by pauseVideo. -1 means the video was not playing, and in that case
     * resumeVideo does nothing.
     */
    private int savedPosition;


    /**
     * Needed by updatePipLayout, which returns at once while this is null.
     */
    private DemoActionInfo demoAction;

    public TvCurrentActionFragment() {

    }

    /**
     * Passed to hook by setupAdapter.
     */
    private int startIndex = 1;

    /**
     * Passed to PracticeListAdapter when the adapter is built.
     */
    private String pageType = "1";

    /**
     * Together with compactMode this picks the layout in updateLayoutMode. When both are true, the
     * layout is left as it is.
     */
    private boolean showDescription = false;

    private boolean compactMode = false;

    /**
     * Only an existing file whose path contains ".mp4" is loaded, and it is loaded only when it
     * differs from loadedVideoPath.
     */
    private String videoPath = "";

    /**
     * Never null: setDescription stores a trimmed string or "".
     */
    private String descriptionText = "";

    /**
     * Used as the cover only when no frame can be taken from the local video.
     */
    private String coverUrl = "";

    /**
     * The sign picks the unit label in refreshUi and the absolute value is displayed. For example,
     * -120 is shown as "120" with the steps-per-minute label.
     */
    private int intensity;

    /**
     * Seconds left. It reaches -1 after 0 has been shown, and from then on tickCountdown reports
     * that the countdown has finished.
     */
    private int countdown;

    private NumberFormat numberFormat = new DecimalFormat("0.###");

    /**
     * Becomes true only at the end of onCreateView. refreshAll does nothing else until then,
     * because the views are still unbound.
     */
    private boolean viewReady = false;

    /**
     * In video mode the host drives playback. The local video is never loaded or released,
     * pauseVideo and resumeVideo do nothing, and taps are routed to the controller.
     */
    private boolean videoMode = false;

    private boolean stepCountEnabled = false;

    /**
     * Changed only by the fullscreen button. Its value decides the text sizes and the PIP offset.
     */
    private boolean fullscreen = false;

    /**
     * playing and prepared are read and written only through the synchronized accessors further
     * down.
     */
    private boolean playing;

    private boolean prepared;

    /**
     * Path that is currently loaded. It stops prepareVideo from restarting the same file on every
     * refresh.
     */
    String loadedVideoPath = "";


    private final float aspectRatio = 1.67549f;

    /**
     * The PIP width is this fraction of the screen width, so 0.4 × 1920 gives 768 px.
     */
    private final float widthFraction = 0.4f;

    /**
     * In updatePipLayout the screen width is divided by this value and then multiplied by
     * heightFraction to get the vertical PIP offset.
     */
    private final float fixedRatio = 1.7777f;

    /**
     * The horizontal PIP translation is this fraction of the screen width, so 0.118 × 1920 gives
     * 226.56 px.
     */
    private final float marginFraction = 0.118f;

    private final float heightFraction = 0.345f;

    /**
     * Worked out by updatePipLayout and reused by applyTextSizes as the top padding of the
     * description, so the text sits at the PIP's vertical position.
     */
    float pipOffset = 0.0f;

    /**
     * Makes adjustVideoSize act only once for each fragment instance.
     */
    private boolean sizeAdjusted = false;

    /**
     * Without a listener the method returns at once, so the adapter is never set up and no refresh
     * happens. Otherwise the video views go to the listener before onFragmentReady, and only then
     * are the list and the texts filled in.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (actionListener == null) {
            return;
        }
        if (videoMode) {
            if (mainVideoView != null) {
                actionListener.onMainVideoReady(mainVideoView);
            }
            if (additionVideoView != null) {
                actionListener.onAdditionVideoReady(additionVideoView);
            }
        }
        actionListener.onFragmentReady();
        setupAdapter();
        refreshAll();
    }

    @Override
    public void onClick(View v) {
        // The heart-device text toggles playback before opening the BLE heart rate screen. The
        // fullscreen button only flips the flag, the info panel and the icon; the resizing comes
        // later, from the orientation request, in onConfigurationChanged.
        switch (v.getId()) {
            case R.id.tv_fullscreen_heart_device_value:
                togglePlayback();
                getActivity().startActivity(new Intent(getActivity(), BLEHeartRateDeviceActivity.class));
                break;
            case R.id.video_rl:
            case R.id.video_mask_rl:
            case R.id.video_play_iv:
                togglePlayback();
                break;
            case R.id.iv_fullscreen:
                if (fullscreen) {
                    fullscreen = false;
                    practiceInfoLayout.setVisibility(View.GONE);
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    fullscreenButton.setImageResource(R.mipmap.ic_full_screen);
                    // Leaving fullscreen in video mode hides the play controls, unless the
                    // controller reports the action as locked.
                    if (videoMode && !playerController.isActionLocked()) {
                        hideControls();
                    }
                } else {
                    fullscreen = true;
                    practiceInfoLayout.setVisibility(View.VISIBLE);
                    // Entering fullscreen shows the controls in video mode only if the Borg
                    // question has been asked and the action is not locked.
                    if (videoMode && practiceModel.isBorgAsked() && !playerController.isActionLocked()) {
                        showControls();
                    }
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    fullscreenButton.setImageResource(R.mipmap.ic_restore_screen);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the current resources rather than from newConfig. The saved
        // parameters belong to the portrait layout only when landscape is entered from portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            originalLayoutParams = videoLayout.getLayoutParams();
            actionListener.onEnterFullscreen();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Hides the status bar and the navigation bar so that the video really fills the
            // screen.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            videoLayout.setLayoutParams(params);
            updatePipLayout();
            // When the Borg question has been asked, the method returns here and the PIP stays
            // where updatePipLayout put it. Otherwise control falls through to hidePip.
            if (practiceModel.isBorgAsked()) {
                return;
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            actionListener.onExitFullscreen();
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            if (originalLayoutParams != null) {
                videoLayout.setLayoutParams(originalLayoutParams);
            } else {
                // Used when no portrait parameters were saved: full width, 202 dp high (404 px at
                // density 2.0), centred.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) applyDimension(TypedValue.COMPLEX_UNIT_DIP, 202.0f));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                videoLayout.setLayoutParams(params);
            }
            updatePipLayout();
            if (practiceModel.isBorgAsked()) {
                return;
            }
        } else {
            // Any other orientation changes nothing and leaves the PIP as it is.
            return;
        }
        hidePip();
    }

    /**
     * 准备并加载主视频（IjkPlayer）。
     */
    private void prepareVideo() {
        // Returns early for each unmet condition: video mode, an empty path, a missing file, a
        // path without ".mp4" anywhere in it, or a path that is already loaded.
        if (videoMode) {
            return;
        }
        if (StringUtils.isEmpty(videoPath)) {
            return;
        }
        File file = new File(videoPath);
        if (!file.exists()) {
            return;
        }
        if (videoPath.indexOf(".mp4") == -1) {
            return;
        }
        if (loadedVideoPath.equals(videoPath)) {
            return;
        }
        // Both flags are cleared before the new source is set, so togglePlayback ignores taps
        // until onPrepared fires.
        setPrepared(false);
        setPlaying(false);
        mainVideoView.stopPlayback();
        mainVideoView.setVideoPath(videoPath);
        // Stored so that later refreshes with the same path return early above.
        loadedVideoPath = new String(videoPath);
        mainVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Pauses at once so the video waits for a tap. It then sizes the video area from
                // the real dimensions, marks the video as prepared, rewinds to 0 and shows a cover
                // frame.
                mp.pause();
                adjustVideoSize(mp);
                setPrepared(true);
                mainVideoView.seekTo(0);
                loadCoverFrame();
            }
        });

        mainVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // At the end of playback the controller is asked to resume and the play controls
                // come back, so the user can start the video again.
                setPlaying(false);
                playerController.onResumeRequested();
                showControls();
            }
        });
    }

    private void loadCoverFrame() {
        // Reads the frame nearest to 1000 µs. If no frame can be read, the image at coverUrl is
        // loaded with Picasso, with a default image on error.
        if (videoPath.indexOf(".mp4") == -1) {
            return;
        }
        // 抽取视频帧，得到Bitmap
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        Bitmap bitmap = retriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST); // 取 1000 微秒处的帧
        if (bitmap == null) {
            if (coverImage != null && !StringUtils.isEmpty(coverUrl)) {
                Picasso.with(getContext().getApplicationContext()).load(coverUrl).error(R.mipmap.video_default_image).into(coverImage);
            }
        } else {
            if (coverImage != null) {
                coverImage.setImageBitmap(bitmap);
            }
        }
    }


    private void showStillIntensity() {
        if (intensityLabelText != null) {
            intensityLabelText.setText(getString(R.string.videoaudio_intensity_still_count));
        }
    }

    /**
     * Needs actionRecyclerView from onCreateView. The ItemTouchHelper attached here lets the list
     * items be reordered by dragging, through ItemTouchCallback.
     */
    private void setupAdapter() {
        actionAdapter = new PracticeListAdapter(getActivity(), pageType, new ItemClickListener());
        actionRecyclerView.setAdapter(actionAdapter);
        actionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        actionRecyclerView.setHasFixedSize(true);
        hook(startIndex, true);
        // 拖拽排序
        ItemTouchCallback callback = new ItemTouchCallback(actionAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(actionRecyclerView);
    }

    /**
     * 按指定单位换算尺寸为像素。
     */
    public float applyDimension(int unit, float value) {
        // Converts with the display metrics of this fragment's resources. For example, 202 dip at
        // density 2.0 gives 404 px.
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void initData() {
    }

    /**
     * The value is only stored and appears on the next refreshUi.
     */
    public void setCalories(double calories) {
        this.calories = calories;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    /**
     * 设置画中画背景图。
     */
    public void setPipBackground(Bitmap bitmap) {
        // Translation is reset to 0 so that an image earlier moved away by hidePipBackground comes
        // back into view.
        pipBackground.setImageBitmap(bitmap);
        pipBackground.invalidate();
        pipBackground.setTranslationY(0.0f);
    }

    @Override
    protected void handleMessage(Message msg) {
        // The dialog is dismissed for any message, but a full refresh runs only for the id that
        // sendRefreshMessage posts.
        dismissDialog();
        // 刷新界面的消息
        if (msg.what != 50001063) {
            return;
        }
        refreshAll();
    }

    /**
     * 根据当前模块设置倒计时，并展示示范动作信息。
     */
    public void showActionInfo(DemoActionInfo demoAction) {

        // The first matching rule wins: a module rest time of at least 15 s, then 15 s in the head
        // or foot phase, then 120 s in the special state, then 90 s in the main state. For
        // example, rest 20 gives 20, and rest 10 in the head phase gives 15. If no rule matches,
        // the previous value is kept.
        if (practiceModel.getCurrentModule().getTimeRest() != null && practiceModel.getCurrentModule().getTimeRest()>=15) {
            countdown = practiceModel.getCurrentModule().getTimeRest();
        }else if (practiceModel.isInHead() || practiceModel.isInFoot()) {
            countdown = 15;
        }else if (practiceModel.isSpecialState()) {
            countdown = 2 * 60;
        }else if (practiceModel.isMainState()) {
            countdown = 1 * 60 + 30;
        }
        timeCountLayout.setVisibility(View.VISIBLE);
        // With a null demo action the countdown is still set and shown, but the name, the intro
        // and the listener call are skipped.
        if (demoAction == null) {
            return;
        }
        this.demoAction = demoAction;
        actionContextText.setText(this.demoAction.getIntro());
        actionNameText.setText(this.demoAction.getTitle());
        actionListener.onActionChanged();
    }

    private void refreshUi() {
        refreshText();
        if (intensityValueText != null && intensityLabelText != null) {
            intensityLabelText.setVisibility(View.VISIBLE);
            // Plank-type modules and modules with frequency one use the "still" label.
            if (PracticeDateUtils.isPlankSupport(practiceModel.getCurrentModule()) || practiceModel.isFrequencyOne()) {
                showStillIntensity();
            } else if (intensity < 0) {
                intensityLabelText.setText("步/分");
            } else {
                intensityLabelText.setText(getResources().getString(R.string.videoaudio_intensity_count));
            }
            intensityValueText.setText(Math.abs(intensity) + "");
        }

        // When the user-action list exists but is empty, a positive intensity is shown as "最大值N"
        // with the label hidden. The unit is 秒 for plank modules and 个 otherwise.
        if (BorgPracticeService.userActions != null && BorgPracticeService.userActions.size() == 0) {
            if (intensity > 0) {
                intensityLabelText.setVisibility(View.GONE);
                intensityValueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                intensityValueText.setText("最大值" + Math.abs(intensity) + (PracticeDateUtils.isPlankSupport(practiceModel.getCurrentModule()) ? "秒" : "个"));
            }
        }

        if (BorgPracticeService.userActions != null) {
            NewUserAction practiceAction = BorgPracticeService.userActions.get(practiceModel.getCurrentActionId());
            if (practiceAction != null) {
                if (groupValueText != null && !practiceModel.getCurrentModule().getTitle().contains("还原")) {
                    // Shows the group in progress. Times 1 of groups 3 gives "2/3", and times 3 of
                    // groups 3 stays at "3/3". Modules whose title contains "还原" keep their
                    // earlier text.
                    groupValueText.setText((practiceAction.getTimes() < practiceAction.getGroups() ? practiceAction.getTimes() + 1 : practiceAction.getGroups()) + "/" + practiceAction.getGroups());
                }
                // The duration is set back to zero and redrawn through addDuration(0).
                practiceSeconds = 0;
                addDuration(0);
                if (calorieValueText != null) {
                    calorieValueText.setText(numberFormat.format(calories) + "");
                }
            }
        }

        // The fullscreen intensity line is shown only in the main state during the main phase.
        // setIntensityDisplay can make it visible again.
        if (!practiceModel.isMainState() || !practiceModel.isInMainPhase()) {
            fullscreenIntensityValue.setVisibility(View.GONE);
        }
        if (groupValueText != null) {
            fullscreenGroupValue.setText(getString(R.string.videoaudio_group) + " " + groupValueText.getText());
        }
        if (calorieValueText != null) {
            fullscreenCalorieValue.setText(getString(R.string.videoaudio_calorie) + " " + numberFormat.format(calories) + getString(R.string.videoaudio_calorie_kio));
        }
        // Sends the same three summaries to the listener. The intensity and group views are read
        // here without null checks.
        actionListener.onSummaryChanged(intensityValueText.getText().toString() + " " + intensityLabelText.getText().toString(), "组数 " + groupValueText.getText().toString(), fullscreenCalorieValue.getText().toString());
    }

    /**
     * 心率设备断开时更新状态文字。
     */
    public void notifyHeartDeviceState(boolean connected) {
        // Only a disconnect is reported. A true value changes nothing.
        if (!connected) {
            actionListener.onHeartRateChanged(getString(R.string.heart_rate_device_disconnected));
        }
    }

    /**
     * 更新心率显示。
     */
    public void setHeartRate(String heart_rate) {
        // Updates the small and the fullscreen heart rate texts and passes the formatted text to
        // the listener. Any exception is printed and swallowed.
        try {
            if (heartRateValueText != null || fullscreenHeartRateValue != null || heartRateValueText != null) {
                heartRateValueText.setText(heart_rate + "");
                fullscreenHeartRateValue.setText(getString(R.string.heart_rate_name) + heart_rate + getString(R.string.heart_rate_unit));
                actionListener.onHeartRateChanged(getString(R.string.heart_rate_name) + heart_rate + getString(R.string.heart_rate_unit));
            } else {
                fullscreenHeartRateValue.setText(getString(R.string.heart_rate_name) + heart_rate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按视频比例调整视频区域高度（仅首次）。
     */
    public void adjustVideoSize(IMediaPlayer mp) {
        // The flag is set before the dimensions are checked, so a first call with zero width or
        // height uses up the single adjustment.
        if (sizeAdjusted == true) {
            return;
        }
        sizeAdjusted = true;
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (videoHeight > 0 && videoWidth > 0) {
            int videoBackgroundWidth = dm.widthPixels;
            // The height follows the video's aspect ratio at full screen width. For example, a
            // 1280×720 video on a 1080 px wide screen gives a ratio of 1.777…, so the height
            // becomes 607 px.
            float ratio = (float) videoWidth / videoHeight;

            int videoBackgroundHeight = (int) (videoBackgroundWidth / ratio);
            if (videoLayout != null) {
                videoLayout.getLayoutParams().height = videoBackgroundHeight;
            }
        }
    }

    /**
     * 设置视频模式，视频模式下不加载本地主视频。
     */
    public void setVideoMode(boolean videoMode) {
        // Must be set before onActivityCreated, which uses it to decide whether the video views
        // are handed to the listener.
        this.videoMode = videoMode;
    }

    /**
     * 控制视频/描述区域的展示状态。
     */
    public void setDisplayMode(boolean showDescription, boolean compactMode) {
        // Takes effect on the next refreshAll, through updateLayoutMode.
        this.showDescription = showDescription;
        this.compactMode = compactMode;
    }

    public void setStepCount(int stepCount) {
        // Nothing changes when the small step view is missing. The fullscreen text adds the step
        // unit after the number.
        if (stepCountValueText != null) {
            stepCountValueText.setText(stepCount + "");
            fullscreenStepValue.setText(stepCount + "" + getString(R.string.videoaudio_step));
        }
    }

    public void setVideoBackground(Bitmap bitmap) {
        videoBackground.setImageBitmap(bitmap);
    }

    public void setVideoPath(String videoPath) {
        // Only stored here. prepareVideo loads the file on the next refreshAll.
        if (!this.videoPath.equals(videoPath)) {
            this.videoPath = videoPath;
        }
    }

    /**
     * 设置视频封面图。
     */
    public void setCoverUrl(String coverUrl) {
        // A null URL is ignored and the earlier URL is kept.
        if (coverUrl == null) {
            return;
        }
        this.coverUrl = coverUrl;
    }

    /**
     * 记录并展示练习时长。
     */
    public void addDuration(int seconds) {
        // For example, a total of 125 s shows minutes 2 and seconds 5. Under 60 s the minute value
        // and its label are hidden. The fullscreen line is hidden while the total is 0.
        practiceSeconds += seconds;
        String summary = "";
        if (durationMinValueText != null) {
            int minutes = practiceSeconds / 60;
            if (minutes > 0) {
                durationMinValueText.setText(minutes + "");
                durationMinValueText.setVisibility(View.VISIBLE);
                minLabelText.setVisibility(View.VISIBLE);
                summary = minutes + getString(R.string.videoaudio_duration_min);
            } else {
                minLabelText.setVisibility(View.GONE);
                durationMinValueText.setVisibility(View.GONE);
            }
        }
        if (durationSecValueText != null) {
            durationSecValueText.setText(practiceSeconds % 60 + "");
            summary += (practiceSeconds % 60) + " " + getString(R.string.videoaudio_duration_sec);
        }
        if (durationSecValueText != null) {
            if (practiceSeconds > 0) {
                fullscreenTimeValue.setVisibility(View.VISIBLE);
                fullscreenTimeValue.setText(getString(R.string.videoaudio_duration) + " " + summary);
            } else {
                fullscreenTimeValue.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置当前动作的描述文字。
     */
    public void setDescription(String description) {
        // Trimmed here and shown in the main description by refreshText.
        descriptionText = description == null ? "" : description.trim();
    }

    public void clearModel() {
        // Lets setPracticeModel accept a new model. refreshUi and most other methods use the model
        // without null checks, so a model must be set again before the next refresh.
        practiceModel = null;
    }

    public void setPlayerController(NewPracticeVideoAudioBaseActivity.PracticeCallback controller) {
        if (playerController != null) {
            return;
        }
        // Ignored while a controller is already held, so the first non-null value stays.
        playerController = controller;
    }

    /**
     * 设置练习模块控制对象，并按需显示步数区域。
     */
    public void setPracticeModel(ScheduleModulesControl model) {
        // Ignored while a model is already held. For the step area to be shown,
        // setStepCountEnabled must come first and the views must already be bound.
        if (practiceModel != null) {
            return;
        }
        practiceModel = model;
        if (stepCountLayout != null && practiceModel != null) {
            int visibility;
            if (stepCountEnabled && practiceModel.isSpecialState()) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            stepCountLayout.setVisibility(visibility);
            fullscreenStepValue.setVisibility(visibility);
        }
    }

    public void setActionListener(OnActionListener listener) {
        actionListener = listener;
    }

    /**
     * Same as setPlayerController.
     */
    public void setListener(NewPracticeVideoAudioBaseActivity.PracticeCallback controller) {
        setPlayerController(controller);
    }

    /**
     * Stores the argument as the video path.
     */
    public void setActionTitle(String videoPath) {
        setVideoPath(videoPath);
    }

    /**
     * setBorgStep and setRepeatCount both go through setIntensityDisplay.
     */
    public void setBorgStep(int step) {
        setIntensityDisplay(step);
    }

    public void setRepeatCount(int count) {
        setIntensityDisplay(count);
    }

    /**
     * Only makes the fullscreen time line visible.
     */
    public void startCountdown() {
        setDuration();
    }

    /**
     * Only moves the video background out of view.
     */
    public void startAnimation() {
        hideVideoBackground();
    }

    public void setStepCountEnabled(boolean enabled) {
        stepCountEnabled = enabled;
    }

    /**
     * 更新全屏强度信息（动作次数/总数）。
     */
    public void setIntensityDisplay(int groupNumber) {
        // 0 changes nothing, and -1 hides the line. In the main state, before the Borg question, 3
        // with a target of -12 shows "动作次数3/总数12". In other states the line is hidden.
        if (groupNumber == 0) {
            return;
        }
        if (groupNumber == -1) {
            fullscreenIntensityValue.setVisibility(View.GONE);
            return;
        }
        if (practiceModel.isMainState()) {
            if (intensityValueText != null && intensityLabelText != null
                    && !practiceModel.isBorgAsked()) {
                fullscreenIntensityValue.setText("动作次数" + groupNumber + "/" + "总数" + Math.abs(practiceModel.getTargetCount()));
                fullscreenIntensityValue.setVisibility(View.VISIBLE);
            }
        } else {
            fullscreenIntensityValue.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_current_action, container, false);

        // The ids are bound here, and most other methods depend on these fields.
        mainVideoView = (IjkVideoView) view.findViewById(R.id.video_set);
        actionRecyclerView = (RecyclerView) view.findViewById(R.id.actions_images_recycler_view);
        additionVideoView = (IjkVideoView) view.findViewById(R.id.video_addition);

        pipVideoFrame = (FrameLayout) view.findViewById(R.id.picture_in_picture_videoview_framelayout);
        pipClipFrame = (FrameLayout) view.findViewById(R.id.picture_in_picture_clipping_framelayout);
        pipMaskLayout = (RelativeLayout) view.findViewById(R.id.picture_in_picture_mask_ry);
        timeValueText = (TextView) view.findViewById(R.id.tv_time_value);
        timeDescText = (TextView) view.findViewById(R.id.tv_time_des);
        nextActionHeadText = (TextView) view.findViewById(R.id.tv_next_action_head);
        descriptionLayout = (LinearLayout) view.findViewById(R.id.ly_description);
        timeCountLayout = (RelativeLayout) view.findViewById(R.id.rl_time_cnt_des);
        testImage = (ImageView) view.findViewById(R.id.iv_test);

        coverImage = (ImageView) view.findViewById(R.id.coverimage_iv);
        playIcon = (ImageView) view.findViewById(R.id.video_play_iv);

        videoMaskLayout = (RelativeLayout) view.findViewById(R.id.video_mask_rl);

        fullscreenIntensityValue = (TextView) view.findViewById(R.id.tv_fullscreen_intensity_value);
        fullscreenGroupValue = (TextView) view.findViewById(R.id.tv_fullscreen_group_value);
        fullscreenCalorieValue = (TextView) view.findViewById(R.id.tv_fullscreen_calorie_value);
        fullscreenTimeValue = (TextView) view.findViewById(R.id.tv_fullscreen_practice_time_value);
        fullscreenHeartRateValue = (TextView) view.findViewById(R.id.tv_fullscreen_heart_rate_value);
        fullscreenStepValue = (TextView) view.findViewById(R.id.tv_fullscreen_step_value);
        fullscreenActionNameValue = (TextView) view.findViewById(R.id.tv_fullscreen_action_name_value);
        heartDeviceValue = (TextView) view.findViewById(R.id.tv_fullscreen_heart_device_value);

        practiceInfoLayout = (LinearLayout) view.findViewById(R.id.ly_practice_info);

        actionNameText = (TextView) view.findViewById(R.id.tv_fragment_current_action_name);
        actionContextText = (TextView) view.findViewById(R.id.tv_fragment_current_action_context);

        pipBackground = (ImageView) view.findViewById(R.id.pip_background);
        videoBackground = (ImageView) view.findViewById(R.id.video_background);
        actionMainText = (TextView) view.findViewById(R.id.tv_action_main);
        intensityValueText = (TextView) view.findViewById(R.id.tv_intensity_value);
        intensityLabelText = (TextView) view.findViewById(R.id.tv_intensity);
        groupValueText = (TextView) view.findViewById(R.id.tv_group_value);
        durationMinValueText = (TextView) view.findViewById(R.id.tv_duration_min_value);
        durationSecValueText = (TextView) view.findViewById(R.id.tv_duration_sec_value);
        calorieValueText = (TextView) view.findViewById(R.id.tv_calorie_value);
        minLabelText = (TextView) view.findViewById(R.id.tv_min);
        stepCountValueText = (TextView) view.findViewById(R.id.tv_step_count_value);
        stepCountLayout = (RelativeLayout) view.findViewById(R.id.step_count_rl);
        heartRateValueText = (TextView) view.findViewById(R.id.tv_heart_rate_value);
        dataDescLayout = (LinearLayout) view.findViewById(R.id.data_desc);
        mainActionDescLayout = (LinearLayout) view.findViewById(R.id.main_action_desc);
        intensityDescLayout = (LinearLayout) view.findViewById(R.id.intensity_desc);
        actionMainDescText = (TextView) view.findViewById(R.id.tv_action_main_desc);

        fullscreenButton = (ImageView) view.findViewById(R.id.iv_fullscreen);
        // Makes the fullscreen button semi-transparent.
        fullscreenButton.setAlpha(90);

        videoLayout = (RelativeLayout) view.findViewById(R.id.video_rl);

        scrollView = (ScrollView) view.findViewById(R.id.content_scrollview);

        actionMainText.setMovementMethod(new ScrollingMovementMethod());
        actionContextText.setMovementMethod(new ScrollingMovementMethod());

        // While the main text can scroll, the ScrollView may not take the gesture until the finger
        // lifts. Returning false lets the TextView scroll itself.
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (v.getId() == R.id.tv_action_main) {
                    if (canScrollText(actionMainText)) {
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        int action = event.getAction();
                        if (action == MotionEvent.ACTION_UP) {
                            scrollView.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                return false;
            }
        };

        actionMainText.setOnTouchListener(touchListener);

        playIcon.setOnClickListener(this);
        videoMaskLayout.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        heartDeviceValue.setOnClickListener(this);
        // Marks the views as bound before the first hidePip, so refreshAll can run from here on.
        viewReady = true;
        hidePip();

        // Gives the button focus where needed and sets where the D-pad moves next: left, right and
        // up all lead to action_info_layout, and down leads to practice_buttom_toggle_rl.
        CommonUtils.requestFocusIfNeeded(fullscreenButton);
        fullscreenButton.setNextFocusLeftId(R.id.action_info_layout);
        fullscreenButton.setNextFocusRightId(R.id.action_info_layout);
        fullscreenButton.setNextFocusUpId(R.id.action_info_layout);
        fullscreenButton.setNextFocusDownId(R.id.practice_buttom_toggle_rl);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // In video mode the player is left as it is. Otherwise playback stops and the player is
        // released.
        if (videoMode) {
            return;
        }
        if (mainVideoView != null) {
            mainVideoView.stopPlayback();
            mainVideoView.release(true);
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
     * 倒计时每秒更新一次。
     */
    public void tickCountdown() {
        // Counting from 12: ticks show 12 down to 1 and call onCountdownTick each time.
        // onCountdownNearEnd fires after 11 is shown and onCountdownLastSecond fires after 2 is
        // shown. The tick that shows 0 hides the panel, and every call after that reports
        // onCountdownFinished.
        if (countdown > -1) {
            if (countdown == 0) {
                timeCountLayout.setVisibility(View.INVISIBLE);
            } else {
                actionListener.onCountdownTick();
            }
            timeValueText.setText(countdown + "");
            countdown--;
            if (countdown - 10 == 0) {
                actionListener.onCountdownNearEnd();
            } else if (countdown == 1) {
                actionListener.onCountdownLastSecond();
            }
        } else {
            actionListener.onCountdownFinished();
        }
    }

    public void applyTextSizes() {
        // Fullscreen uses larger text and five lines of intro. Both branches reuse pipOffset as
        // the top padding.
        if (fullscreen) {
            nextActionHeadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
            actionNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
            timeValueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
            actionContextText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            timeDescText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            timeValueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
            descriptionLayout.setPadding(descriptionLayout.getPaddingLeft(), (int) pipOffset, descriptionLayout.getPaddingRight(), descriptionLayout.getPaddingBottom());
            actionContextText.setMaxLines(5);
        } else {
            nextActionHeadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
            actionNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
            timeValueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30.0f);
            actionContextText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
            timeDescText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
            timeValueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30.0f);
            descriptionLayout.setPadding(descriptionLayout.getPaddingLeft(), (int) pipOffset, descriptionLayout.getPaddingRight(), descriptionLayout.getPaddingBottom());
            actionContextText.setMaxLines(4);
        }
    }


    public void updatePipLayout() {
        // Works only in video mode, on a demo file resolved under the video directory that exists,
        // ends with ".mp4" and has numeric width and height metadata.
        if (demoAction == null)
            return;
        String fullVideoPath = StoragePathUtils.getVideoDir(getContext().getApplicationContext()) + UriPathUtils.toSafePath(demoAction.getDemoVideoPath());
        if (!videoMode || StringUtils.isEmpty(fullVideoPath)) {
            return;
        }
        if (!fullVideoPath.endsWith(".mp4")) {
            return;
        }
        File file = new File(fullVideoPath);
        if (!file.exists()) {
            return;
        }
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(fullVideoPath);
        String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        if (!StringUtils.isNumber(width, true) || !StringUtils.isNumber(height, true)) {
            return;
        }
        int videoWidth = Integer.parseInt(width);
        int videoHeight = Integer.parseInt(height);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (videoWidth > 0 && videoHeight > 0) {
            pipVideoFrame.setTranslationY(0.0f);
            pipMaskLayout.setTranslationY(0.0f);
            // With a width of 1920 px in fullscreen and a 1280×720 demo, the PIP is 768×432 and is
            // moved 226.56 px to the right. The offset is (int)(1920/1.7777)=1080, times 0.345,
            // minus 10, which gives 362.6. Outside fullscreen the product is halved first, which
            // gives 176.3.
            int videoPipWidth = (int) (widthFraction * dm.widthPixels);

            int videoPipHeight = (int) (videoPipWidth / ((float) videoWidth / videoHeight));
            float x = marginFraction * dm.widthPixels;
            pipOffset = (int) (dm.widthPixels / fixedRatio) * heightFraction;
            pipOffset *= (fullscreen ? 1.0f : 0.5f);
            pipOffset -= 10;
            pipVideoFrame.getLayoutParams().width = videoPipWidth;
            pipVideoFrame.getLayoutParams().height = videoPipHeight;
            pipVideoFrame.setTranslationX(x);
            pipVideoFrame.setTranslationY(pipOffset);
            // The clip frame is 4 px narrower and 6 px shorter than the PIP frame and sits at the
            // same position.
            pipClipFrame.getLayoutParams().width = videoPipWidth - 4;
            pipClipFrame.getLayoutParams().height = videoPipHeight - 6;
            pipClipFrame.setTranslationX(x);
            pipClipFrame.setTranslationY(pipOffset);
            applyTextSizes();
        }
    }

    public void hidePip() {
        // Stops the demo video if it is playing. A negative Y rotation keeps the PIP in place;
        // otherwise the frame and the mask are moved 4000 px up, out of view, until resetLayout or
        // updatePipLayout moves them back.
        if (additionVideoView != null && additionVideoView.isPlaying()) {
            additionVideoView.stopPlayback();
        }
        if (pipVideoFrame.getRotationY() < 0) {
            return;
        }
        pipVideoFrame.setTranslationY(-4000);
        pipMaskLayout.setTranslationY(-4000);
    }

    public void hidePipBackground() {
        // Uses the same rule as hidePip: a negative Y rotation keeps the image in place.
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

    public void resetLayout() {
        // Brings every layer that was moved away back to 0, then lets updatePipLayout lay out the
        // PIP again.
        videoBackground.setTranslationY(0.0f);
        pipBackground.setTranslationY(0.0f);
        pipVideoFrame.setTranslationY(0.0f);
        pipMaskLayout.setTranslationY(0.0f);
        updatePipLayout();
    }

    /**
     * 更新界面文案（描述文本与动作名称）。
     */
    public void refreshText() {
        // The action name comes from the module's action string after FormatUtils.removeLabels,
        // and the fullscreen name copies it.
        if (actionMainText != null) {
            actionMainText.setText(descriptionText);
        }
        if (actionMainDescText != null && practiceModel != null) {
            actionMainDescText.setText(FormatUtils.removeLabels(practiceModel.getCurrentModule().getActionstr()));
            fullscreenActionNameValue.setText(actionMainDescText.getText());
        }
    }

    /**
     * 重置练习时长计数。
     */
    public void resetCounters() {
        // clearState has no body, so only the seconds are reset.
        practiceSeconds = 0;
        clearState();
    }

    public void clearState() {
    }


    public void setDuration() {
        fullscreenTimeValue.setVisibility(View.VISIBLE);
    }

    public int getPracticeSeconds() {
        return practiceSeconds;
    }

    public void sendRefreshMessage() {
        if (getHandler() != null) {
            // Posts the id that handleMessage refreshes on. Without a handler nothing happens.
            getHandler().sendEmptyMessage(50001063);
        }
    }

    /**
     * 当前动作的组数是否已全部完成。
     */
    public boolean isCurrentActionCompleted() {
        // True only when a record exists for the current action and its times equal its groups. It
        // is false when there is no list or no record.
        if (BorgPracticeService.userActions != null) {
            NewUserAction practiceAction = BorgPracticeService.userActions.get(practiceModel.getCurrentActionId());
            if (practiceAction != null && practiceAction.getTimes() == practiceAction.getGroups()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Has no body, so the call in setupAdapter changes nothing.
     */
    private void hook(int index, boolean enabled) {
    }

    /**
     * 切换主视频播放状态并同步控制显示。
     */
    private void togglePlayback() {
        // In video mode a tap works only in fullscreen and goes to the controller: a locked action
        // leads to a pause request, otherwise a resume request.
        if (videoMode) {
            if (!fullscreen) {
                return;
            }
            if (playerController.isActionLocked()) {
                playerController.onPauseRequested();
                showControls();
            } else {
                hideControls();
                playerController.onResumeRequested();
            }
            return;
        }
        // Local playback ignores taps until onPrepared has run. Starting the video asks the
        // controller to pause, and pausing it asks the controller to resume.
        if (!isPrepared()) {
            return;
        }
        if (isPlaying()) {
            showControls();
            setPlaying(false);
            mainVideoView.pause();
            playerController.onResumeRequested();
        } else {
            hideControls();
            setPlaying(true);
            playerController.onPauseRequested();
            mainVideoView.start();
        }
    }

    private void hideControls() {
        playIcon.setVisibility(View.GONE);
        videoMaskLayout.setVisibility(View.GONE);
        // The cover image is hidden as well, and showControls does not show it again, so the cover
        // is visible only until the first play.
        coverImage.setVisibility(View.GONE);
    }

    private void showControls() {
        playIcon.setVisibility(View.VISIBLE);
        videoMaskLayout.setVisibility(View.VISIBLE);
    }

    /**
     * These four accessors share the fragment's monitor.
     */
    private synchronized boolean isPrepared() {
        return prepared;
    }

    private synchronized boolean isPlaying() {
        return playing;
    }

    private synchronized void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    private synchronized void setPlaying(boolean playing) {
        this.playing = playing;
    }

    private void refreshAll() {
        // In video mode the controls are hidden even before the views are ready.
        if (videoMode) {
            hideControls();
        }
        if (!viewReady) {
            return;
        }
        // The order is: load the video, choose the layout, then fill in the texts.
        if (mainVideoView != null) {
            prepareVideo();
        }
        updateLayoutMode();
        refreshUi();
    }

    private void updateLayoutMode() {
        // When both flags are true, no branch matches and the layout keeps its current state.
        if (showDescription && !compactMode) {
            applyExpandedLayout();
        } else if (!showDescription && compactMode) {
            applyCompactLayout();
        } else if (!showDescription && !compactMode) {
            applyDefaultLayout();
        }
    }

    private void applyCompactLayout() {
        if (mainActionDescLayout == null) return;
        // The description block and the main text wrap their content, and the data and intensity
        // blocks are hidden.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainActionDescLayout.setLayoutParams(layout);
        actionMainText.setLayoutParams(layout);
        if (dataDescLayout == null) return;
        if (intensityDescLayout == null) return;
        dataDescLayout.setVisibility(View.GONE);
        intensityDescLayout.setVisibility(View.GONE);
    }

    private void applyDefaultLayout() {
        // For example, a 600 px scroll area and an 80 px intensity block give the main text a
        // maximum height of 600 - 95 = 505 px. Before a layout pass both heights are 0.
        int allHeight = scrollView.getHeight();
        int scrollViewH = intensityDescLayout.getHeight() + 15;
        actionMainText.setMaxHeight(allHeight - scrollViewH);
        if (intensityDescLayout == null) return;
        intensityDescLayout.setVisibility(View.VISIBLE);
        if (dataDescLayout == null) return;
        dataDescLayout.setVisibility(View.GONE);
    }

    private void applyExpandedLayout() {
        if (dataDescLayout == null) return;
        if (intensityDescLayout == null) return;
        int allHeight = scrollView.getHeight();
        // Leaves room for four blocks, so 600 - (80 + 15) × 4 gives a maximum height of 220 px.
        int scrollViewH = (intensityDescLayout.getHeight() + 15) * 4;
        actionMainText.setMaxHeight(allHeight - scrollViewH);
        dataDescLayout.setVisibility(View.VISIBLE);
        intensityDescLayout.setVisibility(View.VISIBLE);
    }

    public boolean isViewReady() {
        return viewReady;
    }

    private boolean canScrollText(TextView textView) {
        // If the laid-out text height equals the visible height, the text cannot scroll. For
        // example, 500 px of text in a 200 px view at offset 0 fails the check 0 >= 299, so the
        // text counts as scrollable.
        int offset = textView.getScrollY();
        int elementHeight = textView.getHeight() - textView.getCompoundPaddingTop()
                - textView.getCompoundPaddingBottom();

        int scrollRange = textView.getLayout().getHeight();
        if (scrollRange == elementHeight) {
            return false;
        }
        return !(offset <= 0 && offset >= scrollRange - elementHeight - 1);
    }

    public void pauseVideo() {
        if (videoMode) {
            return;
        }
        if (mainVideoView == null) {
            return;
        }
        if (mainVideoView.isPlaying()) {
            // Remembers the position only while the video is playing, and shows the controls in
            // both cases.
            savedPosition = mainVideoView.getCurrentPosition();
            mainVideoView.pause();
        } else {
            savedPosition = -1;
        }
        showControls();
    }

    public void resumeVideo() {
        if (videoMode) {
            return;
        }
        if (mainVideoView == null) {
            return;
        }
        // Seeks and restarts only when pauseVideo saved a position.
        if (savedPosition != -1) {
            mainVideoView.seekTo(savedPosition);
            mainVideoView.start();
            hideControls();
        }
    }

    /**
     * Callbacks to the host for the heart rate text, the summaries, the countdown milestones,
     * fullscreen changes, the action change, fragment readiness and the two video views.
     */
    public interface OnActionListener {
        void onHeartRateChanged(String statusText);

        void onSummaryChanged(String intensityText, String groupText, String caloriesText);

        void onCountdownFinished();

        void onEnterFullscreen();

        void onCountdownTick();

        void onExitFullscreen();

        void onCountdownNearEnd();

        void onCountdownLastSecond();

        void onActionChanged();

        void onFragmentReady();

        void onMainVideoReady(IjkVideoView mainVideoView);

        void onAdditionVideoReady(IjkVideoView additionVideoView);
    }

    /**
     * Its handler is empty, so selecting an item in the action list does nothing.
     */
    class ItemClickListener implements MyPracticeCourseAndHealthcareAdapter.OnCourseClickListener {

        @Override
        public void onCourseSelected(int type, int id, String jsobobjectString) {
        }

    }
}
