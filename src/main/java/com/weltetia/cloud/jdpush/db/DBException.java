package com.weltetia.cloud.jdpush.db;

public class DBException extends Exception {

	private static final long serialVersionUID = -3051748715160422241L;

	/** Exception with the given sub-exception.
	 * @param exception 异常
	 */
	public DBException(Throwable exception) {
        super(exception);
    }

}
