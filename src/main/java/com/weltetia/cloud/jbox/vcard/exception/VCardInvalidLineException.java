/*
 * Checked VCardException for malformed input lines; parent of the comment-line variant.
 */
package com.weltetia.cloud.jbox.vcard.exception;

/**
 * 格式不合法的行
 *
 */
public class VCardInvalidLineException extends VCardException{

	public VCardInvalidLineException(){
		
	}
	
	public VCardInvalidLineException(String message){
		super(message);
	}
}
