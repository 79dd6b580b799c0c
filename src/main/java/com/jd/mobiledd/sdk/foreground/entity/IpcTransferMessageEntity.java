/*
 * Serializable holder for one chat message: its text, date, and the sender's type, name and head
 * icon URL. Fields are only set and read through final accessors, and the class has no logic
 * beyond toString.
 */
package com.jd.mobiledd.sdk.foreground.entity;

import java.io.Serializable;

public class IpcTransferMessageEntity implements Serializable{
	/**
	 * A fixed version id keeps instances serialized by one build readable by another, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String content;
	private String date;
	private String customerType;
	private String customerName;
	private String customerHeadIconUrl;
	public final String getContent() {
		return content;
	}
	public final void setContent(String content) {
		this.content = content;
	}
	public final String getDate() {
		return date;
	}
	public final void setDate(String date) {
		this.date = date;
	}
	public final String getCustomerType() {
		return customerType;
	}
	public final void setCustomerType(String customertype) {
		this.customerType = customertype;
	}
	public final String getCustomerName() {
		return customerName;
	}
	public final void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public final String getCustomerHeadIconUrl() {
		return customerHeadIconUrl;
	}
	public final void setCustomerHeadIconUrl(String customerHeadIconUrl) {
		this.customerHeadIconUrl = customerHeadIconUrl;
	}
	@Override
	public String toString() {
	    // The label printed for customerType is spelled "customertype" in lower case, so logs show
	    // that spelling.
	    return "IpcTransferMessageEntity [content=" + content + ", date=" + date + ", customertype=" + customerType + ", customerName="
	            + customerName + ", customerHeadIconUrl=" + customerHeadIconUrl + "]";
	}
	
}
