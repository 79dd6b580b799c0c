package com.zalnolio.smartsdk.network;

import android.content.Context;
import android.util.Base64;

import com.zalnolio.smartsdk.utils.DesEncryptor;
import com.zalnolio.smartsdk.utils.DeviceInfo;
import com.zalnolio.smartsdk.utils.DeviceInfo2;
import com.zalnolio.smartsdk.utils.Logger;
import com.zalnolio.smartsdk.utils.ServerConfig;
import com.zalnolio.smartsdk.utils.SdkLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 获取broker接口信息
 * 
 */
public class QueryBrokerThread extends Thread {

	private Logger logger = Logger.getInstance();

	private volatile boolean aborted = false;
	private String user;
	private QueryBrokerCallback callback;
	private volatile HttpPost httpPost;

	private Context context;
	
	/**
	 * 获取broker接口信息
	 * @param user   业务系统的用户名
	 */
	public QueryBrokerThread(Context context, String user, QueryBrokerCallback callback) {
		this.user = user;
		this.callback = callback;
		this.context = context;
	}

	public abstract static class QueryBrokerCallback {
		public abstract void onSuccess(int code, String result);
		public abstract void onError(Throwable throwable, String result);
	}

	public void cancel() {
		aborted = true;
		if (null != httpPost && (!httpPost.isAborted())) {
			httpPost.abort();
		}
	}

	public void run() {

		if (context == null) {
			return;
		}

		String extra = DesEncryptor.generateRandomString();

		DeviceInfo2 di2 = new DeviceInfo2();
		String appKey = di2.getAppKey(context);
		String deviceId = di2.getDeviceId(context);
		String btMac = DeviceInfo.getNetworkType(context);

		String checkSign = "";
		String desKey = extra;
		String str = "";
		str = str.concat("querybroker").concat("_").concat("check").
				concat("_").concat("smart").concat(deviceId).concat("_")
				.concat(appKey).concat(btMac).concat(extra).concat("_").concat("vendor");

		checkSign = DeviceInfo2.hashMd5(DeviceInfo2.hashMd5(str));

		UrlEncodedFormEntity entity = null;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		BasicNameValuePair userPair = new BasicNameValuePair("user",
				DesEncryptor.encrypt(desKey, user));

		BasicNameValuePair projectPair = new BasicNameValuePair("project_name",
				DesEncryptor.encrypt(desKey, "SmartSDK"));

		BasicNameValuePair appKeyPair = new BasicNameValuePair("app_key",
				DesEncryptor.encrypt(desKey, appKey));

		BasicNameValuePair extraPair = new BasicNameValuePair("extra",Base64.encodeToString(extra.getBytes(),Base64.DEFAULT));

		BasicNameValuePair checkKeyPair = new BasicNameValuePair("check_key",
				DesEncryptor.encrypt(desKey, checkSign));

		BasicNameValuePair deviceIdPair = new BasicNameValuePair("device_id",DesEncryptor.encrypt(desKey, deviceId));
		BasicNameValuePair btmacPair = new BasicNameValuePair("btmac",DesEncryptor.encrypt(desKey, btMac));

		params.add(userPair);
		params.add(projectPair);
		params.add(appKeyPair);
		params.add(extraPair);
		params.add(checkKeyPair);
		params.add(deviceIdPair);
		params.add(btmacPair);

		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			logger.e(e1.getMessage() + "");
		}

		SdkLog.debug("QueryBrokerThread url=" + ServerConfig.brokerUrl);
		httpPost = new HttpPost(ServerConfig.brokerUrl);

		httpPost.setEntity(entity);

		if (!aborted) {
			logger.d(getName() + "start post");
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = null;
			try {
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 6000);
				response = httpClient.execute(httpPost);
			} catch (Exception e) {
				e.printStackTrace();
				logger.e(e.getMessage() + "");
				if (!aborted) {
					if (null != callback) {
						callback.onError(e, e.toString());
					}
				}
				logger.d(getName() + "post exception :" + e.getMessage());
				httpClient.getConnectionManager().shutdown();
				return;
			}

			logger.d(getName() + "finish post code ="
					+ response.getStatusLine().getStatusCode());
			int code = response.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK) {
				if (!aborted) {
					String statusDesc;
					try {
						statusDesc = EntityUtils.toString(response.getEntity());
					} catch (IllegalStateException e) {
						e.printStackTrace();
						if (!aborted) {
							if (null != callback) {
								callback.onError(e, e.toString());
							}
						}
						httpClient.getConnectionManager().shutdown();
						return;
					} catch (IOException e) {
						e.printStackTrace();
						if (!aborted) {
							if (null != callback) {
								callback.onError(e, e.toString());
							}
						}
						httpClient.getConnectionManager().shutdown();
						return;
					}
					if (!aborted) {
						if (null != callback) {
							callback.onSuccess(200, statusDesc);
						}
					}
				}
			} else {
				if (!aborted) {
					if (null != callback) {
						callback.onError(null, "fail");
					}
				}
			}
			httpClient.getConnectionManager().shutdown();
		}
	}

}
