/*
 * Checked base exception from which every vCard exception here descends.
 */
package com.weltetia.cloud.jbox.vcard.exception;

public class VCardException extends Exception{

	public VCardException(){
		
	}
	
	public VCardException(String message){
		super(message);
	}
}
