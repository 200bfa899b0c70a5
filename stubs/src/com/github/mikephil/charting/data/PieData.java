// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieData (not on Maven Central): the data set that a
// pie chart draws.
package com.github.mikephil.charting.data;

public class PieData {

    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
