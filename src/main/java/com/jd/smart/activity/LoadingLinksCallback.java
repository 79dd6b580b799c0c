package com.jd.smart.activity;

import android.text.TextUtils;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.AppSplashImageModel;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.SerializedPrefUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Keeps the first start-screen picture of the reply for the next start and loads its image into
 * the disk cache now, since the splash shows a stored picture only once its image is cached. A
 * reply with no picture removes the stored one.
 */
class LoadingLinksCallback extends TextResponseHandler {
	final LoadingActivity activity;

	LoadingLinksCallback(LoadingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		if (!ApiResponseHandler.isApiSuccess(activity, responseString)) {
			return;
		}
		try {
			JSONObject result = new JSONObject(responseString).optJSONObject("result");
			ArrayList<AppSplashImageModel> images = activity.parseSplashImages(result, "loading");
			activity.splashImages = images;
			if (images.isEmpty()) {
				activity.getSharedPreferences(activity.prefName, 0).edit().remove("splash_model").commit();
				return;
			}
			AppSplashImageModel model = images.get(0);
			SerializedPrefUtil.putObject(activity, model, activity.prefName, "splash_model");
			if (!TextUtils.isEmpty(model.getImg_url())) {
				ImageLoader.getInstance().loadImage(model.getImg_url(), null);
			}
		} catch (JSONException e) {
			JdLog.logThrowable(e);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		JdLog.logThrowable(throwable);
	}
}
