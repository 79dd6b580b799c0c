/*
 * Handles the home-data request for TabHomeFragment. A successful response is cached in
 * preferences, logged and parsed. On failure the last cached response is parsed instead, and
 * onFinish ends the pull-to-refresh either way.
 */
package com.jd.smart.fragment;

import android.text.TextUtils;
import android.widget.Toast;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.PreferenceUtil;

import org.apache.http.Header;

class HomeDataHandler extends TextResponseHandler {
	final TabHomeFragment fragment;

	HomeDataHandler(TabHomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		// Falls back to the copy that onSuccess stored. A toast appears only when there is no
		// cached copy and the fragment is still attached.
		String home_data = PreferenceUtil.getValue(this.fragment.activity, "home_data", "home_data_key", "");
		if ((TextUtils.isEmpty(home_data)) && (this.fragment.getActivity() != null)) {
			Toast.makeText(this.fragment.getActivity(), "", Toast.LENGTH_SHORT).show();
		} else {
			this.fragment.parseHomeData(home_data);
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
		this.fragment.refreshScrollView.onRefreshComplete();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		if (this.fragment.getActivity() != null) {
			// The raw response is cached before the API result is checked, so even a response that
			// handleApiResult rejects becomes the fallback for later failures.
			PreferenceUtil.putValue(this.fragment.activity, "home_data", "home_data_key", responseString);
			JdLog.logAndPersist("TabHomeFragment", responseString);
			if (ApiResponseHandler.handleApiResult(this.fragment.activity, responseString)) {
				this.fragment.parseHomeData(responseString);
			}
		}
	}
}
