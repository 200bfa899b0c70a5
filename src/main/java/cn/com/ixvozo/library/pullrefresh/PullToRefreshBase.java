package cn.com.ixvozo.library.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout holding a header, the refreshable view and a footer. Pulling down past
 * the header's size while the view is at its top, and releasing, calls onPullDownToRefresh; pulling
 * up at the end (when pull loading is enabled) calls onPullUpToRefresh. The header or footer stays
 * open until the matching ...RefreshComplete call.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final LoadingView header;
    private final LoadingView footer;
    private final T refreshableView;
    private final int touchSlop;
    private OnRefreshListener<T> refreshListener;
    private boolean pullLoadEnabled;
    private boolean scrollLoadEnabled;
    private float downY;
    /** 1 while pulling the header down, -1 while pulling the footer up, 0 otherwise. */
    private int pullDirection;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new LoadingView(context, "下拉可以刷新", "松开后刷新", "正在刷新...");
        footer = new LoadingView(context, "上拉加载更多", "松开后加载", "正在加载...");
        refreshableView = createRefreshableView(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context);

    /** True when the refreshable view shows its very top. */
    protected abstract boolean isReadyForPullDown();

    /** True when the refreshable view shows its very end. */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    /** Loads more as soon as a scroll comes to rest at the end (subclasses watch the scrolling). */
    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
    }

    protected boolean isScrollLoadEnabled() {
        return scrollLoadEnabled;
    }

    /** Opens the header and starts a pull-down refresh after delayMillis. */
    public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startPullDownRefresh();
            }
        }, delayMillis);
    }

    public void onPullDownRefreshComplete() {
        header.setState(ILoadingLayout.State.RESET);
        header.setHeight(0);
    }

    public void onPullUpRefreshComplete() {
        footer.setState(ILoadingLayout.State.RESET);
        footer.setHeight(0);
    }

    public void setLastUpdatedLabel(CharSequence label) {
        header.setLabel(label);
    }

    private boolean isRefreshing() {
        return header.getState() == ILoadingLayout.State.REFRESHING
                || footer.getState() == ILoadingLayout.State.REFRESHING;
    }

    private void startPullDownRefresh() {
        if (isRefreshing()) {
            return;
        }
        header.setState(ILoadingLayout.State.REFRESHING);
        header.setHeight(header.getContentSize());
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    protected void startPullUpRefresh() {
        if (isRefreshing()) {
            return;
        }
        footer.setState(ILoadingLayout.State.REFRESHING);
        footer.setHeight(footer.getContentSize());
        if (refreshListener != null) {
            refreshListener.onPullUpToRefresh(this);
        }
    }

    /** Decides from the distance moved whether a pull starts; returns true if one does. */
    private boolean checkPullStart(float dy) {
        if (pullDirection == 0 && !isRefreshing()) {
            if (dy > touchSlop && isReadyForPullDown()) {
                pullDirection = 1;
            } else if (dy < -touchSlop && pullLoadEnabled && isReadyForPullUp()) {
                pullDirection = -1;
            }
        }
        return pullDirection != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDirection = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkPullStart(ev.getY() - downY);
            default:
                return pullDirection != 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (checkPullStart(dy)) {
                    // Half the finger's travel, past the slop, opens the header or footer.
                    LoadingView layout = pullDirection == 1 ? header : footer;
                    int height = Math.max(0, (int) ((dy * pullDirection - touchSlop) / 2));
                    layout.setHeight(height);
                    layout.onPull(height / (float) layout.getContentSize());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullDirection == 1) {
                    if (header.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
                        startPullDownRefresh();
                    } else {
                        onPullDownRefreshComplete();
                    }
                } else if (pullDirection == -1) {
                    if (footer.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
                        startPullUpRefresh();
                    } else {
                        onPullUpRefreshComplete();
                    }
                }
                pullDirection = 0;
                return true;
            default:
                return true;
        }
    }

    /** Header or footer: a state line and a label line, opened by changing its height. */
    private static class LoadingView extends LinearLayout implements ILoadingLayout {
        private final TextView stateText;
        private final TextView labelText;
        private final String pullText;
        private final String releaseText;
        private final String refreshingText;
        private final int contentSize;
        private State state = State.NONE;

        LoadingView(Context context, String pullText, String releaseText, String refreshingText) {
            super(context);
            this.pullText = pullText;
            this.releaseText = releaseText;
            this.refreshingText = refreshingText;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            contentSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    getResources().getDisplayMetrics());
            stateText = new TextView(context);
            labelText = new TextView(context);
            labelText.setVisibility(GONE);
            addView(stateText);
            addView(labelText);
            setState(State.NONE);
        }

        void setHeight(int height) {
            getLayoutParams().height = height;
            requestLayout();
        }

        void setLabel(CharSequence label) {
            labelText.setText(label);
            labelText.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        }

        @Override
        public void onPull(float scale) {
            if (state != State.REFRESHING) {
                setState(scale >= 1f ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
            }
        }

        @Override
        public int getContentSize() {
            return contentSize;
        }

        @Override
        public void setState(State newState) {
            // RESET only passes through on its way back to NONE.
            state = newState == State.RESET ? State.NONE : newState;
            switch (state) {
                case RELEASE_TO_REFRESH:
                    stateText.setText(releaseText);
                    break;
                case REFRESHING:
                case LOADING:
                    stateText.setText(refreshingText);
                    break;
                default:
                    stateText.setText(pullText);
                    break;
            }
        }

        @Override
        public State getState() {
            return state;
        }
    }
}
