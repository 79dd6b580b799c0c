package com.jd.smart.view.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List whose rows can be dragged to a new place (the card home and My devices). A drag starts at
 * a row with {@link #setDragPosition(int)} while dragging is enabled (the screens do it on a long
 * press, the finger still down); the row then follows the finger, drawn as the float view its
 * {@link FloatViewManager} makes, and lifting the finger reports {@link DropListener#drop(int, int)}
 * with adapter positions (header rows not counted). A drag only moves a row; it removes none.
 */
public class DragSortListView extends ListView {

    /** Told where a dragged row was dropped. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Told that a row was taken out of the list. */
    public interface RemoveListener {
        void remove(int which);
    }

    /** Makes the view that follows the finger during a drag, and takes it back afterwards. */
    public interface FloatViewManager {
        View createDragView(int position);

        void destroyDragView(View floatView);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private FloatViewManager floatViewManager;
    private ListAdapter inputAdapter;
    private boolean dragEnabled;

    /** Adapter position of the dragged row, -1 while no drag runs. */
    private int dragFrom = -1;
    private View floatView;
    private int touchX;
    private int touchY;
    private int downX;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    /** The adapter the screen gave, not the header wrapper the list may use. */
    public ListAdapter getInputAdapter() {
        return inputAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        inputAdapter = adapter;
        super.setAdapter(adapter);
    }

    /** Disabling also ends a running drag without a drop. */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        if (!enabled) {
            stopDrag(false);
        }
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public boolean isDragging() {
        return dragFrom >= 0;
    }

    /**
     * Starts dragging the row at the given adapter position from where the finger last touched
     * the list. Does nothing while dragging is disabled or for a position outside the adapter.
     */
    public void setDragPosition(int position) {
        ListAdapter adapter = inputAdapter;
        if (!dragEnabled || adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        stopDrag(false);
        dragFrom = position;
        downX = touchX;
        floatView = floatViewManager != null ? floatViewManager.createDragView(position)
                : adapter.getView(position, null, this);
        if (floatView != null) {
            floatView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            floatView.layout(0, 0, floatView.getMeasuredWidth(), floatView.getMeasuredHeight());
        }
        View row = rowView(position);
        if (row != null) {
            row.setVisibility(View.INVISIBLE);
        }
        invalidate();
    }

    private View rowView(int position) {
        int index = position + getHeaderViewsCount() - getFirstVisiblePosition();
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    /**
     * The adapter position the dragged row would take at height y: the row under y, counted as
     * the next one once y passes its middle, limited to the adapter's rows.
     */
    int dropPosition(int y) {
        int count = inputAdapter == null ? 0 : inputAdapter.getCount();
        int headers = getHeaderViewsCount();
        int target = dragFrom;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getFirstVisiblePosition() + i - headers;
            if (position < 0 || position >= count) {
                continue;
            }
            if (y < child.getTop()) {
                break;
            }
            target = position;
            if (y < child.getBottom()) {
                break;
            }
        }
        return Math.max(0, Math.min(count - 1, target));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();
        return isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();
        if (!isDragging()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                stopDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag(false);
                break;
            default:
                break;
        }
        return true;
    }

    /** Ends the drag; with drop set the drop or remove listener is told where the row went. */
    private void stopDrag(boolean drop) {
        if (!isDragging()) {
            return;
        }
        int from = dragFrom;
        int to = dropPosition(touchY);
        View row = rowView(from);
        if (row != null) {
            row.setVisibility(View.VISIBLE);
        }
        dragFrom = -1;
        View dragged = floatView;
        floatView = null;
        if (dragged != null && floatViewManager != null) {
            floatViewManager.destroyDragView(dragged);
        }
        invalidate();
        if (!drop) {
            return;
        }
        if (dropListener != null) {
            dropListener.drop(from, to);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            int top = touchY - floatView.getHeight() / 2;
            canvas.save();
            canvas.translate(touchX - downX, top);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
