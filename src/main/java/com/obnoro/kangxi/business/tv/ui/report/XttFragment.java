/*
 * Shows a line chart of the "gi" and "threemeals_gi_avg" readings for the week or month around a
 * date picked in a calendar, and opens TvXtzhActivity with counts of "gi" readings by range. Tab
 * clicks and date picks call requestData, which sends an "oto_gi" statistics query through the
 * HealthContract presenter. The reply arrives in handleStateMessage, which stores it in records
 * and draws its first result with showRecords. onDateSelected and handleStateMessage share
 * requestEnabled and lastDate, so only one date-triggered request runs at a time, and a date
 * changed in the meantime is requested when the reply comes. onCreateView must find every view
 * before onActivityCreated binds the listeners.
 */
package com.obnoro.kangxi.business.tv.ui.report;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 血糖图
 */
public class XttFragment extends BasicFragment implements View.OnClickListener, CalendarView.OnDateSelectedListener,
        CalendarView.OnYearChangeListener {

    private View rootView;
    /**
     * Index 0 holds the week tab and index 1 the month tab; switchTab colours the selected one and
     * clears the other.
     */
    private TextView[] tabTexts = new TextView[2];
    private ImageView[] tabImages = new ImageView[2];
    private View weekLayout;
    private View monthLayout;
    private int tabIndex = 0;
    private View leftArrow;
    private View rightArrow;
    private TextView dateText;
    private View contentLayout;//日历控件布局
    private CalendarView calendarView;
    private CalendarLayout calendarLayout;
    private HealthContract presenter;
    /**
     * Date text of the last request sent by a date pick or by the catch-up in handleStateMessage.
     * It is compared with dateText to ignore repeated picks and to spot a date changed while a
     * request was pending.
     */
    private String lastDate = "";
    /**
     * Reply list from the latest query with a result; only its first element is charted and
     * summed.
     */
    private List<PhysiologicalAllRecordInfo> records = new ArrayList<>();
    private LineChart lineChart;
    private TextView zhText;// 综合分析
    private View zhTextLayout;// 综合分析
    private TextView xySsText;// 空腹血糖
    private TextView xySzText;// 餐后血糖
    /**
     * Set to false while a date-triggered request is in flight. Its result or failure sets it
     * back to true, so further date picks send nothing until then.
     */
    private boolean requestEnabled = true;
    /**
     * Rebuilt around the chart view on every draw in showRecords.
     */
    private LineChartHelper chartHelper;
    /**
     * Number of readings in the first result. getPieData sets it and onClick passes it on as
     * "count".
     */
    private int recordCount = 0;// 总条数
    /**
     * Points taken from each reading's "gi" field, in the order showRecords walks the readings.
     */
    private List<ComBean> fastingList = new ArrayList<ComBean>();// 空腹
    /**
     * Points taken from each reading's "threemeals_gi_avg" field.
     */
    private List<ComBean> postMealList = new ArrayList<ComBean>();// 餐后
    private LinearLayout scrollView;//滚动布局
    /**
     * Only switchTab and the tab clicks set these two flags, always to opposite values, so after
     * findViews exactly one is true; requestData reads them to choose the search date format.
     */
    private boolean weekMode;
    private boolean monthMode;

    public static XttFragment newInstance() {
        Bundle bundle = new Bundle();
        XttFragment fragment = new XttFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void initPresenter() {
        presenter = getService(HealthContract.class);
    }

    @Override
    protected void handleStateMessage(Message msg) {
        // Any state message ends the loading that requestData showed.
        hideLoading();
        // Only these codes release the request guard; any other message leaves requestEnabled as
        // it was.
        if (msg.what == 60001032 || msg.what == 60001033 || msg.what == 10001001) {
            // A date picked while the request was in flight is requested now, instead of showing
            // the earlier date's result under it.
            requestEnabled = true;
            if (!lastDate.equals(dateText.getText().toString())) {
                requestEnabled = false;
                lastDate = dateText.getText().toString();
                // Sends "week" unless month mode alone is set, the same choice onDateSelected
                // makes.
                requestData(weekMode || !monthMode ? "week" : "month");
                return;
            }
        }
        switch (msg.what) {
            case 60001032:
                // Empties the previous reply list before the new one replaces it.
                if (records != null) records.clear();
                // The payload is cast without a check, so it must be a list of
                // PhysiologicalAllRecordInfo or null.
                records = (List<PhysiologicalAllRecordInfo>) msg.obj;
                if (records != null && records.size() > 0) {
                    // Only the first result is drawn; an empty or null list leaves the chart as it
                    // was.
                    showRecords(records.get(0));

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

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Asks the parent not to intercept touch events, so gestures reach this fragment's views;
        // container must not be null here.
        container.requestDisallowInterceptTouchEvent(true);
        rootView = inflater.inflate(R.layout.xue_tang_tu_fragment, container, false);
        initPlaceholder();
        // Must run before initDateText, which uses dateText, calendarView, the value labels and
        // the chart found here.
        findViews();
        initDateText();
        return rootView;
    }

    private void initPlaceholder() {

    }

    private void findViews() {
        tabTexts[0] = (TextView) rootView.findViewById(R.id.current_week_text);
        tabTexts[1] = (TextView) rootView.findViewById(R.id.current_month_text);
        tabImages[0] = (ImageView) rootView.findViewById(R.id.iv_week_action);
        tabImages[1] = (ImageView) rootView.findViewById(R.id.iv_month_content);
        weekLayout = rootView.findViewById(R.id.current_week_layout);
        monthLayout = rootView.findViewById(R.id.current_month_layout);
        leftArrow = rootView.findViewById(R.id.rl_left_arrow);
        rightArrow = rootView.findViewById(R.id.rl_right_arrow);
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        contentLayout = rootView.findViewById(R.id.content_layout);
        zhText = (TextView) rootView.findViewById(R.id.zh_txt);// 综合分析
        zhTextLayout = rootView.findViewById(R.id.zh_txt_layout);// 综合分析
        calendarView = (CalendarView) rootView.findViewById(R.id.calendarView);
        calendarLayout = (CalendarLayout) rootView.findViewById(R.id.calendarLayout);
        xySsText = (TextView) rootView.findViewById(R.id.xy_ss_txt);// 空腹血糖
        xySzText = (TextView) rootView.findViewById(R.id.xy_sz_txt);// 餐后血糖
        lineChart = (LineChart) rootView.findViewById(R.id.chart_blood_pressed);
        scrollView = (LinearLayout) rootView.findViewById(R.id.content_scrollview);
        switchTab(0);
    }

    private void initDateText() {
        // Pads month and day to two digits, the same form onDateSelected writes, so the lastDate
        // comparisons match; month 3 and day 7 give a text ending in "-03-07".
        dateText.setText(calendarView.getCurYear() + "-" + (calendarView.getCurMonth() < 10 ? "0" + calendarView.getCurMonth() : calendarView.getCurMonth()) + "-" + (calendarView.getCurDay() < 10 ? "0" + calendarView.getCurDay() : calendarView.getCurDay()));
        xySsText.setText("--");// 空腹血糖
        xySzText.setText("--");// 餐后血糖
        // setFlags replaces all paint flags with the underline flag alone, so anti-aliasing is
        // turned back on in the next step.
        zhText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        zhText.getPaint().setAntiAlias(true);
        lineChart.setNoDataText("正在加载数据");
    }

    /**
     * Runs from onActivityCreated, after onCreateView has found every view used here.
     */
    private void bindListeners() {
        calendarView.setOnDateSelectedListener(this);
        calendarView.setOnYearChangeListener(this);
        weekLayout.setOnClickListener(this);
        monthLayout.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        dateText.setOnClickListener(this);
        zhText.setOnClickListener(this);
        zhTextLayout.setOnClickListener(this);
        scrollView.setOnClickListener(this);
    }

    /**
     * Position 0 selects the week tab and shrinks the calendar, and position 1 selects the month
     * tab and expands it; each also sets the matching mode flag. Any other position changes
     * nothing.
     */
    private void switchTab(int position) {
        if (position == 0) {
            weekMode = true;
            monthMode = false;
            tabTexts[position].setTextColor(getResources().getColor(R.color.practice_video_text_color));
            tabImages[position].setImageResource(R.mipmap.bottom_line);
            tabTexts[1].setTextColor(getResources().getColor(R.color.white));
            tabImages[1].setImageDrawable(null);
            calendarLayout.shrink();
        } else if (position == 1) {
            weekMode = false;
            monthMode = true;
            tabTexts[position].setTextColor(getResources().getColor(R.color.practice_video_text_color));
            tabImages[position].setImageResource(R.mipmap.bottom_line);
            tabTexts[0].setTextColor(getResources().getColor(R.color.white));
            tabImages[0].setImageDrawable(null);
            calendarLayout.expand();
        }
    }

    @Override
    public void onClick(View v) {
        String type = "";
        switch (v.getId()) {
            case R.id.current_week_layout:
                // Tab clicks send a request at once, without checking or setting requestEnabled or
                // lastDate.
                switchTab(0);
                type = "week";
                weekMode = true;
                monthMode = false;
                requestData(type);
                break;
            case R.id.current_month_layout:
                switchTab(1);
                type = "month";
                weekMode = false;
                monthMode = true;
                requestData(type);
                break;
            case R.id.rl_left_arrow:
                // The arrows only page the calendar view; no request is sent here.
                calendarView.scrollToPre();
                break;
            case R.id.rl_right_arrow:
                calendarView.scrollToNext();
                break;
            case R.id.tv_date:
                // Hides the calendar panel if it is shown, and shows it otherwise.
                if (contentLayout.isShown()) {
                    contentLayout.setVisibility(View.GONE);
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.zh_txt_layout:
            case R.id.zh_txt:
                // getPieData also updates recordCount, so it has to run before "count" is put in
                // the bundle. Without readings there is nothing to sum up.
                float[] piedata = getPieData();
                if (piedata == null) {
                    break;
                }
                Intent intent = new Intent(getActivity(), TvXtzhActivity.class);
                Bundle bundle = new Bundle();
                bundle.putFloatArray("piedata", piedata);
                // "strwm" is "周" in week mode and "月" in month mode; the empty fallback applies
                // only when neither flag is set.
                bundle.putString("strwm", weekMode ? "周" : (monthMode ? "月" : ""));
                bundle.putInt("count", recordCount);
                bundle.putString("type", "血糖");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.content_scrollview:
                // Clicks on the scroll layout are taken and do nothing.
                break;
        }
    }

    /**
     * 绑定饼图数据
     */
    private float[] getPieData() {
        // Uses the first result from the latest response. Returns null if no response has arrived
        // yet or the list is empty.
        List<PhysiologicalInfo> indexInfos = records == null || records.isEmpty() ? null : records.get(0).getIndexInfos();
        if (indexInfos != null && indexInfos.size() > 0) {
            // The slots hold counts in this order: normal, low, high, other.
            float[] piedata = new float[4];// 数据数组
            recordCount = indexInfos.size();// 记录数量

            int zcNum = 0;// 正常数量
            int dcNum = 0;// 偏低数量
            int gcNum = 0;// 偏高数量
            int zcOneNum = 0;// 其他数量
            double giValue = 0;
            // giValue is reset for each entry, so an entry with no "gi" field counts as NaN
            // and lands in the "other" bucket.
            for (PhysiologicalInfo info : indexInfos) {
                giValue = Double.NaN;
                // Skips fields other than "gi". The
                // last "gi" value is the one used.
                for (PhysiologicalRecordInfo pri : info.getRecords()) {
                    if ("gi".equalsIgnoreCase(pri.getField())) {
                        giValue = pri.getValue();
                    } else {
                        continue;
                    }
                }
                // Normal is from 3.9 up to but not including 6.1, low is below 3.9, and high is
                // 6.1 and above. NaN fails every comparison and falls to other. For example,
                // readings of 5.0, 3.5, 7.2 and one without "gi" give {1, 1, 1, 1}.
                if(giValue>=3.9&&giValue < 6.1){
                    zcNum++;
                }else if(giValue < 3.9){
                    dcNum++;
                }else if(giValue >= 6.1){
                    gcNum++;
                }else {
                    zcOneNum++;
                }

            }
            piedata[0] = (float) (zcNum);
            piedata[1] = (float) (dcNum);
            piedata[2] = (float) (gcNum);
            piedata[3] = (float) (zcOneNum);
            return piedata;
        }

        return null;
    }

    /**
     * 点击日期
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onDateSelected(Calendar calendar, boolean isClick) {
        // Pads month and day to two digits, matching the text initDateText writes.
        dateText.setText(calendar.getYear() + "-" + (calendar.getMonth() < 10 ? "0" + calendar.getMonth() : calendar.getMonth()) + "-" + (calendar.getDay() < 10 ? "0" + calendar.getDay() : calendar.getDay()));
        Log.e("xxxxx11",lastDate+"==="+dateText.getText());

        // Picking the same date as the last request does nothing.
        if (lastDate.equals(dateText.getText().toString())) {
            return;
        }
        // lastDate is updated only when a request is sent, so a blocked date can trigger a
        // request later.

        contentLayout.setVisibility(View.VISIBLE);
        // Even when no request can be sent, the calendar panel is shown for a new date. While a
        // request is pending, the pick only changes dateText, and handleStateMessage sends it once
        // the reply comes.
        if (requestEnabled) {
            requestEnabled = false;
            lastDate = dateText.getText().toString();
            String type = "";
            // Falls back to "week" when neither mode flag is set, the same choice
            // handleStateMessage makes.
            if (weekMode) {
                type = "week";
            } else {
                if (monthMode) {
                    type = "month";
                } else {
                    type = "week";
                }

            }
            requestData(type);

        }
    }

    @Override
    public void onYearChange(int year) {
    }

    /**
     * 请求网络数据
     */
    private void requestData(String dateCategory) {
        showLoading();
        TongJiReq tongJiReq = new TongJiReq();
        tongJiReq.setName("oto_gi");
        tongJiReq.setDateCategory(dateCategory);
        String searchDate = "";
        // Week mode sends the full date text. Month mode sends only the first two dash-separated
        // parts, so text shaped "YYYY-MM-DD" is sent as "YYYY-MM"; dateText must then hold at
        // least one dash.
        if (weekMode) {// 周
            searchDate = dateText.getText().toString();

        } else if (monthMode) {// 月
            String[] dates = dateText.getText().toString().split("-");
            searchDate = dates[0] + "-" + dates[1];
            tongJiReq.setSearchdate(searchDate);
        }
        tongJiReq.setSearchdate(searchDate);
        tongJiReq.setSearchdate(searchDate);
        presenter.queryStatistics(tongJiReq, 0);
    }

    /**
     * 显示折线图
     */
    private void showRecords(PhysiologicalAllRecordInfo records) {
        Log.e("ZZZ", "" + (records.getIndexInfos() == null) + "===" + (records.getIndexInfos() == null || records.getIndexInfos().size() == 0));
        // With no readings, the summary link is hidden, the chart is emptied, both value labels go
        // back to "--" and a no-data message is shown.
        if (records.getIndexInfos() == null || records.getIndexInfos().size() == 0) {
            zhText.setVisibility(View.GONE);
            zhTextLayout.setVisibility(View.GONE);
            lineChart.clear();

            xySsText.setText("--");// 空腹血糖
            xySzText.setText("--");// 餐后血糖
            lineChart.setNoDataText("您还没有" + getResources().getString(R.string.health_bank_gi) + "数据");
            lineChart.invalidate();
            return;
        } else {
            zhText.setVisibility(View.VISIBLE);
            zhTextLayout.setVisibility(View.VISIBLE);
        }
        if (records.getIndexInfos() != null && records.getIndexInfos().size() > 0) {
            // 设置数据
            lineChart.removeAllViews();
            // Both point lists are rebuilt from scratch for each reply.
            fastingList.clear();
            postMealList.clear();
            PhysiologicalInfo info;
            PhysiologicalRecordInfo pri;
            // Pattern "0" prints the value rounded to a whole number, so 5.6 shows as "6".
            DecimalFormat df = new DecimalFormat("0");
            // Walks the readings from last to first, so the lists hold them in the reverse of the
            // reply's order. The two labels take their values from the reading at index 0, which
            // is visited last.
            for (int i = records.getIndexInfos().size() - 1; i >= 0; i--) {
                info = records.getIndexInfos().get(i);
                Log.e("-----", i + "===========" + info.getCreatetime());
                for (int j = 0; j < info.getRecords().size(); j++) {
                    pri = info.getRecords().get(j);
                    if ("gi".equalsIgnoreCase(pri.getField())) {
                        ComBean comBean = new ComBean();
                        // Removes every dash from createtime, so text shaped year-month-day
                        // becomes digits only.
                        comBean.setTradeDate(info.getCreatetime().replace("-", ""));
                        comBean.setRate(pri.getValue());
                        fastingList.add(comBean);
                        if (i == 0) {
                            xySsText.setText(df.format(pri.getValue()) + "");// 血糖
                        }
                    } else if ("threemeals_gi_avg".equalsIgnoreCase(pri.getField())) {
                        ComBean comBean = new ComBean();
                        comBean.setTradeDate(info.getCreatetime().replace("-", ""));
                        comBean.setRate(pri.getValue());
                        postMealList.add(comBean);
                        if (i == 0) {
                            xySzText.setText(df.format(pri.getValue()) + "");// 血糖
                        }
                    }
                }
            }

            // Looks up the chart view again and wraps it in a new helper for this draw.
            lineChart = (LineChart) rootView.findViewById(R.id.chart_blood_pressed);
            chartHelper = new LineChartHelper(lineChart);

            // If only one list has points, it becomes the chart's only data set. Otherwise the
            // longer list is set first and the other is added to it; on equal sizes, including
            // both empty, the "threemeals_gi_avg" list goes first. The label views are passed to
            // setMarkerView in the same order as the data sets.
            if (fastingList.size() > 0 && postMealList.size() == 0) {
                chartHelper.setData(fastingList, "空腹", getResources().getColor(
                        R.color.line1_color));
                chartHelper.setMarkerView(getContext(), xySsText, xySzText);
            } else if (postMealList.size() > 0 && fastingList.size() == 0) {
                chartHelper.setData(postMealList, "餐后", getResources().getColor(
                        R.color.line3_color));
                chartHelper.setMarkerView(getContext(), xySzText, xySsText);
            } else {
                if (fastingList.size() > postMealList.size()) {
                    chartHelper.setData(fastingList, "空腹", getResources().getColor(
                            R.color.line1_color));
                    chartHelper.addDataSet(postMealList, "餐后", getResources().getColor(
                            R.color.line3_color));
                    chartHelper.setMarkerView(getContext(), xySsText, xySzText);
                } else {
                    chartHelper.setData(postMealList, "餐后", getResources().getColor(
                            R.color.line3_color));
                    chartHelper.addDataSet(fastingList, "空腹", getResources().getColor(
                            R.color.line1_color));
                    chartHelper.setMarkerView(getContext(), xySzText, xySsText);
                }

            }

            // randomInt(2) is 0 or 1 and randomInt(4) is 0 to 3, so the animation lasts 600, 700,
            // 800 or 900 ms.
            lineChart.animateX(randomInt(2) * 100 * randomInt(4) + 600);
        } else {
            lineChart.setNoDataText("您还没有" + getResources().getString(R.string.health_bank_gi) + "数据");
        }
    }

    /**
     * Returns a value from 0 to max - 1 from a new Random on each call; max must be positive.
     */
    protected int randomInt(int max) {
        Random r = new Random();
        return r.nextInt(max);
    }
}
