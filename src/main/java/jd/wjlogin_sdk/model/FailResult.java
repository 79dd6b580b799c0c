package jd.wjlogin_sdk.model;

/**
 * A refusal from the sign-in service: its reply code, the message to show and, for codes that
 * limit how often a request may be made, the seconds to wait.
 */
public class FailResult {
	private byte replyCode;
	private String message;
	private int dwLimitTime;

	public FailResult(byte replyCode, String message) {
		this.replyCode = replyCode;
		this.message = message;
	}

	public byte getReplyCode() {
		return replyCode;
	}

	public String getMessage() {
		return message;
	}

	public int getDwLimitTime() {
		return dwLimitTime;
	}

	public void setDwLimitTime(int dwLimitTime) {
		this.dwLimitTime = dwLimitTime;
	}
}
