package com.jd.smart.view.dslv;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

/**
 * Starts drags on a {@link DragSortListView} and makes its float views. Drag start modes: ON_DOWN
 * starts a drag when a row's drag handle (dragHandleId) is touched while dragging is enabled;
 * ON_LONG_PRESS leaves the start to the screen's long-press (which calls setDragPosition).
 * The float view is a fresh row view from the list's adapter. removeMode is not used: no remove
 * mode is enabled, so a drag never removes a row.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    public static final int ON_DOWN = 0;
    public static final int ON_LONG_PRESS = 2;

    private final DragSortListView list;
    private final int dragHandleId;
    private final int dragInitMode;

    public DragSortController(DragSortListView dslv, int dragHandleId, int dragInitMode, int removeMode) {
        this.list = dslv;
        this.dragHandleId = dragHandleId;
        this.dragInitMode = dragInitMode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (dragInitMode == ON_DOWN && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && list.isDragEnabled() && !list.isDragging()) {
            int position = list.pointToPosition((int) event.getX(), (int) event.getY());
            int adapterPosition = position - list.getHeaderViewsCount();
            if (position != DragSortListView.INVALID_POSITION && onDragHandle(position, event)) {
                list.onInterceptTouchEvent(event);
                list.setDragPosition(adapterPosition);
                return true;
            }
        }
        // The list handles the rest (clicks, long presses and a running drag).
        return false;
    }

    private boolean onDragHandle(int position, MotionEvent event) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        if (dragHandleId == 0) {
            return true;
        }
        View handle = row.findViewById(dragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        int x = (int) event.getX() - row.getLeft();
        int y = (int) event.getY() - row.getTop();
        return x >= handle.getLeft() && x < handle.getRight() && y >= handle.getTop() && y < handle.getBottom();
    }

    @Override
    public View createDragView(int position) {
        ListAdapter adapter = list.getInputAdapter();
        return adapter == null ? null : adapter.getView(position, null, list);
    }

    @Override
    public void destroyDragView(View floatView) {
    }
}
