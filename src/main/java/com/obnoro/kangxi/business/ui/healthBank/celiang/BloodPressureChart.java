package com.obnoro.kangxi.business.ui.healthBank.celiang;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.github.mikephil.charting.b.f;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.g.j;
import com.obnoro.kangxi.business.model.healthBank.tongji.ComBean;
import com.obnoro.kangxi.business.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a LineChart for blood-pressure series. setData must be called before addDataSet, because
 * addDataSet appends to the chart's existing line data.
 */
public class BloodPressureChart {
    private LineChart chart;
    private XAxis xAxis;
    private YAxis leftAxis;
    private YAxis rightAxis;
    private Legend legend;


    public BloodPressureChart(LineChart lineChart) {
        this.chart = lineChart;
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
        com.github.mikephil.charting.components.c description = new com.github.mikephil.charting.components.c();
        description.e(false);
        mChart.setDescription(description);
        xAxis = mChart.getXAxis();
        leftAxis = mChart.getAxisLeft();
        rightAxis = mChart.getAxisRight();
        xAxis.b(false);
        rightAxis.b(false);
        leftAxis.b(true);
        leftAxis.a(10f, 10f, 0f);
        rightAxis.e(false);
        xAxis.a(XAxis.XAxisPosition.BOTTOM);
        xAxis.c(0f);
        xAxis.b(1f);
        leftAxis.c(0f);
        rightAxis.c(0f);

        legend = mChart.getLegend();
        //图标样式
        legend.a(Legend.LegendForm.LINE);
        legend.j(12f);
        //顶部和底部
        legend.a(Legend.LegendVerticalAlignment.BOTTOM);
        //左右两端
        legend.a(Legend.LegendHorizontalAlignment.LEFT);
        //水平垂直摆放
        legend.a(Legend.LegendOrientation.HORIZONTAL);
        legend.a(false);
        legend.e(false);
    }

    private void styleDataSet(LineDataSet set, int color, LineDataSet.Mode mode) {
        set.c(color);
        set.h(color);
        set.f(1f);
        set.e(3f);
        set.b(false);
        set.a(false);
        // A series with exactly one entry takes a different setting than a longer one, so a single
        // reading is still drawn visibly.
        if (set.x() == 1) {
            set.b(true);
            set.c(true);
        } else {
            set.b(true);
            set.c(false);
        }
        set.a(10f);
        set.d(true);
        set.c(1f);
        set.b(15f);
        // If no mode is given, the line is drawn as a cubic curve. Both callers in this file pass
        // LINEAR.
        if (mode == null)
            set.a(LineDataSet.Mode.CUBIC_BEZIER);
        else
            set.a(mode);
    }

    public void setMarkerView(Context context, TextView sstxt, TextView sztxt) {
        LineMarkerView mv = new LineMarkerView(context, sstxt, sztxt, xAxis.s());
        mv.setChartView(chart);
        chart.setMarker(mv); // Set the marker to the chart
        chart.invalidate();
    }

    public void setData(final List<ComBean> beans, String title, int color) {

        List<Entry> entrylists = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++) {
            ComBean bean = beans.get(i);
            entrylists.add(new Entry(i, (float) bean.getRate()));
        }
        // At most 10 x-axis labels are shown, however many points the series has.
        xAxis.a(beans.size() <= 10 ? beans.size() : 10, false);
        xAxis.a(false);
        xAxis.c(false);
        xAxis.a(new com.github.mikephil.charting.b.d() {
            @Override
            public String a(float value, com.github.mikephil.charting.components.a axis) {
                // Labels come from the first series' beans. The modulo keeps the index inside the
                // list; this fails if the list is empty.
                return DateUtils.convertDateFormat(beans.get((int) value % beans.size()).getTradeDate());
            }
        });

        // The y-axis maximum is 1.2 times the largest value and the minimum is 0. For example, a
        // highest reading of 150 gives a top of 180. Only the high series is scanned, so the low
        // series is assumed to be no larger.
        if (beans.size() == 1) {
            float x = (float) beans.get(0).getRate();
            leftAxis.f(x * 1.2f);
            leftAxis.d(0f);
        } else if (beans.size() <= 1) {
            leftAxis.c(5);
        } else {
            float y = 0f;
            for (int i = 0; i < beans.size(); i++) {
                if (beans.get(i).getRate() > y)
                    y = (float) beans.get(i).getRate();
            }
            leftAxis.f(y * 1.2f);
            leftAxis.d(0f);

        }
        leftAxis.a(false);
        leftAxis.f(true);
        leftAxis.f(Color.GRAY);
        leftAxis.k(1f);
        leftAxis.a(1f);
        leftAxis.b(Color.GRAY);
        leftAxis.a(new com.github.mikephil.charting.b.d() {
            @Override
            public String a(float value, com.github.mikephil.charting.components.a axis) {
                return "" + (int) value;
            }
        });
        LineDataSet set = new LineDataSet(entrylists, title);
        styleDataSet(set, color, LineDataSet.Mode.LINEAR);
        set.a(new f() {
            @Override
            public String a(float value, Entry entry, int dataSetIndex, j viewPortHandler) {
                return "" + new java.text.DecimalFormat("0.00").format(value);
            }
        });

        // A new data object replaces whatever the chart showed before. Without it, series from an
        // earlier call would pile up.
        com.github.mikephil.charting.data.j data = new com.github.mikephil.charting.data.j(set);
        chart.setData(data);
    }

    public void addDataSet(final List<ComBean> beans, String title, int color) {

        List<Entry> entrylists = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++) {
            ComBean bean = beans.get(i);
            entrylists.add(new Entry(i, (float) bean.getRate()));
        }
        LineDataSet set = new LineDataSet(entrylists, title);
        styleDataSet(set, color, LineDataSet.Mode.LINEAR);
        set.a(new f() {
            @Override
            public String a(float value, Entry entry, int dataSetIndex, j viewPortHandler) {
                return "" + new DecimalFormat("0.00").format(value);
            }
        });

        // This needs line data to already be present, as set up by setData. The new series shares
        // its x indices, so each low value lines up with a high value only when both lists have
        // the same length and order.
        chart.getLineData().a(set);
        chart.invalidate();
    }

}
