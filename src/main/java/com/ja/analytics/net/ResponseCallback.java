package com.ja.analytics.net;

import org.json.JSONObject;

/**
 * Result of one HttpPoster.post: onStart before the request, then onResult with the server's JSON
 * answer, or onError with the url and what could be read of the answer.
 */
public interface ResponseCallback {

	void onStart(String url, JSONObject result) throws Exception;

	void onResult(JSONObject js) throws Exception;

	void onError(String url, JSONObject result) throws Exception;
}
