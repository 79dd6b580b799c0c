/*
 * Scan listener for serial-number activation. It searches each scan round's device list for the
 * device whose SN equals Util.decodeAES128 of the manager's sn. The first match becomes the
 * manager's device and moves it to the bind stage. Timed-out rounds and scan errors restart the
 * scan until the shared retry count reaches 5, after which the manager fails the activation.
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

final class SnScanListener implements RequestCallback {
    final ActiveDeviceManager manager;

    SnScanListener(ActiveDeviceManager activedevicemanager) {
        super();
        manager = activedevicemanager;
    }

    @Override
    public final void onComplete(Object obj) {
        Bundle bundle = (Bundle) obj;
        ArrayList arraylist = (ArrayList) bundle.getSerializable("result_list");
        // Only a remainTimes above 0 is treated as a live round; with no matching device, nothing
        // is done and the listener stays registered.
        if (bundle.getInt("remainTimes") > 0) {
            for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); ) {
                DataDevice datadevice = (DataDevice) iterator.next();
                // The decoded SN is compared as an exact, case-sensitive string through equals.
                String decodedSn = Util.decodeAES128(manager.sn);
                if (datadevice.getSN().equals(decodedSn)) {
                    manager.device = datadevice;
                    // Removes only this listener before binding; stopScan is left to the manager's
                    // cleanup.
                    BroadcastManager.getInstance().unregisterListener(manager.scanListener);
                    // The bind request sends this device, so its id is set to the getDecDeviceId
                    // value first.
                    manager.device.setDeviceId(datadevice.getDecDeviceId());
                    manager.device.setIP(datadevice.getIP());
                    manager.device.setPort(datadevice.getPort());
                    LogUtils.d(manager.tag, "find device in router success");
                    manager.stage = ActiveDeviceManager.ActiveStage.ACTIVE_DEVICE;
                    manager.runStage();
                    break;
                }
            }

        } else {
            LogUtils.d(manager.tag, "find device in router \u5e7f\u64ad\u626b\u63cf\u8d85\u65f6");
            BroadcastManager.getInstance().unregisterListener(manager.scanListener);
            // Resets stage so that runStage rebuilds the SN filter and restarts scanning.
            manager.stage = ActiveDeviceManager.ActiveStage.FIND_DEVICE_IN_ROUTER;
            // A fresh run starts at 0, so five retries are made: 0 to 4 each increment and rescan,
            // and at 5 the timeout error is reported through fail.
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
        // Errors use the same retry count and limit as timeouts; once it is spent, the scan's
        // error itself is reported.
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
