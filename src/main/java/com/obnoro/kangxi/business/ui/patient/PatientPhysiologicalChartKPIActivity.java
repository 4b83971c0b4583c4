/*
 * Shows a patient's physiological history as five line charts, each fed by the records whose name
 * matches one of five fixed keys. initData reads a string array extra holding the id at index 0
 * and the name at index 1, then asks HealthBankDataManager for the records. handleCommonMessage
 * stores the reply in allRecords and calls renderAllCharts, which routes each record to its chart.
 * renderChart then turns that record's list of PhysiologicalInfo into one or two line series, with
 * dates as x labels. Until a successful reply sets dataLoaded, onNetworkConnected repeats the
 * request whenever the network comes back.
 */
package com.obnoro.kangxi.business.ui.patient;

import android.graphics.Color;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.data.patient.HealthBankDataManager;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalAllRecordInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalRecordInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * @Description 病人生理指标图表页面
 */
public class PatientPhysiologicalChartKPIActivity extends BasicActivity {
    protected String tag = PatientPhysiologicalChartKPIActivity.class.getSimpleName();

    private HeaderView headerView;
    private TextView patientNameView;
    /**
     * Assigned in initPresenter. initData and onNetworkConnected call queryPhysiologicalRecords on
     * it, and initData also writes to patientNameView, so both fields must be set before initData
     * runs.
     */
    private HealthBankDataManager presenter;

    /**
     * Slot numbers into charts. renderAllCharts maps a record name to one of these, and
     * setChartNoDataText ignores any index at or above chartCount.
     */
    private final int heartRateIndex = 0;
    private final int bmiIndex = 1;
    private final int giIndex = 2;
    private final int bloodPressureIndex = 3;
    private final int triglycerideIndex = 4;
    private final int chartCount = 5;
    private LineChart[] charts = new LineChart[chartCount];
    /**
     * 数据格式化
     */
    private DecimalFormat decimalFormat = new DecimalFormat();
    /**
     * 数据来源
     */
    private List<PhysiologicalAllRecordInfo> allRecords;
    /**
     * 是否已加载数据
     */
    private boolean dataLoaded = false;
    /**
     * 所查看的病人id及名称
     */
    private String[] patientUid;

    @Override
    protected void initData() {
        // The pattern 0.# keeps at most one decimal digit and drops a trailing zero, so point
        // labels read 72 for 72.0 and 5.5 for 5.46.
        decimalFormat.applyPattern("0.#");

        /*
          通过Intent的传值来获取病人id及名称
         */
        patientUid = getIntent().getStringArrayExtra("uid");

        // 显示病人姓名
        if (patientUid != null && patientUid[1] != null && patientUid[1].length() > 0) {
            patientNameView.setText(patientUid[1]);
        }

        allRecords = new ArrayList<>();
        // The spinner is shown before the id check, and handleCommonMessage hides it on whatever
        // message arrives next.
        showLoading();
        if (hasPatientId()) {
            presenter.queryPhysiologicalRecords(patientUid[0]);
        }
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);
        // Runs for every message code, including the ones this switch ignores, so any message ends
        // the loading state.
        hideLoading();
        switch (msg.what) {
            // 获取病人生理数据成功
            case 160001013: {
                // Clearing before addAll makes a repeated success replace the records instead of
                // adding to them. dataLoaded is set only here, so after a failure
                // onNetworkConnected requests again.
                allRecords.clear();
                dataLoaded = true;
                @SuppressWarnings("unchecked")
                List<PhysiologicalAllRecordInfo> records = (List<PhysiologicalAllRecordInfo>) msg.obj;
                // The unchecked cast requires msg.obj to be a list of PhysiologicalAllRecordInfo,
                // and addAll throws NullPointerException if it is null.
                allRecords.addAll(records);
                // The no-data texts are set only once a reply has come, so while loading, the
                // charts show the empty text from findViews. After this, any chart that is never
                // filled shows the message.
                setNoDataTexts();
                renderAllCharts();
                break;
            }
            // 获取数据失败
            case 160001014:
                // On failure the charts stay empty and show the no-data message, and dataLoaded
                // stays false.
                setNoDataTexts();
                break;
            default:
                break;
        }
    }

    @Override
    protected void bindListeners() {
        // 返回
        headerView.backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient_physiological_kpi_chart;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.heade_view);
        headerView.titleView.setText("");
        headerView.backImage.setImageResource(R.mipmap.back);

        patientNameView = (TextView) findViewById(R.id.activity_patient_healthbank_kpi_patientname);

        charts[heartRateIndex] = (LineChart) findViewById(R.id.chart_heart_rate);
        charts[bmiIndex] = (LineChart) findViewById(R.id.chart_bmi);
        charts[giIndex] = (LineChart) findViewById(R.id.chart_gi);
        charts[bloodPressureIndex] = (LineChart) findViewById(R.id.chart_blood_pressed);
        charts[triglycerideIndex] = (LineChart) findViewById(R.id.chart_triglyceride);

        // The text stays blank until a reply arrives, so an empty chart shows nothing while
        // loading.
        charts[heartRateIndex].setNoDataText("");
        charts[bmiIndex].setNoDataText("");
        charts[giIndex].setNoDataText("");
        charts[bloodPressureIndex].setNoDataText("");
        charts[triglycerideIndex].setNoDataText("");
    }

    @Override
    public void onNetworkConnected() {
        super.onNetworkConnected();
        // Re-queries only while no successful reply has been stored.
        if (!dataLoaded) {
            showLoading();
            if (hasPatientId()) {
                presenter.queryPhysiologicalRecords(patientUid[0]);
            }
        }
    }

    /**
     * 绘制所有的图表
     */
    private void renderAllCharts() {
        // Each record is routed to its chart by name. Names not listed in the switch leave
        // chartIndex at -1, and that record is skipped.
        if (allRecords.size() == 0) {
            return;
        }
        for (PhysiologicalAllRecordInfo info : allRecords) {
            int chartIndex = -1;
            // A switch on a String throws NullPointerException for a null name.
            switch (info.getName()) {
                case "oto_heart_rate":
                    chartIndex = heartRateIndex;
                    break;
                case "oto_blood_pressure":
                    chartIndex = bloodPressureIndex;
                    break;
                case "oto_bmi":
                    chartIndex = bmiIndex;
                    break;
                case "oto_gi":
                    chartIndex = giIndex ;
                    break;
                case "oto_tg":
                    chartIndex = triglycerideIndex;
                    break;
            }
            if(chartIndex < 0) continue;
                List<PhysiologicalInfo> infoIndexInfo = info.getIndexInfos();
            // A later record with the same name redraws the same chart, because renderChart clears
            // it first, so only the last such record stays visible.
            renderChart(charts[chartIndex], infoIndexInfo);
        }
    }

    /**
     * Walks infos from the last element to the first, giving each element the next x position.
     * With three elements, the last gets x 1 and the first gets x 3. All records of one element
     * share that x and a label made from the element's createtime. Records of the first field read
     * go to yVals1 and all others to yVals2, except when that field is height, where the two lists
     * swap.
     */
    private void renderChart(LineChart mLineChart, List<PhysiologicalInfo> infos) {
        if (mLineChart != null) {
            // Chart.clear drops the chart's data, so getData() is null further down on each call
            // and the else branch builds new data sets.
            mLineChart.clear();
        }
        // With no infos the chart stays cleared and shows its no-data text.
        if (infos == null) return;
        if (infos.size() == 0) {
            return;
        }
        Map<String, String> labels = new HashMap();
        ArrayList<Entry> yVals1 = new ArrayList<>();
        ArrayList<Entry> yVals2 = new ArrayList<>();
        yVals1.clear();
        yVals2.clear();
        labels.clear();

        // nu is the last index and i is the x position, which advances once per element before
        // that element's records are read.
        int nu = infos.size() - 1, i = 0;
        String field = "";
        //判断是否为身高
        boolean isHeight = false;

        // leftMax leftMin 左侧最大值、最小值
        // rightMax rightMin 右侧最大值、最小值
        float lMax = 0, rMax = 0, lMin = 0, rMin = 0;
        for (int k = nu; k >= 0; k--) {
            i++;
            PhysiologicalInfo info = infos.get(k);
            List<PhysiologicalRecordInfo> records = info.getRecords();
            for (PhysiologicalRecordInfo rInfo : records) {
                // field is fixed, lowercased, by the first record read, which is one from the last
                // element of infos. Every later record is compared against it.
                if (field.equals("")) {
                    field = rInfo.getField().toLowerCase();
                    if (field.equals("height".toLowerCase())) {
                        // 判断是否为身高
                        isHeight = true;
                    }
                }
                // This comparison ignores case, so a mixed-case field of the same name stays in
                // this branch.
                if (field.equalsIgnoreCase(rInfo.getField())) {
                    float val = (float) rInfo.getValue();
                    if (val > lMax) lMax = val;
                    // While i is 1, lMin is overwritten by each matching record rather than
                    // compared. lMax and rMax start at 0, so they only grow with positive values.
                    if (i == 1) lMin = val;
                    else if (val < lMin) lMin = val;
                    // For height, the primary field goes into yVals2 on the right axis and every
                    // other field into yVals1; for any other field it is the reverse.
                    if (isHeight) {
                        Entry entry = new Entry(i, val);
                        yVals2.add(entry);
                    } else {
                        Entry entry = new Entry(i, val);
                        yVals1.add(entry);
                    }
                } else {
                    float val = (float) rInfo.getValue();
                    if (val > rMax) rMax = val;
                    if (i == 1) rMin = val;
                    else if (val < rMin) rMin = val;
                    if (!isHeight) {
                        Entry entry = new Entry(i, val);
                        yVals2.add(entry);
                    } else {
                        Entry entry = new Entry(i, val);
                        yVals1.add(entry);
                    }
                }
                // Keyed by x position, so the records of one element write the same key with the
                // same date label.
                labels.put(String.valueOf(i), formatDate(info.getCreatetime()));
            }
        }

        //不显示标签和描述
        Description desc = new Description();
        desc.setText("");
        mLineChart.setDescription(desc);
        mLineChart.setNoDataText("");
        //不显示右下角线条说明
        mLineChart.getLegend().setFormSize(0f);
        // Touch is off, so the fixed x window set below is the only view the user gets.
        mLineChart.setTouchEnabled(false);

        mLineChart.setDrawGridBackground(false);
        //处理身高的情况，将左右的数据交换
        if (isHeight) {
            // The min/max pairs were gathered per field, but for height the series were swapped.
            // Swapping the pairs too keeps lMax and lMin describing yVals1, and rMax and rMin
            // describing yVals2.
            float tempFnum = lMax;
            lMax = rMax;
            rMax = tempFnum;
            tempFnum = lMin;
            lMin = rMin;
            rMin = tempFnum;
        }

        YAxis leftAxis = mLineChart.getAxisLeft();
        // This sets the left range for yVals1. With one point, lMax 80 gives 40 to 120, so the
        // point sits mid-height; otherwise lMax 80 and lMin 60 give 36 to 88.
        if (yVals1.size() == 1) {
            leftAxis.setAxisMaximum(lMax * 1.5f);
            leftAxis.setAxisMinimum(lMax * 0.5f);
        } else {
            leftAxis.setAxisMaximum(lMax + lMax * 0.1f);
            leftAxis.setAxisMinimum(lMin - lMin * 0.4f);
        }
        leftAxis.removeAllLimitLines();
        leftAxis.setTextSize(12f);
        leftAxis.setTextColor(Color.DKGRAY);
        leftAxis.setDrawGridLines(false);
        // With a second series, the left maximum rises to 2.5 times lMax, which pushes the yVals1
        // line down. The right minimum of rMin minus 2.5 rMin pushes yVals2 up, separating the two
        // lines vertically. For example, rMin 60 and rMax 90 give a right range of -90 to 99.
        if (yVals2.size() > 0) {
            YAxis rightAxis = mLineChart.getAxisRight();
            if (yVals1.size() == 1) {
                leftAxis.setAxisMaximum(lMax * 2.5f);
                leftAxis.setAxisMinimum(lMax * 0.5f);
            } else {
                leftAxis.setAxisMaximum(lMax * 2.5f);
                leftAxis.setAxisMinimum(lMin - lMin * 0.4f);
            }
            // For a single right point, rMax 90 gives a range of 22.5 to 112.5.
            if (yVals2.size() == 1) {
                rightAxis.setAxisMaximum(rMax * 1.25f);
                rightAxis.setAxisMinimum(rMax * 0.25f);
            } else {
                rightAxis.setAxisMaximum(rMax * 1.1f);
                rightAxis.setAxisMinimum(rMin - rMin * 2.5f);
            }
            rightAxis.removeAllLimitLines();
            rightAxis.setTextSize(12f);
            rightAxis.setTextColor(Color.DKGRAY);
        }
        XAxis xl = mLineChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setTextSize(10f);
        xl.setTextColor(0xff706e6f);
        xl.setAxisLineColor(0xffffba00);
        xl.setGranularity(1f);
        // The visible x window is 0.8 to 7.2 with one label per unit, so positions 1 to 7 are
        // shown; an element at x 8 or beyond lies outside this range.
        xl.setAxisMaximum(1f * 7.2f);
        xl.setAxisMinimum(1f - 0.2f);

        // Both y axes are hidden, but the ranges set above still decide where each series is
        // drawn.
        mLineChart.getAxisLeft().setEnabled(false);
        mLineChart.getAxisRight().setEnabled(false);
        mLineChart.getAxisLeft().setDrawGridLines(false);
        mLineChart.getXAxis().setDrawGridLines(false);


        // Labels are looked up by the integer x; positions with no element get an empty label.
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (labels.containsKey(String.valueOf((int) value)))
                    return labels.get(String.valueOf((int) value));
                else
                    return "";
            }
        };

        mLineChart.getXAxis().setValueFormatter(formatter);

        LineDataSet set1, set2 = null;

        if (mLineChart.getData() != null) {
            set1 = (LineDataSet) mLineChart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);
            if (mLineChart.getData().getDataSetCount() > 0) {
                set2 = (LineDataSet) mLineChart.getData().getDataSetByIndex(1);
                set2.setValues(yVals2);
            }
            mLineChart.getData().notifyDataChanged();
            mLineChart.notifyDataSetChanged();
        } else {
            // create a dataset
            set1 = new LineDataSet(yVals1, "");
            // The first series follows the left axis, and the second, when present, follows the
            // right axis.
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            // The first field read always ends up in the legend_1 color: through set1 for a
            // non-height field, and through set2 for height, since set2 below uses the opposite
            // choice.
            int color2 = R.color.physiological_linechart_legend_1;
            if (isHeight)
                color2 = R.color.physiological_linechart_legend_2;
            set1.setColor(ContextCompat.getColor(this, color2));
            set1.setLineWidth(1.5f);

            set1.setHighlightEnabled(true);

            set1.setDrawValues(true);
            set1.setDrawCircles(true);
            set1.setCircleColor(ContextCompat.getColor(this, color2));
            set1.setValueTextColor(ContextCompat.getColor(this, color2));

            if (yVals2.size() > 0) {
                set2 = new LineDataSet(yVals2, "");
                set2.setAxisDependency(YAxis.AxisDependency.RIGHT);

                int color1 = isHeight ? R.color.physiological_linechart_legend_1 : R.color.physiological_linechart_legend_2;
                set2.setColor(ContextCompat.getColor(this, color1));
                set2.setLineWidth(1.5f);

                set2.setHighlightEnabled(true);

                set2.setDrawValues(true);
                set2.setDrawCircles(true);
                set2.setCircleColor(ContextCompat.getColor(this, isHeight ? R.color.physiological_linechart_legend_1 : R.color
                        .physiological_linechart_legend_2));
                set2.setValueTextColor(ContextCompat.getColor(this, isHeight ? R.color.physiological_linechart_legend_1 : R.color
                        .physiological_linechart_legend_2));

                // Both series print point values through decimalFormat, so 118.0 shows as 118.
                set2.setValueFormatter(new IValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler
                            viewPortHandler) {
                        return decimalFormat.format(value);
                    }
                });
            }

            set1.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler
                        viewPortHandler) {
                    return decimalFormat.format(value);
                }
            });


            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            // set2 is added only when it was created, so a chart with one field has a single data
            // set.
            if (yVals2.size() > 0)
                dataSets.add(set2);

            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            data.setValueTextSize(9f);
            // set data
            mLineChart.setData(data);
            mLineChart.invalidate();
            // The duration is 600 plus 100 times a value from 0 to 1 times a value from 0 to 3,
            // giving 600 to 900 ms; draws of 1 and 3 give 900.
            mLineChart.animateX(600 + (randomInt(2) * 100 * randomInt(4)));
        }
    }

    /**
     * Builds each chart's empty-state message from a string resource. It is called on both success
     * and failure, after which a chart with no data shows the message.
     */
    private void setNoDataTexts() {
        setChartNoDataText(heartRateIndex, "您还没有" + getResources().getString(R.string.health_bank_heart_rate) + "历史数据");
        setChartNoDataText(bmiIndex, "您还没有" + getResources().getString(R.string.health_bank_bmi) + "历史数据");
        setChartNoDataText(giIndex, "您还没有" + getResources().getString(R.string.health_bank_gi) + "历史数据");
        setChartNoDataText(bloodPressureIndex, "您还没有" + getResources().getString(R.string.health_bank_blood_pressure) + "历史数据");
        setChartNoDataText(triglycerideIndex, "您还没有" + getResources().getString(R.string.health_bank_triglyceride) + "历史数据");
    }

    private void setChartNoDataText(int chartIndex, String text) {
        // An index at or above chartCount is ignored instead of overrunning charts.
        if (chartIndex >= chartCount) return;
        LineChart chart = charts[chartIndex];
        chart.setNoDataText(text);
    }

    /**
     * Turns a year-month-day string into month and day without leading zeros, so month 03 and day
     * 05 become 3月5日. Parsing reads from the start and ignores trailing text, and unparseable
     * input yields an empty label.
     */
    public String formatDate(String cDate) {
        try {
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf2 = new SimpleDateFormat("M月d日");
            return sdf2.format(sdf.parse(cDate)).toString();
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }


    }

    /**
     * 返回 [0, max) 范围内的随机数
     */
    protected int randomInt(int max) {
        // A new Random is made on each call, and max must be positive.
        return new Random().nextInt(max);
    }

    /**
     * Only the id at index 0 is checked; initData checks the name at index 1 separately.
     */
    private boolean hasPatientId() {
        return (patientUid != null && patientUid[0] != null && patientUid[0].length() > 0);
    }

    @Override
    protected void initPresenter() {
        presenter = getService(HealthBankDataManager
                .class);
    }

}
