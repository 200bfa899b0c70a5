package cn.com.ixvozo.library.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/** Pull-to-refresh around a ScrollView. */
public class PullToRefreshCustomScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshCustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A child declared in XML goes into the scroll view (after header, scroll view and footer). */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 3) {
            View content = getChildAt(3);
            removeViewAt(3);
            getRefreshableView().addView(content);
        }
    }

    @Override
    protected ScrollView createRefreshableView(Context context) {
        return new ScrollView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        ScrollView scroll = getRefreshableView();
        View content = scroll.getChildAt(0);
        return content == null || scroll.getScrollY() + scroll.getHeight() >= content.getHeight();
    }
}
