/*
 * Data holder for one device: its id, the controls it shows, and public network and product
 * fields. toString prints only the id and the controls.
 */
package com.jd.smart.dynamiclayout.model;

import java.util.List;

public class Device2 {

	private String deviceId;
	private List<Control> controls;
	public String mac;
	public String ip;
	public String version;
	public String productId;

	public List<Control> getControls() {
		return controls;
	}

	public void setDeviceId(String deviceid) {
		this.deviceId = deviceid;
	}

	public void setControls(List<Control> controls) {
		this.controls = controls;
	}

	@Override
	public String toString() {
		return "Device{" +
				"deviceid='" + deviceId + '\'' +
				", controls=" + controls +
				'}';
	}
}
