/*
 * Holds the process-wide registry of devices keyed by MAC, plus lists of sub-devices for complex
 * devices, and sends device configuration through the SDK core. Configuration builds a request
 * packet, blocks on that packet's monitor for up to 5 or 62 seconds, and maps a missing response
 * to a timeout error. compareDeviceList reconciles a server-pushed list with the registry: it
 * marks missing devices unavailable, copies changed fields into the existing objects, adds new
 * devices and collects every change for the caller to announce. The device objects stay owned by
 * the maps, and getDeviceMap hands out the live map.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import com.galdarix.uhome.comm.client.packet.RequestPacket;
import com.galdarix.uhome.usdk.event.SdkEvent;
import com.galdarix.uhome.usdk.log.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManager {

	/**
	 * Created eagerly at class load; the constructor reads SdkCore.getInstance() at that moment,
	 * and the private sdk field is never reassigned.
	 */
	private static DeviceManager instance = new DeviceManager();

	/** 与sdk关联 **/
	private SdkCore sdk;

	/** 单一设备 **/
	protected ConcurrentHashMap<String, uSDKDevice> devicesByMac;

	/** 复杂设备 key mac value ComplexDevices **/
	protected ConcurrentHashMap<String, ArrayList<uSDKComplexDevice>> complexDevicesByMac;

	private DeviceManager() {

		sdk = SdkCore.getInstance();

		devicesByMac = new ConcurrentHashMap<String, uSDKDevice>();

		complexDevicesByMac = new ConcurrentHashMap<String, ArrayList<uSDKComplexDevice>>();
	}

	public static DeviceManager getInstance() {

		return instance;
	}

	/**
	 * Used for soft-AP mode and always waits up to 5 seconds, whatever the caller's wait flag.
	 * Possible results: RET_USDK_BUILD_JSON_ERR when no packet is built, RET_USDK_TIMEOUT_ERR when
	 * no response arrives, otherwise the error constant carried as the response source.
	 */
	private uSDKErrorConst configureSoftAp(uSDKDeviceConfigInfo deviceConfigInfo) {

		uSDKErrorConst ret;

		RequestPacket newWork = sdk.fireSetDevConfigInfoEvent(deviceConfigInfo);

		if (null == newWork) {
			Logger2.error("setDeviceConfigInfo build json error,the configInfo is "
					+ deviceConfigInfo);
			ret = uSDKErrorConst.RET_USDK_BUILD_JSON_ERR;
			return ret;
		}

		synchronized (newWork) {

			try {
				// Any exception from wait, including an interrupt, is printed, and execution goes
				// on to read whatever response is present.
				newWork.wait(5000L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		SdkEvent event = newWork.getResponse();

		Logger2.info("setDeviceConfigInfo done,result is " + event);

		if (null == event) {

			// On timeout, the request id is passed to sendSyncEvent before the timeout error is
			// returned.
			sdk.sendSyncEvent(newWork.getRequestId());
			ret = uSDKErrorConst.RET_USDK_TIMEOUT_ERR;
			return ret;
		}

		// The response source is cast directly, so a response must carry a uSDKErrorConst.
		ret = (uSDKErrorConst) event.getSource();

		return ret;
	}

	/**
	 * Both branches send through sendConfigInfoEvent. Without waiting it returns RET_USDK_OK right
	 * after sendSyncEvent, whatever the device does; with waiting it blocks up to 62 seconds and
	 * returns the response's error constant, or a timeout error.
	 */
	private uSDKErrorConst configureDevice(Boolean isWait,
			uSDKDeviceConfigInfo deviceConfigInfo) {

		uSDKErrorConst ret;

		if (!isWait) {

			RequestPacket newWork = sdk.sendConfigInfoEvent(deviceConfigInfo);

			if (null == newWork) {
				Logger2.error("setDeviceConfigInfo build json error,the configInfo is "
						+ deviceConfigInfo);
				ret = uSDKErrorConst.RET_USDK_BUILD_JSON_ERR;
				return ret;
			}

			// The non-waiting path calls sendSyncEvent at once, the same call the waiting paths
			// make only on timeout.
			sdk.sendSyncEvent(newWork.getRequestId());

			Logger2.info("setDeviceConfigInfo done,result is "
					+ uSDKErrorConst.RET_USDK_OK);

			ret = uSDKErrorConst.RET_USDK_OK;

			return ret;

		} else {

			RequestPacket newWork = sdk.sendConfigInfoEvent(deviceConfigInfo);

			if (null == newWork) {
				Logger2.error("setDeviceConfigInfo build json error,the configInfo is "
						+ deviceConfigInfo);
				ret = uSDKErrorConst.RET_USDK_BUILD_JSON_ERR;
				return ret;
			}

			synchronized (newWork) {

				try {
					// The 62000 ms bound applies only to this waiting path; the soft-AP path uses
					// 5000 ms.
					newWork.wait(62000L);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			SdkEvent event = newWork.getResponse();

			Logger2.info("setDeviceConfigInfo done,result is " + event);

			if (null == event) {

				sdk.sendSyncEvent(newWork.getRequestId());
				ret = uSDKErrorConst.RET_USDK_TIMEOUT_ERR;
				return ret;
			}

			ret = (uSDKErrorConst) event.getSource();

			return ret;
		}

	}

	/**
	 * Searches the MAC's sub-device list in order by own key and returns the first match. It
	 * returns null when the MAC has no list, the list is empty or nothing matches; each entry's
	 * own key must be non-null because equals is called on it.
	 */
	public uSDKComplexDevice getComplexDevice(String deviceMac,
			String subDeviceNumber) {
		if (null == complexDevicesByMac.get(deviceMac)) {
			return null;
		}

		if (complexDevicesByMac.get(deviceMac).size() == 0) {

			return null;

		}

		for (uSDKComplexDevice deviceTemp : complexDevicesByMac.get(deviceMac)) {

			if (deviceTemp.getOwnKey().equals(subDeviceNumber)) {

				return deviceTemp;
			}
		}

		return null;
	}

	public uSDKDevice getDevice(String deviceMac) {

		// Returns the registry's live object, not a copy, so callers see later field updates from
		// updateDevice.
		return devicesByMac.get(deviceMac);
	}

	/**
	 * Checks that the SDK is started, then that the config is non-null, and stores the wait flag
	 * on the config before routing. Soft-AP mode ignores isWait for timing; every other mode goes
	 * to configureDevice, which unboxes isWait, so it must not be null there.
	 */
	public uSDKErrorConst setDeviceConfigInfo(uSDKDeviceConfigModeConst mode,
			Boolean isWait, uSDKDeviceConfigInfo deviceConfigInfo) {

		uSDKErrorConst ret;

		if (!sdk.isStarted()) {

			Logger2.error("sdk is not start,please start first!");
			ret = uSDKErrorConst.RET_USDK_NOT_START_ERR;
			return ret;
		}

		if (null == deviceConfigInfo) {
			Logger2.error("deviceConfigInfo is null");
			ret = uSDKErrorConst.RET_USDK_INVALID_PARA_ERR;
			return ret;
		}

		Logger2.info("setDeviceConfigInfo begin!");

		deviceConfigInfo.setWait(isWait);

		if (mode == uSDKDeviceConfigModeConst.CONFIG_MODE_SOFTAP) {

			ret = configureSoftAp(deviceConfigInfo);

			return ret;
		}

		ret = configureDevice(isWait, deviceConfigInfo);

		return ret;

	}

	/**
	 * Returns the registry map itself, so any change a caller makes alters the registry directly.
	 */
	protected ConcurrentHashMap<String, uSDKDevice> getDeviceMap() {

		return devicesByMac;
	}

	/**
	 * Sets and reports each top-level device's status through the core; sub-device statuses in
	 * complexDevicesByMac are left as they are.
	 */
	protected void updateAllStatus(uSDKDeviceStatusConst status) {

		for (Map.Entry<String, uSDKDevice> entry : devicesByMac.entrySet()) {
			uSDKDevice device = entry.getValue();
			device.setStatus(status);

			sdk.notifyDeviceStatus(device.getDeviceMac(), status);

		}

	}

	/**
	 * Compares ten fields; if all match it returns false and changes nothing, otherwise it copies
	 * all ten and returns true. For example, a device differing only in IP gets every field
	 * rewritten. The old device's IP and string fields must be non-null because equals is called
	 * on them.
	 */
	protected boolean updateDevice(uSDKDevice oldDevice, uSDKDevice deviceStatus) {

		boolean ret = false;

		if (oldDevice.getIp().equals(deviceStatus.getIp())
				&& oldDevice.getNetType() == deviceStatus.getNetType()
				&& oldDevice.getStatus() == deviceStatus.getStatus()
				&& oldDevice.getType() == deviceStatus.getType()
				&& oldDevice.getEProtocolVer().equals(
						deviceStatus.getEProtocolVer())
				&& oldDevice.getTypeIdentifier().equals(
						deviceStatus.getTypeIdentifier())
				&& oldDevice.getSmartLinkDevfileVersion().equals(
						deviceStatus.getSmartLinkDevfileVersion())
				&& oldDevice.getSmartLinkHardwareVersion().equals(
						deviceStatus.getSmartLinkHardwareVersion())
				&& oldDevice.getSmartLinkSoftwareVersion().equals(
						deviceStatus.getSmartLinkSoftwareVersion())
				&& oldDevice.getSmartLinkPlatform().equals(
						deviceStatus.getSmartLinkPlatform())) {
			ret = false;
		} else {
			oldDevice.setIp(deviceStatus.getIp());
			oldDevice.setNetType(deviceStatus.getNetType());
			oldDevice.setStatus(deviceStatus.getStatus());
			oldDevice.setType(deviceStatus.getType());
			oldDevice.setEProtocolVer(deviceStatus.getEProtocolVer());
			oldDevice.setTypeIdentifier(deviceStatus.getTypeIdentifier());
			oldDevice.setSmartLinkDevfileVersion(deviceStatus
					.getSmartLinkDevfileVersion());
			oldDevice.setSmartLinkHardwareVersion(deviceStatus
					.getSmartLinkHardwareVersion());
			oldDevice.setSmartLinkPlatform(deviceStatus.getSmartLinkPlatform());
			oldDevice.setSmartLinkSoftwareVersion(deviceStatus
					.getSmartLinkSoftwareVersion());
			ret = true;
		}

		return ret;
	}

	/**
	 * Sets the status on every sub-device under the MAC and reports each to the core with the
	 * fixed value 2. It returns false when the MAC has no list or the list is empty.
	 */
	protected boolean updateComplexStatus(String deviceMac,
			uSDKDeviceStatusConst status) {

		boolean ret = false;

		if (null == complexDevicesByMac.get(deviceMac)) {

			return ret;
		}

		if (complexDevicesByMac.get(deviceMac).size() == 0) {
			return ret;
		} else {

			for (int i = 0; i < complexDevicesByMac.get(deviceMac).size(); i++) {

				complexDevicesByMac.get(deviceMac).get(i).setStatus(status);

				sdk.notifyDeviceOnline(complexDevicesByMac.get(deviceMac)
						.get(i), 2, status);
			}

			ret = true;

		}

		return ret;
	}

	/**
	 * Updates only the first sub-device whose sub-device number matches and sends no notification,
	 * unlike updateComplexStatus. It returns true only when a match was found.
	 */
	protected boolean updateSubDeviceStatus(String deviceMac,
			String subDeviceNumber, uSDKDeviceStatusConst status) {

		boolean ret = false;

		if (null == complexDevicesByMac.get(deviceMac)) {

			return ret;
		}

		for (int i = 0; i < complexDevicesByMac.get(deviceMac).size(); i++) {

			if (complexDevicesByMac.get(deviceMac).get(i).getSubDeviceNumber()
					.equals(subDeviceNumber)) {
				complexDevicesByMac.get(deviceMac).get(i).setStatus(status);
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * The parent MAC must already be in devicesByMac. On the first call the caller's own list
	 * becomes the registry entry, so later additions go into that same list object; later calls
	 * append every element, duplicates included.
	 */
	protected boolean addComplexDevices(String deviceMac,
			ArrayList<uSDKComplexDevice> complexDevices) {

		boolean ret = false;

		if (null == deviceMac || null == complexDevices) {

			Logger2.error("uSDKDeviceManager compareComplexDevList error has null : mac is "
							+ deviceMac + ",complexDevices is " + complexDevices);

			return ret;
		}

		if (null == devicesByMac.get(deviceMac)) {
			Logger2.error("uSDKDeviceManager compareComplexDevList error : mDeviceMap has no this complexDevice mac : "
							+ deviceMac);

			return ret;
		}

		if (null == complexDevicesByMac.get(deviceMac)) {

			complexDevicesByMac.put(deviceMac, complexDevices);

			ret = true;
		} else {

			for (uSDKComplexDevice temp : complexDevices) {

				complexDevicesByMac.get(deviceMac).add(temp);
			}

			ret = true;
		}

		return ret;
	}

	/**
	 * A null push returns false. An empty push marks every known device unavailable but keeps it
	 * registered. With an empty registry, the push is adopted wholesale. Otherwise the lists are
	 * merged. changeList must be non-null, and any change makes the method return true.
	 */
	protected boolean compareDeviceList(ArrayList<uSDKDevice> serverDevices,
			ArrayList<uSDKDevice> changeList) {

		boolean ret = false;

		if (null == serverDevices || serverDevices.size() < 0) {

			Logger2.error("compareDevList :the push list is empty");

		} else if (serverDevices.size() == 0) {

			// An empty push on an empty registry counts as no change.
			if (devicesByMac.size() == 0) {

				ret = false;

			} else {

				for (Map.Entry<String, uSDKDevice> entry : devicesByMac
						.entrySet()) {

					uSDKDevice device = entry.getValue();

					changeList.add(device);

					device.setStatus(uSDKDeviceStatusConst.STATUS_UNAVAILABLE);

					// Commercial air conditioners also get their sub-devices set unavailable and
					// the sub-device list announced under the parent MAC. Unlike the merge branch,
					// this branch sends no per-device notifyDeviceStatus.
					if (device.getType() == uSDKDeviceTypeConst.COMMERCIAL_AIRCONDITION) {

						updateComplexStatus(device.getDeviceMac(),
								uSDKDeviceStatusConst.STATUS_UNAVAILABLE);

						HashMap<String, ArrayList<uSDKComplexDevice>> complexdevice = new HashMap<String, ArrayList<uSDKComplexDevice>>();

						complexdevice.put(device.getDeviceMac(),
								getComplexDevices(device.getDeviceMac()));

						sdk.notifySubDevListChange(complexdevice);
					}

				}

				ret = true;
			}

		} else {

			Logger2.debug("begin compare device list,the push list size is "
					+ serverDevices.size());

			if (devicesByMac.size() == 0) {

				// Each pushed device is stored under its MAC. If a MAC appears twice, the later
				// entry replaces the earlier in the map, yet both go into changeList.
				for (uSDKDevice deviceTemp : serverDevices) {

					devicesByMac.put(deviceTemp.getDeviceMac(), deviceTemp);
					changeList.add(deviceTemp);
				}

				ret = true;
			} else {

				HashMap<String, uSDKDevice> pushDeviceMap = new HashMap<String, uSDKDevice>();

				// 0: not known locally yet, 1: changed, 2: unchanged
				HashMap<String, Integer> pushDeviceStatus = new HashMap<String, Integer>();

				// Every pushed MAC starts at 0 and the registry pass raises matched ones to 1 or
				// 2, so entries still at 0 afterwards are new. For a repeated MAC, the last pushed
				// device wins.
				for (uSDKDevice device : serverDevices) {
					pushDeviceMap.put(device.getDeviceMac(), device);

					pushDeviceStatus.put(device.getDeviceMac(), 0);

				}

				for (Map.Entry<String, uSDKDevice> entry : devicesByMac
						.entrySet()) {

					uSDKDevice localDevice = entry.getValue();

					uSDKDevice pushDevice = pushDeviceMap.get(localDevice
							.getDeviceMac());

					// A device missing from the push stays registered but is set unavailable,
					// added to changeList and reported to the core.
					if (null == pushDevice) {

						localDevice
								.setStatus(uSDKDeviceStatusConst.STATUS_UNAVAILABLE);

						changeList.add(localDevice);

						if (localDevice.getType() == uSDKDeviceTypeConst.COMMERCIAL_AIRCONDITION) {

							updateComplexStatus(
									localDevice.getDeviceMac(),
									uSDKDeviceStatusConst.STATUS_UNAVAILABLE);

							HashMap<String, ArrayList<uSDKComplexDevice>> complexdevice = new HashMap<String, ArrayList<uSDKComplexDevice>>();

							complexdevice
									.put(localDevice.getDeviceMac(),
											getComplexDevices(localDevice
													.getDeviceMac()));

							sdk.notifySubDevListChange(complexdevice);
						}

						sdk.notifyDeviceStatus(localDevice.getDeviceMac(),
								uSDKDeviceStatusConst.STATUS_UNAVAILABLE);

						ret = true;

					} else {

						// The registry keeps the local object and takes the pushed values into it;
						// the pushed object itself is not stored.
						if (updateDevice(localDevice, pushDevice)) {

							pushDeviceStatus.put(localDevice.getDeviceMac(), 1);

							changeList.add(localDevice);

							ret = true;

						} else {
							pushDeviceStatus.put(localDevice.getDeviceMac(), 2);
						}

						// This runs whether or not fields changed, so an offline commercial air
						// conditioner has its sub-devices set offline and announced on every push.
						if (localDevice.getType() == uSDKDeviceTypeConst.COMMERCIAL_AIRCONDITION
								&& localDevice.getStatus() == uSDKDeviceStatusConst.STATUS_OFFLINE) {

							updateComplexStatus(
									localDevice.getDeviceMac(),
									uSDKDeviceStatusConst.STATUS_OFFLINE);

							HashMap<String, ArrayList<uSDKComplexDevice>> complexdevice = new HashMap<String, ArrayList<uSDKComplexDevice>>();

							complexdevice
									.put(localDevice.getDeviceMac(),
											getComplexDevices(localDevice
													.getDeviceMac()));

							sdk.notifySubDevListChange(complexdevice);

						}

					}

				}

				// Example: registry {A, B} and push {B, C}, with B unchanged. A is set
				// unavailable, B gets 2 and C stays 0 and is added. The result is changeList [A,
				// C] and true.
				for (Map.Entry<String, Integer> entry : pushDeviceStatus
						.entrySet()) {

					if (entry.getValue() == 0) {

						uSDKDevice device = pushDeviceMap.get(entry.getKey());

						devicesByMac.put(device.getDeviceMac(), device);

						changeList.add(device);

						ret = true;
					}

				}

				Logger2.info("compare device list done,the new device list is "
						+ devicesByMac);

				Logger2.debug("compare device list done,the new device list size is "
						+ devicesByMac.size());

			}

		}

		return ret;

	}

	/**
	 * Returns null for a null or empty MAC; otherwise the live registry list, or null when none is
	 * stored.
	 */
	public ArrayList<uSDKComplexDevice> getComplexDevices(String mac) {

		if (TextUtils.isEmpty(mac)) {
			return null;
		}

		return complexDevicesByMac.get(mac);
	}

	/**
	 * Builds a new list from the map's current values, in map iteration order; an empty registry
	 * yields an empty list, never null.
	 */
	public ArrayList<uSDKDevice> getDeviceList() {

		ArrayList<uSDKDevice> deviceList = new ArrayList<uSDKDevice>();

		if (devicesByMac.size() > 0) {

			for (Map.Entry<String, uSDKDevice> entry : devicesByMac.entrySet()) {

				deviceList.add(entry.getValue());
			}
		}

		return deviceList;
	}

}
