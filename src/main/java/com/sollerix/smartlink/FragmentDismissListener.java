/*
 * When the waiting dialog is dismissed, this detaches the listener, stops the linker and clears
 * connecting so that a new attempt can start.
 */
package com.sollerix.smartlink;

import android.content.DialogInterface;

class FragmentDismissListener
        implements DialogInterface.OnDismissListener
{
    final AbstractSmartLinkerFragment fragment;

    FragmentDismissListener(AbstractSmartLinkerFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onDismiss(DialogInterface dialog)
    {
        fragment.smartLinker.setListener(null);
        fragment.smartLinker.stop();
        fragment.connecting = false;
    }
}
