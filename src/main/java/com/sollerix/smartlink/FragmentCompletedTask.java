/*
 * Runnable that closes out a successful link in the fragment: it shows the completed toast,
 * dismisses the waiting dialog and clears connecting so another attempt can start.
 */
package com.sollerix.smartlink;

import android.widget.Toast;

class FragmentCompletedTask
        implements Runnable
{
    final AbstractSmartLinkerFragment fragment;

    FragmentCompletedTask(AbstractSmartLinkerFragment fragment)
    {
        this.fragment = fragment;
    }

    public void run()
    {
        Toast.makeText(fragment.context, fragment.getString(ResourceIds.getStringId("sollerix_smartlinker_completed")), Toast.LENGTH_SHORT).show();
        fragment.waitingDialog.dismiss();
        fragment.connecting = false;
    }
}
