package com.obnoro.kangxi.business.ui.courses.prescription;

import android.animation.AnimatorSet;
import android.app.Service;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesData;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CourseContentFragment;
import com.obnoro.kangxi.business.ui.courses.prescription.fragment.CurrentActionFragment;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.business.utils.VoicePrompts;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import java.util.ArrayList;
import java.util.List;

/**
 * Prescription comprehensive video/audio exercise page base class.
 */
public abstract class PrescriptionVideoAudioBaseActivity extends BasicFragmentActivity {

    private static final String TAG = PrescriptionVideoAudioBaseActivity.class.getSimpleName();

    private AnimatorSet animatorSet;
    private int screenWidth;
    private int screenHeight;
    private boolean actionFlag;
    public IjkVideoView mainVideoView;
    private IjkVideoView mainExoVideoView;
    public ImageView coverImage; //Cover image
    public LinearLayout bottomBar;
    public ImageView practiceCompleteImg;
    ImageView backImage;
    public LinearLayout controlBar;
    public RecyclerView actionRecyclerView;
    private CustomViewPage viewPager;
    private View currentActionLayout, courseContentLayout;
    private List<Fragment> fragments;
    private ImageView headBackImage;
    private CurrentActionFragment currentActionFragment;
    private CourseContentFragment courseContentFragment;
    public RelativeLayout bottomBar2;//Bottom switch bar
    public ImageView bottomToggleImage;//Bottom switch bar arrow
    private LinearLayout exitLayout;
    private LinearLayout counterLayout;
    boolean audioReady2;
    private boolean playbackFlag;
    private LinearLayout bottomActionLayout;
    private ImageView nextImage;
    private TextView nextText;
    public ScheduleModulesControl.Listener actionListener;
    Button crashButton;
    NewPracticeResult practiceResultData;
    public RelativeLayout bottomRelativeLayout;
    private RelativeLayout actionInfoLayout;
    public LinearLayout heartRateLayout;
    public RelativeLayout actionInfoPanel;//动作信息布局
    public TextView titleText;
    public ImageView backIcon;
    public TextView countText;
    public LinearLayout borgOptions;
    public LinearLayout debugNextLayout;
    public LinearLayout borgLayout;  //BORG rating container
    public RadioGroup borgRadioGroup; //BORG Rating
    public TextView borgHintText; //BORG Rating Prompt
    public Button finishButton;
    public LinearLayout actionInfoLayout2;
    public TextView actionText;
    public LinearLayout borgContainer;
    public TextView caloriesText;
    public boolean isActionInfoMode = false;
    private boolean sessionFlag = false;
    private TextView[] tabTexts = new TextView[2];
    private ImageView[] tabIcons = new ImageView[2];
    boolean crashHandled;
    boolean controlsHidden;
    public BasicFragment.ResultListener fragmentListener2;
    DebouncedClickListener basicHelper;
    int pageIndex;

    /**
     * Pager adapter over the two fixed fragments built in initViews; the fragments list must be
     * filled before the adapter is set, since getCount and getItem read it directly.
     */
    class PrescriptionPagerAdapter extends FragmentPagerAdapter {
        public PrescriptionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // Runs after every pager transaction so refreshCurrentPage sees the fragments in their
            // updated state; calling it before super would act on pages not yet attached.
            super.finishUpdate(container);
            refreshCurrentPage();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    interface PlaybackDoneCallback {
        void onFinished();
    }

    public interface PlayerListener {
        void onPlayerReady(MediaPlayer mediaPlayer);
    }

    /**
     * Builds the whole page: call-state listener, view lookups, focus chain for key navigation,
     * and the two-page pager. Order matters because the fragment callbacks registered here read
     * fields assigned earlier in this method.
     */
    @Override
    protected void initViews() {
        DisplayMetrics dm;
        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Service.TELEPHONY_SERVICE);
        // Registers for call-state changes so playback can react to incoming or active calls; the
        // listener stays registered for as long as the telephony service holds it.
        tm.listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
        // The screen is kept on only when showTokenKickedDialog returns true; the same check
        // decides below whether the fragment runs in practicing mode.
        if (showTokenKickedDialog()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        currentActionLayout = findViewById(R.id.current_action_layout);
        courseContentLayout = findViewById(R.id.course_content_layout);
        bottomRelativeLayout = findViewById(R.id.videoaudio_title_head);
        actionInfoLayout = findViewById(R.id.action_info_layout);
        tabTexts[0] = findViewById(R.id.current_action_text);
        tabTexts[1] = findViewById(R.id.course_content_text);
        tabIcons[0] = findViewById(R.id.iv_current_action);
        tabIcons[1] = findViewById(R.id.iv_course_content);
        crashButton = findViewById(R.id.bt_crash);
        // Alpha 150 of 255 leaves the button background about 59% opaque.
        crashButton.getBackground().setAlpha(150);
        crashButton.setVisibility(View.GONE);//Hide crash button
        crashButton.setOnClickListener(v -> {
            // Deliberately crashes the app
            int i = 1 / 0;
        });

        bottomBar2 = findViewById(R.id.practice_buttom_toggle_rl);
        bottomToggleImage = findViewById(R.id.practice_buttom_toggle_iv);
        mainVideoView = findViewById(R.id.video_view);
        headBackImage = findViewById(R.id.iv_head_back);
        heartRateLayout = findViewById(R.id.practice_video_layout);
        actionInfoPanel = findViewById(R.id.action_info_layout);//动作信息布局
        titleText = findViewById(R.id.action_main_point_tv);
        titleText.setMovementMethod(new ScrollingMovementMethod());
        backIcon = findViewById(R.id.video_operation_iv);
        countText = findViewById(R.id.video_operation_tv);
        borgOptions = findViewById(R.id.video_pause_and_play_layout);
        debugNextLayout = findViewById(R.id.video_singl_next_for_debug_layout);
        borgLayout = findViewById(R.id.action_borg_layout);  //BORG rating container
        borgRadioGroup = findViewById(R.id.borg_radio_group); //BORG Rating
        borgHintText = findViewById(R.id.practice_borg_hint_tv); //BORG Rating Prompt
        finishButton = findViewById(R.id.go_on_action_button);
        actionInfoLayout2 = findViewById(R.id.action_rest_layout);
        actionText = findViewById(R.id.action_rest_time_tv);
        borgContainer = findViewById(R.id.action_group_info_layout);
        caloriesText = findViewById(R.id.action_group_time_countdown_tv);
        coverImage = findViewById(R.id.video_iv); //Cover image
        bottomBar = findViewById(R.id.evaluation_layout);
        practiceCompleteImg = findViewById(R.id.practice_complete_img);
        backImage = findViewById(R.id.practice_back_img);
        controlBar = findViewById(R.id.evaluation_recycler_header);
        actionRecyclerView = findViewById(R.id.evaluation_recycler_view);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Start with the action info panel below the screen
        actionInfoPanel.setY(screenHeight);
        bottomActionLayout = findViewById(R.id.video_next_layout);
        nextImage = findViewById(R.id.video_next_iv);
        nextText = findViewById(R.id.video_next_tv);
        counterLayout = findViewById(R.id.head_left_layout);
        exitLayout = findViewById(R.id.head_right_layout);
        CommonUtils.requestFocusIfNeeded(bottomBar2);
        CommonUtils.requestFocusIfNeeded(bottomActionLayout);
        CommonUtils.requestFocusIfNeeded(borgOptions);
        CommonUtils.requestFocusIfNeeded(debugNextLayout);
        CommonUtils.requestFocusIfNeeded(actionInfoPanel);
        // Explicit focus targets give remote or key navigation a fixed path between the panel, the
        // fullscreen button and the pause/play layout instead of the framework's geometric guess.
        actionInfoPanel.setNextFocusUpId(R.id.iv_fullscreen);
        actionInfoPanel.setNextFocusLeftId(R.id.video_pause_and_play_layout);
        actionInfoPanel.setNextFocusRightId(R.id.iv_fullscreen);
        actionInfoPanel.setNextFocusDownId(R.id.action_info_layout);
        // All four directions from the bottom bar lead to the fullscreen button, so key focus
        // cannot leave the bar for any other view.
        bottomBar2.setNextFocusUpId(R.id.iv_fullscreen);
        bottomBar2.setNextFocusDownId(R.id.iv_fullscreen);
        bottomBar2.setNextFocusRightId(R.id.iv_fullscreen);
        bottomBar2.setNextFocusLeftId(R.id.iv_fullscreen);
        debugNextLayout.setNextFocusRightId(R.id.action_info_layout);
        borgOptions.setNextFocusLeftId(R.id.action_info_layout);
        // Focus is requested after the first layout pass because a view with no size yet cannot
        // take focus; the listener removes itself so later layouts do not keep pulling focus back
        // to the bar.
        bottomBar2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bottomBar2.requestFocus();
                bottomBar2.setFocusableInTouchMode(true);
                bottomBar2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        //添加Fragment集合
        viewPager = findViewById(R.id.practice_viewpager);
        // Enables swiping between the current-action and course-content pages.
        viewPager.setScanScroll(true);
        fragments = new ArrayList<Fragment>();
        currentActionFragment = new CurrentActionFragment();
        currentActionFragment.setListener(new CurrentActionFragment.PlaybackListener() {
            @Override
            public void onFragmentReady() {
                refreshCurrentAction();
            }

            @Override
            public void attachVideo(IjkVideoView firstPlayer) {
                if (firstPlayer != null) {
                    mainVideoView = firstPlayer;
                }
                // Runs at most once per crash recovery: crashHandled guards against restoring
                // saved progress twice.
                if (showTokenKickedDialog() && !crashHandled) {
                    // The storage key combines user id, user course id and schedule id, so saved
                    // progress is only found for the same user, course and schedule.
                    // practiceResultData is dereferenced while building the key, before the null
                    // check on the next condition.
                    PrescriptionPracticeCoursesData data = (PrescriptionPracticeCoursesData) StorageManager.getInstance()
                            .from(PrescriptionVideoAudioBaseActivity.this)
                            .read("prescription_crash_courses_" + CommonUtils.getCurrentUser().getId() + "_" +
                                    practiceResultData.getUcourseid() + "_" +
                                    practiceResultData.getScheduleid());
                    // Resumes from saved state only when the stored record matches both ids of the
                    // current course; any mismatch or missing record starts a fresh session
                    // instead.
                    if (data != null && practiceResultData != null
                            && data.getUcoursesid() == practiceResultData.getUcourseid()
                            && data.getScheduleid() == practiceResultData.getScheduleid()) {
                        Log.e("AAAAAff", "----------------------------1111");
                        // Resume order: rebuild the UI from saved state, prepare the video, reset
                        // BORG auto-rating, then continue playback, so playback starts only once
                        // its video is prepared.
                        refreshUi();
                        prepareVideo();
                        resetAutoBorg();
                        resumePlayback();
                    } else {
                        Log.e("AAAAAff", "----------------------------2222");
                        startSession();
                    }
                }
            }

            @Override
            public void onLandscape() {
                // Hides whichever bottom panel is active for the current mode, together with the
                // title head, leaving the video alone in landscape.
                View panel = isActionInfoMode ? actionInfoLayout : bottomBar2;
                panel.setVisibility(View.GONE);
                bottomRelativeLayout.setVisibility(View.GONE);
                controlsHidden = true;
            }

            @Override
            public void attachAdditionVideo(IjkVideoView secondPlayer) {
                // Only the first additional player is kept; later calls never replace it.
                if (mainExoVideoView == null) {
                    mainExoVideoView = secondPlayer;
                }
            }

            @Override
            public void onPortrait() {
                // Mirror of onLandscape: restores the panel of the current mode and the title
                // head.
                View panel = isActionInfoMode ? actionInfoLayout : bottomBar2;
                panel.setVisibility(View.VISIBLE);
                bottomRelativeLayout.setVisibility(View.VISIBLE);
                controlsHidden = false;
            }

            @Override
            public void onRestFinished() {
                endVideoPlayback();
            }

            @Override
            public void onCountdownWarning() {
                // The ready callback is empty because the prompt only needs to play; nothing is
                // chained after it.
                playSingleSound(VoicePrompts.getRest10SecVoice(), new PlayerListener() {
                    @Override
                    public void onPlayerReady(MediaPlayer mp) {
                    }
                });
            }

            @Override
            public void onCountdownFinal() {
                playSingleSound(VoicePrompts.getRestEnd(), new PlayerListener() {
                    @Override
                    public void onPlayerReady(MediaPlayer mp) {
                    }
                });
            }

            @Override
            public void onActionShown() {
                playSingleSound(VoicePrompts.getRestStart(), new PlayerListener() {
                    @Override
                    public void onPlayerReady(MediaPlayer mp) {
                    }
                });
            }
        });
        // The fragment's practicing mode follows the same flag that keeps the screen on.
        currentActionFragment.setPracticing(showTokenKickedDialog());
        // fragmentListener2 is read at this point; if it is assigned later, neither fragment
        // receives it.
        currentActionFragment.setResultListener(fragmentListener2);
        fragments.add(currentActionFragment);
        courseContentFragment = new CourseContentFragment();
        courseContentFragment.setResultListener(fragmentListener2);
        fragments.add(courseContentFragment);

        viewPager.setAdapter(new PrescriptionPagerAdapter(getSupportFragmentManager()));
        // Opens on the current-action page, index 0 in the fragments list.
        selectPage(0);
    }

    /**
     * Synchronized so the audio-ready flag can be set from player callback threads without racing
     * other synchronized access on this activity.
     */
    public synchronized void setReady(boolean ready) {
        this.audioReady2 = ready;
    }
}
