/*
 * Builds an upstream offline notice that carries only the base header. The three-argument
 * constructor fixes the type to "m_offline" with a null recipient and session, and toJson adds
 * nothing to the base JSON.
 */
package com.jd.mobiledd.sdk.message.request;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.message.BaseMessage;

public class TcpUpOffine extends BaseMessage {

	private static final String TAG = TcpUpOffine.class.getSimpleName();
	
	private static final long serialVersionUID = 1L;
	
	public TcpUpOffine() {
	}

	public TcpUpOffine(String version, String msg_id, String from) {
		super(version, msg_id, from, null, "m_offline", null);
	}

	/**
	 * General form that lets the caller choose the type and every other header value.
	 */
	public TcpUpOffine(String vesion, String msg_id, String from, String to,
			String type, String sid) {
		super(vesion, msg_id, from, to, type, sid);
	}

	@Override
	public String toString() {
		String ret = "TcpUpOffine [, ";
		ret += "id=" + msg_id + ", " + "aid="+ aid + ", " + "from=" + from
				+ ", " + "to=" + to + ", " + "type=" + type + ", "
				+ "version=" + version;
		ret += "]";
		return ret;
	}

	
	@Override
	public JSONObjectProxy toJson() {
		return super.toJson();
	};

}
