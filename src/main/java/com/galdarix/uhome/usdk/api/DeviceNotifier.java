/*
 * Singleton that turns SDK events into Android Handler messages for the layer above. Each notify
 * method reads the event's source, picks an integer message code and posts it to one or more of
 * four handlers: device-list, message, business or inside-exception, skipping any handler that is
 * null. Device lists pass through filterByType, which uses the types recorded by
 * subscribeDeviceListChanged, so list pushes depend on an earlier subscription. A map of
 * subscriber keys is kept alongside and can be read or cleared.
 */
package com.galdarix.uhome.usdk.api;

import android.os.Handler;

import com.galdarix.uhome.usdk.event.SdkEvent;
import com.galdarix.uhome.usdk.log.Logger2;
import com.galdarix.uhome.usdk.model.DeviceBindInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/***
 * define operations for push messages 
 * usdk will deliver messages to abroad
 *
 */
public class DeviceNotifier {
	/**
	 * Created eagerly; the constructor is private, so getInstance is the only way to reach it.
	 */
	private static DeviceNotifier instance = new DeviceNotifier();
	/**
	 * Receives device-list, bind, unbind, server-exception and session-exception messages; each
	 * successful subscribeDeviceListChanged call replaces it, so only the latest subscriber gets
	 * them.
	 */
	private Handler deviceListHandler;
	private Handler messageHandler;
	private Handler insideExceptionHandler;
	private Handler businessHandler;
	/**
	 * Keyed by subscriber key; only the keys are read here, by getSubscriberKeys.
	 */
	private ConcurrentHashMap subscribers = new ConcurrentHashMap();
	/**
	 * Used as a set of subscribed device types through containsKey, with every value true. Entries
	 * are added and never removed in this class, so subscribing a second type widens the filter
	 * instead of replacing it.
	 */
	private HashMap subscribedTypes = new HashMap();
	
	private DeviceNotifier(){
		
	}

	/**
	 * get instance
	 * @return
	 */
	public static DeviceNotifier getInstance(){
		return instance;
	}
	/**
	 * 根据订阅的设备类型过滤设备列表
	 * @param list
	 * @return
	 */
	private ArrayList filterByType(ArrayList list) {
		// No filtering when nothing is subscribed or ALL_TYPE is among the subscribed types;
		// otherwise a new list keeps devices whose getType() is a subscribed key. Example: types
		// {A} and list [devA, devB] give [devA], and the caller's list is left unchanged.
		if (!subscribedTypes.isEmpty() && !subscribedTypes.containsKey(uSDKDeviceTypeConst.ALL_TYPE)) {
			ArrayList result = new ArrayList();
			for (uSDKDevice dev : (ArrayList<uSDKDevice>) list) {
				if (subscribedTypes.containsKey(dev.getType())) 
				{
					result.add(dev);
				}
			}
			list = result;
		}
		return list;
	}
	

	/**
	 * device能够获取到的所有设备列表和在线情况的订阅
	 * @param handler
	 * @param type
	 */
	public void subscribeDeviceListChanged(Handler handler, uSDKDeviceTypeConst type){
		// Both arguments are required; a null one leaves the handler and the type filter
		// untouched.
		if (handler != null && type != null) {
			Logger2.debug("subscribeDeviceListChanged handler is :" + handler + ", uSDKDeviceTypeConst is  " + type);
		} else {
			Logger2.warn("subscribeDeviceListChanged handler or type is null.");
			return;
		}
		if(handler != null){
			deviceListHandler = handler;
			subscribedTypes.put(type, true);
	    	// Pushes the current filtered list at once with code 101, the same code
	    	// notifyDeviceListChanged uses, so the subscriber need not wait for the next change; a
	    	// null or empty result sends nothing.
	    	ArrayList devicelist =  filterByType(DeviceManager.getInstance().getDeviceList());
	    	if(devicelist!= null && devicelist.size() > 0){
	    		Logger2.debug("subscribeDeviceListChanged push device list, size is " + devicelist.size());
	    		deviceListHandler.obtainMessage(101, devicelist).sendToTarget();
	    	}
	    }
	}
	
	/**
	 * notify tree for message:online\cmd response\attribute changed
	 * @param notifyEvent
	 */
	protected void notifyDeviceMessage(SdkEvent notifyEvent){
		// A null event fails here in toString, before the handler check.
		Logger2.debug("begin notifyDeviceMessage, event is  " + notifyEvent.toString() + ", handler is " + messageHandler);
		if (messageHandler == null) {
			Logger2.warn("notifyDeviceMessage handler is null");
			return;
		}
		// Each listed event type maps to its own message code on messageHandler; unlisted types
		// are dropped without a log.
		switch (notifyEvent.getType())
		{
			case 51 : {
				// These two cases need the source to be a DeviceMessage, since the cast throws
				// otherwise; the other cases pass the source on uncast.
				DeviceMessage event = (DeviceMessage)notifyEvent.getSource();
				messageHandler.obtainMessage(106, event).sendToTarget();
				Logger2.info("notifyDeviceMessage infrared signal");
				break;
			}
			case 52: {
				DeviceMessage event = (DeviceMessage)notifyEvent.getSource();
				messageHandler.obtainMessage(107, event).sendToTarget();
				Logger2.info("notifyDeviceMessage big data");
				break;
			}
			case 40 :	
				messageHandler.obtainMessage(102, notifyEvent.getSource()).sendToTarget();
				Logger2.info("notifyDeviceMessage online status");
				break;
			case 49 :
				messageHandler.obtainMessage(103, notifyEvent.getSource()).sendToTarget();
				Logger2.info("notifyDeviceMessage dev status changed");
				break;
			case 34 :
				messageHandler.obtainMessage(104, notifyEvent.getSource()).sendToTarget();
				Logger2.info("notifyDeviceMessage cmd ack");
				break;
			case 56 :
				messageHandler.obtainMessage(105, notifyEvent.getSource()).sendToTarget();
				Logger2.info("notifyDeviceMessage dev alarm");
				break;
		}
		
	}
	
	/***
	 * get keys of all sub devices that have subscribed
	 * @return all keys of sub devices that have subscribed
	 */
	protected List getSubscriberKeys() {
		// Returns null, not an empty list, when there are no subscribers, so callers have to check
		// for null; otherwise the result is a new list holding a snapshot of the keys.
		List tempList = null;
		if (subscribers != null && subscribers.size() != 0) {
			tempList = new ArrayList();
			for (Map.Entry entry : (Set<Map.Entry>) subscribers.entrySet()) {
				tempList.add(entry.getKey());
			}
		}
		return tempList;
	}
	
	/**
	 * notify sub device message:
	 * a. get operation
	 * b. set operation
	 * c. device message
	 * d. device online status
	 * @param notifyEvent
	 */
	protected void notifySubDeviceMessage(SdkEvent notifyEvent) {
		Logger2.debug("begin notifySubDeviceMessage, and " + notifyEvent.toString() + "handler is " + messageHandler);
		if (messageHandler == null) {
			Logger2.warn("notifySubDeviceMessage handler is null");
			return;
		}
		// Same pattern as notifyDeviceMessage, with sub-device event types mapped to a separate
		// set of codes; unlisted types are ignored.
		switch (notifyEvent.getType())
		{
			case 73 :
				messageHandler.obtainMessage(123, notifyEvent.getSource()).sendToTarget();
				Logger2.info("notifySubDeviceMessage online stauts changed");
				break;
			case 72 :
				messageHandler.obtainMessage(120, notifyEvent.getSource()).sendToTarget();
				Logger2.info("notifySubDeviceMessage stauts changed");
				break;
			case 81 :
				messageHandler.obtainMessage(121, notifyEvent.getSource()).sendToTarget();
				Logger2.info("notifySubDeviceMessage cmd ack");
				break;
			case 80 :
				messageHandler.obtainMessage(122, notifyEvent.getSource()).sendToTarget();
				Logger2.info("notifySubDeviceMessage alarm changed");
				break;
			case 82:
				messageHandler.obtainMessage(124, notifyEvent.getSource()).sendToTarget();
				Logger2.info("notifySubDeviceMessage list changed");
				break;
		}
		
	}
	
	/**
	 * After this, getSubscriberKeys returns null until keys are added again.
	 */
	protected void clearSubscribers() {
		subscribers.clear();
	}
	
	/**
	 * 通知设备绑定结果
	 * @param event
	 */
	protected void notifyDeviceBindMessage(SdkEvent event) {
        if (deviceListHandler == null){
        	Logger2.warn(" notifyDeviceBindMessage fail, because handler is null");
        }else{
        	Logger2.debug("begin notifyDeviceBindMessage");
        	
        	// The source must be a DeviceBindInfo; it is reduced to a one-entry map of device MAC
        	// to result before posting with code 108.
        	DeviceBindInfo info = (DeviceBindInfo) event.getSource();
        	HashMap deliverBindInfo = new HashMap();
        	deliverBindInfo.put(info.deviceMac, info.result);
        	deviceListHandler.obtainMessage(108, deliverBindInfo).sendToTarget();
        	Logger2.info("notifyDeviceMessage dev bind info");
        }
		
	}
	
	/**
	 * 通知设备解绑结果
	 * @param event
	 */
	protected void notifyDeviceUnBindMessage(SdkEvent event) {
		if (deviceListHandler == null){
        	Logger2.warn(" notifyDeviceUnBindMessage fail, because handler is null");
        }else{
        	Logger2.debug("begin notifyDeviceUnBindMessage");	
        	DeviceBindInfo info = (DeviceBindInfo) event.getSource();
        	// Same one-entry map shape as the bind case, but posted with code 112 so receivers can
        	// tell the two apart.
        	HashMap deliverUnbindInfo = new HashMap();
        	deliverUnbindInfo.put(info.deviceMac, info.result);
        	deviceListHandler.obtainMessage(112, deliverUnbindInfo).sendToTarget();
        	Logger2.info("notifyDeviceMessage dev unbind info");
        }		
	}

	/**
	 * 设备列表刷新后，由sdk返回给layer层
	 * @param event
	 */
	protected void notifyDeviceListChanged(SdkEvent event){
		if (deviceListHandler == null ){
			Logger2.warn("notifyDeviceListChanged handler is null");
		} else {
			Logger2.debug("begin notifyDeviceListChanged");
			ArrayList list = (ArrayList)event.getSource();
			// Filtering happens on every push, so a list that filters to empty sends nothing and
			// the receiver keeps its last list.
			list =filterByType(list);
			if(list.size()>0){
				Logger2.debug("notifyDeviceListChanged!,the push list is " + list);
				deviceListHandler.obtainMessage(101, list).sendToTarget();	
			}
		}
	}
	/**
	 * 通知上层session异常
	 * @param event
	 */
	protected void notifySessionException(SdkEvent event) {
		Logger2.debug("begin notifySessionException!");	
		// The same source goes out with code 110 to every handler that is set, so each layer
		// learns of the session failure.
		if (deviceListHandler != null) {
			deviceListHandler.obtainMessage(110, event.getSource()).sendToTarget();	
		}
		if (messageHandler != null) {
			messageHandler.obtainMessage(110, event.getSource()).sendToTarget();	
		}
		if (businessHandler != null) {
			businessHandler.obtainMessage(110, event.getSource()).sendToTarget();	
		}
	}
	/**
	 * 通知上层业务消息
	 * @param event
	 */
	protected void notifyBusinessMessage(SdkEvent event) {
		if (businessHandler == null) {
			Logger2.warn(" notifyBusissnessMessage fail, because handler is null");
		} else{
			businessHandler.obtainMessage(109, event.getSource()).sendToTarget();	
			Logger2.info("notifyBusissnessMessage!");
		}
	}
	/**
	 * notify inside exception
	 * @param event
	 */
	protected void notifyInsideException(SdkEvent event) {
		if (insideExceptionHandler == null) {
			Logger2.warn("the handler is null,so give up notify inside exception");
		} else {
			Logger2.info("notifyInsideException!");
			// Only the inside-exception handler receives code 113.
			insideExceptionHandler.obtainMessage(113, event.getSource()).sendToTarget(); 
		}
	}
	/**
	 * notify server exception
	 * @param event
	 */
	protected void notifyServerException(SdkEvent event) {
		if (deviceListHandler == null) {
			Logger2.warn("the handler is null,so give up notify server exception");
		} else {
			Logger2.info("notifyServerException!");
			// Server exceptions go to the device-list handler with code 111, not to the message
			// handler.
			deviceListHandler.obtainMessage(111, event.getSource()).sendToTarget(); 
		}
	}
}
