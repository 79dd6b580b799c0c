/*
 * Handles the SDK's discovery result for Step21Activity. Success either completes a Wi-Fi reset or
 * adds the found device to the scan list, while failure shows the timeout page, ends all
 * configuration and reports the error.
 */
package com.jd.smart.activity.adddevice;

import android.text.TextUtils;
import android.widget.Toast;

import com.jd.smart.activity.adddevice.fragment.ConfigTimeOutFragment;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.ScanDeviceModel;
import com.jd.smart.view.CustomerToast;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

import java.util.Map;

class DeviceDiscoveryListener implements MSmartMapListener {

    final Step21Activity activity;

    DeviceDiscoveryListener(Step21Activity step21Activity) {
        activity = step21Activity;
    }

    @Override
    public void onComplete(final Map<String, Object> map) {
        activity.showDebugToast("发现了美的设备" + (String) map.get("deviceID"));
        // In the reset_wifi action the success dialog appears only when a feedId is known, and no
        // scan entry is created.
        if ("reset_wifi".equals(activity.action)) {
            if (!TextUtils.isEmpty(activity.feedId)) {
                activity.showConfigSuccessDialog();
            }

        } else {
            ScanDeviceModel scanDevice = new ScanDeviceModel();
            scanDevice.setProductuuid(activity.productUuid);
            // The SDK's deviceID is stored in the MAC field of the new entry, which also carries
            // the activity's product UUID.
            scanDevice.setMac((String) map.get("deviceID"));
            activity.scanDevices.add(scanDevice);
            activity.filterScanDevicesByDeviceId();
            activity.showFoundDevices();
        }

    }

    @Override
    public void onError(int i, String s) {
        activity.showDebugToast("发现设备失败----" + s);
        activity.showFragment(ConfigTimeOutFragment.newInstance(activity.product));
        CustomerToast.makeText(activity.activity, "" + s, Toast.LENGTH_SHORT).show();
        // Configuration is stopped before the failure is reported; the report marks isDiscovery as
        // "0" with the code and message joined as "code,msg".
        activity.stopAllConfig();
        activity.reportConfigEvent(activity, "isDiscovery", "0", i + "," + s, null);
        JdLog.logAndPersist(activity.className, "bind failed : errorCode = " + i + " ; msg = ");
    }
}
