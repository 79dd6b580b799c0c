package com.jd.smart.model;

/**
 * One entry of the user's usage record (queryOPlog): when (ms), on which device, what was done.
 */
public class URModel {
	private Long time;
	private String device_name;
	private String operation;

	public Long getTime() {
		return time;
	}

	public String getDevice_name() {
		return device_name;
	}

	public String getOperation() {
		return operation;
	}
}
