/*
 * Translates between JSON text and SdkEvent objects in both directions. Incoming text goes through
 * parseJsonToEvent, which reads the integer "cmd" field and, for most commands, hands the parsed
 * JSONObject to a private parse method. Each parse method returns an SdkEvent tagged with a
 * numeric type and, for replies, the request's "sn", or null when the message is dropped. Several
 * parsers also update shared state on the way, through DeviceManager, SdkCore, SdkManager and the
 * CmdPacketCache keyed by sn. Outgoing events go through buildEventToJson or buildPushEventJson,
 * which switch on the event type and call a builder that writes a "cmd" number plus fields read
 * from the event source; every builder returns null when a JSONException occurs.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import com.galdarix.uhome.core.cmd.packet.CmdPacket;
import com.galdarix.uhome.usdk.event.SdkEvent;
import com.galdarix.uhome.usdk.log.CmdPacketCache;
import com.galdarix.uhome.usdk.log.Logger2;
import com.galdarix.uhome.usdk.log.SdkUtils;
import com.galdarix.uhome.usdk.model.BaseConfig;
import com.galdarix.uhome.usdk.model.BindInfo;
import com.galdarix.uhome.usdk.model.DeviceRequest;
import com.galdarix.uhome.usdk.model.DeviceStatusPush;
import com.galdarix.uhome.usdk.model.ErrorCodeMapper;
import com.galdarix.uhome.usdk.model.LogLevelRequest;
import com.galdarix.uhome.usdk.model.NetTypeInfo;
import com.galdarix.uhome.usdk.model.RemoteLoginInfo;
import com.galdarix.uhome.usdk.model.SubDeviceEntry;
import com.galdarix.uhome.usdk.model.UhomeConfig;
import com.galdarix.uhome.usdk.msg.DeviceOnlineMessage;
import com.galdarix.uhome.usdk.msg.SDKMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class will do the work to convert the Json message from server and client.
 */
public class JsonEventParser {

	/**
	 * Handles a sub-device push (command 213). When DeviceManager knows the sub-device, it sets
	 * the sub-device to STATUS_OFFLINE and returns a push event of type 73 carrying a
	 * DeviceOnlineMessage with that status. When the sub-device is unknown, it only logs and
	 * returns null, and parseJsonToEvent passes that null on unchanged.
	 */
	private SdkEvent parseSubDevOnlineJson(JSONObject jsonObject) {
		String mac = jsonObject.optString("mac");
		JSONObject subDeviceJson = jsonObject.optJSONObject("sub_device");
		String id = subDeviceJson.optString("ids");
		int subDevType = subDeviceJson.optInt("type");

		SdkEvent event = null;
		// The complex-device key is the type number concatenated with the id string; for example,
		// type 3 and id "12" give the key "312".
		uSDKComplexDevice device = DeviceManager.getInstance().getComplexDevice(mac, subDevType + id);
		if (device == null) {
			Logger2.warn("parsePushSubDevOnlineChangeJson find error," + "the subDevice(id=" + id + "subDevType=" + subDevType + ",mac=" + mac
					+ ")is null," + "so give up this work.");
		} else {
			// The status update uses the bare id plus the mac, while the lookup above used the
			// concatenated type+id key.
			DeviceManager.getInstance().updateSubDeviceStatus(mac, id,
					uSDKDeviceStatusConst.STATUS_OFFLINE);
			DeviceOnlineMessage message = new DeviceOnlineMessage(device, 2, uSDKDeviceStatusConst.STATUS_OFFLINE);
			event = new SdkEvent(message);
			event.setPushEvent(true);
			event.setType(73);
		}
		return event;

	}

	/**
	 * Shared by the infrared and big-data parsers. The message text comes from "mac" and the
	 * device key comes from "data", tagged with the given message type. The event type is left
	 * unset here, so each caller must set it.
	 */
	private SdkEvent parseTypedMessageJson(JSONObject jsonObject, uSDKMessageTypeConst messageType) {
		DeviceMessage message = new DeviceMessage();
		message.setMessage(jsonObject.optString("mac"));
		message.setDeviceKey(jsonObject.optString("data"));
		message.setMessageType(messageType);

		SdkEvent event = new SdkEvent(message);
		event.setPushEvent(true);
		return event;
	}

	/**
	 * Only the eight listed report_error codes become a push event of type 85 carrying the
	 * "description" object. Any other code is logged and yields null.
	 */
	private SdkEvent parseReportErrorJson(JSONObject jsonObject) {
		int cmd = jsonObject.optInt("report_error");
		SdkEvent event = null;
		SDKMessage message = new SDKMessage();
		message.setMessageTag(cmd);

		switch (cmd) {
		case 90101101:
		case 90101103:
		case 90103101:
		case 90104101:
		case 90105101:
		case 90105102:
		case 90105103:
		case 90105107:
			message.setMessageJson(jsonObject.optJSONObject("description"));
			event = new SdkEvent(message);
			event.setPushEvent(true);
			event.setType(85);
			break;
		default:
			Logger2.warn("receive inside server error,so give up it. the cmd is " + cmd);
		}

		return event;
	}

	/**
	 * On success the source is the whole reply re-serialised as text, which is never empty. A
	 * nonzero errno gives an empty string instead, so an empty source means failure. Both cases
	 * are type 71 and carry the reply's sn.
	 */
	private SdkEvent parseCommonAckJson(JSONObject jsonObject) {
		SdkEvent event = null;
		int errorCode = jsonObject.optInt("errno");
		if (errorCode == 0) {
			event = new SdkEvent(jsonObject.toString());
		} else {
			event = new SdkEvent("");
		}
		int sn = jsonObject.optInt("sn");
		event.setSn(sn);
		event.setType(71);
		return event;
	}

	/**
	 * Maps the errno of a command 132 reply to an error source, type 84, keyed by sn.
	 */
	private SdkEvent parseSystemErrnoJson(JSONObject jsonObject) {
		int errno = jsonObject.optInt("errno");
		SdkEvent event = new SdkEvent(ErrorCodeMapper.toError(errno));
		int sn = jsonObject.optInt("sn");
		event.setSn(sn);
		event.setType(84);
		return event;
	}

	/**
	 * Same shape as parseSystemErrnoJson but for command 124, with type 38.
	 */
	private SdkEvent parseErrnoResultJson(JSONObject jsonObject) {
		int errno = jsonObject.optInt("errno");
		SdkEvent event = new SdkEvent(ErrorCodeMapper.toError(errno));
		int sn = jsonObject.optInt("sn");
		event.setSn(sn);
		event.setType(38);
		return event;
	}

	/**
	 * Does two independent things. It stores the "data" field as a checking-result DeviceMessage
	 * on the device named by mac, if DeviceManager knows it. It also returns an OperationResult
	 * for errno. The event type 34 is shared with the cmd ack (102) and the status ack (121).
	 */
	private SdkEvent parseDeviceTransparentJson(JSONObject jsonObject) {
		String mac = jsonObject.optString("mac");
		int errno = jsonObject.optInt("errno");
		uSDKDevice device = DeviceManager.getInstance().getDevice(mac);

		DeviceMessage message = new DeviceMessage();
		message.setMessageType(uSDKMessageTypeConst.MESSAGE_CHECKING_RESULT);
		message.setDeviceKey(jsonObject.optString("data"));
		// An unknown mac only skips storing the message; the result event is still built and
		// returned.
		if (device != null) {
			device.setTransparentMessage(message);
		}

		OperationResult result = new OperationResult();
		result.error = ErrorCodeMapper.toError(errno);
		SdkEvent event = new SdkEvent(result);
		int sn = jsonObject.optInt("sn");
		event.setSn(sn);
		event.setType(34);
		return event;
	}

	/**
	 * When errno is 0 and a status array is present, it collects name/value pairs into a map keyed
	 * by attribute name, so a repeated name keeps its last value. The OperationResult event of
	 * type 34 is returned whether or not that step ran.
	 */
	private SdkEvent parseDeviceStatusAckJson(JSONObject jsonObject) {
		// get device return status
		int sn = jsonObject.optInt("sn");
		int errno = jsonObject.optInt("errno");
		if (errno == 0 && jsonObject.has("status")) {
			JSONArray attrJsonArray = jsonObject.optJSONArray("status");
			int num = attrJsonArray.length();
			HashMap<String, uSDKDeviceAttribute> attrMap = new HashMap<String, uSDKDeviceAttribute>();
			if (attrJsonArray != null && num > 0) {
				for (int i = 0; i < num; i++) {
					JSONObject deviceStatusJson = attrJsonArray.optJSONObject(i);
					uSDKDeviceAttribute attr = new uSDKDeviceAttribute(deviceStatusJson.optString("name"), deviceStatusJson.optString("value"));
					attrMap.put(attr.getAttrname(), attr);
				}
			}

			// notify the usdkdevice attribute list
			CmdPacket cmdpacket = CmdPacketCache.getInstance().getPacket(sn);
			if (cmdpacket != null) {
				HashMap<String, HashMap<String, uSDKDeviceAttribute>> macmap = new HashMap<String, HashMap<String, uSDKDeviceAttribute>>();
				macmap.put(cmdpacket.getMac(), attrMap);
				SdkCore.getInstance().notifyAttrMap(macmap);
			}
		}

		OperationResult result = new OperationResult();
		result.error = ErrorCodeMapper.toError(errno);
		SdkEvent event = new SdkEvent(result);
		event.setSn(sn);
		event.setType(34);
		return event;
	}

	/**
	 * bind_type 0 gives event type 68 and 1 gives 66. Any other value returns the push event with
	 * its type left unset.
	 */
	private SdkEvent parseBindJson(JSONObject jsonObject) {
		String session = jsonObject.optString("session");
		int bindType = jsonObject.optInt("bind_type");
		BindInfo bind = new BindInfo(jsonObject.optString("mac"), session);
		SdkEvent event = new SdkEvent(bind);
		event.setPushEvent(true);
		switch (bindType) {
		case 0:
			event.setType(68);
			break;
		case 1:
			event.setType(66);
			break;
		default:
			break;
		}
		return event;
	}

	/**
	 * The "data" field is converted to bytes with SdkUtils.hexToBytes before being wrapped,
	 * together with the mac as name, in a type 50 push event.
	 */
	private SdkEvent parseBusinessMsgJson(JSONObject jsonObject) {
		PacketBody bodypacket = new PacketBody();
		bodypacket.setName(jsonObject.optString("mac"));
		String temp = jsonObject.optString("data");
		bodypacket.setData(SdkUtils.hexToBytes(temp));
		// new String(byte[]) decodes with the platform default charset; this affects only the log
		// line.
		Logger2.info("bussiness msg content is " + new String(bodypacket.getData()));
		SdkEvent event = new SdkEvent(bodypacket);
		event.setPushEvent(true);
		event.setType(50);
		return event;
	}

	/**
	 * Type 51 push event built by parseTypedMessageJson with the infrared message type.
	 */
	private SdkEvent parseInfraredJson(JSONObject jsonObject) {
		SdkEvent event = parseTypedMessageJson(jsonObject, uSDKMessageTypeConst.MESSAGE_INFRARED_DATA);
		event.setType(51);
		return event;
	}

	/**
	 * Type 52 push event built by parseTypedMessageJson with the big-data message type.
	 */
	private SdkEvent parseBigDataJson(JSONObject jsonObject) {
		SdkEvent event = parseTypedMessageJson(jsonObject, uSDKMessageTypeConst.MESSAGE_BIGDATA);
		event.setType(52);
		return event;
	}

	/**
	 * Builds a DeviceStatusPush and returns it as a type 49 push event. Each sub_device element
	 * can list several ids under one type, and each id becomes its own SubDeviceEntry. For
	 * example, {"type":5,"ids":["a","b"]} yields the entries (a,5) and (b,5), while elements
	 * without "ids" are skipped.
	 */
	private SdkEvent parseDevStatusPushJson(JSONObject jsonObject) {
		String devnick = jsonObject.optString("mac");
		boolean isalarm = jsonObject.optBoolean("isalarm");
		DeviceStatusPush deviceStatusPush = new DeviceStatusPush();
		deviceStatusPush.setAlarm(isalarm);
		deviceStatusPush.setMac(devnick);
		if (jsonObject.has("sub_device")) {
			JSONArray subDevice = jsonObject.optJSONArray("sub_device");
			// hasSubDevice is set as soon as the key exists; with an empty array the sub-device
			// list is never set.
			deviceStatusPush.setHasSubDevice(true);
			Logger2.debug("parsePushDevStatusJson: receivce subDevice status. child size is " + subDevice.length());
			if (subDevice.length() > 0) {
				List<SubDeviceEntry> subDevList = new ArrayList<SubDeviceEntry>();
				for (int i = 0; i < subDevice.length(); i++) {
					JSONObject subDev = subDevice.optJSONObject(i);
					if (subDev.has("ids")) {
						JSONArray id = subDev.optJSONArray("ids");
						int type = subDev.optInt("type");
						if (id.length() > 0) {
							for (int j = 0; j < id.length(); j++) {
								SubDeviceEntry subDevEntity = new SubDeviceEntry();
								subDevEntity.id = id.optString(j);
								subDevEntity.type = type;
								subDevList.add(subDevEntity);
							}
						}
					}
				}
				deviceStatusPush.setSubDeviceList(subDevList);
			}
		}

		// attrList stays null when "status" is absent or empty, so receivers get null rather than
		// an empty list.
		List<uSDKDeviceAttribute> attrList = null;
		if (jsonObject.has("status")) {
			JSONArray jsonArray = jsonObject.optJSONArray("status");
			if (jsonArray.length() > 0) {
				attrList = new ArrayList<uSDKDeviceAttribute>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject deviceStatusJson = jsonArray.optJSONObject(i);
					uSDKDeviceAttribute attr = new uSDKDeviceAttribute(deviceStatusJson.optString("name"), deviceStatusJson.optString("value"));
					attrList.add(attr);
				}
			}
		} else {
			Logger2.warn("parsePushDevStatusJson: the json not has status!");
		}

		deviceStatusPush.setAttrList(attrList);
		SdkEvent event = new SdkEvent(deviceStatusPush);
		event.setPushEvent(true);
		event.setType(49);
		return event;
	}

	/**
	 * Creates a new uSDKDevice for each entry of "devices" and returns the list as a type 39 push
	 * event. A missing or empty array gives an empty list, not null. The devices are only built
	 * here, not registered with DeviceManager.
	 */
	private SdkEvent parseDevListPushJson(JSONObject jsonObject) {
		List<uSDKDevice> deviceList = new ArrayList<uSDKDevice>();
		uSDKDevice deviceAttr = null;
		if (jsonObject.has("devices")) {
			JSONArray jsonDevice = jsonObject.optJSONArray("devices");
			if (jsonDevice.length() > 0) {
				for (int i = 0; i < jsonDevice.length(); i++) {
					JSONObject device = jsonDevice.optJSONObject(i);
					deviceAttr = new uSDKDevice();
					deviceAttr.setIp(device.optString("ip"));
					deviceAttr.setDeviceMac(device.optString("mac"));

					int connectstatus = device.optInt("connect_status");
					// local_or_remote 1 selects NET_LOCAL and 2 selects NET_REMOTE; any other
					// value leaves the net type as the constructor left it.
					int localOrRemote = device.optInt("local_or_remote");
					if (1 == localOrRemote) {
						deviceAttr.setNetType(uSDKDeviceNetTypeConst.NET_LOCAL);
					} else if (2 == localOrRemote) {
						deviceAttr.setNetType(uSDKDeviceNetTypeConst.NET_REMOTE);
					}
					deviceAttr.setType(uSDKDeviceTypeConst.getInstance(device.optInt("type")));
					deviceAttr.setStatus(uSDKDeviceStatusConst.getInstance(connectstatus));
					deviceAttr.setTypeIdentifier(device.optString("typeid"));
					deviceAttr.setRoomname(device.optString("room_name"));
					deviceAttr.setEProtocolVer(device.optString("eProtocolVer"));
					deviceAttr.setSmartLinkDevfileVersion(device.optString("smartlink_device_file_version"));
					deviceAttr.setSmartLinkHardwareVersion(device.optString("smartlink_hard_version"));
					deviceAttr.setSmartLinkPlatform(device.optString("smartlink_platform"));
					deviceAttr.setSmartLinkSoftwareVersion(device.optString("smartlink_soft_version"));

					deviceAttr.setSpecial_id(device.optString("special_id"));
					deviceAttr.setMiddle_type(device.optInt("middle_type"));

					deviceList.add(deviceAttr);
				}
			}
		} else {
			Logger2.warn("parsePushDevListJson: the json don't has device!");
		}

		SdkEvent event = new SdkEvent(deviceList);
		event.setPushEvent(true);
		event.setType(39);
		return event;
	}

	/**
	 * Wraps one mac-to-status pair in a map as a type 40 push event; a missing connect_status
	 * reads as 0 before conversion.
	 */
	private SdkEvent parseConnectStatusPushJson(JSONObject jsonObject) {
		String devmac = jsonObject.optString("mac");
		int status = jsonObject.optInt("connect_status");
		HashMap<String, uSDKDeviceStatusConst> macmap = new HashMap<String, uSDKDeviceStatusConst>();
		macmap.put(devmac, uSDKDeviceStatusConst.getInstance(status));
		SdkEvent event = new SdkEvent(macmap);
		event.setPushEvent(true);
		event.setType(40);
		return event;
	}

	/**
	 * The session string becomes the source of a type 53 push event; if the field is absent,
	 * optString yields "".
	 */
	private SdkEvent parseSessionPushJson(JSONObject jsonObject) {
		String session = jsonObject.optString("session");
		SdkEvent event = new SdkEvent(session);
		event.setPushEvent(true);
		event.setType(53);
		return event;
	}

	/**
	 * Returns only the errno result for the log-level ack, type 36.
	 */
	private SdkEvent parseSetLogLevelAckJson(JSONObject jsonObject) {
		int sn = jsonObject.optInt("sn");
		int errorcode = jsonObject.optInt("errno");
		SdkEvent event = new SdkEvent(ErrorCodeMapper.toError(errorcode));
		event.setSn(sn);
		event.setType(36);
		return event;
	}

	/**
	 * Returns only the errno result for the net-type ack, type 55.
	 */
	private SdkEvent parseNetTypeAckJson(JSONObject jsonObject) {
		int sn = jsonObject.optInt("sn");
		int errorcode = jsonObject.optInt("errno");
		SdkEvent event = new SdkEvent(ErrorCodeMapper.toError(errorcode));
		event.setSn(sn);
		event.setType(55);
		return event;
	}

	/**
	 * A nonzero errno gives an event whose source is the mapped error. A zero errno gives a
	 * uSDKDeviceConfigInfo. Both carry type 37 and the reply's sn, so only the source object tells
	 * them apart.
	 */
	private SdkEvent parseDevConfigAckJson(JSONObject jsonObject) {
		SdkEvent event = null;
		int sn = jsonObject.optInt("sn");
		int errno = jsonObject.optInt("errno");
		if (errno != 0) {
			event = new SdkEvent(ErrorCodeMapper.toError(errno));
			event.setSn(sn);
			event.setType(37);
		} else {
			// parse the ap list to attribute
			List<uSDKDeviceConfigInfoAP> apList = null;
			// apList stays null when ap_list is missing or empty, and the config is built with
			// that null.
			if (jsonObject.has("ap_list")) {
				JSONArray ap_list = jsonObject.optJSONArray("ap_list");
				if (ap_list != null && ap_list.length() > 0) {
					apList = new ArrayList<uSDKDeviceConfigInfoAP>();
					for (int i = 0; i < ap_list.length(); i++) {
						JSONObject apdata = ap_list.optJSONObject(i);
						// The SSID is read from the key "sid".
						String ssid = apdata.optString("sid");
						int power = apdata.optInt("power");
						int encryptionType = apdata.optInt("encryption_type");
						apList.add(new uSDKDeviceConfigInfoAP(ssid, power, uSDKApEncryptionTypeConst.getInstance(encryptionType)));
					}
				}
			} else {
				Logger2.warn("parseGetDevConfigAckJson: the json not has ap_list!");
			}

			// parse the info to attribute
			uSDKDeviceConfigInfo config = new uSDKDeviceConfigInfo(jsonObject.optString("eProtocolVer"), jsonObject.optString("typeid"),
					uSDKDeviceTypeConst.getInstance(jsonObject.optInt("type")), jsonObject.optString("mac"), jsonObject.optString("ip"),
					jsonObject.optString("room_name"), apList);

			event = new SdkEvent(config);
			event.setSn(sn);
			event.setType(37);
		}

		return event;
	}

	/**
	 * keeps the server version reported in the ack.
	 * 
	 * @param jsonObject
	 * @return
	 */
	private SdkEvent parseVersionAckJson(JSONObject jsonObject) {
		// The version is stored on SdkManager before errno is looked at, so a failed ack still
		// overwrites it, with "" when the field is absent. The event type 32 is shared with the
		// log config and log setting acks.
		int sn = jsonObject.optInt("sn");
		String serverVersion = jsonObject.optString("version");
		SdkManager.getInstance().setRunningServerVersion(serverVersion);

		int errno = jsonObject.optInt("errno");
		SdkEvent event = new SdkEvent(ErrorCodeMapper.toError(errno));
		event.setSn(sn);
		event.setType(32);
		return event;
	}

	/**
	 * Always returns an OperationResult event of type 34. Its error comes from errno, and its code
	 * is error_info_id, or -1 when that field is absent. Device state is updated and SdkCore
	 * notified only when errno is 0 and DeviceManager knows the mac. Without sub_device, id stays
	 * "" and every later check takes the main-device branch.
	 */
	private SdkEvent parseCmdAckJson(JSONObject jsonObject) {
		Logger2.debug("begin parse cmd ack Json");
		int sn = jsonObject.optInt("sn");
		String devNick = jsonObject.optString("mac");
		String id = "";
		int subDevType = 0;
		if (jsonObject.has("sub_device")) {
			JSONObject subDevice = jsonObject.optJSONObject("sub_device");
			id = subDevice.optString("ids");
			subDevType = subDevice.optInt("type");
		}

		OperationResult result = new OperationResult();
		int errno = jsonObject.optInt("errno");
		int errorinfoid = -1;
		if (jsonObject.has("error_info_id")) {
			errorinfoid = jsonObject.optInt("error_info_id");
		}
		result.error = ErrorCodeMapper.toError(errno);
		result.code = errorinfoid;

		if (errno == 0) {
			// get the status from device cmd ack
			List<uSDKDeviceAttribute> cmdAttrList = new ArrayList<uSDKDeviceAttribute>();
			HashMap<String, uSDKDeviceAttribute> attrMap = new HashMap<String, uSDKDeviceAttribute>();
			boolean isalarm = jsonObject.optBoolean("isalarm");
			if (jsonObject.has("status")) {
				JSONArray attrJsonArray = jsonObject.optJSONArray("status");
				int num = attrJsonArray.length();
				if (attrJsonArray != null && num > 0) {
					for (int i = 0; i < num; i++) {
						JSONObject deviceStatusJson = attrJsonArray.optJSONObject(i);
						uSDKDeviceAttribute attr = new uSDKDeviceAttribute(deviceStatusJson.optString("name"), deviceStatusJson.optString("value"));
						cmdAttrList.add(attr);
						attrMap.put(attr.getAttrname(), attr);
					}
				}
			} else {
				Logger2.warn("parseExeCmdAckJson: the json not has status!");
			}

			uSDKDevice device = DeviceManager.getInstance().getDevice(devNick);
			uSDKComplexDevice subDevice = DeviceManager.getInstance().getComplexDevice(devNick, subDevType + id);
			if (device != null) {
				// update the devices status
				if (isalarm) {
					// An empty id means the alarm belongs to the main device; a non-empty id
					// routes it to the sub-device found by type+id.
					if (TextUtils.isEmpty(id)) {
						// alarm only has device status(no subdevice status)
						device.setAlarmListFromAttrList(cmdAttrList);
						SdkCore.getInstance().notifyDeviceAttrList(devNick, device.getAlarmList());
					} else {
						// alarm for sub device's status,first ensure the
						// subdevice is not null!
						if (subDevice == null) {
							Logger2.warn("parseExeCmdAckJson: the subDevice is null, so give up notify alarm msg");
						} else {
							subDevice.setAlarmListFromAttrList(cmdAttrList);
							SdkCore.getInstance().notifyDeviceAlarm(subDevice,
									2, subDevice.getAlarmList());
						}

					}
				} else {
					// changed is assigned only in the main-device branch below, so with a
					// sub-device id it stays false.
					boolean changed = false;
					HashMap<String, uSDKDeviceAttribute> changedlist = new HashMap<String, uSDKDeviceAttribute>();

					// get the request cmdpacket by the cmd
					CmdPacket cmdpacket = CmdPacketCache.getInstance().getPacket(sn);

					if (!TextUtils.isEmpty(id)) {
						// compare the value with the subdevice; this result
						// does not feed the status query notification below
						boolean subChanged = subDevice != null && subDevice.compareAttrMap(cmdAttrList, changedlist);
						Logger2.debug("parse cmd ack" + devNick + " sub status change is " + changed);
						if (subChanged) {
							Logger2.info("changedlist------>" + changedlist.size());
							SdkCore.getInstance().notifyDeviceAttrChange(changedlist, subDevice);
						}
					} else {
						// compare the value of the device
						changed = device.compareAttrMap(cmdAttrList, changedlist);
						Logger2.debug("parse cmd ack" + devNick + " status change is " + changed);
						if (changed) {
							HashMap<String, HashMap<String, uSDKDeviceAttribute>> macmap = new HashMap<String, HashMap<String, uSDKDeviceAttribute>>();
							Logger2.info("changedlist------>" + changedlist.size());
							macmap.put(device.getDeviceMac(), changedlist);
							SdkCore.getInstance().notifyStatusChange(macmap);
						}
					}

					// according the cmd type to do the different work
					if (cmdpacket == null) {
						Logger2.warn("parseExeCmdAckJson: the source cmd packet is not find,so give up this ack!");
					} else {
						// if cmdack matches the statusquery cmd,just update the
						// device status and notify the attribute change
						if (cmdpacket.isStatusQuery()) {
							// notify the attribute
							if (changed) {
								HashMap<String, HashMap<String, uSDKDeviceAttribute>> macmap = new HashMap<String, HashMap<String, uSDKDeviceAttribute>>();
								Logger2.info("changedlist------>" + changedlist.size());
								macmap.put(device.getDeviceMac(), changedlist);
								SdkCore.getInstance().notifyStatusChange(macmap);
							}
						} else if (!cmdpacket.isSubscribe()) {
							if (!TextUtils.isEmpty(id)) {
								// notify to upper,write the value to the
								// appropriate subdevice
								HashMap<String, HashMap<String, uSDKDeviceAttribute>> macmap = new HashMap<String, HashMap<String, uSDKDeviceAttribute>>();
								// The key is the mac of the cached request packet, not the "mac"
								// field of this reply.
								macmap.put(cmdpacket.getMac(), attrMap);
								SdkCore.getInstance().notifyDeviceCmdAck(subDevice, 2, macmap);
							} else {
								HashMap<String, HashMap<String, uSDKDeviceAttribute>> macmap = new HashMap<String, HashMap<String, uSDKDeviceAttribute>>();
								macmap.put(cmdpacket.getMac(), attrMap);
								SdkCore.getInstance().notifyAttrMap(macmap);
							}
						}
					}
				}
			}
		}

		SdkEvent event = new SdkEvent(result);
		event.setSn(sn);
		event.setType(34);
		Logger2.debug("begin parse cmd ack Json done, the event is " + event);

		return event;
	}

	/**
	 * Config fields are filled only when errno is 0; otherwise the UhomeConfig carries just the
	 * error. Returns type 32, keyed by sn.
	 */
	private SdkEvent parseLogConfigAckJson(JSONObject jsonObject) {
		int sn = jsonObject.optInt("sn");
		int errorcode = jsonObject.optInt("errno");

		UhomeConfig logAttr = new UhomeConfig();
		logAttr.error = ErrorCodeMapper.toError(errorcode);
		if (errorcode == 0) {
			logAttr.logDurationTime = jsonObject.optInt("log_duration_time");
			logAttr.ledEnable = jsonObject.optInt("led_enable");
			logAttr.logEnable = jsonObject.optInt("log_enable");
			logAttr.logIp = jsonObject.optString("log_ip");
			logAttr.logPort = jsonObject.optInt("log_port");

			logAttr.enterConfiguration = jsonObject.optInt("enter_configuration");
			logAttr.reset = jsonObject.optInt("reset");
			logAttr.restore = jsonObject.optInt("restore");

			logAttr.mgIp = jsonObject.optString("mgip");
			logAttr.mgPort = jsonObject.optInt("mgport");
			logAttr.agIp = jsonObject.optString("agip");
			logAttr.agPort = jsonObject.optInt("agport");
		}

		SdkEvent event = new SdkEvent(logAttr);
		event.setSn(sn);
		event.setType(32);
		return event;
	}

	/**
	 * Reads exactly the same fields as parseLogConfigAckJson, so commands 128 and 134 both produce
	 * a type 32 UhomeConfig event.
	 */
	private SdkEvent parseLogSettingAckJson(JSONObject jsonObject) {
		int sn = jsonObject.optInt("sn");
		int errorcode = jsonObject.optInt("errno");
		UhomeConfig logAttr = new UhomeConfig();
		logAttr.error = ErrorCodeMapper.toError(errorcode);
		if (errorcode == 0) {
			logAttr.logDurationTime = jsonObject.optInt("log_duration_time");
			logAttr.ledEnable = jsonObject.optInt("led_enable");
			logAttr.logEnable = jsonObject.optInt("log_enable");
			logAttr.logIp = jsonObject.optString("log_ip");
			logAttr.logPort = jsonObject.optInt("log_port");

			logAttr.enterConfiguration = jsonObject.optInt("enter_configuration");
			logAttr.reset = jsonObject.optInt("reset");
			logAttr.restore = jsonObject.optInt("restore");

			logAttr.mgIp = jsonObject.optString("mgip");
			logAttr.mgPort = jsonObject.optInt("mgport");
			logAttr.agIp = jsonObject.optString("agip");
			logAttr.agPort = jsonObject.optInt("agport");
		}

		SdkEvent event = new SdkEvent(logAttr);
		event.setSn(sn);
		event.setType(32);
		return event;
	}

	/**
	 * this method will convert the json string to {@link SdkEvent} object
	 * 
	 * @param jsonString
	 * @return
	 */
	public SdkEvent parseJsonToEvent(String jsonString) {
		// Null is returned for blank input, an unknown cmd, cmd 115 or 212, a parser that drops
		// the message, or text that is not a JSON object, so callers must handle null.
		SdkEvent event = null;
		if (SdkUtils.isBlank(jsonString)) {
			Logger2.warn("parseJson2Event json is empty,the jsonString is " + jsonString);
		} else {
			Logger2.debug("parseJson2Event begin!");
			try {
				JSONObject jsonObject  = new JSONObject(jsonString);
				// A missing or non-numeric cmd reads as 0, which lands in the default branch and
				// is only logged.
				int cmd = jsonObject.optInt("cmd");
				Logger2.debug("parseJson2Event cmd is " + cmd);
				switch (cmd) {
				case 901:
					event = parseReportErrorJson(jsonObject);
					break;
				case 107:
					event = parseVersionAckJson(jsonObject);
					break;
				case 102:
					event = parseCmdAckJson(jsonObject);
					break;
				case 121:
					event = parseDeviceStatusAckJson(jsonObject);
					break;
				case 111:
					event = parseDevConfigAckJson(jsonObject);
					break;
				case 113:
					event = parseSetLogLevelAckJson(jsonObject);
					break;
				case 117:
					event = parseDeviceTransparentJson(jsonObject);
					break;
				case 119:
					event = parseNetTypeAckJson(jsonObject);
					break;
				case 130:
					event = parseCommonAckJson(jsonObject);
					break;
				case 128:
					event = parseLogConfigAckJson(jsonObject);
					break;
				case 134:
					event = parseLogSettingAckJson(jsonObject);
					break;
				case 115:
					// Command 115 acks are logged with a fixed message and dropped without an
					// event.
					Logger2.info("\u629b\u5f03\u65e5\u5fd7\u7684ack");
					break;
				case 124:
					event = parseErrnoResultJson(jsonObject);
					break;
				case 206:
					event = parseConnectStatusPushJson(jsonObject);
					break;
				case 204:
					event = parseDevListPushJson(jsonObject);
					break;
				case 209:
					event = parseBindJson(jsonObject);
					break;
				case 201:
					event = parseDevStatusPushJson(jsonObject);
					break;
				case 210:
					event = parseSessionPushJson(jsonObject);
					break;
				case 202:
					event = parseBusinessMsgJson(jsonObject);
					break;
				case 203:
					event = parseInfraredJson(jsonObject);
					break;
				case 208:
					event = parseBigDataJson(jsonObject);
					break;
				case 212:
					Logger2.info("receive remote cache,cotent is " + jsonString);
					// receive the remoteLog into file
					SdkCore.getInstance().setLogBuffer(jsonString);
					break;
				case 132:
					event = parseSystemErrnoJson(jsonObject);
					break;
				case 213:
					event = parseSubDevOnlineJson(jsonObject);
					break;
				default:
					Logger2.warn("parseJson2Event method can't parse2event the json is " + jsonString);
					break;
				}
			} catch (JSONException e) {
				// Only the JSONObject constructor here throws JSONException, since the parsers
				// read fields through opt accessors; the event stays null.
				Logger2.error("parseJson2Event catch exception:" + SdkUtils.getStackTrace(e));
			}
		}

		return event;
	}

	/**
	 * build the update system event
	 * 
	 * @param event
	 * @return
	 */
	public JSONObject buildPushEventJson(SdkEvent event) {
		// Builds messages for the push direction. Unknown event types are logged and give null,
		// which the caller receives unchanged.
		JSONObject jsonObject = null;
		switch (event.getType()) {
		case 41:
			jsonObject = buildSystemEventJson(event);
			break;
		case 48:
			// net type changed,send notify to server
			jsonObject = buildNetTypeChangeJson(event);
			break;
		case 65:
			jsonObject = buildSystemCmdJson(event);
			break;
		case 67:
			jsonObject = buildRemoteLogoutJson(event);
			break;
		case 4:
			jsonObject = buildRemoteSessionLogoutJson(event);
			break;
		default:
			Logger2.warn("buildPushEventJson can't build any json,the event is " + event);
			break;
		}
		return jsonObject;
	}

	/**
	 * this method will build the {@link SdkEvent} object to {@link JSONObject}
	 * 
	 * @param event
	 * @return
	 */
	public JSONObject buildEventToJson(SdkEvent event) {
		// Builds messages for client requests. The source object each builder casts to must match
		// the event type, because builders catch only JSONException and any other exception
		// propagates to the caller.
		JSONObject jsonObject = null;
		switch (event.getType()) {
		case 2:
			jsonObject = buildSendCmdJson(event);
			break;
		case 5:
			jsonObject = buildSubscribeDevJson(event);
			break;
		case 6:
			jsonObject = buildUnsubscribeDevJson(event);
			break;
		case 7:
			jsonObject = buildSetDevConfigInfoJson(event);
			break;
		case 17:
			jsonObject = buildCheckDevJson(event);
			break;
		case 8:
			jsonObject = buildGetDevConfigInfoJson(event);
			break;
		case 1:
			jsonObject = buildStartSDKJson(event);
			break;
		case 9:
			jsonObject = buildSetLogLevelJson(event);
			break;
		case 16:
			jsonObject = buildSmartConfigJson(event);
			break;
		case 18:
			jsonObject = buildIRCmdJson(event);
			break;
		case 19:
			jsonObject = buildLogConfigJson(event);
			break;
		case 3:
			jsonObject = buildRemoteLoginJson(event);
			break;
		case 70:
			jsonObject = buildFetchDevDescJson(event);
			break;
		case 83:
			jsonObject = buildDisconnectSmartLinkJson(event);
			break;
		case 86:
			jsonObject = buildGetSmartLinkJson(event);
			break;
		default:
			Logger2.warn("buildEvent2Json  method can't find event type :" + event);
			break;
		}
		return jsonObject;

	}

	/**
	 * build the senddata cmd
	 * 
	 * @param event
	 * @return
	 */
	protected JSONObject buildSendCmdJson(SdkEvent event) {
		// Writes sub_device even for a plain device request. Group operations need a decimal group
		// name: "12" is sent as 12, and a non-numeric name throws NumberFormatException, which is
		// not caught here. Non-group requests send GrpName -1.
		DeviceRequest request = (DeviceRequest) event.getSource();
		List<uSDKDeviceAttribute> attrList = request.getAttrList();
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", 101);
			json.put("mac", request.getMac());

			JSONObject subDevice = new JSONObject();
			subDevice.put("ids", request.getSubDeviceIds());
			subDevice.put("type", request.getSubDeviceType());
			json.put("sub_device", subDevice);

			if (request.isGroupOperation()) {
				json.put("isGrpOpt", true);
				json.put("GrpName", Integer.valueOf(request.getGroupName()).intValue());
			} else {
				json.put("GrpName", -1);
				json.put("isGrpOpt", false);
			}

			// attrnum equals the number of entries written to "operators".
			json.put("attrnum", attrList.size());
			JSONArray value = new JSONArray();
			for (uSDKDeviceAttribute attr : attrList) {
				JSONObject jsonobject = new JSONObject();
				jsonobject.put("name", attr.getAttrname());
				jsonobject.put("value", attr.getAttrvalue());

				value.put(jsonobject);
			}
			json.put("operators", value);

		} catch (JSONException e) {
			Logger2.error("buildSendCmdJson catch excetion:" + SdkUtils.getStackTrace(e));
			json = null;
		}

		return json;
	}

	/**
	 * build the another system cmd Json
	 * 
	 * @param event
	 * @return
	 */
	protected JSONObject buildSystemCmdJson(SdkEvent event) {
		// Sends only cmd 122; the event's source is not used.
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", 122);
		} catch (JSONException e) {
			Logger2.error("buildSystemEventJson catch excetion:" + SdkUtils.getStackTrace(e));
			json = null;

		}
		return json;
	}

	/**
	 * build the system event json,the other system message handle
	 * 
	 * @param event
	 * @return
	 */
	protected JSONObject buildSystemEventJson(SdkEvent event) {
		JSONObject json = new JSONObject();
		try {
			// The event source is placed under system_event as it is, without conversion.
			json.put("cmd", 207);
			json.put("system_event", event.getSource());
		} catch (JSONException e) {
			Logger2.error("buildSystemEventJson catch excetion:" + SdkUtils.getStackTrace(e));
			json = null;
		}
		return json;
	}

	/**
	 * build the remote logoutJson
	 * 
	 * @param event
	 * @return
	 */
	protected JSONObject buildRemoteLogoutJson(SdkEvent event) {
		JSONObject json = new JSONObject();
		try {
			// Sends only cmd 126; the event's source is not used.
			json.put("cmd", 126);
		} catch (JSONException e) {
			Logger2.error("buildRemoteLogoutJson catch excetion:" + SdkUtils.getStackTrace(e));
			json = null;
		}
		return json;
	}

	/**
	 * build the remote session logoutJson
	 * 
	 * @param event
	 * @return
	 */
	protected JSONObject buildRemoteSessionLogoutJson(SdkEvent event) {
		JSONObject json = new JSONObject();
		try {
			// The event source is sent as the session value for cmd 125.
			json.put("cmd", 125);
			json.put("session", event.getSource());
		} catch (JSONException e) {
			Logger2.error("buildRemoteLogoutJson catch excetion:" + SdkUtils.getStackTrace(e));
			json = null;
		}
		return json;
	}

	/**
	 * build the disconnect smartlink event json
	 * 
	 * @param event
	 * @return
	 */
	protected JSONObject buildDisconnectSmartLinkJson(SdkEvent event) {
		JSONObject json = new JSONObject();
		try {
			// The event source is sent as the mac for cmd 131.
			json.put("cmd", 131);
			json.put("mac", event.getSource());
		} catch (JSONException e) {
			Logger2.error("buildDisconnectSmartLinkJson catch excetion:" + SdkUtils.getStackTrace(e));
			json = null;
		}
		return json;
	}

	/**
	 * build the remote login json
	 * 
	 * @param event
	 * @return
	 */
	protected JSONObject buildRemoteLoginJson(SdkEvent event) {
		JSONObject json = new JSONObject();
		try {
			// cmd is written before the null check, so a null source yields a message holding only
			// cmd 123.
			json.put("cmd", 123);
			RemoteLoginInfo serverConfig = (RemoteLoginInfo) event.getSource();
			if (serverConfig != null) {
				json.put("session", serverConfig.session);
				json.put("domain", serverConfig.domain);
				json.put("port", serverConfig.port);

				JSONArray deviceArray = new JSONArray();
				List<uSDKDevice> deviceList = serverConfig.devices;
				// "num" is taken from the built array, so it is 0 when the device list is null or
				// empty.
				if (deviceList != null && deviceList.size() > 0) {
					for (uSDKDevice device : deviceList) {
						JSONObject deviceJson = new JSONObject();
						deviceJson.put("mac", device.getDeviceMac());
						deviceJson.put("typeid", device.getTypeIdentifier());
						// "online" is the boolean that isOnline returns for the device's current
						// status.
						deviceJson.put("online", uSDKDeviceStatusConst.isOnline(device.getStatus()));
						deviceJson.put("version", device.getSmartLinkSoftwareVersion());
						deviceJson.put("platform", device.getSmartLinkPlatform());

						deviceArray.put(deviceJson);
					}
				}
				json.put("num", deviceArray.length());
				json.put("devices", deviceArray);
			}

		} catch (JSONException e) {
			Logger2.error("buildRemoteLoginJson catch excetion:" + SdkUtils.getStackTrace(e));
			json = null;
		}

		return json;
	}

	/**
	 * build the IR cmd data
	 * 
	 * @param event
	 * @return
	 */
	protected JSONObject buildIRCmdJson(SdkEvent event) {
		JSONObject json = new JSONObject();
		try {
			// A null request yields a message holding only cmd 120.
			json.put("cmd", 120);
			DeviceRequest request = (DeviceRequest) event.getSource();
			if (request != null) {
				json.put("mac", request.getMac());
				// datalen is the character length of the data string; for example, "A1B2" gives 4.
				json.put("datalen", request.getData().length());
				json.put("data", request.getData());
			}
		} catch (JSONException e) {
			Logger2.error("buildIRCmdJson catch excetion:" + SdkUtils.getStackTrace(e));
			json = null;
		}

		return json;
	}

	/**
	 * build the check device json
	 * 
	 * @param event
	 * @return
	 */
	protected JSONObject buildCheckDevJson(SdkEvent event) {
		JSONObject json = new JSONObject();
		try {
			DeviceRequest request = (DeviceRequest) event.getSource();
			// A null request yields a message holding only cmd 116.
			json.put("cmd", 116);
			if (request != null) {
				json.put("mac", request.getMac());
			}

		} catch (JSONException e) {
			Logger2.error("buildCheckDevJson catch excetion:" + SdkUtils.getStackTrace(e));
			json = null;
		}

		return json;
	}

	/**
	 * build the fetch device desc json
	 * 
	 * @param event
	 * @return
	 */
	protected JSONObject buildFetchDevDescJson(SdkEvent event) {
		JSONObject json = new JSONObject();
		try {
			// The event source is sent as the typeid for cmd 129.
			json.put("typeid", event.getSource());
			json.put("cmd", 129);
		} catch (JSONException e) {
			Logger2.error("buildFetchDevDescJson catch excetion:" + SdkUtils.getStackTrace(e));
			json = null;
		}

		return json;
	}

	/**
	 * build the net type changed json
	 * 
	 * @param event
	 * @return
	 */
	protected JSONObject buildNetTypeChangeJson(SdkEvent event) {
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", 205);
			// net_type and ap_sid are copied directly from the NetTypeInfo source for cmd 205.
			NetTypeInfo data = (NetTypeInfo) event.getSource();
			json.put("net_type", data.netType);
			json.put("ap_sid", data.apSid);
		} catch (JSONException e) {
			Logger2.error("buildNetTypeChangeJson catch excetion:" + SdkUtils.getStackTrace(e));
			json = null;
		}

		return json;
	}

	/**
	 * build the get device smart config json
	 * 
	 * @param event
	 * @return
	 */
	protected JSONObject buildGetDevConfigInfoJson(SdkEvent event) {
		JSONObject json = new JSONObject();
		try {
			// Sends only cmd 110; the event's source is not used.
			json.put("cmd", 110);
		} catch (JSONException e) {
			Logger2.error("buildGetDevConfigInfoJson catch excetion:" + SdkUtils.getStackTrace(e));
			json = null;
		}

		return json;
	}

	/**
	 * build the set device config info json
	 * 
	 * @param event
	 * @return
	 */
	protected JSONObject buildSetDevConfigInfoJson(SdkEvent event) {
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", 112);
			// If the source is not a uSDKDeviceConfigInfo, only cmd 112 is sent. Otherwise DHCP is
			// always requested through the ordinal of DHCP_USED, and ip, mask, gw, dns and
			// password are sent as empty strings.
			if (event.getSource() instanceof uSDKDeviceConfigInfo) {
				uSDKDeviceConfigInfo config = (uSDKDeviceConfigInfo) event.getSource();

				json.put("typeid", config.getTypeIdentifier());
				json.put("use_dhcp", uSDKDeviceDHCPTypeConst.DHCP_USED.ordinal());
				json.put("ip", "");
				json.put("mask", "");
				json.put("gw", "");
				json.put("dns", "");
				json.put("room_name", config.getRoomname());
				json.put("password", "");
				json.put("ap_sid", config.getApSid());
				json.put("ap_password", config.getApPassword());
				json.put("main_domain", config.getMainGatewayDomain());
				json.put("main_domain_port", config.getMainGatewayPort());
				json.put("assistant_domain", config.getAccessGatewayDomain());
				json.put("assistant_domain_port", config.getAccessGatewayPort());
			}
		} catch (JSONException e) {
			Logger2.error("buildSetDevConfigInfoJson catch excetion:" + SdkUtils.getStackTrace(e));
			json = null;

		}

		return json;
	}

	/**
	 * build the log setting json
	 * 
	 * @param event
	 * @return
	 */
	protected JSONObject buildSetLogLevelJson(SdkEvent event) {
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", 114);
			LogLevelRequest request = (LogLevelRequest) event.getSource();
			json.put("level", request.getLevel());
			// The maximum log file size is fixed at 1048576 bytes (1 MiB), whatever the request
			// holds.
			json.put("file_max_size", 1048576);
			json.put("file_path", request.getFilePath());
		} catch (JSONException e) {
			Logger2.error("buildSetLogLevelJson catch excetion:" + SdkUtils.getStackTrace(e));
			json = null;
		}
		return json;
	}

	/**
	 * build the start sdk json
	 * 
	 * @param event
	 * @return
	 */
	protected JSONObject buildStartSDKJson(SdkEvent event) {
		JSONObject json = new JSONObject();
		try {
			BaseConfig baseConfig = (BaseConfig) event.getSource();
			json.put("config_file_dir","");

			// A non-positive net type falls back to 3; for example, 2 is sent as 2, while 0 or -1
			// are sent as 3.
			if (baseConfig.netType > 0) {
				json.put("net_type", baseConfig.netType);
			} else {
				json.put("net_type", 3);
			}
			json.put("ap_sid", baseConfig.apSid);
			json.put("client_mac", baseConfig.clientMac);
			json.put("client_model", baseConfig.clientModel);
			json.put("client_platform", baseConfig.clientPlatform);
			// client_sdk_version, like config_file_dir above, is always sent as an empty string.
			json.put("client_sdk_version", "");
			json.put("cmd", 106);
		} catch (JSONException e) {
			Logger2.error("buildStartSDKJson catch excetion:" + SdkUtils.getStackTrace(e));
			json = null;
		}
		return json;
	}

	/**
	 * build the smartconfig json
	 * 
	 * @param event
	 * @return
	 */
	protected JSONObject buildSmartConfigJson(SdkEvent event) {
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", 118);
			// If the source is not a uSDKDeviceConfigInfo, only cmd 118 is sent; is_answer comes
			// from isWait.
			if (event.getSource() instanceof uSDKDeviceConfigInfo) {
				uSDKDeviceConfigInfo config = (uSDKDeviceConfigInfo) event.getSource();

				json.put("ap_sid", config.getApSid());
				json.put("ap_password", config.getApPassword());
				json.put("is_answer", config.isWait());
			}
		} catch (JSONException e) {
			Logger2.error("buildSmartConfigJson catch excetion:" + SdkUtils.getStackTrace(e));
			json = null;
		}

		return json;
	}

	/**
	 * build the subscribe device json
	 * 
	 * @param event
	 * @return
	 */
	protected JSONObject buildSubscribeDevJson(SdkEvent event) {
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", 103);
			// The unchecked cast expects a List of mac strings. Each mac is added to "macs", and
			// each device DeviceManager knows is marked subscribed while the JSON is built, before
			// anything is sent.
			List<String> macList = (List<String>) event.getSource();

			JSONArray macJsonArray = new JSONArray();
			if (macList != null && macList.size() > 0) {
				for (String devNick : macList) {
					JSONObject item = new JSONObject();
					item.put("mac", devNick);

					macJsonArray.put(item);

					uSDKDevice mydev = DeviceManager.getInstance().getDevice(devNick);
					if (mydev != null) {
						mydev.setSubscribe(true);
					}
				}
			}
			// num is the size of the source list.
			json.put("num", macList.size());
			json.put("macs", macJsonArray);
		} catch (JSONException e) {
			Logger2.error("buildSubscribeDevJson catch excetion:" + SdkUtils.getStackTrace(e));
			json = null;
		}

		return json;
	}

	/**
	 * build the unsubscribe device json
	 * 
	 * @param event
	 * @return
	 */
	protected JSONObject buildUnsubscribeDevJson(SdkEvent event) {
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", 105);
			// Mirrors buildSubscribeDevJson with cmd 105, marking each known device as no longer
			// subscribed while the JSON is built.
			List<String> macList = (List<String>) event.getSource();

			JSONArray macJsonArray = new JSONArray();
			if (macList != null && macList.size() > 0) {
				for (String devNick : macList) {
					JSONObject item = new JSONObject();
					item.put("mac", devNick);

					macJsonArray.put(item);

					uSDKDevice mydev = DeviceManager.getInstance().getDevice(devNick);
					if (mydev != null) {
						mydev.setSubscribe(false);
					}
				}
			}
			json.put("num", macList.size());
			json.put("macs", macJsonArray);
		} catch (JSONException e) {
			Logger2.error("buildUnsubscribeDevJson catch excetion:" + SdkUtils.getStackTrace(e));
			json = null;
		}
		return json;
	}

	/**
	 * build the log config json
	 * 
	 * @param event
	 * @return
	 */
	protected JSONObject buildLogConfigJson(SdkEvent event) {
		JSONObject json = new JSONObject();
		try {
			// Copies every field of the UhomeConfig source, including the target mac; cmd 127 is
			// written last.
			UhomeConfig request = (UhomeConfig) event.getSource();

			json.put("mac", request.mac);
			json.put("log_ip", request.logIp);
			json.put("log_port", request.logPort);
			json.put("log_enable", request.logEnable);

			json.put("led_enable", request.ledEnable);

			json.put("mgip", request.mgIp);
			json.put("mgport", request.mgPort);

			json.put("agip", request.agIp);
			json.put("agport", request.agPort);

			json.put("log_duration_time", request.logDurationTime);
			json.put("enter_configuration", request.enterConfiguration);
			json.put("reset", request.reset);
			json.put("restore", request.restore);
			json.put("cmd", 127);

		} catch (JSONException e) {
			Logger2.error("buildStartSDKJson catch excetion:" + SdkUtils.getStackTrace(e));
			json = null;
		}

		return json;
	}

	/**
	 * Unlike the other builders, this one sends the event's sn inside the request, and it takes
	 * the mac from the source's toString().
	 */
	protected JSONObject buildGetSmartLinkJson(SdkEvent event) {
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", 133);
			json.put("sn", event.getSn());
			json.put("mac", event.getSource().toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Logger2.error("buildGetSmartLinkJson catch excetion:" + SdkUtils.getStackTrace(e));
			json = null;
		}

		return json;
	}

}
