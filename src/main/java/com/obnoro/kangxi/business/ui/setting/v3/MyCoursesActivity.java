/*
 * Hosts two course-list fragments in a pager and, driven by their bus events, carries a chosen
 * prescription from selection to playback. A selection event stores the prescription and its row's
 * progress layout, then asks the download presenter for download info. The flow then checks
 * permissions and free space, confirms the size with the user, downloads, asks the practice
 * presenter for the exercise data and finally offers two play modes. Presenter replies arrive in
 * handleMessage as numbered messages. These update the busy flags, the row's adapter and the
 * progress dialog, and some are forwarded on the bus to the fragments. The shared storage keys
 * "prescription_current_handle" and "prescription_open" tie this screen to the fragments: replies
 * are acted on only while the handle is 4, and the open key follows the visible tab.
 */
package com.obnoro.kangxi.business.ui.setting.v3;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.criteria.CourseCriteria;
import com.obnoro.kangxi.business.criteria.ScrollPageableCriteria;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.courses.download.NewCourseDownloadInfo;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionCoursesResult;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.req.DownloadReqBody;
import com.obnoro.kangxi.business.model.courses.practice.req.PracticeReqBody;
import com.obnoro.kangxi.business.model.event.CoursesLoadDataEvent;
import com.obnoro.kangxi.business.model.prescription.PrescriptionInfo;
import com.obnoro.kangxi.business.model.setting.AppVersionInfo;
import com.obnoro.kangxi.business.presenter.practice.PracticeContract;
import com.obnoro.kangxi.business.ui.adapter.prescription.PrescriptionListAdapter.PrescriptionActionListener;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionBindVideoAudioShowActivity;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionScheduleActivity;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionSchemeActivity;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionVideoAudioShowActivity;
import com.obnoro.kangxi.business.ui.courses.v3.CustomPrescriptionFragment;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.business.utils.DeviceInfo;
import com.obnoro.kangxi.business.utils.UpdateManger;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives fragment events through an Otto subscriber and presenter replies through handleMessage.
 * Between these two entry points, the flags downloading, gettingExercise and awaitingPrescription
 * and the cached download and practice results carry one selected prescription through its steps.
 */
public class MyCoursesActivity extends BasicFragmentActivity implements View.OnClickListener {

    private final String logTag = MyCoursesActivity.class.getSimpleName();

    private HeaderView header;

    View aerobicLayout;//有氧分类栏
    View strengthLayout;//力量分类栏

    //存取下载权限
    static final String[] permissions =
            new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Indexed by the tab constants below, so slot 0 holds the strength tab views and slot 1 the
     * aerobic ones; updateTabs colours the text and shows or clears the underline image at these
     * indexes.
     */
    TextView[] tabTexts = new TextView[2];
    ImageView[] tabImages = new ImageView[2];
    CustomViewPage viewPager;
    /**
     * Page order matches the tab indexes: initViews adds the strength fragment first and the
     * aerobic fragment second, and the pager adapter serves them straight from this list.
     */
    List<android.support.v4.app.Fragment> fragments;

    final int aerobicTabIndex = 1;
    final int strengthTabIndex = 0;

    /**
     * Index of the tab whose styling was last applied; updateTabs compares it with the pager's
     * page to decide whether anything must be restyled.
     */
    int currentTab = strengthTabIndex;
    private int lastClickedTab = 1;
    /**
     * The three presenters are fetched from the base class in initPresenter; their results come
     * back as messages to handleMessage, not as return values.
     */
    private PracticeLogContract practiceLogPresenter;
    private CourseContract coursePresenter;
    private PracticeContract downloadPresenter;
    /**
     * The prescription picked by the latest 130001012 event; requestDownloadInfo and
     * requestPractice send its id, and playPrescription copies its cover image and title into
     * planDetail.
     */
    private PrescriptionInfo prescriptionInfo;
    /**
     * Built fresh for each selection from the prescription's action list; prepareCourse refuses to
     * go on when it has no actions.
     */
    private NewPracticePlanDetail planDetail;
    /**
     * Cached replies from the last practice request. When they are set, prepareCourse plays at
     * once instead of downloading again; each new selection clears them.
     */
    private NewPracticeResult practiceResult;
    private PrescriptionCoursesResult prescriptionResult;
    /**
     * The list row's progress layout handed over in the selection event; its tag holds the row's
     * PrescriptionActionListener, which is read lazily into downloadAdapter.
     */
    private LinearLayout progressView;
    /**
     * True from the download dialog's confirm button until message 50001038 or a failure message;
     * while set, isBusy refuses new actions with a downloading toast.
     */
    private boolean downloading;
    /**
     * Byte size reported by the presenter in startDownload; message 50001037 divides by it to get
     * a percent, and a zero value makes those messages be ignored.
     */
    private long totalDownloadSize;
    /**
     * True from selection until the practice data arrives or a step fails; isBusy checks it after
     * downloading.
     */
    private boolean gettingExercise;
    private PrescriptionActionListener downloadAdapter;
    /**
     * Download info from the last 50001019 reply. requestDownloadInfo reuses it, so a repeated
     * start skips the request; each new selection clears it.
     */
    private NewCourseDownloadInfo downloadInfo;
    private boolean updateChecked;
    /**
     * Given to both fragments in initViews; its callback does nothing with any result.
     */
    private BasicFragment.ResultListener fragmentListener = new BasicFragment.ResultListener() {
        @Override
        public void onResult(int resultId, Object obj) {
        }
    };

    /**
     * 得到占位字符串
     *
     * @param id         R.ID
     * @param isPractice true 练习，false 保健
     */
    private String getPlaceholderString(int id, boolean isPractice) {
        String strTemp = getResources().getString(id);

        if (strTemp == null) return "";

        String strPractice = (isPractice) ? getResources().getString(R.string.practice_name)
                : getResources().getString(R.string.healthcare_name);
        // replaceAll takes a regular expression, but "#" has no special meaning there, so each
        // literal '#' is replaced; a template "# failed" with isPractice true yields the practice
        // name followed by " failed".
        return strTemp.replaceAll("#", strPractice);
    }

    /**
     * 构造一个弹出框显示课程包的大小，要求用户确认是否下载
     */
    private void showDownloadSizeDialog(long size) {

        // Without a network the method only shows a toast and returns, so no dialog appears.
        if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            showResToast(R.string.network_unavailable, Toast.LENGTH_SHORT, null);
            return;
        }

        // Sizes under 0.1 MB are shown in KB, and "0.#" keeps at most one decimal. For example,
        // 1,572,864 bytes gives 1.5, shown as "1.5MB". By contrast, 51,200 bytes is about 0.05 MB,
        // so the code switches to 51,200 / 1024 = 50, shown as "50KB".
        DecimalFormat df = new DecimalFormat("0.#");
        String units = "MB";
        double sizeNum = size * 1.0 / 1024 / 1024;
        if (sizeNum < 0.1) {
            units = "KB";
            sizeNum = size * 1.0 / 1024;
        }

        String sizeStr = df.format(sizeNum) + units;
        // On Wi-Fi the message is the wifi text plus the size. Otherwise it is the mobile
        // template, with '#' replaced by the practice name, followed by the size and a closing
        // string.
        String messageStr = CommonUtils.isWifiConnected(getApplicationContext()) ?
                getResources().getString(R.string.download_dialog_message_wifi)
                + sizeStr
                : getPlaceholderString(R.string.download_dialog_message_mobile, true)
                + sizeStr
                + getResources().getString(R.string.download_dialog_message_mobile_end);

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setShowTitle(true);
        builder.setTitle(R.string.download_hint);
        builder.setMessage(messageStr);
        builder.setPositiveButton(R.string.download_dialog_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (downloading) {
                    return;
                }
                downloading = true;
                // The row's layout is shown and passed to the row adapter before the queued
                // download starts; message 50001037 later reports percentages to the same adapter.
                progressView.setVisibility(View.VISIBLE);
                if (downloadAdapter == null) {
                    downloadAdapter = (PrescriptionActionListener) progressView.getTag();
                }
                downloadAdapter.onDownloadLayoutChanged(progressView);
                // This calls startQueuedDownload on the confirm button, leaving the presenter to handle
                // the actual start; the button does nothing more here.
                downloadPresenter.startQueuedDownload();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.download_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling undoes the whole attempt. The row list is refreshed,
                // awaitingPrescription and gettingExercise are cleared, the presenter's download
                // is paused and the progress dialog is closed, so a new selection can start
                // afresh.
                if (downloadAdapter == null) {
                    downloadAdapter = (PrescriptionActionListener) progressView.getTag();
                }
                downloadAdapter.refreshList();
                awaitingPrescription = false;
                gettingExercise = false;
                downloadPresenter.pauseDownload();
                dismissProgress();
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.build();
        // Not cancelable, so back presses cannot dismiss the dialog; one of the two buttons must
        // close it and settle the flags.
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Both buttons reuse the same intent with all its extras and only change its target class: the
     * positive button opens PrescriptionBindVideoAudioShowActivity and the negative one
     * PrescriptionVideoAudioShowActivity.
     */
    private void showPlayModeDialog(final Intent downloadIntent) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setShowTitle(true);
        builder.setTitle(R.string.video_hint);
        builder.setMessage(R.string.play_mode_dialog_title);
        builder.setPositiveButton(R.string.play_mode_dialog_bt_video, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                downloadIntent.setClass(MyCoursesActivity.this, PrescriptionBindVideoAudioShowActivity.class);
                startActivity(downloadIntent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.play_mode_dialog_bt_audio, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                downloadIntent.setClass(MyCoursesActivity.this, PrescriptionVideoAudioShowActivity.class);
                startActivity(downloadIntent);
                dialog.dismiss();
            }
        });
        builder.build().show();
    }

    /**
     * 下载资源
     */
    private void startDownload(NewCourseDownloadInfo downloadInfo) {
        // Without storage permission the flow stops silently here. The busy flag set by the
        // caller is cleared.
        if (!super.checkPermissions(permissions, false)) {
            gettingExercise = false;
            return;
        }
        // A progress message is shown while the presenter prepares the download. getDownloadSize
        // is read right after startDownload, and with a size of 0 or less the size dialog is
        // skipped and requestPractice runs at once.
        showProgressMessage(50001076);
        downloadPresenter.startDownload(downloadInfo);
        totalDownloadSize = downloadPresenter.getDownloadSize();
        if (totalDownloadSize > 0) {
            dismissProgress();
            // Requires the download size plus 50 MB (52,428,800 bytes) of free storage; for a 20
            // MB package at least 70 MB must be free, otherwise a no-space toast is shown and
            // nothing starts.
            if (CommonUtils.getAvailableStorage() >= downloadPresenter.getDownloadSize() + 50 * 1024 * 1024) {
                showDownloadSizeDialog(totalDownloadSize);
            } else {
                super.showResToast(R.string.download_no_space, Toast.LENGTH_SHORT, null);
            }
        } else {
            requestPractice();
        }
    }

    /**
     * Final step of the selection flow. It first checks that the exercise data has schedule
     * modules and voice libraries, then hands the plan and the result parts to the player screens.
     * The large objects go through the StorageManager storage under fixed keys, each cleared and
     * then set. The plan detail travels as a parcelable extra and the prescription id as an intent
     * extra.
     */
    private void playPrescription(PrescriptionCoursesResult prescriptionResult) {
        if (prescriptionInfo == null) {
            return;
        }
        final NewPracticeResult practiceResult = prescriptionResult.getExercisePrescription();
        if (practiceResult == null || practiceResult.getScheduleModules() == null
                || practiceResult.getScheduleModules().size() == 0 || practiceResult.getVoiceLibrarys() == null
                || practiceResult.getVoiceLibrarys().size() == 0) {
            showResToast(R.string.exercise_exception, Toast.LENGTH_LONG, null);
            AppLog.warn(logTag, "服务器未匹配到动作视频");
        } else {
            final Intent downloadIntent = new Intent();
            // Cover image and title come from the selected prescription, because planDetail was
            // built from its action list alone.
            planDetail.setCourseContentCoverImage(prescriptionInfo.getCoverimage());
            planDetail.setTitle(prescriptionInfo.getTitle());
            Bundle dataBundle = new Bundle();
            dataBundle.putParcelable("intent_practice_plan_detail", planDetail);
            StorageManager.getInstance().getStorage().put("intent_practice_result", null);
            StorageManager.getInstance().getStorage().put("intent_practice_result", practiceResult);

            StorageManager.getInstance().getStorage().put("intent_prescription_warmup", null);
            StorageManager.getInstance().getStorage().put("intent_prescription_warmup", prescriptionResult.getScheduleInfoWarmupinfos());
            StorageManager.getInstance().getStorage().put("intent_prescription_relax", null);
            StorageManager.getInstance().getStorage().put("intent_prescription_relax", prescriptionResult.getScheduleInfoRelaxinfos());
            StorageManager.getInstance().getStorage().put("intent_prescription_heartrate_rules", null);
            StorageManager.getInstance().getStorage().put("intent_prescription_heartrate_rules", prescriptionResult.getPrescriptionMovementInfos());

            downloadIntent.putExtra("intent_uprescriptionid", prescriptionInfo.getUprescriptionid());
            downloadIntent.putExtras(dataBundle);
            // Nothing starts until the user picks a play mode in the dialog.
            showPlayModeDialog(downloadIntent);
        }
    }

    /**
     * Animates the pager to the page. updateTabs then runs both here and from the adapter's
     * finishUpdate, and returns early once the styling already matches.
     */
    private void selectTab(int tabIndex) {
        viewPager.setCurrentItem(tabIndex, true);
        updateTabs();
    }

    private boolean awaitingPrescription;

    /**
     * Serves the fixed fragment list; as a FragmentPagerAdapter it keeps each fragment instance
     * once created, so switching tabs does not rebuild the pages.
     */
    class CoursesPagerAdapter extends FragmentPagerAdapter {

        public CoursesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            updateTabs();
        }
    }

    /**
     * Writes "prescription_open" on every call, 2 for the strength page and 1 for the aerobic
     * page, matching the values in the fragments' arguments. Only after that does it skip
     * restyling when the page is already current. For example, moving from page 0 to page 1
     * colours tab 1 as selected with the underline, greys out tab 0 and records 1 as current.
     */
    private void updateTabs() {
        int index = viewPager.getCurrentItem();
        if (index == strengthTabIndex) {
            StorageManager.getInstance().getStorage().put("prescription_open", 2);
        } else {
            StorageManager.getInstance().getStorage().put("prescription_open", 1);
        }
        if (index == currentTab) {
            return;
        }
        tabTexts[index].setTextColor(getResources().getColor(R.color.navigation_selected));
        tabImages[index].setImageResource(R.mipmap.bottom_line);
        if (currentTab > -1) {
            tabTexts[currentTab].setTextColor(getResources().getColor(R.color.navigation_unselected));
            tabImages[currentTab].setImageDrawable(null);
        }
        currentTab = viewPager.getCurrentItem();
    }

    /**
     * 在异常事件中执行，不需要判断是否有其他正在请求
     */
    private void postDownloadFailAction() {
        // Posts a ResultMessageAction2 with action id 50001020 on the bus, the same number
        // handleMessage treats as a download-info failure, so bus subscribers learn that the
        // attempt ended.
        ResultMessageAction2 resultMessageAction = new ResultMessageAction2();
        resultMessageAction.setActionId(50001020);
        BusHolder.getBus().post(resultMessageAction);
    }

    /**
     * 是否正忙
     */
    private boolean isBusy() {
        // Downloading is checked before gettingExercise, so at most one toast shows; every caller
        // returns at once when this reports true.
        if (downloading) {
            showResToast(R.string.downloading_msg, Toast.LENGTH_SHORT, null);
            return downloading;
        }
        if (gettingExercise) {
            showTextToast(getPlaceholderString(R.string.getting_exercise_msg, true), Toast.LENGTH_SHORT, null);
            return gettingExercise;
        }
        return false;
    }

    private void prepareCourse() {
        // Chooses between fetching and playing. With no cached practice result it starts the
        // download-info step; otherwise it plays the cached prescription result when there is one.
        // Right after a selection both caches are null, so the download path is taken.
        if (planDetail.getActions() == null || planDetail.getActions().size() == 0) {
            showResToast(R.string.practice_detail_exception, Toast.LENGTH_SHORT, null);
            return;
        }
        if (practiceResult == null) {
            requestDownloadInfo();
        } else {
            if (prescriptionResult != null)
                playPrescription(prescriptionResult);
        }
    }

    private void requestDownloadInfo() {
        // A cached download info skips the request and goes straight to startDownload. Otherwise
        // the reply comes back as message 50001019, which caches the info and calls startDownload.
        if (downloadInfo != null) {
            startDownload(downloadInfo);
        } else {
            DownloadReqBody reqBody = new DownloadReqBody();
            reqBody.setUprescriptionid(prescriptionInfo.getUprescriptionid());
            downloadPresenter.sendSdkDownloadRequest(reqBody, true);
        }
    }

    private void requestPractice() {
        // Reached after a finished download (message 50001038) or when startDownload finds nothing
        // to fetch. The reply arrives as 50001066 with the result, or as 50001067 or 50001068 on
        // failure; each of these clears gettingExercise again.
        if (prescriptionInfo == null) return;
        gettingExercise = true;
        showProgressMessage(50001077);
        PracticeReqBody reqBody = new PracticeReqBody();
        reqBody.setUprescriptionid(prescriptionInfo.getUprescriptionid());
        practiceLogPresenter.loadPrescriptionPractice(reqBody);
    }

    /**
     * While true, handleMessage leaves the progress dialog open. Event 130001001 and message
     * 50001019 set it; messages 130001003, 130001004 and 50001066 clear it.
     */
    private boolean pendingLoad = false;

    @Override
    protected void initPresenter() {
        practiceLogPresenter = super.getService(PracticeLogContract.class);
        coursePresenter = getService(CourseContract.class);
        downloadPresenter = super.getService(PracticeContract.class);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        //加载结束或出错时允许关闭进度框
        if (msg.what == 130001003
                || msg.what == 130001004
                || msg.what == 50001066) {
            pendingLoad = false;
        }
        if (msg.what == 50001019) {
            pendingLoad = true;
        }
        // pendingLoad is updated from the current message before this test. So 50001019 keeps the
        // dialog open in the same call that sets the flag, and an ending message closes it in the
        // call that clears the flag.
        if (!pendingLoad) {
            dismissProgress();
        }
        // The bookkeeping above runs for every message. The switch below runs only while the
        // shared key holds 4, the value initData writes, so any other value written to that key
        // makes this screen ignore replies.
        if (StorageManager.getInstance().getStorage().getInt("prescription_current_handle") != 4) {
            return;
        }
        switch (msg.what) {
            // These replies carry a ResultMessageAction2 that is forwarded unchanged on the bus
            // for the fragments; 130001003 also clears awaitingPrescription, which event 130001011
            // set.
            case 50001001:
            case 50001005:
            case 50001007:
            case 50001009:
            case 130001003:
            case 130001007:
                if (msg.obj != null) {
                    ResultMessageAction2 resultMessageAction = (ResultMessageAction2) msg.obj;
                    BusHolder.getBus().post(resultMessageAction);
                }
                if (msg.what == 130001003) {
                    awaitingPrescription = false;
                }
                break;
            // When download info arrives, the row list is refreshed, the info is cached for
            // requestDownloadInfo and the download is started. A null payload counts as a failure:
            // a toast is shown, the fail action is posted and the three flags are reset.
            case 50001019:
                if (msg.obj != null) {
                    if (progressView != null) {
                        if (downloadAdapter == null) {
                            downloadAdapter = (PrescriptionActionListener) progressView.getTag();
                        }
                        downloadAdapter.refreshList();
                    }
                    downloadInfo = (NewCourseDownloadInfo) msg.obj;
                    startDownload((NewCourseDownloadInfo) msg.obj);
                } else {
                    showResToast(R.string.practice_get_download_fail, Toast.LENGTH_SHORT, null);
                    postDownloadFailAction();
                    awaitingPrescription = false;
                    downloading = false;
                    gettingExercise = false;
                }
                break;
            // Failure reply for the download-info request: every flag is cleared, the fail action
            // is posted on the bus and the row list is refreshed.
            case 50001020:
                showResToast(R.string.practice_get_download_fail, Toast.LENGTH_SHORT, null);
                awaitingPrescription = false;
                downloading = false;
                gettingExercise = false;
                postDownloadFailAction();
                dismissProgress();
                if (progressView != null) {
                    if (downloadAdapter == null) {
                        downloadAdapter = (PrescriptionActionListener) progressView.getTag();
                    }
                    downloadAdapter.refreshList();
                }
                break;
            case 50001037:
                if (msg.obj != null) {
                    // Progress arrives as a byte count and the arithmetic stays in long until the
                    // cast. For example, 3,000,000 of 12,000,000 bytes gives 300,000,000 /
                    // 12,000,000 = 25 percent. The zero check keeps the division from failing when
                    // no size was recorded.
                    long progressValue = (long) msg.obj;
                    if (totalDownloadSize == 0) {
                        return;
                    }
                    int progressPercent = (int) (progressValue * 100 / totalDownloadSize);
                    if (progressView != null) {
                        if (downloadAdapter == null) {
                            downloadAdapter = (PrescriptionActionListener) progressView.getTag();
                        }
                        downloadAdapter.onDownloadProgress(progressPercent);
                    }
                }
                break;
            case 50001038:
                // When the download finishes, the row's progress layout is hidden and the adapter
                // receives null instead of it. The practice data is then requested, which
                // continues the flow.
                downloading = false;
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                    if (downloadAdapter == null) {
                        downloadAdapter = (PrescriptionActionListener) progressView.getTag();
                    }
                    downloadAdapter.refreshList();
                    downloadAdapter.onDownloadLayoutChanged(null);
                }
                requestPractice();
                break;
            case 50001039:
                // Download failed: a toast is shown, the fail action is posted, the progress
                // dialog is closed and every flag is reset before the row list is refreshed.
                showResToast(R.string.download_fail, Toast.LENGTH_SHORT, null);
                progressView.setVisibility(View.GONE);
                postDownloadFailAction();
                dismissProgress();
                awaitingPrescription = false;
                downloading = false;
                gettingExercise = false;
                if (progressView != null) {
                    if (downloadAdapter == null) {
                        downloadAdapter = (PrescriptionActionListener) progressView.getTag();
                    }
                    downloadAdapter.refreshList();
                }
                break;
            case 50001066:
                // When practice data arrives, both caches are filled, so a later prepareCourse for
                // the same selection plays without fetching, and playback starts. With a null
                // payload only a toast is shown; in both cases gettingExercise ends here.
                if (msg.obj != null) {
                    prescriptionResult = (PrescriptionCoursesResult) msg.obj;
                    practiceResult = prescriptionResult.getExercisePrescription();
                    playPrescription(prescriptionResult);
                } else {
                    showTextToast(getPlaceholderString(R.string.getting_exercise_msg, true), Toast.LENGTH_SHORT, null);
                }
                gettingExercise = false;
                break;
            case 50001067:
                // Practice request failed (50001067) or failed on the network (50001068); each
                // shows its own text with '#' replaced by the practice name, resets the flags and
                // posts the fail action.
                showTextToast(getPlaceholderString(R.string.getting_exercise_fail, true), Toast.LENGTH_SHORT, null);
                awaitingPrescription = false;
                dismissProgress();
                downloading = false;
                gettingExercise = false;
                postDownloadFailAction();
                break;
            case 50001068:
                showTextToast(getPlaceholderString(R.string.getting_exercise_network_fail, true), Toast.LENGTH_SHORT, null);
                dismissProgress();
                awaitingPrescription = false;
                downloading = false;
                gettingExercise = false;
                postDownloadFailAction();
                break;
            case 50001069: {
                if (msg.obj == null) {
                    return;
                }
                // The record's course id and schedule id are passed to the practice presenter,
                // which marks that evaluation as uploaded.
                PrescriptionRecordRegBody rangeRegBody = (PrescriptionRecordRegBody) msg.obj;
                practiceLogPresenter.markEvaluationUploaded(rangeRegBody.getUcourseid(), rangeRegBody.getScheduleid());
                break;
            }
            case 50001070:
            case 50001071: {
                if (msg.obj == null) {
                    return;
                }
                PrescriptionRecordRegBody rangeRegBody = (PrescriptionRecordRegBody) msg.obj;
                if (rangeRegBody == null) {
                    return;
                }
                if (msg.what == 50001070) {
                } else {
                }
                break;
            }
            case 80001001: {
                if (msg.obj == null) {
                    return;
                }
                AppVersionInfo appVersionInfo = (AppVersionInfo) msg.obj;
                // An update dialog appears only when the reported version code is higher than the
                // installed one, and a mustUpdate value of "1" picks the forced dialog.
                if (appVersionInfo.getVersionCode() > DeviceInfo.getVersionCode(getApplication())) {
                    UpdateManger updateManger = new UpdateManger(MyCoursesActivity.this);
                    if (StringUtils.isEqual(appVersionInfo.getMustUpdate(), "1")) {
                        updateManger.showForceUpdateDialog(appVersionInfo);
                    } else {
                        updateManger.showUpdateDialog(appVersionInfo);
                    }
                }
                // updateChecked becomes true once a version reply is handled and false on message
                // 80001002.
                updateChecked = true;
                break;
            }
            case 80001002:
                updateChecked = false;
                break;
            case 130001008: {
                // Posted with an action id and also clears awaitingPrescription; 130001016 below
                // is posted with a result id instead.
                ResultMessageAction2 resultMessageAction = new ResultMessageAction2();
                resultMessageAction.setActionId(130001008);
                BusHolder.getBus().post(resultMessageAction);
                awaitingPrescription = false;
                break;
            }
            case 130001016: {
                ResultMessageAction2 resultMessageAction = new ResultMessageAction2();
                resultMessageAction.setResultId(130001016);
                BusHolder.getBus().post(resultMessageAction);
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_courses_v3;
    }

    @Override
    protected void initViews() {
        // Looks up the header, the two tab bars and their text and image views, then builds the
        // pager's fragments.
        header = (HeaderView) findViewById(R.id.header_view);
        header.titleView.setText(R.string.my_courses);
        header.backImage.setImageResource(R.mipmap.back);

        aerobicLayout = findViewById(R.id.aerobic_layout);
        strengthLayout = findViewById(R.id.strength_layout);

        tabTexts[aerobicTabIndex] = (TextView) findViewById(R.id.aerobic_text);
        tabTexts[strengthTabIndex] = (TextView) findViewById(R.id.strength_text);
        tabImages[aerobicTabIndex] = (ImageView) findViewById(R.id.iv_aerobic);
        tabImages[strengthTabIndex] = (ImageView) findViewById(R.id.iv_strength);

        viewPager = (CustomViewPage) findViewById(R.id.courses_viewpager);
        viewPager.setScanScroll(false);

        fragments = new ArrayList<>();
        // Both pages use the same fragment class. Their "prescription_open" argument sets them
        // apart, 2 for strength and 1 for aerobic, and both receive the same event-bus number
        // 130001018.
        BasicFragment strengthFragment=new CustomPrescriptionFragment();
        strengthFragment.setListener(fragmentListener);
        Bundle bundleStrength = new Bundle();
        bundleStrength.putInt("prescription_fragment_eventbus", 130001018);
        bundleStrength.putInt("prescription_open", 2);
        strengthFragment.setArguments(bundleStrength);
        fragments.add(strengthFragment);
        BasicFragment aerobicFragment=new CustomPrescriptionFragment();
        Bundle bundleAerobic = new Bundle();
        bundleAerobic.putInt("prescription_fragment_eventbus", 130001018);
        bundleAerobic.putInt("prescription_open", 1);
        aerobicFragment.setArguments(bundleAerobic);
        aerobicFragment.setListener(fragmentListener);
        fragments.add(aerobicFragment);

        viewPager.setAdapter(new CoursesPagerAdapter(getSupportFragmentManager()));
    }

    @Override
    protected void initData() {
        // Writing 4 to the shared key makes handleMessage act on presenter replies; an intent
        // course type of "2" opens the strength tab.
        StorageManager.getInstance().getStorage().put("prescription_current_handle", 4);
        if ("2".equals(getIntent().getStringExtra("intent_course_type"))) {
            selectTab(strengthTabIndex);
        }
    }

    @Override
    protected void initListeners() {
        // The two tab bars switch pages through onClick, and the header's back area closes the
        // screen.
        aerobicLayout.setOnClickListener(this);
        strengthLayout.setOnClickListener(this);
        header.backLayout.setOnClickListener(this);
    }

    @Subscribe
    public void loadCoursesData(CoursesLoadDataEvent coursesLoadDataEvent) {
        if (coursesLoadDataEvent != null) {
            switch (coursesLoadDataEvent.getActionId()) {
                // A list load shown with a progress dialog; pendingLoad keeps handleMessage from
                // closing it until 130001003, 130001004 or 50001066 arrives. The event's movement
                // type is copied into the criteria before the request.
                case 130001001: {
                    if (coursesLoadDataEvent.getObj() != null) {
                        showDefaultProgress();
                        ScrollPageableCriteria coursesCondition = (ScrollPageableCriteria) coursesLoadDataEvent.getObj();
                        coursesCondition.setMovementType(coursesLoadDataEvent.getMovementType());
                        coursePresenter.loadPrescriptionList(coursesLoadDataEvent.getActionId(), coursesCondition);
                        pendingLoad = true;
                    }
                }
                break;
                // Same list request, but without a progress dialog and without setting
                // pendingLoad.
                case 130001002: {
                    if (coursesLoadDataEvent.getObj() != null) {
                        ScrollPageableCriteria coursesCondition = (ScrollPageableCriteria) coursesLoadDataEvent.getObj();
                        coursesCondition.setMovementType(coursesLoadDataEvent.getMovementType());
                        coursePresenter.loadPrescriptionList(coursesLoadDataEvent.getActionId(), coursesCondition);
                    }
                }
                break;
                case 130001017:
                    // Hands a prescription record to the practice presenter to be saved.
                    if (coursesLoadDataEvent.getObj() != null) {
                        PrescriptionRecordRegBody recordRegBody = (PrescriptionRecordRegBody) coursesLoadDataEvent.getObj();
                        practiceLogPresenter.savePrescriptionRecord(recordRegBody);
                    }
                    break;
                case 130001011:
                    // Opening a prescription sets awaitingPrescription; reply 130001003, reply
                    // 130001008 or a failure message clears it.
                    if (coursesLoadDataEvent.getObj() != null) {
                        if (isBusy()) return;
                        showDefaultProgress();
                        awaitingPrescription = true;
                        coursePresenter.openPrescription((PrescriptionInfo) coursesLoadDataEvent.getObj());

                        return;
                    }
                    break;
                case 40001009:
                    // Lecture list request using the event's course criteria, shown with a
                    // progress dialog.
                    if (coursesLoadDataEvent.getObj() != null) {
                        showDefaultProgress();
                        CourseCriteria coursesCondition = (CourseCriteria) coursesLoadDataEvent.getObj();
                        coursePresenter.loadLectures(coursesLoadDataEvent.getActionId(), coursesCondition);
                    }
                    break;
                case 130001014:
                    // The busy check runs before the payload is examined, and a null payload opens
                    // nothing.
                    if (isBusy()) return;
                    Intent scheduleIntent = new Intent(this, PrescriptionScheduleActivity.class);
                    PrescriptionInfo chosenPrescription = (PrescriptionInfo) coursesLoadDataEvent.getObj();
                    if (chosenPrescription != null) {
                        scheduleIntent.putExtra("intent_intro", chosenPrescription.getIntro());
                        scheduleIntent.putExtra("intent_uprescriptionid", chosenPrescription.getUprescriptionid());
                        scheduleIntent.putExtra("intent_uprescriptionschedule_title", chosenPrescription.getTitle());
                    } else {
                        return;
                    }
                    Bundle dataBundle = new Bundle();
                    dataBundle.putParcelable("intent_prescriptioninfo", chosenPrescription);
                    scheduleIntent.putExtras(dataBundle);
                    startActivity(scheduleIntent);
                    break;
                case 130001015:
                    // Opens the scheme screen with the prescription's intro, its id and the
                    // prescription itself as a parcelable.
                    chosenPrescription = (PrescriptionInfo) coursesLoadDataEvent.getObj();
                    if (chosenPrescription != null) {
                        if (isBusy()) return;
                        Intent plan = new Intent(this, PrescriptionSchemeActivity.class);
                        plan.putExtra("intent_intro", chosenPrescription.getIntro());
                        plan.putExtra("intent_uprescriptionid", chosenPrescription.getUprescriptionid());
                        Bundle planBundle = new Bundle();
                        planBundle.putParcelable("intent_prescriptioninfo", chosenPrescription);
                        plan.putExtras(planBundle);
                        startActivity(plan);
                    } else {
                        return;
                    }
                    break;
                case 130001012:
                    // The field is assigned after the busy check, so a refused tap keeps the
                    // current prescription.
                    PrescriptionInfo selectedPrescription = (PrescriptionInfo) coursesLoadDataEvent.getObj();
                    // Entry point of the download-and-play flow that prepareCourse continues; the
                    // progress dialog stays up until a reply or failure dismisses it.
                    if (selectedPrescription != null) {
                        if (isBusy()) return;
                        prescriptionInfo = selectedPrescription;
                        //提示用户获取, 开始准备课程
                        gettingExercise = true;
                        showProgressDialog(50001075);
                        // The plan is rebuilt from the new prescription's actions so prepareCourse
                        // can check that there are any.
                        planDetail = new NewPracticePlanDetail();
                        planDetail.setActions(prescriptionInfo.convertActionInfos());

                        // The event's view is the row's progress layout; its tag supplies the
                        // PrescriptionActionListener used for progress updates and list refreshes.
                        progressView = (LinearLayout) coursesLoadDataEvent.getObj_view();
                        // Clearing the cached results forces prepareCourse to download and fetch
                        // again for the newly chosen prescription.
                        downloadInfo = null;
                        practiceResult = null;
                        prescriptionResult = null;
                        prepareCourse();
                    } else {
                        return;
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int tabToSelect = -1;
        switch (view.getId()) {
            case R.id.strength_layout:
                tabToSelect = strengthTabIndex;
                lastClickedTab = 2;
                break;
            case R.id.aerobic_layout:
                tabToSelect = aerobicTabIndex;
                lastClickedTab = 1;
                break;
            case R.id.backLayout:
                finish();
                return;
            default:
                return;
        }
        selectTab(tabToSelect);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers with the bus after the base class's onCreate so loadCoursesData receives
        // fragment events; onDestroy unregisters it, which ends delivery.
        super.onCreate(savedInstanceState);
        BusHolder.getBus().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusHolder.getBus().unregister(this);
    }

}
