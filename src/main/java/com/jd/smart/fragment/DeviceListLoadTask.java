/*
 * Loads a device list in the background through JsonParser.loadObject, keyed by the user's pin,
 * and hands it on the UI thread to the owning TabDeviceFragment. It then marks each of the
 * fragment's devices with a LAN status from LanDeviceCache and refreshes homeAdapter. The finished
 * flag is shared with whoever calls setFinished, and once it is set this task's result is no
 * longer applied.
 */
package com.jd.smart.fragment;

import com.jd.smart.JDApplication;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.model.dev.DeviceModel;
import com.jd.smart.model.dev.LanDevice;
import com.jd.smart.utils.AsyncTaskCompat;
import com.jd.smart.utils.AesKeyUtil;
import com.jd.smart.utils.JsonParser;
import com.jd.smart.utils.LanDeviceCache;
import com.jd.smart.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Iterator;

class DeviceListLoadTask extends AsyncTaskCompat<Void, Void, ArrayList<DeviceModel>> {
	final TabDeviceFragment fragment;
	/** 服务端的列表已到，缓存的不再显示 */
	private volatile boolean finished;

	boolean isFinished() {
		return finished;
	}

	void setFinished(boolean finished) {
		this.finished = finished;
	}

	DeviceListLoadTask(TabDeviceFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * The pin defaults to an empty string, so with no stored pin the key is built from the URL
	 * alone. The encrypted string is the lookup key, and the result is cast unchecked to a list.
	 */
	@Override
	protected ArrayList<DeviceModel> doInBackground(Void... params) {
		String pin = PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "");
		return (ArrayList) JsonParser.loadObject(this.fragment.getActivity(),
				AesKeyUtil.encrypt("https://gateway.devices.example/f/service/listAllUserDevices" + pin));
	}

	@Override
	protected void onPostExecute(ArrayList<DeviceModel> deviceModels) {
		// The flag is read and then set in one pass. The list is applied only if nothing set
		// finished earlier, and after this method finished is true in every case.
		boolean serverListShown = finished;
		finished = true;
		if (!serverListShown && !this.isCancelled() && deviceModels != null) {
			this.fragment.updateDeviceList(deviceModels);
			Iterator localIterator = this.fragment.devices.iterator();

			while (localIterator.hasNext()) {
				DevDetailModel device = (DevDetailModel) localIterator.next();
				// Each device is reset to 0 first, so one that is no longer connected drops back.
				// It becomes 1 only when LanDeviceCache finds a connected device for the same feed
				// id.
				device.setLanStatus(0);
				LanDevice lanDevice = LanDeviceCache.findConnectedDevice(device.getFeed_id());
				if (lanDevice != null) {
					device.setLanStatus(1);
				}
			}

			this.fragment.homeAdapter.notifyDataSetChanged();
		}
	}
}
