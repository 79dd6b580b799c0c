package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/**
 * A tap on a cell of a smiley page: the cell's place in the page picks the smiley (or the delete
 * cell, last) among the page's items, handed to the panel's SmileyClickListener.
 */
final class SmileyGridClickListener implements View.OnClickListener {

    final SmileyPageAdapter adapter;
    private final List<Map<String, ?>> items;

    SmileyGridClickListener(SmileyPageAdapter adapter, List<Map<String, ?>> items) {
        this.adapter = adapter;
        this.items = items;
    }

    @Override
    public void onClick(View view) {
        if (adapter.smileyListener == null || !(view.getParent() instanceof ViewGroup)) {
            return;
        }
        int position = ((ViewGroup) view.getParent()).indexOfChild(view);
        adapter.smileyListener.onSmileyClick(position, items);
    }
}
