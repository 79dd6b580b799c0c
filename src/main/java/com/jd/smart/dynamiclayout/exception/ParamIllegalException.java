/*
 * Checked exception for an illegal parameter or state that logs its message or cause through JdLog
 * as soon as it is constructed.
 */
package com.jd.smart.dynamiclayout.exception;

import com.jd.smart.log.JdLog;

/**
 * 参数或状态不合法异常
 * 
 */
public class ParamIllegalException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParamIllegalException(String msg) {
		super(msg);
		JdLog.logDefault(msg);
	}

	public ParamIllegalException(Throwable throwable) {
		super(throwable);
		JdLog.logThrowable(throwable);
	}
}
