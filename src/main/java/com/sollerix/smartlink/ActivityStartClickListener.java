/*
 * Start-button handler that is ignored while connecting. Otherwise it registers the activity,
 * connects with the trimmed password and SSID, then sets connecting and shows the dialog. If
 * connect throws, neither of those happens, so the user can press again.
 */
package com.sollerix.smartlink;

import android.view.View;

class ActivityStartClickListener
        implements View.OnClickListener
{
    final AbstractSmartLinkerActivity activity;

    ActivityStartClickListener(AbstractSmartLinkerActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        if (activity.connecting)
            return;
        try
        {
            activity.smartLinker.setListener(activity);
            activity.smartLinker.connect(activity.getApplicationContext(), activity.passwordEditText.getText().toString().trim(), activity.ssidEditText.getText().toString().trim());
            activity.connecting = true;
            activity.waitingDialog.show();
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
