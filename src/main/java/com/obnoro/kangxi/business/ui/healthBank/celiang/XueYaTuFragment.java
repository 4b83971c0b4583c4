/*
 * Fragment that shows blood pressure readings for the week or the month around a date chosen in a
 * calendar. Tapping a tab or picking a date sends a statistics request through HealthContract, and
 * needReload and lastDate hold back overlapping requests. handleStateMessage takes the returned
 * records, and showRecord splits the first record into systolic and diastolic lists. Those lists
 * are drawn through BloodPressureChart, and the latest values go into two text views. Tapping the
 * summary text counts the readings by pressure band and opens XyZongHeActivity with those counts.
 */
package com.obnoro.kangxi.business.ui.healthBank.celiang;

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
import com.obnoro.kangxi.business.ui.healthBank.XyZongHeActivity;
import com.obnoro.kangxi.framework.util.AppLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class XueYaTuFragment extends BasicFragment implements View.OnClickListener, CalendarView.OnYearChangeListener{
    /**
     * Index 0 is the week tab and index 1 is the month tab, the same positions that switchTab
     * uses.
     */
    private TextView[] tabTexts = new TextView[2];
    private ImageView[] tabIcons = new ImageView[2];


    private LineChart chart;
    private BloodPressureChart bloodPressureChart;

    private View weekLayout;
    private View monthLayout;
    private View leftArrow;
    private View rightArrow;

    private TextView dateText;
    private View contentLayout;

    private CalendarView calendarView;
    private CalendarLayout calendarLayout;

    private TextView summaryText;

    private TextView systolicText;
    private TextView diastolicText;

    private HealthContract api;

    /**
     * Set together by switchTab: exactly one of them is true after findViews has run.
     */
    private boolean isWeek;
    private boolean isMonth;

    private int selectedTab = 0;

    private View rootView;

    /**
     * The date of the last request sent. It starts empty, so the first date the user picks always
     * passes the repeat check.
     */
    private String lastDate = "";

    private List<PhysiologicalAllRecordInfo>  records = new ArrayList<>();

    /* 上一次请求返回后才允许再次请求 */
    private boolean needReload = true;

    /**
     * Filled in by getPieData with the number of index infos in the first record.
     */
    private int recordCount = 0;
    /**
     * Systolic and diastolic points rebuilt by each showRecord call. They are handed by reference
     * to BloodPressureChart, which reads them later in its x formatter.
     */
    private List<ComBean> highList = new ArrayList<>();
    private List<ComBean> lowList = new ArrayList<>();


    public XueYaTuFragment() {

    }

    /**
     * Highlights the chosen tab and clears the other, sets the week or month flag, and shrinks or
     * expands the calendar to match. Any other position changes nothing.
     */
    private void switchTab(int position) {
        if (position == 0) {
            isWeek = true;
            isMonth = false;
            tabTexts[position].setTextColor(getResources().getColor(R.color.practice_video_text_color));
            tabIcons[position].setImageResource(R.mipmap.bottom_line);
            tabTexts[1].setTextColor(getResources().getColor(R.color.black));
            tabIcons[1].setImageDrawable(null);
            calendarLayout.shrink();
        } else if (position == 1) {
            isWeek = false;
            isMonth = true;
            tabTexts[position].setTextColor(getResources().getColor(R.color.practice_video_text_color));
            tabIcons[position].setImageResource(R.mipmap.bottom_line);
            tabTexts[0].setTextColor(getResources().getColor(R.color.black));
            tabIcons[0].setImageDrawable(null);
            calendarLayout.expand();
        }
    }

    private void initViews() {

    }

    /**
     * Must run after rootView is inflated. It ends with switchTab(0), which needs calendarLayout
     * to have been found first.
     */
    private void findViews() {
        tabTexts[0] = (TextView) rootView.findViewById(R.id.current_week_text);
        tabTexts[1] = (TextView) rootView.findViewById(R.id.current_month_text);
        tabIcons[0] = (ImageView) rootView.findViewById(R.id.iv_week_action);
        tabIcons[1] = (ImageView) rootView.findViewById(R.id.iv_month_content);
        weekLayout = rootView.findViewById(R.id.current_week_layout);
        monthLayout = rootView.findViewById(R.id.current_month_layout);
        leftArrow = rootView.findViewById(R.id.rl_left_arrow);
        rightArrow = rootView.findViewById(R.id.rl_right_arrow);
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        contentLayout = rootView.findViewById(R.id.content_layout);

        summaryText= (TextView) rootView.findViewById(R.id.zh_txt);
        calendarView = (CalendarView) rootView.findViewById(R.id.calendarView);
        calendarLayout = (CalendarLayout) rootView.findViewById(R.id.calendarLayout);

        systolicText= (TextView) rootView.findViewById(R.id.xy_ss_txt);
        diastolicText= (TextView) rootView.findViewById(R.id.xy_sz_txt);

        chart = (LineChart) rootView.findViewById(R.id.chart_blood_pressed);

        switchTab(0);
    }

    private void initDateText() {
        // Pads the month and day to two digits, for example 2024, 3 and 7 become "2024-03-07".
        // This matches the format that onDateSelected writes and that lastDate is compared
        // against.
        dateText.setText(calendarView.getCurYear() + "-"
                + (calendarView.getCurMonth() < 10 ? "0" + calendarView.getCurMonth() : calendarView.getCurMonth()) + "-"
                + (calendarView.getCurDay() < 10 ? "0" + calendarView.getCurDay() : calendarView.getCurDay()));
        systolicText.setText("--");
        diastolicText.setText("--");
        summaryText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        summaryText.getPaint().setAntiAlias(true);
        chart.setNoDataText("正在加载数据");
    }

    private void bindListeners() {
        calendarView.setOnDateSelectedListener(dateSelectedListener);
        calendarView.setOnYearChangeListener(this);

        weekLayout.setOnClickListener(this);
        monthLayout.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        dateText.setOnClickListener(this);
        summaryText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        api = getService(HealthContract.class);
    }
    @Override
    protected void handleStateMessage(Message msg) {
        // The loading view shown by requestStatistics is hidden for every state message, including
        // failures.
        hideLoading();
        if (msg.what == 60001032 || msg.what == 60001033 || msg.what == 10001001) {
            // A reply or a failure sets needReload again. A date picked while the request was
            // pending is requested now, instead of showing the earlier date's reply under it.
            needReload = true;
            if(!lastDate.equals(dateText.getText().toString())){
                needReload=false;
                lastDate=dateText.getText().toString();
                requestStatistics(!isWeek && isMonth ? "month" : "week");
                return;
            }
        }
        switch (msg.what) {
            case 60001032:
                if (records != null) records.clear();
                // The message object is cast to the record list without a check, so a result
                // message must carry that type.
                records= (List<PhysiologicalAllRecordInfo>) msg.obj;
                if(records!=null&&records.size()>0){
                    showRecord(records.get(0));
                }
                break;
        }

    }
    /**
     * Draws only the first record's index infos. An empty or null list clears the chart and shows
     * the placeholder texts instead.
     */
    private void showRecord(PhysiologicalAllRecordInfo record){
        if (record.getIndexInfos() ==null||record.getIndexInfos().size()==0){
            summaryText.setVisibility(View.GONE);
            chart.clear();
            systolicText.setText("--");
            diastolicText.setText("--");
            chart.setNoDataText("您还没有"+ getResources().getString(R.string.health_bank_blood_pressure)+"数据");
            chart.invalidate();
            return;
        }
        if(record.getIndexInfos() !=null && record.getIndexInfos().size()>0){
            summaryText.setVisibility(View.VISIBLE);
            // removeAllViews clears child views only; the chart data itself is replaced by setData
            // further down.
            chart.removeAllViews();
            highList.clear();
            lowList.clear();
            DecimalFormat format=new DecimalFormat("0");
            // Walks the index infos from last to first, so the chart runs in reverse list order.
            // The info at index 0 is handled last, and its values fill the two text views.
            for(int i=record.getIndexInfos().size()-1;i>=0;i--){
                PhysiologicalInfo pinfo=record.getIndexInfos().get(i);
                for (int j=0;j<pinfo.getRecords().size();j++){
                    PhysiologicalRecordInfo rinfo=pinfo.getRecords().get(j);
                    if("high_blood_pressure".equalsIgnoreCase(rinfo.getField())){
                        ComBean  bean=new ComBean();
                        // Removes every dash from the creation time before it is stored as the
                        // trade date.
                        bean.setTradeDate(pinfo.getCreatetime().replace("-",""));
                        bean.setRate(rinfo.getValue());
                        highList.add(bean);
                        if(i==0){
                            systolicText.setText(format.format(rinfo.getValue()) + "");
                        }
                    }else if("low_blood_pressure".equalsIgnoreCase(rinfo.getField())){
                        ComBean  bean=new ComBean();
                        bean.setTradeDate(pinfo.getCreatetime().replace("-",""));
                        bean.setRate(rinfo.getValue());
                        lowList.add(bean);
                        if(i==0){
                            diastolicText.setText(format.format(rinfo.getValue()) + "");
                        }
                    }
                }
            }
            // The chart is looked up again, and a new BloodPressureChart is built on each call.
            // The high series must go in first, because setData creates the data that addDataSet
            // then appends to.
            chart= (LineChart) rootView.findViewById(R.id.chart_blood_pressed);
            bloodPressureChart=new BloodPressureChart(chart);
            bloodPressureChart.setData(highList,"高压",getResources().getColor(R.color.  line1_color));
            bloodPressureChart.addDataSet(lowList,"低压",getResources().getColor(R.color.line2_color));
            bloodPressureChart.setMarkerView(getContext(),systolicText,diastolicText);
            // Fills and animation are added only when there is more than one systolic point.
            if(highList.size()>1){
                int count=randomInt(2);
                // randomInt(2) gives 0 or 1 and randomInt(4) gives 0 to 3, so the animation lasts
                // 600 to 900 ms; for example, 1 and 3 give 900.
                int value=count*100*randomInt(4)+600;
                setChartFills();
                chart.animateX(value);
            }
        }else{
            chart.setNoDataText("您还没有"+ getResources().getString(R.string.health_bank_blood_pressure)+"数据");
        }

    }
    /**
     * The type argument becomes the date category. The search date comes from the date text: the
     * full date for a week, or only year and month for a month, for example "2024-03" from
     * "2024-03-07".
     */
    private void requestStatistics(String type) {
        showLoading();
        TongJiReq req = new TongJiReq();
        req.setName("oto_blood_pressure");
        req.setDateCategory(type);
        String searchDate = "";
        if (isWeek ) {
            searchDate = dateText.getText().toString();
        } else if (isMonth ) {
            String[] dates = dateText.getText().toString().split("-");
            searchDate = dates[0] + "-" + dates[1];
            req.setSearchdate(searchDate);
        }
        req.setSearchdate(searchDate);
        req.setSearchdate(searchDate);
        // The reply comes back through handleStateMessage.
        api.queryStatistics(req, 0);
    }
    public static XueYaTuFragment newInstance() {
        Bundle args = new Bundle();

        XueYaTuFragment fragment = new XueYaTuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are attached here, after onCreateView has found every view they use.
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        String type;
        switch (v.getId()) {
            case R.id.content_scrollview:
                break;
            case R.id.zh_txt:
                // getPieData also sets recordCount, so it must run before "count" is put into the
                // bundle. It returns null if no statistics result has arrived yet, or when the first
                // record has no index infos; then there is nothing to sum up.
                float[] pieData = getPieData();
                if (pieData == null) break;
                String strwm = "";
                if (isWeek) {
                    strwm = "周";
                } else if (isMonth)
                    strwm = "月";
                Intent intent = new Intent(getActivity(), XyZongHeActivity.class);
                Bundle b = new Bundle();
                b.putFloatArray("piedata", pieData);
                b.putString("strwm", strwm);
                b.putInt("count", recordCount);
                b.putString("type","血压");
                intent.putExtras(b);
                startActivity(intent);
                break;
            case R.id.rl_left_arrow:
                calendarView.scrollToPre();
                break;
            case R.id.rl_right_arrow:
                calendarView.scrollToNext();
                break;
            // switchTab already sets the flags and the calendar state; after that, a request is
            // sent at once for the current date text.
            case R.id.current_week_layout:
                switchTab(0);
                isWeek = true;
                isMonth = false;
                calendarLayout.shrink();
                type = "week";
                requestStatistics(type);
                break;
            case R.id.current_month_layout:
                switchTab(1);
                isWeek = false;
                isMonth = true;
                calendarLayout.expand();
                type = "month";
                requestStatistics(type);
                break;
            // Tapping the date shows or hides the content layout.
            case R.id.tv_date:
                if (contentLayout.isShown())
                    contentLayout.setVisibility(View.GONE);
                else
                    contentLayout.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Asks the parent not to intercept touch events, so that gestures reach this fragment's
        // views.
        container.requestDisallowInterceptTouchEvent(true);
        rootView = inflater.inflate(R.layout.xue_ya_tu_fragment, container, false);
        AppLog.debug("XueYaMingXiFragment", "onCreateView");
        // findViews must run before initDateText, which reads the calendar and writes to the text
        // views.
        initViews();
        findViews();
        initDateText();
        return rootView;
    }

    /**
     * 计算并返回饼图所需数据
     */
    private float[] getPieData() {
        // Each entry is counted in exactly one band, judged by its last high and low readings,
        // where a missing reading stays 0. Bands: high 120 up to but not including 140 with low
        // above 0 and below 90; high 140 up to but not including 160 with low 90 up to but not
        // including 100; high 160 or more with low 100 or more. Anything else is counted as other.
        if (records == null || records.isEmpty()) return null;
        List<PhysiologicalInfo> pinfos=records.get(0).getIndexInfos();
         if(pinfos!=null && pinfos.size() >0){
                float[] resu=new float[4];
                int five=0,six=0,seven=0,other=0;
                // Counts every index info, including those that fall into none of the bands.
                recordCount=pinfos.size();
                for(PhysiologicalInfo pinfo:pinfos){
                    double high=0L;
                    double low= 0L;
                    for(PhysiologicalRecordInfo rinfo:pinfo.getRecords()){
                        if("high_blood_pressure".equalsIgnoreCase(rinfo.getField())){
                            high=rinfo.getValue();
                        }else if("low_blood_pressure".equalsIgnoreCase(rinfo.getField())){
                            low=rinfo.getValue();
                        }
                    }
                    // 按高压、低压所在区间分档计数
                    if(high>=120 && high <140 && low>0 && low<90){
                        five++;
                    }else if (high>=140 && high <160 && low>=90 && low<100){
                        six++;
                    }else if(high>=160 && low>=100 ){
                        seven++;
                    }else{
                        other++;
                    }
                }
            resu[0]=five;
            resu[1]=six;
            resu[2]=seven;
            resu[3]=other;
            return resu;
        }
        return null;
    }
    private CalendarView.OnDateSelectedListener dateSelectedListener = new CalendarView.OnDateSelectedListener() {

        @Override
        public void onDateSelected(Calendar calendar, boolean b) {
            // The date is written with two-digit month and day, so it can be compared with
            // lastDate as a string.
            dateText.setText(calendar.getYear() + "-" + (calendar.getMonth() < 10 ? "0" + calendar.getMonth() : calendar.getMonth()) + "-"
                    + (calendar.getDay() < 10 ? "0" + calendar.getDay() : calendar.getDay()));
            // Selecting the last requested date again is ignored. A request is sent only when
            // needReload is set, which it is until a request goes out and again once its result or
            // failure comes back.
            if(lastDate.equals(dateText.getText().toString())){
                return;
            }
            // A newly picked date always shows the content layout, even if a request is still
            // pending.
            contentLayout.setVisibility(View.VISIBLE);
            if (needReload) {
                needReload=false;
                lastDate=dateText.getText().toString();
                String week = "week";
                if (!isWeek && isMonth) {
                    week = "month";
                }
                requestStatistics(week);
            }
        }
    };

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onYearChange(int year) {

    }
    /**
     * Gives each series its own gradient, in order: the systolic set gets the first drawable and
     * the diastolic set gets the second. Only two drawables are listed.
     */
    private void setChartFills() {
        LineData d = chart.getData();

        List<ILineDataSet> sets = d.getDataSets();

        int[] drawables = new int[]{R.drawable.fade_blue, R.drawable.fade_green};

        for (int i = 0; i < sets.size(); i++) {
            LineDataSet set = (LineDataSet) sets.get(i);
            set.setFillDrawable(getResources().getDrawable(drawables[i]));
            set.setDrawFilled(true);
        }
        chart.invalidate();
    }
    protected int randomInt(int max) {
        // A new Random is created on each call and returns a value from 0 up to but not including
        // max.
        return new Random().nextInt(max);
    }
}
