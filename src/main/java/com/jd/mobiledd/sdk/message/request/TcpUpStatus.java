/*
 * Builds an upstream status query listing pin and kind pairs, and toJson serializes them as an
 * array under "data" on the base header JSON.
 */
package com.jd.mobiledd.sdk.message.request;

import android.util.Log;

import com.jd.mobiledd.sdk.json.JSONArrayPoxy;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.message.BaseMessage;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;

public class TcpUpStatus extends BaseMessage {

	private static final long serialVersionUID = 1L;

	private static final String TAG = TcpUpStatus.class.getSimpleName();
	
	public ArrayList<Body> data;

	public TcpUpStatus(){
	}
	public TcpUpStatus(String vesion, String msg_id, String from,
			String to, String type, String sid,
			ArrayList<Body> data) {
		super(vesion, msg_id, from, to, type, sid);
		this.data = data;
	}

	@Override
	public JSONObjectProxy toJson() {
		// data must be non-null, since only JSONException is caught; an empty list gives an empty
		// array. With two items, data becomes [{pin, kind}, {pin, kind}]. If a put fails, the
		// exception is logged and the header is returned without data.
		JSONObjectProxy ret = super.toJson();
		try {
			JSONArrayPoxy dataArr = new JSONArrayPoxy();
			for(Body item : data){
				JSONObjectProxy body = new JSONObjectProxy();
				body.put("pin", item.pin);
				body.put("kind", item.kind);
				dataArr.put(body);
			}
			ret.put("data", dataArr);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return ret;
	}
	
	public static class  Body implements Serializable{
		private static final long serialVersionUID = 1L;
		
		/**
		 * Only pin and kind are sent, since this upstream Body has no status field.
		 */
		public  String pin;
		public  int kind;
		@Override
		public String toString() {
			return "Body [pin=" + pin + ", kind=" + kind + "]";
		}

		
	}
	@Override
	public String toString() {
		return "TcpUpStatus [data=" + data + ", version=" + version + ", msg_id=" + msg_id + ", type=" + type + ", from=" + from
				+ ", to=" + to + ", sid=" + sid + ", aid=" + aid + ", timestamp=" + timestamp + "]";
	}
	
	

}
