/*
 * Sends POST requests through one shared asynchronous HTTP client, and results arrive through the
 * supplied handler rather than as return values. Each overload turns the relative path into a full
 * URL with buildUrl, then passes the parameters and the handler to the client.
 */
package com.branoro.msmartsdk.common.net.http;

import android.content.Context;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.AsyncHttpClient;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.AsyncHttpResponseHandler;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.RequestParams;
import com.branoro.msmartsdk.common.utils.LogUtils;

public class AsyncClient {
	/**
	 * This client is shared by every overload and is created once, when the class loads.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	public static String mServerHost = "iot-server.example";
	static {
		// Sets up to 3 retries and a 10000 ms timeout before any request can be sent.
		client.setMaxRetriesAndTimeout(3, 10000);
	}

	private static String buildUrl(String urlRelease) {
		String url;
		if(BuildConfig.IS_USE_HTTPS){
			url = String.format("https://%s/%s/%s", mServerHost, "v1", urlRelease);
			LogUtils.i("请求URL：" + url);
		}else{
			url = String.format("http://%s:%s/%s/%s", mServerHost, "38080","v1", urlRelease);
			LogUtils.i("请求URL：" + url);
		}
		return url;
	}

	public static void post(Context context, String urlRelease, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(context, buildUrl(urlRelease), params, responseHandler);
	}

	public static void post(String urlRelease, AsyncHttpResponseHandler handler) {
		client.post(buildUrl(urlRelease), handler);
	}

	public static void post(String urlRelease,RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(buildUrl(urlRelease), params, responseHandler);
	}

}
