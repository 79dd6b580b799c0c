/*
 * Cancel action for the rebind prompt: it closes the dialog and leaves the list screen, so no
 * second bind request is sent.
 */
package com.jd.smart.activity.ble;

import android.view.View;

class CancelRebindClickListener implements View.OnClickListener {
    final BindDeviceResponseHandler handler;
    CancelRebindClickListener(BindDeviceResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.activity.currentPromptDialog.dismiss();
        handler.activity.onBackPressed();
    }
}
