/*
 * Runnable that closes out a successful link: it shows the completed toast, dismisses the waiting
 * dialog and clears connecting so the start button works again. It touches views, so it runs on
 * the main thread.
 */
package com.sollerix.smartlink;

import android.widget.Toast;

class ActivityCompletedTask
        implements Runnable
{
    final AbstractSmartLinkerActivity activity;

    ActivityCompletedTask(AbstractSmartLinkerActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        Toast.makeText(activity.getApplicationContext(), activity.getString(ResourceIds.getStringId("sollerix_smartlinker_completed")), Toast.LENGTH_SHORT).show();
        activity.waitingDialog.dismiss();
        activity.connecting = false;
    }
}
