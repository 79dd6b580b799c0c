package com.jd.smart.exception;

/** A device that could not be activated, written or bound; reported to the analytics with the step's message. */
public class BindFailException extends Exception {
    public BindFailException() {
        super();
    }

    public BindFailException(String message) {
        super(message);
    }
}
