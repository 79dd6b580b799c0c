package com.weltetia.jdmanew.common.utils;

/**
 * The current session number and the times of the first, last and current session.
 */
public class SessionParamInfo {
	public long curSession;
	public long firstSessionTime;
	public long lastSessionTime;
	public long curSessionTime;
}
