/*
 * Shows the schemes of one prescription schedule as a tab row over a pager, and starts a practice
 * session from it once the server data and media files are ready. initData asks the course
 * presenter for the scheme list; handleMessage groups the result, hands it to the tab adapter and
 * builds one fragment page per group. Tapping the practice button runs checkPracticeData, then
 * requestDownloadInfo and startDownload; when download is complete or not needed,
 * requestPracticeData runs, and its reply reaches openPractice. openPractice stores the session
 * data in the shared Storage and lets the user pick one of two player screens. The requesting and
 * downloading flags keep taps from starting a second request or download while one is in flight.
 */
package com.obnoro.kangxi.business.ui.courses;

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
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.presenter.practice.PracticeContract;
import com.obnoro.kangxi.business.ui.adapter.prescription.PrescriptionSchemeAdapter2;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.basic.view.HorizontalProgressBarWithNumber;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionBindVideoAudioShowActivity;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionSchemeFragment;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionVideoAudioShowActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.Storage;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 处方方案列表
 */
public class PrescriptionSchemeActivity extends BasicFragmentActivity {
    /**
     * Used as the log tag when openPractice rejects server data.
     */
    protected String tag = PrescriptionSchemeActivity.class.getSimpleName();

    private HeaderView headerView; // 页面标题
    private TextView downloadText;
    private LinearLayout goPracticeLayout;

    private CourseContract coursePresenter;
    private PracticeLogContract dataManager;
    private PracticeContract downloadManager;

    private PrescriptionCoursesResult prescriptionResult;
    private NewPracticeResult exercisePrescription;
    private NewPracticePlanDetail practicePlanDetail;
    /**
     * Total bytes still to download, as reported by the download manager; progress messages divide
     * by it to get a percentage.
     */
    private long downloadSize;
    /**
     * True from a practice tap until practice data arrives or a failure, cancel or missing
     * permission ends the attempt; while set, further taps only show a toast.
     */
    private boolean requesting;
    /**
     * True while a confirmed download runs; set by the dialog's confirm button and cleared on
     * completion or failure, so a second confirm does nothing.
     */
    private boolean downloading;
    /**
     * Kept after the first download-info reply so later taps call startDownload directly and skip
     * the server request.
     */
    private NewCourseDownloadInfo downloadInfo;

    private DecimalFormat decimalFormat = new DecimalFormat("0.0");
    private LinearLayout downloadLayout;
    private HorizontalProgressBarWithNumber progressBar;

    /**
     * Schedule id sent with the scheme-list and practice requests; -1 when the intent has no
     * extra.
     */
    private int scheduleId;
    /**
     * Default scheme sent with the practice request; showSchemePages sets it from the adapter's
     * sorted list, so it stays 0 until the list has loaded.
     */
    private int schemeId;
    /**
     * Prescription passed in by the intent; initData reads its title without a null check, so it
     * must be present.
     */
    private PrescriptionInfo prescriptionInfo;
    //和服务器获取的方案信息
    private HashMap<String, List<PrescriptionSchemeInfo>> schemeMap = new HashMap<>();
    private RecyclerView schemeHeadList;
    private PrescriptionSchemeAdapter2 tabAdapter;
    private DebouncedClickListener clickListener;

    /**
     * Paging is switched off in initViews, so pages change only through selectTab.
     */
    CustomViewPage schemeViewPager;
    List<PrescriptionSchemeFragment> schemeFragments;
    /**
     * Index of the selected tab and page; clamped to 0 when negative before the pager uses it.
     */
    int currentTab = 0;

    //下一周期按钮
    private boolean showNextButton = false;
    /**
     * Read from Storage in initViews and passed to every scheme fragment's constructor.
     */
    private String scheduleStr = "";

    /**
     * Results reported by the scheme fragments arrive here and are dropped.
     */
    private BasicFragment.ResultListener fragmentListener = new BasicFragment.ResultListener() {
        @Override
        public void onResult(int requestCode, Object result) {
        }
    };

    /**
     * 获得可替换为指定名称的模板
     *
     * @param rid        模板的资源ID
     * @param isPractice 是否对应运动模板
     * @return String    替换好的模板字符串
     */
    private String getReplacedString(int rid, boolean isPractice) {
        // Any "#" in the resource text is replaced with the practice or healthcare name; for
        // example "Start #" with a practice name of "Run" gives "Start Run".
        String string = getResources().getString(rid);
        if (string == null) {
            return "";
        }
        String procName = isPractice ? getResources().getString(
                R.string.practice_name) : getResources().getString(R.string.healthcare_name);
        // replaceAll reads its second argument as a regex replacement, so a "$" or "\" in the name
        // would be treated as a special character.
        return new String(string.replaceAll("#", procName));
    }

    /**
     * 需要下载资源
     *
     * @param downloadSize 下载大小
     */
    private void showDownloadDialog(long downloadSize) {
        // With no network the request ends here and requesting is cleared so the button works
        // again.
        if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            showResToast(R.string.network_unavailable, 0, null);
            requesting = false;
            return;
        }

        String sizeDescription = "";
        DecimalFormat decimalFormat = new DecimalFormat("0.#");
        // Converts bytes to KB and then MB. For example, 51,200 bytes is 50 KB and 0.049 MB, which
        // is under 0.1 and so shows as "50KB". 1,572,864 bytes shows as "1.5MB", because "0.#"
        // drops a trailing zero.
        double sizeThousand = downloadSize * 1.0 / 1024.0;
        double sizeMillion = sizeThousand / 1024.0;
        if (sizeMillion < 0.1) {
            sizeDescription = decimalFormat.format(sizeThousand) + "KB";
        } else {
            sizeDescription = decimalFormat.format(sizeMillion) + "MB";
        }
        String msg = null;
        // On Wi-Fi the message is just the size; on a mobile connection the text is wrapped in a
        // prompt built from getReplacedString and an ending string.
        if (CommonUtils.isWifiConnected(getApplicationContext())) {
            msg = getResources().getString(R.string.download_dialog_message_wifi) + sizeDescription;
        } else {
            msg = getReplacedString(R.string.download_dialog_message_mobile, true) + sizeDescription
                    + getResources().getString(R.string.download_dialog_message_mobile_end);
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setShowTitle(true);
        builder.setTitle(R.string.download_hint);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.download_dialog_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Guards against a second start if confirm fires again while a download runs.
                if (downloading)
                    return;
                downloading = true;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.VISIBLE);
                // Progress, completion and failure of this download come back through
                // handleMessage as messages 50001037, 50001038 and 50001039.
                downloadManager.startQueuedDownload();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.download_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel clears requesting so the practice button can be tapped again, and pauses
                // the queued download.
                requesting = false;
                downloadManager.pauseDownload();
                dialog.dismiss();
            }
        });
        Dialog alertDialog = builder.build();
        // The dialog cannot be dismissed by back or an outside touch, so one of the two buttons
        // always runs and the flags are always updated.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * 播放模式选择对话框
     */
    private void showPlayModeDialog(final Intent intent) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setShowTitle(true);
        builder.setTitle(R.string.video_hint);
        builder.setMessage(R.string.play_mode_dialog_title);
        // Both buttons use the same intent and extras; the only difference is which player
        // activity setClass targets.
        builder.setPositiveButton(R.string.play_mode_dialog_bt_video, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                intent.setClass(PrescriptionSchemeActivity.this, PrescriptionBindVideoAudioShowActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.play_mode_dialog_bt_audio, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                intent.setClass(PrescriptionSchemeActivity.this, PrescriptionVideoAudioShowActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        Dialog alertDialog = builder.build();
        alertDialog.show();
    }

    /**
     * 下载播课所需内容
     */
    private void startDownload(final NewCourseDownloadInfo downloadInfo) {
        // Without the storage permissions in the permissions field, the attempt ends here with the
        // progress dismissed and requesting cleared.
        if (!super.checkPermissions(permissions, false)) {
            dismissProgress();
            requesting = false;
            return;
        }
        showProgressMessage(50001076);
        // downloadSize is read only after the download manager has been given this info, and a
        // size of 0 means nothing needs downloading.
        downloadManager.startDownload(downloadInfo);
        downloadSize = downloadManager.getDownloadSize();

        if (downloadSize > 0) {
            dismissProgress();
            // Requires the download size plus 50 MiB (52,428,800 bytes) of free space. For
            // example, a 10 MiB download needs at least 60 MiB free, or the no-space toast is
            // shown and requesting is cleared.
            if (CommonUtils.getAvailableStorage() >= downloadManager.getDownloadSize() + 50 * 1024 * 1024) {
                showDownloadDialog(downloadSize);
            } else {
                super.showResToast(R.string.download_no_space, 0, null);
                requesting = false;
            }
        } else {
            // With nothing to download, the flow goes straight to loading practice data.
            requestPracticeData();
        }
    }

    /**
     * Checks the server's practice result and sets up the intent and shared Storage for a player
     * screen; the player is chosen by the user in showPlayModeDialog.
     */
    private void openPractice(PrescriptionCoursesResult prescription) {

        if (prescriptionInfo == null) return;
        // This local shadows the field of the same name; the field is set only when a
        // practice-data reply arrives.
        NewPracticeResult exercisePrescription = prescription.getExercisePrescription();
        // Without at least one schedule module and one voice library the player cannot start, so a
        // toast is shown and the warning is logged instead.
        if (exercisePrescription == null
                || exercisePrescription.getScheduleModules() == null
                || exercisePrescription.getScheduleModules().size() == 0
                || exercisePrescription.getVoiceLibrarys() == null
                || exercisePrescription.getVoiceLibrarys().size() == 0
                ) {
            showResToast(R.string.exercise_exception, 1, null);
            AppLog.warn(tag, "服务器未匹配到动作视频");
            return;
        }


        // practicePlanDetail must already exist; the practice button creates it before
        // checkPracticeData, so this method is only reached after a tap.
        practicePlanDetail.setCourseContentCoverImage(prescriptionInfo.getCoverimage());

        practicePlanDetail.setTitle(prescriptionInfo != null && !StringUtils.isEmpty(prescriptionInfo.getTitle()) ? prescriptionInfo.getTitle() : "");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_practice_plan_detail", practicePlanDetail);

        // The large result lists go into the process-wide Storage under fixed keys, while the
        // intent carries only the parcelable plan detail and the prescription id.
        Storage storage = StorageManager.getInstance().getStorage();
        storage.put("intent_practice_result", null);
        storage.put("intent_practice_result", exercisePrescription);
        storage.put("intent_prescription_warmup", null);
        storage.put("intent_prescription_warmup", prescription.getScheduleInfoWarmupinfos());
        storage.put("intent_prescription_relax", null);
        storage.put("intent_prescription_relax", prescription.getScheduleInfoRelaxinfos());
        storage.put("intent_prescription_heartrate_rules", null);
        storage.put("intent_prescription_heartrate_rules", prescription.getPrescriptionMovementInfos());
        intent.putExtra("intent_uprescriptionid", prescriptionInfo.getUprescriptionid());
        intent.putExtras(bundle);
        //处方运动统一选择播放方式
        showPlayModeDialog(intent);

    }

    private void selectTab(int current) {
        // The second argument makes the pager scroll smoothly to the page; users cannot swipe
        // because scrolling is switched off in initViews.
        schemeViewPager.setCurrentItem(current, true);
    }

    /**
     * 方案信息显示tab栏和pager
     */
    private void showSchemePages() {
        // handleMessage fills the map under the single key "class", so this builds one page when
        // schemes exist and none when the map is empty.
        int schemeSize = schemeMap.size();
        if (schemeSize <= 10) {
            //显示tab 和first方案的详情
            schemeFragments = new ArrayList<>();
            for (int i = 0; i < schemeSize; i++) {
                PrescriptionSchemeFragment fragment = new PrescriptionSchemeFragment(scheduleStr);
                fragment.setListener(fragmentListener);
                schemeFragments.add(fragment);

            }
            //tab 和pager初始化
            schemeViewPager.setAdapter(new PrescriptionSchemePagerAdapter(getSupportFragmentManager()));
            if (currentTab < 0) {
                currentTab = 0;
            }
            selectTab(currentTab);

            // Only the current tab's fragment gets its schemes here; other pages get theirs when a
            // tab is clicked.
            List<PrescriptionSchemeInfo> schemeInfos = tabAdapter.getSortedSchemes();
            if (schemeInfos != null) {
                // An empty sorted list leaves schemeId unchanged and gives the fragment no
                // schemes.
                if (schemeInfos.size() == 0) {
                    return;
                }
                // The first sorted scheme becomes the one sent with the practice request, so the
                // default plan follows the adapter's sort order. Index 0 holds the header the sort
                // inserts, so it is read at index 1; a list of one entry is read at index 0.
                schemeId = schemeInfos.get(schemeInfos.size() > 1 ? 1 : 0).getSchemeid();
                schemeFragments.get(currentTab).setSchemes(schemeInfos);
            }
        }
    }

    /**
     * Called for messages 50001084, 50001086 and 50001088; it replaces the server's action and
     * voice data with the locally downloaded media before opening practice.
     */
    private void openPracticeWithLocalMedia() {
        //检查本地的动作和语音资源
        ActionAndVoiceDownload download = dataManager.getActionDownload(prescriptionResult.getExercisePrescription().getScheduleid());
        List<ActionInfo> actionInfoBases = download.getActionInfos();
        List<VoiceLibrary> voiceLibrarys = download.getVoiceLibraryInfos();
        // When neither local actions nor local voices exist, a toast is shown and the server's
        // lists are used unchanged.
        if ((actionInfoBases == null || actionInfoBases.size() == 0)
                && (voiceLibrarys == null || voiceLibrarys.size() == 0)) {
            showTextToast("本地课程媒体库数据不完整，使用旧数据播放", 1, null);
        } else {
            List<DemoActionInfo> demoInfos = new ArrayList<>();
            List levelInfos = new ArrayList<>();
            // Each local ActionInfo becomes a DemoActionInfo with the same id, title, cover, intro
            // and video path; null entries are skipped, and all level infos are gathered into one
            // list.
            if (actionInfoBases != null && actionInfoBases.size() > 0) {
                for (ActionInfo actionInfoBase : actionInfoBases) {
                    if (actionInfoBase == null) continue;
                    DemoActionInfo demoActionInfo = new DemoActionInfo();
                    demoActionInfo.setActionid(actionInfoBase.getActionid());
                    demoActionInfo.setTitle(actionInfoBase.getTitle());
                    demoActionInfo.setCoverImage(actionInfoBase.getCoverImage());
                    demoActionInfo.setIntro(actionInfoBase.getIntro());
                    demoActionInfo.setDemoVideoPath(actionInfoBase.getDemoVideoPath());
                    demoInfos.add(demoActionInfo);
                    levelInfos.addAll(actionInfoBase.getActionLevelInfos());
                }
            }

            NewPracticeResult practiceResult = prescriptionResult.getExercisePrescription();

            if (practiceResult != null) {
                // The lists are cleared and refilled in place, so the objects stored by
                // openPractice hold the local data. If local actions exist but voices are null,
                // the voice list ends up empty and openPractice rejects it.
                practiceResult.getActionInfos().clear();
                practiceResult.getActionLevels().clear();
                practiceResult.getVoiceLibrarys().clear();

                //皆采用本地数据覆盖
                practiceResult.getActionInfos().addAll(demoInfos);
                practiceResult.getActionLevels().addAll(levelInfos);
                if (voiceLibrarys != null) {
                    practiceResult.getVoiceLibrarys().addAll(voiceLibrarys);
                }
            }
            List<NewPracticeResult> practiceResultsRelax = prescriptionResult.getScheduleInfoRelaxinfos();
            List<NewPracticeResult> practiceResultsWarmup = prescriptionResult.getScheduleInfoWarmupinfos();
            // Warm-up and relax results keep their other fields, but their action and level lists
            // are emptied.
            if (practiceResultsRelax != null && practiceResultsRelax.size() > 0) {
                for (NewPracticeResult relaxResult : practiceResultsRelax) {
                    relaxResult.getActionInfos().clear();
                    relaxResult.getActionLevels().clear();
                }
            }
            if (practiceResultsWarmup != null && practiceResultsWarmup.size() > 0) {
                for (NewPracticeResult warmupResult : practiceResultsWarmup) {
                    warmupResult.getActionInfos().clear();
                    warmupResult.getActionLevels().clear();
                }
            }

        }
        openPractice(prescriptionResult);
    }

    /**
     * The plan must have at least one action. Once practice data has loaded, later taps reopen it
     * without any network or download steps.
     */
    private void checkPracticeData() {
        if (practicePlanDetail.getActions() == null || practicePlanDetail.getActions().size() == 0) {
            showResToast(R.string.practice_detail_exception, 0, null);
            return;
        }

        if (exercisePrescription == null) {
            requestDownloadInfo();
        } else {
            requesting = false;
            openPractice(prescriptionResult);
        }
    }

    /**
     * 开始获取已下载资源信息
     */
    private void requestDownloadInfo() {
        showDefaultProgress();
        if (downloadInfo != null) {
            startDownload(downloadInfo);
        } else {
            DownloadReqBody body = new DownloadReqBody();
            // Uses the prescription id, or the schedule id when the prescription id is 0. For
            // example, id 0 with schedule 42 sends 42 in both fields, while id 7 sends only 7.
            body.setUprescriptionid(prescriptionInfo.getUprescriptionid() == 0
                    ? prescriptionInfo.getUprescriptionscheduleid() : prescriptionInfo.getUprescriptionid());
            if (prescriptionInfo.getUprescriptionid() == 0) {
                body.setUprescriptionscheduleid(prescriptionInfo.getUprescriptionscheduleid());
            }
            downloadManager.sendSdkDownloadRequest(body, true);
        }
    }

    /**
     * 获取处方练习详情
     */
    private void requestPracticeData() {
        // This is set here as well because download completion calls this method directly, after
        // the click handler's value may have been cleared.
        requesting = true;
        showProgressMessage(50001077);
        PracticeReqBody body = new PracticeReqBody();
        body.setUprescriptionscheduleid(scheduleId);
        body.setSchemeid(schemeId);
        dataManager.loadPrescriptionPractice(body);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pauses any queued download so it does not keep running after the screen closes.
        downloadManager.pauseDownload();
    }

    @Override
    protected void initPresenter() {
        coursePresenter = getService(CourseContract.class);
        // The casts depend on getService returning the implementation registered for each
        // interface.
        dataManager = (PracticeLogContract) super.getService(PracticeLogContract.class);
        downloadManager = (PracticeContract) super.getService(PracticeContract.class);
    }

    @Override
    protected void handleMessage(Message message) {
        super.handleMessage(message);
        // The progress indicator is dismissed for every message, including those this screen then
        // ignores.
        dismissProgress();

        //是否当前页面处理
        boolean currentHandle = StorageManager.getInstance().getStorage().getInt("prescription_current_handle") == 2;
        if (!currentHandle) return;
        switch (message.what) {
            // Scheme list reply: a non-empty list is saved to Storage and regrouped under "class".
            // An empty list leaves the earlier map in place, but the adapter and pages are still
            // rebuilt.
            case 130001009: //列表
                if (message.obj != null) {
                    List<PrescriptionSchemeInfo> list = (List<PrescriptionSchemeInfo>) message.obj;
                    if (list != null && list.size() > 0) {
                        //存储本地默认方案
                        StorageManager.getInstance().getStorage().put("store_scheme_info", list);
                        schemeMap.clear();
                        for (int i = 0; i < list.size(); i++) {
                            PrescriptionSchemeInfo schemeInfo = list.get(i);
                            List<PrescriptionSchemeInfo> newSchemeInfos = schemeMap.get("class");
                            if (newSchemeInfos == null) {
                                newSchemeInfos = new ArrayList<>();
                                newSchemeInfos.add(schemeInfo);
                                schemeMap.put("class", newSchemeInfos);
                            } else {
                                newSchemeInfos.add(schemeInfo);
                            }
                        }
                    }
                    tabAdapter.setSchemeGroups(schemeMap);
                    //初始化fragment方案list table

                    showSchemePages();
                }
                break;
            case 130001010:
                break;
            // Practice data arrived; it is cached in the fields so later taps skip the network
            // steps.
            case 50001066:
                if (message.obj != null) {
                    prescriptionResult = (PrescriptionCoursesResult) message.obj;
                    exercisePrescription = prescriptionResult.getExercisePrescription();
                    openPractice(prescriptionResult);
                    requesting = false;
                } else {
                    showTextToast(getReplacedString(R.string.getting_exercise_msg, true), 0, null);
                    requesting = false;
                }
                break;
            case 50001022:
            case 50001067:
                showTextToast(getReplacedString(R.string.getting_exercise_fail, true), 0, null);
                requesting = false;
                break;
            case 50001044:
            case 50001047:
                showTextToast(getReplacedString(R.string.getting_exercise_network_fail, true), 0, null);
                requesting = false;
                break;
            // Download info reply: cached in downloadInfo, then its size check and download dialog
            // start.
            case 50001019:
                if (message.obj == null) {
                    showResToast(R.string.practice_get_download_fail, 0, null);
                    requesting = false;
                    return;
                }
                downloadInfo = (NewCourseDownloadInfo) message.obj;
                startDownload((NewCourseDownloadInfo) message.obj);
                break;
            case 50001020:
                showResToast(R.string.practice_get_download_fail, 0, null);
                requesting = false;
                break;
            case 50001037:
                if (message.obj != null) {
                    // Converts bytes received to a percentage. For example, 2,621,440 of
                    // 10,485,760 bytes is 25.0, which sets the bar to 25 and the text to
                    // "已经下载25.0%".
                    long downloaded = (Long) message.obj;
                    float percent = downloaded * 100.0f / downloadSize;
                    progressBar.setProgress((int) percent);
                    downloadText.setText("已经下载" + decimalFormat.format(percent) + "%");
                }
                break;
            // Download complete: the progress UI is hidden, downloading is cleared, and the
            // practice-data request follows.
            case 50001038:
                progressBar.setProgress((int) downloadSize);
                progressBar.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
                downloading = false;
                requestPracticeData();
                break;
            // Download failed: both flags are cleared so the user can retry from the button.
            case 50001039:
                showResToast(R.string.download_fail, 0, null);
                downloadLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                downloading = false;
                requesting = false;
                break;
            case 50001018:
            case 50001032:
                showResToast(R.string.practice_plan_fail, 0, null);
                break;
            case 50001054:
            case 50001055:
                showResToast(R.string.network_error_tip, 0, null);
                break;
            //锻炼数据相关
            case 50001069:
                if (message.obj == null) {
                    return;
                }
                PrescriptionRecordRegBody record = (PrescriptionRecordRegBody) message.obj;
                dataManager.markEvaluationUploaded(record.getUcourseid(), record.getScheduleid());
                break;
            case 50001070:
            case 50001071:
                if (message.obj == null) {
                    return;
                }
                PrescriptionRecordRegBody record1 = (PrescriptionRecordRegBody) message.obj;
                if (record1 == null) {
                    return;
                }
                break;

            case 50001084:
            case 50001086:
            case 50001088:
                openPracticeWithLocalMedia();
                break;

            // For these codes no player is opened; only a toast is shown.
            case 50001085:
            case 50001087:
            case 50001089:
                showTextToast("课程媒体库不正确，无法进入播放", 1, null);
                break;
        }
    }

    /**
     * Checked by startDownload before any download starts; these are the external storage write
     * and read permissions.
     */
    final String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_prescription_detail;
    }

    @Override
    protected void initViews() {

        // A value of -1000 is replaced by the schedule id of the prescription from the intent; -1
        // is the default when the extra is absent.
        scheduleId = getIntent().getIntExtra("intent_uprescriptionscheduleid", -1);
        scheduleStr = StorageManager.getInstance().getStorage().getString("intent_uprescriptionschedulestr");
        prescriptionInfo = (PrescriptionInfo) getIntent().getParcelableExtra("intent_prescriptioninfo");
        if (prescriptionInfo != null && scheduleId == -1000) {
            scheduleId = prescriptionInfo.getUprescriptionscheduleid();
        }
        // Stores the prescription title, or "" without one, under a shared key that onDestroy
        // clears.
        StorageManager.getInstance().getStorage().put("intent_uprescriptionschedule_name", prescriptionInfo != null && !StringUtils.isEmpty(prescriptionInfo.getTitle()) ? prescriptionInfo.getTitle() : "");
        showNextButton = getIntent().getBooleanExtra("intent_prescription_next_button", false);
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.backImage.setImageResource(R.mipmap.back);
        goPracticeLayout = (LinearLayout) findViewById(R.id.go_practice_ll);
        //功能打开关闭的时候
        PrescriptionScheduleInfo scheduleInfo = (PrescriptionScheduleInfo) StorageManager.getInstance().getStorage().get("intent_prescription_open");
        // The practice button is hidden only when a stored schedule info exists and is not open;
        // it is shown when none is stored.
        if (scheduleInfo != null && !scheduleInfo.isOpen()) {
            goPracticeLayout.setVisibility(View.GONE);
        } else {
            goPracticeLayout.setVisibility(View.VISIBLE);
        }

        downloadText = (TextView) findViewById(R.id.tv_download);

        //tab标题
        schemeHeadList = (RecyclerView) findViewById(R.id.rv_scheme_head);
        // The tabs scroll horizontally in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        schemeHeadList.setLayoutManager(layoutManager);
        schemeHeadList.setHasFixedSize(true);

        //viewpage
        schemeViewPager = (CustomViewPage) findViewById(R.id.prescription_scheme_viewpager);
        schemeViewPager.setScanScroll(false);  //禁止左右滚动

        downloadLayout = (LinearLayout) findViewById(R.id.download_ll);
        // The progress bar is looked up inside the download layout, so both are shown and hidden
        // together.
        progressBar = (HorizontalProgressBarWithNumber) downloadLayout.findViewById(R.id.practice_download_progressbar);
    }

    @Override
    protected void initData() {
        // Requires prescriptionInfo from the intent; the scheme list reply is handled in
        // handleMessage.
        headerView.titleView.setText(prescriptionInfo.getTitle());
        coursePresenter.loadPrescriptionSchemes(scheduleId);
    }

    @Override
    protected void initListeners() {
        // One debounced listener serves the back button, the practice button and every tab item,
        // and it dispatches on the view id.
        clickListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                switch (v.getId()) {
                    case R.id.backLayout:
                        // Pauses the download before finishing, as back press does.
                        downloadManager.pauseDownload();
                        finish();
                        break;
                    case R.id.go_practice_ll:
                        // Download and request checks come first, so a tap during either only
                        // shows a toast.
                        if (downloading) {
                            showResToast(R.string.downloading_msg, 0, null);
                            break;
                        }
                        if (requesting) {
                            showTextToast(getReplacedString(R.string.getting_exercise_msg, true), 0, null);
                            break;
                        }
                        requesting = true;
                        showProgressDialog(50001075);
                        // With no prescription, requesting stays true and the progress dialog
                        // stays up.
                        if (prescriptionInfo != null) {
                            practicePlanDetail = new NewPracticePlanDetail();
                            practicePlanDetail.setActions(prescriptionInfo.convertActionInfos());
                            checkPracticeData();
                        }
                        break;
                    case R.id.title_item_layout: //tab
                        // Each tab view carries its PrescriptionSchemeTabInfo as its tag; a
                        // missing tag, or a click on the already selected tab, does nothing.
                        PrescriptionSchemeTabInfo schemeInfo = (PrescriptionSchemeTabInfo) v.getTag();
                        if (schemeInfo == null) return;
                        if (tabAdapter.getSelectedPosition() == schemeInfo.getPostion()) return;
                        tabAdapter.setSelectedPosition(schemeInfo.getPostion());
                        tabAdapter.notifyDataSetChanged();
                        // Adapter selection, currentTab, pager page and the fragment's schemes are
                        // updated together so all four point at the same tab.
                        currentTab = schemeInfo.getPostion();
                        selectTab(currentTab);
                        schemeFragments.get(currentTab).setSchemes(schemeInfo.getPrescriptionSchemeInfos());

                        break;
                }
            }
        };
        //tab
        tabAdapter = new PrescriptionSchemeAdapter2(this, clickListener);
        schemeHeadList.setAdapter(tabAdapter);

        //监听事件
        headerView.backLayout.setOnClickListener(clickListener);
        goPracticeLayout.setOnClickListener(clickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared keys this screen reads or writes, so a later screen does not see its
        // values.
        StorageManager.getInstance().getStorage().put("store_scheme_info", null);
        StorageManager.getInstance().getStorage().put("intent_uprescriptionschedulestr", null);
        StorageManager.getInstance().getStorage().put("intent_uprescriptionschedule_name", null);
        StorageManager.getInstance().getStorage().put("intent_prescription_open", null);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Claims the shared handler flag each time the screen comes to the front, which lets
        // handleMessage process replies.
        StorageManager.getInstance().getStorage().put("prescription_current_handle", 2);
    }

    /**
     * Serves pages from schemeFragments by index, so its count and items follow that list as it
     * was when setAdapter was called.
     */
    class PrescriptionSchemePagerAdapter extends FragmentPagerAdapter {

        public PrescriptionSchemePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);

        }

        @Override
        public int getCount() {
            return schemeFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return schemeFragments.get(position);
        }
    }
}
