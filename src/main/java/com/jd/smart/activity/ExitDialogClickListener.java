/*
 * Dialog button handler that dismisses the dialog and then finishes NewsWebActivity, so one click
 * closes both.
 */
package com.jd.smart.activity;

import android.content.DialogInterface;

class ExitDialogClickListener implements DialogInterface.OnClickListener {
    final NewsWebActivity activity;
    ExitDialogClickListener(NewsWebActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
