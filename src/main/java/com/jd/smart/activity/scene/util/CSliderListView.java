/*
 * List view that passes touch events to the slide view of the row last pressed. On a down event it
 * finds the row under the finger, takes the SlideView from that row's
 * CreateSceneUI.SlideViewHolder item and keeps it as the focused view. That event and all later
 * ones go to the focused view before the list handles them. shrinkListItem collapses a visible
 * child by its child index.
 */
package com.jd.smart.activity.scene.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.jd.smart.activity.scene.CreateSceneUI;
import com.jd.smart.log.JdLog;

public class CSliderListView extends ListView {

    private static final String TAG = "SliderListView";

    public CSliderListView(Context context) {
        super(context);
    }

    public CSliderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CSliderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private SlideView mFocusedItemView;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int x = (int)ev.getX();
                int y = (int)ev.getY();
                int postion = pointToPosition(x, y);

                JdLog.logAndPersist(TAG, "postion=" + postion);

                // When the touch is outside any row, the earlier focused view is kept and still
                // gets this event.
                if (postion != INVALID_POSITION) {
                    CreateSceneUI.SlideViewHolder itemViewHolder = (CreateSceneUI.SlideViewHolder)getItemAtPosition(postion);

                    // A row with no holder returns false, so neither the list nor any slide view
                    // handles this down event.
                    if (itemViewHolder == null) {
                        return false;
                    }

                    mFocusedItemView = itemViewHolder.slideView;
                    JdLog.logAndPersist(TAG, "FocusedItemView=" + mFocusedItemView);
                }
            }
            // The down case has no break, so it falls through here and the down event itself
            // reaches the slide view.
            default:
                /* pass all events to the target item's view */
                if (mFocusedItemView != null) {
                    mFocusedItemView.onRequireTouchEvent(ev);
                }
                return super.onTouchEvent(ev);
        }
    }

    public void shrinkListItem(int position) {

        // getChildAt counts only the children on screen, so position is relative to the first
        // visible row and is not an adapter position. An index out of that range gives null, and
        // nothing happens.
        View item = getChildAt(position);

        if (item != null) {
            // A child that is not a SlideView has its stack trace printed and is skipped.
            try {
                ((SlideView) item).shrink();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }
}
