/*
 * Carries one device message: its message type, its text and the key of the device it belongs to,
 * filled only through protected setters.
 */
package com.galdarix.uhome.usdk.api;

public class DeviceMessage {
	private uSDKMessageTypeConst messageType;
	private String message;
	private String deviceKey;
	
	protected void setMessageType(uSDKMessageTypeConst messageType) {
		this.messageType = messageType;
	}
	
	protected void setMessage(String message) {
		this.message = message;
	}
	
	protected void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}
}
