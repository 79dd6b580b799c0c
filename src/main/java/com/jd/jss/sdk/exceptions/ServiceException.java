/*
 * Carries a storage-service failure as an unchecked exception. Only the constructor that takes a
 * code fills errorCode, errorMessage and errorJson, looking the text up in
 * StatusEnum.MESSAGE_BY_CODE. The other constructors leave those three fields null. Setters attach
 * request context after construction.
 */
package com.jd.jss.sdk.exceptions;

import com.jd.jss.sdk.service.constant.StatusEnum;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 业务异常
 * 
 */
public class ServiceException extends RuntimeException {

	/** 序列号 */
	private static final long serialVersionUID = 1L;
	/** 错误码信息  */
	private String errorCode = null;
	/** 错误信息 */
	private String errorMessage = null;
	@SuppressWarnings("unused")
	private String requestId = null;
	@SuppressWarnings("unused")
	private String hostId = null;

	/** 错误码信息  JSON */
	private String errorJson = null;
	/** 异常返回头 */
	@SuppressWarnings("unused")
	private Map<String, String> responseHeaders = null;
	/** 返回状态码，默认为-1 */
	@SuppressWarnings("unused")
	private int statusCode = -1;

	/** 异常请求资源 */
	@SuppressWarnings("unused")
	private String resource = null;
	/** 异常请求Bucket */
	@SuppressWarnings("unused")
	private String bucketName = null;
	/** 异常请求key */
	@SuppressWarnings("unused")
	private String objectKey = null;
	/** 	异常请求URL */
	@SuppressWarnings("unused")
	private String requestUrl = null;
	/** 异常请求METHOD */
	@SuppressWarnings("unused")
	private String requestMethod = null;

	public ServiceException() {
	}

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, String code) {
		this(message, code, null);
	}

	public ServiceException(String message, String code,
			Throwable cause) {
		super(message, cause);
		if (code != null) {
			if (code != null && !"".equals(code)) {
				this.errorCode = code;
				// errorMessage is still null at this point, because field initializers ran before
				// this body, so it becomes "" plus the table text. The concatenation binds before
				// the ?: choice, so a code absent from the table gives the text "null".
				this.errorMessage = this.errorMessage != null ? this.errorMessage : "" + StatusEnum.MESSAGE_BY_CODE.get(errorCode);
				// The JSON is fixed here, so the swap below does not reach it: for "104", whose
				// table text is empty, errorJson keeps code "104" and an empty message.
				errorJson = "{\"code\":\"" + errorCode + "\",\"message\":\"" + this.errorMessage + "\"}";
			}
			// Empty table text, as for "104" or "304", moves the code into errorMessage and puts
			// JD_UNCATCH_ERROR's message text, not its "-1" code, into errorCode. An empty code
			// skips both blocks.
			if (errorCode != null && !"".equals(errorCode)
					&& (this.errorMessage == null || "".equals(this.errorMessage))) {
				this.errorMessage = errorCode;
				this.errorCode = StatusEnum.JD_UNCATCH_ERROR.getMessage();
			}
		}
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServiceException(Throwable cause) {
		super(cause);
	}

	public final String getErrorJson() {
		return errorJson;
	}

	public final void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public final void setResource(String resource) {
		this.resource = resource;
	}

	/**
	 * A repeated header name keeps its last value, and a null array throws NullPointerException
	 * from the loop.
	 */
	public final void setResponseHeaders(Header[] headers) {
		responseHeaders = new HashMap<String, String>();
		for (Header header : headers) {
			responseHeaders.put(header.getName(), header.getValue());
		}
	}

	public final String getErrorCode() {
		return errorCode;
	}

	public final void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public final String getErrorMessage() {
		return errorMessage;
	}

	public final void setObjectKey(String objectKey) {
		this.objectKey = objectKey;
	}

	public final void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public final void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

}
