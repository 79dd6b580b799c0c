/*
 * Sends one HTTP POST over the connection opened by the base class, writing either the raw string
 * body or the URL-encoded parameter map, then buffers the whole response and hands it to setResult
 * for header capture and gzip decoding. The return code separates failures before a 200 arrives
 * (SEND_ERR) from failures after it (SEND_ERR_DEL), with SEND_OK on success. requestStart and
 * requestEnd are stamped around the exchange so getRequestTime can report its duration.
 */
package com.weltetia.jdmanew.http;

import com.weltetia.jdmanew.common.utils.MaCommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StatisHttpPost extends StatisHttpRequest {
	private static final String LOG_TAG = StatisHttpPost.class.getName();
	private static final String METHOD = "POST";

	public StatisHttpPost() {
		super();
	}

	public StatisHttpPost(int nPostDataTimeout, int nConnecTimeout, int nLimit,
			String stRequestCharset, String stResponseCharset,
			boolean bNeedResponse) {
		super(nPostDataTimeout, nConnecTimeout, nLimit, stRequestCharset,
				stResponseCharset, bNeedResponse);
	}

	/**
	 * A 304 returns SEND_ERR at once, and any other non-200 status is turned into a
	 * SocketException so it returns the current nRet, still SEND_ERR. A SocketTimeoutException
	 * returns SEND_ERR_DEL at any stage.
	 */
	public int send() {
		HttpURLConnection conn = null;
		ByteArrayOutputStream responseStream = null;
		InputStream inputStream = null;
		DataOutputStream out = null;
		// 收到200之前出错返回SEND_ERR，之后出错返回SEND_ERR_DEL
		int nRet = SEND_ERR;
		try {
			// 获取链接
			conn = getConnect();
			// 设置连接，上传，下载等参数；
			conn.setConnectTimeout(this.mConnecTimeout);
			conn.setDoOutput(true);
			if (mIsNeedResponse) {
				conn.setDoInput(true);
			}
			conn.setUseCaches(false);
			conn.setRequestMethod(METHOD);
			conn.setInstanceFollowRedirects(true);
			conn.setReadTimeout(mPostDataTimeout);
			// 设置header
			HashMap<String, String> header = getRequestHeader();
			if (header != null) {
				for (Map.Entry<String, String> entry : header.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			// Stamped before connect, so the measured time covers connecting, writing the body and
			// reading the reply.
			this.requestStart = new Date().getTime();
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());
			// 如果设置了strData则用此，否则用HashMap的
            String data = getStrData(); 
            // strData defaults to "", so the parameter map is used unless setStrData gave a
            // non-empty body; a null strData makes getBytes throw and send returns SEND_ERR.
            if("".equals(data)){
            	data = getParamString();
            }
			// The body is encoded with the configured requestCharset.
			byte[] bData = data.getBytes(requestCharset);
			// 写入post数据
			if (bData.length != 0) {
				out.write(bData);
			}
			out.flush();
			out.close();
			// 获取返回码
			int httpStatus = conn.getResponseCode();
			if (httpStatus == HttpURLConnection.HTTP_NOT_MODIFIED) {
				conn.disconnect();
				this.requestEnd = new Date().getTime();
				return SEND_ERR;
			}
			if (httpStatus != HttpURLConnection.HTTP_OK) {
				MaCommonUtil.MaCommonUtilLog(LOG_TAG, "responseCode:" + httpStatus);

				throw new SocketException("http status is not 200 or 304");
			}
			// From here on every caught failure, such as a read error mid-body, returns
			// SEND_ERR_DEL.
			nRet = SEND_ERR_DEL;
			// 先复制内存
			inputStream = conn.getInputStream();
			responseStream = new ByteArrayOutputStream(BUFFERSIZE);
			byte[] buf = new byte[BUFFERSIZE];
			int nLen = 0;
			while ((nLen = inputStream.read(buf)) != -1) {
				responseStream.write(buf, 0, nLen);
			}
			// Stamped only after the last byte is read; on failures before this point requestEnd
			// keeps its previous value.
			this.requestEnd = new Date().getTime();
			// 设置数据
			setResult(conn, responseStream);
		} catch (ConnectException e) {
			e.printStackTrace();
			return nRet;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return SEND_ERR_DEL;
		} catch (SocketException e) {
			e.printStackTrace();
			return nRet;
		} catch (Exception e) {
			e.printStackTrace();
			return nRet;
		} finally {
			// Runs on every exit, including the 304 return, and swallows close errors so they
			// cannot replace the chosen return code.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
			if (responseStream != null) {
				try {
					responseStream.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
				}
			}
		}
		return SEND_OK;
	}
}
