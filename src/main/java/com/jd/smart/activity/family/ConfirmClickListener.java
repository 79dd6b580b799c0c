/*
 * Click handler that closes an FDialog and then passes the confirmation on to MsgEditUI through
 * onConfirmed.
 */
package com.jd.smart.activity.family;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final FDialog dialog;
    final MsgEditUI activity;

    ConfirmClickListener(MsgEditUI msgedituiactivity, FDialog dialog) {
        activity = msgedituiactivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed first, so it is already gone whatever onConfirmed goes on to do.
        dialog.dismiss();
        activity.onConfirmed();
    }
}
