/*
 * Extends ListView and acts as its own scroll listener. onTouchEvent compares the finger's lift
 * point with its press point to trigger onRefresh, and onScroll triggers onLoadMore once the last
 * row shows. The refreshing and loading flags stop each request from firing again until the caller
 * makes the matching stop call.
 */
package net.bratezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its listener for a refresh when pulled down from its top and for more rows
 * when scrolled to its end. Both are off until enabled; stopRefresh and stopLoadMore end a request
 * so that the next one can start.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    private IXListViewListener listener;
    private boolean pullRefresh;
    private boolean pullLoad;
    private boolean refreshing;
    private boolean loading;
    /**
     * Raw screen Y of the last press, so the pull distance is measured even while the list
     * scrolls.
     */
    private float downY;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A later setOnScrollListener call replaces this one, since a ListView keeps a single
        // scroll listener, and load-more then stops.
        setOnScrollListener(this);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void stopRefresh() {
        refreshing = false;
    }

    public void stopLoadMore() {
        loading = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && pullRefresh && !refreshing && listener != null
                && getFirstVisiblePosition() == 0 && ev.getRawY() - downY > getHeight() / 4) {
            // A pull of a quarter of the list's height at its top asks for a refresh.
            refreshing = true;
            listener.onRefresh();
        }
        // Passed on in every case, so normal scrolling and clicks still work.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
        // onScroll fires repeatedly while the end stays in view, so the flag limits it to one
        // request; e.g. 5 rows visible from row 10 of 15 triggers it, and an empty list never
        // does.
        if (pullLoad && !loading && listener != null && totalCount > 0 && first + visibleCount >= totalCount) {
            loading = true;
            listener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
