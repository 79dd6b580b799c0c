/*
 * Decodes the Wi-Fi firmware-upgrade reply body, whose first byte is the result.
 */
package com.branoro.msmartsdk.common.datas;

public class DataBodyNetLanWifiFirmwareUpgradeResponse extends DataBodyNetAppliances {
	private byte mResult;

	/**
	 * 更新结果
	 * @return
	 */
	public byte getResult() {
		return mResult;
	}

	@Override
	public DataBodyNetLanWifiFirmwareUpgradeResponse toObject(byte[] dataBody) {
		// A null or empty body leaves mResult unchanged (0 on a new object), and this is still
		// returned.
		if(dataBody != null && dataBody.length > 0){
			this.mResult = dataBody[0];
		}
		return this;
	}
	
}
