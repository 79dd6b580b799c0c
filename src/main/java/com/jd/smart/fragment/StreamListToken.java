/*
 * Gson type token that captures List<Stream> for a streams array; the stored receiver is not read
 * here.
 */
package com.jd.smart.fragment;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.home.Stream;

import java.util.List;

class StreamListToken extends TypeToken<List<Stream>> {
	final ServiceMessageReceiver receiver;

	StreamListToken(ServiceMessageReceiver receiver) {
		this.receiver = receiver;
	}
}
