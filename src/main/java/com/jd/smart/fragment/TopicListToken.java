/*
 * Gson type token that captures List<String> for a topics array; the stored receiver is not read
 * here.
 */
package com.jd.smart.fragment;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class TopicListToken extends TypeToken<List<String>> {
	final ServiceMessageReceiver receiver;

	TopicListToken(ServiceMessageReceiver receiver) {
		this.receiver = receiver;
	}
}
