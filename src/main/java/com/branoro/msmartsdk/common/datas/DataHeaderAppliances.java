package com.branoro.msmartsdk.common.datas;

/**
 *Appliance设备数据包头
 */
public class DataHeaderAppliances extends DataAppliances implements IDataHeaderAppliances {
    /**
     * 名称,一般为类名
     */
	public final static String NAME = "DataHeaderAppliances";
	
	/**
	 * 消息类型
	 */
	public final static String MESSAGE_TYPE = NAME+"_MessageType";
	/**
	 * @see MESSAGE_TYPE
	 */
	public short mMessageType;
	
	/**
	 * 消息ID
	 */
	public final static String MESSAGE_ID = NAME+"_MessageId";
	/**
	 * @see MESSAGE_ID
	 */
	public int mMessageId;

	public DataHeaderAppliances(){
	}

	/**
	 * 设备数据包头构造方法
	 * @param deviceType 设备类型
	 * @param messageType 消息类型
	 */
	public DataHeaderAppliances(byte deviceType, short messageType){
		// This header carries no device id, protocol 0 and subtype 0; the message id starts at 0.
		super(deviceType, null, (byte)0,(short)0);
		mMessageType = messageType;
		mMessageId = 0x0;
	}
	
	/**
	 * 设备数据包头构造方法
	 * @param deviceType 设备类型
	 * @param deviceId 设备ID
	 * @param messageType 消息类型
	 */
	public DataHeaderAppliances(byte deviceType, String deviceId, short messageType){
		// Protocol and subtype default to 0 and the message id to 0.
		super(deviceType, deviceId, (byte)0,(short)0);
		mMessageType = messageType;
		mMessageId = 0x0;
	}
	
	/**
	 * 设备数据包头构造方法
	 *
	 * @param deviceType
	 * @param deviceId
	 * @param deviceProtocol
	 * @param deviceSubType
	 * @param messageType
     */
	public DataHeaderAppliances(byte deviceType, String deviceId, byte deviceProtocol, short deviceSubType, short messageType){
		super(deviceType, deviceId, deviceProtocol,deviceSubType);
		mMessageType = messageType;
		mMessageId = 0x0;
	}
	
	/**
	 * 设备数据包头构造方法
	 *
	 * @param deviceType
	 * @param deviceId
	 * @param deviceProtocol
	 * @param deviceSubType
	 * @param messageType
	 * @param messageId
     */
	public DataHeaderAppliances(byte deviceType, String deviceId, byte deviceProtocol, short deviceSubType, short messageType, int messageId){
		super(deviceType, deviceId, deviceProtocol,deviceSubType);
		mMessageType = messageType;
		mMessageId = messageId;
	}
	
	/**
	 * 设备数据包头构造方法
	 * @param dataHeaderAppliances 设备包头对象
	 */
	public DataHeaderAppliances(DataHeaderAppliances dataHeaderAppliances){
		// Copies each header field from the source, so the new header is independent of it at this
		// level.
		this(dataHeaderAppliances.mDeviceType, dataHeaderAppliances.mDeviceID, dataHeaderAppliances.mDeviceProtocol, dataHeaderAppliances.mDeviceSubType, dataHeaderAppliances.mMessageType, dataHeaderAppliances.mMessageId);
	}
	
	@Override
	public String toString() {
	    final StringBuffer sb = new StringBuffer(NAME+"<")
	    		.append("mMessageType:").append(this.mMessageType)
	    		.append("mMessageId:").append(this.mMessageId)
	    		.append(super.toString())
	    		.append(">");
	    return sb.toString();
	}

}
