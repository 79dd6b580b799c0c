package com.jd.smart.activity.family;

import android.view.View;

/**
 * Closes the dialog first, then runs the activity's confirmed action.
 */
class ConfirmClickListener implements View.OnClickListener {
    final FDialog dialog;
    final MsgEditUI activity;

    ConfirmClickListener(MsgEditUI msgedituiactivity, FDialog a1) {
        activity = msgedituiactivity;
        dialog = a1;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.onConfirmed();
    }
}
