/*
 * Shows a report of health fields for the date chosen on a calendar. onCreateView finds the views
 * and calls initDefaults, which sets a zero-padded default date, fills the units map and asks the
 * presenter for the reports; presenter must already be set by then. The reply reaches
 * handleStateMessage, and showReport turns it into structureMap (field to structure), marked
 * calendar days and dataMap (practice date to field values). Picking a day only rewrites
 * timeButton; pressing OK while the date panel is open looks that text up in dataMap and hands the
 * single-entry selectedDataMap to the adapter.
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
import com.obnoro.kangxi.business.ui.healthBank.adapter.TizhiAdapter;
import com.obnoro.kangxi.business.utils.ShareImageBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TiZhiFragment extends BasicFragment implements View.OnClickListener, CalendarView.OnDateSelectedListener,
        CalendarView.OnYearChangeListener {

    private TextView titleText;

    private CalendarView calendarView;
    private CalendarLayout calendarLayout;
    private TextView timeButton;
    private View backLayout;
    private Button okButton;
    private View dateLayout;
    private TextView prevDateText;
    private TextView midDateText;
    private TextView nextDateText;
    private TextView shareText;

    private HealthContract presenter;

    private RecyclerView recyclerView;
    private TizhiAdapter adapter;

    /**
     * Prescriptions from the last report shown; set to null at the start of each showReport.
     */
    private List<PrescriptionInfos> prescriptions;
    /**
     * Field name to structure entry, in the order the report lists them; refilled in place by
     * fillStructures.
     */
    private LinkedHashMap<String, UserHealthHistoryStructureList> structureMap;
    private List<HashMap<String, String>> paramList = new ArrayList<>();

    private View rootView;

    private String lastDate = "";
    // Display unit for each health field
    private final HashMap<String, String> schemeColors = new HashMap<>();
    private boolean firstLoad = true;

    /**
     * Builds a calendar day to mark; the colour given here applies to this day alone.
     */
    private Calendar newCalendar(int year, int month, int day, int color, String sc) {
        Log.e("QQQq", year + "-" + month + "-" + day + "====" + color + "===" + sc);
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);// 如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(sc);
        Log.e("EEE", calendar == null ? "true" : "false");
        return calendar;
    }

    /**
     * Practice date string to a field-to-value map; null until a report with prescriptions
     * arrives, which onClick checks for.
     */
    Map<String, LinkedHashMap<String, UserHealthHistoryInfos>> dataMap;
    /**
     * Always holds exactly one entry, keyed by the current timeButton text, whose value may be
     * null when that date has no data.
     */
    Map<String, LinkedHashMap<String, UserHealthHistoryInfos>> selectedDataMap;

    /**
     * Accepts a null report. It rebuilds the structures, marks each practice date on the calendar,
     * maps every date to its field values, and finally sends the adapter only the entry for the
     * date in timeButton.
     */
    private void showReport(ExaminationReportInfo info) {
        if (null != prescriptions) {
            prescriptions = null;
        }
        fillStructures(info);
        selectedDataMap = new HashMap<>();

        if ((null != info) && (null != info.getPrescriptionInfos())) {
            prescriptions = info.getPrescriptionInfos();

            List<Calendar> scheme = new ArrayList<>();
            for (PrescriptionInfos prescriptionInfos : prescriptions) {
                String schemeDate = prescriptionInfos.getPracticeDate();
                // A date is split on '-', and each of the three parts is parsed with
                // Integer.valueOf, so a padded month such as "05" becomes 5; a date without
                // exactly three parts is not marked, and a non-numeric part throws
                // NumberFormatException.
                String[] cut = schemeDate.split("-");
                if ((null != cut) && (cut.length == 3)) {
                    scheme.add(newCalendar(Integer.valueOf(cut[0]), Integer.valueOf(cut[1]), Integer.valueOf(cut[2]),
                            0xFF13AEF0,
                            "100"));
                }
            }
            // Replaces the calendar's marked days with the ones built above.
            calendarView.setSchemeDate(scheme);

            dataMap = new HashMap<>();
            for (PrescriptionInfos prescription : prescriptions) {
                // Every structure field is first put in with a null value, so each date's map
                // lists all report fields in structure order even when a value is missing; the
                // real values then overwrite them, and fields absent from the structure list go at
                // the end.
                LinkedHashMap<String, UserHealthHistoryInfos> userHealthMap = new LinkedHashMap<>();
                for (UserHealthHistoryStructureList structureInfo : structureMap.values()) {
                    userHealthMap.put(structureInfo.getField(), null);
                }
                // The list of values must not be null, because the loop reads it directly.
                for (UserHealthHistoryInfos userHealth : prescription.getUserHealthHistoryInfos()) {
                    userHealthMap.put(userHealth.getField(), userHealth);
                }
                // Two prescriptions with the same practice date leave only the later one in
                // dataMap.
                dataMap.put(prescription.getPracticeDate(), userHealthMap);
            }

            // The lookup needs timeButton text in the same format as practice dates.
            // onDateSelected and initDefaults both zero-pad the month and day.
            selectedDataMap.put(timeButton.getText().toString(), dataMap.get(timeButton.getText().toString()));
        } else {
            // The adapter still gets an entry for the shown date, with a null value standing for
            // no data.
            selectedDataMap.put(timeButton.getText().toString(), null);
        }

        // The units map goes along so the adapter can show each field with its unit.
        adapter.setData(selectedDataMap, structureMap, schemeColors, timeButton.getText().toString());
    }

    public static TiZhiFragment newInstance() {
        Bundle args = new Bundle();
        TiZhiFragment fragment = new TiZhiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reuses the existing map so any earlier reference to it stays valid; clearing first drops
     * fields missing from the new report. A missing report or structure list leaves the map empty.
     */
    private void fillStructures(ExaminationReportInfo info) {
        if (null == structureMap) {
            structureMap = new LinkedHashMap<>();
        } else {
            structureMap.clear();
        }
        if ((null == info) || (null == info.getUserHealthHistoryStructureList())) {
            return;
        }

        for (UserHealthHistoryStructureList structure : info.getUserHealthHistoryStructureList()) {
            structureMap.put(structure.getField(), structure);
        }

    }

    private void initParams() {

    }

    /**
     * Only looks up views and wires the list; the previous and next date texts are hidden from the
     * start.
     */
    private void initViews() {
        titleText = (TextView) rootView.findViewById(R.id.btn_title);
        timeButton = (TextView) rootView.findViewById(R.id.btn_time);
        prevDateText = (TextView) rootView.findViewById(R.id.txt_date_pre);
        midDateText = (TextView) rootView.findViewById(R.id.txt_date_mid);
        nextDateText = (TextView) rootView.findViewById(R.id.txt_date_next);
        shareText = (TextView) rootView.findViewById(R.id.btn_share);

        okButton = (Button) rootView.findViewById(R.id.btn_ok);
        backLayout = rootView.findViewById(R.id.backLayout);
        dateLayout = rootView.findViewById(R.id.date_layout);
        calendarView = (CalendarView) rootView.findViewById(R.id.calendarView);
        calendarLayout = (CalendarLayout) rootView.findViewById(R.id.calendarLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // The list scrolls vertically, with the activity as its context.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        adapter = new TizhiAdapter(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        prevDateText.setVisibility(View.GONE);
        nextDateText.setVisibility(View.GONE);
    }

    private void initDefaults() {
        // The title must be set before loadBodyCompositionReports, because the reply is delivered through
        // handleStateMessage and relies on the views and units set here.
        titleText.setText("体质报告");
        // The default date is zero-padded, like the dates built in onDateSelected.
        timeButton.setText(calendarView.getCurYear() + "-" + (calendarView.getCurMonth() < 10 ? "0" + calendarView.getCurMonth() : calendarView.getCurMonth()) + "-" + (calendarView.getCurDay() < 10 ? "0" + calendarView.getCurDay() : calendarView.getCurDay()));
        // Shows the year and the month with the 年 and 月 characters; the month is not padded here.
        midDateText.setText(calendarView.getCurYear() + "年" + calendarView.getCurMonth() + "月");
        schemeColors.put("gi", "mmol/L");
        schemeColors.put("tc", "mmol/L");
        schemeColors.put("triglyceride", "mmol");
        schemeColors.put("gi_after_meal", "mmol");
        schemeColors.put("hba1c", "%");
        schemeColors.put("ldl_c", "mmol");
        schemeColors.put("hdl_c", "mmol");
        schemeColors.put("weight", "kg");
        schemeColors.put("height", "cm");

        // The reply comes back through handleStateMessage, where showReport builds the display.
        presenter.loadBodyCompositionReports();
    }

    /**
     * Runs from onActivityCreated, after onCreateView has found every view used here.
     */
    private void bindListeners() {
        calendarView.setOnDateSelectedListener(this);
        calendarView.setOnYearChangeListener(this);

        timeButton.setOnClickListener(this);
        shareText.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        presenter = getService(HealthContract.class);
    }

    /**
     * Fills the share content with a fixed title, link and text, builds an image with
     * ShareImageBuilder, and passes it all to BasicFragment.share.
     */
    private void share() {
        ShareTool.ShareContent content = new ShareTool.ShareContent();
        content.setTitle("悦行运动，您的运动健康专家");
        content.setUrl("http://share-portal.example/");
        content.setText("健康数据跟踪、时尚运动课程学习、引领健康生活元素！让人们在生活中体验到体育科技带给生活的便捷，享受运动健康生活，传播运动健康生活方式！");
        ShareImageBuilder builder = new ShareImageBuilder(getActivity());
        content.setImagePath(builder.build(getActivity()));
        super.share(getActivity(), content);
    }

    @Override
    protected void handleStateMessage(Message msg) {
        // The loading indicator is hidden for every message, whatever its code.
        hideLoading();
        switch (msg.what) {
            // Reply to loadBodyCompositionReports.
            case 60001024:
                ExaminationReportInfo info = (ExaminationReportInfo) msg.obj;
                if ((info == null) || (info.getPrescriptionInfos() == null) || (info.getPrescriptionInfos().size() == 0)) {
                    // Only a report without prescriptions but with a non-empty structure list gets
                    // its structures stored here, before showReport runs.
                    if ((info != null) && (info.getUserHealthHistoryStructureList() != null) && (info.getUserHealthHistoryStructureList().size() > 0)) {
                        fillStructures(info);
                    }
                }
                // showReport handles a null report and an empty one as well.
                showReport(info);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_time:
                // The time button only opens and closes the date panel; it loads nothing.
                if (dateLayout.isShown()) {
                    dateLayout.setVisibility(View.GONE);
                } else {
                    dateLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_share:
                share();
                break;
            case R.id.backLayout:
                getActivity().finish();
                break;
            case R.id.btn_ok:
                // OK applies the chosen date only while the panel is open, and closes it.
                if (dateLayout.isShown()) {
                    dateLayout.setVisibility(View.GONE);
                    selectedDataMap = new HashMap<>();
                    // dataMap is null before the first report with prescriptions; either way the
                    // adapter receives an entry for the current date.
                    if ((null != dataMap) && (null != dataMap.get(timeButton.getText().toString()))) {
                        selectedDataMap.put(timeButton.getText().toString(), dataMap.get(timeButton.getText().toString()));
                    } else {
                        selectedDataMap.put(timeButton.getText().toString(), null);
                    }

                    adapter.setData(selectedDataMap, structureMap, schemeColors, timeButton.getText().toString());
                }
                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Asks the parent not to intercept touch events, so calendar gestures reach this view;
        // container must not be null here.
        container.requestDisallowInterceptTouchEvent(true);
        rootView = inflater.inflate(R.layout.ti_jian_fragment, container, false);
        initParams();
        // initViews must run before initDefaults, which reads calendarView and writes into the
        // text views.
        initViews();
        initDefaults();

        return rootView;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onDateSelected(Calendar calendar, boolean isClick) {
        // Pads month and day to two digits, so month 3 becomes "03" while 12 stays "12"; this
        // matches the keys that dataMap uses. No data is reloaded until OK is pressed.
        timeButton.setText(calendar.getYear() + "-" + (calendar.getMonth() < 10 ? "0" + calendar.getMonth() : calendar.getMonth()) + "-" + (calendar.getDay() < 10 ? "0" + calendar.getDay() : calendar.getDay()));

        Log.e("xxxxx", lastDate + "===" + timeButton.getText());

        // Unlike initDefaults, this pads the month.
        midDateText.setText(calendar.getYear() + "年" + (calendar.getMonth() < 10 ? "0" + calendar.getMonth() : calendar.getMonth()) + "月");
    }

    @Override
    public void onYearChange(int year) {
    }
}
