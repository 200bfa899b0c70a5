/*
 * Tracks each gesture from its down event: it asks the parent chain not to intercept at once,
 * allows interception again once the finger passes the touch slop more vertically than
 * horizontally, and reports a tap on up if no move passed the slop. Every event still reaches
 * ViewPager's own handling afterwards.
 */
package cn.com.ixvozo.library.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * A banner ViewPager placed inside another pager or a scroll view. It keeps horizontal drags from
 * its parents, hands vertical drags back, and reports a tap (a touch that did not move) to its
 * OnSingleTouchListener.
 */
public class SubViewPager extends ViewPager {

    public interface OnSingleTouchListener {
        void onSingleTouch();
    }

    /**
     * The system's scaled slop: the distance a finger may drift before a touch counts as a drag.
     */
    private final int touchSlop;
    private OnSingleTouchListener onSingleTouchListener;
    private float downX;
    private float downY;
    private boolean moved;

    public SubViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSingleTouchListener(OnSingleTouchListener listener) {
        onSingleTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                moved = false;
                if (parent != null) {
                    // Blocking parents from the first event lets the banner receive horizontal
                    // moves that an outer pager or scroll view would otherwise take.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // Slop is checked per axis; with slop 16, a move of 10 px across and 20 px down
                // counts as moved and, being mostly vertical, lets the parent scroll.
                if (dx > touchSlop || dy > touchSlop) {
                    moved = true;
                    // A mostly horizontal drag keeps the block, and once released the block is not
                    // asked for again until the next down.
                    if (dy > dx && parent != null) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only an up with no move past the slop fires the tap; a cancel falls to default
                // and fires nothing.
                if (!moved && onSingleTouchListener != null) {
                    onSingleTouchListener.onSingleTouch();
                }
                break;
            default:
                break;
        }
        // The bookkeeping above never consumes events, so paging behaves as in ViewPager and its
        // return value is passed on.
        return super.dispatchTouchEvent(ev);
    }
}
