// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (not on Maven Central): one entry
// (a circle in the line's colour and its label) per line, drawn above the chart on the right (the line chart's
// one position; BELOW_CHART_CENTER is the pie chart's), wrapped onto more rows when word wrap is on.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        ABOVE_CHART_RIGHT, BELOW_CHART_CENTER
    }

    public enum LegendForm {
        CIRCLE
    }

    private float formSize = 8f;
    private float textSize = 10f;
    private boolean wordWrap;

    public void setPosition(LegendPosition position) {
    }

    public void setForm(LegendForm form) {
    }

    /** In dp. */
    public void setFormSize(float size) {
        this.formSize = size;
    }

    public float getFormSize() {
        return formSize;
    }

    /** In dp. */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    /** The width of line-shaped forms; circles have none. */
    public void setFormLineWidth(float width) {
    }

    /** The space between two entries of a row; the line chart keeps a fixed one, the pie chart draws no entries. */
    public void setXEntrySpace(float space) {
    }

    /** The space between two rows; as setXEntrySpace. */
    public void setYEntrySpace(float space) {
    }

    public void setWordWrapEnabled(boolean enabled) {
        this.wordWrap = enabled;
    }

    public boolean isWordWrapEnabled() {
        return wordWrap;
    }
}
