/*
 * Configures a PieChart once in the constructor and fills it with labelled slices in setPieData.
 * The constructor's setup flips hole drawing and percent mode relative to the chart's current
 * state. setPieData later removes the hole and the centre text and turns percent values on, so the
 * look after data is loaded comes from setPieData.
 */
package com.obnoro.kangxi.business.ui.healthBank.celiang;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.PieData;

import java.util.ArrayList;
import java.util.List;

public class PieChartHelper {

    PieChart chart;

    public PieChartHelper(PieChart pieChart) {
        this.chart = pieChart;
        // ピーチャートの形状を設定する
        configureChart();
    }

    /**
     * Chartを設定する
     */
    private void configureChart() {

        // ドーナツの中心部の穴のサイズ
        this.chart.setHoleRadius(60f);
        this.chart.setTransparentCircleRadius(40f);

        // 真ん中に文字を表示
        this.chart.setDrawCenterText(true);

        // This flips whatever the chart's current hole setting is, so the result depends on the
        // chart's state when the helper is built.
        if (chart.isDrawHoleEnabled()) {
            chart.setDrawHoleEnabled(false);
        } else {
            chart.setDrawHoleEnabled(true);
        }

        // ピーチャートの開始位置
        this.chart.setRotationAngle(90);

        // 回転オンにして
        this.chart.setRotationEnabled(true);

        // パーセンテージを使うとオンにして、オフになると値を使用する
        this.chart.setUsePercentValues(!chart.isUsePercentValuesEnabled());

        // The percent-mode call above inverts the current setting, and setPieData later sets it to
        // true regardless.
        this.chart.getDescription().setEnabled(false);

        // エントリー文字関連の表示以外はここで設定しない
        this.chart.setDrawEntryLabels(false);

        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        // アニメーション
        chart.animateXY(1000, 1000);

        // 表示例
        Legend legend = chart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setEnabled(false);
    }

    public void setPieData(List<String> labels, List<Float> xVals, List<Integer> colors) {

        // ドーナツの中心部の穴のサイズ
        chart.setHoleRadius(0f);
        chart.setTransparentCircleRadius(0f);

        chart.setDrawCenterText(false);

        List<PieEntry> yValues = new ArrayList<PieEntry>();

        // Labels and values are paired by index, so labels must hold at least as many items as
        // xVals. Colours are applied to slices in order, repeating if there are fewer colours than
        // slices.
        for (int i = 0; i < xVals.size(); i++) {
            yValues.add(new PieEntry(xVals.get(i), labels.get(i)));
        }

        // The data set label is empty; the legend that would show it is disabled in
        // configureChart.
        PieDataSet dataSet = new PieDataSet(yValues, "");

        // ValueLineをpercentで表示
        dataSet.setValueFormatter(new PercentFormatter());

        // ValueLineの位置をチャートの外にする
        dataSet.setDrawValues(true);

        // chartviewの矢文字サイズ設定
        dataSet.setValueTextSize(12f);
        dataSet.setColors(colors);
        dataSet.setValueTextColor(Color.WHITE);

        PieData data = new PieData(dataSet);
        chart.setData(data);

        // 百分比設置
        chart.setUsePercentValues(true);
        chart.invalidate();
    }

}
