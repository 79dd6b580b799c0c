/*
 * Holds the application's link to the BLE service: on connect it unwraps the binder and stores the
 * service and its BLE object on JDApplication, and on disconnect it clears the service field.
 */
package com.jd.smart;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jd.smart.log.JdLog;
import com.xtremeprog.sdk.ble.BleService;

class BleServiceConnection implements ServiceConnection {
	final JDApplication application;

	BleServiceConnection(JDApplication application) {
		this.application = application;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

		// A null binder leaves both application fields untouched.
		if (service == null) {
			return;
		}

		// Only a binder of type BleService.a is unwrapped; any other binder is ignored.
		if (service instanceof BleService.a) {
			application.mBleService = ((BleService.a) service).a();
			application.mBle = application.mBleService.e();
			// The value is logged and persisted before the null check, so a null result is still
			// recorded.
			JdLog.logAndPersist("JDApplication",
					"mBle == " + application.mBle);
			if (application.mBle == null) {

				return;
			}

			if (!application.mBle.c()) {
			}

		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

		// Only mBleService is cleared here; mBle keeps its last value.
		application.mBleService = null;
	}
}
