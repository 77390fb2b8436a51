/*
 * Asks its listener for the next page when scrolling settles with the last row visible. isLoading
 * blocks repeat requests until the caller calls loadComplete after the page arrives.
 */
package com.zennoria.yzjapplication.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/** A ListView that asks for more rows when scrolling stops at its last row. */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {
    private OnLoadMoreListener listener;
    private boolean isLoading;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is its own scroll listener; setting another would replace it and stop the
        // load-more check.
        setOnScrollListener(this);
    }

    public void setInterface(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void loadComplete() {
        isLoading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: with 20 rows the request fires only when scrolling is idle and position 19 is
        // visible; an empty list never triggers it.
        if (scrollState == SCROLL_STATE_IDLE && !isLoading && listener != null
                && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            isLoading = true;
            listener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
