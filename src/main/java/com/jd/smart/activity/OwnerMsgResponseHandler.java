/*
 * Parses the "result" of any reply into an OwnerMsgModel with Gson and stores it through
 * SerializedPrefUtil with the keys owner_msg and owner_profile. Unlike the other handlers, it does
 * not run the ApiResponseHandler success check first. Failures are ignored.
 */
package com.jd.smart.activity;

import com.google.gson.Gson;
import com.jd.smart.JDApplication;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.OwnerMsgModel;
import com.jd.smart.utils.SerializedPrefUtil;

import org.apache.http.Header;
import org.json.JSONObject;

final class OwnerMsgResponseHandler extends TextResponseHandler {

	@Override
	public void onSuccess(int responseCode, Header[] headers, String responseString) {
		try {
		    JSONObject jdResponse = new JSONObject(responseString);
            String resultJson = jdResponse.getString("result");
            Gson gson = new Gson();
            OwnerMsgModel msgModel = gson.fromJson(resultJson, OwnerMsgModel.class);
            SerializedPrefUtil.putObject(JDApplication.getInstance(), msgModel, "owner_msg", "owner_profile");
		} catch (Exception e) {
		    JdLog.logThrowable(e);
		}
	}

	@Override
	public void onFailure(int responseCode, Header[] headers, String responseString, Throwable throwable) {
	    
	}

}
