/*
 * Click listener that hands a tap to the scan activity's back handling, as if the back key were
 * pressed.
 */
package com.jd.smart.activity.ble;

import android.view.View;

class BackPressClickListener2 implements View.OnClickListener {
    final BleScanActivity activity;
    BackPressClickListener2(BleScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
