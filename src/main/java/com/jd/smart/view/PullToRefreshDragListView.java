package com.jd.smart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jd.smart.view.dslv.DragSortListView;

/**
 * Pull-to-refresh wrapper around a {@link DragSortListView}: the card home's list, which reloads on
 * a pull and whose cards can be dragged to a new order.
 */
public class PullToRefreshDragListView extends PullToRefreshBase<DragSortListView> {

    public PullToRefreshDragListView(Context context) {
        super(context);
    }

    public PullToRefreshDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected DragSortListView createRefreshableView(Context context, AttributeSet attrs) {
        DragSortListView listView = new DragSortListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }
}
