/*
 * Shows a prescription plan's schemes as tab headers and pager pages, and runs the flow from a
 * practice request to launching the player. The scheme list comes either from shared storage,
 * through a delayed message, or from planPresenter. Both paths reach the same handleMessage case,
 * which groups the list, feeds schemeTabAdapter and rebuilds the pages. Starting practice chains
 * several steps: download info, a storage permission and space check, a confirm dialog, a queued
 * download with progress, loading the practice data, rebuilding it from local downloads, and
 * launching TvPrescriptionPlanBindVideoAudioShowActivity. The flags isDownloading and
 * isLoadingExercise block re-entry and are cleared as that chain fails or ends.
 */
package com.obnoro.kangxi.business.tv.ui.plan;

import android.Manifest;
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
import android.widget.Toast;

import com.squareup.otto.Subscribe;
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
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;
import com.obnoro.kangxi.business.model.event.MessageEvent;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeInfo;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeTabInfo;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanInfo;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragment;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragmentActivity;
import com.obnoro.kangxi.business.tv.ui.plan.fragment.TvPrescriptionPlanSchemeFragment;
import com.obnoro.kangxi.business.ui.adapter.prescription.PrescriptionSchemeAdapter2;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.basic.view.HorizontalProgressBarWithNumber;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * tv处方方案管理界面
 */
public class TvPrescriptionPlanSchemeActivity extends TvBasicFragmentActivity {

    /**
     * Tag passed to AppLog.warn when the course data lacks schedule modules or voice libraries.
     */
    protected String logTag = TvPrescriptionPlanSchemeActivity.class.getSimpleName();
    /**
     * 控件-下载
     */
    private LinearLayout downloadLayout;
    /**
     * 控件-下载进度
     */
    private HorizontalProgressBarWithNumber downloadProgressBar;

    /**
     * 控件-下载文本
     */
    private TextView downloadText;

    /**
     * 控件-去练习
     */
    private LinearLayout goPracticeLayout;

    /**
     * initData calls setScanScroll(false) on it; page changes go through setCurrentTab when a tab
     * header is clicked.
     */
    private CustomViewPage viewPager;

    /**
     * 计划id
     */
    private int planId;

    /**
     * Sentinel -1000. initData replaces the intent value from storage unless the intent itself
     * held -1000. Only in that case does initListeners read the scheme list stored under
     * intent_plan_prescriptioninfo instead of asking planPresenter.
     */
    private int prescriptionId = -1000;

    /**
     * 计划状态
     */
    private int planState;

    /**
     * 文件下载的总大小
     */
    private long downloadTotalSize;

    /**
     * 是否已开始下载
     */
    private boolean isDownloading;
    /**
     * 是否已发出获取处方课程请求
     */
    private boolean isLoadingExercise;

    /**
     * Loads the plan's scheme list (loadPlanSchemes); the result comes back through handleMessage.
     */
    private CourseContract planPresenter;
    /**
     * Drives the download side: fetches download info, starts, queues and pauses downloads, and
     * reports the total size in bytes.
     */
    private PracticeContract downloadPresenter;
    /**
     * Loads the practice data (loadPlanPractice) and locally downloaded actions and voices, and
     * marks evaluation records as uploaded.
     */
    private PracticeLogContract practicePresenter;
    /**
     * Horizontal header row of scheme tabs; its adapter is schemeTabAdapter, set in initViews.
     */
    private RecyclerView schemeHeadList;
    /**
     * 处方课程
     */
    private PrescriptionCoursesResult coursesResult;
    /**
     * 处方课程数据
     */
    private NewPracticeResult exercisePrescription;
    /**
     * 下载信息
     */
    private NewCourseDownloadInfo downloadInfo;
    /**
     * 计划详情
     */
    private NewPracticePlanDetail planDetail;
    /**
     * 点击事件
     */
    private DebouncedClickListener clickListener;
    /**
     * 计划信息
     */
    private PrescriptionPlanInfo planInfo;

    /**
     * One-decimal format for the progress text, for example 25 becomes "25.0" and 37.5 stays
     * "37.5".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");

    /**
     * Receives schemeInfoMap and supplies the sorted and categorized schemes read in
     * buildSchemePages, plus the selected tab position checked on header clicks.
     */
    private PrescriptionSchemeAdapter2 schemeTabAdapter;

    /**
     * handleMessage files every scheme under the single key "class", so the map holds at most one
     * group, and buildSchemePages makes one fragment per group.
     */
    private HashMap<String, List<PrescriptionSchemeInfo>> schemeInfoMap = new HashMap<>();
    /**
     * One fragment per scheme group. Built in buildSchemePages and read by the pager
     * adapter.
     */
    List<TvPrescriptionPlanSchemeFragment> fragments;

    //当前选择的Tab
    int selectedTabIndex = 0;
    boolean pendingFlag = false;
    int pendingIndex = 0;

    /**
     * 当前阶段
     */
    private int scheduleId, schemeId;
    /**
     * 阶段名称
     */
    private String scheduleName = "";
    private boolean hasNextButton = false;

    private BasicFragment.ResultListener resultListener = new BasicFragment.ResultListener() {
        @Override
        public void onResult(int type, Object object) {

        }
    };

    // 存储读写权限
    final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Loads a string resource and replaces each '#' with practice_name or healthcare_name,
     * depending on isPractice. Every caller in this class passes true. A missing string yields "".
     */
    private String getFormattedString(int id, boolean isPractice)
    {
        String str = getResources().getString(id);
        if (str == null)
        {
            return "";
        }

        // Example: a text "A#B" becomes "A", then the practice_name text, then "B". '#' has no
        // special meaning as a regex, so replaceAll swaps it literally.
        str = new String(str.replaceAll("#", isPractice ? getResources().getString(R.string.practice_name) : getResources().getString(R.string.healthcare_name)));
        return str;
    }

    /**
     * 显示强制下载弹窗
     *
     * @param sizeInfo 下载容量信息
     */
    private void showDownloadConfirm(final long sizeInfo)
    {
        // With no network the dialog is never shown, and isLoadingExercise is cleared so the
        // practice button works again.
        if (!CommonUtils.isNetworkAvailable(getApplicationContext()))
        {
            // 无网络提示
            showToast(R.string.network_unavailable, Toast.LENGTH_SHORT, null);
            isLoadingExercise = false;
            return;
        }
        // Converts bytes to MB, falling back to KB below 0.1 MB. 52,428,800 bytes gives 50 MB,
        // shown as "50MB". 51,200 bytes gives 0.049 MB, which is under 0.1, so it is shown as
        // "50KB". 1,300,000 bytes gives 1.2398 MB, shown as "1.2MB".
        DecimalFormat decimalFormat = new DecimalFormat("0.#");
        double fileSize = sizeInfo * 1.0 / 1024;
        String tail = "MB";
        fileSize = fileSize / 1024.0;
        if (fileSize < 0.1)
        {
            tail = "KB";
            fileSize = sizeInfo * 1.0 / 1024;
        }
        String sizeStr = decimalFormat.format(fileSize) + tail;
        String msg = null;
        // Wi-Fi and mobile data get different message texts; the mobile text wraps the size
        // between two resources.
        if (CommonUtils.isWifiConnected(getApplicationContext()))
        {
            msg = getResources().getString(R.string.download_dialog_message_wifi) + sizeStr;
        }
        else
        {
            msg = getFormattedString(R.string.download_dialog_message_mobile, true) + sizeStr + getResources().getString(R.string.download_dialog_message_mobile_end);
        }
        CustomDialog.Builder dialog = new CustomDialog.Builder(this);
        dialog.setCancelable(true);
        dialog.setTitle(R.string.download_hint);
        dialog.setMessage(msg);
        dialog.setPositiveButton(R.string.download_dialog_confirm, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // A second tap on confirm must not queue the download twice.
                if (isDownloading)
                {
                    return;
                }
                isDownloading = true;

                // The bar starts at 0 and becomes visible before the queue starts. Progress and
                // completion then arrive as handleMessage cases that read downloadTotalSize.
                downloadProgressBar.setProgress(0);
                downloadProgressBar.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.VISIBLE);

                downloadPresenter.startQueuedDownload();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.download_dialog_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Posts the string "cancel" on the shared bus for String subscribers. It then
                // clears isLoadingExercise and pauses the download prepared in startDownload, so
                // the flow can be started again.
                BusHolder.getBus().post("cancel");

                isLoadingExercise = false;
                downloadPresenter.pauseDownload();
                dialog.dismiss();
            }
        });
        Dialog customDialog = dialog.build();
        // Overrides the builder's cancelable setting, so the dialog can only be closed through one
        // of its two buttons.
        customDialog.setCancelable(false);
        customDialog.show();
    }

    /**
     * 开始下载(需要存储权限)
     */
    private void startDownload(NewCourseDownloadInfo downloadInfo)
    {

        // Without storage permission the flow stops here: the progress dialog closes and the
        // loading flag is cleared.
        if (!checkPermissions(storagePermissions, false))
        {
            dismissProgressDialog();
            isLoadingExercise = false;
            return;
        }

        // Changes the text of the progress dialog that startPractice opened.
        updateProgressMessage(50001076);
        // The size is read right after startDownload registers the info. A positive size means
        // files must be fetched first; zero or less goes straight to requestVoiceLibrary.
        downloadPresenter.startDownload(downloadInfo);
        downloadTotalSize = downloadPresenter.getDownloadSize();

        if (downloadTotalSize > 0)
        {
            dismissProgressDialog();
            // The free space must cover the download plus 52,428,800 bytes (50 × 1024 × 1024). A
            // 100 MB download needs at least 150 MB free; otherwise a toast is shown and the flag
            // is cleared.
            long available = CommonUtils.getAvailableStorage();
            // 需额外预留50M空间
            if (available >= downloadPresenter.getDownloadSize() + 52428800L)
            {
                showDownloadConfirm(downloadTotalSize);
            }
            else
            {
                showToast(R.string.download_no_space, Toast.LENGTH_SHORT, null);
                isLoadingExercise = false;
            }
            // Returns so that requestVoiceLibrary runs only after the download finishes, from the
            // completion case in handleMessage.
            return;
        }
        requestVoiceLibrary();
    }

    /**
     * Needs planDetail, which startPractice creates, and coursesResult. The small plan detail
     * travels in the intent as a Parcelable, while the large result lists are put in shared
     * storage under fixed keys. The method checks that the main result has schedule modules and
     * voice libraries before launching.
     */
    private void startPracticeActivity(PrescriptionCoursesResult coursesResult)
    {
        // Returns without a toast; the caller in handleMessage still clears isLoadingExercise
        // afterwards.
        if (planInfo == null)
        {
            return;
        }
        NewPracticeResult flowResult = coursesResult.getExercisePrescription();
        if (flowResult == null || flowResult.getScheduleModules() == null || (flowResult.getScheduleModules() == null || flowResult.getScheduleModules().size() == 0) || flowResult.getVoiceLibrarys() == null || flowResult.getVoiceLibrarys().size() == 0)
        {
            showToast(R.string.exercise_exception, Toast.LENGTH_LONG, null);
            AppLog.warn(logTag, "服务器未匹配到动作视频");
            return;
        }
        else
        {
            // The cover image is chosen from the plan's movement type with the "p" variant.
            planDetail.setCourseContentCoverImage(CommonUtils.getPrescriptionBackground(planInfo.getMovementType(), "p"));
            // Same title rule as initData: the plan title, or scheduleName when the title is
            // empty.
            planDetail.setTitle(planInfo != null && !StringUtils.isEmpty(planInfo.getTitle()) ? planInfo.getTitle() : scheduleName);
            // 准备并跳转
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("intent_practice_plan_detail", planDetail);
            StorageManager.getInstance().getStorage().put("intent_practice_result", null);
            // 服务器返回的数据
            StorageManager.getInstance().getStorage().put("intent_practice_result", flowResult);
            // 热身数据
            StorageManager.getInstance().getStorage().put("intent_prescription_warmup", null);
            StorageManager.getInstance().getStorage().put("intent_prescription_warmup", coursesResult.getScheduleInfoWarmupinfos());

            // 放松数据
            StorageManager.getInstance().getStorage().put("intent_prescription_relax", null);
            StorageManager.getInstance().getStorage().put("intent_prescription_relax", coursesResult.getScheduleInfoRelaxinfos());
            StorageManager.getInstance().getStorage().put("intent_prescription_heartrate_rules", null);
            StorageManager.getInstance().getStorage().put("intent_prescription_heartrate_rules", coursesResult.getPrescriptionMovementInfos());
            StorageManager.getInstance().getStorage().put("sports_classification_infos", null);
            StorageManager.getInstance().getStorage().put("sports_classification_infos", coursesResult.getSportsClassificationInfos());

            // Only the plan id goes in as a plain extra; the other data goes through the bundle
            // and storage.
            intent.putExtra("intent_uprescriptionid", planInfo.getId());
            intent.putExtras(bundle);
            intent.putExtras(bundle);
            intent.setClass(TvPrescriptionPlanSchemeActivity.this, TvPrescriptionPlanBindVideoAudioShowActivity.class);
            startActivity(intent);
            // finish() removes this screen from the back stack, so leaving the player does not
            // return here.
            finish();
        }
    }

    /**
     * Serves the fragments list directly; getCount reads its size, so buildSchemePages fills the
     * list before attaching the adapter.
     */
    class SchemePagerAdapter extends FragmentPagerAdapter
    {

        public SchemePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }


        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public void finishUpdate(ViewGroup container)
        {
            super.finishUpdate(container);
        }
    }

    //点击tab的时候，需要切换到对应的页面
    private void setCurrentTab(int position)
    {
        viewPager.setCurrentItem(position, true);
        selectedTabIndex = viewPager.getCurrentItem();
    }

    /**
     * Runs each time the scheme list arrives, and only when there are at most 10 groups. It
     * replaces the fragments and the adapter, restores the selected tab, takes schemeId and
     * scheduleId from the sorted list, and fills only the selected fragment. schemeId is later
     * sent by requestVoiceLibrary.
     */
    private void buildSchemePages()
    {
        if (schemeInfoMap.size() <= 10)
        {
            fragments = new ArrayList<>();
            for (int i = 0; i < schemeInfoMap.size(); i++)
            {
                TvPrescriptionPlanSchemeFragment fragment = new TvPrescriptionPlanSchemeFragment(scheduleName, planState);
                fragment.setListener((TvBasicFragment.ResultListener) null);
                fragments.add(fragment);
            }
            viewPager.setAdapter(new SchemePagerAdapter(this.getSupportFragmentManager()));

            // A negative index falls back to the first tab.
            selectedTabIndex = selectedTabIndex >= 0 ? selectedTabIndex : 0;
            setCurrentTab(selectedTabIndex);
            List<PrescriptionSchemeInfo> ls = schemeTabAdapter.getSortedSchemes();
            if(ls != null && ls.size() != 0)
            {
                // Index 0 holds the warm-up header the sort inserts, so the first scheme is read at
                // index 1; a list of one entry is read at index 0.
                schemeId = ls.get(ls.size() > 1 ? 1 : 0).getSchemeid();
                // Overwrites the scheduleId read from storage in initData.
                scheduleId = ls.get(ls.size() > 1 ? 1 : 0).getUprescriptionscheduleid();
                // Only the selected fragment gets data here; other fragments receive their lists
                // when their tab header is clicked.
                fragments.get(selectedTabIndex).setSchemeList(ls);
                fragments.get(selectedTabIndex).showActions(schemeTabAdapter.getCategorizedSchemes());
            }
        }
    }

    @Override
    protected void initPresenter()
    {
        // Presenters are looked up by contract type; their results come back as messages in
        // handleMessage.
        planPresenter = getService(CourseContract.class);
        practicePresenter = (PracticeLogContract) super.getService(PracticeLogContract.class);
        downloadPresenter = (PracticeContract) super.getService(PracticeContract.class);
    }

    /**
     * Single dispatcher for all presenter and download results. The progress dialog is closed for
     * every message before the switch. Cases that return early skip the break but do the same.
     */
    @Override
    protected void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        // 除了进度外，其他UI均在此统一管理
        dismissProgressDialog();

        switch (msg.what)
        {
            // Scheme list case: caches the list under store_scheme_info, regroups it, passes the
            // groups to the tab adapter and rebuilds the pages. A null list ends here with no
            // change.
            case 130001050:
            {
                if (msg.obj == null)
                {
                    return;
                }
                List<PrescriptionSchemeInfo> list = (List<PrescriptionSchemeInfo>) msg.obj;
                if (list != null && list.size() > 0)
                {
                    StorageManager.getInstance().getStorage().put("store_scheme_info", list);
                    // The clear happens only in the non-empty branch, so an empty list leaves the
                    // earlier groups in place when pages are rebuilt.
                    schemeInfoMap.clear();
                    for (int i = 0; i < list.size(); i++)
                    {
                        PrescriptionSchemeInfo schemeInfo = list.get(i);
                        // Every scheme lands in the "class" list; the first one creates it.
                        List<PrescriptionSchemeInfo> prescriptionSchemeInfos = schemeInfoMap.get("class");
                        if (prescriptionSchemeInfos == null)
                        {
                            List<PrescriptionSchemeInfo> classSchemeInfos = new ArrayList<>();
                            classSchemeInfos.add(schemeInfo);
                            schemeInfoMap.put("class", classSchemeInfos);
                        }
                        else
                        {
                            prescriptionSchemeInfos.add(schemeInfo);
                        }
                    }
                }
                // When the list is empty, nothing is put under "class", and the size is logged as 0.
                AppLog.error("XXXXXXXX", schemeInfoMap.size() + "====" + (schemeInfoMap.get("class") == null ? 0 : schemeInfoMap.get("class").size()));
                // The adapter must hold the groups before buildSchemePages, which reads its sorted
                // and categorized schemes.
                schemeTabAdapter.setSchemeGroups(schemeInfoMap);
                buildSchemePages();
            }
            break;

            // These failures clear isLoadingExercise so startPractice can be pressed again.
            case 50001022:
            case 50001100:
            {
                showToast(getFormattedString(R.string.getting_exercise_fail, true), Toast.LENGTH_SHORT, null);
                isLoadingExercise = false;
            }
            break;
            case 50001044:
            case 50001047:
            {
                showToast(getFormattedString(R.string.getting_exercise_network_fail, true), Toast.LENGTH_SHORT, null);
                isLoadingExercise = false;
            }
            break;
            // Keeps the course result in coursesResult, because prepareLocalData reads it later. A
            // null result only shows a toast.
            case 50001099:
            {
                if (msg.obj != null)
                {
                    coursesResult = (PrescriptionCoursesResult) msg.obj;
                    exercisePrescription = coursesResult.getExercisePrescription();
                    startPracticeActivity(coursesResult);
                    isLoadingExercise = false;
                    return;
                }
                showToast(getFormattedString(R.string.getting_exercise_msg, true), Toast.LENGTH_SHORT, null);
                isLoadingExercise = false;
            }
            break;
            // These cases and the next two only show a toast and leave both flags unchanged.
            case 50001018:
            case 50001032:
                showToast(R.string.practice_plan_fail, Toast.LENGTH_SHORT, null);
                break;
            case 50001054:
            case 50001055:
                showToast(R.string.network_error_tip, Toast.LENGTH_SHORT, null);
                break;
            // The download info is cached, so later requestDownloadInfo calls reuse it without
            // another request.
            case 50001096:
            {
                if (msg.obj == null)
                {
                    showToast(R.string.practice_get_download_fail, Toast.LENGTH_SHORT, null);
                    return;
                }
                downloadInfo = (NewCourseDownloadInfo) msg.obj;
                startDownload((NewCourseDownloadInfo) msg.obj);
            }
            break;
            case 50001097:
                showToast(R.string.practice_get_download_fail, Toast.LENGTH_SHORT, null);
                isLoadingExercise = false;
                break;
            // Converts bytes received into a percentage of downloadTotalSize. 30 MB of 120 MB
            // gives 25.0, so the bar is set to 25 and the text reads "已经下载25.0%".
            case 50001037:
            {
                if (msg.obj == null)
                {
                    return;
                }
                Long progress = (Long) msg.obj;
                float per = progress * 100.0F / downloadTotalSize;
                downloadProgressBar.setProgress((int) per);
                downloadText.setText("已经下载" + decimalFormat.format(per) + "%");
            }
            break;
            // Download finished: the guard is released and the chain continues with loading the
            // practice data.
            case 50001038:
                isDownloading = false;
                requestVoiceLibrary();
                break;
            // Download failed: both flags are cleared, so the whole flow can restart.
            case 50001039:
                showToast(R.string.download_fail, Toast.LENGTH_SHORT, null);
                isDownloading = false;
                isLoadingExercise = false;
                break;
            // Rebuilds the course result from local downloads; this relies on coursesResult from
            // the earlier course case.
            case 50001084:
            case 50001086:
            case 50001088:
            {
                prepareLocalData();
            }
            break;
            case 50001085:
            case 50001087:
            case 50001089:
                showToast("课程媒体库不正确，无法进入播放", Toast.LENGTH_LONG, null);
                break;
            // Received and deliberately ignored; only the shared dialog dismissal applies.
            case 50001070:
            case 50001071:
            case 50001090:
            case 50001091:
            case 50001092:
            case 130001051:
            {
            }
            break;
            case 50001069:
            {
                if (msg.obj == null)
                {
                    return;
                }
                PrescriptionRecordRegBody record = (PrescriptionRecordRegBody) msg.obj;
                // Marks the cached evaluation for the course and schedule named in the
                // returned record as uploaded.
                practicePresenter.markEvaluationUploaded(record.getUcourseid(), record.getScheduleid());
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_tv_prescription_plan_detail;
    }

    @Override
    protected void initData()
    {
        // The default 0 is overwritten from storage unless the intent held -1000 (see the field).
        prescriptionId = getIntent().getIntExtra("store_plan_uprecriptionid", 0);

        if (prescriptionId != -1000)
        {
            prescriptionId = StorageManager.getInstance().getStorage().getInt("store_plan_uprecriptionid");
        }
        scheduleId = StorageManager.getInstance().getStorage().getInt("store_plan_uprecriptionarrangeid");
        scheduleName = StorageManager.getInstance().getStorage().getString("intent_uprescriptionschedulestr");
        planInfo = (PrescriptionPlanInfo) StorageManager.getInstance().getStorage().get("store_plan_uprecription");

        // -1 when absent. planId is sent with the scheme, download and practice requests.
        planId = getIntent().getIntExtra("id", -1);
        planState = getIntent().getIntExtra("state", 0);
        // Stores the display name for the plan: its title, or scheduleName when the title is
        // empty.
        StorageManager.getInstance().getStorage().put("intent_uprescriptionschedule_name", planInfo != null && !StringUtils.isEmpty(planInfo.getTitle()) ? planInfo.getTitle() : scheduleName);

        hasNextButton = getIntent().getBooleanExtra("intent_prescription_next_button", false);

        goPracticeLayout = (LinearLayout) findViewById(R.id.go_practice_ll);
        // The practice button appears only for states 1 and 3, while the bus event in
        // doDownLoadResource accepts any state above 0.
        if (planState == 1 || planState == 3)
        {
            goPracticeLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            goPracticeLayout.setVisibility(View.GONE);
        }

        downloadText = (TextView) findViewById(R.id.tv_download);
        downloadLayout = (LinearLayout) findViewById(R.id.download_ll);
        // The progress bar is looked up inside the download layout, not the whole window.
        downloadProgressBar = (HorizontalProgressBarWithNumber) downloadLayout.findViewById(R.id.practice_download_progressbar);

        schemeHeadList = (RecyclerView) findViewById(R.id.rv_scheme_head);
        // Horizontal manager so the scheme tabs sit in one row.
        LinearLayoutManager headLayoutManager = new LinearLayoutManager(this);
        headLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        schemeHeadList.setLayoutManager(headLayoutManager);
        schemeHeadList.setHasFixedSize(true);

        TextView courseContentText = (TextView) findViewById(R.id.tv_course_content);
        TextView courseTitleText = (TextView) findViewById(R.id.tv_course_title);
        // Titles are shown with a leading "/"; an empty plan title clears the title text.
        if (planInfo != null && !StringUtils.isEmpty(planInfo.getTitle()))
        {
            if (courseTitleText != null)
            {
                courseTitleText.setText("/" + planInfo.getTitle());
            }
        }
        else
        {
            courseTitleText.setText("");
        }
        if (!StringUtils.isEmpty(scheduleName))
        {
            courseContentText.setText("/" + scheduleName);
        }


        viewPager = (CustomViewPage)findViewById(R.id.prescription_scheme_viewpager);
        viewPager.setScanScroll(false);
    }


    @Override
    protected void initListeners()
    {
        BusHolder.getBus().register(this);
        // The stored list is posted to the activity's own handler 1200 ms later under the same
        // code as the presenter result, so both sources share the handling in handleMessage.
        if(prescriptionId == -1000)
        {
            List<PrescriptionSchemeInfo> list = (List<PrescriptionSchemeInfo>) StorageManager.getInstance().getStorage().get("intent_plan_prescriptioninfo");
            Message msg = new Message();
            msg.what = 130001050;
            msg.obj = list;
            getHandler().sendMessageDelayed(msg, 1200L);
        }
        else
        {
            planPresenter.loadPlanSchemes(prescriptionId, planId);
        }

    }


    @Override
    protected void loadData()
    {

    }

    @Override
    protected void initViews()
    {
        // One debounced listener serves back, practice and tab header clicks.
        clickListener = new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(View v)
            {
                switch (v.getId())
                {
                    // 返回
                    case R.id.backLayout:
                        // Pauses any running download before leaving.
                        downloadPresenter.pauseDownload();
                        finish();
                        break;
                    case R.id.go_practice_ll:
                        startPractice();
                        break;
                    case R.id.title_item_layout:
                        // The tag is cast to PrescriptionSchemeTabInfo; clicks with no tag are
                        // ignored.
                        PrescriptionSchemeTabInfo info = (PrescriptionSchemeTabInfo) v.getTag();
                        if(info == null)
                        {
                            return;
                        }
                        // Clicking the already selected tab changes nothing.
                        if(schemeTabAdapter.getSelectedPosition() == info.getPostion()) //如果选中的是当前位置，不作任何处理
                        {
                            return;
                        }
                        schemeTabAdapter.setSelectedPosition(info.getPostion());
                        schemeTabAdapter.notifyDataSetChanged();

                        selectedTabIndex = info.getPostion();
                        setCurrentTab(selectedTabIndex);
                        // Fills the newly selected fragment with the schemes of the clicked tab.
                        fragments.get(selectedTabIndex).setSchemeList(info.getPrescriptionSchemeInfos());
                        break;
                    default:
                        break;

                }
            }
        };
        schemeTabAdapter = new PrescriptionSchemeAdapter2(this, clickListener);
        schemeHeadList.setAdapter(schemeTabAdapter);

        // Only the practice button is wired here; tab items get the listener through the adapter's
        // constructor.
        goPracticeLayout.setOnClickListener(clickListener);
    }

    /**
     * 下载资源再次进入流程
     */
    @Subscribe
    public void doDownLoadResource(MessageEvent event)
    {
        // Only events of type 887 are handled; practice is allowed when planState is above 0,
        // otherwise a toast is shown.
        if (event.getType() == 887)
        {
            if (planState > 0)
            {
                startPractice();
            }
            else
            {
                showToast("还不能练习这节课程哦", Toast.LENGTH_SHORT, null);
            }
        }
    }

    /**
     * 开始练习流程
     */
    private void startPractice()
    {
        // Re-entry guards: an active download or an in-flight request only shows a toast.
        if (isDownloading)
        {
            showToast(R.string.downloading_msg, Toast.LENGTH_SHORT, null);
            return;
        }
        if (isLoadingExercise)
        {
            showToast(getFormattedString(R.string.getting_exercise_msg, true), Toast.LENGTH_SHORT, null);
            return;
        }
        isLoadingExercise = true;

        showProgressDialog(50001075);
        // A new plan detail on each attempt; startPracticeActivity fills and sends it.
        planDetail = new NewPracticePlanDetail();
        startRequest();
    }

    /**
     * 准备本地数据
     */
    private void prepareLocalData()
    {
        ActionAndVoiceDownload actionAndVoiceDownload = practicePresenter.getActionDownload(coursesResult.getExercisePrescription().getScheduleid());
        List<ActionInfo> actionInfoList = actionAndVoiceDownload.getActionInfos();
        List voiceLibraryInfos = new ArrayList<>();
        voiceLibraryInfos.addAll(actionAndVoiceDownload.getVoiceLibraryInfos());
        if ((actionInfoList != null && actionInfoList.size() != 0) || (voiceLibraryInfos != null && voiceLibraryInfos.size() != 0))
        {
            List<DemoActionInfo> newActionList = new ArrayList<>();
            List newLevelList = new ArrayList<>();
            if (actionInfoList != null && actionInfoList.size() > 0)
            {
                for (ActionInfo info : actionInfoList)
                {
                    // Null entries are skipped; their levels are not collected.
                    if (info == null)
                    {
                        continue;
                    }
                    DemoActionInfo item = new DemoActionInfo();
                    item.setActionid(info.getActionid());
                    item.setTitle(info.getTitle());
                    item.setCoverImage(info.getCoverImage());
                    item.setIntro(info.getIntro());
                    item.setDemoVideoPath(info.getDemoVideoPath());
                    newActionList.add(item);

                    newLevelList.addAll(info.getActionLevelInfos());
                }
            }
            NewPracticeResult result = coursesResult.getExercisePrescription();
            if (result != null)
            {
                // Clear then add, so the local lists replace the server lists rather than merge
                // with them.
                result.getActionInfos().clear();
                result.getActionLevels().clear();
                result.getVoiceLibrarys().clear();
                result.getActionInfos().addAll(newActionList);
                result.getActionLevels().addAll(newLevelList);
                result.getVoiceLibrarys().addAll(voiceLibraryInfos);
            }
            List<NewPracticeResult> relaxFlowResults = coursesResult.getScheduleInfoRelaxinfos();
            List<NewPracticeResult> warmupFlowResults = coursesResult.getScheduleInfoWarmupinfos();
            //清除热身、放松的动作详情
            if (relaxFlowResults != null && relaxFlowResults.size() > 0)
            {
                // Warm-up and relax keep their voice libraries; only action infos and levels are
                // emptied.
                for (NewPracticeResult item : relaxFlowResults)
                {
                    item.getActionInfos().clear();
                    item.getActionLevels().clear();
                }
            }
            if (warmupFlowResults != null && warmupFlowResults.size() > 0)
            {
                for (NewPracticeResult item : warmupFlowResults)
                {
                    item.getActionInfos().clear();
                    item.getActionLevels().clear();
                }
            }

        }
        else
        {
            showToast("本地课程媒体库数据不完整，使用旧数据播放", Toast.LENGTH_LONG, null);
        }
        // Launches in both branches, with local or server data.
        startPracticeActivity(coursesResult);
    }

    private void startRequest()
    {
        requestDownloadInfo();
    }

    private void requestDownloadInfo()
    {
        showLoadingDialog();
        // Reuses cached download info, skipping the server request.
        if (downloadInfo != null)
        {
            startDownload(downloadInfo);
            return;
        }
        downloadPresenter.loadPlanActionDownload(prescriptionId, planId, 2);
    }

    private void requestVoiceLibrary()
    {
        // Keeps the loading flag set while practice data loads for the schemeId chosen in
        // buildSchemePages; the result arrives in handleMessage.
        isLoadingExercise = true;
        updateProgressMessage(50001077);
        practicePresenter.loadPlanPractice(planId, schemeId, 2);

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Pauses any download after the base back handling.
        downloadPresenter.pauseDownload();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the register call in initListeners; then clears the storage keys used to hand
        // data to this screen.
        BusHolder.getBus().unregister(this);
        StorageManager.getInstance().getStorage().put("intent_plan_prescriptioninfo", null);
        StorageManager.getInstance().getStorage().put("PlanStageStr", null);
    }

    @Override
    public void onWindowFocusChanged(boolean focus)
    {
        super.onWindowFocusChanged(focus);

        // Each time the window regains focus, key focus returns to the practice button.
        if (focus && goPracticeLayout != null)
        {
            goPracticeLayout.requestFocus();
        }
    }
}
