/*
 * Stand-in for cn.com.pager.NoPreloadViewPager (a ViewPager variant that does not preload the
 * neighbouring pages), which is not served by Maven Central. Only the members the app calls.
 */
package cn.com.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds exactly one page of its adapter at a time: switching destroys the shown page and
 * instantiates the new one. A horizontal swipe moves one page left or right.
 */
public class NoPreloadViewPager extends FrameLayout {
    PagerAdapter adapter;
    int currentItem;
    /** The strip bound through PagerSlidingTabStrip.setViewPager, told about page changes. */
    PagerSlidingTabStrip strip;
    private Object currentObject;
    private final int touchSlop;
    private float downX;
    private float downY;

    public NoPreloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null && currentObject != null) {
            adapter.startUpdate(this);
            adapter.destroyItem(this, currentItem, currentObject);
            adapter.finishUpdate(this);
        }
        currentObject = null;
        currentItem = 0;
        adapter = newAdapter;
        if (adapter != null && adapter.getCount() > 0) {
            showItem(0);
        }
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item != currentItem || currentObject == null) {
            showItem(item);
        }
    }

    private void showItem(int item) {
        adapter.startUpdate(this);
        if (currentObject != null) {
            adapter.destroyItem(this, currentItem, currentObject);
        }
        currentItem = item;
        currentObject = adapter.instantiateItem(this, item);
        adapter.setPrimaryItem(this, item, currentObject);
        adapter.finishUpdate(this);
        if (strip != null) {
            strip.onPageSelected(item);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            return dx > touchSlop && dx > 2 * Math.abs(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > 2 * Math.abs(ev.getY() - downY)) {
                setCurrentItem(dx < 0 ? currentItem + 1 : currentItem - 1);
            }
        }
        return true;
    }
}
