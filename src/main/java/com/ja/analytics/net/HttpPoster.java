package com.ja.analytics.net;

import android.content.Context;

import com.ja.analytics.util.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts a JSON body to the collector on the calling thread; the senders call it from their worker
 * threads and read the outcome right after it returns.
 */
public class HttpPoster {

	private static final String TAG = HttpPoster.class.getName();

	public static void post(Context context, String url, Object body, ResponseCallback callback) throws Exception {
		callback.onStart(url, null);
		JSONObject answer = null;
		int code = -1;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(String.valueOf(body).getBytes("UTF-8"));
			out.close();
			code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
				in.close();
				String text = buf.toString("UTF-8").trim();
				answer = text.startsWith("{") ? new JSONObject(text) : null;
			}
		} catch (Exception e) {
			Logger2.error(TAG, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (code >= 200 && code < 300) {
			callback.onResult(answer);
		} else {
			callback.onError(url, answer);
		}
	}
}
