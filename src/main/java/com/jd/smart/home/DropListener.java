/*
 * Applies a finished drag. When the card lands at a new index, it is moved in the adapter and the
 * edit position follows it, then the new order goes to the server. A drop in place does nothing.
 */
package com.jd.smart.home;

import com.jd.smart.model.home.CardCell;
import com.jd.smart.view.dslv.DragSortListView;

class DropListener implements DragSortListView.DropListener {

    final CardHomeView home;

    DropListener(CardHomeView home) {
        this.home = home;
    }

    @Override
    public void drop(int from, int to) {
        if (from != to) {
            // change position in local list
            CardCell card = home.cardAdapter.getItem(from);
            home.cardAdapter.setEditPosition(to);
            home.cardAdapter.remove(card);
            home.cardAdapter.insert(card, to);
            // reorder on server
            home.reorderCards(from, to);
        }
    }
}
