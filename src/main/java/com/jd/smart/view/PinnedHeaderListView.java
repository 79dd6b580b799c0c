package com.jd.smart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A sectioned list whose current section header stays pinned at the top while scrolling.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /** The adapter a pinned-header list needs: which rows are headers and their views. */
    public interface PinnedHeaderAdapter {
        boolean isSectionHeader(int position);

        int getSectionForPosition(int position);

        View getSectionView(int section, View convertView, ViewGroup parent);

        int getSectionHeaderViewType(int section);

        int getCount();
    }

    private PinnedHeaderAdapter pinnedAdapter;
    private OnScrollListener scrollListener;
    private View header;
    private int headerSection = -1;
    private float headerOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        pinnedAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
        header = null;
        headerSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        int position = firstVisibleItem - getHeaderViewsCount();
        if (pinnedAdapter == null || pinnedAdapter.getCount() == 0 || position < 0 || position >= pinnedAdapter.getCount()) {
            header = null;
            return;
        }
        int section = pinnedAdapter.getSectionForPosition(position);
        if (section != headerSection || header == null) {
            header = pinnedAdapter.getSectionView(section, header, this);
            headerSection = section;
            measureHeader();
        }
        headerOffset = 0;
        if (position + 1 < pinnedAdapter.getCount() && pinnedAdapter.isSectionHeader(position + 1) && getChildCount() > 1) {
            View next = getChildAt(1);
            if (next.getTop() < header.getMeasuredHeight()) {
                headerOffset = next.getTop() - header.getMeasuredHeight();
            }
        }
        invalidate();
    }

    private void measureHeader() {
        if (header == null) {
            return;
        }
        int width = MeasureSpec.makeMeasureSpec(Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(width, height);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (header != null && getFirstVisiblePosition() >= getHeaderViewsCount()) {
            int saved = canvas.save();
            canvas.translate(getPaddingLeft(), headerOffset);
            header.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }
}
