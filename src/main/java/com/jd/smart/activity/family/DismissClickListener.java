/*
 * Click handler that only closes a RoleNameDialog; unlike SelectRelationClickListener, it leaves
 * roleNameText and customNames unchanged.
 */
package com.jd.smart.activity.family;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final RoleNameDialog dialog;
    final MsgEditUI activity;

    DismissClickListener(MsgEditUI msgedituiactivity, RoleNameDialog dialog) {
        activity = msgedituiactivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
