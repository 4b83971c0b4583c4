/*
 * Wraps an MPAndroidChart LineChart to plot blood pressure series from ComBean lists, putting each
 * bean's rate on the y axis and its list index on the x axis. The constructor applies fixed
 * styling once. setData then builds the chart data with the first series and sizes the left axis,
 * and addDataSet appends further series to that same data. setMarkerView hands the marker the x
 * axis formatter that is current when it is called, so calling it after setData lets the marker
 * format dates.
 */
package com.obnoro.kangxi.business.ui.healthBank.celiang;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.obnoro.kangxi.business.model.healthBank.tongji.ComBean;
import com.obnoro.kangxi.business.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BloodPressureChart {
    private LineChart chart;
    private XAxis xAxis;
    private YAxis leftAxis;
    private YAxis rightAxis;
    private Legend legend;


    public BloodPressureChart(LineChart lineChart) {
        this.chart = lineChart;
        // The constructor caches the axes here, and setupChart fetches them again from the same
        // chart, so both references point to the same objects.
        leftAxis = lineChart.getAxisLeft();
        rightAxis = lineChart.getAxisRight();
        xAxis = lineChart.getXAxis();
        setupChart(lineChart);
    }

    private void setupChart(LineChart mChart) {
        mChart.setDrawGridBackground(false);
        mChart.setBackgroundColor(Color.WHITE);
        chart.setDrawBorders(false);
        chart.setDoubleTapToZoomEnabled(false);
        com.github.mikephil.charting.components.Description description = new com.github.mikephil.charting.components.Description();
        description.setEnabled(false);
        mChart.setDescription(description);
        xAxis = mChart.getXAxis();
        leftAxis = mChart.getAxisLeft();
        rightAxis = mChart.getAxisRight();
        xAxis.setDrawGridLines(false);
        rightAxis.setDrawGridLines(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        // Only the left axis shows values; the right axis is hidden even though its spacing is
        // still set below.
        rightAxis.setEnabled(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceMin(0f);
        xAxis.setAxisLineWidth(1f);
        leftAxis.setSpaceMin(0f);
        rightAxis.setSpaceMin(0f);

        legend = mChart.getLegend();
        //图标样式
        legend.setForm(Legend.LegendForm.LINE);
        legend.setTextSize(12f);
        //顶部和底部
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        //左右两端
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        //水平垂直摆放
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        // The legend is styled above but then switched off, so set titles do not appear on screen.
        legend.setEnabled(false);
    }

    /**
     * Shared styling for every series. The mode argument replaces the cubic default unless it is
     * null.
     */
    private void styleDataSet(LineDataSet set, int color, LineDataSet.Mode mode) {
        set.setColor(color);
        set.setCircleColor(color);
        set.setLineWidth(1f);
        set.setCircleRadius(3f);
        set.setHighlightEnabled(false);
        set.setDrawValues(false);
        // Circles are drawn only when the set has exactly one entry, because a single point has no
        // line segment to show it. Highlighting ends up enabled in both branches, which the marker
        // view needs.
        if (set.getEntryCount() == 1) {
            set.setHighlightEnabled(true);
            set.setDrawCircles(true);
        } else {
            set.setHighlightEnabled(true);
            set.setDrawCircles(false);
        }
        set.setValueTextSize(10f);
        set.setDrawFilled(true);
        set.setCircleHoleRadius(1f);
        set.setFormSize(15f);
        // Both callers in this class pass LINEAR, so the cubic fallback is used only by a null
        // argument.
        if (mode == null)
            set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        else
            set.setMode(mode);
    }

    public void setMarkerView(Context context, TextView sstxt, TextView sztxt) {
        LineMarkerView mv = new LineMarkerView(context, sstxt, sztxt, xAxis.getValueFormatter());
        mv.setChartView(chart);
        chart.setMarker(mv); // Set the marker to the chart
        chart.invalidate();
    }

    /**
     * Rebuilds the chart data from scratch with this one series. It must run before addDataSet and
     * before setMarkerView.
     */
    public void setData(final List<ComBean> beans, String title, int color) {

        List<Entry> entrylists = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++) {
            ComBean bean = beans.get(i);
            entrylists.add(new Entry(i, (float) bean.getRate()));
        }
        // Shows at most ten x labels; for example, 25 beans give 10 and 4 beans give 4. Passing
        // false means the count is not forced.
        xAxis.setLabelCount(beans.size() <= 10 ? beans.size() : 10, false);
        xAxis.setDrawAxisLine(false);
        // The x labels are hidden, but the formatter below is still used by the marker view.
        xAxis.setDrawLabels(false);
        xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                // The x value is truncated and taken modulo the list size to pick a bean, and that
                // bean's trade date is converted for display.
                return DateUtils.convertDateFormat(beans.get((int) value % beans.size()).getTradeDate());
            }
        });

        // With one point the axis runs from 0 to 1.2 times its rate; for example, a rate of 100
        // gives a maximum of 120.
        if (beans.size() == 1) {
            float x = (float) beans.get(0).getRate();
            leftAxis.setAxisMaximum(x * 1.2f);
            leftAxis.setAxisMinimum(0f);
        } else if (beans.size() <= 1) {
            leftAxis.setLabelCount(5);
        } else {
            // Scans for the largest rate, starting from 0. For example, rates 118, 135 and 150
            // give a maximum of 150, so the axis top becomes 180, with the bottom pinned at 0.
            float y = 0f;
            for (int i = 0; i < beans.size(); i++) {
                if (beans.get(i).getRate() > y)
                    y = (float) beans.get(i).getRate();
            }
            leftAxis.setAxisMaximum(y * 1.2f);
            leftAxis.setAxisMinimum(0f);

        }
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawZeroLine(true);
        leftAxis.setZeroLineColor(Color.GRAY);
        leftAxis.setZeroLineWidth(1f);
        // A step of 1 together with the integer formatter below keeps the axis labels whole
        // numbers.
        leftAxis.setGranularity(1f);
        leftAxis.setAxisLineColor(Color.GRAY);
        leftAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                return "" + (int) value;
            }
        });
        LineDataSet set = new LineDataSet(entrylists, title);
        styleDataSet(set, color, LineDataSet.Mode.LINEAR);
        set.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "" + new java.text.DecimalFormat("0.00").format(value);
            }
        });

        com.github.mikephil.charting.data.LineData data = new com.github.mikephil.charting.data.LineData(set);
        // Replaces whatever data the chart held, which drops any series added earlier through
        // addDataSet.
        chart.setData(data);
    }

    /**
     * Appends a series at the same x positions, from 0 upward, so index i in both lists lines up
     * vertically. It relies on setData having created the chart data, and it keeps the left axis
     * range that setData chose.
     */
    public void addDataSet(final List<ComBean> beans, String title, int color) {

        List<Entry> entrylists = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++) {
            ComBean bean = beans.get(i);
            entrylists.add(new Entry(i, (float) bean.getRate()));
        }
        LineDataSet set = new LineDataSet(entrylists, title);
        styleDataSet(set, color, LineDataSet.Mode.LINEAR);
        set.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "" + new DecimalFormat("0.00").format(value);
            }
        });

        chart.getLineData().addDataSet(set);
        chart.invalidate();
    }

}
