// Stand-in for MPAndroidChart's PieData: holds the one data set of a pie chart.
package com.github.mikephil.charting.data;

public class PieData {

    private PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    /** Sum of all slice values. */
    public float getYValueSum() {
        float sum = 0f;
        for (PieEntry e : dataSet.getValues()) {
            sum += e.getValue();
        }
        return sum;
    }
}
