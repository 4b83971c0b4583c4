/*
 * Shows a prescription plan's arrangements as one tab per level, where each tab's fragment lists
 * that level's stages and their courses, and runs the practice flow: fetch download info, download
 * missing resources, then request the practice. initListeners asks presenter for the arrangements,
 * and handleMessage receives them, builds the levels and calls setupTabs, which builds the
 * fragments and the pager adapter. The practice button goes through loadExercise,
 * loadDownloadInfo, the 50001094 message and startDownload, which either shows the size dialog or
 * calls requestArrange. The flags gettingExercise and downloading block a second start while a
 * flow runs. Shared StorageManager keys are read in initViews, written along the way and cleared
 * in onDestroy.
 */
package com.obnoro.kangxi.business.ui.courses.plan;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.presenter.practice.PracticeContract;
import com.obnoro.kangxi.business.model.courses.download.NewCourseDownloadInfo;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.prescription.PrescriptionScheduleInfo;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeTabInfo;
import com.obnoro.kangxi.business.model.prescription.plan.PlanStageCourseInfo;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanArrange;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanInfo;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanLevel;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanLevelStage;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanLevelStageCourse;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PrescriptionPlanArrangeActivity extends BasicFragmentActivity {
    /**
     * Used for the practice request, the action/voice load and the change notice sent in
     * onDestroy.
     */
    private PracticeLogContract planPresenter;
    /**
     * Looks up download info, reports the remaining size, and starts, queues and pauses downloads.
     */
    private PracticeContract downloader;
    /**
     * 处方计划id；
     */
    private int prescriptionId;
    /**
     * Set by the practice button and by requestArrange, and reset on each failure or cancel path
     * so the button works again.
     */
    private boolean gettingExercise; // 正在获取练习资源（流程）
    private NewPracticePlanDetail planDetail;
    /**
     * Cached from message 50001094, so a later attempt skips the network request and goes straight
     * to startDownload.
     */
    private NewCourseDownloadInfo downloadInfo;

    private HeaderView headerView;
    private TabLayout tabLayout;
    CustomViewPage viewPager;
    private LinearLayout goPracticeLayout;
    private TextView downloadText;

    private DebouncedClickListener clickListener;
    private PrescriptionSchemeAdapter2 tabAdapter;
    private   DecimalFormat format = new DecimalFormat("0.0");
    private CourseContract presenter;
    /**
     * One entry per distinct level, in first-appearance order; index i here matches fragments
     * index i and tab position i.
     */
    private List<PrescriptionPlanLevel> levels = new ArrayList<>();
    List<PrescriptionPlanArrangeFragment> fragments;
    /**
     * Kept in step with the pager by the tab listener and by selectTab.
     */
    int currentTab = 0;
    boolean isReady = false;
    int pendingTab = 0;
    private PrescriptionPlanInfo planInfo;
    private NewPracticeResult practiceResult;
    private boolean nextButton = false;
    private String planName = "";
    /**
     * Given to every fragment built in buildArrangeFragments; its callback is empty, so results
     * reported by fragments have no effect here.
     */
    private BasicFragment.ResultListener listener = new BasicFragment.ResultListener() {
        @Override
        public void onResult(int action, Object result) {
        }
    };
    private HorizontalProgressBarWithNumber progressBar;
    private LinearLayout downloadLayout;
    /**
     * Set when the user confirms the download dialog; it blocks a second confirm and makes the
     * practice button show a toast instead.
     */
    private boolean downloading;
    /**
     * Remaining bytes to fetch, as reported by the downloader after startDownload.
     */
    private long downloadSize;
    /**
     * Snapshot of currentTab taken in onStart, which setupTabs tries to restore.
     */
    private int lastTab = 0;

    /**
     * 为true时只刷新已有fragment的数据，不重新构建fragment
     */
    private boolean reloadPending = false;
    /**
     * 计划安排id；
     */
    private int arrangeId;

    /**
     * 将资源字符串中的#替换为练习名称或保健名称
     * @param resId 资源id
     * @param isPractice  为true时用练习名称，否则用保健名称
     * @return
     */
    private String resolveString(int resId, boolean isPractice) {
        // Every "#" in the resource text is replaced with the practice or healthcare name; e.g.
        // "Start #" becomes "Start " followed by the practice name.
        String str = getResources().getString(resId);
        if (str == null) return "";
        String courseName;
        if (isPractice) {
            courseName = getResources().getString(R.string.practice_name);
        } else {
            courseName = getResources().getString(R.string.healthcare_name);
        }
        return new String(str.replaceAll("#", courseName));
    }


    /**
     * 显示下载对话框
     */
    private void showDownloadDialog(long downloadSize) {
        // Checked before building the dialog; clearing gettingExercise lets the user tap the
        // practice button again.
        if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            showResToast(R.string.network_unavailable, Toast.LENGTH_SHORT, null);
            gettingExercise = false;
            return;
        }
        DecimalFormat format = new DecimalFormat("0.#");
        String sizeStr;
        // Example: 51200 bytes is about 0.049 MB, below 0.1, so it shows 51200/1024 = "50KB";
        // 1572864 bytes is 1.5 MB and shows "1.5MB"; with "0.#", 5242880 bytes shows "5MB".
        double tempSize = downloadSize * 1.0 / 1024 / 1024;
        if (tempSize < 0.1) // 小于0.1兆
        {
            // 按K 计算
            sizeStr = format.format(downloadSize * 1.0 / 1024) + "KB";
        } else {
            // 按兆计算
            sizeStr = format.format(tempSize) + "MB";
        }
        String msg;
        // On Wi-Fi only the size is appended; on mobile data the practice name is put into the
        // message and a closing text follows the size.
        if (CommonUtils.isWifiConnected(getApplicationContext())) {
            msg = getResources().getString(R.string.download_dialog_message_wifi);
            msg += sizeStr;
        } else {
            msg = resolveString(R.string.download_dialog_message_mobile, true);
            msg += sizeStr;
            msg += getResources().getString(R.string.download_dialog_message_mobile_end);
        }


        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.download_hint);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.download_dialog_confirm,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Guards against a second tap starting the queued download twice; the progress UI
                // is shown before the download begins.
                if (downloading) return;
                downloading = true;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.VISIBLE);
                downloader.startQueuedDownload();
                dialog.dismiss();
            }
        });
        // Cancelling pauses the downloader and clears gettingExercise, so the flow can be started
        // again.
        builder.setNegativeButton(R.string.download_dialog_cancel,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gettingExercise = false;
                downloader.pauseDownload();
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.build();
        // With a non-cancelable Dialog the back key does not close it, so the user has to pick a
        // button and one of the two paths above always runs.
        dialog.setCancelable(false);
        dialog.show();
    }

    /***
     * 开始下载
     */
    private void startDownload(NewCourseDownloadInfo info) {
        // Without the storage permissions listed at the end of the class, the flow stops and the
        // flag is reset.
        if (!super.checkPermissions(permissions, false)) {
            dismissProgress();
            gettingExercise = false;
            return;
        }
        showProgressMessage(50001076);
        downloader.startDownload(info);
        // A size above zero means files still have to be fetched; zero or less means everything is
        // present, so the practice is requested at once.
        downloadSize = downloader.getDownloadSize();
        // The space check needs the download size plus 52428800 bytes (50 MB); e.g. a 10 MB
        // download needs at least 60 MB free, or a toast is shown and the flow ends.
        if (downloadSize > 0) {
            dismissProgress();
            // 可用空间需比下载大小多出50MB
            if (CommonUtils.getAvailableStorage() < (downloader.getDownloadSize() + 52428800L)) {
                //存储空间不足
                super.showResToast(R.string.download_no_space, Toast.LENGTH_SHORT, null);
                gettingExercise = false;
                return;
            }
            showDownloadDialog(downloadSize);
        } else {
            requestArrange();
        }
    }

    /**
     * Called on each arrangement load, including the reload after 130001016. More than 3 levels
     * makes the tabs scrollable; 1 to 3 levels fills the width.
     */
    private void setupTabs(LinkedHashMap<Integer, PrescriptionPlanLevel> tempLevels, List<PrescriptionPlanArrange> arrangeList) {
        if (tempLevels.isEmpty())
            return;
        if (tempLevels.size() > 3) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
            }


            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

        });

        // levels is rebuilt from the map in insertion order, so tab order follows the first
        // appearance of each level in the arrangement list.
        levels.clear();
        for (PrescriptionPlanLevel level : tempLevels.values()) {
            levels.add(level);
        }
        // Fragments must exist before the adapter is set, because its getCount reads
        // fragments.size().
        buildArrangeFragments(arrangeList);
        if (currentTab < 0)
            currentTab = 0;
        // Keeps up to 5 pages on each side alive, so switching tabs does not recreate level
        // fragments.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(new PlanLevelPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // Picks lastTab when it differs from currentTab, else currentTab; selectTab uses
        // levels.get(index), so the index must be below the level count.
        selectTab(lastTab != currentTab ? lastTab : currentTab);
    }

    /**
     * For each level i, gathers its distinct stages in first-appearance order, then for each stage
     * copies the matching arrangements into course objects. planLists index i lines up with levels
     * and fragments.
     */
    private void buildArrangeFragments(List<PrescriptionPlanArrange> arrangeList) {
        List<List<PlanStageCourseInfo>> planLists = new ArrayList<>();
        for (int i = 0; i < levels.size(); i++) {
            LinkedHashMap<Integer, PrescriptionPlanLevelStage> tempStages = new LinkedHashMap<>();
            for (PrescriptionPlanArrange data : arrangeList) {
                if (levels.get(i).getLevel() == data.getLevel()) {
                    // A later arrangement with the same stage replaces the map value but keeps its
                    // position, so the stage label comes from the last such arrangement.
                    PrescriptionPlanLevelStage tempStage = new PrescriptionPlanLevelStage(data.getStage(), data.getStagestr());
                    tempStages.put(data.getStage(), tempStage);
                }
            }
            List<PlanStageCourseInfo> stageLists = new ArrayList<>();
            for (PrescriptionPlanLevelStage stage : tempStages.values()) {
                PlanStageCourseInfo planStage = new PlanStageCourseInfo();
                planStage.setPlanStage(stage);
                List<PrescriptionPlanLevelStageCourse> courses = new ArrayList<>();
                for (PrescriptionPlanArrange data : arrangeList) {
                    // Courses keep the order of the arrangement list; an arrangement belongs to
                    // exactly one level and stage pair.
                    if (levels.get(i).getLevel() == data.getLevel() && stage.getStage() == data.getStage()) {
                        PrescriptionPlanLevelStageCourse planCourse = new PrescriptionPlanLevelStageCourse();
                        planCourse.setPracticeTime(data.getPracticeTime());
                        planCourse.setPrescriptionplanarrageid(data.getPrescriptionplanarrangeid());
                        planCourse.setRealitytimes(data.getRealitytimes());
                        planCourse.setState(data.getState());
                        planCourse.setTimes(data.getTimes());
                        planCourse.setTitle(data.getTitle());
                        planCourse.setId(data.getId());
                        planCourse.setUprescriptionplanid(data.getUprescriptionplanid());
                        courses.add(planCourse);
                    }
                }
                planStage.setPlanCourses(courses);
                stageLists.add(planStage);
            }
            planLists.add(stageLists);
        }
        if (planLists == null || planLists.size() == 0)
            return;

        // On reload each existing fragment i gets planLists entry i in place, so the level count
        // is expected to match the earlier load.
        if (reloadPending) {
            //列表已经存在时只更新数据，不重新构建
            for (int i = 0; i < fragments.size(); i++) {
                Log.e("QQQQQ", "=====================================================111");
                fragments.get(i).setPlanStages(planLists.get(i));
            }
            // Reset so that the next load, unless another reload is requested, builds new
            // fragments.
            reloadPending = false;
        } else {
            int count = planLists.size();
            fragments = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // One fragment per level, each holding that level's stage list and the shared
                // listener.
                PrescriptionPlanArrangeFragment fragment = new PrescriptionPlanArrangeFragment(planLists.get(i));
                fragment.setListener(listener);
                fragments.add(fragment);
            }
        }
    }

    /**
     * Scrolls the pager to index, stores the level object under "PlanLevel" (cleared in
     * onDestroy), and then reads the position back from the pager so currentTab matches what the
     * pager shows.
     */
    private void selectTab(int index) {
        viewPager.setCurrentItem(index,true);
        StorageManager.getInstance().getStorage().put("PlanLevel", levels.get(index));
        currentTab = viewPager.getCurrentItem();
    }

    /**
     * With no practice result it goes into the download flow; with one it resets the flag and only
     * reloads the schedule's actions and voice.
     */
    private void loadExercise() {
        if (practiceResult == null) {
            loadDownloadInfo();
        } else {
            gettingExercise = false;
            flushScheduleLog();
        }
    }


    private void flushScheduleLog() {
        showDefaultProgress();
        // Uses the schedule id of practiceResult, so it is only called when practiceResult is not
        // null.
        planPresenter.loadActionAndVoice(practiceResult.getScheduleid());
    }

    /**
     * The reply to loadPlanActionDownload arrives in handleMessage as 50001094 with the info, or
     * as 50001095 on failure.
     */
    private void loadDownloadInfo() {
        showDefaultProgress();
        if (downloadInfo != null) {
            this.startDownload(downloadInfo);
        } else {
        downloader.loadPlanActionDownload(prescriptionId,arrangeId,1);
        }
    }


    /**
     * Final step of the practice flow, reached when nothing is left to download; it keeps
     * gettingExercise set while the request for arrangeId runs.
     */
    private void requestArrange(){
        gettingExercise = true;
        showProgressMessage(50001077);
        planPresenter.loadPlanPractice(arrangeId, 0, 1);
    }

    @Override
    protected void initPresenter() {
        // All three services come from the base activity's getService; their replies reach this
        // screen through handleMessage.
        presenter = getService(CourseContract.class);
        planPresenter = (PracticeLogContract) super.getService(PracticeLogContract.class);
        downloader = (PracticeContract) super.getService(PracticeContract.class);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The progress indicator is dismissed for every message, even ones dropped by the check
        // below.
        dismissProgress();
        // "prescription_current_handle" holds 2 from onResume on; any other value makes this
        // screen drop the message.
        if (StorageManager.getInstance().getStorage().getInt("prescription_current_handle") != 2) {
            return;
        }
        switch (msg.what) {
            // These three codes only show a network-error toast and change no state.
            case 50001054:
            case 50001055:
            case 130001049:
                showResToast(R.string.network_error_tip, Toast.LENGTH_SHORT, null);
                break;
            case 50001094:
                downloadInfo = (NewCourseDownloadInfo) msg.obj;
                startDownload(downloadInfo);
                break;
            case 50001095:
                showResToast(R.string.practice_get_download_fail, Toast.LENGTH_SHORT, null);
                gettingExercise = false;
                break;
            // Marks a reload and asks for the arrangements again; the following 130001048 then
            // updates the existing fragments in place instead of rebuilding them.
            case 130001016: {
                reloadPending = true;
                presenter.loadPlanArrangements(prescriptionId);
                break;
            }
            // Builds the level map keyed by level number in first-appearance order, and picks
            // arrangeId as the id of the first arrangement with state 1 when none is set yet.
            // Example: states [2, 1, 1] take the id from the second entry.
            case 130001048: {
                if (msg.obj == null)
                    return;
                List<PrescriptionPlanArrange> arrangeList = (List<PrescriptionPlanArrange>) msg.obj;
                // An empty list leaves the existing tabs and fragments as they are.
                if (arrangeList != null && arrangeList.size() > 0) {
                    LinkedHashMap<Integer, PrescriptionPlanLevel> tempLevels = new LinkedHashMap<>();
                    for (int i = 0; i < arrangeList.size(); i++) {
                        PrescriptionPlanArrange data = arrangeList.get(i);
                        PrescriptionPlanLevel level = new PrescriptionPlanLevel(data.getId(), data.getLevel(),
                                data.getLevelstr(), data.getPlanarrangeorder());
                        tempLevels.put(data.getLevel(), level);
                        if (arrangeId == 0 && data.getState() == 1) {
                            arrangeId = data.getId();
                            StorageManager.getInstance().getStorage().put("store_plan_uprecriptionarrangeid", data.getPrescriptionplanarrangeid());
                        }
                    }
                    setupTabs(tempLevels,arrangeList);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_prescription_plan_arrange;
    }

    @Override
    protected void initViews() {
        // The plan id, plan info and name are read from shared storage and not from the intent; an
        // empty name falls back to a default title.
        prescriptionId = StorageManager.getInstance().getStorage().getInt("store_plan_uprecriptionid");
        planInfo = (PrescriptionPlanInfo) StorageManager.getInstance().getStorage().get("store_plan_uprecription");
        planName = StorageManager.getInstance().getStorage().getString("intent_uprescriptionschedule_name");
        if (TextUtils.isEmpty(planName)) {
            planName = "计划处方";
        }
        nextButton = getIntent().getBooleanExtra("intent_prescription_next_button", false);
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.backImage.setImageResource(R.mipmap.back);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        goPracticeLayout = (LinearLayout) findViewById(R.id.go_practice_ll);
        PrescriptionScheduleInfo schedule = (PrescriptionScheduleInfo) StorageManager.getInstance().getStorage().get("intent_prescription_open");
        // The practice button is hidden only when a stored schedule exists and is not open; with
        // no stored schedule it stays visible.
        if (schedule != null && !schedule.isOpen()) {
            goPracticeLayout.setVisibility(View.GONE);
        } else {
            goPracticeLayout.setVisibility(View.VISIBLE);
        }
        downloadText = (TextView) findViewById(R.id.tv_download);
        viewPager = (CustomViewPage) findViewById(R.id.prescription_scheme_viewpager);
        viewPager.setScanScroll(true);
        downloadLayout = (LinearLayout) findViewById(R.id.download_ll);
        // The progress bar lives inside downloadLayout, and both are shown when a download is
        // confirmed.
        progressBar = (HorizontalProgressBarWithNumber) downloadLayout.findViewById(R.id.practice_download_progressbar);
    }


    @Override
    protected void initData() {
        headerView.titleView.setText(planName);
        Log.e("AAAA",""+prescriptionId);

    }

    @Override
    protected void initListeners() {
        // One debounced listener serves the back area and the practice button; the tab-item case
        // ignores a tap on the tab that is already selected.
        clickListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.title_item_layout:
                        PrescriptionSchemeTabInfo prescriptionSchemeTabInfo = (PrescriptionSchemeTabInfo) v.getTag();
                        if (prescriptionSchemeTabInfo == null) return;
                        if (tabAdapter.getSelectedPosition() == prescriptionSchemeTabInfo.getPostion()) {
                            return;
                        }
                        tabAdapter.setSelectedPosition(prescriptionSchemeTabInfo.getPostion());
                        tabAdapter.notifyDataSetChanged();
                        currentTab = prescriptionSchemeTabInfo.getPostion();
                        selectTab(currentTab);
                        break;
                    case R.id.go_practice_ll:
                        // Checks run in order: an active download, then a running fetch, and only
                        // then a new flow begins, with planDetail replaced by an empty object.
                        if (downloading) {
                            showResToast(R.string.downloading_msg, Toast.LENGTH_SHORT, null);

                        } else if (gettingExercise) {
                            showTextToast(resolveString(R.string.getting_exercise_msg, true), Toast.LENGTH_SHORT, null);
                        } else {
                            gettingExercise = true;
                            showProgressDialog(50001075);
                            planDetail =new NewPracticePlanDetail();
                            loadExercise();
                        }
                        break;
                    // The download is paused before finishing, so it does not go on after the
                    // screen closes.
                    case R.id.backLayout:
                        //停止下载任务
                        downloader.pauseDownload();
                        PrescriptionPlanArrangeActivity.this.finish();
                        break;
                    default:

                        break;
                }
            }
        };
        headerView.backLayout.setOnClickListener(clickListener);
        goPracticeLayout.setOnClickListener(clickListener);
        //请求计划安排数据，结果在handleMessage中处理
        presenter.loadPlanArrangements(prescriptionId);
    }


    @Override
    public void onBackPressed() {
        // The download is paused after the default back handling.
        super.onBackPressed();
        downloader.pauseDownload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After notifying the presenter, the shared storage keys used by this screen are set to
        // null, so the next opening does not reuse stale plan data.
        planPresenter.notifyPrescriptionChanged();
        StorageManager.getInstance().getStorage().put("store_plan_uprecriptionid", null);
        StorageManager.getInstance().getStorage().put("store_plan_uprecription", null);
        StorageManager.getInstance().getStorage().put("store_plan_uprecriptionarrangeid", null);
        StorageManager.getInstance().getStorage().put("store_scheme_info",null);
        StorageManager.getInstance().getStorage().put("intent_uprescriptionschedulestr",null);
        StorageManager.getInstance().getStorage().put("intent_uprescriptionschedule_name",null);
        StorageManager.getInstance().getStorage().put("intent_prescription_open",null);
        StorageManager.getInstance().getStorage().put("PlanLevel", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as the handler whose messages handleMessage acts on.
        StorageManager.getInstance().getStorage().put("prescription_current_handle", 2);
    }

    /**
     * Page count and items come from fragments and titles from levels; both lists must have the
     * same size and order.
     */
    class PlanLevelPagerAdapter extends FragmentPagerAdapter {

        public PlanLevelPagerAdapter(FragmentManager fm) {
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
        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return levels.get(position).getLevelstr();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Saves the current tab so the next setupTabs can select it again.
        lastTab = currentTab;
    }

    protected String tag = PrescriptionPlanArrangeActivity.class.getSimpleName();
    /**
     * 存储权限
     */
    final String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
}
