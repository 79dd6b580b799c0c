package com.jd.smart.activity;

import android.view.View;

/** The "clear history" row under the folder page's search history. */
class ClearHistoryClickListener implements View.OnClickListener {
    final JBoxFileDetailActivity activity;

    ClearHistoryClickListener(JBoxFileDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.searchHistoryAdapter.clearHistoryData();
    }
}
