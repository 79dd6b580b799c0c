package com.jd.smart.fragment;

import com.jd.smart.JDApplication;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.model.dev.DeviceModel;
import com.jd.smart.utils.AsyncTaskCompat;
import com.jd.smart.utils.CacheKeyUtils;
import com.jd.smart.utils.JsonParser;
import com.jd.smart.utils.LanDeviceCache;
import com.jd.smart.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Iterator;

class DeviceListLoadTask extends AsyncTaskCompat<Void, Void, ArrayList<DeviceModel>> {
	final TabDeviceFragment fragment;

	DeviceListLoadTask(TabDeviceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected ArrayList<DeviceModel> doInBackground(Void... params) {
		String pin = PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "");
		return (ArrayList) JsonParser.readCache(this.fragment.getActivity(),
				CacheKeyUtils.fromUrl("https://gateway.example/f/service/listAllUserDevices" + pin));
	}

	@Override
	protected void onPostExecute(ArrayList<DeviceModel> deviceModels) {
		if (!this.isCancelled()) {
			this.fragment.updateDeviceList(deviceModels);
			Iterator localIterator = this.fragment.devices.iterator();

			while (localIterator.hasNext()) {
				DevDetailModel device = (DevDetailModel) localIterator.next();
				device.setLanStatus(0);
				DevDetailModel lanDevice = LanDeviceCache.findConnectedDevice(device.getFeed_id());
				if (lanDevice != null) {
					device.setLanStatus(1);
				}
			}

			this.fragment.homeAdapter.notifyDataSetChanged();
		}
	}
}
