/*
 * Decodes the Wi-Fi firmware reboot reply body, whose first byte is the result.
 */
package com.branoro.msmartsdk.common.datas;

public class DataBodyNetWifiFirmwareRebootResponse extends DataBodyNetAppliances { 
	private byte mResult;
	
	/**
	 * 返回结果
	 * @return
	 */
	public byte getResult() {
		return mResult;
	}

	@Override
	public DataBodyNetWifiFirmwareRebootResponse toObject(byte[] dataBody) {
		// A null or empty body keeps mResult unchanged (0 on a new object) and still returns this.
		if(dataBody != null && dataBody.length > 0){
			this.mResult = dataBody[0];
		}
		return this;
	}

}
