package jd.wjlogin_sdk.util.ajax;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts a JSON request to the sign-in service on a worker thread and hands the reply text, or an
 * error text, to the listeners on the main thread.
 */
public class Ajax {
	private static final int TIMEOUT = 15000;
	private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

	public static void post(final String url, final String body, final OnSuccessListener onSuccess, final OnErrorListener onError) {
		final Handler main = new Handler(Looper.getMainLooper());
		WORKERS.execute(new Runnable() {
			public void run() {
				String reply = null;
				String error;
				try {
					reply = send(url, body);
					error = null;
				} catch (Exception e) {
					error = errorText(-1, "网络连接失败，请稍后再试");
				}
				final String result = reply;
				final String failure = error;
				main.post(new Runnable() {
					public void run() {
						if (failure != null) {
							if (onError != null)
								onError.onError(failure);
						} else if (onSuccess != null) {
							onSuccess.onSuccess(result);
						}
					}
				});
			}
		});
	}

	/**
	 * The JSON text onError receives, e.g. {"errCode":-1,"errMsg":"..."}.
	 */
	public static String errorText(int code, String message) {
		try {
			return new JSONObject().put("errCode", code).put("errMsg", message).toString();
		} catch (Exception e) {
			return "{\"errCode\":" + code + "}";
		}
	}

	private static String send(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + status);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) > 0)
				buf.write(chunk, 0, n);
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
