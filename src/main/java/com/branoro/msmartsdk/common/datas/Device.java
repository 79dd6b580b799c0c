/*
 * Entity holding a device's identity and connection flags: id, SN, decimal device id, name, SSID,
 * type, protocol version, sub type, LAN and WAN online flags and description. DataDevice wraps one
 * instance and reads and writes these fields through the getters and setters here. Every setter
 * stores its argument directly except setDevice_sub_type, which rewrites some negative values.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.utils.Util;

/**
 * 设备对象
 */
public class Device {
	private Long id;
	private String device_sn;
	private String device_id;
	private String device_name;
	private String device_ssid;
	private byte device_type;
	private byte device_protocol_version;
	private short device_sub_type;
	private boolean is_lan_online, is_wan_online;
	private String device_description;
	
	public Device() {
	}

	/**
	 * Sets only the id; every other field keeps its default of null, zero or false.
	 */
	public Device(Long id) {
		this.id = id;
	}

	/**
	 * Assigns the sub type directly, so the adjustment in setDevice_sub_type is not applied to
	 * values passed here.
	 */
	public Device(Long id, String device_sn, String device_id,
			String device_name, String device_ssid, byte device_type,
			byte device_protocol_version, short device_sub_type, boolean is_lan_online, boolean is_wan_online,
			String device_description) {
		this.id = id;
		this.device_sn = device_sn;
		this.device_id = device_id;
		this.device_name = device_name;
		this.device_ssid = device_ssid;
		this.device_type = device_type;
		this.device_protocol_version = device_protocol_version;
		this.device_sub_type = device_sub_type;
		this.is_lan_online = is_lan_online;
		this.is_wan_online = is_wan_online;
		this.device_description = device_description;
	}



	public String getDevice_description() {
		return this.device_description;
	}

	public String getDevice_id() {
		return this.device_id;
	}

	public String getDevice_name() {
		return this.device_name;
	}

	public byte getDevice_protocol_version() {
		return device_protocol_version;
	}

	public String getDevice_sn() {
		return device_sn;
	}

	public String getDevice_ssid() {
		return this.device_ssid;
	}

	public short getDevice_sub_type() {
		return device_sub_type;
	}

	public byte getDevice_type() {
		return device_type;
	}

	public Long getId() {
		return this.id;
	}

	public boolean getIs_lan_online() {
		return this.is_lan_online;
	}
	
	public boolean getIs_wan_online() {
		return this.is_wan_online;
	}


	public void setDevice_description(String device_description) {
		this.device_description = device_description;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public void setDevice_protocol_version(byte device_protocol_version) {
		this.device_protocol_version = device_protocol_version;
	}
	
	public void setDevice_sn(String device_sn) {
		this.device_sn = device_sn;
	}

	public void setDevice_ssid(String device_ssid) {
		this.device_ssid = device_ssid;
	}

	public void setDevice_sub_type(short device_sub_type) {
		// 负数且高字节为0xff时，只保留低8位
		if(device_sub_type < 0){
			byte[] bytes = Util.shortToByte(device_sub_type);
			if(bytes[1] == -1){
				// Masking with 0xff keeps only the low 8 bits as a non-negative value; for example
				// -2 (bits 0xFFFE) becomes 254.
				this.device_sub_type = (short)(device_sub_type & 0xff);
			}else{
				this.device_sub_type = device_sub_type;
			}
		}else{
			this.device_sub_type = device_sub_type;
		}
	}

	public void setDevice_type(byte device_type) {
		this.device_type = device_type;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIs_lan_online(boolean is_lan_online) {
		this.is_lan_online = is_lan_online;
	}

	public void setIs_wan_online(boolean is_wan_online) {
		this.is_wan_online = is_wan_online;
	}

}
