package com.jd.smart.activity.scene.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Task list of the create-scene screen. A long press picks a task up; moving the finger moves it
 * through the list, and lifting it records the new order in the adapter's copy (getfinishlist),
 * which the save button sends.
 */
public class CreateView extends ListView implements AdapterView.OnItemLongClickListener {

    private int dragPosition = INVALID_POSITION;
    private int currentPosition = INVALID_POSITION;

    public CreateView(Context context) {
        super(context);
        setOnItemLongClickListener(this);
    }

    public CreateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(this);
    }

    private CreateAdapter dragAdapter() {
        return (CreateAdapter) getAdapter();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        CreateAdapter adapter = dragAdapter();
        dragPosition = position;
        currentPosition = position;
        adapter.copyList();
        adapter.setHeight(view.getHeight());
        adapter.setCurrentDragPosition(position);
        adapter.setInvisiblePosition(position);
        adapter.showDropItem(false);
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        CreateAdapter adapter = dragAdapter();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (position != INVALID_POSITION && position != currentPosition) {
                    adapter.exchange(currentPosition, position);
                    adapter.setInvisiblePosition(position);
                    currentPosition = position;
                    adapter.notifyDataSetChanged();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentPosition != dragPosition) {
                    adapter.exchangeCopy(dragPosition, currentPosition);
                }
                adapter.showDropItem(true);
                adapter.setInvisiblePosition(-1);
                adapter.notifyDataSetChanged();
                dragPosition = INVALID_POSITION;
                break;
        }
        return true;
    }
}
