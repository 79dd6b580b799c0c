/*
 * Layout-less screen that creates a BroadLinkConfig and holds a Wi-Fi multicast lock while it
 * exists. The lock is acquired in onCreate and released in onDestroy if it is still held.
 */
package com.jd.smart.activity;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import cn.com.broadlink.broadlinkconfig.BroadLinkConfig;

import com.jd.smart.JDBaseActivity;

public class DeviceSearchActivity extends JDBaseActivity {
	private BroadLinkConfig broadLinkConfig;
	private WifiManager wifiManager ;
	private WifiManager.MulticastLock multicastLock;
	private javax.jmdns.JmDNS serviceDiscoverer = null;
	private String serviceType = "_http._tcp.local.";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadLinkConfig = new BroadLinkConfig(DeviceSearchActivity.this);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		multicastLock = wifiManager.createMulticastLock("mylockthereturn");
		// With reference counting, each acquire needs its own release; this class makes one of
		// each.
		multicastLock.setReferenceCounted(true);
		// While the lock is held, Wi-Fi delivers multicast packets to the app instead of filtering
		// them out.
		multicastLock.acquire();
	}

	@Override
	protected void onDestroy() {
		if (multicastLock != null && multicastLock.isHeld()) {
			multicastLock.release();
		}
		super.onDestroy();
	}

}
