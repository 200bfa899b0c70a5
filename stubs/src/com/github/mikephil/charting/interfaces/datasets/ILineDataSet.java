// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.ILineDataSet (not on Maven
// Central): what a LineChart reads from a line's data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface ILineDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    String getLabel();

    int getColor();

    int getCircleColor();

    /** Line width, circle radius and value text size are in dp. */
    float getLineWidth();

    float getCircleRadius();

    float getValueTextSize();

    boolean isDrawFilledEnabled();

    int getFillColor();

    boolean isDrawValuesEnabled();

    /** Null when none was set. */
    IValueFormatter getValueFormatter();

    boolean isHighlightEnabled();

    int getHighLightColor();

    float getHighlightLineWidth();

    /** Null for a solid highlight line. */
    DashPathEffect getDashPathEffectHighlight();
}
