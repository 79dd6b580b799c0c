/*
 * Cancel-button handler for the unbind confirmation dialog: it sets the activity's long-press flag
 * back to true so another dialog may open, then closes this one.
 */
package com.jd.smart.activity.cloud_car;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

class CancelDialogClickListener implements View.OnClickListener
{

    final CarDeviceActivity activity;

    final PromptDialog dialog;

    CancelDialogClickListener(CarDeviceActivity activity, PromptDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        activity.canShowDialog = true;
        dialog.dismiss();
    }
}
