/*
 * Unchecked exception carrying an SDK code from Code and a message, falling back to Code's message
 * table when no explicit message is given.
 */
package com.branoro.msmartsdk.common.exception;

public class MSmartError extends RuntimeException {
    private int errorCode;
    private String mErrorMessage;
    public MSmartError(){
    }
    public MSmartError(int errorCode) {
        super(Code.getCodeMessage(errorCode));
        this.errorCode = errorCode;
    }

    public MSmartError(int errorCode,String errorMessage) {
        super(String.valueOf(errorCode) + ":" +errorMessage);
        this.errorCode = errorCode;
        this.mErrorMessage = errorMessage;
    }

    public MSmartError(String message){
        super(message);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg(){
        // Explicit text wins; otherwise looks up errorCode, which is 0 after the no-arg and String
        // constructors, giving null.
        return mErrorMessage == null ? Code.getCodeMessage(errorCode): mErrorMessage;
    }
}
