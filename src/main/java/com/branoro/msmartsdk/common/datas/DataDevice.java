/*
 * Wraps a Device entity and adds runtime network details such as IP, port, MAC, activation,
 * identification and SL data. Name, SN, device id, type, sub type, protocol version, SSID, online
 * flags and description are read and written straight through to the wrapped Device, while the
 * network details live only in this object. The device id is kept in decimal form: setDeviceId
 * converts a 12-character hex id in, and getHexDeviceId converts it back out. toString gathers
 * both kinds of field for logging.
 */
package com.branoro.msmartsdk.common.datas;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.ObjectToString;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 设备对象
 */
public class DataDevice implements Serializable{
	public static final String INVALID_NAME = "unknown";
	public static final String ONLINE = "1";
	public static final String OFFLINE = "0";
	public static final String ACTIVATED = "1";
	public static final String NOT_ACTIVATED = "0";

	private static final String TAG = "DataDevice";
	/**
	 * Holds the identity fields; the matching getters and setters delegate to it, so another
	 * holder of the same Device sees those changes.
	 */
	private Device mDevice;

	private int mConfigureType, mIdentificationTimeOut, mIdentificationType;
	/**
	 * mIP starts as an empty string, so getIP returns "" rather than null until setIP is called;
	 * randomCode and bindUserNickName start as null.
	 */
	private String mIP = "", randomCode, bindUserNickName;
	private int mPort;
	private int slDataLength;
	private int udpType;
	private byte[] mMAC, slData;
	private boolean isActivated;
	private String pushMessage;
	private long bindUserId;

	/**
	 * Starts with an empty Device, so its strings are null and its numbers zero until set.
	 */
	public DataDevice() {
		mDevice = new Device();
	}
	/**
	 * Copies the other object's identity into a new Device entity, so later changes to one
	 * object's entity do not reach the other. MAC, SL data and its length, random code, configure
	 * type, bind user fields and push message are not copied and keep their defaults.
	 */
	public DataDevice(DataDevice device) {
		Device entity = device.getDeviceEntity();
		mDevice = new Device(entity.getId(), entity.getDevice_sn(), entity.getDevice_id(), entity.getDevice_name(), entity.getDevice_ssid(),entity.getDevice_type(),entity.getDevice_protocol_version(),entity.getDevice_sub_type(), entity.getIs_lan_online(), entity.getIs_wan_online(), entity.getDevice_description());
		// The setters below rewrite fields already set by the Device constructor; the decimal
		// device id is stored as is.
		setIP(device.getIP());
		setPort(device.getPort());
		setLanOnlineStatus(device.isLanOnline());
		setWanOnlineStatus(device.isWanOnline());
		mDevice.setDevice_id(device.getDecDeviceId()); 
		setSSID(device.getSSID());
		setActivateStatus(device.isActivated());
		setDescription(device.getDescription());
		setIdentificationTimeOut(device.getIdentificationTimeOut());
		setIdentificationType(device.getIdentificationType());
		setName(device.getName());
		setProtocolVersion(device.getProtocolVersion());
		setSN(device.getSN());
		setSubType(device.getSubType());
		setType(device.getType());
	}
	/**
	 * Wraps the given Device without copying it, so setters here change that same object.
	 */
	public DataDevice(Device device){
		mDevice = device;
	}
	/**
	 * Boxes the primitive field, so the result is never null and is 0 until setBindUserId is
	 * called.
	 */
	public Long getBindUserId() {
		return bindUserId;
	}
	public String getBindUserNickName() {
		return bindUserNickName;
	}
	public int getConfigureType() {
		return mConfigureType;
	}
	public String getDecDeviceId() {
		return mDevice.getDevice_id();
	}
	public String getDescription() {
		// Maps a null description to an empty string, so callers need no null check.
		return mDevice.getDevice_description()==null?"":mDevice.getDevice_description();
	}
	
	public Device getDeviceEntity(){
		return mDevice;
	}
	public String getHexDeviceId() {
		// An id of "0" maps to twelve zero characters; any other decimal id goes through
		// Util.decToHexString. The id must be non-null, since equals is called on it.
		return getDecDeviceId().equals("0")?"000000000000":Util.decToHexString(getDecDeviceId());
	}
	public String getIP() {
		return mIP;
	}
	public int getIdentificationTimeOut() {
		return mIdentificationTimeOut;
	}
	public int getIdentificationType() {
		// Translates the broadcast response's identification constants into the matching Code
		// constants; any other stored value is returned unchanged.
		if(mIdentificationType==DataBodyNetLanBroadcastResponse.IDENTIFICATION_TYPE_DEVICE){
			return Code.IDENTIFY_BY_DEVICE;
		}
		if(mIdentificationType==DataBodyNetLanBroadcastResponse.IDENTIFICATION_TYPE_SDK){
			return Code.IDENTIFY_BY_SDK;
		}
		return mIdentificationType;
	}
	public byte[] getMAC() {
		return mMAC;
	}
	public String getName() {
		return mDevice.getDevice_name(); 
	}
	public int getPort() {
		return mPort;
	}
	public byte getProtocolVersion(){
		return mDevice.getDevice_protocol_version();
	}
	public String getPushMessage() {
		return pushMessage;
	}
	public String getRandomCode() {
		return randomCode;
	}
	public String getSN() {
		return mDevice.getDevice_sn();
	}
	public String getSSID() {
		return mDevice.getDevice_ssid();
	}
	public byte[] getSlData() {
		return slData;
	}
	public int getSlDataLength() {
		return slDataLength;
	}
	public short getSubType() {
		return mDevice.getDevice_sub_type();
	}
	public byte getType() {
		return mDevice.getDevice_type();
	}
	
	public boolean isActivated() {
		return isActivated;
	}
	public boolean isLanOnline() {
		return mDevice.getIs_lan_online();
	}
	public boolean isOnline() {
		// True when the device is reachable either on the LAN or over the WAN.
		return mDevice.getIs_lan_online()||mDevice.getIs_wan_online();
	}
	/**
	 * 判断Device Id是否为临时ID。28开头的是临时ID。
	 * @return
	 */
	public boolean isTemporaryDeviceId() {
		// Tests the decimal id string, so the id must be set (non-null) before calling.
		return getDecDeviceId().startsWith("28");
	}
	public boolean isWanOnline() {
		return mDevice.getIs_wan_online();
	}
	public void setActivateStatus(boolean activateStatus) {
		isActivated = activateStatus;
	}
	public void setBindUserId(long bindUserId) {
		this.bindUserId = bindUserId;
	}
	public void setBindUserNickName(String bindUserName) {
		this.bindUserNickName = bindUserName;
	}
	public void setConfigureType(int type) {
		mConfigureType = type;
	}
	public void setDescription(String description) {
		mDevice.setDevice_description(description);
	}
	public void setDeviceId(String deviceId) {
		// A null or empty id is only logged, and the stored id keeps its previous value.
		if(TextUtils.isEmpty(deviceId)){
			LogUtils.e(TAG, "set device id failed! device is invalid");
		}else{
			// Exactly 12 characters is taken as hex and converted to decimal, the form
			// getDecDeviceId returns and getHexDeviceId expects; any other length is stored as
			// given.
			if(deviceId.length()==12){
				//Hex Device Id
				deviceId = Util.hexToDecString(deviceId);
			}
			mDevice.setDevice_id(deviceId);
		}
		
	}
	public void setIP(String ip) {
		mIP = ip;
	}
	public void setIdentificationTimeOut(int identificationTimeOut) {
		mIdentificationTimeOut = identificationTimeOut;
	}
	public void setIdentificationType(int type) {
		mIdentificationType = type;
	}
	public void setLanOnlineStatus(boolean lanOnlineStatus) {
		mDevice.setIs_lan_online(lanOnlineStatus);
	}
	public void setMAC(byte[] mac) {
		mMAC = mac;
	}
	public void setName(String name) {
		mDevice.setDevice_name(name);
	}
	public void setPort(int port) {
		mPort = port;
	}
	public void setProtocolVersion(byte protocolVersion){
		mDevice.setDevice_protocol_version(protocolVersion);
	}
	public void setPushMessage(String pushMessage) {
		this.pushMessage = pushMessage;
	}
	public void setRandomCode(String randomCode) {
		this.randomCode = randomCode;
	}
	public void setSN(String sn) {
		mDevice.setDevice_sn(sn);
	}
	public void setSSID(String ssid) {
		mDevice.setDevice_ssid(ssid);
	}
	public void setSlData(byte[] slData) {
		this.slData = slData;
	}
	public void setSlDataLength(int slDataLength) {
		this.slDataLength = slDataLength;
	}
	public void setSubType(short subType) {
		mDevice.setDevice_sub_type(subType);
	}
	public void setType(byte type) {
		mDevice.setDevice_type(type);
	}
	public void setWanOnlineStatus(boolean wanOnlineStatus) {
		mDevice.setIs_wan_online(wanOnlineStatus);
	}
	@Override
	public String toString() {
		// Shows the identification type after the mapping in getIdentificationType, and prints SL
		// data with Arrays.toString, which gives "null" when it is unset.
		return new ObjectToString("DataDevice").
				append("_id", mDevice.getId()).
				append("Name", getName()).
				append("SSID", getSSID()).
				append("SN", getSN()).
				append("DeviceId", getDecDeviceId()).
				append("Type", Util.byteToHexString(getType())).
				append("SubType", getSubType()).
				append("IP", getIP()).
				append("Port", getPort()).
				append("isLanOnline", isLanOnline()).
				append("isWanOnline", isWanOnline()).
				append("isActivated", isActivated()).
				append("mIdentificationTimeOut", getIdentificationTimeOut()).
				append("mIdentificationType", getIdentificationType()).
				append("Description", getDescription()).
				append("randomCode", getRandomCode()).
				append("ConfigureType", getConfigureType()).
				append("SlData", Arrays.toString(getSlData())).
				append("SlDataLength", getSlDataLength()).
				build();
	}
	
}
