/*
 * Confirm-button handler for the long-press dialog. It sends an unbind request for the captured
 * device, whose handler reloads the list on success. It then sets canShowDialog back to true and
 * closes the dialog.
 */
package com.jd.smart.activity.cloud_car;

import android.view.View;

import com.jd.smart.activity.PromptDialog;
import com.jd.smart.model.dev.DevDetailModel;

class ConfirmDefaultClickListener implements View.OnClickListener
{
    final CarDeviceActivity activity;

    final PromptDialog dialog;

    final DevDetailModel model;

    ConfirmDefaultClickListener(CarDeviceActivity activity, DevDetailModel model,
            PromptDialog dialog)
    {
        this.activity = activity;
        this.model = model;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        activity.unbindDevice(model.getFeed_id());
        activity.canShowDialog = true;
        dialog.dismiss();
    }
}
