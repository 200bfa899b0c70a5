// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.ViewPortHandler (not on Maven Central): the
// chart's content area and its zoom and pan, kept as a touch matrix (scale and translation of the content) that
// never zooms out below the minimum scales nor pans past the content's edges.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public class ViewPortHandler {

    private static final float MAX_SCALE = 50f;

    private final Matrix touch = new Matrix();
    private final RectF content = new RectF();
    private float minScaleX = 1f;
    private float minScaleY = 1f;
    private final float[] values = new float[9];

    /** Takes newMatrix as the zoom and pan, kept within limits; newMatrix is set to what was taken. */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        touch.set(newMatrix);
        limit();
        if (invalidate) {
            chart.invalidate();
        }
        newMatrix.set(touch);
        return newMatrix;
    }

    public Matrix getMatrixTouch() {
        return touch;
    }

    public void setContentRect(float left, float top, float right, float bottom) {
        content.set(left, top, right, bottom);
        limit();
    }

    public RectF getContentRect() {
        return content;
    }

    /** Scales of at least 1 (1 shows the whole content). */
    public void setMinimumScale(float x, float y) {
        minScaleX = Math.max(1f, x);
        minScaleY = Math.max(1f, y);
        limit();
    }

    public float getScaleX() {
        touch.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float getScaleY() {
        touch.getValues(values);
        return values[Matrix.MSCALE_Y];
    }

    public float getTransX() {
        touch.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    public float getTransY() {
        touch.getValues(values);
        return values[Matrix.MTRANS_Y];
    }

    private void limit() {
        touch.getValues(values);
        float sx = Math.min(Math.max(values[Matrix.MSCALE_X], minScaleX), MAX_SCALE);
        float sy = Math.min(Math.max(values[Matrix.MSCALE_Y], minScaleY), MAX_SCALE);
        float tx = Math.min(Math.max(values[Matrix.MTRANS_X], -content.width() * (sx - 1f)), 0f);
        float ty = Math.min(Math.max(values[Matrix.MTRANS_Y], -content.height() * (sy - 1f)), 0f);
        touch.setValues(new float[] { sx, 0, tx, 0, sy, ty, 0, 0, 1 });
    }
}
