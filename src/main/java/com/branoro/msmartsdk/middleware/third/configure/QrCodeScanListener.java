/*
 * Scan listener for QR-code activation. It searches each scan round's device list for the device
 * whose SSID equals the one Util.getSSIDFromQRCode takes from the manager's qrCode. A match is
 * stored in the manager and starts the bind stage. A timed-out round or a scan error restarts the
 * scan until five retries are spent, and then the activation fails.
 */
package com.branoro.msmartsdk.middleware.third.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.ArrayList;
import java.util.Iterator;

final class QrCodeScanListener implements RequestCallback {
    final ActiveDeviceManager manager;

    QrCodeScanListener(ActiveDeviceManager activedevicemanager) {
        super();
        manager = activedevicemanager;
    }

    @Override
    public final void onComplete(Object obj) {
        Bundle bundle = (Bundle) obj;
        ArrayList arraylist = (ArrayList) bundle.getSerializable("result_list");
        // A remainTimes of 0 or less is treated as a timed-out round; a positive value with no
        // matching device changes nothing and leaves the listener registered.
        if (bundle.getInt("remainTimes") > 0) {
            for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); ) {
                DataDevice datadevice = (DataDevice) iterator.next();
                String qrSsid = Util.getSSIDFromQRCode(manager.qrCode);
                if (datadevice.getSSID().equals(qrSsid)) {
                    manager.device = datadevice;
                    // Only the listener is removed here; the scan itself keeps running until
                    // cleanup stops it after the bind.
                    BroadcastManager.getInstance().unregisterListener(manager.scanListener);
                    // The device id is replaced with the getDecDeviceId value before the device
                    // goes into the bind request.
                    manager.device.setDeviceId(datadevice.getDecDeviceId());
                    manager.device.setIP(datadevice.getIP());
                    manager.device.setPort(datadevice.getPort());
                    LogUtils.d(manager.tag, "find device in router success");
                    manager.stage = ActiveDeviceManager.ActiveStage.ACTIVE_DEVICE;
                    manager.runStage();
                    // Stops at the first match, so any later devices in the list are ignored.
                    break;
                }
            }

        } else {
            LogUtils.d(manager.tag, "find device in router \u5e7f\u64ad\u626b\u63cf\u8d85\u65f6");
            BroadcastManager.getInstance().unregisterListener(manager.scanListener);
            manager.stage = ActiveDeviceManager.ActiveStage.FIND_DEVICE_IN_ROUTER;
            // From a count of 0, counts 0 to 4 each raise it and rescan, and the sixth failed
            // round (count 5) ends the run; timeouts and errors share this count.
            if (manager.retryCount >= 5) {
                BroadcastManager.getInstance().stopScan();
                manager.fail(new MSmartError(Code.ERROR_BROADCAST_FIND_DEVICE_IN_ROUTER_TIMEOUT));
            } else {
                manager.retryCount++;
                LogUtils.i(manager.tag, (new StringBuilder("retry :")).append(manager.stage).append("  times:").append(manager.retryCount).toString());
                manager.runStage();
            }
        }
    }

    @Override
    public final void onError(MSmartError msmarterror) {
        // Handled like a timeout, except that a final failure passes on the scan's own error
        // instead of the timeout code.
        BroadcastManager.getInstance().unregisterListener(manager.scanListener);
        LogUtils.e(manager.tag, (new StringBuilder("find device in router failed : ")).append(msmarterror.toString()).toString());
        manager.stage = ActiveDeviceManager.ActiveStage.FIND_DEVICE_IN_ROUTER;
        if (manager.retryCount >= 5) {
            BroadcastManager.getInstance().stopScan();
            manager.fail(msmarterror);
        } else {
            manager.retryCount++;
            LogUtils.i(manager.tag, (new StringBuilder("retry :")).append(manager.stage).append("  times:").append(manager.retryCount).toString());
            manager.runStage();
        }
    }
}
