// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieDataSet (not on Maven Central): the slices of
// a pie, one per entry.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {

    private final List<PieEntry> values;

    public PieDataSet(List<PieEntry> values, String label) {
        this.values = values;
    }

    public List<PieEntry> getValues() {
        return values;
    }
}
