/*
 * Marks the unsupported vCard AGENT case as a narrower VCardNotSupportedException, with optional
 * message.
 */
package com.weltetia.cloud.jbox.vcard.exception;

/**
 * 暂不支持agent属性的读取
 */
public class VCardAgentNotSupportedException extends VCardNotSupportedException{

	public VCardAgentNotSupportedException(){
		
	}
	
	public VCardAgentNotSupportedException(String message){
		super(message);
	}

}
