package com.zalnolio.smartsdk.network;

import com.zalnolio.smartsdk.utils.CChelperToolUtil;
import com.zalnolio.smartsdk.utils.HttpTask;
import com.zalnolio.smartsdk.utils.RSAUtils_php;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class RsaCertInfoListener implements HttpTask.HttpCallback {
	final RsaCertRequestThread requestThread;

	RsaCertInfoListener(RsaCertRequestThread requestThread) {
		this.requestThread = requestThread;
	}

	@Override
	public void onError(String result) {
		requestThread.logger.d("onHttpError initRsaCert error message = " + result);
		if (requestThread.listener != null) {
			requestThread.listener.onFailure();
		}
	}

	@Override
	public void onSuccess(String results) {
		try {
			JSONObject object = new JSONObject(results);
			long serverTime = object.optLong("time");
			CChelperToolUtil.setTime(serverTime);
			if (object.has("md5")) {
				String md5 = object.optString("md5");
				String url = object.optString("url");
				String locMd5 = ""; // 本地文件MD5
				File file = new File(requestThread.context.getExternalFilesDir(null), "cc_rsa_public.cert");
				if (file.exists()) {
					locMd5 = CChelperToolUtil.getFileMD5(file);
					if (locMd5 == null) {
						locMd5 = "";
					}
				}
				requestThread.logger.d("initRsaCert md5 = " + md5 + ", locMd5 = " + locMd5);
				if (!md5.equals(locMd5)) {
					// 拉取新秘钥
					if (requestThread.thread == null || !requestThread.thread.isAlive()) {
						requestThread.thread = (new RsaCertDownloadThread(requestThread.context, url, md5)).setListener(new RsaCertDownloadStateListener(this));
						requestThread.thread.start();
					}
				} else {
					// 初始化秘钥
					RSAUtils_php.initRSAPublicKey(requestThread.context);
					if (requestThread.listener != null) {
						requestThread.listener.onSuccess();
					}
				}
			} else {
				// 响应中没有md5
				requestThread.logger.d("onHttpComplete initRsaCert null");
				if (requestThread.listener != null) {
					requestThread.listener.onFailure();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			requestThread.logger.d("onHttpComplete initRsaCert failed");
			if (requestThread.listener != null) {
				requestThread.listener.onFailure();
			}
		}
    }
}
