/*
 * Wraps a WifiMonitor so that Wi-Fi work can run through an AsyncTaskHelper, and forwards most
 * plain queries straight to the monitor. Enabling Wi-Fi and scanning are submitted as CallableTask
 * subclasses. Each task blocks its worker thread on a CountDownLatch, which is released by a
 * broadcast receiver, a timeout or onCancel. A task that registers its receiver with the adapter's
 * Context keeps a registered flag, so the receiver is unregistered at most once, whether call() or
 * onCancel() gets there first.
 */
package com.branoro.msmartsdk.common.net.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.branoro.msmartsdk.common.task.AsyncTaskCallback;
import com.branoro.msmartsdk.common.task.AsyncTaskHelper;
import com.branoro.msmartsdk.common.task.AsyncTaskResult;
import com.branoro.msmartsdk.common.task.AsyncTaskSession;
import com.branoro.msmartsdk.common.task.CallableTask;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class WifiMonitorAdapter {

	final WifiMonitor wifiMonitor;
	
	private final AsyncTaskHelper taskHelper = new AsyncTaskHelper(false);
	
	Context context;
	
	public WifiMonitorAdapter(WifiMonitor wifiMonitor, Context context) {
		this.wifiMonitor = wifiMonitor;
		this.context = context;
	}
	
	public AsyncTaskSession connectWifiAccessPoint(String ssid,
			WifiMonitor.SecurityType securityType, Bundle extras) {
		return null;
	}

	public boolean disableWifi() {
		return wifiMonitor.disableWifi();
	}
	
	/**
	 * The timeout is in milliseconds and is passed to CountDownLatch.await. The callback gets true
	 * when Wi-Fi ends up enabled, and a failure with code -1 otherwise.
	 */
	public AsyncTaskSession<Void, Boolean> enableWifi(final int timeout, AsyncTaskCallback<Void, Boolean> callback) {
		
		return taskHelper.submitTask(new EnableWifiTask(this, timeout), callback);
		
	}

	public WifiInfo getConnectWifiInfo() {
		return wifiMonitor.getConnectWifiInfo();
	}

	public List<ScanResult> getScanResultList() {
		return wifiMonitor.getScanResultList();
	}

	public boolean isWifiConnected() {
		return wifiMonitor.isWifiConnected();
	}

	public boolean isWifiEnabled() {
		return false;
	}

	/**
	 * The timeout chooses the mode. If it is negative, the task waits until it is cancelled and
	 * reports each scan-results broadcast as a progress update. If it is positive, the task waits
	 * that many milliseconds and then returns null. If it is zero, the task returns the monitor's
	 * current list at once as a success.
	 */
	public AsyncTaskSession<List<ScanResult>, List<ScanResult>> startScanWifiAccessPoint(final int timeout, AsyncTaskCallback<List<ScanResult>, List<ScanResult>> callback) {
		
		return this.taskHelper.submitTask(new WifiScanTask(timeout), callback);
	}
	
	/**
	 * 
	 * 搜索Wi-Fi的异步任务
	 *
	 */
	final class WifiScanTask extends CallableTask<List<ScanResult>, List<ScanResult>>{

		/**
		 * The latch is created fresh in each waiting branch of call() and set to null in its
		 * finally block.
		 */
		private volatile CountDownLatch latch;
		
		private volatile int timeout;
		
		/**
		 * This flag gates the receiver's progress updates and tells onCancel whether call() is
		 * still waiting.
		 */
		volatile boolean scanning = false;
		
		public WifiScanTask(int timeout) {
			this.timeout = timeout;
		}
		
		@Override
		public final AsyncTaskResult<List<ScanResult>> call() {
			
			// The scan is started before the timeout is checked, so in the zero-timeout branch the
			// list is whatever the monitor holds at the moment it is read.
			wifiMonitor.startScanWifiAccessPoint();
			
			try {
				// Only this branch registers the receiver. The finally block unregisters it only if
				// it was registered.
				if ( this.timeout < 0 ) {
					
					this.latch = new CountDownLatch(1);
					
					scanning = true;
					
					IntentFilter filter = new IntentFilter();
					
					filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
					
					context.registerReceiver(receiver, filter);
					registered = true;
					
					// Only onCancel counts this latch down, so the worker stays here until the
					// task is cancelled.
					this.latch.await();
					
					return null;
					
				} 
				else if (this.timeout != 0 ) {
					
					this.latch = new CountDownLatch(1);
					
					this.scanning = true;
					
					// After a timeout or a cancel, this branch returns null, not a result.
					this.latch.await(this.timeout, TimeUnit.MILLISECONDS);
					
					return null;
					
				} else {
					
					return getSuccessTaskResult(wifiMonitor.getScanResultList(), null);
				}
				
			} catch (Exception e) {
				
				// Errors, including an InterruptedException from the wait, are printed, and call()
				// then falls through to return null.
				e.printStackTrace();
				
			} finally {
				
				this.latch = null;
				
				this.scanning = false;
				
				unregisterReceiverOnce();
			}
			
			return null;
		}
		
		@Override
		protected final void onCancel() {
			
			super.onCancel();
			
			// Runs only while call() is waiting. The receiver is unregistered at most once, here or
			// in the finally block in call().
			if ( scanning ) {
				
				this.latch.countDown();
				
				if ( this.latch != null ) {
					this.latch = null;
				}
				
				this.scanning = false;
				
				unregisterReceiverOnce();
			}
		}
		
		/**
		 * The same receiver instance must be used for both registering and unregistering.
		 */
		private BroadcastReceiver receiver = new ScanResultReceiver(this);
		
		private volatile boolean registered = false;
		
		/**
		 * This is synchronized because call()'s finally block and onCancel can race. Android's
		 * unregisterReceiver throws IllegalArgumentException for a receiver that is not
		 * registered.
		 */
		private synchronized void unregisterReceiverOnce() {
			if ( registered ) {
				registered = false;
				context.unregisterReceiver(receiver);
			}
		}
		
		final class ScanResultReceiver extends BroadcastReceiver{
			
			final WifiScanTask scanTask;
			
			ScanResultReceiver(WifiScanTask task) {
				this.scanTask = task;
			}
			
			@Override
			public final void onReceive(Context context, Intent intent) {
				
				// Broadcasts that arrive after scanning is cleared are ignored.
				if ( this.scanTask.scanning && WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction()) ) {
					 
					this.scanTask.notifyProgressUpdate(wifiMonitor.getScanResultList());
				}
			}
		}
	}

	/**
	 * 
	 * 开启Wi-Fi
	 *
	 */
	final class EnableWifiTask extends CallableTask<Void, Boolean> {

		final WifiMonitorAdapter adapter;
		
		volatile CountDownLatch latch;
		
		final int timeout;
		
		EnableWifiTask(WifiMonitorAdapter adapter, int timeout) {
			this.adapter = adapter;
			this.timeout = timeout;
		}
		
		@Override
		public final AsyncTaskResult<Boolean> call() {

			// If Wi-Fi is already on, call() returns success without creating a latch or
			// registering the receiver.
			if ( this.adapter.wifiMonitor.isWifiEnabled() ) {
				return getSuccessTaskResult(true, null);
			}
			
			// The latch is created before enableWifi() is called, so a cancel that comes during
			// the request can still release the wait.
			this.latch = new CountDownLatch(1);
			
			// If the enable request is refused, the wait is skipped and the state check below
			// decides the result.
			if ( this.adapter.wifiMonitor.enableWifi() ) {
				
				try {
					
					IntentFilter filter = new IntentFilter();
					filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
					
					this.adapter.context.registerReceiver(receiver, filter);
					registered = true;
					
					// CountDownLatch.await does not wait at all when the timeout is zero or
					// negative.
					this.latch.await(this.timeout, TimeUnit.MILLISECONDS);
					
				} catch (InterruptedException e) { 
					e.printStackTrace();
				} finally {
					this.latch = null;
					unregisterReceiverOnce();
				}
			} 
			
			// The result comes from the state read after the wait, not from whether the latch
			// fired. So Wi-Fi that comes on just after the timeout still counts as a success. Both
			// a timeout and a refused request give failure -1 "TimeOut".
			return this.adapter.wifiMonitor.isWifiEnabled() ? getSuccessTaskResult(true, null) : getFailureTaskResult(-1, "TimeOut", null);
		}
		
		@Override
		protected final void onCancel() 
		{
			super.onCancel();
			
			if ( this.latch != null ) {
				this.latch.countDown();
				this.latch = null;
			}
			
			// The receiver is unregistered only if call() registered it, so nothing is done when
			// Wi-Fi was already on or the enable request was refused.
			unregisterReceiverOnce();
		};
		
		private BroadcastReceiver receiver = new WifiStateReceiver(this);
		
		private volatile boolean registered = false;
		
		private synchronized void unregisterReceiverOnce() {
			if ( registered ) {
				registered = false;
				this.adapter.context.unregisterReceiver(receiver);
			}
		}
		
		final class WifiStateReceiver extends BroadcastReceiver{

			final EnableWifiTask task;
			
			WifiStateReceiver(EnableWifiTask task) {
				this.task = task;
			}
			
			@Override
			public final void onReceive(Context context, Intent intent) {
				// Once the latch is null, because call() finished or the task was cancelled,
				// further broadcasts are ignored.
				if ( this.task.latch != null && WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()) ) {
					// Only the ENABLED state releases the wait; ENABLING and any other state are
					// ignored. The default of -1 covers an intent that has no state extra.
					if ( WifiManager.WIFI_STATE_ENABLED == intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,-1) ) {
						this.task.latch.countDown();
					}
				}
			}
			
		}
	}
}
