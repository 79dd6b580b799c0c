/*
 * Dialog click listener that holds the fragment but does nothing on any button.
 */
package com.sollerix.smartlink;

import android.content.DialogInterface;

class FragmentDialogClickListener
        implements DialogInterface.OnClickListener
{
    final AbstractSmartLinkerFragment fragment;

    FragmentDialogClickListener(AbstractSmartLinkerFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which)
    {
    }
}
