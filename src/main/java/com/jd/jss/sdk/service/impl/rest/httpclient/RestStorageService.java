/*
 * Base class for REST storage services that sign outgoing requests with the account's access and
 * secret keys. authorize stamps Date and Host headers and builds a canonical string from the
 * method, a resource path and all request headers. It HMAC-signs that string with the secret key
 * and adds an Authorization header of the form "jingdong accessKey:token". buildSignedUrl makes
 * the same path choice with the URL canonical form and returns the URL-encoded token instead of
 * setting a header. addMetadataHeaders copies user metadata into headers after checking each name.
 */
package com.jd.jss.sdk.service.impl.rest.httpclient;

import com.jd.jss.sdk.config.ClientConfig;
import com.jd.jss.sdk.exceptions.ServiceException;
import com.jd.jss.sdk.http.HttpClientFactory;
import com.jd.jss.sdk.service.BaseStorageService;
import com.jd.jss.sdk.service.auth.RequestSigner;
import com.jd.jss.sdk.service.constant.ServiceConstants;
import com.jd.jss.sdk.service.util.CanonicalRequestBuilder;
import com.jd.jss.sdk.service.util.HmacSigner;
import com.jd.jss.sdk.service.util.HttpDateFormatter;
import com.jd.jss.sdk.service.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

public abstract class RestStorageService extends BaseStorageService {
	
	public static boolean verbose = false;
	
	private static final RequestSigner signer = new RequestSigner();
	/*
	 * hold the instance of the HttpClient object which is used to make HTTP
	 * requests
	 */
	protected HttpClient httpClient = null;

	public RestStorageService(ClientConfig clientConfig) {
		super(clientConfig);
		// Each instance takes its client from HttpClientFactory when it is built.
		this.httpClient = HttpClientFactory.getHttpClient();
	}

	/**
	 * A null array yields an empty map. Repeated header names keep the last value, so only one of
	 * them reaches the canonical builder.
	 */
	private static Map<String, Object> toHeaderMap(Header[] allHeaders) {
		Map<String, Object> headerMap = new HashMap<String, Object>();

		for (int i = 0; allHeaders != null && i < allHeaders.length; i++) {
			headerMap.put(allHeaders[i].getName(), allHeaders[i].getValue());
		}

		return headerMap;
	}

	/**
	 * Adds the given metadata headers to the HttpRequest.
	 * 
	 * @param httpRequest
	 *            the HttpRequest to add the headers to
	 * @param metadata
	 *            the headers to add to the request
	 */
	protected static void addMetadataHeaders(HttpRequestBase httpRequest, Map<String, Object> metadata) {

		Map<String, String> headerMap = new HashMap<String, String>(metadata.size());

		for (Map.Entry<String, Object> entry : metadata.entrySet()) {

			String entryKey = entry.getKey();
			Object entryObj = entry.getValue();
			// Null names are skipped; a null value would throw NullPointerException on toString
			// below.
			if (entryKey == null)
				continue;

			String entryVal = entryObj.toString();
			

			boolean canConvertKeyToISO = false;
			UnsupportedEncodingException unsupportedEncodingException = null;
			try {
				// ASCII and UTF-8 bytes agree only when every character is ASCII. "x-meta" gives
				// six equal bytes, while a Chinese character gives one replacement byte against
				// three UTF-8 bytes, so that name is rejected.
				canConvertKeyToISO = Arrays.equals(entryKey.getBytes("ASCII"), entryKey.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				unsupportedEncodingException = e;
			}

			if (!canConvertKeyToISO) {
				String message = "用户元数据的名称与REST服务接口不兼容, 仅 ASCII characters被出现在HTTP HEADS:" + entryKey;
				if (unsupportedEncodingException == null) {
					throw new ServiceException(message);
				} else {
					throw new ServiceException(message, unsupportedEncodingException);
				}
			}

			// Names are compared lowercased, since HTTP header names ignore case. "X-A"="1"
			// together with "x-a"="2" throws, while equal values let both headers through.
			String existingVal = headerMap.get(entryKey.toLowerCase());
			if (existingVal != null && !existingVal.equals(entryVal)) {

				String message = "" + entryKey + "',所有的元数据: "
						+ metadata;
				throw new ServiceException(message);
			}
			httpRequest.addHeader(entryKey, entryVal);
			headerMap.put(entryKey.toLowerCase(), entryVal);
		}
	}

	public final void authorize(HttpRequestBase httpRequest, String bucketName, String key) {
		LogUtil.log("", "authorizeHttpRequest() ---->");
		
		String generateFullUrl = "";
		
		String canonicalString = "";
		LogUtil.log("", "JCSRestService, authorizeHttpRequest(APP_TYPE_VALUE: " + ServiceConstants.APP_TYPE_VALUE + ")");
		// Types 1 and 2 sign "/bucket/key" built from the arguments with PATH_SEPARATOR, and a
		// null key appends the text "null". Other types sign the request URI's raw, still-encoded
		// path.
		switch (ServiceConstants.APP_TYPE_VALUE) {
			case 2:
				generateFullUrl = new StringBuilder().append(ServiceConstants.PATH_SEPARATOR).append(bucketName).append(ServiceConstants.PATH_SEPARATOR).append(key).toString();
				break;
			case 1:
				generateFullUrl = new StringBuilder().append(ServiceConstants.PATH_SEPARATOR).append(bucketName).append(ServiceConstants.PATH_SEPARATOR).append(key).toString();
				break;
			case 3://  其他
				generateFullUrl = httpRequest.getURI().getRawPath();
				break;
			default:
				generateFullUrl = httpRequest.getURI().getRawPath();
		}
		
		LogUtil.log("", "StorageServiceBase, getCurrentTime() ---->" + System.currentTimeMillis());
		
		String dateFormat1 = HttpDateFormatter.format(new Date(System.currentTimeMillis()));
		
		
		// Keeps the text up to the first "GMT" and re-appends it, dropping anything after. A date
		// with no "GMT" gets "GMT" appended at its end.
		String temps[] = dateFormat1.split("GMT");
		if(null != temps) {
			temps[0] += "GMT";
			dateFormat1 = temps[0];
		}
		

		LogUtil.log("", "http header,date:  " + dateFormat1);
		String hostAddress = ServiceConstants.HOST;
		LogUtil.log("", "http header,host:  " + hostAddress);

		// These headers must be added before toHeaderMap runs so Date and Host are among the
		// headers given to the canonical builder; headers added later are not passed to it.
		httpRequest.addHeader("Date", dateFormat1);
		httpRequest.addHeader("Host", hostAddress);

		try {
			canonicalString = CanonicalRequestBuilder
					.buildHeaderCanonicalString(httpRequest
							.getMethod(),
							generateFullUrl, toHeaderMap(httpRequest.getAllHeaders()));
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(e);
		}

		String accessKey = getCredentials().getAccessKey();
		String secretKey = this.getCredentials().getSecretKey();
		LogUtil.log("", "authorizeHttpRequest, secretKey: ******");
		String clientToken = null;
		try {
			clientToken = HmacSigner.sign(canonicalString,
					secretKey);
			LogUtil.log("", "authorizeHttpRequest, token:  " + clientToken);
		} catch (NullPointerException e) {
			// "111" is StatusEnum's signature-failure code, so a NullPointerException from signing
			// surfaces with that code and its table message.
			throw new ServiceException(e.getMessage(), "111", e);
		}
		
		LogUtil.log("", "authorizeHttpRequest , url  " + generateFullUrl);
		LogUtil.log("", "authorizeHttpRequestr, summary:  "
				+ canonicalString);

		String authorization = "jingdong" + " " + accessKey
				+ ":" + clientToken;
		LogUtil.log("", "Authorization,AccessKey: " + accessKey);
		LogUtil.log("", "Authorization,clientToken: " + clientToken);
		LogUtil.log("", "http header,Authorization:  " + authorization);

		httpRequest.addHeader("Authorization", authorization);
	}

	/**
	 * Returns null; the Host header set in authorize comes from ServiceConstants.HOST instead.
	 */
	@Override
	public String getHost() {
        return null;
    }

	/**
	 * Unlike authorize, this adds no Date or Host header, so the canonical string holds only the
	 * headers already on the request. UnsupportedEncodingException arises only if UTF-8 is
	 * unavailable.
	 */
	public final String buildSignedUrl(HttpRequestBase httpRequest, String bucketName, String key) throws UnsupportedEncodingException{
			
			String generateFullUrl = "";
			
			String canonicalString = "";
			String clientToken = "";
			LogUtil.log("", "JCSRestService, concatsignature(APP_TYPE_VALUE: " + ServiceConstants.APP_TYPE_VALUE + ")");
			switch (ServiceConstants.APP_TYPE_VALUE) {
				case 1:
					generateFullUrl = new StringBuilder().append(ServiceConstants.PATH_SEPARATOR).append(bucketName).append(ServiceConstants.PATH_SEPARATOR).append(key).toString();
					break;
				case 2:
					generateFullUrl = new StringBuilder().append(ServiceConstants.PATH_SEPARATOR).append(bucketName).append(ServiceConstants.PATH_SEPARATOR).append(key).toString();
					break;
				case 3:
					generateFullUrl = httpRequest.getURI().getRawPath();
					break;
				 default:
					 generateFullUrl = httpRequest.getURI().getRawPath();
			}
						
			try {
				canonicalString = CanonicalRequestBuilder
						.buildUrlCanonicalString(httpRequest
								.getMethod(),
										generateFullUrl, toHeaderMap(httpRequest.getAllHeaders()));
			} catch (UnsupportedEncodingException e) {
				throw new ServiceException(e);
			}

	
			String secretKey = this.getCredentials().getSecretKey();
			
			clientToken = HmacSigner.sign(canonicalString,
					secretKey);
			
			LogUtil.log("", "concatsignature, secretKey: ******");
			LogUtil.log("", "concatsignature, token:  " + clientToken);
			try {
				// URL-encoding lets the token sit in a query string.
				clientToken = URLEncoder.encode(clientToken, "UTF-8");
			} catch (NullPointerException e) {
				throw new ServiceException(e.getMessage(), "111", e);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			//查看绝对路径
			LogUtil.log("", "concatsignature, fullUrl: " + generateFullUrl);
			LogUtil.log("", "concatsignature, summary:  "
					+ canonicalString);

			//签名
			clientToken = URLEncoder.encode(HmacSigner.sign(canonicalString,
					secretKey), "UTF-8");
				
			return clientToken;
		}

	@Override
	public String getUserAgent() {
		return null;
	}

	/**
	 * http请求方法
	 * 
	 */
	protected static enum HTTP_METHOD {
		PUT, POST, HEAD, GET, DELETE
	};
	
}
