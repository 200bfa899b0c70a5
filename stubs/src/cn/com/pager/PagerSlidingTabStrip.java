/*
 * Stand-in for cn.com.pager.PagerSlidingTabStrip (a tab strip bound to NoPreloadViewPager), which
 * is not served by Maven Central. Only the members the app calls.
 */
package cn.com.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One text tab per page of the bound pager, titled by the adapter's getPageTitle. A click on a
 * tab switches the pager; the pager's page changes mark the selected tab. Sizes are in pixels.
 * Under the tabs it draws an underline and an indicator under the selected tab, and a divider
 * between tabs.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint();
    private int selected;
    private boolean shouldExpand;
    private int tabPadding;
    private int dividerColor = Color.TRANSPARENT;
    private int underlineHeight;
    private int underlineColor = Color.TRANSPARENT;
    private int indicatorHeight;
    private int indicatorColor = Color.TRANSPARENT;
    private int textColor = Color.GRAY;
    private int selectedTextColor = Color.BLACK;
    private int tabBackgroundRes;
    private Typeface typeface;
    private int typefaceStyle;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Binds to the pager and (re)builds the tabs from its current adapter. */
    public void setViewPager(final NoPreloadViewPager pager) {
        pager.strip = this;
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.adapter;
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab);
        }
        selected = pager.currentItem;
        updateTabs();
    }

    /** Called by the bound pager when it shows another page. */
    void onPageSelected(int position) {
        selected = position;
        updateTabs();
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            scrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabs();
    }

    public void setTabPaddingLeftRight(int padding) {
        tabPadding = padding;
        updateTabs();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setUnderlineHeight(int height) {
        underlineHeight = height;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabs();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabs();
    }

    public void setTabBackground(int resId) {
        tabBackgroundRes = resId;
        updateTabs();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        typefaceStyle = style;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setTextColor(i == selected ? selectedTextColor : textColor);
            if (typeface != null) {
                tab.setTypeface(typeface, typefaceStyle);
            }
            if (tabBackgroundRes != 0) {
                tab.setBackgroundResource(tabBackgroundRes);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int height = getHeight();
        int count = tabsContainer.getChildCount();
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        View tab = tabsContainer.getChildAt(selected);
        if (tab != null && indicatorHeight > 0) {
            paint.setColor(indicatorColor);
            canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, paint);
        }
        paint.setColor(dividerColor);
        for (int i = 0; i < count - 1; i++) {
            View left = tabsContainer.getChildAt(i);
            canvas.drawRect(left.getRight(), height / 4f, left.getRight() + 1, height * 3 / 4f, paint);
        }
    }
}
