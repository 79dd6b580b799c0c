/*
 * Maps each kind of endpoint to the path name passed to its constructor and kept in path.
 */
package com.jd.jss.sdk.service.constant;

/**
 * Endpoint URL请求路径类型
 * 
 */
public enum ServicePointEnum {
	MULTIBLOCKTRANSFER("multiBlockTransfer"), PLATFORM("platform"), 
	
	SECRET("secretUrlServicePoint"), OUTLINKSERVICEPOINT("outLinkServicePoint"), ;

	private String path;
	ServicePointEnum(String path) {
		this.path = path;
	}
}
