package com.jd.smart.fragment;

import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.utils.AsyncTaskCompat;
import com.jd.smart.utils.LanDeviceCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 在后台查出哪些设备在局域网内在线，回到主线程更新列表的局域网状态。
 */
class LanStatusRefreshTask extends AsyncTaskCompat<Void, Void, List<String>> {
    final TabDeviceFragment fragment;

    LanStatusRefreshTask(TabDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        List<String> online = new ArrayList<String>();
        for (DevDetailModel device : new ArrayList<DevDetailModel>(fragment.devices)) {
            if (device.getFeed_id() != null && LanDeviceCache.findConnectedDevice(device.getFeed_id()) != null) {
                online.add(device.getFeed_id());
            }
        }
        return online;
    }

    @Override
    protected void onPostExecute(List<String> online) {
        if (isCancelled() || fragment.getActivity() == null || fragment.homeAdapter == null) {
            return;
        }
        for (DevDetailModel device : fragment.devices) {
            device.setLanStatus(online.contains(device.getFeed_id()) ? 1 : 0);
        }
        fragment.homeAdapter.notifyDataSetChanged();
    }
}
