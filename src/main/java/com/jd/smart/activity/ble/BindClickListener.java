/*
 * Click listener that holds one product UUID and device id and, when tapped, asks the scan
 * activity to bind that device, passing "true" as the third argument.
 */
package com.jd.smart.activity.ble;

import android.view.View;

class BindClickListener implements View.OnClickListener {
    final BleScanActivity activity;
    final String productUuid;
    final String deviceId;

    BindClickListener(BleScanActivity activity, String productUuid, String deviceId) {
        this.activity = activity;
        this.productUuid = productUuid;
        this.deviceId = deviceId;
    }

    @Override
    public void onClick(View v) {
        activity.bindDevice(productUuid, deviceId, "true");
    }
}
