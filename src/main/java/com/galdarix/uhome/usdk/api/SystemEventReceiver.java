/*
 * Broadcast receiver that forwards system events to the SDK core. A connectivity change becomes a
 * NetworkState built from the current Wi-Fi SSID and network type; screen on and screen off each
 * trigger a device-list request with codes 4 and 3. Other actions are only logged.
 */
package com.galdarix.uhome.usdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galdarix.uhome.usdk.net.NetworkState;
import com.galdarix.uhome.usdk.log.Logger2;
import com.galdarix.uhome.usdk.log.SdkUtils;

class SystemEventReceiver extends BroadcastReceiver {

	final SdkCore owner;

	SystemEventReceiver(SdkCore owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		Logger2.debug("SystemEventReceiver.onReceive" + action);

		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

			NetworkState mNetworkstate = new NetworkState(
					SdkUtils.getWifiSsid(context),
					SdkUtils.getNetworkType(context));
			owner.onNetworkChange(mNetworkstate);
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			owner.notifyDeviceListRequest(4);

		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			owner.notifyDeviceListRequest(3);
		}
	}

}
