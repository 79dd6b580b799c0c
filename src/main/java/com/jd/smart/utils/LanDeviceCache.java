/*
 * Holds a shared list of devices found on the local network and looks them up by feed id. Lookups
 * build a probe LanDevice with only feedid set and rely on indexOf, so LanDevice equality must
 * compare feed ids. A device counts as connected only while Wi-Fi is up and its lancon is
 * positive.
 */
package com.jd.smart.utils;

import android.text.TextUtils;

import com.jd.smart.model.dev.LanDevice;

import java.util.ArrayList;

public class LanDeviceCache {
	/**
	 * May be null until assigned. Both lookups treat null as an empty list.
	 */
	public static ArrayList<LanDevice> devices;

	public static LanDevice findConnectedDevice(String feedId) {
		synchronized (LanDeviceCache.class) {
			if (! NetworkUtils.isWifiConnected())
				return null;

			if (devices != null && ! TextUtils.isEmpty(feedId)) {
				LanDevice ld = new LanDevice();
				ld.feedid = feedId;

				int idx = devices.indexOf(ld);

				if (idx != -1 && devices.get(idx).lancon > 0)
					return devices.get(idx);
			}

			return null;
		}
	}

	public static ArrayList<LanDevice> getDevices() {
		return devices;
	}

	public static void removeDevice(String feedId) {
		synchronized (LanDeviceCache.class) {
			if (devices != null && ! TextUtils.isEmpty(feedId)) {
				LanDevice ld = new LanDevice();
				ld.feedid = feedId;

				int idx = devices.indexOf(ld);

				// Only the first matching entry is removed.
				if (idx != -1)
					devices.remove(idx);
			}
		}
	}
}
