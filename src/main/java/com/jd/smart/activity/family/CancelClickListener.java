/*
 * Click handler that only closes the FDialog it was given, and leaves MsgEditUI unchanged.
 */
package com.jd.smart.activity.family;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final FDialog dialog;
    final MsgEditUI activity;

    CancelClickListener(MsgEditUI msgedituiactivity, FDialog dialog) {
        activity = msgedituiactivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
