/*
 * Represents one sub-device of a multi-node device, taking its connection and state fields from
 * the parent device and adding a sub-device number and type. Both execDeviceOperation overloads
 * check that the SDK is started and the attribute list is non-empty, then fill a
 * DeviceOperationInfo with the MAC, the sub-device number and type, the operation and an optional
 * tag before handing it to doSendCmdWork. The key is computed once in the constructor from type
 * and number.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import com.galdarix.uhome.usdk.log.Logger2;
import com.galdarix.uhome.usdk.model.DeviceOperationInfo;
import com.galdarix.uhome.usdk.model.SubDeviceInfo;

import java.io.Serializable;
import java.util.List;

/***
 * poly node device,tag:COMPLEX_TYPE_INSIDE or COMPLEX_TYPE_OUTSIDE,which is respectively present inside and outside devices.
 *
 */
public class uSDKComplexDevice extends uSDKDevice  implements Serializable{
	public static final int COMPLEX_TYPE_OUTSIDE = 1; ///外置多节点设备
	public static final int COMPLEX_TYPE_INSIDE = 2; ///内置多节点设备
	
	private static final long serialVersionUID = 1L;
	/**
	 * sub device number
	 */
	private String subDeviceNumber; 
	/**
	 * sub device type 
	 */
	private int subDeviceType; 
	/**
	 * this sub device key = subDeviceType + subDeviceNumber
	 */
	private String key; 

	/**
	 * Leaves number, type and key unset; they can be filled later through the protected setters.
	 */
	protected uSDKComplexDevice() {
		
	}
	
	protected uSDKComplexDevice(SubDeviceInfo subDevice, uSDKDevice parentDevice) {
		this.subDeviceNumber = subDevice.subDeviceNumber;
		this.subDeviceType = subDevice.subDeviceType;
		// int plus String concatenates, so type 2 with number 01 gives key 201, and a null number
		// gives 2null.
		this.key = subDeviceType+subDeviceNumber;
		// A null parent is only logged: the object is still built, with the inherited fields left
		// at their defaults.
		if(parentDevice == null) {
			Logger2.error("create ComplexDevice error!,because parentDevice is null!");
		} else {
			this.isSubscribe = parentDevice.isSubscribe;
			this.status = parentDevice.status;
			this.ip = parentDevice.ip;
			this.eProtocolVer = parentDevice.eProtocolVer;
			this.mac = parentDevice.mac;
			this.netType = parentDevice.netType;
			this.smartLinkDevfileVersion = parentDevice.smartLinkDevfileVersion;
			this.smartLinkHardwareVersion = parentDevice.smartLinkHardwareVersion;
			this.smartLinkPlatform = parentDevice.smartLinkPlatform;
			this.smartLinkSoftwareVersion = parentDevice.smartLinkSoftwareVersion;
			this.type = parentDevice.type;
			this.typeIdentifier = parentDevice.typeIdentifier;
		}
	}

	/**
	 * send Cmd operation.
	 * @param attrList attribute list which sent
	 * @param nOperation operation
	 * @param seq sequence number, -1 for none
	 * @return operation result
	 */
	@Override
	public OperationResult execDeviceOperation(List attrList, int nOperation, int seq) {
		OperationResult result;
		if (SdkCore.getInstance().isStarted() == false) {
			result = new OperationResult();
			result.error = uSDKErrorConst.RET_USDK_NOT_START_ERR;
			Logger2.warn("sdk is not start,please start first!");
			return result;
		}
		Logger2.debug("uSDKComplexDevice execDeviceOperation begin! mac:" + mac + ", online:" + status.getValue() + ", ip:" + ip + ", type:" 
				+ type.getValue() + ",netType:" + netType.getValue());
		Logger2.debug("uSDKComplexDevice execDeviceOperation cmd info is " + attrList);
		// A null or empty list is rejected before anything is sent; the returned result then
		// carries only the error code.
		if (attrList == null || attrList.size() == 0) {
			result = new OperationResult();
			result.error = uSDKErrorConst.RET_USDK_INVALID_PARA_ERR;
			Logger2.warn("uSDKComplexDevice execDeviceOperation the attrlist is null!");
			return result;
		}
		DeviceOperationInfo sdkDeviceOperaInfo = new DeviceOperationInfo();
		sdkDeviceOperaInfo.setAttrList(attrList);
		sdkDeviceOperaInfo.setSubDeviceNumber(subDeviceNumber);
		sdkDeviceOperaInfo.setMac(mac);
		sdkDeviceOperaInfo.setSubDeviceType(subDeviceType);
		// -1 means no tag; any other seq becomes its decimal text, for example 7 gives tag 7 with
		// hasTag true.
		if (seq == -1) {
			sdkDeviceOperaInfo.setTag("");
			sdkDeviceOperaInfo.setHasTag(false);
		} else {
			sdkDeviceOperaInfo.setTag(String.valueOf(seq));	
			sdkDeviceOperaInfo.setHasTag(true);
		}
		sdkDeviceOperaInfo.setOperation(nOperation);
		result = doSendCmdWork(attrList,sdkDeviceOperaInfo);
			
		return result;
	}

	/**
	 * send Cmd operation.
	 * @param attrList attribute list which sent
	 * @param nOperation operation
	 * @param strtag user tag, may be empty
	 * @return error code
	 */
	@Override
	public uSDKErrorConst execDeviceOperation(List attrList, int nOperation, String strtag) {
		if (SdkCore.getInstance().isStarted() == false) {
			Logger2.warn("sdk is not start,please start first!");
			return uSDKErrorConst.RET_USDK_NOT_START_ERR;
		}
		Logger2.debug("uSDKComplexDevice execDeviceOperation begin! mac:" + mac + ", online:" + status.getValue() + ", ip:" + ip + ", type:" 
				+ type.getValue() + ",netType:" + netType.getValue());
		Logger2.debug("uSDKComplexDevice execDeviceOperation cmd info is " + attrList);
		if (attrList == null || attrList.size() == 0) {
			Logger2.warn("uSDKComplexDevice execDeviceOperation the attrlist is null!");
			return uSDKErrorConst.RET_USDK_INVALID_PARA_ERR;
		}
		DeviceOperationInfo sdkDeviceOperaInfo = new DeviceOperationInfo();
		sdkDeviceOperaInfo.setAttrList(attrList);
		sdkDeviceOperaInfo.setSubDeviceNumber(subDeviceNumber);
		sdkDeviceOperaInfo.setMac(mac);
		sdkDeviceOperaInfo.setTag(strtag);
		sdkDeviceOperaInfo.setOperation(nOperation);
		sdkDeviceOperaInfo.setSubDeviceType(subDeviceType);
    	// The tag is stored as given, even null or empty; hasTag is what records whether one was
    	// supplied.
    	if (TextUtils.isEmpty(strtag)) {
			sdkDeviceOperaInfo.setHasTag(false);
		} else {
			sdkDeviceOperaInfo.setHasTag(true);
		}
		// Unlike the seq overload, this returns only the error code and drops the rest of the
		// OperationResult.
		OperationResult result = doSendCmdWork(attrList, sdkDeviceOperaInfo);
		return result.error;
	}
	
	/**
	 * sub device key
	 * @return
	 */
	public String getOwnKey() {
		return this.key;
	}

	/**
	 * get sub-device serial number in interface
	 * @return
	 */
	public String getSubDeviceNumber() {
		return subDeviceNumber;
	}

	/**
	 * get sub-device type(COMPLEX_TYPE_OUTSIDE or COMPLEX_TYPE_INSIDE)
	 * @return
	 */
	public int getSubDeviceType() {
		return subDeviceType;
	}
	
	/**
	 * The setters do not update each other: changing number or type leaves key as it was, so key
	 * has to be set separately to stay consistent.
	 */
	protected void setKey(String key) {
		this.key = key;	
	}
	
	protected void setSubDeviceNumber(String subDeviceNumber) {
		this.subDeviceNumber= subDeviceNumber;
	}
	
	protected void setSubDeviceType(int subDeviceType) {
		this.subDeviceType = subDeviceType;
	}
}
