/*
 * Narrows VCardInvalidLineException to malformed comment lines, so callers can catch that case
 * alone.
 */
package com.weltetia.cloud.jbox.vcard.exception;

/**
 * 不合法的comment
 */
public class VCardInvalidCommentLineException extends VCardInvalidLineException{

	public VCardInvalidCommentLineException(){
		
	}
	
	public VCardInvalidCommentLineException(String message){
		super(message);
	}
}
