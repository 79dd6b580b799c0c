/*
 * Handles each polled device list for the scan screen. The entry whose feed id matches the
 * screen's feedId becomes the gateway's DevicePara. Entries with the sub-device product uuid and
 * devtype "2" replace any scan result with the same MAC. Once the gateway is known and there are
 * results, polling stops, devices already added are dropped, the rest go to batchActivate, and
 * message 2 hides loading.
 */
package com.jd.smart.activity.gateaway;

import com.jd.smart.activity.gateaway.util.DeviceCache;
import com.jd.smart.activity.gateaway.util.DeviceListCallback;
import com.jd.smart.model.gateaway.GetDeviceModel;

import java.util.List;

class DeviceListLoadListener implements DeviceListCallback<GetDeviceModel> {
    final GWScanResultUI scanUi;

    DeviceListLoadListener(GWScanResultUI ui) {
        this.scanUi = ui;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResult(List<GetDeviceModel> list) {
        // A null or empty list leaves all state unchanged and polling continues.
        if (list != null && !list.isEmpty()) {
            for (GetDeviceModel g : list) {
                if (g.getFeedid().equals(this.scanUi.feedId)) {
                    this.scanUi.gateMsg.setDevicePara(g);
                }
                if (g.getProductuuid().equals(this.scanUi.gateMsg.getSub_product_uuid()) && g.getDevtype().equals("2")) {
                    for (GetDeviceModel d : this.scanUi.scanResults) {
                        if (d.getMac().equals(g.getMac())) {
                            // Removing and then breaking at once ends the iteration before the
                            // for-each iterator is used again, which avoids
                            // ConcurrentModificationException.
                            this.scanUi.scanResults.remove(d);
                            break;
                        }
                    }
                    this.scanUi.scanResults.add(g);
                }
            }
            // Both conditions are needed: without DevicePara the add commands cannot be built, and
            // an empty result set has nothing to activate.
            if (this.scanUi.gateMsg.getDevicePara() != null && !this.scanUi.scanResults.isEmpty()) {
                DeviceCache.getInstance().stopPolling();
                if (!this.scanUi.addedDevices.isEmpty()) {
                    for (GetDeviceModel d : this.scanUi.addedDevices) {
                        for (GetDeviceModel dd : this.scanUi.scanResults) {
                            if (dd.getMac().equals(d.getMac())) {
                                this.scanUi.scanResults.remove(dd);
                                break;
                            }
                        }
                    }
                }
                this.scanUi.batchActivate(this.scanUi.scanResults);
                this.scanUi.handler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void onFinish() {
    }
}
