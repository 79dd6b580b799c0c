/*
 * A click only dismisses the screen's dialog through dismissDialog; nothing else on the activity
 * is touched.
 */
package com.jd.smart.activity.ota;

import android.view.View;

class StartUpdateClickListener implements View.OnClickListener {
    final FirmwareUpdateUI activity;

    StartUpdateClickListener(FirmwareUpdateUI activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.dismissDialog();
    }
}
