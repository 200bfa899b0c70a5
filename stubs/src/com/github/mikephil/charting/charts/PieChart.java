// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.PieChart (not on Maven Central). Without data it
// draws what MPAndroidChart draws, the no-data text in its centre; with data, one slice per entry in a colour of
// its own, sized by the entry's share of the sum, and each slice's label at its middle. The ring settings (hole,
// transparent circle, touch rotation, legend) change nothing here.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.PieData;

import java.util.List;

public class PieChart extends View {

    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final int[] SLICE_COLORS = {0xFF2E6DB4, 0xFF3A8A2E, 0xFFB43A2E, 0xFF7A2EB4, 0xFF2E8A8A};
    private PieData data;

    public PieChart(Context context) {
        super(context);
        paint.setColor(Color.rgb(247, 189, 51));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
        slicePaint.setTextAlign(Paint.Align.CENTER);
        slicePaint.setTextSize(paint.getTextSize());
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

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    /** Asks for the slice at x to be highlighted; this stand-in draws no highlight, so it only redraws. */
    public void highlightValue(float x, int dataSetIndex) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        List<PieEntry> values = data.getDataSet().getValues();
        float sum = 0;
        for (PieEntry e : values) {
            sum += e.getValue();
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        RectF oval = new RectF(getWidth() / 2f - radius, getHeight() / 2f - radius,
                getWidth() / 2f + radius, getHeight() / 2f + radius);
        float start = 0;
        for (int i = 0; i < values.size(); i++) {
            float sweep = sum == 0 ? 0 : 360f * values.get(i).getValue() / sum;
            slicePaint.setColor(SLICE_COLORS[i % SLICE_COLORS.length]);
            canvas.drawArc(oval, start, sweep, true, slicePaint);
            double middle = Math.toRadians(start + sweep / 2);
            slicePaint.setColor(Color.WHITE);
            canvas.drawText(values.get(i).getLabel(), (float) (oval.centerX() + radius / 2 * Math.cos(middle)),
                    (float) (oval.centerY() + radius / 2 * Math.sin(middle)), slicePaint);
            start += sweep;
        }
    }
}
