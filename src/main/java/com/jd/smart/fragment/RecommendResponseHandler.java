package com.jd.smart.fragment;

import com.google.gson.Gson;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.home.Recommend;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The products recommended on the card home: shown, and cached for the next start.
 */
class RecommendResponseHandler extends TextResponseHandler {
	final TabMainFragment fragment;

	RecommendResponseHandler(TabMainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		JdLog.logAndPersist(fragment.className, "recommend: responseString = " + response);
		if (fragment.getActivity() == null || !ApiResponseHandler.isApiSuccessNoLogin(fragment.activity, response)) {
			return;
		}
		try {
			JSONObject result = new JSONObject(response).optJSONObject("result");
			if (result == null) {
				return;
			}
			Recommend recommend = new Gson().fromJson(result.toString(), Recommend.class);
			fragment.writeCache(recommend, TabMainFragment.RECOMMEND_KEY);
			fragment.homeCardsController.onRecommendLoaded(recommend);
		} catch (Exception e) {
			JdLog.logThrowable(e);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
	}
}
