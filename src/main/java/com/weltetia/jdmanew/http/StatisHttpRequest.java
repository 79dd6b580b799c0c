/*
 * Abstract base that holds a request's settings (URL, timeouts, charsets, request headers, and
 * either a parameter map or a raw string body) and its results (response bytes, lower-cased
 * response headers, start and end times). A subclass's send calls getConnect to open the
 * connection, getStrData or getParamString to build the body, and setResult after a 200 to fill
 * responseData and mResponseHeader. The base send here only returns SEND_ERR. All settings are
 * plain fields read when send runs, so they must be set before it is called.
 */
package com.weltetia.jdmanew.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * http请求基类
 */
public abstract class StatisHttpRequest {

	protected static final String LOG_TAG = StatisHttpRequest.class.getName();
	/**
	 * StatisHttpPost.send returns SEND_ERR_DEL (1) for failures after a 200 status was seen and
	 * SEND_ERR (-1) for failures before it.
	 */
	public static final int SEND_ERR_DEL = 1;
	public static final int SEND_ERR = -1;
	//发送成功
	public static final int SEND_OK = 0;
	//一次最大读取字节长度
	protected static final int BUFFERSIZE = 1024;
	protected static final int PROGRESS_NOTIFY_OFFSET = 1000;
	private int id;
	protected URL mUrl = null;
	protected String mStrHttpMethod;
	protected String mStrUrl;
	protected byte[] responseData;
	protected int mHttpStatus;
	// 连接的各种超时设定
	protected int mConnecTimeout;
	// 下载的时候超时设定
	protected int mGetDataTimeout;
	// POST数据的时候超时设定
	protected int mPostDataTimeout;

	protected boolean mIsLimited;
	protected HashMap<String, Object> mData;
	protected int mTryLimit = 2;// 重试次数
	/**
	 * The empty default is the signal for StatisHttpPost to fall back to the parameter map.
	 */
	protected String strData = "";
	protected boolean mCancel = false;
	protected String requestCharset = "utf-8";
	protected String responseCharset = "utf-8";
	// 是否需要响应，默认true
	protected boolean mIsNeedResponse = true;

	protected long lastProgressNotifyTime;

	protected long requestStart = 0;
	protected long requestEnd = 0;

	/**
	 * Response headers are only ever put, never cleared, so entries from an earlier request on the
	 * same object stay unless the new response has the same header name.
	 */
	protected HashMap<String, String> mRequestHeader = new HashMap<String, String>();
	protected HashMap<String, String> mResponseHeader = new HashMap<String, String>();

	public StatisHttpRequest() {
	}

	public StatisHttpRequest(int nPostDataTimeout, int nConnecTimeout, int nLimit,
			String stRequestCharset, String stResponseCharset,
			boolean bNeedResponse) {
		initParam(nPostDataTimeout, nConnecTimeout, nLimit, stRequestCharset,
				stResponseCharset, bNeedResponse);
	}

	/**
	 * Only opens the connection object; the caller sets options and connects. A null mStrUrl
	 * passes the empty check and is left to the URL constructor.
	 */
	public HttpURLConnection getConnect() throws Exception {
		if ("".equals(mStrUrl)) {
			throw new IOException(LOG_TAG + "|getConnect|mStrUrl is empty");
		}

		// Url
		mUrl = new URL(mStrUrl);
		if (mUrl == null) {
			throw new IOException(LOG_TAG + "|getConnect|mUrl is empty");
		}

		// 链接
		HttpURLConnection mConn = (HttpURLConnection) mUrl.openConnection();
		if (mConn == null) {
			throw new IOException(LOG_TAG + "|getConnect|mConn is empty");
		}

		return mConn;
	}

	public int getConnectTimeout() {
		return mConnecTimeout;
	}

	public HashMap<String, Object> getData() {
		return mData;
	}

	public int getGetDataTimeout() {
		return mGetDataTimeout;
	}

	public String getHttpMethod() {
		return mStrHttpMethod;
	}

	public int getHttpStatus() {
		return mHttpStatus;
	}

	public int getId() {
		return this.id;
	}

	public boolean getIsNeedResponse() {
		return mIsNeedResponse;
	}

	/**
	 * 获取整个查询参数字符串
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getParamString() throws Exception {
		// Builds an application/x-www-form-urlencoded string; for example a map holding a="x y"
		// and b=null gives "a=x+y&b=", with pairs in HashMap iteration order, not insertion order.
		// stRegex is empty before the first pair so no leading "&" appears. A null map gives "".
		StringBuffer sBuf = new StringBuffer();

		HashMap<String, Object> hashMap = getData();
		if (hashMap == null) {
			return "";
		}

		Set<Map.Entry<String, Object>> set = hashMap.entrySet();
		Iterator<Map.Entry<String, Object>> it = set.iterator();

		// 分隔符
		String stRegex = "";
		// 遍历HashMap
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			String stTemp = "";

			// 获取Key和value
			String stKey = entry.getKey();
			Object obj = entry.getValue();
			// A null value becomes an empty value rather than the text "null".
			if (obj == null) {
				stTemp = "";
			} else {
				stTemp = String.valueOf(obj);
			}

			// 解析参数--分隔符

			sBuf.append(stRegex);
			// 解析参数--key
			sBuf.append(URLEncoder.encode(stKey, requestCharset));
			// 解析参数--等于
			sBuf.append("=");
			// 解析参数--value
			sBuf.append(URLEncoder.encode(stTemp, requestCharset));

			// 解析参数--分隔符之内容
			stRegex = "&";
		}

		// 返回查询参数字符串
		return sBuf.toString();
	}

	public int getPostDataTimeout() {
		return mPostDataTimeout;
	}

	public String getRequestCharset() {
		return this.requestCharset;
	}

	public HashMap<String, String> getRequestHeader() {
		return this.mRequestHeader;
	}

	/**
	 * Gives milliseconds, for example start 1000 and end 1250 give 250. It is 0 before any send,
	 * and if a send fails before requestEnd is stamped, the old requestEnd is used and the result
	 * can be negative.
	 */
	public long getRequestTime() {
		return this.requestEnd - this.requestStart;
	}

	public String getResponseCharset() {
		return this.responseCharset;
	}

	public byte[] getResponseData() {
		return this.responseData;
	}

	public HashMap<String, String> getResponseHeader() {
		return this.mResponseHeader;
	}

	public String getStrData() {
		return strData;
	}

	public String getStrUrl() {
		return mStrUrl;
	}

	public int getTryLimit() {
		return mTryLimit;
	}

	/**
	 * mGetDataTimeout is not set here and keeps 0 unless setGetDataTimeout is called; a POST reads
	 * its answer within nPostDataTimeout.
	 */
	public void initParam(int nPostDataTimeout, int nConnecTimeout, int nLimit,
			String stRequestCharset, String stResponseCharset,
			boolean bNeedResponse) {
		this.mPostDataTimeout = nPostDataTimeout;
		this.mConnecTimeout = nConnecTimeout;
		this.mTryLimit = nLimit;
		this.requestCharset = stRequestCharset;
		this.responseCharset = stResponseCharset;
		this.mIsNeedResponse = bNeedResponse;
	}

	public int send() {
		return SEND_ERR;
	}

	public void setConnectTimeout(int timeOut) {
		this.mConnecTimeout = timeOut;
	}

	/**
	 * set参数请用这个来做
	 * 
	 * @param key
	 * @param value
	 */
	public void setData(String key, Object value) {
		// The map is created lazily on the first key, so getData stays null until a parameter is
		// set.
		if (mData == null) {
			mData = new HashMap<String, Object>();
		}
		mData.put(key, value);
	}

	public void setData(HashMap<String, Object> hashData) {
		// Stores the caller's map by reference, so later setData(key, value) calls write into that
		// same map.
		mData = hashData;
	}

	public void setGetDataTimeout(int timeOut) {
		this.mGetDataTimeout = timeOut;
	}

	public void setHttpMethod(String urlHttpMethod) {
		this.mStrHttpMethod = urlHttpMethod;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsNeedResponse(boolean isNeedResponse) {
		this.mIsNeedResponse = isNeedResponse;
	}

	public void setPostDataTimeout(int timeOut) {
		this.mPostDataTimeout = timeOut;
	}

	public void setRequestCharset(String requestCharset) {
		this.requestCharset = requestCharset;
	}

	public void setRequestHeader(String field, String value) {
		// Setting the same field twice keeps only the last value.
		mRequestHeader.put(field, value);
	}

	public void setResponseCharset(String responseCharset) {
		this.responseCharset = responseCharset;
	}

	protected void setResponseHeader(HttpURLConnection conn) {
		conn.getLastModified();
		// Each header's values are joined with "<--->", for example two Set-Cookie values "a=1"
		// and "b=2" become "a=1<--->b=2".
		Map<String, List<String>> headers = conn.getHeaderFields();
		if (headers != null) {
			for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
				String value = "";
				List<String> list = entry.getValue();
				int i = 0;
				for (String header : list) {
					if (i > 0) {
						value += "<--->";
					}
					value += header;
					i++;
				}
				// The status-line entry has a null key, stored as "null". Keys are lower-cased so
				// setResult can look up "content-encoding" whatever case the server used.
				mResponseHeader.put(
						String.valueOf(entry.getKey()).toLowerCase(
								Locale.getDefault()), value);
			}
		}
	}

	/**
	 * An empty body leaves responseData null, not an empty array. A corrupt gzip body throws
	 * IOException back into send, which then returns SEND_ERR_DEL.
	 */
	protected void setResult(HttpURLConnection conn,
			ByteArrayOutputStream responseStream) throws IOException {
		setResponseHeader(conn);

		// 如果有压缩，需要解压
		byte[] bteRet = responseStream.toByteArray();
		if (bteRet == null || bteRet.length == 0) {
			responseData = null;
		} else {
			HashMap<String, String> resHeader = getResponseHeader();
			if (resHeader != null) {
				String encoding = resHeader.get("content-encoding");
				// Matches any Content-Encoding value containing "gzip"; other encodings are stored
				// as received.
				if (encoding != null && encoding.contains("gzip")) {
					ByteArrayInputStream unZipIs = new ByteArrayInputStream(
							bteRet);
					int nLen = 0;
					byte[] buf = new byte[BUFFERSIZE];
					ByteArrayOutputStream unZipOut = new ByteArrayOutputStream(
							BUFFERSIZE);
					GZIPInputStream unZipInputStream = new GZIPInputStream(
							unZipIs);
					while ((nLen = unZipInputStream.read(buf, 0, BUFFERSIZE)) != -1) {
						unZipOut.write(buf, 0, nLen);
					}
					unZipInputStream.close();
					bteRet = unZipOut.toByteArray();
				}
			}
			// 输出到内存缓冲
			responseData = bteRet;
		}
	}

	public void setStrData(String strData) {
		this.strData = strData;
	}

	public void setStrUrl(String strUrl) {
		this.mStrUrl = strUrl;
	}

	public void setTryLimit(int tryLimit) {
		this.mTryLimit = tryLimit;
	}

	public void setUrl(URL url) {
		this.mUrl = url;
	}
}
