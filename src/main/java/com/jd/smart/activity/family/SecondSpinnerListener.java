/*
 * Records the second spinner's chosen index in MsgEditUI as secondPosition, and the matching entry
 * of secondOptions as secondValue.
 */
package com.jd.smart.activity.family;

import android.view.View;
import android.widget.AdapterView;

class SecondSpinnerListener implements AdapterView.OnItemSelectedListener {
    final MsgEditUI activity;

    SecondSpinnerListener(MsgEditUI msgedituiactivity) {
        activity = msgedituiactivity;
    }

    @Override
    public void onItemSelected(AdapterView adapterview, View view, int i, long l) {
        activity.secondPosition = i;
        activity.secondAdapter.notifyDataSetChanged();
        // secondOptions is indexed by spinner position, so it must list the options in the same
        // order the spinner shows them.
        activity.secondValue = activity.secondOptions[i];
    }

    @Override
    public void onNothingSelected(AdapterView adapterview) {
    }
}
