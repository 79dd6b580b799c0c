/*
 * Drag controller for the card list that starts a drag on long press. The dragged row is built
 * from a CardListAdapter, and its position is recorded there as the edit position.
 */
package com.jd.smart.home;

import android.view.View;
import android.widget.ListAdapter;

import com.jd.smart.view.dslv.DragSortController;
import com.jd.smart.view.dslv.DragSortListView;

public class CardDragController extends DragSortController {

    /**
     * Kept so createDragView can reach the list's input adapter.
     */
    protected DragSortListView listView;

    public CardDragController(DragSortListView dslv) {
        // Passes 0, ON_LONG_PRESS, 0 to DragSortController as they stand.
        super(dslv, 0, ON_LONG_PRESS, 0);
        this.listView = dslv;
    }

    @Override
    public View createDragView(int position) {
        // Any adapter other than a CardListAdapter gives a null drag view.
        ListAdapter adapter = listView.getInputAdapter();
        View view = null;
        if (adapter != null && adapter instanceof CardListAdapter) {
            ((CardListAdapter) adapter).setEditPosition(position);
            // A null convertView makes the adapter build a fresh row, so the drag image is not a
            // recycled visible row.
            view = adapter.getView(position, null, listView);
        }
        return view;
    }
    
    @Override
    public void destroyDragView(View v) {
        
    }

}
