/*
 * Message wrapping a JSON payload and an integer tag. getErrorNum returns that same tag, so
 * whatever the constructor or setMessageTag stored is read as the error number. The no-argument
 * constructor leaves the JSON null and the tag 0.
 */
package com.galdarix.uhome.usdk.msg;

import java.io.Serializable;

import org.json.JSONObject;

public class SDKMessage extends BaseMessage2 implements Serializable{
	private static final long serialVersionUID = 1L;
	private JSONObject messageJson;
	private int messageTag;
	
	public SDKMessage(){
	};

	public SDKMessage(int tag, JSONObject jsonObject) {
		this.messageTag = tag;
		this.messageJson = jsonObject;
	}

	public int getErrorNum() {
		return messageTag;
	}

	@Override
	public JSONObject getMessageData() {
		return messageJson;
	}
	public void setMessageJson(JSONObject messageJson){
		this.messageJson = messageJson;
	}
	public void setMessageTag(int tag){
		this.messageTag = tag;
	}
}
