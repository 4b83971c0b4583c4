/*
 * Hosts the four-tab main screen and relays its fragments' requests. Fragments post
 * CoursesLoadDataEvent objects on the event bus; loadCoursesData turns them into service calls,
 * and numbered messages reaching handleMessage bring results back, either re-posted on the bus as
 * ResultMessageAction2 or driving the next step of a practice start. That start is a chain: pick a
 * prescription, fetch download info, confirm the size, download with progress, fetch practice
 * data, then open a playback screen. The downloading, gettingExercise and coursesPending flags
 * span those steps to refuse overlapping starts and to hold the progress dialog. It also pages day
 * logs into storage, re-sends cached evaluations and checks for updates on resume.
 */
package com.obnoro.kangxi.business.ui.main;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.component.IntroView;
import com.obnoro.kangxi.business.criteria.CourseCriteria;
import com.obnoro.kangxi.business.criteria.DayLogCriteria;
import com.obnoro.kangxi.business.criteria.ScrollPageableCriteria;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.presenter.practice.PracticeContract;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.cache.AppMessageView;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.courses.download.NewCourseDownloadInfo;
import com.obnoro.kangxi.business.model.courses.practice.CacheEvaluationReq;
import com.obnoro.kangxi.business.model.courses.practice.DayLogData;
import com.obnoro.kangxi.business.model.courses.practice.DayLogForDbBody;
import com.obnoro.kangxi.business.model.courses.practice.EvaluationServerError;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionCoursesResult;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.req.DownloadReqBody;
import com.obnoro.kangxi.business.model.courses.practice.req.PracticeReqBody;
import com.obnoro.kangxi.business.model.event.CoursesLoadDataEvent;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.prescription.PrescriptionInfo;
import com.obnoro.kangxi.business.model.setting.AppVersionInfo;
import com.obnoro.kangxi.business.ui.adapter.prescription.PrescriptionListAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.JingJiDialog;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionBindVideoAudioShowActivity;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionScheduleActivity;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionSchemeActivity;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionVideoAudioShowActivity;
import com.obnoro.kangxi.business.ui.healthBank.MonthLogPresenter;
import com.obnoro.kangxi.business.ui.main.v3.CoursesNewFragment;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.business.utils.DeviceInfo;
import com.obnoro.kangxi.business.utils.UpdateManger;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 首页
 */
public class MainFragmentActivity extends BasicFragmentActivity {
    /**
     * Storage read and write permissions. startDownload checks them and, if they are missing,
     * stops the download step. onResume also checks them, and a missing grant skips everything
     * after the check, including writing prescription_current_handle.
     */
    static final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    protected String logTag = "MainFragmentActivity";
    FragmentManager fragmentManager;
    /**
     * Indexed by tabHome through tabSetting (0 to 3), like the four arrays below. Adding a tab
     * means growing all five arrays and the creation switch in switchTab together. Only the home
     * fragment is created up front in initViews; switchTab creates the others on first use.
     */
    BasicFragment[] fragments = new BasicFragment[4];
    TextView[] tabTexts = new TextView[4];
    ImageView[] tabImages = new ImageView[4];
    int[] selectedIcons = new int[4];
    int[] unselectedIcons = new int[4];
    View homePageLayout;
    RelativeLayout coursesLayout;
    View healthBankLayout;
    View settingLayout;
    /**
     * switchTab reads this as the tab to hide before overwriting it. Many handleMessage cases drop
     * a reply unless this equals tabCourses, so leaving the courses tab mid-flow stops the
     * practice chain at its next step.
     */
    int currentTab;
    final int tabHome = 0;
    final int tabCourses = 1;
    final int tabHealth = 2;
    final int tabSetting = 3;
    private PopupWindow introPopup;
    private LoginApi dataService;
    private CourseContract courseService;
    private AppMessageView versionService;
    private PracticeLogContract practiceService;
    private PracticeContract downloadService;
    private PrescriptionInfo prescriptionInfo;
    private PrescriptionCoursesResult prescriptionCoursesResult;
    private NewPracticeResult newPracticeResult;
    private NewPracticePlanDetail practicePlanDetail;
    /**
     * Set from the 50001019 reply and cleared by each 130001012 start. While it is set,
     * downloadPrescription goes straight to startDownload instead of asking the server again.
     */
    private NewCourseDownloadInfo downloadInfo;
    /**
     * Taken from downloadService right after startDownload queues the task. It feeds the confirm
     * dialog text and is the divisor for the progress percentage, which is skipped while it is
     * zero.
     */
    private long downloadSize;
    /**
     * Taken from the event's getObj_view in the 130001012 case. Its tag holds the
     * PrescriptionActionListener that actionListener picks up on first use. It is shown when a
     * download starts and hidden when the download finishes or fails.
     */
    private LinearLayout downloadLayout;
    private PrescriptionListAdapter.PrescriptionActionListener actionListener;
    /**
     * downloading and gettingExercise are read by isBusy to refuse new starts. The failure cases
     * in handleMessage clear both of them.
     */
    private boolean downloading;
    private boolean gettingExercise;
    /**
     * Set to true when a 130001011 open request is sent. Failure replies and the 130001003 and
     * 130001008 cases set it back to false.
     */
    private boolean planPending = false;
    /**
     * Holds the time of the press that showed the exit toast. Starting at 0 means the first press
     * always gets the toast, because the current time minus 0 is far above 2000 ms.
     */
    private long lastBackPressTime = 0;
    /**
     * Set to true after a 80001001 reply so onResume stops asking for the version. A 80001002
     * reply sets it back to false, so the next resume asks again.
     */
    private boolean versionChecked;
    private boolean uploadingCache = false;
    /**
     * Set by the list requests that open a progress dialog (130001001, 130001020, 130001044).
     * While it is true, handleMessage leaves the dialog open. Only the 130001003, 130001004 and
     * 50001066 replies clear it.
     */
    private boolean coursesPending = false;
    /**
     * Created once in initData with practiceService and the count 1000. The month-log cases in
     * handleMessage reset its loading state and hand lists to it.
     */
    private MonthLogPresenter healthBankHelper;
    /**
     * 接收各个 fragment 转发的操作，切换到课程页并交给课程 fragment 处理
     */
    private BasicFragment.ResultListener fragmentListener = new BasicFragment.ResultListener() {
        @Override
        public void onResult(int actionId, Object obj) {
            switch (actionId) {
                case 100001002:
                case 100001003:
                case 100001004:
                    // The new Message carries only the action id; obj is not copied, so the
                    // courses fragment receives the code alone. switchTab runs first so that
                    // fragments[tabCourses] is created when it is still null. If courses is
                    // already the current tab, switchTab returns at once and the existing fragment
                    // is used. Any other action id is ignored.
                    Message message = new Message();
                    message.what = actionId;
                    switchTab(tabCourses);
                    fragments[tabCourses].handleMessage(message);
                    break;
            }
        }
    };
    /**
     * Cleared when day-log paging reaches the last page, when a reply is null, or when a 50001073
     * or 50001074 reply arrives.
     */
    private boolean dayLogLoading = false;

    /**
     * Loads the string template and replaces every "#" in it with the practice name resource when
     * hasProgram is true, or with the healthcare name resource otherwise. For example, "Getting #
     * data" becomes "Getting " plus the practice name plus " data". Every call in this class
     * passes true. It returns "" only if the template lookup yields null.
     */
    private String formatNameText(int strId, boolean hasProgram) {
        String tempStr = getResources().getString(strId);
        if (tempStr == null) {
            return "";
        }

        String nameStr = "";
        if (hasProgram) {
            nameStr = getResources().getString(R.string.practice_name);
        } else {
            nameStr = getResources().getString(R.string.healthcare_name);

        }

        return new String(tempStr.replaceAll("#", nameStr));
    }

    /**
     * With no network it only shows a toast and opens no dialog. Otherwise it formats the size and
     * builds a two-button confirm dialog whose buttons either start the queued download or pause
     * it.
     */
    private void showDownloadConfirm(long downloadSize) {
        if (!CommonUtils.isNetworkAvailable(super.getApplicationContext())) {
            super.showResToast(R.string.network_unavailable, Toast.LENGTH_SHORT, null);
            return;
        }

        // The size is shown in MB unless that would be under 0.1 MB, in which case KB is used. For
        // example, 5,242,880 bytes gives 5242880/1024/1024 = 5.0, shown as "5MB". 50,000 bytes
        // gives about 0.048 MB, which is below 0.1, so it becomes 50000/1024 ≈ 48.83 and is shown
        // as "48.8KB" with the "0.#" pattern.
        DecimalFormat df = new DecimalFormat("0.#");
        double size = (downloadSize * 1.0) / 1024.0;
        String unit = "MB";

        size = size / 1024.0;
        if (size < 0.1) {
            size = (downloadSize * 1.0) / 1024.0;
            unit = "KB";
        }

        String sizeStr = df.format(size) + unit;
        String msg = "";
        // On Wi-Fi the message is the Wi-Fi text followed by the size. On mobile data the size
        // sits between the formatted prefix and a closing string.
        if (CommonUtils.isWifiConnected(super.getApplicationContext())) {
            msg = getResources().getString(R.string.download_dialog_message_wifi) + sizeStr;
        } else {
            msg = formatNameText(R.string.download_dialog_message_mobile, true) + sizeStr + getResources().getString(R.string.download_dialog_message_mobile_end);
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.download_hint);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.download_dialog_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A second tap while a download is already running does nothing, so the queued
                // task cannot be started twice.
                if (downloading) return;
                downloading = true;
                // The download row is made visible and handed to the list listener before the
                // queued task starts. Progress replies (50001037) then have a listener to report
                // to.
                downloadLayout.setVisibility(View.VISIBLE);
                if (actionListener == null) {
                    actionListener = (PrescriptionListAdapter.PrescriptionActionListener) downloadLayout.getTag();
                }
                actionListener.onDownloadLayoutChanged(downloadLayout);
                // Starts the task queued by startDownload.
                downloadService.startQueuedDownload();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.download_dialog_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Cancelling refreshes the list and clears the start flags, so isBusy lets the
                // user try again. It then pauses the queued task and closes the progress dialog
                // that startDownload may have left open.
                if (actionListener == null) {
                    actionListener = (PrescriptionListAdapter.PrescriptionActionListener) downloadLayout.getTag();
                }
                actionListener.refreshList();

                planPending = false;
                gettingExercise = false;
                downloadService.pauseDownload();
                dismissProgress();
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.build();
        // This is applied to the built Dialog after the builder's setting, so the Back key cannot
        // close it. The user has to press one of the two buttons, and each button resets or
        // advances the flow.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The Intent already holds the plan detail and prescription id from startPrescriptionPractice;
     * this method only chooses the target class. The video button opens
     * PrescriptionBindVideoAudioShowActivity and the audio button opens
     * PrescriptionVideoAudioShowActivity. If the dialog is dismissed without a button, nothing
     * starts.
     */
    private void showPlayModeDialog(final Intent intent) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.video_hint);
        builder.setMessage(R.string.play_mode_dialog_title);
        builder.setPositiveButton(R.string.play_mode_dialog_bt_video, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                intent.setClass(MainFragmentActivity.this, PrescriptionBindVideoAudioShowActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.play_mode_dialog_bt_audio, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                intent.setClass(MainFragmentActivity.this, PrescriptionVideoAudioShowActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Called for the 50001021 reply. The result must have non-empty scheduleModules and
     * voiceLibrarys, or only an error toast and a log entry result. The plan detail gets the
     * prescription's cover and title, both parcels go into the Intent bundle, and the audio/video
     * screen opens directly without asking for a play mode. It does nothing if no prescription has
     * been selected.
     */
    private void startPractice(NewPracticeResult result) {
        if (prescriptionInfo == null) return;
        if (result == null || result.getScheduleModules() == null || result.getScheduleModules().size() == 0 || result.getVoiceLibrarys() == null || result.getVoiceLibrarys().size() == 0) {
            super.showResToast(R.string.exercise_exception, Toast.LENGTH_LONG, null);
            AppLog.warn(logTag, "服务器未匹配到动作视频");
            return;
        }

        practicePlanDetail.setCourseContentCoverImage(prescriptionInfo.getCoverimage());
        practicePlanDetail.setTitle(prescriptionInfo.getTitle());

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_practice_plan_detail", practicePlanDetail);
        bundle.putParcelable("intent_practice_result", result);
        intent.putExtra("intent_uprescriptionid", prescriptionInfo.getUprescriptionid());

        intent.putExtras(bundle);
        intent.setClass(this, PrescriptionVideoAudioShowActivity.class);
        startActivity(intent);
    }

    /**
     * Precondition: result is non-null. Both callers check this, since the 50001066 case tests
     * msg.obj and startPracticeFlow tests prescriptionCoursesResult. It applies the same non-empty
     * checks as startPractice to the embedded exercise prescription, not to the outer result.
     */
    private void startPrescriptionPractice(PrescriptionCoursesResult result) {
        if (prescriptionInfo == null) return;
        NewPracticeResult courseInfo = result.getExercisePrescription();
        if (courseInfo == null || courseInfo.getScheduleModules() == null || courseInfo.getScheduleModules().size() == 0 || courseInfo.getVoiceLibrarys() == null || courseInfo.getVoiceLibrarys().size() == 0) {
            super.showResToast(R.string.exercise_exception, Toast.LENGTH_LONG, null);
            AppLog.warn(logTag, "服务器未匹配到动作视频");
            return;
        }

        practicePlanDetail.setCourseContentCoverImage(prescriptionInfo.getCoverimage());
        practicePlanDetail.setTitle(prescriptionInfo.getTitle());

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_practice_plan_detail", practicePlanDetail);

        // The practice result, warm-up, relax and heart-rate data go through the shared
        // StorageManager under fixed keys rather than through the Intent bundle. Each key is first
        // set to null and then to the new value. Only the plan detail and the prescription id
        // travel in the Intent.
        StorageManager.getInstance().getStorage().put("intent_practice_result", null);
        StorageManager.getInstance().getStorage().put("intent_practice_result", courseInfo);

        StorageManager.getInstance().getStorage().put("intent_prescription_warmup", null);
        StorageManager.getInstance().getStorage().put("intent_prescription_warmup", result.getScheduleInfoWarmupinfos());

        StorageManager.getInstance().getStorage().put("intent_prescription_relax", null);
        StorageManager.getInstance().getStorage().put("intent_prescription_relax", result.getScheduleInfoRelaxinfos());

        StorageManager.getInstance().getStorage().put("intent_prescription_heartrate_rules", null);
        StorageManager.getInstance().getStorage().put("intent_prescription_heartrate_rules", result.getPrescriptionMovementInfos());

        intent.putExtra("intent_uprescriptionid", prescriptionInfo.getUprescriptionid());

        intent.putExtras(bundle);
        showPlayModeDialog(intent);

    }

    /**
     * Does nothing if the tab is already shown. Otherwise it hides the current fragment and shows
     * the target: shown if already added, added if it exists but is not attached, and created with
     * fragmentListener and added if it is still null. The text colours and icons are updated while
     * currentTab still names the old tab. Assigning currentTab earlier would restyle the wrong
     * tab.
     */
    private void switchTab(int tab) {
        if (currentTab == tab) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(fragments[currentTab]);
        if (fragments[tab] != null) {
            if (fragments[tab].isAdded()) {
                transaction.show(fragments[tab]);
            } else {
                transaction.add(R.id.content, fragments[tab]);
            }
        } else {
            // tab must be one of the four constants. Any other value goes past the four-element
            // arrays before this switch is reached.
            switch (tab) {
                case tabHome:
                    fragments[tab] = new HomeNewPageFragment();
                    fragments[tab].setListener(fragmentListener);
                    break;
                case tabCourses:
                    fragments[tab] = new CoursesNewFragment();
                    fragments[tab].setListener(fragmentListener);
                    break;
                case tabHealth:
                    fragments[tab] = new HealthBankFragment();
                    fragments[tab].setListener(fragmentListener);
                    break;
                case tabSetting:
                    fragments[tab] = new SettingFragment();
                    fragments[tab].setListener(fragmentListener);
                    break;
            }
            transaction.add(R.id.content, fragments[tab]);
        }
        AppLog.debug("MainFragmentActivity", "commit:" + String.valueOf(fragments[tab].getClass()));
        transaction.commit();

        tabTexts[currentTab].setTextColor(getResources().getColor(R.color.navigation_unselected));
        tabTexts[tab].setTextColor(getResources().getColor(R.color.navigation_selected));

        tabImages[currentTab].setImageResource(unselectedIcons[currentTab]);
        tabImages[tab].setImageResource(selectedIcons[tab]);

        currentTab = tab;
    }

    // 首次或距上次确认已满 30 天时再次弹出提示
    private void showJingJiDialog() {
        // The stored value is a "yyyy-MM-dd" day string, compared with today's date in the same
        // format through DateUtils.daysBetween. The dialog shows when nothing is stored or 30 or
        // more days have passed. For example, if the user agreed 29 days ago, no dialog appears;
        // at 30 days it appears again. The dialog cannot be cancelled, so agreeing is the only way
        // to close it, and agreeing stores today.
        String dayStr = StorageManager.getInstance().getStorage(this).getString("show_jing_ji_time");
        if (TextUtils.isEmpty(dayStr) || (!TextUtils.isEmpty(dayStr) && DateUtils.daysBetween(dayStr, new SimpleDateFormat("yyyy-MM-dd").format(new Date())) >= 30)) {
            JingJiDialog.Builder builder = new JingJiDialog.Builder(this);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StorageManager.getInstance().getStorage(MainFragmentActivity.this).put("show_jing_ji_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Shown only when the installed version name is exactly "V3.0" and the "v30tip" flag is not
     * yet set. Pressing the single button sets the flag, so the tip appears at most once per
     * install data.
     */
    private void showVersion30Tip() {
        boolean tip = StorageManager.getInstance().getStorage(this).getBoolean("v30tip");
        String localVersion = DeviceInfo.getVersionName(this.getApplication());
        if (!tip && localVersion.equals("V3.0")) {
            JingJiDialog.Builder builder = new JingJiDialog.Builder(this, this.getString(R.string.version30_tip));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.pic_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StorageManager.getInstance().getStorage(MainFragmentActivity.this).put("v30tip", true);
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }
    }

    /**
     * Posts a ResultMessageAction2 with action id 50001020 on the bus. Most failure cases of the
     * practice flow in handleMessage call it, so bus subscribers see the attempt end.
     */
    private void postResultAction() {
        ResultMessageAction2 resultAction = new ResultMessageAction2();
        resultAction.setActionId(50001020);
        BusHolder.getBus().post(resultAction);
    }

    /**
     * Returns true while either flag is set and shows a matching toast. downloading is checked
     * first, so when both are set only the download toast appears. Every start path in
     * loadCoursesData calls this before touching any state.
     */
    private boolean isBusy() {
        if (downloading) {
            super.showResToast(R.string.downloading_msg, Toast.LENGTH_SHORT, null);
            return downloading;
        } else if (gettingExercise) {
            super.showTextToast(formatNameText(R.string.getting_exercise_msg, true), Toast.LENGTH_SHORT, null);
            return gettingExercise;
        }
        return false;
    }

    /**
     * If the plan has no actions, it shows a toast, clears gettingExercise and closes the progress
     * dialog. With no cached practice result it goes through the download step. Otherwise it
     * starts with the cached data, and a cached prescription-courses result takes precedence over
     * the plain practice result.
     */
    private void startPracticeFlow() {

        if (practicePlanDetail.getActions() == null || practicePlanDetail.getActions().size() == 0) {
            super.showResToast(R.string.practice_detail_exception, Toast.LENGTH_SHORT, null);
            gettingExercise = false;
            dismissProgress();
            return;
        }
        if (newPracticeResult == null) {
            downloadPrescription();
        } else {
            if (prescriptionCoursesResult != null) {
                startPrescriptionPractice(prescriptionCoursesResult);
            } else {
                startPractice(newPracticeResult);
            }
        }
    }

    private void downloadPrescription() {
        // The flow only continues on the courses tab. Leaving that tab resets gettingExercise and
        // closes the progress dialog, so isBusy does not stay true.
        if (currentTab != tabCourses) {
            gettingExercise = false;
            dismissProgress();
            return;
        }

        if (downloadInfo != null) {
            startDownload(downloadInfo);
            return;
        }

        // Asks the server for the download info of the selected prescription. The 50001019 case in
        // handleMessage takes the returned NewCourseDownloadInfo and continues at startDownload.
        DownloadReqBody reqBody = new DownloadReqBody();
        reqBody.setUprescriptionid(prescriptionInfo.getUprescriptionid());
        downloadService.sendSdkDownloadRequest(reqBody, true);
    }

    /**
     * Without a selected prescription it returns before setting any flag. Otherwise it marks the
     * exercise fetch as running, shows progress message 50001077 and requests the practice data.
     * The 50001021 and 50001066 cases in handleMessage pick up the results.
     */
    private void requestPractice() {
        if (prescriptionInfo == null) return;
        gettingExercise = true;
        super.showProgressMessage(50001077);

        PracticeReqBody reqBody = new PracticeReqBody();
        reqBody.setUprescriptionid(prescriptionInfo.getUprescriptionid());

        practiceService.loadPrescriptionPractice(reqBody);
    }

    private void startDownload(NewCourseDownloadInfo downloadInfo) {
        // Without storage permission the fetch flag is cleared and the progress dialog is closed,
        // so the user can start again after granting permission.
        if (!super.checkPermissions(storagePermissions, false)) {
            gettingExercise = false;
            dismissProgress();
            return;
        }
        super.showProgressMessage(50001076);
        downloadService.startDownload(downloadInfo);
        // The size is read after startDownload has queued the task. A size above zero means files
        // must be fetched, so the progress dialog is replaced by the space check and the confirm
        // dialog. A size of zero skips the download and goes straight to requestPractice.
        downloadSize = downloadService.getDownloadSize();
        if (downloadSize > 0) {
            dismissProgress();

            // 需要额外保留 50MB 的空闲空间
            if (CommonUtils.getAvailableStorage() >= downloadService.getDownloadSize() + (50 * 1024 * 1024)) {
                // For a 20 MB download, for example, the check needs 20 × 1,048,576 + 52,428,800 =
                // 73,400,320 bytes free. With less space, only the no-space toast appears and no
                // dialog opens.
                showDownloadConfirm(downloadSize);
            } else {
                super.showResToast(R.string.download_no_space, Toast.LENGTH_SHORT, null);
            }
        } else {
            requestPractice();
        }
    }

    /**
     * Gets the five service handles from the base class. Every later request in this class goes
     * through one of them.
     */
    @Override
    protected void initPresenter() {
        dataService = getService(LoginApi.class);
        courseService = getService(CourseContract.class);
        versionService = getService(AppMessageView.class);
        practiceService = super.getService(PracticeLogContract.class);
        downloadService = super.getService(PracticeContract.class);
    }

    @Override
    protected void handleMessage(Message msg) {
        // The base handler runs first for every message. The rest runs only if msg is non-null.
        super.handleMessage(msg);
        if (msg == null) {
            return;
        }

        // These three replies end the pending list requests started with a progress dialog, so
        // from here on the dialog may be closed.
        if (msg.what == 130001003
                || msg.what == 130001004
                || msg.what == 50001066) {
            coursesPending = false;
        }

        // 50001019 begins the download step, so the dialog must stay open through the size check
        // in startDownload.
        // 课程请求未完成时保留进度对话框
        if (coursesPending == false && msg.what != 50001019) {
            dismissProgress();
        }

        // onResume writes 1 under this key. Any other stored value makes this screen stop after
        // the base handling and the dialog step above, ignoring the rest of the message.
        int currentHandle = StorageManager.getInstance().getStorage().getInt("prescription_current_handle");
        if (currentHandle != 1) {
            return;
        }

        ResultMessageAction2 resultAction;
        switch (msg.what) {
            // Passes the message to the base handler a second time. Its break reaches the
            // dismissProgress call at the end of the method.
            case 10001003:
                super.handleMessage(msg);
                break;
            case 20001037:
                super.showResToast(R.string.qr_login_success, Toast.LENGTH_SHORT, null);
                return;
            // Only the code "1011" shows the failure toast; any other code is dropped silently.
            // Both branches return.
            case 20001038: {
                String code = (String) msg.obj;
                if (!StringUtils.isEmpty(code) && code.equals("1011")) {
                    super.showResToast(R.string.qr_login_fail, Toast.LENGTH_SHORT, null);
                    return;
                }
                return;
            }
            // These replies carry a ResultMessageAction2 that is re-posted unchanged on the bus
            // for the fragments. A 130001003 reply also clears planPending. All five cases return
            // here.
            case 50001001:
            case 50001005:
            case 50001007:
            case 130001003:
            case 130001007:
                if (msg.obj != null) {
                    resultAction = (ResultMessageAction2) msg.obj;
                    BusHolder.getBus().post(resultAction);
                }
                if (msg.what == 130001007) {
                    return;
                }
                if (msg.what == 130001003) {
                    planPending = false;
                    return;
                }
                return;
            case 50001009:
                if (msg.obj != null) {
                    ResultMessageAction2 action = (ResultMessageAction2) msg.obj;
                    BusHolder.getBus().post(action);
                    return;
                }
                return;
            // Treated as a failed plan load: a toast, all three flags cleared, and a failure
            // action posted on the bus.
            case 50001018:
            case 50001032:
                super.showResToast(R.string.practice_plan_fail, Toast.LENGTH_SHORT, null);
                planPending = false;
                downloading = false;
                gettingExercise = false;
                postResultAction();
                return;
            case 50001019:
                if (currentTab != tabCourses) {
                    return;
                }
                // A reply with no download info is handled as a failure. The toast is shown, the
                // failure action is posted and the flags are cleared, so a new start is possible.
                if (msg.obj == null) {
                    super.showResToast(R.string.practice_get_download_fail, Toast.LENGTH_SHORT, null);
                    postResultAction();
                    planPending = false;
                    downloading = false;
                    gettingExercise = false;
                    return;
                }
                // The list is refreshed before the download starts. The info is kept in
                // downloadInfo so a later downloadPrescription can reuse it without asking the
                // server again.
                if (downloadLayout != null) {
                    if (actionListener == null) {
                        actionListener = (PrescriptionListAdapter.PrescriptionActionListener) downloadLayout.getTag();
                    }
                    actionListener.refreshList();
                }
                downloadInfo = (NewCourseDownloadInfo) msg.obj;
                // The info is kept in downloadInfo until the next practice start clears it.
                startDownload((NewCourseDownloadInfo) msg.obj);
                return;
            case 50001020:
                if (currentTab != tabCourses) {
                    return;
                }
                // Same reset as a null 50001019 reply, plus closing the progress dialog and
                // refreshing the list row.
                super.showResToast(R.string.practice_get_download_fail, Toast.LENGTH_SHORT, null);
                planPending = false;
                downloading = false;
                gettingExercise = false;
                postResultAction();
                dismissProgress();

                if (downloadLayout != null) {
                    if (actionListener == null) {
                        actionListener = (PrescriptionListAdapter.PrescriptionActionListener) downloadLayout.getTag();
                    }
                    actionListener.refreshList();
                }
                return;
            case 50001021:
                if (currentTab != tabCourses) {
                    return;
                }
                // A practice result is cached in newPracticeResult and opened at once through
                // startPractice. Without an object, only the "getting exercise" toast appears.
                // Either way the fetch flag is cleared.
                if (msg.obj != null) {
                    newPracticeResult = (NewPracticeResult) msg.obj;
                    startPractice(newPracticeResult);
                    gettingExercise = false;
                    return;
                }
                super.showTextToast(formatNameText(R.string.getting_exercise_msg, true), Toast.LENGTH_SHORT, null);
                gettingExercise = false;
                return;
            case 50001022:
            case 50001067:
                if (currentTab != tabCourses) {
                    return;
                }
                // This is the only practice failure case that breaks instead of returning, so
                // dismissProgress at the end of the method also runs for it.
                super.showTextToast(formatNameText(R.string.getting_exercise_fail, true), Toast.LENGTH_SHORT, null);
                planPending = false;
                downloading = false;
                gettingExercise = false;
                postResultAction();
                break;
            case 50001037:
                if (currentTab != tabCourses) {
                    return;
                }
                if (msg.obj != null) {
                    long downloadedBytes = (Long) msg.obj;

                    // Without this guard a zero size would divide by zero. For example, 3,000,000
                    // bytes done of 12,000,000 gives 300,000,000 / 12,000,000 = 25 percent.
                    if (downloadSize == 0) return;

                    // downloadedBytes * 100 is long arithmetic, so large byte counts do not overflow before
                    // the division.
                    int progress = (int) ((downloadedBytes * 100) / downloadSize);
                    if (downloadLayout != null) {
                        if (actionListener == null) {
                            actionListener = (PrescriptionListAdapter.PrescriptionActionListener) downloadLayout.getTag();
                        }
                        actionListener.onDownloadProgress(progress);
                        return;
                    }
                }
                return;
            case 50001038:
                if (currentTab != tabCourses) {
                    return;
                }
                // The download is finished. The row is hidden, the list is told the layout is
                // gone, and the chain moves on to requesting the practice data.
                downloading = false;

                if (downloadLayout != null) {
                    downloadLayout.setVisibility(View.GONE);
                    if (actionListener == null) {
                        actionListener = (PrescriptionListAdapter.PrescriptionActionListener) downloadLayout.getTag();
                    }
                    actionListener.refreshList();
                    actionListener.onDownloadLayoutChanged(null);
                }
                requestPractice();
                return;
            case 50001039:
                if (currentTab != tabCourses) {
                    return;
                }
                // A download failure hides the row, closes progress, posts the failure action,
                // clears all three flags and refreshes the list, leaving the screen ready for a
                // new start.
                super.showResToast(R.string.download_fail, Toast.LENGTH_SHORT, null);
                if (downloadLayout != null) {
                    downloadLayout.setVisibility(View.GONE);
                }
                dismissProgress();
                postResultAction();

                planPending = false;
                downloading = false;
                gettingExercise = false;
                if (downloadLayout != null) {
                    if (actionListener == null) {
                        actionListener = (PrescriptionListAdapter.PrescriptionActionListener) downloadLayout.getTag();
                    }
                    actionListener.refreshList();
                }
                return;
            case 50001044:
            case 50001047:
            case 50001068:
                if (currentTab != tabCourses) {
                    return;
                }
                // Network failures while fetching exercise data reset the flags and close the
                // dialog, like the other failures, with their own toast.
                super.showTextToast(formatNameText(R.string.getting_exercise_network_fail, true), Toast.LENGTH_SHORT, null);
                planPending = false;
                downloading = false;
                gettingExercise = false;
                dismissProgress();

                postResultAction();
                return;
            case 50001054:
            case 50001055:
                // Unlike the cases around it, this one has no courses-tab check and posts no
                // failure action. It clears the flags and refreshes the row from whichever tab is
                // visible.
                planPending = false;
                downloading = false;
                gettingExercise = false;
                super.showResToast(R.string.network_error_tip, Toast.LENGTH_SHORT, null);
                if (downloadLayout != null) {
                    if (actionListener == null) {
                        actionListener = (PrescriptionListAdapter.PrescriptionActionListener) downloadLayout.getTag();
                    }
                    actionListener.refreshList();
                }
                return;
            case 50001066:
                if (currentTab != tabCourses) {
                    return;
                }
                if (msg.obj != null) {
                    // The prescription result is cached, and its embedded exercise prescription
                    // also fills newPracticeResult. startPrescriptionPractice then opens the
                    // play-mode dialog.
                    prescriptionCoursesResult = (PrescriptionCoursesResult) msg.obj;
                    newPracticeResult = prescriptionCoursesResult.getExercisePrescription();
                    startPrescriptionPractice(prescriptionCoursesResult);
                    gettingExercise = false;
                    return;
                }
                super.showTextToast(formatNameText(R.string.getting_exercise_msg, true), Toast.LENGTH_SHORT, null);
                gettingExercise = false;
                return;
            case 50001069:
                // Any reply to the cached-evaluation upload clears the flag, so
                // uploadCachedEvaluations can run again.
                uploadingCache = false;
                if (msg.obj == null) {
                    return;
                }
                if (msg.obj instanceof PrescriptionRecordRegBody) {
                    PrescriptionRecordRegBody regBody = (PrescriptionRecordRegBody) msg.obj;
                    // Once the server accepts the record, its cached evaluation is marked uploaded.
                    practiceService.markEvaluationUploaded(regBody.getUcourseid(), regBody.getScheduleid());
                    return;
                }

                if (msg.obj instanceof EvaluationServerError) {
                    try {
                        EvaluationServerError evaluationServerError = (EvaluationServerError) msg.obj;
                        // The cached evaluation is deleted only when the server marks the record
                        // with isDelete "1".
                        if (evaluationServerError.getIsDelete().equals("1")) {
                            practiceService.deleteCachedEvaluation(evaluationServerError.getUcourseid(), evaluationServerError.getScheduleid());
                        }
                    } catch (Exception ex) {
                        // A missing isDelete value throws here, and the catch only prints the
                        // trace, so the cached evaluation stays in place.
                        ex.printStackTrace();
                    }
                }
                return;
            case 50001070:
            case 50001071: {
                // Clears the upload flag and closes progress. The rest of this case only checks
                // the tab and the payload and then returns.
                uploadingCache = false;
                dismissProgress();
                if (currentTab != tabCourses) {
                    return;
                }
                if (msg.obj == null) {
                    return;
                }
                PrescriptionRecordRegBody regBody = (PrescriptionRecordRegBody) msg.obj;
                if (regBody == null) {
                    return;
                }
                return;
            }
            case 50001072: {
                // Each page of day logs is stored locally, one DayLogForDbBody per entry, tagged
                // with the id of the user held in storage under "userInfo". That object must be
                // present, because its getId is called for each entry.
                healthBankHelper.resetLoading();
                if (msg.obj == null) {
                    dayLogLoading = false;
                    return;
                }
                RequestResult dayLogsRequest = (RequestResult) msg.obj;
                List<DayLogData> dayLogs = (List<DayLogData>) dayLogsRequest.getResult();
                PageableInfo pageableInfo = dayLogsRequest.getPageableInfo();
                DayLogCriteria dayLogCriteria = (DayLogCriteria) dayLogsRequest.getData();

                if (dayLogs != null) {
                    if (dayLogs.size() == 0) {
                        return;
                    }

                    UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
                    for (DayLogData dayLog : dayLogs) {
                        DayLogForDbBody dayLogForDbBody = new DayLogForDbBody();
                        dayLogForDbBody.setUserId(userInfo.getId());
                        dayLogForDbBody.setPracticeDate(dayLog.getPracticeDate());
                        dayLogForDbBody.setDayLogData(dayLog);
                        dayLogForDbBody.setUcourseId(dayLog.getUcourseid());
                        dayLogForDbBody.setScheduleId(dayLog.getScheduleid());

                        practiceService.saveDayLog(dayLogForDbBody);
                    }

                    if (pageableInfo == null || dayLogCriteria == null) {
                        return;
                    }

                    // 继续拉取下一页日志，直到最后一页
                    if (dayLogCriteria.getCurrentPageno() + 1 <= pageableInfo.getTotalPages()) {
                        dayLogCriteria.setCurrentPageno(dayLogCriteria.getCurrentPageno() + 1);
                        practiceService.queryDayLogs(dayLogCriteria, null);
                    } else {
                        dayLogLoading = false;
                    }
                }
                return;
            }
            case 50001073:
            case 50001074:
                // A failed day-log query ends the paging and resets the helper's loading state.
                dayLogLoading = false;
                healthBankHelper.resetLoading();
                return;
            case 50001078: {
                // The month-log replies are used only while healthBankHelper.totalCount equals
                // 1000, the same number initData passes when it builds the helper. Null or empty
                // lists are ignored.
                if (healthBankHelper.totalCount != 1000) {
                    return;
                }
                healthBankHelper.resetLoading();

                List historyLogs = (List) msg.obj;
                if (historyLogs != null) {
                    if (historyLogs.size() == 0) {
                        return;
                    }

                    // The month list is also kept in shared storage under "log_of_month" before it
                    // is handed to the helper.
                    StorageManager.getInstance().getStorage().put("log_of_month", historyLogs);
                    healthBankHelper.loadLogs(historyLogs);
                }
                return;
            }
            case 50001079:
            case 50001081:
            case 50001083:
                // These error replies only reset the helper's loading state.
                healthBankHelper.resetLoading();
                return;
            case 50001080: {
                if (healthBankHelper.totalCount != 1000) {
                    return;
                }
                healthBankHelper.resetLoading();

                List filterLogs = (List) msg.obj;
                if (filterLogs != null) {
                    if (filterLogs.size() == 0) {
                        return;
                    }
                    // A non-empty filtered list is passed to the helper's search result handling.
                    healthBankHelper.applySearch(filterLogs);
                }
                return;
            }
            case 50001082: {
                if (healthBankHelper.totalCount != 1000) {
                    return;
                }
                healthBankHelper.resetLoading();

                List saveLogs = (List) msg.obj;
                if (saveLogs != null) {
                    if (saveLogs.size() == 0) {
                        return;
                    }
                    // A non-empty list of logs to save is passed to the helper.
                    healthBankHelper.saveDayLogs(saveLogs);
                }
                return;
            }
            case 80001001: {
                if (msg.obj == null) {
                    return;
                }

                // An update dialog opens only when the server's versionCode is greater than the
                // installed one. A mustUpdate of "1" selects the forced-update dialog and any
                // other value the normal one. versionChecked is set either way, so onResume does
                // not ask again.
                AppVersionInfo appVersionInfo = (AppVersionInfo) msg.obj;
                int currentVersion = DeviceInfo.getVersionCode(getApplication());

                if (appVersionInfo.getVersionCode() > currentVersion) {
                    UpdateManger updateManger = new UpdateManger(this);
                    if (StringUtils.isEqual(appVersionInfo.getMustUpdate(), "1")) {
                        updateManger.showForceUpdateDialog(appVersionInfo);
                    } else {
                        updateManger.showUpdateDialog(appVersionInfo);
                    }
                }

                versionChecked = true;
                return;
            }
            case 80001002:
                versionChecked = false;
                return;
            case 130001008:
                // A fresh action with id 130001008 is posted on the bus, and planPending is
                // cleared.
                resultAction = new ResultMessageAction2();
                resultAction.setActionId(130001008);
                BusHolder.getBus().post(resultAction);
                planPending = false;
                return;
            case 130001016:
                Log.e("DDDDDD", currentTab + "======1");
                if (currentTab != tabCourses) {
                    return;
                }
                // This case sets the result id rather than the action id on the posted action.
                // Subscribers therefore see 130001016 through getResultId.
                resultAction = new ResultMessageAction2();
                resultAction.setResultId(130001016);
                BusHolder.getBus().post(resultAction);
                return;
            case 130001022:
                // The carried ResultMessageAction2 is re-posted unchanged. A null payload is
                // ignored.
                if (msg.obj != null) {
                    ResultMessageAction2 action = (ResultMessageAction2) msg.obj;
                    BusHolder.getBus().post(action);
                    return;
                }
                return;
            case 130001023:
            case 130001047:
                return;
            case 130001046:
                // Same re-posting as the 130001022 case.
                if (msg.obj != null) {
                    ResultMessageAction2 action = (ResultMessageAction2) msg.obj;
                    BusHolder.getBus().post(action);
                    return;
                }
                return;
            default:
                return;
        }
        // Reached only through a break: the 10001003, 50001022 and 50001067 cases. Every other
        // case returns before this line.
        dismissProgress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_activity_main;
    }

    @Override
    protected void initViews() {
        homePageLayout = super.findViewById(R.id.home_page_layout);
        coursesLayout = super.findViewById(R.id.courses_layout);
        healthBankLayout = super.findViewById(R.id.health_blank_layout);
        settingLayout = super.findViewById(R.id.setting_layout);

        // The text views, icons and icon resources are stored at the tab-constant indexes, so
        // switchTab can restyle any tab by its number.
        tabTexts[tabHome] = (TextView) super.findViewById(R.id.home_page_text);
        tabTexts[tabCourses] = (TextView) super.findViewById(R.id.courses_text);
        tabTexts[tabHealth] = (TextView) super.findViewById(R.id.health_blank_text);
        tabTexts[tabSetting] = (TextView) super.findViewById(R.id.setting_text);

        tabImages[tabHome] = (ImageView) super.findViewById(R.id.home_page_image);
        tabImages[tabCourses] = (ImageView) super.findViewById(R.id.courses_image);
        tabImages[tabHealth] = (ImageView) super.findViewById(R.id.health_blank_image);
        tabImages[tabSetting] = (ImageView) super.findViewById(R.id.setting_image);

        selectedIcons[tabHome] = R.mipmap.main_navigation_selected_home;
        selectedIcons[tabCourses] = R.mipmap.main_navigation_selected_courses;
        selectedIcons[tabHealth] = R.mipmap.main_navigation_selected_bank;
        selectedIcons[tabSetting] = R.mipmap.main_navigation_selected_me;

        unselectedIcons[tabHome] = R.mipmap.main_navigation_unselected_home;
        unselectedIcons[tabCourses] = R.mipmap.main_navigation_unselected_courses;
        unselectedIcons[tabHealth] = R.mipmap.main_navigation_unselected_bank;
        unselectedIcons[tabSetting] = R.mipmap.main_navigation_unselected_me;

        fragmentManager = getSupportFragmentManager();
        // Only the home fragment is created and added at start; switchTab builds the other three
        // the first time they are opened.
        fragments[tabHome] = new HomeNewPageFragment();
        fragments[tabHome].setListener(fragmentListener);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.content, fragments[tabHome]);
        transaction.commit();

        tabTexts[tabHome].setTextColor(getResources().getColor(R.color.navigation_selected));
        tabImages[tabHome].setImageResource(selectedIcons[tabHome]);
        // Home is set as current to match the added fragment and its selected style. switchTab
        // relies on this to know which fragment to hide first.
        currentTab = tabHome;

        final FrameLayout contentLayout = (FrameLayout) super.findViewById(R.id.content);

        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The intro overlay waits for the first layout pass, so the tab sizes and
                // positions it copies are known. When "open_intro" is false, the listener returns
                // without doing anything.
                boolean showIntro = StorageManager.getInstance().getStorage(MainFragmentActivity.this.getApplicationContext()).getBoolean("open_intro");
                if (showIntro == false) {
                    return;
                }
                final View view = LayoutInflater.from(getApplication()).inflate(R.layout.activity_intro, null, false);
                final IntroView connectView = (IntroView) view.findViewById(R.id.btn_connect);
                final ImageView arrowIv = (ImageView) view.findViewById(R.id.iv_arrow);
                final RelativeLayout dialogLayout = (RelativeLayout) view.findViewById(R.id.rl_dialog);
                Button okBt = (Button) view.findViewById(R.id.bt_ok);

                okBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        introPopup.dismiss();
                    }
                });

                // 引导层布局完成后，把高亮区域和箭头对齐到底部的课程标签
                dialogLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        int bottom = 0;
                        LinearLayout bottomLayout = (LinearLayout) view.findViewById(R.id.main_bottom);
                        CommonUtils.hasNavigationBar(MainFragmentActivity.this.getApplicationContext());
                        bottom = bottomLayout.getTop();

                        ViewGroup.LayoutParams connectParams = connectView.getLayoutParams();
                        // The highlight view is given the courses tab's width and the bottom bar's
                        // height, and is placed at the courses tab's left edge on top of the
                        // overlay's bottom bar.
                        connectParams.width = coursesLayout.getWidth();
                        connectParams.height = bottomLayout.getHeight();
                        connectView.setLayoutParams(connectParams);
                        connectView.setX(coursesLayout.getLeft());
                        connectView.setY(bottom);

                        ViewGroup.LayoutParams arrowParams = arrowIv.getLayoutParams();
                        int dialog_top = (int) (dialogLayout.getY() + dialogLayout.getHeight());
                        // The arrow fills the gap between the dialog and the bar, 15 px short of
                        // the dialog. For example, a bar top of 1800 and a dialog bottom of 1200
                        // give a height of 585 and a top of 1215.
                        int height = bottom - dialog_top - 15;
                        arrowParams.height = height;
                        arrowIv.setLayoutParams(arrowParams);
                        int top = bottom - height;
                        arrowIv.setX(coursesLayout.getLeft());
                        arrowIv.setY(top);


                        // The listener removes itself after one pass, so the overlay positions are
                        // set only once.
                        dialogLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
                // 拦截引导层上的点击
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                introPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                introPopup.showAtLocation(coursesLayout, Gravity.CENTER, 0, 0);
                // The content listener removes itself once the popup is shown, and "open_intro" is
                // then stored as false. The overlay is therefore shown once.
                contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                StorageManager.getInstance().getStorage(getApplicationContext()).put("open_intro", false);
            }

        });

    }

    @Override
    protected void initData() {
        // The helper is built only once and the first month-log load starts before its loading
        // flag is set. Cached evaluation uploads then begin.
        if (healthBankHelper == null) {
            healthBankHelper = new MonthLogPresenter(practiceService, 1000);
        }
        healthBankHelper.loadMore();
        healthBankHelper.loading = true;

        uploadCachedEvaluations();

    }

    @Override
    protected void initListeners() {
        // Each of the four bottom-bar areas switches to its own tab. switchTab ignores a tap on
        // the tab that is already shown.
        homePageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(tabHome);
            }
        });
        coursesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(tabCourses);
            }
        });
        healthBankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(tabHealth);
            }
        });
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(tabSetting);
            }
        });
    }

    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();
        // Only the home fragment is told about network changes, and only if it exists.
        if (fragments[tabHome] != null) {
            fragments[tabHome].setActive();
        }
    }

    @Override
    protected void onNetworkDisconnected() {
        super.onNetworkDisconnected();
        if (fragments[tabHome] != null) {
            fragments[tabHome].setInactive();
        }
    }


    /**
     * Sends every cached evaluation again. Type 0 is a prescription and type 1 a general one, and
     * other types are skipped. The uploadingCache flag stops overlapping runs, and the 50001069 to
     * 50001071 replies clear it.
     */
    public void uploadCachedEvaluations() {
        if (uploadingCache) {
            return;
        }
        uploadingCache = true;
        // Nothing is sent when the cache is empty.
        List<CacheEvaluationReq> cacheEvaluationReqs = practiceService.loadCachedEvaluations();
        if (cacheEvaluationReqs == null || cacheEvaluationReqs.size() <= 0) {
            return;
        }

        // All requests go out in one pass without waiting. The first reply of any of the listed
        // kinds clears uploadingCache even while others are still outstanding.
        for (CacheEvaluationReq cacheEvaluationReq : cacheEvaluationReqs) {
            if (cacheEvaluationReq.getCoursesType() == 0) {
                practiceService.savePrescriptionRecord(cacheEvaluationReq.getEvaluationReqBody());
            } else if (cacheEvaluationReq.getCoursesType() == 1) {
                practiceService.submitGeneralEvaluation(cacheEvaluationReq.getEvaluationReqBody());
            }
        }
    }

    /**
     * Receives the events the fragments post on the bus while this activity is registered, between
     * onCreate and onDestroy. Most cases need a non-null payload, and most return early for events
     * whose getFrom is 130001018. The list-loading cases come in pairs: one loads silently and its
     * partner first shows a progress dialog. Three of those partners also set coursesPending.
     */
    @Subscribe
    public void loadCoursesData(CoursesLoadDataEvent event) {
        if (event == null) {
            return;
        }
        Intent intent;
        Bundle bundle;
        switch (event.getActionId()) {
            case 130001017: {
                if (event.getObj() == null) {
                    return;
                }

                if (event.getFrom() == 130001018) {
                    return;
                }

                PrescriptionRecordRegBody recordRegBody = (PrescriptionRecordRegBody) event.getObj();
                practiceService.savePrescriptionRecord(recordRegBody);
            }
            break;
            case 40001001:
                break;
            case 40001002: {
                if (event.getObj() == null) {
                    return;
                }
                CourseCriteria criteria = (CourseCriteria) event.getObj();
                // "-1" 表示不限动作类型
                if (StringUtils.isEqual("-1", criteria.getMovementType())) {
                    criteria.setMovementType(null);
                    courseService.loadRecommendedCourses(event.getActionId(), criteria);
                } else {
                    courseService.loadCourseList(event.getActionId(), criteria);
                }
            }
            break;
            case 40001003: {
                if (event.getObj() == null) {
                    return;
                }

                // Same request as 40001002, but it opens the default progress dialog first.
                showDefaultProgress();
                CourseCriteria criteria = (CourseCriteria) event.getObj();
                if (StringUtils.isEqual("-1", criteria.getMovementType())) {
                    criteria.setMovementType(null);
                    courseService.loadRecommendedCourses(event.getActionId(), criteria);
                } else {
                    courseService.loadCourseList(event.getActionId(), criteria);
                }
            }
            break;
            case 40001004: {
                if (event.getObj() == null) {
                    return;
                }

                CourseCriteria criteria = (CourseCriteria) event.getObj();
                courseService.loadRehabilitations(event.getActionId(), criteria);
            }
            break;
            case 40001005: {
                if (event.getObj() == null) {
                    return;
                }

                showDefaultProgress();
                CourseCriteria criteria = (CourseCriteria) event.getObj();
                courseService.loadRehabilitations(event.getActionId(), criteria);
            }
            break;
            case 40001006: {
                if (event.getObj() == null) {
                    return;
                }

                CourseCriteria criteria = (CourseCriteria) event.getObj();
                courseService.loadRecommendedRehabilitations(event.getActionId(), criteria);
            }
            break;
            case 40001007: {
                if (event.getObj() == null) {
                    return;
                }

                showDefaultProgress();
                CourseCriteria criteria = (CourseCriteria) event.getObj();
                courseService.loadRecommendedRehabilitations(event.getActionId(), criteria);
            }
            break;
            case 40001008: {
                if (event.getObj() == null) {
                    return;
                }

                CourseCriteria criteria = (CourseCriteria) event.getObj();
                courseService.loadLectures(event.getActionId(), criteria);
            }
            break;
            case 40001009: {
                if (event.getObj() == null) {
                    return;
                }

                showDefaultProgress();
                CourseCriteria criteria = (CourseCriteria) event.getObj();
                courseService.loadLectures(event.getActionId(), criteria);
            }
            break;
            case 130001001: {
                if (event.getObj() == null) {
                    return;
                }

                if (event.getFrom() == 130001018) {
                    return;
                }

                showDefaultProgress();
                ScrollPageableCriteria criteria = (ScrollPageableCriteria) event.getObj();
                // The movement type and course type on the event overwrite those on the criteria
                // before the request is sent.
                criteria.setMovementType(event.getMovementType());
                criteria.setCourseType(event.getCourseType());

                courseService.loadPrescriptionList(event.getActionId(), criteria);

                // The flag is set after the request, so handleMessage keeps the progress dialog
                // open until a 130001003, 130001004 or 50001066 reply arrives.
                coursesPending = true;
            }
            break;
            case 130001002: {
                if (event.getObj() == null) {
                    return;
                }

                if (event.getFrom() == 130001018) {
                    return;
                }

                ScrollPageableCriteria criteria = (ScrollPageableCriteria) event.getObj();
                criteria.setMovementType(event.getMovementType());
                criteria.setCourseType(event.getCourseType());

                courseService.loadPrescriptionList(event.getActionId(), criteria);
            }
            break;
            case 130001011: {
                if (event.getObj() == null) {
                    return;
                }

                if (event.getFrom() == 130001018) {
                    return;
                }

                // A busy check failure leaves the screen unchanged. Otherwise progress opens,
                // planPending is set and the prescription is opened through the course service.
                if (isBusy()) {
                    return;
                }
                showDefaultProgress();
                planPending = true;

                courseService.openPrescription((PrescriptionInfo) event.getObj());
            }
            break;
            case 130001012: {
                if (event.getFrom() == 130001018) {
                    return;
                }

                PrescriptionInfo selectedInfo = (PrescriptionInfo) event.getObj();
                if (selectedInfo == null) {
                    return;
                }

                // isBusy runs before any field is overwritten, so a refused start leaves the
                // running flow's prescription, layout and cached data intact.
                if (isBusy()) {
                    return;
                }
                prescriptionInfo = selectedInfo;
                gettingExercise = true;
                showProgressDialog(50001075);

                practicePlanDetail = new NewPracticePlanDetail();
                // A new plan detail is built from the prescription's actions. startPracticeFlow
                // refuses to continue if that list is empty.
                practicePlanDetail.setActions(prescriptionInfo.convertActionInfos());
                downloadLayout = (LinearLayout) event.getObj_view();

                // The cached results and download info are cleared, so each new start downloads
                // fresh data for this prescription.
                downloadInfo = null;
                newPracticeResult = null;
                prescriptionCoursesResult = null;

                startPracticeFlow();
            }
            break;
            case 130001013:
                break;
            case 130001014: {
                // Here the busy check runs before the null and origin checks, so a busy screen
                // shows its toast even for events that would otherwise be ignored.
                if (isBusy()) {
                    return;
                }
                PrescriptionInfo info = (PrescriptionInfo) event.getObj();
                if (info == null) {
                    return;
                }

                if (event.getFrom() == 130001018) {
                    return;
                }

                // Opens the schedule screen with the intro, id and title as extras and the whole
                // PrescriptionInfo as a parcel.
                intent = new Intent(this, PrescriptionScheduleActivity.class);
                intent.putExtra("intent_intro", info.getIntro());
                intent.putExtra("intent_uprescriptionid", info.getUprescriptionid());
                intent.putExtra("intent_uprescriptionschedule_title", info.getTitle());
                bundle = new Bundle();
                bundle.putParcelable("intent_prescriptioninfo", info);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            break;
            case 130001015: {
                PrescriptionInfo info = (PrescriptionInfo) event.getObj();
                if (info == null) {
                    return;
                }

                if (event.getFrom() == 130001018) {
                    return;
                }

                if (isBusy()) {
                    return;
                }
                // Opens the scheme screen with the intro and id as extras and the PrescriptionInfo
                // as a parcel, after the same null, origin and busy checks.
                intent = new Intent(this, PrescriptionSchemeActivity.class);
                intent.putExtra("intent_intro", info.getIntro());
                intent.putExtra("intent_uprescriptionid", info.getUprescriptionid());
                bundle = new Bundle();
                bundle.putParcelable("intent_prescriptioninfo", info);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            break;
            case 130001020: {
                if (event.getObj() == null) {
                    return;
                }

                if (event.getFrom() == 130001018) {
                    return;
                }

                showDefaultProgress();
                CourseCriteria criteria = (CourseCriteria) event.getObj();
                courseService.loadGeneralPrescriptions(event.getActionId(), criteria);

                coursesPending = true;

            }
            break;
            case 130001021: {
                if (event.getObj() == null) {
                    return;
                }

                if (event.getFrom() == 130001018) {
                    return;
                }

                CourseCriteria criteria = (CourseCriteria) event.getObj();
                courseService.loadGeneralPrescriptions(event.getActionId(), criteria);
            }
            break;
            case 130001044: {
                if (event.getObj() == null) {
                    return;
                }

                if (event.getFrom() == 130001018) {
                    return;
                }

                showDefaultProgress();
                ScrollPageableCriteria criteria = (ScrollPageableCriteria) event.getObj();
                criteria.setMovementType(event.getMovementType());
                criteria.setCourseType(event.getCourseType());

                courseService.loadPrescriptionPlans(event.getActionId(), criteria);

                coursesPending = true;
            }
            break;
            case 130001045: {
                if (event.getObj() == null) {
                    return;
                }

                if (event.getFrom() == 130001018) {
                    return;
                }

                ScrollPageableCriteria criteria = (ScrollPageableCriteria) event.getObj();
                criteria.setMovementType(event.getMovementType());
                criteria.setCourseType(event.getCourseType());

                courseService.loadPrescriptionPlans(event.getActionId(), criteria);
            }
            break;
        }


    }

    @Override
    public void onBackPressed() {
        // 两秒内连续按返回键退出应用
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            super.showResToast(R.string.quit_app_toast_msg, Toast.LENGTH_SHORT, null);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            AppLog.info(logTag, "quit app");
            super.finish();
            System.exit(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration lets loadCoursesData receive bus events. onDestroy removes it.
        BusHolder.getBus().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusHolder.getBus().unregister(this);
        // A month-log reply can no longer reach this screen to clear the shared flag set in initData.
        healthBankHelper.resetLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key to the base class unchanged. Back presses are handled in onBackPressed.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!super.checkPermissions(storagePermissions, false)) return;
        // Writing 1 here re-enables the full message handling in handleMessage each time this
        // screen returns to the front. The version check follows unless a 80001001 reply has
        // already set versionChecked, and then the notice dialogs are shown.
        StorageManager.getInstance().getStorage().put("prescription_current_handle", 1);
        if (!versionChecked) {
            versionService.checkVersion((Object) "getVersionAfterLogin");
        }
        showJingJiDialog();
        showVersion30Tip();
    }

}
