/*
 * VCardException for a version mismatch; the no-argument form leaves the message null.
 */
package com.weltetia.cloud.jbox.vcard.exception;

/**
 * vcard版本不匹配时抛出此异常
 *
 */
public class VCardVersionException extends VCardException{

	public VCardVersionException(){
		
	}
	
	public VCardVersionException(String message){
		super(message);
	}

}
