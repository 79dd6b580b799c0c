/*
 * Parses the Wi-Fi module's firmware version reply, in which every field byte is packed BCD with
 * the tens digit in the high nibble and the units digit in the low nibble. toObject walks the body
 * with a running index and fills the function code, a two-byte hardware/protocol value, the
 * version, the year and the week.
 */
package com.branoro.msmartsdk.common.datas;

public class DataBodyNetWifiFirmwareVersionResponse extends DataBodyNetAppliances {

	/**
	 * Totals 20 bytes; toObject refuses shorter bodies even though it decodes only the first six.
	 */
	public static final int LENGTH_ALL = 5 + 1 + 7 + 7;

	private byte mFunctionCode;// 功能码
	private short mHardwareAndProtocol;// 硬件和协议
	private byte mVersion;// 版本号
	private byte mYear;
	private byte mWeeks;

	/**
	 * wifi模组功能码。9表示0x09
	 * @return
	 */
	public byte getFunctionCode() {
		return mFunctionCode;
	}

	/**
	 * 硬件/协议
	 * @return
	 */
	public short getHardwareAndProtocol() {
		return mHardwareAndProtocol;
	}

	public byte getVersion() {
		return mVersion;
	}

	/**
	 * yy
	 * @return
	 */
	public byte getYear() {
		return mYear;
	}

	/**
	 * ww
	 * @return
	 */
	public byte getWeeks() {
		return mWeeks;
	}

	@Override
	public DataBodyNetWifiFirmwareVersionResponse toObject(byte[] dataBody) {
		// A null or short body makes the method return null instead of this, so callers must check
		// the result.
		if(dataBody != null && dataBody.length >= LENGTH_ALL){
			int index = 0;
			mFunctionCode = bcd2int(dataBody[index++]);
			// Joins two BCD bytes into four decimal digits: 0x12 then 0x34 give 12*100 + 34 =
			// 1234, which fits in a short.
			mHardwareAndProtocol = (short) (bcd2int(dataBody[index++])*100 + bcd2int(dataBody[index++]));
			mVersion = bcd2int(dataBody[index++]);
			mYear = bcd2int(dataBody[index++]);
			mWeeks = bcd2int(dataBody[index++]);
		}else{
			return null;
		}
		return this;
	}
	
	/**
	 * 0x25 decodes to 2*10 + 5 = 25; nibbles above 9 are not rejected, so 0xAB yields 10*10 + 11 =
	 * 111.
	 */
	private byte bcd2int(byte bcd){
		// 高4位为十位，低4位为个位
		return (byte) (((bcd & 0xf0) >> 4) * 10 + (bcd & 0xf));
	}
}
