/*
 * Applies the service configuration from a reply that passes the API success check to
 * OnlineServiceActivity. The "result" object is stored as the activity's serviceConfig. Its "help"
 * object then decides whether the layout_video_service and layout_online rows are shown, and
 * supplies the service-hours prompt. Transport failures are only logged.
 */
package com.jd.smart.activity;

import android.view.View;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class OnlineServiceResponseHandler extends TextResponseHandler {
    final OnlineServiceActivity activity;
    OnlineServiceResponseHandler(OnlineServiceActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onFailure(int responseCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logThrowable(throwable);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSuccess(int responseCode, Header[] headers, String responseString) {
        if (ApiResponseHandler.isApiSuccess(JDApplication.getInstance(), responseString)) {
            try {
                JSONObject jsonResponse = new JSONObject(responseString);
                activity.serviceConfig = jsonResponse.optJSONObject("result");
                // A row is visible only when its flag is the string "1". A missing flag defaults
                // to "1" and keeps the row visible, while "0" hides it.
                boolean isCmOnline = "1".equals(activity.serviceConfig.getJSONObject("help").optString("cs_index", "1"));
                activity.findViewById(R.id.layout_video_service).setVisibility(isCmOnline ? View.VISIBLE : View.GONE);
                isCmOnline = "1".equals(activity.serviceConfig.getJSONObject("help").optString("dongdong_index", "1"));
                activity.findViewById(R.id.layout_online).setVisibility(isCmOnline ? View.VISIBLE : View.GONE);
                // The hours text defaults to "09:00-24:00" and is followed by the
                // service_time_prompt string. A missing "result" or "help" makes these calls
                // throw; the exception is logged and the remaining view updates are skipped.
                activity.serviceTimePrompt.setText(activity.serviceConfig.getJSONObject("help").optString("cs_desc", "09:00-24:00") + activity.activity.getString(R.string.service_time_prompt));
            } catch (Exception e) {
                JdLog.logThrowable(e);
            }
        }
    }
}
