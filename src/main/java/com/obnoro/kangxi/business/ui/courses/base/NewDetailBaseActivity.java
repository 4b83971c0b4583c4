/*
 * Drives a course detail screen shared by two subclasses, which choose through isPracticeCourse
 * between the practice presenter with PracticeVideoAudioShowActivity and the health care presenter
 * with HealthCareVideoActivity. On creation it restores the join state, offers any unsent result
 * cached in storage for retry, and otherwise loads the introduction or the joined plan. Presenter
 * replies come back as messages to handleCommonMessage, which binds views and moves the flow on:
 * join, fetch download address, download action videos, fetch exercise data, then show an action
 * test dialog or open the video screen. The downloading, gettingExercise and committing flags are
 * shared by the click handlers and block new actions while work is pending. Messages are acted on
 * only while the stored "prescription_current_handle" value is 3, which onResume writes.
 */
package com.obnoro.kangxi.business.ui.courses.base;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.api.HealthContract;
import com.obnoro.kangxi.business.audio.PracticeContract;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.courses.download.NewCourseDownloadInfo;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.PracticeIntroduceInfo;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ActionTest;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.TurnbackOpenCourse;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserPracticeRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.req.DownloadReqBody;
import com.obnoro.kangxi.business.model.courses.practice.req.JoinBody;
import com.obnoro.kangxi.business.model.courses.practice.req.PracticeReqBody;
import com.obnoro.kangxi.business.ui.adapter.NewPracticeActionAapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.basic.view.HorizontalProgressBarWithNumber;
import com.obnoro.kangxi.business.ui.courses.healthCare.HealthCareVideoActivity;
import com.obnoro.kangxi.business.ui.courses.practice.PracticeDetailActivity;
import com.obnoro.kangxi.business.ui.courses.practice.PracticeVideoAudioShowActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * @Description 新版运动详情基类，包括成品运动和锻炼指导
 */
public abstract class NewDetailBaseActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Checked by startDownload before each download; without these permissions the download is
     * skipped with no message.
     */
    static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private HeaderView headerView;

    private ImageView coverImageView;
    private TextView courseTitleView;
    private TextView keyPointView;
    private TextView rangesLabelView;
    private TextView rangesView;
    private TextView apparatusesLabelView;
    private TextView apparatusesView;
    private TextView authorInfoView;
    private LinearLayout introInfoLayout;
    private TextView introInfoView;

    private LinearLayout actionsLayout;
    private TextView currentScheduleView;
    private TextView totalScheduleView;
    private RecyclerView actionsRecyclerView;

    private RelativeLayout practiceActionLayout;
    private HorizontalProgressBarWithNumber downloadProgressBar;
    private TextView practiceActionView;
    private TextView practiceGoView;

    /**
     * Presenters fetched by contract class in initPresenter; the first two are chosen per call by
     * isPracticeCourse, quitPresenter handles leaving a course, and downloadManager is a different
     * PracticeContract type from the presenter package.
     */
    private PracticeLogContract practicePresenter;
    private PracticeContract healthCarePresenter;
    private HealthContract quitPresenter;
    private com.obnoro.kangxi.business.presenter.practice.PracticeContract downloadManager;

    /**
     * Set from the introduction message; handleJoinClick reads its practiced value to decide
     * whether to ask keep-or-restart.
     */
    private PracticeIntroduceInfo introduceInfo;
    /**
     * Set by a join or plan message and read without null checks by the action click, quit dialog,
     * download request and startPractice.
     */
    private NewPracticePlanDetail planDetail;
    /**
     * Cached download address, so a click after a failed or cancelled download reuses it; cleared
     * on reload and on confirmed quit.
     */
    private NewCourseDownloadInfo downloadInfo;
    private NewPracticeActionAapter actionAdapter;

    private boolean gettingExercise; //正在获拉取动作视频
    private boolean downloading; //正在下载动作视频
    private boolean committing; //正在上传练习结果
    /**
     * Bytes to download as reported by downloadManager after startDownload; used as the
     * denominator of the progress percentage.
     */
    private long downloadTotalSize;
    /**
     * 1 means joined; any other value sends the action click to handleJoinClick. Saved and
     * restored across recreation.
     */
    private int signUp;
    /**
     * -1 when the intent carries no course id.
     */
    private int courseId;
    private String courseTitle;
    private String coverImage;
    /**
     * Exercise data from the last successful load; when non-null a click reuses it instead of
     * downloading again. Cleared on reload.
     */
    private NewPracticeResult practiceResult;
    /**
     * Set only when exercise data contains action tests; from then on startVideoActivity returns
     * early and clicks reopen the test dialog.
     */
    private boolean actionTestsShown = false;
    private RelativeLayout practiceDaysLayout;
    private TextView courseDescView;
    /**
     * Id of the checked radio button in the test dialog, equal to its index in the action test
     * list.
     */
    private int selectedRadioIndex = 0;
    private int selectedCourseId = 0;
    /**
     * Course to reopen on back; present only when this screen was opened from another course's
     * action test dialog.
     */
    private TurnbackOpenCourse turnbackCourse;

    @Override
    protected void initData() {
        // Reads the same extra keys that reopenTurnbackCourse and the test dialog write when
        // starting PracticeDetailActivity.
        turnbackCourse = (TurnbackOpenCourse) getIntent().getSerializableExtra("intent_turnback_course");
        signUp = getIntent().getIntExtra("intent_sign_up", 0);
        courseId = getIntent().getIntExtra("intent_course_id", -1);
        courseTitle = getIntent().getStringExtra("intent_course_title");
        coverImage = getIntent().getStringExtra("intent_course_cover_image");
        if (isPracticeCourse()) {
            headerView.titleView.setText(R.string.courses_navigation1);
        } else {
            headerView.titleView.setText(R.string.courses_navigation2);
        }
        // Cover and title from the intent appear at once; the bind methods fall back to the server
        // cover only when this one is empty.
        if (!StringUtils.isEmpty(coverImage)) {
            Picasso.with(this).load(coverImage).placeholder(R.mipmap.ic_default1).into(coverImageView);
        }
        if (!StringUtils.isEmpty(courseTitle)) {
            courseTitleView.setText(courseTitle);
        }
    }

    /**
     * Returns true for the practice course variant and false for the health care variant; this
     * picks presenters, title strings, video screen and the wording inserted by formatTitle.
     */
    protected abstract boolean isPracticeCourse();

    /**
     * Dispatches presenter and download messages by code, updating cached state, flags and views.
     * Each busy flag is cleared by the matching success or failure case so the action button works
     * again.
     */
    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);
        int prescriptionNum = StorageManager.getInstance().getStorage().getInt("prescription_current_handle");
        // Another screen owns the shared channel unless the value is 3, so its messages are
        // ignored here.
        if (prescriptionNum != 3) {
            return;
        }
        switch (msg.what) {
            case 50001015:   //加入课程成功
            case 50001017:
            case 50001029:
            case 50001031:
                // Marks the course as practiced so a later join click, after leaving, asks whether
                // to keep progress.
                if (introduceInfo != null) {
                    introduceInfo.setPracticed(1);
                }
                if (msg.obj != null) {
                    planDetail = (NewPracticePlanDetail) msg.obj;
                    // Joined state is set only when plan data came with the message;
                    // bindPracticeDetail then re-enables the action button if the plan has
                    // actions.
                    signUp = 1;
                    bindPracticeDetail();
                }
                break;
            case 50001013:  //获取课程简介成功
            case 50001027:
                if (msg.obj != null) {
                    introduceInfo = (PracticeIntroduceInfo) msg.obj;
                    bindIntroduceInfo();
                }
                break;
            case 50001016:   //加入课程失败
            case 50001030:
                // Re-enables the action button that handleJoinClick disabled before sending the
                // join request.
                practiceActionLayout.setEnabled(true);
                showToast(R.string.practice_join_fail, Toast.LENGTH_SHORT, null);
                break;
            case 50001018:
            case 50001032:
                showToast(R.string.practice_plan_fail, Toast.LENGTH_SHORT, null);
                break;
            case 50001022:   //获取运动数据失败
            case 50001034:
                showToast(formatTitle(R.string.getting_exercise_fail, isPracticeCourse()), Toast.LENGTH_SHORT, null);
                // Clears the flag set by startPractice and shows the button hidden when the
                // download finished.
                gettingExercise = false;
                practiceActionLayout.setVisibility(View.VISIBLE);
                break;
            case 50001044:   //获取运动数据网络失败
            case 50001047:
                showToast(formatTitle(R.string.getting_exercise_network_fail, isPracticeCourse()), Toast.LENGTH_SHORT, null);
                gettingExercise = false;
                practiceActionLayout.setVisibility(View.VISIBLE);
                break;
            case 50001021:  // 获取运动数据成功
            case 50001033:
                if (msg.obj != null) {
                    practiceResult = (NewPracticeResult) msg.obj;
                    List<ActionTest> actionTests = practiceResult.getActionTests();
                    // Non-empty action tests take priority over opening the video screen; both
                    // branches and the null branch clear gettingExercise and show the button
                    // again.
                    if (actionTests != null && actionTests.size() > 0) {
                        // Set before the dialog opens, so the startVideoActivity guard and later
                        // clicks follow the test path.
                        actionTestsShown = true;
                        showActionTestDialog(actionTests);
                        gettingExercise = false;
                        practiceActionLayout.setVisibility(View.VISIBLE);
                    } else {
                        startVideoActivity(practiceResult);
                        gettingExercise = false;
                        practiceActionLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    showToast(formatTitle(R.string.getting_exercise_msg, isPracticeCourse()), Toast.LENGTH_SHORT, null);
                    gettingExercise = false;
                    practiceActionLayout.setVisibility(View.VISIBLE);
                }
                break;

            case 50001058:   //练习结果提交失败，缓存结果并提示重试
            case 50001060:
            case 50001061:
            case 50001062:
                UserPracticeRecordRegBody record = (UserPracticeRecordRegBody) msg.obj;
                if (record == null) {
                    return;
                }
                // Codes 50001061 and 50001062 choose the network error message; 50001058 and
                // 50001062 choose the practice key, the other two the health care key. For example
                // 50001062 gives a network error stored under the practice key.
                boolean isNetworkError = msg.what == 50001061
                        || msg.what == 50001062;
                boolean isPractice = msg.what == 50001058
                        || msg.what == 50001062;
                // Key is per user, e.g. "course_practice_evaluation_result_" plus the user id;
                // restoreCachedResult reads the same keys and the retry dialog's negative button
                // clears them.
                String keyName = (isPractice ? "course_practice_evaluation_result" : "course_healthcare_evaluation_result")
                        + "_" + CommonUtils.getUserInfo().getId();
                StorageManager.getInstance().getStorage(this).put(keyName, record.toSaveString());
                showRetryDialog(record, isPractice, isNetworkError);
                break;

            case 50001042:
            case 50001043: //重新加载课程数据
                // The button stays disabled until bindPracticeDetail re-enables it; cached
                // download info and exercise data are dropped so the next click fetches fresh ones
                // for the reloaded plan.
                practiceActionLayout.setEnabled(false);
                if (isPracticeCourse()) {
                    practicePresenter.loadPlanDetail(courseId);
                } else {
                    healthCarePresenter.loadPracticeDetail(courseId);
                }
                downloadInfo = null;
                practiceResult = null;
                break;

            case 50001057:  //清除成品运动练习结果缓存
                StorageManager.getInstance().getStorage(this).put("course_practice_evaluation_result_" + CommonUtils.getUserInfo().getId(), null);
                break;
            case 50001059:  //清除锻炼指导练习结果缓存
                StorageManager.getInstance().getStorage(this).put("course_healthcare_evaluation_result_" + CommonUtils.getUserInfo().getId(), null);
                break;
            case 50001054:
            case 50001055:
                // Re-enables the action button after a network failure of a join or leave request.
                practiceActionLayout.setEnabled(true);
                showToast(R.string.network_error_tip, Toast.LENGTH_SHORT, null);
                break;

            case 60001009:
                // Leave results arrive here; handleResultMessage ignores ones for other courses.
                handleResultMessage((ResultMessageAction2) msg.obj);
                break;
            case 50001019:  //获取动作视频下载地址成功
                if (msg.obj == null) {
                    showToast(R.string.practice_get_download_fail, Toast.LENGTH_SHORT, null);
                } else {
                    // Cached before downloading so a later click can restart with the same info
                    // through requestDownload.
                    downloadInfo = (NewCourseDownloadInfo) msg.obj;
                    startDownload((NewCourseDownloadInfo) msg.obj);
                }
                break;
            case 50001020: //获取动作视频下载地址失败
                showToast(R.string.practice_get_download_fail, Toast.LENGTH_SHORT, null);
                break;

            case 50001037:  //下载进度更新

                if (msg.obj != null) {
                    long downloadedSize = (long) msg.obj;
                    // Multiplies before dividing in long arithmetic to keep precision: 5,242,880
                    // of 20,971,520 bytes gives 524,288,000 / 20,971,520 = 25 percent.
                    downloadProgressBar.setProgress((int) ((downloadedSize * 100) / downloadTotalSize));
                }

                break;
            case 50001038:  //下载成功
                // Hides the progress bar and action button, restores the labels, then fetches
                // exercise data; the button is shown again by the exercise success or failure
                // messages.
                downloadProgressBar.setProgress((int) downloadTotalSize);
                downloadProgressBar.setVisibility(View.GONE);
                practiceActionLayout.setVisibility(View.GONE);
                practiceActionView.setVisibility(View.VISIBLE);
                practiceGoView.setVisibility(View.VISIBLE);
                downloading = false;
                startPractice();
                break;
            case 50001039:  //下载失败
                // Leaves the action button visible so a new click reuses the cached downloadInfo.
                showToast(R.string.download_fail, Toast.LENGTH_SHORT, null);
                downloadProgressBar.setVisibility(View.GONE);
                practiceActionView.setVisibility(View.VISIBLE);
                practiceGoView.setVisibility(View.VISIBLE);
                downloading = false;
                break;

            case 50001049: //上传缓存记录成功
                // Clears the busy flag that blocks the action and leave buttons.
                committing = false;
                showToast(R.string.commit_cache_success_toast, Toast.LENGTH_SHORT, null);
                break;
            case 50001050: //上传缓存记录失败
                committing = false;
                showToast(R.string.commit_cache_fail_toast, Toast.LENGTH_SHORT, null);
                break;
            default:
                break;
        }
    }

    /**
     * The main action button uses a debounced listener and checks, in order, the busy flags, the
     * join state, a non-empty action list, any cached unsent result, then either starts a download
     * or reuses loaded exercise data. Back and leave buttons go to onClick.
     */
    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(this);
        practiceActionLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (downloading) { //正在下载

                    showToast(R.string.downloading_msg, Toast.LENGTH_SHORT, null);
                    return;

                } else if (gettingExercise) { //正在获取视频

                    showToast(formatTitle(R.string.getting_exercise_msg, isPracticeCourse()), Toast.LENGTH_SHORT, null);
                    return;

                } else if (committing) { //正在上传缓存

                    showToast(R.string.committing_cache_toast, Toast.LENGTH_SHORT, null);
                    return;

                } else if (!(1 == signUp)) {

                    handleJoinClick();
                    return;

                } else {

                    // An empty action list stops here with a toast before any cached result or
                    // download is looked at.
                    if (planDetail.getActions() == null || planDetail.getActions().size() == 0) {

                        showToast(R.string.practice_detail_exception, Toast.LENGTH_SHORT, null);
                        return;
                    }
                    // A pending unsent record takes priority: its retry dialog is shown and
                    // nothing else happens on this click.
                    if (restoreCachedResult()) {
                        return;
                    }
                    if (practiceResult == null) {  //没有缓存结果
                        requestDownload();

                    } else { //有缓存结果
                        // Reuses loaded exercise data without a new download, reopening the test
                        // dialog if tests were found.
                        if (actionTestsShown) {
                            showActionTestDialog(practiceResult.getActionTests());
                        } else {
                            startVideoActivity(practiceResult);
                        }
                    }
                }
            }
        });
        headerView.rightBtnLayout.setOnClickListener(this);
    }

    /**
     * Replaces every "#" in the string resource with the course kind name from practice_name or
     * healthcare_name, or with "测试" when the course title contains "测试"; for example a resource
     * "a#b" on a test course becomes "a测试b".
     */
    private String formatTitle(int resId, boolean isPractice) {
        String m = getResources().getString(resId);
        if (m == null) {
            return "";
        }
        String key = isPractice ? getResources().getString(R.string.practice_name) : getResources().getString(R.string.healthcare_name);
        if (!StringUtils.isEmpty(courseTitle) && courseTitle.indexOf("测试") != -1) {
            key = "测试";
        }
        return new String(m.replaceAll("#", key));
    }

    /**
     * Sends the join request through the presenter picked by isPracticeCourse; isKeep is 1 from
     * the keep_joined_confirm button and 0 otherwise. The reply arrives as a join success or
     * failure message.
     */
    private void sendJoinRequest(int isKeep) {
        JoinBody joinBody = new JoinBody();
        joinBody.setId(courseId);
        joinBody.setIsKeep(isKeep);
        //提交参加课程请求
        if (isPracticeCourse()) {
            practicePresenter.joinPractice(joinBody);
        } else {
            healthCarePresenter.joinPractice(joinBody);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_activity_practice_detail;
    }

    /**
     * Resolves all views and sets up the header; the leave button stays hidden until
     * bindPracticeDetail finds a non-empty action list.
     */
    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.backImage.setImageResource(R.mipmap.back);
        headerView.rightButton.setBackgroundResource(R.mipmap.leave);
        ViewGroup.LayoutParams layoutParams = headerView.rightButton.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.practice_leave_btn_height);
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.practice_leave_btn_width);
        headerView.rightButton.setLayoutParams(layoutParams);
        headerView.rightBtnLayout.setVisibility(View.INVISIBLE);

        coverImageView = (ImageView) findViewById(R.id.course_cover_iv);
        courseTitleView = (TextView) findViewById(R.id.course_title_tv);
        keyPointView = (TextView) findViewById(R.id.key_point_tv);
        rangesLabelView = (TextView) findViewById(R.id.ranges_label_tv);
        rangesView = (TextView) findViewById(R.id.ranges_tv);
        apparatusesLabelView = (TextView) findViewById(R.id.apparatuses_label_tv);
        apparatusesView = (TextView) findViewById(R.id.apparatuses_tv);
        authorInfoView = (TextView) findViewById(R.id.author_info_tv);
        introInfoLayout = (LinearLayout) findViewById(R.id.intro_info_layout);
        introInfoView = (TextView) findViewById(R.id.intro_info_tv);
        actionsLayout = (LinearLayout) findViewById(R.id.actions_layout);
        currentScheduleView = (TextView) findViewById(R.id.current_schedule_tv);
        totalScheduleView = (TextView) findViewById(R.id.total_schedule_tv);
        actionsRecyclerView = (RecyclerView) findViewById(R.id.actions_recycler_view);
        practiceActionLayout = (RelativeLayout) findViewById(R.id.practice_action_layout);
        downloadProgressBar = (HorizontalProgressBarWithNumber) findViewById(R.id.practice_download_progressbar);
        practiceActionView = (TextView) findViewById(R.id.practice_action_tv);
        practiceGoView = (TextView) findViewById(R.id.practice_go_tv);
        practiceDaysLayout = (RelativeLayout) findViewById(R.id.practice_days);
        courseDescView = (TextView) findViewById(R.id.course_desc_tv);

        // Lets a long introduction scroll inside its own TextView.
        introInfoView.setMovementMethod(new ScrollingMovementMethod());
        actionAdapter = new NewPracticeActionAapter(this);
        actionsRecyclerView.setAdapter(actionAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Shows actions as one horizontal row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        actionsRecyclerView.setLayoutManager(layoutManager);
        actionsRecyclerView.setHasFixedSize(true);
    }

    /**
     * The dialog appears when no introduction is loaded or the course was practiced before;
     * otherwise it joins with isKeep 0 at once. Every join path disables the action button until a
     * join or network failure message, or bindPracticeDetail, enables it again.
     */
    private void handleJoinClick() {
        boolean flag = introduceInfo == null || (introduceInfo != null && introduceInfo.getPracticed() == 1);
        if (flag) {
            CustomDialog.Builder customBuilder = new CustomDialog.Builder(NewDetailBaseActivity.this);
            customBuilder.setCancelable(true);
            customBuilder.setTitle(R.string.hint);
            customBuilder.setMessage(R.string.keep_joined_info);
            customBuilder.setPositiveButton(R.string.keep_joined_confirm,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Disables the button first so repeat taps cannot send a second join
                            // while the request is pending.
                            practiceActionLayout.setEnabled(false);
                            sendJoinRequest(1);
                            dialog.dismiss();
                        }
                    });
            customBuilder.setNegativeButton(R.string.re_joined_confirm,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing to restart deletes the course's cached Borg evaluations
                            // before the new join request is sent.
                            practicePresenter.deleteBorgEvaluations(courseId);
                            practiceActionLayout.setEnabled(false);
                            sendJoinRequest(0);
                            dialog.dismiss();
                        }
                    });
            Dialog dialog = customBuilder.build();
            dialog.show();
        } else {
            practiceActionLayout.setEnabled(false);
            sendJoinRequest(0);
        }
    }

    /**
     * Opens PracticeDetailActivity for the course this screen was reached from, passing back its
     * sign-up state, id, title and cover. Nothing happens when turnbackCourse is null.
     */
    protected void reopenTurnbackCourse() {
        if(turnbackCourse != null) {
            Intent intent = new Intent(this, PracticeDetailActivity.class);
            intent.putExtra("intent_sign_up", turnbackCourse.getSignUp());
            intent.putExtra("intent_course_id", turnbackCourse.getCourseId());
            intent.putExtra("intent_course_title", turnbackCourse.getTitle());
            intent.putExtra("intent_course_cover_image", turnbackCourse.getCover());
            startActivity(intent);
        }
    }

    /**
     * Looks up each contract implementation from BasicActivity by its class; all four are used
     * without null checks afterwards.
     */
    @Override
    protected void initPresenter() {
        practicePresenter = (PracticeLogContract) super.getService(PracticeLogContract.class);
        healthCarePresenter = (PracticeContract) super.getService(PracticeContract.class);
        quitPresenter = (HealthContract) super.getService(HealthContract.class);
        downloadManager = (com.obnoro.kangxi.business.presenter.practice.PracticeContract) super.getService(com.obnoro.kangxi.business.presenter.practice.PracticeContract.class);
    }

    /**
     * Back key pauses any running download and reopens the originating course, matching the header
     * back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        downloadManager.pauseDownload();
        reopenTurnbackCourse();
    }


    /**
     * The back button pauses the download, reopens the originating course and finishes. The leave
     * button shows the quit dialog only when no download, exercise fetch or upload is pending.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.backLayout:  //返回

                downloadManager.pauseDownload();
                reopenTurnbackCourse();
                finish();
                break;

            case R.id.right_btn_Layout:  //离开

                if (downloading) { //正在下载

                    showToast(R.string.downloading_msg, Toast.LENGTH_SHORT, null);
                    return;

                } else if (gettingExercise) { //正在获取视频

                    showToast(formatTitle(R.string.getting_exercise_msg, isPracticeCourse()), Toast.LENGTH_SHORT, null);
                    return;
                } else if (committing) { //正在上传缓存

                    showToast(R.string.committing_cache_toast, Toast.LENGTH_SHORT, null);
                    return;

                } else {

                    showQuitDialog();
                }

                break;
        }
    }

    /**
     * Confirming disables the action button, sends the leave request with the plan's ucourseid and
     * "1", and drops the cached download address; the result comes back as a 60001009 message to
     * handleResultMessage.
     */
    private void showQuitDialog() {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(NewDetailBaseActivity.this);
        customBuilder.setCancelable(true);
        customBuilder.setTitle(R.string.quit_course_hint);
        customBuilder.setMessage(formatTitle(R.string.quit_course_toast_msg, isPracticeCourse()));
        customBuilder.setPositiveButton(R.string.quit_course_confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        practiceActionLayout.setEnabled(false);
                        quitPresenter.leavePractice(planDetail.getUcourseid(), courseId, "1");
                        downloadInfo = null;
                        dialog.dismiss();
                    }
                });
        customBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = customBuilder.build();
        dialog.show();
    }

    /**
     * Handles leave results for this course only. On success it returns the screen to the unjoined
     * introduction view; in every matched case the action button is enabled again.
     */
    private void handleResultMessage(ResultMessageAction2 msg) {
        if (msg.getResultCourseId() != courseId) {
            return;
        }
        if (msg.getActionId() == 10001001) {
            showToast(R.string.network_error_tip, Toast.LENGTH_SHORT, null);

        } else if (msg.getActionId() == 60001008) { //离开失败
            showToast(R.string.leave_fail, Toast.LENGTH_SHORT, null);
        } else if (msg.getActionId() == 60001007) {  //离开成功
            signUp = 0;
            actionsLayout.setVisibility(View.GONE);
            introInfoLayout.setVisibility(View.VISIBLE);
            actionAdapter.setActions(null);
            practiceActionView.setText(formatTitle(R.string.join_action_text, isPracticeCourse()));
            headerView.rightBtnLayout.setVisibility(View.INVISIBLE);
        }
        practiceActionLayout.setEnabled(true);
    }

    /**
     * Reuses cached download info; otherwise asks for it by the plan's ucourseid and scheduleid,
     * with the reply arriving as 50001019 or 50001020.
     */
    private void requestDownload() {
        if (downloadInfo != null) {
            startDownload(downloadInfo);
        } else {
            DownloadReqBody reqBody = new DownloadReqBody();
            reqBody.setUcourseid(planDetail.getUcourseid());
            reqBody.setScheduleid(planDetail.getScheduleid());
            downloadManager.sendDownloadRequest(reqBody, isPracticeCourse());
        }
    }

    /**
     * Registers the download, then reads its size from downloadManager. The transfer itself starts
     * only when the user confirms the dialog.
     */
    private void startDownload(NewCourseDownloadInfo downloadInfo) {
        if(!super.checkPermissions(storagePermissions, false)){
            return ;
        }
        downloadManager.startDownload(downloadInfo);
        downloadTotalSize = downloadManager.getDownloadSize();
        if (downloadTotalSize > 0) {
            // 下载前至少保留50MB剩余空间
            if (CommonUtils.getAvailableStorage() < (downloadManager.getDownloadSize() + 52428800L)) {
                showToast(R.string.download_no_space, Toast.LENGTH_SHORT, null);
            } else {
                showDownloadDialog(downloadTotalSize);
            }
        } else {
            // A size of zero or less means nothing needs downloading, so exercise data is fetched
            // straight away.
            startPractice();
        }
    }

    /**
     * Stops with a toast when there is no network. Size is shown in KB below 0.1 MB, else MB, with
     * at most one decimal: 51,200 bytes is 50 KB, 0.049 MB, giving "50KB"; 15,728,640 bytes gives
     * "15MB". Wi‑Fi and mobile data use different message texts.
     */
    private void showDownloadDialog(long downloadTotalSize) {

        if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(R.string.network_unavailable, Toast.LENGTH_SHORT, null);
            return;
        }
        DecimalFormat df = new DecimalFormat("0.#");
        double kb = downloadTotalSize * 1.0 / 1024;
        double mb = kb / 1024;
        String size = mb < 0.1 ? (df.format(kb) + "KB") : (df.format(mb) + "MB");
        String msg;
        if (CommonUtils.isWifiConnected(getApplicationContext())) {
            msg = getResources().getString(R.string.download_dialog_message_wifi) + size;
        } else {
            msg = formatTitle(R.string.download_dialog_message_mobile, isPracticeCourse()) + size + getResources().getString(R.string.download_dialog_message_mobile_end);

        }
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(NewDetailBaseActivity.this);
        customBuilder.setCancelable(true);
        customBuilder.setTitle(R.string.download_hint);
        customBuilder.setMessage(msg);
        customBuilder.setPositiveButton(R.string.download_dialog_confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Ignores a second confirm while a download is already running.
                        if (downloading) {
                            return;
                        }
                        downloading = true;
                        practiceActionView.setVisibility(View.GONE);
                        practiceGoView.setVisibility(View.GONE);
                        downloadProgressBar.setProgress(0);
                        downloadProgressBar.setVisibility(View.VISIBLE);
                        downloadManager.startQueuedDownload();
                        dialog.dismiss();
                    }
                });
        customBuilder.setNegativeButton(R.string.download_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel pauses the download registered in startDownload; a later click
                        // registers it again from the cached info.
                        downloadManager.pauseDownload();
                        dialog.dismiss();
                    }
                });
        Dialog dialog = customBuilder.build();
        dialog.show();
    }

    /**
     * Looks up cached unsent records for the current user. A practice record is offered before a
     * health care record; when either exists the retry dialog opens and true is returned. If
     * parsing any of the three stored values throws, all three keys are cleared and false is
     * returned.
     */
    private boolean restoreCachedResult() {
        //恢复课程结果
        try {
            UserPracticeRecordRegBody practiceRecord = (UserPracticeRecordRegBody) UserPracticeRecordRegBody.parseToObj(
                    StorageManager.getInstance().getStorage(this).getString("course_practice_evaluation_result_" + CommonUtils.getUserInfo().getId()));
            UserPracticeRecordRegBody healthcareRecord = (UserPracticeRecordRegBody) UserPracticeRecordRegBody.parseToObj(
                    StorageManager.getInstance().getStorage(this).getString("course_healthcare_evaluation_result_" + CommonUtils.getUserInfo().getId()));
            PrescriptionRecordRegBody prescriptionRecord = (PrescriptionRecordRegBody) PrescriptionRecordRegBody.parseToObj(
                    StorageManager.getInstance().getStorage(this).getString("course_prescription_practice_result_" + CommonUtils.getUserInfo().getId())
            );
            boolean hasPracticeRecord = practiceRecord != null;
            boolean hasHealthcareRecord = healthcareRecord != null;
            if (hasPracticeRecord) {
                showRetryDialog(practiceRecord, true, false);
                return true;
            } else if (hasHealthcareRecord) {
                showRetryDialog(healthcareRecord, false, false);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            StorageManager.getInstance().getStorage(this).put("course_practice_evaluation_result_" + CommonUtils.getUserInfo().getId(), null);
            StorageManager.getInstance().getStorage(this).put("course_healthcare_evaluation_result_" + CommonUtils.getUserInfo().getId(), null);
            StorageManager.getInstance().getStorage(this).put("course_prescription_practice_result_" + CommonUtils.getUserInfo().getId(), null);
            return false;
        }
    }

    /**
     * Opens the video screen for this course type. Does nothing once action tests were shown, and
     * stops with a toast and log when schedule modules or voice libraries are missing or empty.
     */
    private void startVideoActivity(NewPracticeResult result) {
        if (actionTestsShown) {
            return;
        }
        if (result == null || result.getScheduleModules() == null || result.getScheduleModules().size() == 0
                || result.getVoiceLibrarys() == null || result.getVoiceLibrarys().size() == 0) {
            showToast(R.string.exercise_exception, Toast.LENGTH_LONG, null);
            AppLog.warn("NewDetailBaseActivity", "服务器未匹配到动作视频");
            return;
        }

        Intent practiceIntent = new Intent();
        Bundle bundle = new Bundle();
        // The plan travels in the intent as a Parcelable, while the exercise result is handed over
        // through storage under "intent_practice_result".
        bundle.putParcelable("intent_practice_plan_detail", planDetail);
        StorageManager.getInstance().getStorage().put("intent_practice_result", null);
        StorageManager.getInstance().getStorage().put("intent_practice_result", result);
        practiceIntent.putExtras(bundle);
        practiceIntent.setClass(this, isPracticeCourse() ? PracticeVideoAudioShowActivity.class : HealthCareVideoActivity.class);
        startActivity(practiceIntent);
    }

    /**
     * Offers to resend a cached record. The network error message replaces the default one; retry
     * resubmits through the presenter matching isPractice, and the negative button clears that
     * record's cache key and closes the screen. On retry the cached record stays stored until a
     * clear message or the negative button removes it.
     */
    private void showRetryDialog(UserPracticeRecordRegBody body, boolean isPractice, boolean isNetworkError) {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(NewDetailBaseActivity.this);
        customBuilder.setCancelable(true);
        customBuilder.setTitle(R.string.hint);
        customBuilder.setMessage(formatTitle(R.string.retry_msg, isPractice));
        if (isNetworkError) {
            customBuilder.setMessage(formatTitle(R.string.retry_netwrk_msg, isPractice));
        }
        customBuilder.setPositiveButton(R.string.retry_again, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (isPractice) {
                    practicePresenter.submitUserRecord(body);
                } else {
                    healthCarePresenter.savePracticeRecord(body);
                }
                dialog.dismiss();
            }
        });
        customBuilder.setNegativeButton(formatTitle(R.string.video_over, isPracticeCourse()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (isPractice) {
                    StorageManager.getInstance().getStorage(NewDetailBaseActivity.this).put("course_practice_evaluation_result_" + CommonUtils.getUserInfo().getId(), null);
                } else {
                    StorageManager.getInstance().getStorage(NewDetailBaseActivity.this).put("course_healthcare_evaluation_result_" + CommonUtils.getUserInfo().getId(), null);
                }
                dialog.dismiss();
                finish();
            }
        });
        Dialog dialog = customBuilder.build();
        dialog.show();
    }

    /**
     * Builds one radio button per action test, with id equal to its index and tag holding the
     * test's course id; the first starts checked in black, the rest in light gray. With three
     * tests, ids are 0, 1 and 2, and checking the third sets selectedRadioIndex to 2.
     */
    private void showActionTestDialog(final List<ActionTest> actionTests) {
        int paddingSize = CommonUtils.dpToPx(this, 8);
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(NewDetailBaseActivity.this);
        View contentView = LayoutInflater.from(NewDetailBaseActivity.this).inflate(R.layout.item_dialog_radiogroup, null);
        RadioGroup radioGroup = (RadioGroup) contentView.findViewById(R.id.dialog_radio_group);
        for (int i = 0; i < actionTests.size(); i++) {
            RadioButton radioButton = new RadioButton(NewDetailBaseActivity.this);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setId(i);
            radioButton.setPadding(0, paddingSize, 0, paddingSize);
            radioButton.setText(actionTests.get(i).getCoursestr());
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setTag(actionTests.get(i).getCourseid());

            int textColor;
            if (i == 0) {
                selectedRadioIndex = i;
                radioButton.setChecked(true);
                textColor = ResourcesCompat.getColor(getResources(), R.color.black, null);
            } else {
                textColor = Color.LTGRAY;
            }
            radioButton.setTextColor(textColor);

            radioGroup.addView(radioButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The previous button is found by its id, which is why ids equal list indexes.
                RadioButton lastSelectedBtn = (RadioButton) group.findViewById(selectedRadioIndex);
                lastSelectedBtn.setTextColor(Color.LTGRAY);

                RadioButton currentSelectedBtn = (RadioButton) group.findViewById(checkedId);
                currentSelectedBtn.setTextColor(ResourcesCompat.getColor(
                        getResources(), R.color.black, null));
                selectedCourseId = (int) currentSelectedBtn.getTag();
                selectedRadioIndex = checkedId;
            }
        });
        customBuilder.setContentView(contentView);
        customBuilder.setCancelable(true);
        customBuilder.setTitle(R.string.join_test);
        customBuilder.setPositiveButton(R.string.sure,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Confirm opens PracticeDetailActivity for the selected test and finishes
                        // this screen.
                        Intent intent = new Intent(NewDetailBaseActivity.this, PracticeDetailActivity.class);
                        // Opens the chosen test course, carrying this course's details so the test
                        // screen can return here through reopenTurnbackCourse.
                        intent.putExtra("intent_course_id", actionTests.get(selectedRadioIndex).getCourseid());
                        intent.putExtra("intent_course_title", actionTests.get(selectedRadioIndex).getCoursestr());

                        TurnbackOpenCourse turnbackOpenCourse = new TurnbackOpenCourse();
                        turnbackOpenCourse.setSignUp(signUp);
                        turnbackOpenCourse.setCourseId(courseId);
                        turnbackOpenCourse.setTitle(courseTitle);
                        turnbackOpenCourse.setCover(coverImage);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("intent_turnback_course", turnbackOpenCourse);
                        intent.putExtras(bundle);

                        startActivity(intent);
                        dialog.dismiss();
                        finish();
                    }
                });
        customBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel rebinds the joined plan view, so planDetail must already be set.
                        bindPracticeDetail();
                        dialog.dismiss();
                    }
                });
        Dialog dialog = customBuilder.build();
        dialog.show();
        // After showing, the dialog can no longer be dismissed by the back key, only by its
        // buttons.
        dialog.setCancelable(false);
    }

    /**
     * Fills the unjoined view from the introduction. Empty ranges or apparatus text shows the
     * no_content string, while bindPracticeDetail hides those rows instead. The server cover is
     * used only when the intent gave none.
     */
    private void bindIntroduceInfo() {
        if (StringUtils.isEmpty(coverImage)) {
            coverImage = introduceInfo.getCoverImage();
        }
        if (!StringUtils.isEmpty(coverImage)) {
            Picasso.with(this).load(coverImage).placeholder(R.mipmap.ic_default1).into(coverImageView);
        }
        keyPointView.setText(StringUtils.isEmpty(introduceInfo.getKeypoint()) ? "" : introduceInfo.getKeypoint());

        if (StringUtils.isEmpty(introduceInfo.getRangeInfos())) {
            rangesView.setText(R.string.no_content);
        } else {
            rangesView.setText(introduceInfo.getRangeInfos());
        }

        if (StringUtils.isEmpty(introduceInfo.getApparatusInfos())) {
            apparatusesView.setText(R.string.no_content);
        } else {
            apparatusesView.setText(introduceInfo.getApparatusInfos());
        }
        authorInfoView.setText(StringUtils.isEmpty(introduceInfo.getAuthorIntro()) ? "" : introduceInfo.getAuthorIntro());
        if (!StringUtils.isEmpty(introduceInfo.getIntro())) {
            introInfoView.setText(Html.fromHtml(introduceInfo.getIntro()));
        }
    }

    /**
     * Fills the joined view from the plan, hides empty ranges and apparatus rows, shows the
     * actions list in place of the introduction, and sets the start label.
     */
    private void bindPracticeDetail() {
        if (StringUtils.isEmpty(coverImage)) {
            coverImage = planDetail.getCoverImage();
        }
        if (!StringUtils.isEmpty(coverImage)) {
            Picasso.with(this).load(coverImage).placeholder(R.mipmap.ic_default1).into(coverImageView);
        }
        keyPointView.setText(StringUtils.isEmpty(planDetail.getKeypoint()) ? "" : planDetail.getKeypoint());
        if (StringUtils.isEmpty(planDetail.getRangeInfos())) {
            rangesLabelView.setVisibility(View.GONE);
            rangesView.setVisibility(View.GONE);
        } else {
            rangesView.setText(planDetail.getRangeInfos());
            rangesLabelView.setVisibility(View.VISIBLE);
            rangesView.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isEmpty(planDetail.getApparatusInfos())) {
            apparatusesLabelView.setVisibility(View.GONE);
            apparatusesView.setVisibility(View.GONE);
        } else {
            apparatusesView.setText(planDetail.getApparatusInfos());
            apparatusesLabelView.setVisibility(View.VISIBLE);
            apparatusesView.setVisibility(View.VISIBLE);
        }
        authorInfoView.setText(StringUtils.isEmpty(planDetail.getAuthorIntro()) ? "" : planDetail.getAuthorIntro());


        // Day counter appears only for practice courses whose total is not 1; current 3 and total
        // 10 show "第3" and "天 共10".
        if (isPracticeCourse() && planDetail.getTotalschedule() != 1) {
            practiceDaysLayout.setVisibility(View.VISIBLE);
            currentScheduleView.setText("第" + String.valueOf(planDetail.getCurrentschedule()));
            totalScheduleView.setText("天 共" + String.valueOf(planDetail.getTotalschedule()));
        } else {
            practiceDaysLayout.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(courseTitle) && courseTitle.indexOf("测试") != -1) {
            courseDescView.setText("测试");
        }

        actionAdapter.setActions(planDetail.getActions());
        if (!StringUtils.isEmpty(planDetail.getIntro())) {
            introInfoView.setText(Html.fromHtml(planDetail.getIntro()));
        }
        introInfoLayout.setVisibility(View.GONE);
        actionsLayout.setVisibility(View.VISIBLE);
        practiceActionView.setText(formatTitle(R.string.start_action_text, isPracticeCourse()));

        //开放离开按钮
        if (planDetail.getActions() != null && planDetail.getActions().size() > 0) {
            headerView.rightBtnLayout.setVisibility(View.VISIBLE);
            practiceActionLayout.setEnabled(true);
        }
    }

    /**
     * Sets gettingExercise before asking the matching presenter for exercise data; the success,
     * failure and network failure messages clear it.
     */
    private void startPractice() {
        gettingExercise = true;
        PracticeReqBody reqBody = new PracticeReqBody();
        reqBody.setId(planDetail.getId());
        reqBody.setUcourseid(planDetail.getUcourseid());
        if (isPracticeCourse()) {
            practicePresenter.loadPractice(reqBody);
        } else {
            healthCarePresenter.loadPractice(reqBody);
        }
    }

    /**
     * A saved sign-up value replaces the one from the intent. Joined courses disable the action
     * button and load the plan; others load the introduction. In both cases a cached unsent record
     * opens the retry dialog and skips the load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            signUp = savedInstanceState.getInt("intent_sign_up");
        }
        if (1 == signUp) {
            practiceActionView.setText(formatTitle(R.string.start_action_text, isPracticeCourse()));
            practiceActionLayout.setEnabled(false);
            if (restoreCachedResult()) {
                return;
            }
            if (isPracticeCourse()) {
                practicePresenter.loadPlanDetail(courseId);
            } else {
                healthCarePresenter.loadPracticeDetail(courseId);
            }
        } else {
            practiceActionView.setText(formatTitle(R.string.join_action_text, isPracticeCourse()));
            if (restoreCachedResult()) {
                return;
            }
            if (isPracticeCourse()) {
                practicePresenter.loadIntroduction(courseId);
            } else {
                healthCarePresenter.loadIntroduction(courseId);
            }
        }
    }

    /**
     * Drops queued download success and exercise success messages so they do not start practice or
     * open screens after this activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getHandler() != null && getHandler().hasMessages(50001038)) {
            getHandler().removeMessages(50001038);
        }
        if (getHandler() != null && getHandler().hasMessages(50001033)) {
            getHandler().removeMessages(50001033);
        }
        if (getHandler() != null && getHandler().hasMessages(50001021)) {
            getHandler().removeMessages(50001021);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Claims the shared message channel for this screen; handleCommonMessage drops every message
        // unless this value is 3.
        StorageManager.getInstance().getStorage().put("prescription_current_handle", 3);
    }

    /**
     * Saves sign-up because joining sets it to 1 and leaving to 0 after launch, and recreation
     * would otherwise fall back to the intent value.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("intent_sign_up", signUp);
    }
}
