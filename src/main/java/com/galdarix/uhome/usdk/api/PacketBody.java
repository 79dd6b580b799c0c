/*
 * Mutable packet body holding a name, a code and raw bytes; only package code sets fields, and
 * only the data has a public getter.
 */
package com.galdarix.uhome.usdk.api;

/**
 * 包体
 */
public class PacketBody {

	private String name;

	private int code = 0;

	private byte[] data = null;

	/**
	 * 构建一个身体
	 */
	protected PacketBody() {
	}

	protected void setName(String sName) {
		this.name = sName;
	}

	protected void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * 得到数据
	 * 
	 * @return the data
	 */
	public byte[] getData() {
		return this.data;
	}

}
