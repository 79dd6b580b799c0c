/*
 * Turns packets from the service connection into SDK events and routes each one by its numeric
 * type to the owner's event bus or to owner hooks. Device-list pushes are first reconciled with
 * the DeviceManager registry. On a connection error it marks every known device unavailable,
 * announces the list and restarts the dispatcher. If the SDK is started, it then resends the start
 * request, waits up to five seconds for the reply, and on success re-requests release info,
 * flushes logs and resubscribes devices.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.comm.client.listener.PacketListener;
import com.galdarix.uhome.comm.client.packet.PacketInfo;
import com.galdarix.uhome.comm.client.packet.ReceivedPacket;
import com.galdarix.uhome.comm.client.packet.RequestPacket;
import com.galdarix.uhome.usdk.event.SdkEvent;
import com.galdarix.uhome.usdk.log.Logger2;

import java.util.ArrayList;

class BizReceiveListener implements PacketListener {

	/**
	 * The SDK core whose event channel, event bus and lifecycle methods every callback here uses;
	 * it is set once in the constructor.
	 */
	final SdkCore owner;

	BizReceiveListener(SdkCore owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(ReceivedPacket packet) {

		Logger2.debug("BizReceiveEvent onReceive packet!");
		if (packet == null) {
			Logger2.error("BizReceiveEvent onReceive packet is null");
			return;
		}

		// A null result means the channel produced no event for this packet, so the packet is
		// dropped without any notification.
		SdkEvent sdkEvent = owner.eventChannel.parsePacket(packet);

		if (sdkEvent == null) {
			return;
		}

		Logger2.info("receive push event,type is " + sdkEvent.getType());
		// Types not listed reach the default branch and are ignored; 40, 51 and 52 share one
		// handler.
		switch (sdkEvent.getType()) {
		case 40:
		case 51:
		case 52:
			owner.eventBus.notifyOperationResult(sdkEvent);
			break;
		case 73:
			owner.eventBus.notifyAccountMessage(sdkEvent);
			break;
		case 49:
			owner.onUpdateServerRelease(sdkEvent);
			break;
		case 66:
			owner.eventBus.notifyBulkCommandResult(sdkEvent);
			break;
		case 68:
			owner.eventBus.notifyDataPointResult(sdkEvent);
			break;
		case 39:
			// 39: device list pushed by the service
			ArrayList<uSDKDevice> devicesPush = (ArrayList<uSDKDevice>) sdkEvent
					.getSource();

			// The source is cast without a check; a null list skips reconciliation and sends no
			// notification.
			if (devicesPush != null) {

				ArrayList<uSDKDevice> changeList = new ArrayList<uSDKDevice>();
				// compareDeviceList updates the registry in place and fills changeList with the
				// added, changed or unavailable devices. It returns true only when something
				// changed, so listeners hear nothing when the push matches the registry.
				boolean result = DeviceManager.getInstance().compareDeviceList(
						devicesPush, changeList);
				Logger2.debug("compareDevList result:" + result
						+ ", the changeList size:" + changeList.size());

				if (result) {
					// The outgoing event carries only the changed devices, not the pushed list,
					// and keeps the same type 39.
					SdkEvent statusChangeEvent = new SdkEvent(changeList);
					statusChangeEvent.setType(39);
					owner.eventBus.notifyDevicesChange(statusChangeEvent);
				}
			}
			break;
		case 53:
			owner.eventBus.notifyAppUpdateUrl(sdkEvent);
			break;
		case 50:
			owner.eventBus.notifyPushMessage(sdkEvent);
			break;
		case 85:
			owner.eventBus.notifySyncBulkCommandResult(sdkEvent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPacketSent(PacketInfo packetInfo) {

	}

	@Override
	public void onPacketFailed(PacketInfo packetInfo) {

	}

	@Override
	public void onConnectError(String errorStr) {

		Logger2.error("the server connect is error :" + errorStr);

		// updateAllStatus also reports each device's status through the core, so those per-device
		// updates come before the list event below.
		DeviceManager.getInstance().updateAllStatus(
				uSDKDeviceStatusConst.STATUS_UNAVAILABLE);

		// Unlike the push path, this event carries the whole registry, because every device has
		// just become unavailable.
		SdkEvent statusChangeEvent = new SdkEvent(DeviceManager.getInstance()
				.getDeviceList());
		statusChangeEvent.setType(39);

		owner.eventBus.notifyDevicesChange(statusChangeEvent);

		owner.restartDispatcher();

		if (owner.started.get()) {

			Logger2.info("reconnection server begin!");

			if (null == owner.context) {

				Logger2.error("restart sdk fail,because context is null!");
				owner.onServerException();
				return;
			}

			// A null packet means the start request could not be built; the packet's monitor is
			// what the wait below blocks on.
			RequestPacket newWork = owner.fireStartSdkEvent(owner.context);

			if (null == newWork) {

				Logger2.error("reconnect sdk fail,because build packet error.");
				owner.onServerException();
				return;
			}

			// wait needs the packet's monitor and returns when notified or after 5000 ms. On
			// interrupt the flag is restored and the method returns without the timeout handling
			// below.
			synchronized (newWork) {

				try {
					newWork.wait(5000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			SdkEvent event = newWork.getResponse();

			if (null == event) {

				Logger2.error("reconnect sdk fail,because server not answer!");
				// With no response, the request id goes to sendSyncEvent before the server
				// exception is raised.
				owner.sendSyncEvent(newWork.getRequestId());
				owner.onServerException();
				return;
			}

			// These three steps run only after a response arrives: request the server release,
			// flush buffered logs, and resubscribe every key DeviceNotifier holds.
			owner.requestServerRelease();

			owner.flushLogBuffer();

			owner.subscribeDevices(DeviceNotifier.getInstance().getSubscriberKeys());

		} else {

			Logger2.error("the sdk is not start,so not reconnection!");
		}

	}

}
