// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.PieChart (not on Maven Central). The app
// sets up the ring (hole, transparent circle, touch rotation, legend) and never hands the chart any data, and
// this stand-in has no data API: it draws what MPAndroidChart draws without data, the no-data text in its centre.
// The ring settings shape slices, so they have nothing to change here.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.github.mikephil.charting.components.Legend;

public class PieChart extends View {

    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        super(context);
        paint.setColor(Color.rgb(247, 189, 51));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
    }

    public void setDrawHoleEnabled(boolean enabled) {
    }

    /** The hole's radius in percent of the pie's. */
    public void setHoleRadius(float percent) {
    }

    /** The radius of the half-transparent circle around the hole, in percent of the pie's. */
    public void setTransparentCircleRadius(float percent) {
    }

    /** Whether a drag turns the pie. */
    public void setRotationEnabled(boolean enabled) {
    }

    public Legend getLegend() {
        return legend;
    }

    /** Highlights the slice at x of the data set; a chart without data has no slice, so nothing changes. */
    public void highlightValue(float x, int dataSetIndex) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
    }
}
