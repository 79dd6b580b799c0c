/*
 * Dialog click listener that holds the activity but does nothing on any button.
 */
package com.sollerix.smartlink;

import android.content.DialogInterface;

class ActivityDialogClickListener
        implements DialogInterface.OnClickListener
{
    final AbstractSmartLinkerActivity activity;

    ActivityDialogClickListener(AbstractSmartLinkerActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
    }
}
