/*
 * Builds the Wi-Fi firmware version request body: one reserved byte, set through setReserved and
 * written by toBytes.
 */
package com.branoro.msmartsdk.common.datas;

public class DataBodyNetWifiFirmwareVersionRequest extends DataBodyNetAppliances {

	private byte mReserved;

	/**
	 * 获取保留数据
	 * @return
	 */
	public byte getReserved() {
		return mReserved;
	}

	/**
	 * 设置保留数据
	 *
	 * @param mReserved
	 */
	public void setReserved(byte mReserved) {
		this.mReserved = mReserved;
	}

	@Override
	public byte[] toBytes() {
		// Each call allocates a fresh one-byte array, so callers may modify it freely.
		byte[] b = new byte[1];
		b[0] = this.mReserved;
		return b;
	}
}
