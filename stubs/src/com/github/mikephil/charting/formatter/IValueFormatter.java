// Stand-in for MPAndroidChart 3.0's com.github.mikephil.charting.formatter.IValueFormatter (not on Maven
// Central): the text drawn for a point's value.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface IValueFormatter {
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
