/*
 * Sets up an MPAndroidChart LineChart once in the constructor and then fills it from ComBean
 * lists. setData builds the first data set from each bean's rate, with the list index as x, sizes
 * the left axis and installs the formatters; addDataSet appends more sets to the data already on
 * the chart. Every set goes through styleDataSet for shared styling. setData must run before
 * addDataSet, because addDataSet reads chart.getLineData(). setMarkerView hands the marker
 * whatever x-axis formatter is installed at that moment, so calling it after setData gives the
 * marker the date formatter.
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

public class LineChartHelper {

    private LineChart chart;
    private YAxis leftAxis;
    private YAxis rightAxis;
    private XAxis xAxis;
    private Legend legend;

    /**
     * Caches the three axes and applies the fixed styling; the legend field is only assigned
     * inside configureChart.
     */
    public LineChartHelper(LineChart _chart) {

        this.chart = _chart;
        leftAxis = _chart.getAxisLeft();
        rightAxis = _chart.getAxisRight();
        xAxis = _chart.getXAxis();

        configureChart(this.chart);
    }

    /**
     * Sets the fixed look: transparent background, no borders, no double-tap zoom, white axis
     * colours, dashed grid lines on the left axis only, right axis hidden, x labels at the bottom
     * and the legend turned off. Because the axes are read again here, the method does not depend
     * on the constructor's earlier assignments.
     */
    private void configureChart(LineChart chart) {
        chart.setDrawGridBackground(false);
        chart.setBackgroundColor(Color.TRANSPARENT);
        chart.setDrawBorders(false);
        chart.setDoubleTapToZoomEnabled(false);

        // no description text
        com.github.mikephil.charting.components.Description des = new com.github.mikephil.charting.components.Description();
        des.setEnabled(false);
        chart.setDescription(des);

        xAxis = chart.getXAxis();
        xAxis.setGridColor(0xffffffff);
        leftAxis = chart.getAxisLeft();
        leftAxis.setGridColor(0xffffffff);
        rightAxis = chart.getAxisRight();
        rightAxis.setGridColor(0xffffffff);

        // These calls set each axis's label text colour, not its grid colour.
        xAxis.setTextColor(0xffffffff); // x-axis grid lines
        leftAxis.setTextColor(0xffffffff); // left grid lines
        rightAxis.setTextColor(0xffffffff); // right grid lines

        xAxis.setDrawGridLines(false);
        rightAxis.setDrawGridLines(false);

        leftAxis.setDrawGridLines(true);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawTopYLabelEntry(true);

        rightAxis.setEnabled(false);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceMin(0.0f);
        xAxis.setAxisLineWidth(1f);

        leftAxis.setSpaceMin(0f);
        rightAxis.setSpaceMin(0f);

        legend = chart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);

        legend.setTextSize(12f);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false); // 图例テキストの改行
        legend.setEnabled(false); // 図例表示
    }

    /***
     * LineDataSetを設定する
     *
     * @param set：データセット
     * @param color：線の色
     * @param m：モード
     */
    private void styleDataSet(LineDataSet set, int color, LineDataSet.Mode m) {
        // 線の色
        set.setColor(color);
        set.setCircleColor(color);
        set.setLineWidth(1f); // 線の幅
        set.setCircleRadius(3f); // 値点半径サイズ
        set.setHighlightEnabled(false);
        set.setDrawValues(false);

        // 1つだけある場合
        if (set.getEntryCount() == 1) {
            // 輝点を描画する
            set.setHighlightEnabled(true);
            // A single entry has no neighbour to join a line to, so its point is drawn as a
            // circle. With two or more entries the circles are left off and only the line shows.
            set.setDrawCircles(true);

        } else {
            // 輝点を描画しない
            set.setHighlightEnabled(true);
            set.setDrawCircles(false);
        }
        set.setValueTextSize(10f);
        set.setDrawFilled(true);

        set.setCircleHoleRadius(1f);
        set.setFormSize(1.5f * 10f);

        // A null mode falls back to cubic Bezier; both callers in this class pass LINEAR.
        if (null == m) {
            set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        } else {
            set.setMode(m);
        }

    }

    /**
     * The marker gets the x-axis formatter so its date matches the axis. It also writes into the
     * two caller-owned TextViews on every highlight.
     */
    public void setMarkerView(Context context, TextView firstValueView, TextView secondValueView) {
        LineMarkerView lineMarkerView = new LineMarkerView(context, firstValueView, secondValueView, xAxis.getValueFormatter());
        lineMarkerView.setChartView(chart);
        chart.setMarker(lineMarkerView);
        chart.invalidate();
    }

    /***
     * 線を設定する
     */
    public void setData(final List<ComBean> beans, String valueName, int color) {

        // Each bean becomes one entry whose x is its position in the list and whose y is its rate,
        // so x=0 is the first bean.
        List<Entry> entries = new ArrayList<Entry>();

        for (int i = 0; i < beans.size(); i++) {

            ComBean bean = beans.get(i);

            Entry entry = new Entry(i, (float) bean.getRate());

            entries.add(entry);
        }

        // x軸の表示数
        xAxis.setLabelCount(beans.size() <= 10 ? (beans.size()) : 10, false);
        // The label count set just above is the bean count capped at ten: 25 beans give 10 labels
        // and 4 give 4. Labels and the axis line are then hidden, but the formatter stays on the
        // axis, where setMarkerView can pick it up.
        xAxis.setDrawAxisLine(false); //グリッド線
        xAxis.setDrawLabels(false); // x軸描画不要

        // x軸値の設定
        final List<ComBean> tempSourceList = beans;
        xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {

                // The x value is truncated and wrapped by the list size, so x=12 on a 10-bean list
                // maps to bean 2. The list must be non-empty, since an int modulo by zero throws.
                int result = (int) value % tempSourceList.size();
                return DateUtils.convertDateFormat(tempSourceList.get(result).getTradeDate());
            }

        });

        // y軸最大値の設定

        if (beans.size() == 1) {
            // With one bean the top is 1.2 times its rate, for example rate 50 gives a top of 60
            // over a bottom of 0.
            float maxValue = 0;
            maxValue = (float) beans.get(0).getRate();
            leftAxis.setAxisMaximum(maxValue * 1.2f);
            leftAxis.setAxisMinimum(0f);

        } else {
            if (beans.size() <= 1) {
                leftAxis.setLabelCount(5);

            } else {
                // maxValue starts at 0, so when every rate is 0 or below, the top is 0 and
                // matches the bottom.
                float maxValue = 0f;
                // With several beans the top is 1.2 times the largest rate, for example rates 3, 8
                // and 5 give a top of 9.6.
                for (int i = 0; i < beans.size(); i++) {
                    if (beans.get(i).getRate() > maxValue) {
                        maxValue = (float) beans.get(i).getRate();
                    }
                }
                leftAxis.setAxisMaximum(maxValue * 1.2f);
                leftAxis.setAxisMinimum(0f);
            }
        }

        // y軸表示
        leftAxis.setDrawAxisLine(false);

        // y軸グリッド線を破線に設定
        leftAxis.setDrawZeroLine(true);
        // y軸グリッド線の色
        leftAxis.setZeroLineColor(Color.WHITE);
        leftAxis.setZeroLineWidth(1f);
        // A granularity of 1 keeps left-axis labels on whole-number steps, which fits the
        // formatter below, since it truncates to an int.
        leftAxis.setGranularity(1f);
        // y軸グリッド線を先頭
        leftAxis.setAxisLineColor(Color.WHITE);
        // y軸の値フォーマット
        leftAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase yAxis) {
                // The cast drops the fraction, so 9.6 is shown as 9.
                return (int) value + "";
            }
        });

        LineDataSet d1 = new LineDataSet(entries, valueName);
        styleDataSet(d1, color, LineDataSet.Mode.LINEAR);

        d1.setValueFormatter(new IValueFormatter() {

            @Override
            public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler handler) {
                // DecimalFormat("0") rounds to a whole number, for example 7.6 becomes "8".
                return "" + new DecimalFormat("0").format(value);
            }
        });

        com.github.mikephil.charting.data.LineData dataSets = new com.github.mikephil.charting.data.LineData(d1);

        // Replaces whatever data the chart held with this single set; further sets come through
        // addDataSet.
        this.chart.setData(dataSets);
    }

    /***
     * 線を追加する
     *
     * @param beans
     * @param valueName
     * @param color
     */
    public void addDataSet(List<ComBean> beans, String valueName, int color) {
        // Entries use the same position-as-x scheme as setData. Points in different sets therefore
        // line up by index, and the marker reads every set at that same index.
        List<Entry> entries = new ArrayList<Entry>();

        for (int i = 0; i < beans.size(); i++) {

            ComBean bean = beans.get(i);

            Entry entry = new Entry(i, (float) bean.getRate());

            entries.add(entry);
        }

        LineDataSet d1 = new LineDataSet(entries, valueName);
        styleDataSet(d1, color, LineDataSet.Mode.LINEAR);

        d1.setValueFormatter(new IValueFormatter() {

            @Override
            public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler handler) {
                return "" + new DecimalFormat("0").format(value);
            }
        });

        // This needs line data already on the chart from setData; invalidate then redraws with the
        // extra set.
        chart.getLineData().addDataSet(d1);
        chart.invalidate();
    }
}
