/*
 * Shows five line charts of a user's health indicators, one each for heart rate, BMI, GI, blood
 * pressure and triglyceride. initData asks the HealthContract presenter for all records. The reply
 * arrives in handleCommonMessage, which copies the list into allRecords, sets a no-data message on
 * every chart and then fills each chart whose record name matches one of five fixed keys.
 * fillChart turns one record's readings into one or two line series, one for the first field seen
 * and one for all other fields. The x positions count back from the end of the list, and the x
 * labels come from each reading's creation date. The shared decimalFormat, set to "0.#" in
 * initData, formats the point labels when the charts draw.
 */
package com.obnoro.kangxi.business.ui.healthBank;

import android.graphics.Color;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;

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
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalAllRecordInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalRecordInfo;
import com.obnoro.kangxi.business.api.HealthContract;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * describe：我的指标个体曲线集合页
 */
public class MyPhysiologicalChartKPIActivity extends BasicActivity {

    private HeaderView header;
    private HealthContract presenter;
    protected String tag = MyPhysiologicalChartKPIActivity.class.getSimpleName();
    /**
     * Holds the latest record list from the presenter; each successful reply clears it and refills
     * it.
     */
    private List<PhysiologicalAllRecordInfo> allRecords;
    /**
     * Slots in charts. These five constants index the charts in findViews, showNoDataText and the
     * switch in fillAllCharts.
     */
    private final int indexHeartRate = 0;
    private final int indexBmi = 1;
    private final int indexGi = 2;
    private final int indexBloodPressure = 3;
    private final int indexTriglyceride = 4;
    private final int indexCount = 5;
    private LineChart[] charts = new LineChart[indexCount]; // 图表数组
    /**
     * Shared by the value formatters of both series. It has no pattern until initData applies
     * "0.#", for example 72.46 is shown as "72.5" and 70.0 as "70".
     */
    private DecimalFormat decimalFormat = new DecimalFormat();

    /**
     * 填充线性图
     *
     * @param chart
     * @param physiologicalInfos
     */
    private void fillChart(LineChart chart, List<PhysiologicalInfo> physiologicalInfos) {

        // 清除图表数据
        if (chart != null) {
            chart.clear();
        }

        // 无数据时直接返回
        if (physiologicalInfos == null) {
            return;
        } else if (physiologicalInfos.size() == 0) {
            return;
        }

        // Maps each x position, as a string, to its date label. The x-axis formatter below
        // captures it, so it is final and is read again whenever the chart draws labels.
        final Map<String, String> dataDate = new HashMap<>(); // 日期对应集合
        ArrayList<Entry> leftEntries = new ArrayList<>(); // x-y轴数据
        ArrayList<Entry> rightEntries = new ArrayList<>(); // x-y轴数据
        String leftLegendName = ""; // 左图例名
        boolean isHeight = false; // 图例是否是身高
        float leftAxisMax = 0; // 轴上最大值
        float rightAxisMax = 0; // 轴上最大值
        float leftAxisMin = 0; // 轴上最小值
        float rightAxisMin = 0; // 轴上最小值
        // x position of the current reading. The list is read from its last element back, so the
        // last element gets x=1, the one before it x=2, and so on.
        int dataCourser = 0; // 数据游标值
        leftEntries.clear();
        rightEntries.clear();
        dataDate.clear();

        for (int i = physiologicalInfos.size() - 1; i >= 0; i--) {
            PhysiologicalInfo physiological = physiologicalInfos.get(i);
            List<PhysiologicalRecordInfo> physiologicalRecord = physiological.getRecords();
            // Incremented once per reading even when every record in it is skipped, so an x
            // position can end up with no points and no label.
            dataCourser += 1;
            for (PhysiologicalRecordInfo record : physiologicalRecord) {
                Entry entry;
                // Only a field exactly equal to "height" is skipped. A differently cased one such
                // as "Height" falls through and can become the left legend.
                if (record.getField().equals("height")) {
                } else {
                    // 首个字段（忽略大小写）为身高时 isHeight 为 true
                    if (leftLegendName.equals("")) {
                        // The first field seen decides the left legend. It is stored in lower
                        // case and compared ignoring case below, so a field sent in mixed case
                        // stays in the left series.
                        leftLegendName = record.getField().toLowerCase();
                        if (leftLegendName.equals("height".toLowerCase())) {
                            isHeight = true;
                        }
                    }

                    if (leftLegendName.equalsIgnoreCase(record.getField())) {
                        // 求最大、最小点值
                        float leftData = (float) record.getValue();
                        if (leftData > leftAxisMax)
                            leftAxisMax = leftData;
                        // The maximum starts at 0, while the minimum is reset on the first x
                        // position so it does not stay at 0. For example, readings 72 and 65 give
                        // max 72 and min 65.
                        if (dataCourser == 1 || leftData < leftAxisMin)
                            leftAxisMin = leftData;
                        // 保存数据
                        if (isHeight) {
                            entry = new Entry(dataCourser, leftData);
                            rightEntries.add(entry);
                        } else {
                            entry = new Entry(dataCourser, leftData);
                            leftEntries.add(entry);
                        }
                    } else {
                        // 求最大、最小点值
                        float rightData = (float) record.getValue();
                        if (rightData > rightAxisMax)
                            rightAxisMax = rightData;
                        if (dataCourser == 1 || rightData < rightAxisMin)
                            rightAxisMin = rightData;
                        // 保存数据
                        if (isHeight) {
                            entry = new Entry(dataCourser, rightData);
                            leftEntries.add(entry);
                        } else {
                            entry = new Entry(dataCourser, rightData);
                            rightEntries.add(entry);
                        }
                    }
                    // Every record of one reading writes the same creation date, so each x
                    // position gets a single label.
                    dataDate.put(String.valueOf(dataCourser), formatDate(physiological.getCreatetime()));
                }
            }
        }

        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        chart.setNoDataText(""); // 置空图表空白描述
        chart.getLegend().setFormSize(0);
        chart.setTouchEnabled(true); // 触屏操作

        chart.setDrawGridBackground(true);

        chart.setEnabled(true);
        // 首个字段为身高时交换左右轴的最值
        if (isHeight) {
            float temp = leftAxisMax;
            leftAxisMax = rightAxisMax;
            rightAxisMax = temp;
            temp = leftAxisMin;
            leftAxisMin = rightAxisMin;
            rightAxisMin = temp;
        }

        // 左侧y轴
        YAxis yAxis = chart.getAxisLeft();
        // A single left point gets a band from half to 1.5 times its value, so 80 gives 40 to 120.
        // Otherwise there is 10% headroom above and 40% below, so max 100 and min 60 give 110 and
        // 36.
        if (leftEntries.size() == 1) {
            yAxis.setAxisMaximum(leftAxisMax * 1.5f);
            yAxis.setAxisMinimum(leftAxisMax * 0.5f);
        } else {
            yAxis.setAxisMaximum(leftAxisMax + leftAxisMax * 0.1f);
            yAxis.setAxisMinimum(leftAxisMin - leftAxisMin * 0.4f);
        }
        yAxis.removeAllLimitLines();
        yAxis.setTextSize(12f);
        yAxis.setTextColor(Color.DKGRAY); // 轴字体的颜色(0xff444444)
        yAxis.enableGridDashedLine(10f, 10f, 0.f);

        // 右侧y轴
        if (rightEntries.size() > 0) {
            YAxis rightYAxis = chart.getAxisRight();
            // With a second series the left axis bounds are set again, replacing those above. The
            // top becomes 2.5 times the left max, so 100 gives 250, which leaves room for the
            // second line drawn on the same axis.
            if (leftEntries.size() == 1) {
                yAxis.setAxisMaximum(leftAxisMax * 2.5f);
                yAxis.setAxisMinimum(leftAxisMax * 0.5f);
            } else {
                yAxis.setAxisMaximum(leftAxisMax * 2.5f);
                yAxis.setAxisMinimum(leftAxisMin - leftAxisMin * 0.4f);
            }

            // A single right point of 50 gives 12.5 to 62.5. Otherwise the max is raised by 10%
            // and the min is lowered by 2.5 times itself, so min 20 gives -30.
            if (rightEntries.size() == 1) {
                rightYAxis.setAxisMaximum(rightAxisMax * 1.25f);
                rightYAxis.setAxisMinimum(rightAxisMax * 0.25f);
            } else {
                rightYAxis.setAxisMaximum(rightAxisMax * 1.1f);
                rightYAxis.setAxisMinimum(rightAxisMin - rightAxisMin * 2.5f);
            }

            rightYAxis.removeAllLimitLines();
            rightYAxis.setTextSize(12f);
            rightYAxis.setTextColor(Color.DKGRAY);
            rightYAxis.enableGridDashedLine(10f, 10f, 0.f);
        }

        // x轴开始日期
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(0xff706e6f); // 轴字体的颜色
        xAxis.setAxisLineColor(0xffffba00); // 轴线的颜色
        xAxis.setGranularity(1f);

        // With granularity 1, the fixed range 0.8 to 7.2 places x positions 1 through 7 inside the
        // visible span.
        xAxis.setAxisMaximum(7.2f);
        xAxis.setAxisMinimum(0.8f);
        xAxis.setDrawLabels(true);
        xAxis.setLabelRotationAngle(10f);
        xAxis.enableGridDashedLine(10f, 10f, 0.f);

        chart.getAxisRight().setEnabled(false);

        // X轴标签：按 entry 的 x 值返回对应日期，无对应日期时为空
        IAxisValueFormatter xAxisFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The float is truncated to an int to build the key, so 3.0 looks up "3".
                // Positions with no recorded date get an empty label.
                if (dataDate.containsKey(String.valueOf((int) value))) {
                    return dataDate.get(String.valueOf((int) value));
                } else {
                    return "";
                }
            }
        };

        XAxis xl = chart.getXAxis();
        xl.setValueFormatter(xAxisFormatter);


        if (chart.getData() != null) {
            ((LineDataSet) chart.getData()
                    .getDataSetByIndex(0)).setValues(leftEntries); // 设置集

            if (chart.getData().getDataSetCount() > 0) {
                ((LineDataSet) chart
                        .getData().getDataSetByIndex(1)).setValues(rightEntries);
            }
            chart.getData().notifyDataChanged(); // 通知数据更新
            chart.notifyDataSetChanged();
        } else {
            // Builds new data sets. The colour choices flip with isHeight so that the first field
            // seen always gets legend_1's colour and the other field gets legend_2's.
            LineDataSet leftDateSet = new LineDataSet(leftEntries, ""); // 创建集
            leftDateSet.setAxisDependency(YAxis.AxisDependency.LEFT); // 左线
            // 设置线的颜色
            int color = isHeight ? R.color.physiological_linechart_legend_2 : R.color.physiological_linechart_legend_1;
            leftDateSet.setColor(ContextCompat.getColor(this, color));
            leftDateSet.setLineWidth(1.5f); // 线的宽度
            leftDateSet.setHighlightEnabled(true);
            leftDateSet.setDrawValues(true);
            leftDateSet.setDrawCircles(true);
            int color2 = isHeight ? R.color.physiological_linechart_legend_2 : R.color.physiological_linechart_legend_1;
            leftDateSet.setCircleColor((ContextCompat.getColor(this, color2)));

            // 设置点的颜色
            int color3 = isHeight ? R.color.physiological_linechart_legend_2 : R.color.physiological_linechart_legend_1;
            leftDateSet.setValueTextColor(ContextCompat.getColor(this, color3));

            // Stays null when there is no second field. It is added to dataSets only in that same
            // case.
            LineDataSet rightDateSet = null;
            if (rightEntries.size() > 0) {
                rightDateSet = new LineDataSet(rightEntries, "");
                // Plotted against the left axis as well, which is why the left bounds are widened
                // when this series exists.
                rightDateSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                // 设置线的颜色
                int color4 = isHeight ? R.color.physiological_linechart_legend_1 : R.color.physiological_linechart_legend_2;
                rightDateSet.setColor(ContextCompat.getColor(this, color4));
                rightDateSet.setLineWidth(1.5f); // 线的宽度
                rightDateSet.setHighlightEnabled(true);
                rightDateSet.setDrawValues(true);
                rightDateSet.setDrawCircles(true);
                int color5 = isHeight ? R.color.physiological_linechart_legend_1 : R.color.physiological_linechart_legend_2;
                rightDateSet.setCircleColor((ContextCompat.getColor(this, color5)));

                // 设置点的颜色
                int color6 = isHeight ? R.color.physiological_linechart_legend_1 : R.color.physiological_linechart_legend_2;
                rightDateSet.setValueTextColor(ContextCompat.getColor(this, color6));

                // 数值标签按 "0.#" 格式显示
                rightDateSet.setValueFormatter(new IValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        String back = "";
                        back = decimalFormat.format(value);
                        return back;
                    }
                });
            }

            // 数值标签按 "0.#" 格式显示
            leftDateSet.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    String back = "";
                    back = decimalFormat.format(value);
                    return back;
                }
            });

            // 添加多折线一起显示
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(leftDateSet); // 添加第一条折线数据
            if (rightEntries.size() > 0) {
                dataSets.add(rightDateSet);
            } // 添加第二条折线数据

            LineData data = new LineData(dataSets); // 创建数据集合
            data.setValueTextSize(9f);
            chart.setData(data);
            chart.invalidate();

            //图表动画效果
            int animateXTime = randomInt(2) * 100 * randomInt(4) + 600;
            chart.animateX(animateXTime);
        }

    }

    /**
     * Sets on every chart a message naming its indicator, shown while the chart holds no data.
     * fillChart blanks it only on charts it actually fills, so charts whose record is missing or
     * empty keep the message.
     */
    private void showNoDataText() {
        charts[indexHeartRate].setNoDataText("您还没有" + getResources().getString(R.string.health_bank_heart_rate) + "历史数据");
        charts[indexBmi].setNoDataText("您还没有" + getResources().getString(R.string.health_bank_bmi) + "历史数据");
        charts[indexGi].setNoDataText("您还没有" + getResources().getString(R.string.health_bank_gi) + "历史数据");
        charts[indexBloodPressure].setNoDataText("您还没有" + getResources().getString(R.string.health_bank_blood_pressure) + "历史数据");
        charts[indexTriglyceride].setNoDataText("您还没有" + getResources().getString(R.string.health_bank_triglyceride) + "历史数据");
    }

    /**
     * Relies on allRecords being non-null, which initData ensures before any reply can arrive.
     */
    private void fillAllCharts() {

        if (allRecords.size() == 0) {
            return;
        }

        // position is reset for each record, so a record with an unknown name is skipped.
        for (PhysiologicalAllRecordInfo record : allRecords) {
            int position = -1;

            switch (record.getName()) {
                case "oto_heart_rate":
                    position = indexHeartRate;
                    break;
                case "oto_bmi":
                    position = indexBmi;
                    break;
                case "oto_gi":
                    position = indexGi;
                    break;
                case "oto_tg":
                    position = indexTriglyceride;
                    break;
                case "oto_blood_pressure":
                    position = indexBloodPressure;
                    break;
            }

            // 未匹配到以上5项中的任何一项时跳过
            if (position < 0) {
                continue;
            }

            List<PhysiologicalInfo> physiologicalInfos = record.getIndexInfos();
            // A record whose list is null or empty leaves its chart cleared and showing its
            // no-data message.
            fillChart(charts[position], physiologicalInfos);
        }
    }

    //返回 [0, number) 内的随机整数
    protected int randomInt(int number) {
        Random random = new Random();
        return random.nextInt(number);
    }

    @Override
    protected void initData() {

        // allRecords is created before the request goes out, so the reply never finds it null.
        allRecords = new ArrayList<>();
        // The loading indicator stays up until the first message reaches handleCommonMessage.
        showLoading();
        presenter.loadAllPhysiologicalRecords();
        // 最多保留1位小数
        decimalFormat.applyPattern("0.#");
    }

    @Override
    protected void handleCommonMessage(Message msg) {

        super.handleCommonMessage(msg);
        // Every message hides the loading indicator, including codes not handled below.
        hideLoading();
        switch (msg.what) {
            // This code carries the record list. The no-data texts are set before filling so that
            // only the charts that actually receive data lose them.
            case 60001018: {
                allRecords.clear();
                List<PhysiologicalAllRecordInfo> tempAllRecords = (List<PhysiologicalAllRecordInfo>) msg.obj;
                allRecords.addAll(tempAllRecords);
                showNoDataText();
                fillAllCharts();
                break;
            }
            // This code carries no list and only sets the no-data texts.
            case 60001019: {
                showNoDataText();
                break;
            }
        }
    }

    @Override
    protected void bindListeners() {

        this.header.backLayout
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_physiological_kpi_chart;
    }

    /**
     * Turns a yyyy-MM-dd creation time into a month-and-day label without leading zeros, such as
     * 03 and 05 becoming "3月5日". An unparsable string returns "" after printing a stack trace.
     */
    public String formatDate(String oldDate) {
        Date date = null;
        String newDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat("M月d日");//要转换的新格式
        SimpleDateFormat oldSdf = new SimpleDateFormat("yyyy-MM-dd");//要转换的旧格式
        try {
            date = oldSdf.parse(oldDate);
            newDate = sdf.format(date).toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    @Override
    protected void findViews() {


        this.header = (HeaderView) this.findViewById(R.id.heade_view);
        this.header.titleView.setText(R.string.kpi_title);
        this.header.backImage.setImageResource(R.mipmap.back);

        // These assignments must follow the index constants, since the other methods address
        // charts only through them.
        charts[indexHeartRate] = (LineChart) this.findViewById(R.id.chart_heart_rate);
        charts[indexBmi] = (LineChart) this.findViewById(R.id.chart_bmi);
        charts[indexGi] = (LineChart) this.findViewById(R.id.chart_gi);
        charts[indexBloodPressure] = (LineChart) this.findViewById(R.id.chart_blood_pressed);
        charts[indexTriglyceride] = (LineChart) this.findViewById(R.id.chart_triglyceride);

        // 置空图表空白描述
        charts[indexHeartRate].setNoDataText("");
        charts[indexBmi].setNoDataText("");
        charts[indexGi].setNoDataText("");
        charts[indexBloodPressure].setNoDataText("");
        charts[indexTriglyceride].setNoDataText("");

    }

    @Override
    protected void initPresenter() {

        // Must be set before initData, which calls the presenter right away.
        this.presenter = getService(HealthContract.class);
    }

}
