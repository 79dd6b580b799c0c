/*
 * Receiver that rechecks Wi-Fi on every broadcast, ignoring the intent's contents. When Wi-Fi is
 * connected it fills the SSID field from getSsid, focuses the password field and enables start.
 * Otherwise it shows a no-Wi-Fi message in the SSID field, disables start and dismisses any
 * showing waiting dialog.
 */
package com.sollerix.smartlink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class ActivityWifiReceiver extends BroadcastReceiver
{
    final AbstractSmartLinkerActivity activity;

    ActivityWifiReceiver(AbstractSmartLinkerActivity activity)
    {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent)
    {
        NetworkInfo networkInfo = ((ConnectivityManager)activity.getSystemService("connectivity")).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((networkInfo != null) && (networkInfo.isConnected()))
        {
            activity.ssidEditText.setText(activity.getSsid());
            activity.passwordEditText.requestFocus();
            activity.startButton.setEnabled(true);
            return;
        }
        activity.ssidEditText.setText(activity.getString(ResourceIds.getStringId("sollerix_smartlinker_no_wifi_connectivity")));
        activity.ssidEditText.requestFocus();
        activity.startButton.setEnabled(false);
        if (activity.waitingDialog.isShowing())
            activity.waitingDialog.dismiss();
    }
}
