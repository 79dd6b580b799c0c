/*
 * Handles a shop-URL request for TabHomeFragment. onStart shows and onFinish hides the loading
 * indicator around the call, and a failure shows a toast. A successful API result opens
 * SmartShopActivity with the returned buy URL.
 */
package com.jd.smart.fragment;

import android.content.Intent;
import android.widget.Toast;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.activity.SmartShopActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.view.CustomerToast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ShopUrlHandler extends TextResponseHandler {
	final TabHomeFragment fragment;

	ShopUrlHandler(TabHomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		CustomerToast.makeText(this.fragment.activity, "", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFinish() {
		super.onFinish();
		JDBaseFragment.hideLoading(this.fragment.activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		JDBaseFragment.showLoading(this.fragment.activity);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		JdLog.logAndPersist("TabHomeFragment", responseString);
		if (ApiResponseHandler.handleApiResult(this.fragment.activity, responseString)) {
			try {
				// Expects {"result":{"buy_url":..}}. A missing buy_url gives an empty string,
				// which is still passed to the activity under the same extra key that
				// ShopEntryClickListener uses.
				String url = new JSONObject(responseString).optJSONObject("result").optString("buy_url");
				Intent shopIntent = new Intent(this.fragment.activity, SmartShopActivity.class);
				shopIntent.putExtra("buy_url", url);
				this.fragment.startPageForward(shopIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
