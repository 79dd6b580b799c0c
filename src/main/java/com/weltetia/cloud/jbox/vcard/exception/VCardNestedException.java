/*
 * VCardNotSupportedException for a vCard nested inside an AGENT, with optional message.
 */
package com.weltetia.cloud.jbox.vcard.exception;

/**
 * 在AGENT中内嵌VCARD暂不支持
 *
 */
public class VCardNestedException extends VCardNotSupportedException{

	public VCardNestedException(){
		
	}
	
	public VCardNestedException(String message){
		super(message);
	}

}
