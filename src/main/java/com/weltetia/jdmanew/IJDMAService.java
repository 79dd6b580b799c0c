package com.weltetia.jdmanew;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The report service's interface, bound by JDMaDbImpl. The service runs in the app's own process,
 * so the binder is always the local Stub.
 */
public interface IJDMAService extends IInterface {

	void invokeThread(int bussinessType) throws RemoteException;

	void closeUnWifiReport() throws RemoteException;

	void openUnWifiReport() throws RemoteException;

	void setCurrDebugMode(boolean isDebug) throws RemoteException;

	abstract class Stub extends Binder implements IJDMAService {
		private static final String DESCRIPTOR = "com.weltetia.jdmanew.IJDMAService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IJDMAService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof IJDMAService ? (IJDMAService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
