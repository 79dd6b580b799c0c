package com.jd.smart.fragment;

import com.google.gson.Gson;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.home.Navigation;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The drawer's data (user picture, device and scene counts, promotions): given to the drawer and
 * the card home, whose empty state depends on the device count, and cached for the next start.
 */
class NavigationResponseHandler extends TextResponseHandler {
	final TabMainFragment fragment;

	NavigationResponseHandler(TabMainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		JdLog.logAndPersist(fragment.className, "getNavigation: responseString = " + response);
		if (fragment.getActivity() == null || !ApiResponseHandler.isApiSuccessNoLogin(fragment.activity, response)) {
			return;
		}
		try {
			JSONObject result = new JSONObject(response).optJSONObject("result");
			if (result == null) {
				return;
			}
			Navigation navigation = new Gson().fromJson(result.toString(), Navigation.class);
			fragment.writeCache(navigation, TabMainFragment.NAVIGATION_KEY);
			fragment.navigationController.setNavigation(navigation);
			fragment.homeCardsController.setNavigation(navigation);
			fragment.homeCardsController.refreshEmptyState();
		} catch (Exception e) {
			JdLog.logThrowable(e);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
	}
}
