package com.jd.smart.fragment;

import android.view.View;

/** The "clear history" row under the search history: asks, then clears it. */
class ClearHistoryClickListener implements View.OnClickListener {
    final TabJBoxFragment fragment;

    ClearHistoryClickListener(TabJBoxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.searchHistoryAdapter.clearHistoryData();
    }
}
