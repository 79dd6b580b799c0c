/*
 * Sends JSON requests over HttpURLConnection from a background Runnable and reports the outcome
 * through an HttpCallBackListener. post and get hand off to doHttpBackground, which runs doHttp.
 * doHttp attaches the shared cookie string, writes any JSON body, reads a 200 response as text,
 * parses it and treats a "code" field of 0 as success. Most callbacks after onStart pass through
 * validateToken, so a reply to a request made under an older view token is dropped. The static
 * cookies field is shared by all requests and is filled from app preferences whenever it is empty.
 */
package com.weltetia.cloud.jbox.http;

import android.text.TextUtils;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.BackgroundHandler;
import com.weltetia.cloud.jbox.utils.NetUtils;
import com.weltetia.cloud.jbox.utils.StatisticsReportUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class BookMusicHttpUtils  {
	
	public static final String EBOOK_MUSIC_COOKIE = "music_cookie";
	private static final String TAG = "EbookHttpUtils";
	public static final int OK = 200;

	public static final int INTERFACE_SUCCESS = 0;
	public final static String GET = "GET";
	public final static String POST = "POST";
	public final static String RESULT = "result";
	public final static String ERROR_CODE = "errorCode";
	public final static String STATUS = "status";
	public final static String ERROR = "error";
	public final static String ERROR_INFO = "errorInfo";
	public final static String COOKIES = "Cookie";
	/**
	 * Shared by every request; only doHttp fills it here, and once it is non-empty it is reused
	 * without rereading preferences.
	 */
	public static String cookies ;

	/**
	 * 线程网络调用
	 * @param method
	 * @param urlStr
	 * @param params
	 * @param listener
	 * @param refreshViewToken
	 */
	protected static void doHttp(String method, String urlStr, JSONObject params, HttpCallBackListener listener, long refreshViewToken) {
		HttpURLConnection connection = null;
		DataOutputStream dos = null;
		try {
			if(listener != null){
				listener.onStart(urlStr);
			}
			connection = NetUtils.openConncetion(new URL(urlStr.toString()));
			// GET requests get no output stream, because HttpURLConnection turns a GET with output
			// enabled into a POST.
			connection.setDoOutput(!GET.equals(method));
			connection.setDoInput(true);
			connection.setRequestMethod(method);
			connection.setRequestProperty("Content-type", "application/json;charset=UTF-8");

			//put local cookie on client
			if (TextUtils.isEmpty(cookies)){
				// An empty or failed preference read leaves cookies empty, so the lookup repeats
				// on the next request and no Cookie header is sent.
				cookies = getCookieFromLocal();
			}
			if(!TextUtils.isEmpty(cookies)){
				connection.setRequestProperty(COOKIES, cookies);
			}
			// A connect or read taking over 30 seconds raises SocketTimeoutException, which is
			// handled below with error 2000.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			if (JLog.D) {
				JLog.d(TAG, "before connect : " + method + "---url:" + urlStr + "----params:" + params);
				for (String key : connection.getRequestProperties().keySet()) {
					// the cookie value is not written to the log
					JLog.d(TAG, key + ":" + (COOKIES.equalsIgnoreCase(key) ? "***" : connection.getRequestProperty(key)));
				}
			}
			connection.connect();
			// A body is written only for a non-empty object; get passes null, so its requests send
			// none.
			if (params != null && params.length() > 0) {
				dos = new DataOutputStream(connection.getOutputStream());
				dos.write(params.toString().getBytes("UTF-8"));
				dos.flush();
			}
			int code = connection.getResponseCode();
			JLog.d(TAG, method + ": code:" + code + "---url:" + urlStr + "----params:" + params);
			// For any status other than 200 the body is not read, so result stays "" and new
			// JSONObject("") throws JSONException, ending in onError 2001.
			String result="";
			if (code == OK) {
				result = readAsString(connection.getInputStream(),"UTF-8");
				JLog.d(TAG, method + ": result:" + result + "---url:" + urlStr);
			}
			JSONObjectProxy jsonResult = new JSONObjectProxy(
					new JSONObject(result));
			int errorCode;
			try {
				// A missing or non-integer "code" reports 2001 and returns at once, without the
				// token check used elsewhere.
				errorCode = jsonResult.getInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
				if(listener !=null){
					listener.onError(2001, "网络连接失败，请查看网络");
				}
				return;
			}
			// Only a code of 0 reaches onEnd; any other value, such as 1, reports onError 2001
			// instead.
			if (errorCode == INTERFACE_SUCCESS) {
				if (validateToken(refreshViewToken) && listener != null) {
					listener.onEnd(jsonResult);
				}
			} else {
				if ( validateToken( refreshViewToken ) && listener != null ) {
					try {
						listener.onError( 2001, "网络连接失败，请查看网络" );
					} catch(Exception e){
						e.printStackTrace();
					}
				}
				return;
			}
		} catch (UnsupportedEncodingException e1) {
			// This handler and the next two report 2000 for transport failures; JSON errors and
			// any other Throwable report 2001.
			e1.printStackTrace();
			if ( validateToken( refreshViewToken ) && listener != null ) {
				listener.onError( 2000, "网络连接失败，请查看网络" );
			}
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException extends IOException, so this handler must stay above the
			// IOException one, or Java rejects it as unreachable.
			JLog.e(TAG, "SocketTimeoutException urlStr:" + urlStr + "  --> parmas:" + params);
			e.printStackTrace();
			if ( validateToken( refreshViewToken ) && listener != null ) {
				listener.onError( 2000, "网络连接失败，请查看网络" );
			}
		} catch (IOException e) {
			e.printStackTrace();
			if ( validateToken( refreshViewToken ) && listener != null ) {
				listener.onError( 2000, "网络连接失败，请查看网络" );
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if ( validateToken( refreshViewToken ) && listener != null ) {
				listener.onError( 2001, "网络连接失败，请查看网络" );
			}
		} catch (Throwable e) {
			e.printStackTrace();
			if ( validateToken( refreshViewToken ) && listener != null ) {
				listener.onError( 2001, "网络连接失败，请查看网络" );
			}
		} finally {
			// 释放链接
			if (dos != null) {
				try {
					// Close errors are swallowed so that the connection below is still
					// disconnected.
					dos.close();
				} catch (Exception e) {
				}
			}
			if (connection != null) {
				try {
					connection.disconnect();
					Thread.sleep(1000);
					System.gc();
				} catch (Exception e) {
				}
			}
		}
	}

	private static void doHttpBackground( final String method, final String urlStr, final JSONObject params, final HttpCallBackListener listener, final long refreshViewToken ) {
		BackgroundHandler.run( new Runnable() {
			@Override
			public void run() {
				doHttp( method, urlStr, params, listener, refreshViewToken );
			}} );
	}

	public static void post( final String urlStr, final JSONObject params , final HttpCallBackListener listener, final long refreshViewToken ) {
		initJsonParams( params );
		// The request and its callbacks run inside the Runnable handed to BackgroundHandler, not
		// on the caller's thread.
		doHttpBackground( POST, urlStr, params, listener, refreshViewToken );
	}


    /**
     * Builds a fixed freeBookList URL and appends client, osVersion, screen and uuid query
     * parameters taken from StatisticsReportUtil, in that order.
     */
    public static String getFreeBookURL(){
        String bi = "U7F7KaRxZjw=";
       StringBuilder client = new StringBuilder("&client=");
        client.append(StatisticsReportUtil.getPlatform());
        StringBuilder osVersion = new StringBuilder("&osVersion=");
        osVersion.append(StatisticsReportUtil.getOsVersion());
        StringBuilder screen = new StringBuilder("&screen=");
        screen.append(StatisticsReportUtil.getDeviceScreen());
        StringBuilder uuid = new StringBuilder("&uuid=");
        uuid .append(StatisticsReportUtil.readDeviceUUID());
        String url =  "http://gw.bookstore.example/client.action?functionId=freeBookList&appId=1" +
                "&&body={\"bi\":\""+bi+"\"}&clientVersion=1.0";
        return url+client.toString()+osVersion.toString()+screen.toString()+uuid.toString();
    }

	public static void get( final String urlStr, final HttpCallBackListener listener, final long refreshViewToken ) {
		// No params are passed, so GET requests carry neither a body nor the clientName field.
		doHttpBackground( GET, urlStr, null, listener, refreshViewToken );
	}

	/**
	 * Adds clientName=android to the caller's object in place, so the same object later serialized
	 * by doHttp includes it.
	 */
	private static void initJsonParams( JSONObject params ) {
		if ( params == null ) {
			params = new JSONObject();
		}
		try {
			params.put( "clientName", "android" );
		} catch ( JSONException e ) {
			if( JLog.E ) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取文件流
	 * 
	 * @param inStream
	 * @return
	 * @throws IOException
	 */
	public static byte[] readAsBytes(InputStream inStream) throws IOException {
		// Copies the stream in 1024-byte chunks until read returns -1; an empty stream yields an
		// empty array, and the input stream is closed before returning.
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);
		}
		byte[] data = outSteam.toByteArray();
		outSteam.close();
		inStream.close();
		return data;
	}

	/**
	 * 读取输入流
	 * @param inStream
	 * @param charsetName
	 */
	public static String readAsString(InputStream inStream, String charsetName) throws IOException {
		byte[] data = readAsBytes(inStream);
		// Each CR and LF becomes a space, so "a\r\nb" becomes "a  b" and the result logs on a
		// single line.
		return new String(data, charsetName).replaceAll("\\r"," ").replaceAll("\\n"," ");
	}

	public static boolean validateToken( long refreshViewToken ) {
		// True only when the token equals the current JDBaseActivity.refreshViewToken; a request
		// sent with token 5 after it has moved to 6 gives 6 - 5 = 1, so its callbacks are skipped.
		return ( JDBaseActivity.refreshViewToken - refreshViewToken ) == 0;
	}

	/**
	 * 从手机获取cookie
	 */
	public static String getCookieFromLocal(){
		String cookie = "";
		try {
			// Returns "" when the key is absent or reading preferences throws.
			cookie = JDBaseActivity.getAppPreferences().getString(
					EBOOK_MUSIC_COOKIE, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cookie;
	}

}
