/*
 * VCardException for unsupported features; parent of the agent and nested exceptions.
 */
package com.weltetia.cloud.jbox.vcard.exception;

public class VCardNotSupportedException extends VCardException{
	
	public VCardNotSupportedException(){
		
	}
	
	public VCardNotSupportedException(String message){
		super(message);
	}

}
