// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (not on Maven Central): draws the
// lines of its LineData (circles, values, fill) over a grid, with x labels below, y labels beside, a legend above
// on the right and the description in the lower right corner. Taps highlight the nearest point and show the
// marker above it; drags pan (or highlight while fully zoomed out), pinches and double taps zoom, a fling glides
// on when deceleration is on. The right axis labels the same values as the left one.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Each onDraw recomputes the unzoomed value ranges from the data and the axes, sets the content
 * rectangle on the ViewPortHandler, and maps values to pixels through its scale and translation.
 * Gestures copy its touch matrix, scale or translate the copy, and hand it back through refresh.
 * The highlight is shared: taps and drags set it, and onDraw draws its crosshair and marker.
 */
public class LineChart extends View {

    private LineData data;
    private Description description = new Description();
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private boolean drawGridBackground;
    private boolean drawBorders;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private MarkerView marker;
    private Highlight highlight;

    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    private boolean highlightPerDrag = true;
    private boolean dragDeceleration = true;
    private float frictionCoef = 0.9f;
    /** Set by setVisibleXRangeMaximum, 0 after setScaleMinima: the last of the two sets the x minimum scale. */
    private float visibleXRangeMaximum;
    private float scaleMinX = 1f;
    private float scaleMinY = 1f;
    private float phaseX = 1f;
    private float phaseY = 1f;
    private float flingX, flingY;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaler;
    /** The value ranges the content area shows when not zoomed. */
    private float xMin, xMax, yMin, yMax;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                flingX = flingY = 0;
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                highlightAt(e.getX(), e.getY(), true);
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapToZoom && (scaleXEnabled || scaleYEnabled)) {
                    zoom(scaleXEnabled ? 1.4f : 1f, scaleYEnabled ? 1.4f : 1f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (highlightPerDrag && viewPortHandler.getScaleX() <= 1f && viewPortHandler.getScaleY() <= 1f) {
                    highlightAt(e2.getX(), e2.getY(), false);
                } else if (dragEnabled) {
                    pan(-dx, -dy);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (dragEnabled && dragDeceleration) {
                    flingX = vx;
                    flingY = vy;
                    postOnAnimation(glide);
                }
                return true;
            }
        });
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float fx = pinchZoom ? d.getScaleFactor() : ratio(d.getCurrentSpanX(), d.getPreviousSpanX());
                float fy = pinchZoom ? d.getScaleFactor() : ratio(d.getCurrentSpanY(), d.getPreviousSpanY());
                zoom(scaleXEnabled ? fx : 1f, scaleYEnabled ? fy : 1f, d.getFocusX(), d.getFocusY());
                return true;
            }
        });
    }

    private final Runnable glide = new Runnable() {
        @Override
        public void run() {
            flingX *= frictionCoef;
            flingY *= frictionCoef;
            pan(flingX / 60f, flingY / 60f);
            if (Math.abs(flingX) >= 1f || Math.abs(flingY) >= 1f) {
                postOnAnimation(this);
            }
        }
    };

    private static float ratio(float current, float previous) {
        return previous > 0 ? current / previous : 1f;
    }

    // ---- data ----

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void clear() {
        data = null;
        highlight = null;
        invalidate();
    }

    /** Call after the data's points changed. */
    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    // ---- appearance and components ----

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        this.noDataTextColor = color;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setMarkerView(MarkerView marker) {
        this.marker = marker;
    }

    // ---- touch ----

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
        this.scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        this.scaleYEnabled = enabled;
    }

    /** On: both axes zoom together; off: each axis zooms by the pinch's spread along it. */
    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoom = enabled;
    }

    /** Dragging while fully zoomed out highlights the point under the finger. */
    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDrag = enabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        this.dragDeceleration = enabled;
    }

    /** What share of its speed a fling keeps each frame, in [0, 1). */
    public void setDragDecelerationFrictionCoef(float coef) {
        this.frictionCoef = Math.max(0f, Math.min(coef, 0.999f));
    }

    // ---- viewport and animation ----

    /** Zooms all the way out. */
    public void fitScreen() {
        viewPortHandler.refresh(new Matrix(), this, true);
    }

    /** At most this many x units are visible at once: zooming out stops there. */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
        invalidate();
    }

    public void setScaleMinima(float scaleX, float scaleY) {
        visibleXRangeMaximum = 0;
        scaleMinX = scaleX;
        scaleMinY = scaleY;
        invalidate();
    }

    /** Grows the lines in from the left over durationX ms and up from the bottom over durationY ms. */
    public void animateXY(int durationX, int durationY) {
        // ValueAnimator's default interpolator speeds up and then slows down, so the lines grow
        // slowly at the start and the end. The library's animateXY without an easing argument
        // grows them at an even rate.
        ValueAnimator x = ValueAnimator.ofFloat(0f, 1f).setDuration(durationX);
        x.addUpdateListener(a -> {
            phaseX = (Float) a.getAnimatedValue();
            invalidate();
        });
        ValueAnimator y = ValueAnimator.ofFloat(0f, 1f).setDuration(durationY);
        y.addUpdateListener(a -> {
            phaseY = (Float) a.getAnimatedValue();
            invalidate();
        });
        x.start();
        y.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        scaler.onTouchEvent(event);
        if (!scaler.isInProgress()) {
            gestures.onTouchEvent(event);
        }
        return true;
    }

    private void zoom(float fx, float fy, float x, float y) {
        RectF c = viewPortHandler.getContentRect();
        Matrix m = new Matrix(viewPortHandler.getMatrixTouch());
        m.postScale(fx, fy, x - c.left, y - c.top);
        viewPortHandler.refresh(m, this, true);
    }

    private void pan(float dx, float dy) {
        Matrix m = new Matrix(viewPortHandler.getMatrixTouch());
        m.postTranslate(dx, dy);
        viewPortHandler.refresh(m, this, true);
    }

    /** Highlights the shown point nearest to (x, y); a tap on the highlighted point takes the highlight off. */
    private void highlightAt(float x, float y, boolean toggle) {
        if (data == null) {
            return;
        }
        Entry nearest = null;
        int nearestSet = -1;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float d = (float) Math.hypot(px(e.getX()) - x, py(e.getY()) - y);
                if (d < best) {
                    best = d;
                    nearest = e;
                    nearestSet = i;
                }
            }
        }
        if (nearest == null || (toggle && highlight != null && highlight.getX() == nearest.getX()
                && highlight.getY() == nearest.getY() && highlight.getDataSetIndex() == nearestSet)) {
            highlight = null;
        } else {
            highlight = new Highlight(nearest.getX(), nearest.getY(), nearestSet);
            if (marker != null) {
                marker.refreshContent(nearest, highlight);
            }
        }
        invalidate();
    }

    // ---- drawing ----

    private float px(float x) {
        RectF c = viewPortHandler.getContentRect();
        return c.left + (x - xMin) / (xMax - xMin) * c.width() * viewPortHandler.getScaleX() + viewPortHandler.getTransX();
    }

    private float py(float y) {
        RectF c = viewPortHandler.getContentRect();
        return c.top + (1f - (y - yMin) / (yMax - yMin)) * c.height() * viewPortHandler.getScaleY() + viewPortHandler.getTransY();
    }

    /** The x value at pixel column px. */
    private float valueX(float px) {
        RectF c = viewPortHandler.getContentRect();
        return xMin + (px - c.left - viewPortHandler.getTransX()) / viewPortHandler.getScaleX() / c.width() * (xMax - xMin);
    }

    /** The y value at pixel row py. */
    private float valueY(float py) {
        RectF c = viewPortHandler.getContentRect();
        return yMin + (1f - (py - c.top - viewPortHandler.getTransY()) / viewPortHandler.getScaleY() / c.height()) * (yMax - yMin);
    }

    private float dp(float value) {
        return value * density;
    }

    /** Label values from low to high: multiples of a round step (1, 2 or 5 times a power of ten, then a multiple of the
     *  granularity), about count of them. */
    private static List<Float> labelValues(AxisBase axis, float low, float high, int count) {
        float raw = (high - low) / Math.max(1, count);
        float magnitude = (float) Math.pow(10, Math.floor(Math.log10(raw)));
        float step = raw <= magnitude ? magnitude : raw <= 2 * magnitude ? 2 * magnitude : raw <= 5 * magnitude ? 5 * magnitude : 10 * magnitude;
        if (axis.getGranularity() > 0) {
            step = (float) Math.ceil(step / axis.getGranularity()) * axis.getGranularity();
        }
        List<Float> values = new ArrayList<Float>();
        for (double v = Math.ceil(low / step - 1e-4) * step; v <= high + step * 1e-4 && values.size() < 1000; v += step) {
            values.add((float) v + 0f); // + 0f turns -0 into 0
        }
        return values;
    }

    /** The legend's rows, each a list of data set indexes, fitted into width when word wrap is on. */
    private List<List<Integer>> legendRows(float width) {
        List<List<Integer>> rows = new ArrayList<List<Integer>>();
        List<Integer> row = new ArrayList<Integer>();
        float used = 0;
        paint.setTextSize(dp(legend.getTextSize()));
        for (int i = 0; i < data.getDataSetCount(); i++) {
            float w = legendEntryWidth(i);
            if (legend.isWordWrapEnabled() && !row.isEmpty() && used + w > width) {
                rows.add(row);
                row = new ArrayList<Integer>();
                used = 0;
            }
            row.add(i);
            used += w;
        }
        rows.add(row);
        return rows;
    }

    private float legendEntryWidth(int index) {
        String label = data.getDataSetByIndex(index).getLabel();
        return dp(legend.getFormSize()) + dp(5) + (label == null ? 0 : paint.measureText(label)) + dp(10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getEntryCount() == 0) {
            if (noDataText != null && noDataText.length() > 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(noDataTextColor);
                paint.setTextSize(dp(12));
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }
        xMin = xAxis.getAxisMinimum(data.getXMin());
        xMax = xAxis.getAxisMaximum(data.getXMax());
        if (xMax <= xMin) {
            xMax = xMin + 1;
        }
        // Only the left axis's minimum and maximum set the y range, and both sides label it. The
        // library gives the right axis its own range, taken from the data sets bound to it.
        yMin = axisLeft.getAxisMinimum(data.getYMin());
        yMax = axisLeft.getAxisMaximum(data.getYMax());
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }

        // content area: room for the legend above, x labels below, y labels beside
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(10));
        paint.setPathEffect(null);
        float labelWidth = Math.max(paint.measureText(axisLeft.getFormattedLabel(yMax)), paint.measureText(axisLeft.getFormattedLabel(yMin)));
        float left = dp(8) + (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled() ? labelWidth + dp(4) : 0);
        float right = getWidth() - dp(8) - (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled() ? labelWidth + dp(4) : 0);
        // The x labels always sit below the content area. The library's XAxis defaults to the top
        // and lets setPosition choose.
        float bottom = getHeight() - dp(8) - (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? dp(14) : 0);
        List<List<Integer>> legendRows = legendRows(right - left);
        float legendRowHeight = Math.max(dp(legend.getTextSize()), dp(legend.getFormSize())) * 1.4f;
        float top = dp(8) + legendRows.size() * legendRowHeight;
        viewPortHandler.setContentRect(left, top, right, bottom);
        float minScaleX = visibleXRangeMaximum > 0 ? (xMax - xMin) / visibleXRangeMaximum : scaleMinX;
        viewPortHandler.setMinimumScale(minScaleX, scaleMinY);
        RectF c = viewPortHandler.getContentRect();

        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, paint);
        }
        List<Float> xLabels = labelValues(xAxis, valueX(c.left), valueX(c.right), Math.max(1, (int) (c.width() / dp(48))));
        List<Float> yLabels = labelValues(axisLeft, valueY(c.bottom), valueY(c.top), 6);

        // grid and data, clipped to the content area
        canvas.save();
        canvas.clipRect(c);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.7f));
        paint.setColor(Color.rgb(210, 210, 210));
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            paint.setPathEffect(xAxis.getGridDashPathEffect());
            for (float v : xLabels) {
                canvas.drawLine(px(v), c.top, px(v), c.bottom, paint);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
            paint.setPathEffect(axisLeft.getGridDashPathEffect());
            for (float v : yLabels) {
                canvas.drawLine(c.left, py(v), c.right, py(v), paint);
            }
        }
        paint.setPathEffect(null);
        if (axisLeft.isDrawZeroLineEnabled() && yMin < 0 && yMax > 0) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(c.left, py(0), c.right, py(0), paint);
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            drawDataSet(canvas, i, data.getDataSetByIndex(i));
        }
        if (highlight != null) {
            ILineDataSet set = data.getDataSetByIndex(highlight.getDataSetIndex());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getHighLightColor());
            paint.setStrokeWidth(dp(set.getHighlightLineWidth()));
            paint.setPathEffect(set.getDashPathEffectHighlight());
            float hx = px(highlight.getX());
            float hy = py(highlight.getY() * phaseY);
            canvas.drawLine(hx, c.top, hx, c.bottom, paint);
            canvas.drawLine(c.left, hy, c.right, hy, paint);
            paint.setPathEffect(null);
        }
        canvas.restore();

        // borders, axis lines
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(Color.GRAY);
        if (drawBorders) {
            canvas.drawRect(c, paint);
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(c.left, c.bottom, c.right, c.bottom, paint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(c.left, c.top, c.left, c.bottom, paint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(c.right, c.top, c.right, c.bottom, paint);
        }

        // labels
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(dp(10));
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            paint.setTextAlign(Paint.Align.CENTER);
            for (float v : xLabels) {
                String text = xAxis.getFormattedLabel(v);
                float x = px(v);
                if (xAxis.isAvoidFirstLastClippingEnabled()) {
                    float half = paint.measureText(text) / 2;
                    x = Math.max(half, Math.min(x, getWidth() - half));
                }
                float y = c.bottom + dp(14);
                canvas.save();
                canvas.rotate(xAxis.getLabelRotationAngle(), x, y);
                canvas.drawText(text, x, y, paint);
                canvas.restore();
            }
        }
        float textMiddle = paint.getTextSize() / 3;
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            for (float v : yLabels) {
                canvas.drawText(axisLeft.getFormattedLabel(v), c.left - dp(4), py(v) + textMiddle, paint);
            }
        }
        if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) {
            paint.setTextAlign(Paint.Align.LEFT);
            for (float v : yLabels) {
                canvas.drawText(axisRight.getFormattedLabel(v), c.right + dp(4), py(v) + textMiddle, paint);
            }
        }

        // legend, above the chart on the right
        paint.setTextSize(dp(legend.getTextSize()));
        paint.setTextAlign(Paint.Align.LEFT);
        float form = dp(legend.getFormSize());
        for (int r = 0; r < legendRows.size(); r++) {
            List<Integer> row = legendRows.get(r);
            float width = 0;
            for (int i : row) {
                width += legendEntryWidth(i);
            }
            // The legend is always right-aligned in rows above the chart. The library's Legend
            // defaults to the bottom left and follows its alignment settings.
            float x = c.right - width + dp(10);
            float y = dp(8) + legendRowHeight * (r + 0.5f);
            for (int i : row) {
                ILineDataSet set = data.getDataSetByIndex(i);
                paint.setColor(set.getColor());
                // Each legend form is a circle. The library's Legend defaults to a square form.
                canvas.drawCircle(x + form / 2, y, form / 2, paint);
                paint.setColor(Color.DKGRAY);
                if (set.getLabel() != null) {
                    canvas.drawText(set.getLabel(), x + form + dp(5), y + paint.getTextSize() / 3, paint);
                }
                x += legendEntryWidth(i);
            }
        }

        if (description != null && description.getText() != null && description.getText().length() > 0) {
            paint.setColor(description.getTextColor());
            paint.setTextSize(dp(description.getTextSize()));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - dp(8), getHeight() - dp(8), paint);
        }

        if (marker != null && highlight != null) {
            // The marker is centred above the point and clamped to the view's width. The library
            // places a MarkerView by its offset, which by default puts the marker's top-left
            // corner on the point.
            float mx = Math.max(0, Math.min(px(highlight.getX()) - marker.getWidth() / 2f, getWidth() - marker.getWidth()));
            float my = Math.max(0, py(highlight.getY() * phaseY) - marker.getHeight());
            canvas.save();
            canvas.translate(mx, my);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    /** The line through the points shown so far (phaseX), its fill, circles and values. */
    private void drawDataSet(Canvas canvas, int index, ILineDataSet set) {
        int shown = (int) Math.ceil(set.getEntryCount() * phaseX);
        if (shown == 0) {
            return;
        }
        Path line = new Path();
        for (int j = 0; j < shown; j++) {
            Entry e = set.getEntryForIndex(j);
            if (j == 0) {
                line.moveTo(px(e.getX()), py(e.getY() * phaseY));
            } else {
                line.lineTo(px(e.getX()), py(e.getY() * phaseY));
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(px(set.getEntryForIndex(shown - 1).getX()), py(yMin));
            fill.lineTo(px(set.getEntryForIndex(0).getX()), py(yMin));
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            // The fill's alpha is always 0x55, which is 85, the library's default. The library
            // uses the data set's own fill alpha or fill drawable.
            paint.setColor((set.getFillColor() & 0x00FFFFFF) | 0x55000000);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(set.getValueTextSize()));
        for (int j = 0; j < shown; j++) {
            Entry e = set.getEntryForIndex(j);
            float x = px(e.getX());
            float y = py(e.getY() * phaseY);
            paint.setColor(set.getCircleColor());
            // Circles are solid discs. The library's LineDataSet draws a hole in each circle by
            // default.
            canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
            if (set.isDrawValuesEnabled()) {
                String text = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(e.getY(), e, index, viewPortHandler)
                        : new DecimalFormat("0.#").format(e.getY());
                paint.setColor(Color.DKGRAY);
                canvas.drawText(text, x, y - dp(set.getCircleRadius()) - dp(3), paint);
            }
        }
    }
}
