/*
 * Fragment that shows health-check records for one day picked on a calendar. onCreateView finds
 * the views, sets the date text to today, fills the unit table and asks the presenter for reports.
 * A reply carrying an ExaminationReportInfo reaches updateReport. updateReport caches the
 * structure fields, marks every prescription date on the calendar, builds a per-date map of field
 * to record, and passes the current day's map to TijianAdapter. Picking a date only changes the
 * date text. The OK button then looks that text up in dateRecords and refreshes the adapter. The
 * date text is therefore the shared key, and it must match the practice date strings exactly.
 */
package com.obnoro.kangxi.business.ui.healthBank.celiang;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.api.HealthContract;
import com.obnoro.kangxi.business.model.healthBank.report.ExaminationReportInfo;
import com.obnoro.kangxi.business.model.healthBank.report.PrescriptionInfos;
import com.obnoro.kangxi.business.model.healthBank.report.UserHealthHistoryInfos;
import com.obnoro.kangxi.business.model.healthBank.report.UserHealthHistoryStructureList;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.share.ShareTool;
import com.obnoro.kangxi.business.ui.healthBank.adapter.TijianAdapter;
import com.obnoro.kangxi.business.utils.ShareImageBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 体检底部
 */
public class TiJianFragment extends BasicFragment implements View.OnClickListener,
        CalendarView.OnDateSelectedListener,
        CalendarView.OnYearChangeListener {

    /**
     * Prescriptions from the last report; replaced on each updateReport.
     */
    private List<PrescriptionInfos> prescriptions;

    /**
     * Maps a field name to its structure entry, in report order. The same instance is reused and
     * cleared by cacheStructures.
     */
    private LinkedHashMap<String, UserHealthHistoryStructureList> structureMap;


    private CalendarView calendarView;
    private CalendarLayout calendarLayout;
    private View backLayout;
    private View dateLayout;
    private TextView shareButton;
    private Button okButton;
    private TextView dateButton;
    private TextView prevDateText;
    private TextView midDateText;
    private TextView nextDateText;
    private View rootView;

    private HealthContract presenter;


    private RecyclerView recyclerView;
    private TijianAdapter adapter;

    private List<HashMap<String, String>> pendingItems = new ArrayList<>();

    /**
     * Maps a practice date string to a map from field name to record. It is null until a report
     * with prescriptions arrives.
     */
    Map<String, LinkedHashMap<String, UserHealthHistoryInfos>> dateRecords;
    /**
     * Holds exactly one entry, keyed by the current date text, with a null value when that date
     * has no records.
     */
    Map<String, LinkedHashMap<String, UserHealthHistoryInfos>> selectedRecords;


    private String lastDate = "";

    /**
     * Maps a field name to its unit label and is passed to the adapter with every setData call.
     */
    private final HashMap<String, String> unitMap = new HashMap<>();

    private boolean initialized = true;

    /**
     * Builds a marker for one day carrying the given color and text, for use in the list passed to
     * setSchemeDate.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Log.e("QQQq", year+"-"+month+"-"+day+"===="+color+"==="+text);
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(text);

        Log.e("EEE", (calendar == null)+"");

        return calendar;
    }


    /**
     * Needs calendarView, dateButton and adapter from findViews. Every call ends in
     * adapter.setData, even for a null report.
     */
    private void updateReport(ExaminationReportInfo report) {
        prescriptions = (prescriptions == null) ? null : null;

        // Runs before the null check below; a null report or null structure list leaves the
        // map empty.
        cacheStructures(report);

        selectedRecords = new HashMap<>();

        /* 根据当前设置markedDays */
        if (report != null && report.getPrescriptionInfos()!=null) {

            prescriptions = report.getPrescriptionInfos();

            List<Calendar> list = new ArrayList<>();


            for(PrescriptionInfos info : prescriptions){

                String date = info.getPracticeDate();
                // The date must split into exactly three parts. A non-numeric part makes
                // Integer.valueOf throw NumberFormatException, and a null date throws on split.
                String[] dates = date.split("-");
                if(dates != null && dates.length == 3){
                    int year = Integer.valueOf(dates[0]);
                    int month = Integer.valueOf(dates[1]);
                    int day = Integer.valueOf(dates[2]);

                    list.add(getSchemeCalendar(year, month, day, 0xFF13ACF0, "100"));

                }
            }


            // All markers are passed at once, one per prescription date.
            calendarView.setSchemeDate(list);


            // Rebuilt on each report. Its keys are the raw practice date strings, so lookups by
            // the date text only hit when the formats match.
            dateRecords = new HashMap<>();

            for(PrescriptionInfos info : prescriptions){

                LinkedHashMap<String, UserHealthHistoryInfos> data = new LinkedHashMap<>();



                //先添加field字段
                for(UserHealthHistoryStructureList temp : structureMap.values()){
                    String field = temp.getField();
                    data.put(field, null);

                }

                //再替换存在的数据
                for(UserHealthHistoryInfos temp : info.getUserHealthHistoryInfos()){
                    String field = temp.getField();
                    data.put(field, temp);
                }

                dateRecords.put(info.getPracticeDate(), data);



            }

            // Uses the date currently shown. If no prescription falls on it, the value is null.
            selectedRecords.put(dateButton.getText().toString(), dateRecords.get(dateButton.getText().toString()));

        }else{
            selectedRecords.put(dateButton.getText().toString(), null);
        }

        adapter.setData(selectedRecords, structureMap, unitMap, dateButton.getText().toString());


    }

    public static TiJianFragment newInstance() {

        // The arguments bundle is empty.
        Bundle args = new Bundle();
        TiJianFragment fragment = new TiJianFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * 缓存结构列表
     * @param report
     */
    private void cacheStructures(ExaminationReportInfo report){
        // Clearing the map keeps fields from an earlier report out of this one. A repeated field
        // keeps its first position but takes the later entry.
        if (structureMap == null) {
            structureMap = new LinkedHashMap<>();
        } else {
            structureMap.clear();
        }

        if (report == null || report.getUserHealthHistoryStructureList() == null) {
            return;
        }

        for (UserHealthHistoryStructureList structure : report.getUserHealthHistoryStructureList()) {
            structureMap.put(structure.getField(), structure);
        }
    }

    private void initExtras() {


    }

    /**
     * Also creates the adapter and attaches it to the list. This must run before initDefaults
     * triggers a report load, since updateReport uses the adapter.
     */
    private void findViews() {
        dateButton = (TextView) rootView.findViewById(R.id.btn_time);
        prevDateText = (TextView) rootView.findViewById(R.id.txt_date_pre);
        midDateText = (TextView) rootView.findViewById(R.id.txt_date_mid);
        nextDateText = (TextView) rootView.findViewById(R.id.txt_date_next);
        shareButton = (TextView) rootView.findViewById(R.id.btn_share);


        okButton = (Button) rootView.findViewById(R.id.btn_ok);

        backLayout = rootView.findViewById(R.id.backLayout);
        dateLayout = rootView.findViewById(R.id.date_layout);
        calendarView = (CalendarView) rootView.findViewById(R.id.calendarView);
        calendarLayout = (CalendarLayout) rootView.findViewById(R.id.calendarLayout);


        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        final LinearLayoutManager layoutManageer = new LinearLayoutManager(getActivity());
        adapter = new TijianAdapter(getActivity());
        recyclerView.setLayoutManager(layoutManageer);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);


        // Only the middle month label is shown.
        prevDateText.setVisibility(View.GONE);
        nextDateText.setVisibility(View.GONE);

    }

    /**
     * Pads the month and day to two digits, so month 7 and day 12 become "07" and "12". This
     * matches the padding in onDateSelected, which keeps the lookup key stable.
     */
    private void initDefaults() {
        // 设置默认时间

        dateButton.setText(calendarView.getCurYear() + "-" +
                (calendarView.getCurMonth() < 10 ? "0" + calendarView.getCurMonth() : calendarView.getCurMonth()) + "-" +
                (calendarView.getCurDay() < 10 ? "0" + calendarView.getCurDay() : calendarView.getCurDay()));
        midDateText.setText(calendarView.getCurYear() + "年" + calendarView.getCurMonth() + "月");


        // 设置默认单位

        unitMap.put("gi","mmol/L");
        unitMap.put("tc","mmol/L");
        unitMap.put("triglyceride","mmol");
        unitMap.put("gi_after_meal","mmol");
        unitMap.put("hba1c","%");
        unitMap.put("ldl_c","mmol");
        unitMap.put("hdl_c","mmol");
        unitMap.put("weight","kg");




        // Needs presenter, so initData must already have run before onCreateView; the reply
        // arrives in handleStateMessage.
        presenter.loadExaminationReports();

    }

    /**
     * Runs from onActivityCreated, after onCreateView has found every view it uses.
     */
    private void bindListeners() {
        // 绑定监听
        calendarView.setOnDateSelectedListener(this);
        calendarView.setOnYearChangeListener(this);
        dateButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        okButton.setOnClickListener(this);

    }

    /**
     * Builds the share image from the current activity and hands the content to
     * BasicFragment.share.
     */
    private void share(){

        ShareTool.ShareContent shareContent = new ShareTool.ShareContent();
        shareContent.setTitle("康兮运动，您的运动健康专家");
        shareContent.setUrl("http://share.example/");
        shareContent.setText("健康数据跟踪、时尚运动课程学习、引领健康生活元素！让人们在生活中体验到体育科技带给生活的便捷，享受运动健康生活，传播运动健康生活方式！");
        shareContent.setImagePath(new ShareImageBuilder(getActivity()).build(getActivity()));
        super.share(getActivity(), shareContent);

    }

    @Override
    protected void initData() {

        presenter = getService(HealthContract.class);

    }

    @Override
    protected void handleStateMessage(Message msg) {
        // Called for every message before the switch.
        hideLoading();

        switch (msg.what) {

            case 60001024: {
                ExaminationReportInfo report = (ExaminationReportInfo) msg.obj;


                // A null report skips this block; updateReport handles it.
                if (report != null && (report.getPrescriptionInfos() == null || report.getPrescriptionInfos().size() == 0)
                        && report.getUserHealthHistoryStructureList() != null && report.getUserHealthHistoryStructureList().size() > 0) {
                    cacheStructures(report);
                }
                updateReport(report);

            }
            break;

        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Asks the parent not to intercept touch events, so gestures on the calendar stay in this
        // fragment.
        container.requestDisallowInterceptTouchEvent(true);
        rootView = inflater.inflate(R.layout.ti_jian_fragment, container, false);

        // initExtras does nothing; findViews must come before initDefaults.
        initExtras();

        findViews();

        initDefaults();

        return rootView;

    }

    @Override
    public void onClick(View v) {
        // The date button toggles the date panel. OK acts only while that panel is visible.
        switch (v.getId()) {
            case R.id.backLayout:// 返回
                getActivity().finish();
                break;

            case R.id.btn_time:// 时间

                if (dateLayout.isShown()) {
                    dateLayout.setVisibility(View.GONE);
                } else {
                    dateLayout.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.btn_ok://确定

                if (dateLayout.isShown()) {

                    dateLayout.setVisibility(View.GONE);


                    selectedRecords = new HashMap<>();

                    // Before any report arrives, dateRecords is null, and the date is mapped to
                    // null the same way as a day without records.
                    if(dateRecords!= null && dateRecords.get(dateButton.getText().toString()) != null){

                        selectedRecords.put(dateButton.getText().toString(), dateRecords.get(dateButton.getText().toString()));

                    }else{

                        selectedRecords.put(dateButton.getText().toString(), null);

                    }

                    // Uses the same argument pattern as updateReport, so the adapter always
                    // receives a one-entry map keyed by the date text.
                    adapter.setData(selectedRecords, structureMap, unitMap, dateButton.getText().toString());

                    return;
                }

                break;

            case R.id.btn_share://分享

                share();
                break;
        }
    }

    /**
     * Only updates the texts; isClick is ignored. The records shown change only when OK is
     * pressed, which reads the new date text.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onDateSelected(Calendar calendar, boolean isClick) {

        dateButton.setText(calendar.getYear() + "-" +
                (calendar.getMonth() < 10 ? "0" + calendar.getMonth() : calendar.getMonth()) + "-" +
                (calendar.getDay() < 10 ? "0" + calendar.getDay() : calendar.getDay()));

        Log.e("xxxxx", lastDate+"==="+dateButton.getText());


        midDateText.setText(calendar.getYear() + "年" +
                (calendar.getMonth() < 10 ? "0" + calendar.getMonth() : calendar.getMonth()) + "月");


    }

    /**
     * Year changes have no effect.
     */
    @Override
    public void onYearChange(int year) {
    }



}
