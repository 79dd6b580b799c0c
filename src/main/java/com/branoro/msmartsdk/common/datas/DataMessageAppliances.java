package com.branoro.msmartsdk.common.datas;

/**
 *Appliance设备数据包
 *
 */
public class DataMessageAppliances extends DataHeaderAppliances {
	/**
     * 名称,一般为类名
     */
	public final static String NAME = "DataMessageAppliances";
	
	/**
	 * 包体
	 */
	public DataBodyAppliances mDataBody;

	public DataMessageAppliances(){
	}

	/**
	 * 构造方法
	 * @param deviceType 设备类型
	 * @param messageType 消息类型
	 */
	public DataMessageAppliances(byte deviceType, short messageType){
		super(deviceType, messageType);
	}
	
	/**
	 * 构造方法
	 * @param deviceType 设备类型
	 * @param deviceId 设备ID
	 * @param messageType 消息类型
	 */
	public DataMessageAppliances(byte deviceType, String deviceId, short messageType){
		super(deviceType, deviceId, messageType);
	}
	
	/**
	 * 构造方法
	 *
	 * @param deviceType
	 * @param deviceId
	 * @param deviceProtocol
	 * @param deviceSubType
	 * @param messageType
	 */
	public DataMessageAppliances(byte deviceType, String deviceId, byte deviceProtocol, short deviceSubType, short messageType){
		super(deviceType, deviceId, deviceProtocol, deviceSubType, messageType);
	}
	
	/**
	 * 构造方法
	 *
	 * @param deviceType
	 * @param deviceId
	 * @param deviceProtocol
	 * @param deviceSubType
	 * @param messageType
	 * @param messageId
	 */
	public DataMessageAppliances(byte deviceType, String deviceId, byte deviceProtocol, short deviceSubType, short messageType, int messageId){
		super(deviceType, deviceId, deviceProtocol,deviceSubType, messageType, messageId);
	}
	
	/**
	 * 构造方法
	 *
	 * @param deviceType
	 * @param deviceId
	 * @param deviceProtocol
	 * @param deviceSubType
	 * @param messageType
	 * @param messageId
	 * @param dataBody
	 */
	public DataMessageAppliances(byte deviceType, String deviceId, byte deviceProtocol, short deviceSubType, short messageType, int messageId, DataBodyAppliances dataBody){
		super(deviceType, deviceId, deviceProtocol, deviceSubType, messageType, messageId);
		mDataBody = dataBody;
	}
	
	/**
	 * 构造方法
	 * @param dataHeaderAppliances 设备数据包头
	 */
	public DataMessageAppliances(DataHeaderAppliances dataHeaderAppliances){
		super(dataHeaderAppliances);
	}
	
	/**
	 * 构造方法
	 * @param dataMessageAppliances 设备数据包
	 */
	public DataMessageAppliances(DataMessageAppliances dataMessageAppliances){
		super(dataMessageAppliances);
		// The body reference is shared with the source message, not copied.
		mDataBody = dataMessageAppliances.mDataBody;
	}
	
	/**
	 * 设置包体
	 * @param mDataBody 包体
	 * @return DataMessageAppliances对象
	 */
	public DataMessageAppliances setDataBody(DataBodyAppliances mDataBody){
		// Returns this, so calls can be chained.
		this.mDataBody = mDataBody;
		return this;
	}
	
	@Override
	public String toString() {
	    final StringBuffer sb = new StringBuffer(NAME+"<")
	    		.append("mDataBody:").append(this.mDataBody)
	    		.append(super.toString())
	    		.append(">");
	    return sb.toString();
	}

}
