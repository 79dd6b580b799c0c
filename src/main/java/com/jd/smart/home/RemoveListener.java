/*
 * Handles a removal from the drag list by deleting the card at that adapter index and then leaving
 * edit mode.
 */
package com.jd.smart.home;

import com.jd.smart.view.dslv.DragSortListView;

class RemoveListener implements DragSortListView.RemoveListener {

    final CardHomeView home;

    RemoveListener(CardHomeView home) {
        this.home = home;
    }

    @Override
    public void remove(int location) {
        home.cardAdapter.remove(home.cardAdapter.getItem(location));
        home.cardAdapter.exitEditMode();
    }
}
