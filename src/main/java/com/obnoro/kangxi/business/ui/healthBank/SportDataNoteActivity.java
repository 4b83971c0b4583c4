/*
 * Shows an exercise log one day at a time, reading day groups for the month that logPager points
 * to and moving between days and months with two arrows. dayLogService.loadDayLogs supplies local
 * day groups. When a month has none, logPager sends a network request, and handleCommonMessage
 * takes the response, stores it through logPager and reloads the day groups. Three flags
 * (loadingInProgress, dayLogsPending, monthLoadPending) pass state between the arrow handlers and
 * the responses: they decide whether a click may load data and whether an arriving month should be
 * drawn from its first day. renderCurrentDay builds one card per DayLogData, and the bind helpers
 * fill each card section, hiding a section when its values are empty or zero.
 */
package com.obnoro.kangxi.business.ui.healthBank;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.component.h5.MyWebViewNoWait;
import com.obnoro.kangxi.business.model.courses.practice.DayLogData;
import com.obnoro.kangxi.business.model.courses.practice.sportnote.SearchMovementLogOfMonth;
import com.obnoro.kangxi.business.model.courses.practice.sportnote.StatisticsMovementLogOfMonth;
import com.obnoro.kangxi.business.model.healthBank.sportnote.CoursesDetailsBody;
import com.obnoro.kangxi.business.model.healthBank.sportnote.PrescriptionScheduleInfos;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/**
 * 运动日志详情
 */
public class SportDataNoteActivity extends BasicActivity implements View.OnClickListener {
    private HeaderView headerView;
    /**
     * Emptied and refilled by renderCurrentDay, with one inflated card per DayLogData of the shown
     * day.
     */
    private LinearLayout scrollRoot;
    private ImageButton leftArrowButton, rightArrowButton;
    private TextView dateText;

    /**
     * onClick ignores a tap while the layout is INVISIBLE, so setting these layouts INVISIBLE both
     * hides an arrow and turns off that direction of navigation.
     */
    private RelativeLayout rightArrowLayout,leftArrowLayout;

    //运动业务分发服务
    private PracticeLogContract dayLogService;

    /**
     * Holds the current month position and issues month requests. It is built in initData from
     * dayLogService, so initPresenter must have set that service before initData runs.
     */
    private MonthLogPresenter logPager;
    /**
     * Day groups of the current month: each inner list holds the DayLogData entries drawn together
     * for one day. The whole list is cleared and replaced whenever a month is reloaded.
     */
    private List<List<DayLogData>> dayLogGroups;
    /**
     * Uses the pattern "0.0#", set in initData, for hours and minutes. For example, 1.5 prints as
     * "1.5", 2 prints as "2.0" and 1.256 prints as "1.26".
     */
    private DecimalFormat decimalFormat;

    //当前索引
    private int dayIndex = 0;

    //标记，正在执行请求
    private boolean loadingInProgress = false;

    //标记，等待显示日日志数据
    private boolean dayLogsPending = false;
    /**
     * Set when a month load or request starts. When a later response finds day logs, this flag is
     * cleared and dayIndex is reset to 0, so the new month starts at its first day. An empty
     * response also clears it.
     */
    private boolean monthLoadPending = false;

    //月份日志
    private List<StatisticsMovementLogOfMonth> monthLogs;
    /**
     * Pager position of the last month that produced day logs. It is written back with setPosition
     * when navigation runs out of months while dayIndex is 0.
     */
    private int pageNumber = 0;
    private HashMap<String, Boolean> flagCache = new HashMap<>();

    /**
     * 构造课程列表项
     */
    private View buildCourseView(CoursesDetailsBody details) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The row is inflated with a null parent, so its XML layout params are not applied. That
        // is why the params from the line above are set by hand on the next line.
        View view = LayoutInflater.from(this).inflate(R.layout.item_sport_note_log, null);
        view.setLayoutParams(params);
        TextView courseName = (TextView) view.findViewById(R.id.tv_name);
        TextView power = (TextView) view.findViewById(R.id.tv_times);
        TextView group = (TextView) view.findViewById(R.id.tv_groups);
        TextView initBloodPress = (TextView) view.findViewById(R.id.tv_heart_rate);

        courseName.setText(details.getActionstr());
        power.setText(details.getPracticeLevelstr());
        // Appending "" turns the value into a String, so setText never reads it as a resource id.
        group.setText(details.getGroups() + "");

        // A heart rate of 0 means none was recorded and shows "-". For example, 0 gives "-" and 72
        // gives "72".
        initBloodPress.setText(details.getHeartRate() == 0 ? "-" : details.getHeartRate() + "");
        return view;
    }

    /**
     * 绑定运动处方头部数据
     */
    private void bindPrescription(PrescriptionScheduleInfos pScheduleInfos, View view) {
        //无数据不显示
        if (pScheduleInfos == null) return;

        TextView logtitle = (TextView) view.findViewById(R.id.tv_log_title);
        // A null title shows "-". Otherwise every literal "null" in the text is removed, so
        // "处方null" becomes "处方".
        logtitle.setText(pScheduleInfos.getTitle() == null ? "-" : pScheduleInfos.getTitle().replaceAll("null", ""));

        //1. 运动前问卷调查
        bindPreSportSurvey(pScheduleInfos, view);

        //2.运动前检测
        bindBeforeDetection(pScheduleInfos, view);

        //3.准备活动
        bindWarmup(pScheduleInfos, view);

        //4.放松
        bindRelax(pScheduleInfos, view);

        //5.运动后检测
        bindAfterDetection(pScheduleInfos, view);
    }

    /**
     * 绑定准备活动检测数据
     */
    private void bindWarmupDetection(String warmupHeartRate, View view) {
        LinearLayout warmupLinearLayout = (LinearLayout) view.findViewById(R.id.ll_warmup_detection);
        // With no warm-up JSON the whole section is hidden, and no web view is set up or loaded.
        if(StringUtils.isEmpty(warmupHeartRate)){
            warmupLinearLayout.setVisibility(View.GONE);
            return;
        }
        // Visibility is set in both branches, so the result never depends on the layout's default.
        warmupLinearLayout.setVisibility(View.VISIBLE);

        // The spinner stays visible until the web view reports that the page has finished loading.
        // onPageStarted only calls super.
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.warmup_loading);
        final MyWebViewNoWait webView = (MyWebViewNoWait) view.findViewById(R.id.wv_warmup_heart_rate);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        // The heart-rate JSON is handed to the web view before loadUrl starts the bundled asset
        // page.
        webView.setShareToPageJson(warmupHeartRate);
        webView.loadUrl("file:///android_asset/app-h5/reports/sportNoteRelaxResult.html");

    }

    /**
     * Fills the in-exercise heart-rate section. It is shown only when the exercise JSON is
     * non-empty. The rest heart-rate JSON is passed on as well, with no emptiness check of its
     * own.
     */
    private void bindSportingDetection(String exerciseHeartRate, String restHeartRate, View view) {
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_sporting_detection);
        if(StringUtils.isEmpty(exerciseHeartRate)){
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.practice_loading);
        final MyWebViewNoWait webView = (MyWebViewNoWait) view.findViewById(R.id.wv_sporting_heart_rate);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.setShareToPageJson(exerciseHeartRate);
        webView.setShareToPageRestHeartrateJson(restHeartRate);
        webView.loadUrl("file:///android_asset/app-h5/reports/sportNoteSportingResult.html");

    }

    /**
     * 绑定课程列表
     */
    private void bindCourseList(List<CoursesDetailsBody> coursesDetails, View view) {
        LinearLayout courseLinearLayout = (LinearLayout) view.findViewById(R.id.ll_courses_list);
        // A null or empty course list hides the whole course block.
        if (coursesDetails == null || coursesDetails.size() == 0) {
            courseLinearLayout.setVisibility(View.GONE);
            return;
        }
        courseLinearLayout.setVisibility(View.VISIBLE);

        LinearLayout ly_sport_log_data = (LinearLayout) view.findViewById(R.id.ll_sport_log_data);
        // Clears the rows left from a previous bind before new ones are added.
        ly_sport_log_data.removeAllViews();

        // A divider goes only between rows, and only before an item whose drawDivide is true. For
        // items A, B (drawDivide true) and C (false), the output is A, divider, B, C. Skipped
        // items (null or empty action) add nothing and leave firstView unchanged.
        boolean firstView = true;
        for (CoursesDetailsBody details : coursesDetails) {
            if (details == null) continue;
            if (StringUtils.isEmpty(details.getActionstr())) continue;
            if ((!firstView) && details.drawDivide) {
                View divideView = new View(this);
                divideView.setBackgroundColor(0xffdddddd);
                // The divider is 6 pixels high, full width, and drawn in the opaque color
                // 0xffdddddd.
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 6);
                divideView.setLayoutParams(lparams);
                ly_sport_log_data.addView(divideView);
            }
            ly_sport_log_data.addView(buildCourseView(details));
            if (firstView) {
                firstView = false;
            }
        }
    }

    /**
     * 绑定运动前问卷调查的数据
     */
    private void bindPreSportSurvey(PrescriptionScheduleInfos pScheduleInfos, View view) {
        // Both look-ups return the same view; linearLayout is the one whose visibility is changed.
        LinearLayout ll_research_before_sport = (LinearLayout) view.findViewById(R.id.ll_research_before_sport);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_research_before_sport);

        // The survey block is hidden only when all four text answers are empty and the after-meal
        // time is 0. Any single value shows the block, and the empty answers then print as "--".
        if (StringUtils.isEmpty(pScheduleInfos.getSleepSituation())
                && StringUtils.isEmpty(pScheduleInfos.getDrinkWineSituation())
                && StringUtils.isEmpty(pScheduleInfos.getDrugSituation())
                && StringUtils.isEmpty(pScheduleInfos.getMealQuantity())
                && pScheduleInfos.getAfterMealTime() == 0) {
            linearLayout.setVisibility(View.GONE);
            return;
        }
        linearLayout.setVisibility(View.VISIBLE);
        TextView tv_research_sleep = (TextView) view.findViewById(R.id.tv_research_sleep);
        TextView tv_research_drink = (TextView) view.findViewById(R.id.tv_research_drink);
        TextView tv_research_medicine = (TextView) view.findViewById(R.id.tv_research_medicine);
        TextView tv_research_meal = (TextView) view.findViewById(R.id.tv_research_meal);
        TextView tv_research_near_meal = (TextView) view.findViewById(R.id.tv_research_near_meal);

        // Each answer code goes through formatLevel, formatYesNo or formatMealQuantity, which turn
        // it into the text shown.
        tv_research_sleep.setText(formatLevel(pScheduleInfos.getSleepSituation()));
        tv_research_drink.setText(formatYesNo(pScheduleInfos.getDrinkWineSituation()));
        tv_research_medicine.setText(formatYesNo(pScheduleInfos.getDrugSituation()));
        tv_research_meal.setText(formatMealQuantity(pScheduleInfos.getMealQuantity()));
        // The after-meal time prints in hours, so 1.5 gives "1.5小时" and 2 gives "2.0小时".
        tv_research_near_meal.setText(decimalFormat.format(pScheduleInfos.getAfterMealTime()) + "小时");
    }

    /**
     * 绑定放松检测数据
     */
    private void bindRelaxDetection(String jsonString, View view) {
        LinearLayout relaxLinearLayout = (LinearLayout) view.findViewById(R.id.ll_relax_detection);
        // Same pattern as the warm-up section: empty JSON hides the block, otherwise the JSON is
        // set and the asset page is loaded.
        if(StringUtils.isEmpty(jsonString)){
            relaxLinearLayout.setVisibility(View.GONE);
            return;
        }
        relaxLinearLayout.setVisibility(View.VISIBLE);

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.relax_loading);
        final MyWebViewNoWait webView = (MyWebViewNoWait) view.findViewById(R.id.wv_relax_heart_rate);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.setShareToPageJson(jsonString);
        webView.loadUrl("file:///android_asset/app-h5/reports/sportNoteRelaxResult.html");

    }

    /**
     * 绑定运动前检测数据
     */
    private void bindBeforeDetection(PrescriptionScheduleInfos pScheduleInfos, View view) {
        LinearLayout ll_research_before_detection = (LinearLayout) view.findViewById(R.id.ll_research_before_detection);
        // The section is hidden only when heart rate, both blood pressures and GI are all 0.
        if (pScheduleInfos.getBeforeExerciseHeartRate() == 0
                && pScheduleInfos.getBeforeExerciseHighBloodPressure() == 0
                && pScheduleInfos.getBeforeExerciseLowBloodPressure() == 0
                && pScheduleInfos.getBeforeExerciseGi() == 0) {
            ll_research_before_detection.setVisibility(View.GONE);
            return;
        }

        ll_research_before_detection.setVisibility(View.VISIBLE);
        TextView tv_detection_before_sport_heart_rate = (TextView) view.findViewById(R.id.tv_detection_before_sport_heart_rate);
        TextView tv_detection_before_sport_bloodpressure = (TextView) view.findViewById(R.id.tv_detection_before_sport_bloodpressure);
        TextView tv_detection_before_sport_gi = (TextView) view.findViewById(R.id.tv_detection_before_sport_gi);
        // Only the heart rate has a "-" placeholder; 0 prints as "-次/分钟".
        tv_detection_before_sport_heart_rate.setText((pScheduleInfos.getBeforeExerciseHeartRate() == 0 ? "-" : pScheduleInfos.getBeforeExerciseHeartRate()) + "次/分钟");
        // Blood pressure and GI print their raw values even when zero. For example, high 120 and
        // low 0 give "120mmHg/0mmHg".
        tv_detection_before_sport_bloodpressure.setText(pScheduleInfos.getBeforeExerciseHighBloodPressure() + "mmHg/" + pScheduleInfos.getBeforeExerciseLowBloodPressure() + "mmHg");
        tv_detection_before_sport_gi.setText(pScheduleInfos.getBeforeExerciseGi() + "mmol/L");
    }

    /**
     * 绑定准备活动数据
     */
    private void bindWarmup(PrescriptionScheduleInfos pScheduleInfos, View view) {
        LinearLayout ll_warmup = (LinearLayout) view.findViewById(R.id.ll_warmup);
        // Shown when either the warm-up time or the warm-up heart rate is non-zero.
        if (pScheduleInfos.getPreparationActivitiesTime() == 0
                && pScheduleInfos.getPreparationActivitiesHeartRate() == 0) {
            ll_warmup.setVisibility(View.GONE);
            return;
        }
        ll_warmup.setVisibility(View.VISIBLE);
        TextView tv_warmup_length = (TextView) view.findViewById(R.id.tv_warmup_length);
        TextView tv_warmup_heart_rate_after_sport = (TextView) view.findViewById(R.id.tv_warmup_heart_rate_after_sport);
        // The time is divided by 60f before "分钟" is appended, so 90 shows "1.5分钟" and 120 shows
        // "2.0分钟".
        tv_warmup_length.setText(decimalFormat.format(pScheduleInfos.getPreparationActivitiesTime() / 60f) + "分钟");
        tv_warmup_heart_rate_after_sport.setText((pScheduleInfos.getPreparationActivitiesHeartRate() == 0 ? "-" : pScheduleInfos.getPreparationActivitiesHeartRate()) + "(次/分钟)");
    }

    /**
     * 绑定放松活动数据
     */
    private void bindRelax(PrescriptionScheduleInfos pScheduleInfos, View view) {
        LinearLayout ll_relax = (LinearLayout) view.findViewById(R.id.ll_relax);
        // Same rule as the warm-up: hidden only when both the relaxation time and the relaxation
        // heart rate are 0.
        if (pScheduleInfos.getRelaxationActivitiesTime() == 0
                && pScheduleInfos.getRelaxationActivitiesHeartRate() == 0) {
            ll_relax.setVisibility(View.GONE);
            return;
        }
        ll_relax.setVisibility(View.VISIBLE);
        TextView tv_relax_heart_rate_after_sport = (TextView) view.findViewById(R.id.tv_relax_heart_rate_after_sport);
        TextView tv_relax_length = (TextView) view.findViewById(R.id.tv_relax_length);
        tv_relax_heart_rate_after_sport.setText((pScheduleInfos.getRelaxationActivitiesHeartRate() == 0 ? "-" : pScheduleInfos.getRelaxationActivitiesHeartRate()) + "(次/分钟)");
        // The relaxation time goes through the same divide-by-60 conversion, so 150 shows "2.5分钟".
        tv_relax_length.setText(decimalFormat.format(pScheduleInfos.getRelaxationActivitiesTime() / 60f) + "分钟");
    }

    /**
     * 绑定运动后检测数据
     */
    private void bindAfterDetection(PrescriptionScheduleInfos pScheduleInfos, View view) {
        LinearLayout ll_after_detection = (LinearLayout) view.findViewById(R.id.ll_after_detection);
        // Mirrors bindBeforeDetection, using the after-exercise values.
        if (pScheduleInfos.getAfterExerciseHeartRate() == 0
                && pScheduleInfos.getAfterExerciseHighBloodPressure() == 0
                && pScheduleInfos.getAfterExerciseLowBloodPressure() == 0
                && pScheduleInfos.getAfterExerciseGi() == 0) {
            ll_after_detection.setVisibility(View.GONE);
            return;
        }
        ll_after_detection.setVisibility(View.VISIBLE);
        TextView tv_detection_after_sport_gi = (TextView) view.findViewById(R.id.tv_detection_after_sport_gi);
        TextView tv_detection_after_sport_bloodpressure = (TextView) view.findViewById(R.id.tv_detection_after_sport_bloodpressure);
        TextView tv_detection_after_sport_heart_rate = (TextView) view.findViewById(R.id.tv_detection_after_sport_heart_rate);
        tv_detection_after_sport_heart_rate.setText((pScheduleInfos.getAfterExerciseHeartRate() == 0 ? "-" : pScheduleInfos.getAfterExerciseHeartRate()) + "次/分钟");
        tv_detection_after_sport_bloodpressure.setText(pScheduleInfos.getAfterExerciseHighBloodPressure() + "mmHg/" + pScheduleInfos.getAfterExerciseLowBloodPressure() + "mmHg");
        tv_detection_after_sport_gi.setText(pScheduleInfos.getAfterExerciseGi() + "mmol/L");
    }

    @Override
    protected void initData() {
        decimalFormat = new DecimalFormat();
        decimalFormat.applyPattern("0.0#");

        // The value 2000 must match the totalCount check in handleCommonMessage, otherwise every
        // response is dropped.
        logPager = new MonthLogPresenter(dayLogService, 2000);

        if (monthLogs == null) {
            // This storage key is written by handleCommonMessage after a month list arrives, so a
            // reopened screen can start from the cached month list.
            monthLogs = (List<StatisticsMovementLogOfMonth>) StorageManager.getInstance().getStorage().get("log_of_month");
        }

        // With no cached months, a spinner is shown and logPager is asked to load more. Only when
        // it reports that a load started is monthLoadPending set, so that the response will draw
        // the first day.
        if (monthLogs == null || monthLogs.size() == 0) {
            showLoading();
            if (logPager.loadMore()) {
                monthLoadPending = true;
            }
        } else {
            // Cached months are fed to the pager and the current month is drawn at once, with no
            // network wait.
            logPager.loadLogs(monthLogs);

            //从本地获取日志数据显示
            showCurrentMonthLogs();

            pageNumber = logPager.getPosition();
            // At the first day with no next month there is nothing in the right-arrow direction,
            // so that arrow is hidden.
            if(!logPager.hasNext() && dayIndex == 0){
                rightArrowLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        // The spinner is hidden for every message, before the message code is checked.
        hideLoading();
        switch (msg.what) {
            case 50001078 : {
                if(MonthLogPresenter.totalCount != 2000){
                    return;
                }
                logPager.resetLoading();
                // The object of this message is cast to a list of month statistics.
                List<StatisticsMovementLogOfMonth> logs = (List<StatisticsMovementLogOfMonth>) msg.obj;

                // An empty month list shows a toast, clears both flags and closes the screen,
                // because there is nothing to browse.
                if(logs == null || logs.size() == 0){
                    showToast("没有日志数据可供查看", Toast.LENGTH_LONG, null);
                    monthLoadPending = false;
                    loadingInProgress = false;
                    finish();
                    return;
                }

                //缓存月份数据
                StorageManager.getInstance().getStorage().put("log_of_month",logs);

                // The received list is stored both in storage and in the pager. The pager's own
                // follow-up requests then answer as the two cases below.
                logPager.loadLogs(logs);
                break;
            }
            case 50001080: {
                if(MonthLogPresenter.totalCount != 2000){
                    return;
                }
                logPager.resetLoading();
                List<SearchMovementLogOfMonth> logs = (List<SearchMovementLogOfMonth>) msg.obj;
                if(logs == null || logs.size() == 0){
                    monthLoadPending = false;
                    loadingInProgress = false;
                    break;
                }
                // When applySearch returns true, the handler returns at once and leaves every flag
                // as it is.
                if(logPager.applySearch(logs)){
                    return;
                }
                // loadingInProgress must be false before reloadDayLogs, which refuses to run
                // (toast, returns false) while it is true.
                loadingInProgress = false;
                dayLogsPending = true;
                boolean found = reloadDayLogs();
                // Only a load started with monthLoadPending draws here. It resets to the first
                // day, because a newly arrived month starts at index 0.
                if(found && monthLoadPending){
                    monthLoadPending = false;
                    dayIndex = 0;
                    renderCurrentDay();
                }
                break;
            }
            case 50001082: {
                if(MonthLogPresenter.totalCount != 2000){
                    return;
                }
                logPager.resetLoading();
                List<DayLogData> logs = (List<DayLogData>) msg.obj;
                if(logs == null || logs.size() == 0){
                    monthLoadPending = false;
                    loadingInProgress = false;
                    break;
                }
                // The day logs are saved before reloadDayLogs, so that its local read finds them.
                logPager.saveDayLogs(logs);
                // loadingInProgress is true only after prefetchNextBatch sent a request. Only then
                // is the response marked as a pending month before the reload.
                if(loadingInProgress){
                    loadingInProgress = false;
                    dayLogsPending = true;
                }
                boolean found = reloadDayLogs();
                if(found && monthLoadPending){
                    monthLoadPending = false;
                    dayIndex = 0;
                    renderCurrentDay();
                }
                break;
            }
            // These codes only reset the pager's loading state and leave every flag unchanged.
            case 50001079 :
            case 50001081 :
            case 50001083 : {
                logPager.resetLoading();
                break;
            }

        }
    }

    @Override
    protected void bindListeners() {
        // Clicks on views whose id matches no case in onClick do nothing.
        headerView.setOnClickListener(this);
        headerView.backLayout.setOnClickListener(this);
        rightArrowLayout.setOnClickListener(this);
        leftArrowLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sport_date_note;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.titleView.setText(R.string.athletic_log);
        headerView.backImage.setImageResource(R.mipmap.back);

        scrollRoot = (LinearLayout) findViewById(R.id.ly_scroll_root);
        leftArrowButton = (ImageButton) findViewById(R.id.iv_left_arrow);
        rightArrowButton  = (ImageButton) findViewById(R.id.iv_right_arrow);
        rightArrowLayout = (RelativeLayout) findViewById(R.id.rl_right_arrow);
        leftArrowLayout = (RelativeLayout) findViewById(R.id.rl_left_arrow);
        dateText = (TextView) findViewById(R.id.tv_date);
    }

    @Override
    protected void initPresenter() {
        // Must run before initData, which passes this service to MonthLogPresenter.
        dayLogService = getService(PracticeLogContract.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLayout:
                finish();
                break;
            // The left arrow calls showNextDay, which moves dayIndex up and the pager toward
            // previous months. The right arrow calls showPreviousDay, which moves the other way.
            // With three days at index 0, left gives index 1 and right then returns to 0.
            case R.id.rl_left_arrow:
                //左箭头不可见时不响应
                if(leftArrowLayout.getVisibility() == View.INVISIBLE){
                    return;
                }
                showNextDay();
                break;
            case R.id.rl_right_arrow:
                //右箭头不可见时不响应
                if(rightArrowLayout.getVisibility() == View.INVISIBLE){
                    return;
                }
                showPreviousDay();
                break;

        }
    }

    /**
     * 读取当前月份的本地日志并显示
     */
    private void showCurrentMonthLogs() {

        // The old list is cleared and dropped before the new month's groups replace it.
        if (dayLogGroups != null) {
            dayLogGroups.clear();
            dayLogGroups = null;
        }

        //读取本地日志
        dayLogGroups = dayLogService.loadDayLogs(logPager.getCurrentDate());

        //还有其它日志,显示
        if (dayLogGroups != null && dayLogGroups.size() != 0) {
            //是否有下一页
            if (dayLogGroups.size() == 1 && !logPager.hasPrevious()) {
                // A month with a single day and no previous month leaves nothing for the right
                // arrow, so it is hidden.
                rightArrowLayout.setVisibility(View.INVISIBLE);
            }
            // A freshly loaded month always starts at its first day group.
            dayIndex = 0;
            renderCurrentDay();
            return;
        }

        // No local days for this month, so the pager loads more. A started load sets
        // monthLoadPending, so the response draws day 0.
        boolean hasMore = logPager.loadMore();
        if (hasMore) {
            monthLoadPending = true;
        }
    }

    /**
     * 显示下一天的日志
     */
    private void showNextDay() {
        //正在请求网络，点击无效
        if (MonthLogPresenter.loading) {
            // Clicks are ignored while the pager's shared loading flag is set.
            showToast("正在获取日志数据，请稍候...", Toast.LENGTH_LONG, null);
            return;
        }

        // Moving forward always leaves a day on the right-arrow side, so that arrow is shown
        // again.
        rightArrowLayout.setVisibility(View.VISIBLE);
        if (dayLogGroups == null || dayLogGroups.size() == 0) {
            //当前没有日志，重新获取
            boolean found = reloadDayLogs();
            if (found) {
                dayIndex = 0;
                renderCurrentDay();
            }
            return;
        }

        if (++dayIndex >= dayLogGroups.size()) {
            // Past the last day, the index is clamped to the last day. The previous month is then
            // prefetched and reloaded. For example, with size 3 and index 2, the next click makes
            // 3, which clamps back to 2 before the month change.
            dayIndex = dayLogGroups.size() - 1;
            prefetchNextBatch();
            // prefetchNextBatch may have moved the pager, so this reads the month the pager now
            // points to. Found data restarts at index 0.
            boolean found = reloadDayLogs();
            if (found) {
                dayIndex = 0;
                renderCurrentDay();
            }
            return;
        }

        // A prefetch starts when fewer than 3 days remain from the index. For example, with size 5
        // and index 3, 5 − 3 = 2, which is below 3, so the previous month starts loading early.
        if (dayLogGroups.size() - dayIndex < 3) {
            prefetchNextBatch();
        }

        renderCurrentDay();
    }

    /**
     * 预先加载前一个月份的日志
     */
    private void prefetchNextBatch() {
        //正在请求网络，点击无效
        if (MonthLogPresenter.loading) {
            // While the pager's loading flag is set, no prefetch starts; only a toast is shown.
            showToast("正在获取日志数据，请稍候...", Toast.LENGTH_LONG, null);
            return;
        }
        //防止多次请求
        if (dayLogsPending || loadingInProgress) {
            // A month is already pending or being fetched, so no second request is sent. A pending
            // month only refreshes the left arrow, hiding it when no earlier month exists.
            if(dayLogsPending){
                if(!logPager.hasPrevious()){
                    leftArrowLayout.setVisibility(View.INVISIBLE);
                }
            }
            return;
        }

        //没有更多的日志
        if(!logPager.hasPrevious()){
            //如果没有前一页了，关闭左箭头
            leftArrowLayout.setVisibility(View.INVISIBLE);
            // With no earlier month the left arrow is hidden, which ends navigation in that
            // direction.
            return;
        }

        //获取前一页月份数据
        if (logPager.movePrevious()) {
            //获取该月的运动数据
            List<List<DayLogData>> groups = dayLogService.loadDayLogs(logPager.getCurrentDate());
            // Local data exists for the earlier month, so it is only marked pending. The next
            // reloadDayLogs reads it without a request.
            if (groups != null && groups.size() != 0) {
                dayLogsPending = true;
                return;
            }
            // This skips over a month already marked as repeated, in the same way
            // reloadDayLogs does.
            if(logPager.isRepeated() && logPager.hasPrevious()){
                if (logPager.movePrevious()) {
                    monthLoadPending = true;
                } else {
                    // The second move failed, so the left arrow is hidden. At the first day the
                    // pager position is restored to the last month that had data.
                    leftArrowLayout.setVisibility(View.INVISIBLE);
                    if (dayIndex == 0) {
                        logPager.setPosition(pageNumber);
                    }
                    return;
                }
            }
            //从网络获取日志数据
            requestMonthLogs(logPager.getCurrentDate());
            // loadingInProgress lets handleCommonMessage (case 50001082) tell a prefetch response
            // apart from the other responses.
            monthLoadPending = true;
            // Stays true until a 50001080 or 50001082 response clears it. While it is true,
            // reloadDayLogs and fetchDayLogs refuse to run.
            loadingInProgress = true;
        } else {
            //没有更多日志
            leftArrowLayout.setVisibility(View.INVISIBLE);
            // movePrevious failed: no more months. At the first day the pager goes back to
            // pageNumber, so it matches the month on screen.
            if (dayIndex == 0) {
                logPager.setPosition(pageNumber);
            }
        }

    }

    /**
     * 显示前一天的日志
     */
    private void showPreviousDay() {
        // Moving back always leaves a day on the left-arrow side, so that arrow is shown.
        leftArrowLayout.setVisibility(View.VISIBLE);

        //如果当前日志组为空
        if (dayLogGroups == null || dayLogGroups.size() == 0) {
            // An empty month at the last pager position leaves nowhere to go, so the click does
            // nothing.
            if (logPager.isLast()) {
                return;
            }
            //获取后一页的日志组
            if (logPager.hasNext()) {
                // The pager moves to the next month. fetchDayLogs keeps moving forward until some
                // month has local days.
                logPager.moveNext();

                boolean loaded = fetchDayLogs();
                if (loaded) {
                    // The new month is entered from its far end, its last day group, so the
                    // direction of travel is kept.
                    dayIndex = dayLogGroups.size() - 1;
                    renderCurrentDay();
                }
                return;
            }
        }

        // 如果正在显示的日志不是第一天的
        if (--dayIndex < 0) {
            // Below the first day, the index is clamped to 0 and the pager moves on to the next
            // month. When there is no next month the click ends without redrawing.
            dayIndex = 0;
            // 判断是否有更多的日志 ：有
            if (logPager.hasNext()) {
                logPager.moveNext();
            } else {
                // 判断是否有更多的日志 ：没有了
                return;
            }
            // 获取相应的日志
            boolean loaded = fetchDayLogs();
            if (loaded) {
                // The new month again opens at its last day group, for example index 3 for a group
                // list of size 4.
                dayIndex = dayLogGroups.size() - 1;
                renderCurrentDay();
                // 设置右箭头不可见
                if (dayLogGroups.size() == 1 && !logPager.hasNext()) {
                    // A single-day month with no next month leaves nothing further in this
                    // direction, so the right arrow is hidden.
                    rightArrowLayout.setVisibility(View.INVISIBLE);
                }
            }
            return;

        } else if (dayIndex == 0) {
            // Reaching the first day restores the pager to pageNumber, the month whose days are on
            // screen.
            logPager.setPosition(pageNumber);
        }

        renderCurrentDay();
        // At the first day with no next month the right arrow is hidden.
        if (!logPager.hasNext() && dayIndex == 0) {
            rightArrowLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 索引为dayIndex的天运动记录
     */
    private void renderCurrentDay() {
        // An index outside 0 to size−1, or a missing or empty day group, leaves the current cards
        // on screen unchanged.
        if (dayLogGroups == null || dayLogGroups.size() == 0 || dayIndex < 0) {
            return;
        }
        if (dayIndex >= dayLogGroups.size()) {
            return;
        }
        //获取日志数据
        List<DayLogData> dayLogDatas = dayLogGroups.get(dayIndex);
        if(dayLogDatas == null){
            return;
        }
        if(dayLogDatas.size() == 0){
            return;
        }

        // Old cards are removed only after every check has passed, so a failed check never leaves
        // the screen blank.
        scrollRoot.removeAllViews();
        for (DayLogData dayLogData : dayLogDatas) {
            // An entry with an empty practice date ends rendering. Cards already added stay on
            // screen.
            if(StringUtils.isEmpty(dayLogData.getPracticeDate())) return;
            // Inflating with the parent and false applies the XML layout params without attaching
            // the view. addView then attaches it.
            View view = LayoutInflater.from(this).inflate(R.layout.item_activity_sport_date_note, scrollRoot, false);

            scrollRoot.addView(view);
            // Copies the day entry into a fresh PrescriptionScheduleInfos, which is the type
            // bindPrescription reads.
            PrescriptionScheduleInfos schedules = new PrescriptionScheduleInfos();

            // Set on every pass, so the header shows the date of the last entry in the day group.
            dateText.setText(DateUtils.formatDateByType(DateUtils.parseDate(dayLogData.getPracticeDate(), "yyyy-MM-dd HH:mm:ss"), 11));

            //处方标题和时间
            schedules.setPracticeDate(dayLogData.getPracticeDate());
            schedules.setTitle(dayLogData.getUprescriptionSchedulestr());

            schedules.setSleepSituation(dayLogData.getSleepSituation());

            schedules.setDrinkWineSituation(dayLogData.getDrinkWineSituation());

            schedules.setDrugIntro(dayLogData.getDrugIntro());

            schedules.setDrugSituation(dayLogData.getDrugSituation());

            schedules.setMealQuantity(dayLogData.getMealQuantity());

            schedules.setAfterMealTime(dayLogData.getAfterMealTime());

            schedules.setBeforeExerciseGi(dayLogData.getBeforeExerciseGi());
            
            schedules.setBeforeExerciseHeartRate(dayLogData.getBeforeExerciseHeartRate());
            
            schedules.setBeforeExerciseHighBloodPressure(dayLogData.getBeforeExerciseHighBloodPressure());
            
            schedules.setBeforeExerciseLowBloodPressure(dayLogData.getBeforeExerciseLowBloodPressure());

            schedules.setAfterExerciseGi(dayLogData.getAfterExerciseGi());
            
            schedules.setAfterExerciseHeartRate(dayLogData.getAfterExerciseHeartRate());
            
            schedules.setAfterExerciseHighBloodPressure(dayLogData.getAfterExerciseHighBloodPressure());

            schedules.setAfterExerciseLowBloodPressure(dayLogData.getAfterExerciseLowBloodPressure());

            // 热身
            schedules.setPreparationActivitiesTime(dayLogData.getPreparationActivitiesTime() == null ? 0 : dayLogData.getPreparationActivitiesTime());
            // Null boxed values become 0, so the zero checks in bindWarmup and bindRelax treat
            // missing data as absent instead of failing to unbox.
            schedules.setPreparationActivitiesHeartRate(dayLogData.getPreparationActivitiesHeartRate() == null ? 0 : dayLogData.getPreparationActivitiesHeartRate());

            // 整理
            schedules.setRelaxationActivitiesHeartRate(dayLogData.getRelaxationActivitiesHeartRate() == null ? 0 : dayLogData.getRelaxationActivitiesHeartRate());
            // Same null-to-0 mapping for the relaxation time, which bindRelax divides by 60f.
            schedules.setRelaxationActivitiesTime(dayLogData.getRelaxationActivitiesTime() == null ? 0 : dayLogData.getRelaxationActivitiesTime());

            // The summary sections are bound first, then the courses, then the three web-view
            // charts, each into this card's own views.
            bindPrescription(schedules, view);
            //绑定课程
            bindCourseList(dayLogData.getCoursesDetails(), view);

            //准备活动检测数据
            bindWarmupDetection(dayLogData.warmupHeartRate, view);

            //运动检测数据
            bindSportingDetection(dayLogData.exerciseHeartRate, dayLogData.restHeartRate, view);

            //放松活动检测数据
            bindRelaxDetection(dayLogData.relaxHeartRate, view);
        }

    }


    /**
     * 加载当前月份的日志，没有则继续向后一页查找
     */
    private boolean fetchDayLogs() {
        // Refuses while a prefetch request is outstanding, so local data is not read before it has
        // been saved.
        if (loadingInProgress) {
            showToast("正在获取日志数据，请稍候...", Toast.LENGTH_LONG, null);
            return false;
        }
        // Drops the previous month's groups before replacing them.
        if (dayLogGroups != null) {
            dayLogGroups.clear();
            dayLogGroups = null;
        }

        //获取当前月份的日志
        dayLogGroups = dayLogService.loadDayLogs(logPager.getCurrentDate());
        // Reading a month consumes any pending prefetch, so the marker is cleared.
        dayLogsPending = false;

        // An empty month makes the pager step forward and recurse, once for each empty month. It
        // returns false only when the pager has no next month left.
        if (dayLogGroups == null || dayLogGroups.size() == 0) {
            //循环获取后一页数据
            if (logPager.hasNext()) {
                logPager.moveNext();
                return fetchDayLogs();
            }
            return false;
        }
        // Records the position of the month that actually had days, for later setPosition calls.
        pageNumber = logPager.getPosition();
        return true;
    }

    /**
     * 从网络请求月份日志数据
     * @param dateStr 月份
     */
    private void requestMonthLogs(String dateStr) {
        // An empty date sends no request, so no response will follow.
        if (StringUtils.isEmpty(dateStr)) {
            return;
        }
        logPager.requestByDate(dateStr);
    }

    //1 好  2 中  其它 差
    private String formatLevel(String sleepSituation){
        // Maps "1" to 好 and "2" to 中. Every other non-empty code, such as "3" or "x", becomes 差,
        // and empty becomes "--".
        String[] levels = {"好","中","差"};
        if(StringUtils.isEmpty(sleepSituation)){
            return "--";
        }
        if(sleepSituation.equals("1")){
            return levels[0];
        }else if(sleepSituation.equals("2")){
            return levels[1];
        }else{
            return levels[2];
        }
    }

    //1 有 其它 无
    private String formatYesNo(String yesNo){
        // Maps "1" to 有 and any other non-empty code to 无. Empty becomes "--".
        String[] levels = {"有","无"};
        if(StringUtils.isEmpty(yesNo)){
            return "--";
        }
        if(yesNo.equals("1")){
            return levels[0];
        }else{
            return levels[1];
        }
    }

    //1 多 2 中  3少  其它 无
    private String formatMealQuantity(String meal){
        // Maps "1", "2" and "3" to 多, 中 and 少. Any other non-empty code becomes 无, and empty
        // becomes "--".
        String[] levels = {"多","中","少","无"};
        if(StringUtils.isEmpty(meal)){
            return "--";
        }
        if(meal.equals("1")){
            return levels[0];
        }else if(meal.equals("2")){
            return levels[1];
        }else if(meal.equals("3")){
            return levels[2];
        }else{
            return levels[3];
        }
    }

    /**
     * Returns true only when the month at the pager position already has local day groups.
     * Otherwise it may move to an earlier month, hide the left arrow, or send a network request,
     * and returns false. Callers then wait for handleCommonMessage to draw the data.
     */
    private boolean reloadDayLogs() {
        //正在请求网络，不重复获取
        if (loadingInProgress) {
            showToast("正在获取日志数据，请稍候...", Toast.LENGTH_LONG, null);
            return false;
        }
        if (dayLogGroups != null) {
            dayLogGroups.clear();
            dayLogGroups = null;
        }
        //获取本月数据
        dayLogGroups = dayLogService.loadDayLogs(logPager.getCurrentDate());
        // Reading the month consumes any pending prefetch marker, even when the read finds
        // nothing.
        dayLogsPending = false;

        // Found data updates pageNumber, so later restores return to this month.
        if (dayLogGroups != null && dayLogGroups.size() != 0) {
            pageNumber = logPager.getPosition();

            return true;
        }

        // When the pager marks this month as repeated, it is skipped in favour of the previous
        // month, and no request is made for the repeated one.
        if (logPager.isRepeated()) {
            //有前一页月份数据
            if (logPager.hasPrevious()) {
                //获取前一页月份数据
                if (logPager.movePrevious()) {
                    // The move succeeded, so the response for the earlier month will draw its
                    // first day.
                    monthLoadPending = true;
                } else {
                    // Both the failed move and the no-previous-month branch hide the left arrow.
                    // At the first day they also restore the pager to pageNumber.
                    leftArrowLayout.setVisibility(View.INVISIBLE);
                    if (dayIndex == 0) {
                        logPager.setPosition(pageNumber);
                    }
                    return false;
                }
            } else {
                //没有前一页月份数据
                leftArrowLayout.setVisibility(View.INVISIBLE);
                if (dayIndex == 0) {
                    logPager.setPosition(pageNumber);
                }
                return false;
            }
        }

        //从网络请求月份的数据
        requestMonthLogs(logPager.getCurrentDate());
        return false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
