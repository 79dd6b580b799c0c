/*
 * Runnable for a timed-out link in the fragment, doing the same teardown as completion but showing
 * the timeout toast.
 */
package com.sollerix.smartlink;

import android.widget.Toast;

class FragmentTimeoutTask
        implements Runnable
{
    final AbstractSmartLinkerFragment fragment;

    FragmentTimeoutTask(AbstractSmartLinkerFragment fragment)
    {
        this.fragment = fragment;
    }

    public void run()
    {
        Toast.makeText(fragment.context, fragment.getString(ResourceIds.getStringId("sollerix_smartlinker_timeout")), Toast.LENGTH_SHORT).show();
        fragment.waitingDialog.dismiss();
        fragment.connecting = false;
    }
}
