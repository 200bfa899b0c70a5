/*
 * Draws count evenly spaced dots centred in the padded area. setCount changes the measured width,
 * so it asks for a new layout and redraw; setSeletion only changes which dot is white, so it just
 * redraws.
 */
package cn.com.ixvozo.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots under a banner: one per page, the selected one drawn white. */
public class FlowIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius is 3 dp and space is the 6 dp gap between neighbouring dots' edges.
     */
    private final float radius;
    private final float space;
    private int count;
    private int selected;

    public FlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        space = 6 * density;
    }

    public void setCount(int count) {
        this.count = count;
        // A selection past the new end resets to the first dot, e.g. selected 4 with a new count
        // of 3 becomes 0.
        if (selected >= count) {
            selected = 0;
        }
        requestLayout();
        invalidate();
    }

    /**
     * The index is not range-checked; one outside 0..count-1 leaves every dot gray.
     */
    public void setSeletion(int index) {
        selected = index;
        invalidate();
    }

    private float dotsWidth() {
        // At density 2 the radius is 6 and space 12, so 3 dots need 3*2*6 + 2*12 = 60 px.
        return count == 0 ? 0 : count * 2 * radius + (count - 1) * space;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(dotsWidth()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // x starts at the first dot's centre: left padding, plus half the spare width, plus one
        // radius.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - dotsWidth()) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x, y, radius, paint);
            // Each step is one diameter plus the gap, e.g. 12 + 12 = 24 px at density 2.
            x += 2 * radius + space;
        }
    }
}
