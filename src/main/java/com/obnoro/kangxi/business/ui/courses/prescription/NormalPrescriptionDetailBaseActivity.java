/*
 * Shows the detail screen for an exercise course and takes the user from sign-up through resource
 * download to launching an exercise player. Subclasses pick one of two variants through
 * isPrescriptionPractice, which changes the header title, the hint wording, the cached-evaluation
 * key and whether the day counter shows. A tap on the start area joins the course, fetches
 * download info, downloads through PracticeContract and then requests the plan, or starts the
 * exercise directly once a plan result is held. Service replies come back as handler messages in
 * handleCommonMessage, which updates progress, state flags and views; the plan result reaches the
 * player screen through StorageManager entries as well as intent extras.
 */
package com.obnoro.kangxi.business.ui.courses.prescription;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.presenter.practice.PracticeContract;
import com.obnoro.kangxi.business.api.HealthContract;
import com.obnoro.kangxi.business.model.courses.download.NewCourseDownloadInfo;
import com.obnoro.kangxi.business.model.courses.practice.NewAction;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.PracticeIntroduceInfo;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionCoursesResult;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.TurnbackOpenCourse;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserPracticeRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.req.JoinBody;
import com.obnoro.kangxi.business.model.courses.practice.req.NormalPrescriptionReqBody;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeInfo;
import com.obnoro.kangxi.business.ui.adapter.NewPracticeActionAapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.basic.view.HorizontalProgressBarWithNumber;
import com.obnoro.kangxi.business.ui.courses.practice.PracticeDetailActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class NormalPrescriptionDetailBaseActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Course id from the intent, -1 when the extra is absent; it is sent with the join,
     * download-info, plan, quit and evaluation-deletion requests.
     */
    private int courseId;
    /**
     * 1 means signed up; any other value makes a tap on the start area run the join flow instead
     * of the download and exercise flow.
     */
    private int signUpState;

    /**
     * Course to reopen in PracticeDetailActivity when the user leaves with back; when null,
     * leaving opens nothing.
     */
    private TurnbackOpenCourse turnbackCourse;

    //课程名称，封面图片，在列表中的位置
    private String courseTitle;
    private String coverImageUrl;
    private int position;

    /**
     * True from requestPlan until a plan success, failure or network-failure message arrives;
     * while set, start and quit taps only show a hint.
     */
    private boolean loadingPlan;
    /**
     * Set when the user confirms the download dialog and cleared on the completion or failure
     * message; it also keeps a second confirm from starting another download.
     */
    private boolean downloading;
    /**
     * Total download size in bytes as reported by the download service; it is the divisor for
     * progress percentages and is checked against free storage.
     */
    private long downloadSize;

    /**
     * Plan detail handed over through StorageManager under "normal_prescription_detail"; it fills
     * the screen, travels to the player as a Parcelable and supplies the ucourseid for quitting.
     */
    private NewPracticePlanDetail planDetail;
    /**
     * Cached download info; once held, later start taps reuse it instead of asking the server
     * again, and confirming quit clears it.
     */
    private NewCourseDownloadInfo downloadInfo;
    private PracticeIntroduceInfo introduceInfo;
    /**
     * Set only from a plan reply; while null, a start tap runs the download-then-plan chain
     * instead of starting the exercise.
     */
    private NewPracticeResult practiceResult;
    private PrescriptionCoursesResult prescriptionResult;

    private boolean committing;

    //header
    private HeaderView headerView;

    private ImageView coverImageView;
    private TextView titleView;
    private TextView keypointView;
    private TextView rangesLabelView, rangesView, apparatusesLabelView, apparatusesView;
    private TextView authorView;
    private LinearLayout introLayout;
    private TextView introView;
    private LinearLayout actionsLayout;
    private TextView currentScheduleView, totalScheduleView;
    private RecyclerView actionsRecyclerView;
    private NewPracticeActionAapter actionAdapter;
    private RelativeLayout startActionLayout;
    private HorizontalProgressBarWithNumber downloadProgressBar;
    private TextView descView, startActionView, goView;
    private RelativeLayout daysLayout;

    private PracticeContract downloadService;
    private PracticeLogContract prescriptionService;
    private HealthContract quitService;

    /**
     * Storage permissions checked before any download starts.
     */
    static final String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected int getLayoutId() {
        return R.layout.normal_prescription_detail;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.backImage.setImageResource(R.mipmap.back);
        coverImageView = (ImageView) findViewById(R.id.course_cover_iv);
        titleView = (TextView) findViewById(R.id.course_title_tv);
        keypointView = (TextView) findViewById(R.id.key_point_tv);
        rangesLabelView = (TextView) findViewById(R.id.ranges_label_tv);
        rangesView = (TextView) findViewById(R.id.ranges_tv);
        apparatusesLabelView = (TextView) findViewById(R.id.apparatuses_label_tv);
        apparatusesView = (TextView) findViewById(R.id.apparatuses_tv);
        authorView = (TextView) findViewById(R.id.author_info_tv);
        introLayout = (LinearLayout) findViewById(R.id.intro_info_layout);
        introView = (TextView) findViewById(R.id.intro_info_tv);
        actionsLayout = (LinearLayout) findViewById(R.id.actions_layout);
        currentScheduleView = (TextView) findViewById(R.id.current_schedule_tv);
        totalScheduleView = (TextView) findViewById(R.id.total_schedule_tv);
        actionsRecyclerView = (RecyclerView) findViewById(R.id.actions_recycler_view);
        startActionLayout = (RelativeLayout) findViewById(R.id.practice_action_layout);
        downloadProgressBar = (HorizontalProgressBarWithNumber) findViewById(R.id.practice_download_progressbar);
        startActionView = (TextView) findViewById(R.id.practice_action_tv);
        goView = (TextView) findViewById(R.id.practice_go_tv);
        daysLayout = (RelativeLayout) findViewById(R.id.practice_days);
        descView = (TextView) findViewById(R.id.course_desc_tv);
        // A scrolling movement method lets a long intro scroll inside its TextView.
        introView.setMovementMethod(new ScrollingMovementMethod()); //可滚动
        actionAdapter = new NewPracticeActionAapter(this);
        actionsRecyclerView.setAdapter(actionAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Actions are shown as one horizontal row of items.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        actionsRecyclerView.setLayoutManager(layoutManager);
        actionsRecyclerView.setHasFixedSize(true);
    }

    @Override
    protected void initPresenter() {
        prescriptionService = (PracticeLogContract) super.getService(PracticeLogContract.class);
        quitService = (HealthContract) super.getService(HealthContract.class);
        downloadService = (PracticeContract) super.getService(PracticeContract.class);
    }

    @Override
    protected void initData() {
        // Extras are read with fallbacks: missing sign-up state counts as signed up (1), missing
        // course id becomes -1 and missing position becomes 0.
        turnbackCourse = (TurnbackOpenCourse) getIntent().getSerializableExtra("intent_turnback_course");
        signUpState = getIntent().getIntExtra("intent_sign_up", 1);
        courseId = getIntent().getIntExtra("normal_prescription_course_id", -1);

        courseTitle = getIntent().getStringExtra("normal_prescription_title");
        coverImageUrl = getIntent().getStringExtra("normal_prescription_coverimage");
        position = getIntent().getIntExtra("normal_prescription_position", 0);

        planDetail = (NewPracticePlanDetail) StorageManager.getInstance().getStorage().get("normal_prescription_detail");
        headerView.titleView.setText(isPrescriptionPractice() ? R.string.courses_navigation5 : R.string.courses_navigation2);

        int imageRes = 0;

        // A cover URL from the intent wins; otherwise a bundled background is picked from the
        // plan's movement type, so "4", "1" and "2" each map to one image and any other value
        // leaves the view without a loaded image.
        if (!StringUtils.isEmpty(coverImageUrl)) {
            Picasso.with(NormalPrescriptionDetailBaseActivity.this).load(coverImageUrl).placeholder(R.mipmap.ic_default1).into(coverImageView);
        } else if (planDetail != null) {
            imageRes = planDetail.getMovementType().trim().equals("4") ? R.mipmap.bg_prescription_hbp_aerobic_d :
                    planDetail.getMovementType().trim().equals("1") ? R.mipmap.bg_prescription_tnb_aerobic_d :
                            planDetail.getMovementType().trim().equals("2") ? R.mipmap.bg_prescription_tnb_kz_d : 0;

            if (imageRes != 0) {
                // NO_CACHE skips Picasso's network cache, and the placeholder shows until the
                // image is drawn.
                Picasso.with(NormalPrescriptionDetailBaseActivity.this).load(imageRes).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.mipmap.ic_default1).into(coverImageView);
            }
        }

        if (!StringUtils.isEmpty(courseTitle)) {
            titleView.setText(courseTitle);
        }

        // Without a stored plan detail only the title and cover are set, and the rest of the
        // screen keeps its layout defaults.
        if (planDetail != null) {
            fillDetail();
        }
    }

    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(this);
        // The guards run in a fixed order: an active download, a pending plan request and a
        // pending commit each block with a toast before sign-up is checked. A signed-up user with
        // no plan result starts the chain prepareDownload, startDownload, download dialog,
        // completion message, requestPlan and plan reply; with a held result the exercise starts
        // at once.
        startActionLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (downloading) {
                    showToast(R.string.downloading_msg, 0, null);
                    return;
                }

                if (loadingPlan) {
                    showToast(buildHintText(R.string.getting_exercise_msg, isPrescriptionPractice()), 0, null);
                    return;
                }

                if (committing) {
                    showToast(R.string.committing_cache_toast, 0, null);
                    return;
                }

                if (1 != signUpState) {
                    handleJoinClick();
                    return;
                }

                if (practiceResult == null) {
                    // The loading indicator shown here is hidden by handleCommonMessage, which
                    // hides it for every message except the download-info reply.
                    showLoading();
                    prepareDownload();
                    return;
                }
                startExercise(prescriptionResult);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This marker in shared storage is what lets handleCommonMessage act; if anything stores a
        // different value under the key, this screen ignores messages until it resumes again.
        StorageManager.getInstance().getStorage().put("prescription_current_handle", 3);
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);
        if (msg.what != 130001024) {
            hideLoading();
        }

        if (StorageManager.getInstance().getStorage().getInt("prescription_current_handle") != 3) {
            return;
        }

        // Each case works out its state from the message code alone; msg.obj carries the payload,
        // and some cases return early when it is null.
        switch (msg.what) {
            case 50001037:
                if (msg.obj != null) {
                    long cr = (long) msg.obj;
                    // Progress is a whole percentage of downloadSize; for example 2,500,000 bytes
                    // read of 10,000,000 gives 25.
                    downloadProgressBar.setProgress((int) (cr * 100 / downloadSize));
                }
                break;

            case 50001038:
                downloadProgressBar.setProgress((int) downloadSize);
                downloadProgressBar.setVisibility(View.GONE);
                startActionLayout.setVisibility(View.GONE);
                startActionView.setVisibility(View.VISIBLE);
                goView.setVisibility(View.VISIBLE);
                downloading = false;
                // Once the resources are on the device the plan is requested, and its reply
                // arrives as another message that starts the exercise.
                requestPlan();
                break;

            case 50001039:
                showToast(R.string.download_fail, 0, null);
                downloadProgressBar.setVisibility(View.GONE);
                // On failure the start text and arrow come back and downloading is cleared, so the
                // user can tap again and reuse the cached downloadInfo.
                startActionView.setVisibility(View.VISIBLE);
                goView.setVisibility(View.VISIBLE);
                downloading = false;
                break;

            case 130001025:
                showToast(R.string.practice_get_download_fail, 0, null);
                break;

            case 130001024:
                // Loading is not hidden for this message, so a null result must hide it and show
                // its own failure toast.
                if (msg.obj == null) {
                    hideLoading();
                    showToast(R.string.practice_get_download_fail, 0, null);
                    return;
                }
                // Keeping the info means later taps go straight to startDownload without another
                // request.
                downloadInfo = (NewCourseDownloadInfo) msg.obj;
                startDownload((NewCourseDownloadInfo) msg.obj);
                break;

            case 130001028:
                showToast(R.string.practice_plan_fail, 0, null);
                break;

            case 130001027:
                if (msg.obj != null) {
                    // Each scheme entry is copied into a NewAction with only title, action id and
                    // cover image, and the result replaces the adapter's list.
                    List<NewAction> actionList = new ArrayList<>();

                    for (PrescriptionSchemeInfo info : (List<PrescriptionSchemeInfo>) msg.obj) {
                        NewAction newAction = new NewAction();
                        newAction.setTitle(info.getTitle());
                        newAction.setActionid(info.getActionid());
                        newAction.setCoverImage(info.getCoverImage());

                        actionList.add(newAction);
                    }

                    actionAdapter.setActions(actionList);
                }
                break;

            case 130001029:
                if (msg.obj != null) {
                    // The result is stored before starting, so a later tap can start the exercise
                    // again without a new request.
                    prescriptionResult = (PrescriptionCoursesResult) msg.obj;
                    practiceResult = prescriptionResult.getExercisePrescription();
                    startExercise(prescriptionResult);
                } else {
                    showToast(buildHintText(R.string.getting_exercise_msg, isPrescriptionPractice()), 0, null);
                }
                // Every plan reply, success or failure, clears loadingPlan and shows the start
                // area again, so taps are accepted once more.
                loadingPlan = false;
                startActionLayout.setVisibility(View.VISIBLE);
                break;

            case 130001030:
                showToast(buildHintText(R.string.getting_exercise_fail, isPrescriptionPractice()), 0, null);
                loadingPlan = false;
                startActionLayout.setVisibility(View.VISIBLE);
                break;

            case 10001001:
                showToast(buildHintText(R.string.getting_exercise_network_fail, isPrescriptionPractice()), 0, null);
                loadingPlan = false;
                startActionLayout.setVisibility(View.VISIBLE);
                break;

            case 50001058:
            case 50001060:
            case 50001061:
            case 50001062:
                // These four codes share one payload type and are handled the same way.
                UserPracticeRecordRegBody userPracticeRecord = (UserPracticeRecordRegBody) msg.obj;
                if (userPracticeRecord == null) return;

                // 按当前用户缓存测评结果
                String evaluationKey = (isPrescriptionPractice() ? "course_practice_evaluation_result" : "course_healthcare_evaluation_result")
                        + "_" + CommonUtils.getUserInfo().getId();
                // The key joins the variant prefix and the user id, which are the same keys
                // checkCachedEvaluations reads and clears.
                StorageManager.getInstance().getStorage(this).put(evaluationKey, userPracticeRecord.toSaveString());
                break;

            case 50001069:
                if (msg.obj == null) return;
                PrescriptionRecordRegBody results = (PrescriptionRecordRegBody) msg.obj;
                // The upload is marked by the record's user-course id and schedule id.
                prescriptionService.markEvaluationUploaded(results.getUcourseid(), results.getScheduleid());
                break;

            case 50001070:
            case 50001071:
                if (msg.obj == null) return;
                PrescriptionRecordRegBody scheduleRecord = (PrescriptionRecordRegBody) msg.obj;

                if (scheduleRecord == null) return;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the screen is treated as signed up no matter what the intent held.
        if (savedInstanceState != null) {
            signUpState = 1;

        }

        // startActionView is used here, so the base class's onCreate must already have bound the
        // views.
        if (1 == signUpState) {
            startActionView.setText(buildHintText(R.string.start_action_text, isPrescriptionPractice()));

            // Schedule actions are requested only for the prescription variant.
            if (!checkCachedEvaluations() && isPrescriptionPractice()) {
                prescriptionService.loadScheduleActions(courseId);    //获取测试结果
            }
        } else {
            startActionView.setText(buildHintText(R.string.join_action_text, isPrescriptionPractice()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("intent_sign_up", signUpState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping a queued 50001038 keeps its branch from calling requestPlan after the screen is
        // gone; the other two codes are removed the same way when queued.
        if (getHandler() != null && getHandler().hasMessages(50001038)) {
            getHandler().removeMessages(50001038);
        }

        if (getHandler() != null && getHandler().hasMessages(50001033)) {
            getHandler().removeMessages(50001033);
        }

        if (getHandler() != null && getHandler().hasMessages(50001021)) {
            getHandler().removeMessages(50001021);
        }

        // The plan result stored for the player screen is dropped when this screen is destroyed.
        StorageManager.getInstance().getStorage().put("intent_practice_result", null);
    }

    /**
     * Chooses the variant: true gives the practice wording, title and cached-evaluation key and
     * can show the day counter; false gives the healthcare ones.
     */
    protected abstract boolean isPrescriptionPractice();

    protected void openTurnbackCourse() {
        if (turnbackCourse != null) {
            Intent intent = new Intent(NormalPrescriptionDetailBaseActivity.this, PracticeDetailActivity.class);
            // The turnback course's own sign-up state, id, title and cover go to
            // PracticeDetailActivity under its extra keys.
            intent.putExtra("intent_sign_up", turnbackCourse.getSignUp());
            intent.putExtra("intent_course_id", turnbackCourse.getCourseId());
            intent.putExtra("intent_course_title", turnbackCourse.getTitle());
            intent.putExtra("intent_course_cover_image", turnbackCourse.getCover());
            startActivity(intent);
        }
    }

    /**
     * Loads the string and replaces every "#" with a word: "测试" when the course title contains it,
     * otherwise the practice or healthcare name chosen by isPlan. For example, with a string
     * reading "Start #" and a title containing "测试", the result is "Start 测试".
     */
    private String buildHintText(int resId, boolean isPlan) {
        String text = getResources().getString(resId);
        if (text == null) {
            return "";
        }
        String factor = isPlan ? getResources().getString(R.string.practice_name) : getResources().getString(R.string.healthcare_name);
        String base = factor;
        if (StringUtils.isEmpty(courseTitle)) {
            base = factor;
        } else {
            if (courseTitle.indexOf("测试") != -1) {
                base = "测试";
            } else {
                base = factor;
            }
        }

        String replace = text.replaceAll("#", base);
        return new String(replace);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back pauses any running download and reopens the turnback course after the default back
        // handling.
        downloadService.pauseDownload();
        openTurnbackCourse();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLayout:
                downloadService.pauseDownload();
                openTurnbackCourse();
                // The back button in the header pauses the download and opens the turnback course
                // like onBackPressed, then closes this screen itself.
                finish();
                break;

            case R.id.right_btn_Layout:
                // Quitting is blocked by the same three busy states as the start tap, so a course
                // can't be left mid-download or mid-request.
                if (downloading) {
                    showToast(R.string.downloading_msg, 0, null);
                    return;
                }

                if (loadingPlan) {
                    showToast(buildHintText(R.string.getting_exercise_msg, isPrescriptionPractice()), 0, null);
                    return;
                }

                if (committing) {
                    showToast(R.string.committing_cache_toast, 0, null);
                    return;
                }

                showQuitDialog();
                break;
        }
    }

    /**
     * type goes out as the keep flag: 1 keeps earlier progress and 0 joins afresh.
     */
    private void submitJoin(int type) {
        JoinBody joinBody = new JoinBody();
        joinBody.setId(courseId);
        joinBody.setIsKeep(type);
        prescriptionService.joinPractice(joinBody);
    }

    private void handleJoinClick() {
        // The expression is true when introduceInfo is null or its practiced value is 1, and false
        // only for a non-null info whose practiced value differs from 1.
        boolean joined = introduceInfo != null && (introduceInfo == null || introduceInfo.getPracticed() != 1) ? false : true;
        if (joined) {
            CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this);
            dialogBuilder.setCancelable(true);
            dialogBuilder.setTitle(R.string.hint);
            dialogBuilder.setMessage(R.string.keep_joined_info);
            // Keeping past records rejoins with type 1; the start area stays disabled until
            // fillDetail enables it again.
            dialogBuilder.setPositiveButton(R.string.keep_joined_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActionLayout.setEnabled(false);
                    submitJoin(1);
                    dialog.dismiss();
                }
            });

            dialogBuilder.setNegativeButton(R.string.re_joined_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Joining afresh first deletes this course's stored Borg evaluations, then
                    // joins with type 0.
                    prescriptionService.deleteBorgEvaluations(courseId);
                    startActionLayout.setEnabled(false);
                    submitJoin(0);
                    dialog.dismiss();
                }
            });

            Dialog dialog = dialogBuilder.build();
            dialog.show();
        } else {
            startActionLayout.setEnabled(false);
            submitJoin(0);
        }
    }

    /**
     * Cached download info skips the server request; otherwise the reply comes back as message
     * 130001024 and reaches startDownload from there.
     */
    private void prepareDownload() {
        if (downloadInfo != null) {
            startDownload(downloadInfo);
            return;
        }
        NormalPrescriptionReqBody req = new NormalPrescriptionReqBody();
        req.setId(courseId);
        downloadService.loadGeneralActionDownload(req);
    }

    /**
     * contentLength is in bytes. Under 0.1 MB the size shows in KB, otherwise in MB, with at most
     * one decimal: 51,200 bytes is 50 KB, and 50/1024 is below 0.1, so it shows "50KB"; 5,242,880
     * bytes shows "5MB".
     */
    private void showDownloadDialog(long contentLength) {
        // Without a network the dialog is not shown, and the download stays unstarted.
        if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(R.string.network_unavailable, 0, null);
            return;
        }

        String sizeDesc;
        DecimalFormat df = new DecimalFormat("0.#");
        double value = ((double) contentLength) * 1.0 / 1024;
        String format = "MB";

        if ((value / 1024) < 0.1) {
            format = "KB";
            sizeDesc = df.format(value) + format;
        } else {
            value /= 1024;
            sizeDesc = df.format(value) + format;
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.download_hint);

        // On Wi-Fi the message is the Wi-Fi text plus the size; on mobile data the size sits
        // between the mobile-data hint and its closing text.
        sizeDesc = CommonUtils.isWifiConnected(getApplicationContext()) ?
                getResources().getString(R.string.download_dialog_message_wifi) + sizeDesc :
                buildHintText(R.string.download_dialog_message_mobile, isPrescriptionPractice()) + sizeDesc + getResources().getString(R.string.download_dialog_message_mobile_end);
        builder.setMessage(sizeDesc);

        builder.setPositiveButton(R.string.download_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag check keeps a second confirm from starting another download while one
                // runs.
                if (downloading) return;
                downloading = true;
                startActionView.setVisibility(View.GONE);
                goView.setVisibility(View.GONE);
                downloadProgressBar.setProgress(0);
                downloadProgressBar.setVisibility(View.VISIBLE);
                downloadService.startQueuedDownload();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.download_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling pauses the download service, so the next tap can try again from
                // startDownload.
                downloadService.pauseDownload();
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.build();
        dialog.show();
    }

    /**
     * The same intent goes to one of two player screens: the positive button opens
     * PrescriptionBindVideoAudioShowActivity and the negative button opens
     * PrescriptionVideoAudioShowActivity.
     */
    private void showPlayModeDialog(final Intent intent) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.video_hint);
        builder.setMessage(R.string.play_mode_dialog_title);
        builder.setPositiveButton(R.string.play_mode_dialog_bt_video, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                intent.setClass(NormalPrescriptionDetailBaseActivity.this, PrescriptionBindVideoAudioShowActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.play_mode_dialog_bt_audio, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                intent.setClass(NormalPrescriptionDetailBaseActivity.this, PrescriptionVideoAudioShowActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.build();
        dialog.show();
    }

    private void startDownload(NewCourseDownloadInfo downloadInfo) {
        // Without the storage permissions the method returns, and no download or plan request is
        // made.
        if (!super.checkPermissions(storagePermissions, false))
            return;

        downloadService.startDownload(downloadInfo);
        // The size is read only after the download service has been given the info, so this order
        // must stay.
        downloadSize = downloadService.getDownloadSize();

        if (downloadSize > 0) {
            // Free storage must be larger than the download plus a 50 MB margin (52,428,800
            // bytes); a 20 MB download needs more than 70 MB free.
            if (CommonUtils.getAvailableStorage() < (downloadService.getDownloadSize() + 50 * 1024 * 1024)) {
                showToast(R.string.download_no_space, 0, null);
                return;
            }
            showDownloadDialog(downloadSize);
        } else {
            // A size of zero or less means nothing needs downloading, so the plan is requested at
            // once.
            requestPlan();
        }
    }

    /**
     * Clearing both results first means a failed reply leaves practiceResult null, and the next
     * tap runs the whole chain again.
     */
    private void requestPlan() {
        practiceResult = null;
        prescriptionResult = null;
        loadingPlan = true;
        NormalPrescriptionReqBody req = new NormalPrescriptionReqBody();
        req.setId(courseId);
        prescriptionService.submitNormalPrescription(req);
    }

    private void startExercise(PrescriptionCoursesResult prescriptionResult) {
        NewPracticeResult practiceResult = prescriptionResult.getExercisePrescription();

        // The exercise starts only when the plan has at least one schedule module and one voice
        // library; otherwise an error toast is shown and the failure is logged.
        if (practiceResult == null ||
                practiceResult.getScheduleModules() == null ||
                practiceResult.getScheduleModules().size() == 0 ||
                practiceResult.getVoiceLibrarys() == null ||
                practiceResult.getVoiceLibrarys().size() == 0) {
            showToast(R.string.exercise_exception, 1, null);
            AppLog.error("NewDetailBaseActivity", "服务器未匹配到动作视频");
            return;
        }

        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putParcelable("intent_practice_plan_detail", planDetail);
        StorageManager.getInstance().getStorage().put("intent_practice_result", null);
        // The plan result and the warm-up, relax and heart-rate data go through shared storage
        // under fixed keys instead of the intent; each key is set to null before the new value is
        // stored.
        StorageManager.getInstance().getStorage().put("intent_practice_result", practiceResult);

        StorageManager.getInstance().getStorage().put("intent_prescription_warmup", null);
        StorageManager.getInstance().getStorage().put("intent_prescription_warmup", prescriptionResult.getScheduleInfoWarmupinfos());
        StorageManager.getInstance().getStorage().put("intent_prescription_relax", null);
        StorageManager.getInstance().getStorage().put("intent_prescription_relax", prescriptionResult.getScheduleInfoRelaxinfos());
        StorageManager.getInstance().getStorage().put("intent_prescription_heartrate_rules", null);
        StorageManager.getInstance().getStorage().put("intent_prescription_heartrate_rules", prescriptionResult.getPrescriptionMovementInfos());

        // The intent is fixed to -10 as the prescription id and flagged as a normal prescription;
        // the plan detail travels as a Parcelable in the extras bundle.
        intent.putExtra("intent_uprescriptionid", -10);
        intent.putExtra("intent_normal_prescription", true);

        intent.putExtras(data);

        // No target class is set yet; the play-mode dialog picks the screen.
        showPlayModeDialog(intent);
    }

    private void fillDetail() {
        // A cover URL from the intent wins; the plan's own cover is used only when the intent gave
        // none.
        if (StringUtils.isEmpty(coverImageUrl)) {
            coverImageUrl = planDetail.getCoverImage();
        }

        if (!StringUtils.isEmpty(coverImageUrl)) {
            Picasso.with(NormalPrescriptionDetailBaseActivity.this).load(coverImageUrl).placeholder(R.mipmap.ic_default1).into(coverImageView);
        }

        keypointView.setText(StringUtils.isEmpty(planDetail.getKeypoint()) ? "" : planDetail.getKeypoint());

        // Each optional block, ranges and apparatus, hides its label and value together when the
        // text is empty.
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

        authorView.setText(StringUtils.isEmpty(planDetail.getAuthorIntro()) ? "" : planDetail.getAuthorIntro());

        // The day counter shows only for the prescription variant with a schedule other than one
        // day; current 3 of 10 gives "第3" and "天 共10".
        if (isPrescriptionPractice() && planDetail.getTotalschedule() != 1) {
            daysLayout.setVisibility(View.VISIBLE);
            currentScheduleView.setText("第" + String.valueOf(planDetail.getCurrentschedule()));
            totalScheduleView.setText("天 共" + String.valueOf(planDetail.getTotalschedule()));
        } else {
            daysLayout.setVisibility(View.GONE);
        }

        // A title containing "测试" replaces the description with "测试", matching the wording
        // buildHintText uses for such titles.
        if (!StringUtils.isEmpty(courseTitle) && courseTitle.indexOf("测试") != -1) {
            descView.setText("测试");
        }

        actionAdapter.setActions(planDetail.getActions());
        if (!StringUtils.isEmpty(planDetail.getIntro())) {
            // The intro is treated as HTML, so tags in it are rendered rather than shown.
            introView.setText(Html.fromHtml(planDetail.getIntro()));
        }

        // The intro block is hidden and the action list shown, and the start area is re-enabled
        // after any join or quit disabled it.
        introLayout.setVisibility(View.GONE);
        actionsLayout.setVisibility(View.VISIBLE);
        startActionView.setText(buildHintText(R.string.start_action_text, isPrescriptionPractice()));
        startActionLayout.setEnabled(true);
    }

    private boolean checkCachedEvaluations() {

        try {
            // Both cached records, practice and healthcare, for the current user are parsed.
            UserPracticeRecordRegBody body = (UserPracticeRecordRegBody) UserPracticeRecordRegBody.parseToObj(StorageManager.getInstance().getStorage(this)
                    .getString("course_practice_evaluation_result_" + CommonUtils.getUserInfo().getId()));
            body = (UserPracticeRecordRegBody) UserPracticeRecordRegBody.parseToObj(StorageManager.getInstance().getStorage(this)
                    .getString("course_healthcare_evaluation_result_" + CommonUtils.getUserInfo().getId()));
            return false;
        } catch (Exception e) {
            // If parsing throws, both cached records for the user are removed, so a bad entry is
            // not read again.
            StorageManager.getInstance().getStorage(this).put("course_practice_evaluation_result_" + CommonUtils.getUserInfo().getId(), null);
            StorageManager.getInstance().getStorage(this).put("course_healthcare_evaluation_result_" + CommonUtils.getUserInfo().getId(), null);
            return false;
        }
    }

    private void showQuitDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.quit_course_hint);
        builder.setMessage(buildHintText(R.string.quit_course_toast_msg, isPrescriptionPractice()));
        builder.setPositiveButton(R.string.quit_course_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming disables the start area, asks the health service to leave the course
                // by the plan's user-course id and the course id, and drops the cached download
                // info, so a later download fetches it again.
                startActionLayout.setEnabled(false);
                quitService.leavePractice(planDetail.getUcourseid(), courseId, "1");
                downloadInfo = null;
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.build();
        dialog.show();
    }
}
