/*
 * Receiver that rechecks Wi-Fi through the fragment's context on every broadcast, ignoring the
 * intent's contents. When Wi-Fi is connected it fills the SSID field from getSsid, focuses the
 * password field and enables start. Otherwise it shows a no-Wi-Fi message, disables start and
 * dismisses any showing waiting dialog.
 */
package com.sollerix.smartlink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class FragmentWifiReceiver extends BroadcastReceiver
{
    final AbstractSmartLinkerFragment fragment;

    FragmentWifiReceiver(AbstractSmartLinkerFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onReceive(Context context, Intent intent)
    {
        NetworkInfo networkInfo = ((ConnectivityManager)fragment.context.getSystemService("connectivity")).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((networkInfo != null) && (networkInfo.isConnected()))
        {
            fragment.ssidEditText.setText(fragment.getSsid());
            fragment.passwordEditText.requestFocus();
            fragment.startButton.setEnabled(true);
            return;
        }
        fragment.ssidEditText.setText(fragment.getString(ResourceIds.getStringId("sollerix_smartlinker_no_wifi_connectivity")));
        fragment.ssidEditText.requestFocus();
        fragment.startButton.setEnabled(false);
        if (fragment.waitingDialog.isShowing())
            fragment.waitingDialog.dismiss();
    }
}
