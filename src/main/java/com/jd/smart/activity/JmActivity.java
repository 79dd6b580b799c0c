/*
 * Scans for HTTP services over mDNS every 30 seconds and turns matching service names into
 * ManageDevice records. Each RemindTask tick starts a new thread that calls discoverDevices. That
 * method is synchronized on the activity, creates JmDNS on first use and lists serviceType.
 * onDestroy cancels the timer and closes JmDNS on a background thread under the same lock, so
 * closing waits for any scan in progress.
 */
package com.jd.smart.activity;

import android.os.Bundle;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.ManageDevice;

import java.util.Timer;
import java.util.TimerTask;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class JmActivity extends JDBaseActivity {
	JmDNS jmDns;
	private String serviceType = "_http._tcp.local.";

	ManageDevice manageDevice;

	private Timer discoveryTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		discoveryTimer = new Timer();
		// The first scan starts immediately, then one every 30,000 ms until onDestroy.
		discoveryTimer.schedule(new RemindTask(), 0, (30 * 1000));


	}

	@Override
	public void onDestroy() {
		discoveryTimer.cancel();
		new Thread() {
			public void run() {
				synchronized (JmActivity.this) {
					if (jmDns != null) {
						try {
							jmDns.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
		super.onDestroy();
	}

	class RemindTask extends TimerTask {

		public void run() {
			// These blocks lock the task and the thread objects themselves; the method lock on
			// discoverDevices is what keeps scans on the activity from overlapping.
			synchronized (this) {

				new Thread() {
					public void run() {

						synchronized (this) {
							discoverDevices();

						}
					}
				}.start();

			}
		}
	}

	final synchronized void discoverDevices() {

		try {
			// Created once and reused by every later scan.
			if (jmDns == null) {
				jmDns = JmDNS.create();
			}
			ServiceInfo[] serviceInfos = jmDns.list(serviceType);
			if (null == serviceInfos || serviceInfos.length <= 0) {
				return;
			}
			for (int i = 0; i < serviceInfos.length; i++) {
				JdLog.logDebug("serviceInfos==", serviceInfos[i].getName());
				ServiceInfo ele = serviceInfos[i];

				// the service name holds the device name and the MAC bytes, separated by '-'
				String msg = ele.getName();
				String msgs[] = msg.split("-");
				// Only names with exactly eight '-'-separated parts count. Example:
				// "x-Lamp-AA-BB-CC-DD-EE-FF" gives the device name "Lamp" and MAC "AABBCCDDEEFF";
				// any other name is skipped.
				if (msgs.length != 8) {
					continue;
				}

				String Mac = new StringBuilder().append(msgs[2])
						.append(msgs[3]).append(msgs[4]).append(msgs[5])
						.append(msgs[6]).append(msgs[7]).toString();
				// Each match replaces manageDevice, so after the loop it holds only the last
				// matching service.
				manageDevice = new ManageDevice();
				manageDevice.setDeviceMac(Mac);
				manageDevice.setDeviceName(msgs[1]);
				manageDevice.setIp(ele.getHostAddress());
				manageDevice.setLocation(true);
			}

		} catch (Exception e) {
			// Creation, listing and parsing errors are printed and dropped; the next timer tick
			// tries again.
			e.printStackTrace();
		}

	}

}
