/*
 * Confirm action for the rebind prompt: it closes the dialog and repeats the bind request with the
 * handler's stored product UUID and device id, passing "true".
 */
package com.jd.smart.activity.ble;

import android.view.View;

class ConfirmRebindClickListener implements View.OnClickListener {
    final BindDeviceResponseHandler handler;

    ConfirmRebindClickListener(BindDeviceResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.activity.currentPromptDialog.dismiss();
        handler.activity.bindDevice(handler.productUuid, handler.deviceId, "true");

    }
}
