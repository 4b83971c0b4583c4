package com.obnoro.kangxi.business.tv.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.tencent.bugly.crashreport.CrashReport;
import com.obnoro.kangxi.R;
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
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragment;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragmentActivity;
import com.obnoro.kangxi.business.tv.ui.courses.prescription.TvPrescriptionScheduleActivity;
import com.obnoro.kangxi.business.ui.adapter.prescription.PrescriptionListAdapter.PrescriptionActionListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.JingJiDialog;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionBindVideoAudioShowActivity;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionSchemeActivity;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionVideoAudioShowActivity;
import com.obnoro.kangxi.business.ui.healthBank.MonthLogPresenter;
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

public class TvMainFragmentActivity extends TvBasicFragmentActivity {

   /**
    * Both storage permissions are checked in startDownload before anything is fetched; the static
    * array is shared by all instances.
    */
   static final String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
   /**
    * Set true once a version result (80001001) has been handled and false on 80001002, so onResume
    * asks the server again only until one check succeeds.
    */
   private boolean versionChecked;
   /**
    * Created once in initData from prescriptionService; handleMessage calls resetLoading on it for
    * the health-bank result codes and hands it month, search and day logs.
    */
   private MonthLogPresenter healthBankHelper;
   /**
    * Holds the last full prescription result from message 50001066. A new selection (event
    * 130001012) clears it, and loadPracticeDetail opens it in preference to the plain practice
    * result.
    */
   private PrescriptionCoursesResult prescriptionCoursesResult;
   /**
    * Practice result from 50001021, or the exercise part of a 50001066 result; null means the
    * practice still has to be fetched, which steers loadPracticeDetail to requestDownload.
    */
   private NewPracticeResult exercisePracticeResult;
   /**
    * Download info from message 50001019, cached so a repeated requestDownload for the same
    * selection goes straight to startDownload; set to null on each new selection.
    */
   private NewCourseDownloadInfo downloadInfo;
   /**
    * Built fresh for each selection from the prescription's actions; the cover image and title are
    * copied onto it just before a player is started.
    */
   private NewPracticePlanDetail practicePlanDetail;
   /**
    * True from selection (and again in requestPractice) until a result or failure arrives;
    * checkBusy refuses new prescription actions while it is set.
    */
   private boolean exerciseLoading;
   /**
    * Byte count reported by downloadManager after startDownload. It is the divisor for progress
    * messages, and while it is zero those messages are dropped.
    */
   private long downloadTotalSize;
   /**
    * True from the confirm click until the download completes or fails; it also stops a second
    * confirm click from starting the queue twice.
    */
   private boolean downloading;
   /**
    * The row view that shows download progress, taken from the selection event; its tag is
    * expected to hold the PrescriptionActionListener.
    */
   private LinearLayout progressLayout;
   private PrescriptionInfo prescriptionInfo;
   /**
    * Filled lazily from progressLayout's tag at first use; once set it is kept, even when a later
    * selection supplies a different progressLayout.
    */
   private PrescriptionActionListener actionListener;
   FragmentManager fragmentManager;
   View homePageLayout;
   View coursesLayout;
   View healthBankLayout;
   View settingLayout;
   /**
    * Index into the four tab arrays; most download and practice messages are ignored unless it
    * equals TAB_COURSES.
    */
   int currentTab;
   private LoginApi userService;
   private CourseContract courseService;
   private AppMessageView versionService;
   private PracticeContract downloadManager;
   private PracticeLogContract prescriptionService;
   protected String logTag = "TvMainFragmentActivity";
   /**
    * Slots indexed by the TAB_ constants; initViews fills only the courses slot, and switchTab
    * ignores any slot left null.
    */
   TvBasicFragment[] tabFragments = new TvBasicFragment[4];
   TextView[] tabTextViews = new TextView[4];
   ImageView[] tabImageViews = new ImageView[4];
   /**
    * Drawable ids per tab, swapped in by switchTab for the newly selected and the previously
    * selected tab.
    */
   int[] selectedIcons = new int[4];
   int[] unselectedIcons = new int[4];
   final int TAB_HOME = 0;
   final int TAB_COURSES = 1;
   final int TAB_HEALTH_BANK = 2;
   final int TAB_SETTING = 3;
   /**
    * Time of the last back press that showed the quit toast; onBackPressed measures the 2-second
    * window from it.
    */
   private long lastBackPressTime = 0L;
   /**
    * Guard for uploadCachedEvaluations: true while a round is under way, cleared by the evaluation
    * result messages 50001069, 50001070 and 50001071.
    */
   private boolean evaluationCacheUploaded = false;
   /**
    * Set when a list request that shows a loading dialog is sent (130001001, 130001020,
    * 130001044). While it is set, handleMessage keeps the progress dialog open until code
    * 130001003, 130001004 or 50001066 arrives.
    */
   private boolean downloadPending = false;
   private TvBasicFragment.FragmentListener fragmentCallback;
   /**
    * Cleared when day-log paging reaches its last page or a day-log request fails.
    */
   private boolean healthBankLoading = false;
   /**
    * Set while openPrescription is in flight; cleared by its result codes, by cancelling the
    * download dialog and by the failure codes.
    */
   private boolean exerciseRequesting = false;


   /**
    * Creates the one listener instance handed to tab fragments; the anonymous class overrides no
    * methods.
    */
   public TvMainFragmentActivity() {
      this.fragmentCallback = new TvBasicFragment.FragmentListener() {
      };
   }

   // Replaces the "#" placeholder in a string resource with the practice or healthcare name.
   private String replaceNamePlaceholder(int resId, boolean practice) {
      // The template is read first; a null template gives an empty string and the name resource is
      // never read.
      String text = this.getResources().getString(resId);
      if(text == null) {
         return "";
      }

      Resources resources;
      int nameResId;
      // practice picks the practice name, otherwise the healthcare name; both come from this
      // activity's resources.
      if(practice) {
         resources = this.getResources();
         nameResId = R.string.practice_name;
      } else {
         resources = this.getResources();
         nameResId = R.string.healthcare_name;
      }

      String name = resources.getString(nameResId);
      // Every "#" is replaced; for example the template "Start # now" with the name "Yoga" gives
      // "Start Yoga now".
      return new String(text.replaceAll("#", name));
   }

   /**
    * Shows the download confirmation for a size in bytes. Without a network it only shows a toast;
    * otherwise its two buttons either start the queued download or abandon the whole
    * open-prescription attempt.
    */
   private void showDownloadConfirm(long size) {
      if(!CommonUtils.isNetworkAvailable(this.getApplicationContext())) {
         this.showToast(R.string.network_unavailable, 0, null);
         return;
      }

      // At most one decimal, with a trailing zero dropped, so 10.0 prints as "10".
      DecimalFormat format = new DecimalFormat("0.#");
      double sizeValue = size * 1.0 / 1024.0;
      double sizeMb = sizeValue / 1024.0;
      String unit = "MB";
      // Sizes under 0.1 MB are shown in KB: 52,428 bytes is 51.2 KB (0.05 MB) and prints "51.2KB",
      // while 10,485,760 bytes is 10 MB and prints "10MB".
      if(sizeMb < 0.1) {
         unit = "KB";
      } else {
         sizeValue = sizeMb;
      }

      String sizeText = format.format(sizeValue) + unit;
      StringBuilder messageBuilder;
      // On Wi-Fi the message is the Wi-Fi text followed by the size. On mobile data it is the
      // mobile text with its name placeholder filled, then the size, then the closing text.
      if(CommonUtils.isWifiConnected(this.getApplicationContext())) {
         messageBuilder = new StringBuilder();
         messageBuilder.append(this.getResources().getString(R.string.download_dialog_message_wifi));
      } else {
         messageBuilder = new StringBuilder();
         messageBuilder.append(this.replaceNamePlaceholder(R.string.download_dialog_message_mobile, true));
         messageBuilder.append(sizeText);
         // sizeText is reused here so that the single append below adds the closing text on mobile
         // and the size on Wi-Fi.
         sizeText = this.getResources().getString(R.string.download_dialog_message_mobile_end);
      }

      String message = messageBuilder.append(sizeText).toString();
      CustomDialog.Builder builder = new CustomDialog.Builder(this);
      builder.setCancelable(true);
      builder.setTitle(R.string.download_hint);
      builder.setMessage(message);
      builder.setPositiveButton(R.string.download_dialog_confirm, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int which) {
            // A second click while a download runs is ignored, so the queue is not started twice.
            if(TvMainFragmentActivity.this.downloading) {
               return;
            }

            TvMainFragmentActivity.this.downloading = true;
            // The progress row becomes visible before the list is told about it and before the
            // queue starts.
            TvMainFragmentActivity.this.progressLayout.setVisibility(View.VISIBLE);
            if(TvMainFragmentActivity.this.actionListener == null) {
               TvMainFragmentActivity.this.actionListener = (PrescriptionActionListener)TvMainFragmentActivity.this.progressLayout.getTag();
            }

            // Hands the progress row to the list so the row can show progress; completion later
            // passes null to detach it.
            TvMainFragmentActivity.this.actionListener.onDownloadLayoutChanged(TvMainFragmentActivity.this.progressLayout);
            TvMainFragmentActivity.this.downloadManager.startQueuedDownload();
            dialogInterface.dismiss();
         }
      });
      builder.setNegativeButton(R.string.download_dialog_cancel, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int which) {
            // Cancel undoes the attempt: the list is redrawn, both loading flags are cleared so
            // checkBusy lets the user try again, the download is paused and the progress dialog is
            // closed.
            if(TvMainFragmentActivity.this.actionListener == null) {
               TvMainFragmentActivity.this.actionListener = (PrescriptionActionListener)TvMainFragmentActivity.this.progressLayout.getTag();
            }

            TvMainFragmentActivity.this.actionListener.refreshList();
            TvMainFragmentActivity.this.exerciseRequesting = false;
            TvMainFragmentActivity.this.exerciseLoading = false;
            TvMainFragmentActivity.this.downloadManager.pauseDownload();
            TvMainFragmentActivity.this.dismissProgressDialog();
            dialogInterface.dismiss();
         }
      });
      Dialog dialog = builder.build();
      // The dialog's own setting is applied after the builder's, so back cannot dismiss it and one
      // of the two buttons must be chosen.
      dialog.setCancelable(false);
      this.applyImmersiveMode(dialog);
      dialog.show();
   }

   /**
    * Lets the user choose how to play the prescription. Both buttons start a player activity with
    * the same intent; only the target class differs.
    */
   private void showPlayModeDialog(final Intent intent) {
      new CustomDialog(this);
      CustomDialog.Builder builder = new CustomDialog.Builder(this);
      builder.setCancelable(true);
      builder.setTitle(R.string.video_hint);
      builder.setMessage(R.string.play_mode_dialog_title);
      // The positive button opens the bind variant of the player; the negative one opens the plain
      // player that openPracticeVideo also uses.
      builder.setPositiveButton(R.string.play_mode_dialog_bt_video, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int which) {
            intent.setClass(TvMainFragmentActivity.this, PrescriptionBindVideoAudioShowActivity.class);
            TvMainFragmentActivity.this.startActivity(intent);
            dialogInterface.dismiss();
         }
      });
      builder.setNegativeButton(R.string.play_mode_dialog_bt_audio, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int which) {
            intent.setClass(TvMainFragmentActivity.this, PrescriptionVideoAudioShowActivity.class);
            TvMainFragmentActivity.this.startActivity(intent);
            dialogInterface.dismiss();
         }
      });
      Dialog dialog = builder.build();
      this.applyImmersiveMode(dialog);
      dialog.show();
   }

   /**
    * Runs after download info arrives. With permission it starts the download to learn the size,
    * then asks for confirmation, refuses for lack of space, or moves straight to the practice
    * request when there is nothing to fetch.
    */
   private void startDownload(NewCourseDownloadInfo info) {
      // Without storage permissions nothing is downloaded and the exercise load ends. checkPermissions
      // is called with false and its result is used directly.
      if(super.checkPermissions(storagePermissions, false)) {
         this.updateProgressMessage(50001076);
         this.downloadManager.startDownload(info);
         // The size is read only after startDownload, which is the call that gives the manager the
         // info to measure.
         this.downloadTotalSize = this.downloadManager.getDownloadSize();
         if(this.downloadTotalSize > 0L) {
            this.dismissProgressDialog();
            // Keep 50 MB of free space on top of the download itself.
            if(CommonUtils.getAvailableStorage() < this.downloadManager.getDownloadSize() + 52428800L) {
               super.showToast(R.string.download_no_space, 0, null);
            } else {
               this.showDownloadConfirm(this.downloadTotalSize);
            }
         } else {
            // A size of zero or less means nothing to fetch, so the practice is requested at once.
            this.requestPractice();
         }
      } else {
         this.exerciseLoading = false;
         this.dismissProgressDialog();
      }

   }

   /**
    * Starts the plain player from a practice result. It does nothing without a selected
    * prescription, and shows an error toast when the result is null or has no schedule modules or
    * no voice libraries.
    */
   private void openPracticeVideo(NewPracticeResult result) {
      if(this.prescriptionInfo != null) {
         if(result != null && result.getScheduleModules() != null && result.getScheduleModules().size() != 0 && result.getVoiceLibrarys() != null && result.getVoiceLibrarys().size() != 0) {
            this.practicePlanDetail.setCourseContentCoverImage(this.prescriptionInfo.getCoverimage());
            this.practicePlanDetail.setTitle(this.prescriptionInfo.getTitle());
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The plan detail and the result travel as parcelables in the intent, with the user
            // prescription id as an extra.
            bundle.putParcelable("intent_practice_plan_detail", this.practicePlanDetail);
            bundle.putParcelable("intent_practice_result", result);
            intent.putExtra("intent_uprescriptionid", this.prescriptionInfo.getUprescriptionid());
            intent.putExtras(bundle);
            intent.setClass(this, PrescriptionVideoAudioShowActivity.class);
            this.startActivity(intent);
         } else {
            this.showToast(R.string.exercise_exception, 1, null);
            AppLog.warn(this.logTag, "\u670d\u52a1\u5668\u672a\u5339\u914d\u5230\u52a8\u4f5c\u89c6\u9891");
         }
      }

   }

   /**
    * Starts playback for a full prescription result. Unlike openPracticeVideo, it puts the large
    * parts into shared storage instead of the intent and lets the user pick the player in
    * showPlayModeDialog. result must be non-null, because its exercise part is read before any
    * check.
    */
   private void openPrescriptionVideo(PrescriptionCoursesResult result) {
      if(this.prescriptionInfo != null) {
         NewPracticeResult exercisePrescription = result.getExercisePrescription();
         if(exercisePrescription != null && exercisePrescription.getScheduleModules() != null && exercisePrescription.getScheduleModules().size() != 0 && exercisePrescription.getVoiceLibrarys() != null && exercisePrescription.getVoiceLibrarys().size() != 0) {
            this.practicePlanDetail.setCourseContentCoverImage(this.prescriptionInfo.getCoverimage());
            this.practicePlanDetail.setTitle(this.prescriptionInfo.getTitle());
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("intent_practice_plan_detail", this.practicePlanDetail);
            // The exercise result and the warm-up, relax and heart-rate rule lists are stored
            // under fixed keys; each key is first set to null and then to this result's part.
            StorageManager.getInstance().getStorage().put("intent_practice_result", null);
            StorageManager.getInstance().getStorage().put("intent_practice_result", exercisePrescription);
            StorageManager.getInstance().getStorage().put("intent_prescription_warmup", null);
            StorageManager.getInstance().getStorage().put("intent_prescription_warmup", result.getScheduleInfoWarmupinfos());
            StorageManager.getInstance().getStorage().put("intent_prescription_relax", null);
            StorageManager.getInstance().getStorage().put("intent_prescription_relax", result.getScheduleInfoRelaxinfos());
            StorageManager.getInstance().getStorage().put("intent_prescription_heartrate_rules", null);
            StorageManager.getInstance().getStorage().put("intent_prescription_heartrate_rules", result.getPrescriptionMovementInfos());
            intent.putExtra("intent_uprescriptionid", this.prescriptionInfo.getUprescriptionid());
            intent.putExtras(bundle);
            this.showPlayModeDialog(intent);
         } else {
            this.showToast(R.string.exercise_exception, 1, null);
            AppLog.warn(this.logTag, "\u670d\u52a1\u5668\u672a\u5339\u914d\u5230\u52a8\u4f5c\u89c6\u9891");
         }
      }

   }

   // Switches the visible navigation tab and updates the tab text colors and icons.
   private void switchTab(int index) {
      // Re-selecting the current tab does nothing, so there is no redundant transaction and no
      // icon flicker; nor does a tab that has no TV page (on TV all pages live in the courses tab).
      if(this.currentTab == index || this.tabFragments[index] == null) {
         return;
      }

      // The current page is hidden rather than removed, so its state survives; the target page is
      // added on its first visit and only shown after that.
      FragmentTransaction transaction = this.fragmentManager.beginTransaction();
      transaction.hide(this.tabFragments[this.currentTab]);
      if(this.tabFragments[index] != null) {
         if(this.tabFragments[index].isAdded()) {
            transaction.show(this.tabFragments[index]);
         } else {
            transaction.add(R.id.content, this.tabFragments[index]);
         }
      } else {
         switch(index) {
         case 0:
         case 1:
         case 2:
         case 3:
            this.tabFragments[index].setListener(this.fragmentCallback);
            break;
         default:
            break;
         }

         transaction.add(R.id.content, this.tabFragments[index]);
      }

      AppLog.debug("TvMainFragmentActivity", "commit:" + String.valueOf(this.tabFragments[index].getClass()));
      transaction.commit();
      // Colors and icons change before currentTab is updated, because the unselected look has to
      // be applied to the old index.
      this.tabTextViews[this.currentTab].setTextColor(this.getResources().getColor(R.color.navigation_unselected));
      this.tabTextViews[index].setTextColor(this.getResources().getColor(R.color.navigation_selected));
      this.tabImageViews[this.currentTab].setImageResource(this.unselectedIcons[this.currentTab]);
      this.tabImageViews[index].setImageResource(this.selectedIcons[index]);
      this.currentTab = index;
   }

   /**
    * Posts a ResultMessageAction2 with action id 50001020 on the bus for other subscribers
    * whenever a download or practice step fails here.
    */
   private void postDownloadFailAction() {
      ResultMessageAction2 action = new ResultMessageAction2();
      action.setActionId(50001020);
      BusHolder.getBus().post(action);
   }

   // Shows the disclaimer dialog on first launch and again after 30 days.
   private void showJingJiDialog() {
      // The stored value is the agreement date as yyyy-MM-dd, written only when the user presses
      // agree.
      String lastShownDate = StorageManager.getInstance().getStorage(this).getString("show_jing_ji_time");
      // With no stored date the dialog is shown and cannot be cancelled, so the user has to agree.
      if(TextUtils.isEmpty(lastShownDate)) {
         JingJiDialog.Builder builder = new JingJiDialog.Builder(this);
         builder.setCancelable(false);
         builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
               StorageManager.getInstance().getStorage(TvMainFragmentActivity.this).put("show_jing_ji_time", (new SimpleDateFormat("yyyy-MM-dd")).format(new Date()));
               dialogInterface.dismiss();
            }
         });
         builder.create().show();
      } else if(!TextUtils.isEmpty(lastShownDate) && DateUtils.daysBetween(lastShownDate, (new SimpleDateFormat("yyyy-MM-dd")).format(new Date())) >= 30L) {
         JingJiDialog.Builder builder = new JingJiDialog.Builder(this);
         builder.setCancelable(false);
         builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
               StorageManager.getInstance().getStorage(TvMainFragmentActivity.this).put("show_jing_ji_time", (new SimpleDateFormat("yyyy-MM-dd")).format(new Date()));
               dialogInterface.dismiss();
            }
         });
         builder.create().show();
      }

   }

   /**
    * Returns true, after a toast, while a download or an exercise load is under way; the download
    * message wins when both flags are set.
    */
   private boolean checkBusy() {
      if(this.downloading) {
         this.showToast(R.string.downloading_msg, 0, null);
         return this.downloading;
      }

      if(this.exerciseLoading) {
         this.showToast(this.replaceNamePlaceholder(R.string.getting_exercise_msg, true), 0, null);
         return this.exerciseLoading;
      }

      return false;
   }

   /**
    * Picks the next step for a fresh selection. No actions means an error toast and the end of the
    * attempt; no practice result yet means fetching download info; otherwise the stored
    * prescription result or practice result is opened. Its only caller clears both results just
    * before, so a selection with actions goes to requestDownload.
    */
   private void loadPracticeDetail() {
      if(this.practicePlanDetail.getActions() == null || this.practicePlanDetail.getActions().size() == 0) {
         this.showToast(R.string.practice_detail_exception, 0, null);
         this.exerciseLoading = false;
         this.dismissProgressDialog();
      } else if(this.exercisePracticeResult == null) {
         this.requestDownload();
      } else if(this.prescriptionCoursesResult != null) {
         this.openPrescriptionVideo(this.prescriptionCoursesResult);
      } else {
         this.openPracticeVideo(this.exercisePracticeResult);
      }

   }

   /**
    * Off the courses tab the request is dropped. Cached download info is reused; otherwise a
    * request with the user prescription id is sent, and the answer comes back through
    * handleMessage, where 50001019 carries the info.
    */
   private void requestDownload() {
      if(this.currentTab != TAB_COURSES) {
         return;
      }

      if(this.downloadInfo != null) {
         this.startDownload(this.downloadInfo);
         return;
      }

      DownloadReqBody downloadReqBody = new DownloadReqBody();
      downloadReqBody.setUprescriptionid(this.prescriptionInfo.getUprescriptionid());
      this.downloadManager.sendDownloadRequest(downloadReqBody, true);
   }

   /**
    * Asks for the practice of the selected prescription; without a selection nothing happens.
    * exerciseLoading is set here too, because this step is also reached from download completion
    * and from startDownload when nothing needs fetching.
    */
   private void requestPractice() {
      if(this.prescriptionInfo != null) {
         this.exerciseLoading = true;
         this.updateProgressMessage(50001077);
         PracticeReqBody practiceReqBody = new PracticeReqBody();
         practiceReqBody.setUprescriptionid(this.prescriptionInfo.getUprescriptionid());
         this.prescriptionService.loadPrescriptionPractice(practiceReqBody);
      }

   }

   /**
    * Looks up the five services from the base class. Every request path in this activity goes
    * through these fields, so this has to run before events or messages are handled.
    */
   @Override
   protected void initPresenter() {
      this.userService = this.getService(LoginApi.class);
      this.courseService = this.getService(CourseContract.class);
      this.versionService = this.getService(AppMessageView.class);
      this.prescriptionService = (PracticeLogContract)super.getService(PracticeLogContract.class);
      this.downloadManager = (PracticeContract)super.getService(PracticeContract.class);
   }

   /**
    * Handles service results by message code. After the shared dialog step, the switch updates the
    * busy flags, advances the open-prescription chain, pages health-bank logs, offers app updates
    * and forwards some results onto the bus.
    */
   @Override
   protected void handleMessage(Message message) {
      super.handleMessage(message);
      if(message == null) {
         return;
      }

      // These three message codes clear the pending flag. While the flag is set, the progress
      // dialog stays open across the messages handled below.
      if(message.what == 130001003 || message.what == 130001004 || message.what == 50001066) {
         this.downloadPending = false;
      }

      // The progress dialog is dismissed on every message except while a request is pending, and
      // except 50001019, whose size check in startDownload still needs it.
      if(!this.downloadPending && message.what != 50001019) {
         this.dismissProgressDialog();
      }

      // The switch runs only while the storage value written by onResume is 1; any other value
      // ends handling after the dialog step above.
      if(StorageManager.getInstance().getStorage().getInt("prescription_current_handle") != 1) {
         return;
      }

      switch(message.what) {
      // The plan request failed: every busy flag is cleared and the failure is posted on the bus.
      case 50001018:
      case 50001032:
         this.showToast(R.string.practice_plan_fail, 0, null);
         this.exerciseRequesting = false;
         this.downloading = false;
         this.exerciseLoading = false;
         this.postDownloadFailAction();
         break;
      case 50001019:
         if(this.currentTab != TAB_COURSES) {
            return;
         }

         // A null payload means no download info, so the attempt ends here with the same flag
         // reset as the other failures.
         if(message.obj == null) {
            this.showToast(R.string.practice_get_download_fail, 0, null);
            this.postDownloadFailAction();
            this.exerciseRequesting = false;
            this.downloading = false;
            this.exerciseLoading = false;
            return;
         }

         // The list is redrawn; the info is then cached for requestDownload and the download is
         // started.
         if(this.progressLayout != null) {
            if(this.actionListener == null) {
               this.actionListener = (PrescriptionActionListener)this.progressLayout.getTag();
            }

            this.actionListener.refreshList();
         }

         this.downloadInfo = (NewCourseDownloadInfo)message.obj;
         this.startDownload((NewCourseDownloadInfo)message.obj);
         break;
      case 50001020:
         if(this.currentTab != TAB_COURSES) {
            return;
         }

         this.showToast(R.string.practice_get_download_fail, 0, null);
         this.exerciseRequesting = false;
         this.downloading = false;
         this.exerciseLoading = false;
         this.postDownloadFailAction();
         this.dismissProgressDialog();
         if(this.progressLayout != null) {
            if(this.actionListener == null) {
               this.actionListener = (PrescriptionActionListener)this.progressLayout.getTag();
            }

            this.actionListener.refreshList();
         }
         break;
      // Practice result: it is stored and opened with the plain player, while a null payload only
      // shows the still-loading toast. Either way exerciseLoading ends.
      case 50001021:
         if(this.currentTab != TAB_COURSES) {
            return;
         }

         if(message.obj != null) {
            this.exercisePracticeResult = (NewPracticeResult)message.obj;
            this.openPracticeVideo(this.exercisePracticeResult);
            this.exerciseLoading = false;
         } else {
            this.showToast(this.replaceNamePlaceholder(R.string.getting_exercise_msg, true), 0, null);
            this.exerciseLoading = false;
         }
         break;
      case 50001022:
      case 50001067:
         if(this.currentTab != TAB_COURSES) {
            return;
         }

         this.showToast(this.replaceNamePlaceholder(R.string.getting_exercise_fail, true), 0, null);
         this.exerciseRequesting = false;
         this.downloading = false;
         this.exerciseLoading = false;
         this.postDownloadFailAction();
         this.dismissProgressDialog();
         break;
      // Download progress in bytes. Example: 5,242,880 of 20,971,520 bytes gives 5,242,880 × 100 /
      // 20,971,520 = 25. Multiplying before dividing, in long arithmetic, keeps the fraction from
      // truncating to 0.
      case 50001037:
         if(this.currentTab != TAB_COURSES) {
            return;
         }

         if(message.obj != null) {
            long downloadedSize = (Long)message.obj;
            if(this.downloadTotalSize == 0L) {
               return;
            }

            int progress = (int)(downloadedSize * 100L / this.downloadTotalSize);
            if(this.progressLayout != null) {
               if(this.actionListener == null) {
                  this.actionListener = (PrescriptionActionListener)this.progressLayout.getTag();
               }

               this.actionListener.onDownloadProgress(progress);
            }
         }
         break;
      // Download finished: the progress row is hidden and detached, the list is redrawn and the
      // chain moves on to requestPractice.
      case 50001038:
         if(this.currentTab != TAB_COURSES) {
            return;
         }

         this.downloading = false;
         if(this.progressLayout != null) {
            this.progressLayout.setVisibility(View.GONE);
            if(this.actionListener == null) {
               this.actionListener = (PrescriptionActionListener)this.progressLayout.getTag();
            }

            this.actionListener.refreshList();
            this.actionListener.onDownloadLayoutChanged(null);
         }

         this.requestPractice();
         break;
      // Download failed: the progress row is hidden, the dialog closed, the flags cleared, the
      // failure posted and the list redrawn.
      case 50001039:
         if(this.currentTab != TAB_COURSES) {
            return;
         }

         this.showToast(R.string.download_fail, 0, null);
         this.progressLayout.setVisibility(View.GONE);
         this.dismissProgressDialog();
         this.postDownloadFailAction();
         this.exerciseRequesting = false;
         this.downloading = false;
         this.exerciseLoading = false;
         if(this.progressLayout != null) {
            if(this.actionListener == null) {
               this.actionListener = (PrescriptionActionListener)this.progressLayout.getTag();
            }

            this.actionListener.refreshList();
         }
         break;
      // Network errors clear the flags on any tab, unlike the other download cases, and redraw the
      // list when a progress row exists.
      case 50001054:
      case 50001055:
         this.exerciseRequesting = false;
         this.downloading = false;
         this.exerciseLoading = false;
         this.showToast(R.string.network_error_tip, 0, null);
         if(this.progressLayout != null) {
            if(this.actionListener == null) {
               this.actionListener = (PrescriptionActionListener)this.progressLayout.getTag();
            }

            this.actionListener.refreshList();
         }
         break;
      // Full prescription result: its exercise part is also kept in exercisePracticeResult, and
      // openPrescriptionVideo leads on to showPlayModeDialog. This code also cleared
      // downloadPending at the top.
      case 50001066:
         if(this.currentTab != TAB_COURSES) {
            return;
         }

         if(message.obj != null) {
            this.prescriptionCoursesResult = (PrescriptionCoursesResult)message.obj;
            this.exercisePracticeResult = this.prescriptionCoursesResult.getExercisePrescription();
            this.openPrescriptionVideo(this.prescriptionCoursesResult);
            this.exerciseLoading = false;
         } else {
            this.showToast(this.replaceNamePlaceholder(R.string.getting_exercise_msg, true), 0, null);
            this.exerciseLoading = false;
         }
         break;
      // Network failures during the exercise request end the attempt like the plain failures, but
      // with a network-specific toast.
      case 50001044:
      case 50001047:
      case 50001068:
         if(this.currentTab != TAB_COURSES) {
            return;
         }

         this.showToast(this.replaceNamePlaceholder(R.string.getting_exercise_network_fail, true), 0, null);
         this.exerciseRequesting = false;
         this.downloading = false;
         this.exerciseLoading = false;
         this.dismissProgressDialog();
         this.postDownloadFailAction();
         break;
      // Result of one cached evaluation upload; the guard is cleared so that a later
      // uploadCachedEvaluations call runs again.
      case 50001069:
         this.evaluationCacheUploaded = false;
         if(message.obj == null) {
            return;
         }

         if(message.obj instanceof PrescriptionRecordRegBody) {
            PrescriptionRecordRegBody recordBody = (PrescriptionRecordRegBody)message.obj;
            // An accepted record has its cache entry marked uploaded, by course id and schedule
            // id.
            this.prescriptionService.markEvaluationUploaded(recordBody.getUcourseid(), recordBody.getScheduleid());
         } else if(message.obj instanceof EvaluationServerError) {
            try {
               EvaluationServerError serverError = (EvaluationServerError)message.obj;
               // The cached entry is deleted only when isDelete is "1"; a null isDelete throws
               // inside the try and is caught.
               if(serverError.getIsDelete().equals("1")) {
                  this.prescriptionService.deleteCachedEvaluation(serverError.getUcourseid(), serverError.getScheduleid());
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
         break;
      // Upload failures clear the guard and the dialog; nothing else is done with them.
      case 50001070:
      case 50001071:
         this.evaluationCacheUploaded = false;
         this.dismissProgressDialog();
         if(this.currentTab != TAB_COURSES) {
            return;
         }

         if(message.obj == null) {
            return;
         }

         if((PrescriptionRecordRegBody)message.obj == null) {
            return;
         }
         break;
      // One page of day logs: each entry is saved with the stored user's id, then the next page is
      // requested until the last one. Example: after page 1 of 3, page 2 is requested; after page
      // 3 of 3, loading ends.
      case 50001072:
         this.healthBankHelper.resetLoading();
         if(message.obj == null) {
            this.healthBankLoading = false;
            return;
         }

         // The payload carries the list, the paging info and the criteria of the request; that
         // same criteria object is advanced and sent again.
         RequestResult requestResult = (RequestResult)message.obj;
         List result = (List)requestResult.getResult();
         PageableInfo pageableInfo = requestResult.getPageableInfo();
         DayLogCriteria criteria = (DayLogCriteria)requestResult.getData();
         // An empty or null page ends paging without touching healthBankLoading.
         if(result != null && result.size() != 0) {
            UserInfo userInfo = (UserInfo)StorageManager.getInstance().getStorage().get("userInfo");
            for(DayLogData dayLogData : (List<DayLogData>)result) {
               DayLogForDbBody dbBody = new DayLogForDbBody();
               dbBody.setUserId(userInfo.getId());
               dbBody.setPracticeDate(dayLogData.getPracticeDate());
               dbBody.setDayLogData(dayLogData);
               dbBody.setUcourseId(dayLogData.getUcourseid());
               dbBody.setScheduleId(dayLogData.getScheduleid());
               this.prescriptionService.saveDayLog(dbBody);
            }

            // Keep requesting the next page until all pages are stored.
            if(pageableInfo != null && criteria != null) {
               if(criteria.getCurrentPageno() + 1 <= pageableInfo.getTotalPages()) {
                  criteria.setCurrentPageno(criteria.getCurrentPageno() + 1);
                  this.prescriptionService.queryDayLogs(criteria, null);
               } else {
                  this.healthBankLoading = false;
               }
            }
         }
         break;
      // A day-log request failed, so loading ends and the helper is reset.
      case 50001073:
      case 50001074:
         this.healthBankLoading = false;
         this.healthBankHelper.resetLoading();
         break;
      case 50001078:
         // Month, search and day log results are used only while MonthLogPresenter.totalCount
         // equals 1000, the same number initData passes to the helper.
         if(MonthLogPresenter.totalCount != 1000) {
            return;
         }

         this.healthBankHelper.resetLoading();
         List monthLogs = (List)message.obj;
         if(monthLogs != null && monthLogs.size() != 0) {
            // Month logs are also cached in storage under "log_of_month" before the helper loads
            // them.
            StorageManager.getInstance().getStorage().put("log_of_month", monthLogs);
            this.healthBankHelper.loadLogs(monthLogs);
         }
         break;
      case 50001079:
      case 50001081:
      case 50001083:
         this.healthBankHelper.resetLoading();
         break;
      case 50001080:
         if(MonthLogPresenter.totalCount != 1000) {
            return;
         }

         this.healthBankHelper.resetLoading();
         List searchLogs = (List)message.obj;
         if(searchLogs != null && searchLogs.size() != 0) {
            this.healthBankHelper.applySearch(searchLogs);
         }
         break;
      case 50001082:
         if(MonthLogPresenter.totalCount != 1000) {
            return;
         }

         this.healthBankHelper.resetLoading();
         List dayLogs = (List)message.obj;
         if(dayLogs != null && dayLogs.size() != 0) {
            this.healthBankHelper.saveDayLogs(dayLogs);
         }
         break;
      // Update check: an update is offered only when the server's version code is higher than the
      // installed one, and mustUpdate "1" shows the forced dialog. versionChecked is set even when
      // no update is offered, so onResume stops asking.
      case 80001001:
         if(message.obj == null) {
            return;
         }

         AppVersionInfo versionInfo = (AppVersionInfo)message.obj;
         if(versionInfo.getVersionCode() > DeviceInfo.getVersionCode(this.getApplication())) {
            UpdateManger updateManger = new UpdateManger(this);
            if(StringUtils.isEqual(versionInfo.getMustUpdate(), "1")) {
               updateManger.showForceUpdateDialog(versionInfo);
            } else {
               updateManger.showUpdateDialog(versionInfo);
            }
         }

         this.versionChecked = true;
         break;
      // The check failed, so onResume asks again on the next resume.
      case 80001002:
         this.versionChecked = false;
         break;
      // These results are forwarded unchanged to bus subscribers; 130001003 also ends the
      // openPrescription request.
      case 50001001:
      case 50001005:
      case 50001007:
      case 130001003:
      case 130001007:
         if(message.obj != null) {
            ResultMessageAction2 resultAction = (ResultMessageAction2)message.obj;
            BusHolder.getBus().post(resultAction);
         }

         if(message.what == 130001003) {
            this.exerciseRequesting = false;
         }
         break;
      // 130001008 carries no payload, so a fresh action with that id is posted and the request
      // ends.
      case 130001008:
         ResultMessageAction2 failAction = new ResultMessageAction2();
         failAction.setActionId(130001008);
         BusHolder.getBus().post(failAction);
         this.exerciseRequesting = false;
         break;
      case 130001022:
      case 130001046:
         if(message.obj != null) {
            ResultMessageAction2 forwardedAction = (ResultMessageAction2)message.obj;
            BusHolder.getBus().post(forwardedAction);
         }
         break;
      case 50001009:
         if(message.obj != null) {
            ResultMessageAction2 forwardedAction = (ResultMessageAction2)message.obj;
            BusHolder.getBus().post(forwardedAction);
         }
         break;
      // Posts a refresh action with result id 130001016, but only while the courses tab is shown.
      case 130001016:
         Log.e("TvDDDDDD", this.currentTab + "======1");
         if(this.currentTab != TAB_COURSES) {
            return;
         }

         ResultMessageAction2 refreshAction = new ResultMessageAction2();
         refreshAction.setResultId(130001016);
         BusHolder.getBus().post(refreshAction);
         break;
      default:
         break;
      }
   }

   /**
    * Layout whose views initViews looks up, including the R.id.content container that the tab
    * fragments are added to.
    */
   @Override
   protected int getLayoutResId() {
      return R.layout.fragment_activity_main;
   }

   /**
    * Binds the four tab buttons and their icons but creates only the courses fragment, shown as
    * the starting tab. The other fragment slots stay null, so switchTab ignores those tabs unless
    * their slots are filled.
    */
   @Override
   protected void initViews() {
      this.homePageLayout = this.findViewById(R.id.home_page_layout);
      this.coursesLayout = this.findViewById(R.id.courses_layout);
      this.healthBankLayout = this.findViewById(R.id.health_blank_layout);
      this.settingLayout = this.findViewById(R.id.setting_layout);
      this.tabTextViews[0] = (TextView)this.findViewById(R.id.home_page_text);
      this.tabTextViews[1] = (TextView)this.findViewById(R.id.courses_text);
      this.tabTextViews[2] = (TextView)this.findViewById(R.id.health_blank_text);
      this.tabTextViews[3] = (TextView)this.findViewById(R.id.setting_text);
      this.tabImageViews[0] = (ImageView)this.findViewById(R.id.home_page_image);
      this.tabImageViews[1] = (ImageView)this.findViewById(R.id.courses_image);
      this.tabImageViews[2] = (ImageView)this.findViewById(R.id.health_blank_image);
      this.tabImageViews[3] = (ImageView)this.findViewById(R.id.setting_image);
      this.selectedIcons[0] = R.mipmap.main_navigation_selected_home;
      this.selectedIcons[1] = R.mipmap.main_navigation_selected_courses;
      this.selectedIcons[2] = R.mipmap.main_navigation_selected_bank;
      this.selectedIcons[3] = R.mipmap.main_navigation_selected_me;
      this.unselectedIcons[0] = R.mipmap.main_navigation_unselected_home;
      this.unselectedIcons[1] = R.mipmap.main_navigation_unselected_courses;
      this.unselectedIcons[2] = R.mipmap.main_navigation_unselected_bank;
      this.unselectedIcons[3] = R.mipmap.main_navigation_unselected_me;
      this.fragmentManager = this.getSupportFragmentManager();
      // The courses fragment is created with the base class's focusHelper and the shared listener.
      this.tabFragments[TAB_COURSES] = TvCoursesFragment.newInstance(this.focusHelper);
      this.tabFragments[TAB_COURSES].setListener(this.fragmentCallback);
      FragmentTransaction transaction = this.fragmentManager.beginTransaction();
      transaction.add(R.id.content, this.tabFragments[TAB_COURSES]);
      transaction.commit();
      this.tabTextViews[TAB_COURSES].setTextColor(this.getResources().getColor(R.color.navigation_selected));
      this.tabImageViews[TAB_COURSES].setImageResource(this.selectedIcons[TAB_COURSES]);
      // currentTab is set after the first commit so that the first switchTab hides this page.
      this.currentTab = TAB_COURSES;
   }

   /**
    * Sets up health-bank loading and crash reporting, then starts the cached evaluation upload.
    * The helper is created only once, so a later call reuses it.
    */
   @Override
   protected void initData() {
      if(this.healthBankHelper == null) {
         this.healthBankHelper = new MonthLogPresenter(this.prescriptionService, 1000);
      }

      this.healthBankHelper.loadMore();
      // The static loading flag is set after loadMore has been called.
      MonthLogPresenter.loading = true;
      // CommonUtils.getUserInfo() is read twice and must not return null; only a non-null id is
      // reported.
      if(CommonUtils.getUserInfo().getId() != null) {
         CrashReport.setUserId(CommonUtils.getUserInfo().getId());
      }

      this.uploadCachedEvaluations();
   }

   /**
    * Each of the four tab buttons calls switchTab with its own TAB_ constant.
    */
   @Override
   protected void initListeners() {
      this.homePageLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            TvMainFragmentActivity.this.switchTab(TvMainFragmentActivity.this.TAB_HOME);
         }
      });
      this.coursesLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            TvMainFragmentActivity.this.switchTab(TvMainFragmentActivity.this.TAB_COURSES);
         }
      });
      this.healthBankLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            TvMainFragmentActivity.this.switchTab(TvMainFragmentActivity.this.TAB_HEALTH_BANK);
         }
      });
      this.settingLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            TvMainFragmentActivity.this.switchTab(TvMainFragmentActivity.this.TAB_SETTING);
         }
      });
   }

   /**
    * Empty: loading starts in initData instead.
    */
   @Override
   protected void loadData() {
   }

   /**
    * Network changes are passed on to the home tab fragment when one exists.
    */
   @Override
   protected void onNetworkConnected() {
      super.onNetworkConnected();
      if(this.tabFragments[0] != null) {
         this.tabFragments[0].onNetworkConnected();
      }

   }

   @Override
   protected void onNetworkDisconnected() {
      super.onNetworkDisconnected();
      if(this.tabFragments[0] != null) {
         this.tabFragments[0].onNetworkDisconnected();
      }

   }

   // Resubmits evaluations that were cached locally, once per upload round.
   public void uploadCachedEvaluations() {
      if(this.evaluationCacheUploaded) {
         return;
      }

      // The flag is set before the cached list is read, so a repeated call during the round
      // returns at once.
      this.evaluationCacheUploaded = true;
      List<CacheEvaluationReq> cachedList = this.prescriptionService.loadCachedEvaluations();
      if(cachedList != null && cachedList.size() > 0) {
         // Each cached request is resubmitted as it was stored; the results come back as messages
         // 50001069 to 50001071.
         for(CacheEvaluationReq cacheReq : cachedList) {
            // Course type 1 (normal prescription) goes to the general evaluation, type 0 to the
            // prescription evaluation, as the player sends them live; any other type is skipped.
            if(cacheReq.getCoursesType() == 0) {
               this.prescriptionService.savePrescriptionRecord(cacheReq.getEvaluationReqBody());
            } else if(cacheReq.getCoursesType() == 1) {
               this.prescriptionService.submitGeneralEvaluation(cacheReq.getEvaluationReqBody());
            }
         }
      }

   }

   /**
    * Otto subscriber for events from the courses pages: each action id maps to one service call or
    * navigation step. Many cases ignore events whose source is 130001018, and most cases need a
    * non-null payload.
    */
   @Subscribe
   public void loadCoursesData(CoursesLoadDataEvent event) {
      if(event == null) {
         return;
      }

      switch(event.getActionId()) {
      // A record carried by the event is saved as a prescription evaluation.
      case 130001017:
         if(event.getObj() != null) {
            if(event.getFrom() == 130001018) {
               return;
            }

            PrescriptionRecordRegBody recordBody = (PrescriptionRecordRegBody)event.getObj();
            this.prescriptionService.savePrescriptionRecord(recordBody);
         }
         break;
      case 40001001:
         break;
      // Course list: movement type "-1" is cleared to null and sent to the recommended list; any
      // other value goes to the normal list. 40001003 does the same with a loading dialog.
      case 40001002:
         if(event.getObj() != null) {
            CourseCriteria listCriteria = (CourseCriteria)event.getObj();
            if(StringUtils.isEqual("-1", listCriteria.getMovementType())) {
               listCriteria.setMovementType(null);
               this.courseService.loadRecommendedCourses(event.getActionId(), listCriteria);
            } else {
               this.courseService.loadCourseList(event.getActionId(), listCriteria);
            }
         }
         break;
      case 40001003:
         if(event.getObj() != null) {
            this.showLoadingDialog();
            CourseCriteria listCriteria = (CourseCriteria)event.getObj();
            if(StringUtils.isEqual("-1", listCriteria.getMovementType())) {
               listCriteria.setMovementType(null);
               this.courseService.loadRecommendedCourses(event.getActionId(), listCriteria);
            } else {
               this.courseService.loadCourseList(event.getActionId(), listCriteria);
            }
         }
         break;
      // Rehabilitation list; 40001005 sends the same request with a loading dialog.
      case 40001004:
         if(event.getObj() != null) {
            CourseCriteria programCriteria = (CourseCriteria)event.getObj();
            this.courseService.loadRehabilitations(event.getActionId(), programCriteria);
         }
         break;
      case 40001005:
         if(event.getObj() != null) {
            this.showLoadingDialog();
            CourseCriteria programCriteria = (CourseCriteria)event.getObj();
            this.courseService.loadRehabilitations(event.getActionId(), programCriteria);
         }
         break;
      // Recommended rehabilitations; 40001007 adds a loading dialog.
      case 40001006:
         if(event.getObj() != null) {
            CourseCriteria rankingCriteria = (CourseCriteria)event.getObj();
            this.courseService.loadRecommendedRehabilitations(event.getActionId(), rankingCriteria);
         }
         break;
      case 40001007:
         if(event.getObj() != null) {
            this.showLoadingDialog();
            CourseCriteria rankingCriteria = (CourseCriteria)event.getObj();
            this.courseService.loadRecommendedRehabilitations(event.getActionId(), rankingCriteria);
         }
         break;
      // Lectures; 40001009 adds a loading dialog.
      case 40001008:
         if(event.getObj() != null) {
            CourseCriteria filterCriteria = (CourseCriteria)event.getObj();
            this.courseService.loadLectures(event.getActionId(), filterCriteria);
         }
         break;
      case 40001009:
         if(event.getObj() != null) {
            this.showLoadingDialog();
            CourseCriteria filterCriteria = (CourseCriteria)event.getObj();
            this.courseService.loadLectures(event.getActionId(), filterCriteria);
         }
         break;
      // Prescription list with a loading dialog. The event's movement and course types are copied
      // onto the criteria, and downloadPending keeps the progress dialog up through other messages
      // until a clearing code arrives.
      case 130001001:
         if(event.getObj() != null) {
            if(event.getFrom() == 130001018) {
               return;
            }

            this.showLoadingDialog();
            ScrollPageableCriteria feedCriteria = (ScrollPageableCriteria)event.getObj();
            feedCriteria.setMovementType(event.getMovementType());
            feedCriteria.setCourseType(event.getCourseType());
            this.courseService.loadPrescriptionList(event.getActionId(), feedCriteria);
            this.downloadPending = true;
         }
         break;
      // The same list request without the dialog or the pending flag.
      case 130001002:
         if(event.getObj() != null) {
            if(event.getFrom() == 130001018) {
               return;
            }

            ScrollPageableCriteria feedCriteria = (ScrollPageableCriteria)event.getObj();
            feedCriteria.setMovementType(event.getMovementType());
            feedCriteria.setCourseType(event.getCourseType());
            this.courseService.loadPrescriptionList(event.getActionId(), feedCriteria);
         }
         break;
      // Opens a prescription unless busy; exerciseRequesting stays set until 130001003, 130001008
      // or a failure result clears it.
      case 130001011:
         if(event.getObj() != null) {
            if(event.getFrom() == 130001018) {
               return;
            }

            if(this.checkBusy()) {
               return;
            }

            this.showLoadingDialog();
            this.exerciseRequesting = true;
            this.courseService.openPrescription((PrescriptionInfo)event.getObj());
         }
         break;
      // Start of the open-prescription chain: the selection, its plan detail and its progress row
      // are stored, and the results of any earlier selection are cleared so loadPracticeDetail
      // does not reuse them.
      case 130001012:
         if(event.getFrom() == 130001018) {
            return;
         }

         PrescriptionInfo selectedInfo = (PrescriptionInfo)event.getObj();
         if(selectedInfo != null) {
            if(this.checkBusy()) {
               return;
            }

            this.prescriptionInfo = selectedInfo;
            this.exerciseLoading = true;
            // startDownload and requestPractice later change this dialog's text through
            // updateProgressMessage.
            this.showProgressDialog(50001075);
            this.practicePlanDetail = new NewPracticePlanDetail();
            this.practicePlanDetail.setActions(this.prescriptionInfo.convertActionInfos());
            this.progressLayout = (LinearLayout)event.getObj_view();
            this.exercisePracticeResult = null;
            this.prescriptionCoursesResult = null;
            this.downloadInfo = null;
            this.loadPracticeDetail();
         }
         break;
      case 130001013:
         break;
      // Schedule screen: the busy check comes before the null check here, so a busy toast can
      // appear even for an event without a payload.
      case 130001014:
         if(this.checkBusy()) {
            return;
         }

         PrescriptionInfo scheduleInfo = (PrescriptionInfo)event.getObj();
         if(scheduleInfo != null) {
            if(event.getFrom() == 130001018) {
               return;
            }

            Intent scheduleIntent = new Intent(this, TvPrescriptionScheduleActivity.class);
            scheduleIntent.putExtra("intent_intro", scheduleInfo.getIntro());
            scheduleIntent.putExtra("intent_uprescriptionid", scheduleInfo.getUprescriptionid());
            scheduleIntent.putExtra("intent_uprescriptionschedule_title", scheduleInfo.getTitle());
            Bundle scheduleBundle = new Bundle();
            scheduleBundle.putParcelable("intent_prescriptioninfo", scheduleInfo);
            scheduleIntent.putExtras(scheduleBundle);
            this.startActivity(scheduleIntent);
         }
         break;
      // Scheme screen, opened with the intro, the id and the whole PrescriptionInfo as a
      // parcelable.
      case 130001015:
         PrescriptionInfo schemeInfo = (PrescriptionInfo)event.getObj();
         if(schemeInfo != null) {
            if(event.getFrom() == 130001018) {
               return;
            }

            if(this.checkBusy()) {
               return;
            }

            Intent schemeIntent = new Intent(this, PrescriptionSchemeActivity.class);
            schemeIntent.putExtra("intent_intro", schemeInfo.getIntro());
            schemeIntent.putExtra("intent_uprescriptionid", schemeInfo.getUprescriptionid());
            Bundle schemeBundle = new Bundle();
            schemeBundle.putParcelable("intent_prescriptioninfo", schemeInfo);
            schemeIntent.putExtras(schemeBundle);
            this.startActivity(schemeIntent);
         }
         break;
      // General prescriptions with a loading dialog and the pending flag; 130001021 sends the same
      // request without them.
      case 130001020:
         if(event.getObj() != null) {
            if(event.getFrom() == 130001018) {
               return;
            }

            this.showLoadingDialog();
            CourseCriteria optionCriteria = (CourseCriteria)event.getObj();
            this.courseService.loadGeneralPrescriptions(event.getActionId(), optionCriteria);
            this.downloadPending = true;
         }
         break;
      case 130001021:
         if(event.getObj() != null) {
            if(event.getFrom() == 130001018) {
               return;
            }

            CourseCriteria optionCriteria = (CourseCriteria)event.getObj();
            this.courseService.loadGeneralPrescriptions(event.getActionId(), optionCriteria);
         }
         break;
      // Prescription plans with a dialog and the pending flag; 130001045 goes without them. Both
      // copy the movement and course types onto the criteria.
      case 130001044:
         if(event.getObj() != null) {
            if(event.getFrom() == 130001018) {
               return;
            }

            this.showLoadingDialog();
            ScrollPageableCriteria historyCriteria = (ScrollPageableCriteria)event.getObj();
            historyCriteria.setMovementType(event.getMovementType());
            historyCriteria.setCourseType(event.getCourseType());
            this.courseService.loadPrescriptionPlans(event.getActionId(), historyCriteria);
            this.downloadPending = true;
         }
         break;
      case 130001045:
         if(event.getObj() != null) {
            if(event.getFrom() == 130001018) {
               return;
            }

            ScrollPageableCriteria historyCriteria = (ScrollPageableCriteria)event.getObj();
            historyCriteria.setMovementType(event.getMovementType());
            historyCriteria.setCourseType(event.getCourseType());
            this.courseService.loadPrescriptionPlans(event.getActionId(), historyCriteria);
         }
         break;
      default:
         break;
      }
   }

   /**
    * Two back presses quit: a press more than 2,000 ms after the last toast shows the toast again.
    * Example: toast at 0 ms, a press at 1,500 ms quits, a press at 2,500 ms shows the toast.
    * Quitting finishes the activity and then ends the process with System.exit.
    */
   @Override
   public void onBackPressed() {
      if(System.currentTimeMillis() - this.lastBackPressTime > 2000L) {
         this.showToast(R.string.quit_app_toast_msg, 0, null);
         this.lastBackPressTime = System.currentTimeMillis();
      } else {
         AppLog.info(this.logTag, "quit app");
         super.finish();
         System.exit(0);
      }

   }

   /**
    * Registers on the bus after the base setup, so loadCoursesData receives events from then on.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      BusHolder.getBus().register(this);
   }

   /**
    * Unregisters so the bus no longer delivers events to a destroyed activity.
    */
   @Override
   protected void onDestroy() {
      super.onDestroy();
      BusHolder.getBus().unregister(this);
   }

   /**
    * On each resume the system bars are hidden, the handling flag that handleMessage checks is set
    * to 1, the version is checked until one check succeeds, and the disclaimer rule is checked
    * again.
    */
   @Override
   protected void onResume() {
      super.onResume();
      this.hideSystemUi();
      StorageManager.getInstance().getStorage().put("prescription_current_handle", 1);
      if(!this.versionChecked) {
         this.versionService.checkVersion((Object)"getVersionAfterLogin");
      }

      this.showJingJiDialog();
   }
}
