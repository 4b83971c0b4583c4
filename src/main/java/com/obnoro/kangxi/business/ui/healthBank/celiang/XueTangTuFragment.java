/*
 * Shows blood glucose statistics for a chosen week or month. A calendar and two tabs set the date
 * and mode, requestData sends a statistics query for the "oto_gi" series, and handleStateMessage
 * stores the reply in records and passes its first element to renderRecords. renderRecords splits
 * each entry's "gi" and "threemeals_gi_avg" values into two series, fills the latest-value texts
 * and draws the series on the line chart through BloodPressureChart. Date picks go through
 * lastDate and firstLoad, so only one date-pick request waits at a time. The summary link counts
 * the stored readings by range and opens XtZongHeActivity with the counts.
 */
package com.obnoro.kangxi.business.ui.healthBank.celiang;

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
import com.obnoro.kangxi.business.ui.healthBank.XtZongHeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Acts as its own click, date and year listener, so every click and date callback lands in onClick
 * and onDateSelected below.
 */
public class XueTangTuFragment extends BasicFragment implements View.OnClickListener, CalendarView.OnDateSelectedListener, CalendarView.OnYearChangeListener {
    private View rootView;
    private View currentWeekLayout, currentMonthLayout, leftArrow, rightArrow, contentLayout;
    private ImageView[] tabImages = new ImageView[2];
    private TextView dateText, fastingText, postMealText, summaryButton;
    private CalendarView calendarView;
    private CalendarLayout calendarLayout;
    private TextView[] tabTexts = new TextView[2];
    private int selectedTab = 0;
    /**
     * Date text last sent by a date pick or a catch-up request; onDateSelected and
     * handleStateMessage compare the shown date against it to skip repeats.
     */
    private String lastDate = "";
    /**
     * switchTab sets one of these true and the other false; requestData uses them to choose the
     * search date form, and the request calls fall back to "week" when neither is set.
     */
    private boolean weekMode, monthMode;
    private HealthContract requester;
    private LineChart lineChart;
    /**
     * Latest reply list from handleStateMessage; only element 0 is drawn and counted.
     */
    private List<PhysiologicalAllRecordInfo> records = new ArrayList<>();
    /**
     * Rebuilt around lineChart on every non-empty render.
     */
    private BloodPressureChart chartHelper;
    private LinearLayout scrollView;
    /**
     * True while no date-pick request is pending; onDateSelected clears it when it sends, and
     * handleStateMessage sets it again on a reply or a failure.
     */
    private boolean firstLoad = true;
    /**
     * Number of reading entries from the last computeGlucoseStats call, sent as "count" with the
     * summary.
     */
    private int recordCount = 0;

    // Counts readings that are normal (3.9 to 6.1), low, high or other, for the summary pie chart
    private float[] computeGlucoseStats() {
        // Returns null when no statistics result has arrived yet.
        if (records == null || records.isEmpty()) return null;
        List<PhysiologicalInfo> list = records.get(0).getIndexInfos();
        // Returns null when there are no readings, and recordCount then keeps its previous value.
        if(list == null || list.size() <= 0) return null;
        // Filled below in the order normal, low, high, other.
        float[] points = new float[4];
        int normal = 0, low=0, high=0, other=0;
        // recordCount counts every reading entry, including ones with no "gi" record. Those
        // entries score NaN and fall into the other bucket.
        recordCount = list.size();
        for(PhysiologicalInfo physiologicalInfo:list) {
            // Stays NaN when the entry has no "gi" record, so that entry is counted as other.
            double val = Double.NaN;
            // takes the value of the last "gi" record, skipping records of other fields
            for(PhysiologicalRecordInfo recordInfo : physiologicalInfo.getRecords()) {
                if(!"gi".equalsIgnoreCase(recordInfo.getField())) {
                    continue;
                }
                val = recordInfo.getValue();
            }
            // The normal band includes 3.9 and excludes 6.1: 3.9 counts as normal, 6.1 as high and
            // 3.8 as low. NaN fails every comparison, so it reaches the last branch.
            if (val>= 3.9 && val<6.1) {
                normal ++;
            } else if(val<3.9) {
                low++;
            } else if(val>=6.1) {
                high++;
            } else {
                other ++;
            }
        }
        points[0] = normal;
        points[1] = low;
        points[2] = high;
        points[3] = other;
        return points;
    }

    /**
     * Sets the mode flags, colours and underlines the chosen tab and resets the other, then
     * shrinks the calendar for week mode or expands it for month mode. Any value other than 0 or 1
     * changes nothing.
     */
    private void switchTab(int current) {
        if (current == 0) {
            weekMode = true;
            monthMode = false;
            tabTexts[current].setTextColor(getResources().getColor(R.color.practice_video_text_color));
            tabImages[current].setImageResource(R.mipmap.bottom_line);
            tabTexts[1].setTextColor(getResources().getColor(R.color.black));
            tabImages[1].setImageDrawable(null);
            calendarLayout.shrink();
        } else if (current == 1) {
            weekMode = false;
            monthMode = true;
            tabTexts[current].setTextColor(getResources().getColor(R.color.practice_video_text_color));
            tabImages[current].setImageResource(R.mipmap.bottom_line);
            tabTexts[0].setTextColor(getResources().getColor(R.color.black));
            tabImages[0].setImageDrawable(null);
            calendarLayout.expand();
        }
    }

    private void initViews() {
    }

    /**
     * Looks up every view in rootView, so it must run after inflation in onCreateView and before
     * initDate and bindListeners, which use these fields.
     */
    private void bindViews() {
        tabTexts[0] = (TextView) rootView.findViewById(R.id.current_week_text);
        tabTexts[1] = (TextView) rootView.findViewById(R.id.current_month_text);
        tabImages[0] = (ImageView) rootView.findViewById(R.id.iv_week_action);
        tabImages[1] = (ImageView) rootView.findViewById(R.id.iv_month_content);
        currentWeekLayout = rootView.findViewById(R.id.current_week_layout);
        currentMonthLayout = rootView.findViewById(R.id.current_month_layout);
        leftArrow = rootView.findViewById(R.id.rl_left_arrow);
        rightArrow = rootView.findViewById(R.id.rl_right_arrow);
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        contentLayout = rootView.findViewById(R.id.content_layout);

        summaryButton = (TextView) rootView.findViewById(R.id.zh_txt);

        calendarView = (CalendarView) rootView.findViewById(R.id.calendarView);
        calendarLayout = (CalendarLayout) rootView.findViewById(R.id.calendarLayout);

        fastingText = (TextView) rootView.findViewById(R.id.xy_ss_txt);
        postMealText = (TextView) rootView.findViewById(R.id.xy_sz_txt);
        lineChart = (LineChart) rootView.findViewById(R.id.chart_blood_pressed);
        scrollView = (LinearLayout) rootView.findViewById(R.id.content_scrollview);
        // Runs after the lookups because it touches the tab views and calendarLayout; it makes
        // week mode the starting mode.
        switchTab(0);
    }

    /**
     * Shows today's date from the calendar, zero-padding month and day the way onDateSelected
     * does; month 3 and day 5 give "-03-05".
     */
    private void initDate() {
        dateText.setText(calendarView.getCurYear() + "-" + (calendarView.getCurMonth()<10?"0"+calendarView.getCurMonth():calendarView.getCurMonth())
                + "-" + (calendarView.getCurDay()<10?"0"+calendarView.getCurDay():calendarView.getCurDay()));

        // The value texts show "--" until a reply fills them.
        fastingText.setText("--");
        postMealText.setText("--");
        // Underlines the summary link and smooths its text.
        summaryButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        summaryButton.getPaint().setAntiAlias(true);
        // Placeholder chart text shown until the first reply is rendered.
        lineChart.setNoDataText("正在加载数据");
    }

    /**
     * Fasting series from "gi" values and meal series from "threemeals_gi_avg" values, oldest
     * first; both are emptied at the start of each non-empty render.
     */
    private List<ComBean> fastingBeans = new ArrayList<>();
    private List<ComBean> mealBeans = new ArrayList<>();
    /**
     * Rebuilds both series from one response. A missing or empty response hides the summary link,
     * clears the chart and resets the value texts to "--".
     */
    private void renderRecords(PhysiologicalAllRecordInfo record) {
        if(record == null || record.getIndexInfos() == null || record.getIndexInfos().size()==0) {
            summaryButton.setVisibility(View.GONE);
            lineChart.clear();
            fastingText.setText("--");
            postMealText.setText("--");
            lineChart.setNoDataText("您还没有" + getResources().getString(R.string.health_bank_gi) + "数据");
            lineChart.invalidate();
            return;
        }
        if(record.getIndexInfos()!=null && record.getIndexInfos().size()>0) {
            summaryButton.setVisibility(View.VISIBLE);
            // The old series are cleared here so values from an earlier reply are never mixed into
            // this one.
            lineChart.removeAllViews();
            fastingBeans.clear();
            mealBeans.clear();
            // oldest entry first; entry 0 is the latest and fills the value texts
            for (int i=record.getIndexInfos().size()-1; i>=0; i--) {
                PhysiologicalInfo info = record.getIndexInfos().get(i);
                Log.e("-----", i + "==========="+info.getCreatetime());
                for (int j=0; j<info.getRecords().size(); j++) {
                    PhysiologicalRecordInfo rcdi = info.getRecords().get(j);
                    if ("gi".equalsIgnoreCase(rcdi.getField())) {
                        ComBean bean = new ComBean();
                        // Every hyphen is removed from createtime for the chart key, so a "-03-05"
                        // part becomes "0305".
                        bean.setTradeDate(info.getCreatetime().replace("-", ""));
                        bean.setRate(rcdi.getValue());
                        fastingBeans.add(bean);
                        if(i == 0)
                            fastingText.setText(rcdi.getValue() + "");
                    } else if ("threemeals_gi_avg".equalsIgnoreCase(rcdi.getField())) {
                        ComBean bean = new ComBean();
                        bean.setTradeDate(info.getCreatetime().replace("-", ""));
                        bean.setRate(rcdi.getValue());
                        mealBeans.add(bean);
                        if(i == 0)
                            postMealText.setText(rcdi.getValue() + "");
                    }
                }
            }
            // A fresh helper wraps the chart on each render.
            lineChart = (LineChart) rootView.findViewById(R.id.chart_blood_pressed);
            chartHelper = new BloodPressureChart(lineChart);
            // The first series is set with setData and the second added with addDataSet. A lone
            // non-empty series is drawn by itself; otherwise the longer series goes first and ties
            // go to the meal series. For example, 5 fasting and 3 meal values make fasting the
            // first series. The marker receives the first series' text view first.
            if(fastingBeans.size() > 0 && mealBeans.size()==0) {
                chartHelper.setData(fastingBeans, "空腹", getResources().getColor(R.color.line1_color));
                chartHelper.setMarkerView(getContext(), fastingText, postMealText);
            }
            else if(mealBeans.size() > 0 && fastingBeans.size()==0) {
                chartHelper.setData(mealBeans, "餐后", getResources().getColor(R.color.line3_color));
                chartHelper.setMarkerView(getContext(), postMealText, fastingText);
            }
            else {
                if(fastingBeans.size() > mealBeans.size()) {
                    chartHelper.setData(fastingBeans, "空腹", getResources().getColor(R.color.line1_color));
                    chartHelper.addDataSet(mealBeans, "餐后", getResources().getColor(R.color.line3_color));
                    chartHelper.setMarkerView(getContext(), fastingText, postMealText);
                }
                else {
                    chartHelper.setData(mealBeans, "餐后", getResources().getColor(R.color.line3_color));
                    chartHelper.addDataSet(fastingBeans, "空腹", getResources().getColor(R.color.line1_color));
                    chartHelper.setMarkerView(getContext(), postMealText, fastingText);
                }
            }
            // Animation length in milliseconds. randomInt(2) gives 0 or 1 and randomInt(4) gives 0
            // to 3, so the result is 600, 700, 800 or 900; for example, 1*100*3+600 is 900.
            lineChart.animateX(randomInt(2) * 100 * randomInt(4) + 600);
        } else {
            lineChart.setNoDataText("您还没有" + getResources().getString(R.string.health_bank_gi) + "数据");
        }
    }

    /**
     * Returns 0 up to max-1, using a new Random on each call; max must be positive or
     * Random.nextInt throws IllegalArgumentException.
     */
    protected int randomInt(int max) {
        Random r = new Random();
        return r.nextInt(max);
    }

    /**
     * Called from onActivityCreated, after onCreateView has bound every view used here.
     */
    private void bindListeners() {
        calendarView.setOnDateSelectedListener(this);
        calendarView.setOnYearChangeListener(this);
        currentWeekLayout.setOnClickListener(this);
        currentMonthLayout.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        dateText.setOnClickListener(this);
        summaryButton.setOnClickListener(this);
        scrollView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Service through which requestData sends statistics queries.
        requester = getService(HealthContract.class);
    }

    @Override
    protected void handleStateMessage(Message msg) {
        hideLoading();
        if (msg.what == 60001032 || msg.what == 60001033 || msg.what == 10001001) {
            // A reply or a failure re-arms firstLoad so the next new date picked in onDateSelected
            // triggers a fresh request. A date picked while the request was pending is requested
            // now, instead of showing the earlier date's reply under it.
            firstLoad = true;
            if(!lastDate.equals(dateText.getText().toString())) {
                firstLoad = false;
                lastDate = dateText.getText().toString();
                requestData(weekMode?"week":(monthMode?"month":"week"));
                return;
            }
        }
        // Only 60001032 carries data here; the other codes handled above just end loading and
        // re-arm date picks.
        switch (msg.what) {
            case 60001032:
                // The old list is emptied before the field is pointed at the new reply.
                if(null!=records)
                    records.clear();
                // Replaces the list with the response object. A null or empty response hides the
                // summary link and clears the chart.
                records = (List<PhysiologicalAllRecordInfo>)msg.obj;
                renderRecords(null!=records && records.size()>0 ? records.get(0) : null);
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
        // Default category; only the tab cases change and use it.
        String dateCat = "week";
        switch (v.getId()) {
            case R.id.content_scrollview:
                break;
            // Tab taps request at once for the shown date, whether or not a date-pick request is
            // pending.
            case R.id.current_month_layout:
                switchTab(1);
                weekMode = false;
                monthMode = true;
                dateCat = "month";
                requestData(dateCat);
                break;
            case R.id.current_week_layout:
                switchTab(0);
                weekMode = true;
                monthMode = false;
                dateCat = "week";
                requestData(dateCat);
                break;
            // The arrows page the calendar back or forward.
            case R.id.rl_left_arrow:
                calendarView.scrollToPre();
                break;
            case R.id.rl_right_arrow:
                calendarView.scrollToNext();
                break;
            // Tapping the date text toggles the content area.
            case R.id.tv_date:
                if (contentLayout.isShown()) {
                    contentLayout.setVisibility(View.GONE);
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.zh_txt:
                // computeGlucoseStats must run before "count" is put, because it updates
                // recordCount. Without readings there is nothing to sum up.
                float[] piedata = computeGlucoseStats();
                if (piedata == null) break;
                Intent intent = new Intent(getActivity(), XtZongHeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putFloatArray("piedata", piedata);
                // Period label: "周" in week mode, "月" in month mode, empty if neither is set.
                bundle.putString("strwm", weekMode?"周":monthMode?"月":"");
                bundle.putInt("count", recordCount);
                bundle.putString("type", "血糖");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Asks the parent not to intercept touch events, so gestures inside this fragment's views
        // reach them.
        container.requestDisallowInterceptTouchEvent(true);
        rootView = inflater.inflate(R.layout.xue_tang_tu_fragment, container, false);
        // Order matters: bindViews fills the fields that initDate reads.
        initViews();
        bindViews();
        initDate();
        return rootView;
    }

    private void requestData(String dateCat) {
        // Loading is shown here and hidden again in handleStateMessage.
        showLoading();
        TongJiReq req = new TongJiReq();
        req.setName("oto_gi");
        req.setDateCategory(dateCat);
        // Week mode sends the full shown date. Month mode joins only the first two
        // hyphen-separated parts, so a text ending "-03-05" is sent with "-05" cut off. With
        // neither mode set, the search date stays empty.
        String searchDate = "";
        if(weekMode) {
            searchDate = dateText.getText().toString();
        }
        else if(monthMode) {
            String[] array = dateText.getText().toString().split("-");
            searchDate = array[0]+"-"+array[1];
            req.setSearchdate(searchDate);
        }
        req.setSearchdate(searchDate);
        req.setSearchdate(searchDate);
        requester.queryStatistics(req, 0);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onDateSelected(Calendar calendar, boolean isClick) {
        // Writes the picked date with zero-padded month and day, the form initDate also uses, so
        // the lastDate comparisons see one format.
        dateText.setText(calendar.getYear() + "-" + (calendar.getMonth()<10?"0"+calendar.getMonth():calendar.getMonth()) + "-" + (calendar.getDay()<10?"0"+calendar.getDay():calendar.getDay()));
        Log.e("xxxxx11", lastDate + "===" + dateText.getText());
        // A date equal to the last one requested is ignored, which stops repeated callbacks for the
        // same day from re-showing the content or re-requesting.
        if(lastDate.equals(dateText.getText().toString()))
            return;
        // Any new date reopens the content area, even when its request must wait.
        contentLayout.setVisibility(View.VISIBLE);
        // Requests data only while firstLoad is set. A date picked meanwhile is requested when the
        // reply or a failure comes back.
        if(firstLoad) {
            firstLoad = false;
            lastDate = dateText.getText().toString();
            requestData(weekMode?"week":(monthMode?"month":"week"));
        }
    }

    @Override
    public void onYearChange(int year) {

    }

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static XueTangTuFragment newInstance() {
        Bundle bundle = new Bundle();
        XueTangTuFragment fragment = new XueTangTuFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
