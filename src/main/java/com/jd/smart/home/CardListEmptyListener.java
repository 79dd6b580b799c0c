/*
 * Reacts to changes in the card list. It refreshes the adapter, then switches the fragment's
 * views. A non-empty card list shows only the list view. A null or empty list hides the guide and
 * shows the scroll view with the no-card layout. In both cases the cards are then uploaded.
 */
package com.jd.smart.home;

import android.view.View;

import com.jd.smart.model.home.CardCell;

import java.util.List;

class CardListEmptyListener implements CardListAdapter.ChangeListener {
    final CardHomeView fragment;

    CardListEmptyListener(CardHomeView fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onChanged(int size) {
        fragment.cardAdapter.refresh();
        List<CardCell> cards = fragment.getCards();
        if (cards != null && !cards.isEmpty()) {
            fragment.scrollView.setVisibility(View.GONE);
            fragment.noCardLayout.setVisibility(View.GONE);
            fragment.noDeviceLayout.setVisibility(View.GONE);
            fragment.listView.setVisibility(View.VISIBLE);
        } else {
            fragment.setGuideVisible(false);
            fragment.scrollView.setVisibility(View.VISIBLE);
            fragment.noCardLayout.setVisibility(View.VISIBLE);
            fragment.noDeviceLayout.setVisibility(View.GONE);
            fragment.listView.setVisibility(View.GONE);
        }

        fragment.uploadCards();
    }
}
