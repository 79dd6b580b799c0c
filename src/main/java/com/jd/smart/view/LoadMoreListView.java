package com.jd.smart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that asks its listener for more items when it is scrolled to the last row.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    /** Called when the last row shows; the listener keeps a running load from starting another. */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private int lastShown = -1, lastTotal;

    public LoadMoreListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // only a scroll that brings the end into view asks: laid out again where it was (after a
        // page that brought nothing) the list asks no more
        boolean moved = firstVisibleItem + visibleItemCount != lastShown || totalItemCount != lastTotal;
        lastShown = firstVisibleItem + visibleItemCount;
        lastTotal = totalItemCount;
        if (moved && onLoadMoreListener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount && visibleItemCount < totalItemCount) {
            onLoadMoreListener.onLoadMore();
        }
    }
}
