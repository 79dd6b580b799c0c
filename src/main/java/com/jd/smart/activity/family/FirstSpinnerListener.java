/*
 * Keeps MsgEditUI's first spinner choice current: the chosen index picks firstValue from
 * firstOptions and is also stored as firstPosition.
 */
package com.jd.smart.activity.family;

import android.view.View;
import android.widget.AdapterView;

class FirstSpinnerListener implements AdapterView.OnItemSelectedListener {
    final MsgEditUI activity;

    FirstSpinnerListener(MsgEditUI msgedituiactivity) {
        activity = msgedituiactivity;
    }

    @Override
    public void onItemSelected(AdapterView adapterview, View view, int i, long l) {
        activity.firstValue = activity.firstOptions[i];
        activity.firstPosition = i;
        // The adapter is refreshed after firstPosition changes, so its views can redraw from the
        // stored index.
        activity.firstAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView adapterview) {
    }
}
