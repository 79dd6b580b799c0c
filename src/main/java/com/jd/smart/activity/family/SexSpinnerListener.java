/*
 * Converts the sex spinner's chosen index into MsgEditUI's sex string; for example, index 1 gives
 * "1", the same code RelationPageListener writes for pages 4 to 6.
 */
package com.jd.smart.activity.family;

import android.view.View;
import android.widget.AdapterView;

class SexSpinnerListener implements AdapterView.OnItemSelectedListener {
    final MsgEditUI activity;

    SexSpinnerListener(MsgEditUI msgedituiactivity) {
        activity = msgedituiactivity;
    }

    @Override
    public void onItemSelected(AdapterView adapterview, View view, int i, long l) {
        // Appending the index to an empty string turns it into its decimal text.
        activity.sex = (new StringBuilder()).append("").append(i).toString();
        activity.sexSpinner.setSelection(i);
        activity.sexAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView adapterview) {
    }
}
