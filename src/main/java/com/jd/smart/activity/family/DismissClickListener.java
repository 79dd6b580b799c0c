package com.jd.smart.activity.family;

import android.view.View;

/**
 * Closes the role-name dialog and leaves the activity's fields untouched.
 */
class DismissClickListener implements View.OnClickListener {
    final RoleNameDialog dialog;
    final MsgEditUI activity;

    DismissClickListener(MsgEditUI msgedituiactivity, RoleNameDialog f1) {
        activity = msgedituiactivity;
        dialog = f1;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
