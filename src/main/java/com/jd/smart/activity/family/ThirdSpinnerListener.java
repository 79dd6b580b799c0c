/*
 * Records the third spinner's chosen index as thirdPosition, and the matching entry of
 * thirdOptions as thirdValue.
 */
package com.jd.smart.activity.family;

import android.view.View;
import android.widget.AdapterView;

class ThirdSpinnerListener implements AdapterView.OnItemSelectedListener {
    final MsgEditUI activity;

    ThirdSpinnerListener(MsgEditUI msgedituiactivity) {
        activity = msgedituiactivity;
    }

    @Override
    public void onItemSelected(AdapterView adapterview, View view, int i, long l) {
        activity.thirdValue = activity.thirdOptions[i];
        activity.thirdPosition = i;
        // The adapter is refreshed after thirdPosition changes, so its views redraw from the
        // stored index.
        activity.thirdAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView adapterview) {
    }
}
