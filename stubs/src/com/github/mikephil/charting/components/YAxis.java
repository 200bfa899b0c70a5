// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (not on Maven Central).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private boolean drawZeroLine;

    /** Draws a solid line at value 0. */
    public void setDrawZeroLine(boolean enabled) {
        this.drawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }
}
