/*
 * Shows a blood pressure line chart for a week or month picked on a calendar, along with the
 * latest high and low readings. onCreateView finds the views and selects the week tab, and
 * onActivityCreated then attaches the listeners. Picking a date or a tab calls requestData, which
 * sends a statistics query through the HealthContract service; results are handled in
 * handleStateMessage, which keeps the list in records and draws its first entry with
 * showBloodPressureData. isWeekMode, isMonthMode, needReload and lastDate are shared across these
 * callbacks to choose the query range and to hold back date-triggered requests while one is
 * pending. Tapping the summary link counts readings by range with getPieData and opens
 * TvXyzhActivity.
 */
package com.obnoro.kangxi.business.tv.ui.report;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.LineData;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.api.HealthContract;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalAllRecordInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalRecordInfo;
import com.obnoro.kangxi.business.model.healthBank.req.TongJiReq;
import com.obnoro.kangxi.business.model.healthBank.tongji.ComBean;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.healthBank.celiang.LineChartHelper;
import com.obnoro.kangxi.framework.util.AppLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Handles its own tab, arrow, date and summary clicks and calendar year changes; date selection is
 * handled separately by the dateSelectedListener field.
 */
public class XytFragment extends BasicFragment implements View.OnClickListener, CalendarView.OnYearChangeListener {
    private View rootView;
    /**
     * Set in initData and used by requestData for every query, so initData must have run before
     * any data is requested.
     */
    private HealthContract tongJiPresenter;
    /**
     * Replaced with a new helper each time showBloodPressureData draws a non-empty result.
     */
    private LineChartHelper chartHelper;
    /**
     * 周选项卡
     */
    private View weekLayout;

    /**
     * 月选项卡
     */
    private View monthLayout;

    /**
     * 左箭头
     */
    private View leftArrow;

    /**
     * 右箭头
     */
    private View rightArrow;

    private CalendarLayout calendarLayout;

    /**
     * 日期
     */
    private TextView dateText;

    private View contentLayout;

    private CalendarView calendarView;

    /**
     * 周月选项卡
     */
    private TextView[] tabTexts = new TextView[2];

    /**
     * 周月选项卡背景
     */
    private ImageView[] tabIndicators = new ImageView[2];

    /**
     * 是否周模式
     */
    private boolean isWeekMode;

    /**
     * 是否月模式
     */
    private boolean isMonthMode;

    /**
     * 选中日期变化时是否允许重新请求数据
     */
    private boolean needReload = true;

    /**
     * 周月选项卡索引
     */
    private int tabIndex = 0;

    /**
     * 上一次的时间
     */
    private String lastDate = "";

    /**
     * Holds the list from the last 60001032 message; both the chart and getPieData read only its
     * first entry.
     */
    private List<PhysiologicalAllRecordInfo> records = new ArrayList<>();

    private TextView zhText;
    private View zhTextLayout;

    /**
     * Show the latest high and low values as whole numbers, or "--" when there is no data; both
     * are also handed to the chart's marker view.
     */
    private TextView systolicText, diastolicText;
    private LineChart bloodPressureChart;

    /**
     * Writes the picked day into dateText, and requestData later reads the date back from that
     * text, so the text format is also the query format.
     */
    private CalendarView.OnDateSelectedListener dateSelectedListener = new CalendarView.OnDateSelectedListener() {
        @Override
        public void onDateSelected(Calendar calendar, boolean isClick) {
            // Month and day below 10 get a leading zero, so month 3 and day 5 print as 03 and 05,
            // giving a yyyy-MM-dd string.
            dateText.setText(calendar.getYear() + "-" + (calendar.getMonth() < 10 ? ("0" + calendar.getMonth()) : calendar.getMonth()) + "-"
                    + (calendar.getDay() < 10 ? ("0" + calendar.getDay()) : calendar.getDay()));
            // Selecting the last requested day again is ignored. The comparison relies on the
            // zero-padded text built above.
            if (lastDate.equals(dateText.getText().toString()))
                return;
            contentLayout.setVisibility(View.VISIBLE);
            // needReload stays false until handleStateMessage receives a result or a failure. A
            // date changed while a request is outstanding is requested when it comes back.
            if (needReload) {
                needReload = false;
                lastDate = dateText.getText().toString();
                String type;
                // Week is chosen when week mode is set or when neither mode is set, so month is
                // used only when isMonthMode alone is true.
                if (isWeekMode || (!isWeekMode && !isMonthMode)) {
                    type = TYPE_WEEK;
                } else {
                    type = TYPE_MONTH;
                }
                requestData(type);
            }
        }
    };
    /**
     * Number of index infos counted by the last getPieData call, sent as the "count" extra.
     */
    private int recordCount = 0;


    /**
     * Returns a fragment with an empty arguments bundle.
     */
    public static XytFragment newInstance() {
        Bundle args = new Bundle();
        XytFragment fragment = new XytFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
        // Looks up the service that requestData relies on.
        tongJiPresenter = getService(HealthContract.class);
    }

    private void initData2() {

    }

    /**
     * 找到View
     */
    private void findViews() {
        // Index 0 of both arrays is the week tab and index 1 the month tab, the order selectTab
        // depends on.
        tabTexts[0] = (TextView) rootView.findViewById(R.id.current_week_text);
        tabTexts[1] = (TextView) rootView.findViewById(R.id.current_month_text);

        tabIndicators[0] = (ImageView) rootView.findViewById(R.id.iv_week_action);
        tabIndicators[1] = (ImageView) rootView.findViewById(R.id.iv_month_content);

        weekLayout = rootView.findViewById(R.id.current_week_layout);
        monthLayout = rootView.findViewById(R.id.current_month_layout);

        leftArrow = rootView.findViewById(R.id.rl_left_arrow);
        rightArrow = rootView.findViewById(R.id.rl_right_arrow);
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        contentLayout = rootView.findViewById(R.id.content_layout);
        zhText = (TextView) rootView.findViewById(R.id.zh_txt);
        zhTextLayout = rootView.findViewById(R.id.zh_txt_layout);
        calendarView = (CalendarView) rootView.findViewById(R.id.calendarView);
        calendarLayout = (CalendarLayout) rootView.findViewById(R.id.calendarLayout);
        systolicText = (TextView) rootView.findViewById(R.id.xy_ss_txt);
        diastolicText = (TextView) rootView.findViewById(R.id.xy_sz_txt);

        bloodPressureChart = (LineChart) rootView.findViewById(R.id.chart_blood_pressed);

        // Runs after every lookup because selectTab uses tabTexts, tabIndicators and
        // calendarLayout; it starts the fragment in week mode with the calendar collapsed.
        selectTab(0);
    }

    /**
     * 初始化默认值
     */
    private void initDefaults() {
        // Uses the same zero padding as the date listener, so today's date has the format
        // requestData splits on.
        dateText.setText(calendarView.getCurYear() + "-" + (calendarView.getCurMonth() < 10 ? ("0" + calendarView.getCurMonth()) : calendarView.getCurMonth()) + "-"
                + (calendarView.getCurDay() < 10 ? ("0" + calendarView.getCurDay()) : calendarView.getCurDay()));
        systolicText.setText("--");
        diastolicText.setText("--");
        // Underlines the summary link text that opens the breakdown screen.
        zhText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        zhText.getPaint().setAntiAlias(true);
        bloodPressureChart.setNoDataText("正在加载数据");
    }

    /**
     * 绑定监听事件
     */
    private void bindListeners() {
        // Called from onActivityCreated, after onCreateView has filled every view field used here.
        calendarView.setOnDateSelectedListener(dateSelectedListener);
        calendarView.setOnYearChangeListener(this);
        weekLayout.setOnClickListener(this);
        monthLayout.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        dateText.setOnClickListener(this);
        zhText.setOnClickListener(this);
        zhTextLayout.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the parent from intercepting touches, so calendar gestures stay with this
        // fragment's views.
        container.requestDisallowInterceptTouchEvent(true);
        rootView = inflater.inflate(R.layout.xue_ya_tu_fragment, container, false);
        AppLog.debug("XytFragment", "onCreateView");
        initData2();
        // findViews must run before initDefaults, which writes into the views it looks up.
        findViews();
        initDefaults();
        return rootView;
    }

    /**
     * Splits each index info's records into high and low series by field name and passes both to a
     * new LineChartHelper. A null or empty index list clears the chart, resets both readings to
     * "--" and shows a no-data message instead.
     */
    private void showBloodPressureData(PhysiologicalAllRecordInfo physiologicalRecordAllInfo) {
        if (physiologicalRecordAllInfo.getIndexInfos() == null || physiologicalRecordAllInfo.getIndexInfos().size() == 0) {
            zhTextLayout.setVisibility(View.GONE);
            zhText.setVisibility(View.GONE);
            bloodPressureChart.clear();
            systolicText.setText("--");
            diastolicText.setText("--");
            bloodPressureChart.setNoDataText("您还没有" + getResources().getString(R.string.health_bank_blood_pressure) + "数据");
            bloodPressureChart.invalidate();
            return;
        }
        if (physiologicalRecordAllInfo.getIndexInfos() != null && physiologicalRecordAllInfo.getIndexInfos().size() > 0) {
            zhTextLayout.setVisibility(View.VISIBLE);
            zhText.setVisibility(View.VISIBLE);
            bloodPressureChart.removeAllViews();
            // These lists are fields reused across results; without clearing, points from the
            // previous query would stay in the chart.
            highPressureBeans.clear();
            lowPressureBeans.clear();

            // Pattern "0" prints no decimals, so a value of 128.6 shows as 129.
            DecimalFormat df =new DecimalFormat("0");
            // Walks from the last index info back to the first, so index 0 is handled last and its
            // values fill the text views. Infos [A, B, C] become chart points in the order C, B,
            // A.
            for (int i = physiologicalRecordAllInfo.getIndexInfos().size() - 1; i >= 0; i--) {
                PhysiologicalInfo info = physiologicalRecordAllInfo.getIndexInfos().get(i);
                for (int j = 0; j < info.getRecords().size(); j++) {
                    PhysiologicalRecordInfo recordInfo = info.getRecords().get(j);
                    if ("high_blood_pressure".equalsIgnoreCase(recordInfo.getField())) {
                        ComBean bean = new ComBean();
                        // Removing the dashes turns a yyyy-MM-dd creation time into yyyyMMdd for
                        // the chart's date key.
                        bean.setTradeDate(info.getCreatetime().replace("-",""));
                        bean.setRate(recordInfo.getValue());
                        highPressureBeans.add(bean);
                        if (i == 0) {
                            systolicText.setText(df.format(recordInfo.getValue()) + "");
                        }
                        // A record matches at most one field name, so the low-pressure test is
                        // skipped.
                        continue;
                    }
                    if ("low_blood_pressure".equalsIgnoreCase(recordInfo.getField())) {
                        ComBean bean = new ComBean();
                        bean.setTradeDate(info.getCreatetime().replace("-",""));
                        bean.setRate(recordInfo.getValue());
                        lowPressureBeans.add(bean);
                        if (i == 0) {
                            diastolicText.setText(df.format(recordInfo.getValue()) + "");
                        }
                        continue;
                    }
                }
            }

            // The chart is looked up again and given a fresh helper, so no series from an earlier
            // result carries over.
            bloodPressureChart = (LineChart) rootView.findViewById(R.id.chart_blood_pressed);
            chartHelper = new LineChartHelper(bloodPressureChart);
            chartHelper.setData(highPressureBeans, "高压", getResources().getColor(R.color.line1_color));
            chartHelper.addDataSet(lowPressureBeans, "低压", getResources().getColor(R.color.line2_color));
            chartHelper.setMarkerView(getContext(), systolicText, diastolicText);


            // Fill styling and animation apply only when the high series has at least two points.
            if (highPressureBeans.size() > 1) {
                styleChart();
                // randomInt(2) is 0 or 1 and randomInt(4) is 0 to 3, so the duration is 600 to 900
                // ms in 100 ms steps; for example 1 * 100 * 3 + 600 = 900.
                bloodPressureChart.animateX(randomInt(2) * 100 * randomInt(4) + 600);
            }

        } else {
            bloodPressureChart.setNoDataText("您还没有" + getResources().getString(R.string.health_bank_blood_pressure) + "数据");
        }

    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    protected void handleStateMessage(Message msg) {
        // Every state message ends the loading indicator that requestData showed.
        hideLoading();
        if (msg.what == 60001032 || msg.what == 60001033 || msg.what == 10001001) {
            // A result or a failure allows the next date selection to request data again. A date
            // selected while the request was outstanding is requested now, instead of showing the
            // earlier date's result under it.
            needReload = true;
            if (!lastDate.equals(dateText.getText().toString())) {
                needReload = false;
                lastDate = dateText.getText().toString();
                requestData(isWeekMode || !isMonthMode ? TYPE_WEEK : TYPE_MONTH);
                return;
            }
        }
        // Only 60001032 carries the record list; any other code stops here once the reload state
        // has been handled.
        if (msg.what != 60001032) {
            return;
        }
        // Empties the previous list before replacing it with the new message object.
        if (records != null) records.clear();
        records = (List<PhysiologicalAllRecordInfo>) msg.obj;
        if (records != null && records.size() > 0) {
            // Only the first entry is drawn; an empty or null list leaves the chart as it was.
            showBloodPressureData(records.get(0));
        }
    }

    //默认显示的是周
    private final static String TYPE_MONTH = "month";
    private final static String TYPE_WEEK = "week";
    /**
     * Rebuilt from scratch by showBloodPressureData for each result and passed to the chart
     * helper.
     */
    private List<ComBean> highPressureBeans = new ArrayList<>();
    private List<ComBean> lowPressureBeans = new ArrayList<>();


    @Override
    public void onClick(View v) {
        String type;
        switch (v.getId()) {
            case R.id.current_week_layout:
                selectTab(0);
                isWeekMode = true;
                isMonthMode = false;
                // Repeats the collapse that selectTab already did; a collapsed calendar shows a
                // single week row.
                calendarLayout.shrink();
                type = TYPE_WEEK;
                // Requests directly, without checking needReload or updating lastDate as date
                // selection does.
                requestData(type);
                break;
            case R.id.current_month_layout:
                selectTab(1);
                isWeekMode = false;
                isMonthMode = true;
                calendarLayout.expand();
                type = TYPE_MONTH;
                requestData(type);
                break;
            case R.id.rl_left_arrow:
                // The arrows only page the calendar; any request follows from the calendar's own
                // date selection callback.
                calendarView.scrollToPre();
                break;
            case R.id.content_scrollview:
                break;
            case R.id.rl_right_arrow:
                calendarView.scrollToNext();
                break;
            case R.id.tv_date:
                // Toggles the content area on each tap of the date text.
                if (contentLayout.isShown()) {
                    contentLayout.setVisibility(View.GONE);
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.zh_txt:
            case R.id.zh_txt_layout:
                // getPieData runs first because it also sets recordCount for the "count" extra
                // below. Without readings there is nothing to sum up.
                float[] piedata = getPieData();
                if (piedata == null) {
                    break;
                }
                Intent intent = new Intent(getActivity(), TvXyzhActivity.class);
                Bundle bundle = new Bundle();
                bundle.putFloatArray("piedata", piedata);
                // Sends an empty label when neither mode flag is set.
                bundle.putString("strwm", isWeekMode ? "周" : (isMonthMode ? "月" : ""));
                bundle.putInt("count", recordCount);
                bundle.putString("type", "血压");
                intent.putExtras(bundle);
                startActivity(intent);

                break;
        }

    }

    private float[] getPieData() {
        // Returns null when records is null or empty, or when its first entry has no index
        // infos.
        if (records == null || records.isEmpty()) {
            return null;
        }
        List<PhysiologicalInfo> infos = records.get(0).getIndexInfos();
        if (infos == null || infos.size() <= 0) {
            return null;
        }
        float[] piedata = new float[4];
        // Counts every index info, including those that end up in the last bucket.
        recordCount = infos.size();
        int gaoya = 0, zhigaoya = 0, duogaoya = 0, lingdian = 0;
        for (PhysiologicalInfo info : infos) {
            // Both values start at 0, so an info with no low reading fails all three range tests
            // and lands in piedata[3].
            double highValue = 0, lowValue = 0;
            for (int i = 0; i < info.getRecords().size(); i++) {
                PhysiologicalRecordInfo recordInfo = info.getRecords().get(i);
                if ("high_blood_pressure".equalsIgnoreCase(recordInfo.getField())) {
                    highValue = recordInfo.getValue();
                    continue;
                }
                if ("low_blood_pressure".equalsIgnoreCase(recordInfo.getField())) {
                    lowValue = recordInfo.getValue();
                    continue;
                }
            }
            // Buckets each record by its last high and low values. For example, 130/85 goes to
            // piedata[0] and 145/92 to piedata[1]. 165/105 goes to piedata[2]. 160/95 fails the
            // third test because the low value is under 100, so it lands in piedata[3]. High
            // values of exactly 139 or 159 stay in the lower of the two buckets.
            if (highValue >= 120 && highValue < 140 && lowValue > 0 && lowValue < 90) {
                zhigaoya += 1;
            } else if (highValue >= 140 && highValue < 160 && lowValue >= 90 && lowValue < 100) {
                gaoya += 1;
            } else if (highValue >= 160 && lowValue >= 100) {
                duogaoya += 1;
            } else {
                lingdian += 1;
            }
        }
        piedata[0] = zhigaoya;
        piedata[1] = gaoya;
        piedata[2] = duogaoya;
        piedata[3] = lingdian;
        return piedata;
    }

    /**
     * 获取数据
     * @param type
     */
    private void requestData(String type) {
        // Paired with hideLoading in handleStateMessage, which runs for every state message.
        showLoading();
        String date = "";
        TongJiReq tongJiReq = new TongJiReq();
        tongJiReq.setName("oto_blood_pressure");
        tongJiReq.setDateCategory(type);
        // Week mode sends the full yyyy-MM-dd text, while month mode sends only the year and
        // month.
        if (isWeekMode) {
            date = dateText.getText().toString();
        } else if (isMonthMode) {
            String temp = dateText.getText().toString();
            // Expects dateText to hold the dash-separated date written by initDefaults or the date
            // listener; a yyyy-MM-dd value becomes yyyy-MM.
            String[] strs = temp.split("-");
            date = strs[0] + "-" + strs[1];
            tongJiReq.setSearchdate(date);
        }

        tongJiReq.setSearchdate(date);

        tongJiReq.setSearchdate(date);

        tongJiPresenter.queryStatistics(tongJiReq, 0);
    }

    /**
     * 年份变化回调
     * @param year
     */
    @Override
    public void onYearChange(int year) {

    }

    /**
     * 选中tab
     *
     * @param index
     */
    private void selectTab(int index) {
        // Only 0 and 1 are handled; any other index leaves the tabs and mode flags unchanged.
        if (index == 0) {
            isWeekMode = true;
            isMonthMode = false;
            tabTexts[index].setTextColor(getResources().getColor(R.color.practice_video_text_color));
            tabIndicators[index].setImageResource(R.mipmap.bottom_line);
            tabTexts[1].setTextColor(getResources().getColor(R.color.white));

            tabIndicators[1].setImageDrawable(null);
            calendarLayout.shrink();
        } else if (index == 1) {
            isWeekMode = false;
            isMonthMode = true;
            tabTexts[index].setTextColor(getResources().getColor(R.color.practice_video_text_color));

            tabIndicators[index].setImageResource(R.mipmap.bottom_line);
            tabTexts[0].setTextColor(getResources().getColor(R.color.white));
            tabIndicators[0].setImageDrawable(null);
            calendarLayout.expand();
        }
    }

    /**
     * Returns a value from 0 to index - 1, using a new Random on each call; index must be positive
     * or nextInt throws.
     */
    protected int randomInt(int index) {
        Random random = new Random();
        return random.nextInt(index);
    }

    private void styleChart() {

        // Must run after the chart helper has set data, so the chart holds LineData.
        LineData data = (LineData) bloodPressureChart.getData();

        List<ILineDataSet> set = data.getDataSets();

        // Matched to data sets by position: the first, the high series, gets the blue fade and the
        // second, the low series, the green one. The chart must hold no more than these two sets.
        int[] drawables = {R.drawable.fade_blue, R.drawable.fade_green};

        for (int i = 0; i < set.size(); i++) {

            LineDataSet tempSet = (LineDataSet) set.get(i);

            tempSet.setFillDrawable(getResources().getDrawable(drawables[i]));

            // Without this the fill drawable set above is not drawn.
            tempSet.setDrawFilled(true);
        }

        bloodPressureChart.invalidate();
    }

}
