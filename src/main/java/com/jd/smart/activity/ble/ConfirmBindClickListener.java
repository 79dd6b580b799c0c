/*
 * The retry reuses the same product UUID and device ID it was built with, changing only the force
 * flag to "1", after the prompt is closed.
 */
package com.jd.smart.activity.ble;

import android.view.View;

/**
 * Confirms the prompt by closing promptDialog and retrying the bind with force_bind "1".
 */
class ConfirmBindClickListener implements View.OnClickListener {
    final BleScanActivity activity;
    final String productUuid;
    final String deviceId;

    ConfirmBindClickListener(BleScanActivity activity, String productUuid, String deviceId) {
        this.activity = activity;
        this.productUuid = productUuid;
        this.deviceId = deviceId;
    }

    @Override
    public void onClick(View v) {
        activity.promptDialog.dismiss();
        activity.activateAndBindBle(productUuid, deviceId, "1");
    }
}
