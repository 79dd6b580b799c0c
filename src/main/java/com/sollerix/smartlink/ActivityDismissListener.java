/*
 * When the waiting dialog is dismissed, this detaches the listener, stops the linker and clears
 * connecting so that a new attempt can start.
 */
package com.sollerix.smartlink;

import android.content.DialogInterface;

class ActivityDismissListener
        implements DialogInterface.OnDismissListener
{
    final AbstractSmartLinkerActivity activity;

    ActivityDismissListener(AbstractSmartLinkerActivity activity)
    {
        this.activity = activity;
    }

    public void onDismiss(DialogInterface dialog)
    {
        activity.smartLinker.setListener(null);
        activity.smartLinker.stop();
        activity.connecting = false;
    }
}
