/*
 * Click handler that only dismisses the given prompt dialog, leaving the activity's loading
 * indicator as it is.
 */
package com.jd.smart.adapter;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

class DialogDismissListener implements View.OnClickListener {
    final PromptDialog dialog;
    final ScanResultAdapter owner;

    DialogDismissListener(ScanResultAdapter scanResultAdapter, PromptDialog dialog) {
        owner = scanResultAdapter;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
    }
}
