/*
 * A popup marker for a LineChart that, on each highlight, shows the date and the y values at the
 * tapped x from the chart's first two data sets. Each value is written twice: into the marker's
 * own layout views and into two TextViews supplied by the caller. The date text comes from the
 * x-axis formatter passed in at construction.
 */
package com.obnoro.kangxi.business.ui.healthBank.celiang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.obnoro.kangxi.R;

import java.text.DecimalFormat;
import java.util.List;

/* custom highlighted item popup on tap --- lineChart. */

public class LineMarkerView extends MarkerView {

	private com.github.mikephil.charting.formatter.IAxisValueFormatter labelFormatter;
	private TextView firstValueView;
	private TextView secondValueView;
	private TextView dateView;
	private TextView value0View;
	private TextView value1View;
	DecimalFormat formatter = new DecimalFormat("0");

	/**
	 * The super constructor inflates the marker layout, and the three view lookups rely on ids in
	 * that layout.
	 */
	public LineMarkerView(Context context, TextView firstValueView, TextView secondValueView,com.github.mikephil.charting.formatter.IAxisValueFormatter xFormatter) {
		super(context, R.layout.layout_markview);
		this.firstValueView = firstValueView;
		this.secondValueView = secondValueView;
		this.labelFormatter = xFormatter;
		dateView = (TextView) findViewById(R.id.tv_date);
		value0View = (TextView) findViewById(R.id.tv_value0);
		value1View = (TextView) findViewById(R.id.tv_value1);
	}

	@Override
	@SuppressLint("SetTextI18n")
	public void refreshContent(Entry e, com.github.mikephil.charting.highlight.Highlight highlight) {

		Chart chartView = getChartView();//markerview所在的chart
		if (chartView instanceof LineChart) {
			com.github.mikephil.charting.data.LineData lineData = ((LineChart)chartView).getLineData();
			LineDataSet firstSet, secondSet;

			List<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> list = lineData.getDataSets();
			int numSets = list.size();

			// Any sets beyond the second are ignored.
			if (numSets > 1) {// two sets
				firstSet = (LineDataSet) list.get(0);
				secondSet = (LineDataSet) list.get(1);
			} else if (numSets == 1) {// one set
				firstSet = (LineDataSet) list.get(0);
				secondSet = null;
			} else {// no set
				firstSet = secondSet = null;
			}

			if (firstSet != null) {
				double value;
				// The x value is used as a list index, which works because LineChartHelper gives
				// each entry an x equal to its position. A set that is too short shows "--", for
				// example x=5 against 4 values.
				if (firstSet.getValues().size() > e.getX()) {
					value = firstSet.getValues().get((int) e.getX()).getY();
					value0View.setText(firstSet.getLabel() + ":" + formatter.format(value));
					firstValueView.setText("" + formatter.format(value));
				} else {
					value0View.setText(firstSet.getLabel() + ":--");
					firstValueView.setText("--");
				}
			}

			if (secondSet != null) {
				double value;
				if (secondSet.getValues().size() > e.getX()) {
					value =  secondSet.getValues().get((int) e.getX()).getY();
					value1View.setText(secondSet.getLabel() + ":" + formatter.format(value));
					secondValueView.setText(""+formatter.format(value));
				} else {
					value1View.setText(secondSet.getLabel() + ":--");
					secondValueView.setText("--");
				}
			}

			// e.getX()  =  x轴value;   e.getY() = y轴value
			dateView.setText(labelFormatter.getFormattedValue(e.getX(), null));

		}
		// The super call runs after the texts are set so the marker is measured and laid out with
		// its new content.
		super.refreshContent(e,highlight);
	}

	@Override
	public MPPointF getOffset() {

		// Centres the marker horizontally on the point and places it just above: a 200×80 marker
		// gets the offset (-100, -80).
		return new MPPointF(-(getWidth() / 2), -getHeight());
	}


}
