package com.jd.smart.fragment;

import com.google.gson.Gson;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.UserInfoModel;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.PreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The Me tab's user info: keeps the picture url ("user_avatar") and shows the picture.
 */
class UserInfoResponseHandler extends TextResponseHandler {
	final TabMeFrgment fragment;

	UserInfoResponseHandler(TabMeFrgment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		if (fragment.getActivity() == null || !ApiResponseHandler.isApiSuccess(fragment.getActivity(), responseString))
			return;
		try {
			String result = new JSONObject(responseString).getString("result");
			UserInfoModel info = new Gson().fromJson(result, UserInfoModel.class);
			if (info == null)
				return;
			PreferenceUtil.putValue(fragment.getActivity(), "pref_user", "user_avatar", info.getPhoto_url());
			ImageLoader.getInstance().displayImage(info.getPhoto_url(), fragment.avatarView);
		} catch (Exception e) {
			JdLog.logThrowable(e);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	}
}
