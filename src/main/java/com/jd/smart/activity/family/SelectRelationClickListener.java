/*
 * Applies the name chosen in a RoleNameDialog: it closes the dialog, shows the name in
 * roleNameText and stores it in customNames for the current role.
 */
package com.jd.smart.activity.family;

import android.view.View;

class SelectRelationClickListener implements View.OnClickListener {
    final MsgEditUI activity;
    final RoleNameDialog dialog;

    SelectRelationClickListener(MsgEditUI msgedituiactivity, RoleNameDialog dialog) {
        activity = msgedituiactivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.roleNameText.setText(dialog.name);
        // Storing the name under selectedRole lets RelationPageListener show it again when the
        // user returns to this page.
        activity.customNames.put(Integer.valueOf(activity.selectedRole), dialog.name);
    }
}
