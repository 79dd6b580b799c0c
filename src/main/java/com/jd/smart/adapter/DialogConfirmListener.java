/*
 * Click handler for a prompt dialog's confirm button: it dismisses the dialog, then hides the
 * loading indicator on the adapter's activity, which it casts to Step21Activity.
 */
package com.jd.smart.adapter;

import android.view.View;

import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.adddevice.Step21Activity;

class DialogConfirmListener implements View.OnClickListener {
    final PromptDialog dialog;
    final ScanResultAdapter owner;

    DialogConfirmListener(ScanResultAdapter adapter, PromptDialog dialog) {
        owner = adapter;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
        ((Step21Activity) owner.activity).hideLoading(owner.activity);
    }


}
