/*
 * Finishes the firmware update screen when clicked and hands the last stored update status back to
 * the caller in the "status" extra.
 */
package com.jd.smart.activity.ota;

import android.content.Intent;
import android.view.View;

class ResultClickListener implements View.OnClickListener {
    final FirmwareUpdateUI activity;

    ResultClickListener(FirmwareUpdateUI activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("status", this.activity.updateStatus);
        // -1 is Activity.RESULT_OK.
        this.activity.setResult(-1, intent);
        this.activity.finish();
    }
}
