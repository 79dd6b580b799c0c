/*
 * Message subtype that carries a raw list of alarms, returned by getMessageData. The list is
 * stored by reference and stays null after the tag-only constructor until setAlarmData supplies
 * one.
 */
package com.galdarix.uhome.usdk.msg;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceAlarmMessage extends DeviceMessage implements Serializable{

	private static final long serialVersionUID = 1L;
	private ArrayList mAlarmLists;
	public DeviceAlarmMessage(Object model, int tag) {
		super(model, tag);
	}
	
	public DeviceAlarmMessage(Object model, int errorNum,ArrayList alarmLists) {
		super(model, errorNum);
		mAlarmLists = alarmLists;
	}
	
	@Override
	public ArrayList getMessageData() {
		return mAlarmLists;
	}
	public void setAlarmData(ArrayList alarmLists){
		mAlarmLists = alarmLists;
	}

}
