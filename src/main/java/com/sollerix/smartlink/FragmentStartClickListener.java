/*
 * Start-button handler that is ignored while connecting. Otherwise it registers the fragment,
 * connects with the trimmed password and SSID, then sets connecting and shows the dialog. If
 * connect throws, the state is left unchanged.
 */
package com.sollerix.smartlink;

import android.view.View;

class FragmentStartClickListener
        implements View.OnClickListener
{
    final AbstractSmartLinkerFragment fragment;

    FragmentStartClickListener(AbstractSmartLinkerFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onClick(View view)
    {
        if (fragment.connecting)
            return;
        try
        {
            fragment.smartLinker.setListener(fragment);
            fragment.smartLinker.connect(fragment.context, fragment.passwordEditText.getText().toString().trim(), fragment.ssidEditText.getText().toString().trim());
            fragment.connecting = true;
            fragment.waitingDialog.show();
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
