/*
 * A ListView subclass that adds a hidden text row above and below the data rows and drives two
 * independent states from them. Touch handling measures a downward drag that starts while the
 * first row is on screen; a long enough drag calls refresh(). Scroll callbacks call the load-more
 * listener when the last row comes into view. Each state flag blocks its own trigger until the
 * matching complete method clears it, and an active refresh also holds back load-more.
 */
package com.my.city.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that asks for more rows when scrolled to its end, and for a refresh when pulled down at
 * its top. Its first row is the refresh header (so item positions start at 1); onRefreshComplete
 * and onLoadMoreComplete end the two states.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Drag distance in raw touch pixels (MotionEvent.getY), not density-scaled.
     */
    private static final int PULL_DISTANCE = 120;
    private final TextView header;
    private final TextView footer;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean refreshBlocked;
    /**
     * A value of -1 means no pull is being tracked; only a value of 0 or more can lead to a
     * refresh.
     */
    private float downY = -1;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = label(context, "Refreshing…");
        footer = label(context, "Loading…");
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        // The list listens to itself; a later setOnScrollListener call would replace this and stop
        // load-more.
        super.setOnScrollListener(this);
    }

    private static TextView label(Context context, String text) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setPadding(16, 16, 16, 16);
        t.setVisibility(View.GONE);
        return t;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /** While blocked, pulling down does not refresh. */
    public void blockOnRefresh(boolean block) {
        refreshBlocked = block;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(View.GONE);
    }

    public void onLoadMoreComplete() {
        loadingMore = false;
        footer.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Tracks only gestures that begin with the header row on screen, so a swipe down
                // in mid-list never refreshes.
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // Example: a press at y=200 released at y=330 moves 130 > 120 and refreshes, while
                // a release at 300 does not.
                if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE) {
                    refresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void refresh() {
        // Repeated pulls are ignored until onRefreshComplete clears refreshing, and
        // blockOnRefresh(true) stops new pulls.
        if (!refreshing && !refreshBlocked && onRefreshListener != null) {
            refreshing = true;
            header.setVisibility(View.VISIBLE);
            onRefreshListener.onRefresh();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount counts the header and footer too. With 1 header, 10 rows and 1 footer,
        // first=5 and visible=7 gives 12 >= 12, so the list is at its end.
        boolean atEnd = visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        // Subtracting the header and footer keeps an empty list from loading. The child-count
        // check skips lists whose items all fit on screen.
        if (atEnd && rows > 0 && !loadingMore && !refreshing && onLoadMoreListener != null && getChildCount() < totalItemCount) {
            loadingMore = true;
            footer.setVisibility(View.VISIBLE);
            onLoadMoreListener.onLoadMore();
        }
    }
}
