/*
 * Runnable for a timed-out link, doing the same teardown as completion but showing the timeout
 * toast.
 */
package com.sollerix.smartlink;

import android.widget.Toast;

class ActivityTimeoutTask
        implements Runnable
{
    final AbstractSmartLinkerActivity activity;

    ActivityTimeoutTask(AbstractSmartLinkerActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        Toast.makeText(activity.getApplicationContext(), activity.getString(ResourceIds.getStringId("sollerix_smartlinker_timeout")), Toast.LENGTH_SHORT).show();
        activity.waitingDialog.dismiss();
        activity.connecting = false;
    }
}
