/*
 * Shows the schemes of one exercise prescription and takes the user from a practice button to a
 * playback screen. Scheme lists arrive as a message and are grouped into tab pages. A practice
 * click builds a plan from the prescription's actions, then either downloads course media and
 * requests the plan, or loads local action and voice data when a practice result is already
 * cached. Each step reports back through handleMessage, whose message codes advance the flow.
 * Shared storage keys are used to gate messages and to pass large results to the playback
 * activities.
 */
package com.obnoro.kangxi.business.ui.courses.prescription;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.presenter.practice.PracticeContract;
import com.obnoro.kangxi.business.model.courses.addition.download.ActionAndVoiceDownload;
import com.obnoro.kangxi.business.model.courses.addition.download.ActionInfo;
import com.obnoro.kangxi.business.model.courses.download.NewCourseDownloadInfo;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionCoursesResult;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.DemoActionInfo;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.VoiceLibrary;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.req.DownloadReqBody;
import com.obnoro.kangxi.business.model.courses.practice.req.PracticeReqBody;
import com.obnoro.kangxi.business.model.prescription.PrescriptionInfo;
import com.obnoro.kangxi.business.model.prescription.PrescriptionScheduleInfo;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeInfo;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeTabInfo;
import com.obnoro.kangxi.business.ui.adapter.prescription.PrescriptionSchemeAdapter2;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.basic.view.HorizontalProgressBarWithNumber;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrescriptionSchemeActivity extends BasicFragmentActivity {
    /**
     * Tag passed to AppLog; it is protected and non-final, so a subclass can replace it.
     */
    protected String logTag = PrescriptionSchemeActivity.class.getSimpleName();

    private PracticeContract downloader;
    private CourseContract presenter;
    private PracticeLogContract practiceModel;
    /**
     * True from the moment the user confirms the download dialog until a finish or failure message
     * arrives; while set, the practice button and the confirm button do nothing new.
     */
    private boolean downloading;
    /**
     * Size reported by the downloader after startDownload, used as the denominator for progress
     * percentages.
     */
    private long downloadTotalSize;
    private HeaderView headerView;
    private LinearLayout downloadLayout;
    private HorizontalProgressBarWithNumber downloadProgressBar;
    private TextView downloadText;
    /**
     * One decimal place, used only for the "downloaded" percentage text.
     */
    private DecimalFormat progressFormat = new DecimalFormat("0.0");
    private PrescriptionInfo prescriptionInfo;
    private LinearLayout goPracticeLayout;
    private RecyclerView schemeHeadView;
    CustomViewPage viewPager;
    List<PrescriptionSchemeFragment> schemeFragments;
    private PrescriptionSchemeAdapter2 tabAdapter;
    /**
     * Groups of schemes keyed by name; the tab adapter and showSchemePages both read it, and its
     * size is the page count.
     */
    private HashMap<String, List<PrescriptionSchemeInfo>> schemeInfoMap = new HashMap<>();
    /**
     * Index of the shown page; set by tab clicks and clamped to zero in showSchemePages.
     */
    int currentTab = 0;
    /**
     * Whether practice is allowed now; when false the practice button only shows the interval
     * warning.
     */
    boolean lianXiMode = false;
    /**
     * Number of days shown in that warning, read from the intent; it does not affect any check
     * here.
     */
    int intervalDays = 0;
    private boolean showNextButton = false;
    /**
     * Scheme sent with the plan request; stays 0 until showSchemePages finds a sorted scheme.
     */
    private int schemeId;

    private int scheduleId;
    /**
     * Guards the practice flow against re-entry; set on a practice click or plan request and
     * cleared on every failure, cancel or playback start.
     */
    private boolean loadingExercise;
    /**
     * Plan built on each practice click from the prescription's actions; startPlayback needs it
     * non-null, so playback only follows a practice click.
     */
    private NewPracticePlanDetail planDetail;
    /**
     * Cached once a plan reply arrives; when non-null, later practice clicks skip the download and
     * go straight to loading local media.
     */
    private NewPracticeResult practiceResult;
    /**
     * Passed to each scheme fragment; read from shared storage in initViews.
     */
    private String scheduleKey = "";

    /**
     * Replaces every "#" in the resource text with either the practice name or the healthcare
     * name, e.g. "Get # failed" becomes "Get " plus the practice name plus " failed"; all callers
     * here pass true.
     */
    private String getReplacedString(int stringRes, boolean practice) {
        String string = getResources().getString(stringRes);
        if (string == null) {
            return "";
        } else {
            return new String(string.replaceAll("#", practice ? getResources().getString(R.string.practice_name)
                    : getResources().getString(R.string.healthcare_name)));
        }
    }

    /**
     * Last plan reply; startPlaybackWithLocalMedia reads it, so that path depends on a plan reply
     * having arrived first.
     */
    private PrescriptionCoursesResult coursesResult;
    /**
     * Last download description received; downloadPrescription reuses it so a second practice
     * click does not ask the server again.
     */
    private NewCourseDownloadInfo courseDownloadInfo;

    /**
     * Asks the user to confirm a download of downloadSize bytes; with no network it clears
     * loadingExercise and returns without a dialog.
     */
    private void showDownloadConfirm(long downloadSize) {
        if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            showResToast(R.string.network_unavailable, 0, null);
            loadingExercise = false;
            return;
        }

        // The size is divided by 1024 twice to get MB; below 0.1 MB it is shown in KB. For
        // 3,670,016 bytes: 3.5 MB, giving "3.5MB". For 51,200 bytes: about 0.049 MB, under 0.1, so
        // 50 KB, giving "50KB".
        DecimalFormat format = new DecimalFormat("0.#");
        double size = downloadSize * 1.0 / 1024;
        String unit = "MB";
        if ((size = size / 1024) < 0.1) {
            unit = "KB";
            size = size * 1024;
        }
        String numberStr = format.format(size) + unit;
        // On Wi-Fi the message is the Wi-Fi text plus the size; otherwise the mobile text with "#"
        // replaced, the size, then a closing text.
        String message = (CommonUtils.isWifiConnected(getApplicationContext()) ? (getResources().getString(R.string.download_dialog_message_wifi) +
                numberStr) : (getReplacedString(R.string.download_dialog_message_mobile, true) + numberStr + getResources().getString(R.string
                .download_dialog_message_mobile_end)));
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.download_hint);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.download_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ignores a second confirm while a download is running, so the queue is started at
                // most once.
                if (downloading)
                    return;
                downloading = true;
                downloadProgressBar.setProgress(0);
                downloadProgressBar.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.VISIBLE);
                downloader.startQueuedDownload();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.download_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadingExercise = false;
                // Cancelling pauses the downloader and frees the practice button again.
                downloader.pauseDownload();
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.build();
        // Set on the built dialog, so the back key cannot dismiss it and the flow always ends
        // through one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Lets the user choose how to play; both buttons start an activity with the given intent and
     * then close this screen.
     */
    private void showPlayModeDialog(final Intent intent) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.video_hint);
        builder.setMessage(R.string.play_mode_dialog_title);
        builder.setPositiveButton(R.string.play_mode_dialog_bt_video, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Positive button: PrescriptionBindVideoAudioShowActivity.
                intent.setClass(PrescriptionSchemeActivity.this, PrescriptionBindVideoAudioShowActivity.class);
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton(R.string.play_mode_dialog_bt_audio, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Negative button: PrescriptionVideoAudioShowActivity.
                intent.setClass(PrescriptionSchemeActivity.this, PrescriptionVideoAudioShowActivity.class);
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });
        builder.build().show();
    }

    @Override
    protected void initPresenter() {
        // presenter loads scheme lists, practiceModel loads plans and local media and marks
        // uploads, downloader runs the media download queue.
        presenter = getService(CourseContract.class);
        practiceModel = (PracticeLogContract) super.getService(PracticeLogContract.class);
        downloader = (PracticeContract) super.getService(PracticeContract.class);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Runs for every message, including ones the storage check below then ignores.
        dismissProgress();
        // only handle messages while this screen is the active prescription handler
        if (StorageManager.getInstance().getStorage().getInt("prescription_current_handle") != 2) {
            return;
        }
        switch (msg.what) {
            // Each case maps one reply code to a toast, a state reset or the next step in the
            // practice flow.
            case 50001018:
            case 50001032:
                showResToast(R.string.practice_plan_fail, 0, null);
                break;
            case 50001019:
                if (msg.obj == null) {
                    showResToast(R.string.practice_get_download_fail, 0, null);
                    return;
                }
                // Cached before the download starts so a later practice click can restart from it
                // without a new request.
                courseDownloadInfo = (NewCourseDownloadInfo) msg.obj;
                startDownload((NewCourseDownloadInfo) msg.obj);
                break;
            case 50001020:
                showResToast(R.string.practice_get_download_fail, 0, null);
                break;
            case 50001022:
            case 50001067:
                showTextToast(getReplacedString(R.string.getting_exercise_fail, true), 0, null);
                loadingExercise = false;
                break;
            case 50001037:
                if (msg.obj != null) {
                    // The payload is a Long count compared against downloadTotalSize; e.g.
                    // 2,621,440 of 10,485,760 gives 25.0, so the bar shows 25 and the text ends
                    // "25.0%".
                    float progress = ((Long) msg.obj) * 100.0f / downloadTotalSize;
                    downloadProgressBar.setProgress((int) progress);
                    downloadText.setText("已经下载" + progressFormat.format(progress) + "%");
                }
                break;
            case 50001038:
                downloadProgressBar.setProgress((int) downloadTotalSize);
                downloadProgressBar.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
                // After the download completes, the plan is requested, which sets loadingExercise
                // again.
                downloading = false;
                requestPrescriptionPlan();
                break;
            case 50001039:
                showResToast(R.string.download_fail, 0, null);
                downloadLayout.setVisibility(View.GONE);
                downloadProgressBar.setVisibility(View.GONE);
                downloading = false;
                // Failure clears both flags, so the practice button works again.
                loadingExercise = false;
                break;
            case 50001044:
            case 50001047:
                showTextToast(getReplacedString(R.string.getting_exercise_network_fail, true), 0, null);
                loadingExercise = false;
                break;
            case 50001054:
            case 50001055:
                showResToast(R.string.network_error_tip, 0, null);
                break;
            case 50001066:
                if (msg.obj != null) {
                    coursesResult = (PrescriptionCoursesResult) msg.obj;
                    // Caching practiceResult switches later practice clicks to the local-media
                    // path in checkPlayable.
                    practiceResult = coursesResult.getExercisePrescription();
                    startPlayback(coursesResult);
                    // loadingExercise is cleared after startPlayback, whether it showed the dialog
                    // or rejected the result.
                    loadingExercise = false;
                    break;
                }
                // Reached only when the payload is null.
                showTextToast(getReplacedString(R.string.getting_exercise_msg, true), 0, null);
                loadingExercise = false;
                break;
            case 50001069: {
                if (msg.obj == null) {
                    return;
                }
                PrescriptionRecordRegBody body = (PrescriptionRecordRegBody) msg.obj;
                // Marks the upload done by course id and schedule id; returning skips nothing,
                // since no code follows the switch.
                practiceModel.markEvaluationUploaded(body.getUcourseid(), body.getScheduleid());
                return;
            }
            case 50001070:
            case 50001071: {
                if (msg.obj == null) {
                    return;
                }
                PrescriptionRecordRegBody recordBody = (PrescriptionRecordRegBody) msg.obj;
                if (recordBody == null) {
                    return;
                }
                break;
            }
            case 50001084:
            case 50001086:
            case 50001088:
                // Plays with local media merged into the cached plan reply.
                startPlaybackWithLocalMedia();
                break;
            case 50001085:
            case 50001087:
            case 50001089:
                showTextToast("课程媒体库不正确，无法进入播放", 1, null);
                break;
            case 50001090:
            case 50001092: {
                Object obj = msg.obj;
                break;
            }
            case 50001091:
            case 130001010:
                break;
            case 130001009:
                if (msg.obj != null) {
                    // Every scheme goes into the single "class" group, so schemeInfoMap holds at
                    // most one key and showSchemePages builds one page.
                    List<PrescriptionSchemeInfo> schemeInfos = (List<PrescriptionSchemeInfo>) msg.obj;
                    if (schemeInfos != null && schemeInfos.size() > 0) {
                        // The full list is also kept in shared storage under "store_scheme_info".
                        StorageManager.getInstance().getStorage().put("store_scheme_info", schemeInfos);
                        schemeInfoMap.clear();
                        for (int i = 0; i < schemeInfos.size(); i++) {
                            PrescriptionSchemeInfo schemeInfo = schemeInfos.get(i);
                            List<PrescriptionSchemeInfo> list = schemeInfoMap.get("class");
                            if (list == null) {
                                list = new ArrayList<>();
                                list.add(schemeInfo);
                                schemeInfoMap.put("class", list);
                            } else {
                                list.add(schemeInfo);
                            }
                        }
                    }
                    // The tab adapter must receive the groups before showSchemePages, which
                    // reads its sorted schemes to choose schemeId and fill the first page.
                    tabAdapter.setSchemeGroups(schemeInfoMap);
                    showSchemePages();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected int getLayoutId() {
        // Layout must contain every view id looked up in initViews.
        return R.layout.activity_prescription_detail;
    }

    @Override
    protected void initViews() {
        // -1 when the extra is absent; -1000 together with a prescription extra is handled below.
        scheduleId = getIntent().getIntExtra("intent_uprescriptionscheduleid", -1);
        lianXiMode = getIntent().getBooleanExtra("isLianXi", false);
        intervalDays = getIntent().getIntExtra("intervalTime", 0);
        scheduleKey = StorageManager.getInstance().getStorage().getString("intent_uprescriptionschedulestr");
        prescriptionInfo = getIntent().getParcelableExtra("intent_prescriptioninfo");
        // For -1000 the real schedule id comes from the prescription, and practice is allowed
        // regardless of the intent's flag.
        if (prescriptionInfo != null && scheduleId == -1000) {
            lianXiMode = true;
            scheduleId = prescriptionInfo.getUprescriptionscheduleid();
        }
        // An absent prescription or blank title stores an empty name.
        StorageManager.getInstance().getStorage().put("intent_uprescriptionschedule_name",
                prescriptionInfo == null || StringUtils.isEmpty(prescriptionInfo.getTitle()) ? "" : prescriptionInfo.getTitle());
        showNextButton = getIntent().getBooleanExtra("intent_prescription_next_button", false);
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.backImage.setImageResource(R.mipmap.back);
        goPracticeLayout = (LinearLayout) findViewById(R.id.go_practice_ll);
        PrescriptionScheduleInfo scheduleInfo = (PrescriptionScheduleInfo) StorageManager.getInstance().getStorage().get(
                "intent_prescription_open");
        // The practice button is hidden only when a stored schedule exists and is not open; with
        // nothing stored it stays visible.
        if (scheduleInfo != null && !scheduleInfo.isOpen()) {
            goPracticeLayout.setVisibility(View.GONE);
        } else {
            goPracticeLayout.setVisibility(View.VISIBLE);
        }
        downloadText = (TextView) findViewById(R.id.tv_download);
        schemeHeadView = (RecyclerView) findViewById(R.id.rv_scheme_head);
        // Tabs are laid out in a horizontal list above the pager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        schemeHeadView.setLayoutManager(layoutManager);
        schemeHeadView.setHasFixedSize(true);
        viewPager = (CustomViewPage) findViewById(R.id.prescription_scheme_viewpager);
        // Pages are changed through setCurrentTab from tab clicks.
        viewPager.setScanScroll(false);

        downloadLayout = (LinearLayout) findViewById(R.id.download_ll);
        downloadProgressBar = (HorizontalProgressBarWithNumber) downloadLayout.findViewById(R.id.practice_download_progressbar);

    }

    @Override
    protected void initData() {
        // Dereferences prescriptionInfo and headerView, so it relies on initViews having run and
        // on the prescription extra being present.
        headerView.titleView.setText(prescriptionInfo.getTitle());
        // The scheme list comes back as a 130001009 message.
        presenter.loadPrescriptionSchemes(scheduleId);
    }

    private DebouncedClickListener clickListener;

    @Override
    protected void initListeners() {
        // One debounced listener serves the back button, the practice button and each tab item;
        // tabs are told apart by their tag.
        clickListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                switch (v.getId()) {
                    case R.id.backLayout:
                        // Pausing before finish stops a running download when leaving by the
                        // header button.
                        downloader.pauseDownload();
                        finish();
                        break;
                    case R.id.go_practice_ll:
                        // Checks run in order: practice allowed, no download running, no load in
                        // progress; each failure only shows a toast.
                        if (!lianXiMode) {
                            showTextToast("两次练习相隔时间小于" + intervalDays + "天,请注意休息", 0, null);
                            return;
                        }
                        if (downloading) {
                            showResToast(R.string.downloading_msg, 0, null);
                            return;
                        }
                        if (loadingExercise) {
                            showTextToast(getReplacedString(R.string.getting_exercise_msg, true), 0, null);
                            return;
                        }
                        loadingExercise = true;
                        showProgressDialog(50001075);
                        if (prescriptionInfo != null) {
                            planDetail = new NewPracticePlanDetail();
                            // The plan's actions come from the prescription; checkPlayable rejects
                            // the click if this yields none.
                            planDetail.setActions(prescriptionInfo.convertActionInfos());
                            checkPlayable();
                        } else {
                            return;
                        }

                        break;
                    case R.id.title_item_layout:
                        // Each tab item carries its PrescriptionSchemeTabInfo as the view tag.
                        PrescriptionSchemeTabInfo info = (PrescriptionSchemeTabInfo) v.getTag();
                        if (info == null) {
                            return;
                        }
                        // Clicking the selected tab does nothing.
                        if (tabAdapter.getSelectedPosition() == info.getPostion()) {
                            return;
                        }
                        tabAdapter.setSelectedPosition(info.getPostion());
                        tabAdapter.notifyDataSetChanged();
                        currentTab = info.getPostion();
                        setCurrentTab(currentTab);
                        // The chosen tab's schemes are given to the page at the new index.
                        schemeFragments.get(currentTab).setSchemes(info.getPrescriptionSchemeInfos());
                        break;
                }
            }
        };
        // The adapter exists only after this runs, and the 130001009 handler calls into it.
        tabAdapter = new PrescriptionSchemeAdapter2(this, clickListener);
        schemeHeadView.setAdapter(tabAdapter);
        headerView.backLayout.setOnClickListener(clickListener);
        goPracticeLayout.setOnClickListener(clickListener);
    }

    private BasicFragment.ResultListener fragmentListener = new BasicFragment.ResultListener() {
        @Override
        public void onResult(int code, Object object) {

        }
    };

    private void setCurrentTab(int currentTab) {
        viewPager.setCurrentItem(currentTab, true);
    }

    /**
     * Serves the fragments built by showSchemePages; schemeFragments must be assigned before this
     * adapter is set on the pager.
     */
    class SchemeFragmentAdapter extends FragmentPagerAdapter {
        public SchemeFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public int getCount() {
            // Page count equals the number of scheme groups.
            return schemeFragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return schemeFragments.get(i);
        }
    }

    /**
     * Rebuilds one page per scheme group, selects the current tab and fills it.
     */
    private void showSchemePages() {
        int tabCount = schemeInfoMap.size();
        // More than ten groups leaves the old pages in place and returns.
        if (tabCount > 10) return;
        schemeFragments = new ArrayList<>();
        for (int i = 0; i < tabCount; i++) {
            // Each page gets scheduleKey and the shared result listener.
            PrescriptionSchemeFragment fragment = new PrescriptionSchemeFragment(scheduleKey);
            fragment.setListener(fragmentListener);
            schemeFragments.add(fragment);
        }
        viewPager.setAdapter(new SchemeFragmentAdapter(getSupportFragmentManager()));
        if (currentTab < 0) {
            currentTab = 0;
        }
        setCurrentTab(currentTab);
        List<PrescriptionSchemeInfo> list = tabAdapter.getSortedSchemes();
        if (list != null && list.size() != 0) {
            // The first sorted scheme becomes the scheme sent in the next plan request, whichever
            // tab is shown. Index 0 holds the header the sort inserts, so it is read at index 1; a
            // list of one entry is read at index 0.
            schemeId = list.get(list.size() > 1 ? 1 : 0).getSchemeid();
            schemeFragments.get(currentTab).setSchemes(list);
        }
    }

    /**
     * Both storage permissions must be granted before a download starts.
     */
    final String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Starts the given download and either asks for confirmation or, when nothing needs fetching,
     * moves on to the plan request.
     */
    private void startDownload(NewCourseDownloadInfo caches) {
        // Without the permissions, the progress is dismissed and the practice flow is freed.
        if (!super.checkPermissions(storagePermissions, false)) {
            dismissProgress();
            loadingExercise = false;
            return;
        }
        showProgressMessage(50001076);
        downloader.startDownload(caches);
        // The size is read after startDownload, so it reflects the queued download.
        downloadTotalSize = downloader.getDownloadSize();
        if (downloadTotalSize > 0) {
            dismissProgress();
            // Requires the download size plus a 50 MiB margin free; e.g. 30 MiB to fetch needs at
            // least 80 MiB (83,886,080 bytes) available.
            if (CommonUtils.getAvailableStorage() >= downloader.getDownloadSize() + 50 * 1024 * 1024)
                showDownloadConfirm(downloadTotalSize);
            else {
                super.showResToast(R.string.download_no_space, 0, null);
                loadingExercise = false;
            }
        } else {
            // A size of zero or less means no media is needed, so the plan is requested at once.
            requestPrescriptionPlan();
        }
    }

    /**
     * Checks the plan reply, publishes its parts to shared storage and offers the play-mode
     * dialog.
     */
    private void startPlayback(PrescriptionCoursesResult coursesResult) {
        if (prescriptionInfo == null) {
            return;
        }
        NewPracticeResult exercisePrescription = coursesResult.getExercisePrescription();
        // A plan with no schedule modules or no voice libraries is rejected with a toast and a log
        // line.
        if (exercisePrescription == null || exercisePrescription.getScheduleModules() == null || exercisePrescription.getScheduleModules().size() == 0
                || exercisePrescription.getVoiceLibrarys() == null || exercisePrescription.getVoiceLibrarys().size() == 0) {
            showResToast(R.string.exercise_exception, 1, null);
            AppLog.warn(logTag, "服务器未匹配到动作视频");
            return;
        }
        planDetail.setCourseContentCoverImage(prescriptionInfo.getCoverimage());
        planDetail.setTitle(prescriptionInfo == null || StringUtils.isEmpty(prescriptionInfo.getTitle())
                ? "" : prescriptionInfo.getTitle());

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_practice_plan_detail", planDetail);
        // Each storage key is set to null before the new value, so no value from an earlier
        // session remains under it.
        StorageManager.getInstance().getStorage().put("intent_practice_result", null);
        StorageManager.getInstance().getStorage().put("intent_practice_result", exercisePrescription);
        StorageManager.getInstance().getStorage().put("intent_prescription_warmup", null);
        StorageManager.getInstance().getStorage().put("intent_prescription_warmup", coursesResult.getScheduleInfoWarmupinfos());
        StorageManager.getInstance().getStorage().put("intent_prescription_relax", null);
        StorageManager.getInstance().getStorage().put("intent_prescription_relax", coursesResult.getScheduleInfoRelaxinfos());
        StorageManager.getInstance().getStorage().put("intent_prescription_heartrate_rules", null);
        StorageManager.getInstance().getStorage().put("intent_prescription_heartrate_rules", coursesResult.getPrescriptionMovementInfos());

        // Only the plan detail and prescription id travel in the intent; the larger results go
        // through storage.
        intent.putExtra("intent_uprescriptionid", prescriptionInfo.getUprescriptionid());
        intent.putExtras(bundle);
        showPlayModeDialog(intent);
    }

    private void startPlaybackWithLocalMedia() {
        //检测本地是否存在课程视频内容
        List<ActionInfo> actionInfos;
        List<VoiceLibrary> voiceLibraryInfos;

        // Local action and voice data are looked up by the schedule id of the cached plan reply.
        ActionAndVoiceDownload actionShowInfos = practiceModel.getActionDownload(coursesResult.getExercisePrescription().getScheduleid());
        actionInfos = actionShowInfos.getActionInfos();
        voiceLibraryInfos = actionShowInfos.getVoiceLibraryInfos();
        // With no local actions and no local voices, the server data is played unchanged.
        if ((actionInfos == null || actionInfos.size() == 0) && (voiceLibraryInfos == null || voiceLibraryInfos.size() == 0)) {
            showTextToast("本地课程媒体库数据不完整，使用旧数据播放", 1, null);
        } else {
            List<DemoActionInfo> actionInfosList = new ArrayList<>();//主要课程包
            List levelInfos = new ArrayList<>();//主要课程包
            if (actionInfos != null && actionInfos.size() > 0) {
                for (ActionInfo info : actionInfos) {
                    if (info == null) continue;
                    // Copies id, title, cover, intro and demo video path into a new
                    // DemoActionInfo; the action's level infos are added to one flat list.
                    DemoActionInfo infos = new DemoActionInfo();
                    infos.setActionid(info.getActionid());
                    infos.setTitle(info.getTitle());
                    infos.setCoverImage(info.getCoverImage());
                    infos.setIntro(info.getIntro());
                    infos.setDemoVideoPath(info.getDemoVideoPath());
                    actionInfosList.add(infos);
                    levelInfos.addAll(info.getActionLevelInfos());
                }
            }
            NewPracticeResult exercisePrescription = coursesResult.getExercisePrescription();
            if (exercisePrescription != null) {
                // The plan's actions, levels and voice libraries are replaced by the local ones;
                // when the local voice list is null, the voice libraries end empty and
                // startPlayback then rejects the plan.
                exercisePrescription.getActionInfos().clear();
                exercisePrescription.getActionLevels().clear();
                exercisePrescription.getVoiceLibrarys().clear();
                exercisePrescription.getActionInfos().addAll(actionInfosList);
                exercisePrescription.getActionLevels().addAll(levelInfos);
                if (voiceLibraryInfos != null)
                    exercisePrescription.getVoiceLibrarys().addAll(voiceLibraryInfos);
            }
            List<NewPracticeResult> scheduleInfoRelaxinfos = coursesResult.getScheduleInfoRelaxinfos(); //放松动作视频
            List<NewPracticeResult> scheduleInfoWarmupinfos = coursesResult.getScheduleInfoWarmupinfos();//热身动作视频
            if (scheduleInfoRelaxinfos != null && scheduleInfoRelaxinfos.size() > 0) {
                // Warm-up and relax results keep their voice data but lose their actions and
                // levels.
                for (NewPracticeResult result : scheduleInfoRelaxinfos) {
                    result.getActionInfos().clear();//清除
                    result.getActionLevels().clear();
                }
            }

            if (scheduleInfoWarmupinfos != null && scheduleInfoWarmupinfos.size() > 0) {
                for (NewPracticeResult result : scheduleInfoWarmupinfos) {
                    result.getActionInfos().clear();//清除
                    result.getActionLevels().clear();
                }
            }
        }
        startPlayback(coursesResult);
    }

    /**
     * Requires at least one action in the plan, then downloads when no plan is cached, or loads
     * local media when one is.
     */
    private void checkPlayable() {
        if (planDetail.getActions() == null || planDetail.getActions().size() == 0) {
            showResToast(R.string.practice_detail_exception, 0, null);
            dismissProgress();
            loadingExercise = false;
            return;
        }
        if (practiceResult == null) {
            downloadPrescription();
        } else {
            // Cleared here because the local-media path ends in playback without another plan
            // request.
            loadingExercise = false;
            requestPractice();
        }
    }

    private void requestPractice() {
        dismissProgress();
        // The reply is one of the 50001084-50001089 codes handled above.
        practiceModel.loadActionAndVoice(practiceResult.getScheduleid());

    }

    /**
     * Restarts from a cached download description if one exists; otherwise asks the server for
     * one, whose reply is a 50001019 message.
     */
    private void downloadPrescription() {
        dismissProgress();
        if (courseDownloadInfo != null) {
            NewCourseDownloadInfo info = courseDownloadInfo;
            startDownload(info);
            return;
        }
        DownloadReqBody body = new DownloadReqBody();
        // A zero prescription id falls back to the schedule id, and then the schedule id is also
        // sent; e.g. ids 0 and 57 send 57 for both fields, while id 12 sends only 12.
        body.setUprescriptionid(prescriptionInfo.getUprescriptionid() == 0 ? prescriptionInfo.getUprescriptionscheduleid() :
                prescriptionInfo.getUprescriptionid());
        if (prescriptionInfo.getUprescriptionid() == 0) {
            body.setUprescriptionscheduleid(prescriptionInfo.getUprescriptionscheduleid());
        }
        downloader.sendSdkDownloadRequest(body, true);
    }

    /**
     * Requests the practice plan for this schedule and chosen scheme; the reply is a 50001066
     * message.
     */
    private void requestPrescriptionPlan() {
        loadingExercise = true;
        showProgressMessage(50001077);
        PracticeReqBody body = new PracticeReqBody();
        body.setUprescriptionscheduleid(scheduleId);
        body.setSchemeid(schemeId);
        practiceModel.loadPrescriptionPractice(body);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pauses a running download when leaving by the system back key.
        downloader.pauseDownload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as the active handler, which the check at the top of handleMessage
        // requires.
        StorageManager.getInstance().getStorage().put("prescription_current_handle", 2);
    }
}
