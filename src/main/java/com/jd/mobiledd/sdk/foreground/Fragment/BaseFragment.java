/*
 * Gives chat fragments a shared base. Between onStart and onStop it registers one connectivity
 * broadcast receiver on the host activity. That receiver sends each change to the subclass's
 * abstract onNetworkConnected or onNetworkDisconnected hook. It also keeps one reusable toast and
 * one lazily built click reporter, which stamps each message with the current pin and aid.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.jd.mobiledd.sdk.data.report.ClickReporter;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;

/**
 * Base fragment that watches connectivity changes while started and offers
 * toast and report helpers.
 */
public abstract class BaseFragment extends Fragment {

	private static String logTag = "BaseFragment";
	/**
	 * One toast is reused by showToast, so rapid calls replace the shown text instead of stacking
	 * new toasts; onDestroy cancels it.
	 */
	protected Toast toast;

	public MainFragment mainFragment;
	private ClickReporter reporter;

	/**
	 * The same receiver instance is registered in onStart and unregistered in onStop, so each
	 * start/stop pair acts on one object.
	 */
	private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mainFragment stays null when the host activity is not a MainFragment. onStart and
		// onStop then fail inside their try blocks, so no connectivity receiver is registered.
		if (this.getActivity() instanceof MainFragment) {
			this.mainFragment = (MainFragment) this.getActivity();
		}
	}

	@Override
	public void onDestroy() {
		if (this.toast != null)
			this.toast.cancel();
		super.onDestroy();
	}

	@Override
	public void onStop() {
		try {
			// Unregistering a receiver that was never registered throws IllegalArgumentException,
			// which is caught here along with a null mainFragment.
			mainFragment.unregisterReceiver(connectivityReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	@Override
	public void onStart() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mainFragment.registerReceiver(connectivityReceiver, filter);
		} catch (Exception e) {

		}
		super.onStart();
	}

	protected final void showToast(String info) {
		try {
			// Built lazily with no text, so later calls only swap the text. If creating or showing
			// throws, the toast is dropped and the next call builds a fresh one.
			if (this.toast == null)
				this.toast = Toast.makeText(this.getActivity(), null, Toast.LENGTH_SHORT);
			this.toast.setText(info);
			this.toast.show();
		} catch (Exception e) {
			this.toast = null;
		}
	}

	protected final void reportMessage(String message) {
		if (this.reporter == null)
			this.reporter = new ClickReporter();
		try {
			// Pin and aid are read from the shared settings on every send, so reports follow the
			// current login. Any failure in send is swallowed.
			this.reporter.pin = ForegroundAppSetting.getInstance().pin;
			this.reporter.aid = ForegroundAppSetting.getInstance().aid;
			this.reporter.content = message;
			this.reporter.send();
		} catch (Exception e) {
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mgr == null)
			return false;
		// Returns true as soon as any listed network reports CONNECTED. A missing manager or a
		// null array counts as offline.
		NetworkInfo[] info = mgr.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	public class ConnectivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Looks only at the active network, unlike isNetworkAvailable, which scans all
			// networks.
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.isConnected()) {
				onNetworkConnected(); // 网络连接上的处理
			} else {
				onNetworkDisconnected(); // 网络断开的处理
			}
		}
	}

	public abstract void onNetworkDisconnected();

	public abstract void onNetworkConnected();

}
