// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (not on Maven Central): a
// text drawn in the chart's lower right corner.
package com.github.mikephil.charting.components;

public class Description {

    private String text = "";
    private int textColor = 0xFF000000;
    private float textSize = 8f;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /** In dp. */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
