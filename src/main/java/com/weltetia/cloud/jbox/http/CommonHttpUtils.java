/*
 * Sends JSON requests with HttpURLConnection, either on BackgroundHandler or on the calling
 * thread, and reports each outcome to an HttpCallBackListener through onStart, onEnd, onError or
 * onTokenError. doHttp signs the URL and attaches a cookie that is loaded lazily from
 * SharedPreferences into the shared static cookies field. It then sends the body and unwraps a
 * response envelope with status, result and error fields, passing bodies from needDecodeUrls
 * endpoints through a native routine before parsing. A token compared with
 * JDBaseActivity.refreshViewToken decides whether a result or onTokenError reaches the listener,
 * and error code 110 sends the user to LoginActivity. Register requests take a separate
 * form-encoded path with no cookie and no envelope parsing.
 */
package com.weltetia.cloud.jbox.http;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.LoginActivity;
import com.jd.smart.http.HttpClient2;
import com.jd.smart.utils.ActivityStackManager;
import com.weltetia.cloud.jbox.activity.ErrorActivity;
import com.weltetia.cloud.jbox.config.Configuration;
import com.weltetia.cloud.jbox.constant.CommonConstant;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.BackgroundHandler;
import com.weltetia.cloud.jbox.utils.BitmapkitManager;
import com.weltetia.cloud.jbox.utils.DialogController;
import com.weltetia.cloud.jbox.utils.NetUtils;
import com.weltetia.cloud.jbox.utils.StringUtils;
import com.weltetia.common.utils.BitmapkitUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonHttpUtils {

	private static final String TAG = "CommonHttpUtils";

	/**
	 * Any other response code leaves the body as "", so the later new JSONObject("") throws
	 * JSONException and the failure ends in handleTokenError.
	 */
	public static final int CONNECT_SUCCESS = 200;

	// http请求固定返回码
	public static final String RESULT = "result";
	public static final String STATUS = "status";
	public static final String ERROR = "error";
	public static final String ERROR_CODE = "errorCode";
	public static final String ERROR_INFO = "errorInfo";

	// http请求超时时间
	public static final int TIME_OUT = 30 * 1000;
	// http请求返回的接口成功

	public static final int INTERFACE_SUCCESS = 0;

	public static final String COOKIES = "Cookie";

	public static final String SET_COOKIE = "Set-Cookie";

	/**
	 * Shared by every request on every thread; doHttp and doHttpInCurrentThread fill it from
	 * preferences only while it is empty, and clearCookie resets it.
	 */
	public static String cookies = null;

	public static final int DEFALUT_BAD_TOKEN_RETRY_TIMES = 2;

	/**
	 * The request entry points reset this to DEFALUT_BAD_TOKEN_RETRY_TIMES before dispatching.
	 */
	public static int badTokenRetryTimes = 2;

	/**
	 * Server errorCode that, after onError, finishes the current activity and opens LoginActivity.
	 */
	public static final int CODE_COOKIE_ERROR = 110;
	// jni解密失败

	public static final int CODE_JNI_ERROR = 3001;
	// 签名失败
	public static final int CODE_SIGN_ERROR = 3002;
	// 网络失败
	public static final int CODE_NET_ERROR = 3003;

	// jni解密失败
	public static final String JNI_ERROR = "非常抱歉,底层解密库加载错误，请重启客户端再尝试";

	// 网络失败
	public static final String CONNECT_ERROR = "网络连接失败，请查看网络";

	public static final String COOKIE_ERROR = "cookie为空，请重新登陆";

	/**
	 * Message reported by doHttpInCurrentThread only when a Throwable escapes after status was
	 * parsed as 0.
	 */
	public static final String EMPTY_FILE = "空文件夹";

	public static final String EBOOK_MUSIC_COOKIE = "Cookie";

	/**
	 * Passed to setRequestMethod; in doHttp a GET also turns off request output.
	 */
	public static final String DELETE = "DELETE";
	public static final String POST = "POST";
	public static final String GET = "GET";
	public static final String PUT = "PUT";

	// 返回内容需要经 JNI 解密的接口
	public static String[] needDecodeUrls = new String[] {
	    CommonConstant.URI_EMUSIC_GET,
	    CommonConstant.URI_FILE_LIST,
        CommonConstant.URI_EBOOK_GET, };

	/**
	 * URL prefixes that post hands to BookMusicHttpUtils.get instead of sending a POST here.
	 */
	public static String[] bookmusicURLs = new String[] {
			"http://10.10.224.43:8793/", "http://gateway.books.example/" };

	/**
	 * Each entry is appended to the API host before prefix matching; while the array is empty,
	 * only Configuration.isTestMode can short-circuit a request.
	 */
	public static String[] testModeUrls = new String[] {};

	public static void get(final String url,
			final HttpCallBackListener listener, final long token) {
		badTokenRetryTimes = DEFALUT_BAD_TOKEN_RETRY_TIMES;
		doHttpBackground(GET, url, null, listener, token);
	}

	public static void delete(final String url,
			final HttpCallBackListener listener, final long token) {
		badTokenRetryTimes = DEFALUT_BAD_TOKEN_RETRY_TIMES;
		doHttpBackground(DELETE, url, null, listener, token);
	}

	/**
	 * A URL starting with any bookmusicURLs prefix is sent through BookMusicHttpUtils.get and
	 * params are not forwarded; every other URL gets clientName added and goes out as a POST.
	 */
	public static void post(final String url, final JSONObject params,
			final HttpCallBackListener listener, final long token) {
		if (url != null) {
			for (String bookmusicURL : bookmusicURLs) {
				if (url.startsWith(bookmusicURL)) {
					BookMusicHttpUtils.get(url, listener, token);
					return;
				}
			}

		}
		badTokenRetryTimes = DEFALUT_BAD_TOKEN_RETRY_TIMES;
		initJsonParams(params);
		doHttpBackground(POST, url, params, listener, token);
	}

	/**
	 * Unlike post, params are sent as given, with no clientName added.
	 */
	public static void put(final String url, final JSONObject params,
			final HttpCallBackListener listener, final long token) {
		badTokenRetryTimes = DEFALUT_BAD_TOKEN_RETRY_TIMES;
		doHttpBackground(PUT, url, params, listener, token);
	}

	/**
	 * Goes through doRegisterHttp, which sends form data without a Cookie header and hands the
	 * whole response object to onEnd.
	 */
	public static void postregister(final String url,
			final JSONObject jo, final HttpCallBackListener listener,
			final long token) {
		badTokenRetryTimes = DEFALUT_BAD_TOKEN_RETRY_TIMES;
		doRegisterHttpBackground("POST",url,jo,listener,token);
	}

	/**
	 * The body is "encrypted=false&body=" followed by the JSON text, so {"a":1} is sent as
	 * encrypted=false&body={"a":1}; the status field is not inspected and any parsed response goes
	 * to onEnd if the token is still valid.
	 */
	protected static void doRegisterHttp(final String httpMethod, final String url, final JSONObject jo,
			final HttpCallBackListener proxy, long token) {
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		try {
			if (proxy != null)
				proxy.onStart(url);
			// In test mode no connection is opened; the listener sees a network error, or a token
			// error if the token is stale.
			if (Configuration.isTestMode() || isNeedTestModeString(url)) {
				handleTokenError(token, proxy);
				return;
			}
			conn = NetUtils.openConncetion(new URL(url));
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestMethod(httpMethod);
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			
			if(JLog.D) {
				JLog.d(TAG, "before connect : " + httpMethod + "---" + "url:"
						+ url + "----" + "params:" + jo + "-----cookies =" + cookies);
				for( String filed : conn.getRequestProperties().keySet() ) {
					JLog.d(TAG, filed + ":" + conn.getRequestProperty(filed));
				}
			}
			String mdata = "encrypted=" + false + "&body=";
			// getBytes without a charset uses the platform default, unlike the UTF-8 writes in
			// doHttp.
			byte[] data = (mdata + (jo == null ? "" : jo.toString()))
					.getBytes();
			if(JLog.D) {
				JLog.d(TAG, "it is send  data -->> " + data  + " mdata + jo.toString() =" + mdata + jo + " reallyUrl =" + url);
			}
			//--Authorization签名--
			conn.setRequestProperty("Authorization", HttpClient2.getAuthorization(url, httpMethod, jo == null ? "" : jo.toString()));
			// For a null or empty jo, no body or content headers are set and only connect() runs.
			if (jo != null && jo.length() > 0) {
				conn.setRequestProperty("Content-Length",
						String.valueOf(data.length));
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				dos = new DataOutputStream(conn.getOutputStream());
				dos.write(data);
				dos.flush();
			}
			// When the body was written, getOutputStream already connected, so this call has no
			// further effect.
			conn.connect();
			int code = conn.getResponseCode();

            if (JLog.D) {
                JLog.d(TAG, httpMethod + ": code:" + code + "---"
                        + "url:" + url);
            }

            String result = "";
			JSONObjectProxy joResult = null;
			if (code == CONNECT_SUCCESS) {
				result = CommonHttpUtils.readAsString(conn.getInputStream(),
						"UTF-8");
                JLog.d(TAG, httpMethod + ": result:" + result);

			}

			// A non-200 code leaves result empty, and parsing "" throws JSONException, which ends
			// in handleTokenError.
			joResult = new JSONObjectProxy(new JSONObject(result));

			if (validateToken(token)) {
				if (proxy != null)
					proxy.onEnd(joResult);
			} else {
				if (proxy != null)
					proxy.onTokenError();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			handleTokenError(token, proxy);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			handleTokenError(token, proxy);
		}  catch (SocketException e) {
			e.printStackTrace();
			handleTokenError(token, proxy);
		} catch (IOException e) {
			e.printStackTrace();
			handleTokenError(token, proxy);
		} catch (JSONException e) {
			e.printStackTrace();
			handleTokenError(token, proxy);
		} catch (Throwable e) {
			e.printStackTrace();
			handleTokenError(token, proxy);
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (Exception e) {
				}
			}
			if (conn != null){
				try {
					conn.disconnect();
					// The worker thread sleeps one second after each request before requesting GC,
					// so each background request holds its thread for at least that long.
					Thread.sleep(1000);
					System.gc();
				}catch (Exception e){

				}
			}
		}
	}

	/**
	 * Queues doRegisterHttp on BackgroundHandler, so the listener callbacks run on that worker
	 * rather than the caller's thread.
	 */
	private static void doRegisterHttpBackground(final String httpMethod,
			final String reallyUrl, final JSONObject jo,
			final HttpCallBackListener proxy, final long token) {

		final Runnable action = new Runnable() {

			public void run() {
				doRegisterHttp(httpMethod, reallyUrl, jo, proxy, token);
			}
		};
		BackgroundHandler.run(action);
	}

	/**
	 * All network I/O runs on the calling thread, so the caller must not be Android's main thread;
	 * no URL signing or token check is applied.
	 */
	public static void postInCurrentThread(String url, JSONObject params,
			HttpCallBackListener listener) {
		badTokenRetryTimes = DEFALUT_BAD_TOKEN_RETRY_TIMES;
		initJsonParams(params);
		doHttpInCurrentThread(POST, url, params, listener);
	}

	private static void doHttpBackground(final String httpMethod,
			final String url, final JSONObject jo,
			final HttpCallBackListener proxy, final long token) {

		final Runnable action = new Runnable() {

			public void run() {
				doHttp(httpMethod, url, jo, proxy, token);
			}
		};
		BackgroundHandler.run(action);
	}

	/**
	 * Runs on a BackgroundHandler worker and reports through the listener instead of returning a
	 * value; every exception inside the try ends in handleTokenError.
	 */
	protected static void doHttp(final String httpMethod,final String url, final JSONObject jo,
			final HttpCallBackListener proxy, long token) {
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		// Computed before the try block, so an exception from signing reaches the worker instead
		// of the listener; onStart receives the signed URL.
		String reallyUrl = HttpClient2.signUrl(url);//在此处加签名
		try {
			if (proxy != null)
				proxy.onStart(reallyUrl);
			if (Configuration.isTestMode() || isNeedTestModeString(reallyUrl)) {
				handleTokenError(token, proxy);
				return;
			}
			conn = NetUtils.openConncetion(new URL(reallyUrl.toString()));
			conn.setDoOutput(!GET.equals(httpMethod));
			conn.setDoInput(true);
			conn.setRequestMethod(httpMethod);
			conn.setRequestProperty("Content-type", "application/json;charset=UTF-8");

			// Once a cookie is non-empty it is reused for later requests until clearCookie resets
			// the field.
			if (TextUtils.isEmpty(cookies)) {
				cookies = getCookieFromLocal();
			}

			if (!TextUtils.isEmpty(cookies)) {
				conn.setRequestProperty(COOKIES, cookies);
				JLog.e(TAG, "cookies != null");
			}
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);

			//--Authorization签名--
			conn.setRequestProperty("Authorization", HttpClient2.getAuthorization(reallyUrl, httpMethod, jo == null ? "" : jo.toString()));

			if(JLog.D) {
				JLog.e(TAG, "before connect : " + httpMethod + "---" + "url:"
						+ reallyUrl + "----" + "params:" + jo);
				for( String filed : conn.getRequestProperties().keySet() ) {
					JLog.e(TAG, filed + ":" + conn.getRequestProperty(filed));
				}
			}
			conn.connect();
			// The body is written after connect(), as UTF-8 JSON, and only when jo has at least
			// one key.
			if (jo != null && jo.length() > 0) {
				dos = new DataOutputStream(conn.getOutputStream());
				dos.write(jo.toString().getBytes("UTF-8"));
				dos.flush();
			}
			int code = conn.getResponseCode();

                JLog.e(TAG, httpMethod + ": code:" + code + "---" + "url:"
                        + reallyUrl + "----" + "params:" + jo);
			String result = "";
			JSONObjectProxy joResult = null;
			if (code == CONNECT_SUCCESS) {
				result = CommonHttpUtils.readAsString(conn.getInputStream(),
						"UTF-8");
					JLog.e("result=",result);
                JLog.e(TAG, httpMethod + ": result:" + result + "---"
                        + "url:" + reallyUrl);
				// Matched against the unsigned url; an empty body for such an endpoint reports
				// CODE_NET_ERROR before any decoding is tried.
				if(isNeedDecodeUrl(url)) {
				if(TextUtils.isEmpty(result)) {
					if (proxy != null)
						proxy.onError(CODE_NET_ERROR, CONNECT_ERROR);
					return ;
				}
				// If the native call throws, the library is reloaded and the call is retried once;
				// a second failure reports CODE_JNI_ERROR and stops.
				byte[] args = StringUtils.toByteArray(result);
				//解码加密内容
				try {
					args = BitmapkitUtils.encodeJni(args, true, JDApplication.currentActivity);
				} catch (Throwable e) {
					// 解密库加载失败时重新加载后再试一次
					try {
						BitmapkitManager.loadNativeLibrary();
						args = BitmapkitUtils.encodeJni(args, true, JDApplication.currentActivity);
					} catch (Throwable t) {
						if (proxy != null)
							proxy.onError(CODE_JNI_ERROR, JNI_ERROR);
						alertLoadLibError();
						BackgroundHandler.run(new Runnable() {
							public void run() {
							}
						});
						return;
					}
				}
				// A null result from the native routine is reported as CODE_SIGN_ERROR with the
				// connection-error text.
				if (args == null) {
					if (proxy != null)
						proxy.onError(CODE_SIGN_ERROR, CONNECT_ERROR);
					return;
				}
				result = new String(args, "UTF-8");
				if (JLog.E) {
					JLog.e(TAG, "-JNI decodeEncryptContent -->> " + result );
				}
				}
			}
			
			// Example: {"status":0,"result":{"x":1}} delivers {"x":1} to onEnd, or null when
			// result is missing; {"status":5,"error":{"errorCode":110,"errorInfo":"m"}} calls
			// onError(110,"m") and then the login redirect.
			joResult = new JSONObjectProxy(new JSONObject(result));

			int status;
			try {
				// A missing or non-integer status is reported as a network error without
				// consulting the token.
				status = joResult.getInt(STATUS);

			} catch (JSONException e) {
				if (JLog.E) {
					e.printStackTrace();
				}
				if (proxy != null)
					proxy.onError(CODE_NET_ERROR, CONNECT_ERROR);
				return;
			}
			if (status == INTERFACE_SUCCESS) {
				if (validateToken(token)) {
					joResult = joResult.getJSONObjectOrNull(RESULT);
					if (proxy != null)
						proxy.onEnd(joResult);
				} else {
					if (proxy != null)
						proxy.onTokenError();
				}
			} else {
				if (validateToken(token)) {
					try {
						JSONObject errorObject = joResult
								.getJSONObject(ERROR);

						if (proxy != null)
							proxy.onError(
									errorObject.getInt(ERROR_CODE),
									errorObject.getString(ERROR_INFO));
						// The redirect is skipped while LoginActivity or ErrorActivity is showing;
						// otherwise the current activity is finished before it starts the login
						// screen.
						if(errorObject.getInt(ERROR_CODE) == CODE_COOKIE_ERROR) {
							if((!(ActivityStackManager.getInstance().currentActivity() instanceof LoginActivity)) && (!(JDApplication.currentActivity instanceof  ErrorActivity))) {
								JLog.d(TAG, "cookie is null, login again");
								JDApplication.currentActivity.finish();
								Intent i = new Intent(JDApplication.currentActivity, LoginActivity.class);
								JDApplication.currentActivity.startActivity(i);
							}

						}
					} catch (JSONException e) {
						if (JLog.E) {
							e.printStackTrace();
						}
						if (proxy != null)
							proxy.onError(CODE_NET_ERROR, CONNECT_ERROR);
					} catch (Exception e) {
						if (JLog.E) {
							e.printStackTrace();
						}
					}

				} else {
					if (proxy != null)
						proxy.onTokenError();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			handleTokenError(token, proxy);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			handleTokenError(token, proxy);
		} catch (IOException e) {
			e.printStackTrace();
			handleTokenError(token, proxy);
		} catch (JSONException e) {
			e.printStackTrace();
			handleTokenError(token, proxy);
		} catch (Throwable e) {
			e.printStackTrace();
			handleTokenError(token, proxy);
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (Exception e) {
				}
			}
			if (conn != null){
				try {
					conn.disconnect();
					Thread.sleep(1000);
					System.gc();
				}catch (Exception e){

				}
			}
		}
	}


	/**
	 * Compared with doHttp it does no signing, token check or native decoding; a non-200 code is
	 * reported directly as CODE_NET_ERROR.
	 */
	protected static void doHttpInCurrentThread(final String httpMethod,
			final String url, final JSONObject jo,
			final HttpCallBackListener proxy) {
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		// Starts at -1 so the Throwable handler can tell whether status had been parsed as 0.
		int status = -1;
		try {
			if (proxy != null)
				proxy.onStart(url);

			conn = NetUtils.openConncetion(new URL(url.toString()));

			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod(httpMethod);
			conn.setRequestProperty("Content-type", "application/json;charset=UTF-8");

			if (TextUtils.isEmpty(cookies)) {
				cookies = getCookieFromLocal();
			}

			if (!TextUtils.isEmpty(cookies)) {
				conn.setRequestProperty(COOKIES, cookies);
			}
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);

			if(JLog.D) {
				JLog.d(TAG, "before connect : " + httpMethod + "---" + "url:"
						+ url + "----" + "params:" + jo);
				for( String filed : conn.getRequestProperties().keySet() ) {
					JLog.d(TAG, filed + ":" + conn.getRequestProperty(filed));
				}
			}
			//--Authorization签名--
			conn.setRequestProperty("Authorization", HttpClient2.getAuthorization(url, httpMethod, jo == null ? "" : jo.toString()));
			
			conn.connect();
			if (jo != null && jo.length() > 0) {
				dos = new DataOutputStream(conn.getOutputStream());
				dos.write(jo.toString().getBytes("UTF-8"));
				dos.flush();
			}
			int code = conn.getResponseCode();
            JLog.e(TAG, httpMethod + ": code:" + code + "---" + "url:"
                    + url + "----" + "params:" + jo);

			if (code != CONNECT_SUCCESS) {
				if (proxy != null)
					proxy.onError(CODE_NET_ERROR, CONNECT_ERROR);
				return;
			}

			String result = CommonHttpUtils.readAsString(conn.getInputStream(),
					"UTF-8");

			JLog.e(TAG, httpMethod + ": result:" + result + "---" + "url:"
					+ url);

			JSONObjectProxy joResult = new JSONObjectProxy(new JSONObject(result));
			try {
				status = joResult.getInt(STATUS);

			} catch (JSONException e) {
				if (JLog.E) {
					e.printStackTrace();
				}
				if (proxy != null)
					proxy.onError(CODE_NET_ERROR, CONNECT_ERROR);
				return;
			}
			
			if (status == INTERFACE_SUCCESS) {			
				joResult = joResult.getJSONObjectOrNull(RESULT);
				if (proxy != null)
					proxy.onEnd(joResult);
			} else {
				try {
					JSONObjectProxy errorObject = joResult
							.getJSONObjectOrNull(ERROR);
					// A missing error object or missing errorCode is reported as a generic network
					// error.
					if (errorObject == null || errorObject.getIntOrNull(ERROR_CODE) == null) {
						if (proxy != null)
							proxy.onError(CODE_NET_ERROR, CONNECT_ERROR);
						return;
					}
					
					if (proxy != null) {
						String jmd = errorObject
								.getStringOrNull("jmd");
						// A non-empty jmd is prefixed to the message, so jmd "X" with errorInfo
						// "msg" gives "X_msg".
						if(!TextUtils.isEmpty(jmd)){
							proxy.onError(
									errorObject.getIntOrNull(ERROR_CODE),
									(jmd) + "_" + errorObject
											.getStringOrNull(ERROR_INFO));
						} else {
							proxy.onError(
									errorObject.getIntOrNull(ERROR_CODE),
									errorObject
											.getStringOrNull(ERROR_INFO));
							
						}
					}
					
					// Same login redirect as in doHttp, applied after the listener has been told
					// of the error.
					if(errorObject.getInt(ERROR_CODE) == CODE_COOKIE_ERROR) {
						if((!(ActivityStackManager.getInstance().currentActivity() instanceof LoginActivity)) && (!(JDApplication.currentActivity instanceof  ErrorActivity))) {
							JLog.d(TAG, "cookie is null, login again");
							JDApplication.currentActivity.finish();
							Intent i = new Intent(JDApplication.currentActivity, LoginActivity.class);
							JDApplication.currentActivity.startActivity(i);
						}

					}
				} catch (Exception e) {
					if (JLog.E) {
						e.printStackTrace();
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			if (JLog.E) {
				e.printStackTrace();
			}
			if (proxy != null)
				proxy.onError(CODE_NET_ERROR, CONNECT_ERROR);
		} catch (SocketTimeoutException e) {
			if (JLog.E) {
				e.printStackTrace();
			}
			if (proxy != null)
				proxy.onError(CODE_NET_ERROR, CONNECT_ERROR);
		} catch (SocketException e) {
			if (JLog.E) {
				e.printStackTrace();
			}
			if (proxy != null)
				proxy.onError(CODE_NET_ERROR, CONNECT_ERROR);
		} catch (IOException e) {
			if (JLog.E) {
				e.printStackTrace();
			}
			if (proxy != null)
				proxy.onError(CODE_NET_ERROR, CONNECT_ERROR);
		} catch (JSONException e) {
			if (JLog.E) {
				e.printStackTrace();
			}
			if (proxy != null)
				proxy.onError(CODE_NET_ERROR, CONNECT_ERROR);
		} catch (Throwable t) {
			if (JLog.E) {
				t.printStackTrace();
			}
			// status 0 here means the failure came after the envelope was parsed as success, for
			// example inside onEnd, and is reported with EMPTY_FILE.
			if (status == INTERFACE_SUCCESS) {
				proxy.onError(CODE_NET_ERROR, EMPTY_FILE);
			} else if (proxy != null) {
				proxy.onError(CODE_NET_ERROR, CONNECT_ERROR);
			}
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (Exception e) {
				}
			}
			// Unlike doHttp, there is no pause or GC request after disconnecting.
			if (conn != null){
				try {
					conn.disconnect();
				}catch (Exception e){

				}
			}
		}
	}

	/**
	 * Reads in 1024-byte chunks until end of stream and closes the input stream; an empty stream
	 * yields a zero-length array.
	 */
	public static byte[] readAsBytes(InputStream is) throws IOException {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] readed = new byte[1024];
		int num = 0;
		while ((num = is.read(readed)) != -1) {
			out.write(readed, 0, num);
		}
		byte[] ret = out.toByteArray();
		out.close();
		is.close();
		return ret;

	}

	/**
	 * Each CR and each LF becomes a space, so "a\r\nb" becomes "a  b" with two spaces; JSON stays
	 * parseable because these are whitespace between tokens.
	 */
	public static String readAsString(InputStream is, String charset)
			throws IOException {
		byte[] readed = readAsBytes(is);

		return new String(readed, charset).replaceAll("\\r", " ")
				.replaceAll("\\n", " ");

	}

	/**
	 * commit() writes synchronously on the calling thread; a failure is only logged.
	 */
	public static void saveCookieToLocal(String key, String cookie) {
		try {
			SharedPreferences sp = JDApplication.getAppPreferences();
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, cookie);
			editor.commit();
		} catch (Exception e) {
			if(JLog.E) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads only the "music_cookie" key and returns "" when the key is absent or preferences fail.
	 */
	public static String getCookieFromLocal() {
		String cookie = "";
		try {
			SharedPreferences sp = JDApplication.getAppPreferences();
			cookie = sp.getString("music_cookie", "");
		} catch (Exception e) {
			if(JLog.E) {
				e.printStackTrace();
			}
		}
		return cookie;
	}

	/**
	 * Clearing both the field and the stored keys means the next doHttp reloads "" and sends no
	 * Cookie header.
	 */
	public static void clearCookie() {
		JLog.v(TAG, "clearCookie");
		cookies = null;
		saveCookieToLocal(SET_COOKIE, "");
		saveCookieToLocal("music_cookie", "");
	}

	/**
	 * Each entry is appended to the API host, and startsWith means the same path still matches
	 * with a query string added.
	 */
	private static boolean isNeedDecodeUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			for (String needDecodeUrl : needDecodeUrls) {
				needDecodeUrl = "https://api.smarthome.example" + needDecodeUrl;
				if (url.startsWith(needDecodeUrl)) {
					if(JLog.D) {
						JLog.d(TAG, "is need decode url :" + url);
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same prefix matching as isNeedDecodeUrl, applied to testModeUrls.
	 */
	private static boolean isNeedTestModeString(String url) {
		if (!TextUtils.isEmpty(url)) {
			for (String testModeUrl : testModeUrls) {
				testModeUrl = "https://api.smarthome.example" + testModeUrl;
				if (url.startsWith(testModeUrl)) {
					if(JLog.D) {
						JLog.d(TAG, "is need testMode url :" + url);
					}
					return true;
				}
			}
		}
		return false;
	}

/**
 * Adds clientName=android to the given object; a put failure is only logged.
 */
private static void initJsonParams(JSONObject jsonParams) {
	if(jsonParams == null) {
		jsonParams = new JSONObject();
	}
		try {
			jsonParams.put("clientName", "android");
		} catch (JSONException e) {
			if(JLog.E) {
				e.printStackTrace();
			}
		}
}
	
// 令牌为 -1 或与当前界面令牌一致时视为有效
public static boolean validateToken(long token) {
	// A request made under an older refreshViewToken gets onTokenError instead of its result,
	// while -1 bypasses the check.
	if((token == -1) || (JDBaseActivity.refreshViewToken - token == 0)){
		return true;
	}
	return false;
}

/**
 * Maps transport and parse failures to onError(CODE_NET_ERROR, CONNECT_ERROR) when the token is
 * valid, or to onTokenError when it is stale.
 */
private static void handleTokenError(long token, HttpCallBackListener proxy) {
	if (validateToken(token)) {
		if (proxy != null)
			proxy.onError(CODE_NET_ERROR, CONNECT_ERROR);
	} else {
		if (proxy != null)
			proxy.onTokenError();
	}
}

/**
 * Builds a one-button dialog from the signature error strings and hands it to notifyUser; nothing
 * is shown when no activity is current.
 */
private static void alertSignatureFailedDialog() {
  	final JDBaseActivity activity = JDApplication.currentActivity;
  	
  	if(activity != null) {
  		final HttpDialogController controller = new HttpDialogController() {
        @Override
        public void init(JDBaseActivity newActivity) {
      	  super.init(newActivity);
        }
      };

      controller.setTitle(activity.getText(R.string.alert_title_signature_error));
      controller.setMessage(activity.getText(R.string.alert_message_signature_error));
      controller.setPositiveButton(activity.getString(R.string.ok));
      
      notifyUser(controller);
  	}
}

/**
 * Keeps the activity passed to the two-argument init; that init ignores its params list.
 */
static class HttpDialogController extends DialogController {
	protected JDBaseActivity myActivity;
	
	public HttpDialogController() {
	}
	
	/**
	 * Opens the download page in a viewer activity with request code 1.
	 */
	protected void actionOfficialWebsite(JDBaseActivity activity) {
		Uri uri = null;
		Intent intent = null;
		if(JLog.D) {
			JLog.d(TAG, "actionOfficialWebsite -->> ");
		}
		uri = Uri.parse("http://mobile.shop.example/download/downApp.html");
		intent = new Intent(Intent.ACTION_VIEW, uri);
		JDBaseActivity.startActivityForResultNoExceptionStatic(activity, intent, 1);
	}

	public void init(ArrayList<HttpRequest> params,
	        JDBaseActivity newActivity) {
	    this.myActivity = newActivity;
	    init(this.myActivity);
	}
}

private static void alertLoadLibError() {
	final JDBaseActivity activity = JDApplication.currentActivity;
	if (activity != null) {
		Runnable runable = new Runnable() {
			public void run() {
			}
		};

		JDBaseActivity.postToUiHandler(runable);
	}
}
/**
 * init runs on the calling thread, while notifyUser on the controller is posted to the UI handler,
 * because Android dialogs must be shown on the main thread.
 */
private static void notifyUser(final HttpDialogController controller) {
	final JDBaseActivity activity = JDApplication.currentActivity;
	if (activity != null) {	
			controller.init(activity);
			Runnable action = new Runnable() {
				public void run() {
					controller.notifyUser();
				}
			};
			
			JDBaseActivity.postToUiHandler(action);
	}
}

}
