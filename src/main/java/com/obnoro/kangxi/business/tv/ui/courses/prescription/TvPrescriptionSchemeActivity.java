/*
 * Shows the prescription schemes of one schedule as tabbed pages and lets the user start a
 * session, which may first download media and then opens the player screen. A tap on the start
 * button fetches download info, confirms and runs the download, requests the practice data, and
 * finally hands it on through shared storage and intent extras. Presenter results all come back
 * through handleMessage keyed by message code. They are acted on only while the storage key
 * "prescription_current_handle" holds 2, which onResume writes. The isRequesting and isDownloading
 * flags block repeat taps until a result or failure message clears them.
 */
package com.obnoro.kangxi.business.tv.ui.courses.prescription;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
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
import com.obnoro.kangxi.business.presenter.practice.PracticeContract;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragment;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragmentActivity;
import com.obnoro.kangxi.business.ui.adapter.prescription.PrescriptionSchemeAdapter2;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.basic.view.HorizontalProgressBarWithNumber;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 处方方案界面
 */
public class TvPrescriptionSchemeActivity extends TvBasicFragmentActivity {
    /**
     * log tag
     */
    protected String logTag = TvPrescriptionSchemeActivity.class.getSimpleName();

    /**
     * 处方方案tab列表
     */
    private RecyclerView headRecyclerView;

    /**
     * 方案请求
     */
    private CourseContract coursePresenter;

    /**
     * 开始锻炼
     */
    private LinearLayout goPracticeLayout;

    /**
     * 分锻炼方案Fragment
     */
    List<TvPrescriptionSchemeFragment> fragments;

    /* 下载效果 */
    private TextView downloadTextView, speedTextView;

    // 当前网络
    private ImageView wifiImageView;

    /* 百分比格式化 */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");

    /**
     * tab适配器
     */
    private PrescriptionSchemeAdapter2 schemeTabAdapter;

    /**
     * 分类方案管理
     */
    private HashMap<String, List<PrescriptionSchemeInfo>> schemeMap = new HashMap<>();

    /**
     * One debounced listener serves the tab items, the start button and the back layout, and it
     * branches on the clicked view id; it is built in initViews and handed to the tab adapter
     * there.
     */
    private DebouncedClickListener tabClickListener;

    /**
     * viewpager
     */
    CustomViewPage viewPager;

    /**
     * 课程id
     */
    private int scheduleId;

    /**
     * 当前选中tab位置
     */
    int currentTabIndex = 0;

    /**
     * 是否有下一步操作按钮
     */
    private boolean hasNextButton = false;
    /**
     * Read from shared storage in initData, passed to every scheme fragment, and shown after a "/"
     * in the course content text when it is not empty.
     */
    private String courseName = "";

    /**
     * 处方课程摘要信息
     */
    private PrescriptionInfo prescriptionInfo;

    // 课程相关
    private boolean isRequesting;// 是否正在获取数据中
    /**
     * Set by setupSchemeFragments from the first sorted scheme and sent with requestPracticeStart;
     * it stays 0 until a non-empty scheme list has arrived.
     */
    private int schemeId;// 方案id
    /**
     * Null until message 50001066 delivers a result; checkPlanAndStart takes the download path
     * while it is null and the requestExercise path once it is set.
     */
    private NewPracticeResult exercisePrescription;// 练习方案
    /**
     * Cached from message 50001019 so that a later tap on the start button reuses it in
     * requestDownloadInfo instead of asking the server again.
     */
    private NewCourseDownloadInfo downloadInfo;// 下载地址
    /**
     * Loads the practice data, the locally stored action and voice data, and marks evaluations as
     * uploaded.
     */
    private PracticeLogContract exercisePresenter;// 处方方案
    /**
     * Runs the media download: the info request, starting, pausing and reporting the size to
     * fetch.
     */
    private PracticeContract downloadPresenter;// 处方用动作库Presenter
    /**
     * While false, the start button only shows a toast about the rest interval; initData sets it
     * from the intent and forces it true in the special schedule id case.
     */
    private boolean isPracticeMode = false;
    /**
     * Used only as the day count in the rest-interval toast.
     */
    private int intervalDays = 0;

    /* 下载动作视频 */
    private PrescriptionCoursesResult courseResult;
    private LinearLayout downloadLayout;
    private HorizontalProgressBarWithNumber downloadProgressBar;
    /**
     * Rebuilt on each start tap from the prescription's actions and sent to the player screen as a
     * parcelable extra.
     */
    private NewPracticePlanDetail planDetail;// 需要传递到播放界面的数据
    /**
     * Byte count reported by the download presenter; it is the divisor for the progress percent in
     * message 50001037.
     */
    private long totalDownloadSize;// 所有下载的文件大小
    private boolean isDownloading;// 是否正在下载中
    /**
     * Code of the self-posting message that refreshes the Wi-Fi icon; message 50001038 removes it
     * from the queue.
     */
    private final int downloadMessageWhat = 909;
    /**
     * Baseline for the speed display, in KB; zero means no sample has been taken yet.
     */
    private long lastDownloadedKb = 0;// 上次已经下载的文件大小
    /**
     * Time in milliseconds at which lastDownloadedKb was recorded.
     */
    private long lastSpeedCheckTime = 0;// 上次检查速度的时间


    /**
     * 生成锻炼状态文本，将文本中的#替换为练习或保健名称
     *
     * @param resId:    文本
     * @param isPlan:   是否是计划
     */
    private String formatPracticeText(int resId, boolean isPlan) {
        String s = getResources().getString(resId);
        if (s == null) {
            return "";
        }

        // Plan texts use the practice name and other texts the healthcare name. replaceAll takes
        // "#" as a regex, which matches only the literal character, so every "#" in the resource
        // is replaced.
        String practiceName = isPlan ? getResources().getString(R.string.practice_name) : getResources().getString(R.string.healthcare_name);
        String str = s.replaceAll("#", practiceName);
        return new String(str);
    }

    /**
     * 显示下载确认对话框
     *
     * @param size 下载文件大小
     */
    private void showDownloadConfirmDialog(long size) {
        // Without a network the dialog is not shown at all; only the toast appears.
        if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(R.string.network_unavailable, Toast.LENGTH_SHORT, null);
            return;
        }

        // Sizes below 0.1 MB are shown in KB, others in MB, with at most one decimal. For example,
        // 51,200 bytes is about 0.049 MB, so the text is "50KB". 1,572,864 bytes gives "1.5MB".
        String t = new DecimalFormat("0.#").format(size * 1.0 / 1024 / 1024 < 0.1 ? (size * 1.0 / 1024) : size * 1.0 / 1024 / 1024)
                + (size * 1.0 / 1024 / 1024 < 0.1 ? "KB" : "MB");
        String msg;
        // On Wi-Fi the message is the Wi-Fi text plus the size. On mobile data, the size sits
        // between a plan-worded prefix and a closing text.
        if (CommonUtils.isWifiConnected(getApplicationContext())) {
            msg = getResources().getString(R.string.download_dialog_message_wifi) + t;
        } else {
            msg = formatPracticeText(R.string.download_dialog_message_mobile, true)
                    + t + getResources().getString(R.string.download_dialog_message_mobile_end);
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.download_hint);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.download_dialog_confirm, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                // Ignores a second confirm while a download is running, so the queue is not
                // started twice.
                if (isDownloading) {
                    return;
                }
                isDownloading = true;
                // Resets and shows the progress bar before the first progress message can arrive.
                downloadProgressBar.setProgress(0);
                downloadProgressBar.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.VISIBLE);
                downloadPresenter.startQueuedDownload();
                // It starts the Wi-Fi icon refresh loop handled in handleMessage.
                getHandler().sendEmptyMessageAtTime(downloadMessageWhat, 1000L);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.download_dialog_cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                // Clears isRequesting so that the start button works again after the user
                // declines, and pauses the queued download the presenter prepared.
                isRequesting = false;
                downloadPresenter.pauseDownload();
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.build();
        // Calling setCancelable(false) on the built dialog keeps the back key and outside touches
        // from closing it, so only the two buttons end it and each one sets the flags.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 文件读取和写入权限
     */
    final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * 开始下载动作视频和语音提示
     *
     * @param downloadInfo 下载数据
     */
    private void startDownload(NewCourseDownloadInfo downloadInfo) {
        // Without the permissions, the loading dialog is closed and isRequesting is cleared so
        // that the user can try again.
        if (!super.checkPermissions(storagePermissions, false)) {
            dismissProgressDialog();
            isRequesting = false;
            return;
        }

        updateProgressMessage(50001076);
        // Hands the info to the presenter first, so that getDownloadSize can report how much of it
        // still has to be fetched.
        downloadPresenter.startDownload(downloadInfo);

        totalDownloadSize = downloadPresenter.getDownloadSize();
        // A size of zero or less means there is nothing to fetch, so the practice request goes out
        // at once without a dialog.
        if (totalDownloadSize > 0) {
            dismissProgressDialog();

            // 需额外保留50MB空间
            if (CommonUtils.getAvailableStorage() >= downloadPresenter.getDownloadSize() + (50 << 20)) {
                showDownloadConfirmDialog(totalDownloadSize);
            } else {
                // Not enough space: the user is told, and the flag is cleared so the button can be
                // pressed again.
                super.showToast(R.string.download_no_space, Toast.LENGTH_SHORT, null);
                isRequesting = false;
            }
        } else {
            requestPracticeStart();
        }
    }

    /**
     * 检查处方列表是否有效，如果有效则进入播放界面
     *
     * @param result 处方列表
     */
    private void handlePrescriptionResult(final PrescriptionCoursesResult result) {
        if (prescriptionInfo == null) return;

        // Reads the practice from the passed result rather than the field. On the local-data path,
        // this object has already had its lists replaced.
        NewPracticeResult exercisePrescription = result.getExercisePrescription();
        // 检查课程模块和语音库是否为空
        if (exercisePrescription == null || exercisePrescription.getScheduleModules() == null || exercisePrescription.getScheduleModules().size() == 0
                || exercisePrescription.getVoiceLibrarys() == null || exercisePrescription.getVoiceLibrarys().size() == 0) {
            showToast(R.string.exercise_exception, Toast.LENGTH_LONG, null);
            AppLog.warn(logTag, "服务器未匹配到动作视频");
            return;
        }


        // 封装简要信息
        if (planDetail == null) {
            planDetail = new NewPracticePlanDetail();
            planDetail.setActions(prescriptionInfo.convertActionInfos());
        }

        // 处方课程封面
        planDetail.setCourseContentCoverImage(prescriptionInfo.getCoverimage());
        // The title falls back to an empty string when the prescription has no title.
        planDetail.setTitle(prescriptionInfo != null && !StringUtils.isEmpty(prescriptionInfo.getTitle()) ? prescriptionInfo.getTitle() : "");

        // 存储对象数据，传递到下个界面
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_practice_plan_detail", planDetail);

        // The large practice objects go to the next screen through shared storage under fixed keys
        // rather than in the intent; each key is set to null first and then to the new value.
        StorageManager.getInstance().getStorage().put("intent_practice_result", null);
        StorageManager.getInstance().getStorage().put("intent_practice_result", exercisePrescription);

        StorageManager.getInstance().getStorage().put("intent_prescription_warmup", null);
        StorageManager.getInstance().getStorage().put("intent_prescription_warmup", result.getScheduleInfoWarmupinfos());

        StorageManager.getInstance().getStorage().put("intent_prescription_relax", null);
        StorageManager.getInstance().getStorage().put("intent_prescription_relax", result.getScheduleInfoRelaxinfos());

        StorageManager.getInstance().getStorage().put("intent_prescription_heartrate_rules", null);
        StorageManager.getInstance().getStorage().put("intent_prescription_heartrate_rules", result.getPrescriptionMovementInfos());

        // The prescription id travels as an intent extra, and the plan detail travels in the
        // bundle.
        intent.putExtra("intent_uprescriptionid", prescriptionInfo.getUprescriptionid());
        intent.putExtras(bundle);

        // 跳转到练习界面
        intent.setClass(this, TvPrescriptionBindVideoAudioShowActivity.class);
        startActivity(intent);
        // Finishing here removes this screen from the back stack once the player screen is opened.
        finish();
    }

    /**
     * Moves the pager with a smooth scroll; the tab highlight is kept in the adapter separately.
     */
    private void setCurrentTab(int current) {
        viewPager.setCurrentItem(current, true);
    }

    /**
     * 根据分类获取处方方案列表
     */
    private void setupSchemeFragments() {
        // handleMessage puts every scheme under the single key "class", so size is 0 or 1 here and
        // at most one page is built. A map with more than 10 groups would leave the pages
        // untouched.
        int size = schemeMap.size();
        if (size > 10)
            return;

        // The list is replaced on every call, so the pager adapter set just below always reads the
        // fresh fragments.
        fragments = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            TvPrescriptionSchemeFragment fragment = new TvPrescriptionSchemeFragment(courseName);
            fragment.setListener(fragmentListener);
            fragments.add(fragment);
        }

        // adapter
        viewPager.setAdapter(new PrescriptionSchemePagerAdapter(getSupportFragmentManager()));
        // 更新 tab
        currentTabIndex = currentTabIndex < 0 ? 0 : currentTabIndex;
        setCurrentTab(currentTabIndex);

        // 更新列表，默认选择首页
        List<PrescriptionSchemeInfo> schemes = schemeTabAdapter.getSortedSchemes();
        if (schemes == null || schemes.size() == 0)
            return;

        // The first sorted scheme becomes the default scheme id sent in requestPracticeStart.
        // Index 0 holds the header the sort inserts, so it is read at index 1; a list of one entry
        // is read at index 0.
        schemeId = schemes.get(schemes.size() > 1 ? 1 : 0).getSchemeid();
        // Both the flat sorted list and the categorized schemes go to the fragment on the current
        // tab; other tabs get their list on a tab click.
        fragments.get(currentTabIndex).showPrescriptionSchemes(schemes);
        fragments.get(currentTabIndex).showSchemes(schemeTabAdapter.getCategorizedSchemes());
    }

    /* Fragment回调 */
    private TvBasicFragment.FragmentListener fragmentListener = new TvBasicFragment.FragmentListener() {
    };

    /**
     * Pages are the prebuilt fragments in the fragments list; getItem returns them by position
     * instead of creating new ones.
     */
    class PrescriptionSchemePagerAdapter extends FragmentPagerAdapter {

        public PrescriptionSchemePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Only delegates to the superclass.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }
    }

    /**
     * 更新wifi图标
     */
    private void updateWifiIcon() {
        // Off Wi-Fi the icon is cleared rather than kept.
        if (!CommonUtils.isWifiConnected(getApplicationContext())) {
            wifiImageView.setImageDrawable(null);
            return;
        }

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // A null BSSID is treated as not connected to an access point, and the icon is left as it
        // was.
        if (info.getBSSID() == null) return;

        // Signal levels select one of four icons, for example -45 the first, -60 the second, -75
        // the third and -90 the last. Readings of exactly -50, -70 or -80, readings of 0 or above,
        // and readings of -100 or below match no band and leave the image as it was.
        int rssi = info.getRssi(); //获取wifi信号强度
        //信号强度与图标中对应的条数
        if (rssi < 0 && rssi > -50) {
            wifiImageView.setImageResource(R.mipmap.wifi_qiang);
        } else if (rssi < -50 && rssi > -70) {
            wifiImageView.setImageResource(R.mipmap.wifi_jiao_qiang);
        } else if (rssi < -70 && rssi > -80) {
            wifiImageView.setImageResource(R.mipmap.wifi_jiao_ruo);
        } else if (rssi < -80 && rssi > -100) {
            wifiImageView.setImageResource(R.mipmap.wifi_ruo);
        }
    }

    /**
     * 检查当前的课程中是否有动作，如果有则开始
     */
    private void checkPlanAndStart() {
        // Needs planDetail to be set beforehand; the start button builds it just before calling
        // this method.
        if (planDetail.getActions() == null || planDetail.getActions().size() == 0) {
            showToast(R.string.practice_detail_exception, Toast.LENGTH_SHORT, null);
            return;
        }
        // The first tap has no practice yet, so download info is fetched first. Once message
        // 50001066 has stored a practice, the locally stored action and voice data are loaded
        // instead.
        if (exercisePrescription == null) {
            requestDownloadInfo();
        } else {
            isRequesting = false;
            requestExercise();
        }
    }

    /**
     * 提交当前方案的练习日志
     */
    private void requestExercise() {
        // Loads the stored action and voice data for the practice's schedule id. handleMessage
        // answers codes 50001084, 50001086 and 50001088 with loadLocalCourseData, and codes
        // 50001085, 50001087 and 50001089 with an error toast.
        exercisePresenter.loadActionAndVoice(exercisePrescription.getScheduleid());
    }

    /* 读取本地课程数据 */
    private void loadLocalCourseData() {
        // Needs courseResult from message 50001066, and it looks up the stored data by that
        // result's schedule id.
        ActionAndVoiceDownload actionAndVoiceDownload = exercisePresenter.getActionDownload(courseResult.getExercisePrescription().getScheduleid());
        List<ActionInfo> actions = actionAndVoiceDownload.getActionInfos();
        List<VoiceLibrary> voiceLibraryInfos = actionAndVoiceDownload.getVoiceLibraryInfos();

        // When both local lists are empty, a toast is shown and the server data is played
        // unchanged.
        if ((actions == null || actions.size() == 0) && (voiceLibraryInfos == null || voiceLibraryInfos.size() == 0)) {
            showToast("本地课程媒体库数据不完整，使用旧数据播放", Toast.LENGTH_LONG, null);
        } else {
            List<DemoActionInfo> demoActionInfos = new ArrayList<>();
            List levelInfos = new ArrayList<>();

            if (actions != null && actions.size() > 0) {
                // Each non-null local action becomes a DemoActionInfo, and all of its level infos
                // are gathered into one list.
                for (ActionInfo info : actions) {
                    if (info == null) continue;

                    DemoActionInfo demoActionInfo = new DemoActionInfo();
                    demoActionInfo.setActionid(info.getActionid());
                    demoActionInfo.setTitle(info.getTitle());
                    demoActionInfo.setCoverImage(info.getCoverImage());
                    demoActionInfo.setIntro(info.getIntro());
                    demoActionInfo.setDemoVideoPath(info.getDemoVideoPath());

                    demoActionInfos.add(demoActionInfo);
                    levelInfos.addAll(info.getActionLevelInfos());
                }
            }

            // The main practice's action, level and voice lists are emptied and refilled from
            // local data. A null voice list leaves the voice library empty, so
            // handlePrescriptionResult will then refuse to play.
            NewPracticeResult mainPractice = courseResult.getExercisePrescription();
            if (mainPractice != null) {
                mainPractice.getActionInfos().clear();
                mainPractice.getActionLevels().clear();
                mainPractice.getVoiceLibrarys().clear();

                mainPractice.getActionInfos().addAll(demoActionInfos);
                mainPractice.getActionLevels().addAll(levelInfos);
                if (voiceLibraryInfos != null) {
                    mainPractice.getVoiceLibrarys().addAll(voiceLibraryInfos);
                }
            }

            // Warm-up and relax parts lose their action and level lists but keep their other data.
            List<NewPracticeResult> relaxInfos = courseResult.getScheduleInfoRelaxinfos();
            List<NewPracticeResult> warmUpInfos = courseResult.getScheduleInfoWarmupinfos();

            if (relaxInfos != null && relaxInfos.size() > 0) {
                for (NewPracticeResult practiceResult : relaxInfos) {
                    practiceResult.getActionInfos().clear();
                    practiceResult.getActionLevels().clear();
                }
            }

            if (warmUpInfos != null && warmUpInfos.size() > 0) {
                for (NewPracticeResult practiceResult : warmUpInfos) {
                    practiceResult.getActionInfos().clear();
                    practiceResult.getActionLevels().clear();
                }
            }
        }

        // Runs on both branches, so playback always goes through the same validity check.
        handlePrescriptionResult(courseResult);// 数据有效则进入播放界面
    }

    /**
     * 获取课程下载相关信息
     */
    private void requestDownloadInfo() {
        // A cached download info skips the server request and goes straight to startDownload.
        showLoadingDialog();
        if (downloadInfo != null) {
            startDownload(downloadInfo);
            return;
        }

        DownloadReqBody body = new DownloadReqBody();
        // When the prescription id is 0, the schedule id takes its place and is also sent in its
        // own field. For example, id 0 with schedule 37 sends 37 in both fields; id 12 sends 12
        // and leaves the schedule field unset.
        body.setUprescriptionid(prescriptionInfo.getUprescriptionid() == 0 ? prescriptionInfo.getUprescriptionscheduleid() : prescriptionInfo.getUprescriptionid());

        if (prescriptionInfo.getUprescriptionid() == 0) {
            body.setUprescriptionscheduleid(prescriptionInfo.getUprescriptionscheduleid());
        }

        // The answer arrives as message 50001019 on success or 50001020 on failure.
        downloadPresenter.sendSdkDownloadRequest(body, true);
    }

    /**
     * 请求开始动作
     */
    private void requestPracticeStart() {
        // Sets the flag again, because this method can also be reached from the download-complete
        // message. Message 50001066 clears it on success and 50001022, 50001067, 50001044 and
        // 50001047 clear it on failure.
        isRequesting = true;
        updateProgressMessage(50001077);
        PracticeReqBody body = new PracticeReqBody();
        body.setUprescriptionscheduleid(scheduleId);
        body.setSchemeid(schemeId);
        exercisePresenter.loadPrescriptionPractice(body);
    }

    /**
     * 初始化Presenter
     */
    @Override
    protected void initPresenter() {
        // All three presenters come from the base class service lookup and are used by every
        // request method below.
        coursePresenter = getService(CourseContract.class);
        exercisePresenter = (PracticeLogContract) super.getService(PracticeLogContract.class);// 处方用的presenter
        downloadPresenter = (PracticeContract) super.getService(PracticeContract.class);// 下载用的动作库
    }

    /**
     * 处理消息
     *
     * @param msg 消息
     */
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The progress dialog is closed for every message, even one that the check below then
        // ignores.
        dismissProgressDialog();
        int prescriptionToHandle = StorageManager.getInstance().getStorage().getInt("prescription_current_handle");
        // onResume writes 2 to this key; any other value causes the message to be dropped.
        if (prescriptionToHandle != 2) return;// 如果不是处理2，则忽略消息

        switch (msg.what) {
            // Every scheme goes into one group under "class", and the raw list is kept in shared
            // storage until onDestroy. An empty list leaves schemeMap as it was but still
            // refreshes the tabs and pages.
            case 130001009:// 方案列表
                if (msg.obj != null) {
                    List<PrescriptionSchemeInfo> prescriptionSchemeList = (List<PrescriptionSchemeInfo>) msg.obj;
                    if (prescriptionSchemeList != null && prescriptionSchemeList.size() > 0) {
                        StorageManager.getInstance().getStorage().put("store_scheme_info", prescriptionSchemeList);
                        schemeMap.clear();
                        for (int i = 0; i < prescriptionSchemeList.size(); i++) {
                            PrescriptionSchemeInfo prescriptionSchemeInfo = prescriptionSchemeList.get(i);
                            List<PrescriptionSchemeInfo> lists = schemeMap.get("class");
                            if (lists == null) {
                                lists = new ArrayList<>();
                                lists.add(prescriptionSchemeInfo);
                                schemeMap.put("class", lists);
                            } else {
                                lists.add(prescriptionSchemeInfo);
                            }
                        }
                    }
                    // 更新tab
                    schemeTabAdapter.setSchemeGroups(schemeMap);
                    // 更新列表
                    setupSchemeFragments();
                }
                break;

            case 130001010:// 方案列表
                break;

            // Marks the evaluation named by the body's course and schedule ids as uploaded; a null
            // body is ignored.
            case 50001069: {
                // 更新练习日志到服务器
                if (msg.obj == null) {
                    return;
                }

                PrescriptionRecordRegBody body = (PrescriptionRecordRegBody) msg.obj;
                exercisePresenter.markEvaluationUploaded(body.getUcourseid(), body.getScheduleid());
                break;
            }
            // These codes are only checked for a body; no further action follows.
            case 50001070:
            case 50001071:
                if (msg.obj == null) {
                    return;
                }

                PrescriptionRecordRegBody body = (PrescriptionRecordRegBody) msg.obj;
                if (body == null) {
                    return;
                }
                break;
            case 50001084:
            case 50001086:
            case 50001088:
                loadLocalCourseData();
                break;
            case 50001085:
            case 50001087:
            case 50001089:
                showToast("课程媒体库不正确，无法进入播放", Toast.LENGTH_LONG, null);
                break;
            case 50001018:
            case 50001032:
                showToast(R.string.practice_plan_fail, Toast.LENGTH_SHORT, null);
                break;
            // The stored practice makes the next start tap use the local-data path.
            // handlePrescriptionResult may open the player and finish this screen.
            case 50001066:
                if (msg.obj != null) {
                    courseResult = (PrescriptionCoursesResult) msg.obj;
                    exercisePrescription = courseResult.getExercisePrescription();
                    handlePrescriptionResult(courseResult);
                    isRequesting = false;
                } else {
                    showToast(formatPracticeText(R.string.getting_exercise_msg, true), Toast.LENGTH_SHORT, null);
                    isRequesting = false;
                }
                break;
            case 50001022:
            case 50001067:
                showToast(formatPracticeText(R.string.getting_exercise_fail, true), Toast.LENGTH_SHORT, null);
                isRequesting = false;
                break;
            case 50001044:
            case 50001047:
                showToast(formatPracticeText(R.string.getting_exercise_network_fail, true), Toast.LENGTH_SHORT, null);
                isRequesting = false;
                break;
            case 50001054:
            case 50001055:
                showToast(R.string.network_error_tip, Toast.LENGTH_SHORT, null);
                break;
            // The info is cached for later taps, then the permission, size and space checks in
            // startDownload run on it.
            case 50001019:// 下载信息获取成功
                if (msg.obj != null) {
                    downloadInfo = (NewCourseDownloadInfo) msg.obj;
                    startDownload((NewCourseDownloadInfo) msg.obj);
                } else {
                    showToast(R.string.practice_get_download_fail, Toast.LENGTH_SHORT, null);
                }
                break;
            case 50001020:
                showToast(R.string.practice_get_download_fail, Toast.LENGTH_SHORT, null);
                break;
            // Percent is bytes done over totalDownloadSize. For example, 26,214,400 of 104,857,600
            // gives 25.0, so the bar shows 25 and the text shows 25.0%.
            case 50001037:// 下载进度
                if (msg.obj != null) {
                    long p = (long) msg.obj;
                    float percent = ((float) p * 100.0f) / (float) totalDownloadSize;
                    downloadProgressBar.setProgress((int) percent);
                    downloadTextView.setText("已经下载" + decimalFormat.format(percent) + "%");
                }
                break;
            // Completion hides the progress views, stops the Wi-Fi and speed messages, clears the
            // display and then requests the practice data.
            case 50001038:// 下载完成
                downloadProgressBar.setProgress((int) totalDownloadSize);
                downloadProgressBar.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
                isDownloading = false;
                getHandler().removeMessages(downloadMessageWhat);
                getHandler().removeMessages(50001999);
                speedTextView.setText("");
                wifiImageView.setImageDrawable(null);
                requestPracticeStart();
                break;
            // Failure clears both flags so that the start button can be used again.
            case 50001039:// 下载失败
                showToast(R.string.download_fail, Toast.LENGTH_SHORT, null);
                downloadLayout.setVisibility(View.GONE);
                downloadProgressBar.setVisibility(View.GONE);
                isDownloading = false;
                isRequesting = false;
                break;
            // Reposts itself every two seconds, so the icon keeps refreshing until the message is
            // removed.
            case downloadMessageWhat:
                updateWifiIcon();
                getHandler().sendEmptyMessageDelayed(downloadMessageWhat, 2000L);
                break;
            case 50001999:// 下载速度
                if (msg.obj != null) {
                    // The downloaded amount is in KB. The first sample and every changed sample
                    // only record the amount and the time.
                    long downloadedKb = ((long) msg.obj) / 1024;
                    // The very first sample records only the baseline and then falls into the
                    // equal-amount branch below with an elapsed time near zero.
                    if (lastDownloadedKb == 0) {
                        lastDownloadedKb = downloadedKb;
                        lastSpeedCheckTime = System.currentTimeMillis();
                    }

                    // A rate is shown only while the amount equals the baseline. For example, 2048
                    // KB with 2000 ms elapsed gives a = 2 / 2 = 1.0, shown as "1.0 M/s"; amounts
                    // below 1024 KB are shown in k/s.
                    if (lastDownloadedKb == downloadedKb) {
                        long diff = System.currentTimeMillis() - lastSpeedCheckTime;
                        if (diff > 0 && diff <= 1000) {
                            if (downloadedKb < 1024) {
                                speedTextView.setText("下载速度:" + decimalFormat.format(downloadedKb * (diff / 1000f)) + " k/s");
                            } else {
                                float a = (downloadedKb / 1024f) * (diff / 1000f);
                                if (a < 1.0f) {
                                    speedTextView.setText("下载速度:" + decimalFormat.format(a * 1024) + " k/s");
                                } else if (a > 10.0f) {
                                    speedTextView.setText("下载速度:" + decimalFormat.format(a / 10.0f) + " M/s");
                                } else {
                                    speedTextView.setText("下载速度:" + decimalFormat.format(a) + " M/s");
                                }
                            }
                        } else if (diff > 1000) {
                            if (downloadedKb < 1024) {
                                speedTextView.setText("下载速度:" + decimalFormat.format(downloadedKb / (diff / 1000f)) + " k/s");
                            } else {
                                float a = (downloadedKb / 1024f) / (diff / 1000f);
                                if (a < 1.0f) {
                                    speedTextView.setText("下载速度:" + decimalFormat.format(a * 1024) + " k/s");
                                } else if (a > 10.0f) {
                                    speedTextView.setText("下载速度:" + decimalFormat.format(a / 10.0f) + " M/s");
                                } else {
                                    speedTextView.setText("下载速度:" + decimalFormat.format(a) + " M/s");
                                }
                            }
                        }
                    } else {
                        lastDownloadedKb = downloadedKb;
                        lastSpeedCheckTime = System.currentTimeMillis();
                    }
                }
                break;
        }
    }

    /**
     * 布局ID
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_prescription_detail;
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // -1 is the default when no schedule id extra is sent.
        scheduleId = getIntent().getIntExtra("intent_uprescriptionscheduleid", -1);
        isPracticeMode = getIntent().getBooleanExtra("isLianXi", false);
        intervalDays = getIntent().getIntExtra("intervalTime", 0);
        String name = StorageManager.getInstance().getStorage().getString("intent_uprescriptionschedulestr");
        courseName = name;

        prescriptionInfo = (PrescriptionInfo) getIntent().getParcelableExtra("intent_prescriptioninfo");
        // In this case the schedule id comes from the prescription itself and practice mode is
        // switched on regardless of the intent flag.
        if (prescriptionInfo != null && scheduleId == -1000) {
            scheduleId = prescriptionInfo.getUprescriptionscheduleid();
            isPracticeMode = true;
        }

        // The title is published for other screens under its own key, as an empty string when
        // missing, and onDestroy clears it.
        StorageManager.getInstance().getStorage().put("intent_uprescriptionschedule_name",
                prescriptionInfo != null && !StringUtils.isEmpty(prescriptionInfo.getTitle()) ? prescriptionInfo.getTitle() : "");
        hasNextButton = getIntent().getBooleanExtra("intent_prescription_next_button", false);


        // 开始锻炼按钮，未开放时隐藏。
        goPracticeLayout = (LinearLayout) findViewById(R.id.go_practice_ll);
        // The start button is hidden only when the stored open info exists and says the schedule
        // is not open; missing info keeps it visible.
        PrescriptionScheduleInfo openInfo = (PrescriptionScheduleInfo) StorageManager.getInstance().getStorage().get("intent_prescription_open");
        if (openInfo != null && !openInfo.isOpen()) {
            goPracticeLayout.setVisibility(View.GONE);
        } else {
            goPracticeLayout.setVisibility(View.VISIBLE);
        }
        // 下载动画效果
        downloadTextView = (TextView) findViewById(R.id.tv_download);
        speedTextView = (TextView) findViewById(R.id.tv_speed);
        wifiImageView = (ImageView) findViewById(R.id.tv_wifi);

        headRecyclerView = (RecyclerView) findViewById(R.id.rv_scheme_head);
        // 加载TAB页面
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        headRecyclerView.setLayoutManager(linearLayoutManager);
        headRecyclerView.setHasFixedSize(true);

        viewPager = (CustomViewPage) findViewById(R.id.prescription_scheme_viewpager);
        viewPager.setScanScroll(false);

        downloadLayout = (LinearLayout) findViewById(R.id.download_ll);
        // The progress bar is looked up inside the download layout, which startDownload and the
        // download messages show and hide together.
        downloadProgressBar = (HorizontalProgressBarWithNumber) downloadLayout.findViewById(R.id.practice_download_progressbar);

        TextView courseContentTv = (TextView) findViewById(R.id.tv_course_content);
        TextView courseTitleTv = (TextView) findViewById(R.id.tv_course_title);
        // The course title shows after a "/" prefix and is cleared when the prescription has no
        // title.
        if (prescriptionInfo != null && !StringUtils.isEmpty(prescriptionInfo.getTitle())) {
            if (courseTitleTv != null) {
                courseTitleTv.setText("/" + prescriptionInfo.getTitle());
            }
        } else {
            courseTitleTv.setText("");
        }

        if (!StringUtils.isEmpty(courseName)) {
            courseContentTv.setText("/" + courseName);
        }
    }

    /**
     * 加载数据
     */
    @Override
    protected void loadData() {

    }

    /**
     * 请求方案列表
     */
    @Override
    protected void initListeners() {
        // 获取方案列表
        coursePresenter.loadPrescriptionSchemes(scheduleId);
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initViews() {
        // initViews relies on goPracticeLayout and headRecyclerView, which initData looks up, so
        // initData has to run first.
        tabClickListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                switch (v.getId()) {
                    case R.id.title_item_layout:
                        // Each tab view carries its PrescriptionSchemeTabInfo as its tag; a
                        // missing tag or the already selected position is ignored.
                        PrescriptionSchemeTabInfo tag = (PrescriptionSchemeTabInfo) v.getTag();
                        if (tag == null) {
                            return;
                        }
                        if (schemeTabAdapter.getSelectedPosition() == tag.getPostion()) {
                            return;
                        }
                        schemeTabAdapter.setSelectedPosition(tag.getPostion());
                        schemeTabAdapter.notifyDataSetChanged();

                        // Moves the pager and fills the target fragment with that tab's own scheme
                        // list.
                        currentTabIndex = tag.getPostion();
                        setCurrentTab(currentTabIndex);
                        fragments.get(currentTabIndex).showPrescriptionSchemes(tag.getPrescriptionSchemeInfos());
                        break;
                    case R.id.go_practice_ll:
                        // Outside practice mode, the button only reminds the user of the rest
                        // interval in days.
                        if (!isPracticeMode) {
                            showToast("两次练习相隔时间小于" + intervalDays + "天,请注意休息", Toast.LENGTH_SHORT, null);
                            return;
                        }

                        if (isDownloading) {
                            showToast(R.string.downloading_msg, Toast.LENGTH_SHORT, null);
                            return;
                        }
                        if (isRequesting) {
                            showToast(formatPracticeText(R.string.getting_exercise_msg, true), Toast.LENGTH_SHORT, null);
                            return;
                        }

                        // The flag is set before the chain begins, so every later tap shows the
                        // "getting exercise" toast until a result or failure message clears it.
                        isRequesting = true;
                        showProgressDialog(50001075);
                        if (prescriptionInfo != null) {
                            // A fresh plan detail is built on each tap, so
                            // handlePrescriptionResult only adds the cover and title to it.
                            planDetail = new NewPracticePlanDetail();
                            planDetail.setActions(prescriptionInfo.convertActionInfos());
                            checkPlanAndStart();
                        }
                        break;
                    // Pauses any download before finishing the screen.
                    case R.id.backLayout:
                        downloadPresenter.pauseDownload();
                        finish();
                    default:
                        break;
                }
            }
        };

        // The tab adapter and the start button share the same listener, so both kinds of click
        // arrive at the switch above.
        schemeTabAdapter = new PrescriptionSchemeAdapter2(this, tabClickListener);
        headRecyclerView.setAdapter(schemeTabAdapter);
        goPracticeLayout.setOnClickListener(tabClickListener);
    }

    @Override
    public void onBackPressed() {
        // The download is paused on a system back press, as with the back layout.
        super.onBackPressed();
        downloadPresenter.pauseDownload();
    }

    @Override
    protected void onDestroy() {
        // Clears the storage keys this screen and its callers used for the scheme list, the names
        // and the open info.
        super.onDestroy();
        StorageManager.getInstance().getStorage().put("store_scheme_info", null);
        StorageManager.getInstance().getStorage().put("intent_uprescriptionschedulestr", null);
        StorageManager.getInstance().getStorage().put("intent_uprescriptionschedule_name", null);
        StorageManager.getInstance().getStorage().put("intent_prescription_open", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes this screen the one whose presenter messages handleMessage acts on.
        StorageManager.getInstance().getStorage().put("prescription_current_handle", 2);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Puts focus on the start button whenever the window gains focus, so that a remote control
        // lands on it first.
        if (hasFocus) {
            if (null != goPracticeLayout) {
                goPracticeLayout.requestFocus();
            }
        }
    }
}
