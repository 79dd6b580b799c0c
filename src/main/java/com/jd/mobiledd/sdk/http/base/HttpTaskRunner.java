/*
 * Runs one HTTP GET or POST as a Runnable and reports the outcome through two listener interfaces.
 * run() builds the URL through makeRequestUrl and urlSubjoin, and for POST builds a form body
 * through encodedBody. Both builders first clear their map and then call the overridable hooks
 * putUrlSubjoins and putBodies, so subclasses supply parameters in those hooks. A 200 body is
 * parsed by JsonParser into mEntityType and passed to onSuccess. Codes 300–305 update mUrl from
 * Location and fire onRedirect, other codes go to onResult, timeouts go to onTimeout and other
 * exceptions go to onException.
 */
package com.jd.mobiledd.sdk.http.base;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.utils.JsonParser;
import com.jd.mobiledd.sdk.utils.Logger2;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 功能说明：Http请求处理.
 */
public class HttpTaskRunner implements Runnable {
	private static final String TAG = HttpTaskRunner.class.getSimpleName();
	
	/** GET请求. */
	public static final String HTTP_GET = "GET";
	/** POST请求. */
	public static final String HTTP_POST = "POST";
	/** 网络超时时间. */
	private static final int TIME_OUT_DELAY = 30 * 1000;
	
	/** Http请求方式 GET POST. */
	public String mMethod = HTTP_GET;
	
	/** 请求路径. */
	public String mUrl;
	/** 请求路径后附加参数. */
	protected ConcurrentHashMap<String, String> mUrlSubjoin;
	/** Post请求附加的参数. */
	protected ConcurrentHashMap<String, String> mPostBodies;
	
	/**请求路径Encode值.*/
	protected String mUpEncode = "UTF-8";
	/**响应返回Decode值.*/
	protected String mDownEncode = "UTF-8";
	
	private OnEventListener listener;
	private OnTimeOutOrRedirectListener onTimeOutOrRedirectListener;
	/**
	 * Target type handed to JsonParser for a 200 response; it stays null when the no-argument
	 * constructor is used.
	 */
	private Type mEntityType;
	
	/** cookie.*/
	protected String mCookie;
	/** Http请求头.*/
	protected static Map<String, String> mRequestProperties;
	
	
	/**
	 * Because the header map is static, each construction puts these three defaults back into the
	 * map shared by all instances, overwriting any value set for these keys.
	 */
	public HttpTaskRunner() {
		setRequestProperty("connection", "Keep-Alive");
		setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		setRequestProperty("accept", "*/*");
	}
	
	public HttpTaskRunner(Type type) {
		mEntityType = type;
		setRequestProperty("connection", "Keep-Alive");
		setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		setRequestProperty("accept", "*/*");
	}
	
	/**
	 * 获取url
	 * @return
	 */
	private String makeRequestUrl() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(mUrl);
		
		String subjoin = urlSubjoin();
		if (!TextUtils.isEmpty(subjoin)) {
			if (buffer.toString().endsWith("?")) {
				buffer.append(subjoin);
			} else {
				buffer.append("?").append(subjoin);
			}
		}
		
		Logger2.d(TAG, "makeRequestUrl() >>> url : " + buffer.toString());
		
		return buffer.toString();
	}
	
	/** 添加请求头
	 * @param key
	 * @param value
	 */
	public static void setRequestProperty(String key, String value) {
		// One map is shared by every instance and every request; putting an existing key replaces
		// its value for all later requests.
		if (mRequestProperties == null) {
			mRequestProperties = new HashMap<String, String>();
		}
		mRequestProperties.put(key, value);
	}
	
	/**
	 * 清除请求头
	 */
	public static void clearRequestProperties() {
		if (mRequestProperties != null) {
			mRequestProperties.clear();
		}
		// After this, run() sends no headers from this map until a header is set again or a new
		// instance is built.
		mRequestProperties = null;
	}
	
	/**
	 * 清除Body体.
	 */
	public void clearBody() {
		if(mPostBodies != null){
			mPostBodies.clear();
		}		
	}
	
	/**
	 * 设置post Body 体的值. 
	 * @param key
	 * @param value
	 */
	public void putPostBody(String key, int value){
		putPostBody(key, String.valueOf(value));
	}
	
	/**
	 * 设置post Body 体的值. 
	 * @param key
	 * @param value
	 */
	public void putPostBody(String key, long value){
		putPostBody(key, String.valueOf(value));
	}
	
	/**
	 * 设置post Body 体的值. 
	 * @param key
	 * @param value
	 */
	public void putPostBody(String key, String value) {
		// Empty keys and null values are dropped silently, so a null value never reaches
		// URLEncoder.
		if (TextUtils.isEmpty(key) || value == null) {
			return;
		}
		if (mPostBodies == null) {
			mPostBodies = new ConcurrentHashMap<String, String>();
		}
		mPostBodies.put(key, value);
	}
	
	/**
	 * Hook called by encodedBody right after the body map is cleared; subclasses add their POST
	 * fields here with putPostBody.
	 */
	public void putBodies() {
		
	}
	
	/**
	 * 设置Post请求Body.<br/>
	 * 如：key1=value1&key2=value2 ...
	 */
	private String encodedBody() {
		// Anything put with putPostBody before run() is wiped here, so only entries added inside
		// putBodies are sent.
		clearBody();
		
		putBodies();

		StringBuffer buffer = new StringBuffer();
		String tmpString = null;

		if (mPostBodies != null && mPostBodies.size() != 0) {
			try {
				// Order follows ConcurrentHashMap iteration, not insertion order; keys are written
				// as-is while values are URL-encoded with mUpEncode, e.g. {a: "x y"} gives
				// "a=x+y&" before trimming.
				for (Map.Entry<String, String> entry : mPostBodies.entrySet()) {
					buffer.append(entry.getKey().toString());
					buffer.append("=");
					buffer.append(URLEncoder.encode(entry.getValue().toString(), mUpEncode));
					buffer.append("&");
				}
				// Removes the trailing "&" left by the loop.
				if (buffer.length() > 0) {
					buffer.deleteCharAt(buffer.length() - 1);
				}
				tmpString = buffer.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Null when there are no fields or encoding threw; run() then sends no body and no
		// Content-Length.
		return tmpString;
	}
	
	/**
	 * 清除拼接在Url后的参数.
	 */
	public void clearUrlSubjoins() {
		if (mUrlSubjoin != null) {
			mUrlSubjoin.clear();
		}		
	}
	
	/**
	 *设置拼接在Url后的参数. 
	 * @param key
	 * @param value
	 */
	public void putUrlSubjoin(String key, double value) {
		putUrlSubjoin(key, String.valueOf(value));
	}
	
	/**
	 *设置拼接在Url后的参数. 
	 * @param key
	 * @param value
	 */
	public void putUrlSubjoin(String key, int value) {
		putUrlSubjoin(key, String.valueOf(value));
	}
	
	/**
	 *设置拼接在Url后的参数. 
	 * @param key
	 * @param value
	 */
	public void putUrlSubjoin(String key, long value) {
		putUrlSubjoin(key, String.valueOf(value));
	}
	
	/**
	 *设置拼接在Url后的参数. 
	 * @param key
	 * @param value
	 */
	public void putUrlSubjoin(String key, String value) {
		if (TextUtils.isEmpty(key) || (value == null)) {
			return;
		}
		if (mUrlSubjoin == null) {
			mUrlSubjoin = new ConcurrentHashMap<String, String>();
		}
		mUrlSubjoin.put(key, value);
	}
	
	/**
	 * Hook called by urlSubjoin after the query map is cleared; subclasses add query parameters
	 * here.
	 */
	public void putUrlSubjoins() {
		
	}
	
	/**
	 * 设置url后的参数.<br/>
	 * 如：key1=value1&key2=value2 ...
	 */
	public String urlSubjoin() {
		// Clearing first means values put earlier are discarded; rebuilding on every call keeps
		// repeated runs from piling up old parameters.
		clearUrlSubjoins();
		
		putUrlSubjoins();

		StringBuffer buffer = new StringBuffer();
		String tmpString = null;

		if (mUrlSubjoin != null && mUrlSubjoin.size() != 0) {
			try {
				for (Map.Entry<String, String> entry : mUrlSubjoin.entrySet()) {
					buffer.append(entry.getKey().toString());
					buffer.append("=");
					buffer.append(URLEncoder.encode(entry.getValue().toString(), mUpEncode));
					buffer.append("&");
				}
				if (buffer.length() > 0) {
					buffer.deleteCharAt(buffer.length() - 1);
				}
				tmpString = buffer.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return tmpString;
	}

	/**
	 * run task.
	 */
	@Override
	public void run() {
		Logger2.info(TAG, "run() >>><<< ");
		
		HttpURLConnection connection = null;// http连接
		InputStream responseStream = null;// 输入流
		DataOutputStream dataOutputStream = null;// 实体流
		
		// Built before the try so the timeout handler can report the exact URL that was requested.
		String url = makeRequestUrl();
		
		try {
			// 创建连接
			URL realUrl = new URL(url);
			
			Logger2.info(TAG, "run() >>> real url is : " + " " + realUrl);
			connection = (HttpURLConnection) realUrl.openConnection();
			
			// 设置Header信息
			if (mRequestProperties != null) {
				for (Map.Entry<String, String> entry : mRequestProperties.entrySet()) {
					connection.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			
			//cookie
			connection.setUseCaches(false);
			// Redirects are not followed automatically, so 3xx codes reach the branch below that
			// reports them through onRedirect.
			connection.setInstanceFollowRedirects(false);
			connection.setRequestProperty("Cookie", mCookie);
			Logger2.info(TAG, "run() >>> cookie : " + mCookie);
			
			// 设置超时时间.
			connection.setConnectTimeout(TIME_OUT_DELAY);
			connection.setReadTimeout(TIME_OUT_DELAY);
			
			byte[] bodyBytes = null;// 携带参数
	        try {
	            // setDoOutput and the method must be set before connect(); the body is encoded now
	            // only to know its length for Content-Length.
	            if(mMethod.equals(HTTP_POST)){
		            connection.setDoOutput(true);
		            connection.setRequestMethod(mMethod);
		            String body = encodedBody();
		            if (!TextUtils.isEmpty(body)) {
		                try {
		                	// Body bytes use mDownEncode; if that charset is unknown, the platform
		                	// default charset is used instead.
		                	bodyBytes = body.getBytes(mDownEncode);
		                } catch (UnsupportedEncodingException e) {
		                	bodyBytes = body.getBytes();
		                }
                        connection.setRequestProperty("Content-Length", Integer.toString(bodyBytes.length));
		            }
	            }
	        } catch (ProtocolException e) {
	        	Logger2.d(TAG, e.toString());
	        }
	        
			connection.connect();
			
			// 写入Post请求Body
			if (HTTP_POST.equals(mMethod) && bodyBytes != null) {
				// The body is written only after connect(), and only for POST with a non-empty
				// body.
				dataOutputStream = new DataOutputStream(connection.getOutputStream());
				dataOutputStream.write(bodyBytes);
				dataOutputStream.flush();

				dataOutputStream.close(); // 关闭流
			}
			
			// 获取响应
			int responseCode = connection.getResponseCode();
			Logger2.info(TAG, "run() >>> responseCode : " + responseCode);
			if (HttpURLConnection.HTTP_OK == responseCode) {
				String responseContent = null;// 响应实体
					
				responseStream = connection.getInputStream();
				if (null != responseStream) {
					
					responseContent = stream2String(responseStream);
						
					// The connection is released before the listener runs, so a callback that
					// starts another request does not overlap this one.
					finallyMethod(responseStream, dataOutputStream, connection);
						
					Logger2.info(TAG, "run() >>><<< responseContent : " + responseContent);	
					
					if (!TextUtils.isEmpty(responseContent)) {
						if (listener != null) {
							// Any non-empty text is handed to the parser, and its result goes to
							// onSuccess.
							listener.onSuccess(JsonParser.getInstance().fromJson(responseContent, mEntityType));
						}
					} else {
						if (listener != null) {
							listener.onResult(responseCode, responseContent, "responseContent is null or empty");
						}
					}
				} else {
					finallyMethod(responseStream, dataOutputStream, connection);
					if (listener != null) {
						listener.onResult(responseCode, null, "responseStream is null");
					}
				}
			} else if (300<=responseCode && responseCode<=305) {//重定向
				// Read before finallyMethod disconnects, since the header is unavailable
				// afterwards.
				String redirectUrl = connection.getHeaderField("Location");
				
				finallyMethod(null, dataOutputStream, connection);
				
				if (!TextUtils.isEmpty(redirectUrl)) {
					// Only mUrl changes; the request is not resent, so a caller must run this
					// object again to follow the redirect.
					mUrl = redirectUrl;
				}
				
				if (onTimeOutOrRedirectListener != null) {
					onTimeOutOrRedirectListener.onRedirect(responseCode, null, redirectUrl);
					Logger2.d(TAG, "run() >>><<< " + "Redirection:" + responseCode + ",redirectUrl=" + redirectUrl + ",responseContent=" + null);
				}
			} else {
				// For 4xx/5xx the body is read from the error stream, so the code and body reach
				// onResult.
				responseStream = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
				// Covers every code outside 200 and 300–305, e.g. 204 or 404; the body text,
				// possibly empty, goes to onResult with the code.
				if (responseStream != null) {
					String responseContent = stream2String(responseStream);
					finallyMethod(responseStream, dataOutputStream, connection);
					
					if (TextUtils.isEmpty(responseContent)) {
						if (listener != null) {
							listener.onResult(responseCode, responseContent, "responseContent is null or empty");
						}
					} else {
						if (listener != null) {
							listener.onResult(responseCode, responseContent, "responseCode : " + responseCode);
						}
					}
				} else {
					if (listener != null) {
						listener.onResult(responseCode, null, "responseStream is null");
					}
				}
			}
		} catch (SocketTimeoutException e) {
			Logger2.d(TAG, "run() >>><<< SocketTimeoutException : " + e);
			// Both connect and read timeouts land here, and onTimeout receives -1 as its code.
			finallyMethod(responseStream, dataOutputStream, connection);
			if (onTimeOutOrRedirectListener != null) {
				onTimeOutOrRedirectListener.onTimeout(-1, url, "服务器超时");
			}
		} catch (NullPointerException e) {
			// Also receives the NullPointerException thrown by stream2String on a null stream.
			Logger2.d(TAG, "run() >>><<< NullPointerException : " + e);
			finallyMethod(responseStream, dataOutputStream, connection);
			if (listener != null) {
				listener.onException(e);
			}
		} catch (Exception e) {
			Logger2.d(TAG, "run() >>><<< Exception::" + e);
			finallyMethod(responseStream, dataOutputStream, connection);
			if (listener != null) {
				listener.onException(e);
			}
		}
		
		Logger2.info(TAG, "run() <<< ");
	}
	
	/**
	 * 关闭流
	 * @param responseStream
	 * @param localDataOutputStream
	 * @param connection
	 */
	public void finallyMethod(InputStream responseStream, DataOutputStream localDataOutputStream, 
        HttpURLConnection connection) {
        // Each close is attempted separately, so a failure closing one stream still lets the other
        // close and the connection disconnect.
        if (responseStream != null) {
            try {
            	responseStream.close();
            } catch (IOException e) {
                Logger2.error(TAG, "finallyMethod() >>> responseStream IOException: ", e);
            }
        }
        if (localDataOutputStream != null) {
            try {
            	localDataOutputStream.close();
            } catch (IOException e) {
                Logger2.error(TAG, "finallyMethod() >>> dataOutputStream IOException: ", e);
            }
        }
        if (connection != null) {
        	connection.disconnect();
        }
    }
	
	/**
	 * 转换响应流.
	 * @param inStream
	 * @return
	 * @throws IOException
	 * @throws NullPointerException
	 */
	private String stream2String(InputStream inStream)throws IOException, NullPointerException{
        // Decodes with mDownEncode and joins lines with "\n" without a trailing newline, so
        // "a\r\nb\n" becomes "a\nb" and an empty stream gives "".
        if(inStream == null) throw new NullPointerException();
        BufferedReader streamReader = new BufferedReader(new InputStreamReader(inStream, mDownEncode));
        StringBuffer responseStrBuilder = new StringBuffer();
        String inputStr = streamReader.readLine();
        while (inputStr != null) {
    		responseStrBuilder.append(inputStr);
    		inputStr = streamReader.readLine();
    		if (inputStr != null) {
        		responseStrBuilder.append("\n");
    		}
    	}
        return responseStrBuilder.toString();
    }

	public void setOnEventListener(OnEventListener listener) {
		this.listener = listener;
	}
	
	public void setOnTimeOutOrRedirectListener(OnTimeOutOrRedirectListener onTimeOutOrRedirectListener) {
		this.onTimeOutOrRedirectListener = onTimeOutOrRedirectListener;
	}
	
	
	/**
	 * HTTP请求响应回调函数
	 *
	 * @param <T>
	 */
	public interface OnEventListener<T> {
		void onSuccess(T object);// 数据返回成功

		void onResult(int code, String content, String message);

		void onException(Exception e);// 网络请求失败回调
	}
	
	/**
	 * 超时或者重定向的回调函数.
	 */
	public interface OnTimeOutOrRedirectListener {
		void onTimeout(int code, String url, String message);// 超时

		void onRedirect(int code, String content, String redirectUrl);// 重定向
	}
}
